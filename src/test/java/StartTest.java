import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** J1: the host starts gm2010; its splash hands over to the game canvas, whose thread runs. */
public class StartTest {

    @Test
    public void splashHandsOverToTheRunningGameCanvas() throws Exception {
        GameCanvas canvas = GameHarness.start();
        assertSame(gm2010.getInstance(), MyMIDlet.midlet);
        GameHarness.waitFor("canvas shown", () -> Display.getDisplay(MyMIDlet.midlet).getCurrent() == canvas);
        // the thread runs the loop: the first paint moves on to the music prompt
        GameHarness.waitState(1);
        assertTrue((Boolean) GameHarness.get("running"));
    }
}
