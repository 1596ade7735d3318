/*
 * Gives the chicken mecha its fixed stats by overriding AbstractMechaEntity: energy capacity,
 * armor for each part, cockpit height, move speed and the core item. Its armor is the lowest of
 * the three variants shown here for every part. Each server tick it may add energy, damps vertical
 * motion and emits snow. On a heavy landing it damages living entities in a radius that grows with
 * impact speed and shakes only when something was hit.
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

public final class ChickenMechaEntity extends AbstractMechaEntity {
    public ChickenMechaEntity(EntityType<? extends ChickenMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public MechaVariant getVariant() {
        return MechaVariant.CHICKEN;
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return 1_040;
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        // The switch expression has no default, so adding a constant to MechaPart stops this
        // compiling until a value is given here.
        return switch (part) {
            case HEAD -> 170;
            case TORSO -> 250;
            case LEFT_ARM, RIGHT_ARM -> 180;
            case LEGS -> 220;
        };
    }

    @Override
    protected double cockpitHeight() {
        return 13.8D;
    }

    @Override
    protected double baseMoveSpeed() {
        return 0.31D;
    }

    @Override
    protected ItemStack coreStack() {
        return new ItemStack(ModItems.CHICKEN_MECHA_CORE.get());
    }

    @Override
    protected void tickVariantServer() {
        // Regenerates energy while standing nearly still
        if (f_19797_ % 20 == 0 && m_20184_().m_165925_() < 0.004D) {
            // This runs only when f_19797_ is a multiple of 20, so the regeneration is at most 12
            // energy per 20 counts.
            addEnergy(12);
        }
        // Slows vertical motion while airborne
        if (!m_20096_()) {
            m_20256_(m_20184_().m_82542_(1.0D, 0.92D, 1.0D));
        }
        // The 0.03 threshold is far above the 0.004 stillness limit, so a band of slow movement
        // gets neither regeneration nor snow.
        if (f_19797_ % 14 == 0 && m_20184_().m_165925_() > 0.03D) {
            MechaEffectEmitter.snowBurst(this, m_20182_().m_82520_(0.0D, 1.2D, 0.0D), 1.2D, 4);
        }
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        // For example, impactSpeed 0.5 gives radius 6.5 and damage 8 + 5.5 = 13.5. The radius
        // reaches its cap of 10 once impactSpeed is at least 1.67, but damage keeps growing
        // without a cap.
        double radius = 5.0D + Math.min(5.0D, impactSpeed * 3.0D);
        List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(this, m_20182_(), radius,
            8.0F + (float)impactSpeed * 11.0F, 1.1D, false);
        for (LivingEntity target : hitTargets) {
            MechaEffectEmitter.hitConfirmSnow(this, target, false);
        }
        // The particle spread is 35% of the damage radius, so at the maximum radius of 10 it spans
        // 3.5.
        MechaEffectEmitter.snowBurst(this, m_20182_(), radius * 0.35D, 65);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11753_, SoundSource.HOSTILE, 2.1F, 0.65F);
        // The shake only happens when at least one target was returned.
        if (!hitTargets.isEmpty()) {
            triggerShake(7);
        }
    }

}
