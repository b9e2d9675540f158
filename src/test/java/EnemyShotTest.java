/*
 * Enters battle mode with a hero too strong to die and walks right until an active shot of type 1
 * exists, then checks that the shot moves and draws it three times onto a 240×320 offscreen image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J12: a shooter (kind 6, battle mode's fifth record) fires; its shot flies and draws through its rising frames. */
public class EnemyShotTest {

    @Test
    public void shooterFiresAShotThatFliesAndDraws() throws Exception {
        GameHarness.toPlay(true, 0);
        Player hero = GameHarness.player();
        hero.setMaxHp(100000);
        hero.setHp(100000);
        MyMIDlet.gameScreen.keyPressed(54);
        GameHarness.waitFor("a shot", () -> shot() != null, 60000);
        MyMIDlet.gameScreen.keyReleased(54);
        SpawnData shot = shot();
        Graphics g = Image.createImage(240, 320).getGraphics();
        int x = shot.posX;
        GameHarness.waitFor("shot flies", () -> shot.posX != x);
        for (int i = 0; i < 3; i++) {
            shot.draw(g);
        }
    }

    /**
     * Returns the first active shot of type 1, or null.
     */
    private static SpawnData shot() {
        for (SpawnData s : GameCanvas.shots) {
            if (s.isActive() && s.type == 1) {
                return s;
            }
        }
        return null;
    }
}
