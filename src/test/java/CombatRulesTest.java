import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules of J11: depth tolerance per attack (10; 30 for 9's special; 100 for 7's), specials need energy above 100, damage is 10 + mana, a kill pays its kind's score. */
public class CombatRulesTest {

    private Player p;
    private Enemy e;

    @Test
    public void depthToleranceDamageAndTheKillScore() throws Exception {
        GameHarness.toPlay(false, 0);
        GameHarness.set("paused", true);
        p = GameHarness.player();
        e = (Enemy) ((Object[]) GameHarness.get("monsters"))[0];
        strike(15, 53, 0);
        strike(15, 57, 20);
        strike(15, 53, 0);
        strike(35, 57, 0);
        strike(35, 55, 20);
        p.setEnergy(100);
        GameHarness.hold(57, () -> GameHarness.frames(3));
        assertEquals(0, p.animState);
        assertEquals(100, p.getEnergy());
        p.mana = 30;
        strike(0, 53, 40);
        p.mana = 100;
        strike(0, 53, e.getHp());
        GameHarness.waitFor("kill paid", () -> p.getScore() == 50);
    }

    /** Puts the idle grunt 25 ahead of the idle hero and dz deeper, attacks with key, checks the hp lost. */
    private void strike(int dz, int key, int loss) throws Exception {
        GameHarness.waitFor("both idle", () -> p.animState == 0 && e.animState == 0);
        p.setEnergy(150);
        e.posX = p.posX + 25;
        e.baseY = p.baseY + dz;
        int hp = e.getHp();
        GameHarness.hold(key, () -> p.animState != 0);
        GameHarness.waitFor("swing over", () -> p.animState == 0);
        assertEquals(hp - loss, e.getHp());
    }

}
