/*
 * On role select, 52 and 54 step selectedRole around three roles with wrap, and each role has its
 * own first description line. Fire stores the choice in Actor.role. On the stage grid, all four
 * keys move stageSelection within 0..currentLevel with wrap, so with currentLevel 0 it stays at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J7, J8 rules: roles cycle over 3 both ways with their text, the chosen one lands in Actor.role; the grid wraps over 0..currentLevel. */
public class RoleStageRulesTest {

    @Test
    public void rolesAndStagesWrap() throws Exception {
        GameHarness.toTitleMenu();
        GameHarness.press(53);
        GameHarness.waitFor("game menu", () -> (Integer) GameHarness.get("loadPhase") == 7 && (Boolean) GameHarness.get("menuReady"));
        GameHarness.press(53);
        GameHarness.waitFor("role select", () -> (Integer) GameHarness.get("loadPhase") == 11);
        // From role 0, 52 wraps back to 2, and later 54 from 2 wraps to 0.
        role(52, 2, "\u6b66\u5668\uff1a\u70c8\u7130");
        role(54, 0, "\u6b66\u5668\uff1a\u7384\u94c1");
        role(54, 1, "\u6b66\u5668\uff1a\u51b0\u9b44");
        role(54, 2, "\u6b66\u5668\uff1a\u70c8\u7130");
        GameHarness.press(53);
        GameHarness.waitFor("stage grid", () -> (Integer) GameHarness.get("loadPhase") == 12);
        assertEquals(2, Actor.role);

        grid(54, 0);
        grid(50, 0);
        // Raising currentLevel to 2 while the grid is open widens the range. 52 from 0 wraps to 2
        // and 54 from 2 wraps to 0, and 50 and 56 do the same.
        GameHarness.set("currentLevel", 2);
        grid(52, 2);
        grid(54, 0);
        grid(50, 2);
        grid(56, 0);
        grid(56, 1);
    }

    /**
     * Presses a key, then checks the role cursor and that the first description line starts with
     * the role's text.
     */
    private static void role(int key, int expected, String text) throws Exception {
        GameHarness.press(key);
        assertEquals(expected, GameHarness.get("selectedRole"));
        assertTrue(((String[]) GameHarness.get("descLines"))[0].startsWith(text));
    }

    private static void grid(int key, int expected) throws Exception {
        GameHarness.press(key);
        assertEquals(expected, GameHarness.get("stageSelection"));
    }
}
