/*
 * Sheep mecha frame: fixed stats (1240 base energy, per-part armor, cockpit height, move speed,
 * sheep core item) plus grazing and a heavy-landing shockwave. tickVariantServer counts down
 * GrazeCooldown and, while every channel condition holds, counts up GrazeChannel; at 40 it
 * replaces the block below, adds 80 energy, repairs 18 and starts a 100-tick cooldown. Any damage
 * call resets the channel, and onHeavyLanding deals area damage scaled by impact speed.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class SheepMechaEntity extends AbstractMechaEntity {
    public SheepMechaEntity(EntityType<? extends SheepMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public MechaVariant getVariant() {
        return MechaVariant.SHEEP;
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return 1240;
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        return switch (part) {
            case HEAD -> 175;
            case TORSO -> 320;
            case LEFT_ARM, RIGHT_ARM -> 210;
            case LEGS -> 335;
        };
    }

    @Override
    protected double cockpitHeight() {
        return 14.8;
    }

    @Override
    protected double baseMoveSpeed() {
        return 0.245;
    }

    @Override
    protected ItemStack coreStack() {
        return new ItemStack(ModItems.SHEEP_MECHA_CORE.get());
    }

    @Override
    protected void tickVariantServer() {
        // Decremented before the checks and never below 0, so after the 100-tick cooldown grazing
        // is possible again.
        int cooldown = Math.max(0, this.getPersistentData().m_128451_("GrazeCooldown") - 1);
        this.getPersistentData().m_128405_("GrazeCooldown", cooldown);
        // Grazing: a sneaking rider standing still on grass channels to eat it for energy and repairs
        boolean channel = this.m_6688_() instanceof Player player
                && player.m_6144_()
                && this.m_20096_()
                && this.m_20184_().m_165925_() < 0.001
                && this.m_9236_().m_8055_(this.m_20183_().m_7495_()).m_60713_(Blocks.f_50440_)
                && cooldown == 0
                && this.getActiveSkill() == null;

        // Any broken condition resets progress to 0, so the 40 ticks must be consecutive.
        if (!channel) {
            this.getPersistentData().m_128405_("GrazeChannel", 0);
            return;
        }

        // Weapons stay locked for at least 5 ticks throughout the channel.
        this.setWeaponLockTicks(Math.max(this.getWeaponLockTicks(), 5));
        int ticks = this.getPersistentData().m_128451_("GrazeChannel") + 1;
        this.getPersistentData().m_128405_("GrazeChannel", ticks);
        if (ticks < 40) return;

        BlockPos below = this.m_20183_().m_7495_();
        this.m_9236_().m_46597_(below, Blocks.f_50493_.m_49966_());
        this.addEnergy(80);
        this.repairAll(18);
        this.getPersistentData().m_128405_("GrazeChannel", 0);
        this.getPersistentData().m_128405_("GrazeCooldown", 100);
        MechaEffectEmitter.snowBurst(this, this.m_20182_().m_82520_(0.0, 0.4, 0.0), 1.4, 12);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Progress resets on every damage call, before the superclass decides whether the damage
        // applies.
        this.getPersistentData().m_128405_("GrazeChannel", 0);
        return super.m_6469_(source, amount);
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        // Radius is 5.6 plus 3.8 per unit of impact speed, capped at +6: speed 1.0 gives 9.4 and
        // 25 damage; the radius tops out at 11.6 from about speed 1.58, while damage keeps
        // growing.
        double radius = 5.6 + Math.min(6.0, impactSpeed * 3.8);
        List<LivingEntity> hitTargets = MechaCombatUtil.damageRadius(this, this.m_20182_(), radius,
                12.0F + (float) impactSpeed * 13.0F, 1.6, false);
        for (LivingEntity target : hitTargets) {
            // Impacts of speed 1.0 or more use the stronger hit confirmation.
            MechaEffectEmitter.hitConfirmSnow(this, target, impactSpeed >= 1.0);
        }
        MechaEffectEmitter.snowBurst(this, this.m_20182_(), radius * 0.42, 72);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12344_, SoundSource.HOSTILE, 2.0F, 0.8F);
        // The shake happens only when at least one target was hit.
        if (!hitTargets.isEmpty()) this.triggerShake(8);
    }
}
