package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * One block or item drawn as part of a composite projectile or support visual.
 * JSON: {"type": "block"|"item", "id": "minecraft:honey_block", "offset": [x, y, z], "rotation": [x, y, z],
 * "spin": [x, y, z] (degrees per tick), "scale": s or [x, y, z], "emissive": false}.
 */
public record VisualPartDefinition(String type, ResourceLocation resource, float x, float y, float z,
                                   float rotX, float rotY, float rotZ, float spinX, float spinY, float spinZ,
                                   float scaleX, float scaleY, float scaleZ, boolean emissive) {
    /**
     * A missing or non-array visual_parts gives an empty list. Entries that are not objects are
     * skipped silently.
     */
    public static List<VisualPartDefinition> parse(JsonObject root) {
        if (!root.has("visual_parts") || !root.get("visual_parts").isJsonArray()) {
            return List.of();
        }
        List<VisualPartDefinition> parts = new ArrayList<>();
        for (JsonElement element : root.getAsJsonArray("visual_parts")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            ResourceLocation resource = ResourceLocation.m_135820_(object.has("id") ? object.get("id").getAsString() : "");
            // An entry is dropped when m_135820_ gives null for its id.
            if (resource == null) {
                continue;
            }
            float[] offset = vector(object, "offset", 0.0F);
            float[] rotation = vector(object, "rotation", 0.0F);
            float[] spin = vector(object, "spin", 0.0F);
            // Scale falls back to 1 so an omitted scale keeps the original size. The other vectors
            // fall back to 0.
            float[] scale = vector(object, "scale", 1.0F);
            parts.add(new VisualPartDefinition(
                    object.has("type") ? object.get("type").getAsString() : "item", resource,
                    offset[0], offset[1], offset[2], rotation[0], rotation[1], rotation[2],
                    spin[0], spin[1], spin[2], scale[0], scale[1], scale[2],
                    object.has("emissive") && object.get("emissive").getAsBoolean()));
        }
        // The returned list is unmodifiable.
        return List.copyOf(parts);
    }

    // A number applies to all three axes; an array gives x, y and z
    private static float[] vector(JsonObject object, String key, float fallback) {
        if (!object.has(key)) return new float[]{fallback, fallback, fallback};
        JsonElement value = object.get(key);
        if (!value.isJsonArray()) {
            // A non-numeric value makes getAsFloat throw, and that escapes parse.
            float all = value.getAsFloat();
            return new float[]{all, all, all};
        }
        JsonArray array = value.getAsJsonArray();
        float[] result = new float[]{fallback, fallback, fallback};
        // Missing axes keep the fallback and extra elements are ignored. For example, scale [2]
        // gives 2, 1, 1.
        for (int i = 0; i < Math.min(3, array.size()); i++) result[i] = array.get(i).getAsFloat();
        return result;
    }
}
