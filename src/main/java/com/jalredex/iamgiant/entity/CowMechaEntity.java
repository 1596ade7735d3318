/*
 * Gives the cow mecha its fixed stats: its armor, speed and capacity lie between the chicken's and
 * the iron mecha's. Its server tick adds energy steadily and periodically clears harmful effects
 * from a Player pilot, applies an effect to that pilot, and removes two effects from owned players
 * nearby. A heavy landing deals the largest base damage of the shown variants and applies an
 * effect to each target hit.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class CowMechaEntity extends AbstractMechaEntity {
    public CowMechaEntity(EntityType<? extends CowMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public MechaVariant getVariant() {
        return MechaVariant.COW;
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return 1_520;
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        return switch (part) {
            case HEAD -> 220;
            case TORSO -> 380;
            case LEFT_ARM, RIGHT_ARM -> 270;
            case LEGS -> 340;
        };
    }

    @Override
    protected double cockpitHeight() {
        return 15.3D;
    }

    @Override
    protected double baseMoveSpeed() {
        return 0.228D;
    }

    @Override
    protected ItemStack coreStack() {
        return new ItemStack(ModItems.COW_MECHA_CORE.get());
    }

    @Override
    protected void tickVariantServer() {
        // Unlike the chicken, this regeneration has no movement condition: it gives a flat 6
        // energy every 20 counts.
        if (f_19797_ % 20 == 0) {
            addEnergy(6);
        }
        // The effect given below lasts 40, which matches this interval, so it is reapplied just as
        // it runs out.
        if (f_19797_ % 40 == 0) {
            // Cleanses the pilot and nearby owned players
            if (m_6688_() instanceof Player player) {
                removeHarmfulEffects(player);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, false));
            }
            // The box is grown by 8 in every direction and filtered by isOwnedBy, so the pilot can
            // also match here if it is an owned player.
            for (Player ally : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(8.0D), this::isOwnedBy)) {
                ally.m_21195_(MobEffects.f_19614_);
                ally.m_21195_(MobEffects.f_19615_);
            }
        }
    }

    private void removeHarmfulEffects(Player player) {
        // The loop iterates over a copy, so removing effects inside it does not change the list
        // being walked.
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                player.m_21195_(effect.m_19544_());
            }
        }
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        // For example, impactSpeed 1.0 gives radius 10.4 and damage 31, and the hit confirm is
        // strong because impactSpeed is 1.0 or more. The radius caps at 13.4 once impactSpeed
        // reaches 1.75.
        double radius = 6.4D + Math.min(7.0D, impactSpeed * 4.0D);
        List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(this, m_20182_(), radius,
            14.0F + (float)impactSpeed * 17.0F, 2.0D, false);
        for (LivingEntity target : hitTargets) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0));
            MechaEffectEmitter.hitConfirmIron(this, target, impactSpeed >= 1.0D);
        }
        MechaEffectEmitter.ironImpact(this, m_20182_(), radius * 0.55D, 96);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11832_, SoundSource.HOSTILE, 2.4F, 0.65F);
        // A shake of 9 happens only if something was hit.
        if (!hitTargets.isEmpty()) {
            triggerShake(9);
        }
    }
}
