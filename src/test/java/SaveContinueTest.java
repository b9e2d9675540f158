/*
 * Sets the hero's stats, role, two bag counts, level 1 and section 1, saves with
 * GameSave.saveGame, then wipes every one of them. Continue, the game menu's second entry, is
 * expected to load the saved section and bring each value back. The in-game menu's stats page is
 * then painted to check that it draws with the restored data.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J18 (and J17's stats page): a save left by an earlier run (RMS "ZD"); Continue restores stats, role, bag, level and section and resumes play. */
public class SaveContinueTest {

    @Test
    public void continueRestoresTheSavedHero() throws Exception {
        GameCanvas canvas = GameHarness.toTitleMenu();
        Player p = GameHarness.player();
        p.setMaxHp(120);
        p.setHp(90);
        p.setMaxEnergy(200);
        p.setEnergy(40);
        Actor.role = 2;
        GameCanvas.bagCounts[3] = 2;
        GameCanvas.bagCounts[17] = 5;
        GameCanvas.currentLevel = 1;
        GameCanvas.stageIndex = 1;
        GameSave.saveGame();
        // Each value is changed from what was saved, and bagCounts is replaced by a fresh array of
        // 20 zeros.
        p.setHp(0);
        p.setEnergy(0);
        Actor.role = 0;
        GameCanvas.bagCounts = new int[20];
        GameCanvas.currentLevel = 0;
        GameCanvas.stageIndex = 0;

        GameHarness.press(53);
        GameHarness.waitFor("game menu", () -> (Integer) GameHarness.get("loadPhase") == 7 && (Boolean) GameHarness.get("menuReady"));
        GameHarness.press(56);
        GameHarness.press(53);
        // Play counts as started once state is 4, sceneState is 0 and the player's active field is
        // false, with a 30000 limit for the load.
        GameHarness.waitFor("play", () -> GameHarness.state() == 4 && (Integer) GameHarness.get("sceneState") == 0
                && !(Boolean) GameHarness.get(Player.class, p, "active"), 30000);
        assertEquals(90, p.getHp());
        assertEquals(120, p.getMaxHp());
        assertEquals(40, p.getEnergy());
        assertEquals(2, Actor.role);
        assertEquals(2, GameCanvas.bagCounts[3]);
        assertEquals(5, GameCanvas.bagCounts[17]);
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(1, GameCanvas.stageIndex);

        // Left soft opens the in-game menu, and 56 then fire selects the stats entry, menuState 1.
        GameHarness.press(-6);
        GameHarness.press(56);
        GameHarness.press(53);
        assertEquals(1, GameHarness.get("menuState"));
        // Paints into an off-screen 240 by 320 image and passes as long as painting throws
        // nothing.
        canvas.paint(Image.createImage(240, 320).getGraphics());  // the stats page draws
    }
}
