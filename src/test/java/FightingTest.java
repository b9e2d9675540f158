import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J11: fighting — fire chains role 0's combo, hits lower the grunt's hp, the kill adds its score and drops a pickup; 7 spends energy. */
public class FightingTest {

    @Test
    public void comboKillsAGruntForScoreAndADropAndSevenSpendsEnergy() throws Exception {
        GameHarness.toPlay(false, 0);
        Player p = GameHarness.player();
        Enemy e = (Enemy) ((Object[]) GameHarness.get("monsters"))[0];
        assertEquals(4, e.type);
        // a one-entry row: its only entry is the last one, which the drop must be able to draw
        ((int[][]) GameHarness.get(Enemy.class, e, "animTable"))[4] = new int[] {5};
        int best = 0;
        boolean chained = false;
        for (int i = 0; i < 150 && p.getScore() == 0; i++) {
            GameHarness.press(keyToward(p, e));
            best = Math.max(best, p.comboScore);
            chained |= p.animState == 15;
        }
        assertEquals(50, p.getScore());
        assertTrue(chained && best >= 2);
        boolean dropped = false;
        for (Effects b : (Effects[]) GameHarness.get("pickups")) {
            dropped |= b.type == 5;
        }
        assertTrue(dropped);
        GameHarness.waitFor("idle", () -> p.animState == 0);
        p.setEnergy(150);
        MyMIDlet.gameScreen.keyPressed(55);
        GameHarness.waitFor("special", () -> p.animState == 19);
        MyMIDlet.gameScreen.keyReleased(55);
        assertTrue(p.getEnergy() < 100);
    }

    /** Lines up in depth, then in x facing the enemy, then fires. */
    private static int keyToward(Player p, Enemy e) {
        if (Math.abs(e.baseY - p.baseY) > 7) {
            return e.baseY < p.baseY ? 50 : 56;
        }
        if (e.posX > p.posX + 30 || e.posX > p.posX && p.flip == 0) {
            return 54;
        }
        if (e.posX < p.posX - 30 || e.posX < p.posX && p.flip == 1) {
            return 52;
        }
        return 53;
    }
}
