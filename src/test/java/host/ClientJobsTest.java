/*
 * Drives a piloting session through the host's text lines and checks what the pilot's client does:
 * the packets its keys and clicks send, how the terminal screen answers clicks, where the camera
 * sits and how it tilts and widens, and when the tutorial appears. The helpers share one pattern:
 * note where a growing record ends (the delivered packet list or the printed output), run input
 * lines, then read only what was added. board deploys and mounts a mecha first, and frame parses
 * the camera line that "render" prints. Client config is reset after every test so a camera mode
 * set by one test does not carry into the next.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalredex.iamgiant.config.MechaClientConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;
import com.jalredex.iamgiant.network.ModNetwork;
import com.jalredex.iamgiant.network.UseMechaSkillC2SPacket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 8: the pilot's keys and clicks, the terminal screen, the mecha camera and the tutorial, through the host. */
class ClientJobsTest extends HostSession {
    /**
     * Capture groups: 1 the view mode, 2 to 4 the position, 5 to 7 yaw, pitch and roll, 8 the
     * field of view; value reads every group but the first as a number.
     */
    private static final Pattern CAMERA = Pattern.compile("camera (\\S+) at (\\S+) (\\S+) (\\S+) yaw (\\S+) pitch (\\S+) roll (\\S+) fov (\\S+)");

    /**
     * Tests switch camera.entryCameraMode through "config" lines; without this reset a later test
     * would board in THIRD_PERSON or KEEP_CURRENT.
     */
    @AfterEach
    void configDefaults() {
        MechaClientConfig.CLIENT_SPEC.resetToDefaults();
    }

    /** Deploys a data-driven mecha by its definition, or a hand-coded one by its core item, and boards it. */
    private AbstractMechaEntity board(String definition) {
        // A name ending in "_core" is given as an item, as in
        // board("iamgiantandproud:snow_mecha_core"); any other name is a definition id for the
        // mecha_core command, as in board("spider"). Either way the held core is used on the block
        // at 0 -61 8, and 100 ticks pass before the mecha is looked up.
        run(definition.endsWith("_core") ? "give " + definition : "/iamgiant mecha_core iamgiantandproud:" + definition, "use 0 -61 8 up", "tick 100");
        // Takes the first mecha the level lists, so a test must have only one mecha in the world
        // when it boards.
        AbstractMechaEntity mecha = host.level.allEntities().stream().filter(AbstractMechaEntity.class::isInstance)
                .map(AbstractMechaEntity.class::cast).findFirst().orElseThrow();
        // Using the mecha by its m_19879_ value and ticking once mounts the player; the boarding
        // itself is not asserted here.
        run("use " + mecha.m_19879_(), "tick 1");
        return mecha;
    }

    /** The pilot's packets to the server while the lines run: aux actions by name, skills as PRIMARY or SELECTED. */
    private List<String> sent(String... lines) {
        // The delivered list keeps growing through the test, so its size before the lines marks
        // where this call's packets begin.
        int from = ModNetwork.CHANNEL.delivered.size();
        run(lines);
        // Aux actions become their enum name, skill packets become "PRIMARY" or "SELECTED" by
        // their primaryAttack flag, and any other packet is dropped; an empty list means nothing
        // was sent.
        return ModNetwork.CHANNEL.delivered.subList(from, ModNetwork.CHANNEL.delivered.size()).stream().flatMap(packet ->
                packet instanceof MechaAuxActionC2SPacket aux ? Stream.of(aux.action().name())
                        : packet instanceof UseMechaSkillC2SPacket skill ? Stream.of(skill.primaryAttack() ? "PRIMARY" : "SELECTED")
                        : Stream.empty()).toList();
    }

    /** One frame: the camera's view, position (x y z), angles (yaw pitch roll) and field of view. */
    private Matcher frame() {
        Matcher camera = CAMERA.matcher(run("render"));
        // Fails the test when the render output has no camera line, so callers can read the groups
        // straight away.
        assertTrue(camera.find());
        return camera;
    }

    /**
     * Only for groups 2 to 8; group 1 is a word and would throw NumberFormatException.
     */
    private static double value(Matcher camera, int group) {
        return Double.parseDouble(camera.group(group));
    }

    @Test
    void pilotKeysAndClicksSendTheMechaActions() {
        AbstractMechaEntity mecha = board("spider");
        assertEquals(List.of("JUMP"), sent("press jump", "tick 5"));
        // After a 100-tick pause, holding jump for 20 ticks and releasing yields JUMP followed by
        // CHARGED_JUMP.
        assertEquals(List.of("JUMP", "CHARGED_JUMP"), sent("tick 100", "hold jump", "tick 20", "release jump", "tick 100"));
        assertEquals(List.of("BOOST"), sent("press thrust_boost", "tick 5"));
        // A tap sends only BOOST, while a 6-tick hold sends BOOST, three THRUST_HOLD packets
        // (fewer than the ticks held) and THRUST_RELEASE when the key is let go.
        assertEquals(List.of("BOOST", "THRUST_HOLD", "THRUST_HOLD", "THRUST_HOLD", "THRUST_RELEASE"),
                sent("tick 60", "hold thrust_boost", "tick 6", "release thrust_boost", "tick 3"));
        // Marks the printed output so that only the text produced by the two clicks is searched
        // below.
        int at = printed.toString(StandardCharsets.UTF_8).length();
        assertEquals(List.of("PRIMARY", "SELECTED"), sent("tick 60", "attack", "use"));
        String clicks = printed.toString(StandardCharsets.UTF_8).substring(at);
        // Attack sends the primary skill and use sends the selected one; the use is reported as
        // taken by the mod, with no swing or result line printed.
        assertTrue(clicks.contains("> use\nclick taken by the mod\n") && !clicks.contains("swings") && !clicks.contains("result"), clicks);
        // Posts an off-hand use trigger on the event bus directly; post returns true when a
        // listener cancelled the event.
        InputEvent.InteractionKeyMappingTriggered offhand = new InputEvent.InteractionKeyMappingTriggered(1,
                Minecraft.m_91087_().f_91066_.keyUse, InteractionHand.OFF_HAND);
        int delivered = ModNetwork.CHANNEL.delivered.size();
        assertTrue(MinecraftForge.EVENT_BUS.post(offhand), "the off hand's use is cancelled");
        assertFalse(offhand.shouldSwingHand());
        // The off hand must not send a packet.
        assertEquals(delivered, ModNetwork.CHANNEL.delivered.size());
        // Out of the mecha the same keys and clicks are the player's own again
        assertEquals(List.of(), sent("sneak on", "tick 2", "sneak off", "press jump", "press thrust_boost", "press toggle_cockpit", "attack"));
        // nor kept for the next boarding
        assertEquals(List.of(), sent("use " + mecha.m_19879_(), "tick 1"));
        // The toggle_cockpit press made on foot printed no "Cockpit view" message, which the same
        // key prints while piloting.
        assertFalse(printed.toString(StandardCharsets.UTF_8).contains("Cockpit view"));
    }

    @Test
    void terminalKeyOpensTheTerminalWhoseTabsPartsAndSkillsAnswerClicks() {
        // Pressing the terminal key with nothing held opens no screen.
        assertTrue(run("press open_terminal", "screen").contains("screen: none"), "nothing to show with empty hands");
        run("give iamgiantandproud:villager_mecha_core");
        // While a villager core is held, the key opens a preview of its design at full durability,
        // before any mecha is deployed.
        String preview = run("press open_terminal", "screen");
        assertTrue(preview.contains("screen \"Mecha Terminal\"") && preview.contains("\"Villager Mecha\"")
                && preview.contains("\"Torso\"") && preview.contains("\"Durability 300 / 300\""), preview);
        // Escape closes the preview; the core is then used at 4 -61 0, and 80 ticks pass for the
        // deployment.
        run("escape", "use 4 -61 0 UP", "tick 80");
        AbstractMechaEntity mecha = (AbstractMechaEntity) host.level.allEntities().stream()
                .filter(AbstractMechaEntity.class::isInstance).findFirst().orElseThrow();
        run("use " + mecha.m_19879_());
        // Setting the left arm to 55 gives the part page a value that differs from its maximum of
        // 220.
        mecha.setPartArmor(MechaPart.LEFT_ARM, 55);
        run("press open_terminal");
        // While the screen is open, jump and attack send no packets.
        assertEquals(List.of(), sent("press jump", "attack"), "the open screen takes the keys and clicks");
        // The click positions are fixed places on the host's screen: 50 95 picks the left arm in
        // the parts list, 212 45 the core tab and 343 45 the skills tab.
        String part = run("click 50 95", "screen");
        assertTrue(part.contains("\"Left Arm\"") && part.contains("\"Durability 55 / 220\""), part);
        String core = run("click 212 45", "screen");
        assertTrue(core.contains("\"Hull\"") && core.contains("\"1024 / 1024\"") && !core.contains("Left Arm"), core);
        // In the skills tab, rows start at y 66 and are 13 apart, as in the last test's clicks, so
        // 100 92 is row 2 (66 + 2 * 13) and shows the third skill.
        String skills = run("click 343 45", "click 100 92", "screen");
        assertTrue(skills.contains("\"3 Tax Evasion Boost\"") && skills.contains("\"Tax Evasion Boost\" at 23,129"), skills);
        assertTrue(run("escape", "screen").contains("screen: none"));
    }

    @Test
    void entryCameraModeIsSetOnEntryAndRestoredOnExitAndTheArmStopsAtWalls() {
        // Set before boarding, because the mode is applied on entry.
        run("config camera.entryCameraMode THIRD_PERSON");
        AbstractMechaEntity mecha = board("villager");
        Matcher open = frame();
        assertEquals("third_person_back", open.group(1));
        // Group 4 is z: the camera sits more than 15 blocks behind the mecha's m_20189_ value.
        assertTrue(value(open, 4) < mecha.m_20189_() - 15, "the arm reaches far behind: " + open.group());
        assertEquals(84.0, value(open, 8), "third person widens the view");
        // Sneaking leaves the mecha.
        run("sneak on", "tick 2", "sneak off");
        assertEquals("first_person", frame().group(1), "restored on exit");
        // Builds a wall across z = 2, from x -40 to 40 and y -60 to 0, between the mecha near z 8
        // and the spot more than 15 blocks behind it where the camera stood.
        host.level.fill(new BlockPos(-40, -60, 2), new BlockPos(40, 0, 2), Blocks.f_50752_.m_49966_());
        run("use " + mecha.m_19879_(), "tick 1");
        Matcher walled = frame();
        // The camera now stays on the mecha's side of the wall (z above 2.5), while still behind
        // the mecha.
        assertTrue(value(walled, 4) > 2.5 && value(walled, 4) < mecha.m_20189_(), "the arm stops before the wall: " + walled.group());

        // Leaves the mecha, switches entry to FIRST_PERSON and turns the on-foot camera to the
        // front view before boarding again.
        run("sneak on", "tick 2", "sneak off", "config camera.entryCameraMode FIRST_PERSON", "camera front");
        run("use " + mecha.m_19879_(), "tick 1");
        assertEquals("first_person", frame().group(1));
        // Leaving restores the front view the player had before boarding, not first person.
        run("sneak on", "tick 2", "sneak off");
        Matcher front = frame();
        assertEquals("third_person_front", front.group(1));
        // KEEP_CURRENT boards without changing the view, so third_person_front stays; in that view
        // the field of view is 96.
        run("config camera.entryCameraMode KEEP_CURRENT", "use " + mecha.m_19879_(), "tick 1");
        front = frame();
        assertEquals("third_person_front", front.group(1), "kept");
        assertEquals(96.0, value(front, 8));
    }

    @Test
    void shakeAndMotionTiltTheViewAndSpeedWidensIt() {
        AbstractMechaEntity mecha = board("iamgiantandproud:snow_mecha_core");
        Matcher still = frame();
        assertEquals("first_person", still.group(1));
        // Groups 5 to 7 (yaw, pitch and roll) stay within 0.05 of zero while the mecha stands
        // still.
        for (int angle = 5; angle <= 7; angle++) assertEquals(0.0, value(still, angle), 0.05, still.group());
        assertEquals(70.0, value(still, 8), 1.0, "barely widened standing");
        assertTrue(value(still, 3) > mecha.m_20186_() + mecha.m_20206_() / 2, "the view is up in the mecha: " + still.group());
        run("press jump");
        // The jump starts a shake counter on the mecha.
        assertTrue(mecha.getShakeTicks() > 0);
        // Three frames are sampled because a single shaken frame may still land near zero yaw.
        assertTrue(Stream.of(frame(), frame(), frame()).anyMatch(shaken -> Math.abs(value(shaken, 5)) > 0.05), "the takeoff shakes the view");
        // 100 ticks let the jump settle before the mecha walks forward for 20.
        run("tick 100", "walk 1", "tick 20");
        Matcher walking = frame();
        // Forward motion gives a negative pitch and a field of view more than 1 degree wider than
        // standing.
        assertTrue(value(walking, 6) < 0 && value(walking, 8) > value(still, 8) + 1, "forward motion tips the view and widens it: " + walking.group());
        run("walk 0 1", "tick 20");
        // Walking sideways gives a nonzero roll (group 7).
        assertTrue(value(frame(), 7) != 0, "strafing rolls the view");
    }

    @Test
    void tutorialShowsOnTheFirstEntryOfEachDefinitionAndIsRemembered(@TempDir Path pack) throws IOException {
        // A definition no other test boards, added as a world data pack
        Path definition = pack.resolve("data/iamgiantandproud/mecha_definitions/h12_tutorial.json");
        // Writes the smallest definition this test needs into a temporary pack directory: a size,
        // the wall_crawler profile and no skills.
        Files.createDirectories(definition.getParent());
        Files.writeString(definition, "{\"dimensions\":{\"width\":6,\"height\":12},\"movement_profile\":\"wall_crawler\",\"skills\":[]}");
        // The pack is added to the server's pack list, and /reload reads it, which makes
        // h12_tutorial deployable.
        host.server.dataPacks.add(pack);
        run("/reload");
        AbstractMechaEntity mecha = board("h12_tutorial");
        String hud = run("hud");
        // On first entry the HUD shows the tutorial heading and the wall_crawler hint.
        assertTrue(hud.contains("\"Piloting a mecha\"") && hud.contains("\"Walk into walls to climb them"), hud);
        // The definitions already seen are kept in config/iamgiantandproud_tutorials.json under
        // the client's game directory.
        Path file = Minecraft.m_91087_().f_91069_.toPath().resolve("config/iamgiantandproud_tutorials.json");
        assertTrue(Files.readString(file).contains("\"iamgiantandproud:h12_tutorial\""), "remembered in the game directory");
        // After 150 ticks the tutorial is gone.
        assertFalse(run("tick 150", "hud").contains("Piloting a mecha"), "shown for a while");
        // Leaving and boarding again brings no tutorial, since the definition is now recorded.
        run("sneak on", "tick 2", "sneak off", "use " + mecha.m_19879_(), "tick 1");
        assertFalse(run("hud").contains("Piloting a mecha"), "once per definition");
    }

    @Test
    void terminalOfAPilotedSnowShowsItsNineSkillsAndTheEntitysArmourAndSpeed() {
        AbstractMechaEntity snow = board("iamgiantandproud:snow_mecha_core");
        // Opens the terminal while piloting and switches to the core tab.
        String core = run("press open_terminal", "click 212 45", "screen");
        // The mecha's two attribute values appear as the screen formats them: the first with no
        // decimals and the second with two.
        assertTrue(core.contains(String.format("\"%.0f\"", snow.m_21133_(Attributes.f_22284_)))
                && core.contains(String.format("\"%.2f\"", snow.m_21133_(Attributes.f_22279_))), core);
        run("click 343 45");
        for (int slot = 0; slot < 9; slot++) {
            MechaSkill skill = MechaSkill.bySlot(MechaVariant.SNOW, slot);
            // Slots 0 to 4 sit in the left column at x 100 and slots 5 to 8 in the right column at
            // x 300, one row per 13 pixels from y 66; slot 7 is clicked at 300 92.
            String screen = run("click " + (slot < 5 ? 100 : 300) + " " + (66 + slot % 5 * 13), "screen");
            String name = Component.m_237115_(skill.translationKey()).getString();
            // The cost line is the translated hud.iamgiantandproud.skill_cost text, filled with
            // the energy cost and the cooldown in seconds (ticks divided by 20, so 40 ticks gives
            // 2.0).
            String cost = Component.m_237110_("hud.iamgiantandproud.skill_cost", skill.energyCost(), skill.cooldownTicks() / 20.0F).getString();
            // Each row's label is its 1-based slot number followed by the translated name, and the
            // selected skill's cost line is shown with it.
            assertTrue(screen.contains("\"" + (slot + 1) + " " + name + "\"") && screen.contains("\"" + cost + "\""), screen);
        }
    }
}
