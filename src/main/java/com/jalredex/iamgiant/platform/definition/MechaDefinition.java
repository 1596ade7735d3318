/*
 * Turns one mecha JSON document into an immutable MechaDefinition record. parse is the single
 * entry point, and missing builds a placeholder document and feeds it through the same parse.
 * parse reads each section through small helpers that substitute an empty object, an empty array
 * or a hard-coded default when a key is absent, so a nearly empty document still yields a complete
 * definition. Visual defaults are chosen by a style string: the visual profile id, else the
 * lower-cased legacy variant, else id.m_135815_(). That style then picks materials and particles
 * from the three style switches. A deep copy of the source JSON is kept in raw for readers of
 * extra keys, and structuralFingerprint hashes a chosen subset of the parsed fields.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaVariant;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Each component is filled by parse, and the nested records group the JSON sections; raw keeps the
 * whole source document so other readers can pick up keys that parse does not interpret.
 */
public record MechaDefinition(ResourceLocation id, ResourceLocation sourceMob, FrameArchetype frameArchetype, MechaDefinition.Dimensions dimensions, double cockpitHeight, MechaDefinition.Movement movement, MechaDefinition.Energy energy, MechaDefinition.Combat combat, Map<MechaPart, Integer> partArmor, List<ResourceLocation> skills, ResourceLocation runtimeModel, String movementProfile, String passiveProfile, String visualProfile, MechaDefinition.Visual visual, MechaDefinition.Landing landing, MechaDefinition.Maintenance maintenance, MechaDefinition.Wreckage wreckage, MechaDefinition.Cockpit cockpit, MechaDefinition.Camera camera, MechaDefinition.Sockets sockets, MechaVariant legacyVariant, ResourceLocation coreItem, int uiColor, JsonObject raw) {
    /**
     * Never returns null: every absent key falls back to a default. A key that is present is
     * converted with Gson's getAs methods, and only the section, array and offset helpers check
     * the JSON type first.
     */
    public static MechaDefinition parse(ResourceLocation id, JsonObject root) {
        // Absent or non-object sections become fresh empty objects, so every later lookup on them
        // simply returns its fallback.
        JsonObject dimensions = object(root, "dimensions");
        JsonObject movement = object(root, "movement");
        JsonObject energy = object(root, "energy");
        JsonObject parts = object(root, "parts");
        JsonObject combat = object(root, "combat");
        JsonObject landing = object(root, "landing");
        JsonObject maintenance = object(root, "maintenance");
        JsonObject wreckage = object(root, "wreckage");
        JsonObject cockpit = object(root, "cockpit");
        JsonObject camera = object(root, "camera");
        JsonObject sockets = object(root, "sockets");

        // EnumMap keeps parts in enum order; these five entries are the only ones stored, which is
        // why armor() has its own fallback for any other part.
        EnumMap<MechaPart, Integer> armor = new EnumMap<>(MechaPart.class);
        armor.put(MechaPart.HEAD, integer(parts, "head", 180));
        armor.put(MechaPart.TORSO, integer(parts, "torso", 300));
        armor.put(MechaPart.LEFT_ARM, integer(parts, "left_arm", 220));
        armor.put(MechaPart.RIGHT_ARM, integer(parts, "right_arm", 220));
        armor.put(MechaPart.LEGS, integer(parts, "legs", 280));

        List<ResourceLocation> skills = new ArrayList<>();
        // Entries for which m_135820_ returns null are dropped instead of failing the load; the
        // remaining skills keep the order of the JSON array.
        for (JsonElement element : array(root, "skills")) {
            ResourceLocation skill = ResourceLocation.m_135820_(element.getAsString());
            if (skill != null) skills.add(skill);
        }

        Map<ResourceLocation, MaintenanceValue> inputs = new LinkedHashMap<>();
        JsonObject inputObject = object(maintenance, "inputs");
        // Keys name items, and values must be objects with optional energy and repair counts, both
        // defaulting to 0. A key for which m_135820_ returns null, or a non-object value, is
        // skipped. LinkedHashMap keeps the JSON order, and an equal key seen later replaces the
        // earlier value.
        for (Map.Entry<String, JsonElement> entry : inputObject.entrySet()) {
            ResourceLocation item = ResourceLocation.m_135820_(entry.getKey());
            if (item != null && entry.getValue().isJsonObject()) {
                JsonObject value = entry.getValue().getAsJsonObject();
                inputs.put(item, new MaintenanceValue(integer(value, "energy", 0), integer(value, "repair", 0)));
            }
        }
        // An unknown legacy_variant name makes valueOf throw IllegalArgumentException, which is
        // swallowed so legacy stays null, exactly as if the key were absent; the name is
        // upper-cased first, so lower-case JSON values can match enum constants.
        MechaVariant legacy = null;
        if (root.has("legacy_variant")) {
            try { legacy = MechaVariant.valueOf(root.get("legacy_variant").getAsString().toUpperCase()); }
            catch (IllegalArgumentException ignored) {}
        }
        // Style key for visual defaults: the lower-cased enum name when a legacy variant matched,
        // otherwise id.m_135815_().
        String legacyStyle = legacy == null ? id.m_135815_() : legacy.name().toLowerCase();
        // "visual_profile" may be either a plain id string or a full object
        JsonObject visualObject = root.has("visual_profile") && root.get("visual_profile").isJsonObject() ? root.getAsJsonObject("visual_profile") : new JsonObject();
        // A string visual_profile becomes the id and leaves visualObject empty, so every visual
        // field takes its style default. An object supplies id (default legacyStyle) and any
        // per-field overrides. Example: "visual_profile": "bee" gives honeycomb_block primary,
        // honey_block accent and thruster "minecraft:falling_nectar".
        String visualId = root.has("visual_profile") && root.get("visual_profile").isJsonPrimitive() ? root.get("visual_profile").getAsString() : string(visualObject, "id", legacyStyle);
        // Every default here comes from visualId, never from overrides in the same object. With
        // primary_material overridden but step_effect absent, the step effect still reads "block:"
        // plus the style's default primary material, such as "block:minecraft:iron_block" for an
        // unlisted style.
        Visual visual = new Visual(visualId,
                resource(visualObject, "primary_material", defaultMaterial(visualId, false)),
                resource(visualObject, "accent_material", defaultMaterial(visualId, true)),
                string(visualObject, "hit_particle", defaultParticle(visualId, false)),
                string(visualObject, "critical_particle", defaultParticle(visualId, true)),
                string(visualObject, "thruster_particle", defaultThruster(visualId)),
                string(visualObject, "step_effect", "block:" + defaultMaterial(visualId, false)),
                resource(visualObject, "cockpit_frame", defaultMaterial(visualId, false)),
                resource(visualObject, "cockpit_trim", defaultMaterial(visualId, true)),
                resource(visualObject, "deploy_sound", new ResourceLocation("minecraft", "entity.iron_golem.repair")),
                resource(visualObject, "step_sound", new ResourceLocation("minecraft", "entity.iron_golem.step")),
                resource(visualObject, "damage_sound", new ResourceLocation("minecraft", "entity.iron_golem.damage")),
                resource(visualObject, "critical_sound", new ResourceLocation("minecraft", "entity.generic.explode")));
        // The default model location is built from id.m_135827_() and id.m_135815_() with "_mecha"
        // appended to the latter.
        ResourceLocation model = resource(root, "runtime_model", new ResourceLocation(id.m_135827_(), id.m_135815_() + "_mecha"));
        // Arguments must follow the record's component order exactly. root.deepCopy() detaches raw
        // from the caller's JsonObject, so later edits to root do not reach the stored definition.
        return new MechaDefinition(id, resource(root, "source_mob", new ResourceLocation("minecraft", "pig")),
                FrameArchetype.parse(string(root, "frame_archetype", "biped_humanoid")),
                new Dimensions(number(dimensions, "width", 7.0), number(dimensions, "height", 20.0)), number(root, "cockpit_height", 14.0),
                new Movement(number(movement, "speed", 0.23), number(movement, "step_height", 3.0), number(movement, "lift", 0.42), number(movement, "lift_step", 0.085), number(movement, "forward_thrust", 0.045), integer(movement, "thrust_cost", 4)),
                new Energy(integer(energy, "capacity", 1200), integer(energy, "passive_regen", 4), string(energy, "label", "energy")),
                new Combat(number(combat, "max_health", 1200.0), number(combat, "armor", 28.0), number(combat, "toughness", 22.0), number(combat, "attack_damage", 52.0), number(combat, "knockback_resistance", 1.0)),
                Collections.unmodifiableMap(armor), List.copyOf(skills), model, string(root, "movement_profile", "ground_biped"), string(root, "passive_profile", "none"), visualId, visual,
                new Landing(number(landing, "radius", 6.0), number(landing, "damage", 14.0), number(landing, "impact_scale", 14.0), number(landing, "knockback", 1.5), string(landing, "effect", "none")),
                new Maintenance(integer(maintenance, "channel_ticks", 0), integer(maintenance, "cooldown_ticks", 0), string(maintenance, "world_resource", "none"), Collections.unmodifiableMap(inputs)),
                new Wreckage(resource(wreckage, "frame_block", new ResourceLocation("minecraft", "iron_bars")), resource(wreckage, "shell_block", new ResourceLocation("minecraft", "cracked_stone_bricks")), resource(wreckage, "core_block", new ResourceLocation("minecraft", "redstone_block")), resource(wreckage, "repair_sound", new ResourceLocation("minecraft", "entity.iron_golem.repair"))),
                new Cockpit(integer(cockpit, "frame_color", -13618118), integer(cockpit, "warning_color", -43725), resource(cockpit, "core_item", new ResourceLocation("minecraft", "redstone")), number(cockpit, "near_depth", 0.58), number(cockpit, "far_depth", 1.35), number(cockpit, "camera_stability", 0.75)),
                new Camera(number(camera, "pivot_height_ratio", 0.56), offset(camera, "first_person_offset", new Offset(0,0,0.15)), number(camera, "third_person_distance", 30), number(camera, "third_person_lift", 5.5), number(camera, "third_person_shoulder", 2.2), number(camera, "near_hide_radius", 4), number(camera, "camera_stiffness", 0.78)),
                parseSockets(sockets), legacy, resource(root, "core_item", new ResourceLocation("iamgiantandproud", "mob_mecha_core")), integer(root, "ui_color", 0xFFFFFFFF), root.deepCopy());
    }

    /**
     * Builds a placeholder for an id with no loaded data. Only a few keys are set, and parse
     * supplies every other default, so the result is shaped like any real definition. The visual
     * id "error" is not a listed style, so fields it leaves unset, such as step_effect and the
     * sounds, take the default branches of the style switches.
     */
    public static MechaDefinition missing(ResourceLocation requestedId) {
        JsonObject root = new JsonObject();
        root.addProperty("source_mob", "minecraft:armor_stand");
        root.addProperty("frame_archetype", "biped_humanoid");
        root.addProperty("movement_profile", "ground_biped");
        root.addProperty("runtime_model", "iamgiantandproud:error_mecha");
        root.addProperty("ui_color", 0xFFFF00FF);
        
        JsonObject energy = new JsonObject();
        energy.addProperty("capacity", 1);
        energy.addProperty("passive_regen", 0);
        energy.addProperty("label", "MISSING DATA");
        root.add("energy", energy);

        JsonObject visual = new JsonObject();
        visual.addProperty("id", "error");
        visual.addProperty("primary_material", "minecraft:magenta_concrete");
        visual.addProperty("accent_material", "minecraft:black_concrete");
        visual.addProperty("hit_particle", "dust:1.0,0.0,1.0,1.5");
        visual.addProperty("critical_particle", "minecraft:reverse_portal");
        visual.addProperty("thruster_particle", "minecraft:witch");
        visual.addProperty("cockpit_frame", "minecraft:magenta_concrete");
        visual.addProperty("cockpit_trim", "minecraft:black_concrete");
        root.add("visual_profile", visual);

        return parse(requestedId, root);
    }
    /**
     * Returns 1 for any part that is not one of the five entries that parse stores.
     */
    public int armor(MechaPart part) { return partArmor.getOrDefault(part, 1); }

    /**
     * Joins id, archetype, width, height, cockpit height, model, movement profile, two camera
     * values and the socket map's hashCode with "|" separators, then hashes that string. Fields
     * outside this list, such as energy, combat or visuals, never change the result.
     */
    public String structuralFingerprint() {
        String source = id + "|" + frameArchetype + "|" + dimensions.width() + "|" + dimensions.height()
                + "|" + cockpitHeight + "|" + runtimeModel + "|" + movementProfile + "|"
                + camera.pivotHeightRatio() + "|" + camera.thirdPersonDistance() + "|" + sockets.values().hashCode();
        try {
            // SHA-256 yields 32 bytes, each written as two lowercase hex digits, giving a
            // 64-character string; "%02x" pads, so byte 0x0a becomes "0a" rather than "a".
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder out = new StringBuilder();
            for (byte value : digest.digest(source.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", value));
            return out.toString();
        } catch (NoSuchAlgorithmException exception) {
            // Without SHA-256 the unhashed source string is returned, so the format differs, but
            // equal inputs still give equal results.
            return source;
        }
    }

    public record Dimensions(double width, double height) {}
    public record Movement(double speed, double stepHeight, double lift, double liftStep, double forwardThrust, int thrustCost) {}
    public record Energy(int capacity, int passiveRegen, String label) {}
    public record Combat(double maxHealth, double armor, double toughness, double attackDamage, double knockbackResistance) {}
    public record Visual(String id, ResourceLocation primaryMaterial, ResourceLocation accentMaterial, String hitParticle, String criticalParticle, String thrusterParticle, String stepEffect, ResourceLocation cockpitFrame, ResourceLocation cockpitTrim, ResourceLocation deploySound, ResourceLocation stepSound, ResourceLocation damageSound, ResourceLocation criticalSound) {}
    public record Landing(double radius, double damage, double impactScale, double knockback, String effect) {}
    /**
     * Per-item effect of one maintenance input, stored as a value in Maintenance.inputs keyed by
     * item.
     */
    public record MaintenanceValue(int energy, int repair) {}
    public record Maintenance(int channelTicks, int cooldownTicks, String worldResource, Map<ResourceLocation, MaintenanceValue> inputs) {}
    public record Wreckage(ResourceLocation frameBlock, ResourceLocation shellBlock, ResourceLocation coreBlock, ResourceLocation repairSound) {}
    public record Cockpit(int frameColor, int warningColor, ResourceLocation coreItem, double nearDepth, double farDepth, double cameraStability) {}
    public record Camera(double pivotHeightRatio, Offset firstPersonOffset, double thirdPersonDistance, double thirdPersonLift, double thirdPersonShoulder, double nearHideRadius, double cameraStiffness) {}
    public record Offset(double x, double y, double z) {}
    /**
     * values holds every array-valued socket from the JSON plus the nine defaults added by
     * parseSockets, so get only uses its fallback for names outside that set.
     */
    public record Sockets(Map<String, Offset> values) {
        public Offset get(String name, Offset fallback) {
            return values.getOrDefault(name, fallback);
        }
    }
    /**
     * Any style not listed, such as "error" from missing(), takes the default branch: iron_block
     * primary and black_concrete accent.
     */
    private static ResourceLocation defaultMaterial(String style, boolean accent) {
        return switch (style) {
            case "zombie" -> new ResourceLocation("minecraft", accent ? "oxidized_copper" : "moss_block");
            case "villager" -> new ResourceLocation("minecraft", accent ? "emerald_block" : "barrel");
            case "cow" -> new ResourceLocation("minecraft", accent ? "spruce_planks" : "brown_wool");
            case "chicken" -> new ResourceLocation("minecraft", accent ? "red_sandstone" : "smooth_sandstone");
            case "sheep" -> new ResourceLocation("minecraft", accent ? "loom" : "white_wool");
            case "bee" -> new ResourceLocation("minecraft", accent ? "honey_block" : "honeycomb_block");
            case "spider" -> new ResourceLocation("minecraft", accent ? "redstone_lamp" : "crying_obsidian");
            case "skeleton" -> new ResourceLocation("minecraft", accent ? "soul_lantern" : "bone_block");
            case "slime" -> new ResourceLocation("minecraft", accent ? "lime_stained_glass" : "slime_block");
            case "guardian" -> new ResourceLocation("minecraft", accent ? "sea_lantern" : "dark_prismarine");
            default -> new ResourceLocation("minecraft", accent ? "black_concrete" : "iron_block");
        };
    }

    /**
     * critical selects the critical-hit table, otherwise the regular hit table. Both tables end in
     * a default branch for unlisted styles, and strings are returned as stored with no parsing
     * here.
     */
    private static String defaultParticle(String style, boolean critical) {
        if (critical) {
            return switch (style) {
                case "zombie" -> "minecraft:mycelium";
                case "villager" -> "item:minecraft:emerald";
                case "cow" -> "item:minecraft:leather";
                case "chicken" -> "item:minecraft:egg";
                case "sheep" -> "item:minecraft:white_wool";
                case "bee" -> "minecraft:falling_nectar";
                case "spider" -> "item:minecraft:spider_eye";
                case "skeleton" -> "item:minecraft:bone";
                case "slime" -> "item:minecraft:slime_ball";
                case "guardian" -> "minecraft:bubble_pop";
                default -> "minecraft:explosion";
            };
        }
        return switch (style) {
            case "zombie" -> "dust:0.35,0.60,0.28,1.08";
            case "villager" -> "dust:0.10,0.85,0.25,1.10";
            case "cow" -> "dust:0.45,0.30,0.22,1.05";
            case "chicken" -> "dust:0.98,0.92,0.62,1.05";
            case "sheep" -> "dust:0.96,0.96,0.96,1.02";
            case "bee" -> "dust:0.92,0.76,0.16,1.10";
            case "spider" -> "dust:0.72,0.18,0.22,1.08";
            case "skeleton" -> "dust:0.80,0.90,1.00,1.04";
            case "slime" -> "dust:0.42,0.95,0.46,1.06";
            case "guardian" -> "dust:0.20,0.82,0.72,1.12";
            default -> "dust:0.90,0.28,0.16,1.15";
        };
    }

    /**
     * Only "bee" returns a named particle; every other style, including the default branch,
     * returns a dust string.
     */
    private static String defaultThruster(String style) {
        return switch (style) {
            case "zombie" -> "dust:0.40,0.70,0.30,1.00";
            case "villager" -> "dust:0.10,0.90,0.25,1.05";
            case "cow" -> "dust:0.52,0.36,0.24,1.00";
            case "chicken" -> "dust:0.98,0.95,0.72,1.00";
            case "sheep" -> "dust:1.00,1.00,1.00,0.95";
            case "bee" -> "minecraft:falling_nectar";
            case "spider" -> "dust:0.62,0.16,0.18,1.02";
            case "skeleton" -> "dust:0.72,0.88,1.00,1.00";
            case "slime" -> "dust:0.48,0.98,0.52,1.05";
            case "guardian" -> "dust:0.18,0.85,0.78,1.08";
            default -> "dust:0.90,0.32,0.18,1.0";
        };
    }

    /**
     * Every array-valued key becomes a socket, with missing components taken from (0, 0.55, 0.35);
     * non-array values are ignored. The nine standard sockets are then added only where the JSON
     * did not name them. Example: "muzzle_left": [-0.3] gives (-0.3, 0.55, 0.35), not the
     * muzzle_left default's y and z.
     */
    private static Sockets parseSockets(JsonObject root) {
        Map<String, Offset> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (entry.getValue().isJsonArray()) values.put(entry.getKey(), offset(root, entry.getKey(), new Offset(0, 0.55, 0.35)));
        }
        values.putIfAbsent("camera_anchor", new Offset(0, 0.56, 0));
        values.putIfAbsent("cockpit_anchor", new Offset(0, 0.56, 0.04));
        values.putIfAbsent("muzzle_primary", new Offset(0, 0.60, 0.42));
        values.putIfAbsent("muzzle_left", new Offset(-0.24, 0.58, 0.38));
        values.putIfAbsent("muzzle_right", new Offset(0.24, 0.58, 0.38));
        values.putIfAbsent("muzzle_head", new Offset(0, 0.76, 0.36));
        values.putIfAbsent("thruster_left", new Offset(-0.18, 0.12, -0.28));
        values.putIfAbsent("thruster_right", new Offset(0.18, 0.12, -0.28));
        values.putIfAbsent("thruster_center", new Offset(0, 0.10, -0.34));
        return new Sockets(Collections.unmodifiableMap(values));
    }

    /**
     * Reads up to three numbers from an array. Shorter arrays borrow the remaining components from
     * fallback, extra elements are ignored, and a missing or non-array key returns fallback
     * itself. Example: [1, 2] with fallback (0, 0, 0.15) gives (1, 2, 0.15).
     */
    private static Offset offset(JsonObject root, String key, Offset fallback) {
        if (!root.has(key) || !root.get(key).isJsonArray()) return fallback;
        JsonArray array = root.getAsJsonArray(key);
        return new Offset(array.size() > 0 ? array.get(0).getAsDouble() : fallback.x(),
                array.size() > 1 ? array.get(1).getAsDouble() : fallback.y(),
                array.size() > 2 ? array.get(2).getAsDouble() : fallback.z());
    }

    private static JsonObject object(JsonObject root, String key) {
        return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray array(JsonObject root, String key) {
        return root.has(key) && root.get(key).isJsonArray() ? root.getAsJsonArray(key) : new JsonArray();
    }

    /**
     * The fallback applies only when the key is absent; a present value is converted with no type
     * check, unlike the isJsonPrimitive-guarded helpers in MechaUiData.
     */
    private static String string(JsonObject root, String key, String fallback) {
        return root.has(key) ? root.get(key).getAsString() : fallback;
    }

    private static int integer(JsonObject root, String key, int fallback) {
        return root.has(key) ? root.get(key).getAsInt() : fallback;
    }

    private static double number(JsonObject root, String key, double fallback) {
        return root.has(key) ? root.get(key).getAsDouble() : fallback;
    }

    /**
     * Uses fallback both when the key is absent and when m_135820_ returns null for the text.
     */
    private static ResourceLocation resource(JsonObject root, String key, ResourceLocation fallback) {
        ResourceLocation value = root.has(key) ? ResourceLocation.m_135820_(root.get(key).getAsString()) : null;
        return value == null ? fallback : value;
    }

}
