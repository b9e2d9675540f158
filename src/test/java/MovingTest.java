/*
 * Steers the hero by holding keys until a condition on the Player fields holds. 56 changes only
 * depth (baseY), and 54 walks right to about x 290 while cameraX stops at 60. A single 52 tap
 * walks (animState 1), and a second tap runs (animState 10, speedX -10). 51 jumps (animState 12).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J10: moving — walk while held, depth, a double tap runs, 3 jumps; the camera follows within its zone. */
public class MovingTest {

    @Test
    public void heroWalksRunsAndJumpsWhileTheCameraFollowsInItsZone() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.set("paused", true);
        Player p = GameHarness.player();
        int x = p.posX, z = p.baseY;
        GameHarness.hold(56, () -> p.baseY >= z + 15);
        assertEquals(x, p.posX);
        // frames(5) keeps 54 held five frames past x 290, and x must still be at most 300
        // afterwards.
        GameHarness.hold(54, () -> p.posX >= 290 && GameHarness.frames(5));
        assertTrue(p.posX <= 300 && p.baseY >= z + 15);
        assertEquals(60, GameHarness.get("cameraX"));
        GameHarness.waitFor("idle", () -> p.animState == 0);
        GameHarness.hold(52, () -> p.animState == 1);
        GameHarness.waitFor("idle", () -> p.animState == 0);
        // After returning to idle, another tap of 52 runs left, and cameraX dropping below 60
        // shows the camera following back.
        GameHarness.hold(52, () -> p.animState == 10 && (Integer) GameHarness.get("cameraX") < 60);
        assertEquals(-10, p.speedX);
        GameHarness.waitFor("idle", () -> p.animState == 0);
        int[] top = {0};
        GameHarness.hold(51, () -> p.animState == 12);
        // top[0] keeps the lowest posY seen. The landing is posY back at 0 after going negative,
        // so a peak below -40 means the jump rose more than 40.
        GameHarness.waitFor("landing", () -> (top[0] = Math.min(top[0], p.posY)) < 0 && p.posY == 0 && p.animState != 12);
        assertTrue(top[0] < -40);
    }

}
