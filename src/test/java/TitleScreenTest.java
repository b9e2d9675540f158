/*
 * Starts the game, turns music off with the right soft key, then paints twelve off-screen frames
 * and counts those whose pixel at (120, 300) matches the prompt image's colour; a blinking prompt
 * must show on some paints but not all. Pressing key 48 must then open the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J3, and J2's right soft key: music off; the title's prompt blinks; any key opens the title menu. */
public class TitleScreenTest {

    @Test
    public void promptBlinksAndAnyKeyOpensTheTitleMenu() throws Exception {
        GameCanvas canvas = GameHarness.start();
        GameHarness.waitState(1);
        GameHarness.press(-7);
        GameHarness.waitState(2);
        assertEquals(0, GameHarness.get("musicVolume"));
        assertFalse(((boolean[]) GameHarness.get(SoundPlayer.class, GameHarness.get("soundPlayer"), "playing"))[0]);

        int prompt = pixel(((Image[]) GameHarness.get("introImages"))[5], 0, 0);
        Image frame = Image.createImage(240, 320);
        int on = 0;
        for (int i = 0; i < 12; i++) {
            canvas.paint(frame.getGraphics());
            on += pixel(frame, 120, 300) == prompt ? 1 : 0;
        }
        // A count of 0 or 12 means the prompt did not blink across these paints.
        assertTrue("prompt shown on " + on + " of 12 paints", on > 0 && on < 12);

        GameHarness.press(48);
        GameHarness.waitFor("title menu", () -> GameHarness.state() == 3 && (Boolean) GameHarness.get("menuReady"));
        assertEquals(0, GameHarness.get("loadPhase"));
    }

    /**
     * Reads one ARGB pixel through getRGB with a one-element buffer and a scan length of 1.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
