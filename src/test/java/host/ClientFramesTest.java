/*
 * Drives a hosted client session through text commands and asserts on what a frame reports. The
 * areas covered are the pilot HUD, cockpit hands per display mode, each entity type's renderer,
 * the error model for a definition whose runtime model is missing, mod particles, and the mob
 * core's model property. Helpers deploy a mecha from a core and board it. Vertex counts are read
 * from the "rendered <type> xN, V vertices" lines, which total all entities of a type. Counts for
 * a later entity are therefore found by subtracting those already present.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalredex.iamgiant.client.MechaTutorialClient;
import com.jalredex.iamgiant.client.particle.MechaBillboardParticle;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 8: what a frame draws for the pilot (HUD, cockpit, renderers, particles), through the host's frame requests. */
class ClientFramesTest extends HostSession {
    /**
     * Each id is summoned once in the renderer test, spread along x.
     */
    private static final List<String> TYPES = List.of("snow_mecha", "iron_mecha", "villager_mecha", "chicken_mecha", "zombie_mecha",
            "sheep_mecha", "cow_mecha", "mob_mecha", "platform_projectile", "platform_support", "mecha_projectile",
            "mecha_support_unit", "mecha_wreckage", "frost_barrier");
    @TempDir
    Path pack;

    /** Deploys a mecha (a core item, or a data-driven definition's core) and lets it stand up. */
    private AbstractMechaEntity deploy(String core) {
        // A name ending in _core is given as an item. Any other name goes through the mecha_core
        // command as a definition id. Using it at 4 -61 0 and ticking 100 gives the frame time to
        // stand up.
        run(core.endsWith("_core") ? "give iamgiantandproud:" + core : "/iamgiant mecha_core iamgiantandproud:" + core, "use 4 -61 0 UP", "tick 100");
        // The mecha with the greatest m_19879_ is returned, and that value is what the use and
        // attack commands address.
        return (AbstractMechaEntity) host.level.allEntities().stream().filter(AbstractMechaEntity.class::isInstance)
                .reduce((a, b) -> a.m_19879_() > b.m_19879_() ? a : b).orElseThrow();
    }

    private AbstractMechaEntity board(AbstractMechaEntity mecha) {
        // Boarding counts as done only when an "Entered" action bar line appears.
        assertTrue(run("use " + mecha.m_19879_(), "tick 1").contains("[actionbar] Entered"), printed.toString());
        return mecha;
    }

    private static int number(String text, String regex) {
        // The helper parses the first capture group of the first match as an int. When nothing
        // matches, it fails showing both the regex and the text.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find(), regex + " in\n" + text);
        return Integer.parseInt(matcher.group(1));
    }

    @Test
    void hudShowsTheMechaHotbarEnergySkillPartsAndRefusals() {
        AbstractMechaEntity mecha = deploy("snow_mecha_core");
        // Attacking before boarding is what shows Legs at 239/240 below, against the snow legs'
        // cap of 240.
        run("attack " + mecha.m_19879_());
        board(mecha);
        String hud = run("hud");
        assertTrue(hud.contains("hud vanilla: crosshair player_health"), hud);
        // 13 blits are expected: one hotbar frame, nine slots, one selection, one energy bar and
        // one reticle.
        assertEquals(13, number(hud, "fills, (\\d+) blits"), "hotbar frame, nine slots, selection, energy bar, reticle");
        for (int slot = 1; slot <= 9; slot++) assertTrue(hud.contains("text \"" + slot + "\""), hud);
        assertTrue(hud.contains("item minecraft:carved_pumpkin"), hud);
        assertTrue(hud.contains("text \"Frost " + mecha.getEnergy() + " / " + mecha.getMaxEnergy() + "\""), hud);
        // A 0.9 s cooldown is 18 ticks at 20 ticks per second.
        assertTrue(hud.contains("text \"[1] Snow Beam Saber\"") && hud.contains("text \"Cost 35 energy, cooldown 0.9s\""), hud);
        assertTrue(hud.contains("text \"Parts damaged\"") && hud.contains("text \"Legs\"") && hud.contains("text \"239/240\""), hud);
        assertEquals(MechaTutorialClient.visible(), hud.contains("text \"Piloting a mecha\""), hud);
        assertFalse(hud.contains("Skill blocked"), hud);

        // The skill runs (26 ticks) and cools down (18); a second click meanwhile is refused, and the refusal stays shown
        hud = run("use", "tick 2", "hud");
        assertTrue(hud.contains("text \"0.8\"") && hud.contains("text \"Frost " + mecha.getEnergy()), hud);
        run("use", "tick 33");
        assertTrue(run("hud").contains("text \"Another skill is r…\""));
        assertFalse(run("tick 20", "hud").contains("Skill blocked"));
        // From the back camera the pilot's own player model is hidden.
        assertTrue(run("camera back", "render").contains("player 1 hidden"));
    }

    @Test
    void cockpitDrawsPerDisplayModeAndTheRunningSkillInFirstPerson() {
        board(deploy("snow_mecha_core"));
        List<Integer> byMode = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each press advances the cockpit mode, and the mode name is cut from the "Cockpit
            // view: X" line.
            String mode = run("press toggle_cockpit").replaceAll("(?s).*Cockpit view: (\\w+).*", "$1");
            byMode.add(number(run("render"), "hands vertices (\\d+)"));
            if (mode.equals("Off")) {
                assertEquals(0, byMode.get(i));
                // In Off mode the hands draw nothing until a skill runs. The following tick 40
                // gives that skill time to end before the next mode.
                assertTrue(number(run("use", "tick 2", "render"), "hands vertices (\\d+)") > 0);
                run("tick 40");
            }
        }
        // Four distinct hand vertex counts mean that no two modes draw alike.
        assertEquals(4, byMode.stream().distinct().count(), byMode.toString());
        String frame = run("render");
        assertTrue(frame.contains("hand main_hand replaced by the mod") && frame.contains("item minecraft:redstone fixed x1"), "drawn once: " + frame);
    }

    @Test
    void everyEntityTypeRendersThroughItsRegisteredRenderer() {
        // Entity i is summoned at x = i*12 - 80, so the last of the 14 lands at 76.
        for (int i = 0; i < TYPES.size(); i++) run("summon iamgiantandproud:" + TYPES.get(i) + " " + (i * 12 - 80) + " -60 30");
        String frame = run("render");
        for (String type : TYPES) assertTrue(number(frame, "rendered iamgiantandproud:" + type + " x1, (\\d+) vertices") > 0, frame);
    }

    @Test
    void dataDrivenMechaWithoutItsRuntimeModelDrawsTheErrorModelAndWarns() throws IOException {
        // The @TempDir pack is added as a data pack, holding a definition whose runtime_model
        // names a model that exists nowhere.
        Path file = pack.resolve("data/iamgiantandproud/mecha_definitions/h13_unmodelled.json");
        Files.createDirectories(file.getParent());
        // The quote replace binds to the first literal only; the second literal already uses
        // escaped double quotes.
        Files.writeString(file, "{'frame_archetype':'biped_humanoid','dimensions':{'width':6,'height':12},'cockpit_height':8,"
                .replace('\'', '"') + "\"runtime_model\":\"iamgiantandproud:h13_nowhere\",\"skills\":[]}");
        host.server.dataPacks.add(pack);
        // A spider mob mecha is deployed first as a baseline vertex count to subtract later.
        run("/reload", "/iamgiant mecha_core iamgiantandproud:spider", "use -20 -61 0 UP", "tick 100");
        int spider = number(run("render"), "rendered iamgiantandproud:mob_mecha x1, (\\d+) vertices");
        AbstractMechaEntity unmodelled = board(deploy("h13_unmodelled"));
        assertEquals("iamgiantandproud:h13_unmodelled", unmodelled.getMechaDefinitionId().toString());
        // Subtracting the spider's count from the two-entity total isolates the unmodelled mecha's
        // vertices.
        int unmodelledFrame = number(run("camera back", "render"), "rendered iamgiantandproud:mob_mecha x2, (\\d+) vertices") - spider;
        assertTrue(run("hud").contains("text \"Missing runtime model\""));
        // A mob mecha of no definition draws the error frame by its definition; the unmodelled one draws the same
        run("summon iamgiantandproud:mob_mecha 30 -60 30");
        // A third mob mecha without a definition is isolated by subtracting both earlier counts.
        // It must draw exactly as many vertices as the unmodelled one.
        int errorFrame = number(run("render"), "rendered iamgiantandproud:mob_mecha x3, (\\d+) vertices") - spider - unmodelledFrame;
        assertEquals(errorFrame, unmodelledFrame);
        assertTrue(unmodelledFrame > 0 && unmodelledFrame != spider, spider + " " + unmodelledFrame);
    }

    @Test
    void modParticlesReachTheClientThroughTheirProviders() {
        board(deploy("snow_mecha_core"));
        // A cobblestone wall ahead: the boost breaks through it
        host.level.fill(new BlockPos(-4, -60, 6), new BlockPos(13, -52, 6), Blocks.f_50079_.m_49966_());
        // All six particle types must appear after a boost that breaks through the wall.
        String frame = run("press thrust_boost", "tick 2", "render");
        for (String type : List.of("reactor_smoke", "plasma_wisp", "impact_spark", "armor_debris", "shockwave_ring", "thruster_flare")) {
            assertTrue(frame.contains("iamgiantandproud:" + type + " x"), frame);
        }
        // Every live particle must be a MechaBillboardParticle, so no other particle class slipped
        // in.
        assertTrue(Minecraft.m_91087_().particleEngine.particles().stream().allMatch(MechaBillboardParticle.class::isInstance));
        assertTrue(number(frame, "particle_sheet_translucent\\S* (\\d+)") > 0, frame);
    }

    @Test
    void heldMobCoreShowsItsBoundMobThroughTheCoreModelProperty() {
        // Index 10 gives a plain mob core with no bound mob, which is expected to report 0.00.
        List<String> mobs = List.of("villager", "chicken", "zombie", "sheep", "cow", "skeleton", "spider", "bee", "guardian", "slime", "unbound");
        for (int i = 0; i < mobs.size(); i++) {
            // A restart before index 9 gives room for two more cores. The "select i % 9" then
            // picks slots 0 and 1 again.
            if (i == 9) host = restart(); // nine hotbar slots
            run(i == 10 ? "give iamgiantandproud:mob_mecha_core" : "/iamgiant mecha_core iamgiantandproud:" + mobs.get(i));
            String frame = run("select " + i % 9, "render");
            // The expected value is (i+1)/10 to two places: villager 0.10, spider 0.70, slime
            // 1.00.
            String value = i == 10 ? "0.00" : String.format("%.2f", (i + 1) / 10.0);
            assertTrue(frame.contains("item iamgiantandproud:mob_mecha_core first_person_right_hand core_model=" + value), frame);
        }
    }
}
