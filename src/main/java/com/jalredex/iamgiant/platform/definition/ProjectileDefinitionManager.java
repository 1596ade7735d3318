/*
 * Singleton that loads projectile JSON from the projectile_definitions resource directory and
 * hands each file to ProjectileDefinition.parse. Reloading, hashing and client sync come from
 * SyncedJsonRegistry.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public final class ProjectileDefinitionManager extends SyncedJsonRegistry<ProjectileDefinition> {
    public static final ProjectileDefinitionManager INSTANCE = new ProjectileDefinitionManager();

    private ProjectileDefinitionManager() {
        super("projectile_definitions");
    }

    @Override
    protected ProjectileDefinition parse(ResourceLocation id, JsonObject root) {
        return ProjectileDefinition.parse(id, root);
    }

    @Override
    protected String label() {
        return "projectile";
    }
}
