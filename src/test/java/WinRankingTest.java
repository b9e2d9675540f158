/*
 * Plays the last section of level 6 through to the win, then follows the entered name onto the
 * ranking page. It starts at the stage grid with level, selection and stage index set directly,
 * fires repeatedly until sceneState 8, and records whether any dialog line came from TaskData
 * entry 13. It types a name, fires the OK command through MicroEmulator's display access, returns
 * through the credits to the title menu, opens the game menu entry reached by three key-56 presses
 * and checks the first ranking pair.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J21: winning the last section of level 6 opens its boss dialog and asks a name; OK ranks it, the credits run, the ranking page lists it. */
public class WinRankingTest {

    @Test
    public void bossOfLastSectionLeadsToNameEntryCreditsAndRanking() throws Exception {
        GameHarness.toStageGrid();
        GameHarness.set("currentLevel", 6);
        GameHarness.set("stageSelection", 6);
        GameHarness.set("stageIndex", 3);
        GameHarness.press(53);
        GameHarness.waitFor("play", () -> GameHarness.state() == 4, 30000);
        Player hero = GameHarness.player();
        boolean bossDialog = false;
        // The loop stops at sceneState 8 or after 300 presses; HP is refilled on every pass so
        // damage does not end the run before the win.
        for (int i = 0; i < 300 && (Integer) GameHarness.get("sceneState") != 8; i++) {
            bossDialog |= TaskData.tasks[13].contains(String.valueOf(GameHarness.get("dialogLine")));
            hero.setHp(hero.getMaxHp());
            GameHarness.press(53);
        }
        assertEquals(8, GameHarness.get("sceneState"));
        assertTrue("level 6's boss dialog", bossDialog);
        // level 6's last section has its own mini-map offset (and two-tile ground)
        assertEquals(205, GameHarness.get(Texts.class, null, "miniMapOffsetY"));
        assertSame(GameHarness.get("nameForm"), Display.getDisplay(MyMIDlet.midlet).getCurrent());
        int score = hero.getScore();

        ((TextField) GameHarness.get("nameField")).setString("Ann");
        MIDletBridge.getMIDletAccess(MyMIDlet.midlet).getDisplayAccess()
                .commandAction((Command) GameHarness.get("okCommand"), Display.getDisplay(MyMIDlet.midlet).getCurrent());
        assertEquals(3, GameHarness.get("sceneState"));
        GameHarness.press(53);
        GameHarness.waitFor("title menu", () -> GameHarness.state() == 3 && (Integer) GameHarness.get("loadPhase") == 0
                && (Boolean) GameHarness.get("menuReady"), 60000);

        GameHarness.press(53);
        GameHarness.waitFor("game menu", () -> (Integer) GameHarness.get("loadPhase") == 7 && (Boolean) GameHarness.get("menuReady"));
        for (int k : new int[] {56, 56, 56, 53}) {
            GameHarness.press(k);
        }
        GameHarness.waitFor("ranking page", () -> (Integer) GameHarness.get("loadPhase") == 8);
        // Each pair holds a score and then an index into rankNames, so pairs[1] picks the name of
        // the first entry and pairs[0] its score.
        int[] pairs = (int[]) GameHarness.get("rankScores");
        assertEquals("Ann", ((String[]) GameHarness.get("rankNames"))[pairs[1]]);
        assertEquals(score, pairs[0]);
    }
}
