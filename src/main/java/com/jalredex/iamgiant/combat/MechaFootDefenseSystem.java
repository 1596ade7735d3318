/*
 * Pushes and hurts living entities around a mecha's base, and delivers two one-shot radial blasts
 * for takeoff and thrust lift. tick shoves each nearby target flat away from a point 0.7 above the
 * mecha, and on some passes also hurts it and plays an impact effect. All three entry points size
 * their area from baseRadius. isAquatic enlarges that radius and raises force and damage.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.platform.definition.FrameArchetype;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class MechaFootDefenseSystem {
    public static void tick(AbstractMechaEntity mecha) {
        // Returns unless f_46443_ is false, m_20160_ and isOperational hold, and f_19797_ is a
        // multiple of 8, so the shove runs at most once every 8 counts.
        if (mecha.m_9236_().f_46443_ || !mecha.m_20160_() || !mecha.isOperational() || mecha.f_19797_ % 8 != 0) return;
        double radius = baseRadius(mecha);
        Vec3 center = mecha.m_20182_().m_82520_(0.0, 0.7, 0.0);
        boolean dealsDamage = mecha.f_19797_ % 24 == 0;
        for (LivingEntity target : MechaCombatUtil.livingInRadius(mecha, center, radius)) {
            // Skips targets whose box bottom is above the mecha's y plus max(3.5, 26% of
            // m_20206_); for example, 20 gives a 5.2 limit.
            if (target.m_20191_().f_82289_ > mecha.m_20186_() + Math.max(3.5, mecha.m_20206_() * 0.26)) continue;
            Vec3 away = target.m_20182_().m_82546_(center);
            // A target sitting on the centre gives a near-zero vector that cannot be normalized,
            // so the mecha's horizontal look is used instead.
            if (away.m_165925_() < 1.0E-5) away = MechaCombatUtil.horizontalLook(mecha);
            Vec3 pushDirection = new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_();
            double force = isAquatic(mecha) ? 2.65 : 2.10;
            target.m_5997_(pushDirection.f_82479_ * force, isAquatic(mecha) ? 0.72 : 0.52, pushDirection.f_82481_ * force);
            if (dealsDamage) MechaCombatUtil.hurtTarget(mecha, target, isAquatic(mecha) ? 6.0F : 3.5F);
        }
        if (mecha.f_19797_ % 24 == 0) MechaAdvancedVfx.impact(mecha, center, radius * 0.28, false);
    }

    public static void takeoffPulse(AbstractMechaEntity mecha, boolean charged) {
        if (mecha.m_9236_().f_46443_) return;
        double radius = baseRadius(mecha) * (charged ? 1.55 : 1.15);
        float damage = charged ? 15.0F : 8.0F;
        double knockback = charged ? 4.2 : 2.8;
        MechaCombatUtil.damageRadius(mecha, mecha.m_20182_().m_82520_(0.0, 0.6, 0.0), radius, damage, knockback, false);
        MechaAdvancedVfx.impact(mecha, mecha.m_20182_().m_82520_(0.0, 0.45, 0.0), radius * 0.34, charged);
        mecha.triggerShake(charged ? 10 : 6);
    }

    public static void thrustLiftPulse(AbstractMechaEntity mecha) {
        if (mecha.m_9236_().f_46443_) return;
        double radius = baseRadius(mecha) * 1.25;
        MechaCombatUtil.damageRadius(mecha, mecha.m_20182_().m_82520_(0.0, 0.55, 0.0), radius, isAquatic(mecha) ? 10.0F : 6.0F, isAquatic(mecha) ? 3.8 : 2.7, false);
        MechaAdvancedVfx.impact(mecha, mecha.m_20182_().m_82520_(0.0, 0.35, 0.0), radius * 0.30, false);
    }

    private static double baseRadius(AbstractMechaEntity mecha) {
        // 0.95 × m_20205_, clamped to [5, 9.5]. A value of 4 gives 3.8, raised to 5. Aquatic adds
        // 2.5 after the clamp, so it can reach 12.
        double radius = Math.max(5.0, Math.min(9.5, mecha.m_20205_() * 0.95));
        return isAquatic(mecha) ? radius + 2.5 : radius;
    }

    private static boolean isAquatic(AbstractMechaEntity mecha) {
        return mecha instanceof GenericMobMechaEntity generic && generic.definition().frameArchetype() == FrameArchetype.AQUATIC;
    }

    private MechaFootDefenseSystem() {}
}
