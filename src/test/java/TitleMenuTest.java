import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** J4: the title menu's 4 entries slide in; its fourth entry, Quit, ends the loop and destroys the MIDlet. */
public class TitleMenuTest {

    @Test
    public void entriesSlideInAndQuitDestroysTheMidlet() throws Exception {
        GameHarness.toTitleMenu();
        int[] offsets = (int[]) GameHarness.get("menuOffsets");
        for (int i = 0; i < 4; i++) {
            assertEquals(20, offsets[i]);
        }
        for (int i = 1; i <= 3; i++) {
            GameHarness.press(56);
            assertEquals(i, GameHarness.get("menuCursor"));
        }
        GameHarness.press(53);
        GameHarness.waitFor("loop ends", () -> !(Boolean) GameHarness.get("running"));
        GameHarness.waitFor("MIDlet destroyed", () -> (Boolean) GameHarness.get(MIDlet.class, MyMIDlet.midlet, "destroyed"));
    }
}
