/*
 * Checks a skill's JSON condition object against a mecha's current state. matches and
 * failureReason run the same checks in the same order. matches answers yes or no, while
 * failureReason names the first failing check, or returns an empty string where matches would
 * return true. An absent boolean key takes the fallback given to bool and an absent numeric key
 * skips its check. Every check can only reject except required_part, which comes last and returns
 * its own verdict.
 */
package com.jalredex.iamgiant.platform.action;

import com.google.gson.JsonObject;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;

import net.minecraft.world.entity.player.Player;

public final class SkillConditionEvaluator {

    public static boolean matches(GenericMobMechaEntity mecha, JsonObject condition) {
        // A null or empty object passes without any check, so it also skips the default pilot
        // requirement below.
        if (condition == null || condition.size() == 0) {
            return true;
        }
        if (bool(condition, "requires_water", false) && !mecha.m_20072_()) {
            return false;
        }
        if (bool(condition, "forbids_water", false) && mecha.m_20072_()) {
            return false;
        }
        if (bool(condition, "requires_ground", false) && !mecha.m_20096_()) {
            return false;
        }
        if (bool(condition, "requires_airborne", false) && mecha.m_20096_()) {
            return false;
        }
        if (bool(condition, "requires_attached_surface", false)
                && !mecha.getPersistentData().m_128471_("MovementAttached")) {
            return false;
        }
        if (bool(condition, "requires_powered_flight", false)
                && !mecha.getPersistentData().m_128471_("MovementPoweredFlight")) {
            return false;
        }
        // requires_pilot defaults to true, so {"minimum_energy": 10} also rejects a mecha without
        // a Player rider unless requires_pilot is set to false.
        if (bool(condition, "requires_pilot", true) && !(mecha.m_6688_() instanceof Player)) {
            return false;
        }
        if (condition.has("minimum_energy") && mecha.getEnergy() < condition.get("minimum_energy").getAsInt()) {
            return false;
        }
        if (condition.has("minimum_altitude") && mecha.m_20186_() < condition.get("minimum_altitude").getAsDouble()) {
            return false;
        }
        if (condition.has("maximum_altitude") && mecha.m_20186_() > condition.get("maximum_altitude").getAsDouble()) {
            return false;
        }
        // Depth and stranded ticks are read from persistent data rather than measured here.
        if (condition.has("minimum_depth") && mecha.getPersistentData().m_128451_("MovementDepth")
                < condition.get("minimum_depth").getAsInt()) {
            return false;
        }
        if (condition.has("maximum_stranded_ticks")
                && mecha.getPersistentData().m_128451_("MovementStrandedTicks")
                > condition.get("maximum_stranded_ticks").getAsInt()) {
            return false;
        }
        if (condition.has("required_transform")
                && !condition.get("required_transform").getAsString().equals(mecha.platformTransformState())) {
            return false;
        }
        if (condition.has("required_part")) {
            try {
                // The name is upper-cased before the enum lookup, and a name with no matching
                // constant throws IllegalArgumentException, which fails the condition.
                MechaPart part = MechaPart.valueOf(condition.get("required_part").getAsString().toUpperCase());
                // Passes only if that part's armor value is above 0.
                return mecha.getPartArmor(part) > 0;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any change to matches needs the same change here, or the reason shown will disagree with the
     * result.
     */
    public static String failureReason(GenericMobMechaEntity mecha, JsonObject condition) {
        if (condition == null || condition.size() == 0) {
            return "";
        }
        if (bool(condition, "requires_water", false) && !mecha.m_20072_()) {
            return "requires_water";
        }
        if (bool(condition, "forbids_water", false) && mecha.m_20072_()) {
            return "forbids_water";
        }
        if (bool(condition, "requires_ground", false) && !mecha.m_20096_()) {
            return "requires_ground";
        }
        if (bool(condition, "requires_airborne", false) && mecha.m_20096_()) {
            return "requires_airborne";
        }
        // Some labels differ from their keys: requires_attached_surface reports requires_surface,
        // requires_powered_flight reports requires_flight, and maximum_stranded_ticks reports
        // stranded.
        if (bool(condition, "requires_attached_surface", false)
                && !mecha.getPersistentData().m_128471_("MovementAttached")) {
            return "requires_surface";
        }
        if (bool(condition, "requires_powered_flight", false)
                && !mecha.getPersistentData().m_128471_("MovementPoweredFlight")) {
            return "requires_flight";
        }
        if (bool(condition, "requires_pilot", true) && !(mecha.m_6688_() instanceof Player)) {
            return "requires_pilot";
        }
        if (condition.has("minimum_energy") && mecha.getEnergy() < condition.get("minimum_energy").getAsInt()) {
            return "minimum_energy";
        }
        if (condition.has("minimum_altitude") && mecha.m_20186_() < condition.get("minimum_altitude").getAsDouble()) {
            return "minimum_altitude";
        }
        if (condition.has("maximum_altitude") && mecha.m_20186_() > condition.get("maximum_altitude").getAsDouble()) {
            return "maximum_altitude";
        }
        if (condition.has("minimum_depth") && mecha.getPersistentData().m_128451_("MovementDepth")
                < condition.get("minimum_depth").getAsInt()) {
            return "minimum_depth";
        }
        if (condition.has("maximum_stranded_ticks")
                && mecha.getPersistentData().m_128451_("MovementStrandedTicks")
                > condition.get("maximum_stranded_ticks").getAsInt()) {
            return "stranded";
        }
        if (condition.has("required_transform")
                && !condition.get("required_transform").getAsString().equals(mecha.platformTransformState())) {
            return "required_transform";
        }
        if (condition.has("required_part")) {
            try {
                MechaPart part = MechaPart.valueOf(condition.get("required_part").getAsString().toUpperCase());
                // An armor value of 0 reports the part name in lower case after a colon, as in
                // required_part:name.
                return mecha.getPartArmor(part) > 0 ? "" : "required_part:" + part.name().toLowerCase();
            } catch (IllegalArgumentException ignored) {
                return "required_part";
            }
        }
        return "";
    }

    private static boolean bool(JsonObject root, String key, boolean fallback) {
        // A present key must hold a value Gson can read as a boolean, and a missing key yields the
        // fallback.
        return root.has(key) ? root.get(key).getAsBoolean() : fallback;
    }

    private SkillConditionEvaluator() {
    }
}
