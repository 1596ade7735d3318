/*
 * Runs the snow skill set. begin plays one opening sound per skill, and tick hands each tick of a
 * running skill to a routine that acts only on chosen tick values. Those routines call
 * MechaCombatUtil for cone and radius damage and targeting, spawn projectiles or a barrier entity,
 * emit MechaEffectEmitter visuals and trigger shake. Skills missing from both switches do nothing.
 * All timing depends on the tick number the caller passes.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.FrostBarrierEntity;
import com.jalredex.iamgiant.entity.MechaProjectileEntity;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class SnowSkillSystem {
    public static void begin(AbstractMechaEntity mecha, MechaSkill skill) {
        switch (skill) {
            case SNOW_BEAM_SABER -> sound(mecha, SoundEvents.f_12517_, 1.8F, 1.4F);
            case PUMPKIN_CANNON -> sound(mecha, SoundEvents.f_12312_, 1.7F, 0.75F);
            case CONCENTRATED_SNOW_BOMB -> sound(mecha, SoundEvents.f_11739_, 2.0F, 0.65F);
            case SNOW_GODS_ROAR -> sound(mecha, SoundEvents.f_12285_, 2.4F, 0.55F);
            case PAULDRON_MISSILES -> sound(mecha, SoundEvents.f_11798_, 2.0F, 0.9F);
            case COOLING_MIST -> sound(mecha, SoundEvents.f_11937_, 2.2F, 0.7F);
            case FROST_BARRIER -> sound(mecha, SoundEvents.f_11986_, 2.0F, 0.6F);
            case BLIZZARD_CHARGE -> sound(mecha, SoundEvents.f_12519_, 2.2F, 0.8F);
            case ETERNAL_SNOWFIELD -> sound(mecha, SoundEvents.f_12563_, 3.0F, 1.5F);
            default -> {
            }
        }
    }

    public static void tick(AbstractMechaEntity mecha, MechaSkill skill, int tick) {
        switch (skill) {
            case SNOW_BEAM_SABER -> beamSaber(mecha, tick);
            case PUMPKIN_CANNON -> pumpkinCannon(mecha, tick);
            case CONCENTRATED_SNOW_BOMB -> concentratedBomb(mecha, tick);
            case SNOW_GODS_ROAR -> snowGodsRoar(mecha, tick);
            case PAULDRON_MISSILES -> missiles(mecha, tick);
            case COOLING_MIST -> coolingMist(mecha, tick);
            case FROST_BARRIER -> frostBarrier(mecha, tick);
            case BLIZZARD_CHARGE -> blizzardCharge(mecha, tick);
            case ETERNAL_SNOWFIELD -> eternalSnowfield(mecha, tick);
            default -> {
            }
        }
    }

    private static void beamSaber(AbstractMechaEntity mecha, int tick) {
        Vec3 origin = mecha.m_20182_().m_82520_(0.0, 9.0, 0.0);
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        int stage = mecha.getComboStage();
        // Swings land only on ticks 5 and 12, plus 19 when the combo stage is at least 1.
        if (tick != 5 && tick != 12 && !(stage >= 1 && tick == 19)) return;
        // Tick 19 or stage 2 and above makes a finisher, so at stage 2 every swing is one. A
        // finisher lengthens the cone from 10 to 13, widens it from 52 to 65, raises damage from
        // 34 to 54 and knockback from 1.1 to 2.0.
        boolean finisher = tick >= 19 || stage >= 2;
        List<LivingEntity> hitTargets = MechaCombatUtil.damageCone(mecha, origin, forward, finisher ? 13.0 : 10.0, finisher ? 65.0 : 52.0, finisher ? 54.0F : 34.0F, finisher ? 2.0 : 1.1, finisher);
        saberArc(mecha, origin, forward, finisher ? 12.0 : 9.0);
        for (LivingEntity target : hitTargets) MechaEffectEmitter.hitConfirmSnow(mecha, target, finisher);
        if (!hitTargets.isEmpty()) mecha.triggerShake(finisher ? 10 : 5);
        sound(mecha, finisher ? SoundEvents.f_12313_ : SoundEvents.f_12317_, 2.0F, finisher ? 0.65F : 1.1F);
    }

    private static void saberArc(AbstractMechaEntity mecha, Vec3 origin, Vec3 forward, double length) {
        if (!(mecha.m_9236_() instanceof ServerLevel level)) return;
        Vec3 right = MechaCombatUtil.rightVector(mecha);
        // Draws 37 samples from -63° to +63° in 3.5° steps. Distance from the origin grows from
        // half the length at the centre to the full length at the edges (|i| = 18 gives 0.5 +
        // 0.5).
        for (int i = -18; i <= 18; i++) {
            double angle = Math.toRadians(i * 3.5);
            Vec3 direction = forward.m_82490_(Math.cos(angle)).m_82549_(right.m_82490_(Math.sin(angle)));
            Vec3 point = origin.m_82549_(direction.m_82490_(length * (0.5 + Math.abs(i) / 36.0)));
            // The y offset of sin(angle) × 2 tilts the arc, lifting one side by about 1.78 at the
            // 63° edge and lowering the other.
            level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_ + Math.sin(angle) * 2.0, point.f_82481_, 2, 0.08, 0.08, 0.08, 0.02);
            level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.01);
        }
    }

    private static void pumpkinCannon(AbstractMechaEntity mecha, int tick) {
        Vec3 muzzle = mecha.getSocketPosition("muzzle_right");
        // The charge effect shows on ticks below 8, and the bolt fires once at tick 8.
        if (tick < 8) MechaEffectEmitter.snowCharge(mecha, muzzle, 1.5, 8);
        if (tick == 8) {
            Vec3 look = mecha.getAimDirection();
            MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.PUMPKIN_BOLT, muzzle, look.m_82490_(1.65), 1.0F, null);
            sound(mecha, SoundEvents.f_12479_, 2.4F, 0.65F);
        }
    }

    private static void concentratedBomb(AbstractMechaEntity mecha, int tick) {
        Vec3 palm = mecha.getSocketPosition("muzzle_left");
        // The charge grows each tick: at tick 28 the size is 1.0 + 2.24 = 3.24 and the count is 10
        // + 14 = 24. Tick 29 is idle, and the bomb launches at 30.
        if (tick <= 28) MechaEffectEmitter.snowCharge(mecha, palm, 1.0 + tick * 0.08, 10 + tick / 2);
        if (tick == 30) {
            // Aim is tilted up by 0.12 and renormalized. It is then scaled to 0.92 with another
            // 0.18 added upward, giving a lobbed throw.
            Vec3 look = mecha.getAimDirection().m_82520_(0.0, 0.12, 0.0).m_82541_();
            MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.SNOW_BOMB, palm, look.m_82490_(0.92).m_82520_(0.0, 0.18, 0.0), 1.0F, null);
            sound(mecha, SoundEvents.f_12479_, 3.0F, 0.45F);
        }
    }

    private static void snowGodsRoar(AbstractMechaEntity mecha, int tick) {
        Vec3 origin = mecha.getSocketPosition("muzzle_head");
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        // Active on ticks 8 to 44 with visuals every tick. Damage lands every 4th tick (8, 12, …,
        // 44), ten pulses in all, and only 44 counts as the final pulse.
        if (tick < 8 || tick > 44) return;
        MechaEffectEmitter.snowRoar(mecha, origin, forward, 22.0);
        if (tick % 4 == 0) {
            boolean finalPulse = tick >= 44;
            List<LivingEntity> hitTargets = MechaCombatUtil.damageCone(mecha, origin, forward, 23.0, 46.0, 10.0F, 0.8, true);
            for (LivingEntity target : hitTargets) MechaEffectEmitter.hitConfirmSnow(mecha, target, finalPulse);
            if (!hitTargets.isEmpty()) mecha.triggerShake(finalPulse ? 7 : 3);
        }
    }

    private static void missiles(AbstractMechaEntity mecha, int tick) {
        // Fires on ticks 5, 7, 9, 11, 13 and 15, six missiles with index 0 to 5.
        if (tick < 5 || tick > 15 || (tick - 5) % 2 != 0) return;
        int index = (tick - 5) / 2;
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        Vec3 right = MechaCombatUtil.rightVector(mecha);
        // Even indexes launch from the left muzzle and odd ones from the right. Each index starts
        // 0.12 lower and climbs 0.015 steeper, so index 5 starts 0.6 down with 0.225 upward speed.
        double side = index % 2 == 0 ? -3.4 : 3.4;
        Vec3 origin = mecha.getSocketPosition(side < 0.0 ? "muzzle_left" : "muzzle_right").m_82520_(0.0, -index * 0.12, 0.0).m_82549_(forward.m_82490_(0.35));
        // Prefers the target found by aimedTarget (50.0, 3.0), then the nearest within 42. The
        // missile is spawned with a null target if neither finds one.
        LivingEntity target = MechaCombatUtil.aimedTarget(mecha, 50.0, 3.0).orElseGet(() -> MechaCombatUtil.nearestTarget(mecha, mecha.m_20182_(), 42.0).orElse(null));
        Vec3 velocity = forward.m_82490_(0.62).m_82520_(0.0, 0.15 + index * 0.015, 0.0).m_82549_(right.m_82490_(side > 0.0 ? 0.08 : -0.08));
        MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.SNOW_MISSILE, origin, velocity, 1.0F, target);
        sound(mecha, SoundEvents.f_11932_, 1.4F, 1.3F + index * 0.05F);
    }

    private static void coolingMist(AbstractMechaEntity mecha, int tick) {
        if (tick == 1) {
            // Setup runs only at tick 1. The 60-tick mist matches the 60-tick effect given to
            // m_6688_ and the follow-up bursts that run through tick 60.
            mecha.setMistTicks(60);
            if (mecha.m_6688_() != null) mecha.m_6688_().m_7292_(new MobEffectInstance(MobEffects.f_19609_, 60, 0, false, false));
            List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 12.0, 4.0F, 3.4, true);
            for (LivingEntity target : hitTargets) MechaEffectEmitter.hitConfirmSnow(mecha, target, false);
            if (!hitTargets.isEmpty()) mecha.triggerShake(6);
            MechaEffectEmitter.snowBurst(mecha, mecha.m_20182_().m_82520_(0.0, 6.0, 0.0), 7.0, 190);
        }
        // Every third tick up to 60 gives 20 lingering bursts.
        if (tick <= 60 && tick % 3 == 0) MechaEffectEmitter.snowBurst(mecha, mecha.m_20182_().m_82520_(0.0, 5.0, 0.0), 5.0, 20);
    }

    private static void frostBarrier(AbstractMechaEntity mecha, int tick) {
        // Spawns one barrier at tick 10, 8.5 blocks ahead along the horizontal look and turned to
        // the mecha's m_146908_.
        if (tick != 10 || !(mecha.m_9236_() instanceof ServerLevel level)) return;
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        Vec3 position = mecha.m_20182_().m_82549_(forward.m_82490_(8.5));
        FrostBarrierEntity barrier = ModEntities.FROST_BARRIER.get().m_20615_(level);
        // Without a created entity, the spawn and its sound are skipped.
        if (barrier == null) return;
        barrier.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, mecha.m_146908_(), 0.0F);
        barrier.configure(mecha, 120, 180);
        level.m_7967_(barrier);
        sound(mecha, SoundEvents.f_11986_, 2.5F, 0.55F);
    }

    private static void blizzardCharge(AbstractMechaEntity mecha, int tick) {
        // The 28-tick charge starting at tick 6 ends at 34, the last tick given trail bursts.
        if (tick == 6) mecha.startCharge(28);
        if (tick >= 6 && tick <= 34 && tick % 2 == 0) MechaEffectEmitter.snowBurst(mecha, mecha.m_20182_().m_82520_(0.0, 1.0, 0.0), 2.5, 18);
    }

    private static void eternalSnowfield(AbstractMechaEntity mecha, int tick) {
        // The radius grows 0.16 per tick from 8 and reaches the 34 cap from tick 163 on, so it is
        // full by the tick-200 blast.
        double radius = Math.min(34.0, 8.0 + tick * 0.16);
        MechaEffectEmitter.eternalSnowfield(mecha, radius);
        if (tick % 10 == 0) {
            List<LivingEntity> hitTargets = new ArrayList<>();
            for (LivingEntity target : MechaCombatUtil.livingInRadius(mecha, mecha.m_20182_(), radius)) {
                // Only targets that hurtTarget reports as hit get frozen and receive hit
                // confirmation afterward.
                if (MechaCombatUtil.hurtTarget(mecha, target, mecha.m_269291_().m_269109_(), 5.0F)) {
                    MechaCombatUtil.freeze(target, 80, 2);
                    hitTargets.add(target);
                }
            }
            for (LivingEntity target : hitTargets) MechaEffectEmitter.hitConfirmSnow(mecha, target, false);
            if (!hitTargets.isEmpty()) mecha.triggerShake(2);
        }
        // Tick 200 ends the field with a 36-damage blast across the whole current radius.
        if (tick == 200) {
            List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), radius, 36.0F, 1.2, true);
            MechaEffectEmitter.snowBurst(mecha, mecha.m_20182_().m_82520_(0.0, 4.0, 0.0), radius * 0.35, 260);
            for (LivingEntity target : hitTargets) MechaEffectEmitter.hitConfirmSnow(mecha, target, true);
            if (!hitTargets.isEmpty()) mecha.triggerShake(14);
        }
    }

    private static void sound(AbstractMechaEntity mecha, SoundEvent sound, float volume, float pitch) {
        // Plays at the mecha's block position under the HOSTILE source.
        mecha.m_9236_().m_5594_(null, mecha.m_20183_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private SnowSkillSystem() {}
}
