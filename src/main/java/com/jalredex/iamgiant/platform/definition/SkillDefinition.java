/*
 * Parses one skill's JSON into an immutable record: costs, timed actions, conditions, a commit
 * tick, interrupt and refund policies, and an icon. Actions fire on chosen ticks between their
 * start and end. The commit tick splits a skill into before and after phases, and RefundPolicy
 * picks its factors by phase. Unknown part names, non-object actions and icon layers with neither
 * item nor block are dropped silently. Present fields of the wrong JSON type throw.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalredex.iamgiant.entity.MechaPart;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record SkillDefinition(ResourceLocation id, int energyCost, int cooldownTicks, int durationTicks,
                              String animation, String translationKey, Set<MechaPart> requiredParts,
                              List<ActionSpec> actions, JsonObject startCondition, JsonObject channelCondition,
                              int commitTick, InterruptPolicy interruptPolicy, RefundPolicy refundPolicy,
                              List<ActionSpec> cancelActions, Icon icon, JsonObject raw) {
    /**
     * parse ignores case and surrounding whitespace, so " continue_after_commit " gives
     * CONTINUE_AFTER_COMMIT. Null or unknown text gives CANCEL.
     */
    public enum InterruptPolicy {
        CANCEL,
        CONTINUE_AFTER_COMMIT,
        UNINTERRUPTIBLE;

        public static InterruptPolicy parse(String value) {
            if (value == null) return CANCEL;
            try { return valueOf(value.trim().toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException ignored) { return CANCEL; }
        }
    }

    /**
     * When refund_policy is missing, the factors default to 0.7 and 0.0 for energy and to 0.2 and
     * 1.0 for cooldown, before and after commit.
     */
    public record RefundPolicy(double beforeCommitEnergy, double afterCommitEnergy,
                               double beforeCommitCooldown, double afterCommitCooldown) {
        public double energy(boolean committed) { return committed ? afterCommitEnergy : beforeCommitEnergy; }
        public double cooldown(boolean committed) { return committed ? afterCommitCooldown : beforeCommitCooldown; }
    }

    public record ActionSpec(ResourceLocation type, int startTick, int endTick, int interval, JsonObject data) {
        /**
         * With startTick 5, endTick 15 and interval 5, this is true at ticks 5, 10 and 15.
         * parseActions keeps interval at 1 or more, so the modulo never divides by zero for parsed
         * specs.
         */
        public boolean firesAt(int tick) {
            return tick >= startTick && tick <= endTick && (tick - startTick) % interval == 0;
        }
    }

    /**
     * item and block may each be null when the icon names neither.
     */
    public record Icon(ResourceLocation item, ResourceLocation block, String shape, int color, List<IconLayer> layers) {
    }

    public static SkillDefinition parse(ResourceLocation id, JsonObject root) {
        EnumSet<MechaPart> parts = EnumSet.noneOf(MechaPart.class);
        for (JsonElement element : array(root, "required_parts")) {
            try {
                // Names are upper-cased with Locale.ROOT before valueOf. Unknown names are
                // skipped, and repeated names collapse in the EnumSet.
                parts.add(MechaPart.valueOf(element.getAsString().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        List<ActionSpec> actions = parseActions(array(root, "actions"));
        List<ActionSpec> cancelActions = parseActions(array(root, "cancel_actions"));
        int duration = integer(root, "duration_ticks", 20);
        // The commit tick is commit_tick, or else the inferred tick, clamped into 1 to duration.
        // For example, actions starting at 1, 8 and 12 infer 8, and a commit_tick of 40 with
        // duration 20 becomes 20. If duration is below 1, the outer max still gives 1.
        int commit = Math.max(1, Math.min(duration, integer(root, "commit_tick", inferCommit(actions))));
        // A missing or non-object refund_policy or icon becomes an empty object, so every nested
        // lookup takes its default.
        JsonObject refund = object(root, "refund_policy");
        JsonObject icon = object(root, "icon");
        // animation and translation_key default from the id's m_135815_. The shape defaults to
        // "slot_" plus slot_hint mod 9, and floorMod keeps it in 0 to 8, so -1 gives "slot_8" and
        // 12 gives "slot_3". The default color 0xFFFFFFFF is -1 as an int.
        return new SkillDefinition(
                id,
                integer(root, "energy_cost", 0),
                integer(root, "cooldown_ticks", 20),
                duration,
                string(root, "animation", id.m_135815_()),
                string(root, "translation_key", "skill.iamgiantandproud." + id.m_135815_()),
                Set.copyOf(parts),
                List.copyOf(actions),
                object(root, "start_condition"),
                object(root, "channel_condition"),
                commit,
                InterruptPolicy.parse(string(root, "interrupt_policy", "cancel")),
                new RefundPolicy(
                        number(refund, "before_commit_energy", 0.7),
                        number(refund, "after_commit_energy", 0.0),
                        number(refund, "before_commit_cooldown", 0.2),
                        number(refund, "after_commit_cooldown", 1.0)),
                List.copyOf(cancelActions),
                new Icon(resource(icon, "item", null), resource(icon, "block", null),
                        string(icon, "shape", "slot_" + Math.floorMod(integer(icon, "slot_hint", 0), 9)),
                        integer(icon, "color", 0xFFFFFFFF), List.copyOf(parseIconLayers(icon))),
                root.deepCopy()
        );
    }

    private static List<ActionSpec> parseActions(JsonArray source) {
        List<ActionSpec> actions = new ArrayList<>();
        for (JsonElement element : source) {
            if (!element.isJsonObject()) continue;
            JsonObject action = element.getAsJsonObject();
            // An action with no "type" becomes iamgiantandproud:none rather than being dropped.
            ResourceLocation type = ResourceLocation.m_135820_(string(action, "type", "iamgiantandproud:none"));
            if (type == null) continue;
            // "at" wins over "start", and both default to 1. "end" defaults to that same start, so
            // the action fires once. For example, {"start":2,"end":10,"every":4} fires at 2, 6 and
            // 10.
            actions.add(new ActionSpec(type, integer(action, "at", integer(action, "start", 1)),
                    integer(action, "end", integer(action, "at", integer(action, "start", 1))),
                    Math.max(1, integer(action, "every", 1)), action.deepCopy()));
        }
        return actions;
    }

    // Earliest action start after tick 1, or 1 when none
    private static int inferCommit(List<ActionSpec> actions) {
        return actions.stream().mapToInt(ActionSpec::startTick).filter(value -> value > 1).min().orElse(1);
    }

    public record IconLayer(ResourceLocation item, ResourceLocation block, float x, float y,
                            float scale, float rotation) {
    }

    private static List<IconLayer> parseIconLayers(JsonObject icon) {
        List<IconLayer> layers = new ArrayList<>();
        for (JsonElement element : array(icon, "layers")) {
            if (!element.isJsonObject()) continue;
            JsonObject layer = element.getAsJsonObject();
            ResourceLocation item = resource(layer, "item", null);
            ResourceLocation block = resource(layer, "block", null);
            // A layer must name an item or a block. Position and rotation default to 0, and scale
            // defaults to 0.7.
            if (item == null && block == null) continue;
            layers.add(new IconLayer(item, block,
                    (float) number(layer, "x", 0.0), (float) number(layer, "y", 0.0),
                    (float) number(layer, "scale", 0.7), (float) number(layer, "rotation", 0.0)));
        }
        return layers;
    }

    private static JsonObject object(JsonObject root, String key) {
        // A missing or non-object value yields a fresh empty object. This is also what the record
        // stores for absent conditions.
        return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray array(JsonObject root, String key) {
        return root.has(key) && root.get(key).isJsonArray() ? root.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject root, String key, String fallback) {
        return root.has(key) ? root.get(key).getAsString() : fallback;
    }

    private static int integer(JsonObject root, String key, int fallback) {
        return root.has(key) ? root.get(key).getAsInt() : fallback;
    }

    private static double number(JsonObject root, String key, double fallback) {
        return root.has(key) ? root.get(key).getAsDouble() : fallback;
    }

    private static ResourceLocation resource(JsonObject root, String key, ResourceLocation fallback) {
        // This also falls back when the key is present but m_135820_ yields null. The icon lookups
        // pass a null fallback.
        ResourceLocation id = root.has(key) ? ResourceLocation.m_135820_(root.get(key).getAsString()) : null;
        return id == null ? fallback : id;
    }
}
