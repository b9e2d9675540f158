import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class for the game.
 */
public class MyMIDlet extends MIDlet {
	/**
	 * Reference to the running midlet.
	 */
	public static MIDlet midlet;
	/**
	 * Game canvas shown when the app starts.
	 */
	public static GameCanvas gameScreen;
	
	public void init() {
		midlet = null;
		gameScreen = null;
		midlet = this;
	}
	
	protected void destroyApp(boolean unconditional) {}

	public void pauseApp() {}

	/**
	 * Runs again on each resume after pauseApp. The canvas is created only once, so the game keeps
	 * its state across pauses. The first start also runs init, so midlet is set when no
	 * subclass ran it.
	 */
	public void startApp() {
		if (gameScreen == null) {
		    init();
		    gameScreen = new GameCanvas();
		}
		Display.getDisplay(midlet).setCurrent(gameScreen);
		// Writes the device's profile, configuration, locale, platform and encoding to the
		// console.
		System.out.println("===========================");
		System.out.println(System.getProperty("microedition.profiles"));
		System.out.println(System.getProperty("microedition.configuration"));
		System.out.println(System.getProperty("microedition.locale"));
		System.out.println(System.getProperty("microedition.platform"));
		System.out.println(System.getProperty("microedition.encoding"));
		System.out.println("===========================");
	}
	
	public final void quit() {
		notifyDestroyed();
	}
}
