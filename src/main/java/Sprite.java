/**
 * Base class holding the state shared by game objects.
 */
public class Sprite {
	/**
	 * Shared game canvas.
	 */
	static GameCanvas game;
	
	/**
	 * Shared graphics utility instance.
	 */
	static GraphicsUtil util;
	
	/**
	 * Animation state; -1 when inactive.
	 */
	int state;
	
	/**
	 * Current frame within the animation state.
	 */
	int frame;
	
	/** Index of this sprite in its pool. * */
	int slot;

	int type;
	
	/** X position. * */
	int posX;
	
	/** Y position. * */
	int posY;
	
	/**
	 * Y position baseline.
	 */
	int baseY;
	
	int index;
	
	int count;
	
	int flag;
	
	int level;
	
	int damage;
	int width, height;
}
