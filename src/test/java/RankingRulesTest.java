/*
 * Seeds RMS "cgw" with a ranking and checks that it is read back on the way to the title menu. It
 * then submits names by passing okCommand or backCommand for nameForm to the display's
 * commandAction. The ranking holds five {score, name index} pairs kept in descending score order,
 * next to a list of names. A higher score is inserted in order and the last pair drops off. Each
 * accepted change is written back to record 1.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J21 rules: names read back from RMS "cgw" on start; OK appends, then replaces the lowest; Back keeps the ranking. */
public class RankingRulesTest {

    @Test
    public void rankingIsReadOnStartInsertedSortedAndSaved() throws Exception {
        GameHarness.device();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // a former run's store: {score, name} pairs, chapter 5, then 4 names
        for (int v : new int[] {40, 1, 30, 0, 20, 3, 10, 2, 0, 4, 5, 4}) {
            out.writeInt(v);
        }
        for (String n : new String[] {"A", "B", "C", "D"}) {
            out.writeUTF(n);
        }
        RecordStore rs = RecordStore.openRecordStore("cgw", true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();

        GameHarness.toTitleMenu();
        // rankCount 4 comes from the stored name count, and currentLevel 5 comes from the chapter
        // int.
        assertEquals(4, GameHarness.get("rankCount"));
        assertEquals(5, GameCanvas.currentLevel);
        assertEquals("[40, 1, 30, 0, 20, 3, 10, 2, 0, 4] [A, B, C, D]", ranking());

        // 25 falls between 30 and 20, so (25, 4) goes third and the last pair (0, 4) drops off. E
        // is added as name 4, and the count becomes 5.
        enterName(25, "E", true);
        assertEquals(5, GameHarness.get("rankCount"));
        assertEquals("[40, 1, 30, 0, 25, 4, 20, 3, 10, 2] [A, B, C, D, E]", ranking());
        assertEquals(ranking(), stored());

        // 5 is below the lowest score, 10, so nothing changes.
        enterName(5, "F", true);
        assertEquals("[40, 1, 30, 0, 25, 4, 20, 3, 10, 2] [A, B, C, D, E]", ranking());
        // 15 beats the lowest pair, (10, 2), and keeps its name index. So C at index 2 is
        // overwritten by G, and (15, 2) sorts into fifth place.
        enterName(15, "G", true);
        assertEquals("[40, 1, 30, 0, 25, 4, 20, 3, 15, 2] [A, B, G, D, E]", ranking());
        assertEquals(ranking(), stored());

        // Back changes neither the ranking nor the store, and leaves sceneState at 3.
        enterName(99, "H", false);
        assertEquals(3, GameHarness.get("sceneState"));
        assertEquals("[40, 1, 30, 0, 25, 4, 20, 3, 15, 2] [A, B, G, D, E]", ranking());
        assertEquals(ranking(), stored());
    }

    private static void enterName(int score, String name, boolean ok) throws Exception {
        GameHarness.player().setScore(score);
        // Calls setSceneState(8) by name to open the name form, with the player's score as the
        // entry.
        GameHarness.call("setSceneState", 8);
        ((TextField) GameHarness.get("nameField")).setString(name);
        MIDletBridge.getMIDletAccess(MyMIDlet.midlet).getDisplayAccess().commandAction(
                (Command) GameHarness.get(ok ? "okCommand" : "backCommand"), (Displayable) GameHarness.get("nameForm"));
    }

    private static String ranking() throws Exception {
        return Arrays.toString((int[]) GameHarness.get("rankScores")) + " " + Arrays.toString((String[]) GameHarness.get("rankNames"));
    }

    /**
     * Parses record 1 in the seeded layout: ten pair ints, the chapter int (skipped), the name
     * count, then that many UTF names.
     */
    private static String stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("cgw", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        int[] pairs = new int[10];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = in.readInt();
        }
        in.readInt();
        String[] names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        return Arrays.toString(pairs) + " " + Arrays.toString(names);
    }
}
