/*
 * Stand-in for the outside splash-screen library (the library itself is not at hand). A plain
 * canvas in the text background colour with only the members gm2010 calls. show() makes it
 * current and calls the listener once: after 1.5 s, or on the first key.
 */
package splash;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SplashScreen extends Canvas implements Runnable {

    private int titleFg, titleBg, textFg, textBg, hintFg, hintBg;
    private SplashListener listener;
    private boolean ended;

    public SplashScreen(boolean fullScreen) {
        setFullScreenMode(fullScreen);
    }

    public void setTitleColors(int fg, int bg) {
        titleFg = fg;
        titleBg = bg;
    }

    public void setTextColors(int fg, int bg) {
        textFg = fg;
        textBg = bg;
    }

    public void setHintColors(int fg, int bg) {
        hintFg = fg;
        hintBg = bg;
    }

    public void show(Object content, SplashListener listener, MIDlet midlet) {
        this.listener = listener;
        Display.getDisplay(midlet).setCurrent(this);
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        g.setColor(textBg);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        end();
    }

    public void run() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        end();
    }

    private void end() {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
        }
        listener.onSplashEnd();
    }
}
