/*
 * In level 0's first section, fights until gates[0] turns active, and at that point aliveCount
 * must be 0. It then holds 54 to walk into the gate. That is expected to start loading section 1
 * (state 7) and to leave one record in RMS "ZD", where no store existed before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J19: the gate opens only when the section's enemies are done; walking through it loads the next section and saves. */
public class NextSectionTest {

    @Test
    public void gateOpensWhenClearAndLeadsToTheNextSection() throws Exception {
        GameHarness.toPlay(false, 0);
        Player p = GameHarness.player();
        assertTrue((Integer) GameHarness.get("aliveCount") > 0);
        assertFalse(GameCanvas.gates[0].isActive());
        GameHarness.fightUntil(150, () -> GameCanvas.gates[0].isActive());
        assertTrue(GameCanvas.gates[0].isActive());
        assertEquals(0, GameHarness.get("aliveCount"));
        assertNull(RecordStore.listRecordStores());     // nothing saved yet
        // The key is pressed straight on the canvas so it stays held during the wait. The finally
        // block releases it even when the wait fails.
        MyMIDlet.gameScreen.keyPressed(54);  // walk right into the gate
        try {
            GameHarness.waitFor("next section loading", () -> GameCanvas.stageIndex == 1 && GameHarness.state() == 7, 30000);
        } finally {
            MyMIDlet.gameScreen.keyReleased(54);
        }
        // Play counts as back once state is 4, sceneState is 0 and the player's active field is
        // false, with a 30000 limit for the load.
        GameHarness.waitFor("play", () -> GameHarness.state() == 4 && (Integer) GameHarness.get("sceneState") == 0
                && !(Boolean) GameHarness.get(Player.class, p, "active"), 30000);
        // Moving to the next section keeps the same level.
        assertEquals(0, GameCanvas.currentLevel);
        RecordStore zd = RecordStore.openRecordStore("ZD", false);
        assertEquals(1, zd.getNumRecords());
        zd.closeRecordStore();
    }
}
