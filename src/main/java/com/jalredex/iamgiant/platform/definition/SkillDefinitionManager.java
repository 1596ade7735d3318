/*
 * Singleton that loads skill JSON from the mecha_skills resource directory and hands each file to
 * SkillDefinition.parse. Reloading, hashing and client sync come from SyncedJsonRegistry.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public final class SkillDefinitionManager extends SyncedJsonRegistry<SkillDefinition> {
    public static final SkillDefinitionManager INSTANCE = new SkillDefinitionManager();

    private SkillDefinitionManager() {
        super("mecha_skills");
    }

    @Override
    protected SkillDefinition parse(ResourceLocation id, JsonObject root) {
        return SkillDefinition.parse(id, root);
    }

    @Override
    protected String label() {
        return "mecha skill";
    }
}
