/*
 * Singleton that loads support unit JSON from the support_definitions resource directory and hands
 * each file to SupportDefinition.parse. Reloading, hashing and client sync come from
 * SyncedJsonRegistry.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public final class SupportDefinitionManager extends SyncedJsonRegistry<SupportDefinition> {
    public static final SupportDefinitionManager INSTANCE = new SupportDefinitionManager();

    private SupportDefinitionManager() {
        super("support_definitions");
    }

    @Override
    protected SupportDefinition parse(ResourceLocation id, JsonObject root) {
        return SupportDefinition.parse(id, root);
    }

    @Override
    protected String label() {
        return "support unit";
    }
}
