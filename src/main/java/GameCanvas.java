/*
 * Runs a MIDP phone game from one canvas, which owns the game-loop thread, key handling, every
 * menu and gameplay screen, and the pools of sprites that other classes reach through static
 * fields. Control is a two-level state machine. currentState picks the top screen, and loadPhase,
 * sceneState and menuState pick the sub-screen inside the menus, gameplay and the in-game menu.
 * Each frame, run() polls input for the current state, tick() advances timers and the world, and
 * repaint plus serviceRepaints draw it synchronously, with the frame padded to about 80 ms.
 * Entering gameplay goes through changeState(4): a DataLoader thread loads the level behind a
 * loading screen, then tick() calls enterState(4) to rebuild the pools. Sprites, camera, spawn
 * slots and dialog paging are static, so every screen and helper shares a single copy of that
 * state.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable for its own loop thread, and CommandListener only for the name-entry Form
 * shown after the final level.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
   /**
    * Top-level screen id, switched on by run(), tick() and paint(), so a new screen needs a case
    * in all three. The values in use are 0 start, 1 music prompt, 2 title, 3 menus, 4 gameplay, 6
    * pause label, 7 loading and 8 intro.
    */
   private static int currentState;
   /**
    * Menu page shown while currentState is 3. It is set only through loadResources, which first
    * prepares the data that page draws.
    */
   private static int loadPhase;
   /**
    * Gameplay sub-state while currentState is 4: 0 playing, 2 in-game menu, 3 credits, 4 game-over
    * fade, 5 hidden, 6 circle transition, 7 dialog, 8 name entry. It is assigned only in
    * setSceneState so that the entry actions always run.
    */
   private static int sceneState;
   /**
    * Page of the in-game menu while sceneState is 2. It is assigned only in setMenuState.
    */
   private static int menuState;
   /**
    * Level index into stageConfig, levelPackBase, pressedStages and the per-level tables of other
    * classes. stageConfig has rows 0 to 6.
    */
   public static int currentLevel = 0;
   /**
    * Position inside stageConfig[currentLevel]. The section id found there indexes levelRanges,
    * Trap.trapPositions and NpcSprite.sceneMap.
    */
   public static int stageIndex = 2;
   /**
    * Section ids of each level, in play order. For example, level 3 with stageIndex 2 gives
    * section 12.
    */
   private static short[][] stageConfig = new short[][]{{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {10, 11, 12, 13}, {13, 14, 15, 16}, {17, 18, 19, 20}, {21, 22, 23, 24}};
   /**
    * First section id of each level. changeState(4) shows the loading tip only when the current
    * section equals this entry.
    */
   private static short[] levelPackBase = new short[]{0, 3, 6, 10, 13, 17, 21};
   /**
    * Battle-mode flag, set by the game menu's third entry. It switches updateGame to the reduced
    * battle update, blocks the bag and in-game menu, skips the loading tip, and makes 8192 quit
    * straight to the menu.
    */
   public static boolean inBattle = false;
   /**
    * Remaining lives. loseLife decrements only while this is at least 0, and checkGameOver ends
    * the game once it is below 0 and the player is not alive.
    */
   public static int lives = 3;
   /**
    * Guards the one-time hero stat setup in enterState(4). resetGame and battle mode clear it so
    * the stats start fresh; continuing a save sets it so the loaded stats survive.
    */
   private static boolean playerInitialized;

   static GraphicsUtil imageUtil = new GraphicsUtil();
   static Player player = new Player();
   /**
    * Fixed-size pools. findFreeSlot treats an element whose slotId is -1 as free, so at most this
    * many of each kind exist at once. enterState(4) replaces every element with a new object each
    * time gameplay starts.
    */
   static Enemy[] monsters = new Enemy[20];
   static NpcSprite[] npcs = new NpcSprite[2];
   static Trap[] traps = new Trap[10];
   static Building[] builds = new Building[15];
   static Effects[] pickups = new Effects[20];
   static Levels[] animals = new Levels[2];
   static SpawnData[] shots = new SpawnData[5];
   static Gate[] gates = new Gate[1];
   static Effect[] particles = new Effect[20];
   static Texts map = new Texts();
   /**
    * Sound player shared by all screens. The constructor creates only track 0, the looping
    * background music.
    */
   private static SoundPlayer soundPlayer = new SoundPlayer();
   /**
    * Overlay that collects '*'-prefixed key sequences in keyPressed and is painted on top of every
    * screen.
    */
   private DebugOverlay inputBox = new DebugOverlay(this);
   static Hero fireIcon = new Hero();
   private static LightningEffect lightning = new LightningEffect();

   /**
    * Action bit of the last key pressed. isKeyPressed consumes it only on an exact match, so one
    * press satisfies at most one check; keyReleased clears it.
    */
   private static int keyMask;
   /**
    * Bits of the actions whose keys are still down. keyPressed sets a bit, keyReleased clears it,
    * and isKeyHeld reads it.
    */
   private static int heldKeys;
   private static int pressedKeys;
   /**
    * Cursor for the four-entry title menu and the four-entry in-game menu. It wraps at both ends.
    */
   private static int menuCursor;
   /**
    * World x of the view's left edge. updateCamera keeps it inside [cameraMinX, cameraMaxX -
    * screenWidth] and inside the map.
    */
   public static int cameraX;
   static boolean paused;
   /**
    * Vertical camera offset. updateCamera holds it between 0 and 40, and updateSway wobbles it
    * temporarily.
    */
   public static int cameraY;
   /**
    * The constructor overwrites these from getWidth() and a fixed height of 320. The static
    * menuTargets below capture the initial 240 during class initialisation.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 224;
   /**
    * Horizontal camera movement this frame, zeroed whenever the camera hits a bound. spawnMonsters
    * widens its trigger line by the absolute value.
    */
   public static int scrollDelta;
   /**
    * Loop flag of run(). Clearing it, as the title menu's fourth entry does, ends the loop and
    * quits the MIDlet.
    */
   private static boolean running;
   /**
    * Proportional face, plain style, small size, from the MIDP Font constants 64, 0 and 8.
    */
   public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Time stamp taken on every enterState and when the credits start. checkCredits requires 10
    * seconds past it.
    */
   private static long lastTick;
   private static int frameTick;

   /**
    * While set, renderScene paints a white band below the HUD each tick. updateShake clears it
    * after a few ticks.
    */
   private static boolean shaking;
   private static int shakeDuration;
   private static int shakeTimer;
   /**
    * Camera wobble state for updateSway. savedCameraY holds the offset to restore afterwards.
    */
   private static boolean swaying;
   private static int swayStep;
   private static int swayCount;
   private static int savedCameraY;

   /**
    * Loading-bar position from 0 to 200, advanced by tick() in state 7 while the DataLoader thread
    * works.
    */
   private static int loadProgress;
   /**
    * Per-tick increase of loadProgress. It grows by 2 each tick once the loader is idle and is
    * reset to 10 after the load finishes.
    */
   private static int loadSpeed = 10;
   /**
    * Level tip read from TIP_INFO and typed out on the loading screen before the progress bar
    * appears.
    */
   private static String tipText;
   /**
    * Byte offsets into TIP_INFO, one per level, read from TIP_INFO_SKIP.
    */
   private static int[] tipSkip;
   /**
    * Index into tips, re-rolled every 20 painted frames of the progress-bar screen. tipTimer
    * counts those frames and also drives the tip's colour fade.
    */
   private static int tipIndex;
   private static int tipTimer;
   private static String[] tips = {"\u5347\u7ea7\u4ee5\u540e#\u952e\u53ef\u4ee5\u67e5\u770b\u80cc\u5305", "\u63095\u952e\u653b\u51fb", "1\u30013\u952e\u5206\u522b\u5411\u5de6\u3001\u53f3\u8df3\u8dc3", "\u6309\u4e24\u6b214\u952e\u5411\u5de6\u8dd1", "\u6309\u4e24\u6b216\u952e\u5411\u53f3\u8dd1", "\u5728\u8dd1\u52a8\u4e2d\u63095\u952e\u4e3a\u8dd1\u52a8\u653b\u51fb"};
   private static String helpText;
   private static String aboutText = "\u53d1\u884c\u5546\uff1a\n\u793a\u4f8b\u516c\u53f8\u3002\n\u5ba2\u670d\u7535\u8bdd\uff1a\n000-00000000";
   /**
    * Byte offsets into otherStrData, one per text block, filled by loadTextData.
    */
   private static int[] otherStrOffsets = new int[3];

   /**
    * Horizontal range the camera may show. It is narrower than the map while enemies or spawn
    * slots remain.
    */
   public static int cameraMinX = 0;
   public static int cameraMaxX = 0;
   /**
    * Band start and end last computed by isInView.
    */
   private static int rangeStart = 0;
   private static int rangeEnd = 0;
   /**
    * Set when no monster is alive and no spawn slot is active. The camera may then cover the whole
    * map, and renderScene animates a forward cue.
    */
   public static boolean cameraFree;

   private static Image forwardImage = null;
   /**
    * Image groups loaded on demand by the load* helpers, each of which fills only null entries, so
    * repeated calls are cheap.
    */
   private static Image[] loadImages = new Image[4];
   private static Image[] openImages = new Image[9];
   private static Image[] sceneImages = new Image[3];
   private static Image[] roleImages = new Image[7];

   /**
    * For each section id, ascending x breakpoints that split the map into camera zones. While
    * enemies remain, updateCamera limits the view to the zone containing cameraX. For example,
    * section 0 with cameraX 320 gives the range 300 to 650, so cameraX is held between 300 and 410
    * at width 240.
    */
   private static final int[][] levelRanges = {
      {0, 300, 650}, {0, 540}, {0, 300, 813}, {0, 300, 768}, {0, 300, 960},
      {0, 300, 576}, {0, 200, 512}, {0, 200, 512}, {0, 300, 640}, {0, 300, 816},
      {0, 300, 816}, {0, 300, 816}, {0, 300, 816}, {0, 300, 786}, {0, 300, 768},
      {0, 300, 786}, {0, 200, 512}, {0, 300, 810}, {0, 300, 810}, {0, 300, 810},
      {0, 300, 813}, {0, 300, 912}, {0, 300, 862}, {0, 300, 928}, {0, 200, 546}
   };

   // each slot: {state, kind, remaining, enemy info index, monster index}
   private static int[][] spawnSlots = new int[20][5];
   /**
    * One flag per Enemy.enemyInfo record, set to 1 when the record is handed to a spawn slot. Each
    * record therefore triggers once per stage entry.
    */
   private static int[] enemySpawned;
   /**
    * Number of live monsters, recounted each frame. Zero, together with no active spawn slot,
    * unlocks the camera and allows gates.
    */
   private static int aliveCount = 0;
   /**
    * Monsters spawned since the stage began. spawnGates waits until it reaches enemyTotal.
    */
   private static int spawnCount = 0;
   /**
    * Number of enemy records in the loaded stage, that is enemyInfo.length / Enemy.skipCount.
    */
   private static int enemyTotal;

   /**
    * Parallel draw list filled by drawSprites: the pool index, the pool kind (0 to 8) and the
    * depth to sort by. It has one entry for the player and one for each slot of the pools drawn.
    */
   private static final int drawCapacity = 1 + monsters.length + shots.length + traps.length + pickups.length
         + animals.length + npcs.length + builds.length + particles.length;
   private static int[] drawIds = new int[drawCapacity];
   private static int[] drawTypes = new int[drawCapacity];
   private static int[] drawDepths = new int[drawCapacity];
   /**
    * drawCount is consumed by the sort loop, so drawTotal keeps the number of entries for the draw
    * pass.
    */
   private static int drawCount;
   private static int drawTotal;

   /**
    * HUD sheets. statusImages[5] stacks 7-pixel bars at rows 0, 7, 14 and 21 for hp, energy, exp
    * and the targeted enemy's hp.
    */
   private static Image[] statusImages = new Image[9];
   private static Image killImage;
   private static Image[] dialogImages = new Image[1];
   /**
    * Credits scroll state: total text height, start y and current y. creditsY decreases by
    * creditsSpeed each tick.
    */
   private static int creditsHeight;
   private static int creditsStartY;
   private static int creditsY;
   private static int creditsSpeed = 4;
   private static String winText;
   private static String[] winLines;
   static Image numberImage;
   private static Image[] shopImages = new Image[6];
   /**
    * Shop cursor from 0 to 19, laid out five cells per row.
    */
   private int selectedItem = 0;
   /**
    * Music volume from 0 to 100 in steps of 20. Reaching 0 stops track 0, and raising it from 0
    * restarts the track.
    */
   private static int musicVolume = 0;
   private static Image[] otherImages = new Image[1];
   private static Image[] mainImages = new Image[12];
   private static Image[] introImages = new Image[6];
   private static Image[] buttonImages = new Image[2];
   private static Image[] menuImages = new Image[2];
   private static Image placeholderImage = null;
   /**
    * Help text wrapped into lines and shown helpLinesPerPage at a time. helpPage is clamped
    * between 0 and helpPageCount - 1.
    */
   private static String[] helpLines = null;
   private static int helpPage = 0;
   private static int helpPageCount;
   private static String[] aboutLines = null;
   private static Image[] headImages = new Image[12];
   private static Image nameImage = null;
   /**
    * Source rectangles {x, y, w, h} in nameImage for each monster type's name label. Like
    * headImages, it is indexed by monsterType - 1.
    */
   private static int[][] headRects = new int[][] {
      {0, 40, 25, 13},
      {0, 92, 25, 13},
      {0, 14, 37, 13},
      {0, 118, 25, 13},
      {0, 131, 25, 13},
      {0, 105, 24, 13},
      {0, 0, 25, 13},
      {0, 53, 25, 13},
      {0, 79, 25, 13},
      {0, 66, 25, 13},
      {0, 144, 25, 13},
      {0, 27, 25, 13}
   };

   /**
    * Name-entry form and its commands, built in setSceneState(8) and answered in commandAction.
    */
   private static Command okCommand;
   private static Command backCommand;
   private static TextField nameField;
   private static Form nameForm;
   private static String inputName;
   /**
    * Scratch list used to rebuild rankNames with the new name appended. It is emptied after each
    * use.
    */
   private static Vector rankNameList = new Vector();
   /**
    * Ranking names. The pairs in rankScores refer to them by index.
    */
   static String[] rankNames;
   // pairs of {score, name index}
   static int[] rankScores = new int[] {
      0, 0, 0, 1, 0, 2, 0, 3, 0, 4
   };
   /**
    * Intro script, advanced one entry per tick in state 8. Values 0 and above index openImages, -1
    * fills black, -2 fills white, and -7 and -8 draw image 7 or 8 by absolute value through
    * drawClipped.
    */
   private int[] introSequence = new int[]{-1, -1, -1, 0, 1, 2, -2, -2, 3, 4, 5, 6, -1, -1, 7, -1, -1, 8, -1, -1, -7, -1, -1, -8, -1, -1, -7, -1, -1, -8, -1, -1, -7, -1, -1, -8, -1, -1};
   private static int introIndex = 0;

   /**
    * Cycled by tick() in state 2.
    */
   private int[] pulseSteps = new int[]{0, 0, 1, 1, 1, 2, 2, 1, 3, 3, 2, 2, 3, 3, 2, 2, 3, 3, 2, 2, 1, 1, 0, 0, 0};
   private int pulseIndex = 0;
   /**
    * Loading-screen mode: 0 types the level tip, 1 shows the progress bar, 2 draws the intro
    * background. drawWrappedText switches 0 to 1 once typing stops.
    */
   private static int loadState = 0;
   /**
    * Text shown by drawWrappedText on the previous paint. If the same length comes up again,
    * typing has stopped.
    */
   private static String printedText = "";

   /**
    * Shared frame index for both loading spinners, advanced on every drawSpinner call.
    */
   private int spinnerIndex = 0;
   private int[] spinnerFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
   /**
    * Bag cursor and open flag. bagCounts holds how many of each of the 20 items are owned, which
    * the shop caps at 9.
    */
   private static int bagIndex;
   private static boolean bagOpen;
   static int[] bagCounts = new int[20];
   static int seed, startTime, elapsedTime;
   /**
    * Shop message popup. It stays for about 10 painted frames, counted in messageTimer.
    */
   private static boolean messageVisible;
   private static String messageText = "";
   private static int messageTimer = 0;
   /**
    * Alpha of the black overlay that darkens empty bag cells.
    */
   private static int darkAlpha = 100;

   /**
    * Item prices by index. Using an item in the bag adds this same value to the matching stat.
    */
   private static int[] prices = new int[]{10, 20, 30, 50, 70, 90, 100, 10, 20, 30, 50, 70, 90, 100, 10, 20, 30, 50, 70, 90};
   /**
    * Display name and effect text for each item, in the same order as prices and bagCounts.
    */
   private static String[][] itemInfo = new String[][]{{"\u9540\u91d1\u6728\u9c7c", "\u7ecf\u9a8c\u503c+10"}, {"\u91ce\u7280\u725b\u89d2", "\u7ecf\u9a8c\u503c+20"}, {"\u7d2b\u6c34\u6676", "\u7ecf\u9a8c\u503c+30"}, {"\u9e21\u8840\u77f3", "\u7ecf\u9a8c\u503c+50"}, {"\u795e\u9f99\u6beb", "\u7ecf\u9a8c\u503c+70"}, {"\u591c\u660e\u73e0", "\u7ecf\u9a8c\u503c+90"}, {"\u7f57\u6c49\u62f3\u8c31", "\u7ecf\u9a8c\u503c+100"}, {"\u7384\u94c1\u6212\u5200", "\u6012\u6c14\u503c+10"}, {"\u70c8\u7130\u5200", "\u6012\u6c14\u503c+20"}, {"\u51b0\u9b44\u5200", "\u6012\u6c14\u503c+30"}, {"\u4e94\u6b65\u86c7 ", "\u6012\u6c14\u503c+50"}, {"\u7f57\u6c49\u795e\u7b26", "\u6012\u6c14\u503c+70"}, {"\u5de8\u7075\u9f9f\u58f3", "\u6012\u6c14\u503c+90"}, {"\u900d\u9065\u795e\u6247", "\u6012\u6c14\u503c+100"}, {"\u56de\u8840\u4e38", "\u8840\u503c+10"}, {"\u4e94\u82b1\u8089", "\u8840\u503c+20"}, {"\u8089\u5305\u5b50", "\u8840\u503c+30"}, {"\u5f3a\u751f\u4e38", "\u8840\u503c+50"}, {"\u91ce\u7075\u829d:", "\u8840\u503c+70"}, {"\u8fd8\u9b42\u6db2:", "\u8840\u503c+90"}};
   /**
    * Blink phase from 0 to 5, read by isBlinkOn. The drawing code advances it.
    */
   private static int blinkTick;

   /**
    * Scores recorded when the credits start. sortByScore reads it as {score, name} pairs.
    */
   static int[] levelData = new int[10];
   /**
    * Number of filled ranking entries. commandAction appends while it is 4 or less, then replaces
    * the lowest entry.
    */
   static int rankCount;
   /**
    * Result of GameSave.readGame. The continue entry starts play only when it is true.
    */
   private boolean hasSave = true;
   /**
    * Off-screen start x for the five sliding menu entries: even entries start at -199 on the left,
    * odd ones at 240 on the right. loadResources copies them into menuOffsets whenever a sliding
    * menu opens.
    */
   private static int[] menuTargets = new int[]{-199, screenWidth, -199, screenWidth, -199};
   private static int[] menuOffsets = new int[]{-199, screenWidth, -199, screenWidth, -199};
   private int menuSpeed = 4;
   /**
    * Set once an entry reaches its resting x. Title and game-menu input wait for it.
    */
   private static boolean menuReady = false;
   private static boolean introDone = true;
   /**
    * Help lines per page: 10 for the title menu's help and 12 for the in-game help.
    */
   private static int helpLinesPerPage;
   /**
    * Cursor in the five-entry game menu. It wraps at both ends.
    */
   private int gameMenuCursor;

   /**
    * Equipment text for each of the three roles. loadResources(11) wraps it into descLines.
    */
   private static String[] weaponDescriptions = new String[]{"\u6b66\u5668\uff1a\u7384\u94c1\u7985\u6756\n\u670d\u9970\uff1a\u7682\u5e03\u50e7\u888d\n \u7279\u70b9\u63cf\u8ff0\uff1a\u7384\u94c1\u7985\u6756\u4e43\u6df1\u6d77\u7384\u94c1\u6253\u9020\uff0c\u950b\u5229\u65e0\u6bd4\u3002 \u767e\u4e07\u7fa4\u4e2d\u53d6\u4e0a\u5c06\u9996\u7ea7 \u6012\u6c14\u503c\u589e\u957f\u901f\u5ea630\uff0c\u653b\u51fb\u529b50\uff0c\u7ecf\u9a8c\u503c\u589e\u957f30\uff0c\u9632\u5fa110",
      "\u6b66\u5668\uff1a\u51b0\u9b44\u7985\u6756\n\u670d\u9970\uff1a\u6e05\u6c34\u50e7\u888d\n\u7279\u70b9\u63cf\u8ff0\uff1a\u51b0\u9b44\u7985\u6756\u4e43\u5343\u5e74\u5bd2\u51b0\u6253\u9020\u800c\u6210\uff0c\u6325\u52a8\u8d77\u6765\u5bd2\u6c14\u56db\u6e85\uff0c\u6740\u654c\u4e8e\u65e0\u5f62\u3002\u6012\u6c14\u503c\u589e\u957f\u901f\u5ea620\uff0c\u653b\u51fb\u529b60\uff0c\u7ecf\u9a8c\u503c\u589e\u957f20\uff0c\u9632\u5fa120",
      "\u6b66\u5668\uff1a\u70c8\u7130\u7985\u6756\n\u670d\u9970\uff1a\u70c8\u706b\u50e7\u888d\n\u7279\u70b9\u63cf\u8ff0\uff1a\u7528\u706b\u5c71\u5ca9\u6d46\u7cbe\u5fc3\u6253\u9020\u800c\u6210\uff0c\u6325\u52a8\u8d77\u6765\u4f34\u6709\u718a\u718a\u706b\u7130\uff0c\u6012\u6c14\u503c\u589e\u957f\u901f\u5ea610\uff0c\u653b\u51fb\u529b70\uff0c\u7ecf\u9a8c\u503c\u589e\u957f10\uff0c\u9632\u5fa130"};
   /**
    * Role index from 0 to 2. It picks roleImages, weaponDescriptions and Player.setRole.
    */
   private static int selectedRole = 0;
   private static int descPage = 0;
   private static String[] descLines;
   private static int descLinesPerPage;
   private static int descPageCount;
   /**
    * Level chosen on the stage grid, from 0 to currentLevel. It wraps at both ends.
    */
   private static int stageSelection = 0;

   /**
    * Grid offsets of the seven stage buttons, drawn with a further (17, 50) added.
    */
   private int[][] buttonPositions = new int[][]{{0, 0}, {103, 0}, {0, 54}, {103, 54}, {0, 108}, {103, 108}, {53, 159}};

   /**
    * Gradient strip built once and drawn on all four edges by drawFlash. flashX counts down from
    * flashWidth to 0.
    */
   private static Image flashImage = null;
   static boolean flashing = false;
   private static int flashX = 20;
   private static int flashWidth = 20;
   /**
    * Draws the left label in its pressed frame until the next key release.
    */
   private boolean okPressed;
   /**
    * Monster whose head, name and health bar are shown in the bottom HUD. It is the last one found
    * flagged aggressive.
    */
   private int selectedAnimal = -1;
   /**
    * Counters for the full-energy flash and for the blink when player.phase changes.
    */
   private int flickerTick = 0;
   private int lastHeroCount = 0;
   private int flickerState = 0;
   /**
    * Height of the black bars closing in during the game-over fade, from 0 to 170.
    */
   private int fadeY = 0;
   /**
    * Ticks spent with the transition circle at its smallest radius. After more than 5, handleInput
    * opens role selection.
    */
   private int idleTicks = 0;
   /**
    * Quit dialog choice: 0 yes, 1 no.
    */
   private int quitSelection = 0;
   /**
    * Cleared by hideNotify. While false, paint shows a pause screen and run() only waits for a
    * confirm key.
    */
   private boolean isVisible = true;

   /**
    * Per level, set to -1 when the boss section reports Enemy.bossKilled. That stops spawning and
    * lets checkStageAdvance finish the level.
    */
   private static int[] pressedStages = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Next gate record for spawnGates. It returns to 0 after each pass.
    */
   private static int spawnIndex;
   /**
    * Ticks spent on a finished last section. checkStageAdvance waits for 30.
    */
   private static int waveTimer = 0;
   /**
    * 0 until the stage-entry dialog fires, then 1 so it fires only once. enterNextStage and
    * resetGame clear it.
    */
   private static int stagePhase = 0;
   /**
    * Next record to place for traps, buildings, animals and npcs. enterState(4) resets them when
    * gameplay begins.
    */
   private static byte trapIndex;
   private static byte buildIndex;
   private static byte animalIndex;
   private static byte monsterIndex;
   /**
    * Index into TaskData.dialogs used by the next setSceneState(7).
    */
   private static int pendingLevel;

   /**
    * Dialog text still to show. nextDialogLine splits entries at form feeds.
    */
   private static String dialogText = "";
   /**
    * Text being typed: the current dialog entry or the loading tip.
    */
   private static String dialogLine;
   /**
    * Paging of the wrapped dialog: lines per page, current page, line and character being
    * revealed, the pause flag at a page end, and the line count. dialogLineCount 0 means the text
    * still needs wrapping.
    */
   private static int dialogLinesPerPage;
   private static int dialogPage;
   private static int dialogLineIndex = 0;
   private static int dialogCharIndex = 0;
   private static boolean dialogPaused;
   private static int dialogLineCount;
   private static String[] dialogLines = new String[20];
   /**
    * Speaker of the current entry. 0 draws the text at the top with no head; other values draw at
    * the bottom with headImages[dialogFace - 1].
    */
   private static int dialogFace = -1;
   private static boolean pendingReset;
   /**
    * Set by other classes. While it is set and the bag is closed, fire opens the shop.
    */
   static boolean shopRequested;
   /**
    * Both are set by startDialog and cleared when the last dialog entry ends. They also gate the
    * stage-entry and boss dialog triggers in updateGame.
    */
   static boolean enemyWaveReady = true;
   static boolean spawnEnabled = true;
   static boolean shopOpen;
   private static boolean fadeActive;
   private static boolean fadingOut;
   /**
    * Alpha of the black overlay that paint draws while fadingOut is set. It falls by 25 per frame
    * from 255.
    */
   private static int fadeAlpha = 255;

   /**
    * Transition circle radius and window origin. enterNextStage resets them to 120, (0, 40).
    */
   private int transitionRadius = 120;
   private int transitionX = 0;
   private int transitionY = 40;
   /**
    * Frame of the forward-cue animation, cycled over Hero.frameOffsets.
    */
   private int avatarFrame = 0;

   public GameCanvas() {
      this.setFullScreenMode(true);
      try {
         // Track 0 is created only once. It is realized before getControl so the VolumeControl
         // exists, prefetched so it can start quickly, and given loop count -1 so it loops
         // forever.
         if (soundPlayer.players[0] == null) {
            soundPlayer.players[0] = Manager.createPlayer(soundPlayer.getClass().getResourceAsStream("res/game.mid"), "audio/midi");
            soundPlayer.players[0].realize();
            soundPlayer.volumeControl = (VolumeControl)soundPlayer.players[0].getControl("VolumeControl");
            soundPlayer.players[0].prefetch();
            soundPlayer.players[0].setLoopCount(-1);
         }
      } catch (Exception ex) {
         System.out.println("load music = " + ex);
      }

      // Saved ranking names are read before any screen can show them.
      GameSave.readNames();
      if (rankNames != null) rankCount = rankNames.length;
      Sprite.game = this;
      Sprite.util = imageUtil;
      changeState(0);
      System.out.println("<start thread>");
      // running must be true before the thread starts, or run() would exit at once.
      running = true;
      new Thread(this).start();
      screenWidth = getWidth();
      // Height is fixed at 320 whatever the canvas reports. Layout constants elsewhere, such as y
      // 275 and 297 in the HUD, are built around it.
      screenHeight = 320;
      TaskData.loadTasks();
      fireIcon.loadFireImage();
      loadOtherImages();
      loadMainMenuImages();
      loadIntroImages();
      loadButtonImages();
      numberImage = GraphicsUtil.loadImage("/Num.png");
   }

   /**
    * Reads the offset table from otherStrSkip (a count, then that many ints), then opens
    * otherStrData, skips to the block for index and reads a modified-UTF string. Index 0 fills
    * winText and 2 fills aboutText; 1 ignores the stream and assigns helpText from the inline
    * literal.
    */
   private static void loadTextData(int index) {
      try {
         DataInputStream stream;
         // Runtime's class serves only as a handle for getResourceAsStream with an absolute path.
         otherStrOffsets = new int[(stream = new DataInputStream((Runtime.getRuntime().getClass()).getResourceAsStream("/res/data/otherStrSkip"))).readInt()];

         for (int i = 0; i < otherStrOffsets.length; ++i) {
            otherStrOffsets[i] = stream.readInt();
            System.out.println("otherSkip[i] = " + otherStrOffsets[i]);
         }

         stream.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      try {
         DataInputStream stream;
         (stream = new DataInputStream((Runtime.getRuntime().getClass()).getResourceAsStream("/res/data/otherStrData"))).skip(otherStrOffsets[index]);
         switch (index) {
            case 0:
               winText = null;
               winText = stream.readUTF();
               break;
            case 1:
               helpText = null;
               helpText = "\u6e38\u620f\u7b80\u4ecb\n\u4e00\u6b3e\u4ee5\u300a\u6c34\u6d52\u4f20\u300b\u4e3a\u6545\u4e8b\u80cc\u666f\u7684\u52a8\u4f5c\u6e38\u620f\uff0c\u73a9\u5bb6\u5c06\u64cd\u4f5c\u6881\u5c71\u597d\u6c49\u82b1\u548c\u5c1a\u9c81\u667a\u6df1\uff0c\u884c\u4fa0\u4ed7\u4e49\uff0c\u66ff\u5929\u884c\u9053\uff0c\u4eb2\u8eab\u4f53\u9a8c\u82b1\u548c\u5c1a\u7684\u4f20\u5947\u6545\u4e8b\u3002"
                     + "\u6e38\u620f\u4e2d\u73a9\u5bb6\u53ef\u4ee5\u81ea\u5df1\u7ec4\u5408\u4e00\u7cfb\u5217\u70ab\u76ee\u7684\u8fde\u7eed\u6280\u723d\u5feb\u6d41\u7545\u7684\u6740\u654c\u6218\u6597\u3002\u6574\u4e2a\u6e38\u620f\u753b\u9762\u534e\u4e3d\uff0c\u573a\u666f\u706b\u7206\uff0c\u5267\u60c5\u4e30\u5bcc\uff0c\u624b\u611f\u51fa\u8272\uff0c\u7edd\u5bf9\u662f\u4e00\u6b3e\u52a8\u4f5c\u624b\u6e38\u7cbe\u54c1\u3002\n"
                     + "\u6309\u952e\u63a7\u5236\uff1a\n\u5de6\u8f6f\u952e\uff1a\u5f39\u51fa\u83dc\u5355,\u8bd5\u73a9\u4e2d\u53f3\u8f6f\u952e\u8fd4\u56de\n2 8 4 6 \u952e\uff1a\u4e0a \u4e0b \u5de6 \u53f3 \u79fb\u52a8\n\u6309\u4e24\u6b214\u952e\u5411\u5de6\u8dd1\n\u6309\u4e24\u6b216\u952e\u5411\u53f3\u8dd1\n1 3 \u952e\uff1a \u5de6 \u53f3 \u8df3\u8dc3\n"
                     + "#\u952e\uff1a\u8fdb\u5165\u88c5\u5907\u83dc\u5355\n5\u952e\uff1a\u666e\u901a\u653b\u51fb\n7\u952e\uff1a\u7279\u6b8a\u653b\u51fb9\u952e\uff1a\u5fc5\u6740\u653b\u51fb\u901a\u5173\u540e\u624d\u8fdb\u884c\u597d\u6c49\u6392\u540d\n"
                     + "\u5185\u5bb9\u63d0\u4f9b\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u6e38\u620f\u540d\u79f0\uff1a\u82b1\u548c\u5c1a\u9c81\u667a\u6df1\n\u7248\u672c\u53f7\uff1a1.0";
               System.out.println("GAME_HELP = " + helpText);
               break;
            case 2:
               aboutText = null;
               aboutText = stream.readUTF();
               System.out.println("GAME_ABOUT = " + aboutText);
               break;
            default:
               break;
         }

         stream.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Only state 4 is special. It starts a DataLoader thread with step 4, shows loading screen 7
    * and prepares the level tip. enterState(4) runs later from tick() once the loader reports
    * idle. If a loader is already busy the call does nothing. Every other state goes straight to
    * enterState.
    */
   private static void changeState(int state) {
      try {
         System.out.println("<change state:" + state + ">");
         switch (state) {
            case 4:
               if (!DataLoader.busy) {
                  DataLoader loader = new DataLoader();
                  DataLoader.step = state;
                  DataLoader.busy = true;
                  new Thread(loader).start();
                  currentState = 7;
                  if (!inBattle) {
                     // The tip is shown only outside battle mode and on a level's first section.
                     // For example, level 3 with stageIndex 0 gives section 10, equal to
                     // levelPackBase[3], so the level-3 tip is read; stageIndex 1 gives 11 and
                     // goes straight to the progress bar.
                     if (stageConfig[currentLevel][stageIndex] == levelPackBase[currentLevel]) {
                        try {
                           DataInputStream stream;
                           // TIP_INFO_SKIP holds a count followed by one byte offset per level,
                           // used to skip into TIP_INFO.
                           tipSkip = new int[(stream = new DataInputStream((Runtime.getRuntime().getClass()).getResourceAsStream("/res/data/TIP_INFO_SKIP"))).readInt()];

                           for (int i = 0; i < tipSkip.length; ++i) {
                              tipSkip[i] = stream.readInt();
                           }

                           stream.close();
                        } catch (IOException ex) {
                           ex.printStackTrace();
                        }

                        try {
                           DataInputStream stream;
                           (stream = new DataInputStream((Runtime.getRuntime().getClass()).getResourceAsStream("/res/data/TIP_INFO"))).skip(tipSkip[currentLevel]);
                           tipText = stream.readUTF();
                           stream.close();
                        } catch (IOException ex) {
                           ex.printStackTrace();
                        }

                        // Clearing printedText restarts the stop check in drawWrappedText, which
                        // flips loadState to 1 once the tip is fully typed.
                        loadState = 0;
                        printedText = "";
                        dialogLine = tipText;
                     } else {
                        loadState = 1;
                     }
                  } else {
                     loadState = 1;
                  }

                  loadLoadingImages();
                  break;
               }

               return;
            default:
               enterState(state);
               return;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Stamps lastTick, sets currentState and runs that state's entry work. States 0 and 1 load menu
    * images, 2 frees the intro images, 3 frees the title images and resets the scene flags, and 4
    * rebuilds the world. tick() calls it for state 4 after background loading; changeState calls
    * it for the rest.
    */
   private static void enterState(int state) {
      lastTick = System.currentTimeMillis();
      currentState = state;
      switch (state) {
         case 0:
            try {
               GraphicsUtil.loadImage("/logo.png");
               GraphicsUtil.loadImage("/logo1.png");
               numberImage = GraphicsUtil.loadImage("/Num.png");
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            loadOtherImages();
            loadMainMenuImages();
            loadIntroImages();
            loadButtonImages();
            loadOpenImages();
            return;
         case 1:
            loadOtherImages();
            loadMainMenuImages();
            loadIntroImages();
            loadButtonImages();
            loadOpenImages();
            numberImage = GraphicsUtil.loadImage("/Num.png");
            return;
         case 2:
            unloadOpenImages();
            return;
         case 3:
            for (int i = 0; i < introImages.length; ++i) {
               if (introImages[i] != null) {
                  introImages[i] = null;
               }
            }

            resetFlags();
            loadMainMenuImages();
            menuCursor = 0;
            return;
         // Runs after level data has loaded. It clears per-stage counters and flags, sizes
         // enemySpawned to the loaded records, frees every spawn slot, sets hero stats if needed,
         // places the hero, and replaces every pool element so nothing from the previous stage
         // survives.
         case 4:
            unloadOpenImages();
            menuCursor = 0;
            System.out.println("initscene  ===================");
            trapIndex = 0;
            buildIndex = 0;
            animalIndex = 0;
            monsterIndex = 0;
            spawnIndex = 0;
            pendingReset = false;
            shopRequested = false;
            enemyWaveReady = false;
            spawnEnabled = false;
            shopOpen = false;
            cameraX = 0;
            cameraY = 0;
            // Each enemy record takes Enemy.skipCount shorts, so the division gives the record
            // count.
            enemyTotal = (enemySpawned = new int[Enemy.enemyInfo.length / Enemy.skipCount]).length;
            spawnCount = 0;
            System.out.println("enemyTotal = " + enemyTotal);

            // Every column is set to -1. State -1 marks the slot free, and monster index -1 means
            // nothing has been spawned from it yet.
            for (int i = 0; i < spawnSlots.length; ++i) {
               for (int j = 0; j < spawnSlots[i].length; ++j) {
                  spawnSlots[i][j] = -1;
               }
            }

            // Stats are set only after resetGame or the battle-mode start. Later stages keep hp,
            // coins and the other values carried over.
            if (!playerInitialized) {
               playerInitialized = true;
               player.setMaxHp(100);
               player.setHp(player.getMaxHp());
               player.setMaxEnergy(200);
               player.nextExp = 200;
               player.setEnergy(0);
               player.setMaxMana(100);
               player.setMana(10);
               System.out.println("getattack = " + player.getMana());
               player.setShield(0);
               player.setScore(0);
               player.exp = 0;
               player.hitCount = 0;
               player.comboScore = 0;
               player.expLevel = 0;
            }

            // While active is set, handleInput calls player.enterScene instead of normal control.
            player.ready = true;
            player.delayTimer = 350;
            player.startStage(0, 0, 0, -28, 0, 235, 1);
            player.active = true;

            for (int i = 0; i < monsters.length; ++i) {
               monsters[i] = new Enemy();
            }

            for (int i = 0; i < shots.length; ++i) {
               shots[i] = new SpawnData();
            }

            for (int i = 0; i < npcs.length; ++i) {
               npcs[i] = new NpcSprite();
            }

            for (int i = 0; i < traps.length; ++i) {
               traps[i] = new Trap();
            }

            for (int i = 0; i < builds.length; ++i) {
               builds[i] = new Building();
            }

            for (int i = 0; i < pickups.length; ++i) {
               pickups[i] = new Effects();
            }

            for (int i = 0; i < animals.length; ++i) {
               animals[i] = new Levels();
            }

            for (int i = 0; i < npcs.length; ++i) {
               npcs[i] = new NpcSprite();
            }

            for (int i = 0; i < gates.length; ++i) {
               gates[i] = new Gate();
            }

            for (int i = 0; i < particles.length; ++i) {
               particles[i] = new Effect();
            }

            // Level 4 is the only level with snowfall. renderScene draws it on the same level.
            if (currentLevel == 4) {
               Snowfall.reset(60);
            }

            // Resetting waveTimer makes checkStageAdvance wait its 30 ticks again on the new
            // stage.
            waveTimer = 0;
            System.gc();
            break;
         default:
            break;
      }

   }

   /**
    * Prepares a menu page, then selects it by setting loadPhase. 0 and 7 restart the slide-in, 4
    * wraps the help at 10 lines per page, 5 wraps the about text, 11 prepares role selection and
    * its description pages, and 12 loads the stage-grid images.
    */
   private static void loadResources(int phase) {
      switch (phase) {
         case 0:
            menuReady = false;
            // The targets are copied, not shared, because tick() moves menuOffsets in place while
            // menuTargets must keep the start positions.
            System.arraycopy(menuTargets, 0, menuOffsets, 0, menuOffsets.length);
            break;
         case 4:
            loadTextData(1);
            helpLinesPerPage = 10;
            // Page count rounds up: 23 lines at 10 per page give 3 pages, and 20 lines give
            // exactly 2.
            if ((helpLines = wrapText(helpText, font, screenWidth - 55)).length % helpLinesPerPage == 0) {
               helpPageCount = helpLines.length / helpLinesPerPage;
               break;
            }
            helpPageCount = helpLines.length / helpLinesPerPage + 1;
            break;
         case 5:
            loadTextData(2);
            aboutLines = wrapText(aboutText, font, screenWidth - 55);
            break;
         case 7:
            menuReady = false;
            System.arraycopy(menuTargets, 0, menuOffsets, 0, menuOffsets.length);
            break;
         case 11:
            Actor.unloadData();
            loadRoleImages();
            descLinesPerPage = 6;
            descPage = 0;
            // run() calls this again on every left or right press, so the description is
            // re-wrapped for the new role and its paging restarts at 0. At 6 lines per page, 13
            // lines give 3 pages.
            if ((descLines = wrapText(weaponDescriptions[selectedRole], font, screenWidth - 80)).length % descLinesPerPage == 0) {
               descPageCount = descLines.length / descLinesPerPage;
               break;
            }
            descPageCount = descLines.length / descLinesPerPage + 1;
            break;
         case 12:
            // Zeroing pressedStages reopens spawning for every level before a stage is picked.
            for (int i = 0; i < pressedStages.length; ++i) {
               pressedStages[i] = 0;
            }

            for (int i = 0; i < sceneImages.length; ++i) {
               if (sceneImages[i] == null) {
                  sceneImages[i] = GraphicsUtil.loadImage("/scene/S" + i + ".png");
               }
            }
            break;
         default:
            break;
      }

      loadPhase = phase;
   }

   /**
    * Runs each sub-state's entry work, then sets sceneState. 3 starts the credits and records the
    * score, 4 resets the game behind the game-over fade, 6 moves to the next level before the
    * transition, 7 starts the queued dialog, and 8 switches the display to the name-entry form.
    */
   private static void setSceneState(int state) {
      switch (state) {
         case 3:
            currentLevel = 6;
            stageSelection = 6;
            loadTextData(2);
            loadTextData(0);
            lastTick = System.currentTimeMillis();
            winLines = wrapText(winText, font, screenWidth - 20);
            // Credits start 20 pixels above the bottom and scroll up. Each line takes twice the
            // font height plus three spare lines, so 10 lines with a 16-pixel font give (32 × 13)
            // = 416 pixels, about 104 ticks at 4 pixels per tick.
            creditsY = creditsStartY = screenHeight - 20;
            creditsHeight = (font.getHeight() << 1) * (winLines.length + 3);
            // The first four scores are appended. After that the last pair is overwritten, and the
            // sort then moves the pairs into place.
            if (rankCount < 4) {
               levelData[rankCount << 1] = player.score;
            } else {
               levelData[levelData.length - 2] = player.score;
            }

            sortByScore(levelData);
            break;
         case 4:
            resetGame();
            lastTick = System.currentTimeMillis();
            break;
         case 6:
            player.hitCount = 0;
            stageIndex = 0;
            // The level advances before the transition plays, so the next changeState(4) loads the
            // new level from its first section.
            currentLevel++;
            stageSelection++;
            break;
         case 7:
            // startDialog receives 0 as its index, so pendingLevel is 0 once the text has been
            // fetched.
            startDialog(0, TaskData.tasks[pendingLevel]);
            break;
         case 8:
            stageIndex = 0;

            for (int i = 0; i < pressedStages.length; ++i) {
               pressedStages[i] = 0;
            }

            // The TextField allows 3 characters with constraint 0 (ANY). The commands use the MIDP
            // OK (4) and BACK (2) types. Display switches to the form, and commandAction brings
            // the canvas back.
            nameField = new TextField("", "", 3, TextField.ANY);
            nameForm = new Form("请输入姓名");
            okCommand = new Command("确定", Command.OK, 0);
            backCommand = new Command("返回", Command.BACK, 1);
            nameForm.addCommand(okCommand);
            nameForm.addCommand(backCommand);
            nameForm.setCommandListener(MyMIDlet.gameScreen);
            nameForm.append(nameField);
            Display.getDisplay(MyMIDlet.midlet).setCurrent(nameForm);
            break;
         default:
            break;
      }

      sceneState = state;
   }

   /**
    * OK ranks the typed name. While at most four entries exist it appends the name and score; once
    * full, it replaces the lowest pair if the new score beats it. The pairs are then sorted, the
    * names saved and the credits started. BACK starts the credits without ranking.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (displayable.equals(nameForm)) {
         if (command == okCommand) {
            // getChars copies exactly size() characters, so the array fits the text exactly.
            char[] chars = new char[nameField.size()];
            nameField.getChars(chars);
            inputName = new String(chars).trim();
            if (rankCount <= 4) {
               if (rankNames != null) {
                  for (int i = 0; i < rankNames.length; ++i) {
                     if (!rankNames[i].equals(null)) {
                        rankNameList.addElement(rankNames[i]);
                     }
                  }
               }

               // The new name lands at the end of rankNames. Its index is only the old array
               // length, and the score goes into pair rankCount, whose name slot keeps the index
               // rankScores was initialised with. For example, with two names already stored, the
               // new name is index 2 and the score goes to rankScores[4], beside the 2 stored at
               // rankScores[5].
               rankNameList.addElement(inputName);
               rankNames = new String[rankNameList.size()];
               rankNameList.copyInto(rankNames);
               rankNameList.removeAllElements();
               rankScores[rankCount << 1] = player.score;
               ++rankCount;
            } else if (rankScores[8] < player.score) {
               rankNames[rankScores[9]] = inputName;
               rankScores[8] = player.score;
            }

            sortByScore(rankScores);
            GameSave.saveNames();
            setSceneState(3);
            Display.getDisplay(MyMIDlet.midlet).setCurrent(MyMIDlet.gameScreen);
         }

         if (command == backCommand) {
            setSceneState(3);
            Display.getDisplay(MyMIDlet.midlet).setCurrent(MyMIDlet.gameScreen);
         }
      }

   }

   /**
    * Prepares an in-game menu page, then sets menuState. Page 1 loads the role images (a Continue
    * skips role selection, which loads them otherwise). Page 3 loads the volume images. Page 4
    * wraps the help at 12 lines per page and width screenWidth - 50, which differs from the title
    * menu's help layout.
    */
   private void setMenuState(int state) {
      switch (state) {
         case 1:
            loadRoleImages();
            break;
         case 3:
            if (mainImages[11] == null) {
               mainImages[11] = GraphicsUtil.loadImage("/mainmenu/M11.png");
            }

            if (mainImages[10] == null) {
               mainImages[10] = GraphicsUtil.loadImage("/mainmenu/M10.png");
            }
            break;
         case 4:
            if (mainImages[0] == null) {
               mainImages[0] = GraphicsUtil.loadImage("/mainmenu/M0.png");
            }

            helpLinesPerPage = 12;
            loadTextData(1);
            if ((helpLines = wrapText(helpText, font, screenWidth - 50)).length % helpLinesPerPage == 0) {
               helpPageCount = helpLines.length / helpLinesPerPage;
               break;
            }
            helpPageCount = helpLines.length / helpLinesPerPage + 1;
            break;
         default:
            break;
      }

      menuState = state;
   }

   /**
    * Draws the intro frame for introSequence[introIndex]. Negative image entries use the absolute
    * value to pick from openImages and go through drawClipped with flag 1, placed right-aligned
    * (-8) or centred (-7).
    */
   private void drawIntroBackground(Graphics graphics) {
      switch (this.introSequence[introIndex]) {
         case -8:
            GraphicsUtil.drawClipped(graphics, 0, 0, GraphicsUtil.getImageWidth(openImages[Math.abs(this.introSequence[introIndex])]), GraphicsUtil.getImageHeight(openImages[Math.abs(this.introSequence[introIndex])]), screenWidth - GraphicsUtil.getImageWidth(openImages[Math.abs(this.introSequence[introIndex])]), 0, 1, openImages[Math.abs(this.introSequence[introIndex])]);
            return;
         case -7:
            GraphicsUtil.drawClipped(graphics, 0, 0, GraphicsUtil.getImageWidth(openImages[Math.abs(this.introSequence[introIndex])]), GraphicsUtil.getImageHeight(openImages[Math.abs(this.introSequence[introIndex])]), (screenWidth - GraphicsUtil.getImageWidth(openImages[Math.abs(this.introSequence[introIndex])])) / 2, (screenHeight - GraphicsUtil.getImageHeight(openImages[Math.abs(this.introSequence[introIndex])])) / 2, 1, openImages[Math.abs(this.introSequence[introIndex])]);
            return;
         case -2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            return;
         case -1:
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            return;
         case 7:
            // Anchor 3 is HCENTER|VCENTER and 20 is TOP|LEFT in MIDP Graphics.
            graphics.drawImage(openImages[this.introSequence[introIndex]], screenWidth >> 1, screenHeight >> 1, 3);
            return;
         case 8:
            graphics.drawImage(openImages[this.introSequence[introIndex]], 0, 0, 20);
            return;
         default:
            // Positive entries are drawn plainly. Entry 0 is not positive, so it falls through to
            // the drawClipped path at the origin.
            if (this.introSequence[introIndex] > 0) {
               graphics.drawImage(openImages[this.introSequence[introIndex]], 0, 0, 20);
               return;
            }
            GraphicsUtil.drawClipped(graphics, 0, 0, GraphicsUtil.getImageWidth(openImages[Math.abs(this.introSequence[introIndex])]), GraphicsUtil.getImageHeight(openImages[Math.abs(this.introSequence[introIndex])]), 0, 0, 1, openImages[Math.abs(this.introSequence[introIndex])]);
            return;
      }
   }

   private static void drawTitleBanner(Graphics graphics) {
      // Anchor 17 is HCENTER|TOP, so the banner is centred horizontally with its top at y 86.
      graphics.drawImage(otherImages[0], screenWidth >> 1, 86, 17);
   }

   private void drawSpinner(Graphics graphics, int x, int y) {
      // Spinner frames sit 16 pixels apart in loadImages[3], and 14 × 14 of each is drawn at y
      // 275. Both spinners share spinnerIndex, so on a given paint they show consecutive frames.
      GraphicsUtil.drawClipped(graphics, 16 * spinnerFrames[spinnerIndex], 0, 14, 14, x, 275, 0, loadImages[3]);
      ++spinnerIndex;
      if (spinnerIndex >= spinnerFrames.length) {
         spinnerIndex = 0;
      }

   }

   /**
    * Routes gameplay input by sceneState. isKeyPressed consumes keyMask only on an exact match, so
    * the order of the checks decides which single action a press triggers.
    */
   private void handleInput() {
      switch (sceneState) {
         case 0:
            // Action 2048 ('#') opens the bag outside battle mode. This check runs before the shop
            // check, so '#' never reaches the shop.
            if (isKeyPressed(2048) && !inBattle) {
               bagOpen = true;
            }

            // The shop opens only after another class has set shopRequested, with the bag closed
            // and fire pressed. The request is consumed at that point.
            if (shopRequested && !bagOpen && isKeyPressed(16)) {
               shopOpen = true;
               shopRequested = false;
            }

            if (bagOpen) {
               if (isKeyPressed(4)) {
                  // Left and right move the bag cursor within 0 to 19. Up and down move a whole
                  // row of 5 only if the result stays in range; for example, cursor 3 plus up
                  // gives -2, which is undone back to 3.
                  bagIndex = bagIndex != 0 ? --bagIndex : 0;
               } else if (isKeyPressed(8)) {
                  bagIndex = bagIndex != 19 ? ++bagIndex : 19;
               } else if (isKeyPressed(1)) {
                  if ((bagIndex -= 5) < 0) {
                     bagIndex += 5;
                  }
               } else if (isKeyPressed(2)) {
                  if ((bagIndex += 5) > 19) {
                     bagIndex -= 5;
                  }
               } else if (isKeyPressed(16) || isKeyPressed(4096)) {
                  if (bagCounts[bagIndex] > 0) {
                     --bagCounts[bagIndex];
                     int kind;
                     // Items 0 to 6 add to exp, 7 to 13 to energy and 14 to 19 to hp, each by
                     // the item's price. For example, using item 9 adds 30 energy.
                     if (bagIndex <= 6) {
                        kind = 2;
                     } else if (bagIndex <= 13 && bagIndex > 6) {
                        kind = 1;
                     } else {
                        kind = 0;
                     }

                     System.out.println("bag Point = " + bagIndex);
                     int amount = prices[bagIndex];
                     switch (kind) {
                        case 0:
                           player.setHp(player.getHp() + amount);
                           break;
                        case 1:
                           player.setEnergy(player.getEnergy() + amount);
                           break;
                        case 2:
                           player.exp = player.exp + amount;
                           break;
                        default:
                           break;
                     }

                     System.out.println("blood  = " + player.getHp());
                     System.out.println("dander = " + player.getEnergy());
                     System.out.println("experience = " + player.exp);
                  }
               } else if (isKeyPressed(8192)) {
                  bagOpen = false;
               }
            } else if (shopOpen) {
               int index;
               if (isKeyPressed(4)) {
                  // Shop cursor moves clamp the same way as the bag: left and right stop at 0 and
                  // 19, and up and down move five cells only if the result stays inside the grid.
                  if (this.selectedItem != 0) {
                     this.selectedItem = index = this.selectedItem - 1;
                  } else {
                     index = 0;
                  }

                  this.selectedItem = index;
               } else if (isKeyPressed(8)) {
                  if (this.selectedItem != 19) {
                     this.selectedItem = index = this.selectedItem + 1;
                  } else {
                     index = 19;
                  }

                  this.selectedItem = index;
               } else if (isKeyPressed(1)) {
                  this.selectedItem -= 5;
                  if (this.selectedItem < 0) {
                     this.selectedItem += 5;
                  }
               } else if (isKeyPressed(2)) {
                  this.selectedItem += 5;
                  if (this.selectedItem > 19) {
                     this.selectedItem -= 5;
                  }
               } else if (isKeyPressed(16) || isKeyPressed(4096)) {
                  // A purchase needs coins of at least the price and fewer than 9 owned. For
                  // example, 25 coins buying item 1 (price 20) raises its count from 0 to 1 and
                  // leaves 5 coins.
                  if (player.getScore() - prices[this.selectedItem] < 0) {
                     messageVisible = true;
                     messageTimer = 0;
                     messageText = "金钱不足！";
                  } else if (bagCounts[this.selectedItem] < 9) {
                     messageVisible = true;
                     messageTimer = 0;
                     messageText = new StringBuffer().append("您已经买过").append(bagCounts[this.selectedItem] + 1).append("次了！").toString();
                     ++bagCounts[this.selectedItem];
                     player.setScore(player.getScore() - prices[this.selectedItem]);
                  } else {
                     messageVisible = true;
                     messageTimer = 0;
                     messageText = "你的背包该物品已满！";
                  }
               } else if (isKeyPressed(8192)) {
                  messageVisible = false;
                  shopOpen = false;
                  messageTimer = 0;
               }
            } else if (inBattle) {
               if (player.active) {
                  player.enterScene();
               } else if (player.approaching) {
                  player.chaseTarget();
               } else {
                  player.handleInput();
               }

               if (isKeyPressed(8192)) {
                  inBattle = false;
                  resetGame();
                  loadResources(7);
                  changeState(3);
               }
            } else if (player.active) {
               player.enterScene();
            } else if (player.approaching) {
               player.chaseTarget();
            } else if (!Enemy.hidden) {
               player.handleInput();
            }

            // 4096 opens the in-game menu on page 0, except in battle mode.
            if (!inBattle && isKeyPressed(4096)) {
               setSceneState(2);
               this.setMenuState(0);
            }
            return;
         case 1:
            return;
         case 2:
            switch (menuState) {
               case 0:
                  // The in-game menu has four entries, wrapping at both ends: resume play, stats
                  // page, help page, and save then return to the title menu.
                  if (isKeyPressed(1) || isKeyPressed(4)) {
                     menuCursor = menuCursor > 0 ? --menuCursor : 3;
                  } else if (isKeyPressed(2) || isKeyPressed(8)) {
                     menuCursor = menuCursor < 3 ? ++menuCursor : 0;
                  } else if (isKeyPressed(16) || isKeyPressed(4096)) {
                     switch (menuCursor) {
                        case 0:
                           setSceneState(0);
                           break;
                        case 1:
                           this.setMenuState(1);
                           break;
                        case 2:
                           this.setMenuState(4);
                           break;
                        case 3:
                           GameSave.saveGame();
                           resetFlags();
                           loadResources(0);
                           changeState(3);
                           return;
                        default:
                           return;
                     }
                  } else if (isKeyPressed(8192)) {
                     setSceneState(0);
                  }
                  break;
               case 1:
                  if (isKeyPressed(8192)) {
                     this.setMenuState(0);
                  }
                  break;
               case 2:
               case 5:
                  break;
               case 3:
                  // Volume moves in steps of 20. For example, 40 then left gives 20, and left
                  // again gives 0, which stops track 0. Right from 0 restarts the track before
                  // raising the volume.
                  if (isKeyPressed(4)) {
                     if (musicVolume > 0) {
                        musicVolume -= 20;
                     }

                     if (musicVolume <= 0) {
                        soundPlayer.stop(0, true);
                     }

                     soundPlayer.setVolume(musicVolume);
                  } else if (isKeyPressed(8)) {
                     if (musicVolume == 0) {
                        soundPlayer.play(0);
                     }

                     if (musicVolume < 100) {
                        musicVolume += 20;
                     }

                     soundPlayer.setVolume(musicVolume);
                  } else if (isKeyPressed(8192)) {
                     this.setMenuState(0);
                  }
                  break;
               case 4:
                  if (isKeyPressed(1)) {
                     helpPage = helpPage != 0 ? --helpPage : 0;
                  } else if (isKeyPressed(2)) {
                     // Help paging clamps between the first and the last page.
                     helpPage = helpPage != helpPageCount - 1 ? ++helpPage : helpPageCount - 1;
                  } else if (isKeyPressed(8192)) {
                     this.setMenuState(0);
                  }
                  break;
               case 6:
                  if (isKeyPressed(1)) {
                     // The quit dialog's cursor is limited to 0 and 1. Yes resets the scene flags
                     // and goes to the title menu; no or 8192 returns to menu page 0.
                     this.quitSelection = clampIndex(this.quitSelection, 0, 1, 1);
                  } else if (isKeyPressed(2)) {
                     this.quitSelection = clampIndex(this.quitSelection, 0, 1, 2);
                  } else if (isKeyPressed(16) || isKeyPressed(4096)) {
                     if (this.quitSelection == 0) {
                        resetFlags();
                        loadResources(0);
                        changeState(3);
                     } else {
                        this.setMenuState(0);
                     }
                  } else if (isKeyPressed(8192)) {
                     this.setMenuState(0);
                  }
                  break;
               default:
                  break;
            }
            return;
         case 3:
            // 8192 skips the credits and returns to the title menu, dropping the wrapped credit
            // lines.
            if (isKeyPressed(8192)) {
               loadResources(0);
               changeState(3);
               winLines = null;
               System.gc();
            }
            return;
         case 4:
            return;
         case 6:
            // Once the transition circle has rested more than 5 ticks at its smallest size, role
            // selection opens before the next level loads.
            if (idleTicks > 5) {
               loadResources(11);
               changeState(3);
            }
            return;
         case 7:
            // Fire reveals the rest of the current page, or moves to the next page or entry.
            if (isKeyPressed(16)) {
               updateDialog();
            }
            break;
         default:
            break;
      }

   }

   /**
    * Advances the world one tick. Battle mode runs a reduced set: collisions, bounds, camera, monsters,
    * shake and sway, particles, spawning, shots and pickups. Normal play also fires the dialog
    * triggers, updates the player, places level objects as the camera reaches them, updates every
    * pool, then handles camera, gates, stage advance, shake, sway and game over in that order.
    */
   private void updateGame() {
      switch (sceneState) {
         case 0:
            if (inBattle) {
               CollisionChecker.checkCollisions(this);
               Texts.tickFrame();
               Actor.updateBounds();
               Stage.updateCamera();
               for (int i = 0; i < monsters.length; ++i) {
                  if (monsters[i].isAlive()) {
                     monsters[i].update();
                  }
               }
               updateShake();
               updateSway();
               updateCamera(player.speedX, player.depthSpeed);

               // In battle mode the particles are updated without an isActive check.
               for (int i = 0; i < particles.length; ++i) {
                  particles[i].update();
               }

               // Spawning errors are logged so that one bad record does not abort the rest of the
               // frame.
               try {
                  spawnMonsters();

                  for (int i = 0; i < spawnSlots.length; ++i) {
                     if (pressedStages[currentLevel] != -1 && spawnSlots[i][0] == 0) {
                        updateSpawnSlot(i);
                     }
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

               for (int i = 0; i < shots.length; ++i) {
                  if (shots[i].isActive()) {
                     shots[i].update();
                  }
               }

               for (int i = 0; i < pickups.length; ++i) {
                  if (pickups[i].isAlive()) {
                     pickups[i].update();
                  }
               }
            } else {
               // Once a trigger sets Enemy.hidden, 20 ticks (about 1.6 s at 80 ms per tick) pass
               // before dialog scene 7 opens and the flags are cleared.
               if (Enemy.hidden && ++Enemy.counter >= 20) {
                  spawnEnabled = false;
                  enemyWaveReady = false;
                  setSceneState(7);
                  Enemy.hidden = false;
                  Enemy.counter = 0;
               }

               // stage entry dialogs
               if (currentLevel == 0 && stageIndex == 0) {
                  // On each level's first section, once the camera is within the first screen
                  // width with spawnEnabled set, enemies are hidden and dialog 2 × level is
                  // queued. stagePhase 1 keeps it from firing again on the same stage.
                  if (cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                     stagePhase = 1;
                     Enemy.hidden = true;
                     spawnEnabled = false;
                     pendingLevel = 0;
                  }
               } else if (currentLevel == 1 && stageIndex == 0) {
                  if (cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                     stagePhase = 1;
                     Enemy.hidden = true;
                     spawnEnabled = false;
                     pendingLevel = 2;
                  }
               } else if (currentLevel == 2 && stageIndex == 0) {
                  if (cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                     stagePhase = 1;
                     Enemy.hidden = true;
                     spawnEnabled = false;
                     pendingLevel = 4;
                  }
               } else if (currentLevel == 3 && stageIndex == 0) {
                  if (cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                     stagePhase = 1;
                     Enemy.hidden = true;
                     spawnEnabled = false;
                     pendingLevel = 6;
                  }
               } else if (currentLevel == 4 && stageIndex == 0) {
                  if (cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                     stagePhase = 1;
                     Enemy.hidden = true;
                     spawnEnabled = false;
                     pendingLevel = 8;
                  }
               } else if (currentLevel == 5 && stageIndex == 0) {
                  if (cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                     stagePhase = 1;
                     Enemy.hidden = true;
                     spawnEnabled = false;
                     pendingLevel = 10;
                  }
               } else if (currentLevel == 6 && stageIndex == 0) {
                  if (cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                     stagePhase = 1;
                     Enemy.hidden = true;
                     pendingLevel = 12;
                  }
               } else if (currentLevel == 7 && stageIndex == 0 && cameraX <= screenWidth && spawnEnabled && stagePhase == 0) {
                  stagePhase = 1;
                  Enemy.hidden = true;
                  spawnEnabled = false;
                  pendingLevel = 14;
               }

               // boss section dialogs
               if (currentLevel == 0 && stageIndex == 2) {
                  if (enemyWaveReady) {
                     Enemy.hidden = true;
                     pendingLevel = 1;
                  }

                  if (Enemy.bossKilled) {
                     pressedStages[currentLevel] = -1;
                     Enemy.bossKilled = false;
                  }
               } else if (currentLevel == 1 && stageIndex == 2) {
                  if (enemyWaveReady) {
                     Enemy.hidden = true;
                     pendingLevel = 3;
                  }

                  if (Enemy.bossKilled) {
                     pressedStages[currentLevel] = -1;
                     Enemy.bossKilled = false;
                  }
               } else if (currentLevel == 2 && stageIndex == 2) {
                  if (enemyWaveReady) {
                     Enemy.hidden = true;
                     pendingLevel = 5;
                  }

                  if (Enemy.bossKilled) {
                     pressedStages[currentLevel] = -1;
                     Enemy.bossKilled = false;
                  }
               } else if (currentLevel == 3 && stageIndex == 3) {
                  if (enemyWaveReady) {
                     Enemy.hidden = true;
                     pendingLevel = 7;
                  }

                  if (Enemy.bossKilled) {
                     pressedStages[currentLevel] = -1;
                     Enemy.bossKilled = false;
                  }
               } else if (currentLevel == 4 && stageIndex == 3) {
                  if (enemyWaveReady) {
                     pendingLevel = 9;
                     Enemy.hidden = true;
                  }

                  if (Enemy.bossKilled) {
                     pressedStages[currentLevel] = -1;
                     Enemy.bossKilled = false;
                  }
               } else if (currentLevel == 5 && stageIndex == 3) {
                  if (enemyWaveReady) {
                     pendingLevel = 11;
                     Enemy.hidden = true;
                  }

                  if (Enemy.bossKilled) {
                     pressedStages[currentLevel] = -1;
                     Enemy.bossKilled = false;
                  }
               } else if (currentLevel == 6 && stageIndex == 3) {
                  if (enemyWaveReady) {
                     pendingLevel = 13;
                     Enemy.hidden = true;
                  }

                  if (Enemy.bossKilled) {
                     pressedStages[currentLevel] = -1;
                     Enemy.bossKilled = false;
                  }
               }

               try {
                  spawnMonsters();

                  for (int i = 0; i < spawnSlots.length; ++i) {
                     if (pressedStages[currentLevel] != -1 && spawnSlots[i][0] == 0) {
                        updateSpawnSlot(i);
                     }
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

               CollisionChecker.checkCollisions(this);
               Texts.tickFrame();
               player.update();
               spawnTraps();
               if (currentLevel != -1) {
                  // Building records are 6 values long. Every remaining record is placed at once,
                  // and the loop stops early only when the pool is full, leaving buildIndex on
                  // that record for a later frame.
                  int buildCount = Building.paths[currentLevel][stageIndex].length / 6;
                  if (buildIndex < buildCount) {
                     do {
                        int buildY = Building.paths[currentLevel][stageIndex][buildIndex * 6 + 3];
                        int index;
                        if ((index = findFreeSlot(builds)) == -1) {
                           break;
                        }

                        int bx = Building.paths[currentLevel][stageIndex][buildIndex * 6];
                        int by = Building.paths[currentLevel][stageIndex][buildIndex * 6 + 1];
                        int bw = Building.paths[currentLevel][stageIndex][buildIndex * 6 + 2];
                        int bh = Building.paths[currentLevel][stageIndex][buildIndex * 6 + 5];
                        builds[index].setup(index, buildY, bh, 0, bx, by, bw, 4);
                        System.out.println("createbuild  succes");
                     } while (++buildIndex < buildCount);
                  }
               }

               if (currentLevel != -1 && Levels.hitBoxes[currentLevel] != null) {
                  int animalCount = Levels.hitBoxes[currentLevel].length;
                  if (animalIndex < animalCount) {
                     do {
                        // Field 7 of an animal record is the x its spawn waits for, compared with
                        // the right edge of the view. Records are taken in order, and the loop
                        // stops at the first one not yet reached.
                        if (cameraX + screenWidth < Levels.hitBoxes[currentLevel][animalIndex][7]) {
                           break;
                        }

                        int index = findFreeSlot(animals);
                        System.out.println("AnimalInfoCount = " + animalIndex);
                        // Without a free slot the record is skipped, because animalIndex still
                        // advances.
                        if (index != -1) {
                           int a0 = Levels.hitBoxes[currentLevel][animalIndex][0];
                           int a1 = Levels.hitBoxes[currentLevel][animalIndex][1];
                           int a2 = Levels.hitBoxes[currentLevel][animalIndex][2];
                           int a3 = Levels.hitBoxes[currentLevel][animalIndex][3];
                           int a4 = Levels.hitBoxes[currentLevel][animalIndex][4];
                           int a5 = Levels.hitBoxes[currentLevel][animalIndex][5];
                           int a6 = Levels.hitBoxes[currentLevel][animalIndex][6];
                           int a8 = Levels.hitBoxes[currentLevel][animalIndex][8];
                           int a9 = Levels.hitBoxes[currentLevel][animalIndex][9];
                           animals[index].start(index, a0, a8, a1, a2, a3, a4, a5, a6, a9);
                           System.out.println("creat animal succes");
                        }
                     } while (++animalIndex < animalCount);
                  }
               }

               spawnNpcs();

               for (int i = 0; i < monsters.length; ++i) {
                  if (monsters[i].isAlive()) {
                     monsters[i].update();
                  }
               }

               for (int i = 0; i < npcs.length; ++i) {
                  if (npcs[i].isActive()) {
                     npcs[i].updateState();
                  }
               }

               for (int i = 0; i < shots.length; ++i) {
                  if (shots[i].isActive()) {
                     shots[i].update();
                  }
               }

               for (int i = 0; i < traps.length; ++i) {
                  if (traps[i].isActive()) {
                     traps[i].update();
                  }
               }

               for (int i = 0; i < pickups.length; ++i) {
                  if (pickups[i].isAlive()) {
                     pickups[i].update();
                  }
               }

               for (int i = 0; i < animals.length; ++i) {
                  if (animals[i].isAlive()) {
                     animals[i].update();
                  }
               }

               for (int i = 0; i < particles.length; ++i) {
                  if (particles[i].isActive()) {
                     particles[i].update();
                  }
               }

               // aliveCount is counted after all updates and before updateCamera, so the camera
               // unlocks in the same frame the last monster dies.
               aliveCount = countAliveMonsters();
               Actor.updateBounds();
               updateCamera(player.speedX, player.depthSpeed);
               spawnGates();
               checkStageAdvance();

               // A flagged gate supplies the next stageIndex in its type. -1 means section 0 of
               // the next level. enterNextStage then reloads through changeState(4).
               for (int i = 0; i < gates.length; ++i) {
                  if (gates[i].isFlagged()) {
                     if ((stageIndex = gates[i].type) == -1) {
                        stageIndex = 0;
                        currentLevel++;
                     }

                     this.enterNextStage(3);
                     gates[i].resetState();
                  }
               }

               updateShake();
               updateSway();
               checkGameOver();
               fireIcon.updateFlags();
            }
            return;
         case 1:
            return;
         case 2:
            return;
         case 3:
            checkCredits();
            return;
         case 4:
            updateFadeOut();
            return;
         case 6:
            updateTransition();
            break;
         default:
            break;
      }

   }

   /**
    * Draws the current gameplay sub-state. For play, the layers go map, shake band, depth-sorted
    * sprites, kill overlay, life effects, foreground, gate overlays, snow, black HUD bands, status
    * bar, mini map, forward cue, shop or bag, edge flash, and finally the fire icon.
    */
   private void renderScene(Graphics graphics) {
      switch (sceneState) {
         case 0:
            try {
               map.drawMap(graphics);
               // With shakeDuration 1, the band below y 50 is painted white on every shaking tick.
               if (shaking && shakeTimer % shakeDuration == 0) {
                  graphics.setClip(0, 50, screenWidth, screenHeight);
                  graphics.setColor(16777215);
                  graphics.fillRect(0, 50, screenWidth, screenHeight);
               }

               this.drawSprites(graphics);
               if (player.fading && killImage != null) {
                  graphics.setClip(0, 0, screenWidth, screenHeight);
                  graphics.drawImage(killImage, screenWidth >> 1, screenHeight >> 1, 3);
               }

               lightning.render(graphics);
               Texts.resetClip(graphics);

               for (int i = 0; i < gates.length; ++i) {
                  if (gates[i].isActive()) {
                     gates[i].drawOverlay(graphics);
                  }
               }

               if (currentLevel == 4) {
                  Snowfall.draw(graphics, 16777215);
               }

               // The HUD occupies a 48-pixel black band at the top and a 50-pixel band at the
               // bottom, so the play area is drawn between them.
               graphics.setClip(0, 0, screenWidth, screenHeight);
               graphics.setColor(0);
               graphics.fillRect(0, 0, screenWidth, 48);
               graphics.fillRect(0, screenHeight - 50, screenWidth, 50);
               this.drawStatusBar(graphics);
               Texts.drawMiniMap(graphics);
               if (cameraFree) {
                  this.avatarFrame++;
                  // The first value in each frameOffsets entry is a 1-based index into
                  // Hero.frameRects. The cue is drawn at y 100, against the right edge.
                  if (this.avatarFrame >= Hero.frameOffsets.length) {
                     this.avatarFrame = 0;
                  }

                  GraphicsUtil.drawClipped(
                     graphics,
                     Hero.frameRects[Hero.frameOffsets[this.avatarFrame][0] - 1][0],
                     Hero.frameRects[Hero.frameOffsets[this.avatarFrame][0] - 1][1],
                     Hero.frameRects[Hero.frameOffsets[this.avatarFrame][0] - 1][2],
                     Hero.frameRects[Hero.frameOffsets[this.avatarFrame][0] - 1][3],
                     screenWidth - GraphicsUtil.getImageWidth(forwardImage),
                     100,
                     0,
                     forwardImage
                  );
               }

               if (shopOpen) {
                  graphics.setFont(font);
                  graphics.setClip(0, 0, screenWidth, screenHeight);
                  graphics.drawImage(shopImages[0], screenWidth >> 1, screenHeight >> 1, 3);
                  graphics.drawImage(shopImages[1], screenWidth >> 1, 104, 17);
                  // The cursor sits at 43 + column × 31 and 101 + row × 32. For example, item 7 is
                  // column 2, row 1, at (105, 133).
                  graphics.drawImage(shopImages[2], 43 + this.selectedItem % 5 * 31, 101 + (this.selectedItem / 5 << 5), 20);
                  graphics.drawImage(shopImages[4], 5, 5, 20);
                  GraphicsUtil.drawDigits(graphics, new StringBuffer().append("").append(player.getScore()).toString(), 7, 8, 50, 15, statusImages[1], false);
                  graphics.setClip(0, 0, screenWidth, screenHeight);

                  for (int i = 0; i < itemInfo[this.selectedItem].length; ++i) {
                     if (i == 0) {
                        graphics.setColor(16711680);
                     } else {
                        graphics.setColor(0);
                     }

                     graphics.drawString(itemInfo[this.selectedItem][i], 36 + i * 70, 247, 20);
                  }

                  graphics.drawString(new StringBuffer().append("价格：").append(prices[this.selectedItem]).toString(), 106, 267, 20);
                  if (messageVisible) {
                     // The popup shows for 10 paints after a purchase attempt, then hides itself.
                     if (++messageTimer > 10) {
                        messageTimer = 0;
                        messageVisible = false;
                     } else {
                        graphics.setColor(0);
                        graphics.fillRect(screenWidth - 150 >> 1, 98, 150, 30);
                        graphics.setColor(16711680);
                        graphics.drawString(messageText, screenWidth >> 1, 100, 17);
                     }
                  }

                  this.drawSoftKeys(graphics, 0);
               } else if (bagOpen) {
                  drawBag(graphics);
               }

               drawFlash(graphics);
               if (!shopOpen && !bagOpen) {
                  fireIcon.renderPopup(graphics);
                  fireIcon.drawHero(graphics);
               }
               break;
            } catch (Exception ex) {
               System.out.println("gameDefaultDraw error =" + ex);
               return;
            }
         case 1:
            fireIcon.drawHero(graphics);
            return;
         case 2:
            switch (menuState) {
               case 0:
                  this.drawMainMenu(graphics);
                  break;
               case 1:
                  this.drawCharacterStats(graphics);
                  break;
               case 2:
               case 5:
                  break;
               case 3:
                  this.drawSoundMenu(graphics);
                  break;
               case 4:
                  drawHelpScreen(graphics);
                  break;
               case 6:
                  this.drawQuitDialog(graphics);
                  break;
               default:
                  break;
            }
            return;
         case 3:
            drawWin(graphics);
            return;
         case 4:
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, this.fadeY);
            graphics.fillRect(0, screenHeight - this.fadeY, screenWidth, screenHeight);
            graphics.setColor(16711680);
            graphics.setFont(font);
            graphics.drawString("游戏结束", screenWidth >> 1, screenHeight >> 1, 17);
            return;
         case 6:
            // drawRGB uses a scan length of 2r, so the whole square mask is drawn at the window
            // origin. The four fills then black out everything outside the square.
            graphics.drawRGB(makeCircleMask(this.transitionRadius), 0, this.transitionRadius << 1, this.transitionX, this.transitionY, this.transitionRadius << 1, this.transitionRadius << 1, true);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, this.transitionY);
            graphics.fillRect(0, 0, this.transitionX, screenHeight);
            graphics.fillRect(0, this.transitionY + (this.transitionRadius << 1), screenWidth, screenHeight);
            graphics.fillRect(this.transitionX + (this.transitionRadius << 1), 0, screenWidth, screenHeight);
            return;
         case 7:
            graphics.setFont(font);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(dialogImages[0], 43, 4, 20);
            graphics.drawImage(dialogImages[0], 2, 275, 20);
            // Face 0 puts the text at the top. Other faces put it two font heights above the
            // bottom, with the speaker's head at (198, 273).
            if (dialogFace == 0) {
               drawWrappedText(graphics, dialogLine, 45, 6, 2, screenWidth - 50, 0, 0, 16773120);
            } else {
               drawWrappedText(graphics, dialogLine, 4, screenHeight - (font.getHeight() << 1) + 1, 2, screenWidth - 50, 0, 0, 16773120);
            }

            if (dialogFace != 0) {
               graphics.drawImage(headImages[dialogFace - 1], 198, 273, 20);
            }
            break;
         default:
            break;
      }

   }

   /**
    * Moves value by one within fixed bounds 0 and 1: actions 1 and 4 step down and stop at 0,
    * actions 2 and 8 step up and stop at 1, and any other step returns value unchanged.
    */
   private static int clampIndex(int value, int min, int max, int step) {
      switch (step) {
         case 1:
         case 4: {
            int result;
            if (value > 0) {
               value--;
               result = value;
            } else {
               result = 0;
            }

            value = result;
            break;
         }
         case 2:
         case 8: {
            int result;
            if (value < 1) {
               value++;
               result = value;
            } else {
               result = 1;
            }

            value = result;
            break;
         }
         default:
            break;
      }

      return value;
   }

   /**
    * Draws the bag grid. Cells sit at 46 + column × 31, 68 + row × 32. Empty items are darkened,
    * each cell shows its count digit, and the cursor and the selected item's text are drawn on
    * top.
    */
   private static void drawBag(Graphics graphics) {
      graphics.setFont(font);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(shopImages[3], screenWidth >> 1, 48, 17);
      graphics.drawImage(shopImages[1], 46, 68, 20);

      for (int i = 0; i < bagCounts.length; ++i) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         if (bagCounts[i] == 0) {
            // darken empty cells
            int cellX = 46 + i % 5 * 31;
            int cellY = 68 + (i / 5 << 5);
            // One 24 × 24 cell is 576 pixels, all black with alpha darkAlpha.
            int[] pixels = new int[576];

            for (int p = 0; p < pixels.length; ++p) {
               pixels[p] = darkAlpha << 24;
            }

            graphics.drawRGB(pixels, 0, 24, cellX, cellY, 24, 24, true);
         }

         // The count digit comes from a strip of 9-pixel glyphs indexed by the count. It is drawn
         // 15 pixels into the cell.
         GraphicsUtil.drawClipped(graphics, bagCounts[i] * 9, 0, 9, 9, 46 + i % 5 * 31 + 15, 68 + (i / 5 << 5) + 15, 0, shopImages[5]);
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(shopImages[2], 43 + bagIndex % 5 * 31, 65 + (bagIndex / 5 << 5), 20);

      for (int i = 0; i < itemInfo[bagIndex].length; ++i) {
         graphics.drawString(itemInfo[bagIndex][i], 50, 192 + i * 20, 20);
      }

   }

   private static int getImageWidth(Image image) {
      return image.getWidth();
   }

   private static int getImageHeight(Image image) {
      return image.getHeight();
   }

   private static boolean isBlinkOn(int unused) {
      // blinkTick cycles 0 to 5, giving true for 0 to 2 and false for 3 to 5. A caller that adds 1
      // per paint gets a 3-on, 3-off blink.
      if (blinkTick >= 6) {
         blinkTick = 0;
      }

      if (blinkTick / 3 % 2 == 0) {
         return true;
      }

      return false;
   }

   // selection sort on {score, name} pairs, highest score first
   private static void sortByScore(int[] values) {
      // Sorts pairs by score, highest first, moving each score together with its name index. For
      // example, {10,0, 30,1, 20,2} becomes {30,1, 20,2, 10,0}.
      int count = values.length / 2;

      for (int i = 0; i < count - 1; ++i) {
         int best = i;

         for (int j = i + 1; j < count; ++j) {
            if (values[j << 1] > values[best << 1]) {
               best = j;
            }
         }

         if (best > i) {
            int tempScore = values[i << 1];
            int tempName = values[(i << 1) + 1];
            values[i << 1] = values[best << 1];
            values[(i << 1) + 1] = values[(best << 1) + 1];
            values[best << 1] = tempScore;
            values[(best << 1) + 1] = tempName;
         }
      }

   }

   /**
    * Draws one bar image per 20 volume. For example, 100 gives 5 bars at x 83, 98, 113, 128 and
    * 143.
    */
   private void drawSoundMenu(Graphics graphics) {
      graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.setColor(0);
      drawTitleBanner(graphics);
      graphics.setFont(font);
      graphics.drawString("\u97f3\u91cf\u5927\u5c0f", screenWidth >> 1, 109, 17);
      String stateLabel = "\u5f00";
      if (musicVolume <= 0) {
         stateLabel = "\u5173";
      }

      graphics.setColor(3947580);
      graphics.drawString(new StringBuffer().append("\u97f3\u4e50\uff1a").append(stateLabel).toString(), screenWidth >> 1, 200, 17);
      graphics.setColor(0);
      graphics.drawImage(mainImages[10], screenWidth >> 1, 170, 17);

      for (int i = 0; i < musicVolume / 20; ++i) {
         graphics.drawImage(mainImages[11], 83 + i * 15, 169, 20);
      }

      drawSoftKeys(graphics, 2);
   }

   /**
    * Role selection screen: the role portrait, a blinking frame, arrows shifted 4 pixels on
    * alternate blink phases, and one page of equipment text.
    */
   private void drawWeaponSelect(Graphics graphics) {
      graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(otherImages[0], screenWidth >> 1, 148, 17);
      graphics.setColor(0);
      graphics.drawImage(roleImages[6], 85, 56, 20);
      GraphicsUtil.drawClipped(graphics, 0, 0, 36, 82, 120, 56, 1, roleImages[6]);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(roleImages[selectedRole], screenWidth >> 1, 58, 17);
      int offsetY;
      if (isBlinkOn(3)) {
         offsetY = 0;
         graphics.drawImage(roleImages[3], screenWidth >> 1, 54, 17);
      } else {
         offsetY = 4;
         graphics.drawImage(roleImages[4], screenWidth >> 1, 54, 17);
      }

      graphics.drawImage(roleImages[5], offsetY + 65, 90, 20);
      GraphicsUtil.drawClipped(graphics, 0, 0, 7, 11, 170 - offsetY, 90, 1, roleImages[5]);
      ++blinkTick;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setFont(font);

      // Each line is drawn in white one pixel down and right, then in black on top, giving a light
      // shadow.
      for (int i = 0; i < descLinesPerPage; ++i) {
         if (i + descPage * descLinesPerPage <= descLines.length - 1) {
            graphics.setColor(16777215);
            graphics.drawString(descLines[i + descPage * descLinesPerPage], 41, 156 + i * 20, 20);
            graphics.setColor(0);
            graphics.drawString(descLines[i + descPage * descLinesPerPage], 40, 155 + i * 20, 20);
         }
      }

      // Up and down arrows appear only when there is a previous or next page, and only in the on
      // phase of the blink.
      if (isBlinkOn(3)) {
         if (descPage > 0) {
            drawArrow(graphics, screenWidth / 2, 140, 0, 13943916);
         }

         if (descPage != descPageCount - 1) {
            drawArrow(graphics, screenWidth / 2, 293, 1, 13943916);
         }
      }

      ++blinkTick;
      drawSoftKeys(graphics, 1);
   }

   /**
    * Stage grid: buttons above currentLevel are covered with sceneImages[1], and the highlight on
    * stageSelection blinks.
    */
   private void drawRoleSelect(Graphics graphics) {
      graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(sceneImages[0], screenWidth >> 1, 50, 17);

      for (int i = currentLevel + 1; i < 7; ++i) {
         graphics.drawImage(sceneImages[1], this.buttonPositions[i][0] + 17, this.buttonPositions[i][1] + 50, 20);
      }

      if (isBlinkOn(3)) {
         graphics.drawImage(sceneImages[2], this.buttonPositions[stageSelection][0] + 17, this.buttonPositions[stageSelection][1] + 50, 20);
      }

      ++blinkTick;
      drawSoftKeys(graphics, 0);
   }

   /**
    * Plays a one-shot edge flash started by setting flashing. Each call moves the four strips one
    * pixel further off-screen; when flashX reaches 0, flashing is cleared and flashX reset.
    */
   private static void drawFlash(Graphics graphics) {
      if (flashing) {
         if (flashX > 0) {
            if (flashImage == null) {
               // one gradient row, copied down every line
               int[] pixels = new int[6400];

               for (int y = 0; y < screenHeight; ++y) {
                  if (y == 0) {
                     for (int x = 0; x < flashWidth; ++x) {
                        // Only row 0 is computed. Its alpha falls from 255 at x 0 toward 0 across
                        // flashWidth columns, with colour channels 197, 0, 0.
                        pixels[x + y * 20] = (255 - x * 255 / flashWidth & 0xFF) << 24 | (197 - x * 0 / flashWidth & 0xFF) << 16 | (0 - x * 0 / flashWidth & 0xFF) << 8 | 0 - x * 0 / flashWidth & 0xFF;
                     }
                  } else {
                     // Every later row is copied from row 0, so the image is the same gradient on
                     // every row.
                     System.arraycopy(pixels, 0, pixels, y * flashWidth, 20);
                  }
               }

               flashImage = Image.createRGBImage(pixels, flashWidth, screenHeight, true);
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Transforms 0 (none), 2 (mirror), 5 and 7 (rotations) place the strip on the left,
            // right, top and bottom edges. As flashX falls from 20 to 0, each strip moves from the
            // edge to fully outside it.
            graphics.drawRegion(flashImage, 0, 0, flashWidth, screenHeight, 0, flashX - flashWidth, 0, 0);
            graphics.drawRegion(flashImage, 0, 0, flashWidth, screenHeight, 2, screenWidth - flashX, 0, 0);
            graphics.drawRegion(flashImage, 0, 0, flashWidth, screenHeight, 5, 0, flashX - flashWidth, 0);
            graphics.drawRegion(flashImage, 0, 0, flashWidth, screenHeight, 7, 0, screenHeight - flashX, 0);
            --flashX;
            return;
         }

         flashing = false;
         flashX = flashWidth;
      }

   }

   /**
    * Type 0 draws both labels, 1 only the left, and 2 only the right. The left label is at x 2 and
    * the right at screenWidth - 50. The left swaps to its pressed frame while okPressed is set.
    */
   private void drawSoftKeys(Graphics graphics, int type) {
      switch (type) {
         case 0:
            GraphicsUtil.drawClipped(graphics, 0, 0, 48, 20, 2, screenHeight - 22, 0, buttonImages[0]);
            if (okPressed) {
               GraphicsUtil.drawClipped(graphics, 48, 0, 48, 20, 2, screenHeight - 22, 0, buttonImages[0]);
            }

            GraphicsUtil.drawClipped(graphics, 0, 20, 48, 20, screenWidth - 50, screenHeight - 22, 0, buttonImages[0]);
            return;
         case 1:
            GraphicsUtil.drawClipped(graphics, 0, 0, 48, 20, 2, screenHeight - 22, 0, buttonImages[0]);
            if (okPressed) {
               GraphicsUtil.drawClipped(graphics, 48, 0, 48, 20, 2, screenHeight - 22, 0, buttonImages[0]);
               return;
            }
            break;
         case 2:
            GraphicsUtil.drawClipped(graphics, 0, 20, 48, 20, screenWidth - 50, screenHeight - 22, 0, buttonImages[0]);
            break;
         default:
            break;
      }

   }

   /**
    * Draws the HUD from player and monster values. debugStep records which part was reached so the
    * catch message identifies the failing bar.
    */
   private void drawStatusBar(Graphics graphics) {
      int debugStep = 0;

      try {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.drawImage(statusImages[0], 0, 2, 20);
         int hpWidth = GraphicsUtil.getImageWidth(statusImages[5]);
         // Each bar is clipped to value × width / max. For example, a 100-pixel bar with 45 of 100
         // hp shows 45 pixels. A max of 0 would throw, which the catch absorbs.
         GraphicsUtil.drawClipped(graphics, 0, 0, player.getHp() * hpWidth / player.getMaxHp(), 7, 73, 8, 0, statusImages[5]);
         int energyWidth = GraphicsUtil.getImageWidth(statusImages[5]);
         debugStep = 3;
         GraphicsUtil.drawClipped(graphics, 0, 7, player.getEnergy() * energyWidth / player.getMaxEnergy(), 7, 73, 22, 0, statusImages[5]);
         // At full energy a white block covers the bar on one frame in four: flickerTick 1 draws,
         // and 2 to 4 do not before it resets.
         if (player.getEnergy() == player.getMaxEnergy()) {
            ++flickerTick;
            graphics.setColor(16777215);
            if (flickerTick < 2) {
               graphics.fillRect(73, 22, energyWidth, 7);
            }

            if (flickerTick >= 4) {
               flickerTick = 0;
            }
         }

         debugStep = 1;
         int expWidth = GraphicsUtil.getImageWidth(statusImages[5]);
         GraphicsUtil.drawClipped(graphics, 0, 14, player.exp * expWidth / player.nextExp, 7, 73, 36, 0, statusImages[5]);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setFont(font);
         graphics.setColor(16711680);
         GraphicsUtil.drawDigits(graphics, new StringBuffer().append("").append(player.getScore()).toString(), 7, 8, 215, 32, statusImages[1], true);
         // Top right shows the coin count, and above it expLevel + 1.
         GraphicsUtil.drawDigits(graphics, new StringBuffer().append("").append(player.expLevel + 1).toString(), 7, 8, 215, 13, statusImages[1], true);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.drawImage(statusImages[4], 0, screenHeight - GraphicsUtil.getImageHeight(statusImages[4]), 20);
         int barWidth = GraphicsUtil.getImageWidth(statusImages[5]);
         debugStep = 2;

         // Every live monster is checked. A newly aggressive one becomes the shown target, and the
         // shown target's head, name and hp are drawn.
         for (int i = 0; i < monsters.length; ++i) {
            if (monsters[i].isAlive()) {
               if (monsters[i].aggressive) {
                  selectedAnimal = i;
                  monsters[i].aggressive = false;
               }

               if (selectedAnimal != -1 && monsters[selectedAnimal].getMaxHp() != 0) {
                  int headIndex = monsters[selectedAnimal].type - 1;
                  graphics.drawImage(headImages[headIndex], 198, 273, 20);
                  graphics.setColor(16777215);
                  graphics.setFont(font);
                  GraphicsUtil.drawClipped(graphics, headRects[headIndex][0], headRects[headIndex][1], headRects[headIndex][2], headRects[headIndex][3], 155, 297, 0, nameImage);
                  GraphicsUtil.drawClipped(graphics, 0, 21, monsters[selectedAnimal].getHp() * barWidth / monsters[selectedAnimal].getMaxHp(), 7, 104, 280, 0, statusImages[5]);
               }
            }
         }

         graphics.setClip(0, 0, screenWidth, screenHeight);
         statusImages[5].getWidth();
         // player.phase is shown only above 1, right-aligned at x 220. When it differs from last
         // frame's value, the next two paints alternate an overlay image and a second digit sheet.
         if (player.comboScore > 1) {
            int digitWidth = statusImages[2].getWidth() / 10;
            int digitHeight = statusImages[2].getHeight();
            String countText = new StringBuffer().append("").append(player.comboScore).toString();
            GraphicsUtil.drawDigits(graphics, countText, digitWidth, digitHeight, 220 - statusImages[3].getWidth() - countText.length() * digitWidth, 80 - statusImages[2].getHeight() - 2, statusImages[2], false);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(statusImages[3], 220, 80 - statusImages[3].getHeight(), 24);
            if (this.lastHeroCount != player.comboScore) {
               graphics.setClip(0, 0, screenWidth, screenHeight);
               if (this.flickerState == 0) {
                  graphics.drawImage(statusImages[8], 220, 80 - statusImages[8].getHeight(), 24);
                  ++this.flickerState;
               } else if (this.flickerState == 1) {
                  this.flickerState = 0;
                  GraphicsUtil.drawDigits(graphics, countText, digitWidth, digitHeight, 220 - statusImages[3].getWidth() - countText.length() * digitWidth, 80 - statusImages[2].getHeight() - 2, statusImages[7], false);
               }
            }

            this.lastHeroCount = player.comboScore;
         }
      } catch (Exception ex) {
         System.out.println("starerror =" + ex + "debug=" + debugStep);
      }

   }

   /**
    * Writes one draw-list entry. Callers advance drawCount themselves.
    */
   private static void addDrawEntry(int slot, int id, int type, int drawDepth) {
      drawIds[slot] = id;
      drawTypes[slot] = type;
      drawDepths[slot] = drawDepth;
   }

   /**
    * Builds a draw list of every live sprite, sorts it by depth and paints it. The player is
    * always entry 0, and each pool stores its index in its slot field, which the draw pass uses as
    * the array index.
    */
   private void drawSprites(Graphics graphics) {
      drawCount = 0;
      addDrawEntry(0, player.slot, 0, player.baseY);
      ++drawCount;

      for (int i = 0; i < monsters.length; ++i) {
         if (monsters[i].isAlive()) {
            addDrawEntry(drawCount, monsters[i].slot, 1, monsters[i].baseY);
            ++drawCount;
         }
      }

      for (int i = 0; i < shots.length; ++i) {
         if (shots[i].isActive()) {
            addDrawEntry(drawCount, shots[i].slot, 2, shots[i].baseY);
            ++drawCount;
         }
      }

      for (int i = 0; i < traps.length; ++i) {
         if (traps[i].isActive()) {
            addDrawEntry(drawCount, traps[i].slot, 3, traps[i].baseY);
            ++drawCount;
         }
      }

      for (int i = 0; i < pickups.length; ++i) {
         if (pickups[i].isAlive()) {
            addDrawEntry(drawCount, pickups[i].slot, 4, pickups[i].baseY);
            ++drawCount;
         }
      }

      for (int i = 0; i < animals.length; ++i) {
         if (animals[i].isAlive()) {
            addDrawEntry(drawCount, animals[i].slot, 5, animals[i].posY2);
            ++drawCount;
         }
      }

      for (int i = 0; i < npcs.length; ++i) {
         if (npcs[i].isActive()) {
            addDrawEntry(drawCount, npcs[i].slot, 6, npcs[i].baseY);
            ++drawCount;
         }
      }

      for (int i = 0; i < builds.length; ++i) {
         if (builds[i].isActive()) {
            addDrawEntry(drawCount, builds[i].slot, 7, builds[i].baseY);
            ++drawCount;
         }
      }

      for (int i = 0; i < particles.length; ++i) {
         if (particles[i].isActive()) {
            addDrawEntry(drawCount, particles[i].slot, 8, particles[i].baseY);
            ++drawCount;
         }
      }

      drawTotal = drawCount;

      // bubble sort by depth so nearer sprites are drawn last
      while (--drawCount != 0) {
         for (int i = 0; i < drawCount; ++i) {
            // This bubble sort orders by ascending depth, swapping on ties as well. Sprites lower
            // on screen (larger baseY) therefore paint later, in front.
            if (drawDepths[i] >= drawDepths[i + 1]) {
               int tempType = drawTypes[i];
               drawTypes[i] = drawTypes[i + 1];
               drawTypes[i + 1] = tempType;
               int tempId = drawIds[i];
               drawIds[i] = drawIds[i + 1];
               drawIds[i + 1] = tempId;
               int tempDepth = drawDepths[i];
               drawDepths[i] = drawDepths[i + 1];
               drawDepths[i + 1] = tempDepth;
            }
         }
      }

      try {
         for (int i = 0; i < drawTotal; ++i) {
            switch (drawTypes[i]) {
               case 0:
                  player.paint(graphics);
                  break;
               case 1:
                  monsters[drawIds[i]].paint(graphics);
                  break;
               case 2:
                  shots[drawIds[i]].draw(graphics);
                  break;
               case 3:
                  traps[drawIds[i]].draw(graphics);
                  break;
               case 4:
                  pickups[drawIds[i]].paint(graphics);
                  break;
               case 5:
                  animals[drawIds[i]].paint(graphics);
                  break;
               case 6:
                  npcs[drawIds[i]].draw(graphics);
                  break;
               case 7:
                  // Buildings are left out on shake frames, so the white band shows through where
                  // they stand.
                  if (!shaking) {
                     builds[drawIds[i]].draw(graphics);
                  }
                  break;
               case 8:
                  particles[drawIds[i]].render(graphics);
                  break;
               default:
                  break;
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Ends the credits only when the text has fully scrolled and at least 10 seconds have passed,
    * then returns to the title menu.
    */
   private void checkCredits() {
      creditsY -= creditsSpeed;
      if (creditsStartY - creditsY >= creditsHeight && System.currentTimeMillis() - lastTick > 10000L) {
         changeState(3);
         loadResources(0);
         winLines = null;
         System.gc();
      }

   }

   /**
    * Draws the title, the scrolling credit lines clipped to y 30 down to 10 pixels from the
    * bottom, and a shadowed back label at the bottom right (anchor 40, BOTTOM|RIGHT).
    */
   private void drawWin(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setFont(font);
      graphics.setColor(16777215);
      graphics.drawString("游戏胜利", screenWidth >> 1, 3, 17);
      graphics.setClip(0, 30, screenWidth, screenHeight - 40);
      graphics.setColor(16777215);

      for (int i = 0; i < winLines.length; ++i) {
         graphics.drawString(winLines[i], 10, creditsY + i * (font.getHeight() << 1), 20);
      }

      String backLabel = "返回";
      graphics.setFont(font);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.drawString(backLabel, screenWidth - 5 + 1, screenHeight - 5 + 1, 40);
      graphics.setColor(16777215);
      graphics.drawString(backLabel, screenWidth - 5, screenHeight - 5, 40);
   }

   private static void checkGameOver() {
      // Game over needs both a dead player and lives below 0, so the death with 0 lives left ends
      // the game.
      if (!player.isAlive() && lives < 0) {
         setSceneState(4);
      }

   }

   /**
    * Closes the bars 2 pixels per tick until 170, which takes 85 ticks (about 7 s), then returns
    * to the title menu with lives back at 3.
    */
   private void updateFadeOut() {
      fadeY += 2;
      if (fadeY >= 170) {
         fadeY = 170;
      }

      if (fadeY == 170) {
         changeState(3);
         loadResources(0);
         lives = 3;
         System.gc();
         fadeY = 0;
      }

   }

   /**
    * Shrinks the circle 2 pixels per tick from 120 to 70 while moving the window origin by 2. The
    * centre (origin + radius) stays at (120, 160). At radius 70 it counts idleTicks instead.
    */
   private void updateTransition() {
      int previousRadius = this.transitionRadius;
      this.transitionRadius -= 2;
      if (this.transitionRadius <= 70) {
         this.transitionRadius = 70;
      }

      if (previousRadius > this.transitionRadius) {
         this.transitionX += 2;
         this.transitionY += 2;
      }

      if (previousRadius < this.transitionRadius) {
         this.transitionX -= 2;
         this.transitionY -= 2;
      }

      if (this.transitionRadius == 70) {
         ++this.idleTicks;
         return;
      }

      this.idleTicks = 0;
   }

   private void drawMainMenu(Graphics graphics) {
      // The menu sheet is split into four equal rows, one per entry. The selected entry is taken
      // from the highlighted sheet, menuImages[1].
      int x = screenWidth - menuImages[0].getWidth() >> 1;
      graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);

      for (int i = 0; i < 4; ++i) {
         if (menuCursor == i) {
            GraphicsUtil.drawClipped(graphics, 0, i * menuImages[1].getHeight() / 4, menuImages[1].getWidth(), menuImages[1].getHeight() / 4, x, 40 + i * 50, 0, menuImages[1]);
         } else {
            GraphicsUtil.drawClipped(graphics, 0, i * menuImages[0].getHeight() / 4, menuImages[0].getWidth(), menuImages[0].getHeight() / 4, x, 40 + i * 50, 0, menuImages[0]);
         }
      }

      drawSoftKeys(graphics, 1);
   }

   /**
    * Stats page: the role portrait and a level number of expLevel + 1, then five value/max rows 30
    * pixels apart, starting at y 130.
    */
   private void drawCharacterStats(Graphics graphics) {
      graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(roleImages[6], 12, 7, 20);
      GraphicsUtil.drawClipped(graphics, 0, 0, 36, 82, 47, 7, 1, roleImages[6]);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(roleImages[selectedRole], 12, 9, 20);
      graphics.setFont(font);
      graphics.drawString(new StringBuffer().append("").append(player.expLevel + 1).toString(), 120, 40, 20);
      GraphicsUtil.drawOutlinedString("级", 140, 40, 16777215, 0, graphics);
      String[] statLabels = new String[]{"生命值", "怒气值", "攻击力", "经验值", "防御力"};

      for (int i = 0; i < statLabels.length; ++i) {
         GraphicsUtil.drawOutlinedString(statLabels[i], 35, 130 + i * 30, 16777215, 0, graphics);
      }

      graphics.setColor(65535);
      graphics.drawString(new StringBuffer().append("").append(player.getHp()).append("/").append("").append(player.getMaxHp()).toString(), 155, 130, 20);
      graphics.drawString(new StringBuffer().append("").append(player.getEnergy()).append("/").append("").append(player.getMaxEnergy()).toString(), 155, 160, 20);
      graphics.drawString(new StringBuffer().append("").append(player.getMana()).append("/").append("").append(player.getMaxMana()).toString(), 155, 190, 20);
      graphics.drawString(new StringBuffer().append("").append(player.exp).append("/").append("").append(player.nextExp).toString(), 155, 220, 20);
      graphics.drawString(new StringBuffer().append("").append(player.getShield()).append("/").append("").append(player.getMaxShield()).toString(), 155, 250, 20);
      drawSoftKeys(graphics, 2);
   }

   /**
    * In-game help page, showing helpLinesPerPage lines from helpPage.
    */
   private static void drawHelpScreen(Graphics graphics) {
      graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.setFont(font);
      graphics.setColor(13943916);
      graphics.drawString("按键说明", screenWidth >> 1, 10, 17);

      for (int i = 0; i < helpLinesPerPage; ++i) {
         if (i + helpPage * helpLinesPerPage <= helpLines.length - 1) {
            graphics.drawString(helpLines[i + helpPage * helpLinesPerPage], 19, 56 + i * 20, 20);
         }
      }

      graphics.drawString("关闭", screenWidth - 25, screenHeight - 7, 40);
   }

   /**
    * Yes and no are drawn 20 pixels apart, with the marker moved by quitSelection.
    */
   private void drawQuitDialog(Graphics graphics) {
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      String[] options = new String[]{"是", "否"};
      graphics.setFont(font);
      graphics.setColor(5590571);
      graphics.drawString("结束当前任务?", screenWidth >> 1, 70, 17);

      for (int i = 0; i < options.length; ++i) {
         graphics.drawString(options[i], screenWidth >> 1, 104 + i * 20, 17);
      }

      graphics.drawImage(menuImages[1], 55, 104 + this.quitSelection * 20, 20);
      graphics.drawString("右软键返回菜单", screenWidth >> 1, 167, 17);
   }

   /**
    * Called when the canvas is hidden. It stops every playing sound, parks gameplay in scene 5 and
    * clears isVisible, so paint shows the pause screen until a confirm key.
    */
   protected final void hideNotify() {
      for (int i = 0; i < soundPlayer.playing.length; ++i) {
         if (soundPlayer.playing[i]) {
            soundPlayer.stop(i, false);
         }
      }

      if (currentState == 4 && sceneState == 0) {
         setSceneState(5);
      }

      this.isVisible = false;
      System.out.println("<hideNotify>");
   }

   /**
    * Restarts track 0 if its playing flag is still set, and returns a parked gameplay scene to
    * play. isVisible stays false until run() sees a confirm key.
    */
   protected final void showNotify() {
      if (soundPlayer.playing[0]) {
         soundPlayer.play(0);
      }

      if (currentState == 4 && sceneState == 5) {
         setSceneState(0);
      }

      System.out.println("<showNotify>");
   }

   public static boolean isKeyPressed(int key) {
      // Exact match, not a bit test, so a combined mask never matches a single key. Only a
      // successful check consumes the press.
      if (keyMask == key) {
         keyMask = 0;
         return true;
      }

      return false;
   }

   public static boolean isKeyHeld(int key) {
      // Unlike isKeyPressed, this tests a bit of heldKeys and consumes nothing, so it stays true
      // while the key is down.
      if ((heldKeys & key) != 0) {
         return true;
      }

      return false;
   }

   public static boolean anyKeyPressed() {
      // Any pending press counts, and it is not consumed.
      if (keyMask != 0) {
         return true;
      }

      return false;
   }

   /**
    * Feeds keys to the overlay, then records the action. '*' starts a sequence. '*', a name and
    * '#' selects an overlay page if the name is in keyNames; after that, digits and '#' set the
    * value on that page. Every key is still mapped and recorded as an action.
    */
   protected final void keyPressed(int keyCode) {
      try {
         DebugOverlay overlay = this.inputBox;
         // '*' (42) always clears the overlay first. In the not-showing branch it is then appended
         // again as the first character of a new sequence.
         if (keyCode == KEY_STAR) {
            overlay.input = "";
            overlay.clearBuffer();
            overlay.showInput = false;
         }

         int action;
         if (overlay.showInput) {
            if (keyCode == KEY_POUND) {
               // parse the typed digits as a decimal number
               char[] digits = overlay.input.toCharArray();
               // Each character becomes digit × 10^power. For "12", '1' has power 1 and place 10,
               // and '2' has place 1, giving 12. For power 2 the inner loop multiplies once more,
               // to 100.
               int value = 0;

               for (int i = 0; i < digits.length; ++i) {
                  int digit = digits[i] - 48;
                  int power = digits.length - i - 1;
                  int multiplier = 10;
                  int place;
                  if (power == 0) {
                     place = 1;
                  } else {
                     for (int k = 1; k < power; ++k) {
                        multiplier *= 10;
                     }

                     place = multiplier;
                  }

                  value = value + digit * place;
               }

               int clamped = value < 0 ? 0 : value;
               // Overlay pages 4 to 7 set max hp and hp, coins, mana and lives. Other pages do
               // nothing.
               switch (overlay.mode) {
                  case 4:
                     player.setMaxHp(clamped);
                     player.setHp(clamped);
                     break;
                  case 5:
                     player.setScore(clamped);
                     break;
                  case 6:
                     player.setMana(clamped);
                     break;
                  case 7:
                     lives = clamped;
                     break;
                  default:
                     break;
               }

               overlay.input = "";
               overlay.clearBuffer();
               overlay.showInput = false;
            } else {
               overlay.buffer.append((char)keyCode);
               if (overlay.buffer.length() > 15) {
                  overlay.clearBuffer();
               }

               overlay.input = overlay.buffer.toString();
            }
         } else {
            overlay.buffer.append((char)keyCode);
            if (overlay.buffer.length() > 15) {
               overlay.clearBuffer();
            }

            if (keyCode == KEY_POUND) {
               // The buffer counts as a sequence only when it began with '*'. Dropping the first
               // and last characters strips the '*' and the '#' before the name is compared.
               if (overlay.buffer.charAt(0) == '*') {
                  overlay.input = overlay.buffer.toString().substring(1, overlay.buffer.length() - 1);

                  for (int i = 0; i < overlay.keyCodes.length; ++i) {
                     String keyName = overlay.keyCodes[i];
                     if (overlay.input.equals(keyName)) {
                        overlay.showInput = true;
                        overlay.mode = i;
                        overlay.input = "输入数字或按#键";
                        overlay.clearBuffer();
                        keyMask = action = mapKeyToAction(keyCode);
                        pressedKeys |= action;
                        heldKeys |= action;
                        return;
                     }
                  }
               }

               overlay.input = "";
               overlay.clearBuffer();
            }
         }

         // Every press, whether or not the overlay used it, sets both the one-shot keyMask and the
         // held bit.
         keyMask = action = mapKeyToAction(keyCode);
         pressedKeys |= action;
         heldKeys |= action;
      } catch (Exception ex) {
         System.out.println("ex  = " + ex);
      }

   }

   /**
    * Clears the held bit and any unconsumed press, and drops the pressed look of the left label.
    */
   protected final void keyReleased(int keyCode) {
      try {
         int action = mapKeyToAction(keyCode);
         heldKeys &= ~action;
         keyMask = 0;
         this.okPressed = false;
      } catch (Exception ex) {
      }

   }

   /**
    * Maps key codes to action bits. MIDP digit and symbol keys use their character codes: '2',
    * '8', '4', '6' give up 1, down 2, left 4, right 8; '5' gives fire 16; '0', '1', '3', '7', '9',
    * '*' and '#' each get their own bit. The device codes -6 and -7 give 4096 and 8192.
    */
   private int mapKeyToAction(int keyCode) {
      if (keyCode == KEY_NUM5) {
         return 16;
      } else if (keyCode == KEY_NUM0) {
         return 32;
      } else if (keyCode == -6) {
         return 4096;
      } else if (keyCode == -7) {
         return 8192;
      } else if (keyCode == KEY_NUM2) {
         return 1;
      } else if (keyCode == KEY_NUM8) {
         return 2;
      } else if (keyCode == KEY_NUM4) {
         return 4;
      } else if (keyCode == KEY_NUM6) {
         return 8;
      } else if (keyCode == KEY_NUM1) {
         return 64;
      } else if (keyCode == KEY_NUM3) {
         return 128;
      } else if (keyCode == KEY_NUM7) {
         return 256;
      } else if (keyCode == KEY_NUM9) {
         return 512;
      } else if (keyCode == KEY_STAR) {
         return 1024;
      } else if (keyCode == KEY_POUND) {
         return 2048;
      } else {
         // Other keys go through getGameAction: UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 map to
         // the same bits as the digit keys. Anything else maps to 0.
         switch (getGameAction(keyCode)) {
            case UP:
               return 1;
            case LEFT:
               return 4;
            case RIGHT:
               return 8;
            case DOWN:
               return 2;
            case FIRE:
               return 16;
            default:
               return 0;
         }
      }
   }

   /**
    * Advances timers for the current state once per frame, and only while visible. State 3 slides
    * menus in, 4 runs updateGame, 7 drives the fake loading bar, and 8 steps the intro.
    */
   private void tick() {
      if (this.isVisible) {
         switch (currentState) {
            case 0:
               return;
            case 1:
               return;
            case 2:
               ++this.pulseIndex;
               if (this.pulseIndex >= this.pulseSteps.length) {
                  this.pulseIndex = 0;
               }
               return;
            case 3:
               switch (loadPhase) {
                  case 0:
                  case 7:
                     // slide the menu entries in from both sides
                     this.menuSpeed += 2;
                     // Speed runs 6, 8, … 24, 26, then wraps back to 4, so the slide accelerates
                     // in bursts. Even entries move right and odd ones left until each stops at x
                     // 20.
                     if (this.menuSpeed > 25) {
                        this.menuSpeed = 4;
                     }

                     for (int i = 0; i < 5; ++i) {
                        if (i % 2 == 0) {
                           menuOffsets[i] += this.menuSpeed;
                           if (menuOffsets[i] >= 20) {
                              menuOffsets[i] = 20;
                              menuReady = true;
                           }
                        } else {
                           menuOffsets[i] -= this.menuSpeed;
                           if (menuOffsets[i] <= 20) {
                              menuOffsets[i] = 20;
                              menuReady = true;
                           }
                        }
                     }
                     break;
                  default:
                     break;
               }
               return;
            case 4:
               updateGame();
               return;
            case 5:
               return;
            case 6:
               return;
            case 7:
               // The bar only runs in mode 1. In mode 0 it waits for the tip to finish typing.
               if (loadState == 1) {
                  try {
                     System.gc();
                     loadProgress += loadSpeed;
                     if (!DataLoader.busy) {
                        loadSpeed += 2;
                     }

                     // At 200 with the loader still busy, progress drops back by one step, so the
                     // bar hovers near full. For example, at speed 10 it alternates between 190
                     // and 200.
                     if (loadProgress >= 200) {
                        loadProgress = 200;
                        if (!DataLoader.busy) {
                           // The full bar is painted and held for 500 ms before the world is
                           // rebuilt. enterState then runs on this thread with whatever step the
                           // loader was given.
                           this.repaint();
                           this.serviceRepaints();

                           try {
                              Thread.sleep(500L);
                           } catch (InterruptedException ex) {
                              ex.printStackTrace();
                           }

                           try {
                              enterState(DataLoader.step);
                           } catch (Exception ex) {
                              ex.printStackTrace();
                           }

                           // Every target except step 3 fades in from black.
                           if (DataLoader.step != 3) {
                              fadingOut = true;
                              fadeAlpha = 255;
                           }

                           resetDialogState();
                           dialogLine = null;
                           loadProgress = 0;
                           loadSpeed = 10;
                        } else {
                           loadProgress -= loadSpeed;
                        }
                     }

                     System.gc();
                     return;
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }
               break;
            case 8:
               // The intro advances one entry per tick and holds the last entry when leaving for
               // the title screen.
               if (++introIndex >= this.introSequence.length - 1) {
                  introIndex = this.introSequence.length - 1;
                  changeState(2);
               }
               return;
            default:
               break;
         }
      }
   }

   /**
    * Draws the current screen while visible. Afterwards it advances frameTick, draws the overlay
    * and any fade on top, then resets clip and colour. While hidden it draws only the pause
    * screen.
    */
   protected final void paint(Graphics graphics) {
      if (this.isVisible) {
         switch (currentState) {
            case 0:
               // State 0 draws nothing itself and moves on to the music prompt on the first
               // paint.
               changeState(1);
               break;
            case 1:
               graphics.setFont(font);
               graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
               drawTitleBanner(graphics);
               graphics.setColor(16777215);
               // Each label is drawn one pixel down and right in white, then in black at the true
               // position.
               graphics.drawString("是否开启音乐", screenWidth + 1 >> 1, screenHeight / 3 + 3 + 1, 17);
               graphics.drawString("是", 47 + 1, 201 + 1, 20);
               graphics.drawString("否", 179 + 1, 201 + 1, 20);
               graphics.setColor(0);
               graphics.drawString("是否开启音乐", screenWidth >> 1, screenHeight / 3 + 3, 17);
               graphics.drawString("是", 47, 201, 20);
               graphics.drawString("否", 179, 201, 20);
               break;
            case 2:
               graphics.drawImage(introImages[0], screenWidth >> 1, screenHeight >> 1, 3);
               if (isBlinkOn(3)) {
                  graphics.drawImage(introImages[5], screenWidth >> 1, screenHeight - 30, 17);
               }

               ++blinkTick;
               break;
            case 3:
               switch (loadPhase) {
                  case 0:
                     getImageWidth(mainImages[1]);
                     graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);

                     for (int i = 0; i < 4; ++i) {
                        if (menuCursor == i) {
                           GraphicsUtil.drawClipped(graphics, 0, i * getImageHeight(mainImages[2]) / 4, getImageWidth(mainImages[2]), getImageHeight(mainImages[2]) / 4, menuOffsets[i], 50 + i * 50, 0, mainImages[2]);
                        } else {
                           GraphicsUtil.drawClipped(graphics, 0, i * getImageHeight(mainImages[1]) / 4, getImageWidth(mainImages[1]), getImageHeight(mainImages[1]) / 4, menuOffsets[i], 50 + i * 50, 0, mainImages[1]);
                        }
                     }

                     this.drawSoftKeys(graphics, 1);
                     break;
                  case 3:
                     this.drawSoundMenu(graphics);
                     break;
                  case 4:
                     graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
                     graphics.drawImage(mainImages[9], screenWidth >> 1, 73, 17);
                     graphics.drawImage(mainImages[8], screenWidth >> 1, 20, 17);
                     graphics.setFont(font);

                     for (int i = 0; i < helpLinesPerPage; ++i) {
                        if (i + helpPage * helpLinesPerPage <= helpLines.length - 1) {
                           graphics.setColor(16777215);
                           graphics.drawString(helpLines[i + helpPage * helpLinesPerPage], 24, 81 + i * 20, 20);
                           graphics.setColor(0);
                           graphics.drawString(helpLines[i + helpPage * helpLinesPerPage], 23, 80 + i * 20, 20);
                        }
                     }

                     if (isBlinkOn(3)) {
                        if (helpPage > 0) {
                           drawArrow(graphics, screenWidth / 2, 70, 0, 13943916);
                        }

                        if (helpPage != helpPageCount - 1) {
                           drawArrow(graphics, screenWidth / 2, screenHeight - 30, 1, 13943916);
                        }
                     }

                     ++blinkTick;
                     this.drawSoftKeys(graphics, 2);
                     break;
                  case 5:
                     graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
                     graphics.drawImage(mainImages[9], screenWidth >> 1, 73, 17);
                     graphics.drawImage(mainImages[7], screenWidth >> 1, 20, 17);
                     graphics.setFont(font);
                     graphics.setColor(0);

                     for (int i = 0; i < aboutLines.length; ++i) {
                        graphics.drawString(aboutLines[i], screenWidth >> 1, 85 + i * font.getHeight(), 17);
                     }

                     this.drawSoftKeys(graphics, 2);
                     break;
                  case 7:
                     getImageWidth(mainImages[1]);
                     graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);

                     for (int i = 0; i < 5; ++i) {
                        if (this.gameMenuCursor == i) {
                           GraphicsUtil.drawClipped(graphics, 0, i * getImageHeight(mainImages[3]) / 5, getImageWidth(mainImages[3]), getImageHeight(mainImages[3]) / 5, menuOffsets[i], 50 + i * 50, 0, mainImages[3]);
                        } else {
                           GraphicsUtil.drawClipped(graphics, 0, i * getImageHeight(mainImages[4]) / 5, getImageWidth(mainImages[4]), getImageHeight(mainImages[4]) / 5, menuOffsets[i], 50 + i * 50, 0, mainImages[4]);
                        }
                     }

                     this.drawSoftKeys(graphics, 0);
                     break;
                  case 8:
                     graphics.drawImage(mainImages[0], screenWidth >> 1, screenHeight >> 1, 3);
                     graphics.drawImage(mainImages[6], screenWidth >> 1, 20, 17);
                     graphics.setFont(font);
                     graphics.setColor(16283648);

                     for (int i = 0; i < 5; ++i) {
                        graphics.drawImage(mainImages[5], screenWidth >> 1, 95 + i * 40, 17);
                     }

                     if (rankNames != null) {
                        for (int i = 0; i < rankNames.length; ++i) {
                           // Ranking line i takes its name through the index stored in pair i, so
                           // names follow their scores after sorting.
                           graphics.drawString(new StringBuffer().append("第").append(i + 1).append("名:").append(rankNames[rankScores[(i << 1) + 1]]).append("积分:").append(rankScores[i << 1]).toString(), 30, 100 + i * 40 + 4, 20);
                        }
                     }

                     this.drawSoftKeys(graphics, 2);
                     break;
                  case 11:
                     this.drawWeaponSelect(graphics);
                     break;
                  case 12:
                     this.drawRoleSelect(graphics);
                     break;
                  default:
                     break;
               }
               break;
            case 4:
               this.renderScene(graphics);
               break;
            case 6:
               graphics.setColor(16773120);
               graphics.drawString("PAUSE", screenWidth >> 1, screenHeight >> 1, 17);
               break;
            case 7:
               try {
                  graphics.setFont(font);
                  graphics.setColor(13154400);
                  if (loadState == 0) {
                     graphics.setColor(0);
                     graphics.fillRect(0, 0, screenWidth, screenHeight);
                     graphics.drawImage(mainImages[0], 0, 0, 20);
                     drawWrappedText(graphics, dialogLine, 18, 20, 10, screenWidth - 25, 10, 0, 16773120);
                     break;
                  }

                  if (loadState == 1) {
                     // The bar width scales the image width to loadProgress out of 200. For
                     // example, a 200-pixel image at progress 100 gives 200 × 1000 / 200 × 100 /
                     // 1000 = 100 pixels.
                     int barWidth = GraphicsUtil.getImageWidth(loadImages[0]) * 1000 / 200 * loadProgress / 1000;
                     graphics.setColor(0);
                     graphics.fillRect(0, 0, screenWidth, screenHeight);
                     int barX = (screenWidth - loadImages[0].getWidth()) / 2;
                     int barHeight = loadImages[0].getHeight();
                     graphics.drawImage(loadImages[0], barX, 280, 20);
                     GraphicsUtil.drawClipped(graphics, 0, 0, barWidth, barHeight, barX, 280, 0, loadImages[1]);
                     this.drawSpinner(graphics, 10, 275);
                     this.drawSpinner(graphics, barX + loadImages[0].getWidth() + 5, 275);
                     graphics.setClip(0, 0, screenWidth, screenHeight);
                     graphics.drawImage(loadImages[2], screenWidth >> 1, 20, 17);
                     // The tip is re-rolled at random every 20 paints of this screen. tipTimer
                     // also drives the colour below.
                     if (++tipTimer > 20) {
                        tipTimer = 0;
                        tipIndex = GraphicsUtil.randomInt(tips.length);
                     }

                     // fade the tip colour from white to cyan
                     int stepValue = tipTimer;
                     int maxTicks = 20;
                     int endColor = 65535;
                     int startColor = 16777215;
                     int colorValue;
                     if (stepValue == 0) {
                        colorValue = startColor;
                     } else if (stepValue == maxTicks) {
                        colorValue = endColor;
                     } else {
                        // The red channel is blended away over 20 steps of tipTimer while green
                        // and blue stay full, starting from white toward cyan. The end value is
                        // used directly when the timer reaches 20.
                        int redPart = startColor & 0xff0000;
                        colorValue = ((0 - redPart) * stepValue / maxTicks & 0xff0000) + redPart | (stepValue * 0 / maxTicks & 0xff00) + (startColor & 0xff00) | stepValue * 0 / maxTicks + 255;
                     }

                     graphics.setColor(colorValue);
                     graphics.drawString(tips[tipIndex], screenWidth >> 1, 100, 17);
                     break;
                  }

                  if (loadState == 2) {
                     this.drawIntroBackground(graphics);
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
               break;
            case 8:
               this.drawIntroBackground(graphics);
               break;
            default:
               break;
         }

         // frameTick wraps after 1000 so it never grows without bound.
         if (++frameTick > 1000) {
            frameTick = 0;
         }

         this.inputBox.paint(graphics);
         // The fade is drawn last so it covers the whole frame, including the overlay.
         if (fadingOut) {
            drawFadeOverlay(graphics, true, screenHeight);
         }

         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         return;
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(-1);
      graphics.drawString("暂停中", screenWidth >> 1, screenHeight / 2, 17);
      graphics.drawString("确定", 2, screenHeight - 2, 36);
   }

   /**
    * Moves the camera toward the player, then clamps it. The first clamp is to the current zone
    * from levelRanges, or to the whole map once no enemies or spawn slots remain. The second is to
    * 0 to 40 vertically and to the map itself. scrollValue is player.speedX and verticalValue is
    * player.depthSpeed.
    */
   private static void updateCamera(int scrollValue, int verticalValue) {
      int newCameraX = cameraX;
      int newCameraY = cameraY;
      scrollDelta = 0;
      if (aliveCount <= 0 && !hasActiveSpawnSlot()) {
         cameraMinX = 0;
         cameraMaxX = Texts.getMapWidth();
         cameraFree = true;
      } else {
         // Only the zone containing cameraX is taken. If cameraX lies beyond the last breakpoint,
         // the previous range stays in force.
         for (int i = 0; i < levelRanges[stageConfig[currentLevel][stageIndex]].length; ++i) {
            if (i + 1 < levelRanges[stageConfig[currentLevel][stageIndex]].length && cameraX >= levelRanges[stageConfig[currentLevel][stageIndex]][i] && cameraX < levelRanges[stageConfig[currentLevel][stageIndex]][i + 1]) {
               cameraMinX = levelRanges[stageConfig[currentLevel][stageIndex]][i];
               cameraMaxX = levelRanges[stageConfig[currentLevel][stageIndex]][i + 1];
            }
         }

         cameraFree = false;
      }

      if (verticalValue != 0) {
         if (player.delay == 2) {
            // The vertical step applies only while the player is in one half of the walkable band
            // [param0, param0 + param1]: the upper half when verticalDir is 2, the lower half
            // otherwise.
            if (player.baseY - Texts.getStageParam0() < Texts.getStageParam1() >> 1) {
               newCameraY += verticalValue;
            }
         } else if (Texts.getStageParam0() + Texts.getStageParam1() - player.baseY < Texts.getStageParam1() >> 1) {
            newCameraY += verticalValue;
         }
      }

      if (!player.isStopped()) {
         if (player.facing == 0) {
            // While moving, the camera scrolls by scrollValue once the player is within half a
            // screen of the edge being approached.
            if (player.posX - cameraX < screenWidth >> 1) {
               scrollDelta = scrollValue;
               newCameraX += scrollValue;
            }
         } else if (cameraX + screenWidth - player.posX < screenWidth >> 1) {
            scrollDelta = scrollValue;
            newCameraX += scrollValue;
         }
      } else if (player.flip == 0) {
         // While stopped, the camera drifts 4 pixels a tick until the player is at least 5/8 of
         // the screen (150 at width 240) from the side it faces.
         if (player.posX - cameraX < (screenWidth >> 3) * 5) {
            scrollDelta = -4;
            newCameraX -= 4;
         }
      } else if (cameraX + screenWidth - player.posX < (screenWidth >> 3) * 5) {
         scrollDelta = 4;
         newCameraX += 4;
      }

      // For example, cameraMinX 300 and cameraMaxX 650 hold newCameraX between 300 and 410 at
      // width 240. Hitting either bound zeroes scrollDelta.
      if (newCameraX <= cameraMinX) {
         newCameraX = cameraMinX;
         scrollDelta = 0;
      } else if (newCameraX >= cameraMaxX - screenWidth) {
         newCameraX = cameraMaxX - screenWidth;
         scrollDelta = 0;
      }

      if (newCameraY <= 0) {
         newCameraY = 0;
      } else if (newCameraY >= 40) {
         newCameraY = 40;
      }

      cameraX = newCameraX;
      cameraY = newCameraY;
      // The final map clamp runs after the zone clamp, so a zone wider than the map still never
      // shows past either map edge.
      if (cameraX < 0) {
         cameraX = 0;
         scrollDelta = 0;
         return;
      }

      if (cameraX + screenWidth > Texts.getMapWidth()) {
         cameraX = Texts.getMapWidth() - screenWidth;
         scrollDelta = 0;
      }

   }

   /**
    * Rejects a move that would carry worldX past cameraMaxX going right, or below cameraMinX going
    * left. For example, with cameraMaxX 650, x 640 plus 12 is refused. A delta of 0 always passes.
    */
   public static boolean isWithinCamera(int worldX, int deltaX) {
      if (deltaX > 0) {
         if (worldX + deltaX > cameraMaxX) {
            return false;
         }
      } else if (deltaX < 0 && worldX + deltaX < cameraMinX) {
         return false;
      }

      return true;
   }

   /**
    * Inclusive test against the stage band [param0, param0 + param1]. The band is cached in
    * rangeStart and rangeEnd.
    */
   public static boolean isInView(int baseY) {
      rangeEnd = (rangeStart = Texts.getStageParam0()) + Texts.getStageParam1();
      if (baseY >= rangeStart && baseY <= rangeEnd) {
         return true;
      }

      return false;
   }

   /**
    * Game loop. It polls state-specific menu input, or handleInput in gameplay, then calls tick,
    * repaint and serviceRepaints, so update and paint run in order on this thread. Exceptions are
    * logged and the loop continues. When running is cleared, the MIDlet quits.
    */
   public final void run() {
      while (running) {
         try {
            long startTime = System.currentTimeMillis();
            if (this.isVisible) {
               switch (currentState) {
                  case 1:
                     if (isKeyPressed(4096) || isKeyPressed(16)) {
                        soundPlayer.play(0);
                        musicVolume = 100;
                        soundPlayer.setVolume(musicVolume);
                        changeState(8);
                     } else if (isKeyPressed(8192)) {
                        soundPlayer.setVolume(0);
                        musicVolume = 0;
                        changeState(8);
                     }
                     break;
                  case 2:
                     // Any key on the title screen clears all key state so that press does not
                     // carry into the menu.
                     if (anyKeyPressed()) {
                        keyMask = 0;
                        heldKeys = 0;
                        pressedKeys = 0;
                        changeState(3);
                     }
                     break;
                  case 3:
                     switch (loadPhase) {
                        case 0:
                           if (menuReady) {
                              if (isKeyPressed(1)) {
                                 menuCursor = menuCursor != 0 ? --menuCursor : 3;
                              } else if (isKeyPressed(2)) {
                                 menuCursor = menuCursor != 3 ? ++menuCursor : 0;
                              } else if (isKeyPressed(4096) || isKeyPressed(16)) {
                                 this.okPressed = true;
                                 switch (menuCursor) {
                                    case 0:
                                       loadResources(7);
                                       break;
                                    case 1:
                                       loadResources(4);
                                       break;
                                    case 2:
                                       loadResources(5);
                                       break;
                                    case 3:
                                       // The fourth title entry ends the loop, which then quits
                                       // the MIDlet.
                                       running = false;
                                       break;
                                    default:
                                       break;
                                 }
                              }
                           }
                           break;
                        case 3:
                           if (isKeyPressed(8192)) {
                              loadResources(0);
                           } else if (!isKeyPressed(1) && !isKeyPressed(2)) {
                              if (isKeyPressed(4)) {
                                 if (musicVolume > 0) {
                                    musicVolume -= 20;
                                 }

                                 if (musicVolume <= 0) {
                                    soundPlayer.stop(0, true);
                                 }

                                 soundPlayer.setVolume(musicVolume);
                              } else if (isKeyPressed(8)) {
                                 if (musicVolume == 0) {
                                    soundPlayer.play(0);
                                 }

                                 if (musicVolume < 100) {
                                    musicVolume += 20;
                                 }

                                 soundPlayer.setVolume(musicVolume);
                              }
                           }
                           break;
                        case 4:
                           if (isKeyPressed(1)) {
                              helpPage = helpPage != 0 ? --helpPage : 0;
                           } else if (isKeyPressed(2)) {
                              helpPage = helpPage != helpPageCount - 1 ? ++helpPage : helpPageCount - 1;
                           } else if (isKeyPressed(8192)) {
                              loadResources(0);
                           }
                           break;
                        case 5:
                           if (isKeyPressed(8192)) {
                              loadResources(0);
                           }
                           break;
                        case 7:
                           if (menuReady) {
                              int index;
                              if (isKeyPressed(1)) {
                                 if (this.gameMenuCursor != 0) {
                                    this.gameMenuCursor = index = this.gameMenuCursor - 1;
                                 } else {
                                    index = 4;
                                 }

                                 this.gameMenuCursor = index;
                              } else if (isKeyPressed(2)) {
                                 if (this.gameMenuCursor != 4) {
                                    this.gameMenuCursor = index = this.gameMenuCursor + 1;
                                 } else {
                                    index = 0;
                                 }

                                 this.gameMenuCursor = index;
                              } else if (isKeyPressed(4096) || isKeyPressed(16)) {
                                 this.okPressed = true;
                                 // Game-menu entries: 0 resets and goes to role selection; 1 loads
                                 // the save and starts play, topping lives up to 3 if at most 1; 2
                                 // starts battle mode on level 4; 3 shows the ranking; 4 returns
                                 // to the title menu.
                                 switch (this.gameMenuCursor) {
                                    case 0:
                                       resetGame();
                                       loadResources(11);
                                       break;
                                    case 1:
                                       resetFlags();
                                       playerInitialized = true;
                                       inBattle = false;
                                       this.hasSave = GameSave.readGame();
                                       if (this.hasSave) {
                                          if (lives <= 1) {
                                             lives = 3;
                                          }

                                          setSceneState(0);
                                          changeState(4);
                                       }
                                       break;
                                    case 2:
                                       playerInitialized = false;
                                       currentLevel = 4;
                                       inBattle = true;
                                       loadResources(11);
                                       break;
                                    case 3:
                                       loadResources(8);
                                       break;
                                    case 4:
                                       loadResources(0);
                                       break;
                                    default:
                                       break;
                                 }
                              } else if (isKeyPressed(8192)) {
                                 loadResources(0);
                              }
                           }
                           break;
                        case 8:
                           if (isKeyPressed(8192)) {
                              loadResources(7);
                           }
                           break;
                        case 11:
                           if (isKeyPressed(4)) {
                              selectedRole = selectedRole != 0 ? --selectedRole : 2;
                              loadResources(11);
                           } else if (isKeyPressed(8)) {
                              selectedRole = selectedRole != 2 ? ++selectedRole : 0;
                              loadResources(11);
                           }

                           if (isKeyPressed(1)) {
                              descPage = descPage != 0 ? --descPage : 0;
                           } else if (isKeyPressed(2)) {
                              descPage = descPage != descPageCount - 1 ? ++descPage : descPageCount - 1;
                           } else if (isKeyPressed(4096) || isKeyPressed(16)) {
                              // After role selection, battle mode starts at once. Normal play
                              // continues to the stage grid.
                              if (inBattle) {
                                 Player.setRole(selectedRole);
                                 setSceneState(0);
                                 changeState(4);
                              } else {
                                 Player.setRole(selectedRole);
                                 loadResources(12);
                              }
                           }
                           break;
                        case 12:
                           if (isKeyPressed(1)) {
                              // Every direction moves the stage choice, wrapping between 0 and
                              // currentLevel. Confirming makes it the current level and starts
                              // loading.
                              stageSelection = stageSelection != 0 ? --stageSelection : currentLevel;
                           } else if (isKeyPressed(2)) {
                              stageSelection = stageSelection != currentLevel ? ++stageSelection : 0;
                           } else if (isKeyPressed(4)) {
                              stageSelection = stageSelection != 0 ? --stageSelection : currentLevel;
                           } else if (isKeyPressed(8)) {
                              stageSelection = stageSelection != currentLevel ? ++stageSelection : 0;
                           } else if (isKeyPressed(4096) || isKeyPressed(16)) {
                              currentLevel = stageSelection;
                              setSceneState(0);
                              changeState(4);
                           } else if (isKeyPressed(8192)) {
                              loadResources(11);
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  case 4:
                     this.handleInput();
                     break;
                  default:
                     break;
               }
            } else if (isKeyPressed(4096) || isKeyPressed(16)) {
               this.isVisible = true;
            }

            tick();
            repaint();
            serviceRepaints();
            // Frames are padded to 80 ms. For example, 30 ms of work sleeps 50 ms; work over 80 ms
            // still sleeps 1 ms so other threads get time.
            long elapsed = System.currentTimeMillis() - startTime;
            Thread.yield();
            if (elapsed < 80L) {
               Thread.sleep(80L - elapsed);
               continue;
            }

            Thread.sleep(1L);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      ((MyMIDlet)MyMIDlet.midlet).quit();
   }

   /**
    * Closes shop requests and returns gameplay to scene 0 without touching progress.
    */
   private static void resetFlags() {
      pendingReset = false;
      shopRequested = false;
      shopOpen = false;
      sceneState = 0;
   }

   /**
    * Clears all progress for a new game: hero setup, level, stage, lives, stage-entry dialog and
    * per-level boss flags.
    */
   private static void resetGame() {
      playerInitialized = false;
      currentLevel = 0;
      stageIndex = 0;
      stageSelection = 0;
      lives = 3;
      stagePhase = 0;

      for (int i = 0; i < pressedStages.length; ++i) {
         pressedStages[i] = 0;
      }

      resetFlags();
   }

   public static void startShake(int strength) {
      // Shake length is fixed at shakeDuration 1, so updateShake stops it after three ticks.
      shaking = true;
      shakeDuration = 1;
      shakeTimer = 0;
   }

   private static void updateShake() {
      // The timer must pass twice the duration. With duration 1 that is timer 3.
      if (shaking && ++shakeTimer > shakeDuration << 1) {
         shakeTimer = 0;
         shaking = false;
      }

   }

   public static final void startSway(int x, int y) {
      // The wobble runs six steps of ±2 pixels, starting downward from the current offset.
      swayStep = 2;
      swayCount = 6;
      swaying = true;
      savedCameraY = cameraY;
   }

   private static void updateSway() {
      if (swaying) {
         // For example, Y 10 becomes 12, 10, 12, 10, 12, 10, and then savedCameraY restores
         // exactly 10.
         if (swayCount > 0) {
            swayCount--;
            cameraY += swayStep;
            swayStep = -swayStep;
            return;
         }

         swaying = false;
         cameraY = savedCameraY;
      }

   }

   /**
    * Steps one active spawn slot. Kind 1 spawns its remaining count one monster at a time, each
    * only after the previous one is dead, then frees the slot. Kind 2 keeps respawning its monster
    * whenever it dies, with only the first spawn decreasing the count. Kind 0 does nothing. A full
    * monster pool just retries next frame.
    */
   private static void updateSpawnSlot(int slot) {
      switch (spawnSlots[slot][1]) {
         case 0:
            return;
         case 1:
            if (spawnSlots[slot][2] > 0) {
               if (spawnSlots[slot][4] < 0) {
                  int index;
                  if ((index = findFreeSlot(monsters)) >= 0) {
                     spawnSlots[slot][4] = index;
                     spawnMonster(index, spawnSlots[slot][3]);
                     spawnSlots[slot][2]--;
                     return;
                  }
                  break;
               }

               int index;
               if (!monsters[spawnSlots[slot][4]].isAlive() && (index = findFreeSlot(monsters)) >= 0) {
                  spawnSlots[slot][4] = index;
                  spawnMonster(index, spawnSlots[slot][3]);
                  spawnSlots[slot][2]--;
                  return;
               }
               break;
            }

            // With nothing left to spawn, the slot is marked free. The record index in column 3
            // stays, so spawnMonsters still sees the record as handled.
            spawnSlots[slot][0] = -1;
            spawnSlots[slot][4] = -1;
            return;
         case 2: {
            if (spawnSlots[slot][4] < 0) {
               int index;
               if ((index = findFreeSlot(monsters)) >= 0) {
                  spawnSlots[slot][4] = index;
                  spawnMonster(index, spawnSlots[slot][3]);
                  spawnSlots[slot][2]--;
                  return;
               }
               break;
            }

            int index;
            if (!monsters[spawnSlots[slot][4]].isAlive() && (index = findFreeSlot(monsters)) >= 0) {
               spawnSlots[slot][4] = index;
               spawnMonster(index, spawnSlots[slot][3]);
            }
            break;
         }
         default:
            break;
      }

   }

   private static void spawnMonsters() {
      if (pressedStages[currentLevel] != -1) {
         // Hands newly reached enemy records to free spawn slots. A record qualifies once the
         // view's right edge plus this frame's scroll reaches its field 9, no fade is playing, and
         // it has not been used yet.
         outer:
         for (int i = 0; i < Enemy.enemyInfo.length / Enemy.skipCount; ++i) {
            if (cameraX + screenWidth + Math.abs(scrollDelta) >= Enemy.enemyInfo[i * Enemy.skipCount + 9] && !fadingOut && enemySpawned[i] == 0) {
               // A record already held by any slot, even a freed one, is skipped.
               for (int j = 0; j < spawnSlots.length; ++j) {
                  if (spawnSlots[j][3] == i) {
                     continue outer;
                  }
               }

               // If every slot is busy, the record stays unused and is tried again next frame.
               for (int j = 0; j < spawnSlots.length; ++j) {
                  if (spawnSlots[j][0] == -1) {
                     enemySpawned[i] = 1;
                     spawnSlots[j][3] = i;
                     spawnSlots[j][1] = Enemy.enemyInfo[i * Enemy.skipCount + 2];
                     spawnSlots[j][2] = Enemy.enemyInfo[i * Enemy.skipCount + 3];
                     spawnSlots[j][0] = 0;
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Points every live monster at a snapshot of the player's position and pose, and puts it in
    * chase state 4. With reset, its hp is also set to 0.
    */
   static void refreshMonsters(boolean reset) {
      for (int i = 0; i < monsters.length; ++i) {
         if (monsters[i].isAlive()) {
            if (reset) {
               monsters[i].setHp(0);
            }

            int[] target = {player.posX, player.posY, player.baseY, player.flip, player.mana, 1, 0, 0};
            monsters[i].setExtraData(target);
            monsters[i].setInvincible(true);
            monsters[i].setState(4);
         }
      }

   }

   /**
    * Counts live monsters across the whole pool. Dead ones leave their slots but are not counted.
    */
   private static int countAliveMonsters() {
      int count = 0;

      for (int i = 0; i < monsters.length; ++i) {
         if (monsters[i].isAlive()) {
            count++;
         }
      }

      return count;
   }

   /**
    * True while any slot is still spawning (state 0). Freed slots are -1.
    */
   private static boolean hasActiveSpawnSlot() {
      for (int i = 0; i < spawnSlots.length; ++i) {
         if (spawnSlots[i][0] == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the first element whose slotId is -1, or -1 when the pool is full. Callers must check
    * for -1 before indexing.
    */
   static int findFreeSlot(Sprite[] sprites) {
      for (int i = 0; i < sprites.length; ++i) {
         if (sprites[i].state == -1) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Places a monster from enemy record infoIndex. Field 1 picks the entry mode: 0 just left of
    * the view, 1 just right of it, 2 at field 4's x dropping from y -200, 3 at field 4's x with z
    * 150 and a reset Enemy.spawnTimer, 4 at field 4's x with y 0.
    */
   static void spawnMonster(int slot, int infoIndex) {
      int stride = Enemy.skipCount;
      int posX = 0;
      short posY = 0;
      short posZ = 0;
      int direction = 0;
      switch (Enemy.enemyInfo[infoIndex * stride + 1]) {
         case 0:
            posX = cameraX - monsters[slot].spawnOffset;
            posY = Enemy.enemyInfo[infoIndex * stride + 5];
            posZ = Enemy.enemyInfo[infoIndex * stride + 6];
            break;
         case 1:
            posX = cameraX + screenWidth + monsters[slot].spawnOffset;
            posY = Enemy.enemyInfo[infoIndex * stride + 5];
            posZ = Enemy.enemyInfo[infoIndex * stride + 6];
            break;
         case 2:
            direction = 0;
            posX = Enemy.enemyInfo[infoIndex * stride + 4];
            posY = -200;
            posZ = Enemy.enemyInfo[infoIndex * stride + 6];
            break;
         case 3:
            Enemy.phase = 0;
            posX = Enemy.enemyInfo[infoIndex * stride + 4];
            posY = 0;
            posZ = 150;
            break;
         case 4:
            posX = Enemy.enemyInfo[infoIndex * stride + 4];
            posY = 0;
            posZ = Enemy.enemyInfo[infoIndex * stride + 6];
            break;
         default:
            break;
      }

      // Direction 1 is used for a monster appearing left of the player. Modes 0 and 1 take their x
      // from cameraX.
      if (posX < player.posX) {
         direction = 1;
      }

      monsters[slot].setup(slot, Enemy.enemyInfo[infoIndex * stride], 20, posX, posY, posZ, direction, Enemy.enemyInfo[infoIndex * stride + 7], Enemy.enemyInfo[infoIndex * stride + 8]);
      // Every spawn counts toward enemyTotal, including respawns from kind-2 slots.
      spawnCount++;
   }

   /**
    * Once everything is dead, no slot is spawning and all records have been used, this starts the
    * gates for the current gate section, five values per record. spawnIndex returns to 0 after
    * each pass, so this runs every frame, and a gate starts again only when its slot is free.
    */
   private static void spawnGates() {
      if (aliveCount <= 0 && !hasActiveSpawnSlot() && spawnCount >= enemyTotal) {
         int count = Gate.records[currentLevel][Gate.sectionRows[currentLevel][Texts.level]].length / 5;
         if (spawnIndex < count) {
            do {
               int index;
               if ((index = findFreeSlot(gates)) != -1) {
                  int v0 = Gate.records[currentLevel][Gate.sectionRows[currentLevel][Texts.level]][spawnIndex * 5];
                  int v1 = Gate.records[currentLevel][Gate.sectionRows[currentLevel][Texts.level]][spawnIndex * 5 + 1];
                  int v2 = Gate.records[currentLevel][Gate.sectionRows[currentLevel][Texts.level]][spawnIndex * 5 + 2];
                  int v3 = Gate.records[currentLevel][Gate.sectionRows[currentLevel][Texts.level]][spawnIndex * 5 + 3];
                  int v4 = Gate.records[currentLevel][Gate.sectionRows[currentLevel][Texts.level]][spawnIndex * 5 + 4];
                  gates[index].setup(v0, v1, v2, v3, v4);
               }
            } while (++spawnIndex < count);

            spawnIndex = 0;
         }
      }

   }

   /**
    * Ends a level when it is on its last section with no monsters and the boss flag set. After 30
    * further ticks it pauses the player, once the player's worldY is not negative, and starts the
    * transition when player.stageCleared is set. On the game's final section it opens name entry
    * instead.
    */
   private static void checkStageAdvance() {
      // The last section id of each level. Level 0 ends on section 2 and level 6 on section 24,
      // the game's final section.
      int[] lastSections = {2, 5, 8, 13, 16, 20, 24, 28};
      if (stageConfig[currentLevel][stageIndex] == lastSections[currentLevel] && aliveCount <= 0 && pressedStages[currentLevel] == -1) {
         if (waveTimer >= 30) {
            if (stageConfig[currentLevel][stageIndex] != lastSections[6]) {
               if (player.posY >= 0) {
                  player.approaching = true;
               }

               if (player.stageCleared) {
                  setSceneState(6);
               }
            } else {
               setSceneState(8);
            }
         }

         waveTimer++;
      }

   }

   /**
    * Places traps whose trigger x has entered the view. Records are 5 values: x, y, z, type and
    * pattern, where the pattern lists {dx, dy, dz} triples. Each piece is placed at the record's
    * position plus its offset.
    */
   private static void spawnTraps() {
      int debugStep = 0;

      try {
         short section = stageConfig[currentLevel][stageIndex];
         debugStep = 1;
         if (section != -1) {
            int count = Trap.rectTable[section].length / 5;
            if (trapIndex < count) {
               // Records are consumed in order while the right edge of the view has reached their
               // x. The method returns once the last record is used.
               while (cameraX + screenWidth >= Trap.rectTable[section][trapIndex * 5]) {
                  int type = Trap.rectTable[section][trapIndex * 5 + 3];
                  System.out.println("Trap.TRAP_POS  =" + Trap.rectTable[0].length);
                  System.out.println("sceneIndex  = " + trapIndex + "");
                  int pattern = Trap.rectTable[section][trapIndex * 5 + 4];
                  debugStep = 2;

                  for (int i = 0; i < Trap.paths[type][pattern].length / 3; ++i) {
                     debugStep = 5;
                     int index;
                     if ((index = findFreeSlot(traps)) == -1) {
                        break;
                     }

                     int trapX = Trap.rectTable[section][trapIndex * 5] + Trap.paths[type][pattern][i * 3];
                     debugStep = 7;
                     int trapY = Trap.rectTable[section][trapIndex * 5 + 1] + Trap.paths[type][pattern][i * 3 + 1];
                     int trapZ = Trap.rectTable[section][trapIndex * 5 + 2] + Trap.paths[type][pattern][i * 3 + 2];
                     traps[index].setup(index, type, 0, trapX, trapY, trapZ, 4);
                     System.out.println("createtrap  succes");
                  }

                  debugStep = 3;
                  if (++trapIndex >= count) {
                     return;
                  }
               }
            }
         }

         return;
      } catch (Exception ex) {
         System.out.println("create trap = " + ex + debugStep);
      }
   }

   /**
    * Starts npcs for the current section, four values per record. monsterIndex returns to 0 after
    * each pass, so the records are walked every frame and any freed npc slot is refilled.
    */
   private static void spawnNpcs() {
      short section = stageConfig[currentLevel][stageIndex];
      if (NpcSprite.npcIds[section] != -1) {
         int count = NpcSprite.npcRanges[section].length / 4;
         if (monsterIndex < count) {
            do {
               int index;
               if ((index = findFreeSlot(npcs)) != -1) {
                  int v0 = NpcSprite.npcRanges[section][monsterIndex << 2];
                  int v1 = NpcSprite.npcRanges[section][(monsterIndex << 2) + 1];
                  int v2 = NpcSprite.npcRanges[section][(monsterIndex << 2) + 2];
                  int v3 = NpcSprite.npcRanges[section][(monsterIndex << 2) + 3];
                  npcs[index].setup(index, v0, 0, v1, v2, v3);
               }
            } while (++monsterIndex < count);

            monsterIndex = 0;
         }
      }

   }

   /**
    * Resets the transition and the per-stage flags, then reloads the stage through changeState(4)
    * and saves the game.
    */
   private void enterNextStage(int unused) {
      this.transitionRadius = 120;
      this.transitionX = 0;
      this.transitionY = 40;
      player.stageTimer = 0;
      this.idleTicks = 0;
      player.stageCleared = false;
      Enemy.bossKilled = false;
      stagePhase = 0;
      setSceneState(0);
      changeState(4);
      GameSave.saveGame();
   }

   /**
    * Takes a life only while lives is at least 0, and starts the life-loss effect.
    */
   public static void loseLife() {
      if (lives >= 0) {
         --lives;
         lightning.start();
      }

   }

   /**
    * Restores full hp and empty energy, restarts the player at x and z, then points every live
    * monster at the revived player.
    */
   public static void reviveHero(int x, int y, int z) {
      player.setHp(player.getMaxHp());
      player.setEnergy(0);
      player.startStage(0, 0, 20, x, 0, z, 1);
      refreshMonsters(false);
      System.out.println("relive role,remain life=" + lives);
   }

   /**
    * Each loader fills only null slots from numbered files, so calling it again keeps the images
    * already loaded.
    */
   private static void loadOtherImages() {
      for (int i = 0; i < otherImages.length; ++i) {
         if (otherImages[i] == null) {
            otherImages[i] = GraphicsUtil.loadImage("/other/" + i + ".png");
         }
      }

   }

   private static void loadIntroImages() {
      for (int i = 0; i < introImages.length; ++i) {
         if (introImages[i] == null) {
            introImages[i] = GraphicsUtil.loadImage("/intro/" + i + ".png");
         }
      }

   }

   private static void loadButtonImages() {
      for (int i = 0; i < buttonImages.length; ++i) {
         if (buttonImages[i] == null) {
            buttonImages[i] = GraphicsUtil.loadImage("/button/" + i + ".png");
         }
      }

   }

   private static void loadMainMenuImages() {
      for (int i = 0; i < mainImages.length; ++i) {
         if (mainImages[i] == null) {
            mainImages[i] = GraphicsUtil.loadImage("/mainmenu/M" + i + ".png");
         }
      }

   }

   public static void unloadMainMenuImages() {
      // The background, entry 0, is kept because the other screens draw it too.
      for (int i = 0; i < mainImages.length; ++i) {
         if (i != 0) {
            mainImages[i] = null;
         }
      }

   }

   private static void loadLoadingImages() {
      for (int i = 0; i < loadImages.length; ++i) {
         if (loadImages[i] == null) {
            loadImages[i] = GraphicsUtil.loadImage("/load/L" + i + ".png");
         }
      }

   }

   /**
    * Loads everything the gameplay HUD, shop, dialogs, in-game menu and enemy heads need,
    * collecting garbage between groups.
    */
   public static void loadStatusImages() {
      for (int i = 0; i < statusImages.length; ++i) {
         if (statusImages[i] == null) {
            statusImages[i] = GraphicsUtil.loadImage("/statebar/S" + i + ".png");
         }
      }

      if (forwardImage == null) {
         forwardImage = GraphicsUtil.loadImage("/forward.png");
      }

      System.gc();
      loadShopImages();
      System.gc();
      loadDialogImages();
      System.gc();
      loadGameMenuImages();
      System.gc();
      loadHeadImages();
      System.gc();

      // If the kill overlay fails to load, player.fading is cleared so the overlay is never
      // requested.
      try {
         killImage = GraphicsUtil.loadImage("/kill");
      } catch (Exception ex) {
         killImage = null;
         player.fading = false;
      }

      System.gc();
   }

   private static void loadDialogImages() {
      for (int i = 0; i < dialogImages.length; ++i) {
         if (dialogImages[i] == null) {
            dialogImages[i] = GraphicsUtil.loadImage("/dialog/D" + i + ".png");
         }
      }

   }

   private static void loadShopImages() {
      for (int i = 0; i < shopImages.length; ++i) {
         if (shopImages[i] == null) {
            shopImages[i] = GraphicsUtil.loadImage("/shop/S" + i + ".png");
         }
      }

   }

   private static void loadGameMenuImages() {
      for (int i = 0; i < menuImages.length; ++i) {
         if (menuImages[i] == null) {
            menuImages[i] = GraphicsUtil.loadImage("/gamemenu/G" + i + ".png");
         }
      }

   }

   private static void loadHeadImages() {
      for (int i = 0; i < headImages.length; ++i) {
         if (headImages[i] == null) {
            headImages[i] = GraphicsUtil.loadImage("/head/H" + i + ".png");
         }
      }

      if (nameImage == null) {
         nameImage = GraphicsUtil.loadImage("/name/name.png");
      }

   }

   private static void loadOpenImages() {
      for (int i = 0; i < openImages.length; ++i) {
         if (openImages[i] == null) {
            openImages[i] = GraphicsUtil.loadImage("/open/" + i + ".png");
         }
      }

   }

   private static void unloadOpenImages() {
      for (int i = 0; i < openImages.length; ++i) {
         if (openImages[i] != null) {
            openImages[i] = null;
         }
      }

   }

   public static void loadRoleImages() {
      for (int i = 0; i < roleImages.length; ++i) {
         if (roleImages[i] == null) {
            roleImages[i] = GraphicsUtil.loadImage("/role/R" + i + ".png");
         }
      }

   }

   // each dialog line starts with a two-digit face index
   public static void startDialog(int dialogIndex, String text) {
      // Sets both flags that let updateDialog run, then takes the first form-feed-separated entry.
      // The entry's first two digits give dialogFace from 0 to 12, and the rest becomes
      // dialogLine. For example, "03Go" gives face 3 and text "Go".
      enemyWaveReady = true;
      spawnEnabled = true;
      pendingLevel = dialogIndex;
      dialogText = text;
      dialogLine = nextDialogLine();

      for (int i = 0; i < headImages.length + 1; ++i) {
         if (Integer.parseInt(dialogLine.substring(0, 2)) == i) {
            dialogFace = i;
            dialogLine = dialogLine.substring(2);
            return;
         }
      }

   }

   /**
    * Runs on fire during a dialog. While typing, it reveals the rest of the current page. At a
    * pause it turns to the next page, or on the last line loads the next entry or, with none left,
    * clears the flags and returns to play. The paging is reset before each new entry is wrapped.
    */
   private static void updateDialog() {
      int debugStep = 0;

      try {
         if (!enemyWaveReady && !spawnEnabled) {
            return;
         }

         if (dialogPaused) {
            // Pages advance while dialogPage is below dialogLineCount / dialogLinesPerPage. For
            // example, 5 lines at 2 per page allow pages 0, 1 and 2.
            if (dialogLineCount != -1 && dialogPage < dialogLineCount / dialogLinesPerPage) {
               ++dialogPage;
               dialogPaused = false;
            }

            if (dialogLineIndex == dialogLineCount - 1) {
               if (!dialogText.equals("")) {
                  dialogLine = nextDialogLine();

                  for (int i = 0; i < headImages.length + 1; ++i) {
                     if (Integer.parseInt(dialogLine.substring(0, 2)) == i) {
                        dialogFace = i;
                        dialogLine = dialogLine.substring(2);
                        break;
                     }
                  }
               } else {
                  dialogLine = null;
                  enemyWaveReady = false;
                  spawnEnabled = false;
                  Enemy.hidden = false;
                  setSceneState(0);
               }

               debugStep = 3;
               resetDialogState();
            }

            return;
         }

         // The jump lands on the last line of the page, or on the very last line when that comes
         // first. Setting dialogCharIndex to its length shows it whole on the next paint.
         if (dialogLineCount <= dialogLinesPerPage * (dialogPage + 1)) {
            dialogLineIndex = dialogLineCount - 1;
         } else {
            dialogLineIndex = (dialogPage + 1) * dialogLinesPerPage - 1;
         }

         debugStep = 1;
         dialogCharIndex = dialogLines[dialogLineIndex].length();
      } catch (Exception ex) {
         System.out.println("dialog  error = " + ex + debugStep);
      }

   }

   // entries in the dialog text are separated by form feeds
   private static String nextDialogLine() {
      // Returns the text before the first form feed and keeps the rest. Without a form feed it
      // returns everything and leaves dialogText empty. For example, "01Hi\f02Yo" returns "01Hi"
      // and keeps "02Yo". An empty dialogText returns "" unchanged.
      for (int i = 0; i < dialogText.length(); ++i) {
         if (dialogText.charAt(i) == '\f') {
            String line = dialogText.substring(0, i);
            dialogText = dialogText.substring(i + 1);
            return line;
         }

         if (i == dialogText.length() - 1) {
            String line = dialogText.substring(0);
            dialogText = "";
            return line;
         }
      }

      return dialogText;
   }

   /**
    * Wraps text into dialogLines the first time it is called for a given text (dialogLineCount 0),
    * then each paint reveals one more character and draws the current page with a one-pixel black
    * shadow. The wrap uses the same rules as wrapText, but into the shared 20-line buffer.
    */
   private static void drawWrappedText(Graphics graphics, String text, int x, int y, int linesPerPage, int maxWidth, int lineGap, int unused, int color) {
      dialogLinesPerPage = linesPerPage;
      if (dialogLineCount == 0) {
         String remaining = text;
         int startIndex = 1;

         try {
            while (!remaining.equals("")) {
               int index;
               if ((index = remaining.indexOf("\n")) > 0 && font.stringWidth(remaining.substring(0, index - 1)) >= maxWidth) {
                  index = -1;
               }

               if (index == -1) {
                  if (startIndex > remaining.length()) {
                     index = remaining.length();
                  } else {
                     index = startIndex;
                     int step = font.stringWidth(remaining.substring(0, index)) > maxWidth ? -1 : 1;
                     if (index < remaining.length()) {
                        // move the break until the line just fits
                        while ((font.stringWidth(remaining.substring(0, index)) > maxWidth || font.stringWidth(remaining.substring(0, index + 1)) <= maxWidth) && (index += step) != remaining.length()) {
                        }
                     }
                  }
               }

               startIndex = index;
               ++dialogLineCount;
               dialogLines[dialogLineCount - 1] = remaining.substring(0, index);
               if (index == remaining.length()) {
                  remaining = "";
                  continue;
               }

               if ((remaining = remaining.substring(index)).substring(0, 1).equals("\n")) {
                  remaining = remaining.substring(1);
               }
            }
         } catch (Exception ex) {
            System.out.println("getSubsection:" + ex);
         }
      }

      // typewriter effect: reveal one more character per frame
      if (dialogCharIndex >= dialogLines[dialogLineIndex].length()) {
         if (dialogLineIndex < linesPerPage - 1 + dialogPage * linesPerPage) {
            ++dialogLineIndex;
            dialogCharIndex = 0;
         } else {
            dialogPaused = true;
         }

         if (dialogLineIndex >= dialogLineCount) {
            dialogLineIndex = dialogLineCount - 1;
            dialogCharIndex = dialogLines[dialogLineIndex].length();
            dialogPaused = true;
         }
      } else {
         ++dialogCharIndex;
      }

      // The visible part of the current line. If its length equals last frame's printedText,
      // typing has stopped, which also ends the loading tip.
      String visible = dialogLines[dialogLineIndex].substring(0, dialogCharIndex);
      if (printedText.length() == visible.length()) {
         loadState = 1;
      }

      // Lines above the current one on this page are drawn whole; the current line is drawn up to
      // dialogCharIndex.
      int lineOffset = dialogLineIndex % linesPerPage;

      for (int i = 0; i < lineOffset; ++i) {
         graphics.setColor(0);
         graphics.drawString(dialogLines[i + dialogPage * linesPerPage], x - 1, y + i * (font.getHeight() + lineGap) - 1, 20);
         graphics.setColor(color);
         graphics.drawString(dialogLines[i + dialogPage * linesPerPage], x, y + i * (font.getHeight() + lineGap), 20);
      }

      graphics.setColor(0);
      graphics.drawString(visible, x - 1, y + lineOffset * (font.getHeight() + lineGap) - 1, 20);
      graphics.setColor(color);
      graphics.drawString(visible, x, y + lineOffset * (font.getHeight() + lineGap), 20);
      printedText = visible;
   }

   /**
    * Breaks text into lines no wider than maxWidth. A newline ends a line unless the text before
    * it is already too wide. Otherwise the break is moved one character at a time, starting from
    * the previous line's length, until the line fits and one more character would not. For
    * example, with room for 10 characters, 25 characters give lines of 10, 10 and 5.
    */
   private static String[] wrapText(String text, Font font, int maxWidth) {
      Vector lines = new Vector();
      String remaining = text;
      int startIndex = 1;

      try {
         while (!remaining.equals("")) {
            int index;
            // A newline at index 0 leaves index 0, which adds an empty line, and the newline is
            // then stripped. A leading newline therefore produces a blank line.
            if ((index = remaining.indexOf("\n")) > 0 && font.stringWidth(remaining.substring(0, index - 1)) >= maxWidth) {
               index = -1;
            }

            if (index == -1) {
               if (startIndex > remaining.length()) {
                  index = remaining.length();
               } else {
                  index = startIndex;
                  int step = font.stringWidth(remaining.substring(0, index)) > maxWidth ? -1 : 1;
                  if (index < remaining.length()) {
                     // move the break until the line just fits
                     while ((font.stringWidth(remaining.substring(0, index)) > maxWidth || font.stringWidth(remaining.substring(0, index + 1)) <= maxWidth) && (index += step) != remaining.length()) {
                     }
                  }
               }
            }

            startIndex = index;
            lines.addElement(remaining.substring(0, index));
            if (index == remaining.length()) {
               remaining = "";
               continue;
            }

            // A newline at the break point is dropped so the next line does not start with it.
            if ((remaining = remaining.substring(index)).substring(0, 1).equals("\n")) {
               remaining = remaining.substring(1);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Clears all paging and gives dialogLines a fresh 20-line buffer, so the next drawWrappedText
    * wraps its text anew.
    */
   private static void resetDialogState() {
      dialogLinesPerPage = 0;
      dialogPage = 0;
      dialogLineIndex = 0;
      dialogCharIndex = 0;
      dialogPaused = false;
      dialogLineCount = 0;
      dialogLines = null;
      dialogLines = new String[20];
      System.gc();
   }

   private static void drawFadeOverlay(Graphics graphics, boolean active, int height) {
      // With active set, alpha falls 25 per frame. From 255 that takes 11 frames, reaching -20,
      // which is clamped to 0 and ends the fade.
      if (active && (fadeAlpha -= 25) <= 0) {
         fadeActive = false;
         fadingOut = false;
         fadeAlpha = 0;
      }

      graphics.setClip(0, 0, screenWidth, height);
      // A full-screen buffer of black at fadeAlpha is rebuilt on every frame of the fade and drawn
      // with scan length screenWidth.
      int[] pixels = new int[screenWidth * screenHeight];

      for (int i = 0; i < screenWidth * screenHeight; ++i) {
         pixels[i] = fadeAlpha << 24;
      }

      graphics.drawRGB(pixels, 0, screenWidth, 0, 0, screenWidth, height, true);
   }

   // opaque black outside the circle, nearly transparent inside
   private static int[] makeCircleMask(int radius) {
      // Builds a 2r × 2r mask. A pixel whose squared distance from (r, r) exceeds r² is outside
      // the circle. For example, radius 70 gives 19600 pixels, and the corner (0, 0) at 9800
      // against 4900 is outside.
      int[] pixels = new int[radius * 4 * radius];

      for (int i = 0; i < radius * 4 * radius; ++i) {
         int row = i / (radius * 2);
         int col = i % (radius * 2);
         if ((radius - row) * (radius - row) + (radius - col) * (radius - col) > radius * radius) {
            pixels[i] = -16777216;
         } else {
            pixels[i] = 335544320;
         }
      }

      return pixels;
   }

   /**
    * Draws a three-line arrow only in the blink's on phase. Direction 0 points up with its tip at
    * (x, y), 1 down, 2 left and 3 right, each line one pixel wider on both sides than the one
    * before.
    */
   private static void drawArrow(Graphics graphics, int x, int y, int direction, int color) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(color);
      if (isBlinkOn(3)) {
         switch (direction) {
            case 0:
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x - i, y + i, x + i, y + i);
               }
               break;
            case 1:
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x - i, y - i, x + i, y - i);
               }
               break;
            case 2:
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x + i, y - i, x + i, y + i);
               }
               break;
            case 3:
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x - i, y - i, x - i, y + i);
               }
               break;
            default:
               break;
         }
      }
   }
}
