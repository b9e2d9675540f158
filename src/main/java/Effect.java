import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an effect entity.
 * <p>
 * Types:
 * <ul>
 * <li>4 - Number text (renders digits)
 * <li>5 - Missile that homes toward the fire icon
 * <li>others - Animated sprite effects built from the effect data
 * </ul>
 */
public class Effect extends Sprite {
	private static short[][][] frameData;
	private static short[][][] sequenceData;
	private static short[][][] rectData;
	private static Image[] effectImages = new Image[5];
	
	/**
	 * Horizontal direction: 0 = left, 1 = right. *
	 */
	private int direction;
	/**
	 * Text to display for number effects. *
	 */
	private String text;
	/**
	 * Vertical offset of the effect. *
	 */
	private int yOffset;
	/**
	 * Movement speed for homing effects. *
	 */
	private int speed;
	
	public Effect() {
		// New effects start inactive. They are skipped by update and render until spawn or
		// spawnText sets the state to 0.
		this.state = -1;
	}
	
	/**
	 * Activates the effect.
	 * 
	 * @param type effect type index
	 * @param x horizontal position
	 * @param y vertical position
	 * @param yBase base y for render offset
	 * @param dir direction
	 * @param yOffsetVal vertical offset
	 */
	public final void spawn(int type, int x, int y, int yBase, int dir, int yOffsetVal) {
		this.frame = 0;
		// State 0 activates the effect and selects the first sequence in sequenceData for this
		// type.
		this.state = 0;
		this.type = type;
		this.posX = x;
		this.posY = y;
		this.baseY = yBase;
		this.direction = dir;
		this.yOffset = yOffsetVal;
	}
	
	/**
	 * Activates a text effect such as damage numbers.
	 * <p>
	 * For level-up messages, see {@link Hero#renderPopup(Graphics)}.
	 * 
	 * @param slot pool slot index
	 * @param type effect type
	 * @param x horizontal position
	 * @param y vertical position
	 * @param yBase base y for render offset
	 * @param yOffsetVal vertical offset
	 * @param text text to display
	 * @param unused unused parameter
	 */
	public final void spawnText(int slot, int type, int x, int y, int yBase, int yOffsetVal, String text, int unused) {
		this.slot = slot;
		this.frame = 0;
		this.state = 0;
		this.type = type;
		this.posX = x;
		this.posY = y;
		this.baseY = yBase;
		this.yOffset = yOffsetVal;
		this.text = text;
		this.speed = 2;
	}
	
	/**
	 * Updates effect movement logic.
	 * <p>
	 * Handles homing toward the fire icon and vertical scrolling for text effects.
	 */
	public final void update() {
		if (this.state == -1) {
			return;
		}
		
		if (this.type == 4) {
			// Text effects: rise upward and disappear after traveling 20 pixels.
			this.posY -= 2;
			// Number text rises 2 pixels per update and expires 20 pixels above yOffset. With
			// yOffset 0 it expires after 10 updates.
			if (this.posY <= this.yOffset - 20) {
				this.posY = this.yOffset = 0;
				this.state = -1;
			}
		} else if (this.type == 5) {
			// Missile homes toward the fire icon with increasing speed.
			this.speed++;
			
			// There is a 12-pixel dead zone on each side of the player. Speed grows by 1 every
			// update, so a fast missile can jump across the zone.
			if (this.posX < GameCanvas.fireIcon.posX + 12 && this.posX > GameCanvas.fireIcon.posX - 12) {
				// Already aligned horizontally.
			} else if (this.posX < GameCanvas.fireIcon.posX - 12) {
				this.posX += this.speed;
			} else {
				this.posX -= this.speed;
			}
			
			// The vertical window is uneven: up to 10 pixels below the player's hit box top and 15
			// above it.
			if (this.getHitBox()[1] < GameCanvas.fireIcon.getHitBox()[1] + 10 && this.getHitBox()[1] > GameCanvas.fireIcon.getHitBox()[1] - 15) {
				// Already aligned vertically.
			} else if (this.getHitBox()[1] < GameCanvas.fireIcon.getHitBox()[1] - 15) {
				this.posY += this.speed;
			} else {
				this.posY -= this.speed;
			}
		}
	}
	
	/**
	 * Renders the effect based on its type.
	 * <p>
	 * Three rendering modes:
	 * <ol>
	 * <li>Text (type 4): renders digit sprites via
	 * {@link GraphicsUtil#drawDigits}
	 * <li>Missile (type 5): draws the missile image directly
	 * <li>All others: renders sprite rectangles from the effect data
	 * </ol>
	 */
	public final void render(Graphics g) {
		switch (this.type) {
			case 4: // Text effect.
				if (this.state != -1) {
					// Digits are drawn 10 pixels left of and above the effect position.
					GraphicsUtil.drawDigits(g, text, 7, 8, this.posX - GameCanvas.cameraX - 10, this.baseY + this.posY - GameCanvas.cameraY - 10, GameCanvas.numberImage, false);
				}
				break;
				
			case 5: // Missile graphic.
				if (this.state != -1) {
				    // Earlier sprite drawing leaves the clip narrowed to the last region, so the
				    // full screen is restored before drawing.
				    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				    g.drawImage(effectImages[4], this.posX - GameCanvas.cameraX, this.baseY + this.posY - GameCanvas.cameraY, 20);
					g.setColor(255);
				}
				break;
				
			default: // Generic effect: sprite rectangle assembly.
				if (this.state != -1) {
					// Render each rectangle from the effect data.
					short frameIndex = sequenceData[this.type][this.state][this.frame];
					short[] frameInfo = rectData[this.type][frameIndex];
					// Each part of a layout takes 4 shorts: {image, signed 1-based rect index, dx,
					// dy}. For example, 12 shorts hold 3 parts.
					for (int i = 0; i < frameInfo.length >> 2; i++) {
						short spriteNum = frameInfo[(i << 2) + 1];
						// The rect index is 1-based and its sign selects a flip, so the absolute
						// value minus one is used.
						short[] rect = frameData[this.type][Math.abs(spriteNum) - 1];
						
						// Determine flip mode.
						int flipMode;
						short buff;
						if ((buff = frameInfo[(i << 2) + 1]) > 0) {
							flipMode = 0; // No flip.
						} else if (buff < 0) {
							flipMode = 1; // Horizontal flip.
						} else {
							flipMode = -1;
						}
						
						// Get the image if it exists.
						Image img;
						short imageId = frameInfo[i << 2];
						if ((img = effectImages[imageId]) != null) {
							// Render based on facing direction.
							switch (this.direction) {
								// Facing left mirrors the layout around posX. With posX 100, dx 5
								// and width 20, the part's left edge lands at 75.
								case 0: // Left, render horizontally flipped.
									GraphicsUtil.drawFrameFlipped(g, rect, 
											this.posX - GameCanvas.cameraX - frameInfo[(i << 2) + 2] - rect[2],
											this.baseY + this.posY - GameCanvas.cameraY + frameInfo[(i << 2) + 3], 
											flipMode, img);
									break;
								case 1: // Right, render normally.
									GraphicsUtil.drawFrame(g, rect, this.posX - GameCanvas.cameraX + frameInfo[(i << 2) + 2], 
											this.baseY + this.posY - GameCanvas.cameraY + frameInfo[(i << 2) + 3], 
											flipMode, img);
									break;
							}
						} else {
							System.out.println("4PIC NOT EXIST ERROR = " + frameInfo[i << 2]);
						}
					}
					
					// Advance to next frame and deactivate at end.
					this.frame++;
					// Sequences play once. The frame stays on the last entry and the effect
					// deactivates.
					if (this.frame >= sequenceData[this.type][this.state].length) {
						this.frame = sequenceData[this.type][this.state].length - 1;
						this.state = -1;
					}
				}
				break;
		}
	}
	
	/** 
	 * Returns the hit box for collision detection.
	 * <p>
	 * Uses the current position and a fixed 10x10 size.
	 * 
	 * @return hit box array [x, y, width, height, baseY]
	 */
	public final int[] getHitBox() {
		// The y value includes baseY, so it is comparable with other actors' hit boxes.
		return new int[]{this.posX, this.baseY + this.posY, 10, 10, this.baseY};
	}
	
	/**
	 * Updates the position of the effect.
	 * <p>
	 * Adds the vertical offset to posY.
	 * 
	 * @param x horizontal position
	 * @param y vertical position
	 * @param yBase base y for render offset
	 */
	public final void setPosition(int x, int y, int yBase) {
		this.posX = x;
		// posY keeps the offset given at spawn time.
		this.posY = y + this.yOffset;
		this.baseY = yBase;
	}
	
	/**
	 * Deactivates the effect.
	 */
	public final void deactivate() {
		this.state = -1;
	}
	
	/**
	 * Checks if the effect is active and should be updated/rendered.
	 * 
	 * @return if effect is active
	 */
	public final boolean isActive() {
		return this.state != -1;
	}
	
	/**
	 * Loads effect data from the data stream and the effect images.
	 * <p>
	 * Format, each table as [effectType][index][values]:
	 * <ol>
	 * <li>sprite rectangles
	 * <li>frame layouts
	 * <li>sequences
	 * </ol>
	 */
	public static void loadData() {
		try {
			// Each table is stored as an int count of types, then for each type an int entry
			// count, then for each entry an int length followed by that many shorts.
			DataInputStream in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/effect"));
			
			// Load sprite rect data: [effectType][rectIndex][data].
			frameData = new short[in.readInt()][][];
			for (int i = 0; i < frameData.length; i++) {
				frameData[i] = new short[in.readInt()][];
				for (int j = 0; j < frameData[i].length; j++) {
					frameData[i][j] = new short[in.readInt()];
					for (int k = 0; k < frameData[i][j].length; k++) {
						frameData[i][j][k] = in.readShort();
					}
				}
			}
			
			// Load frame layout data: [effectType][frameIndex][data]
			rectData = new short[in.readInt()][][];
			for (int i = 0; i < rectData.length; i++) {
				rectData[i] = new short[in.readInt()][];
				for (int j = 0; j < rectData[i].length; j++) {
					rectData[i][j] = new short[in.readInt()];
					for (int k = 0; k < rectData[i][j].length; k++) {
						rectData[i][j][k] = in.readShort();
					}
				}
			}
			
			// Load sequence data: [effectType][sequenceState][frame]
			sequenceData = new short[in.readInt()][][];
			for (int i = 0; i < sequenceData.length; i++) {
				sequenceData[i] = new short[in.readInt()][];
				for (int j = 0; j < sequenceData[i].length; j++) {
					sequenceData[i][j] = new short[in.readInt()];
					for (int k = 0; k < sequenceData[i][j].length; k++) {
						sequenceData[i][j][k] = in.readShort();
					}
				}
			}
			
			in.close();
		} catch (Exception ex) {
			// If reading fails, the tables can be partly filled, and the images below are still
			// loaded.
			System.out.println("load_Effects_Data_error" + ex);
		}
		
		// Loads images E0.png through E4.png. Index 4 is the missile image.
		for (int i = 0; i < effectImages.length; i++) {
			effectImages[i] = GraphicsUtil.loadImage("/effects/E" + i + ".png");
		}
	}
}
