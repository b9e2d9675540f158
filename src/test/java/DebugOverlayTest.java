/*
 * Opens the in-game menu with left soft, takes its debug overlay and types codes into it: two
 * codes switch overlay pages, and four more are each followed by a number and '#' that set hero
 * stats or lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J24: '*' code '#' picks an overlay page; digits then '#' set max hp and hp, money, mana or lives. */
public class DebugOverlayTest {

    @Test
    public void codesOpenPagesAndDigitsSetValues() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.press(-6);
        GameHarness.waitFor("in-game menu", () -> (Integer) GameHarness.get("sceneState") == 2);
        DebugOverlay overlay = (DebugOverlay) GameHarness.get("inputBox");
        Player hero = GameHarness.player();

        type("*2264948#");
        assertEquals(0, overlay.mode);
        assertTrue(overlay.showInput);
        type("*6342486#");
        assertEquals(1, overlay.mode);

        type("*943#1208#");
        assertEquals(1208, hero.getMaxHp());
        assertEquals(1208, hero.getHp());
        type("*7426#3070#");
        assertEquals(3070, hero.getScore());
        type("*4664#40#");
        assertEquals(40, hero.getMana());
        type("*6464#9#");
        assertEquals(9, GameCanvas.lives);
        assertEquals(7, overlay.mode);
        assertEquals(false, overlay.showInput);
        assertEquals(2, GameHarness.get("sceneState"));
    }

    /**
     * Each character is sent as its own key code; '*', '#' and the digits equal MIDP's key code
     * values, such as 53 for '5'.
     */
    private static void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            GameHarness.press(c);
        }
    }
}
