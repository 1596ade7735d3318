/*
 * Decides, before a mecha moves, which part of its body would be blocked. Clearing calls to
 * MechaTerrainDestruction are skipped when the level's f_46443_ flag is set, but the collision
 * tests still run. The break hardness comes from the MechaBoostBreakTicks value in persistent
 * data: 64 while it is positive, otherwise 36. canAscend applies the same idea to vertical rises,
 * and wallSlide is a separate fallback that only tests collisions.
 */
package com.jalredex.iamgiant.world;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Clears terrain ahead of a mecha and classifies what still blocks its movement. */
public final class MechaTraversalSystem {
    private MechaTraversalSystem() {}

    public enum Obstruction {
        NONE,
        FEET,
        TORSO,
        LEFT_SHOULDER,
        RIGHT_SHOULDER,
        HEAD
    }

    public static Obstruction prepare(AbstractMechaEntity mecha, Vec3 desired) {
        int boostTicks = mecha.getPersistentData().m_128451_("MechaBoostBreakTicks");
        double envelopeBreakHardness = boostTicks > 0 ? 64.0 : 36.0;
        return prepare(mecha, desired, envelopeBreakHardness);
    }

    public static Obstruction prepare(AbstractMechaEntity mecha, Vec3 desired, double breakHardness) {
        if (desired.m_165925_() < 1.0E-5) {
            return Obstruction.NONE;
        }
        Vec3 horizontal = new Vec3(desired.f_82479_, 0.0, desired.f_82481_).m_82541_();
        if (!mecha.m_9236_().f_46443_) {
            // Budgets follow the hardness tier: hardness 64 gets 1100 blocks and hardness 36 gets
            // 680.
            int budget = breakHardness >= 48.0 ? 1100 : 680;
            MechaTerrainDestruction.clearMovement(mecha, desired, breakHardness, budget);
        }
        Obstruction first = detectObstruction(mecha, horizontal);
        // There is only one retry. The sweep becomes 1.35 times longer and 1.25 times harder (36
        // becomes 45, 64 becomes 80), the budget of 720 or 420 is picked from the unscaled
        // hardness, and whatever still blocks is returned.
        if (first != Obstruction.NONE && !mecha.m_9236_().f_46443_) {
            int budget = breakHardness >= 48.0 ? 720 : 420;
            MechaTerrainDestruction.clearMovement(mecha, desired.m_82490_(1.35), breakHardness * 1.25, budget);
            return detectObstruction(mecha, horizontal);
        }
        return first;
    }

    public static Obstruction detectObstruction(AbstractMechaEntity mecha, Vec3 horizontal) {
        // The test box is the body shifted 0.85 along the horizontal unit direction.
        AABB body = mecha.m_20191_().m_82383_(horizontal.m_82490_(0.85));
        if (mecha.m_9236_().m_45756_(mecha, body)) {
            return Obstruction.NONE;
        }
        double baseY = body.f_82289_;
        double height = body.m_82376_();
        // Bands are tested in the order feet, head, then shoulders, so a box blocked both low and
        // high reports FEET. With height 8, the feet band covers 0 to 2 above the base, the head
        // 6.24 to 8, and the torso 4 to 6.24.
        if (collides(mecha, slice(body, baseY, baseY + height * 0.25))) {
            return Obstruction.FEET;
        }
        if (collides(mecha, slice(body, baseY + height * 0.78, body.f_82292_))) {
            return Obstruction.HEAD;
        }
        AABB torso = slice(body, baseY + height * 0.50, baseY + height * 0.78);
        // side is horizontal turned a quarter turn about the vertical axis, and the torso band is
        // tested 0.22 of m_20205_() away on each side.
        Vec3 side = new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_);
        AABB left = torso.m_82383_(side.m_82490_(-mecha.m_20205_() * 0.22));
        AABB right = torso.m_82383_(side.m_82490_(mecha.m_20205_() * 0.22));
        boolean leftHit = collides(mecha, left);
        boolean rightHit = collides(mecha, right);
        if (leftHit && !rightHit) {
            return Obstruction.LEFT_SHOULDER;
        }
        if (rightHit && !leftHit) {
            return Obstruction.RIGHT_SHOULDER;
        }
        // Also returned when both shoulders hit, when neither hits, or when only the band from 25
        // to 50 percent of the height collides.
        return Obstruction.TORSO;
    }

    private static AABB slice(AABB box, double min, double max) {
        return new AABB(box.f_82288_, min, box.f_82290_, box.f_82291_, max, box.f_82293_);
    }

    private static boolean collides(AbstractMechaEntity mecha, AABB box) {
        return !mecha.m_9236_().m_45756_(mecha, box);
    }

    public static boolean canAscend(AbstractMechaEntity mecha, double rise) {
        if (rise <= 0.0) {
            return true;
        }
        // Uses the same hardness tiers as prepare, but with budgets of 680 or 420.
        if (!mecha.m_9236_().f_46443_) {
            int boostTicks = mecha.getPersistentData().m_128451_("MechaBoostBreakTicks");
            double breakHardness = boostTicks > 0 ? 64.0 : 36.0;
            MechaTerrainDestruction.clearVertical(mecha, rise, breakHardness, breakHardness >= 48.0 ? 680 : 420);
        }
        AABB raised = mecha.m_20191_().m_82386_(0.0, rise, 0.0);
        // The test runs after clearing, so blocks just destroyed no longer block the rise.
        return mecha.m_9236_().m_45756_(mecha, raised);
    }

    /** Accept axis-aligned wall sliding when one component of the intended movement is clear. */
    public static Vec3 wallSlide(AbstractMechaEntity mecha, Vec3 desired) {
        AABB box = mecha.m_20191_();
        Vec3 x = new Vec3(desired.f_82479_, 0.0, 0.0);
        Vec3 z = new Vec3(0.0, 0.0, desired.f_82481_);
        // A component under 1.0E-5 counts as blocked, so a move purely along x never slides along
        // z.
        boolean xClear = Math.abs(desired.f_82479_) > 1.0E-5 && mecha.m_9236_().m_45756_(mecha, box.m_82383_(x));
        boolean zClear = Math.abs(desired.f_82481_) > 1.0E-5 && mecha.m_9236_().m_45756_(mecha, box.m_82383_(z));
        if (xClear && zClear) {
            // When both axes are clear, the larger component wins and ties go to x: (0.3, 0, -0.5)
            // slides along z.
            return Math.abs(desired.f_82479_) >= Math.abs(desired.f_82481_) ? x : z;
        }
        if (xClear) {
            return x;
        }
        if (zClear) {
            return z;
        }
        // When neither axis is clear, the Vec3.f_82478_ constant is returned.
        return Vec3.f_82478_;
    }
}
