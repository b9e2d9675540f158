/*
 * Draws a diagnostic panel over the game canvas, chosen by mode. Mode 0 fills a black panel with a
 * centred title and lists the digit codes. Mode 1 prints the runtime's total and free memory and
 * then requests garbage collection. When showInput is set, a bar across the top also shows the
 * code indexed by mode, in brackets, followed by the typed input.
 */
import javax.microedition.lcdui.Graphics;

public class DebugOverlay {
	/**
	 * Listed one per row in mode 0, and indexed by mode for the bracketed label in the input bar.
	 */
	final String keyCodes[] = { "2264948", "6342486", "377", "54243", "943",
			"7426", "4664", "6464" };
	String input = "";
	boolean showInput;
	int mode;
	StringBuffer buffer;

	private static GameCanvas canvas;

	public DebugOverlay(GameCanvas gamecanvas) {
		// Starting at -1 falls through to the switch's default case, so nothing is drawn until a
		// mode is chosen.
		mode = -1;
		canvas = gamecanvas;
		buffer = new StringBuffer();
	}

	void clearBuffer() {
		buffer.delete(0, buffer.length());
		// ensureCapacity only ever grows a StringBuffer, so this call keeps the capacity already
		// allocated.
		buffer.ensureCapacity(0);
	}

	public final void paint(Graphics g) {
		switch (mode) {
		default:
			break;

		case 0:
			g.setColor(0);
			g.fillRect(3, 3, canvas.getWidth() - 6, canvas.getHeight() - 6);
			g.setColor(0xfff000);
			g.drawString("\u529f\u80fd\u952e\u5217\u8868",
					canvas.getWidth() >> 1, 20, 0x11);
			for (int i = 0; i < keyCodes.length; i++) {
				// Rows start at y=30 and step 20 pixels, so the eight codes end at y=170; anchor
				// 0x14 is TOP|LEFT, while 0x11 above is TOP|HCENTER.
				g.drawString(keyCodes[i], 6, 30 + i * 20, 0x14);
			}
			break;

		case 1:
			g.setColor(0xfff000);
			g.drawString(
					(new StringBuffer()).append("totalMemory:")
							.append(Runtime.getRuntime().totalMemory())
							.toString(), 5, canvas.getHeight() >> 1, 0x14);
			g.drawString(
					(new StringBuffer()).append("freeMemory")
							.append(Runtime.getRuntime().freeMemory())
							.toString(), 5, (canvas.getHeight() >> 1) + 20, 0x14);
			// Collection is requested after the figures are drawn, so its effect appears in the
			// next frame's numbers.
			System.gc();
			break;
		}
		if (showInput) {
			StringBuffer line;
			(line = new StringBuffer()).append("[").append(keyCodes[mode]).append("] ")
					.append(input);
			// Resetting the clip to the whole canvas lets the bar draw whatever clip earlier
			// painting left behind.
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			g.setColor(0xffffff);
			// A 20-pixel white strip with a black fill inset by one pixel on every side gives the
			// bar a one-pixel white border.
			g.fillRect(0, 0, canvas.getWidth(), 0x14);
			g.setColor(0);
			g.fillRect(1, 1, canvas.getWidth() - 2, 18);
			g.setColor(0xfff000);
			g.drawString(line.toString(), 5, 5, 0x14);
		}
	}
}
