/*
 * Binds MechaDefinition.parse to a SyncedJsonRegistry named "mecha_definitions" and exposes one
 * shared INSTANCE; every parse call is forwarded unchanged.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public final class MechaDefinitionManager extends SyncedJsonRegistry<MechaDefinition> {
    public static final MechaDefinitionManager INSTANCE = new MechaDefinitionManager();
    private MechaDefinitionManager() {
        super("mecha_definitions");
    }

    @Override protected MechaDefinition parse(ResourceLocation id, JsonObject root) { return MechaDefinition.parse(id, root); }
    @Override protected String label() { return "mecha"; }
}
