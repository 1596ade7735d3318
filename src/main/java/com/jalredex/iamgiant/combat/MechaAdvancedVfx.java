/*
 * Turns a mecha's combat moments (thrust, wind-up, release, impact, block breach) into server-side
 * particle bursts. Each effect method first resolves the level through server() and returns with
 * no effect when the mecha is not in a ServerLevel. Directional inputs are reduced to unit vectors
 * by safe(), and single aimed particles go through directed(). shapeForSkill and legacyShape sort
 * skills into shape strings, and socketForShape maps a shape to the muzzle socket that commit
 * emits from. The class is all static and keeps no state between calls.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.registry.ModParticles;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Semantic VFX layered on top of the base mecha particle set. */
public final class MechaAdvancedVfx {
    /**
     * Lanes are spread evenly across a horizontal side axis, centred on the outlet: a boosted
     * thrust gives 5 offsets at -0.38, -0.19, 0, 0.19 and 0.38, and a normal one gives 3 at -0.12,
     * 0 and 0.12.
     */
    public static void thrust(AbstractMechaEntity mecha, Vec3 outlet, Vec3 backward, boolean boost) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        // A null or near-zero backward vector falls back to straight down, so the exhaust still
        // has a direction.
        Vec3 dir = safe(backward, new Vec3(0, -1, 0));
        int lanes = boost ? 5 : 3;
        for (int i = 0; i < lanes; i++) {
            double lateral = (i - (lanes - 1) * 0.5) * (boost ? 0.19 : 0.12);
            // This is the thrust direction turned a quarter turn about the vertical axis. It is
            // zero when the thrust is straight up or down, which is why the x axis is used in that
            // case.
            Vec3 right = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            right = right.m_82556_() < 1.0e-6 ? new Vec3(1, 0, 0) : right.m_82541_();
            Vec3 start = outlet.m_82549_(right.m_82490_(lateral));
            directed(level, ModParticles.THRUSTER_FLARE.get(), start, dir.m_82490_(boost ? 0.72 : 0.42));
            // Wisps go only on even lanes: lanes 0, 2 and 4 when boosted (3 wisps), and lanes 0
            // and 2 otherwise (2 wisps).
            if ((i & 1) == 0) {
                directed(level, ModParticles.PLASMA_WISP.get(), start.m_82549_(dir.m_82490_(0.25)), dir.m_82490_(boost ? 0.55 : 0.30));
            }
        }
        // The smoke puff sits 0.45 blocks out along the thrust direction.
        level.m_8767_(ModParticles.REACTOR_SMOKE.get(), outlet.f_82479_ + dir.f_82479_ * 0.45, outlet.f_82480_ + dir.f_82480_ * 0.45,
                outlet.f_82481_ + dir.f_82481_ * 0.45, boost ? 8 : 3, 0.28, 0.20, 0.28, 0.025);
        if (boost) {
            level.m_8767_(ModParticles.SHOCKWAVE_RING.get(), outlet.f_82479_, outlet.f_82480_, outlet.f_82481_, 2, 0.06, 0.06, 0.06, 0);
        }
    }

    /**
     * Draws a ring of wisps around the socket, set across the aim direction. The ring grows and
     * spins with tick, and every wisp moves inward. At tick 10 an ultimate ring has radius 1.30 +
     * 0.35 = 1.65, 9 points, and an inward speed of 0.12 + 0.015 = 0.135.
     */
    public static void windup(AbstractMechaEntity mecha, String socket, int tick, boolean ultimate) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 origin = mecha.getSocketPosition(socket);
        Vec3 forward = safe(mecha.getAimDirection(), new Vec3(0, 0, 1));
        double radius = (ultimate ? 1.30D : 0.55D) + tick * (ultimate ? 0.035D : 0.018D);
        int points = ultimate ? 9 : 5;
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        if (right.m_82556_() < 1.0e-6) {
            right = new Vec3(1, 0, 0);
        } else {
            right = right.m_82541_();
        }
        // up is built from right and forward, so that right and up span the plane the ring lies
        // in.
        Vec3 up = right.m_82537_(forward);
        if (up.m_82556_() < 1.0e-6) {
            up = new Vec3(0, 1, 0);
        } else {
            up = up.m_82541_();
        }
        for (int i = 0; i < points; i++) {
            // The tick term turns the whole ring by 0.22 radians per tick, so consecutive calls
            // show it rotating.
            double angle = Mth.f_144832_ * i / points + tick * 0.22;
            Vec3 point = origin.m_82549_(right.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
            // Velocity points from each ring point back toward the socket, so the wisps close in
            // on it.
            Vec3 velocity = origin.m_82546_(point).m_82541_().m_82490_(0.12 + tick * 0.0015);
            directed(level, ModParticles.PLASMA_WISP.get(), point, velocity);
        }
        // Ultimate wind-ups add smoke only on every sixth tick. Its spread scales with the current
        // radius.
        if (ultimate && tick % 6 == 0) {
            level.m_8767_(ModParticles.REACTOR_SMOKE.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_, 4,
                    radius * 0.25, radius * 0.18, radius * 0.25, 0.02);
        }
    }

    /**
     * The release moment. Flares start at the shape's socket and are laid out along the aim, each
     * 0.18 further out and 0.05 faster than the one before. Sparks and rings follow, plus smoke
     * for ultimates.
     */
    public static void commit(AbstractMechaEntity mecha, String shape, boolean ultimate) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 origin = mecha.getSocketPosition(socketForShape(shape));
        Vec3 forward = safe(mecha.getAimDirection(), new Vec3(0, 0, 1));
        int flareCount = ultimate ? 7 : 3;
        for (int i = 0; i < flareCount; i++) {
            Vec3 start = origin.m_82549_(forward.m_82490_(i * 0.18));
            directed(level, ModParticles.THRUSTER_FLARE.get(), start, forward.m_82490_(0.45 + i * 0.05));
        }
        level.m_8767_(ModParticles.IMPACT_SPARK.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_,
                ultimate ? 26 : 10, ultimate ? 0.65 : 0.28, ultimate ? 0.55 : 0.24,
                ultimate ? 0.65 : 0.28, 0.20);
        level.m_8767_(ModParticles.SHOCKWAVE_RING.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_,
                ultimate ? 4 : 1, 0.08, 0.08, 0.08, 0);
        if (ultimate) {
            level.m_8767_(ModParticles.REACTOR_SMOKE.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    12, 0.80, 0.55, 0.80, 0.04);
        }
        // The shake strength follows the same split as the particles: 12 for ultimates and 4
        // otherwise.
        mecha.triggerShake(ultimate ? 12 : 4);
    }

    /**
     * Spread scales linearly with scale, so at scale 2 the sparks spread 0.72 horizontally and
     * 0.52 vertically. heavy raises both particle counts and speeds.
     */
    public static void impact(AbstractMechaEntity mecha, Vec3 center, double scale, boolean heavy) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        level.m_8767_(ModParticles.IMPACT_SPARK.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                heavy ? 32 : 14, scale * 0.36, scale * 0.26, scale * 0.36, heavy ? 0.30 : 0.18);
        level.m_8767_(ModParticles.ARMOR_DEBRIS.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                heavy ? 16 : 5, scale * 0.30, scale * 0.22, scale * 0.30, heavy ? 0.24 : 0.14);
        // The ring and the smoke are lifted 0.08 and 0.3 above the centre.
        level.m_8767_(ModParticles.SHOCKWAVE_RING.get(), center.f_82479_, center.f_82480_ + 0.08, center.f_82481_,
                heavy ? 4 : 1, 0.12, 0.05, 0.12, 0);
        level.m_8767_(ModParticles.REACTOR_SMOKE.get(), center.f_82479_, center.f_82480_ + 0.3, center.f_82481_,
                heavy ? 12 : 4, scale * 0.32, scale * 0.18, scale * 0.32, 0.035);
    }

    /**
     * The main burst is built from the broken block's own state, so it looks like the block that
     * was breached. Sparks are added only for heavy breaches.
     */
    public static void blockBreach(AbstractMechaEntity mecha, BlockPos pos, BlockState state, boolean heavy) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 center = Vec3.m_82512_(pos);
        ParticleOptions block = new BlockParticleOption(ParticleTypes.f_123794_, state);
        level.m_8767_(block, center.f_82479_, center.f_82480_, center.f_82481_,
                heavy ? 18 : 7, 0.42, 0.42, 0.42, heavy ? 0.34 : 0.20);
        level.m_8767_(ModParticles.ARMOR_DEBRIS.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                heavy ? 8 : 3, 0.34, 0.34, 0.34, 0.18);
        if (heavy) {
            level.m_8767_(ModParticles.IMPACT_SPARK.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                    5, 0.22, 0.22, 0.22, 0.16);
        }
    }

    /** Derives a stable high-level presentation shape from semantic skill actions. */
    public static String shapeForSkill(SkillDefinition skill) {
        // A null skill gets the same fallback shape as one with no matching action and no icon
        // shape.
        if (skill == null) {
            return "projectile";
        }
        // Flags are gathered across every action, then resolved in a fixed priority whatever the
        // action order: beam, shield, field, summon, charge, melee. A skill with a radial action
        // and a shield action returns shield.
        boolean beam = false, shield = false, field = false, summon = false, movement = false, melee = false;
        for (SkillDefinition.ActionSpec action : skill.actions()) {
            // Within one action the first keyword branch that matches wins, so a type containing
            // both beam and field only sets beam.
            String type = action.type().m_135815_();
            if (type.contains("beam")) {
                beam = true;
            } else if (type.contains("shield") || type.contains("barrier")) {
                shield = true;
            } else if (type.contains("field") || type.contains("zone") || type.contains("radial")) {
                field = true;
            } else if (type.contains("summon") || type.contains("squad")) {
                summon = true;
            } else if (type.contains("charge") || type.contains("dive") || type.contains("burrow")
                    || type.contains("impulse") || type.contains("engulf") || type.contains("tether")) {
                movement = true;
            } else if (type.contains("slam") || type.contains("cone") || type.contains("detach")) {
                melee = true;
            }
        }
        if (beam) return "beam";
        if (shield) return "shield";
        if (field) return "field";
        if (summon) return "summon";
        if (movement) return "charge";
        if (melee) return "melee";
        // When no keyword matches, the icon's shape string is returned as is. A missing icon, or a
        // null or blank shape, falls back to projectile.
        String iconShape = skill.icon() == null ? "" : skill.icon().shape();
        return iconShape == null || iconShape.isBlank() ? "projectile" : iconShape;
    }

    /**
     * A null skill commits at tick 4.
     */
    public static int presentationCommitTick(MechaSkill skill) {
        if (skill == null) {
            return 4;
        }
        // Slot 8 is the ultimate; its commit point scales with the skill duration.
        if (skill.slot() == 8) {
            // The tick is durationTicks / 6 clamped to 12..28: 120 gives 20, 300 gives 28, and 48
            // gives 12.
            return Math.min(28, Math.max(12, skill.durationTicks() / 6));
        }
        // Other slots use fixed ticks, and any slot not listed commits at tick 6.
        return switch (skill.slot()) {
            case 0 -> 4;
            case 1 -> 6;
            case 2 -> 9;
            case 3 -> 8;
            case 4 -> 10;
            case 5 -> 11;
            case 6 -> 9;
            case 7 -> 7;
            default -> 6;
        };
    }

    /**
     * Checks run in a fixed order and the first group with a substring match wins. An id
     * containing both drone and beam gives summon, because summon is tested before beam. Matching
     * is case-sensitive and expects a non-null id.
     */
    public static String legacyShape(MechaSkill skill) {
        if (skill == null) {
            return "projectile";
        }
        String id = skill.id();
        if (id.contains("shield") || id.contains("barrier") || id.contains("bastion")) {
            return "shield";
        }
        if (id.contains("charge") || id.contains("ram") || id.contains("rush") || id.contains("boost")) {
            return "charge";
        }
        if (id.contains("fist") || id.contains("smash") || id.contains("hammer")
                || id.contains("punch") || id.contains("drill")) {
            return "melee";
        }
        if (id.contains("field") || id.contains("aura") || id.contains("mist")
                || id.contains("fog") || id.contains("tornado")) {
            return "field";
        }
        if (id.contains("swarm") || id.contains("drone") || id.contains("golem")) {
            return "summon";
        }
        if (id.contains("beam") || id.contains("jet") || id.contains("breath")
                || id.contains("sonic") || id.contains("roar")) {
            return "beam";
        }
        return "projectile";
    }

    public static String socketForShape(String shape) {
        // A null shape becomes empty and the text is lowercased, so shapes from icons match
        // whatever their case.
        String value = shape == null ? "" : shape.toLowerCase(Locale.ROOT);
        if (value.contains("beam") || value.contains("sonic")) {
            // beam and sonic use the head muzzle, and melee and charge use the right muzzle. Every
            // other shape, including projectile and unknown icon shapes, uses the primary muzzle.
            return "muzzle_head";
        }
        if (value.contains("shield") || value.contains("field") || value.contains("summon")) {
            return "muzzle_primary";
        }
        if (value.contains("melee") || value.contains("charge")) {
            return "muzzle_right";
        }
        return "muzzle_primary";
    }

    /**
     * A count of zero makes the offset arguments the motion of one particle, multiplied by the
     * speed of 1.0, so velocity sets its exact direction and speed.
     */
    private static void directed(ServerLevel level, ParticleOptions particle,
                                 Vec3 position, Vec3 velocity) {
        level.m_8767_(particle, position.f_82479_, position.f_82480_, position.f_82481_, 0,
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0);
    }

    /**
     * Returns a unit vector, or the fallback as given when direction is null or its squared length
     * is under 1e-8. Callers pass unit fallbacks.
     */
    private static Vec3 safe(Vec3 direction, Vec3 fallback) {
        return direction == null || direction.m_82556_() < 1.0e-8 ? fallback : direction.m_82541_();
    }

    /**
     * null here is what makes each public effect method a no-op outside a ServerLevel.
     */
    private static ServerLevel server(AbstractMechaEntity mecha) {
        return mecha.m_9236_() instanceof ServerLevel level ? level : null;
    }

    private MechaAdvancedVfx() {
    }
}
