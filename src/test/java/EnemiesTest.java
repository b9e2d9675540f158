import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** J12: enemies — section 0's record spawns a grunt, which chases the idle hero, attacks, and its hits lower his hp. */
public class EnemiesTest {

    @Test
    public void theSpawnedGruntChasesAttacksAndHurtsTheHero() throws Exception {
        GameHarness.toPlay(false, 0);
        // every roll acts: the grunt walks when far and strikes when lined up
        GameHarness.set(GraphicsUtil.class, null, "random", new Random() {
            @Override
            public int nextInt() {
                return 96;
            }
        });
        Player p = GameHarness.player();
        Enemy e = (Enemy) ((Object[]) GameHarness.get("monsters"))[0];
        assertEquals(4, e.type);
        assertEquals(1, GameHarness.get("spawnCount"));
        int far = e.posX - p.posX;
        assertTrue(far > 60);
        boolean[] struck = {false};
        GameHarness.waitFor("hero hurt", () -> (struck[0] |= e.animState == 6) && p.getHp() < 100);
        assertTrue(Math.abs(e.posX - p.posX) <= 40 && e.isFinished());
        assertEquals(90, p.getHp());
        // a busy scene: every monster, pickup and particle slot live, 61 sprites with the hero
        for (int i = 0; i < 20; i++) {
            if (i > 0) {
                GameCanvas.monsters[i].setup(i, 4, 0, e.posX + 5 * i, 0, e.baseY, 0, 100, -1);
            }
            GameCanvas.pickups[i].spawn(i, 5, p.posX + 200, 0, p.baseY);
            GameCanvas.particles[i].spawnText(i, 5, p.posX, -40, p.baseY, -40, "10", 4);
        }
        GameHarness.waitFor("all drawn", () -> (Integer) GameHarness.get("drawTotal") > 50);
    }
}
