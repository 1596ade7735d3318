/*
 * Loads mecha models from JSON resources under runtime_mecha_models on each resource reload and
 * serves them by id. apply parses every file, logging and skipping failures, then publishes a new
 * immutable map in one volatile write, so get, contains and size see either the old set or the new
 * one. Reloading also clears the face renderer's sprite cache.
 */
package com.jalredex.iamgiant.client.render.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.jalredex.iamgiant.IAmGiantAndProudMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class RuntimeMechaModelManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    public static final RuntimeMechaModelManager INSTANCE = new RuntimeMechaModelManager();
    /**
     * Starts empty and is replaced whole on reload, never changed in place.
     */
    private volatile Map<ResourceLocation, RuntimeMechaModel> models = Map.of();
    private RuntimeMechaModelManager() { super(GSON, "runtime_mecha_models"); }
    /**
     * A file that throws while parsing, including one that is not a JSON object, is left out
     * instead of aborting the reload.
     */
    protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager manager, ProfilerFiller profiler) { RuntimeFaceCubeRenderer.clearCache(); Map<ResourceLocation, RuntimeMechaModel> loaded = new HashMap<>(); resources.forEach((id, json) -> { try { loaded.put(id, RuntimeMechaModel.parse(json.getAsJsonObject())); } catch (RuntimeException exception) { IAmGiantAndProudMod.LOGGER.error("Unable to parse runtime mecha model {}", id, exception); } }); models = Map.copyOf(loaded); IAmGiantAndProudMod.LOGGER.info("Loaded {} BBMODEL-derived runtime mecha models", models.size()); }
    /**
     * Null for an id not loaded.
     */
    public RuntimeMechaModel get(ResourceLocation id) { return models.get(id); }
    public boolean contains(ResourceLocation id) { return id != null && models.containsKey(id); }
    public int size() { return models.size(); }
    // Reload entry point; delegates to apply.
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> resources, ResourceManager manager, ProfilerFiller profiler) { apply(resources, manager, profiler); }
}
