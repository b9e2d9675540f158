import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J16: fire beside the shop NPC opens the shop; a buy needs score >= price and fewer than 9 owned; right soft closes. */
public class ShopTest {

    @Test
    public void buysOnlyWithMoneyAndRoom() throws Exception {
        GameHarness.toPlay(false, 0);
        Player p = GameHarness.player();
        p.posX = 422;  // the shop NPC of section 0 stands at x 422, z 170
        p.baseY = 170;
        GameHarness.waitFor("shop request", () -> (Boolean) GameHarness.get("shopRequested"));
        GameHarness.press(53);
        assertTrue((Boolean) GameHarness.get("shopOpen"));
        GameHarness.press(54);           // item 1, price 20
        int[] bag = GameCanvas.bagCounts;
        buy(p, 19, "金钱不足！");
        assertEquals(0, bag[1]);
        assertEquals(19, p.getScore());
        buy(p, 20, "您已经买过1次了！");
        assertEquals(1, bag[1]);
        assertEquals(0, p.getScore());
        bag[1] = 8;
        buy(p, 100, "您已经买过9次了！");
        assertEquals(9, bag[1]);
        buy(p, 80, "你的背包该物品已满！");
        assertEquals(9, bag[1]);
        assertEquals(80, p.getScore());
        GameHarness.press(-7);
        assertFalse((Boolean) GameHarness.get("shopOpen"));
    }

    private static void buy(Player p, int score, String message) throws Exception {
        p.setScore(score);
        GameHarness.set("messageText", "");
        GameHarness.press(53);
        assertEquals(message, GameHarness.get("messageText"));
        assertTrue((Boolean) GameHarness.get("messageVisible"));
    }
}
