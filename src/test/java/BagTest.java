/*
 * Fights until gate 0 opens, stocks five bag cells, drains the hero's stats, then opens the bag
 * with '#' and uses each item, checking that each raises its stat once and that an empty cell
 * changes nothing; right soft then closes the bag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J15: '#' opens the bag; fire uses the item under the cursor (0-6 exp, 7-13 energy, 14-19 hp, by price); right soft closes. */
public class BagTest {

    @Test
    public void itemsRaiseTheirStatByPrice() throws Exception {
        GameHarness.toPlay(false, 0);
        Player p = GameHarness.player();
        GameHarness.fightUntil(150, () -> GameCanvas.gates[0].isActive());
        assertTrue(GameCanvas.gates[0].isActive());
        p.posX = 350;  // away from the dropped pickups
        int[] bag = GameCanvas.bagCounts;
        bag[6] = bag[7] = bag[13] = bag[14] = bag[19] = 1;
        // Max hp 200 leaves room for both hp gains, 5 to 15 to 105, so no cap hides them.
        p.setMaxHp(200);
        p.setHp(5);
        p.setEnergy(0);
        p.exp = 0;
        GameHarness.press(35);
        assertTrue((Boolean) GameHarness.get("bagOpen"));
        // The cursor path implies five cells per row: from 0, 8 then 6 reaches 6; 6 reaches 7; 8
        // and 6 reach 13; 6 reaches 14; 8 reaches 19.
        use(56, 54);                     // cell 6
        assertEquals(100, p.exp);
        use(54);                         // 7
        assertEquals(10, p.getEnergy());
        use(56, 54);                     // 13
        assertEquals(110, p.getEnergy());
        use(54);                         // 14
        assertEquals(15, p.getHp());
        use(56);                         // 19
        assertEquals(105, p.getHp());
        use();                           // 19 again, now empty
        assertEquals(105, p.getHp());
        assertEquals(0, bag[6] + bag[7] + bag[13] + bag[14] + bag[19]);
        assertEquals(100, p.exp);
        assertEquals(110, p.getEnergy());
        GameHarness.press(-7);
        assertFalse((Boolean) GameHarness.get("bagOpen"));
    }

    /**
     * Moves the cursor with each given key, then fires with 5 on the cell it reached.
     */
    private static void use(int... moves) throws Exception {
        for (int k : moves) {
            GameHarness.press(k);
        }
        GameHarness.press(53);
    }
}
