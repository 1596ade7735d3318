/*
 * Defines the zombie mecha variant through AbstractMechaEntity's hooks, with the largest energy
 * capacity and armor caps of the three variants here and the lowest base move speed. Its server
 * tick adds energy only while m_46461_ returns false. Its heavy landing deals radius damage,
 * confirms each hit, bursts particles, plays a sound and shakes when something was hit.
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

public final class ZombieMechaEntity extends AbstractMechaEntity {
    public ZombieMechaEntity(EntityType<? extends ZombieMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public MechaVariant getVariant() {
        return MechaVariant.ZOMBIE;
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return 1_360;
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        // The switch has no default, so each MechaPart constant needs a case here.
        return switch (part) {
            case HEAD -> 205;
            case TORSO -> 350;
            case LEFT_ARM, RIGHT_ARM -> 250;
            case LEGS -> 320;
        };
    }

    @Override
    protected double cockpitHeight() {
        return 15.8D;
    }

    @Override
    protected double baseMoveSpeed() {
        return 0.225D;
    }

    @Override
    protected ItemStack coreStack() {
        return new ItemStack(ModItems.ZOMBIE_MECHA_CORE.get());
    }

    @Override
    protected void tickVariantServer() {
        // Draws energy from the night
        if (f_19797_ % 20 == 0 && !m_9236_().m_46461_()) {
            // This adds 8 energy once every 20 values of f_19797_, so it gives at most 8 per
            // 20-tick span.
            addEnergy(8);
        }
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        // Speed 1.0 gives a 10.0 radius, 29 damage and a 5.0 burst radius. The radius caps at 12.5
        // from speed 1.625, and damage is uncapped.
        double radius = 6.0D + Math.min(6.5D, impactSpeed * 4.0D);
        List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(this, m_20182_(), radius,
            13.0F + (float)impactSpeed * 16.0F, 1.8D, false);
        for (LivingEntity target : hitTargets) {
            MechaEffectEmitter.hitConfirmZombie(this, target, impactSpeed >= 1.0D);
        }
        MechaEffectEmitter.mobImpactBurst(this, m_20182_(), radius * 0.5D, 80, impactSpeed >= 1.0D);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12598_, SoundSource.HOSTILE, 2.4F, 0.6F);
        if (!hitTargets.isEmpty()) {
            // This shakes at strength 9, against 8 for the snow and villager landings.
            triggerShake(9);
        }
    }
}
