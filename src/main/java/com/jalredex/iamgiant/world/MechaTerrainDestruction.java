/*
 * Removes blocks around a mecha and returns 0 at once when the level's f_46443_ flag is set. Each
 * public method shapes a probe region: a forward sweep, an overhead slab, the body footprint, one
 * sphere, or a line of spheres. The boxes go to breakBox and the spheres to blast, and both stop
 * at budget and return how many blocks they replaced with Blocks.f_50016_. breakable decides each
 * block: an excluded set never breaks, and the vegetation, leaves and wood groups break freely.
 * Other blocks need MechaConfig.ALLOW_TERRAIN_DAMAGE and a destroy time no higher than the
 * hardness.
 */
package com.jalredex.iamgiant.world;

import com.jalredex.iamgiant.combat.MechaAdvancedVfx;
import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MechaTerrainDestruction {
    private MechaTerrainDestruction() {}

    public static int clearMovement(AbstractMechaEntity mecha, Vec3 desired, double hardness, int budget) {
        if (mecha.m_9236_().f_46443_ || desired.m_82556_() < 1.0E-7) {
            return 0;
        }
        Vec3 unit = desired.m_82541_();
        // The probe length grows with m_20205_() and desired.m_82553_() but never drops below
        // 1.75: values of 4 and 0.5 give max(1.75, 1.2 + 0.725) = 1.925.
        double reach = Math.max(1.75, mecha.m_20205_() * 0.30 + desired.m_82553_() * 1.45);
        AABB base = mecha.m_20191_();
        // Sweep from the current box to the box moved ahead
        AABB probe = base.m_82367_(base.m_82383_(unit.m_82490_(reach)));
        // The sweep's lower y bound is raised by 0.10 and its upper bound lowered by 0.02;
        // m_82377_ then gets 0.70 for x and z and 0 for y.
        probe = new AABB(probe.f_82288_, probe.f_82289_ + 0.10, probe.f_82290_, probe.f_82291_, probe.f_82292_ - 0.02, probe.f_82293_).m_82377_(0.70, 0.0, 0.70);
        return breakBox(mecha, probe, hardness, budget, false);
    }

    public static int clearVertical(AbstractMechaEntity mecha, double climb, double hardness, int budget) {
        if (mecha.m_9236_().f_46443_ || climb <= 0.0) {
            return 0;
        }
        AABB box = mecha.m_20191_();
        AABB probe = box.m_82367_(box.m_82386_(0.0, climb + 0.20, 0.0));
        // The lower y bound is reset to 0.15 below the body's upper y bound, so only the top slice
        // of the body and the space above it are probed, and x and z are pulled in by 0.08 on each
        // side.
        probe = new AABB(probe.f_82288_ + 0.08, box.f_82292_ - 0.15, probe.f_82290_ + 0.08,
                probe.f_82291_ - 0.08, probe.f_82292_, probe.f_82293_ - 0.08);
        return breakBox(mecha, probe, hardness, budget, false);
    }

    public static int clearDeployment(AbstractMechaEntity mecha, int budget) {
        if (mecha.m_9236_().f_46443_) {
            return 0;
        }
        AABB body = mecha.m_20191_();
        AABB footprint = new AABB(body.f_82288_ + 0.06, body.f_82289_ + 0.12, body.f_82290_ + 0.06,
                body.f_82291_ - 0.06, body.f_82292_ - 0.04, body.f_82293_ - 0.06);
        // With deploymentClearingOnly set, only the vegetation, leaves and wood groups break and
        // ALLOW_TERRAIN_DAMAGE is ignored. The 8.0 hardness therefore only keeps the heavy flag
        // false, since 8 < 10.
        return breakBox(mecha, footprint, 8.0, budget, true);
    }

    public static int blast(AbstractMechaEntity mecha, Vec3 center, double radius, double hardness, int budget) {
        if (mecha.m_9236_().f_46443_ || !MechaConfig.ALLOW_TERRAIN_DAMAGE.get() || radius <= 0.0) {
            return 0;
        }
        // The loop walks the block cube around the sphere and skips each position whose
        // Vec3.m_82512_ point is farther than radius from center.
        AABB box = new AABB(center, center).m_82400_(radius);
        Level level = mecha.m_9236_();
        int changed = 0;
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            if (changed >= budget) {
                break;
            }
            if (Vec3.m_82512_(pos).m_82557_(center) > radius * radius) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            double distance = Math.sqrt(Vec3.m_82512_(pos).m_82557_(center));
            // Hardness fades with distance but keeps at least 34 percent of its value, and
            // effective never falls below 2.5. With radius 4 and hardness 10, a block at distance
            // 1 gets 7.5, and one at distance 3 gets max(2.5, 3.4) = 3.4.
            double falloff = Math.max(0.34, 1.0 - distance / radius);
            double effective = Math.max(2.5, hardness * falloff);
            if (breakable(level, pos, state, effective, false)) {
                // The first 18 breaks show effects, then only every eighth (changed 24, 32, ...);
                // heavy follows the unscaled hardness.
                breakOne(mecha, pos, state, changed < 18 || (changed & 7) == 0, hardness >= 10.0);
                changed++;
            }
        }
        return changed;
    }

    public static int carveCone(AbstractMechaEntity mecha, Vec3 origin, Vec3 direction, double distance,
                                double width, double hardness, int budget) {
        if (mecha.m_9236_().f_46443_ || !MechaConfig.ALLOW_TERRAIN_DAMAGE.get()) {
            return 0;
        }
        // A near-zero direction falls back to the +z axis.
        Vec3 forward = direction.m_82556_() < 1.0E-7 ? new Vec3(0, 0, 1) : direction.m_82541_();
        int changed = 0;
        // Centers are spaced about max(1.5, width) apart, with at least two of them. Distance 10
        // and width 2 give 5 centers at t = 2, 4, 6, 8, 10, with radii growing from 0.96 to 2.
        int positions = Math.max(2, (int) Math.ceil(distance / Math.max(1.5, width)));
        for (int i = 1; i <= positions && changed < budget; i++) {
            double t = distance * i / positions;
            Vec3 center = origin.m_82549_(forward.m_82490_(t));
            double radius = Math.max(0.9, width * (0.35 + 0.65 * i / positions));
            // Each sphere gets only the budget still left, so the total across all spheres never
            // exceeds budget.
            changed += blast(mecha, center, radius, hardness, budget - changed);
        }
        return changed;
    }

    private static int breakBox(AbstractMechaEntity mecha, AABB box, double hardness, int budget,
                                boolean deploymentClearingOnly) {
        Level level = mecha.m_9236_();
        // With terrain damage off, hardness becomes 0. breakable still admits the vegetation,
        // leaves and wood groups, and every break is then reported as not heavy.
        if (!deploymentClearingOnly && !MechaConfig.ALLOW_TERRAIN_DAMAGE.get()) {
            hardness = 0.0;
        }
        int changed = 0;
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            // The check runs before each block is read, so at most budget blocks break, and a
            // budget of 0 or less breaks nothing.
            if (changed >= budget) {
                return changed;
            }
            BlockState state = level.m_8055_(pos);
            if (!breakable(level, pos, state, hardness, deploymentClearingOnly)) {
                continue;
            }
            // Only the first 12 breaks spawn effects, then every eighth one (changed 16, 24, ...).
            breakOne(mecha, pos, state, changed < 12 || (changed & 7) == 0, hardness >= 10.0);
            changed++;
        }
        return changed;
    }

    private static boolean breakable(Level level, BlockPos pos, BlockState state, double hardness,
                                     boolean deploymentClearingOnly) {
        // These checks run first and block the break in every mode, deployment clearing included.
        if (state.m_60795_() || state.m_155947_() || state.m_204336_(BlockTags.f_13070_)) {
            return false;
        }
        // Eleven specific block constants are never broken, whatever the mode.
        if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_) || state.m_60713_(Blocks.f_50257_)
                || state.m_60713_(Blocks.f_50258_) || state.m_60713_(Blocks.f_50142_)
                || state.m_60713_(Blocks.f_220863_) || state.m_60713_(Blocks.f_50677_)
                || state.m_60713_(Blocks.f_50678_) || state.m_60713_(Blocks.f_50272_)
                || state.m_60713_(Blocks.f_50448_) || state.m_60713_(Blocks.f_50447_)) {
            return false;
        }
        boolean safeVegetation = state.m_60734_() instanceof BushBlock
                || state.m_60713_(Blocks.f_50033_) || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50191_) || state.m_60713_(Blocks.f_152475_);
        // Blocks in the leaves tag count, unless the block is a LeavesBlock whose f_54419_
        // property exists and is TRUE.
        boolean safeLeaves = state.m_204336_(BlockTags.f_13035_)
                && (!(state.m_60734_() instanceof LeavesBlock) || !state.m_61138_(LeavesBlock.f_54419_)
                || !Boolean.TRUE.equals(state.m_61143_(LeavesBlock.f_54419_)));
        boolean wood = state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13090_);
        if (deploymentClearingOnly) {
            return safeVegetation || safeLeaves || wood;
        }
        // Outside deployment clearing, these groups break regardless of hardness or the
        // terrain-damage setting.
        if (safeVegetation || safeLeaves || wood) {
            return true;
        }
        if (!MechaConfig.ALLOW_TERRAIN_DAMAGE.get()) {
            return false;
        }
        float destroyTime = state.m_60800_(level, pos);
        // Negative destroy times never pass. Otherwise a block breaks when its destroy time is at
        // most hardness: 3.0 breaks at 36 but not at 2.5.
        return destroyTime >= 0.0F && destroyTime <= hardness;
    }

    private static void breakOne(AbstractMechaEntity mecha, BlockPos pos, BlockState state,
                                 boolean showParticle, boolean heavy) {
        // The state read before the block is replaced (with flag 3) is the one handed to
        // blockBreach.
        mecha.m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (showParticle) {
            MechaAdvancedVfx.blockBreach(mecha, pos, state, heavy);
        }
    }
}
