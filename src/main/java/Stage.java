/**
 * Runs one update tick for the player, the active NPCs and the horizontal camera, and holds static
 * level tables and speaker-prefixed dialog strings. updateCamera does nothing while
 * GameCanvas.paused is set. Otherwise it updates the player and each active NPC, moves a local
 * copy of cameraX by the player's speed or by a fixed step, clamps it, and writes it back.
 * scrollDelta is written along the way and ends as the change left after the branches and clamps.
 */
public class Stage {
	public static void updateCamera() {
		if (!GameCanvas.paused) {
			Player player = GameCanvas.player;
			player.update();
			for (int i = 0; i < GameCanvas.npcs.length; i++)
				if (GameCanvas.npcs[i].isActive())
					GameCanvas.npcs[i].updateState();

			int speed = 0;
			// speed stays 0 while the player is dead or off screen, so the moving branches below
			// then shift the camera by nothing.
			if (GameCanvas.player.isAlive() && GameCanvas.player.isOnScreen())
				speed = GameCanvas.player.speedX;
			int step = 4;
			int cameraX = GameCanvas.cameraX;
			int cameraY = GameCanvas.cameraY;
			GameCanvas.scrollDelta = 0;
			// The right bound is refreshed from the current map width on every tick.
			GameCanvas.cameraMaxX = Texts.getMapWidth();
			if (!GameCanvas.player.isStopped()) {
				if (GameCanvas.player.facing == 0) {
					// Facing 0, the camera advances by speed once the player is in the left half
					// of the view. For example, with screenWidth 240, cameraX 100 and posX 200,
					// 100 < 120, so the camera moves.
					if (GameCanvas.player.posX - GameCanvas.cameraX < GameCanvas.screenWidth >> 1) {
						GameCanvas.scrollDelta = speed;
						cameraX += speed;
					}
				} else if (GameCanvas.cameraX + GameCanvas.screenWidth - GameCanvas.player.posX < GameCanvas.screenWidth >> 1) {
					GameCanvas.scrollDelta = speed;
					cameraX += speed;
				}
			} else {
				if (GameCanvas.player.flip == 0) {
					// A stopped player uses a threshold of 5/8 of the screen, for example
					// (240>>3)*5 = 150, and the camera moves 4 pixels in the direction chosen by
					// flip.
					if (GameCanvas.player.posX - GameCanvas.cameraX < (GameCanvas.screenWidth >> 3) * 5) {
						GameCanvas.scrollDelta = -step;
						cameraX -= step;
					}
				} else if (GameCanvas.cameraX + GameCanvas.screenWidth - GameCanvas.player.posX < (GameCanvas.screenWidth >> 3) * 5) {
					GameCanvas.scrollDelta = step;
					cameraX += step;
				}
				GameCanvas.scrollDelta = 0;
			}
			// catch up quickly when the player is out of view
			if (!GameCanvas.player.isOnScreen()) {
				if (GameCanvas.player.posX < GameCanvas.cameraX) {
					// The jump is 20 pixels (5 × step) toward the player's side, and it overrides
					// whatever delta the branches above chose.
					cameraX -= step * 5;
					GameCanvas.scrollDelta = -step * 5;
				} else {
					cameraX += step * 5;
					GameCanvas.scrollDelta = step * 5;
				}
			}
			// Clamped to cameraMinX and cameraMaxX - screenWidth; for example, a map 800 wide with
			// a 240-pixel screen caps cameraX at 560. Either bound zeroes scrollDelta.
			if (cameraX <= GameCanvas.cameraMinX) {
				cameraX = GameCanvas.cameraMinX;
				GameCanvas.scrollDelta = 0;
			} else if (cameraX >= GameCanvas.cameraMaxX - GameCanvas.screenWidth) {
				cameraX = GameCanvas.cameraMaxX - GameCanvas.screenWidth;
				GameCanvas.scrollDelta = 0;
			}
			GameCanvas.cameraX = cameraX;
			GameCanvas.cameraY = cameraY;
			// The stored value is clamped again to 0 and the map width, which also catches a
			// cameraMinX below 0.
			if (GameCanvas.cameraX < 0) {
				GameCanvas.cameraX = 0;
				GameCanvas.scrollDelta = 0;
			} else if (GameCanvas.cameraX + GameCanvas.screenWidth > Texts.getMapWidth()) {
				GameCanvas.cameraX = Texts.getMapWidth() - GameCanvas.screenWidth;
				GameCanvas.scrollDelta = 0;
			}
		}
	}

	private static int loaded = 0;
	
	private static int npcTable[][];
	
	private static int spriteIds[][];
	
	private static int battleParams[][];
	
	private static int spawns[][];
	
	private static int triggers[][];
	
	private static int scripts[][];
	
	private static int talkEvents[][][];
	
	private static int mapIds[][];
	
	private static String dialogs[];

	static {
		npcTable = (new int[][] {
				{0, 0, 0}, 
				{0, 0, 1}, 
				{0, 0, 2}
		});
	
		spriteIds = (new int[][] {
				{0}, 
				{1}, 
				{2}
		});
	
		battleParams = (new int[][] {
				{1, 10}, 
				{1, 1}
		});
	
		spawns = (new int[][] {
				{1, 0, 4, 0, 0, 180, 0, 150}, 
				{0, 1, 4, 0, 0, 120, 0, 150}, 
				{1, 0, 4, 0, 0, 180, 0, 149}, 
				{1, 0, 0, 0, 3, 160, 0, 161}, 
				{1, 0, 0, 0, -3, 160, 0, 160}, 
				{0, 0, 4, 0, 0, 140, 0, 150}
		});
	
		triggers = (new int[][] {
				{1, 0, 0, 0, 0, 0, 0, 150}, 
				{}
		});
	
		scripts = (new int[][] {
				{1, 0, 0, 0, 0, 0, 0, 150}, 
				{0, 0, 0, 0, 0, 0, 0, 150}
		});
	
		talkEvents = (new int[][][] {
				{
					{4, 0}, {3, 0}, {1, 0}, {3, 0}, {4, 1}, {3, 0}, {1, 1}, {5, 2},
					{3, 1}, {6, 0}, {7, 0}, {8, 0}, {9, 0}, {10, 0}, {7, 1}, {8, 1},
					{9, 1}, {11, 1}, {4, 5}, {12, 1}, {3, 0}, {1, 2}, {13, 0}, {14, 0}
				}, 
				{
					{-1, 0}, {-1, 0}, {-1, 0}, {0, 0}, {-1, 0}, {-1, 0}, {-1, 0},
					{-1, 0}, {-1, 0}, {4, 3}, {3, 1}, {-1, 0}, {-1, 0}, {-1, 0}
				}, 
				{
					{-1, 0}, {-1, 0}, {-1, 0}, {0, 1}, {-1, 0}, {-1, 0}, {-1, 0},
					{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}
				}, 
				{
					{-1, 0}, {-1, 0}, {-1, 0}, {0, 2}, {-1, 0}, {-1, 0}, {-1, 0},
					{-1, 0}, {-1, 0}, {4, 4}, {3, 1}, {-1, 0}, {-1, 0}, {-1, 0}
				}
		});
	
		mapIds = (new int[][] {
				{0, 0, 0, 2, 0, 1, 2, 1, 2, 2, 2, 3}, 
				{}
		});

		// leading digit selects the speaker, \f separates lines
		dialogs = new String[] {
			"0……？？？！！！", 
			"0\u770b\u60c5\u51b5\u4f3c\u4e4e\u662f\u4e2d\u57cb\u4f0f\u4e86\uff0c\u8fd9\u4e9b\u5bb6\u4f19\u679c\u7136\u662f\u65e0\u6240\u4e0d\u5728\u554a\u3002\f2\u53ef\u6076\u7684\u4eba\u7c7b\uff0c\u8fd9\u56de\u770b\u4f60\u5f80\u54ea\u8dd1\u3002\f0\u53ea\u51ed\u4f60\u4eec\u8fd9\u51e0\u53ea\u5f31\u5c0f\u7684\u5730\u7cbe\u5c31\u60f3\u56f0\u4f4f\u6211\uff1f\f2\u5c45\u7136\u6562\u5c0f\u770b\u6211\u4eec\uff0c\u6740\u4e86\u8fd9\u4e2a\u4eba\u7c7b\uff01",
			"2\u54fc\uff0c\u6211\u4eec\u8d70\u7740\u77a7\uff01\u64a4\u9000\uff01\uff01\uff01\f0\u2026\u2026",
			"0\u603b\u7b97\u628a\u4efb\u52a1\u5b8c\u6210\u4e86\uff0c\u8be5\u56de\u8425\u5730\u597d\u597d\u4f11\u606f\u51e0\u5929\u4e86\u3002"
		};
	}
}
