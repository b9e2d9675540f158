/*
 * Plays level 0's first section with key presses chosen from positions. It hits the first monster
 * until the score reaches 50, then picks up the money it dropped and expects 250. Next it clears
 * the section until cameraFree, kicks section 0's trap with a fire hit and walks into the building
 * to see baseY held at 220.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J13: a grunt's money drop adds to the score, section 0's trap is kicked away by a hit, its building stops the hero in depth. */
public class PickupsTrapsBuildingsTest {

    @Test
    public void moneyPaysTheTrapFliesOffAndTheBuildingBlocksDepth() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.set("paused", true);
        Player p = GameHarness.player();
        p.mana = 100;
        Enemy e = (Enemy) ((Object[]) GameHarness.get("monsters"))[0];
        ((int[][]) GameHarness.get(Enemy.class, e, "animTable"))[4] = new int[] {0, 0};
        // Attacks until the score reaches 50, stopping after 100 presses either way.
        for (int i = 0; i < 100 && p.getScore() < 50; i++) {
            GameHarness.press(keyToward(p, e.posX, e.baseY));
        }
        Effects money = ((Effects[]) GameHarness.get("pickups"))[0];
        assertEquals(0, money.type);
        // Waiting for posY 0 lets the drop land first. The score already being 250 covers the case
        // where the money is collected in mid-air.
        GameHarness.waitFor("landed", () -> money.posY == 0 || p.getScore() == 250);
        GameHarness.walkTo(money.posX, money.baseY, 5);
        GameHarness.waitFor("money", () -> p.getScore() == 250);
        for (int i = 0; i < 100 && !(Boolean) GameHarness.get("cameraFree"); i++) {
            GameHarness.press(e.isAlive() ? keyToward(p, e.posX, e.baseY) : 54);
        }
        Trap trap = ((Trap[]) GameHarness.get("traps"))[0];
        GameHarness.walkTo(360, 240, 5);
        GameHarness.waitFor("trap placed", () -> trap.isActive());
        assertEquals(0, trap.state);
        GameHarness.hold(53, () -> trap.state == 1);
        // A velocityX of 10 sends the trap to the right until it is no longer active.
        assertEquals(10, trap.velocityX);
        GameHarness.waitFor("trap gone", () -> !trap.isActive());
        GameHarness.walkTo(560, 235, 5);
        // 50 is held until baseY is at 220 or above and four more frames have passed, and the
        // building must leave baseY at exactly 220.
        GameHarness.hold(50, () -> p.baseY <= 220 && GameHarness.frames(4));
        GameHarness.waitFor("pushed back", () -> p.baseY == 220 && GameHarness.frames(2));
        assertEquals(220, p.baseY);
    }

    /**
     * Returns one key that closes on a target. Depth comes first: 50 or 56 when baseY differs by
     * more than 7. Next comes x: 54 or 52 when the target is over 30 away, or on a side that
     * depends on flip. Otherwise it returns 53 to attack. For example, a target 10 to the right
     * gives 54 with flip 0 and 53 with flip 1.
     */
    private static int keyToward(Player p, int x, int z) {
        if (Math.abs(z - p.baseY) > 7) {
            return z < p.baseY ? 50 : 56;
        }
        if (x > p.posX + 30 || x > p.posX && p.flip == 0) {
            return 54;
        }
        if (x < p.posX - 30 || x < p.posX && p.flip == 1) {
            return 52;
        }
        return 53;
    }

}
