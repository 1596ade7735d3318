/*
 * Defines a projectile fired by an AbstractMechaEntity whose whole behavior comes from a synced
 * Kind value: flight constants, size, damage, status effects, particles and sound are all switches
 * on getKind(). Each update steers missile kinds toward a stored target id on the server, runs a
 * hit test filtered by m_5603_ and passes any non-miss hit to m_6532_. It then moves the
 * projectile by its velocity, emits a trail and applies drag and gravity. With a mecha owner, the
 * entity and block hit handlers end in impact(), which gathers the affected LivingEntity
 * instances, confirms hits, plays a sound, shakes the mecha and discards the projectile.
 * Projectiles that never hit are discarded once their age passes maxLife(). Kind, target id and
 * power live in synced entity data and are saved along with the age counter.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.registry.ModEntities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class MechaProjectileEntity extends Projectile {
    /**
     * Kinds are stored as their ordinal in both synced data and saved tags, so reordering or
     * inserting constants changes which kind existing values decode to; new kinds appended at the
     * end keep old values stable.
     */
    public enum Kind {
        SNOW_BOMB,
        SNOW_MISSILE,
        PUMPKIN_BOLT,
        IRON_PELLET,
        ANVIL_METEOR,
        EMERALD_ROUND,
        FAKE_CHEST_BOMB,
        INSTALLMENT_MISSILE,
        EGG_ROUND,
        YOLK_BOMB,
        ROTTEN_CHUNK,
        WOOL_BALL,
        YARN_MISSILE,
        CUD_BOMB,
        MILK_SHOT,
        STEAK_METEOR,
        CHICKEN_LEG_METEOR
    }

    /**
     * Holds the Kind ordinal; getKind() clamps it into range before indexing values().
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(
        MechaProjectileEntity.class,
        EntityDataSerializers.f_135028_
    );
    /**
     * Entity id used for homing; -1 by default, which spawn() keeps when no target is given.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(
        MechaProjectileEntity.class,
        EntityDataSerializers.f_135028_
    );
    /**
     * Multiplier on every direct and area damage amount; setPower floors it at 0.1.
     */
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(
        MechaProjectileEntity.class,
        EntityDataSerializers.f_135029_
    );

    /**
     * Counts updates since spawn; it is not synced, but it is saved so expiry and the
     * every-other-update trail survive a reload.
     */
    private int life;

    public MechaProjectileEntity(EntityType<? extends MechaProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Routes kind and power through their setters so the size refresh and the power floor apply
     * from construction on.
     */
    public MechaProjectileEntity(
        Level level,
        AbstractMechaEntity owner,
        Kind kind,
        Vec3 position,
        Vec3 velocity,
        float power
    ) {
        this(ModEntities.MECHA_PROJECTILE.get(), level);
        m_5602_(owner);
        setKind(kind);
        setPower(power);
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        m_20256_(velocity);
    }

    /**
     * Builds the projectile in the owner's level and adds it there; a null target leaves the
     * target id at -1, so missile kinds fly without steering.
     */
    public static MechaProjectileEntity spawn(
        AbstractMechaEntity owner,
        Kind kind,
        Vec3 position,
        Vec3 velocity,
        float power,
        LivingEntity target
    ) {
        MechaProjectileEntity projectile = new MechaProjectileEntity(owner.m_9236_(), owner, kind, position, velocity, power);
        if (target != null) {
            projectile.setTargetId(target.m_19879_());
        }
        owner.m_9236_().m_7967_(projectile);
        return projectile;
    }

    /**
     * Registers the synced defaults: ordinal 0 (SNOW_BOMB), no target (-1) and power 1.0.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(KIND, 0);
        f_19804_.m_135372_(TARGET_ID, -1);
        f_19804_.m_135372_(POWER, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        life++;
        if (!m_9236_().f_46443_) {
            updateHoming();
        }

        Vec3 velocity = m_20184_();
        // The hit test uses m_5603_ as its entity filter, so the owner, the projectile itself and
        // targets rejected by MechaCombatUtil.validTarget are passed over.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // Hits are resolved only when the level's f_46443_ flag is false, matching the homing gate
        // above; with the flag set, the hit test runs but nothing is done with it.
        if (!m_9236_().f_46443_ && hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
        }

        // Skips angles, movement, trail and drag when m_213877_ reports true after the hit step.
        if (m_213877_()) {
            return;
        }

        // The two angles come from the velocity: the first from its x and z parts, the second from
        // y against the horizontal length given by m_165924_.
        m_146922_((float) (Mth.m_14136_(velocity.f_82479_, velocity.f_82481_) * Mth.f_144834_));
        m_146926_((float) (Mth.m_14136_(velocity.f_82480_, velocity.m_165924_()) * Mth.f_144834_));
        m_6034_(m_20185_() + velocity.f_82479_, m_20186_() + velocity.f_82480_, m_20189_() + velocity.f_82481_);
        emitTrail();

        // Kinds whose m_20068_ returns true skip this step and keep a constant velocity apart from
        // homing; the rest lose a fraction to drag and fall by gravity(). Example: an ANVIL_METEOR
        // moving (1, 0, 0) becomes (0.995, -0.12, 0) on the next update.
        if (!m_20068_()) {
            m_20334_(velocity.f_82479_ * drag(), velocity.f_82480_ - gravity(), velocity.f_82481_ * drag());
        }

        // Expiry happens once life exceeds the limit, so a default kind is discarded on its 101st
        // update and a bomb on its 161st.
        if (!m_9236_().f_46443_ && life > maxLife()) {
            m_146870_();
        }
    }

    private double gravity() {
        return switch (getKind()) {
            case ANVIL_METEOR, STEAK_METEOR, CHICKEN_LEG_METEOR -> 0.12D;
            case SNOW_BOMB, YOLK_BOMB, CUD_BOMB, FAKE_CHEST_BOMB -> 0.048D;
            default -> 0.015D;
        };
    }

    private double drag() {
        return switch (getKind()) {
            case CUD_BOMB, FAKE_CHEST_BOMB -> 0.985D;
            default -> 0.995D;
        };
    }

    private int maxLife() {
        return switch (getKind()) {
            case ANVIL_METEOR, STEAK_METEOR, CHICKEN_LEG_METEOR -> 120;
            case SNOW_BOMB, YOLK_BOMB, CUD_BOMB, FAKE_CHEST_BOMB -> 160;
            default -> 100;
        };
    }

    /**
     * Only the three missile kinds steer. Velocity becomes a blend of the current velocity and a
     * vector of fixed length aimed at the target's bounding-box centre. For YARN_MISSILE, v' =
     * 0.76·v + 0.24·0.68·dir, so a missile already flying straight at the target settles at speed
     * 0.68 (v = 0.76v + 0.1632). Nothing changes when the id lookup does not yield a LivingEntity
     * or m_6084_ is false.
     */
    private void updateHoming() {
        if (getKind() != Kind.SNOW_MISSILE && getKind() != Kind.INSTALLMENT_MISSILE && getKind() != Kind.YARN_MISSILE) {
            return;
        }
        if (!(m_9236_().m_6815_(getTargetId()) instanceof LivingEntity target) || !target.m_6084_()) {
            return;
        }
        double homing = getKind() == Kind.YARN_MISSILE ? 0.24D : getKind() == Kind.INSTALLMENT_MISSILE ? 0.20D : 0.18D;
        double speed = getKind() == Kind.YARN_MISSILE ? 0.68D : 0.74D;
        Vec3 desired = target.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_().m_82490_(speed);
        m_20256_(m_20184_().m_82490_(1.0D - homing).m_82549_(desired.m_82490_(homing)));
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // The owner and the projectile itself are never valid hits, whatever kind of entity the
        // owner is.
        if (entity == m_19749_() || entity == this) {
            return false;
        }
        // For a mecha owner, living candidates are judged only by MechaCombatUtil.validTarget;
        // non-living candidates and non-mecha owners fall back to the superclass rule.
        if (m_19749_() instanceof AbstractMechaEntity mecha && entity instanceof LivingEntity living) {
            return MechaCombatUtil.validTarget(mecha, living);
        }
        return super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Without a mecha owner, there is no mecha to credit damage to or to pass to impact(), so
        // the projectile is discarded with no damage.
        if (!(m_19749_() instanceof AbstractMechaEntity mecha)) {
            m_146870_();
            return;
        }

        LivingEntity primaryHit = null;
        // Direct damage is the kind's base times power; for example, a SNOW_BOMB at power 1.5
        // deals 112.5. A living target counts as the primary hit, and gets the direct status, only
        // when hurtTarget returns true. Non-living entities are hurt directly and never become the
        // primary hit.
        if (result.m_82443_() instanceof LivingEntity living) {
            if (MechaCombatUtil.hurtTarget(mecha, living, m_269291_().m_269299_(this, mecha), directDamage() * getPower())) {
                primaryHit = living;
                applyDirectStatus(mecha, living);
            }
        } else {
            result.m_82443_().m_6469_(m_269291_().m_269299_(this, mecha), directDamage() * getPower());
        }
        impact(mecha, result.m_82450_(), primaryHit);
    }

    /**
     * A switch expression with no default, so adding a Kind without a case here fails to compile
     * rather than falling back silently.
     */
    private float directDamage() {
        return switch (getKind()) {
            case SNOW_BOMB -> 75.0F;
            case SNOW_MISSILE -> 18.0F;
            case PUMPKIN_BOLT -> 38.0F;
            case IRON_PELLET -> 12.0F;
            case ANVIL_METEOR -> 70.0F;
            case STEAK_METEOR -> 62.0F;
            case CHICKEN_LEG_METEOR -> 56.0F;
            case EMERALD_ROUND -> 13.0F;
            case FAKE_CHEST_BOMB -> 34.0F;
            case INSTALLMENT_MISSILE -> 28.0F;
            case EGG_ROUND -> 11.0F;
            case YOLK_BOMB -> 30.0F;
            case ROTTEN_CHUNK -> 13.0F;
            case WOOL_BALL -> 10.0F;
            case YARN_MISSILE -> 20.0F;
            case CUD_BOMB -> 27.0F;
            case MILK_SHOT -> 16.0F;
        };
    }

    /**
     * Runs only after a successful direct hit on a living target; kinds without a case add nothing
     * beyond damage.
     */
    private void applyDirectStatus(AbstractMechaEntity mecha, LivingEntity target) {
        switch (getKind()) {
            case SNOW_BOMB -> MechaCombatUtil.freeze(target, 180, 3);
            case SNOW_MISSILE, PUMPKIN_BOLT -> MechaCombatUtil.freeze(target, 70, 1);
            case YOLK_BOMB -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1));
                target.m_20254_(2);
            }
            case CUD_BOMB -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
            }
            // Places a support unit 0.8 above the target's bounding-box centre with zero velocity,
            // linked to the mecha, the target and this projectile's id.
            case INSTALLMENT_MISSILE -> MechaSupportUnitEntity.spawn(
                mecha,
                MechaSupportUnitEntity.Kind.INTEREST_MARK,
                target.m_20191_().m_82399_().m_82520_(0.0D, 0.8D, 0.0D),
                Vec3.f_82478_,
                target,
                190,
                m_19879_()
            );
            case EGG_ROUND -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 0));
            case ROTTEN_CHUNK -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 70, 0));
            }
            case WOOL_BALL -> target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 25, 0));
            case YARN_MISSILE -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 9));
            case MILK_SHOT -> {
                // Iterates over a copy because effects are removed from the target while looping;
                // only effects whose category is HARMFUL are taken off.
                for (MobEffectInstance effect : new ArrayList<>(target.m_21220_())) {
                    if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                        target.m_21195_(effect.m_19544_());
                    }
                }
            }
            default -> {
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // A block hit has no primary target, so impact() relies on its area effects alone; without
        // a mecha owner the projectile is discarded and no impact is run.
        if (m_19749_() instanceof AbstractMechaEntity mecha) {
            impact(mecha, result.m_82450_(), null);
            return;
        }
        m_146870_();
    }

    /**
     * Every path ends in m_146870_, so impact() is the last thing a projectile does. The
     * LinkedHashSet keeps the primary hit first and drops duplicates when the area damage returns
     * the same entity again, so each target gets exactly one hit confirmation.
     */
    private void impact(AbstractMechaEntity mecha, Vec3 location, LivingEntity primaryHit) {
        Set<LivingEntity> hitTargets = new LinkedHashSet<>();
        if (primaryHit != null) {
            hitTargets.add(primaryHit);
        }
        boolean heavy = false;
        // Baseline shake for kinds whose case leaves it unchanged, such as IRON_PELLET and the
        // small rounds.
        int shake = 3;

        switch (getKind()) {
            case SNOW_BOMB -> {
                hitTargets.addAll(MechaCombatUtil.damageRadius(mecha, location, 9.0D, 52.0F * getPower(), 2.0D, true));
                heavy = true;
                shake = 12;
                MechaEffectEmitter.snowBurst(mecha, location, 6.0D, 180);
            }
            case SNOW_MISSILE -> {
                hitTargets.addAll(MechaCombatUtil.damageRadius(mecha, location, 3.5D, 14.0F * getPower(), 0.8D, true));
                shake = 4;
                MechaEffectEmitter.snowBurst(mecha, location, 2.0D, 45);
            }
            case PUMPKIN_BOLT -> {
                hitTargets.addAll(MechaCombatUtil.damageRadius(mecha, location, 3.0D, 24.0F * getPower(), 1.0D, true));
                shake = 5;
                MechaEffectEmitter.snowBurst(mecha, location, 2.2D, 55);
            }
            case IRON_PELLET -> {
                hitTargets.addAll(MechaCombatUtil.damageRadius(mecha, location, 1.6D, 5.0F * getPower(), 0.9D, false));
                MechaEffectEmitter.ironImpact(mecha, location, 1.4D, 16);
            }
            case ANVIL_METEOR -> {
                hitTargets.addAll(MechaCombatUtil.damageRadius(mecha, location, 7.0D, 58.0F * getPower(), 2.4D, false));
                heavy = true;
                shake = 14;
                MechaEffectEmitter.ironImpact(mecha, location, 6.0D, 120);
            }
            case STEAK_METEOR, CHICKEN_LEG_METEOR -> {
                hitTargets.addAll(MechaCombatUtil.damageRadius(mecha, location, 6.5D, 50.0F * getPower(), 2.0D, false));
                emitItemImpact(location, 42, 0.72D);
                heavy = true;
                shake = 13;
                // The display count is 2 plus f_19796_.m_188503_(3); emitFoodDisplay multiplies it
                // by 8.
                emitFoodDisplay(location, getKind() == Kind.STEAK_METEOR ? new ItemStack(Items.f_42580_) : new ItemStack(Items.f_42582_), 2 + f_19796_.m_188503_(3));
            }
            case YOLK_BOMB -> {
                List<LivingEntity> splash = MechaCombatUtil.damageRadius(mecha, location, 5.0D, 24.0F * getPower(), 0.8D, false);
                hitTargets.addAll(splash);
                // Only entities returned by the area damage get the splash effects; a primary hit
                // outside that list has already received the same effects from applyDirectStatus.
                for (LivingEntity target : splash) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1));
                    target.m_20254_(2);
                }
                emitItemImpact(location, 36, 0.65D);
                heavy = true;
                shake = 9;
            }
            case CUD_BOMB -> {
                List<LivingEntity> splash = MechaCombatUtil.damageRadius(mecha, location, 5.5D, 25.0F * getPower(), 0.9D, false);
                hitTargets.addAll(splash);
                for (LivingEntity target : splash) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                }
                emitItemImpact(location, 34, 0.62D);
                heavy = true;
                shake = 9;
            }
            case FAKE_CHEST_BOMB -> {
                List<LivingEntity> splash = MechaCombatUtil.damageRadius(mecha, location, 6.0D, 30.0F * getPower(), 0.4D, false);
                hitTargets.addAll(splash);
                for (LivingEntity target : splash) {
                    // Pulls each target toward the impact point with a horizontal push of length
                    // 0.85 plus a fixed 0.18 upward. Example: a target due east of the impact gets
                    // (-0.85, 0.18, 0) added to its velocity.
                    Vec3 pull = location.m_82546_(target.m_20182_()).m_82541_().m_82490_(0.85D);
                    target.m_20256_(target.m_20184_().m_82520_(pull.f_82479_, 0.18D, pull.f_82481_));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                }
                emitItemImpact(location, 44, 0.70D);
                heavy = true;
                shake = 10;
            }
            // These five kinds do no area damage; only a primary hit from the entity handler will
            // be confirmed.
            case EMERALD_ROUND, EGG_ROUND, ROTTEN_CHUNK, WOOL_BALL, MILK_SHOT -> emitItemImpact(location, 13, 0.28D);
            case YARN_MISSILE -> {
                // Re-applies the direct-hit effect to the primary target; a block hit leaves
                // primaryHit null, so nothing is applied.
                if (primaryHit != null) {
                    primaryHit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 9));
                }
                emitItemImpact(location, 28, 0.48D);
                shake = 6;
            }
            case INSTALLMENT_MISSILE -> {
                hitTargets.addAll(MechaCombatUtil.damageRadius(mecha, location, 2.8D, 12.0F * getPower(), 0.6D, false));
                emitItemImpact(location, 24, 0.42D);
                shake = 6;
            }
        }

        for (LivingEntity target : hitTargets) {
            MechaEffectEmitter.hitConfirmByVariant(mecha, target, heavy);
        }
        playImpactSound();
        // When targets were hit, the kind's full shake is used. A heavy kind that hits nothing
        // still shakes, reduced by 4 but at least 6: a SNOW_BOMB goes from 12 to 8, and a
        // YOLK_BOMB gets max(6, 5) = 6.
        if (!hitTargets.isEmpty()) {
            mecha.triggerShake(shake);
        } else if (heavy) {
            mecha.triggerShake(Math.max(6, shake - 4));
        }
        m_146870_();
    }

    /**
     * Produces nothing unless the level is a ServerLevel. The vertical spread is 0.75 of the
     * horizontal spread.
     */
    private void emitItemImpact(Vec3 location, int count, double spread) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        ItemStack item = visualItem();
        serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, item), location.f_82479_, location.f_82480_, location.f_82481_, count, spread, spread * 0.75D, spread, 0.15D);
        // Adds a second burst at half the count, for example 18 extra for a YOLK_BOMB's 36.
        if (getKind() == Kind.YOLK_BOMB || getKind() == Kind.CHICKEN_LEG_METEOR) {
            serverLevel.m_8767_(ParticleTypes.f_123744_, location.f_82479_, location.f_82480_, location.f_82481_, count / 2, spread, spread * 0.7D, spread, 0.08D);
        }
        if (getKind() == Kind.FAKE_CHEST_BOMB) {
            serverLevel.m_8767_(ParticleTypes.f_123748_, location.f_82479_, location.f_82480_, location.f_82481_, 24, spread, spread, spread, 0.12D);
        }
    }

    private void emitFoodDisplay(Vec3 location, ItemStack stack, int count) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Uses at least 8 particles: a count of 2 gives 16 and a count of 4 gives 32, raised by
        // 0.25 above the impact point.
        serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, stack), location.f_82479_, location.f_82480_ + 0.25D, location.f_82481_, Math.max(8, count * 8), 0.7D, 0.45D, 0.7D, 0.14D);
    }

    private void playImpactSound() {
        // SNOW_MISSILE, PUMPKIN_BOLT and IRON_PELLET reach the default sound.
        SoundEvent sound = switch (getKind()) {
            case STEAK_METEOR, CHICKEN_LEG_METEOR, SNOW_BOMB, YOLK_BOMB, CUD_BOMB, FAKE_CHEST_BOMB -> SoundEvents.f_11913_;
            case ANVIL_METEOR -> SoundEvents.f_11668_;
            case EGG_ROUND -> SoundEvents.f_11752_;
            case ROTTEN_CHUNK -> SoundEvents.f_12608_;
            case WOOL_BALL, YARN_MISSILE -> SoundEvents.f_12344_;
            case MILK_SHOT -> SoundEvents.f_11781_;
            case EMERALD_ROUND, INSTALLMENT_MISSILE -> SoundEvents.f_11871_;
            default -> SoundEvents.f_12316_;
        };
        // Meteors use 2.6 and 0.65 for the two trailing floats, all other kinds 1.4 and 1.0; the
        // sound plays at the projectile's own block position.
        m_9236_().m_5594_(null, m_20183_(), sound, SoundSource.HOSTILE, isMeteor() ? 2.6F : 1.4F, isMeteor() ? 0.65F : 1.0F);
    }

    private void emitTrail() {
        // Emits only on a ServerLevel and only on even life values, so every second update; kinds
        // not listed leave no trail.
        if (!(m_9236_() instanceof ServerLevel serverLevel) || life % 2 != 0) {
            return;
        }
        switch (getKind()) {
            case YOLK_BOMB, CHICKEN_LEG_METEOR, EGG_ROUND ->
                serverLevel.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 2, 0.1D, 0.08D, 0.1D, 0.01D);
            case WOOL_BALL, YARN_MISSILE ->
                serverLevel.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), 2, 0.1D, 0.08D, 0.1D, 0.01D);
            case MILK_SHOT ->
                serverLevel.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 3, 0.09D, 0.07D, 0.09D, 0.01D);
            case EMERALD_ROUND, INSTALLMENT_MISSILE ->
                serverLevel.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_(), m_20189_(), 2, 0.08D, 0.08D, 0.08D, 0.01D);
            case ROTTEN_CHUNK ->
                serverLevel.m_8767_(ParticleTypes.f_123770_, m_20185_(), m_20186_(), m_20189_(), 2, 0.1D, 0.08D, 0.1D, 0.01D);
            default -> {
            }
        }
    }

    /**
     * Public and exhaustive like directDamage; its item is the base of the item-particle burst in
     * emitItemImpact.
     */
    public ItemStack visualItem() {
        return switch (getKind()) {
            case SNOW_BOMB, SNOW_MISSILE -> new ItemStack(Items.f_42452_);
            case YOLK_BOMB, EGG_ROUND -> new ItemStack(Items.f_42521_);
            case CUD_BOMB -> new ItemStack(Items.f_42405_);
            case FAKE_CHEST_BOMB -> new ItemStack(Items.f_42009_);
            case PUMPKIN_BOLT -> new ItemStack(Items.f_42047_);
            case IRON_PELLET -> new ItemStack(Items.f_42749_);
            case ANVIL_METEOR -> new ItemStack(Items.f_42146_);
            case STEAK_METEOR -> new ItemStack(Items.f_42580_);
            case CHICKEN_LEG_METEOR -> new ItemStack(Items.f_42582_);
            case EMERALD_ROUND, INSTALLMENT_MISSILE -> new ItemStack(Items.f_42616_);
            case ROTTEN_CHUNK -> new ItemStack(Items.f_42583_);
            case WOOL_BALL -> new ItemStack(Items.f_41870_);
            case YARN_MISSILE -> new ItemStack(Items.f_42401_);
            case MILK_SHOT -> new ItemStack(Items.f_42455_);
        };
    }

    private boolean isMeteor() {
        return getKind() == Kind.ANVIL_METEOR || getKind() == Kind.STEAK_METEOR || getKind() == Kind.CHICKEN_LEG_METEOR;
    }

    /**
     * True for the ten light kinds, which makes the update skip drag and gravity for them; bombs
     * and meteors return false and arc.
     */
    @Override
    public boolean m_20068_() {
        return switch (getKind()) {
            case SNOW_MISSILE, PUMPKIN_BOLT, IRON_PELLET, EMERALD_ROUND, INSTALLMENT_MISSILE,
                EGG_ROUND, ROTTEN_CHUNK, WOOL_BALL, YARN_MISSILE, MILK_SHOT -> true;
            default -> false;
        };
    }

    public Kind getKind() {
        // Clamps the stored ordinal, so an out-of-range value such as 20 reads as
        // CHICKEN_LEG_METEOR and -3 as SNOW_BOMB instead of throwing.
        return Kind.values()[Mth.m_14045_(f_19804_.m_135370_(KIND), 0, Kind.values().length - 1)];
    }

    public void setKind(Kind kind) {
        f_19804_.m_135381_(KIND, kind.ordinal());
        // m_6972_ picks the size from the kind, so m_6210_ is called after each change.
        m_6210_();
    }

    public int getTargetId() {
        return f_19804_.m_135370_(TARGET_ID);
    }

    public void setTargetId(int targetId) {
        f_19804_.m_135381_(TARGET_ID, targetId);
    }

    public float getPower() {
        return f_19804_.m_135370_(POWER);
    }

    public void setPower(float power) {
        // Values below 0.1, including zero and negative ones, are stored as 0.1, so power can
        // shrink damage but never cancel it.
        f_19804_.m_135381_(POWER, Math.max(0.1F, power));
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (getKind()) {
            case ANVIL_METEOR, STEAK_METEOR, CHICKEN_LEG_METEOR -> EntityDimensions.m_20395_(3.5F, 4.0F);
            case SNOW_BOMB -> EntityDimensions.m_20395_(4.5F, 4.5F);
            case YOLK_BOMB, CUD_BOMB, FAKE_CHEST_BOMB -> EntityDimensions.m_20395_(1.4F, 1.4F);
            default -> EntityDimensions.m_20395_(0.8F, 0.8F);
        };
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Kind is written as its ordinal, matching the synced form; see the note on the Kind enum
        // about reordering.
        tag.m_128405_("Kind", getKind().ordinal());
        tag.m_128405_("Target", getTargetId());
        tag.m_128350_("Power", getPower());
        tag.m_128405_("Life", life);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Applies the same clamp as getKind() before indexing, and goes through the setters so the
        // size refresh and the power floor apply to loaded values too.
        setKind(Kind.values()[Mth.m_14045_(tag.m_128451_("Kind"), 0, Kind.values().length - 1)]);
        setTargetId(tag.m_128451_("Target"));
        setPower(tag.m_128457_("Power"));
        life = tag.m_128451_("Life");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so clients receive this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
