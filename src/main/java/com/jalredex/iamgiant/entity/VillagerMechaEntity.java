/*
 * Defines the villager mecha variant through AbstractMechaEntity's hooks: energy capacity,
 * per-part armor caps, cockpit height, base move speed and its core item stack. On every fortieth
 * value of f_19797_, the server tick calls m_5634_(2.0F) on nearby Villager entities. A heavy
 * landing runs the same radius-damage, hit-confirm, burst, sound and conditional-shake sequence as
 * the other variants, with its own numbers.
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
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class VillagerMechaEntity extends AbstractMechaEntity {
    public VillagerMechaEntity(EntityType<? extends VillagerMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public MechaVariant getVariant() {
        return MechaVariant.VILLAGER;
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return 1_260;
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        // This variant has higher armor caps than the snow one on every part. The switch has no
        // default, so a new MechaPart constant must be added here.
        return switch (part) {
            case HEAD -> 190;
            case TORSO -> 330;
            case LEFT_ARM, RIGHT_ARM -> 220;
            case LEGS -> 300;
        };
    }

    @Override
    protected double cockpitHeight() {
        return 16.0D;
    }

    @Override
    protected double baseMoveSpeed() {
        return 0.235D;
    }

    @Override
    protected ItemStack coreStack() {
        return new ItemStack(ModItems.VILLAGER_MECHA_CORE.get());
    }

    @Override
    protected void tickVariantServer() {
        // Tends the villagers it guards
        if (f_19797_ % 40 == 0) {
            // The search box is m_20191_ grown by 10 blocks, filtered to Villager entities that
            // pass m_6084_, and it is re-queried on every pulse.
            for (Villager villager : m_9236_().m_6443_(Villager.class, m_20191_().m_82400_(10.0D), Villager::m_6084_)) {
                villager.m_5634_(2.0F);
            }
        }
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        // Speed 1.0 gives a 9.6 radius, 25 damage and a burst radius of 4.32. The radius stops
        // growing at 11.8, from about speed 1.58 on, while damage keeps rising linearly.
        double radius = 5.8D + Math.min(6.0D, impactSpeed * 3.8D);
        List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(this, m_20182_(), radius,
            11.0F + (float)impactSpeed * 14.0F, 1.6D, false);
        for (LivingEntity target : hitTargets) {
            MechaEffectEmitter.hitConfirmVillager(this, target, impactSpeed >= 1.0D);
        }
        // The last flag matches the one sent to each hit confirmation: true from impact speed 1.0
        // upward.
        MechaEffectEmitter.mobImpactBurst(this, m_20182_(), radius * 0.45D, 72, impactSpeed >= 1.0D);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12508_, SoundSource.HOSTILE, 2.2F, 0.6F);
        if (!hitTargets.isEmpty()) {
            triggerShake(8);
        }
    }
}
