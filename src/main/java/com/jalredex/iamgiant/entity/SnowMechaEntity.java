/*
 * Defines the snow mecha variant by filling in AbstractMechaEntity's per-variant hooks: a fixed
 * energy capacity, per-part armor caps, cockpit height, base move speed and a new core item stack
 * on each call. While mist ticks remain, the server tick emits snow bursts. A heavy landing
 * damages living entities in a radius that grows with impact speed, sends a hit confirmation for
 * each one, bursts snow and plays a sound. It shakes only when at least one target was hit.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.registry.ModItems;

import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SnowMechaEntity extends AbstractMechaEntity {
    public SnowMechaEntity(EntityType<? extends SnowMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public MechaVariant getVariant() {
        return MechaVariant.SNOW;
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return 1_100;
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        // The switch expression has no default, so adding a MechaPart constant stops this from
        // compiling until it gets a value here.
        return switch (part) {
            case HEAD -> 180;
            case TORSO -> 270;
            case LEFT_ARM, RIGHT_ARM -> 190;
            case LEGS -> 240;
        };
    }

    @Override
    protected double cockpitHeight() {
        return 15.2D;
    }

    @Override
    protected double baseMoveSpeed() {
        return 0.24D;
    }

    @Override
    protected ItemStack coreStack() {
        return new ItemStack(ModItems.SNOW_MECHA_CORE.get());
    }

    @Override
    protected void tickVariantServer() {
        // The cooling mist trails snow around the frame while it lasts
        if (getMistTicks() > 0 && f_19797_ % 4 == 0) {
            // Fires when f_19797_ is a multiple of 4, centred 4 blocks above m_20182_, with 12
            // passed as the last argument.
            MechaEffectEmitter.snowBurst(this, m_20182_().m_82520_(0.0D, 4.0D, 0.0D), 4.5D, 12);
        }
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        // The radius grows by 3.6 per unit of speed and is capped at 11.4 once speed reaches about
        // 1.67. At speed 1.0 that gives a 9.0 radius, 23 damage and a 3.6 burst radius; damage
        // itself has no cap.
        double radius = 5.4D + Math.min(6.0D, impactSpeed * 3.6D);
        List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(this, m_20182_(), radius,
            10.0F + (float)impactSpeed * 13.0F, 1.5D, false);
        for (LivingEntity target : hitTargets) {
            MechaEffectEmitter.hitConfirmSnow(this, target, impactSpeed >= 1.0D);
        }
        MechaEffectEmitter.snowBurst(this, m_20182_(), radius * 0.4D, 70);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12479_, SoundSource.HOSTILE, 2.2F, 0.6F);
        if (!hitTargets.isEmpty()) {
            triggerShake(8);
        }
    }
}
