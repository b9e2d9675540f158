/*
 * Holds one fighter's stats, motion and animation, and draws it from shared tables. loadData reads
 * three resource streams into those tables, and loadImages then builds the image cache from the
 * chosen role and Enemy.enemyInfo. Drawing and collision both resolve through the same chain. The
 * actor's type picks a group or row, animState picks a stateIndex entry, and frame picks a step in
 * the frames sequence. Each frame in frameData is a run of four-short parts that are drawn
 * relative to the camera. Call loadData before loadImages, and call both before any draw or
 * hit-box query.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actor keeps per-instance stats and position, while the frame, image and hit box tables are
 * static and shared by every actor. They are filled by loadData, dropped by unloadData, and
 * indexed by the instance's type.
 */
public class Actor extends Sprite {
    // view port bounds
    protected static int viewLeft;
    /**
     * World-space camera window copied by updateBounds; isOnScreen compares against these, so they
     * lag the camera until updateBounds is called again.
     */
    protected static int viewRight;
    protected static int viewTop;
    protected static int viewBottom;
    
    // cached images
    private static Image[] images;
    /**
     * Sized in loadImages to the largest absolute value among the negative ids in imageIds.
     */
    private static Image[] flipImages;
    
    // effect slots
    Effect bodySprite = new Effect();
    Effect effectSprite = new Effect();
    
    // animation data
    short[] frames;
    
    // direction / flip / state
    int facing;
    /**
     * flip 1 draws parts unmirrored with offsets added, flip 0 draws them mirrored, and drawActor
     * draws nothing for any other value.
     */
    int flip;
    int animState;
    
    // state queued to follow the current animation
    int pendingState;
    
    // stats
    int maxHp, hp;
    /**
     * The stat setters clamp to the maximum only, energy and mana with >= and shield with >. None
     * clamps below zero, so only damage keeps hp at or above 0.
     */
    private int maxEnergy;
    int energy;
    private int maxMana;
    int mana;
    private int shield, maxShield;
    int score;
    
    // visual helpers
    private int barLength;
    int delay;
    int deathTimer;
    int popupDelay;
    int hitTimer;
    
    // role picked on the role select screen
    static int role = 0;
    
    // flags
    private boolean finished;
    private boolean locked;
    private boolean invincible;
    
    // extra data array
    int[] extraData;
    
    int stunTimer;
    
    int x;
    /**
     * speedX's sign follows facing, not the caller's value (see setVelocity); isStopped looks only
     * at speedX.
     */
    int speedX, speedY, depthSpeed;
    int waitTimer;
    boolean enabled = true;
    private boolean paused;
    private int gravity;
    
    // property tables (loaded from streams)
    private static short[][][] imageData;
    /**
     * Indexed [group][frame number]; each frame is a flat run of parts, four shorts per part:
     * image index, signed image-data index, x offset, y offset.
     */
    private static short[][][] frameData;
    static short[][][] actorData;
    
    /**
     * Indexed [type][stateIndex entry][frame]; a negative value means the frame has no box, and
     * otherwise the value selects a row of frameRects.
     */
    private static int[][][] frameIndex;
    static int[] sizeTable = { 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 60, 50 };
    /**
     * Indexed [type][stateIndex entry], not by frame; each row is read by getHitBox as x offset, y
     * offset, width, height.
     */
    private static int[][][] hitBoxes;
    private static int[][][] frameRects;
    static int[][] table;
    /**
     * Indexed [type][animState]; a negative entry means that state has no hit box or frame
     * rectangle.
     */
    private static int[][] stateIndex;
    /**
     * Maps an actor type to the group used for both imageData and frameData.
     */
    private static int[] groupIndex;
    /**
     * Row 0 holds ids loaded for every role; other rows are indexed by enemy type in loadImages.
     * Negative ids are skipped when loading and only size flipImages.
     */
    private static int[][] imageIds;
    private static int[][] extra;
    /**
     * Rows are passed to util.loadColoredImage in consecutive pairs chosen by role.
     */
    private static int[][] imageSizes;
    
    // lookup tables
    static int[] aiType = { -1, 6, 6, 6, 0, 0, 2, 0, 6, 6, 0, 6, 1 };
    /**
     * aiType, attackTable and bulletType all have 13 entries; entry 0 of attackTable is empty.
     */
    static int[][] attackTable = { new int[0], {6, 13}, {6, 13}, {6, 13}, {6}, {6}, {8, 9}, {6, 7, 8}, {6, 13}, {6, 13}, {6, 7}, {6, 13}, {6, 8} };
    static int[] bulletType = { 0, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, 2 };
    
    // shadow and step tracking
    private int lastDraw = 0;
    /**
     * Set by computeOffset to twice the number of loop passes it made.
     */
    private int stepCount;
    
    public static void updateBounds() {
        viewLeft = GameCanvas.cameraX;
        viewRight = GameCanvas.cameraX + GameCanvas.screenWidth;
        viewTop = GameCanvas.cameraY;
        viewBottom = GameCanvas.cameraY + GameCanvas.screenHeight;
    }
    
    /**
     * A negative index keeps the current sequence; frame is not reset, so the caller must keep it
     * inside the new sequence.
     */
    public final void setFrames(short[][] frameSets, int index) {
        if (index >= 0) {
            frames = frameSets[index];
        }
    }
    
    /**
     * With toggle true flip equals facing. With toggle false, facing 1 gives flip 0 and any other
     * value gives flip 1; for example, facing 0 and facing 2 both give flip 1.
     */
    public final void setFacing(int facing, boolean toggle) {
        this.facing = facing;
        flip = facing;
        if (!toggle) {
            if (flip == 1) {
                flip = 0;
            } else {
                flip = 1;
            }
        }
    }
    
    public final void setDelay(int delay) {
        this.delay = delay;
    }
    
    /**
     * The sign of speedX comes from facing, not from velocity. For example, velocity -4 with facing
     * 1 gives speedX 4, and with facing 0 gives -4.
     */
    public final void setVelocity(int velocity, int velocityY, int velocityZ) {
        if (facing == 1) {
            speedX = Math.abs(velocity);
        } else {
            speedX = -Math.abs(velocity);
        }
        speedY = velocityY;
        depthSpeed = velocityZ;
    }
    
    /**
     * The second argument is ignored. posY is reset to 0, so the actor stands on the baseY line,
     * since drawing uses baseY + posY.
     */
    public final void setPosition(int x, int ignored, int baseY) {
        posX = x;
        posY = 0;
        this.baseY = baseY;
    }
    
    public final void setPendingState(int pendingState) {
        this.pendingState = pendingState;
    }
    
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    /**
     * Capped above at 99999 only; negative scores are kept.
     */
    public final void setScore(int score) {
        this.score = score;
        if (this.score > 99999) {
            this.score = 99999;
        }
    }
    
    public final int getScore() {
        return score;
    }
    
    public final void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }
    
    public final int getMaxHp() {
        return maxHp;
    }
    
    public final void setHp(int hp) {
        this.hp = hp;
        if (this.hp >= maxHp) {
            this.hp = maxHp;
        }
    }
    
    public final int getHp() {
        return hp;
    }
    
    public final void setMaxEnergy(int maxEnergy) {
        this.maxEnergy = maxEnergy;
    }
    
    public final int getMaxEnergy() {
        return maxEnergy;
    }
    
    public final void setEnergy(int energy) {
        this.energy = energy;
        if (this.energy >= maxEnergy) {
            this.energy = maxEnergy;
        }
    }
    
    public final int getEnergy() {
        return energy;
    }
    
    public final void setMaxMana(int maxMana) {
        this.maxMana = maxMana;
    }
    
    public final int getMaxMana() {
        return maxMana;
    }
    
    public final int getMana() {
        return mana;
    }
    
    public final void setMana(int mana) {
        this.mana = mana;
        if (this.mana >= maxMana) {
            this.mana = maxMana;
        }
    }
    
    public final int getShield() {
        return shield;
    }
    
    public final void setShield(int shield) {
        this.shield = shield;
        if (this.shield > maxShield) {
            this.shield = maxShield;
        }
    }
    
    public final int getMaxShield() {
        return maxShield;
    }
    
    public final void setMaxShield(int maxShield) {
        this.maxShield = maxShield;
    }
    
    public final void markFinished() {
        finished = true;
    }
    
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    public final void setInvincible(boolean invincible) {
        this.invincible = invincible;
    }
    
    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }
    
    public final int getGravity() {
        return gravity;
    }
    
    public static void setRole(int selected) {
        role = selected;
    }
    
    public static int getRole() {
        return role;
    }
    
    /**
     * A negative amount heals: hp 10, maxHp 20, amount -15 gives 25, which setHp caps at 20.
     * Amount 30 gives -20, which is raised to 0.
     */
    public final void damage(int amount) {
        setHp(hp - amount);
        if (hp >= maxHp) {
            setHp(maxHp);
        } else if (hp <= 0) {
            setHp(0);
        }
    }
    
    /**
     * Only a value above frames.length is pulled back, so frame can rest at frames.length; isAtEnd
     * detects that and steps it back to the last frame. For example, with 4 frames, frame goes
     * from 3 to 4 and isAtEnd resets it to 3.
     */
    protected void advanceFrame() {
        ++frame;
        if (frame > frames.length) {
            frame = frames.length - 1;
        }
    }
    
    /**
     * stage records how far a part got before an exception. Every exception is caught and printed
     * with stage, so one bad part stops the rest of the frame without stopping the caller.
     */
    protected final void drawActor(Graphics graphics) {
        int stage = 0;
        try {
            if (frame >= 0) {
                int frameNo = getCurrentFrame();
                stage = 1;
                short[] parts = getFrameData(frameNo);
                stage = 2;
                
                // length >> 2 is the number of whole four-short parts; a trailing remainder of
                // fewer than four shorts is ignored.
                for (int part = 0; part < parts.length >> 2; ++part) {
                    // Element 1 is a 1-based index whose sign is dropped in getImageData; the sign
                    // only chooses the draw direction on the next lines.
                    short[] src = getImageData(parts[(part << 2) + 1]);
                    stage = 3;
                    short dir;
                    // A positive index gives direction 0, a negative one gives 1, and zero gives
                    // -1.
                    int direction = (dir = parts[(part << 2) + 1]) > 0 ? 0 : (dir < 0 ? 1 : -1);
                    stage = 4;
                    Image image = getImage(parts[part << 2]);
                    stage = 5;
                    if (image != null) {
                        switch (flip) {
                            case 0:
                                // Mirrored placement subtracts the part's x offset and element 2
                                // of its image data from posX, so the part lands on the opposite
                                // side of posX from where flip 1 puts it.
                                GraphicsUtil.drawFrameFlipped(graphics, src,
                                    posX - GameCanvas.cameraX - parts[(part << 2) + 2] - src[2],
                                    baseY + posY - GameCanvas.cameraY + parts[(part << 2) + 3],
                                    direction, image);
                                break;
                            case 1:
                                GraphicsUtil.drawFrame(graphics, src,
                                    posX - GameCanvas.cameraX + parts[(part << 2) + 2],
                                    baseY + posY - GameCanvas.cameraY + parts[(part << 2) + 3],
                                    direction, image);
                                break;
                            default:
                                break;
                        }
                    } else {
                        System.out.println("1PIC NOT EXIST ERROR = " + parts[part << 2]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("actor  error = " + e + stage);
        }
    }
    
    /**
     * Airborne (posY < 0), the shadow's half-width barLength drops by 2 per call while rising and
     * grows by 2 while falling, but only once |posY| is no higher than at lastDraw. It is kept
     * between 10 and maxLength. On the ground it is drawn maxLength wide, and barLength is reset
     * so the next jump starts full. For example, with maxLength 30, a rise goes 30, 28 and on down
     * to 10.
     */
    protected final void drawShadow(Graphics graphics, int maxLength) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        if (posY < 0) {
            if (speedY > 0) {
                if (Math.abs(posY) <= Math.abs(lastDraw)) {
                    barLength += 2;
                }
            } else {
                barLength -= 2;
            }
            // lastDraw is updated only while the width is above the floor of 10, so it keeps the
            // height at which shrinking hit that floor.
            if (barLength < 10) {
                barLength = 10;
            } else {
                lastDraw = posY;
            }
            if (barLength > maxLength) {
                barLength = maxLength;
            }
            graphics.fillArc(posX - GameCanvas.cameraX - barLength, baseY - 3 - GameCanvas.cameraY,
                barLength << 1, 5, 0, 360);
        } else {
            barLength = maxLength;
            graphics.fillArc(posX - maxLength / 2 - GameCanvas.cameraX, baseY - 3 - GameCanvas.cameraY,
                maxLength, 6, 0, 360);
        }
    }
    
    /**
     * Has a side effect: when it reports the end, it also clamps frame to the last index so
     * getCurrentFrame stays in range.
     */
    public final boolean isAtEnd() {
        if (frame >= frames.length) {
            frame = frames.length - 1;
            return true;
        }
        return false;
    }
    
    /**
     * Requires loadData; type, i and frame must all be in range of frameIndex.
     */
    private int lookupIndex(int i) {
        return frameIndex[type][i][frame];
    }
    
    public final boolean isStopped() {
        if (speedX == 0) {
            return true;
        }
        return false;
    }
    
    public final boolean isPaused() {
        return paused;
    }
    
    public final boolean isFinished() {
        return finished;
    }
    
    public final boolean isLocked() {
        return locked;
    }
    
    public final boolean isInvincible() {
        return invincible;
    }
    
    /**
     * Horizontally the test uses half the width around posX; vertically it allows a full height
     * above and below baseY + posY.
     */
    public final boolean isOnScreen() {
        if (posX + (width >> 1) < viewLeft) {
            return false;
        }
        if (posX - (width >> 1) > viewRight) {
            return false;
        }
        if (posY + baseY + height < viewTop) {
            return false;
        }
        if (posY + baseY - height > viewBottom) {
            return false;
        }
        return true;
    }
    
    /**
     * Only animState == 2 counts as not alive.
     */
    public boolean isAlive() {
        if (animState != 2) {
            return true;
        }
        return false;
    }
    
    public final void setExtraData(int[] extraData) {
        this.extraData = extraData;
    }
    
    /**
     * Returns world coordinates {x, y, width, height, baseY}, or null when the state has no entry
     * or the current frame's frameIndex value is negative. With posX 100 and box {5, -40, 20, 30},
     * flip 1 gives x 105 and flip 0 gives 100 - 20 - 5 = 75, so the box spans 75..95 instead of
     * 105..125.
     */
    public int[] getHitBox() {
        int i;
        if ((i = stateIndex[type][animState]) < 0) {
            return null;
        }
        if (lookupIndex(i) < 0) {
            return null;
        }
        int[] box = hitBoxes[type][i];
        if (flip == 1) {
            return new int[] { posX + box[0], baseY + posY + box[1], box[2], box[3], baseY };
        }
        return new int[] { posX - box[2] - box[0], baseY + posY + box[1], box[2], box[3], baseY };
    }
    
    /**
     * Box centred on posX whose bottom edge is at baseY + posY.
     */
    public final int[] getBounds() {
        int[] bounds = new int[5];
        bounds[0] = posX - (width >> 1);
        bounds[1] = baseY + posY - height;
        bounds[2] = width;
        bounds[3] = height;
        bounds[4] = baseY;
        return bounds;
    }
    
    /**
     * Layout: 0-2 are posX, posY and baseY; 3 is flip; 4-7 are the current frame rectangle from
     * frameRects, with mana added to element 4; a state without an entry leaves 4-7 at 0.
     */
    public final int[] getFrameInfo() {
        int[] info = new int[8];
        int stateIdx = stateIndex[type][animState];
        info[0] = posX;
        info[1] = posY;
        info[2] = baseY;
        info[3] = flip;
        if (stateIdx < 0) {
            info[4] = 0;
        } else {
            // frameIdx picks the frameRects row for the current frame of this state.
            int frameIdx = lookupIndex(stateIdx);
            info[4] = frameRects[type][frameIdx][0] + mana;
            info[5] = frameRects[type][frameIdx][1];
            info[6] = frameRects[type][frameIdx][2];
            info[7] = frameRects[type][frameIdx][3];
        }
        return info;
    }
    
    /**
     * Adds step, then 2*step and so on to a running sum until the sum reaches target, and returns
     * the last increment negated. For step 2 and target 10 the sums are 2, 6 and 12, so it returns
     * -6 with stepCount 6. A target of 0 or less returns 0.
     */
    protected final int computeOffset(int step, int target) {
        int sum = 0;
        int offset = 0;
        stepCount = 0;
        while (sum < target) {
            offset += step;
            sum += offset;
            stepCount += 2;
        }
        return -offset;
    }
    
    /**
     * Maps the current animation step to a frame number in frameData.
     */
    public int getCurrentFrame() {
        return this.frames[this.frame];
    }
    
    /**
     * type selects a group through groupIndex, and actors in the same group share frame and
     * image data.
     */
    public short[] getFrameData(int i) {
        int group = groupIndex[type];
        return frameData[group][i];
    }
    
    public short[] getImageData(int i) {
        int group = groupIndex[type];
        // The index is 1-based and signed, so -3 and 3 both read entry 2.
        return imageData[group][Math.abs(i) - 1];
    }
    
    public Image getImage(int i) {
        return images[i];
    }
    
    /**
     * Each table is stored with a count first, then per level a length followed by its values. The
     * first two streams and actorData hold shorts, and every table after actorData holds ints. The
     * order of reads from the actor stream is the file format, so reordering these blocks misreads
     * everything after the change. An IOException propagates and leaves earlier tables assigned.
     */
    public static void loadData() throws IOException {
        DataInputStream in;
        
        // image data
        imageData = new short[(in = new DataInputStream(Runtime.getRuntime().getClass()
            .getResourceAsStream("/res/data/actorImage"))).readInt()][][];
        for (int i = 0; i < imageData.length; ++i) {
            imageData[i] = new short[in.readInt()][];
            for (int j = 0; j < imageData[i].length; ++j) {
                imageData[i][j] = new short[in.readInt()];
                for (int k = 0; k < imageData[i][j].length; ++k) {
                    imageData[i][j][k] = in.readShort();
                }
            }
        }
        in.close();
        
        // frame data
        DataInputStream frameIn;
        frameData = new short[(frameIn = new DataInputStream(Runtime.getRuntime().getClass()
            .getResourceAsStream("/res/data/actorframe"))).readInt()][][];
        for (int i = 0; i < frameData.length; ++i) {
            frameData[i] = new short[frameIn.readInt()][];
            for (int j = 0; j < frameData[i].length; ++j) {
                frameData[i][j] = new short[frameIn.readInt()];
                for (int k = 0; k < frameData[i][j].length; ++k) {
                    frameData[i][j][k] = frameIn.readShort();
                }
            }
        }
        frameIn.close();
        
        // actor data
        DataInputStream dataIn;
        actorData = new short[(dataIn = new DataInputStream(Runtime.getRuntime().getClass()
            .getResourceAsStream("/res/data/actor"))).readInt()][][];
        for (int i = 0; i < actorData.length; ++i) {
            actorData[i] = new short[dataIn.readInt()][];
            for (int j = 0; j < actorData[i].length; ++j) {
                actorData[i][j] = new short[dataIn.readInt()];
                for (int k = 0; k < actorData[i][j].length; ++k) {
                    actorData[i][j][k] = dataIn.readShort();
                }
            }
        }
        
        // frameIndex, hitBoxes, frameRects, table, stateIndex, groupIndex, imageIds, extra and
        // imageSizes follow actorData in the same stream, in that order.
        frameIndex = new int[dataIn.readInt()][][];
        for (int i = 0; i < frameIndex.length; ++i) {
            frameIndex[i] = new int[dataIn.readInt()][];
            for (int j = 0; j < frameIndex[i].length; ++j) {
                frameIndex[i][j] = new int[dataIn.readInt()];
                for (int k = 0; k < frameIndex[i][j].length; ++k) {
                    frameIndex[i][j][k] = dataIn.readInt();
                }
            }
        }
        
        hitBoxes = new int[dataIn.readInt()][][];
        for (int i = 0; i < hitBoxes.length; ++i) {
            hitBoxes[i] = new int[dataIn.readInt()][];
            for (int j = 0; j < hitBoxes[i].length; ++j) {
                hitBoxes[i][j] = new int[dataIn.readInt()];
                for (int k = 0; k < hitBoxes[i][j].length; ++k) {
                    hitBoxes[i][j][k] = dataIn.readInt();
                }
            }
        }
        
        frameRects = new int[dataIn.readInt()][][];
        for (int i = 0; i < frameRects.length; ++i) {
            frameRects[i] = new int[dataIn.readInt()][];
            for (int j = 0; j < frameRects[i].length; ++j) {
                frameRects[i][j] = new int[dataIn.readInt()];
                for (int k = 0; k < frameRects[i][j].length; ++k) {
                    frameRects[i][j][k] = dataIn.readInt();
                }
            }
        }
        
        table = new int[dataIn.readInt()][];
        for (int i = 0; i < table.length; ++i) {
            table[i] = new int[dataIn.readInt()];
            for (int j = 0; j < table[i].length; ++j) {
                table[i][j] = dataIn.readInt();
            }
        }
        
        stateIndex = new int[dataIn.readInt()][];
        for (int i = 0; i < stateIndex.length; ++i) {
            stateIndex[i] = new int[dataIn.readInt()];
            for (int j = 0; j < stateIndex[i].length; ++j) {
                stateIndex[i][j] = dataIn.readInt();
            }
        }
        
        groupIndex = new int[dataIn.readInt()];
        for (int i = 0; i < groupIndex.length; ++i) {
            groupIndex[i] = dataIn.readInt();
        }
        
        imageIds = new int[dataIn.readInt()][];
        for (int i = 0; i < imageIds.length; ++i) {
            imageIds[i] = new int[dataIn.readInt()];
            for (int j = 0; j < imageIds[i].length; ++j) {
                imageIds[i][j] = dataIn.readInt();
            }
        }
        
        extra = new int[dataIn.readInt()][];
        for (int i = 0; i < extra.length; ++i) {
            extra[i] = new int[dataIn.readInt()];
            for (int j = 0; j < extra[i].length; ++j) {
                extra[i][j] = dataIn.readInt();
            }
        }
        
        imageSizes = new int[dataIn.readInt()][];
        for (int i = 0; i < imageSizes.length; ++i) {
            imageSizes[i] = new int[dataIn.readInt()];
            for (int j = 0; j < imageSizes[i].length; ++j) {
                imageSizes[i][j] = dataIn.readInt();
            }
        }
        
        dataIn.close();
    }
    
    /**
     * Drops every table and clears each cached image slot but keeps the images array itself.
     * loadData and loadImages must both run again before drawing.
     */
    public static void unloadData() {
        imageData = null;
        frameData = null;
        actorData = null;
        frameIndex = null;
        hitBoxes = null;
        frameRects = null;
        table = null;
        stateIndex = null;
        groupIndex = null;
        imageIds = null;
        extra = null;
        imageSizes = null;
        if (images != null) {
            for (int i = 0; i < images.length; ++i) {
                if (images[i] != null) {
                    images[i] = null;
                }
            }
        }
    }
    
    /**
     * Requires loadData and Enemy.enemyInfo first. Row 0 of imageIds is always loaded. Roles 0
     * and 1 pass different imageSizes rows to loadColoredImage (role 0 uses 0/1, 4/5 and 8/9; role 1
     * uses 2/3, 6/7 and 10/11). Other ids and roles load unscaled.
     */
    public static void loadImages() {
        // First pass sizes the caches. For example, ids {3, -7, 12} give images of length 13 and
        // flipImages of length 7.
        int maxId = 0;
        int maxFlipId = 0;
        
        for (int row = 0; row < imageIds.length; ++row) {
            for (int cell = 0; cell < imageIds[row].length; ++cell) {
                int imageId;
                if ((imageId = imageIds[row][cell]) > maxId) {
                    maxId = imageId;
                }
                int absId;
                if (imageId < 0 && (absId = Math.abs(imageIds[row][cell])) > maxFlipId) {
                    maxFlipId = absId;
                }
            }
        }
        
        images = new Image[maxId + 1];
        flipImages = new Image[maxFlipId];
        
        // Only row 0 is tinted by role. Role 0 and role 1 pass different imageSizes pairs for the
        // same ids, and any other role loads these images unchanged.
        for (int col = 0; col < imageIds[0].length; ++col) {
            int id = imageIds[0][col];
            if (role == 0) {
                switch (id) {
                    case 0:
                    case 3:
                    case 5:
                        images[id] = util.loadColoredImage("/res/actor/A" + id + ".png", imageSizes[0], imageSizes[1]);
                        break;
                    case 7:
                        images[id] = util.loadColoredImage("/res/actor/A" + id + ".png", imageSizes[8], imageSizes[9]);
                        break;
                    case 8:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        images[id] = util.loadColoredImage("/res/actor/A" + id + ".png", imageSizes[4], imageSizes[5]);
                        break;
                    default:
                        images[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
                        break;
                }
            } else if (role == 1) {
                switch (id) {
                    case 0:
                    case 3:
                    case 5:
                        images[id] = util.loadColoredImage("/res/actor/A" + id + ".png", imageSizes[2], imageSizes[3]);
                        break;
                    case 7:
                        images[id] = util.loadColoredImage("/res/actor/A" + id + ".png", imageSizes[10], imageSizes[11]);
                        break;
                    case 8:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        images[id] = util.loadColoredImage("/res/actor/A" + id + ".png", imageSizes[6], imageSizes[7]);
                        break;
                    default:
                        images[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
                        break;
                }
            } else {
                images[id] = GraphicsUtil.loadImage("/actor/A" + id + ".png");
            }
        }
        
        // enemyInfo is flat with skipCount shorts per enemy, and the first short is the enemy's
        // type. Integer division ignores a trailing partial record.
        for (int k = 0; k < Enemy.enemyInfo.length / Enemy.skipCount; ++k) {
            short type = Enemy.enemyInfo[k * Enemy.skipCount];
            for (int slot = 0; slot < imageIds[type].length; ++slot) {
                int imageId;
                // Negative ids are skipped, and the null check keeps an id shared with row 0 or an
                // earlier enemy from loading twice, so role-tinted images are not replaced.
                if ((imageId = imageIds[type][slot]) >= 0 && images[imageId] == null) {
                    images[imageId] = GraphicsUtil.loadImage("/actor/A" + imageId + ".png");
                }
            }
        }
    }
}
