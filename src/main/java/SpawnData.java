/*
 * A pooled projectile or effect sprite. loadData fills the shared static tables from one binary
 * resource and must run before any launch. launch places an instance and picks its animation,
 * update moves it by its type and state, draw renders its frame parts and steps the animation, and
 * getHitBox and getState feed the collision checks. A state of -1 marks the instance as free.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//行为是通过animations 和 state控制的

public class SpawnData extends Sprite {

	/**
	 * Indexed in draw by |module| - 1, so module numbers in spriteFrames start at 1.
	 */
	private static short[][][] shotFrames = null;// [type][module] 模块数据
	private static short[][][] spriteFrames = null;// [type][frame] 每4个一组: 图片, 模块(负数为翻转), x, y
	private static short[][][] animations = null;// [type][state] 帧序列
	/**
	 * getHitBox reads the first four entries of the row for the instance's type.
	 */
	private static int[][] hitBoxes = null;// [type] x 偏移, y 偏移, 宽, 高
	/**
	 * getState copies the first four entries of the row for the instance's type.
	 */
	private static int[][] stateData = null;
	/**
	 * launch shifts posX by entry 0, toward the facing side, and adds entry 1 to posY.
	 */
	private static int[][] offsets = null;// [type] 发射点的 x, y 偏移
	/**
	 * draw renders parts only for 0, mirrored, and 1, normal; any other value draws just the
	 * shadow.
	 */
	private int direction;
	//0 left    1 right

	int activeState = -1;								// 0 hits enemies    1 hits the hero    -1 inactive
	static final int[][] launchOffsets = {
			{ 60, -200, 0, 100, -200, 0, -60, -200, 0, -100, -200, 0 },
			{ 60, -200, 0, 0, -200, -30, -60, -200, 0, 0, -200, 30 },
			{ 60, -200, -30, 60, -200, 0, 60, -200, 30 }, { -60, -200, -30, -60, -200, 0, -60, -200, 30 }, };
	/**
	 * Types 0 and 5 are marked -1 here, so getHitBox always returns null for them and they never
	 * collide.
	 */
	private int[] enabledTypes = { -1, 0, 0, 0, 0, -1 }; // -1 is disabled

	/**
	 * Filled by loadData; a null entry makes draw print an error and skip that part.
	 */
	private static Image[] bulletImages = new Image[6]; // 加载图片
	/**
	 * Frame sequence for the current type and state; the field frame indexes into it.
	 */
	private short[] currentFrame;
	/**
	 * Set through setHit by the collision pass; update reads it for types 2 and 3 and clears it
	 * when a shot ends.
	 */
	private boolean hit;
	/**
	 * While true, draw steps frame after each render; update clears it for types 0 and 5 to hold
	 * the last frame.
	 */
	private boolean animating;

	/**
	 * A new instance starts free, so isActive is false and getHitBox returns null until launch.
	 */
	public SpawnData() {
		state = -1;// -1 = deactive
	}

	/**
	 * type must be set before setAnimation, which indexes animations[type].
	 * Horizontal speed goes into flag with its sign taken from direction, and vertical speed into
	 * level. damage is zeroed, so advance leaves baseY unchanged. Every launch sets activeState to
	 * 1, so the spawn is tested against the hero.
	 */
	public final void launch(int slot, int t_type, int state, int startX, int startY, int baseY, int vX, int vY,
			int damage, int direction, int lifeTime) {
		System.out.println("t_type   = " + t_type);

		frame = 0;
		this.slot = slot;
		this.type = t_type;
		this.state = state;
		this.direction = direction;

		// Example: offsets[t][0] = 20, startX = 100 and vX = 5 give posX 80 and flag -5 for
		// direction 0, and posX 120 and flag 5 otherwise.
		if (this.direction == 0) { // direction 0 = left
			posX = startX - offsets[t_type][0];
			flag = -Math.abs(vX);
		} else {
			posX = startX + offsets[t_type][0];
			flag = Math.abs(vX);
		}

		this.level = vY;
		this.damage = 0;
		posY = startY + offsets[t_type][1];
		this.baseY = baseY;

		activeState = 1;
		// The state passed in must be a valid index into animations[type].
		setAnimation(this.state);// state = 动作
		animating = true;
	}

	private void setAnimation(int state) {
		frame = 0;
		this.state = state;
		currentFrame = animations[type][this.state];
	}

	/**
	 * The switch on type picks the motion, and for some types a nested switch on state picks the
	 * phase.
	 */
	public final void update() {

		switch (type) {
		// In state 0 the sprite tracks the hero's posX at posY 0. State 1 moves posY by +10 while
		// it is below -20, for example -50 to -40. State 2 moves it by -10 each call with no
		// bound. Each state then holds its last frame.
		case 0:
			switch (state) {
			case 0:
				posX = GameCanvas.player.posX;
				posY = 0;
				if (frame >= currentFrame.length - 1) {
					frame = currentFrame.length - 1;
					animating = false;
				}
				break;
			case 1:
				if (posY < -20)
				{
					posY += 10;
				}
				if (frame >= currentFrame.length - 1) {
					frame = currentFrame.length - 1;
					animating = false;
				}
				break;
			case 2:
				posY -= 10;
				if (frame >= currentFrame.length - 1) {
					frame = currentFrame.length - 1;
					animating = false;
				}
				break;
			}
			break;

		case 1:
			// The sign of flag is kept while its size grows by one each call: 5 becomes 6, and -5
			// becomes -6.
			flag += (flag > 0) ? 1 : -1;
			// When posY is at least -10 frame 1 is shown; between -20 and -11 it is frame 0, and
			// level drops by 2 in both cases. Below -20 it is frame 2, and level rises by 1.
			if (posY >= -20) {
				if (posY >= -10) {
					frame = 1;
				} else {
					frame = 0;
				}
				level -= 2;
			} else {
				frame = 2;
				level++;
			}
			if (posX < GameCanvas.cameraX || posX > GameCanvas.cameraX + GameCanvas.screenWidth) {
				state = -1;
				activeState = -1;
				hit = false;
			}
			advance();
			break;
		case 2:
			// The sprite keeps moving while posX is inside the camera span, with 60 extra on the
			// right, and it has not hit; otherwise it is freed and still advances one last step.
			if (posX >= GameCanvas.cameraX && posX <= GameCanvas.cameraX + GameCanvas.screenWidth + 60 && !hit) {
				advance();
				break;
			}
			state = -1;
			activeState = -1;
			hit = false;
			advance();
			break;
		case 3:
			// The off-screen check runs first, and a freed shot then falls through to the default
			// case.
			if (posX < GameCanvas.cameraX || posX > GameCanvas.cameraX + GameCanvas.screenWidth) {
				state = -1;
				activeState = -1;
				hit = false;
			}

			switch (state) {
			case 0:
				// Once posY reaches 0, a shot that hit is freed; otherwise animation 1 plays, and
				// the shot is freed at that animation's last frame.
				if (posY >= 0) {
					if (hit) {
						posY = 0;
						state = -1;
						activeState = -1;
						hit = false;
					} else {
						setAnimation(1);
					}
				} else {
					advance();
				}
				break;
			case 1:
				if (frame >= currentFrame.length - 1) {
					posY = 0;
					state = -1;
					activeState = -1;
					hit = false;
				}
				break;
			default:
				break;
			}
			break;
		case 4:
			// level grows by one each call. On reaching posY ≥ 0 it is negated and shifted right
			// by 2: 12 becomes -3. Only a level of exactly 0 ends the bounce with a sway.
			level++;
			advance();
			if (posY >= 0) {
				level = (-level) >> 2;
				if (level == 0) {
					GameCanvas.startSway(2, 6);
					state = -1;
					hit = false;
				}
			}
			break;
		case 5:
			// In state 0 the sprite follows only the hero's posX and returns at its last frame;
			// state 1 behaves like type 0, state 1.
			switch (state) {
			case 0:
				posX = GameCanvas.player.posX;
				if (frame >= currentFrame.length - 1) {
					frame = currentFrame.length - 1;
					animating = false;
					return;
				}
				break;
			case 1:
				System.out.println("y = " + posY + "role.y = " + GameCanvas.player.posY);
				if (posY < -20)
				{
					posY += 10;
				}
				if (frame >= currentFrame.length - 1) {
					frame = currentFrame.length - 1;
					animating = false;
				}
				break;
			}
			break;
		}

	}

	/**
	 * Moves the sprite by level on y, flag on x and damage on baseY; launch zeroes damage.
	 */
	private void advance() {
		posY += level;
		posX += flag;
		baseY += damage;
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Shadow
		g.setColor(0x00000000);
		// The shadow is a 20×6 ellipse centred on posX at baseY, relative to the camera.
		g.fillArc(posX - 10 - GameCanvas.cameraX, baseY - 3 - GameCanvas.cameraY, 20, 6, 0, 360);

		g.setColor(0x00);
		if (frame >= 0) {
			short[] frame = spriteFrames[type][currentFrame[this.frame]];
			// Each group of four shorts in the frame describes one part to draw.
			for (int j = 0; j < frame.length >> 2; j++) {
				short[] bframe = shotFrames[type][Math.abs(frame[(j << 2) + 1]) - 1];
				// A positive module draws unflipped (0), and a negative one flipped (1).
				int flip = (frame[(j << 2) + 1] > 0) ? 0 : (frame[(j << 2) + 1] < 0) ? 1 : -1;

				Image image = null;

				if ((image = bulletImages[frame[j << 2]]) != null) {
					switch (direction) {
					case 0: // 人物朝左
						// When mirrored, the part's x offset and bframe[2] are both subtracted, so
						// the part lands on the other side of posX.
						GraphicsUtil.drawFrameFlipped(g, bframe, posX - GameCanvas.cameraX - frame[(j << 2) + 2]
								- bframe[2], baseY + posY - GameCanvas.cameraY + frame[(j << 2) + 3], flip, image);
						break;
					case 1:
						GraphicsUtil.drawFrame(g, bframe, posX - GameCanvas.cameraX + frame[(j << 2) + 2],
								baseY + posY - GameCanvas.cameraY + frame[(j << 2) + 3], flip, image);
						break;
					}
				} else {
					System.out.println("3PIC NOT EXIST ERROR = " + frame[(j << 2)]);
				}
			}
		}

		if (animating) {
			// The frame steps after drawing and wraps to 0 at the end of the sequence, so an
			// animating sprite loops.
			if (++frame >= currentFrame.length) {
				frame = 0;
			}
		}

	}

	public final int[] getHitBox() {
		if (enabledTypes[type] != -1) {
			int[] box = hitBoxes[type];
			if (isActive()) {
				// Example: posX 100, baseY 200, posY -30 and box {-5, -10, 10, 20} give {95, 160,
				// 10, 20, 200}, with baseY as the fifth element used for the tolerance test.
				return new int[] { posX + box[0], baseY + posY + box[1], box[2], box[3], baseY };
			}
		}
		return null;
	}

	/**
	 * Elements 4 to 7 copy stateData[type], so every type needs at least four entries.
	 */
	public final int[] getState() {
		// A new array is built on each call.
		int[] state = new int[8];

		state[0] = posX;
		state[1] = posY;
		state[2] = baseY;
		state[3] = direction;

		state[4] = stateData[type][0];
		state[5] = stateData[type][1];
		state[6] = stateData[type][2];
		state[7] = stateData[type][3];

		return state;
	}

	public final void reset() {
		state = -1;
	}

	public final boolean isActive() {
		if (state != -1) {
			return true;
		}
		return false;
	}

	public final void setHit(boolean value) {
		hit = value;
	}

	/**
	 * Reads six tables in a fixed order, each as an outer count, then a length for every row, then
	 * that row's values. The first three tables hold shorts and the last three hold ints. A
	 * truncated stream throws an IOException.
	 */
	public static void loadData() throws IOException {
		DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/bullet"));
		shotFrames = new short[dis.readInt()][][];
		for (int i = 0; i < shotFrames.length; i++) {
			shotFrames[i] = new short[dis.readInt()][];
			for (int j = 0; j < shotFrames[i].length; j++) {
				shotFrames[i][j] = new short[dis.readInt()];
				for (int k = 0; k < shotFrames[i][j].length; k++) {
					shotFrames[i][j][k] = dis.readShort();
				}
			}
		}
		spriteFrames = new short[dis.readInt()][][];
		for (int i = 0; i < spriteFrames.length; i++) {
			spriteFrames[i] = new short[dis.readInt()][];
			for (int j = 0; j < spriteFrames[i].length; j++) {
				spriteFrames[i][j] = new short[dis.readInt()];
				for (int k = 0; k < spriteFrames[i][j].length; k++) {
					spriteFrames[i][j][k] = dis.readShort();
				}
			}

		}
		animations = new short[dis.readInt()][][];
		for (int i = 0; i < animations.length; i++) {
			animations[i] = new short[dis.readInt()][];
			for (int j = 0; j < animations[i].length; j++) {
				animations[i][j] = new short[dis.readInt()];
				for (int k = 0; k < animations[i][j].length; k++) {
					animations[i][j][k] = dis.readShort();
				}
			}
		}
		hitBoxes = new int[dis.readInt()][];
		for (int i = 0; i < hitBoxes.length; i++) {
			hitBoxes[i] = new int[dis.readInt()];
			for (int j = 0; j < hitBoxes[i].length; j++) {
				hitBoxes[i][j] = dis.readInt();
			}
		}
		stateData = new int[dis.readInt()][];
		for (int i = 0; i < stateData.length; i++) {
			stateData[i] = new int[dis.readInt()];
			for (int j = 0; j < stateData[i].length; j++) {
				stateData[i][j] = dis.readInt();
			}
		}
		offsets = new int[dis.readInt()][];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = new int[dis.readInt()];
			for (int j = 0; j < offsets[i].length; j++) {
				offsets[i][j] = dis.readInt();
			}
		}

		dis.close();

		// Six images, B0 to B5, are loaded after the tables.
		for (int i = 0; i < bulletImages.length; i++) { // load image
			bulletImages[i] = GraphicsUtil.loadImage("/bullet/B" + i + ".png");
		}
	}

}
