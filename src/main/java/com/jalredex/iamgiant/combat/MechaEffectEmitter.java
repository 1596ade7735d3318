/*
 * Produces server-side particle effects and, for hit confirms, sounds for mecha combat, movement
 * and skills, using only static methods and no stored state. Most emitters get a ServerLevel from
 * server() and return silently when the mecha's level is not one, then emit bursts through
 * level.m_8767_. An effect is chosen in one of three ways: by a MechaVariant switch, by a
 * lower-cased style string whose keyword groups repeat across hitConfirmByStyle,
 * liftThrusterByStyle and the two profile helpers, or, for a GenericMobMechaEntity, by passing its
 * definition's visual data to VisualEffectResolver. The windup and signature methods emit only on
 * certain values of the tick they receive, so a caller passing successive ticks gets a timed
 * sequence.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.platform.visual.VisualEffectResolver;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The class has no fields and a private constructor, so it is only a holder for static helpers.
 */
public final class MechaEffectEmitter {
    /**
     * Spawns count flakes at random points around center, each aimed back at center. The radial
     * distance is radius times (0.35 + 0.65 × draw), so with radius 4 a draw of 0.5 places a flake
     * 2.7 from center. Height varies by up to half the radius above or below center.
     */
    public static void snowCharge(AbstractMechaEntity mecha, Vec3 center, double radius, int count) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            double angle = mecha.m_217043_().m_188500_() * Mth.f_144832_;
            double r = radius * (0.35 + mecha.m_217043_().m_188500_() * 0.65);
            double x = center.f_82479_ + Math.cos(angle) * r;
            double y = center.f_82480_ + (mecha.m_217043_().m_188500_() - 0.5) * radius;
            double z = center.f_82481_ + Math.sin(angle) * r;
            // With a count of 0 the three offsets act as a motion vector scaled by the final 1.0,
            // so each flake moves 8% of its gap toward center and the cloud is drawn inward.
            level.m_8767_(ParticleTypes.f_175821_, x, y, z, 0, (center.f_82479_ - x) * 0.08, (center.f_82480_ - y) * 0.08, (center.f_82481_ - z) * 0.08, 1.0);
        }
    }

    /**
     * Emits three layered bursts at one point, each with a spread that scales with radius.
     */
    public static void snowBurst(AbstractMechaEntity mecha, Vec3 center, double radius, int count) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50127_.m_49966_()), center.f_82479_, center.f_82480_, center.f_82481_, count, radius * 0.35, radius * 0.22, radius * 0.35, 0.35);
        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_, center.f_82480_, center.f_82481_, count * 2, radius * 0.5, radius * 0.35, radius * 0.5, 0.25);
        // Math.max keeps at least 8 item particles for small counts: a count of 10 gives 8, and a
        // count of 40 gives 20.
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42452_)), center.f_82479_, center.f_82480_, center.f_82481_, Math.max(8, count / 2), radius * 0.3, radius * 0.2, radius * 0.3, 0.3);
    }

    /**
     * Fans eight rows of particles out from origin along forward, each row wider than the one
     * before, to form a cone.
     */
    public static void snowRoar(AbstractMechaEntity mecha, Vec3 origin, Vec3 forward, double length) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        // right is forward turned a quarter turn in the horizontal plane, so the points of each
        // row lie across the direction of travel. forward is not normalised here, so distances and
        // widths scale with its length.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        for (int ring = 1; ring <= 8; ring++) {
            // With length 16, ring 8 sits at distance 16 with a half-width of 0.6 + 16 × 0.32 =
            // 5.72, while ring 1 sits at distance 2 with a half-width of 1.24.
            double distance = length * ring / 8.0;
            double width = 0.6 + distance * 0.32;
            // Eleven points, from -5 to 5, span the full width on both sides of the centre line; i
            // = 0 falls on the line itself.
            for (int i = -5; i <= 5; i++) {
                Vec3 point = origin.m_82549_(forward.m_82490_(distance)).m_82549_(right.m_82490_(width * i / 5.0));
                // Math.sin of the integer index gives each point a fixed, uneven height offset
                // within ±0.4, the same on every call.
                level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_ + Math.sin(i) * 0.4, point.f_82481_, 2, 0.18, 0.18, 0.18, 0.12);
            }
        }
    }

    /**
     * Emits a fixed-size shatter. The spread is wide along world x and y but thin along z, so the
     * sheet keeps its orientation whatever way the mecha faces.
     */
    public static void frostWallBreak(AbstractMechaEntity mecha, Vec3 center) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()), center.f_82479_, center.f_82480_, center.f_82481_, 120, 3.5, 2.8, 0.8, 0.35);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 35, 3.0, 2.0, 0.5, 0.08);
    }

    /**
     * Emits three scaled bursts. Horizontal spread follows radius, while vertical spread stays
     * fixed, and the second layer is raised by 0.5.
     */
    public static void ironImpact(AbstractMechaEntity mecha, Vec3 center, double radius, int count) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50075_.m_49966_()), center.f_82479_, center.f_82480_, center.f_82481_, count, radius * 0.35, 0.7, radius * 0.35, 0.45);
        level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, count * 2, radius * 0.4, 0.9, radius * 0.4, 0.35);
        // This layer keeps a floor of 8: a count of 30 gives 10, and a count of 12 still gives 8.
        level.m_8767_(ParticleTypes.f_123777_, center.f_82479_, center.f_82480_, center.f_82481_, Math.max(8, count / 3), radius * 0.3, 0.2, radius * 0.3, 0.03);
    }

    /**
     * Builds four stacked rings of 20 item particles each, then adds one general burst over the
     * whole area.
     */
    public static void rosePulse(AbstractMechaEntity mecha, Vec3 center, double radius) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        ItemParticleOption poppy = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41940_));
        for (int ring = 0; ring < 4; ring++) {
            double y = center.f_82480_ + ring * 0.65;
            for (int i = 0; i < 20; i++) {
                // Each ring's starting angle is shifted 0.4 more than the ring below, so points on
                // neighbouring rings do not line up vertically.
                double angle = Mth.f_144832_ * i / 20.0 + ring * 0.4;
                // With radius 5, ring 0 has a radius of 1.5 at center height, and ring 3 has a
                // radius of 4.2 raised by 1.95, so the stack widens as it rises.
                double r = radius * (0.3 + ring * 0.18);
                level.m_8767_(poppy, center.f_82479_ + Math.cos(angle) * r, y, center.f_82481_ + Math.sin(angle) * r, 1, 0.0, 0.04, 0.0, 0.02);
            }
        }
        level.m_8767_(ParticleTypes.f_123748_, center.f_82479_, center.f_82480_, center.f_82481_, 35, radius * 0.5, 1.5, radius * 0.5, 0.1);
    }

    /**
     * The five mob variants with their own lift styles ignore snow and go to their matching
     * thruster. Any other variant gets the default exhaust here, where snow picks the main
     * particle.
     */
    public static void thruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward, boolean snow) {
        switch (mecha.getVariant()) {
            case VILLAGER -> villagerCoinThruster(mecha, center, backward);
            case CHICKEN -> featherLiftThruster(mecha, center, backward);
            case ZOMBIE -> decayLiftThruster(mecha, center, backward);
            case SHEEP -> woolLiftThruster(mecha, center, backward);
            case COW -> milkLiftThruster(mecha, center, backward);
            default -> {
                ServerLevel level = server(mecha);
                if (level == null) {
                    return;
                }
                ParticleOptions main = snow ? ParticleTypes.f_175821_ : ParticleTypes.f_123744_;
                level.m_8767_(main, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.6, 0.6, 0.6, 0.18);
                // The secondary puff is shifted by backward in x and z only, so its height stays
                // at center.
                level.m_8767_(ParticleTypes.f_123796_, center.f_82479_ + backward.f_82479_, center.f_82480_, center.f_82481_ + backward.f_82481_, 8, 0.7, 0.4, 0.7, 0.05);
            }
        }
    }

    /**
     * Emits a line of ten particles along the exhaust direction, then an item puff and a lower
     * secondary puff below center.
     */
    public static void snowLiftThruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 dir = safeDirection(backward);
        for (int i = 0; i < 10; i++) {
            // As i runs from 0 to 9, spread runs from -0.36 to +0.36 in steps of 0.08, which
            // centres the line on center.
            double spread = (i - 4.5) * 0.08;
            level.m_8767_(ParticleTypes.f_175821_, center.f_82479_ + dir.f_82479_ * spread, center.f_82480_, center.f_82481_ + dir.f_82481_ * spread, 1, dir.f_82479_ * 0.18, -0.38, dir.f_82481_ * 0.18, 0.05);
        }
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42452_)), center.f_82479_, center.f_82480_ - 0.35, center.f_82481_, 7, 0.45, 0.18, 0.45, 0.28);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ - 0.65, center.f_82481_, 6, 0.55, 0.16, 0.55, 0.04);
    }

    /**
     * Dispatches the same five mob variants as thruster, returning right after each call. Every
     * other variant gets three rotating rings of dust that step down and back behind the mecha.
     */
    public static void roseLiftThruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward) {
        switch (mecha.getVariant()) {
            case VILLAGER -> {
                villagerCoinThruster(mecha, center, backward);
                return;
            }
            case CHICKEN -> {
                featherLiftThruster(mecha, center, backward);
                return;
            }
            case ZOMBIE -> {
                decayLiftThruster(mecha, center, backward);
                return;
            }
            case SHEEP -> {
                woolLiftThruster(mecha, center, backward);
                return;
            }
            case COW -> {
                milkLiftThruster(mecha, center, backward);
                return;
            }
            default -> {
                ServerLevel level = server(mecha);
                if (level == null) {
                    return;
                }
                Vec3 dir = safeDirection(backward);
                for (int ring = 0; ring < 3; ring++) {
                    // The ring radii are 0.35, 0.63 and 0.91, and each ring sits 0.34 lower than
                    // the one before, forming a downward cone.
                    double radius = 0.35 + ring * 0.28;
                    double y = center.f_82480_ - ring * 0.34;
                    for (int i = 0; i < 9; i++) {
                        // Adding mecha.f_19797_ × 0.16 turns the whole pattern by 0.16 rad for
                        // each unit that value grows. The ring × 0.45 term staggers the rings
                        // against each other.
                        double angle = Mth.f_144832_ * i / 9.0 + mecha.f_19797_ * 0.16 + ring * 0.45;
                        // Each ring also trails 0.18 further along dir, so the lower rings lean
                        // away in the exhaust direction.
                        double x = center.f_82479_ + Math.cos(angle) * radius + dir.f_82479_ * ring * 0.18;
                        double z = center.f_82481_ + Math.sin(angle) * radius + dir.f_82481_ * ring * 0.18;
                        level.m_8767_(DustParticleOptions.f_123656_, x, y, z, 1, dir.f_82479_ * 0.08, -0.30, dir.f_82481_ * 0.08, 0.03);
                    }
                }
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), center.f_82479_, center.f_82480_ - 0.28, center.f_82481_, 12, 0.46, 0.30, 0.46, 0.16);
                level.m_8767_(ParticleTypes.f_123796_, center.f_82479_ + dir.f_82479_ * 0.45, center.f_82480_ - 0.72, center.f_82481_ + dir.f_82481_ * 0.45, 7, 0.62, 0.18, 0.62, 0.045);
                level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_ - 0.25, center.f_82481_, 5, 0.45, 0.25, 0.45, 0.08);
            }
        }
    }

    /**
     * Emits three layers, each placed lower and further along dir than the last: item particles,
     * then an accent layer, then a secondary layer.
     */
    public static void villagerCoinThruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        // safeDirection returns unit length, or (0,0,1) when backward is close to zero, so offsets
        // such as dir × 0.4 are fixed distances whatever the caller's speed.
        Vec3 dir = safeDirection(backward);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_)), center.f_82479_, center.f_82480_ - 0.25, center.f_82481_, 12, 0.48, 0.24, 0.48, 0.30);
        level.m_8767_(ParticleTypes.f_123748_, center.f_82479_ + dir.f_82479_ * 0.4, center.f_82480_ - 0.55, center.f_82481_ + dir.f_82481_ * 0.4, 8, 0.52, 0.16, 0.52, 0.06);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_ + dir.f_82479_ * 0.7, center.f_82480_ - 0.72, center.f_82481_ + dir.f_82481_ * 0.7, 6, 0.60, 0.18, 0.60, 0.05);
    }

    /**
     * Follows the same layered pattern as villagerCoinThruster, using a secondary cloud, a spread
     * of flakes and an item particle.
     */
    public static void featherLiftThruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 dir = safeDirection(backward);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ - 0.25, center.f_82481_, 12, 0.70, 0.22, 0.70, 0.09);
        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_ + dir.f_82479_ * 0.35, center.f_82480_ - 0.52, center.f_82481_ + dir.f_82481_ * 0.35, 16, 0.75, 0.20, 0.75, 0.18);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42402_)), center.f_82479_, center.f_82480_ - 0.34, center.f_82481_, 6, 0.60, 0.16, 0.60, 0.14);
    }

    /**
     * Follows the same layered pattern, with the item particle layer on top and two accent layers
     * offset further back along dir.
     */
    public static void decayLiftThruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 dir = safeDirection(backward);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_)), center.f_82479_, center.f_82480_ - 0.25, center.f_82481_, 9, 0.48, 0.22, 0.48, 0.22);
        level.m_8767_(ParticleTypes.f_123770_, center.f_82479_ + dir.f_82479_ * 0.45, center.f_82480_ - 0.55, center.f_82481_ + dir.f_82481_ * 0.45, 13, 0.58, 0.20, 0.58, 0.12);
        level.m_8767_(ParticleTypes.f_123777_, center.f_82479_ + dir.f_82479_ * 0.65, center.f_82480_ - 0.70, center.f_82481_ + dir.f_82481_ * 0.65, 5, 0.42, 0.12, 0.42, 0.03);
    }

    /**
     * Follows the same layered pattern, with the top layer raised to 0.15 below center so it sits
     * above the other two.
     */
    public static void woolLiftThruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 dir = safeDirection(backward);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_)), center.f_82479_, center.f_82480_ - 0.25, center.f_82481_, 8, 0.52, 0.18, 0.52, 0.16);
        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_ + dir.f_82479_ * 0.30, center.f_82480_ - 0.50, center.f_82481_ + dir.f_82481_ * 0.30, 12, 0.62, 0.20, 0.62, 0.13);
        level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_ - 0.15, center.f_82481_, 7, 0.48, 0.28, 0.48, 0.16);
    }

    /**
     * Follows the same layered pattern, with a block-particle layer placed lowest and furthest
     * back along dir.
     */
    public static void milkLiftThruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 dir = safeDirection(backward);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ - 0.28, center.f_82481_, 16, 0.58, 0.20, 0.58, 0.12);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42455_)), center.f_82479_ + dir.f_82479_ * 0.28, center.f_82480_ - 0.40, center.f_82481_ + dir.f_82481_ * 0.28, 5, 0.45, 0.15, 0.45, 0.10);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50106_.m_49966_()), center.f_82479_ + dir.f_82479_ * 0.55, center.f_82480_ - 0.62, center.f_82481_ + dir.f_82481_ * 0.55, 7, 0.50, 0.14, 0.50, 0.12);
    }

    /**
     * Drops 80 flakes over a disc of the given radius around the mecha's m_20182_() position. On
     * some calls it also adds a wide ground burst.
     */
    public static void eternalSnowfield(AbstractMechaEntity mecha, double radius) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 center = mecha.m_20182_();
        for (int i = 0; i < 80; i++) {
            double angle = mecha.m_217043_().m_188500_() * Mth.f_144832_;
            // Taking the square root of the draw spreads flakes evenly over the disc's area. Using
            // the draw directly would crowd them toward the middle.
            double r = Math.sqrt(mecha.m_217043_().m_188500_()) * radius;
            double x = center.f_82479_ + Math.cos(angle) * r;
            double z = center.f_82481_ + Math.sin(angle) * r;
            // Flakes start between 2 and 24 above the mecha, depending on the draw.
            double y = center.f_82480_ + 2.0 + mecha.m_217043_().m_188500_() * 22.0;
            level.m_8767_(ParticleTypes.f_175821_, x, y, z, 1, 0.08, -0.45, 0.08, 0.02);
        }
        // The ground burst fires only when mecha.f_19797_ is a multiple of 20; on every other call
        // only the falling flakes appear.
        if (mecha.f_19797_ % 20 == 0) {
            // The block position is taken 0.2 below the mecha, and the particles are placed at
            // that block's centre in x and z.
            BlockPos ground = BlockPos.m_274561_(center.f_82479_, center.f_82480_ - 0.2, center.f_82481_);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50568_.m_49966_()), ground.m_123341_() + 0.5, ground.m_123342_() + 0.2, ground.m_123343_() + 0.5, 60, radius * 0.65, 0.15, radius * 0.65, 0.03);
        }
    }

    /**
     * Routes the five mob-frame variants to their own styling through hitConfirmByVariant. Other
     * variants get iron sparks, sounds and a shake centred on the target's box.
     */
    public static void hitConfirmIron(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        if (isMobFrame(mecha.getVariant())) {
            hitConfirmByVariant(mecha, target, heavy);
            return;
        }
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 26 : 12, 0.4, 0.4, 0.4, 0.3);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50075_.m_49966_()), c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 16 : 6, 0.3, 0.35, 0.3, 0.32);
        // Pitch is 0.85 plus a draw scaled by 0.25, so a draw of 0.4 gives 0.95.
        float pitch = 0.85F + mecha.m_217043_().m_188501_() * 0.25F;
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12008_, SoundSource.HOSTILE, heavy ? 1.4F : 1.0F, pitch);
        if (heavy) {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.6F, 1.6F);
        }
        // The shake lasts 12 ticks on heavy hits and 5 otherwise, and it only applies when the
        // target is itself a mecha.
        shakeTarget(target, heavy ? 12 : 5);
    }

    /**
     * This is the snow counterpart of hitConfirmIron, with the same mob-frame reroute and
     * different counts, sounds and shake lengths.
     */
    public static void hitConfirmSnow(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        if (isMobFrame(mecha.getVariant())) {
            hitConfirmByVariant(mecha, target, heavy);
            return;
        }
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_175821_, c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 30 : 14, 0.4, 0.4, 0.4, 0.22);
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 10 : 4, 0.3, 0.3, 0.3, 0.2);
        float pitch = 0.9F + mecha.m_217043_().m_188501_() * 0.25F;
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12478_, SoundSource.HOSTILE, heavy ? 1.4F : 1.0F, pitch);
        if (heavy) {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 0.8F, 0.7F);
        }
        shakeTarget(target, heavy ? 11 : 4);
    }

    /**
     * A generic mob mecha reports its definition's profile. Other mechas return their variant name
     * in lower case, so SHEEP gives "sheep", which matches the style keys, while PLATFORM gives
     * "platform", which falls to each default branch.
     */
    public static String visualProfile(AbstractMechaEntity mecha) {
        if (mecha instanceof GenericMobMechaEntity generic) return generic.definition().visualProfile();
        return mecha.getVariant().name().toLowerCase(Locale.ROOT);
    }

    public static void hitConfirmByVariant(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        hitConfirmByStyle(mecha, target, heavy, visualProfile(mecha));
    }

    /**
     * A generic mob mecha is passed to VisualEffectResolver and style is ignored. Every other
     * mecha gets a shared impact pass, sized 2.4 when heavy and 1.2 otherwise, and then the
     * routine its style selects.
     */
    public static void hitConfirmByStyle(AbstractMechaEntity mecha, LivingEntity target, boolean heavy, String style) {
        if (mecha instanceof GenericMobMechaEntity generic) { VisualEffectResolver.hit(mecha, target, heavy, generic.definition().visual()); return; }
        MechaAdvancedVfx.impact(mecha, target.m_20191_().m_82399_(), heavy ? 2.4 : 1.2, heavy);
        // A null style becomes "generic", and lowercasing with Locale.ROOT lets "Wool" match
        // "wool". Unmatched styles fall to iron. The keyword groups here must stay in step with
        // liftThrusterByStyle, profileItemParticle and profileAccentParticle.
        switch (style == null ? "generic" : style.toLowerCase(Locale.ROOT)) {
            case "villager", "emerald", "trade" -> hitConfirmVillager(mecha, target, heavy);
            case "chicken", "egg", "feather", "yolk" -> hitConfirmChicken(mecha, target, heavy);
            case "zombie", "decay", "rotten" -> hitConfirmZombie(mecha, target, heavy);
            case "sheep", "wool", "yarn" -> hitConfirmSheep(mecha, target, heavy);
            case "cow", "milk", "beef", "bell" -> hitConfirmCow(mecha, target, heavy);
            // For a mob-frame variant, the snow and iron routines reroute once more, through
            // hitConfirmByVariant, to the variant's own style.
            case "snow", "frost", "ice" -> hitConfirmSnow(mecha, target, heavy);
            case "iron", "steel", "rose" -> hitConfirmIron(mecha, target, heavy);
            default -> hitConfirmIron(mecha, target, heavy);
        }
    }

    /**
     * Works like hitConfirmByStyle: a generic mob mecha goes to VisualEffectResolver, and any
     * other mecha gets a shared thrust pass and then the thruster its style selects.
     */
    public static void liftThrusterByStyle(AbstractMechaEntity mecha, Vec3 center, Vec3 backward, String style) {
        if (mecha instanceof GenericMobMechaEntity generic) { VisualEffectResolver.thruster(mecha, center, backward, generic.definition().visual()); return; }
        MechaAdvancedVfx.thrust(mecha, center, backward, false);
        switch (style == null ? "generic" : style.toLowerCase(Locale.ROOT)) {
            case "villager", "emerald", "trade" -> villagerCoinThruster(mecha, center, backward);
            case "chicken", "egg", "feather", "yolk" -> featherLiftThruster(mecha, center, backward);
            case "zombie", "decay", "rotten" -> decayLiftThruster(mecha, center, backward);
            case "sheep", "wool", "yarn" -> woolLiftThruster(mecha, center, backward);
            case "cow", "milk", "beef", "bell" -> milkLiftThruster(mecha, center, backward);
            case "snow", "frost", "ice" -> snowLiftThruster(mecha, center, backward);
            // There is no iron case here, so unmatched styles go to roseLiftThruster, which still
            // picks a mob variant's own thruster.
            default -> roseLiftThruster(mecha, center, backward);
        }
    }

    /**
     * Emits an item burst and an accent burst, adds a block burst and a second sound on heavy
     * hits, and then shakes a mecha target.
     */
    public static void hitConfirmVillager(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_)), c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 24 : 11, 0.42, 0.38, 0.42, 0.28);
        level.m_8767_(ParticleTypes.f_123748_, c.f_82479_, c.f_82480_ + 0.25, c.f_82481_, heavy ? 15 : 6, 0.38, 0.35, 0.38, 0.12);
        if (heavy) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_()), c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.34, 0.32, 0.34, 0.24);
        }
        // The addition binds before the ternary, so heavy hits use a fixed pitch of 0.62, and only
        // light hits get 0.92 plus a draw scaled by 0.12.
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12507_, SoundSource.HOSTILE, heavy ? 1.55F : 1.05F, heavy ? 0.62F : 0.92F + mecha.m_217043_().m_188501_() * 0.12F);
        if (heavy) {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.55F, 1.75F);
        }
        shakeTarget(target, heavy ? 12 : 5);
    }

    /**
     * Emits three particle layers. Unlike the villager, zombie and cow hits, the random pitch term
     * applies to light and heavy hits alike.
     */
    public static void hitConfirmChicken(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42521_)), c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 22 : 10, 0.42, 0.35, 0.42, 0.27);
        level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 18 : 8, 0.42, 0.38, 0.42, 0.12);
        level.m_8767_(ParticleTypes.f_175821_, c.f_82479_, c.f_82480_ + 0.35, c.f_82481_, heavy ? 14 : 6, 0.38, 0.42, 0.38, 0.14);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11753_, SoundSource.HOSTILE, heavy ? 1.6F : 1.1F, 0.72F + mecha.m_217043_().m_188501_() * 0.25F);
        if (heavy) {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11752_, SoundSource.HOSTILE, 1.0F, 0.58F);
        }
        shakeTarget(target, heavy ? 10 : 4);
    }

    /**
     * Emits three particle layers, with a fixed low pitch of 0.48 on heavy hits and a second sound
     * at that same pitch.
     */
    public static void hitConfirmZombie(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_)), c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 22 : 10, 0.38, 0.36, 0.38, 0.25);
        level.m_8767_(ParticleTypes.f_123770_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, heavy ? 24 : 10, 0.50, 0.48, 0.50, 0.16);
        level.m_8767_(ParticleTypes.f_123777_, c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 10 : 4, 0.30, 0.35, 0.30, 0.04);
        // As in hitConfirmVillager, only the light-hit pitch is randomised; heavy hits stay at
        // 0.48.
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12608_, SoundSource.HOSTILE, heavy ? 1.65F : 1.10F, heavy ? 0.48F : 0.72F + mecha.m_217043_().m_188501_() * 0.15F);
        if (heavy) {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12616_, SoundSource.HOSTILE, 0.75F, 0.48F);
        }
        shakeTarget(target, heavy ? 13 : 5);
    }

    /**
     * Emits item particles and flakes, plus an extra layer when heavy. The random pitch applies to
     * both weights.
     */
    public static void hitConfirmSheep(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_)), c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 22 : 9, 0.40, 0.38, 0.40, 0.23);
        level.m_8767_(ParticleTypes.f_175821_, c.f_82479_, c.f_82480_ + 0.15, c.f_82481_, heavy ? 25 : 11, 0.48, 0.45, 0.48, 0.15);
        if (heavy) {
            level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 9, 0.34, 0.36, 0.34, 0.18);
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12343_, SoundSource.HOSTILE, heavy ? 1.50F : 1.05F, 0.72F + mecha.m_217043_().m_188501_() * 0.22F);
        if (heavy) {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12344_, SoundSource.HOSTILE, 0.90F, 0.62F);
        }
        shakeTarget(target, heavy ? 11 : 4);
    }

    /**
     * Emits item, secondary and block layers raised slightly above the box centre, with a fixed
     * pitch of 0.58 on heavy hits.
     */
    public static void hitConfirmCow(AbstractMechaEntity mecha, LivingEntity target, boolean heavy) {
        ServerLevel level = server(mecha);
        if (level == null) {
            return;
        }
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42455_)), c.f_82479_, c.f_82480_ + 0.15, c.f_82481_, heavy ? 16 : 7, 0.38, 0.42, 0.38, 0.18);
        level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 22 : 10, 0.48, 0.40, 0.48, 0.14);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50106_.m_49966_()), c.f_82479_, c.f_82480_, c.f_82481_, heavy ? 15 : 6, 0.38, 0.35, 0.38, 0.24);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11832_, SoundSource.HOSTILE, heavy ? 1.65F : 1.10F, heavy ? 0.58F : 0.78F + mecha.m_217043_().m_188501_() * 0.18F);
        if (heavy) {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11781_, SoundSource.HOSTILE, 0.80F, 0.72F);
        }
        shakeTarget(target, heavy ? 13 : 5);
    }

    /**
     * Uses visualProfile as the style, so a non-generic mecha's variant name picks its particles.
     */
    public static void mobImpactBurst(AbstractMechaEntity mecha, Vec3 center, double radius, int count, boolean heavy) {
        mobImpactBurstByStyle(mecha, center, radius, count, heavy, visualProfile(mecha));
    }

    /**
     * A generic mob mecha goes straight to VisualEffectResolver. Any other mecha gets a level
     * check, an impact pass, and main and accent bursts from the profile helpers.
     */
    public static void mobImpactBurstByStyle(AbstractMechaEntity mecha, Vec3 center, double radius, int count, boolean heavy, String style) {
        if (mecha instanceof GenericMobMechaEntity generic) { VisualEffectResolver.burst(mecha, center, radius, count, heavy, generic.definition().visual()); return; }
        ServerLevel level = server(mecha);
        if (level == null) return;
        // The impact size is at least 1.0: radius 1 gives 1.0, and radius 4 gives 2.2.
        MechaAdvancedVfx.impact(mecha, center, Math.max(1.0, radius * 0.55), heavy);
        ParticleOptions main = profileItemParticle(style); ParticleOptions accent = profileAccentParticle(style);
        level.m_8767_(main, center.f_82479_, center.f_82480_ + 0.25, center.f_82481_, count, radius * 0.34, radius * 0.20, radius * 0.34, heavy ? 0.24 : 0.14);
        // The accent burst keeps at least 6 particles: a count of 12 gives 6, and a count of 30
        // gives 10.
        level.m_8767_(accent, center.f_82479_, center.f_82480_ + 0.45, center.f_82481_, Math.max(6, count / 3), radius * 0.28, radius * 0.18, radius * 0.28, 0.10);
        // Heavy hits add two outward rings. Ring 0 is raised 0.2 with radius × 0.55 and 16 points;
        // ring 1 is raised 0.52 with radius × 0.87 and 22 points.
        if (heavy) for (int ringIndex = 0; ringIndex < 2; ringIndex++) ring(level, center.m_82520_(0.0, 0.2 + ringIndex * 0.32, 0.0), main, radius * (0.55 + ringIndex * 0.32), 16 + ringIndex * 6, 0.04);
    }

    /**
     * Emits two fixed-count bursts whose spread scales with radius.
     */
    public static void featherStormBurst(AbstractMechaEntity mecha, Vec3 center, double radius) {
        ServerLevel level = server(mecha); if (level == null) return;
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42402_)), center.f_82479_, center.f_82480_, center.f_82481_, 34, radius * 0.38, radius * 0.28, radius * 0.38, 0.22);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 22, radius * 0.34, radius * 0.24, radius * 0.34, 0.12);
    }

    /**
     * Emits five puffs along forward, each wider than the last, using a particle chosen by skill.
     * Three skills also add a closing cloud near the far end.
     */
    public static void mobConeStream(AbstractMechaEntity mecha, MechaSkill skill, Vec3 origin, Vec3 forward, int tick) {
        ServerLevel level = server(mecha); if (level == null) return;
        Vec3 dir = safeDirection(forward);
        // Skills that are not listed fall back to the mecha variant's item particle.
        ParticleOptions material = switch (skill) {
            case YOLK_SPRAY -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42521_));
            case STENCH_BREATH -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_));
            case LIQUID_WOOL_JET -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_));
            case CUD_BLIND -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42405_));
            case BLEAT_SONIC -> ParticleTypes.f_175830_;
            case MOO_SONIC -> ParticleTypes.f_123797_;
            default -> variantItemParticle(mecha.getVariant());
        };
        for (int step = 1; step <= 5; step++) {
            // Steps 1 to 5 give distances from 2.4 to 12 and widths from 0.38 to 1.18, and the
            // vertical spread is 0.55 of the width.
            double distance = step * 2.4; double width = 0.18 + step * 0.20; Vec3 point = origin.m_82549_(dir.m_82490_(distance));
            level.m_8767_(material, point.f_82479_, point.f_82480_, point.f_82481_, 4, width, width * 0.55, width, 0.08);
        }
        // The closing cloud sits at 7.0 for one skill and 6.5 for the other two, well inside the
        // 12 reached by the last puff.
        if (skill == MechaSkill.YOLK_SPRAY) { Vec3 point = origin.m_82549_(dir.m_82490_(7.0)); level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 8, 0.65, 0.35, 0.65, 0.06); }
        else if (skill == MechaSkill.STENCH_BREATH) { Vec3 point = origin.m_82549_(dir.m_82490_(6.5)); level.m_8767_(ParticleTypes.f_123770_, point.f_82479_, point.f_82480_, point.f_82481_, 12, 0.8, 0.5, 0.8, 0.09); }
        else if (skill == MechaSkill.LIQUID_WOOL_JET) { Vec3 point = origin.m_82549_(dir.m_82490_(6.5)); level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_, 10, 0.7, 0.45, 0.7, 0.07); }
    }

    /**
     * Runs only on even ticks from 2 to 10, or from 2 to 24 when ultimate. Tick 0, odd ticks and
     * later ticks do nothing.
     */
    public static void mobSkillWindup(AbstractMechaEntity mecha, int tick, boolean ultimate) {
        if (tick < 1 || tick > (ultimate ? 24 : 10) || tick % 2 != 0) return;
        ServerLevel level = server(mecha); if (level == null) return;
        // The ring grows with tick: an ultimate at tick 24 reaches 1.8 + 4.32 = 6.12, and a normal
        // windup at tick 10 reaches 2.8.
        double radius = 1.8 + tick * (ultimate ? 0.18 : 0.10); ParticleOptions item = variantItemParticle(mecha.getVariant());
        ring(level, mecha.m_20182_().m_82520_(0.0, 7.5, 0.0), item, radius, ultimate ? 18 : 10, 0.03);
        // Ultimates also spray the variant's accent particle 8 above the mecha's m_20186_()
        // height, with a spread tied to the current ring radius.
        if (ultimate) level.m_8767_(variantAccentParticle(mecha.getVariant()), mecha.m_20185_(), mecha.m_20186_() + 8.0, mecha.m_20189_(), 8, radius * 0.32, 0.8, radius * 0.32, 0.08);
    }

    /**
     * Runs in two phases: an expanding overhead ring early on, then repeated ground rings from
     * tick 36.
     */
    public static void economicBubbleSignature(AbstractMechaEntity mecha, int tick) {
        ServerLevel level = server(mecha); if (level == null) return; Vec3 center = mecha.m_20182_().m_82520_(0.0, 7.0, 0.0);
        // Fires on every third tick up to 30, and tick 0 also qualifies. The radius grows from 2.0
        // at tick 0 to 6.8 at tick 30.
        if (tick <= 30 && tick % 3 == 0) ring(level, center, new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_)), 2.0 + tick * 0.16, 18, 0.05);
        // The local int ring does not clash with the ring method, because Java keeps variable and
        // method names apart. The three rings have radii 5, 8 and 11 at heights 0.4, 0.95 and 1.5,
        // and only the top one uses the block particle.
        if (tick >= 36 && tick % 12 == 0) for (int ring = 0; ring < 3; ring++) ring(level, mecha.m_20182_().m_82520_(0.0, 0.4 + ring * 0.55, 0.0), ring == 2 ? new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_()) : new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_)), 5.0 + ring * 3.0, 24, 0.07);
    }

    /**
     * Emits an expanding overhead ring with a cloud on every third tick up to 28, then a single
     * four-ring ground burst.
     */
    public static void familyBucketSignature(AbstractMechaEntity mecha, int tick) {
        ServerLevel level = server(mecha); if (level == null) return; Vec3 center = mecha.m_20182_().m_82520_(0.0, 7.5, 0.0);
        // The cloud's horizontal spread grows by 0.05 per tick, from 1.0 at tick 0 to 2.4 at tick
        // 28.
        if (tick <= 28 && tick % 3 == 0) { ring(level, center, new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42521_)), 1.8 + tick * 0.17, 16, 0.04); level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 1.0 + tick * 0.05, 0.5, 1.0 + tick * 0.05, 0.08); }
        // Only tick 90 exactly triggers this burst, with radii 4.0, 6.6, 9.2 and 11.8.
        if (tick == 90) for (int ring = 0; ring < 4; ring++) ring(level, mecha.m_20182_().m_82520_(0.0, 0.3 + ring * 0.45, 0.0), new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42582_)), 4.0 + ring * 2.6, 20, 0.10);
    }

    /**
     * Runs the early phase every third tick up to 34, then repeated ground rings from tick 40.
     */
    public static void zombieApocalypseSignature(AbstractMechaEntity mecha, int tick) {
        ServerLevel level = server(mecha); if (level == null) return; Vec3 center = mecha.m_20182_().m_82520_(0.0, 6.5, 0.0);
        // A vertical speed of -0.02 makes this ring drift downward, unlike the other signatures.
        if (tick <= 34 && tick % 3 == 0) { ring(level, center, new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_)), 2.0 + tick * 0.15, 17, -0.02); level.m_8767_(ParticleTypes.f_123770_, center.f_82479_, center.f_82480_, center.f_82481_, 10, 1.0 + tick * 0.04, 0.8, 1.0 + tick * 0.04, 0.09); }
        // Fires at ticks 40, 50 and so on. The middle ring uses a plain particle in place of the
        // item particle, and the radii are 5, 8.5 and 12.
        if (tick >= 40 && tick % 10 == 0) for (int ring = 0; ring < 3; ring++) ring(level, mecha.m_20182_().m_82520_(0.0, 0.3 + ring * 0.60, 0.0), ring == 1 ? ParticleTypes.f_123770_ : new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_)), 5.0 + ring * 3.5, 22, 0.03);
    }

    /**
     * Builds a rising, widening spiral of rings on even ticks up to 26, then stacked column rings
     * from tick 32.
     */
    public static void woolTornadoSignature(AbstractMechaEntity mecha, int tick) {
        ServerLevel level = server(mecha); if (level == null) return; Vec3 center = mecha.m_20182_();
        // Both the radius and the height grow with tick: at tick 26 the ring has a radius of 5.76
        // and sits 5.08 above the mecha.
        if (tick <= 26 && tick % 2 == 0) { double radius = 1.6 + tick * 0.16; ring(level, center.m_82520_(0.0, 3.0 + tick * 0.08, 0.0), new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_)), radius, 16, 0.12); level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_ + 5.0, center.f_82481_, 6, radius * 0.35, 1.0, radius * 0.35, 0.14); }
        // Since 30 is not a multiple of 8, the first column fires at tick 32. The four rings
        // alternate particles between even and odd indices.
        if (tick >= 30 && tick % 8 == 0) for (int ring = 0; ring < 4; ring++) ring(level, center.m_82520_(0.0, 2.0 + ring * 2.2, 0.0), ring % 2 == 0 ? ParticleTypes.f_175821_ : new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_)), 4.0 + ring * 1.2, 18, 0.18);
    }

    /**
     * Emits an expanding overhead ring with block particles on every third tick up to 34, then
     * ground rings every 14 ticks from 42.
     */
    public static void beefFeastSignature(AbstractMechaEntity mecha, int tick) {
        ServerLevel level = server(mecha); if (level == null) return; Vec3 center = mecha.m_20182_().m_82520_(0.0, 7.0, 0.0);
        if (tick <= 34 && tick % 3 == 0) { ring(level, center, new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42455_)), 2.0 + tick * 0.15, 16, 0.04); level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50106_.m_49966_()), center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.8 + tick * 0.04, 0.6, 0.8 + tick * 0.04, 0.08); }
        // Fires at ticks 42, 56, 70 and so on, with radii 5.0, 8.2 and 11.4.
        if (tick >= 42 && tick % 14 == 0) for (int ring = 0; ring < 3; ring++) ring(level, mecha.m_20182_().m_82520_(0.0, 0.4 + ring * 0.5, 0.0), new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42580_)), 5.0 + ring * 3.2, 22, 0.08);
    }

    /**
     * Draws a dotted line of particles from origin along direction for the given length, with
     * accent points at regular intervals.
     */
    public static void platformBeam(AbstractMechaEntity mecha, Vec3 origin, Vec3 direction, double length, int count) {
        ServerLevel level = server(mecha); if (level == null) return; Vec3 forward = safeDirection(direction);
        // A generic mob mecha resolves both particles from its definition through
        // VisualEffectResolver.particle, which is given fallbacks. Any other mecha uses the style
        // helpers with its visualProfile.
        ParticleOptions main = mecha instanceof GenericMobMechaEntity generic ? VisualEffectResolver.particle(generic.definition().visual().hitParticle(), ParticleTypes.f_123797_) : profileItemParticle(visualProfile(mecha));
        ParticleOptions accent = mecha instanceof GenericMobMechaEntity generic ? VisualEffectResolver.particle(generic.definition().visual().criticalParticle(), ParticleTypes.f_123810_) : profileAccentParticle(visualProfile(mecha));
        // There are at least 6 segments, and both ends are included. A count of 10 gives 11 points
        // spaced length/10 apart, with 2-particle accents at indices 0, 4 and 8.
        int points = Math.max(6, count); for (int index = 0; index <= points; index++) { double distance = length * index / points; Vec3 point = origin.m_82549_(forward.m_82490_(distance)); level.m_8767_(index % 4 == 0 ? accent : main, point.f_82479_, point.f_82480_, point.f_82481_, index % 4 == 0 ? 2 : 1, 0.04, 0.04, 0.04, 0.01); }
    }

    /**
     * The five variants listed here are the ones with their own hit and lift styles, so they match
     * the cases that thruster and roseLiftThruster dispatch.
     */
    private static boolean isMobFrame(MechaVariant variant) {
        return variant == MechaVariant.VILLAGER
            || variant == MechaVariant.CHICKEN
            || variant == MechaVariant.ZOMBIE
            || variant == MechaVariant.SHEEP
            || variant == MechaVariant.COW;
    }

    /**
     * Maps each style keyword group to its item particle. A null or unmatched style gets the
     * default particle.
     */
    private static ParticleOptions profileItemParticle(String style) {
        return switch (style == null ? "generic" : style.toLowerCase(Locale.ROOT)) {
            case "villager", "emerald", "trade" -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_));
            case "chicken", "egg", "feather", "yolk" -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42521_));
            case "zombie", "decay", "rotten" -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_));
            case "sheep", "wool", "yarn" -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_));
            case "cow", "milk", "beef", "bell" -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42455_));
            case "snow", "frost", "ice" -> ParticleTypes.f_175821_;
            default -> ParticleTypes.f_123797_;
        };
    }

    /**
     * Maps the same keyword groups to accent particles; chicken and cow share one.
     */
    private static ParticleOptions profileAccentParticle(String style) {
        return switch (style == null ? "generic" : style.toLowerCase(Locale.ROOT)) {
            case "villager", "emerald", "trade" -> ParticleTypes.f_123748_;
            case "chicken", "egg", "feather", "yolk" -> ParticleTypes.f_123796_;
            case "zombie", "decay", "rotten" -> ParticleTypes.f_123770_;
            case "sheep", "wool", "yarn" -> ParticleTypes.f_175830_;
            case "cow", "milk", "beef", "bell" -> ParticleTypes.f_123796_;
            case "snow", "frost", "ice" -> ParticleTypes.f_175821_;
            default -> ParticleTypes.f_123797_;
        };
    }

    /**
     * This switch has no default, so it must name every MechaVariant constant. A new constant will
     * not compile until it is added here and in variantAccentParticle.
     */
    private static ParticleOptions variantItemParticle(MechaVariant variant) {
        return switch (variant) {
            case VILLAGER -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42616_));
            case CHICKEN -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42521_));
            case ZOMBIE -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42583_));
            case SHEEP -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41870_));
            case COW -> new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42455_));
            case SNOW -> ParticleTypes.f_175821_;
            case IRON, PLATFORM -> ParticleTypes.f_123797_;
        };
    }

    private static ParticleOptions variantAccentParticle(MechaVariant variant) {
        return switch (variant) {
            case VILLAGER -> ParticleTypes.f_123748_;
            case CHICKEN -> ParticleTypes.f_123796_;
            case ZOMBIE -> ParticleTypes.f_123770_;
            case SHEEP -> ParticleTypes.f_175830_;
            case COW -> ParticleTypes.f_123796_;
            case SNOW -> ParticleTypes.f_175821_;
            case IRON, PLATFORM -> ParticleTypes.f_123797_;
        };
    }

    /**
     * Places points evenly around a horizontal circle, starting at angle 0. With a count of 0,
     * each point moves outward at 0.03 and vertically at verticalSpeed.
     */
    private static void ring(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points, double verticalSpeed) {
        for (int i = 0; i < points; i++) {
            double angle = Mth.f_144832_ * i / Math.max(1, points);
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_, center.f_82481_ + Math.sin(angle) * radius, 0, Math.cos(angle) * 0.03, verticalSpeed, Math.sin(angle) * 0.03, 1.0);
        }
    }

    /**
     * Returns (0,0,1) when the vector's m_82556_() is below 1.0E-6, otherwise m_82541_() of the
     * vector. This stops a zero backward or forward from collapsing every offset to the centre.
     */
    private static Vec3 safeDirection(Vec3 direction) {
        return direction.m_82556_() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : direction.m_82541_();
    }

    /**
     * Targets that are not mechas get the particles and sounds but no shake.
     */
    private static void shakeTarget(LivingEntity target, int ticks) {
        if (target instanceof AbstractMechaEntity targetMecha) {
            targetMecha.triggerShake(ticks);
        }
    }

    /**
     * Returns null for any level that is not a ServerLevel, which makes each emitter that checks
     * it do nothing there.
     */
    private static ServerLevel server(AbstractMechaEntity mecha) {
        return mecha.m_9236_() instanceof ServerLevel level ? level : null;
    }

    private MechaEffectEmitter() {
    }
}
