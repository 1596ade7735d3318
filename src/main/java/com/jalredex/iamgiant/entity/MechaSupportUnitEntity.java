/*
 * Spawns and drives short-lived helper units that a mecha owner launches, with one synced kind
 * value choosing how each unit moves, hits, sounds and looks. spawn fills in the owner, optional
 * target, seed and lifetime, then adds the unit to the owner's level. On the server, each tick
 * removes units whose owner is gone or dead, routes the rest to an attack, return, orbit-and-mark
 * or orbit-and-heal routine, and then recalls or removes units past their lifetime; clients only
 * replay the synced velocity. Attacking units home on a target found through MechaCombatUtil and
 * call impact on touching a valid living target or a block. Kind, owner, target, return flag and
 * seed are synced entity data and are saved together with life, lifetime and fallback direction.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.registry.ModEntities;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class MechaSupportUnitEntity extends Entity {
    /**
     * The ordinal is what gets synced and saved, so reordering or inserting constants changes the
     * kind of units already stored.
     */
    public enum Kind {
        MINI_GOLEM,
        CHICK_BOMBER,
        CHICK_SWARM,
        ZOMBIE_CRAWLER,
        DETACHED_ARM,
        SHEEP_RAMMER,
        MILK_DRONE,
        INTEREST_MARK
    }

    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(MechaSupportUnitEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Owner and target are kept as entity IDs, not references, with -1 meaning none; owner() and
     * target() look them up again on every call.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(MechaSupportUnitEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(MechaSupportUnitEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RETURNING = SynchedEntityData.m_135353_(MechaSupportUnitEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Shifts the orbit phase of drones and marks, so units given different seeds circle at
     * different points.
     */
    private static final EntityDataAccessor<Integer> VISUAL_SEED = SynchedEntityData.m_135353_(MechaSupportUnitEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Ticks since spawn; a detached arm's recall resets it, and nothing else does.
     */
    private int life;
    private int maxLife = 100;
    /**
     * Heading used when there is no target; spawn sets it to a unit vector or the owner's aim.
     */
    private Vec3 fallbackDirection = Vec3.f_82478_;

    public MechaSupportUnitEntity(EntityType<? extends MechaSupportUnitEntity> type, Level level) {
        super(type, level);
        // Keeps block collision on, because tickAttack detects hitting a wall or floor through the
        // collision flags set by movement.
        this.f_19794_ = false;
    }

    /**
     * A null target is stored as -1, so the unit looks for its own target on its first attack
     * tick. maxLife is raised to at least 20 ticks. The fallback is the normalized launch
     * velocity, or the owner's aim when the velocity is near zero.
     */
    public static MechaSupportUnitEntity spawn(AbstractMechaEntity owner, Kind kind, Vec3 position, Vec3 initialVelocity, LivingEntity target, int maxLife, int seed) {
        MechaSupportUnitEntity unit = new MechaSupportUnitEntity(ModEntities.MECHA_SUPPORT_UNIT.get(), owner.m_9236_());
        unit.setKind(kind);
        unit.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        unit.f_19804_.m_135381_(TARGET_ID, target == null ? -1 : target.m_19879_());
        unit.f_19804_.m_135381_(VISUAL_SEED, seed);
        unit.maxLife = Math.max(20, maxLife);
        unit.fallbackDirection = initialVelocity.m_82556_() > 0.00001D ? initialVelocity.m_82541_() : owner.getAimDirection();
        unit.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        unit.m_20256_(initialVelocity);
        owner.m_9236_().m_7967_(unit);
        return unit;
    }

    @Override
    protected void m_8097_() {
        // Defaults are overwritten by spawn or by loading saved data; -1 marks owner and target as
        // unset.
        this.f_19804_.m_135372_(KIND, Kind.MINI_GOLEM.ordinal());
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(RETURNING, false);
        this.f_19804_.m_135372_(VISUAL_SEED, 0);
    }

    @Override
    public void m_8119_() {
        // Counted on both sides, so emitTrail's even-tick check and the orbit angles advance
        // everywhere.
        super.m_8119_();
        life++;
        if (m_9236_().f_46443_) {
            // Clients only move by the synced velocity; targeting, damage and removal are left to
            // the server.
            m_6478_(MoverType.SELF, m_20184_());
            return;
        }
        AbstractMechaEntity owner = owner();
        // An unknown or dead owner ends the unit at once, since every routine below needs the
        // owner for targets, healing or position.
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        if (getKind() == Kind.MILK_DRONE) {
            tickMilkDrone(owner);
        } else if (getKind() == Kind.INTEREST_MARK) {
            tickInterestMark(owner);
        } else if (getKind() == Kind.DETACHED_ARM && isReturning()) {
            tickReturn(owner);
        } else {
            tickAttack(owner);
        }
        // Checked after the kind routine, so a unit still gets its last tick of behaviour. Worked
        // example: with maxLife 100, an arm still flying out at life 100 is set to return with
        // life 65, giving it 35 more ticks; with maxLife 20 life becomes 0 and it gets 20. An arm
        // already returning is removed outright.
        if (life >= maxLife) {
            // A detached arm flies back to its owner before it vanishes
            if (getKind() == Kind.DETACHED_ARM && !isReturning()) {
                setReturning(true);
                life = Math.max(0, maxLife - 35);
            } else {
                m_146870_();
            }
        }
    }

    private void tickAttack(AbstractMechaEntity owner) {
        LivingEntity target = target();
        // Keeps the current target while it is alive and valid for the owner; otherwise takes the
        // nearest valid one within 28 blocks of this unit and syncs its ID.
        if (target == null || !target.m_6084_() || !MechaCombatUtil.validTarget(owner, target)) {
            target = MechaCombatUtil.nearestTarget(owner, m_20182_(), 28.0).orElse(null);
            if (target != null) {
                f_19804_.m_135381_(TARGET_ID, target.m_19879_());
            }
        }
        Vec3 desired;
        if (target != null) {
            // Unit vector from the unit to the centre of the target's bounding box.
            desired = target.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_();
        } else {
            desired = fallbackDirection.m_82556_() > 0.00001D ? fallbackDirection : owner.getAimDirection();
        }
        double speed = switch (getKind()) {
            case MINI_GOLEM -> 0.72;
            case CHICK_BOMBER -> 0.88;
            case CHICK_SWARM -> 0.82;
            case ZOMBIE_CRAWLER -> 0.64;
            case DETACHED_ARM -> 1.08;
            case SHEEP_RAMMER -> 0.92;
            case MILK_DRONE, INTEREST_MARK -> 0.0;
        };
        // Keeps 72% of last tick's velocity and adds 28% of the kind's speed toward the goal, so
        // speed settles at the listed value: a mini golem heading one way stays near 0.72 blocks
        // per tick (0.72·0.72 + 0.28·0.72 = 0.72).
        Vec3 motion = m_20184_().m_82490_(0.72).m_82549_(desired.m_82490_(speed * 0.28));
        if (getKind() == Kind.ZOMBIE_CRAWLER) {
            // Caps upward velocity at 0.08 so the crawler cannot climb fast; falling is not
            // limited.
            motion = new Vec3(motion.f_82479_, Math.min(0.08, motion.f_82480_), motion.f_82481_);
        }
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        updateRotation(motion);
        emitTrail();
        // A living target is checked first, so touching a mob near a wall still counts as a direct
        // hit.
        LivingEntity collided = collisionTarget(owner);
        if (collided != null) {
            impact(owner, collided);
        } else if (f_19862_ || f_19863_) {
            impact(owner, null);
        }
    }

    private void tickReturn(AbstractMechaEntity owner) {
        // Aims at a point 9.2 blocks above the owner's position, not at the owner's feet.
        Vec3 desired = owner.m_20182_().m_82520_(0.0, 9.2, 0.0).m_82546_(m_20182_());
        // Squared distance under 2.2 means about 1.48 blocks from that point, where the arm is
        // removed.
        if (desired.m_82556_() < 2.2) {
            m_146870_();
            return;
        }
        // Keeps 56% of velocity plus 0.58 toward the goal, so speed settles near 0.58 / 0.44 ≈
        // 1.32 blocks per tick.
        Vec3 motion = m_20184_().m_82490_(0.56).m_82549_(desired.m_82541_().m_82490_(0.58));
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        updateRotation(motion);
        emitTrail();
    }

    private void tickInterestMark(AbstractMechaEntity owner) {
        LivingEntity target = target();
        // A mark with no living target is removed, with no search for a new one.
        if (target == null || !target.m_6084_()) {
            m_146870_();
            return;
        }
        // Angle grows 0.16 radians per tick, offset by 13 ticks per seed unit. It circles the
        // target's box centre at radius 1.4 and bobs 0.6 ± 0.35 blocks above it.
        double angle = (life + getVisualSeed() * 13) * 0.16;
        Vec3 desired = target.m_20191_().m_82399_().m_82520_(Math.cos(angle) * 1.4, 0.6 + Math.sin(angle * 0.7) * 0.35, Math.sin(angle) * 1.4);
        // Moves 38% of the remaining gap each tick, so the mark trails its orbit point and does
        // not snap to it.
        Vec3 motion = desired.m_82546_(m_20182_()).m_82490_(0.38);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        updateRotation(motion);
        // Three hits of 14 at ticks 60, 120 and 180; the last gives a stronger shake, more
        // particles and a lower pitch. A maxLife under 180 removes the mark before the later hits.
        // Particles and sound play even when the hurt call reports no damage.
        if (life == 60 || life == 120 || life == 180) {
            if (MechaCombatUtil.hurtTarget(owner, target, 14.0F)) {
                MechaEffectEmitter.hitConfirmVillager(owner, target, life == 180);
                owner.triggerShake(life == 180 ? 7 : 4);
            }
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_)), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), life == 180 ? 20 : 10, 0.35, 0.35, 0.35, 0.12);
            }
            m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11871_, SoundSource.HOSTILE, 1.0F, life == 180 ? 0.55F : 1.15F);
        }
        // Removes the mark shortly after the final hit, whatever maxLife is.
        if (life >= 185) {
            m_146870_();
        }
    }

    private void tickMilkDrone(AbstractMechaEntity owner) {
        // Orbits the owner at radius 5 and about 10 blocks up (±1.1), closing 22% of the gap per
        // tick, with an angle step of 0.095 and a seed offset of 17 ticks per unit.
        double angle = (life + getVisualSeed() * 17) * 0.095;
        Vec3 desired = owner.m_20182_().m_82520_(Math.cos(angle) * 5.0, 10.0 + Math.sin(angle * 0.7) * 1.1, Math.sin(angle) * 5.0);
        Vec3 motion = desired.m_82546_(m_20182_()).m_82490_(0.22);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        updateRotation(motion);
        emitTrail();
        // Every 20 ticks the owner and its controlling passenger each heal 3. Living entities
        // allied to the owner within 7 blocks of the drone's box heal 2 and lose two effects.
        if (life % 20 == 0) {
            owner.m_5634_(3.0F);
            if (owner.m_6688_() != null) {
                owner.m_6688_().m_5634_(3.0F);
            }
            for (LivingEntity ally : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(7.0), living -> living.m_6084_() && owner.m_7307_(living))) {
                ally.m_5634_(2.0F);
                ally.m_21195_(MobEffects.f_19614_);
                ally.m_21195_(MobEffects.f_19615_);
            }
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_(), m_20189_(), 6, 0.35, 0.25, 0.35, 0.04);
                serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42455_)), m_20185_(), m_20186_(), m_20189_(), 5, 0.28, 0.22, 0.28, 0.05);
            }
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11770_, SoundSource.HOSTILE, 0.8F, 1.25F);
        }
    }

    private void impact(AbstractMechaEntity owner, LivingEntity direct) {
        // A detached arm only does damage on a direct hit, for 56, with extra horizontal push;
        // hitting a block just starts the return. It bounces back at a quarter of its speed plus a
        // 0.2 lift and is not removed here.
        if (getKind() == Kind.DETACHED_ARM) {
            if (direct != null && MechaCombatUtil.hurtTarget(owner, direct, 56.0F)) {
                direct.m_5997_(m_20184_().f_82479_ * 1.5, 0.45, m_20184_().f_82481_ * 1.5);
                MechaEffectEmitter.hitConfirmByVariant(owner, direct, true);
                owner.triggerShake(10);
            }
            setReturning(true);
            m_20256_(m_20184_().m_82490_(-0.25).m_82520_(0.0, 0.2, 0.0));
            return;
        }
        // Base values, replaced by the switch for every attacking kind listed there.
        double radius = 2.0;
        float damage = 12.0F;
        double knockback = 0.4;
        switch (getKind()) {
            case MINI_GOLEM -> { radius = 5.0; damage = 45.0F; knockback = 1.8; }
            case CHICK_BOMBER -> { radius = 4.5; damage = 38.0F; knockback = 1.2; }
            case CHICK_SWARM -> { radius = 2.1; damage = 14.0F; knockback = 0.65; }
            case ZOMBIE_CRAWLER -> { radius = 2.8; damage = 22.0F; knockback = 0.55; }
            case SHEEP_RAMMER -> { radius = 3.0; damage = 24.0F; knockback = 1.5; }
            default -> {
            }
        }
        // Area damage centred on the unit. The crawler adds two timed effects and the bomber sets
        // hits on fire for 3 seconds; each hit gets a confirm effect, and the swarm passes false
        // for its flag.
        for (LivingEntity hit : MechaCombatUtil.damageRadius(owner, m_20182_(), radius, damage, knockback, false)) {
            if (getKind() == Kind.ZOMBIE_CRAWLER) {
                hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                hit.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 0));
            }
            if (getKind() == Kind.CHICK_BOMBER) {
                hit.m_20254_(3);
            }
            MechaEffectEmitter.hitConfirmByVariant(owner, hit, getKind() != Kind.CHICK_SWARM);
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            switch (getKind()) {
                case MINI_GOLEM -> MechaEffectEmitter.ironImpact(owner, m_20182_(), 4.0, 72);
                case CHICK_BOMBER, CHICK_SWARM -> {
                    serverLevel.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(), 28, 0.7, 0.5, 0.7, 0.12);
                    serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42521_)), m_20185_(), m_20186_(), m_20189_(), 18, 0.6, 0.45, 0.6, 0.15);
                }
                case ZOMBIE_CRAWLER -> serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_)), m_20185_(), m_20186_(), m_20189_(), 18, 0.55, 0.35, 0.55, 0.12);
                case SHEEP_RAMMER -> serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_)), m_20185_(), m_20186_(), m_20189_(), 20, 0.55, 0.4, 0.55, 0.14);
                default -> {
                }
            }
        }
        m_9236_().m_5594_(null, m_20183_(), impactSound(), SoundSource.HOSTILE, 1.6F, impactPitch());
        // Mini golems shake the owner harder (11) than the other kinds (7); the unit is then
        // removed, so each one explodes only once.
        owner.triggerShake(getKind() == Kind.MINI_GOLEM ? 11 : 7);
        m_146870_();
    }

    private LivingEntity collisionTarget(AbstractMechaEntity owner) {
        // Grows the box by 0.55 on each side, so contact registers slightly before the boxes
        // overlap.
        AABB box = m_20191_().m_82400_(0.55);
        // Takes whichever valid living entity the query returns first, not the closest one.
        return m_9236_().m_6443_(LivingEntity.class, box, living -> living.m_6084_() && MechaCombatUtil.validTarget(owner, living)).stream().findFirst().orElse(null);
    }

    private void emitTrail() {
        // Particles come only from the server, and only on even life values, which halves the
        // trail density.
        if (!(m_9236_() instanceof ServerLevel serverLevel) || life % 2 != 0) {
            return;
        }
        switch (getKind()) {
            case MINI_GOLEM -> serverLevel.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 2, 0.12, 0.12, 0.12, 0.03);
            case CHICK_BOMBER, CHICK_SWARM -> serverLevel.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 3, 0.18, 0.12, 0.18, 0.02);
            case ZOMBIE_CRAWLER, DETACHED_ARM -> serverLevel.m_8767_(ParticleTypes.f_123770_, m_20185_(), m_20186_(), m_20189_(), 2, 0.16, 0.12, 0.16, 0.02);
            case SHEEP_RAMMER -> serverLevel.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), 3, 0.18, 0.12, 0.18, 0.03);
            case MILK_DRONE -> serverLevel.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 2, 0.14, 0.1, 0.14, 0.01);
            case INTEREST_MARK -> serverLevel.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_(), m_20189_(), 2, 0.12, 0.12, 0.12, 0.01);
        }
    }

    private SoundEvent impactSound() {
        return switch (getKind()) {
            case MINI_GOLEM -> SoundEvents.f_12057_;
            case CHICK_BOMBER, CHICK_SWARM -> SoundEvents.f_11753_;
            case ZOMBIE_CRAWLER, DETACHED_ARM -> SoundEvents.f_12600_;
            case SHEEP_RAMMER -> SoundEvents.f_12343_;
            case MILK_DRONE -> SoundEvents.f_11770_;
            case INTEREST_MARK -> SoundEvents.f_11871_;
        };
    }

    private float impactPitch() {
        // Chick bombers fall to the default pitch, which is lower than the swarm's, though both
        // share one impact sound.
        return switch (getKind()) {
            case MINI_GOLEM -> 0.72F;
            case CHICK_SWARM -> 1.28F;
            case ZOMBIE_CRAWLER, DETACHED_ARM -> 0.62F;
            case SHEEP_RAMMER -> 0.78F;
            case MILK_DRONE -> 1.2F;
            case INTEREST_MARK -> 1.1F;
            default -> 0.85F;
        };
    }

    private void updateRotation(Vec3 motion) {
        // Near-zero motion keeps the last facing, since atan2 of a zero vector would snap the
        // rotation.
        if (motion.m_82556_() < 0.000001D) {
            return;
        }
        // Radians to degrees
        m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * Mth.f_144834_));
        // Pitch is the angle of vertical motion against horizontal distance travelled.
        m_146926_((float) (Mth.m_14136_(motion.f_82480_, motion.m_165924_()) * Mth.f_144834_));
    }

    private AbstractMechaEntity owner() {
        // Returns null when the ID is -1, no longer in the level, or not a mecha.
        return m_9236_().m_6815_(f_19804_.m_135370_(OWNER_ID)) instanceof AbstractMechaEntity mecha ? mecha : null;
    }

    private LivingEntity target() {
        return m_9236_().m_6815_(f_19804_.m_135370_(TARGET_ID)) instanceof LivingEntity living ? living : null;
    }

    public Kind getKind() {
        // Clamps the synced ordinal into range, so a bad value such as 99 from saved data maps to
        // INTEREST_MARK, not an exception.
        return Kind.values()[Mth.m_14045_(f_19804_.m_135370_(KIND), 0, Kind.values().length - 1)];
    }

    public void setKind(Kind kind) {
        f_19804_.m_135381_(KIND, kind.ordinal());
        // Refreshes the dimensions so the bounding box matches the new kind's size from m_6972_.
        m_6210_();
    }

    public boolean isReturning() {
        return f_19804_.m_135370_(RETURNING);
    }

    public void setReturning(boolean value) {
        f_19804_.m_135381_(RETURNING, value);
    }

    public int getVisualSeed() {
        return f_19804_.m_135370_(VISUAL_SEED);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (getKind()) {
            case MINI_GOLEM -> EntityDimensions.m_20395_(1.45F, 2.3F);
            case CHICK_BOMBER, CHICK_SWARM -> EntityDimensions.m_20395_(1.1F, 1.1F);
            case ZOMBIE_CRAWLER -> EntityDimensions.m_20395_(1.2F, 0.8F);
            case DETACHED_ARM -> EntityDimensions.m_20395_(1.2F, 1.2F);
            case SHEEP_RAMMER -> EntityDimensions.m_20395_(1.35F, 1.1F);
            case MILK_DRONE -> EntityDimensions.m_20395_(1.2F, 1.0F);
            case INTEREST_MARK -> EntityDimensions.m_20395_(0.5F, 0.5F);
        };
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Owner and target are saved as runtime entity IDs, which owner() and target() resolve
        // against the loaded level after reading.
        tag.m_128405_("Kind", getKind().ordinal());
        tag.m_128405_("OwnerId", f_19804_.m_135370_(OWNER_ID));
        tag.m_128405_("TargetId", f_19804_.m_135370_(TARGET_ID));
        tag.m_128379_("Returning", isReturning());
        tag.m_128405_("VisualSeed", getVisualSeed());
        tag.m_128405_("Life", life);
        tag.m_128405_("MaxLife", maxLife);
        tag.m_128347_("FallbackX", fallbackDirection.f_82479_);
        tag.m_128347_("FallbackY", fallbackDirection.f_82480_);
        tag.m_128347_("FallbackZ", fallbackDirection.f_82481_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Kind goes through the same clamp as getKind before setKind refreshes the box size.
        setKind(Kind.values()[Mth.m_14045_(tag.m_128451_("Kind"), 0, Kind.values().length - 1)]);
        f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
        f_19804_.m_135381_(TARGET_ID, tag.m_128451_("TargetId"));
        setReturning(tag.m_128471_("Returning"));
        f_19804_.m_135381_(VISUAL_SEED, tag.m_128451_("VisualSeed"));
        life = tag.m_128451_("Life");
        // Saved lifetimes get the same 20-tick minimum that spawn applies.
        maxLife = Math.max(20, tag.m_128451_("MaxLife"));
        fallbackDirection = new Vec3(tag.m_128459_("FallbackX"), tag.m_128459_("FallbackY"), tag.m_128459_("FallbackZ"));
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Always reports no damage taken, so units cannot be shot down or hurt.
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so clients create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
