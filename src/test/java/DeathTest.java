/*
 * Sets one life and 1 hp and lets enemies kill the hero twice: the first death revives him at full
 * hp, and the second, with no lives left, ends the game and returns to the title menu with lives
 * reset to 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J20: a death costs a life with the lightning effect and the hero revives; with lives below 0 the game ends. */
public class DeathTest {

    @Test
    public void deathRevivesUntilLivesRunOutThenGameOverReturnsToTitle() throws Exception {
        GameHarness.toPlay(false, 0);
        Player hero = GameHarness.player();
        GameHarness.set("lives", 1);
        hero.setHp(1);
        GameHarness.waitFor("first death", () -> (Integer) GameHarness.get("lives") == 0, 60000);
        assertTrue((Boolean) GameHarness.get(LightningEffect.class, GameHarness.get("lightning"), "active"));
        GameHarness.waitFor("revive", () -> hero.isAlive() && hero.getHp() == hero.getMaxHp());
        assertEquals(0, GameHarness.get("sceneState"));

        // Lives are now 0, so this death takes them below 0.
        hero.setHp(1);
        GameHarness.waitFor("game over", () -> (Integer) GameHarness.get("sceneState") == 4, 60000);
        GameHarness.waitFor("title menu", () -> GameHarness.state() == 3 && (Integer) GameHarness.get("loadPhase") == 0);
        assertEquals(3, GameHarness.get("lives"));
    }
}
