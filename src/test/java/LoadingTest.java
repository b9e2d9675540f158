/*
 * Fire on the stage grid starts loading (state 7). loadState is 0 while the tip is typed into
 * dialogLines and 1 once typing ends. Then loadProgress climbs while DataLoader works, and play
 * (state 4) begins with the loader no longer busy.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J9: entering level 0's first section types its TIP_INFO tip, then the bar runs while DataLoader loads; play starts. */
public class LoadingTest {

    @Test
    public void tipThenBarThenPlay() throws Exception {
        GameHarness.toStageGrid();
        GameHarness.press(53);
        GameHarness.waitState(7);
        String tip = "Level 1: defeat every enemy to open the gate.";
        assertEquals(tip, GameHarness.get("tipText"));
        assertEquals(0, GameHarness.get("loadState"));
        GameHarness.waitFor("tip typed", () -> (Integer) GameHarness.get("loadState") == 1);
        String[] lines = (String[]) GameHarness.get("dialogLines");
        String typed = "";
        // Only the first dialogLineCount lines hold typed text, and joined together they must
        // equal the whole tip.
        for (int i = 0; i < (Integer) GameHarness.get("dialogLineCount"); i++) {
            typed += lines[i];
        }
        assertEquals(tip, typed);
        GameHarness.waitFor("bar runs", () -> (Integer) GameHarness.get("loadProgress") > 0);
        GameHarness.waitState(4);
        assertEquals(false, DataLoader.busy);
        // Level 0's first section is expected to hold a single enemy.
        assertEquals(1, GameHarness.get("enemyTotal"));
    }
}
