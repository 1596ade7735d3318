/*
 * Tests the JSON-backed definition registries by feeding file maps straight into their apply
 * method. A valid file must be kept and an invalid one dropped whole. The revision counts every
 * reload while the hash tracks only content. A client table whose content does not match the
 * offered hash must be refused. The tests also cover frame archetype fallback and projectile
 * visual parts. The boolean argument on get, hash and revision picks the client table when true,
 * as the hash comparison after replaceClient shows.
 */
package com.jalredex.iamgiant.platform.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class DefinitionRegistryTest {
    private static final ResourceLocation GOOD = new ResourceLocation("test", "good");
    private static final ResourceLocation BAD = new ResourceLocation("test", "bad");

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void reload(SyncedJsonRegistry<?> registry, Map<ResourceLocation, JsonElement> files) {
        // Both other apply arguments are null, so these registries' apply must not use them.
        registry.m_5787_(files, null, null);
    }

    @Test
    void validFileIsKeptAndInvalidOneSkipped() {
        // "tall" for a numeric field drops the whole BAD entry rather than defaulting the field.
        // Lower-case "arthropod" still matches the constant.
        reload(MechaDefinitionManager.INSTANCE, Map.of(
                GOOD, json("{\"frame_archetype\":\"arthropod\",\"cockpit_height\":12}"),
                BAD, json("{\"cockpit_height\":\"tall\"}")));
        MechaDefinition good = MechaDefinitionManager.INSTANCE.get(GOOD, false);
        assertEquals(FrameArchetype.ARTHROPOD, good.frameArchetype());
        // An integer JSON value is read as the double 12.0.
        assertEquals(12.0, good.cockpitHeight());
        assertNull(MechaDefinitionManager.INSTANCE.get(BAD, false));
        assertEquals(1, MechaDefinitionManager.INSTANCE.serverValues().size());
    }

    @Test
    void revisionAndHashFollowTheContent() {
        SkillDefinitionManager registry = SkillDefinitionManager.INSTANCE;
        reload(registry, Map.of(GOOD, json("{\"energy_cost\":5}")));
        // Reloading identical content must raise the revision by one and leave the hash unchanged.
        // Changing the energy cost from 5 to 6 must change the hash.
        long revision = registry.revision(false);
        String hash = registry.hash(false);
        reload(registry, Map.of(GOOD, json("{\"energy_cost\":5}")));
        assertEquals(revision + 1, registry.revision(false));
        assertEquals(hash, registry.hash(false));
        reload(registry, Map.of(GOOD, json("{\"energy_cost\":6}")));
        assertNotEquals(hash, registry.hash(false));
    }

    @Test
    void clientTableWithAnotherHashIsRefused() {
        SupportDefinitionManager registry = SupportDefinitionManager.INSTANCE;
        reload(registry, Map.of(GOOD, json("{\"damage\":4}")));
        Map<ResourceLocation, JsonObject> raw = registry.serverRaw();
        Map<ResourceLocation, JsonObject> before = registry.clientRaw();
        // The content says damage 40 while the hash is the server's, taken from damage 4. The
        // mismatch makes replaceClient keep the old client map instance.
        registry.replaceClient(Map.of(GOOD, json("{\"damage\":40}")), registry.hash(false));
        assertSame(before, registry.clientRaw());
        // Offering the server's own raw map with its hash is accepted, so both sides then hash
        // alike.
        registry.replaceClient(raw, registry.hash(false));
        assertEquals(registry.hash(false), registry.hash(true));
        assertEquals(4.0F, registry.get(GOOD, true).damage());
    }

    @Test
    void frameArchetypeFallsBackToBiped() {
        assertEquals(FrameArchetype.AQUATIC, MechaDefinition.parse(GOOD, json("{\"frame_archetype\":\"aquatic\"}")).frameArchetype());
        // An unknown name and a missing field both land on BIPED_HUMANOID.
        assertEquals(FrameArchetype.BIPED_HUMANOID, MechaDefinition.parse(GOOD, json("{\"frame_archetype\":\"winged_serpent\"}")).frameArchetype());
        assertEquals(FrameArchetype.BIPED_HUMANOID, MechaDefinition.parse(GOOD, json("{}")).frameArchetype());
    }

    @Test
    void projectileReadsItsVisualParts() {
        ProjectileDefinition plain = ProjectileDefinition.parse(GOOD, json("{}"));
        // No visual_parts key yields an empty list.
        assertTrue(plain.visualParts().isEmpty());
        ProjectileDefinition composite = ProjectileDefinition.parse(GOOD, json("{\"visual_parts\":["
                + "{\"type\":\"block\",\"id\":\"minecraft:honey_block\",\"offset\":[0,0.5,0],\"spin\":[0,4,0],\"scale\":0.5,\"emissive\":true},"
                + "{\"id\":\"minecraft:arrow\",\"scale\":[1,2,3]}]}"));
        VisualPartDefinition block = composite.visualParts().get(0);
        assertEquals("block", block.type());
        assertEquals(new ResourceLocation("minecraft", "honey_block"), block.resource());
        assertEquals(0.5F, block.y());
        assertEquals(4.0F, block.spinY());
        // A single scale number fills all three axes, so scaleZ is 0.5.
        assertEquals(0.5F, block.scaleZ());
        assertTrue(block.emissive());
        VisualPartDefinition item = composite.visualParts().get(1);
        // Type defaults to "item" when absent, and the array scale [1,2,3] gives scaleZ 3.
        assertEquals("item", item.type());
        assertEquals(3.0F, item.scaleZ());
    }
}
