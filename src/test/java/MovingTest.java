import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** J10: moving — walk while held, depth, a double tap runs, 3 jumps; the camera follows within its zone. */
public class MovingTest {

    @Test
    public void heroWalksRunsAndJumpsWhileTheCameraFollowsInItsZone() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.set("paused", true);
        Player2 p = GameHarness.player();
        int x = p.posX, z = p.baseY;
        hold(56, () -> p.baseY >= z + 15);
        assertEquals(x, p.posX);
        hold(54, () -> p.posX >= 290 && frames(5));
        assertTrue(p.posX <= 300 && p.baseY >= z + 15);
        assertEquals(60, GameHarness.get("cameraX"));
        GameHarness.waitFor("idle", () -> p.state2 == 0);
        hold(52, () -> p.state2 == 1);
        GameHarness.waitFor("idle", () -> p.state2 == 0);
        hold(52, () -> p.state2 == 10 && (Integer) GameHarness.get("cameraX") < 60);
        assertEquals(-10, p.speed);
        GameHarness.waitFor("idle", () -> p.state2 == 0);
        int[] top = {0};
        hold(51, () -> p.state2 == 12);
        GameHarness.waitFor("landing", () -> (top[0] = Math.min(top[0], p.posY)) < 0 && p.posY == 0 && p.state2 != 12);
        assertTrue(top[0] < -40);
    }

    private static int from = -1;

    /** True once n game ticks have passed since the first call of a wait. */
    private static boolean frames(int n) throws Exception {
        int t = (Integer) GameHarness.get(Texts.class, null, "tickCounter");
        if (from < 0) {
            from = t;
        }
        boolean done = (t - from + 1001) % 1001 >= n;
        if (done) {
            from = -1;
        }
        return done;
    }

    private static void hold(int key, Callable<Boolean> until) throws Exception {
        GameHarness.waitFor("dash over", () -> GameHarness.player().state2 != 10);
        MyMIDlet.gameScreen.keyPressed(key);
        try {
            GameHarness.waitFor("key " + key, until);
        } finally {
            MyMIDlet.gameScreen.keyReleased(key);
        }
    }
}
