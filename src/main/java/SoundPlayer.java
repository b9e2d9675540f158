/*
 * Starts and stops media players by slot and sets their volume, with a playing flag per slot kept
 * alongside each player; media errors are printed, not thrown.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

	Player[] players = new Player[1];
	boolean[] playing = new boolean[1];
	VolumeControl volumeControl;

	public final void play(int index) {
		try {
			players[0].prefetch();
			players[0].start();
			playing[0] = true;
		} catch (MediaException e) {
			 System.err.println("music err: "+e+" "+0);
		}
	}

	public final void stop(int index, boolean resetFlag) {
		try {
			players[index].prefetch();
			players[index].stop();
			// The playing flag is cleared only on request, so a stopped player can still count as
			// playing.
			if (resetFlag) {
				playing[index] = false;
			}
		} catch (MediaException e) {
			System.err.println("music err: "+e+" "+index);
		}
	}

	public final void setVolume(int volume) {
		try {
			if (volumeControl != null) {
				this.volumeControl.setLevel(volume);
			}
		} catch (Exception v) {
			System.out.println("setVolume " + v);
		}
	}
}
