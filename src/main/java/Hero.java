import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actor that draws the fire animation and shows the rage and level-up notices.
 */
public class Hero extends Actor {
	/**
	 * Flags that select what the popup shows.
	 * [0] = rage is full
	 * [1] = level-up popup is showing
	 * [2-9] = unused *
	 */
	private boolean[] flags = new boolean[10];
	
	/**
	 * Timer for the level up popup. *
	 */
	private int popupTimer;
	
	/**
	 * Source rectangles {x, y, w, h}.
	 */
	public static short[][] frameRects = {
		{ 0, 0, 33, 12 },
		{ 33, 0, 33, 12 },
		{ 0, 12, 58, 20 },
		{ 0, 32, 58, 20 },
	};
	
	/**
	 * Frame entries {frame, dx, dy}.
	 */
	public static short[][] frameOffsets = {
		{ 2, -16, -12 },
		{ 1, -16, -12 },
		{ 3, -29, -20 },
		{ 4, -29, -20 },
	};

	/**
	 * Source rectangles {x, y, w, h} of the animation frames.
	 */
	private short[][] sourceRects = {{ 0, 0, 25, 32 }, { 25, 0, 25, 31 }, { 50, 0, 27, 30 }, { 77, 0, 26, 29 }, { 103, 0, 25, 29 }, { 128, 0, 26, 29 }, { 154, 0, 26, 29 }, { 180, 0, 28, 28 }, };
	
	/**
	 * Frame layouts {image, rect index, dx, dy}, one per animation frame.
	 */
	private short[][] hitOffsets = {{ 0, 6, -13, -29 }, { 0, 4, -13, -29 }, { 0, 5, -13, -29 }, { 0, 3, -13, -30 }, { 0, 1, -13, -32 }, { 0, 2, -14, -31 }, { 0, 7, -13, -29 }, { 0, 8, -14, -28 }, };
	
	/**
	 * Image containing all frames of the fire animation. *
	 */
	private Image fireImage;
	/**
	 * Loads the fire image from /fire.png if not yet loaded.
	 */
	public final void loadFireImage() {
		if (this.fireImage == null) {
			this.fireImage = GraphicsUtil.loadImage("/fire.png");
		}
	}
	/**
	 * Animation frame order, 1-based indices into {@link #sourceRects sourceRects}.
	 */
	private short[] frameOrder = { 1, 2, 3, 4, 5, 6, 7, 8 };
	
	/**
	 * Evaluates flags 0 and 1 of the flags array.
	 * 
	 * <p>Flag 0 is set while the rage value is at its maximum.
	 * 
	 * <p>Flag 1 shows the level-up popup for 40 updates.
	 */
	public final void updateFlags() {
		// Flag at index 0.
		if (GameCanvas.player.getEnergy() == GameCanvas.player.getMaxEnergy()) {
			// Recomputed on every update, so the notice hides as soon as rage drops.
			this.flags[0] = true;			
		} else {
			this.flags[0] = false;
		}
		if (GameCanvas.player.levelUp) {
			// A level-up latches the popup. Only the timer clears it, after 41 updates.
			this.flags[1] = true;
		}
		// Flag at index 1.
		if (this.flags[1]) {
			if (++this.popupTimer > 40) {
				this.popupTimer = 0;
				this.flags[1] = false;
			}
		}
	}
	
	/**
	 * Renders the popup.
	 * 
	 * <p>Shows the rage-full notice, or else the level-up notice, on a dimmed
	 * band across the screen.
	 */
	public final void renderPopup(Graphics g) {
		// Set clip.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		// The rage notice takes precedence over the level-up notice.
		if (this.flags[0]) {
			drawDimBand(g, 0, 100, GameCanvas.screenWidth, 40);
			g.setColor(16777215);
			g.setFont(GameCanvas.font);
			// Anchor 17 is HCENTER | TOP, so the text centers on the middle of the screen.
			g.drawString("怒气值满", GameCanvas.screenWidth >> 1, 100, 17);
			g.drawString("按7键或9键使用必杀", GameCanvas.screenWidth >> 1, 118, 17);
		} else if (this.flags[1]) {
			drawDimBand(g, 0, 100, GameCanvas.screenWidth, 60);
			g.setColor(16777215);
			g.setFont(GameCanvas.font);
			g.drawString("等级+1", GameCanvas.screenWidth >> 1, 100, 17);
			g.drawString("攻击力+2", GameCanvas.screenWidth >> 1, 118, 17);
			g.drawString("血上限+10", GameCanvas.screenWidth >> 1, 136, 17);
		}
	}
	/**
	 * Draws black vertical lines on every other column, starting at y = 100.
	 */
	private static void drawDimBand(Graphics g, int x, int y, int width, int height) {
		g.setColor(0);
		for (int line = 0; line < width; line++) {
			// Lines go on every second column from x 0, so width lines cover 2*width columns. The
			// x and y parameters are not used.
			g.drawLine(0 + (line << 1), 100, 0 + (line << 1), height + 100);
		}
		
	}
	/**
	 * Positions relative to the camera, draws, and advances the animation frame.
	 */
	public final void drawHero(Graphics g) {
		    this.posX = GameCanvas.cameraX + 20;
			this.posY = -100;
			this.baseY = GameCanvas.cameraY + 180;
			drawActor(g);
			g.setColor(255);
		
		if (++this.frame >= this.frameOrder.length - 1) {
			this.frame = 0;
		}
	}
		
	/**
	 * Returns the hit box.
	 * 
	 * @return an int[] with the format:
	 * <br /> [x, y, width, height, baseY]
	 */
	public final int[] getHitBox() {
		return new int[] { this.posX - 12, this.baseY + this.posY - 32,
				25, 32, this.baseY };
	}

	/**
	 * Returns the current frame.
	 * @return current frame
	 */
	public final int getCurrentFrame() {
		// Returns a 1-based index into sourceRects.
		return this.frameOrder[this.frame];
	}
	
	/**
	 * Returns the frame layout for the given frame.
	 * @param frameIndex animation frame index
	 * @return frame layout array
	 */
	public final short[] getFrameData(int frameIndex) {
		return this.hitOffsets[frameIndex];
	}
	
	/**
	 * Returns the source rectangle for a signed, 1-based rectangle index.
	 * @param attackIndex rectangle index; its absolute value is used
	 * @return source rectangle
	 */
	public final short[] getImageData(int attackIndex) {
		// The index is 1-based and signed, so -3 and 3 both select the third rectangle.
		return this.sourceRects[Math.abs(attackIndex) - 1];
	}
	
	/**
	 * Returns the fire image.
	 * <p>
	 * Uses the single fire image for all indices.
	 * 
	 * @param attackIndex image index
	 * @return fire image
	 */
	public final Image getImage(int attackIndex) {
		return this.fireImage;
	}
}
