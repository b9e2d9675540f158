/*
 * Starts play and opens the in-game menu with left soft (-6), which shows as sceneState 2. It then
 * walks the menu's entries: stats as menuState 1, help as menuState 4 with its own paging, and
 * resume back to sceneState 0. Last comes the final entry, which saves to RMS "ZD" and returns to
 * the title menu (state 3). The cursor carries over between steps, so the order of presses picks
 * each entry.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J17: left soft in play opens the in-game menu: resume, stats page, help pages, save and return to the title menu. */
public class InGameMenuTest {

    @Test
    public void menuPagesResumeAndSaveToTitle() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.press(-6);
        assertEquals(2, GameHarness.get("sceneState"));
        GameHarness.press(56);
        GameHarness.press(53);
        assertEquals(1, GameHarness.get("menuState"));     // stats
        // Right soft leaves stats for the menu list with the cursor still on entry 1, so one 56
        // reaches help.
        GameHarness.press(-7);
        GameHarness.press(56);
        GameHarness.press(53);
        assertEquals(4, GameHarness.get("menuState"));     // help
        GameHarness.press(56);
        assertEquals(1, GameHarness.get("helpPage"));
        GameHarness.press(-7);
        assertEquals(0, GameHarness.get("menuState"));
        // Two presses of 50 take the cursor from help, entry 2, back to entry 0, which resumes
        // play.
        GameHarness.press(50);
        GameHarness.press(50);
        GameHarness.press(53);
        assertEquals(0, GameHarness.get("sceneState"));    // resumed
        assertEquals(4, GameHarness.state());
        GameHarness.press(-6);
        GameHarness.press(50);                              // wraps to entry 3
        GameHarness.press(53);
        GameHarness.waitFor("title menu", () -> GameHarness.state() == 3 && (Integer) GameHarness.get("loadPhase") == 0);
        // Exactly one record in "ZD" shows that leaving through this entry saved once.
        RecordStore zd = RecordStore.openRecordStore("ZD", false);
        assertEquals(1, zd.getNumRecords());
        zd.closeRecordStore();
    }
}
