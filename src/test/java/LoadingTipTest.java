/*
 * Loads from the stage grid twice with currentLevel forced to 3. The first time uses stageIndex 1,
 * where loading jumps straight to loadState 1 with no tip. After leaving play for the title menu,
 * the second load starts from a first section, where loadState starts at 0 and the fourth level's
 * tip is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** J9 rule: the loading tip is typed only on a level's first section, and it is that level's tip. */
public class LoadingTipTest {

    @Test
    public void tipOnlyOnFirstSection() throws Exception {
        GameHarness.toTitleMenu();
        toGrid();
        // Section 1 is not a level's first section, so tipText stays null.
        GameHarness.set("stageIndex", 1);
        pickLevel3();
        assertEquals(1, GameHarness.get("loadState"));
        assertNull(GameHarness.get("tipText"));
        GameHarness.waitFor("play", () -> GameHarness.state() == 4 && (Integer) GameHarness.get("sceneState") == 0, 30000);
        // Left soft, then 50 wrapping to the last entry, then fire: this leaves play for the title
        // menu, where toGrid picks up.
        GameHarness.press(-6);
        GameHarness.press(50);
        GameHarness.press(53);

        toGrid();
        pickLevel3();
        assertEquals(0, GameHarness.get("loadState"));
        // The tip for level index 3 reads "Level 4", one more than the index.
        assertEquals("Level 4: defeat every enemy to open the gate.", GameHarness.get("dialogLine"));
    }

    /**
     * Raises the highest unlocked level to 3, picks a grid entry with 52 and fire, and waits for
     * loading (state 7) to start.
     */
    private static void pickLevel3() throws Exception {
        GameHarness.set("currentLevel", 3);
        GameHarness.press(52);
        GameHarness.press(53);
        GameHarness.waitState(7);
    }

    /**
     * Goes from the title menu through New game and role select to the stage grid, pressing fire
     * only once each page is up.
     */
    private static void toGrid() throws Exception {
        GameHarness.waitFor("title menu", () -> GameHarness.state() == 3 && (Integer) GameHarness.get("loadPhase") == 0 && (Boolean) GameHarness.get("menuReady"));
        GameHarness.press(53);
        GameHarness.waitFor("game menu", () -> (Integer) GameHarness.get("loadPhase") == 7 && (Boolean) GameHarness.get("menuReady"));
        GameHarness.press(53);
        GameHarness.waitFor("role select", () -> (Integer) GameHarness.get("loadPhase") == 11);
        GameHarness.press(53);
        GameHarness.waitFor("stage grid", () -> (Integer) GameHarness.get("loadPhase") == 12);
    }
}
