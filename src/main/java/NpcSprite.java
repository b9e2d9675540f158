/*
 * Animated non-player sprite built on Actor. Static tables indexed by type hold the frame
 * sequence, per-frame draw data and rectangles, which the getters return. setup activates an
 * instance with a slot, type and position, and loadImages fills the two shared images. draw
 * renders an active sprite through drawActor, then steps the frame index, wrapping at the end of
 * the sequence. In updateState, type 0 sets GameCanvas.shopRequested while it is blocking and the
 * shop is closed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NpcSprite extends Actor {
	private short[] frames;
	private boolean blocking;
	private static short[][][] hitboxes;
	private static short[][][] frameSequences;
	private static short[][][] spriteData;
	static int npcIds[] = { 0, -1, -1, 0, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1,
			-1, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1 };
	static int npcRanges[][] = { { 0, 422, 0, 170 }, {},
			{},
			{ 0, 422, 0, 190 }, {}, {}, { 0, 422, 0, 190 }, {}, {}, {}, {}, {},
			{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
			{}, {}, {}, {}, {}, {} };

	static {
		hitboxes = (new short[][][] {
				{ { 0, 0, 25, 50 }, { 25, 0, 25, 50 }, { 0, 0, 61, 27 } },
				{ { 0, 0, 79, 49 } }, { { 0, 0, 29, 33 } },
				{ { 0, 0, 39, 47 } } });
		frameSequences = (new short[][][] {
				{ { 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 } }, { { 0 } },
				{ { 0 } }, { { 0 } } });
		spriteData = (new short[][][] {
				{ { 0, 1, -13, -50, 1, -3, -32, -83 }, { 0, 1, -13, -50 },
						{ 0, 2, -13, -50, 1, -3, -32, -83 },
						{ 0, 2, -13, -50 } }, { { 1, 1, -17, -47 } },
				{ { 2, 1, -17, -33 } }, { { 3, 1, -17, -47 } } });
	}

	public NpcSprite() {
		// A state of -1 marks the instance inactive; isActive and draw test it, and setup sets it
		// to 0.
		state = -1;
	}

	public final void setup(int id, int type, int reserved, int x, int y, int z) {
		this.slot = id;
		this.type = type;
		state = 0;
		this.posX = x;
		this.posY = y;
		this.baseY = z;
		frames = frameSequences[this.type][0];
	}

	public final void setBlocking(boolean flag) {
		blocking = flag;
	}

	public final boolean isActive() {
		return state == -1 ? false : true;
	}

	protected final void advanceFrame() {
		// Type 0's sequence has 15 entries, so frame runs from 0 to 14 and wraps; getCurrentFrame
		// maps these to values 0–3, each held for 3 or 4 ticks.
		frame++;
		if (frame >= frames.length)
			frame = 0;
	}

	public final void updateState() {
		switch (type) {
		default:
			break;

		case 0:
			// The flag is cleared on every other tick, so a request lasts only while blocking
			// holds and the shop is closed.
			if (blocking && !GameCanvas.shopOpen) {
				GameCanvas.shopRequested = true;
			} else {
				GameCanvas.shopRequested = false;
			}
			break;

		case 1:
			break;
		}
	}

	public final void draw(Graphics g) {
		if (state != -1) {
			drawActor(g);
			advanceFrame();
		}
	}

	public final int getCurrentFrame() {
		return frames[frame];
	}

	public final short[] getFrameData(int i) {
		return spriteData[type][i];
	}

	public final short[] getImageData(int i) {
		// The index is 1-based and its sign is ignored, so both 2 and -2 select row 1 of the
		// type's rectangles.
		return hitboxes[type][Math.abs(i) - 1];
	}

	public final Image getImage(int i) {
		return images[i];
	}

	public final boolean isNear(int px, int pz, int unused) {
		int dx = px - posX;
		int dz = pz - baseY;
		// Compares squared distance in x and baseY against 400, a radius of 20. For example, dx=12
		// and dz=15 give 144+225=369, which is near. The third argument is not read.
		return dx * dx + dz * dz < 400;
	}

	private static Image images[] = new Image[2];
	
	public static void loadImages() {
		for(int i=0; i<images.length; i++) {
			// Loads "/npc/N0.png" and "/npc/N1.png".
			images[i] = GraphicsUtil.loadImage("/npc/N" + i + ".png");
		}
	}
}
