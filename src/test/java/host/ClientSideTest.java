/*
 * Checks through the example host what boarding a villager mecha changes on the client: the HUD
 * swaps the hotbar for the skill list, use clicks go to the mod, the mod renders the hand and the
 * mecha, the player is hidden in the back view, and the toggle_cockpit key steps through four
 * cockpit views.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Issue 7: the client side (key mappings, client ticks, HUD) as a pilot uses it through the example host. */
class ClientSideTest extends HostSession {

    /** Deploys a villager mecha and boards it. */
    private void board() {
        // Deploys at 4 -61 0 and waits 80 ticks before boarding.
        run("give iamgiantandproud:villager_mecha_core", "use 4 -61 0 UP", "tick 80");
        AbstractMechaEntity mecha = (AbstractMechaEntity) host.level.allEntities().stream()
                .filter(AbstractMechaEntity.class::isInstance).findFirst().orElseThrow();
        // The "Entered" action-bar message confirms the boarding.
        assertTrue(run("use " + mecha.m_19879_()).contains("[actionbar] Entered"));
    }

    @Test
    void pilotsClicksHudAndViewGoToTheMecha() {
        assertTrue(run("hud").contains("hotbar"));
        board();
        String hud = run("hud");
        assertFalse(hud.contains("hotbar"), hud);
        assertTrue(hud.contains("text \"[1] Emerald Burst\""), hud);
        assertTrue(run("use").contains("click taken by the mod"));
        String view = run("render");
        assertTrue(view.contains("hand main_hand replaced by the mod") && view.contains("rendered iamgiantandproud:mob_mecha x1"), view);
        assertTrue(run("camera back", "render").contains("player 1 hidden"));
    }

    @Test
    void toggleCockpitKeyCyclesTheCockpitViewWhilePiloting() {
        board();
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Matcher shown = Pattern.compile("\\[actionbar] Cockpit view: (\\w+)").matcher(run("press toggle_cockpit"));
            assertTrue(shown.find());
            modes.add(shown.group(1));
        }
        List<String> cycle = new ArrayList<>(List.of("Off", "Consoles", "Frame", "Full"));
        // The starting view is not fixed, so the expected order is rotated to begin at the first
        // view shown: if that was "Frame" (index 2), rotating by -2 gives Frame, Full, Off,
        // Consoles, and four presses cover the full cycle.
        Collections.rotate(cycle, -cycle.indexOf(modes.get(0)));
        assertEquals(cycle, modes);
    }
}
