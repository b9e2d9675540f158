/*
 * Runs the same hide-and-resume cycle twice, resuming once with fire (53) and once with left soft
 * (-6). Showing another Form hides the canvas: sceneState becomes 5, the music player drops to
 * PREFETCHED, and painting shows the pause screen. Showing the canvas again sets sceneState back
 * to 0 and restarts the track. Even so, isVisible stays false and frameTick stands still until a
 * resume key is pressed, and 50 is not one of them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** J23: hiding the canvas stops the music and parks play behind the pause screen; only fire or left soft resumes. */
public class PauseTest {

    @Test
    public void hiddenCanvasPausesUntilFireOrLeftSoft() throws Exception {
        GameHarness.toPlay(false, 0);
        SoundPlayer sound = (SoundPlayer) GameHarness.get("soundPlayer");
        sound.play(0); // music on, as the prompt's fire turns it on
        for (int resumeKey : new int[] {53, -6}) {
            hide();
            assertEquals(5, GameHarness.get("sceneState"));
            // PREFETCHED is the state a started media Player returns to when it is stopped.
            assertEquals(Player.PREFETCHED, sound.players[0].getState());
            Image shot = Image.createImage(240, 320);
            MyMIDlet.gameScreen.paint(shot.getGraphics());
            assertTrue(pauseScreen(shot));

            Display.getDisplay(MyMIDlet.midlet).setCurrent(MyMIDlet.gameScreen);
            GameHarness.waitFor("shown", () -> (Integer) GameHarness.get("sceneState") == 0);
            assertEquals(Player.STARTED, sound.players[0].getState());
            // frameTick is read before 50, so an unchanged value after it proves that no frame
            // ran.
            int frame = (Integer) GameHarness.get("frameTick");
            GameHarness.press(50);
            assertFalse((Boolean) GameHarness.get("isVisible"));
            assertEquals(frame, GameHarness.get("frameTick"));

            GameHarness.press(resumeKey);
            assertTrue((Boolean) GameHarness.get("isVisible"));
            GameHarness.waitFor("play runs", () -> (Integer) GameHarness.get("frameTick") != frame);
            assertEquals(0, GameHarness.get("sceneState"));
        }
    }

    private static void hide() throws Exception {
        Display.getDisplay(MyMIDlet.midlet).setCurrent(new Form("other"));
        GameHarness.waitFor("hidden", () -> !(Boolean) GameHarness.get("isVisible"));
    }

    /**
     * Reads a band 20 rows high from y 158 across the full 240 width, masking off alpha with
     * 0xffffff. The screen passes when some pixel in the band is not black while the band's
     * top-left pixel is black, which means text drawn on a black background.
     */
    private static boolean pauseScreen(Image shot) {
        int[] rows = new int[240 * 20];
        shot.getRGB(rows, 0, 240, 0, 158, 240, 20);
        boolean text = false;
        for (int p : rows) {
            text |= (p & 0xffffff) != 0;
        }
        return text && (rows[0] & 0xffffff) == 0;
    }
}
