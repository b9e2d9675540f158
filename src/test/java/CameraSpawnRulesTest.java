import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of J10/J12: while enemies live the camera keeps to its levelRanges zone, else to the map; a record spawns when the view's right edge reaches its trigger x. */
public class CameraSpawnRulesTest {

    @Test
    public void cameraKeepsToItsZoneAndARecordWaitsForItsTriggerX() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.set("paused", true);
        Player p = GameHarness.player();
        p.mana = 100;
        // a second record of section 0: one grunt entering right of the view once its edge reaches x 560
        short[] one = Enemy.enemyInfo;
        short[] two = java.util.Arrays.copyOf(one, 20);
        System.arraycopy(new short[] {4, 1, 1, 1, 0, 0, 235, 100, -1, 560}, 0, two, 10, 10);
        GameHarness.set("enemySpawned", new int[] {1, 0});
        Enemy.enemyInfo = two;
        GameHarness.hold(54, () -> p.posX >= 290);
        assertEquals(60, GameHarness.get("cameraX"));
        assertEquals(300, GameHarness.get("cameraMaxX"));
        Enemy e = (Enemy) ((Object[]) GameHarness.get("monsters"))[0];
        for (int i = 0; i < 100 && p.getScore() < 100; i++) {
            GameHarness.press(keyToward(p, e));
        }
        GameHarness.waitFor("map opens", () -> (Integer) GameHarness.get("cameraMaxX") == 960);
        assertEquals(2, GameHarness.get("spawnCount"));
        GameHarness.hold(54, () -> (Integer) GameHarness.get("spawnCount") == 3);
        int edge = e.posX;
        assertTrue("spawned at " + edge, Math.abs(edge - 560) <= 10);
        GameHarness.waitFor("zone 2", () -> (Integer) GameHarness.get("cameraMinX") == 300);
        assertEquals(650, GameHarness.get("cameraMaxX"));
        GameHarness.hold(52, () -> p.posX <= 310);
        GameHarness.hold(52, () -> (Integer) GameHarness.get("cameraX") == 300 && GameHarness.frames(6));
        assertTrue(p.posX >= 300);
        assertEquals(300, GameHarness.get("cameraX"));
    }

    private static int keyToward(Player p, Enemy e) {
        if (Math.abs(e.baseY - p.baseY) > 7) {
            return e.baseY < p.baseY ? 50 : 56;
        }
        if (e.posX > p.posX + 30 || e.posX > p.posX && p.flip == 0) {
            return 54;
        }
        return e.posX < p.posX - 30 || e.posX < p.posX && p.flip == 1 ? 52 : 53;
    }

}
