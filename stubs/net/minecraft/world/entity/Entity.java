// Stand-in for Minecraft's Entity: position, rotation, motion, box, block collision, riding, synced data, NBT, persistent data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_;
    public int f_19797_;
    public boolean f_19812_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19850_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_201939_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public int f_19802_;
    protected boolean f_19798_;

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private int remainingFireTicks;
    private int ticksFrozen;
    private float maxUpStep;
    private Pose pose = Pose.STANDING;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private int boardingCooldown;
    @Nullable private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19796_ = RandomSource.m_216327_();
        this.uuid = new UUID(randomLong() & 0xFFFFFFFFFFFF0FFFL | 0x4000L, randomLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
        this.dimensions = type.m_20680_();
        this.bb = dimensions.m_20393_(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    private long randomLong() {
        return ((long) (f_19796_.m_188500_() * (1L << 53)) << 11) ^ (long) (f_19796_.m_188500_() * (1L << 53));
    }

    // ---- overridable hooks ----
    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    // ---- identity and level ----
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public Level m_9236_() { return level; }
    public RandomSource m_217043_() { return f_19796_; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    /** thunderHit: a lightning strike nearby hurts with the lightning source. */
    public void m_8038_(ServerLevel level, LightningBolt bolt) { m_6469_(m_269291_().m_269548_(), 5.0F); }

    public Component m_7755_() {
        return Component.m_237115_("entity." + typeIdText().replace(':', '.'));
    }
    public Component m_5446_() { return m_7755_(); }

    private String typeIdText() {
        var key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null ? key.toString() : type.builtName();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position and rotation ----
    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20188_() { return position.f_82480_ + m_20192_(); }
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }
    public BlockPos m_20183_() { return blockPosition; }

    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        this.bb = dimensions.m_20393_(x, y, z);
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** setPosRaw: position only (the box follows in setPos). */
    public void m_20343_(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            blockPosition = new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yRot); m_146926_(Mth.m_14036_(xRot, -90.0F, 90.0F) % 360.0F);
        f_19859_ = this.yRot; f_19860_ = this.xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        for (Entity passenger : passengers) m_7332_(passenger);
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }

    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 m_20252_(float partialTick) {
        // The partial tick is ignored here; vanilla interpolates between the old and current
        // rotation with it.
        return Vec3.m_82498_(xRot, yRot);
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }
    /** push(Entity): two overlapping entities push each other apart. */
    public void m_7334_(Entity other) {
        if (other.f_19794_ || f_19794_ || (vehicle != null && vehicle == other.vehicle)) return;
        double dx = other.m_20185_() - m_20185_(), dz = other.m_20189_() - m_20189_(), max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        double f = Math.min(1.0, 1.0 / max) * 0.05 / max;
        if (!m_20160_() && m_6094_()) m_5997_(-dx * f, 0.0, -dz * f);
        if (!other.m_20160_() && other.m_6094_()) other.m_5997_(dx * f, 0.0, dz * f);
    }

    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20096_() { return onGround; }
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float maxUpStep) { this.maxUpStep = maxUpStep; }
    public void m_183634_() { f_19789_ = 0.0F; }

    // ---- size ----
    public AABB m_20191_() { return bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    public void m_20124_(Pose pose) {
        if (this.pose != pose) { this.pose = pose; m_6210_(); }
    }

    public void m_6210_() {
        EntityDimensions next = m_6972_(pose);
        this.dimensions = next;
        this.bb = next.m_20393_(m_20185_(), m_20186_(), m_20189_());
    }

    // ---- tick ----
    public void m_8119_() { m_6075_(); }

    /** baseTick: old position/rotation, tick count, water contact, fire. */
    public void m_6075_() {
        if (boardingCooldown > 0) boardingCooldown--;
        f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        f_19859_ = yRot; f_19860_ = xRot;
        if (vehicle != null && vehicle.isRemovedInternal()) m_8127_();
        if (m_20186_() < level.m_141937_() - 64) m_146870_();
        // Water here means any block whose id path is "water", in any namespace, rather than
        // vanilla's fluid tag, and no fluid current pushes the entity.
        f_19798_ = touches("water");
        if (remainingFireTicks > 0) {
            // Fire only counts down here and never hurts, where vanilla deals on-fire damage every
            // 20 ticks.
            if (f_19798_ || type.m_20672_()) remainingFireTicks = 0; else remainingFireTicks--;
        }
        f_19797_++;
    }

    /** rideTick: a passenger's tick, placed by its vehicle first. */
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }

    private boolean isRemovedInternal() { return removalReason != null; }

    // ---- movement with block collision ----
    public void m_6478_(MoverType moverType, Vec3 movement) {
        if (f_19794_) {
            m_6034_(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
            return;
        }
        Vec3 allowed = collide(movement);
        if (allowed.m_82556_() > 1.0E-7) {
            AABB moved = bb.m_82383_(allowed);
            this.bb = moved;
            m_20343_((moved.f_82288_ + moved.f_82291_) / 2.0, moved.f_82289_, (moved.f_82290_ + moved.f_82293_) / 2.0);
        }
        boolean blockedX = Math.abs(movement.f_82479_ - allowed.f_82479_) > 1.0E-5;
        boolean blockedZ = Math.abs(movement.f_82481_ - allowed.f_82481_) > 1.0E-5;
        f_19862_ = blockedX || blockedZ;
        f_19863_ = movement.f_82480_ != allowed.f_82480_;
        f_201939_ = f_19863_ && movement.f_82480_ < 0.0;
        onGround = f_201939_;
        checkFallDamage(allowed.f_82480_);
        if (f_19862_ || f_19863_) {
            Vec3 v = deltaMovement;
            m_20334_(blockedX ? 0.0 : v.f_82479_, f_19863_ ? 0.0 : v.f_82480_, blockedZ ? 0.0 : v.f_82481_);
        }
    }

    private void checkFallDamage(double dy) {
        if (f_19798_) { m_183634_(); return; }
        if (onGround) {
            if (f_19789_ > 0.0F) {
                m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
                m_183634_();
            }
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        for (Entity passenger : passengers) passenger.m_142535_(distance, multiplier, source);
        return false;
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = bb;
        // Only block shapes are collided with here; vanilla also stops at the world border and at
        // entities with collision boxes such as boats.
        List<AABB> walls = blockBoxes(box.m_82369_(movement).m_82400_(1.0E-7));
        Vec3 plain = movement.m_82556_() == 0.0 ? movement : collideAxes(movement, box, walls);
        boolean blockedX = movement.f_82479_ != plain.f_82479_;
        boolean blockedZ = movement.f_82481_ != plain.f_82481_;
        boolean grounded = onGround || (movement.f_82480_ != plain.f_82480_ && movement.f_82480_ < 0.0);
        if (maxUpStep > 0.0F && grounded && (blockedX || blockedZ)) {
            AABB stepRange = box.m_82369_(new Vec3(movement.f_82479_, maxUpStep, movement.f_82481_)).m_82400_(1.0E-7);
            List<AABB> stepWalls = blockBoxes(stepRange.m_82369_(new Vec3(0, -maxUpStep - 1.0E-7, 0)));
            Vec3 up = collideAxes(new Vec3(0.0, maxUpStep, 0.0), box, stepWalls);
            AABB lifted = box.m_82383_(up);
            Vec3 across = collideAxes(new Vec3(movement.f_82479_, 0.0, movement.f_82481_), lifted, stepWalls);
            AABB shifted = lifted.m_82383_(across);
            Vec3 down = collideAxes(new Vec3(0.0, -up.f_82480_ + movement.f_82480_, 0.0), shifted, stepWalls);
            Vec3 stepped = up.m_82549_(across).m_82549_(down);
            if (stepped.m_165925_() > plain.m_165925_() + 1.0E-7) return stepped;
        }
        return plain;
    }

    private static Vec3 collideAxes(Vec3 movement, AABB box, List<AABB> walls) {
        double dx = movement.f_82479_, dy = movement.f_82480_, dz = movement.f_82481_;
        if (dy != 0.0) {
            dy = clipAxis(1, box, walls, dy);
            box = box.m_82386_(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = clipAxis(2, box, walls, dz);
            box = box.m_82386_(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = clipAxis(0, box, walls, dx);
            box = box.m_82386_(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            dz = clipAxis(2, box, walls, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    /** Shortens a move of box along one axis (0 x, 1 y, 2 z) so it stops at the first wall it would enter. */
    private static double clipAxis(int axis, AABB box, List<AABB> walls, double d) {
        final double eps = 1.0E-7;
        for (AABB w : walls) {
            if (axis != 0 && (w.f_82291_ <= box.f_82288_ + eps || w.f_82288_ >= box.f_82291_ - eps)) continue;
            if (axis != 1 && (w.f_82292_ <= box.f_82289_ + eps || w.f_82289_ >= box.f_82292_ - eps)) continue;
            if (axis != 2 && (w.f_82293_ <= box.f_82290_ + eps || w.f_82290_ >= box.f_82293_ - eps)) continue;
            double bMin = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
            double bMax = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
            double wMin = axis == 0 ? w.f_82288_ : axis == 1 ? w.f_82289_ : w.f_82290_;
            double wMax = axis == 0 ? w.f_82291_ : axis == 1 ? w.f_82292_ : w.f_82293_;
            if (d > 0.0 && bMax <= wMin + eps) {
                double gap = wMin - bMax;
                if (gap < d) d = Math.max(0.0, gap);
            } else if (d < 0.0 && bMin >= wMax - eps) {
                double gap = wMax - bMin;
                if (gap > d) d = Math.min(0.0, gap);
            }
        }
        return d;
    }

    /** Boxes of the blocks' collision shapes (solid = shape not empty) in the area. */
    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = Mth.m_14107_(area.f_82288_), x1 = Mth.m_14107_(area.f_82291_);
        int y0 = Mth.m_14107_(area.f_82289_), y1 = Mth.m_14107_(area.f_82292_);
        int z0 = Mth.m_14107_(area.f_82290_), z1 = Mth.m_14107_(area.f_82293_);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (!shape.m_83281_()) for (AABB part : shape.m_83299_()) out.add(part.m_82386_(x, y, z));
        }
        return out;
    }

    /** Whether the box touches a block whose id path is the given name (e.g. "water", "lava"). */
    private boolean touches(String blockName) {
        AABB area = bb.m_82400_(-0.001);
        int x0 = Mth.m_14107_(area.f_82288_), x1 = Mth.m_14107_(area.f_82291_);
        int y0 = Mth.m_14107_(area.f_82289_), y1 = Mth.m_14107_(area.f_82292_);
        int z0 = Mth.m_14107_(area.f_82290_), z1 = Mth.m_14107_(area.f_82293_);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            var key = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(level.m_8055_(new BlockPos(x, y, z)).m_60734_());
            if (key != null && key.m_135815_().equals(blockName)) return true;
        }
        return false;
    }

    public boolean m_20069_() { return f_19798_; }
    /**
     * Bubble columns, and rain for the next method, are not checked here; vanilla counts them.
     */
    public boolean m_20072_() { return f_19798_; }
    public boolean m_20071_() { return f_19798_; }

    // ---- state ----
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Passengers are ejected only for a destroying reason and the vehicle is left for any
        // reason, the reverse of vanilla, which always ejects passengers and leaves the vehicle
        // only when destroyed.
        if (reason.m_146965_()) m_20153_();
        m_8127_();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        // Fire protection does not shorten the time here, unlike vanilla for living entities.
        if (!type.m_20672_() && remainingFireTicks < ticks) remainingFireTicks = ticks;
    }
    public boolean m_6060_() { return remainingFireTicks > 0 && !type.m_20672_(); }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public boolean m_6144_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6097_() { return true; }
    /**
     * Passengers and vehicles with a single player rider still count as savable here; vanilla
     * excludes both.
     */
    public boolean m_142391_() { return removalReason == null || removalReason.m_146966_(); }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** playerTouch: a player's box touched this entity (item entities get picked up). */
    public void m_6123_(Player player) { }

    public boolean m_7307_(Entity other) { return false; }

    // ---- damage ----
    public boolean m_6673_(DamageSource source) { return removalReason != null || invulnerable; }
    public boolean m_6469_(DamageSource source, float amount) {
        // The invulnerability check ignores the source here, so damage that vanilla lets through,
        // such as a creative player's attack or a type tagged to bypass invulnerability, is
        // refused.
        if (m_6673_(source)) return false;
        f_19812_ = true;
        return false;
    }

    // ---- distances ----
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }
    public double m_20238_(Vec3 pos) {
        double dx = m_20185_() - pos.f_82479_, dy = m_20186_() - pos.f_82480_, dz = m_20189_() - pos.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- riding ----
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20159_() { return vehicle != null; }
    @Nullable public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20363_(Entity entity) { return passengers.contains(entity); }
    @Nullable public LivingEntity m_6688_() { return null; }

    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && (boardingCooldown > 0 || !vehicle.m_7310_(this))) return false;
        if (this.vehicle != null) m_8127_();
        m_20124_(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_7332_(this);
        return true;
    }

    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }

    /** stopRiding: leaves the vehicle; a living rider is then put at the vehicle's dismount location (LivingEntity's part in vanilla). */
    public void m_8127_() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.m_20351_(this);
        if (this instanceof LivingEntity living && removalReason == null) {
            Vec3 spot = old.m_213877_() ? new Vec3(m_20185_(), Math.max(m_20186_(), old.m_20186_()), m_20189_()) : old.m_7688_(living);
            m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        }
    }

    protected void m_20351_(Entity passenger) {
        passengers.remove(passenger);
        passenger.boardingCooldown = 60;
    }

    public void m_20153_() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.m_8127_();
    }

    public Vec3 m_7688_(LivingEntity passenger) {
        return new Vec3(m_20185_(), bb.f_82292_, m_20189_());
    }

    public double m_6048_() { return dimensions.f_20378_ * 0.75; }
    public double m_6049_() { return 0.0; }

    public void m_7332_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }

    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (!m_20363_(passenger)) return;
        move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }

    // ---- NBT ----
    /** saveWithoutId: position, motion, rotation, state, uuid, persistent data, then addAdditionalSaveData. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes only these fields; vanilla also saves air, portal cooldown, custom name, silent,
        // glowing, scoreboard tags and passengers among others.
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(new FloatTag(yRot));
        rotation.add(new FloatTag(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(new DoubleTag(v));
        return list;
    }

    /** save: saveWithoutId plus the type id, as vanilla's chunk saving does. */
    public boolean m_20223_(CompoundTag tag) {
        // A passenger is saved on its own here; vanilla's save skips passengers, which are stored
        // inside their vehicle.
        if (!m_142391_()) return false;
        tag.m_128359_("id", typeIdText());
        m_20240_(tag);
        return true;
    }

    /** load: the reverse of saveWithoutId; calls readAdditionalSaveData. */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        // Position and motion are taken as stored; vanilla clamps the position and zeroes any
        // motion component above 10 in size.
        if (pos.size() == 3) m_20343_(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        this.bb = dimensions.m_20393_(m_20185_(), m_20186_(), m_20189_());
        f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        if (motion.size() == 3) m_20334_(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rotation.size() == 2) { m_146922_(rotation.getFloat(0)); m_146926_(rotation.getFloat(1)); }
        f_19859_ = yRot; f_19860_ = xRot;
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
        m_6210_();
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s[id=%d, pos=(%.2f, %.2f, %.2f)]",
                getClass().getSimpleName(), id, m_20185_(), m_20186_(), m_20189_());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }
}
