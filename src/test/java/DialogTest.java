import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** J14: the stage-entry dialog opens on level 0, types each entry out with its face, fire pages on, the last page returns to play. */
public class DialogTest {

    @Test
    public void stageEntryDialogTypesOutWithFacesAndReturnsToPlay() throws Exception {
        GameHarness.toStageGrid();
        GameHarness.press(53);
        GameHarness.waitFor("enemies held", () -> GameHarness.state() == 4 && Enemy.hidden, 30000);
        GameHarness.waitFor("dialog", () -> (Integer) GameHarness.get("sceneState") == 7);
        assertEquals(0, GameHarness.get("pendingLevel"));
        page(0, "Stage 1 begins.");
        page(1, "Who goes there?");
        GameHarness.waitFor("play", () -> (Integer) GameHarness.get("sceneState") == 0);
        assertFalse((Boolean) GameHarness.get("spawnEnabled"));
        Player p = GameHarness.player();
        GameHarness.waitFor("control", () -> !p.active);
        MyMIDlet.gameScreen.keyPressed(54);
        GameHarness.waitFor("walks", () -> p.animState == 1);
        MyMIDlet.gameScreen.keyReleased(54);
    }

    /** Waits for the entry to type out whole under its face, then pages on with fire. */
    private static void page(int face, String text) throws Exception {
        assertEquals(face, GameHarness.get("dialogFace"));
        assertEquals(text, GameHarness.get("dialogLine"));
        GameHarness.waitFor("typed", () -> (Boolean) GameHarness.get("dialogPaused"));
        assertEquals(text.length(), GameHarness.get("dialogCharIndex"));
        MyMIDlet.gameScreen.keyPressed(53);
        GameHarness.waitFor("paged", () -> !text.equals(GameHarness.get("dialogLine")));
        MyMIDlet.gameScreen.keyReleased(53);
    }
}
