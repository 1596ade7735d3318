/*
 * Parses one JSON model object into bones, per-bone cubes with per-side faces, and named keyframe
 * animations, then answers lookups and samples poses. parse is the only way to build one. It reads
 * every bone first, collecting cubes and the overall bounds, and only afterwards links each bone
 * to its parent, so a parent may appear after its child. Callers walk the tree from roots through
 * children by bone id and fetch cubes by the same id. Each frame they call sample to get a bone's
 * position, rotation and scale at a time in seconds.
 */
package com.jalredex.iamgiant.client.render.runtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/*
 * A runtime mecha model from assets/<ns>/runtime_mecha_models/<name>.json (pixels, 16 to a block; degrees; seconds):
 * {"bones":[{"name","parent","origin":[x,y,z],"rotation":[x,y,z],"visible","cubes":[{"name","from","to","origin",
 *   "rotation","light","material","visible","faces":{"north":{"material","uv":[u0,v0,u1,v1],"texture_size":[w,h],
 *   "rotation","emissive"}}}]}], "animations":{"walk":{"loop","length","bones":{"<bone>":{"position|rotation|scale":
 *   [[t,x,y,z],...]}}}}}. A bone's id is its name; no parent makes a root. Required: bone names, cube from/to, keyframes
 * (linear between; "length" defaults to the last one, "loop" to false). Bounds enclose all cubes; there must be one.
 */
public final class RuntimeMechaModel {
    /**
     * Only these six side names are read from a cube's faces object; any other key there is
     * ignored.
     */
    private static final String[] FACES = {"north", "south", "west", "east", "up", "down"};

    private final Bounds bounds;
    private final List<Bone> roots = new ArrayList<>();
    /**
     * Keyed by parent bone id; a bone with no children has no entry, and children() then returns
     * an empty list.
     */
    private final Map<String, List<Bone>> children = new HashMap<>();
    private final Map<String, List<Cube>> cubes = new HashMap<>();
    private final Map<String, Animation> animations = new HashMap<>();

    private RuntimeMechaModel(Bounds bounds) {
        this.bounds = bounds;
    }

    public static RuntimeMechaModel parse(JsonObject root) {
        Map<String, Bone> bones = new LinkedHashMap<>();
        Map<String, String> parents = new HashMap<>();
        Map<String, List<Cube>> cubesByBone = new HashMap<>();
        // Starting at +infinity and -infinity lets the first cube's corners set both; from and to
        // both feed min and max, so a cube with from above to still widens the bounds correctly.
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (JsonElement element : root.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            String name = json.get("name").getAsString();
            Bone bone = new Bone(name, name, vector(json, "origin", 0.0F), vector(json, "rotation", 0.0F), flag(json, "visible", true));
            // Names are the ids, so a second bone with the same name fails the whole parse.
            if (bones.put(name, bone) != null) throw new JsonParseException("duplicate bone " + name);
            // Parent names are only recorded here and checked once every bone is known, since a
            // parent may be declared later in the array.
            if (json.has("parent")) parents.put(name, json.get("parent").getAsString());
            List<Cube> list = new ArrayList<>();
            if (json.has("cubes")) {
                for (JsonElement cubeElement : json.getAsJsonArray("cubes")) {
                    Cube cube = cube(cubeElement.getAsJsonObject());
                    min.min(cube.from()).min(cube.to());
                    max.max(cube.from()).max(cube.to());
                    list.add(cube);
                }
            }
            // Every bone gets an entry, an empty list when it has no cubes.
            cubesByBone.put(name, List.copyOf(list));
        }
        // min.x still above max.x means no cube was seen in any bone: it is still +infinity
        // against -infinity.
        if (min.x > max.x) throw new JsonParseException("model has no cubes");
        RuntimeMechaModel model = new RuntimeMechaModel(new Bounds(min, max));
        model.cubes.putAll(cubesByBone);
        // Bones are visited in file order, so roots and each children list keep the order the JSON
        // gives.
        for (Bone bone : bones.values()) {
            String parent = parents.get(bone.id());
            if (parent == null) {
                model.roots.add(bone);
            } else if (!bones.containsKey(parent)) {
                throw new JsonParseException("bone " + bone.id() + " has unknown parent " + parent);
            } else {
                model.children.computeIfAbsent(parent, key -> new ArrayList<>()).add(bone);
            }
        }
        if (root.has("animations")) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
                model.animations.put(entry.getKey(), animation(entry.getValue().getAsJsonObject()));
            }
        }
        return model;
    }

    private static Cube cube(JsonObject json) {
        // The cube-level material and light serve as defaults for its faces.
        ResourceLocation material = json.has("material") ? new ResourceLocation(json.get("material").getAsString()) : null;
        int light = json.has("light") ? json.get("light").getAsInt() : 0;
        Map<String, Face> faces = new HashMap<>();
        JsonObject facesJson = json.has("faces") ? json.getAsJsonObject("faces") : new JsonObject();
        for (String side : FACES) {
            if (!facesJson.has(side)) continue;
            JsonObject face = facesJson.getAsJsonObject(side);
            // uv defaults to the whole 0 to 16 square and texture_size to 16 by 16, so a face
            // given only a material maps the full texture.
            float[] uv = floats(face, "uv", 0.0F, 0.0F, 16.0F, 16.0F);
            float[] size = floats(face, "texture_size", 16.0F, 16.0F);
            faces.put(side, new Face(face.has("material") ? new ResourceLocation(face.get("material").getAsString()) : material,
                    uv[0], uv[1], uv[2], uv[3], size[0], size[1], face.has("rotation") ? face.get("rotation").getAsInt() : 0,
                    flag(face, "emissive", light > 0)));
        }
        // from and to use the NaN fallback, so vector throws when either is missing; name defaults
        // to the empty string.
        return new Cube(json.has("name") ? json.get("name").getAsString() : "", flag(json, "visible", true),
                vector(json, "from", Float.NaN), vector(json, "to", Float.NaN), vector(json, "origin", 0.0F),
                vector(json, "rotation", 0.0F), light, material, Map.copyOf(faces));
    }

    private static Animation animation(JsonObject json) {
        Map<String, Map<String, float[][]>> bones = new HashMap<>();
        // Tracks the latest keyframe time over every channel of every bone, used when length is
        // absent.
        float last = 0.0F;
        JsonObject bonesJson = json.has("bones") ? json.getAsJsonObject("bones") : new JsonObject();
        for (Map.Entry<String, JsonElement> bone : bonesJson.entrySet()) {
            Map<String, float[][]> channels = new HashMap<>();
            for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                JsonArray keys = channel.getValue().getAsJsonArray();
                // An empty channel is rejected because channel() always reads frames[0].
                if (keys.isEmpty()) throw new JsonParseException("no keyframes in " + bone.getKey() + "." + channel.getKey());
                float[][] frames = new float[keys.size()][];
                for (int i = 0; i < frames.length; i++) {
                    JsonArray key = keys.get(i).getAsJsonArray();
                    if (key.size() != 4) throw new JsonParseException("keyframe needs [time, x, y, z]");
                    frames[i] = new float[] {key.get(0).getAsFloat(), key.get(1).getAsFloat(), key.get(2).getAsFloat(), key.get(3).getAsFloat()};
                }
                // Sorted by time so keyframes may come in any order in the file; channel() relies
                // on ascending times.
                Arrays.sort(frames, Comparator.comparingDouble(frame -> frame[0]));
                last = Math.max(last, frames[frames.length - 1][0]);
                channels.put(channel.getKey(), frames);
            }
            bones.put(bone.getKey(), channels);
        }
        // Example: keys ending at 1.5 in one channel and 2 in another give a length of 2 unless
        // "length" is set.
        return new Animation(json.has("length") ? json.get("length").getAsFloat() : last, flag(json, "loop", false), bones);
    }

    private static boolean flag(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    private static float[] floats(JsonObject json, String key, float... fallback) {
        if (!json.has(key)) return fallback;
        JsonArray array = json.getAsJsonArray(key);
        // A present array must have exactly as many numbers as the fallback; when the key is
        // absent, the fallback array itself is returned.
        if (array.size() != fallback.length) throw new JsonParseException(key + " needs " + fallback.length + " numbers");
        float[] values = new float[fallback.length];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }

    /** A 3-number array; NaN as the fallback makes the key required. */
    private static Vector3f vector(JsonObject json, String key, float fallback) {
        if (Float.isNaN(fallback) && !json.has(key)) throw new JsonParseException("missing " + key);
        float[] values = floats(json, key, fallback, fallback, fallback);
        return new Vector3f(values[0], values[1], values[2]);
    }

    public Bounds bounds() { return bounds; }

    public List<Bone> roots() { return roots; }

    public List<Bone> children(String boneId) { return children.getOrDefault(boneId, List.of()); }

    public List<Cube> cubes(String boneId) { return cubes.getOrDefault(boneId, List.of()); }

    /**
     * A null name is answered false without touching the map.
     */
    public boolean hasAnimation(String name) { return name != null && animations.containsKey(name); }

    /** The bone's pose in the animation at that time; identity (no move, no turn, scale 1) where none applies. */
    public BoneTransform sample(String animation, String boneId, float seconds) {
        Animation anim = animation == null ? null : animations.get(animation);
        Map<String, float[][]> channels = anim == null ? null : anim.bones().get(boneId);
        if (channels == null) return new BoneTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F));
        // Looping wraps time into [0, length): length 2 and seconds 5.5 give 5.5 - 2 * 2 = 1.5,
        // and -0.5 also gives 1.5. Otherwise time stops at length, so a finished one-shot holds
        // its last pose.
        float time = anim.loop() && anim.length() > 0.0F
                ? seconds - anim.length() * (float) Math.floor(seconds / anim.length())
                : Math.min(seconds, anim.length());
        // A missing channel rests at 0 for position and rotation and at 1 for scale.
        return new BoneTransform(channel(channels.get("position"), time, 0.0F), channel(channels.get("rotation"), time, 0.0F),
                channel(channels.get("scale"), time, 1.0F));
    }

    private static Vector3f channel(float[][] frames, float time, float rest) {
        if (frames == null) return new Vector3f(rest);
        float[] before = frames[0];
        // At or before the first key, that key's values are held.
        if (time <= before[0]) return new Vector3f(before[1], before[2], before[3]);
        for (float[] after : frames) {
            if (time <= after[0]) {
                // Linear factor between neighbours: keys at 1 and 3 with time 2 give f 0.5. Keys
                // with equal times use f 1, taking the later key instead of dividing by zero.
                float f = after[0] > before[0] ? (time - before[0]) / (after[0] - before[0]) : 1.0F;
                return new Vector3f(before[1], before[2], before[3]).lerp(new Vector3f(after[1], after[2], after[3]), f);
            }
            before = after;
        }
        // Past the last key, its values are held.
        return new Vector3f(before[1], before[2], before[3]);
    }

    public record Bounds(Vector3f minimum, Vector3f maximum) {
        /**
         * Both helpers copy before doing the arithmetic, so the record's own vectors are left
         * unchanged.
         */
        public Vector3f size() { return new Vector3f(maximum).sub(minimum); }

        public Vector3f center() { return new Vector3f(minimum).add(maximum).mul(0.5F); }
    }

    /**
     * parse fills id and name with the same string from the file.
     */
    public record Bone(String id, String name, Vector3f origin, Vector3f rotation, boolean visible) {
    }

    public record Cube(String name, boolean visible, Vector3f from, Vector3f to, Vector3f origin, Vector3f rotation, int light,
                       ResourceLocation material, Map<String, Face> faces) {
    }

    public record Face(ResourceLocation material, float u0, float v0, float u1, float v1, float textureWidth,
                       float textureHeight, int rotation, boolean emissive) {
    }

    public record BoneTransform(Vector3f position, Vector3f rotation, Vector3f scale) {
    }

    /**
     * Per bone id, then per channel name, holds [time, x, y, z] rows sorted by time.
     */
    private record Animation(float length, boolean loop, Map<String, Map<String, float[][]>> bones) {
    }
}
