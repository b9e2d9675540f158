import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: a 240×320 MicroEmulator device in this JVM, the game started as the host starts
 * it (gm2010 and its splash), key presses on the game's canvas, and reflective access to the
 * game's private statics.
 */
public final class GameHarness {

    private static boolean deviceReady;

    private GameHarness() {
    }

    /** Sets up the emulated device once per JVM (MICROEMU.md §6). */
    public static synchronized void device() {
        if (deviceReady) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public java.io.InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(ctx);
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        deviceReady = true;
    }

    /** Starts the MIDlet as the host does and waits for the game canvas and its thread. */
    public static GameCanvas start() throws Exception {
        device();
        MIDlet midlet = new gm2010();
        MIDletBridge.setCurrentMIDlet(midlet);
        waitFor("game canvas", () -> MyMIDlet.gameScreen != null && (Boolean) get("running"));
        return MyMIDlet.gameScreen;
    }

    /** Starts the game and walks the music prompt (music off), the intro and the title to the title menu. */
    public static GameCanvas toTitleMenu() throws Exception {
        GameCanvas canvas = start();
        waitState(1);
        press(-7);
        waitState(2);
        press(53);
        waitFor("title menu", () -> state() == 3 && (Integer) get("loadPhase") == 0 && (Boolean) get("menuReady"));
        return canvas;
    }

    /** From the title menu: Start, New game, the first role, to the stage grid. */
    public static void toStageGrid() throws Exception {
        toTitleMenu();
        press(53);
        waitFor("game menu", () -> (Integer) get("loadPhase") == 7 && (Boolean) get("menuReady"));
        press(53);
        waitFor("role select", () -> (Integer) get("loadPhase") == 11);
        press(53);
        waitFor("stage grid", () -> (Integer) get("loadPhase") == 12);
    }

    /**
     * From the title menu: Start, New game (or Battle mode with battle set), the role, the first
     * stage of the grid, the loading screen; then fire pages through the stage-entry dialog until
     * play runs.
     */
    public static void toPlay(boolean battle, int role) throws Exception {
        toTitleMenu();
        press(53);
        waitFor("game menu", () -> (Integer) get("loadPhase") == 7 && (Boolean) get("menuReady"));
        if (battle) {
            press(56);
            press(56);
        }
        press(53);
        waitFor("role select", () -> (Integer) get("loadPhase") == 11);
        for (int i = 0; i < role; i++) {
            press(54);
        }
        press(53);
        if (!battle) {
            waitFor("stage grid", () -> (Integer) get("loadPhase") == 12);
            press(53);
        }
        waitFor("play", () -> state() == 4, 30000);
        if (!battle) {
            waitFor("stage-entry dialog", () -> (Integer) get("sceneState") == 7);
            for (int i = 0; i < 20 && (Integer) get("sceneState") == 7; i++) {
                press(53);
            }
        }
        waitFor("control", () -> (Integer) get("sceneState") == 0 && !(Boolean) get(Player.class, player(), "active"));
    }

    public static Player player() throws Exception {
        return (Player) get("player");
    }

    /** Holds a key for a few frames, so that the game loop reads it, then releases it. */
    public static void press(int keyCode) throws Exception {
        GameCanvas canvas = MyMIDlet.gameScreen;
        canvas.keyPressed(keyCode);
        Thread.sleep(200);
        canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    private static int from = -1;

    /** True once n game ticks have passed since the first call of a wait. */
    public static boolean frames(int n) throws Exception {
        int t = (Integer) get(Texts.class, null, "tickCounter");
        if (from < 0) {
            from = t;
        }
        boolean done = (t - from + 1001) % 1001 >= n;
        if (done) {
            from = -1;
        }
        return done;
    }

    /** Holds a key (once any dash has ended) until the condition holds. */
    public static void hold(int key, Callable<Boolean> until) throws Exception {
        waitFor("dash over", () -> player().animState != 10);
        MyMIDlet.gameScreen.keyPressed(key);
        try {
            waitFor("key " + key, until);
        } finally {
            MyMIDlet.gameScreen.keyReleased(key);
        }
    }

    /** Walks the hero to depth z (within slack), then to x. */
    public static void walkTo(int x, int z, int slack) throws Exception {
        Player p = player();
        if (Math.abs(z - p.baseY) > slack) {
            hold(z < p.baseY ? 50 : 56, () -> Math.abs(z - p.baseY) <= slack);
        }
        if (x > p.posX) {
            hold(54, () -> p.posX >= x);
        } else if (x < p.posX) {
            hold(52, () -> p.posX <= x);
        }
    }

    /**
     * Fights with fire until done holds or the tries run out: each live enemy is set to 1 hp and
     * faced at close range, and the hero's hp is topped up.
     */
    public static void fightUntil(int tries, Callable<Boolean> done) throws Exception {
        Player p = player();
        for (int i = 0; i < tries && !done.call(); i++) {
            for (Enemy e : GameCanvas.monsters) {
                if (e.isAlive() && e.getHp() > 0) {
                    e.setHp(1);
                    p.posX = e.posX - 30;
                    p.baseY = e.baseY;
                }
            }
            p.setHp(p.getMaxHp());
            press(53);
        }
    }

    public static int state() throws Exception {
        return (Integer) get("currentState");
    }

    public static void waitState(int state) throws Exception {
        waitFor("state " + state, () -> state() == state);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 20000);
    }

    public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A static or instance field of the game canvas, by name. */
    public static Object get(String name) throws Exception {
        return get(GameCanvas.class, MyMIDlet.gameScreen, name);
    }

    public static void set(String name, Object value) throws Exception {
        set(GameCanvas.class, MyMIDlet.gameScreen, name, value);
    }

    public static Object get(Class<?> type, Object target, String name) throws Exception {
        return field(type, name).get(target);
    }

    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        field(type, name).set(target, value);
    }

    /** Calls a static or instance method of the game canvas, by name. */
    public static Object call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(MyMIDlet.gameScreen, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
