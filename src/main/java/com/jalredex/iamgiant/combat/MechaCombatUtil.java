/*
 * Combat helpers for mecha attacks: target filtering, area and aim queries, and damage
 * application. Every hit goes through hurtTarget, which applies the mecha's damage multiplier and
 * MechaPvpBalance scaling, clears hurt immunity, then damages the target. damageRadius and
 * damageCone add knockback and optional freezing, then pass terrain damage to
 * MechaTerrainDestruction. Radius, cone, aimed and swept queries all filter candidates through
 * validTarget, and civilian protection is gated by MechaConfig. The class is stateless.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.world.MechaTerrainDestruction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Shared target filters, hit shapes, effects and damage entry points. */
public final class MechaCombatUtil {
    /**
     * Drops the vertical part of the look direction; mechas use their aim direction. Looking
     * straight up or down gives +Z.
     */
    public static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity instanceof AbstractMechaEntity mecha
                ? mecha.getAimDirection() : entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return horizontal.m_82556_() < 1.0E-6D
                ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }

    public static Vec3 rightVector(LivingEntity entity) {
        Vec3 forward = horizontalLook(entity);
        // Turning forward a quarter turn about the vertical keeps it unit length: forward (0,0,1)
        // gives (-1,0,0).
        return new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
    }

    public static List<LivingEntity> livingInRadius(
            AbstractMechaEntity mecha, Vec3 center, double radius) {
        // The box query is only a coarse filter. The squared-distance test then keeps a true
        // sphere, which drops the box corners.
        AABB box = new AABB(center, center).m_82400_(radius);
        return mecha.m_9236_().m_6443_(LivingEntity.class, box,
                target -> validTarget(mecha, target)
                        && target.m_20238_(center) <= radius * radius);
    }

    public static boolean validTarget(AbstractMechaEntity mecha, LivingEntity target) {
        // Checks run in order, and the first rejection decides.
        if (!target.m_6084_() || target == mecha || target == mecha.m_6688_()) {
            return false;
        }
        if (target.m_20202_() instanceof AbstractMechaEntity) {
            return false;
        }
        // Allied targets are rejected unless they are a different mecha with the same non-null
        // owner UUID, so mechas of the same owner remain targetable.
        if (mecha.m_7307_(target)) {
            if (!(target instanceof AbstractMechaEntity other)
                    || mecha.getOwnerUuid() == null
                    || !mecha.getOwnerUuid().equals(other.getOwnerUuid())
                    || other == mecha) {
                return false;
            }
        }
        // On the server, players and mechas are excluded while the server flag tested here is
        // false.
        if (!mecha.m_9236_().f_46443_
                && mecha.m_9236_().m_7654_() != null
                && !mecha.m_9236_().m_7654_().m_129799_()
                && (target instanceof Player || target instanceof AbstractMechaEntity)) {
            return false;
        }
        // Civilians are shielded only when this mecha protects civilians and the config protocol
        // is on.
        return !mecha.protectsCivilians() || !isProtectedCivilian(target);
    }

    public static boolean isProtectedCivilian(LivingEntity entity) {
        // With the protocol off, no entity counts as a civilian. With it on, villagers count, as
        // do ageable mobs and animals passing the check below.
        if (!MechaConfig.VILLAGER_GUARD_PROTOCOL.get()) {
            return false;
        }
        if (entity instanceof Villager) {
            return true;
        }
        if (entity instanceof AgeableMob ageable && ageable.m_6162_()) {
            return true;
        }
        return entity instanceof Animal animal && animal.m_6162_();
    }

    public static List<LivingEntity> damageRadius(
            AbstractMechaEntity mecha, Vec3 center, double radius, float damage,
            double knockback, boolean freeze) {
        List<LivingEntity> hit = new ArrayList<>();
        for (LivingEntity target : livingInRadius(mecha, center, radius)) {
            double distance = Math.sqrt(target.m_20238_(center));
            // Damage falls off with distance but never below 35%. With damage 40 and radius 6, a
            // target at distance 4 takes 40 × (1 − 4/8.1) ≈ 20.2, and one at the edge takes the
            // floor of 14.
            float scaled = (float) (damage * Math.max(0.35D, 1.0D - distance / (radius * 1.35D)));
            // Targets that take no damage get no knockback, no freeze and no place in the returned
            // list.
            if (!hurtTarget(mecha, target, scaled)) {
                continue;
            }
            Vec3 away = target.m_20182_().m_82546_(center);
            // A target exactly at the centre has no push direction, so knockback is skipped.
            if (away.m_82556_() > 1.0E-5D) {
                Vec3 push = away.m_82541_().m_82490_(knockback
                        * Math.max(0.25D, 1.0D - distance / radius));
                // Horizontal push keeps at least 25% of knockback, and the lift is 0.18 + 0.16 ×
                // knockback capped at 1.3.
                target.m_5997_(push.f_82479_, Math.min(1.3D, 0.18D + knockback * 0.16D), push.f_82481_);
            }
            if (freeze) {
                freeze(target, 90, 1);
            }
            hit.add(target);
        }
        // Terrain is blasted even when nothing was hit. Damage 40 gives power 7 + 40/5.5 ≈ 14.3
        // and budget 180, unless the radius is 7 or more. The blast radius is capped at 8.5.
        double terrainPower = Math.min(36.0D, 7.0D + damage / 5.5D);
        int terrainBudget = damage >= 45.0F || radius >= 7.0D ? 420 : 180;
        MechaTerrainDestruction.blast(mecha, center, Math.min(radius, 8.5D),
                terrainPower, terrainBudget);
        return hit;
    }

    public static List<LivingEntity> damageCone(
            AbstractMechaEntity mecha, Vec3 origin, Vec3 forward, double length,
            double halfAngleDegrees, float damage, double knockback, boolean freeze) {
        List<LivingEntity> hit = new ArrayList<>();
        double cos = Math.cos(Math.toRadians(halfAngleDegrees));
        // The box runs from origin to the cone tip, widened by 0.75 × length sideways and 6
        // vertically, as a coarse filter before the exact cone test.
        AABB box = new AABB(origin, origin.m_82549_(forward.m_82490_(length)))
                .m_82377_(length * 0.75D, 6.0D, length * 0.75D);
        for (LivingEntity target : mecha.m_9236_().m_6443_(LivingEntity.class, box,
                candidate -> validTarget(mecha, candidate))) {
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(origin);
            Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
            // The cone test ignores height: the horizontal distance must be within length, not
            // zero, and within the half angle (cos 0.866 for 30°). Damage does not fall off with
            // distance.
            if (horizontal.m_82556_() > length * length || horizontal.m_82556_() < 1.0E-5D
                    || horizontal.m_82541_().m_82526_(new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82541_()) < cos) {
                continue;
            }
            if (hurtTarget(mecha, target, damage)) {
                // Knockback uses forward as given, so a non-unit forward also scales the push.
                target.m_5997_(forward.f_82479_ * knockback, 0.25D + knockback * 0.08D, forward.f_82481_ * knockback);
                if (freeze) {
                    freeze(target, 110, 2);
                }
                hit.add(target);
            }
        }
        // The carve radius is 0.16 × length clamped to 1..3.8, so length 15 gives 2.4. Length is
        // capped at 18.
        double terrainPower = Math.min(32.0D, 6.0D + damage / 6.0D);
        int terrainBudget = damage >= 40.0F || length >= 12.0D ? 360 : 160;
        MechaTerrainDestruction.carveCone(mecha, origin, forward, Math.min(length, 18.0D),
                Math.max(1.0D, Math.min(3.8D, length * 0.16D)), terrainPower, terrainBudget);
        return hit;
    }

    public static void resetHurtImmunity(LivingEntity target) {
        // hurtTarget calls this before every damage application it makes.
        target.f_20916_ = 0;
        target.f_19802_ = 0;
    }

    public static Optional<LivingEntity> nearestTarget(
            AbstractMechaEntity mecha, Vec3 center, double radius) {
        // Picks the candidate with the smallest squared distance to center.
        return livingInRadius(mecha, center, radius).stream()
                .min(Comparator.comparingDouble(entity -> entity.m_20238_(center)));
    }

    public static Optional<LivingEntity> aimedTarget(
            AbstractMechaEntity mecha, double range, double width) {
        if (mecha.m_6688_() == null) {
            return Optional.empty();
        }
        Vec3 eye = mecha.getAimOrigin();
        Vec3 look = mecha.getAimDirection().m_82541_();
        double sensor = mecha.getSensorEfficiency();
        // Lower sensor efficiency shortens range and widens the aim. Efficiency 0.8 keeps 80% of
        // range and multiplies width by 1 + 0.2 × 1.4 = 1.28.
        range *= sensor;
        width *= 1.0D + (1.0D - sensor) * 1.4D;
        Vec3 intendedEnd = eye.m_82549_(look.m_82490_(range));
        HitResult blockHit = mecha.m_9236_().m_45547_(new ClipContext(eye, intendedEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mecha));
        // A block in the way ends the scan 0.15 before the block hit, so targets behind walls are
        // not picked. The distance never goes below zero.
        double unobstructedRange = blockHit.m_6662_() == HitResult.Type.MISS ? range
                : Math.max(0.0D, blockHit.m_82450_().m_82554_(eye) - 0.15D);
        double aimWidth = width;
        AABB scan = new AABB(eye, eye.m_82549_(look.m_82490_(unobstructedRange))).m_82400_(aimWidth);
        return mecha.m_9236_().m_6443_(LivingEntity.class, scan, target -> validTarget(mecha, target)).stream()
                .filter(target -> {
                    Vec3 delta = target.m_20191_().m_82399_().m_82546_(eye);
                    double projection = delta.m_82526_(look);
                    // Targets whose centre projects behind the eye or past the clear range are
                    // dropped.
                    if (projection < 0.0D || projection > unobstructedRange) {
                        return false;
                    }
                    Vec3 closest = eye.m_82549_(look.m_82490_(projection));
                    AABB expanded = target.m_20191_().m_82400_(aimWidth);
                    // A target matches when the nearest ray point to its centre lies inside its
                    // box inflated by the aim width. The closest match to the eye wins.
                    return expanded.m_82390_(closest);
                })
                .min(Comparator.comparingDouble(target -> target.m_20238_(eye)));
    }

    public static boolean hurtTarget(AbstractMechaEntity mecha, LivingEntity target, float rawDamage) {
        // Uses a damage source built from the mecha itself.
        return hurtTarget(mecha, target, mecha.m_269291_().m_269333_(mecha), rawDamage);
    }

    public static boolean hurtTarget(AbstractMechaEntity mecha, LivingEntity target,
                                     DamageSource source, float rawDamage) {
        // The mecha's own multiplier is applied first, then PvP scaling, then the burst limit.
        float scaled = MechaPvpBalance.scaleOutgoing(mecha, target,
                rawDamage * mecha.outgoingDamageMultiplier());
        scaled = MechaPvpBalance.limitBurst(target, scaled);
        // Below 0.1 the hit is dropped before immunity is reset, so a tiny hit leaves the target's
        // immunity as it was.
        if (scaled < 0.1F) {
            return false;
        }
        resetHurtImmunity(target);
        // Returns whether the target accepted the damage, which decides knockback and hit lists in
        // the area methods.
        return target.m_6469_(source, scaled);
    }

    public static void freeze(LivingEntity target, int frozenTicks, int slownessAmplifier) {
        // The duration is first reduced by MechaPvpBalance for repeated control.
        int actualTicks = MechaPvpBalance.diminishControl(target, frozenTicks);
        // The new frozen count is capped at three times the current one: current 40 and actual 90
        // give min(130, 120) = 120.
        target.m_146917_(Math.min(target.m_146891_() + actualTicks, target.m_146891_() * 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, actualTicks,
                slownessAmplifier, false, true));
    }

    /** Expands an AABB back across the movement path so hits in between are not skipped. */
    public static AABB sweptAabb(AABB currentBox, Vec3 previousCenter, Vec3 currentCenter,
                                 double inflation) {
        // delta points back from the current centre to the previous one. A move from (0,0,0) to
        // (2,0,0) stretches the box 2 blocks toward −x before inflating it on all sides.
        Vec3 delta = previousCenter.m_82546_(currentCenter);
        return currentBox.m_82369_(delta).m_82400_(inflation);
    }

    public static Optional<LivingEntity> firstSweptTarget(AbstractMechaEntity mecha,
                                                          AABB swept, Vec3 start, Vec3 end) {
        Vec3 direction = end.m_82546_(start);
        double length = direction.m_82553_();
        // A path shorter than 1e-5 is treated as no movement, so there is no target.
        if (length < 1.0E-5D) {
            return Optional.empty();
        }
        Vec3 normalized = direction.m_82490_(1.0D / length);
        return mecha.m_9236_().m_6443_(LivingEntity.class, swept,
                        target -> validTarget(mecha, target)).stream()
                .min(Comparator.comparingDouble(target -> {
                    Vec3 center = target.m_20191_().m_82399_();
                    // Orders candidates by how far along the path their centres lie. Anything
                    // behind start clamps to 0, so it ties for first.
                    return Math.max(0.0D, center.m_82546_(start).m_82526_(normalized));
                }));
    }

    private MechaCombatUtil() {
    }
}
