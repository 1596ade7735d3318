/*
 * Gives the iron mecha the heaviest armor of the shown variants and adds several systems. A synced
 * rust counter is saved with the core state. Fuel burns into energy by grade and heats the core,
 * and heat thresholds lock weapons, drain energy and end overdrive. Protected civilians nearby get
 * a periodic buff. A grab-hold-throw sequence is tracked by entity id and a tick count, and
 * lightning damage has its own reaction. grabTarget records a target, holdGrabbedTarget pins it on
 * each server tick until the hold limit, then throwGrabbedTarget launches it; the throw can also
 * be called directly. Fuel, heat, overdrive, weapon lock, energy and armor are read and written
 * through the base class accessors.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.registry.ModItems;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class IronMechaEntity extends AbstractMechaEntity {
    /**
     * The counter is synced so clients can read it; it is saved and loaded through the variant
     * core state hooks.
     */
    private static final EntityDataAccessor<Integer> RUST_TICKS = SynchedEntityData.m_135353_(IronMechaEntity.class, EntityDataSerializers.f_135028_);

    /**
     * -1 means nothing is grabbed. These two fields are not saved and are cleared on load.
     */
    private int grabbedEntityId = -1;
    private int grabbedTicks;

    public IronMechaEntity(EntityType<? extends IronMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        // The base class must define its own data entries before RUST_TICKS is added.
        super.m_8097_();
        f_19804_.m_135372_(RUST_TICKS, 0);
    }

    @Override
    public MechaVariant getVariant() {
        return MechaVariant.IRON;
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return 1_400;
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        return switch (part) {
            case HEAD -> 260;
            case TORSO -> 420;
            case LEFT_ARM, RIGHT_ARM -> 330;
            case LEGS -> 390;
        };
    }

    @Override
    protected double cockpitHeight() {
        return 16.8D;
    }

    @Override
    protected double baseMoveSpeed() {
        return 0.21D;
    }

    @Override
    protected ItemStack coreStack() {
        return new ItemStack(ModItems.IRON_MECHA_CORE.get());
    }

    @Override
    protected void tickVariantServer() {
        // Burning fuel yields energy by grade; higher grades heat the core
        if (getFuelTicks() > 0) {
            // One fuel tick is spent per call, but energy is only added every 5th. For example,
            // grade 4 over 100 fuel ticks yields 20 × 6 = 120 energy. Grade 0 or any unlisted
            // grade yields 1.
            setFuelTicks(getFuelTicks() - 1);
            if (f_19797_ % 5 == 0) {
                int gain = switch (getFuelGrade()) {
                    case 1 -> 2;
                    case 2 -> 3;
                    case 3 -> 4;
                    case 4 -> 6;
                    default -> 1;
                };
                addEnergy(gain);
            }
            // Grade 4 adds 2 heat on every call, grade 3 adds 1 on every other call, and lower
            // grades add none.
            if (getFuelGrade() == 4) {
                setCoreHeat(getCoreHeat() + 2);
            } else if (getFuelGrade() == 3 && f_19797_ % 2 == 0) {
                setCoreHeat(getCoreHeat() + 1);
            }
        } else {
            // The grade is cleared once fuel runs out, so a new fuel load sets its own grade.
            setFuelGrade(0);
        }
        // These changes stack with the fuel heat above. Grade 4 fuel with overdrive adds 5 heat
        // per call, and cooling only happens without overdrive: 5 per call while m_20071_() holds,
        // otherwise 1 every other call.
        if (getOverdriveTicks() > 0) {
            setCoreHeat(getCoreHeat() + 3);
        } else if (m_20071_()) {
            setCoreHeat(getCoreHeat() - 5);
        } else if (f_19797_ % 2 == 0) {
            setCoreHeat(getCoreHeat() - 1);
        }
        if (getCoreHeat() >= 850 && f_19797_ % 20 == 0) {
            // Math.max keeps any longer lock that is already running.
            setWeaponLockTicks(Math.max(getWeaponLockTicks(), 20));
            setEnergy(Math.max(0, getEnergy() - 18));
        }
        // At 960 or more, overdrive is cancelled and a lock of at least 80 is renewed on every
        // call until heat falls below the threshold.
        if (getCoreHeat() >= 960) {
            setOverdriveTicks(0);
            setWeaponLockTicks(Math.max(getWeaponLockTicks(), 80));
        }
        if (m_20071_()) {
            // Rust builds by 1 per call up to 24000 but drains by 1 only every 20th call. For
            // example, 1200 rust built in 1200 calls takes 24000 calls to clear.
            setRustTicks(Math.min(24_000, getRustTicks() + 1));
        } else if (f_19797_ % 20 == 0) {
            setRustTicks(Math.max(0, getRustTicks() - 1));
        }
        if (getOverdriveTicks() > 0 && f_19797_ % 20 == 0) {
            // Overdrive costs 2 torso armor every 20 counts and ends when the torso reaches 0. A
            // full torso of 420 lasts 210 such drains.
            setPartArmor(MechaPart.TORSO, Math.max(0, getPartArmor(MechaPart.TORSO) - 2));
            if (getPartArmor(MechaPart.TORSO) == 0) {
                setOverdriveTicks(0);
            }
        }
        if (f_19797_ % 600 == 0) {
            flowerRitual();
        }
        // holdGrabbedTarget runs on every call and does its own check for a live target.
        holdGrabbedTarget();
    }

    private void flowerRitual() {
        if (!(m_9236_() instanceof ServerLevel)) {
            return;
        }
        // The search box is grown by 12 in every direction. Both effects last 200, with amplifiers
        // 1 and 0, and the rose pulse at 8 above the mecha only plays when at least one entity
        // qualified.
        List<LivingEntity> protectedEntities = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(12.0D),
            MechaCombatUtil::isProtectedCivilian);
        if (protectedEntities.isEmpty()) {
            return;
        }
        protectedEntities.forEach(entity -> {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 0));
        });
        MechaEffectEmitter.rosePulse(this, m_20182_().m_82520_(0.0D, 8.0D, 0.0D), 5.0D);
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        // For example, impactSpeed 1.0 gives radius 11, damage 28 and a strong hit confirm. The
        // radius caps at 13 once impactSpeed reaches 1.4.
        double radius = 6.0D + Math.min(7.0D, impactSpeed * 5.0D);
        List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(this, m_20182_(), radius,
            10.0F + (float)impactSpeed * 18.0F, 2.2D, false);
        for (LivingEntity target : hitTargets) {
            MechaEffectEmitter.hitConfirmIron(this, target, impactSpeed >= 1.0D);
        }
        // Unlike the other variants, this one always shakes: 6 with no hits and 10 with hits.
        triggerShake(hitTargets.isEmpty() ? 6 : 10);
        MechaEffectEmitter.ironImpact(this, m_20182_(), radius, 90);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12058_, SoundSource.HOSTILE, 2.5F, 0.65F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Lightning strikes lock weapons, drain energy and heat the core
        if (source.m_276093_(DamageTypes.f_268450_)) {
            // The lock is set to exactly 60, not to a maximum, so a longer running lock is
            // shortened. Energy floors at 0 and heat caps at 1000, and normal damage still goes
            // through super afterwards.
            setWeaponLockTicks(60);
            setEnergy(Math.max(0, getEnergy() - 180));
            setCoreHeat(Math.min(1_000, getCoreHeat() + 180));
        }
        return super.m_6469_(source, amount);
    }

    public int getRustTicks() {
        return f_19804_.m_135370_(RUST_TICKS);
    }

    public void setRustTicks(int value) {
        // Negative values, including any loaded from a tag, are clamped to 0.
        f_19804_.m_135381_(RUST_TICKS, Math.max(0, value));
    }

    public boolean hasGrabbedTarget() {
        // Unlike holdGrabbedTarget, this check does not test m_6084_().
        return grabbedEntityId >= 0 && m_9236_().m_6815_(grabbedEntityId) instanceof LivingEntity;
    }

    public void grabTarget(LivingEntity target) {
        // Players can only be grabbed when the config allows it, and other mechas never. A new
        // grab replaces a current one without throwing it.
        if (target instanceof Player && !MechaConfig.ALLOW_PLAYER_GRAB.get()) {
            return;
        }
        if (target instanceof AbstractMechaEntity) {
            return;
        }
        grabbedEntityId = target.m_19879_();
        grabbedTicks = 0;
        target.m_8127_();
        target.m_20256_(Vec3.f_82478_);
    }

    private void holdGrabbedTarget() {
        // The hold is dropped without throwing when the id no longer resolves to a living target
        // or m_6084_() is false.
        if (!(m_9236_().m_6815_(grabbedEntityId) instanceof LivingEntity target) || !target.m_6084_()) {
            grabbedEntityId = -1;
            grabbedTicks = 0;
            return;
        }
        grabbedTicks++;
        // A player is held for 32 increments and anything else for 50, so the throw fires on the
        // 33rd or 51st call.
        int maxHold = target instanceof Player ? 32 : 50;
        if (grabbedTicks > maxHold) {
            throwGrabbedTarget();
            return;
        }
        // Keeps the target suspended in front of the mecha's right hand
        Vec3 forward = MechaCombatUtil.horizontalLook(this);
        Vec3 right = MechaCombatUtil.rightVector(this);
        // The hold point is 11 up, 3 along the horizontal look and 2.2 to the right of the mecha's
        // position, and it is reapplied each call with velocity zeroed.
        Vec3 hold = m_20182_().m_82520_(0.0D, 11.0D, 0.0D).m_82549_(forward.m_82490_(3.0D)).m_82549_(right.m_82490_(2.2D));
        target.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
    }

    public void throwGrabbedTarget() {
        if (!(m_9236_().m_6815_(grabbedEntityId) instanceof LivingEntity target)) {
            grabbedEntityId = -1;
            grabbedTicks = 0;
            return;
        }
        // With no m_6688_(), a level look of (1,0,0) tilts to (1,0.2,0). Normalized that is about
        // (0.981,0.196,0), and the next line makes it about (1.961,0.872,0).
        Vec3 forward = m_6688_() != null
            ? getAimDirection()
            : MechaCombatUtil.horizontalLook(this).m_82520_(0.0D, 0.2D, 0.0D).m_82541_();
        target.m_20256_(forward.m_82490_(2.0D).m_82520_(0.0D, 0.48D, 0.0D));
        // Velocity is set before damage, so the target is launched even if hurtTarget returns
        // false. Only a true result adds the hit confirm and the shake.
        if (MechaCombatUtil.hurtTarget(this, target, 42.0F)) {
            MechaEffectEmitter.hitConfirmIron(this, target, true);
            triggerShake(8);
        }
        target.f_19812_ = true;
        grabbedEntityId = -1;
        grabbedTicks = 0;
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12057_, SoundSource.HOSTILE, 2.0F, 0.72F);
    }

    @Override
    protected void writeVariantCoreState(CompoundTag tag) {
        // Only rust is saved here; the grab state is not persisted.
        tag.m_128405_("RustTicks", getRustTicks());
    }

    @Override
    protected void readVariantCoreState(CompoundTag tag) {
        setRustTicks(tag.m_128451_("RustTicks"));
        // The grab is cleared on load because it refers to an entity id from before.
        grabbedEntityId = -1;
        grabbedTicks = 0;
    }
}
