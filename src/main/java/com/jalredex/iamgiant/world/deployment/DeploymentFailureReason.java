/*
 * Enumerates the outcomes a deployment can report, with NONE meaning success.
 */
package com.jalredex.iamgiant.world.deployment;

import java.util.Locale;

public enum DeploymentFailureReason {
    NONE,
    MISSING_DEFINITION,
    UNBOUND_CORE,
    NOT_OWNER,
    ALREADY_DEPLOYED,
    ACTIVE_LIMIT,
    ENTITY_CREATE_FAILED,
    STATE_INIT_FAILED,
    NO_SPACE,
    WORLD_REJECTED,
    INVALID_DIMENSIONS;

    public String translationKey() {
        // NO_SPACE yields deploy_failure.iamgiantandproud.no_space, and Locale.ROOT keeps the
        // lowercasing independent of the server locale.
        return "deploy_failure.iamgiantandproud." + name().toLowerCase(Locale.ROOT);
    }
}
