import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of J13: pickups 0-4 add their price to the score, 5-16 to hp up to its max; a trap takes hits within 5 in depth only and flies the way the hero faces; a building moves a hero walking into its span to its front edge. */
public class PickupTrapBuildingRulesTest {

    @Test
    public void pickupsPayByTypeTrapsNeedDepthAndBuildingsPushToTheirEdge() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.set("paused", true);
        Player p = GameHarness.player();
        pickUp(0, 200, 0);
        pickUp(4, 20, 0);
        p.setHp(50);
        pickUp(5, 0, 20);
        pickUp(16, 0, 20);
        p.setHp(95);
        pickUp(11, 0, 5);
        p.mana = 100;
        Enemy e = (Enemy) ((Object[]) GameHarness.get("monsters"))[0];
        for (int i = 0; i < 100 && !(Boolean) GameHarness.get("cameraFree"); i++) {
            GameHarness.press(!e.isAlive() ? 54 : Math.abs(e.baseY - p.baseY) > 7 ? (e.baseY < p.baseY ? 50 : 56)
                    : e.posX > p.posX + 30 || e.posX > p.posX && p.flip == 0 ? 54
                    : e.posX < p.posX - 30 || e.posX < p.posX && p.flip == 1 ? 52 : 53);
        }
        GameHarness.walkTo(460, 230, 2);
        Trap trap = ((Trap[]) GameHarness.get("traps"))[0];
        GameHarness.hold(52, () -> p.posX <= 430);
        GameHarness.hold(53, () -> p.animState != 0);
        GameHarness.waitFor("swing over", () -> p.animState == 0);
        assertEquals(0, trap.state);
        GameHarness.walkTo(p.posX, 235, 2);
        GameHarness.hold(53, () -> trap.state == 1);
        assertEquals(-10, trap.velocityX);
        GameHarness.walkTo(500, 180, 2);
        GameHarness.hold(54, () -> p.posX >= 540);
        assertEquals(220, p.baseY);
    }

    /** Drops a pickup of a type on the hero, as a kill does, and checks what its collection pays. */
    private static void pickUp(int type, int score, int hp) throws Exception {
        Player p = GameHarness.player();
        int s = p.getScore(), h = p.getHp();
        Effects[] pickups = (Effects[]) GameHarness.get("pickups");
        int slot = (Integer) GameHarness.call("findFreeSlot", (Object) pickups);
        pickups[slot].spawn(slot, type, p.posX, 0, p.baseY);
        GameHarness.waitFor("collected", () -> pickups[slot].state != 0);
        assertEquals(s + score, p.getScore());
        assertEquals(h + hp, p.getHp());
    }

}
