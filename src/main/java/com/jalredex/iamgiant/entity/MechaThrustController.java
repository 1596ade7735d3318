/*
 * Turns auxiliary rider actions into per-tick motion for a mecha. handleAction only records
 * intent: THRUST_HOLD raises the air-thrust counter, THRUST_RELEASE zeroes it, and BOOST sets a
 * one-shot flag in persistent data. tick consumes those intents only while isOperational(),
 * m_20160_() and a non-null m_6688_() all hold, and otherwise clears them so they cannot fire
 * later. Whatever upwardThrust and boost return is passed to applyMotionChannels.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaAdvancedVfx;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaFootDefenseSystem;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;
import com.jalredex.iamgiant.world.MechaTraversalSystem;

import net.minecraft.world.phys.Vec3;

public final class MechaThrustController {
    /**
     * Persistent-data key for the one-shot boost request; handleAction sets it to 1 and tick
     * removes it as soon as it reads it, so each BOOST action yields at most one boost attempt.
     */
    private static final String BOOST_INTENT = "MechaBoostIntentTicks";

    public static boolean handleAction(AbstractMechaEntity mecha, MechaAuxActionC2SPacket.Action action) {
        if (action == MechaAuxActionC2SPacket.Action.THRUST_HOLD) {
            // Evaluated before the counter is raised, so the lift pulse fires only when a hold
            // starts from m_20096_() with no thrust already active, not on every repeated hold.
            boolean liftingFromGround = mecha.m_20096_() && mecha.getAirThrustTicks() <= 0;
            // Math.max never shortens a longer remaining count: 3 becomes 6, but 10 stays 10.
            mecha.setAirThrustTicks(Math.max(mecha.getAirThrustTicks(), 6));
            if (liftingFromGround) MechaFootDefenseSystem.thrustLiftPulse(mecha);
            return true;
        }
        if (action == MechaAuxActionC2SPacket.Action.THRUST_RELEASE) {
            mecha.setAirThrustTicks(0);
            return true;
        }
        if (action == MechaAuxActionC2SPacket.Action.BOOST) {
            mecha.getPersistentData().m_128405_(BOOST_INTENT, 1);
            return true;
        }
        // Returning false tells the caller that this action is not a thrust action.
        return false;
    }

    public static void tick(AbstractMechaEntity mecha) {
        // boost() sets this key to 8; it is counted down here once per tick and never goes below
        // 0.
        int breakTicks = mecha.getPersistentData().m_128451_("MechaBoostBreakTicks");
        if (breakTicks > 0) {
            mecha.getPersistentData().m_128405_("MechaBoostBreakTicks", breakTicks - 1);
        }

        // Both channels default to zero so applyMotionChannels is called every tick, even when
        // nothing is requested.
        Vec3 thrust = Vec3.f_82478_;
        Vec3 boost = Vec3.f_82478_;
        if (mecha.isOperational()
                && mecha.m_20160_()
                && mecha.m_6688_() != null) {
            if (mecha.getPersistentData().m_128451_(BOOST_INTENT) > 0) {
                // The flag is removed before boost() runs, so a boost that fails for energy or
                // obstruction is not retried on the next tick.
                mecha.getPersistentData().m_128473_(BOOST_INTENT);
                boost = boost(mecha);
            }
            if (mecha.getAirThrustTicks() > 0) {
                thrust = upwardThrust(mecha);
            }
        } else {
            mecha.setAirThrustTicks(0);
            mecha.getPersistentData().m_128473_(BOOST_INTENT);
        }
        mecha.applyMotionChannels(thrust, boost);
    }

    private static Vec3 upwardThrust(AbstractMechaEntity mecha) {
        // Each failed check below zeroes the counter, so thrust stays off until a new THRUST_HOLD
        // arrives.
        if (!mecha.canUseThrustParts()) {
            mecha.setAirThrustTicks(0);
            return Vec3.f_82478_;
        }
        if (!MechaTraversalSystem.canAscend(mecha, 0.78)) {
            mecha.setAirThrustTicks(0);
            mecha.setObstruction(MechaTraversalSystem.Obstruction.HEAD);
            // Shake only on every sixth f_19797_ tick, so a sustained head obstruction does not
            // shake every tick.
            if (mecha.f_19797_ % 6 == 0) mecha.triggerShake(4);
            return Vec3.f_82478_;
        }
        // Energy is charged once per 40 ticks, not per tick, and a negative cost is clamped to 0;
        // failing to pay ends the hold.
        if (mecha.f_19797_ % 40 == 0 && !mecha.consumeEnergy(Math.max(0, mecha.airThrustEnergyCost()))) {
            mecha.setAirThrustTicks(0);
            return Vec3.f_82478_;
        }

        Vec3 velocity = mecha.m_20184_();
        double target = mecha.airThrustTargetLift() + 0.08;
        double step = mecha.airThrustLiftStep();
        // Adds only what is needed to reach the target, capped at step, never negative, plus 0.02:
        // with lift 0.5 (target 0.58), step 0.2 and vertical speed 0.5, this gives 0.08 + 0.02 =
        // 0.10; at speed 0.7 it gives 0.02.
        double vertical = Math.max(0.0, Math.min(step, target - velocity.f_82480_)) + 0.02;
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        Vec3 intent = new Vec3(
                forward.f_82479_ * mecha.airThrustForwardStep() * 0.45,
                vertical,
                forward.f_82481_ * mecha.airThrustForwardStep() * 0.45
        );
        mecha.f_19789_ = 0.0F;
        mecha.f_19812_ = true;
        // The thruster effect is emitted on even ticks only.
        if (mecha.f_19797_ % 2 == 0) {
            Vec3 outlet = mecha.getSocketPosition("thruster_center");
            mecha.emitLiftThruster(outlet, forward.m_82548_());
        }
        return intent;
    }

    private static Vec3 boost(AbstractMechaEntity mecha) {
        int cost = mecha.boostEnergyCost();
        // The || short-circuits, so no energy is consumed when thrust parts are unusable.
        if (!mecha.canUseThrustParts() || !mecha.consumeEnergy(cost)) return Vec3.f_82478_;

        Vec3 direction = mecha.getAimDirection();
        boolean fullThreeDimensional = mecha.usesThreeDimensionalBoost();
        if (!fullThreeDimensional) direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        // If flattening leaves almost no length (squared length below 0.000001, as when aiming
        // straight up or down), the horizontal look is used instead.
        if (direction.m_82556_() < 0.000001) direction = MechaCombatUtil.horizontalLook(mecha);
        direction = direction.m_82541_();

        Vec3 check = fullThreeDimensional ? direction : new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        // Any result other than NONE cancels the boost.
        if (MechaTraversalSystem.prepare(mecha, check.m_82490_(mecha.boostSpeed()), 48.0)
                != MechaTraversalSystem.Obstruction.NONE) {
            // Refunds the cost minus 4, e.g. a cost of 30 returns 26; a cost of 4 or less returns
            // nothing.
            mecha.addEnergy(Math.max(0, cost - 4));
            mecha.triggerShake(5);
            return Vec3.f_82478_;
        }

        // Ground-plane boosts get an extra 0.22 upward so the impulse is not spent flat along the
        // ground.
        Vec3 impulse = direction.m_82490_(mecha.boostSpeed() * 1.16);
        if (!fullThreeDimensional) impulse = impulse.m_82520_(0.0, 0.22, 0.0);
        Vec3 outlet = mecha.getSocketPosition("thruster_center");
        mecha.emitLiftThruster(outlet, direction.m_82548_());
        MechaAdvancedVfx.thrust(mecha, outlet, direction.m_82548_(), true);
        // Starts the 8-tick countdown that tick() decrements.
        mecha.getPersistentData().m_128405_("MechaBoostBreakTicks", 8);
        mecha.triggerShake(7);
        mecha.f_19812_ = true;
        return impulse;
    }

    private MechaThrustController() {
    }
}
