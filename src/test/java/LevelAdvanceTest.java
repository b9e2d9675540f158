/*
 * Writes a save at level 0's boss section, continues it from the game menu and fights until
 * sceneState 6. After that the game is expected to reach role select with currentLevel raised to
 * 1. On the stage grid the cursor moves within levels 0..1, and fire on 1 loads level 1 from
 * section 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J19 rule: after the boss of level 0 the transition leads to role select and the stage grid with level 1 unlocked. */
public class LevelAdvanceTest {

    @Test
    public void bossKilledUnlocksTheNextLevel() throws Exception {
        GameHarness.toTitleMenu();
        Player p = GameHarness.player();
        // These stats are what saveGame writes and what Continue restores for the fight.
        p.setMaxHp(100);
        p.setHp(100);
        p.setMaxEnergy(200);
        GameCanvas.stageIndex = 2;       // a save at level 0's boss section
        GameSave.saveGame();
        GameHarness.press(53);
        GameHarness.waitFor("game menu", () -> (Integer) GameHarness.get("loadPhase") == 7 && (Boolean) GameHarness.get("menuReady"));
        GameHarness.press(56);
        GameHarness.press(53);
        // The load to play gets a 30000 limit.
        GameHarness.waitFor("play", () -> GameHarness.state() == 4, 30000);
        GameHarness.fightUntil(200, () -> (Integer) GameHarness.get("sceneState") == 6);
        GameHarness.waitFor("role select", () -> GameHarness.state() == 3 && (Integer) GameHarness.get("loadPhase") == 11);
        assertEquals(1, GameCanvas.currentLevel);
        GameHarness.press(53);
        GameHarness.waitFor("stage grid", () -> (Integer) GameHarness.get("loadPhase") == 12);
        // The grid wraps over 0..1, so 52 landing on 0 shows that the cursor started on level 1.
        GameHarness.press(52);
        assertEquals(0, GameHarness.get("stageSelection"));
        GameHarness.press(54);
        assertEquals(1, GameHarness.get("stageSelection"));
        GameHarness.press(53);
        GameHarness.waitFor("level 1 loaded", () -> GameHarness.state() == 4, 30000);
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(0, GameCanvas.stageIndex);
    }
}
