/*
 * Derives UI localisation keys and small records from the raw JSON kept on a MechaDefinition,
 * mostly from its "ui" object and, for acquisition, from the document root. Each accessor re-reads
 * the JSON on every call. When a value is missing, it falls back to a key built from the
 * definition's parsed fields, so a definition without a ui section still gets usable keys.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalredex.iamgiant.entity.MechaPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Read-only accessors for UI metadata stored in a mecha definition's raw JSON. */
public final class MechaUiData {
    private MechaUiData() {}

    public record SpecialResource(String labelKey, String telemetryKey, int maximum, int color) {
        /**
         * Disabled when the label key is null or blank, or when maximum is 0 or less. A definition
         * without special_resource gets an empty label and maximum 0, so it is disabled.
         */
        public boolean enabled() { return labelKey != null && !labelKey.isBlank() && maximum > 0; }
    }

    public record Acquisition(ResourceLocation catalyst, String hintKey) {}

    public static String displayKey(MechaDefinition definition) {
        // The fallback key is "entity.iamgiantandproud." + id.m_135815_() + "_mecha".
        return string(ui(definition), "display_key", "entity.iamgiantandproud." + definition.id().m_135815_() + "_mecha");
    }

    public static String classKey(MechaDefinition definition) {
        // The archetype's enum name is lower-cased with Locale.ROOT, so the key does not depend on
        // the system locale.
        return string(ui(definition), "class_key", "mecha_class.iamgiantandproud." + definition.frameArchetype().name().toLowerCase(Locale.ROOT));
    }

    public static String tutorialProfile(MechaDefinition definition) {
        return string(ui(definition), "tutorial_profile", definition.movementProfile());
    }

    /**
     * Part names are lower-cased, so LEFT_ARM looks up "left_arm" under part_labels and defaults
     * to "part.iamgiantandproud.left_arm".
     */
    public static String partLabelKey(MechaDefinition definition, MechaPart part) {
        JsonObject labels = object(ui(definition), "part_labels");
        String key = part.name().toLowerCase(Locale.ROOT);
        return string(labels, key, "part.iamgiantandproud." + key);
    }

    /**
     * Non-primitive entries are skipped, order follows the JSON array, and the returned list is
     * unmodifiable; an absent passives array gives an empty list. featureKeys follows the same
     * rules for "features".
     */
    public static List<String> passiveKeys(MechaDefinition definition) {
        List<String> output = new ArrayList<>();
        JsonArray values = array(ui(definition), "passives");
        for (JsonElement value : values) if (value.isJsonPrimitive()) output.add(value.getAsString());
        return List.copyOf(output);
    }

    public static List<String> featureKeys(MechaDefinition definition) {
        List<String> output = new ArrayList<>();
        JsonArray values = array(ui(definition), "features");
        for (JsonElement value : values) if (value.isJsonPrimitive()) output.add(value.getAsString());
        return List.copyOf(output);
    }

    public static SpecialResource specialResource(MechaDefinition definition) {
        // A missing special_resource section yields an empty label, which keeps enabled() false;
        // the color falls back to the definition's uiColor.
        JsonObject special = object(ui(definition), "special_resource");
        return new SpecialResource(
            string(special, "label_key", ""),
            string(special, "telemetry_key", ""),
            integer(special, "maximum", 0),
            integer(special, "color", definition.uiColor()));
    }

    /**
     * Reads from the root of raw, not from ui. The catalyst is whatever m_135820_ returns for the
     * text, with no fallback of its own, while hint_key defaults to a scan tooltip key.
     */
    public static Acquisition acquisition(MechaDefinition definition) {
        JsonObject acquisition = object(definition.raw(), "acquisition");
        return new Acquisition(ResourceLocation.m_135820_(string(acquisition, "catalyst", "")), string(acquisition, "hint_key", "tooltip.iamgiantandproud.acquisition.scan"));
    }

    private static JsonObject ui(MechaDefinition definition) { return object(definition.raw(), "ui"); }
    private static JsonObject object(JsonObject root, String key) { return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject(); }
    private static JsonArray array(JsonObject root, String key) { return root.has(key) && root.get(key).isJsonArray() ? root.getAsJsonArray(key) : new JsonArray(); }
    /**
     * Unlike MechaDefinition's helpers, these also fall back when the value is present but not a
     * primitive, so an object or array in place of a string or number is ignored rather than
     * converted.
     */
    private static String string(JsonObject root, String key, String fallback) { return root.has(key) && root.get(key).isJsonPrimitive() ? root.get(key).getAsString() : fallback; }
    private static int integer(JsonObject root, String key, int fallback) { return root.has(key) && root.get(key).isJsonPrimitive() ? root.get(key).getAsInt() : fallback; }
}
