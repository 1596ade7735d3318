/*
 * Maps movement-profile ids to shared profile objects that drive a piloted mecha's motion, and
 * falls back to an error profile when an id is null or unknown. The static block registers nine
 * ids, then adds six aliases that point at the same instances. Most profiles work in two halves.
 * tickServer keeps per-mecha state in the mecha's persistent data. travel turns pilot input into a
 * target velocity, blends it with the current one, sweeps it against obstructions, sets it and
 * calls m_6478_. handleAuxAction reacts to JUMP, BOOST and thrust packets. Profiles hold no
 * per-mecha fields, so one instance serves every mecha that resolves to it.
 */
package com.jalredex.iamgiant.platform.movement;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;
import com.jalredex.iamgiant.world.MechaTraversalSystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Built-in movement profiles keyed by id, with aliases and an error fallback for unknown ids. */
public final class MovementProfileRegistry {
    /**
     * Aliases store the target's own instance, so several ids can map to one object; register and
     * alias are synchronized on the class.
     */
    private static final Map<ResourceLocation, MechaMovementProfile> PROFILES = new LinkedHashMap<>();
    private static final ResourceLocation GROUND_BIPED = id("ground_biped");
    /**
     * One stateless fallback instance is returned for every null or unknown id, so resolve never
     * returns null.
     */
    private static final MechaMovementProfile ERROR_PROFILE = new ErrorProfile();

    static {
        register(GROUND_BIPED, new GroundProfile(false, false));
        register(id("ground_quadruped"), new GroundProfile(true, false));
        register(id("wall_crawler"), new WallCrawlerProfile());
        register(id("hover"), new FlightProfile(false));
        register(id("free_flight"), new FlightProfile(true));
        register(id("aquatic"), new AquaticProfile());
        register(id("burrow"), new BurrowProfile());
        register(id("amorphous_bounce"), new AmorphousBounceProfile());
        register(id("colossal"), new GroundProfile(true, true));
        // Each alias looks up its target when it is called, so it must come after the target's
        // register; a missing target skips the alias silently. Re-registering a target later does
        // not update aliases already copied.
        alias("ground_heavy", "ground_biped");
        alias("avian_glide", "hover");
        alias("workshop_ground", "ground_biped");
        alias("siege_ground", "ground_quadruped");
        alias("padded_ground", "ground_quadruped");
        alias("asymmetric_ground", "ground_biped");
    }

    private MovementProfileRegistry() {}

    /**
     * A second register with the same id replaces the earlier profile; null id or profile throws
     * IllegalArgumentException instead of storing a null.
     */
    public static synchronized void register(ResourceLocation id, MechaMovementProfile profile) {
        if (id == null || profile == null) throw new IllegalArgumentException("movement id/profile");
        PROFILES.put(id, profile);
    }
    public static synchronized void alias(String alias, String target) {
        MechaMovementProfile profile = PROFILES.get(id(target));
        if (profile != null) PROFILES.put(id(alias), profile);
    }
    /**
     * Unknown ids resolve to the error profile rather than failing, so a mecha with a bad id still
     * gets a profile to tick and travel with.
     */
    public static MechaMovementProfile resolve(ResourceLocation id) {
        if (id == null) return ERROR_PROFILE;
        return PROFILES.getOrDefault(id, ERROR_PROFILE);
    }
    public static Map<ResourceLocation, MechaMovementProfile> profiles() {
        // Returns an immutable snapshot, so callers cannot add or remove profiles through it;
        // later registrations do not show in an earlier copy.
        return Map.copyOf(PROFILES);
    }
    private static ResourceLocation id(String path) {
        return IAmGiantAndProudMod.id(path);
    }

    /**
     * Fallback for bad ids: each tick it calls m_20242_(false), holds weapon lock at 20 ticks or
     * more and flags InvalidMovementProfile in persistent data. travel sets motion to the constant
     * Vec3.f_82478_ and reports the move as handled.
     */
    private static final class ErrorProfile implements MechaMovementProfile {
        @Override public void tickServer(GenericMobMechaEntity mecha) {
            mecha.m_20242_(false);
            // Math.max keeps any longer lock that is already running instead of cutting it back to
            // 20.
            mecha.setWeaponLockTicks(Math.max(mecha.getWeaponLockTicks(), 20));
            mecha.getPersistentData().m_128379_("InvalidMovementProfile", true);
        }
        @Override public boolean travel(GenericMobMechaEntity mecha, Vec3 travelVector, Player pilot) {
            mecha.m_20256_(Vec3.f_82478_);
            return true;
        }
    }

    /**
     * Shared helpers for the concrete profiles. Every tunable value is read through number on each
     * call, so a changed movement number takes effect on the next call.
     */
    private abstract static class BaseProfile implements MechaMovementProfile {
        /**
         * Scales speed by stored energy: empty gives 0.3 and below 12% of max gives 0.7. For
         * example, with max 1000, energy 100 is under 120 and gives 0.7, while 120 gives 1.0.
         */
        protected double energyFactor(GenericMobMechaEntity mecha) {
            if (mecha.getEnergy() <= 0) return 0.3;
            if (mecha.getEnergy() < mecha.getMaxEnergy() * 0.12) return 0.7;
            return 1.0;
        }
        /**
         * Scales speed by the LEGS part ratio. The wall_crawler table uses strict > bands and the
         * general one strict < bands. For example, ratio 0.5 gives 0.82 for a wall crawler and 0.7
         * otherwise, and exactly 0.55 gives 1.0 on the general table.
         */
        protected double legFactor(GenericMobMechaEntity mecha) {
            double ratio = mecha.getPartRatio(MechaPart.LEGS);
            // The check compares the path string only, so a mecha whose id is an alias of
            // wall_crawler would take the general table.
            if ("wall_crawler".equals(mecha.movementProfileId().m_135815_())) {
                if (ratio > 0.72) return 1.0;
                if (ratio > 0.48) return 0.82;
                if (ratio > 0.24) return 0.55;
                return ratio <= 0.0 ? 0.12 : 0.32;
            }
            if (ratio <= 0.0) return 0.18;
            if (ratio < 0.25) return 0.38;
            if (ratio < 0.55) return 0.7;
            return 1.0;
        }
        /**
         * Blends current toward desired by alpha. acceleration is bounded to 0.02..1, so a zero or
         * negative value still moves 2% per call and anything above 1 is treated as 1. For
         * example, 0.16 stays 0.16.
         */
        protected Vec3 smooth(Vec3 current, Vec3 desired, double acceleration) {
            double alpha = Mth.m_14008_(acceleration, 0.02, 1.0);
            return current.m_82549_(desired.m_82546_(current).m_82490_(alpha));
        }
        /**
         * Blends only the horizontal components, scales them by drag, and takes the desired
         * vertical as-is, with no blending.
         */
        protected void moveDirect(GenericMobMechaEntity mecha, Vec3 desired, double acceleration, double drag) {
            Vec3 current = mecha.m_20184_();
            Vec3 horizontal = smooth(new Vec3(current.f_82479_, 0.0, current.f_82481_),
                    new Vec3(desired.f_82479_, 0.0, desired.f_82481_), acceleration);
            mecha.m_20334_(horizontal.f_82479_ * drag, desired.f_82480_, horizontal.f_82481_ * drag);
            mecha.m_6478_(MoverType.SELF, mecha.m_20184_());
            mecha.f_19812_ = true;
        }
        protected double number(GenericMobMechaEntity mecha, String key, double fallback) {
            return mecha.movementNumber(key, fallback);
        }
        /**
         * Rounds the stored number half up, so 6.5 becomes 7.
         */
        protected int integer(GenericMobMechaEntity mecha, String key, int fallback) {
            return (int) Math.round(number(mecha, key, fallback));
        }
        /**
         * Costs amount energy once every interval ticks of f_19797_, and only while
         * m_9236_().f_46443_ is false. With interval 6, ticks 0, 6, 12 each cost one. An interval
         * of zero or less turns the drain off and avoids a modulo by zero.
         */
        protected void drain(GenericMobMechaEntity mecha, int interval, int amount) {
            if (!mecha.m_9236_().f_46443_ && interval > 0 && mecha.f_19797_ % interval == 0) {
                mecha.consumeEnergy(amount);
            }
        }
        /**
         * Returns a target the mecha can move along. Near-zero targets skip the traversal query;
         * an unobstructed target passes through unchanged.
         */
        protected Vec3 clearAndSlide(GenericMobMechaEntity mecha, Vec3 desired) {
            if (desired.m_82556_() < 1.0e-6) return desired;
            MechaTraversalSystem.Obstruction obstruction = MechaTraversalSystem.prepare(mecha, desired);
            if (obstruction == MechaTraversalSystem.Obstruction.NONE) return desired;
            // Only the horizontal part is slid along the wall; the original vertical is put back
            // on a non-zero slide.
            Vec3 slide = MechaTraversalSystem.wallSlide(mecha, new Vec3(desired.f_82479_, 0.0, desired.f_82481_));
            if (slide.m_82556_() > 1.0e-6) return new Vec3(slide.f_82479_, desired.f_82480_, slide.f_82481_);
            // With no usable slide, horizontal motion stops. Upward speed is kept and downward
            // speed is capped at -0.08: -0.5 becomes -0.08, while -0.02 stays -0.02.
            return new Vec3(0.0, desired.f_82480_ > 0.0 ? desired.f_82480_ : Math.max(desired.f_82480_, -0.08), 0.0);
        }
        /** After the sweep (which gets no downward speed: it would dig), the vertical speed falls as a living entity's does. */
        protected Vec3 fall(GenericMobMechaEntity mecha, Vec3 swept, double vertical) {
            // If f_19794_ or m_20068_() is true, vertical passes through untouched. Otherwise it
            // loses 0.08 and is scaled by 0.98, so 0 becomes -0.0784 and 0.66 becomes 0.6076. The
            // swept vertical is discarded; only its horizontal parts are used.
            return new Vec3(swept.f_82479_, mecha.f_19794_ || mecha.m_20068_() ? vertical : (vertical - 0.08) * 0.98, swept.f_82481_);
        }
    }

    /**
     * Ground walking for biped, quadruped and colossal ids. colossal is always built with
     * quadruped true, so every default checks colossal first.
     */
    private static final class GroundProfile extends BaseProfile {
        private final boolean quadruped;
        private final boolean colossal;
        private GroundProfile(boolean quadruped, boolean colossal) {
            this.quadruped = quadruped; this.colossal = colossal;
        }
        @Override public boolean travel(GenericMobMechaEntity mecha, Vec3 travelVector, Player pilot) {
            mecha.m_20242_(false);
            float targetYaw = pilot.m_146908_();
            // Yaw turns toward the pilot's by at most turn degrees a call: 8 biped, 4.5 quadruped,
            // 2.4 colossal.
            float turn = (float) number(mecha, "turn_rate", colossal ? 2.4 : quadruped ? 4.5 : 8.0);
            mecha.m_146922_(Mth.m_14148_(mecha.m_146908_(), targetYaw, turn));
            mecha.m_146926_(pilot.m_146909_() * (quadruped ? 0.04F : 0.12F));
            double max = number(mecha, "max_speed", mecha.definition().movement().speed());
            // For example, max 0.3 with low energy (0.7) and legs at ratio 0.4 (0.7) gives speed
            // 0.147.
            double speed = max * energyFactor(mecha) * legFactor(mecha);
            float forwardInput = pilot.f_20902_;
            float strafeInput = quadruped ? pilot.f_20900_ * 0.28F : pilot.f_20900_ * 0.55F;
            // Backward input is cut so reversing is slow: full back input gives -0.35 for a biped
            // and -0.18 for a quadruped.
            if (forwardInput < 0.0F) forwardInput *= quadruped ? 0.18F : 0.35F;
            Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
            Vec3 right = MechaCombatUtil.rightVector(mecha);
            Vec3 desired = forward.m_82490_(forwardInput * speed).m_82549_(right.m_82490_(strafeInput * speed));
            Vec3 velocity = mecha.m_20184_();
            Vec3 next = smooth(new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_), desired,
                    number(mecha, "acceleration", colossal ? 0.055 : quadruped ? 0.095 : 0.16));
            // Only non-negative vertical speed goes into the sweep, since downward speed would
            // dig. fall then works from the unclamped original vertical.
            next = fall(mecha, clearAndSlide(mecha, new Vec3(next.f_82479_, Math.max(0.0, velocity.f_82480_), next.f_82481_)), velocity.f_82480_);
            mecha.m_20334_(next.f_82479_, next.f_82480_, next.f_82481_);
            mecha.m_7910_((float) speed);
            mecha.m_6478_(MoverType.SELF, mecha.m_20184_());
            mecha.f_19812_ = true;
            // Draining runs after the move, every 6 ticks for a biped and every 7 for a quadruped,
            // one energy each by default.
            drain(mecha, integer(mecha, "energy_interval", quadruped ? 7 : 6), integer(mecha, "energy_cost", 1));
            return true;
        }
        /**
         * Returns true only when it acted, so other actions such as thrust packets report false.
         */
        @Override public boolean handleAuxAction(GenericMobMechaEntity mecha, MechaAuxActionC2SPacket.Action action) {
            // Jumping needs m_20096_() true and LEGS armor above zero. It replaces only the
            // vertical speed and keeps horizontal momentum.
            if (action == MechaAuxActionC2SPacket.Action.JUMP && mecha.m_20096_() && mecha.getPartArmor(MechaPart.LEGS) > 0) {
                double jump = number(mecha, "jump_velocity", colossal ? 0.48 : quadruped ? 0.68 : 0.66);
                mecha.m_20334_(mecha.m_20184_().f_82479_, jump, mecha.m_20184_().f_82481_);
                mecha.f_19812_ = true; return true;
            }
            // LEGS armor is checked before consumeEnergy, so short-circuiting means no energy is
            // spent when the legs are gone. A failed charge leaves the velocity untouched.
            if (action == MechaAuxActionC2SPacket.Action.BOOST && mecha.getPartArmor(MechaPart.LEGS) > 0
                    && mecha.consumeEnergy(integer(mecha, "boost_cost", colossal ? 65 : quadruped ? 42 : 34))) {
                Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
                double boost = number(mecha, "boost_speed", colossal ? 0.72 : quadruped ? 1.05 : 1.22);
                // Boost replaces the whole velocity with a forward push plus a small lift (0.08
                // quadruped, 0.14 otherwise), discarding momentum.
                mecha.m_20256_(forward.m_82490_(boost).m_82520_(0.0, quadruped ? 0.08 : 0.14, 0.0));
                mecha.emitMovementThruster(); mecha.f_19812_ = true; return true;
            }
            return false;
        }
    }

    /**
     * Climbs walls and ceilings. tickServer finds the contact normal and stores it, with an
     * attached flag, in persistent data; travel reads both back, so travel sees the state of the
     * latest tickServer call.
     */
    private static final class WallCrawlerProfile extends BaseProfile {
        private static final String NORMAL_X = "MovementWallNormalX";
        private static final String NORMAL_Y = "MovementWallNormalY";
        private static final String NORMAL_Z = "MovementWallNormalZ";
        @Override public void tickServer(GenericMobMechaEntity mecha) {
            Vec3 normal = contactNormal(mecha);
            mecha.getPersistentData().m_128347_(NORMAL_X, normal.f_82479_);
            mecha.getPersistentData().m_128347_(NORMAL_Y, normal.f_82480_);
            mecha.getPersistentData().m_128347_(NORMAL_Z, normal.f_82481_);
            // Attachment needs a contact (a zero normal fails the 0.1 test), energy above zero and
            // LEGS armor above zero; losing any one drops the mecha to ground movement.
            boolean attached = normal.m_82556_() > 0.1 && mecha.getEnergy() > 0 && mecha.getPartArmor(MechaPart.LEGS) > 0;
            mecha.m_20242_(attached);
            mecha.getPersistentData().m_128379_("MovementAttached", attached);
            if (attached) {
                // f_19789_ is held at 0 while attached, and adhesion costs one energy per 10 ticks
                // by default.
                mecha.f_19789_ = 0.0F;
                drain(mecha, integer(mecha, "adhesion_energy_interval", 10), integer(mecha, "adhesion_energy_cost", 1));
            }
        }
        @Override public boolean travel(GenericMobMechaEntity mecha, Vec3 travelVector, Player pilot) {
            Vec3 normal = new Vec3(mecha.getPersistentData().m_128459_(NORMAL_X),
                    mecha.getPersistentData().m_128459_(NORMAL_Y), mecha.getPersistentData().m_128459_(NORMAL_Z));
            boolean attached = mecha.getPersistentData().m_128471_("MovementAttached") && normal.m_82556_() > 0.1;
            // A new biped GroundProfile is built on each detached call; that is harmless because
            // profiles hold no per-mecha state.
            if (!attached) return new GroundProfile(false, false).travel(mecha, travelVector, pilot);
            mecha.m_146922_(pilot.m_146908_());
            double speed = number(mecha, "max_speed", 0.26) * energyFactor(mecha) * legFactor(mecha);
            Vec3 desired;
            // Only the upward probe yields a normal with y below -0.5, so this branch is the
            // ceiling case. It moves in the horizontal plane and adds 0.045 upward.
            if (normal.f_82480_ < -0.5) {
                Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
                desired = forward.m_82490_(pilot.f_20902_ * speed).m_82549_(MechaCombatUtil.rightVector(mecha)
                        .m_82490_(pilot.f_20900_ * speed * 0.7)).m_82520_(0.0, 0.045, 0.0);
            } else {
                // Turns the horizontal normal a quarter turn to get the strafe axis along the
                // wall, so (1,0,0) gives (0,0,1). Forward input then drives vertical climbing, and
                // 0.055 along the normal keeps the mecha pressed the way the probe found contact.
                Vec3 wallRight = new Vec3(-normal.f_82481_, 0.0, normal.f_82479_).m_82541_();
                desired = wallRight.m_82490_(pilot.f_20900_ * speed)
                        .m_82520_(0.0, pilot.f_20902_ * speed, 0.0).m_82549_(normal.m_82490_(0.055));
            }
            Vec3 next = smooth(mecha.m_20184_(), desired, number(mecha, "acceleration", 0.22));
            // The blended velocity loses 9% each call, so the mecha slows to a stop on the surface
            // when input ends.
            mecha.m_20256_(next.m_82490_(0.91));
            mecha.m_6478_(MoverType.SELF, mecha.m_20184_());
            mecha.f_19812_ = true; mecha.f_19789_ = 0.0F;
            return true;
        }
        /**
         * Probes in a fixed order, +x, -x, +z, -z, then +y, each offset by adhesion_probe (default
         * 0.34). The first probe where m_45756_ is false wins, and below the mecha is never
         * probed. With no hit it returns Vec3.f_82478_.
         */
        private Vec3 contactNormal(GenericMobMechaEntity mecha) {
            AABB box = mecha.m_20191_();
            double probe = number(mecha, "adhesion_probe", 0.34);
            if (!mecha.m_9236_().m_45756_(mecha, box.m_82386_(probe, 0.0, 0.0))) return new Vec3(1.0, 0.0, 0.0);
            if (!mecha.m_9236_().m_45756_(mecha, box.m_82386_(-probe, 0.0, 0.0))) return new Vec3(-1.0, 0.0, 0.0);
            if (!mecha.m_9236_().m_45756_(mecha, box.m_82386_(0.0, 0.0, probe))) return new Vec3(0.0, 0.0, 1.0);
            if (!mecha.m_9236_().m_45756_(mecha, box.m_82386_(0.0, 0.0, -probe))) return new Vec3(0.0, 0.0, -1.0);
            if (!mecha.m_9236_().m_45756_(mecha, box.m_82386_(0.0, probe, 0.0))) return new Vec3(0.0, -1.0, 0.0);
            return Vec3.f_82478_;
        }
    }

    /**
     * Hover and free flight. tickServer decides each tick whether flight is powered and stores
     * that in MovementPoweredFlight; travel only steers when that flag is set.
     */
    private static final class FlightProfile extends BaseProfile {
        private final boolean freeFlight;
        private FlightProfile(boolean freeFlight) { this.freeFlight = freeFlight; }
        @Override public void tickServer(GenericMobMechaEntity mecha) {
            // Power needs energy above zero and LEGS armor above zero, so destroyed legs ground a
            // flyer too.
            boolean powered = mecha.getEnergy() > 0 && mecha.getPartArmor(MechaPart.LEGS) > 0;
            mecha.m_20242_(powered);
            mecha.getPersistentData().m_128379_("MovementPoweredFlight", powered);
            if (!powered) {
                Vec3 velocity = mecha.m_20184_();
                // Unpowered, horizontal speed loses 1.5% a tick and vertical falls 0.035 a tick
                // down to -0.55. For example, -0.54 becomes -0.55, not -0.575.
                mecha.m_20334_(velocity.f_82479_ * 0.985, Math.max(velocity.f_82480_ - 0.035, -0.55), velocity.f_82481_ * 0.985);
            } else {
                drain(mecha, integer(mecha, "energy_interval", 4), integer(mecha, "energy_cost", freeFlight ? 2 : 1));
                // Thruster output is throttled to every fourth tick, and only while moving or
                // while air thrust is held.
                if (mecha.f_19797_ % 4 == 0 && (mecha.m_20184_().m_82556_() > 0.002 || mecha.getAirThrustTicks() > 0)) mecha.emitMovementThruster();
            }
        }
        @Override public boolean travel(GenericMobMechaEntity mecha, Vec3 travelVector, Player pilot) {
            if (!mecha.getPersistentData().m_128471_("MovementPoweredFlight")) {
                // Unpowered, the mecha keeps the velocity tickServer set and is not steered.
                mecha.m_20242_(false); mecha.m_6478_(MoverType.SELF, mecha.m_20184_()); return true;
            }
            mecha.m_20242_(true);
            float turn = (float) number(mecha, "turn_rate", freeFlight ? 10.0 : 7.0);
            mecha.m_146922_(Mth.m_14148_(mecha.m_146908_(), pilot.m_146908_(), turn));
            mecha.m_146926_(Mth.m_14148_(mecha.m_146909_(), pilot.m_146909_() * (freeFlight ? 0.75F : 0.25F), turn));
            double max = number(mecha, "max_speed", freeFlight ? 0.72 : 0.46) * energyFactor(mecha);
            // Free flight follows the pilot's full look so pitch climbs or dives; hover uses the
            // horizontal look only.
            Vec3 forward = freeFlight ? pilot.m_20154_().m_82541_() : MechaCombatUtil.horizontalLook(mecha);
            Vec3 right = MechaCombatUtil.rightVector(mecha);
            // Thrust gives +1 and sneaking -0.6, so both together give 0.4.
            double vertical = (mecha.getAirThrustTicks() > 0 ? 1.0 : 0.0) - (pilot.m_6144_() ? 0.6 : 0.0);
            Vec3 desired = forward.m_82490_(pilot.f_20902_ * max).m_82549_(right.m_82490_(pilot.f_20900_ * max * 0.75))
                    .m_82520_(0.0, vertical * max * (freeFlight ? 0.9 : 0.65), 0.0);
            // Hover with no vertical or forward input aims against 86% of the current vertical
            // speed. For example, rising at 0.1 sets the target vertical to -0.086, so the hover
            // holds its height.
            if (!freeFlight && Math.abs(vertical) < 0.01 && Math.abs(pilot.f_20902_) < 0.01) desired = desired.m_82520_(0.0, -mecha.m_20184_().f_82480_ * 0.86, 0.0);
            Vec3 next = smooth(mecha.m_20184_(), desired, number(mecha, "acceleration", freeFlight ? 0.18 : 0.13));
            double drag = number(mecha, "drag", freeFlight ? 0.985 : 0.94);
            // Drag is applied before the sweep, so the sweep checks the slowed motion.
            next = clearAndSlide(mecha, next.m_82490_(drag));
            mecha.m_20256_(next); mecha.m_6478_(MoverType.SELF, mecha.m_20184_());
            mecha.f_19812_ = true; mecha.f_19789_ = 0.0F;
            return true;
        }
        @Override public boolean handleAuxAction(GenericMobMechaEntity mecha, MechaAuxActionC2SPacket.Action action) {
            // THRUST_HOLD sets the thrust counter to 6 ticks and THRUST_RELEASE sets it to 0.
            if (action == MechaAuxActionC2SPacket.Action.THRUST_HOLD) { mecha.setAirThrustTicks(6); return true; }
            if (action == MechaAuxActionC2SPacket.Action.THRUST_RELEASE) { mecha.setAirThrustTicks(0); return true; }
            if (action == MechaAuxActionC2SPacket.Action.BOOST && mecha.consumeEnergy(integer(mecha, "boost_cost", 45))) {
                // Boost follows the controlling entity's look when m_6688_() is non-null,
                // otherwise the mecha's horizontal look, and replaces current momentum.
                Vec3 direction = mecha.m_6688_() == null ? MechaCombatUtil.horizontalLook(mecha) : mecha.m_6688_().m_20154_().m_82541_();
                mecha.m_20256_(direction.m_82490_(number(mecha, "boost_speed", freeFlight ? 1.95 : 1.55)).m_82520_(0.0, freeFlight ? 0.1 : 0.22, 0.0));
                mecha.emitMovementThruster(); mecha.f_19812_ = true; return true;
            }
            // JUMP is reported as handled though nothing changes.
            return action == MechaAuxActionC2SPacket.Action.JUMP;
        }
    }

    /**
     * Submarine movement with an oxygen budget, a depth limit and a penalty for staying out of
     * water, all kept as counters in persistent data.
     */
    private static final class AquaticProfile extends BaseProfile {
        private static final String OXYGEN = "MovementOxygen", STRANDED = "MovementStrandedTicks";
        @Override public void tickServer(GenericMobMechaEntity mecha) {
            int maxOxygen = integer(mecha, "oxygen_capacity", 1200);
            // A missing key starts the mecha at full oxygen, 1200 by default.
            int oxygen = mecha.getPersistentData().m_128441_(OXYGEN) ? mecha.getPersistentData().m_128451_(OXYGEN) : maxOxygen;
            boolean submerged = mecha.m_20072_();
            if (submerged) {
                oxygen = Math.max(0, oxygen - integer(mecha, "oxygen_drain", 1));
                mecha.getPersistentData().m_128405_(STRANDED, 0);
                mecha.m_20242_(true);
                drain(mecha, integer(mecha, "energy_interval", 8), integer(mecha, "energy_cost", 1));
                if (mecha.f_19797_ % 4 == 0 && mecha.m_20184_().m_82556_() > 0.002) mecha.emitMovementThruster();
                // Depth is m_5736_() of the level minus the floored m_20186_(), never negative.
                // For example, 63 and 40.7 give depth 23.
                int depth = Math.max(0, mecha.m_9236_().m_5736_() - Mth.m_14107_(mecha.m_20186_()));
                mecha.getPersistentData().m_128405_("MovementDepth", depth);
                // Only depth strictly above safe_depth hurts, once every 20 ticks; depth 23
                // against 20 costs 1.0 per 20 ticks by default.
                if (depth > integer(mecha, "safe_depth", 20) && mecha.f_19797_ % 20 == 0) {
                    mecha.m_6469_(mecha.m_269291_().m_269063_(), (float) number(mecha, "pressure_damage", 1.0));
                }
                if (oxygen == 0) {
                    Vec3 velocity = mecha.m_20184_();
                    // With oxygen gone, horizontal speed loses 10% a tick and the vertical is
                    // forced to at least 0.24 and at least 0.08 above the current value, so the
                    // mecha rises. Weapons stay locked meanwhile.
                    mecha.m_20334_(velocity.f_82479_ * 0.9, Math.max(0.24, velocity.f_82480_ + 0.08), velocity.f_82481_ * 0.9);
                    mecha.setWeaponLockTicks(Math.max(mecha.getWeaponLockTicks(), 20));
                }
            } else {
                // Out of water oxygen refills 12 a tick, so empty to 1200 takes 100 ticks.
                oxygen = Math.min(maxOxygen, oxygen + integer(mecha, "oxygen_recovery", 12));
                int stranded = mecha.getPersistentData().m_128451_(STRANDED) + 1;
                mecha.getPersistentData().m_128405_(STRANDED, stranded);
                mecha.m_20242_(false);
                // The penalty starts once stranded passes 300, that is from tick 301 out of water:
                // weapons stay locked every tick, and 4 energy is charged every 20 ticks.
                if (stranded > integer(mecha, "stranded_grace", 300)) {
                    mecha.setWeaponLockTicks(Math.max(mecha.getWeaponLockTicks(), 25));
                    if (mecha.f_19797_ % 20 == 0) mecha.consumeEnergy(integer(mecha, "stranded_energy_cost", 4));
                }
            }
            // Oxygen is written back in both branches, so the value carries over to the next tick.
            mecha.getPersistentData().m_128405_(OXYGEN, oxygen);
        }
        @Override public boolean travel(GenericMobMechaEntity mecha, Vec3 travelVector, Player pilot) {
            // Out of water it walks as a quadruped ground profile.
            if (!mecha.m_20072_()) return new GroundProfile(true, false).travel(mecha, travelVector, pilot);
            mecha.m_20242_(true); mecha.m_146922_(pilot.m_146908_()); mecha.m_146926_(pilot.m_146909_() * 0.65F);
            double max = number(mecha, "max_speed", 0.62) * energyFactor(mecha);
            Vec3 forward = pilot.m_20154_().m_82541_(), right = MechaCombatUtil.rightVector(mecha);
            // Thrust and sneak are both 0.6, so holding both cancels vertical input.
            double vertical = (mecha.getAirThrustTicks() > 0 ? 0.6 : 0.0) - (pilot.m_6144_() ? 0.6 : 0.0);
            Vec3 desired = forward.m_82490_(pilot.f_20902_ * max).m_82549_(right.m_82490_(pilot.f_20900_ * max * 0.7)).m_82520_(0.0, vertical * max, 0.0);
            Vec3 next = smooth(mecha.m_20184_(), desired, number(mecha, "acceleration", 0.16));
            // water_drag (default 0.93) is applied before the sweep, like drag in flight.
            next = clearAndSlide(mecha, next.m_82490_(number(mecha, "water_drag", 0.93)));
            mecha.m_20256_(next); mecha.m_6478_(MoverType.SELF, mecha.m_20184_());
            mecha.f_19812_ = true; mecha.f_19789_ = 0.0F;
            return true;
        }
        @Override public boolean handleAuxAction(GenericMobMechaEntity mecha, MechaAuxActionC2SPacket.Action action) {
            if (action == MechaAuxActionC2SPacket.Action.THRUST_HOLD) { mecha.setAirThrustTicks(6); return true; }
            if (action == MechaAuxActionC2SPacket.Action.THRUST_RELEASE) { mecha.setAirThrustTicks(0); return true; }
            if (action == MechaAuxActionC2SPacket.Action.BOOST && mecha.consumeEnergy(integer(mecha, "boost_cost", 35))) {
                // Boost follows the controlling entity's look when there is one, or the horizontal
                // look otherwise, and adds 0.18 lift.
                Vec3 look = mecha.m_6688_() == null ? MechaCombatUtil.horizontalLook(mecha) : mecha.m_6688_().m_20154_().m_82541_();
                mecha.m_20256_(look.m_82490_(number(mecha, "boost_speed", 1.55)).m_82520_(0.0, 0.18, 0.0));
                mecha.emitMovementThruster();
                return true;
            }
            return action == MechaAuxActionC2SPacket.Action.JUMP;
        }
    }

    /**
     * Walks as a biped. BOOST starts a timed burrow whose tick count lives in MovementBurrowTicks.
     */
    private static final class BurrowProfile extends BaseProfile {
        @Override public boolean travel(GenericMobMechaEntity mecha, Vec3 travelVector, Player pilot) {
            return new GroundProfile(false, false).travel(mecha, travelVector, pilot);
        }
        @Override public void tickServer(GenericMobMechaEntity mecha) {
            // The counter is read before it is decremented, so a 36-tick burrow keeps f_19794_
            // true for 36 ticks: values 36 down to 1 pass, and 0 ends it. While f_19794_ is true,
            // fall leaves vertical speed unchanged.
            boolean burrowed = mecha.getPersistentData().m_128451_("MovementBurrowTicks") > 0;
            mecha.f_19794_ = burrowed;
            if (burrowed) {
                mecha.getPersistentData().m_128405_("MovementBurrowTicks", mecha.getPersistentData().m_128451_("MovementBurrowTicks") - 1);
                mecha.m_20242_(true);
                // Burrowing costs one energy every four ticks; these values are fixed, not
                // tunables.
                drain(mecha, 4, 1);
            } else {
                mecha.f_19794_ = false;
                mecha.m_20242_(false);
            }
        }
        @Override public boolean handleAuxAction(GenericMobMechaEntity mecha, MechaAuxActionC2SPacket.Action action) {
            // BOOST starts a burrow only when m_20096_() is true and burrow_cost energy (default
            // 30) is paid. The counter is reset, not added to.
            if (action == MechaAuxActionC2SPacket.Action.BOOST && mecha.m_20096_() && mecha.consumeEnergy(integer(mecha, "burrow_cost", 30))) {
                mecha.getPersistentData().m_128405_("MovementBurrowTicks", integer(mecha, "burrow_ticks", 36));
                return true;
            }
            return false;
        }
    }

    /**
     * Slime-style movement: hops while idle and springs forward on each grounded step with input.
     * On heavy hits it can spawn fragments.
     */
    private static final class AmorphousBounceProfile extends BaseProfile {
        @Override public void tickServer(GenericMobMechaEntity mecha) {
            mecha.m_20242_(false);
            int interval = integer(mecha, "idle_bounce_interval", 18);
            // An idle hop sets vertical speed to 0.20 every 18 ticks while m_20096_() is true;
            // zero or less disables it.
            if (mecha.m_20096_() && interval > 0 && mecha.f_19797_ % interval == 0) {
                Vec3 velocity = mecha.m_20184_();
                mecha.m_20334_(velocity.f_82479_, number(mecha, "idle_bounce", 0.20), velocity.f_82481_);
            }
            // When f_19862_ is true and the controlling Player sneaks, horizontal speed is cut to
            // 60%, vertical is held at 0.16 or more, and f_19789_ is reset.
            if (mecha.f_19862_ && mecha.m_6688_() instanceof Player pilot && pilot.m_6144_()) {
                Vec3 velocity = mecha.m_20184_();
                mecha.m_20334_(velocity.f_82479_ * 0.6, Math.max(0.16, velocity.f_82480_), velocity.f_82481_ * 0.6);
                mecha.f_19789_ = 0.0F;
            }
        }
        @Override public boolean travel(GenericMobMechaEntity mecha, Vec3 travelVector, Player pilot) {
            mecha.m_146922_(pilot.m_146908_());
            double speed = number(mecha, "max_speed", 0.33) * energyFactor(mecha) * legFactor(mecha);
            Vec3 forward = MechaCombatUtil.horizontalLook(mecha), right = MechaCombatUtil.rightVector(mecha);
            Vec3 horizontal = forward.m_82490_(pilot.f_20902_ * speed).m_82549_(right.m_82490_(pilot.f_20900_ * speed * 0.75));
            Vec3 velocity = mecha.m_20184_();
            // A grounded step with input replaces horizontal velocity outright, without blending,
            // and springs upward.
            if (mecha.m_20096_() && horizontal.m_165925_() > 0.0001) {
                double bounce = number(mecha, "move_bounce", 0.74);
                // Unlike ground walking, the upward bounce is swept; fall then applies to it, so
                // 0.74 leaves as 0.6468 unless f_19794_ or m_20068_() is true.
                Vec3 sprung = fall(mecha, clearAndSlide(mecha, new Vec3(horizontal.f_82479_, bounce, horizontal.f_82481_)), bounce);
                mecha.m_20334_(sprung.f_82479_, sprung.f_82480_, sprung.f_82481_);
            } else {
                // In the air, or with no input, steering blends at only 9% a call and vertical
                // follows the ground pattern: non-negative into the sweep, original into fall.
                Vec3 corrected = smooth(new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_), horizontal,
                        number(mecha, "air_control", 0.09));
                corrected = fall(mecha, clearAndSlide(mecha, new Vec3(corrected.f_82479_, Math.max(0.0, velocity.f_82480_), corrected.f_82481_)), velocity.f_82480_);
                mecha.m_20334_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_);
            }
            mecha.m_6478_(MoverType.SELF, mecha.m_20184_());
            mecha.f_19812_ = true;
            return true;
        }
        @Override public boolean handleAuxAction(GenericMobMechaEntity mecha, MechaAuxActionC2SPacket.Action action) {
            // A charged bounce sets vertical speed to 1.30 and only works when m_20096_() is true.
            if (action == MechaAuxActionC2SPacket.Action.JUMP && mecha.m_20096_()) {
                mecha.m_20334_(mecha.m_20184_().f_82479_, number(mecha, "charged_bounce", 1.30), mecha.m_20184_().f_82481_);
                mecha.f_19812_ = true;
                return true;
            }
            if (action == MechaAuxActionC2SPacket.Action.BOOST && mecha.consumeEnergy(integer(mecha, "boost_cost", 28))) {
                Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
                // Boost has no ground check. It replaces velocity with forward speed 1.15 × 0.82 =
                // 0.943 plus 0.72 upward.
                mecha.m_20256_(forward.m_82490_(number(mecha, "boost_speed", 1.15) * 0.82).m_82520_(0.0, 0.72, 0.0));
                return true;
            }
            return false;
        }
        /**
         * Hits of split_damage_threshold (12) or more, when f_46443_ is false, spawn two
         * slime_fragment supports with 8.0 when a draw from m_217043_() falls below split_chance
         * (default 0.25).
         */
        @Override public void onDamaged(GenericMobMechaEntity mecha, DamageSource source, float amount) {
            if (!mecha.m_9236_().f_46443_ && amount >= number(mecha, "split_damage_threshold", 12.0)
                    && mecha.m_217043_().m_188500_() < number(mecha, "split_chance", 0.25)) {
                mecha.spawnMovementSupport(IAmGiantAndProudMod.id("slime_fragment"), 2, 8.0);
            }
        }
    }
}
