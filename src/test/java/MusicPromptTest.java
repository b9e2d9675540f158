import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** J2: fire on the music prompt turns the looping track on at volume 100; the intro then ends on the title. */
public class MusicPromptTest {

    @Test
    public void fireTurnsMusicOnAndTheIntroEndsOnTheTitle() throws Exception {
        GameHarness.start();
        GameHarness.waitState(1);
        GameHarness.press(53);
        GameHarness.waitState(8);
        Object sound = GameHarness.get("soundPlayer");
        Player track = ((Player[]) GameHarness.get(SoundPlayer.class, sound, "players"))[0];
        assertEquals(100, GameHarness.get("musicVolume"));
        assertTrue(((boolean[]) GameHarness.get(SoundPlayer.class, sound, "playing"))[0]);
        assertEquals(Player.STARTED, track.getState());
        GameHarness.waitState(2);
        int[] intro = (int[]) GameHarness.get("introSequence");
        assertEquals(intro.length - 1, GameHarness.get("introIndex"));
    }
}
