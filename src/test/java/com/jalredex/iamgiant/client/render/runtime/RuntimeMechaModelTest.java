/*
 * Checks the runtime mecha model layer two ways. One set of tests goes through the shared
 * RuntimeMechaModelManager singleton: every shipped definition must find its model, and a bad file
 * must be skipped with a logged line. Another test goes through RuntimeMechaModel.parse on one
 * inline model, checking bones, cubes, faces, bounds and sampled keyframe animation. The tests
 * that replace the manager's contents rely on the after-each reload to restore the shipped models.
 */
package com.jalredex.iamgiant.client.render.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 7: the runtime mecha models the data-driven renderer draws. */
class RuntimeMechaModelTest {
    /**
     * Keyframes read as [time, x, y, z]. The arm's cube spans 0..2, 0..4, 0..2, and the leg's cube
     * spans -2..0, -1..0, 0..6. Together they give bounds from (-2,-1,0) to (2,4,6), so the arm's
     * origin is not added to its cube.
     */
    private static final String MODEL = "{'bones':[{'name':'root'},{'name':'arm','parent':'root','origin':[1,2,3],"
            + "'cubes':[{'name':'arm_plate','from':[0,0,0],'to':[2,4,2],'faces':{'up':{'uv':[0,0,8,8],'rotation':90}}}]},"
            + "{'name':'leg','parent':'root','cubes':[{'name':'left_foot','from':[-2,-1,0],'to':[0,0,6],'light':15}]}],"
            + "'animations':{'swing':{'loop':true,'bones':{'arm':{'rotation':[[0,0,0,0],[1,90,0,0],[2,0,0,0]]}}},"
            + "'rise':{'bones':{'arm':{'position':[[0,0,0,0],[1,0,4,0]],'scale':[[0,1,1,1],[1,2,2,2]]}}}}}";

    private static JsonObject json(String text) {
        // Single quotes become double quotes so the JSON literals need no escaping. Any apostrophe
        // inside a value would be converted too.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    private static void assertVector(float x, float y, float z, Vector3f actual) {
        // This compares printed forms, so the check passes whenever both vectors format
        // identically.
        assertEquals(new Vector3f(x, y, z).toString(), actual.toString());
    }

    @AfterEach
    void reloadShippedModels() {
        // The manager is one shared instance. Without this reload, a test that fed it test entries
        // would leave later tests seeing only those entries.
        RuntimeMechaModelManager.INSTANCE.reloadNow(ResourceManager.ofClassPath(PackType.CLIENT_RESOURCES), ProfilerFiller.INACTIVE);
    }

    @Test
    void everyShippedDefinitionFindsItsRuntimeModel() {
        // The test reloads up front as well, since the after-each hook has not yet run if this
        // test goes first.
        reloadShippedModels();
        Map<ResourceLocation, String> definitions = ResourceManager.ofClassPath(PackType.SERVER_DATA).listTexts("mecha_definitions", ".json");
        assertFalse(definitions.isEmpty());
        for (String text : definitions.values()) {
            // Every definition under mecha_definitions must carry a runtime_model string; a
            // missing one fails here with a null pointer.
            ResourceLocation model = new ResourceLocation(JsonParser.parseString(text).getAsJsonObject().get("runtime_model").getAsString());
            assertTrue(RuntimeMechaModelManager.INSTANCE.contains(model), model.toString());
        }
        for (String fallback : List.of("error_mecha", "villager_mecha", "chicken_mecha", "zombie_mecha", "sheep_mecha", "cow_mecha")) {
            RuntimeMechaModel model = RuntimeMechaModelManager.INSTANCE.get(new ResourceLocation("iamgiantandproud", fallback));
            assertNotNull(model, fallback);
            assertTrue(model.hasAnimation("walk") && model.hasAnimation("idle") && model.hasAnimation("deploy"), fallback);
        }
    }

    @Test
    void badFileIsSkippedWithALogLine() {
        ResourceLocation good = new ResourceLocation("test", "good"), bad = new ResourceLocation("test", "bad");
        ResourceLocation orphan = new ResourceLocation("test", "orphan");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // The three files are kept apart as follows. "bad" has a two-element from, and
            // "orphan" names a parent bone "b" that does not exist; only "good" should survive.
            // The resource manager argument is null, so this path must not need it.
            RuntimeMechaModelManager.INSTANCE.m_5787_(Map.<ResourceLocation, JsonElement>of(good, json(MODEL),
                    bad, json("{'bones':[{'name':'root','cubes':[{'name':'x','from':[0,0]}]}]}"),
                    orphan, json("{'bones':[{'name':'a','parent':'b','cubes':[{'from':[0,0,0],'to':[1,1,1]}]}]}")),
                    null, ProfilerFiller.INACTIVE);
        } finally {
            // The finally block restores stderr even when apply throws, so later output is not
            // lost into the buffer.
            System.setErr(err);
        }
        assertEquals(1, RuntimeMechaModelManager.INSTANCE.size());
        assertTrue(RuntimeMechaModelManager.INSTANCE.contains(good));
        String printed = log.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("Unable to parse runtime mecha model test:bad"), printed);
        assertTrue(printed.contains("Unable to parse runtime mecha model test:orphan"), printed);
        // A model whose bones carry no cube at all is rejected by parse itself.
        assertThrows(RuntimeException.class, () -> RuntimeMechaModel.parse(json("{'bones':[{'name':'root'}]}")));
    }

    @Test
    void modelGivesBonesCubesBoundsAndSampledAnimations() {
        RuntimeMechaModel model = RuntimeMechaModel.parse(json(MODEL));
        assertEquals(List.of("root"), model.roots().stream().map(RuntimeMechaModel.Bone::id).toList());
        // Children come back in file order, arm before leg.
        assertEquals(List.of("arm", "leg"), model.children("root").stream().map(RuntimeMechaModel.Bone::name).toList());
        RuntimeMechaModel.Cube plate = model.cubes("arm").get(0);
        RuntimeMechaModel.Face up = plate.faces().get("up");
        // u1 is the third uv value, 8.
        assertEquals(8.0F, up.u1());
        assertEquals(90, up.rotation());
        assertFalse(up.emissive());
        assertTrue(model.cubes("leg").get(0).light() > 0);
        assertVector(4, 5, 6, model.bounds().size());
        assertVector(-2, -1, 0, model.bounds().minimum());
        assertVector(0, 1.5F, 3, model.bounds().center());

        // Halfway between keys at 0 (0) and 1 (90) gives 45. At 2.5 the two-tick loop wraps back
        // to 0.5.
        assertVector(45, 0, 0, model.sample("swing", "arm", 0.5F).rotation());
        assertVector(45, 0, 0, model.sample("swing", "arm", 2.5F).rotation()); // loops
        RuntimeMechaModel.BoneTransform risen = model.sample("rise", "arm", 3.0F); // holds its last frame
        assertVector(0, 4, 0, risen.position());
        assertVector(2, 2, 2, risen.scale());
        // Scale keys 1 and 2 meet halfway at 1.5 on each axis.
        assertVector(1.5F, 1.5F, 1.5F, model.sample("rise", "arm", 0.5F).scale());
        // The identity transform is returned for a bone the animation lacks, for an empty name and
        // for an unknown name.
        for (RuntimeMechaModel.BoneTransform identity : List.of(model.sample("swing", "leg", 1.0F), model.sample("", "arm", 1.0F),
                model.sample("dance", "arm", 1.0F))) {
            assertVector(0, 0, 0, identity.position());
            assertVector(0, 0, 0, identity.rotation());
            assertVector(1, 1, 1, identity.scale());
        }
        assertTrue(model.hasAnimation("swing"));
        assertFalse(model.hasAnimation("dance"));
    }
}
