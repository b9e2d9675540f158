/*
 * Walks the stage grid through GameHarness key presses and named-field reads: select a stage,
 * leave to role select and come back, then fire into play and check that the selection became the
 * loaded level.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J8: the stage grid picks an unlocked level, right soft goes back to role select, fire loads the level. */
public class StageGridTest {

    @Test
    public void pickedLevelIsLoadedAndPlayed() throws Exception {
        toGrid();
        // Raising currentLevel to 3 unlocks enough cells for two presses of key 54 to reach cell
        // 2.
        GameHarness.set("currentLevel", 3);
        GameHarness.press(54);
        GameHarness.press(54);
        assertEquals(2, GameHarness.get("stageSelection"));
        GameHarness.press(-7);
        GameHarness.waitFor("role select", () -> (Integer) GameHarness.get("loadPhase") == 11);
        GameHarness.press(53);
        GameHarness.waitFor("stage grid", () -> (Integer) GameHarness.get("loadPhase") == 12);
        GameHarness.press(53);
        // Loading a level can be slow, so this wait allows 30 seconds.
        GameHarness.waitFor("play", () -> GameHarness.state() == 4, 30000);
        assertEquals(2, GameHarness.get("currentLevel"));
        assertEquals(2, GameHarness.get(Texts.class, null, "stage"));
    }

    private static void toGrid() throws Exception {
        GameHarness.toStageGrid();
    }
}
