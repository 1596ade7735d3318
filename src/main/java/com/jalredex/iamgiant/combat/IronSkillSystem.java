/*
 * Runs the Iron mecha's skills from tick counts. begin plays one opening sound chosen by skill.
 * tick is called with a per-skill tick number and routes it to a handler, and each handler acts
 * only on certain tick values or tick windows. The handlers use MechaCombatUtil for aiming and
 * damage, MechaEffectEmitter for visuals and MechaProjectileEntity for projectiles. Lasting state
 * lives on the mecha (combo stage, shield charges, overdrive ticks, grab), and the class itself
 * holds none.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.IronMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaProjectileEntity;
import com.jalredex.iamgiant.entity.MechaSkill;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class IronSkillSystem {
    /**
     * Plays only the opening sound; skills not listed fall to default and stay silent.
     */
    public static void begin(AbstractMechaEntity mecha, MechaSkill skill) {
        switch (skill) {
            case IRON_FIST_COMBO -> sound(mecha, SoundEvents.f_12057_, 2.2F, 0.85F);
            case ANVIL_SMASH -> sound(mecha, SoundEvents.f_11671_, 2.4F, 0.62F);
            case STEEL_STORM -> sound(mecha, SoundEvents.f_12312_, 2.0F, 0.65F);
            case PETAL_SHIELD -> sound(mecha, SoundEvents.f_11736_, 2.0F, 1.25F);
            case GRAVITY_THROW -> sound(mecha, SoundEvents.f_12009_, 1.8F, 0.75F);
            case FURNACE_OVERDRIVE -> sound(mecha, SoundEvents.f_11874_, 2.4F, 0.6F);
            case ROSE_REACTOR_PULSE -> sound(mecha, SoundEvents.f_144243_, 2.2F, 0.85F);
            case THRUSTER_RAM -> sound(mecha, SoundEvents.f_12070_, 2.4F, 0.55F);
            case STEEL_JUDGEMENT -> sound(mecha, SoundEvents.f_12563_, 3.2F, 0.65F);
            default -> { }
        }
    }

    /**
     * Every handler keys its actions off the tick it is given, so the caller must pass a counter
     * that advances by one per call for timed events to fire.
     */
    public static void tick(AbstractMechaEntity mecha, MechaSkill skill, int tick) {
        switch (skill) {
            case IRON_FIST_COMBO -> fistCombo(mecha, tick);
            case ANVIL_SMASH -> anvilSmash(mecha, tick);
            case STEEL_STORM -> steelStorm(mecha, tick);
            case PETAL_SHIELD -> petalShield(mecha, tick);
            case GRAVITY_THROW -> gravityThrow(mecha, tick);
            case FURNACE_OVERDRIVE -> overdrive(mecha, tick);
            case ROSE_REACTOR_PULSE -> rosePulse(mecha, tick);
            case THRUSTER_RAM -> thrusterRam(mecha, tick);
            case STEEL_JUDGEMENT -> steelJudgement(mecha, tick);
            default -> { }
        }
    }

    private static void fistCombo(AbstractMechaEntity mecha, int tick) {
        Vec3 origin = mecha.m_20182_().m_82520_(0.0D, 9.0D, 0.0D);
        Vec3 flat = MechaCombatUtil.horizontalLook(mecha);
        // With combo stage 0, hits land at ticks 6 and 14 only. From stage 1 a third hit is added
        // at 21. From stage 2 every hit uses the finisher values.
        if (tick == 6 || tick == 14 || (mecha.getComboStage() >= 1 && tick == 21)) {
            boolean finisher = tick >= 21 || mecha.getComboStage() >= 2;
            // Finisher and normal hits differ only in these paired arguments: 11/58/68/2.8 against
            // 8.5/44/42/1.5.
            List<LivingEntity> hit = MechaCombatUtil.damageCone(mecha, origin, flat, finisher ? 11.0D : 8.5D, finisher ? 58.0D : 44.0D,
                    finisher ? 68.0F : 42.0F, finisher ? 2.8D : 1.5D, false);
            MechaEffectEmitter.ironImpact(mecha, origin.m_82549_(flat.m_82490_(finisher ? 8.0D : 6.0D)), finisher ? 4.0D : 2.4D, finisher ? 72 : 34);
            for (LivingEntity target : hit) {
                MechaEffectEmitter.hitConfirmIron(mecha, target, finisher);
            }
            if (finisher) {
                // Only finishers call m_5997_(0, 1.75, 0) on every living entity within 5.5 of a
                // point 7 ahead. This covers entities the cone missed.
                for (LivingEntity target : MechaCombatUtil.livingInRadius(mecha, origin.m_82549_(flat.m_82490_(7.0D)), 5.5D)) {
                    target.m_5997_(0.0D, 1.75D, 0.0D);
                }
            }
            if (!hit.isEmpty()) {
                mecha.triggerShake(finisher ? 10 : 5);
            }
            sound(mecha, SoundEvents.f_12057_, 2.5F, finisher ? 0.55F : 0.8F);
        }
    }

    private static void anvilSmash(AbstractMechaEntity mecha, int tick) {
        Vec3 flat = MechaCombatUtil.horizontalLook(mecha);
        // Fires at ticks 8, 12, 16, 20 and 24. Each small impact sits tick × 0.18 ahead, so the
        // five impacts step from 1.44 to 4.32 along the look.
        if (tick >= 8 && tick <= 24 && tick % 4 == 0) {
            MechaEffectEmitter.ironImpact(mecha, mecha.m_20182_().m_82549_(flat.m_82490_(tick * 0.18D)), 1.5D, 12);
        }
        if (tick == 26) {
            Vec3 center = mecha.m_20182_().m_82549_(flat.m_82490_(7.5D));
            List<LivingEntity> hit = MechaCombatUtil.damageCone(mecha, mecha.m_20182_().m_82520_(0.0D, 2.0D, 0.0D), flat, 15.0D, 65.0D, 82.0F, 2.8D, false);
            MechaEffectEmitter.ironImpact(mecha, center, 7.0D, 150);
            for (LivingEntity target : hit) {
                MechaEffectEmitter.hitConfirmIron(mecha, target, true);
            }
            mecha.triggerShake(16);
            if (mecha.m_9236_() instanceof ServerLevel level) {
                Vec3 side = MechaCombatUtil.rightVector(mecha);
                for (int i = -1; i <= 1; i++) {
                    // For i = -1, 0, 1 this gives offsets of -3, 0 and +3 to the side, at heights
                    // 9, 8 and 9 above the impact center. The two outer meteors start one block
                    // higher.
                    Vec3 spawn = center.m_82549_(side.m_82490_(i * 3.0D)).m_82520_(0.0D, 8.0D + Math.abs(i), 0.0D);
                    MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.ANVIL_METEOR, spawn, new Vec3(0.0D, -1.3D, 0.0D), 0.55F, null);
                }
            }
            sound(mecha, SoundEvents.f_11668_, 3.0F, 0.5F);
        }
    }

    private static void steelStorm(AbstractMechaEntity mecha, int tick) {
        if (tick != 8) {
            return;
        }
        Vec3 look = mecha.getAimDirection();
        Vec3 side = MechaCombatUtil.rightVector(mecha);
        Vec3 pos = mecha.getSocketPosition("muzzle_right").m_82549_(look.m_82490_(0.35D));
        // Six pellets with base yaw -19.5, -13, -6.5, 0, 6.5 and 13 degrees, plus jitter from
        // m_188583_() × 2.
        for (int i = -3; i <= 2; i++) {
            double angle = Math.toRadians((i * 6.5D) + mecha.m_217043_().m_188583_() * 2.0D);
            // Java's i % 2 keeps the sign, so the vertical nudge runs -0.025, 0, -0.025, 0, 0.025,
            // 0. Normalizing and then scaling to 1.75 gives every pellet the same speed.
            Vec3 velocity = look.m_82524_((float) angle).m_82520_(0.0D, (i % 2) * 0.025D, 0.0D).m_82541_().m_82490_(1.75D);
            MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.IRON_PELLET, pos.m_82549_(side.m_82490_(i * 0.28D)), velocity, 1.0F, null);
        }
        sound(mecha, SoundEvents.f_11798_, 2.8F, 0.55F);
    }

    private static void petalShield(AbstractMechaEntity mecha, int tick) {
        if (tick == 1) {
            mecha.setShieldCharges(12);
        }
        // Every 4 ticks up to 160, four points set 90 degrees apart on a radius of 5.5 turn by
        // 0.08 rad per tick and bob vertically.
        if (tick <= 160 && tick % 4 == 0 && mecha.m_9236_() instanceof ServerLevel level) {
            ItemParticleOption petal = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41940_));
            for (int i = 0; i < 4; i++) {
                double angle = (tick * 0.08D) + (Math.PI * 0.5D * i);
                level.m_8767_(petal, mecha.m_20185_() + Math.cos(angle) * 5.5D, mecha.m_20186_() + 8.0D + Math.sin(angle * 0.5D) * 1.2D,
                        mecha.m_20189_() + Math.sin(angle) * 5.5D, 2, 0.1D, 0.1D, 0.1D, 0.02D);
            }
        }
        // Leftover charges become m_5634_(charges × 3). For example, 5 charges remaining gives
        // 15.0. Charges are then cleared so the payout happens once.
        if (tick == 165 && mecha.getShieldCharges() > 0) {
            mecha.m_5634_(mecha.getShieldCharges() * 3.0F);
            mecha.setShieldCharges(0);
            MechaEffectEmitter.rosePulse(mecha, mecha.m_20182_().m_82520_(0.0D, 8.0D, 0.0D), 5.0D);
        }
    }

    private static void gravityThrow(AbstractMechaEntity mecha, int tick) {
        // Only an IronMechaEntity can grab; any other mecha does nothing for this skill.
        if (!(mecha instanceof IronMechaEntity iron)) {
            return;
        }
        // A grab is tried once, at tick 10. If nothing is grabbed, the throw at tick 45 is
        // skipped.
        if (tick == 10 && !iron.hasGrabbedTarget()) {
            MechaCombatUtil.aimedTarget(mecha, 13.0D, 4.0D).ifPresent(iron::grabTarget);
        }
        if (tick == 45 && iron.hasGrabbedTarget()) {
            iron.throwGrabbedTarget();
        }
    }

    private static void overdrive(AbstractMechaEntity mecha, int tick) {
        if (tick == 1) {
            mecha.setOverdriveTicks(200);
        }
        // Bursts at every third tick up to 200 (3, 6, … 198), which makes 66 bursts.
        if (tick <= 200 && tick % 3 == 0 && mecha.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123744_, mecha.m_20185_(), mecha.m_20186_() + 2.0D, mecha.m_20189_(), 18, 3.0D, 1.0D, 3.0D, 0.08D);
            level.m_8767_(ParticleTypes.f_175830_, mecha.m_20185_(), mecha.m_20186_() + 8.0D, mecha.m_20189_(), 8, 3.5D, 5.0D, 3.5D, 0.18D);
        }
    }

    private static void rosePulse(AbstractMechaEntity mecha, int tick) {
        if (tick != 16) {
            return;
        }
        mecha.m_5634_(90.0F);
        for (MechaPart part : MechaPart.values()) {
            // Each part gains 35 armor, capped at its maximum. For example, 80 of 100 becomes 100.
            mecha.setPartArmor(part, Math.min(mecha.getMaxPartArmor(part), mecha.getPartArmor(part) + 35));
        }
        // Entities other than the mecha that pass m_7307_ or count as protected civilians within
        // the expanded box get two effects for 160 ticks, before the damage below.
        for (LivingEntity living : mecha.m_9236_().m_6443_(LivingEntity.class,
                mecha.m_20191_().m_82400_(15.0D), e -> e != mecha && (mecha.m_7307_(e) || MechaCombatUtil.isProtectedCivilian(e)))) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 1));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160, 0));
        }
        List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 15.0D, 12.0F, 2.6D, false);
        for (LivingEntity target : hit) {
            MechaEffectEmitter.hitConfirmIron(mecha, target, false);
        }
        if (!hit.isEmpty()) {
            mecha.triggerShake(5);
        }
        MechaEffectEmitter.rosePulse(mecha, mecha.m_20182_().m_82520_(0.0D, 8.0D, 0.0D), 8.0D);
    }

    private static void thrusterRam(AbstractMechaEntity mecha, int tick) {
        if (tick == 8) {
            mecha.startCharge(30);
        }
        // startCharge(30) runs from tick 8, and an impact trail follows every 2 ticks through tick
        // 38, which makes 16 bursts.
        if (tick >= 8 && tick <= 38 && tick % 2 == 0) {
            MechaEffectEmitter.ironImpact(mecha, mecha.m_20182_(), 2.0D, 18);
        }
    }

    private static void steelJudgement(AbstractMechaEntity mecha, int tick) {
        // Before tick 28 there is only a particle build-up. Ticks 28, 29 and 31 to 99 do nothing.
        if (tick < 28) {
            if (tick % 3 == 0 && mecha.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_175830_, mecha.m_20185_(), mecha.m_20186_() + 16.0D, mecha.m_20189_(), 16, 5.0D, 3.0D, 5.0D, 0.18D);
            }
            return;
        }
        if (tick == 30) {
            List<LivingEntity> targets = MechaCombatUtil.livingInRadius(mecha, mecha.m_20182_(), 42.0D);
            // With no targets in range, five meteors fall in a diagonal line: 4, 8, 12, 16 and 20
            // ahead, and -4, -2, 0, 2 and 4 to the side.
            if (targets.isEmpty()) {
                Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
                for (int i = -2; i <= 2; i++) {
                    Vec3 landing = mecha.m_20182_().m_82549_(forward.m_82490_(12.0D + i * 4.0D)).m_82549_(MechaCombatUtil.rightVector(mecha).m_82490_(i * 2.0D));
                    spawnMeteor(mecha, landing, 1.0F);
                }
            } else {
                int count = 0;
                int maxMeteors = 10;
                // Takes the nearest 8 targets by m_20280_ distance to the mecha. Each target gets
                // one meteor, and any target with m_20205_() above 3 gets power 1.25 plus an extra
                // 0.7 meteor nearby. count caps the total at 10. For example, with 8 wide targets,
                // target 5 brings count to 10 and target 6 breaks out.
                for (LivingEntity target : targets.stream().sorted(Comparator.comparingDouble(e -> e.m_20280_(mecha))).limit(8L).toList()) {
                    if (count++ >= maxMeteors) {
                        break;
                    }
                    spawnMeteor(mecha, target.m_20182_(), target.m_20205_() > 3.0F ? 1.25F : 1.0F);
                    if (count < maxMeteors && target.m_20205_() > 3.0F) {
                        count++;
                        spawnMeteor(mecha, target.m_20182_().m_82520_(mecha.m_217043_().m_188583_() * 2.0D, 0.0D,
                                mecha.m_217043_().m_188583_() * 2.0D), 0.7F);
                    }
                }
            }
        }
        // At tick 100 the skill ends by emptying energy and locking weapons for 400 ticks.
        if (tick == 100) {
            mecha.setEnergy(0);
            mecha.setWeaponLockTicks(400);
        }
    }

    private static void spawnMeteor(AbstractMechaEntity mecha, Vec3 landing, float power) {
        // Spawns 28 plus 10 × m_188500_() above the landing point, with 1.2-scaled horizontal
        // jitter. It then falls straight down at 1.65 per tick.
        Vec3 spawn = landing.m_82520_(mecha.m_217043_().m_188583_() * 1.2D, 28.0D + mecha.m_217043_().m_188500_() * 10.0D,
                mecha.m_217043_().m_188583_() * 1.2D);
        MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.ANVIL_METEOR, spawn, new Vec3(0.0D, -1.65D, 0.0D), power, null);
    }

    private static void sound(AbstractMechaEntity mecha, SoundEvent sound, float volume, float pitch) {
        // Plays at m_20183_() in the HOSTILE category, with null as the first argument.
        mecha.m_9236_().m_5594_(null, mecha.m_20183_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Static-only class; it cannot be instantiated.
     */
    private IronSkillSystem() {
    }
}
