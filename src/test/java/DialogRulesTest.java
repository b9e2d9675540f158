/*
 * Walks from the title menu to the stage grid, replaces the level 1 dialog with a long boss entry
 * and a short one, then pages through it with fire. Each tap holds fire until the awaited change
 * shows, so every page is checked as it is typed, shown whole, turned and finally left for play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Rules of J14: the boss dialog takes a two-digit face (12); fire while typing shows the page whole, at a pause turns it; after the last page the next entry, then play. */
public class DialogRulesTest {

    @Test
    public void bossDialogTakesTwoDigitFacesAndPagesTwoLinesAtATime() throws Exception {
        GameHarness.toTitleMenu();
        GameHarness.press(53);
        GameHarness.waitFor("game menu", () -> (Integer) get("loadPhase") == 7 && (Boolean) get("menuReady"));
        GameHarness.press(53);
        GameHarness.waitFor("role select", () -> (Integer) get("loadPhase") == 11);
        GameHarness.press(53);
        GameHarness.waitFor("stage grid", () -> (Integer) get("loadPhase") == 12);
        String speech = "The boss speaks at length here, enough words to wrap over more than one page of this box.";
        // Each entry starts with two face digits, so "12" gives face 12; the form feed starts the
        // next entry, "00End." with face 0.
        TaskData.tasks[1] = "12" + speech + "\f00End.";
        GameHarness.set("stageIndex", 2);
        GameHarness.press(53);
        GameHarness.waitFor("boss dialog", () -> GameHarness.state() == 4 && (Integer) get("sceneState") == 7, 30000);
        assertEquals(1, get("pendingLevel"));
        assertEquals(12, get("dialogFace"));
        assertEquals(speech, get("dialogLine"));
        GameHarness.waitFor("wrapped", () -> (Integer) get("dialogLineCount") > 2);
        int lines = (Integer) get("dialogLineCount");
        assertFalse((Boolean) get("dialogPaused"));
        tap(() -> (Boolean) get("dialogPaused"));
        assertEquals(1, get("dialogLineIndex"));
        assertEquals(((String[]) get("dialogLines"))[1].length(), get("dialogCharIndex"));
        for (int page = 1; page <= (lines - 1) / 2; page++) {
            int next = page;
            tap(() -> (Integer) get("dialogPage") == next);
            GameHarness.waitFor("typed", () -> (Boolean) get("dialogPaused"));
            assertEquals(Math.min(lines - 1, 2 * page + 1), get("dialogLineIndex"));
        }
        tap(() -> (Integer) get("dialogFace") == 0);
        assertEquals("End.", get("dialogLine"));
        GameHarness.waitFor("typed", () -> (Boolean) get("dialogPaused"));
        tap(() -> (Integer) get("sceneState") == 0);
        assertFalse(Enemy.hidden);
    }

    private static Object get(String name) throws Exception {
        return GameHarness.get(name);
    }

    /** Holds fire until the dialog shows the awaited change. */
    private static void tap(Callable<Boolean> until) throws Exception {
        MyMIDlet.gameScreen.keyPressed(53);
        try {
            GameHarness.waitFor("fire", until);
        } finally {
            MyMIDlet.gameScreen.keyReleased(53);
        }
    }
}
