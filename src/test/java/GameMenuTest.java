/*
 * Walks the game menu entry by entry, using only key presses. Each page is recognised by
 * loadPhase: 7 with menuReady is the game menu, 8 the ranking, 0 with menuReady the title menu and
 * 11 role select. The cursor stays where the previous step left it, so the order of presses
 * decides each entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** J6: the game menu's 5 entries: Ranking and back, Back to the title, Continue without a save, New game. */
public class GameMenuTest {

    @Test
    public void entriesLeadToTheirPages() throws Exception {
        GameHarness.toTitleMenu();
        open(53);
        assertEquals(20, ((int[]) GameHarness.get("menuOffsets"))[4]);
        // Three presses of 56 move the cursor from the first entry down to Ranking, and fire opens
        // it.
        for (int i = 0; i < 3; i++) {
            GameHarness.press(56);
        }
        GameHarness.press(53);
        GameHarness.waitFor("ranking", () -> (Integer) GameHarness.get("loadPhase") == 8);
        // Right soft (-7) leaves the ranking for the game menu, and one more step down reaches
        // Back to the title.
        open(-7);
        GameHarness.press(56);
        GameHarness.press(53);
        GameHarness.waitFor("title menu", () -> (Integer) GameHarness.get("loadPhase") == 0 && (Boolean) GameHarness.get("menuReady"));
        open(53);

        // Three presses of 50 move up to Continue. With no save, hasSave turns false and the game
        // menu stays at loadPhase 7.
        for (int i = 0; i < 3; i++) {
            GameHarness.press(50);
        }
        GameHarness.press(53);
        GameHarness.waitFor("no save read", () -> !(Boolean) GameHarness.get("hasSave"));
        assertEquals(7, GameHarness.get("loadPhase"));

        // currentLevel is set to 3 first, so the check after New game shows that it was put back
        // to 0.
        GameHarness.set("currentLevel", 3);
        GameHarness.press(50);
        GameHarness.press(53);
        GameHarness.waitFor("role select", () -> (Integer) GameHarness.get("loadPhase") == 11);
        assertEquals(0, GameHarness.get("currentLevel"));
        assertFalse((Boolean) GameHarness.get("inBattle"));
    }

    private static void open(int key) throws Exception {
        GameHarness.press(key);
        GameHarness.waitFor("game menu", () -> (Integer) GameHarness.get("loadPhase") == 7 && (Boolean) GameHarness.get("menuReady"));
    }
}
