/*
 * Enters battle mode as role 0 and walks right until a wave appears, then checks that a monster
 * moves and that monsters wound the hero, before right soft returns to the game menu with battle
 * mode off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J22: battle mode fights StageTable's waves on level 4; its monsters move and hit; right soft returns to the game menu. */
public class BattleModeTest {

    @Test
    public void battleMonstersMoveAndFightThenRightSoftLeaves() throws Exception {
        GameHarness.toPlay(true, 0);
        assertTrue(GameCanvas.inBattle);
        assertEquals(4, GameCanvas.currentLevel);
        assertEquals(150, Enemy.enemyInfo.length);
        Player hero = GameHarness.player();
        // A huge hp pool keeps the hero alive through the long wait for the first hit.
        hero.setMaxHp(100000);
        hero.setHp(100000);
        MyMIDlet.gameScreen.keyPressed(54);
        GameHarness.waitFor("a wave", () -> firstAlive() != null, 30000);
        MyMIDlet.gameScreen.keyReleased(54);
        Enemy monster = firstAlive();
        int x = monster.posX;
        GameHarness.waitFor("monster moves", () -> monster.posX != x);
        GameHarness.waitFor("monster hits", () -> hero.getHp() < 100000, 30000);

        GameHarness.press(-7);
        GameHarness.waitFor("game menu", () -> GameHarness.state() == 3 && (Integer) GameHarness.get("loadPhase") == 7);
        assertFalse(GameCanvas.inBattle);
    }

    /**
     * Returns the first living monster in array order, or null when none lives.
     */
    private static Enemy firstAlive() {
        for (Enemy e : GameCanvas.monsters) {
            if (e.isAlive()) {
                return e;
            }
        }
        return null;
    }
}
