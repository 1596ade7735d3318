// Stand-in for Minecraft's Level: a block store (air where absent) within build height -64..320, the entities by id,
// game and day time, ray clipping and collision tests against solid blocks, and a record of played sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Entities by id, in the order they were added. */
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private int nextEntityId = 1;
    protected long gameTime;
    protected long dayTime;
    /** Stand-in: sounds played, one line each ("sound minecraft:x at x,y,z [source] vol pitch"). */
    public final List<String> playedSounds = new ArrayList<>();

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Nullable
    public MinecraftServer m_7654_() { return null; }

    // ---- blocks ----
    public int m_141937_() { return -64; }

    /**
     * Both limits are fixed here for every dimension; Minecraft takes them from the dimension
     * type, and the Nether and End differ.
     */
    public int m_151558_() { return 320; }

    public int m_5736_() { return 63; }

    /** Stand-in: whether y lies within [min, max) build height. */
    public boolean isInBuildHeight(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /**
     * The flags are ignored, so none of the neighbour updates, block updates or client syncing
     * that Minecraft's flags select ever happen here.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!isInBuildHeight(pos)) return false;
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old.equals(state)) return false;
        if (state.m_60795_()) blocks.remove(key); else blocks.put(key, state);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * Always writes air; Minecraft puts back the block form of the fluid at the position, so a
     * waterlogged block leaves water behind.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** Stand-in: fills the box from..to (inclusive) with a state, e.g. a flat floor. */
    public void fill(BlockPos from, BlockPos to, BlockState state) {
        for (int x = Math.min(from.m_123341_(), to.m_123341_()); x <= Math.max(from.m_123341_(), to.m_123341_()); x++)
            for (int y = Math.min(from.m_123342_(), to.m_123342_()); y <= Math.max(from.m_123342_(), to.m_123342_()); y++)
                for (int z = Math.min(from.m_123343_(), to.m_123343_()); z <= Math.max(from.m_123343_(), to.m_123343_()); z++)
                    m_7731_(new BlockPos(x, y, z), state, 3);
    }

    private boolean solidAt(int x, int y, int z) { return m_8055_(new BlockPos(x, y, z)).isSolid(); }

    /** Stand-in: boxes of the solid (full-cube) blocks that intersect the area, for entity movement. */
    public List<AABB> blockCollisions(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(area.f_82288_); x < Math.ceil(area.f_82291_); x++)
            for (int y = (int) Math.floor(area.f_82289_); y < Math.ceil(area.f_82292_); y++)
                for (int z = (int) Math.floor(area.f_82290_); z < Math.ceil(area.f_82293_); z++)
                    if (solidAt(x, y, z)) out.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
        return out;
    }

    /**
     * Only full-cube solid blocks count, and the entity passed below is ignored; Minecraft also
     * checks partial block shapes, the boxes of collidable entities and the world border.
     */
    public boolean m_45772_(AABB box) { return blockCollisions(box).isEmpty(); }

    public boolean m_45756_(@Nullable Entity entity, AABB box) { return m_45772_(box); }

    /** No solid block above the position up to the build limit. */
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y < m_151558_(); y++)
            if (solidAt(pos.m_123341_(), y, pos.m_123343_())) return false;
        return true;
    }

    /** Sky light only (there is no block light here): 15 under open sky by day, 4 by night, 0 under cover. */
    public int m_46803_(BlockPos pos) { return m_45527_(pos) ? (m_46461_() ? 15 : 4) : 0; }

    /** Walks the voxels the segment crosses and stops at the first block the context collides with. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tdy = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double tdz = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double tx = dx == 0 ? Double.POSITIVE_INFINITY : (dx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * tdx;
        double ty = dy == 0 ? Double.POSITIVE_INFINITY : (dy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * tdy;
        double tz = dz == 0 ? Double.POSITIVE_INFINITY : (dz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * tdz;
        Direction face = null;
        double t = 0.0;
        for (int steps = 0; steps < 100_000; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            // Blocks are full cubes here and fluids are never hit; Minecraft clips against each
            // block's own shape and can stop at fluids.
            boolean hit = context.block() == ClipContext.Block.OUTLINE ? !state.m_60795_() : state.isSolid();
            if (hit) {
                double ax = from.f_82479_ + dx * t, ay = from.f_82480_ + dy * t, az = from.f_82481_ + dz * t;
                if (face != null && face.m_122434_() == Direction.Axis.X) ax = face == Direction.WEST ? x : x + 1;
                if (face != null && face.m_122434_() == Direction.Axis.Y) ay = face == Direction.DOWN ? y : y + 1;
                if (face != null && face.m_122434_() == Direction.Axis.Z) az = face == Direction.NORTH ? z : z + 1;
                Vec3 at = new Vec3(ax, ay, az);
                return face == null ? new BlockHitResult(at, nearest(-dx, -dy, -dz), pos, true)
                        : new BlockHitResult(at, face, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) break;
        }
        return BlockHitResult.m_82426_(to, nearest(-dx, -dy, -dz), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();

    public net.minecraft.world.damagesource.DamageSources m_269111_() { return damageSources; }

    // ---- time ----
    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    /** Sky darkening starts at dusk (12542) and ends at dawn (23460). */
    public boolean m_46461_() {
        // Uses only the time of day, in every dimension; Minecraft's is false in fixed-time
        // dimensions such as the Nether and End, and rain and thunder can also make it false.
        long t = Math.floorMod(dayTime, 24000L);
        return t < 12542L || t > 23460L;
    }

    // ---- entities ----
    /** Gives the entity the next id and keeps it. */
    public boolean m_7967_(Entity entity) {
        // Minecraft gives an entity its id at construction and refuses a duplicate UUID on the
        // server; here the id comes on adding and only an equal entity already held is refused.
        if (entities.containsValue(entity)) return false;
        entity.m_20234_(nextEntityId++);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    @Nullable
    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    /** Stand-in: the live (not removed) entities, in the order added. */
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities())
            if (e != except && e.m_20191_().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities())
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Entity e : allEntities()) if (e instanceof Player p && p.m_20148_().equals(uuid)) return p;
        return null;
    }

    // ---- sound ----
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only recorded as text, and except is ignored; Minecraft sends the sound to nearby
        // players other than that one.
        playedSounds.add(String.format(java.util.Locale.ROOT, "sound %s at %d,%d,%d [%s] %.2f %.2f", sound.m_11660_(),
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), source.name().toLowerCase(java.util.Locale.ROOT), volume, pitch));
    }
}
