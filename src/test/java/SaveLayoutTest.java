/*
 * Starts with no "ZD" store and expects readGame to return false. It then gives every saved field
 * a distinct value, saves, zeroes the fields and reads them back, expecting each value to match.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J18 rule: GameSave reads RMS "ZD" back in the order it writes it (role, stats, bag, level, section, position); no store, no save. */
public class SaveLayoutTest {

    @Test
    public void readGameReturnsWhatSaveGameWrote() throws Exception {
        GameHarness.start();
        Player p = GameHarness.player();
        assertFalse(GameSave.readGame());
        int[] bag = new int[20];
        for (int i = 0; i < 20; i++) {
            // i % 10 fills the bag with 0..9 twice, so a swapped or shifted entry would show.
            bag[i] = i % 10;
        }
        set(p, 1, 77, 150, 33, 66, 180, bag, 3, 2, 345);
        assertTrue(GameSave.saveGame());
        set(p, 0, 0, 0, 0, 0, 0, new int[20], 0, 0, 0);
        assertTrue(GameSave.readGame());
        assertEquals(1, Actor.role);
        assertEquals(77, p.getHp());
        assertEquals(150, p.getMaxHp());
        assertEquals(33, p.getMana());
        assertEquals(66, p.getEnergy());
        assertEquals(180, p.getMaxEnergy());
        assertArrayEquals(bag, GameCanvas.bagCounts);
        assertEquals(3, GameCanvas.currentLevel);
        assertEquals(2, GameCanvas.stageIndex);
        assertEquals(345, p.posX);
    }

    private static void set(Player p, int role, int hp, int maxHp, int mana, int energy, int maxEnergy, int[] bag,
            int level, int section, int x) {
        Actor.role = role;
        // Each maximum is set before its current value, so the value is already within its max
        // when it is set.
        p.setMaxHp(maxHp);
        p.setHp(hp);
        p.setMaxMana(50);
        p.setMana(mana);
        p.setMaxEnergy(maxEnergy);
        p.setEnergy(energy);
        // The bag is cloned so that whatever readGame writes into GameCanvas.bagCounts cannot
        // alter the expected array.
        GameCanvas.bagCounts = bag.clone();
        GameCanvas.currentLevel = level;
        GameCanvas.stageIndex = section;
        p.posX = x;
    }
}
