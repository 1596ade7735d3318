/*
 * Runs the per-tick behaviour of the mecha's mob-themed skills: begin plays a start sound chosen
 * by the skill's variant, and tick is called with a running tick count and dispatches each skill
 * to a shared pattern helper or a skill-specific routine. Every helper decides on its own, from
 * the tick value alone, whether to act, so most effects fire only on an exact tick or on a fixed
 * stride inside a window. Damage, status effects, spawned projectiles and support units all go
 * through MechaCombatUtil, MechaProjectileEntity and MechaSupportUnitEntity. Visuals go through
 * MechaEffectEmitter, and hitConfirm runs once for each target struck.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.MechaProjectileEntity;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.MechaSupportUnitEntity;

import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static methods; the private constructor at the end blocks instances.
 */
public final class MobSkillSystem {
    /**
     * Plays once when a skill starts, at volume 2.0, with a sound and pitch looked up from the
     * skill's variant; it is independent of tick.
     */
    public static void begin(AbstractMechaEntity mecha, MechaSkill skill) {
        sound(mecha, beginSound(skill), 2.0F, beginPitch(skill));
    }

    /**
     * Variants not listed here fall to the default sound.
     */
    private static SoundEvent beginSound(MechaSkill skill) {
        return switch (skill.variant()) {
            case VILLAGER -> SoundEvents.f_12508_;
            case CHICKEN -> SoundEvents.f_11750_;
            case ZOMBIE -> SoundEvents.f_12598_;
            case SHEEP -> SoundEvents.f_12341_;
            case COW -> SoundEvents.f_11830_;
            case PLATFORM -> SoundEvents.f_11737_;
            default -> SoundEvents.f_11913_;
        };
    }

    /**
     * PLATFORM and any unlisted variant both get pitch 1.00, so only the five creature variants
     * are pitched away from normal.
     */
    private static float beginPitch(MechaSkill skill) {
        return switch (skill.variant()) {
            case VILLAGER -> 0.65F;
            case CHICKEN -> 1.20F;
            case ZOMBIE -> 0.55F;
            case SHEEP -> 0.90F;
            case COW -> 0.72F;
            case PLATFORM -> 1.00F;
            default -> 1.00F;
        };
    }

    /**
     * The windup emitter runs on every call before the switch, and gets true only for skills in
     * slot 8. Helpers fire on exact tick values, so the caller must pass every tick in order; a
     * skipped value silently skips any event keyed to it. Skills with no case here get only the
     * windup.
     */
    public static void tick(AbstractMechaEntity mecha, MechaSkill skill, int tick) {
        MechaEffectEmitter.mobSkillWindup(mecha, tick, skill.slot() == 8);
        switch (skill) {
            case PRICE_HIKE_PUNCH -> punch(mecha, tick, 28, 66.0F, 2.6, false);
            case EMERALD_BURST -> projectileVolley(mecha, tick, MechaProjectileEntity.Kind.EMERALD_ROUND, 5, 1.72, 0.035);
            case TAX_EVASION_BOOST -> chargeSkill(mecha, tick, 22, false);
            case MINI_GOLEM_RUSH -> miniRush(mecha, tick);
            case BLACK_MARKET_SALE -> explosiveProjectile(mecha, tick, MechaProjectileEntity.Kind.FAKE_CHEST_BOMB, 1.20F, 0.92, null);
            case MONOPOLY_SHIELD -> shieldSkill(mecha, tick, 14, Items.f_42110_);
            case INSTALLMENT_MISSILE -> homingBolt(mecha, tick, MechaProjectileEntity.Kind.INSTALLMENT_MISSILE, 1.15F);
            case INFLATION_FIELD -> inflationField(mecha, tick);
            case ECONOMIC_BUBBLE -> emeraldUlt(mecha, tick);

            case EGG_BURST -> projectileVolley(mecha, tick, MechaProjectileEntity.Kind.EGG_ROUND, 4, 1.55, 0.045);
            case YOLK_SPRAY -> coneDot(mecha, tick, 24, 7.0F, 1.0, MobEffects.f_19597_, 80, 1);
            case FEATHER_STORM -> featherStorm(mecha, tick);
            case CHICK_BOMBER -> chickBomber(mecha, tick);
            case SHELL_BARRIER -> shieldSkill(mecha, tick, 12, Items.f_42521_);
            case BEAK_DRILL -> drill(mecha, tick, 32, 12.0F);
            case LOW_ALTITUDE_BOMBING -> bombingRun(mecha, tick);
            case HEN_SWARM -> henSwarm(mecha, tick);
            case FAMILY_BUCKET_JUDGEMENT -> familyBucket(mecha, tick);

            case ROTTEN_THROW -> projectileVolley(mecha, tick, MechaProjectileEntity.Kind.ROTTEN_CHUNK, 4, 1.42, 0.055);
            case STENCH_BREATH -> coneDot(mecha, tick, 28, 9.0F, 0.7, MobEffects.f_19604_, 100, 0);
            case BURROW_AMBUSH -> burrow(mecha, tick);
            case ZOMBIE_SWARM -> zombieSwarm(mecha, tick);
            case SHOVEL_QUAKE -> groundSlam(mecha, tick, 30, 54.0F, 2.2);
            case UNDEAD_FRENZY -> frenzy(mecha, tick, 90);
            case DECAY_AURA -> decayAura(mecha, tick);
            case DETACHED_FIST -> detachedFist(mecha, tick);
            case ZOMBIE_APOCALYPSE -> zombieUlt(mecha, tick);

            case WOOL_SCATTER -> projectileVolley(mecha, tick, MechaProjectileEntity.Kind.WOOL_BALL, 5, 1.38, 0.060);
            case LIQUID_WOOL_JET -> coneDot(mecha, tick, 26, 8.0F, 0.8, MobEffects.f_19597_, 120, 2);
            case HORN_CHARGE -> chargeSkill(mecha, tick, 24, true);
            case YARN_MISSILE -> homingBolt(mecha, tick, MechaProjectileEntity.Kind.YARN_MISSILE, 1.00F);
            case WOOL_BASTION -> shieldSkill(mecha, tick, 13, Items.f_41870_);
            case CUD_CANNON -> explosiveProjectile(mecha, tick, MechaProjectileEntity.Kind.CUD_BOMB, 0.90F, 0.78, null);
            case SHEEP_SWARM -> sheepSwarm(mecha, tick);
            case WOOL_TORNADO -> woolTornado(mecha, tick);
            case BLEAT_SONIC -> coneDot(mecha, tick, 30, 10.0F, 1.4, MobEffects.f_19619_, 120, 0);

            case MILK_JET -> projectileVolley(mecha, tick, MechaProjectileEntity.Kind.MILK_SHOT, 4, 1.58, 0.025);
            case STEAK_HAMMER -> groundSlam(mecha, tick, 28, 60.0F, 2.4);
            case MILK_DRONE -> milkDrone(mecha, tick);
            case SPORE_FOG -> sporeFog(mecha, tick);
            case BULL_RUSH -> chargeSkill(mecha, tick, 24, false);
            case MOO_SONIC -> coneDot(mecha, tick, 24, 11.0F, 1.2, MobEffects.f_19613_, 100, 0);
            case CUD_BLIND -> coneDot(mecha, tick, 18, 6.0F, 0.6, MobEffects.f_19610_, 60, 0);
            case BELL_FIELD -> bellField(mecha, tick);
            case BEEF_FEAST -> beefFeast(mecha, tick);
            default -> { }
        }
    }

    /**
     * Fires once, on hitTick. The impact burst plays even on a miss, but the shake (12 when heavy,
     * 8 otherwise) needs at least one hit; the only caller passes heavy false, so it shakes by 8.
     */
    private static void punch(AbstractMechaEntity mecha, int tick, int hitTick, float damage, double knockback, boolean heavy) {
        if (tick != hitTick) return;
        Vec3 center = mecha.m_20182_().m_82520_(0, 9.0, 0);
        List<LivingEntity> hit = MechaCombatUtil.damageCone(mecha, center, MechaCombatUtil.horizontalLook(mecha), 10.0, 55, damage, knockback, false);
        for (LivingEntity target : hit) {
            hitConfirm(mecha, target, heavy);
        }
        // The burst is placed 6.5 along the horizontal look from the cone centre, about where the
        // 10.0-range cone lands.
        MechaEffectEmitter.mobImpactBurst(mecha, center.m_82549_(MechaCombatUtil.horizontalLook(mecha).m_82490_(6.5)), 3.5, 44, heavy);
        if (!hit.isEmpty()) {
            mecha.triggerShake(heavy ? 12 : 8);
        }
    }

    /**
     * Unlike punch, it shakes by 12 and sends a heavy hit confirm even when nothing is in the
     * radius 8.0 circle.
     */
    private static void groundSlam(AbstractMechaEntity mecha, int tick, int hitTick, float damage, double knockback) {
        if (tick != hitTick) return;
        List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 8.0, damage, knockback, false);
        for (LivingEntity target : hit) {
            hitConfirm(mecha, target, true);
        }
        MechaEffectEmitter.mobImpactBurst(mecha, mecha.m_20182_(), 6.0, 120, true);
        mecha.triggerShake(12);
    }

    /**
     * Fires once, on tick 10, nudged 0.35 along the aim direction past the muzzle_primary socket.
     * Every caller in tick passes a null target.
     */
    private static void explosiveProjectile(AbstractMechaEntity mecha, int tick, MechaProjectileEntity.Kind kind, float power, double speed, LivingEntity target) {
        if (tick != 10) return;
        Vec3 spawn = mecha.getSocketPosition("muzzle_primary").m_82549_(mecha.getAimDirection().m_82490_(0.35));
        MechaProjectileEntity.spawn(mecha, kind, spawn, mecha.getAimDirection().m_82490_(speed), power, target);
        sound(mecha, SoundEvents.f_11932_, 2.0F, 0.85F);
    }

    /**
     * Also fires on tick 10, but at a fixed speed of 0.75 and with a target from targetFor (range
     * 48.0), which may be null when nothing is found.
     */
    private static void homingBolt(AbstractMechaEntity mecha, int tick, MechaProjectileEntity.Kind kind, float power) {
        if (tick != 10) return;
        LivingEntity target = targetFor(mecha, 48.0);
        Vec3 spawn = mecha.getSocketPosition("muzzle_primary").m_82549_(mecha.getAimDirection().m_82490_(0.35));
        MechaProjectileEntity.spawn(mecha, kind, spawn, mecha.getAimDirection().m_82490_(0.75), power, target);
        sound(mecha, SoundEvents.f_11932_, 2.0F, 0.92F);
    }

    // Fires one shot every other tick from tick 6, fanned across the right vector.
    private static void projectileVolley(AbstractMechaEntity mecha, int tick, MechaProjectileEntity.Kind kind, int count, double speed, double spread) {
        // The window is ticks 6 to 6 + 2*count, upper end excluded. For count 5 the shots land on
        // ticks 6, 8, 10, 12 and 14, with index 0 to 4.
        if (tick < 6 || tick >= 6 + count * 2 || (tick - 6) % 2 != 0) return;
        int index = (tick - 6) / 2;
        Vec3 look = mecha.getAimDirection();
        Vec3 right = MechaCombatUtil.rightVector(mecha);
        Vec3 origin = mecha.m_20182_().m_82520_(0, 8.7, 0).m_82549_(look.m_82490_(4.1));
        // Centres the lanes on zero: with count 5, lane = (index - 2) * 0.22 gives -0.44, -0.22,
        // 0, 0.22 and 0.44, both as a sideways spawn offset and as the source of the sideways aim.
        double lane = (index - (count - 1) * 0.5) * 0.22;
        // The sideways tilt is lane * spread * 8. For EMERALD_BURST (spread 0.035) the last shot
        // tilts by 0.44 * 0.035 * 8 ≈ 0.123. The vertical jitter is one random draw times spread,
        // and m_82541_ is applied before scaling by speed.
        Vec3 velocity = look.m_82549_(right.m_82490_(lane * spread * 8.0)).m_82520_(0, mecha.m_217043_().m_188583_() * spread, 0).m_82541_();
        MechaProjectileEntity.spawn(mecha, kind, origin.m_82549_(right.m_82490_(lane)), velocity.m_82490_(speed), 1.0F, null);
        // The pitch rises 0.05 per shot, so a five-shot volley runs from 1.05 to 1.25.
        sound(mecha, SoundEvents.f_11798_, 1.55F, 1.05F + index * 0.05F);
    }

    /**
     * Pulses on every multiple of 4 from 8 through endTick. endTick 24 and 26 both give 5 pulses
     * (8 to 24), 28 and 30 give 6, and 18 gives 3 (8, 12, 16).
     */
    private static void coneDot(AbstractMechaEntity mecha, int tick, int endTick, float damage, double knockback, MobEffect effect, int effectTicks, int amplifier) {
        if (tick < 8 || tick > endTick || tick % 4 != 0) return;
        Vec3 center = mecha.m_20182_().m_82520_(0, 10.5, 0);
        // The stream visual is keyed to the mecha's active skill rather than to a parameter, and
        // is skipped when there is none, while the damage below still applies.
        if (mecha.getActiveSkill() != null) {
            MechaEffectEmitter.mobConeStream(mecha, mecha.getActiveSkill(), center, MechaCombatUtil.horizontalLook(mecha), tick);
        }
        List<LivingEntity> hit = MechaCombatUtil.damageCone(mecha, center, MechaCombatUtil.horizontalLook(mecha), 16.0, 42, damage, knockback, false);
        for (LivingEntity target : hit) {
            // Each struck target gets the given effect for effectTicks at amplifier, on every
            // pulse it is caught in.
            target.m_7292_(new MobEffectInstance(effect, effectTicks, amplifier));
            hitConfirm(mecha, target, false);
        }
        if (!hit.isEmpty()) {
            mecha.triggerShake(4);
        }
    }

    /**
     * Tick 1 overwrites the shield charge count, unlike bellField, which only raises it.
     */
    private static void shieldSkill(AbstractMechaEntity mecha, int tick, int charges, Item item) {
        if (tick == 1) {
            mecha.setShieldCharges(charges);
        }
        // Particles appear on ticks 5, 10 and so on up to 95, and only on a ServerLevel. The four
        // points sit 90 degrees apart on a radius 5.2 ring, which turns by 0.18 radians per tick.
        if (tick > 1 && tick < 100 && tick % 5 == 0 && mecha.m_9236_() instanceof ServerLevel level) {
            double angle = tick * 0.18;
            for (int i = 0; i < 4; i++) {
                level.m_8767_(
                        new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(item)),
                        mecha.m_20185_() + Math.cos(angle + i * Math.PI * 0.5) * 5.2,
                        mecha.m_20186_() + 7.0,
                        mecha.m_20189_() + Math.sin(angle + i * Math.PI * 0.5) * 5.2,
                        3,
                        0.05,
                        0.05,
                        0.05,
                        0.01
                );
            }
        }
    }

    /**
     * Spawns one MINI_GOLEM on tick 12, 4.0 ahead along the horizontal look. Its velocity is 0.70
     * forward with a small upward part, and it aims at targetFor with range 42.0.
     */
    private static void miniRush(AbstractMechaEntity mecha, int tick) {
        if (tick != 12) return;
        LivingEntity target = targetFor(mecha, 42.0);
        Vec3 look = MechaCombatUtil.horizontalLook(mecha);
        Vec3 spawn = mecha.m_20182_().m_82549_(look.m_82490_(4.0)).m_82520_(0, 2.0, 0);
        MechaSupportUnitEntity.spawn(mecha, MechaSupportUnitEntity.Kind.MINI_GOLEM, spawn, look.m_82490_(0.70).m_82520_(0, 0.08, 0), target, 90, mecha.m_19879_());
        sound(mecha, SoundEvents.f_12009_, 1.8F, 1.15F);
    }

    /**
     * Tick startTick starts a 24-tick charge. Thruster puffs point opposite the look on even ticks
     * from startTick to startTick + 22; for startTick 22 that is ticks 22 to 44, 12 puffs.
     */
    private static void chargeSkill(AbstractMechaEntity mecha, int tick, int startTick, boolean snow) {
        if (tick == startTick) {
            mecha.startCharge(24);
        }
        if (tick >= startTick && tick <= startTick + 22 && tick % 2 == 0) {
            Vec3 backward = MechaCombatUtil.horizontalLook(mecha).m_82548_();
            MechaEffectEmitter.thruster(mecha, mecha.m_20182_().m_82520_(0, 1.2, 0), backward, snow);
        }
    }

    /**
     * Sets 6 shield charges on tick 1. It then pulses on ticks 10 through 80 in steps of 10, 8
     * pulses, each applying an 80-tick effect at amplifier 1.
     */
    private static void inflationField(AbstractMechaEntity mecha, int tick) {
        if (tick == 1) {
            mecha.setShieldCharges(6);
        }
        if (tick >= 8 && tick <= 86 && tick % 10 == 0) {
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 9.5, 8.0F, 0.25, false);
            for (LivingEntity target : hit) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1));
                hitConfirm(mecha, target, false);
            }
        }
    }

    /**
     * The signature visual runs every tick. Damage waves come on multiples of 12 from 36 to 120, 8
     * waves, only on a ServerLevel, and hit each living entity within 20.0 through hurtTarget for
     * 20.0. That path skips the knockback that damageRadius takes.
     */
    private static void emeraldUlt(AbstractMechaEntity mecha, int tick) {
        MechaEffectEmitter.economicBubbleSignature(mecha, tick);
        if (tick >= 36 && tick <= 128 && tick % 12 == 0 && mecha.m_9236_() instanceof ServerLevel level) {
            List<LivingEntity> hit = MechaCombatUtil.livingInRadius(mecha, mecha.m_20182_(), 20.0);
            for (LivingEntity target : hit) {
                Vec3 p = target.m_20182_().m_82520_(0, 14.0, 0);
                level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_)), p.f_82479_, p.f_82480_, p.f_82481_, 32, 0.4, 0.4, 0.4, 0.12);
                MechaCombatUtil.hurtTarget(mecha, target, 20.0F);
                hitConfirm(mecha, target, true);
            }
        }
    }

    /**
     * Same pulse stride as coneDot: for endTick 32, 7 pulses from tick 8 to 32. Knockback is fixed
     * at 0.25, there is no shake, and the cone is narrower (9.0 range, 35).
     */
    private static void drill(AbstractMechaEntity mecha, int tick, int endTick, float damage) {
        if (tick < 8 || tick > endTick || tick % 4 != 0) return;
        Vec3 center = mecha.m_20182_().m_82520_(0, 8.7, 0);
        List<LivingEntity> hit = MechaCombatUtil.damageCone(mecha, center, MechaCombatUtil.horizontalLook(mecha), 9.0, 35, damage, 0.25, false);
        for (LivingEntity target : hit) {
            hitConfirm(mecha, target, false);
        }
    }

    /**
     * Six pulses, on even ticks 10 to 20. Each one damages within 8.0 and plays a feather burst,
     * whether or not anything was hit.
     */
    private static void featherStorm(AbstractMechaEntity mecha, int tick) {
        if (tick >= 10 && tick <= 20 && tick % 2 == 0) {
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 8.0, 9.0F, 1.0, false);
            for (LivingEntity target : hit) {
                hitConfirm(mecha, target, false);
            }
            MechaEffectEmitter.featherStormBurst(mecha, mecha.m_20182_().m_82520_(0, 6.0, 0), 4.0);
        }
    }

    // Only drops bombs while airborne.
    private static void bombingRun(AbstractMechaEntity mecha, int tick) {
        // The three bombs are spaced along the world x axis (-1.8, 0, 1.8), not along the mecha's
        // facing, and fall straight down at 0.25.
        if (tick == 8 && !mecha.m_20096_()) {
            for (int i = -1; i <= 1; i++) {
                Vec3 spawn = mecha.m_20182_().m_82520_(i * 1.8, 7.0, 0);
                MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.YOLK_BOMB, spawn, new Vec3(0, -0.25, 0), 0.85F, null);
            }
        }
    }

    private static void henSwarm(AbstractMechaEntity mecha, int tick) {
        // Ticks 10, 13, 16, 19, 22 and 25 give six units, with index 0 to 5. The window is
        // inclusive, so tick 25 spawns one.
        if (tick < 10 || tick > 25 || (tick - 10) % 3 != 0) return;
        LivingEntity target = targetFor(mecha, 38.0);
        int index = (tick - 10) / 3;
        Vec3 look = MechaCombatUtil.horizontalLook(mecha);
        Vec3 right = MechaCombatUtil.rightVector(mecha);
        // (index - 2.5) * 0.8 spreads the six lanes evenly from -2.0 to 2.0 across the mecha's
        // right vector.
        double lane = (index - 2.5) * 0.8;
        Vec3 spawn = mecha.m_20182_().m_82520_(0, 2.0, 0).m_82549_(look.m_82490_(3.0)).m_82549_(right.m_82490_(lane));
        // Each unit's velocity leans sideways by 0.04 of its lane, so the swarm fans out. The
        // unit's index is passed where the single-unit skills pass the mecha's m_19879_.
        MechaSupportUnitEntity.spawn(mecha, MechaSupportUnitEntity.Kind.CHICK_SWARM, spawn, look.m_82490_(0.72).m_82549_(right.m_82490_(lane * 0.04)).m_82520_(0, 0.12, 0), target, 70, index);
        sound(mecha, SoundEvents.f_11752_, 1.25F, 0.85F + index * 0.05F);
    }

    /**
     * Unlike miniRush, it uses the full aim direction rather than the horizontal look, for both
     * the spawn offset and the velocity.
     */
    private static void chickBomber(AbstractMechaEntity mecha, int tick) {
        if (tick != 12) return;
        LivingEntity target = targetFor(mecha, 46.0);
        Vec3 look = mecha.getAimDirection();
        MechaSupportUnitEntity.spawn(mecha, MechaSupportUnitEntity.Kind.CHICK_BOMBER, mecha.m_20182_().m_82520_(0, 9.0, 0).m_82549_(look.m_82490_(4.0)), look.m_82490_(0.92), target, 100, mecha.m_19879_());
        sound(mecha, SoundEvents.f_11750_, 1.8F, 0.62F);
    }

    /**
     * The signature runs every tick. On tick 90, only on a ServerLevel, one meteor spawns above
     * each living entity within 18.0 and falls at 1.2; the sound plays even when no entity is
     * found.
     */
    private static void familyBucket(AbstractMechaEntity mecha, int tick) {
        MechaEffectEmitter.familyBucketSignature(mecha, tick);
        if (tick == 90 && mecha.m_9236_() instanceof ServerLevel) {
            for (LivingEntity target : MechaCombatUtil.livingInRadius(mecha, mecha.m_20182_(), 18.0)) {
                Vec3 spawn = target.m_20182_().m_82520_(0, 14.0, 0);
                MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.CHICKEN_LEG_METEOR, spawn, new Vec3(0, -1.2, 0), 0.82F, null);
            }
            sound(mecha, SoundEvents.f_11913_, 2.8F, 0.8F);
        }
    }

    // Sinks for the first ticks, then resurfaces 5 blocks ahead and hits around it.
    private static void burrow(AbstractMechaEntity mecha, int tick) {
        // Queues the same downward nudge on every tick up to and including 12.
        if (tick <= 12) {
            mecha.queueSkillVelocity(new Vec3(0, -0.04, 0));
        }
        // The jump moves the mecha 5.0 along the horizontal look with its y unchanged. The damage
        // radius and the burst read the position after the move, so they centre on the new spot.
        if (tick == 26) {
            Vec3 dir = MechaCombatUtil.horizontalLook(mecha);
            mecha.m_6021_(mecha.m_20185_() + dir.f_82479_ * 5.0, mecha.m_20186_(), mecha.m_20189_() + dir.f_82481_ * 5.0);
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 6.0, 48.0F, 2.0, false);
            for (LivingEntity target : hit) {
                hitConfirm(mecha, target, true);
            }
            MechaEffectEmitter.mobImpactBurst(mecha, mecha.m_20182_(), 5.0, 90, true);
        }
    }

    /**
     * Ticks 10, 15, 20 and 25 give four crawlers, index 0 to 3. Their lanes (index - 1.5) * 1.15
     * run from -1.725 to 1.725, and the pitch falls by 0.04 each.
     */
    private static void zombieSwarm(AbstractMechaEntity mecha, int tick) {
        if (tick < 10 || tick > 25 || (tick - 10) % 5 != 0) return;
        LivingEntity target = targetFor(mecha, 36.0);
        int index = (tick - 10) / 5;
        Vec3 look = MechaCombatUtil.horizontalLook(mecha);
        Vec3 right = MechaCombatUtil.rightVector(mecha);
        double lane = (index - 1.5) * 1.15;
        Vec3 spawn = mecha.m_20182_().m_82549_(look.m_82490_(3.2)).m_82549_(right.m_82490_(lane)).m_82520_(0, 0.5, 0);
        MechaSupportUnitEntity.spawn(mecha, MechaSupportUnitEntity.Kind.ZOMBIE_CRAWLER, spawn, look.m_82490_(0.58).m_82549_(right.m_82490_(lane * 0.035)), target, 105, index);
        sound(mecha, SoundEvents.f_12598_, 1.4F, 0.72F - index * 0.04F);
    }

    /**
     * Spawns one DETACHED_ARM on tick 10, set 2.6 to the right as well as 4.0 ahead along the aim
     * direction, moving at 1.05 toward targetFor with range 44.0.
     */
    private static void detachedFist(AbstractMechaEntity mecha, int tick) {
        if (tick != 10) return;
        LivingEntity target = targetFor(mecha, 44.0);
        Vec3 look = mecha.getAimDirection();
        MechaSupportUnitEntity.spawn(mecha, MechaSupportUnitEntity.Kind.DETACHED_ARM, mecha.m_20182_().m_82520_(0, 9.0, 0).m_82549_(look.m_82490_(4.0)).m_82549_(MechaCombatUtil.rightVector(mecha).m_82490_(2.6)), look.m_82490_(1.05), target, 95, mecha.m_19879_());
        sound(mecha, SoundEvents.f_12312_, 2.0F, 0.62F);
    }

    /**
     * Sets overdrive to duration on tick 1. The growl has no end tick, so it repeats every 15
     * ticks for as long as the skill keeps being ticked.
     */
    private static void frenzy(AbstractMechaEntity mecha, int tick, int duration) {
        if (tick == 1) {
            mecha.setOverdriveTicks(duration);
        }
        if (tick % 15 == 0) {
            sound(mecha, SoundEvents.f_12600_, 1.8F, 0.6F);
        }
    }

    /**
     * Pulses on multiples of 8 from 8 to 112, 14 pulses. Each struck target gets two 60-tick
     * effects at amplifier 0.
     */
    private static void decayAura(AbstractMechaEntity mecha, int tick) {
        if (tick >= 8 && tick <= 116 && tick % 8 == 0) {
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 10.0, 7.0F, 0.1, false);
            for (LivingEntity target : hit) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0));
                hitConfirm(mecha, target, false);
            }
        }
    }

    /**
     * Waves come on ticks 40 through 150 in steps of 10, 12 waves. Each wave plays its sound even
     * when no one is in the 15.0 radius.
     */
    private static void zombieUlt(AbstractMechaEntity mecha, int tick) {
        MechaEffectEmitter.zombieApocalypseSignature(mecha, tick);
        if (tick >= 40 && tick <= 150 && tick % 10 == 0) {
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 15.0, 16.0F, 1.0, false);
            for (LivingEntity target : hit) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                hitConfirm(mecha, target, true);
            }
            sound(mecha, SoundEvents.f_12616_, 2.6F, 0.55F);
        }
    }

    /**
     * Tick 30 is not a multiple of 8, so the first pulse is tick 32 and the last is 120, 12 pulses
     * in all. Each struck target also gets a direct push through m_5997_(0, 0.8, 0).
     */
    private static void woolTornado(AbstractMechaEntity mecha, int tick) {
        MechaEffectEmitter.woolTornadoSignature(mecha, tick);
        if (tick >= 30 && tick <= 124 && tick % 8 == 0) {
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 12.0, 12.0F, 0.7, false);
            for (LivingEntity target : hit) {
                target.m_5997_(0, 0.8, 0);
                hitConfirm(mecha, target, false);
            }
            MechaEffectEmitter.mobImpactBurst(mecha, mecha.m_20182_().m_82520_(0, 8.0, 0), 6.0, 80, false);
        }
    }

    /**
     * Ticks 10, 14, 18, 22, 26 and 30 give six rammers, with lanes (index - 2.5) * 0.9 from -2.25
     * to 2.25.
     */
    private static void sheepSwarm(AbstractMechaEntity mecha, int tick) {
        if (tick < 10 || tick > 30 || (tick - 10) % 4 != 0) return;
        LivingEntity target = targetFor(mecha, 40.0);
        int index = (tick - 10) / 4;
        Vec3 look = MechaCombatUtil.horizontalLook(mecha);
        Vec3 right = MechaCombatUtil.rightVector(mecha);
        double lane = (index - 2.5) * 0.9;
        Vec3 spawn = mecha.m_20182_().m_82549_(look.m_82490_(3.0)).m_82549_(right.m_82490_(lane)).m_82520_(0, 1.2, 0);
        MechaSupportUnitEntity.spawn(mecha, MechaSupportUnitEntity.Kind.SHEEP_RAMMER, spawn, look.m_82490_(0.82).m_82549_(right.m_82490_(lane * 0.04)).m_82520_(0, 0.15, 0), target, 85, index);
        sound(mecha, SoundEvents.f_12341_, 1.3F, 0.78F + index * 0.04F);
    }

    /**
     * Spawns one MILK_DRONE on tick 10, with no target. It passes 180 where the other spawns pass
     * between 70 and 105.
     */
    private static void milkDrone(AbstractMechaEntity mecha, int tick) {
        if (tick != 10) return;
        Vec3 look = MechaCombatUtil.horizontalLook(mecha);
        MechaSupportUnitEntity.spawn(mecha, MechaSupportUnitEntity.Kind.MILK_DRONE, mecha.m_20182_().m_82520_(0, 10.0, 0).m_82549_(look.m_82490_(3.0)), look.m_82490_(0.25).m_82520_(0, 0.15, 0), null, 180, mecha.m_19879_());
        sound(mecha, SoundEvents.f_11770_, 1.5F, 1.2F);
    }

    /**
     * Six pulses, on ticks 10 to 60 in steps of 10.
     */
    private static void sporeFog(AbstractMechaEntity mecha, int tick) {
        if (tick >= 10 && tick <= 60 && tick % 10 == 0) {
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 10.0, 8.0F, 0.2, false);
            for (LivingEntity target : hit) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 0));
                hitConfirm(mecha, target, false);
            }
        }
    }

    /**
     * Tick 1 raises the shield charges to at least 10, and never lowers a higher count already
     * set.
     */
    private static void bellField(AbstractMechaEntity mecha, int tick) {
        if (tick == 1) {
            mecha.setShieldCharges(Math.max(mecha.getShieldCharges(), 10));
        }
        // Pulses on multiples of 12 from 12 to 96, 8 pulses, with the bell sound on each one.
        if (tick >= 10 && tick <= 96 && tick % 12 == 0) {
            List<LivingEntity> hit = MechaCombatUtil.damageRadius(mecha, mecha.m_20182_(), 11.0, 9.0F, 0.5, false);
            for (LivingEntity target : hit) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 0));
                hitConfirm(mecha, target, false);
            }
            sound(mecha, SoundEvents.f_11699_, 2.0F, 0.85F);
        }
    }

    // With no targets nearby, a single steak falls at a random point around the mecha.
    private static void beefFeast(AbstractMechaEntity mecha, int tick) {
        MechaEffectEmitter.beefFeastSignature(mecha, tick);
        // Waves come on ticks 42, 56, 70, 84, 98 and 112, since 124 is past the last multiple of
        // 14 in range.
        if (tick < 42 || tick > 124 || tick % 14 != 0) return;
        List<LivingEntity> targets = MechaCombatUtil.livingInRadius(mecha, mecha.m_20182_(), 18.0);
        if (targets.isEmpty()) {
            // Each horizontal offset is a random draw centred by subtracting 0.5 and then scaled
            // by 24.0, a much wider scatter than the 3.0 used around targets.
            Vec3 spawn = mecha.m_20182_().m_82520_((mecha.m_217043_().m_188500_() - 0.5) * 24.0, 14.0, (mecha.m_217043_().m_188500_() - 0.5) * 24.0);
            MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.STEAK_METEOR, spawn, new Vec3(0, -1.15, 0), 0.75F, null);
            return;
        }
        for (LivingEntity target : targets) {
            // Aimed meteors land near each target, scattered by 3.0, and are passed that target,
            // so one wave spawns one meteor per entity within 18.0.
            Vec3 spawn = target.m_20182_().m_82520_((mecha.m_217043_().m_188500_() - 0.5) * 3.0, 14.0, (mecha.m_217043_().m_188500_() - 0.5) * 3.0);
            MechaProjectileEntity.spawn(mecha, MechaProjectileEntity.Kind.STEAK_METEOR, spawn, new Vec3(0, -1.2, 0), 0.78F, target);
        }
    }

    // ═══════════════════════════════════════════
    // Helpers
    // ═══════════════════════════════════════════

    // Prefers the entity being aimed at, else the nearest target in range.
    private static LivingEntity targetFor(AbstractMechaEntity mecha, double range) {
        // Gives null when neither lookup finds anyone; callers pass it on as the spawn target
        // without checking.
        return MechaCombatUtil.aimedTarget(mecha, range, 3.2).orElseGet(() -> MechaCombatUtil.nearestTarget(mecha, mecha.m_20182_(), range).orElse(null));
    }

    /**
     * Each per-target hit effect goes through this one point, with heavy choosing the stronger
     * confirm.
     */
    private static void hitConfirm(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        MechaEffectEmitter.hitConfirmByVariant(mecha, target, heavy);
    }

    /**
     * Plays at the mecha's m_20183_ under SoundSource.HOSTILE, with a null player argument.
     */
    private static void sound(AbstractMechaEntity mecha, SoundEvent sound, float volume, float pitch) {
        mecha.m_9236_().m_5594_(null, mecha.m_20183_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private MobSkillSystem() {}
}
