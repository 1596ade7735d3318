/*
 * Immutable outcome of one deployment attempt: a success flag, the failure reason and the placed
 * block position.
 */
package com.jalredex.iamgiant.world.deployment;

import net.minecraft.core.BlockPos;

public record DeploymentResult(
        boolean success,
        DeploymentFailureReason reason,
        BlockPos position) {
    public static DeploymentResult failed(DeploymentFailureReason reason) {
        // Failures carry a constant position instead of null, so read position only after checking
        // success.
        return new DeploymentResult(false, reason, BlockPos.f_121853_);
    }

    public static DeploymentResult success(BlockPos position) {
        return new DeploymentResult(true, DeploymentFailureReason.NONE, position);
    }
}
