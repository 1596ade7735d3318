/*
 * Turns one projectile's JSON object into an immutable record and fills each missing field with a
 * fixed default. Effect and behavior entries come from optional arrays. Elements that are not
 * objects are skipped, and so are ids for which m_135820_ yields null. A positive homing_strength
 * adds a homing behavior when none is declared. The lookup helpers at the bottom supply the
 * fallbacks, but a key that is present with the wrong JSON type makes the Gson getter throw
 * instead of falling back.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * raw holds a deep copy of the parsed object, so later edits to the loaded JSON do not reach this
 * record.
 */
public record ProjectileDefinition(ResourceLocation id, ResourceLocation visualItem, float scale, double gravity,
                                   int lifetime, double homingStrength, float damage, double radius, double knockback,
                                   String impactStyle, String trailParticle, int trailCount, List<EffectSpec> effects,
                                   List<BehaviorSpec> behaviors, List<VisualPartDefinition> visualParts, JsonObject raw) {
    /**
     * An entry without "duration" or "amplifier" gets 60 and 0.
     */
    public record EffectSpec(ResourceLocation id, int duration, int amplifier) {
    }

    /**
     * data is a copy of the whole behavior entry, including its own "type" key.
     */
    public record BehaviorSpec(ResourceLocation type, JsonObject data) {
    }

    public static ProjectileDefinition parse(ResourceLocation id, JsonObject root) {
        List<EffectSpec> effects = new ArrayList<>();
        for (JsonElement element : array(root, "effects")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            // An effect entry with no "id" becomes minecraft:slowness. An id string that m_135820_
            // turns into null drops the entry.
            ResourceLocation effectId = ResourceLocation.m_135820_(string(object, "id", "minecraft:slowness"));
            if (effectId != null) {
                effects.add(new EffectSpec(effectId, integer(object, "duration", 60), integer(object, "amplifier", 0)));
            }
        }
        List<BehaviorSpec> behaviors = new ArrayList<>();
        for (JsonElement element : array(root, "behaviors")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            ResourceLocation type = ResourceLocation.m_135820_(string(object, "type", "iamgiantandproud:impact"));
            if (type != null) {
                // Copying keeps each behavior's data independent of root and of raw.
                behaviors.add(new BehaviorSpec(type, object.deepCopy()));
            }
        }
        // A positive homing_strength implies a homing behavior unless one is already declared
        if (number(root, "homing_strength", 0.0) > 0.0 && behaviors.stream().noneMatch(value -> value.type().m_135815_().equals("homing"))) {
            // With homing_strength 0.3 and no homing entry, this appends data
            // {"type":"iamgiantandproud:homing","strength":0.3} after the declared behaviors.
            JsonObject object = new JsonObject();
            object.addProperty("type", "iamgiantandproud:homing");
            object.addProperty("strength", number(root, "homing_strength", 0.0));
            behaviors.add(new BehaviorSpec(new ResourceLocation("iamgiantandproud", "homing"), object));
        }
        // homing_strength is kept as a field even when it also produced a behavior. List.copyOf
        // makes the stored lists unmodifiable.
        return new ProjectileDefinition(
                id,
                resource(root, "visual_item", new ResourceLocation("minecraft", "snowball")),
                (float) number(root, "scale", 1.0),
                number(root, "gravity", 0.02),
                integer(root, "lifetime", 100),
                number(root, "homing_strength", 0.0),
                (float) number(root, "damage", 10.0),
                number(root, "radius", 0.0),
                number(root, "knockback", 0.5),
                string(root, "impact_style", "generic"),
                string(root, "trail_particle", ""),
                integer(root, "trail_count", 0),
                List.copyOf(effects),
                List.copyOf(behaviors),
                VisualPartDefinition.parse(root),
                root.deepCopy()
        );
    }

    private static JsonArray array(JsonObject root, String key) {
        // A missing key or a non-array value yields a fresh empty array, so callers' loops simply
        // run zero times.
        return root.has(key) && root.get(key).isJsonArray() ? root.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject root, String key, String fallback) {
        // The fallback applies only when the key is absent. A present object or array value throws
        // from getAsString.
        return root.has(key) ? root.get(key).getAsString() : fallback;
    }

    private static int integer(JsonObject root, String key, int fallback) {
        return root.has(key) ? root.get(key).getAsInt() : fallback;
    }

    private static double number(JsonObject root, String key, double fallback) {
        return root.has(key) ? root.get(key).getAsDouble() : fallback;
    }

    private static ResourceLocation resource(JsonObject root, String key, ResourceLocation fallback) {
        // Unlike the other helpers, this one also falls back when the key is present but m_135820_
        // yields null.
        ResourceLocation id = root.has(key) ? ResourceLocation.m_135820_(root.get(key).getAsString()) : null;
        return id == null ? fallback : id;
    }
}
