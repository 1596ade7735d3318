/*
 * Parses one support unit's JSON into an immutable record of stats and a list of typed behaviors.
 * Declared behavior entries are used as given. When none is usable, defaults are built from the
 * "mode" field: orbit_heal and return_part map to one behavior each, and any other value maps to
 * seek plus explode_on_contact. behavior(path) then finds one of them by its m_135815_.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * raw keeps a deep copy of the source object apart from the parsed fields.
 */
public record SupportDefinition(ResourceLocation id, ResourceLocation visualItem, float scale, int lifetime,
                                float damage, double radius, double speed, int healAmount,
                                String impactStyle, List<BehaviorSpec> behaviors,
                                List<VisualPartDefinition> visualParts, JsonObject raw) {
    public record BehaviorSpec(ResourceLocation type, JsonObject data) {
    }

    public static SupportDefinition parse(ResourceLocation id, JsonObject root) {
        List<BehaviorSpec> behaviors = new ArrayList<>();
        if (root.has("behaviors") && root.get("behaviors").isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray("behaviors")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject behavior = element.getAsJsonObject();
                // Unlike skill actions, an entry without a usable "type" gets no default type and
                // is dropped.
                ResourceLocation type = resource(behavior, "type", null);
                if (type != null) {
                    behaviors.add(new BehaviorSpec(type, behavior.deepCopy()));
                }
            }
        }
        // Without usable behaviors, derive defaults from the legacy "mode" field
        if (behaviors.isEmpty()) {
            // A missing mode, or any value other than the two named cases, takes the default
            // seek-and-explode branch.
            String mode = string(root, "mode", "seek_explode");
            JsonObject data = new JsonObject();
            switch (mode) {
                case "orbit_heal" -> {
                    data.addProperty("type", "iamgiantandproud:orbit_heal");
                    behaviors.add(new BehaviorSpec(new ResourceLocation("iamgiantandproud", "orbit_heal"), data));
                }
                case "return_part" -> {
                    data.addProperty("type", "iamgiantandproud:return_to_owner");
                    behaviors.add(new BehaviorSpec(new ResourceLocation("iamgiantandproud", "return_to_owner"), data));
                }
                default -> {
                    data.addProperty("type", "iamgiantandproud:seek");
                    behaviors.add(new BehaviorSpec(new ResourceLocation("iamgiantandproud", "seek"), data));
                    // The default branch needs a second data object, because each BehaviorSpec
                    // gets its own JSON.
                    JsonObject explosion = new JsonObject();
                    explosion.addProperty("type", "iamgiantandproud:explode_on_contact");
                    behaviors.add(new BehaviorSpec(new ResourceLocation("iamgiantandproud", "explode_on_contact"), explosion));
                }
            }
        }
        // Missing fields default to an iron_block visual, scale 1, lifetime 100, damage 12, radius
        // 3, speed 0.45 and heal_amount 0.
        return new SupportDefinition(
                id,
                resource(root, "visual_item", new ResourceLocation("minecraft", "iron_block")),
                (float) number(root, "scale", 1.0),
                integer(root, "lifetime", 100),
                (float) number(root, "damage", 12.0),
                number(root, "radius", 3.0),
                number(root, "speed", 0.45),
                integer(root, "heal_amount", 0),
                string(root, "impact_style", "generic"),
                List.copyOf(behaviors),
                VisualPartDefinition.parse(root),
                root.deepCopy()
        );
    }

    /**
     * Returns the first behavior in list order whose type's m_135815_ equals path, in any
     * namespace, or null when none matches.
     */
    public BehaviorSpec behavior(String path) {
        return behaviors.stream().filter(value -> value.type().m_135815_().equals(path)).findFirst().orElse(null);
    }

    /**
     * These helpers fall back only when the key is absent, except resource, which also falls back
     * when m_135820_ yields null.
     */
    private static String string(JsonObject root, String key, String fallback) { return root.has(key) ? root.get(key).getAsString() : fallback; }
    private static int integer(JsonObject root, String key, int fallback) { return root.has(key) ? root.get(key).getAsInt() : fallback; }
    private static double number(JsonObject root, String key, double fallback) { return root.has(key) ? root.get(key).getAsDouble() : fallback; }
    private static ResourceLocation resource(JsonObject root, String key, ResourceLocation fallback) {
        ResourceLocation id = root.has(key) ? ResourceLocation.m_135820_(root.get(key).getAsString()) : null;
        return id == null ? fallback : id;
    }
}
