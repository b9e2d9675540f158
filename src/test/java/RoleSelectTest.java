import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J7: the role chosen on role select drives the player's stat caps and attack states in play. */
public class RoleSelectTest {

    @Test
    public void secondRoleSetsCapsAndAttacks() throws Exception {
        GameHarness.toPlay(false, 1);
        Player player = GameHarness.player();
        assertEquals(1, Actor.role);
        assertEquals(60, player.getMaxMana());
        assertEquals(20, player.getMaxShield());
        GameHarness.waitFor("idle", () -> player.animState == 0);
        MyMIDlet.gameScreen.keyPressed(53);
        try {
            GameHarness.waitFor("role 1 attack", () -> player.animState == 22);
        } finally {
            MyMIDlet.gameScreen.keyReleased(53);
        }
    }
}
