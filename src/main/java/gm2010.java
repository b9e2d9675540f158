/*
 * Builds a splash screen in the constructor and starts the game only when the splash listener
 * fires; that callback clears the display, runs init and then the inherited startApp. The
 * startApp and pauseApp overrides pass to the superclass only when isBlocked returns false, and
 * isBlocked always returns true, so platform lifecycle calls stop here.
 */
import javax.microedition.lcdui.Display;

import splash.SplashListener;
import splash.SplashScreen;

public class gm2010 extends MyMIDlet {

    private SplashScreen canvas;
    private static gm2010 instance;

    public gm2010() {
        try {
            // instance is set before the listener is built, because onSplashEnd reaches this
            // object through getInstance.
            instance = this;
            canvas = new SplashScreen(false);
            canvas.setTitleColors(0x000000, 0xFFFFFF);
            canvas.setTextColors(0x000000, 0xFFFFFF);
            canvas.setHintColors(0x000000, 0xFFFFFF);
            // the game is started from the splash callback, not from startApp()
            canvas.show(null, new SplashListener() {
                public final void onSplashEnd()
                {
                    gm2010.getInstance().invokeStartApp();
                }
            }, instance);
        } catch (Exception e) {
            notifyDestroyed();
        }
    }

    public void invokeStartApp()
    {
        Display.getDisplay(this).setCurrent(null);
        super.init();
        try {
            super.startApp();
        } catch (Exception e) {
        }
    }

    public void startApp()
    {
        if(!isBlocked())
        {
            try {
                super.startApp();
            } catch (Exception e) {
            }
        }
    }

    public void pauseApp() {
        if(!isBlocked())
        {
            try {
                super.pauseApp();
            } catch (Exception e) {
            }
        }
    }

    public static boolean isBlocked()
    {
        return true;
    }

    static gm2010 getInstance()
    {
        return instance;
    }
}
