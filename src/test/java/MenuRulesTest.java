/*
 * Checks wrapping and clamping one key at a time, with an assertion on the named cursor after each
 * press. The title menu wraps from 0 to 3 with 50 and from 3 to 0 with 56. Help pages stop at 0
 * and at the last page. The game menu's five entries wrap between 0 and 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J4, J5, J6 rules: the title menu wraps both ways, help paging stops at its first and last page, the game menu wraps. */
public class MenuRulesTest {

    @Test
    public void menusWrapAndHelpPagingClamps() throws Exception {
        GameHarness.toTitleMenu();
        step(50, "menuCursor", 3);
        step(56, "menuCursor", 0);
        step(56, "menuCursor", 1);

        GameHarness.press(53);
        GameHarness.waitFor("help", () -> (Integer) GameHarness.get("loadPhase") == 4);
        int last = (Integer) GameHarness.get("helpPageCount") - 1;
        // On page 0, 50 stays at 0 instead of wrapping.
        step(50, "helpPage", 0);
        // last + 1 presses from page 0 is one more than reaching the last page needs, so the extra
        // press tests the clamp.
        for (int i = 0; i <= last; i++) {
            GameHarness.press(56);
        }
        assertEquals(last, GameHarness.get("helpPage"));
        step(50, "helpPage", last - 1);
        GameHarness.press(-7);
        GameHarness.waitFor("title menu", () -> (Integer) GameHarness.get("loadPhase") == 0 && (Boolean) GameHarness.get("menuReady"));

        // The title cursor is still on entry 1 after help, so 50 takes it to entry 0, which opens
        // the game menu.
        step(50, "menuCursor", 0);
        GameHarness.press(53);
        GameHarness.waitFor("game menu", () -> (Integer) GameHarness.get("loadPhase") == 7 && (Boolean) GameHarness.get("menuReady"));
        step(50, "gameMenuCursor", 4);
        step(56, "gameMenuCursor", 0);
    }

    /**
     * Presses one key and checks the cursor field, using the field's name as the failure message.
     */
    private static void step(int key, String cursor, int expected) throws Exception {
        GameHarness.press(key);
        assertEquals(cursor, expected, GameHarness.get(cursor));
    }
}
