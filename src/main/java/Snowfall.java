/*
 * Draws a screenful of drifting snow particles, each a tiny rectangle with its own fall and
 * sideways speed plus a shared wind that changes at random intervals. reset() must run before
 * draw(), which moves and draws every particle once per call.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// snow fall effect.
// call reset() first, then draw(g, color) every frame.

public class Snowfall {
  /**
   * The screen size is read only once, when the class initialises.
   */
  private static int screenWidth = GameCanvas.screenWidth;
  private static int screenHeight = GameCanvas.screenHeight;
  private static int particles = 60;
  private static int wind = 0;
  private static int w2 = 0;
  private static int[] fallX = null;
  private static int[] fallY = null;
  private static byte[] _fallY = null;
  private static byte[] _fallX = null;
  private static int[] _sinus = null;
  private static final Random rand = new Random();
	
  static {
    new Random(System.currentTimeMillis());
  }
	
  public static void reset(int pos) {
    wind = 0;
    w2 = 0;
    fallX = new int[particles];
    fallY = new int[particles];
    _fallY = new byte[particles];
    _fallX = new byte[particles];
    _sinus = new int[particles];
		
    // create start coords and speed of the particles
    for (int i = 0; i < particles; i++) {
      // The remainder of nextInt() lies in -99..99, so start positions range up to one screen size
      // either side of the origin, fall speeds range over 1..11, and sideways speeds over -1..7.
      fallX[i] = (rand.nextInt() % 100 * screenWidth / 100);
      fallY[i] = (rand.nextInt() % 100 * screenHeight / 100);

      _fallY[i] = (byte)(6 + (rand.nextInt() % 100 * 6 / 100));

      _fallX[i] = (byte)(3 + rand.nextInt() % 100 * 5 / 100);

      _sinus[i] = (byte)(rand.nextInt() % 2);		// radius
    }
  }
  
  public static void draw(Graphics g, int color) {
    int rand = 0;
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(color);
    // random wind coefficients
    if (w2 > 1) w2--;
    else {
      // Every 121 to 279 frames a new wind value in -9..9 is chosen and added to each particle's x
      // step.
      w2 = 200 + Snowfall.rand.nextInt() % 100 * 80 / 100;
      wind = Snowfall.rand.nextInt() % 100 * 10 / 100;
    }
    // random particle coords
    for (int i = 0; i < particles; i++) {
      // One random int serves nine particles, one decimal digit each, to nudge their sideways
      // speed.
      if (i % 9 == 0) rand = Snowfall.rand.nextInt();
      // tile gets off the screen, reset it
      fallY[i] += _fallY[i];
      // Particles that leave the bottom or either side come back in at the opposite edge.
      if (fallY[i] > screenHeight) fallY[i] = 0;
      fallX[i] += _fallX[i] + wind;
      if (fallX[i] > screenWidth) fallX[i] = 0;
      if (fallX[i] < 0) fallX[i] += screenWidth;
      int c = rand % 10;
      rand /= 10;
      if (c > 8) _fallX[i]++;
      if (c < 2) _fallX[i]--;
      if (_fallX[i] < 0) _fallX[i] = 0;
      if (_fallX[i] > 5) _fallX[i] = 4;
      g.drawRect(fallX[i], fallY[i] + wind, _sinus[i], _sinus[i]);
    }
  }
}
