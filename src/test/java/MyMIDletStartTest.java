import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J1, with MyMIDlet started alone: its first start sets the running MIDlet and shows the game canvas. */
public class MyMIDletStartTest {

    @Test
    public void myMidletAloneShowsTheGameCanvas() throws Exception {
        GameHarness.device();
        MyMIDlet midlet = new MyMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        assertSame(midlet, MyMIDlet.midlet);
        GameHarness.waitFor("canvas shown", () -> Display.getDisplay(midlet).getCurrent() == MyMIDlet.gameScreen);
    }
}
