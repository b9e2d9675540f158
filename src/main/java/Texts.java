/*
 * Loads the image layers for one stage and level, then draws them each frame as a parallax map,
 * plus a minimap of player and monster positions. loadStage picks image names through stageTable
 * and loads them, and computeTileOffsets lays the mid-layer tiles end to end to get the map width.
 * drawMap, drawMiniMap and the param getters read the same static stage, level, images and
 * offsets, so loadStage must run first. drawMap paints back to front: black fill, auto-scrolling
 * background, camera-scrolled back layers, ground rows, then the culled mid-layer tiles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Texts {
    private static int tickCounter = 0;
    private static Image[] midLayerImages;
    private static Image[] bgImages;
    private static Image[] bgLayerImages;
    private static Image groundImage;
    private static Image auxImage;
    private static Image extraImage;
    private static Image[] spareImagesD;
    private static Image[] spareImagesE;
    private static int[] unusedIntsA;
    private static int[] unusedIntsB;
    private static int[] tileOffsets;
    private static int scrollOffset;
    private static int mapWidth;
    private static int stage;
    public static int level;
    /**
     * Vertical shift added to every layer's y, so the whole map sits 48 pixels lower than the
     * camera alone would place it.
     */
    private static int yOffset = 48;
    private static int mapPixelWidth = 0;   //地图宽度
    private static int mapPixelHeight = 0;   //地图高度
    private static int miniMapX = 4;       //小地图起始x坐标
    private static int miniMapY = 276;     //小地图起始y坐标
    private static int miniMapW = 95;      //小地图宽度
    private static int miniMapH = 35;      //小地图高度
    private static int miniMapOffsetX = 4; //小地图点显示偏移量x
    private static int miniMapOffsetY = 230; //小地图点显示偏移量y
    // running count of levels before each stage
    static int[] stageLevelOffsets = {0, 3, 6, 9, 13, 17, 21, 25, 28};

    /**
     * One row per stage, one entry per level; column 0 picks a bgNames0 row, 1 a bgNames1 row, 2 a
     * midNames row, 3 a groundNames entry, 5 a stageParams pair and 6 a tileIndexMap row, while
     * column 4 is not read here. Example: stage 0 level 0 is {4,5,5,4,0,0,6}, so sequence row 6
     * {1,0,0} indexes the two images of midNames row 5.
     */
    private static int[][][] stageTable = {
            { { 4, 5, 5, 4, 0, 0, 6 }, { 4, 5, 5, 4, 0, 0, 8 }, { 4, 5, 6, 4, 0, 0, 9 } },
            { { 1, 4, 8, 6, 0, 2, 3 }, { 5, 4, 9, 4, 0, 0, 3 }, { 1, 4, 10, 7, 0, 3, 8 } },
            { { 1, 4, 2, 1, 1, 0, 1 }, { 1, 4, 2, 1, 1, 0, 1 }, { 0, 4, 2, 1, 1, 0, 5 } },
            { { 2, 4, 3, 2, 0, 0, 2 }, { 2, 4, 3, 2, 0, 0, 2 }, { 2, 4, 3, 2, 0, 0, 2 }, { 2, 4, 3, 2, 0, 0, 2 } },
            { { 3, 4, 4, 3, 0, 0, 3 }, { 3, 4, 4, 3, 0, 0, 3 }, { 3, 4, 4, 3, 0, 0, 3 }, { 1, 4, 11, 8, 0, 0, 10 } },
            { { 5, 5, 5, 4, 0, 0, 6 }, { 5, 5, 5, 4, 0, 0, 11 }, { 5, 5, 5, 4, 0, 0, 11 }, { 5, 5, 6, 4, 0, 0, 9 } },
            { { 1, 4, 7, 4, 0, 0, 4 }, { 1, 4, 7, 4, 0, 0, 7 }, { 1, 4, 7, 4, 0, 0, 4 }, { 1, 4, 12, 9, 0, 1, 10 } } };

    /**
     * A null slot loads nothing, and drawMap only draws slot 0.
     */
    private static String[][] bgNames0 = {
            { "1x3" }, { null }, { "4x0" }, { "5x0" }, { "6x1" }, { "0x5" }, { "6x5" } };

    /**
     * Slots 0, 1 and 2 are drawn at different heights; a null slot or a short row skips that
     * layer.
     */
    private static String[][] bgNames1 = {
            { null, "1x0" }, { null, "1x0", "1x1" }, { null, "1x2" }, { "1x1" }, { null }, { null, null, "6x3" },
            { "0x0", "0x1" } };

    private static String[][] midNames = {
            { "1x5", "1x6", "1x7" }, { "1x8" }, { "3x1", "3x2" }, { "4x2", "4x3" }, { "5x2" }, { "6x4", "6x0" },
            { "6x4", "6x2", "6x0" }, { "7x0", "7x1", "7x3", "7x4" }, { "0x0" }, { "0x6" }, { "0x1" }, { "5x3", "5x3" },
            { "7x5", "7x5" } };
    
    private static String groundNames[] = { "1x4", "3x0", "4x1", "5x1", "6x3", "7x2", "0x2", "0x7", "5x4", "7x6" };

    /**
     * Each row lists, left to right, which midLayerImages entry fills each span of the map; every
     * index must be below the length of the midNames row chosen for the same level, or
     * computeTileOffsets fails.
     */
    private static int[][] tileIndexMap = { 
            { 0, 1, 2, 0, 1, 2 }, 
            { 0, 0 }, 
            { 0, 1, 0, 1, 0, 1 }, 
            { 0, 0, 0, 0, 0, 0 }, 
            { 0, 0, 0, 0, 0, 1 }, 
            { 0, 0, 1 }, 
            { 1, 0, 0 },
            { 0, 0, 0, 2, 3, 3 }, 
            { 0, 0 }, 
            { 0, 0, 1, 2 }, 
            { 0, 1 }, 
            { 0, 0, 0 } };

    /**
     * Pair n sits at indexes 2n and 2n+1; the second value of the pair becomes the minimap's map
     * height.
     */
    private static short[] stageParams = { 
         177, 128,  209, 100,  180, 128,  160, 148
    };

    public final void loadStage(int stageIndex) {
        // Every lookup below indexes stageTable with this stage and level pair.
        stage = GameCanvas.currentLevel;
        level = stageIndex;
        int step = 0;
        try {
            // Old images and offsets are dropped and System.gc requested before any new image
            // loads, so the previous stage's images can be reclaimed first; mapWidth must also
            // start at zero because computeTileOffsets adds onto it.
            mapWidth = 0;
            tileOffsets = null;
            scrollOffset = 0;
            midLayerImages = null;
            bgImages = null;
            bgLayerImages = null;
            groundImage = null;
            auxImage = null;
            extraImage = null;
            spareImagesD = null;
            spareImagesE = null;
            unusedIntsA = null;
            unusedIntsB = null;    
            System.gc();            
            step = 1;
            bgImages = new Image[bgNames0[stageTable[stage][level][0]].length];
            step = 10;
            for (int i = 0; i < bgImages.length; i++) {
                if (bgNames0[stageTable[stage][level][0]][i] != null) {
                    bgImages[i] = GraphicsUtil.loadImage("/map/" + bgNames0[stageTable[stage][level][0]][i] + ".png");
                }
            }
            step = 2;
            bgLayerImages = new Image[bgNames1[stageTable[stage][level][1]].length];
            for (int i = 0; i < bgLayerImages.length; i++) {
                if (bgNames1[stageTable[stage][level][1]][i] != null) {
                    bgLayerImages[i] = GraphicsUtil.loadImage("/map/" + bgNames1[stageTable[stage][level][1]][i] + ".png");
                }
            }
            step = 3;
            midLayerImages = new Image[midNames[stageTable[stage][level][2]].length];
            for (int i = 0; i < midLayerImages.length; i++) {
                if (midNames[stageTable[stage][level][2]][i] != null) {
                    midLayerImages[i] = GraphicsUtil.loadImage("/map/" + midNames[stageTable[stage][level][2]][i] + ".png");
                }
            }
            step = 4;
            groundImage = GraphicsUtil.loadImage("/map/" + groundNames[stageTable[stage][level][3]] + ".png");
            computeTileOffsets();
        } catch (Exception e) {
            System.out.println("load map error = " + e + step);
        }
        // Runs even when loading threw, so the minimap then scales by whatever width had been
        // reached.
        mapPixelWidth = mapWidth;
        mapPixelHeight = getStageParam1();
    }

    public static int getMapWidth() {
        return mapWidth;
    }

    /**
     * Gives each tile in the level's sequence its left x as the sum of the widths before it.
     * Example: sequence {1,0,0} with image 0 being 300 wide and image 1 being 200 wide gives
     * offsets 0, 200 and 500, and mapWidth 800.
     */
    private static void computeTileOffsets() {
        int step = 0;
        try {
            if (midLayerImages.length > 0) {
                step = 1;
                tileOffsets = new int[tileIndexMap[stageTable[stage][level][6]].length];
                for (int i = 0; i < tileOffsets.length; i++) {
                    tileOffsets[i] = mapWidth;
                    step = 4;
                    mapWidth += midLayerImages[tileIndexMap[stageTable[stage][level][6]][i]].getWidth();
                    step = 3;
                }
                System.out.println("mapLength = " + mapWidth);
            }
        } catch (Exception e) {
            System.out.println("getRandomMapError = " + e + step);
        }
    }

    /**
     * Wraps to 0 once the count passes 1000, keeping it within 0..1000.
     */
    public static void tickFrame() {
        tickCounter++;
        if (tickCounter > 1000) {
            tickCounter = 0;
        }
    }

    public final void drawMap(Graphics g) {
        int step = 0;
        try {
            g.setColor(0x000000);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (bgImages[0] != null) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                int tileW = bgImages[0].getWidth();
                // Example: with screen 240 and tile 100, 240/100+1 is 3, and 300-240=60 is under
                // one tile, so 4 tiles are drawn, enough for any offset from 0 to 99; when the
                // screen width is a multiple of the tile width no column is added.
                int cols = (GameCanvas.screenWidth / tileW) + 1;
                if ((cols * tileW) - GameCanvas.screenWidth < tileW) {
                    cols += 1;
                }
                int dx = 0;
                // This layer moves 2 pixels per frame in the direction of scrollDelta, not with
                // cameraX, and scrollOffset is held at 0 or above so the modulo below stays
                // non-negative.
                if (GameCanvas.scrollDelta > 0) {
                    dx = 2;
                } else if (GameCanvas.scrollDelta < 0) {
                    dx = -2;
                }
                scrollOffset += dx;
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                }
                int off = scrollOffset % tileW;
                for (int c = cols - 1; c >= 0; c--) {
                    // Anchor 20 is TOP | LEFT, so y is the image's top edge.
                    g.drawImage(bgImages[0], (c * tileW) - off, -GameCanvas.cameraY + yOffset, 20);
                }
            }
            step = 1;
            // The back layers have their own try, so a failure there is logged and the ground and
            // mid layer are still drawn.
            try {
                if (bgLayerImages[0] != null) {
                    int layerW = bgLayerImages[0].getWidth();
                    int cols = (GameCanvas.screenWidth / layerW) + 1;
                    if ((cols * layerW) - GameCanvas.screenWidth < layerW) {
                        cols++;
                    }
                    int off = GameCanvas.cameraX % layerW;
                    for (int c = cols - 1; c >= 0; c--) {
                        g.drawImage(bgLayerImages[0], (c * layerW) - off, -GameCanvas.cameraY + yOffset, 20);
                    }
                }
                // Rows of bgNames1 hold one to three names, so the length checks keep slots 1 and
                // 2 from indexing past short rows.
                if (bgLayerImages.length > 1 && bgLayerImages[1] != null) {
                    int layerW = bgLayerImages[1].getWidth();
                    int cols = (GameCanvas.screenWidth / layerW) + 1;
                    if ((cols * layerW) - GameCanvas.screenWidth < layerW) {
                        cols++;
                    }
                    int off = GameCanvas.cameraX % layerW;
                    for (int c = cols - 1; c >= 0; c--) {
                        g.drawImage(bgLayerImages[1], (c * layerW) - off, 44 - GameCanvas.cameraY + yOffset, 20);
                    }
                }
                if (bgLayerImages.length > 2 && bgLayerImages[2] != null) {
                    int layerW = bgLayerImages[2].getWidth();
                    int cols = (GameCanvas.screenWidth / layerW) + 1;
                    if ((cols * layerW) - GameCanvas.screenWidth < layerW) {
                        cols++;
                    }
                    int off = GameCanvas.cameraX % layerW;
                    for (int c = cols - 1; c >= 0; c--) {
                        // Anchor 36 is BOTTOM | LEFT, so this layer's bottom edge sits 142 below
                        // yOffset.
                        g.drawImage(bgLayerImages[2], (c * layerW) - off, 142 - GameCanvas.cameraY + yOffset, 36);
                    }
                }
            } catch (Exception e) {
                System.out.println("drawbacklayer error = " + e);
            }
            step = 2;
            drawGround(g);
            drawMidLayer(g);
        } catch (Exception e) {
            System.out.println("map draw error:" + e + step);
        }
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Tiles the ground with the camera and stacks rows, each groundH below the last: two rows from
     * y 142 on stage 0, three rows from y 128 otherwise.
     */
    private static void drawGround(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int groundW = groundImage.getWidth();
        int groundH = groundImage.getHeight();
        int cols = (GameCanvas.screenWidth / groundW) + 1;
        if ((cols * groundW) - GameCanvas.screenWidth < groundW) {
            cols++;
        }
        int off = GameCanvas.cameraX % groundW;
        for (int c = cols - 1; c >= 0; c--) {
            if (stage == 0) {
                g.drawImage(groundImage, (c * groundW) - off, -GameCanvas.cameraY + 142 + yOffset, 20);
                g.drawImage(groundImage, (c * groundW) - off, -GameCanvas.cameraY + 142 + groundH + yOffset, 20);
            } else if (stage == 6 && level == 3) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(groundImage, (0 * groundW) - off, -GameCanvas.cameraY + 150 + yOffset, 20);
                GraphicsUtil.drawClipped(g, 0, 0, groundW, groundH, (1 * groundW) - off, -GameCanvas.cameraY + 150 + yOffset, 1, groundImage);
            } else {
                g.drawImage(groundImage, (c * groundW) - off, -GameCanvas.cameraY + 128 + yOffset, 20);
                g.drawImage(groundImage, (c * groundW) - off, -GameCanvas.cameraY + 128 + groundH + yOffset, 20);
                g.drawImage(groundImage, (c * groundW) - off, -GameCanvas.cameraY + 128 + (groundH << 1) + yOffset, 20);
            }
        }
    }

    private static void drawMidLayer(Graphics g) {
        int step = 0;
        try {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (midLayerImages != null) {
                for (int i = 0; i < tileIndexMap[stageTable[stage][level][6]].length; i++) {
                    int tx = tileOffsets[i];
                    step = 1;
                    int tw = midLayerImages[tileIndexMap[stageTable[stage][level][6]][i]].getWidth();
                    step = 2;
                    int th = midLayerImages[tileIndexMap[stageTable[stage][level][6]][i]].getHeight();
                    step = 3;
                    int ty = 0;
                    // A tile is drawn only if its span overlaps the camera window. Example: with
                    // cameraX 250 and screen 240, a tile at x 0 that is 300 wide ends at 300, past
                    // 250, and is drawn; one starting at 500 lies beyond 490 and is skipped. Since
                    // ty is 0, the vertical test uses the tile height alone.
                    boolean visible = (tx + tw >= GameCanvas.cameraX) && (ty + th >= GameCanvas.cameraY) && (tx <= GameCanvas.cameraX + GameCanvas.screenWidth) && (ty <= GameCanvas.cameraY + GameCanvas.screenHeight);
                    if (visible) {
                        // All branches use anchor 36. Stages 0 and 5 put the bottom th below
                        // yOffset, so the tile's top meets yOffset; the default puts the bottom at
                        // 128, where drawGround starts its rows outside stage 0, so tiles stand on
                        // the ground.
                        if (stage == 0 || stage == 5) {
                            int anchor = 36;
                            g.drawImage(midLayerImages[tileIndexMap[stageTable[stage][level][6]][i]], tx - GameCanvas.cameraX, 0 - GameCanvas.cameraY + th + yOffset, anchor);
                        } else if (stage == 4 && level == 3) {
                            // A nonzero sequence entry draws a 288 by 128 region of image 0
                            // through GraphicsUtil.drawClipped instead of the image itself.
                            if (tileIndexMap[stageTable[stage][level][6]][i] != 0) {
                                GraphicsUtil.drawClipped(g, 0, 0, 288, 128, tx - GameCanvas.cameraX, 0 - GameCanvas.cameraY + yOffset, 1, midLayerImages[0]);
                            } else {
                                g.drawImage(midLayerImages[tileIndexMap[stageTable[stage][level][6]][i]], tx - GameCanvas.cameraX, 0 - GameCanvas.cameraY + 128 + yOffset, 36);
                            }
                        } else if (stage == 6 && level == 3) {
                            int anchor = 36;
                            g.drawImage(midLayerImages[tileIndexMap[stageTable[stage][level][6]][i]], tx - GameCanvas.cameraX, 0 - GameCanvas.cameraY + 160 + yOffset, anchor);
                        } else {
                            int anchor = 36;
                            g.drawImage(midLayerImages[tileIndexMap[stageTable[stage][level][6]][i]], tx - GameCanvas.cameraX, 0 - GameCanvas.cameraY + 128 + yOffset, anchor);
                        }
                        step = 4;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("drawMidLayer error = " + e + step);
        }
    }

    /**
     * Plots the player and every alive monster by scaling map coordinates into the 95 by 35 box.
     * Example: posX 350 on an 800-wide map gives 350*95/800 = 41, and offset 4 makes x 45;
     * multiplying before dividing keeps integer precision. mapPixelWidth and mapPixelHeight must
     * be nonzero, so loadStage has to have succeeded.
     */
    public static void drawMiniMap(Graphics g){
        if (stage == 6 && level == 3) {
            miniMapOffsetY = 205;
        }
        else if (stage == 1 && level == 2) {
            miniMapOffsetY = 240;
        }
        else {
            miniMapOffsetY = 230;
        }
        g.setColor(0xff0000);
        // Only points within x 4..98 and y 276..313 appear, and this clip stays set after the
        // method returns.
        g.setClip(miniMapX, miniMapY, miniMapW, miniMapH+3);
        g.setColor(0xff0000);
        g.fillRect(GameCanvas.player.posX*miniMapW/mapPixelWidth + miniMapOffsetX, GameCanvas.player.baseY*miniMapH/mapPixelHeight + miniMapOffsetY, 2, 2);
        g.setColor(0x00FFFF);
        for (int k = 0; k < GameCanvas.monsters.length; k++) {
            if (GameCanvas.monsters[k].isAlive()) {
                // Elite monsters get a wider 4 by 2 red mark, the rest a 2 by 2 cyan one.
                if(GameCanvas.monsters[k].isBoss()){
                    g.setColor(0xff0000);
                    g.fillRect(GameCanvas.monsters[k].posX*miniMapW/mapPixelWidth + miniMapOffsetX, GameCanvas.monsters[k].baseY*miniMapH/mapPixelHeight + miniMapOffsetY, 4, 2);
                }
                else{
                    g.setColor(0x00FFFF);
                    g.fillRect(GameCanvas.monsters[k].posX*miniMapW/mapPixelWidth + miniMapOffsetX, GameCanvas.monsters[k].baseY*miniMapH/mapPixelHeight + miniMapOffsetY, 2, 2);                    
                }
            }
        }
    }

    /**
     * Example: a column 5 value of 1 gives stageParams[2] = 209 here and stageParams[3] = 100 from
     * getStageParam1.
     */
    public static int getStageParam0() {
        return stageParams[stageTable[stage][level][5] << 1];
    }

    public static int getStageParam1() {
        return stageParams[(stageTable[stage][level][5] << 1) + 1];
    }
}
