/*
 * Pooled trap sprites driven by per-type tables that loadData reads from one binary resource, plus
 * three images. setup places an instance and calls setAnim, which selects a state's step list and,
 * when a type 1 trap becomes inactive, spawns a pickup. update moves types 0 and 1 in state 1 and
 * counts down type 2 in state 3, while draw renders a ground ellipse and the current animation
 * step, then advances and holds on the last step. Reaching that hold in state 1 makes draw call
 * setAnim(-1), so a moving type 0 or 1 trap only ends if it is drawn.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled trap sprite. A state of -1 marks the slot as free, and the type indexes
 * every per-type table below.
 */
public class Trap extends Sprite {

    /**
     * Indexed by type, then by a one-based frame number minus one.
     */
    private static short frameData[][][] = null;
    /**
     * Each animation holds four shorts per piece: image index, signed frame number, x offset and y
     * offset.
     */
    private static short animData[][][] = null;
    /**
     * Indexed by type and state; each step holds an animation index.
     */
    private static short stepData[][][] = null;
    private static int boxes[][] = null;
    private static int pointTable[][] = null;
    static int indexTable[] = null;
    public static int rectTable[][] = null;
    public static int paths[][][] = null;
    /**
     * setup sets 1, which selects the unmirrored drawing branch.
     */
    private int direction;
    /**
     * velocityX is added to posX on the same updates that add accel to posY.
     */
    int velocityX, accel;
    private int lifetime;
    /**
     * Filled from /trap/T0.png to /trap/T2.png.
     */
    private static javax.microedition.lcdui.Image images[] = new javax.microedition.lcdui.Image[3];
    /**
     * Left unchanged when the state becomes -1, since setAnim only replaces it for a real state.
     */
    private short sequence[];

    public Trap() {
        state = -1;
    }

    /**
     * Stores the slot and the type, then selects animation state 0. The
     * lifetime of 100 is only counted down by type 2 in state 3. The accel of 4 is added to posY
     * on every update while types 0 and 1 are in state 1.
     */
    public final void setup(int slot, int type, int unused, int x, int y, int z, int unusedExtra) {
        direction = 1;
        this.slot = slot;
        this.type = type;
        state = 0;
        posX = x;
        posY = y;
        baseY = z;
        frame = 0;
        lifetime = 100;
        accel = 4;
        setAnim(state);
    }

    /**
     * Restarts at step 0; the new state, unless -1, must exist in stepData for this type or the
     * lookup throws.
     */
    public final void setAnim(int i) {
        frame = 0;
        state = i;
        if (state != -1) {
            sequence = stepData[type][state];
        }
        switch (type) {
            case 1:

                // Freeing a type 1 trap drops a pickup at its position only when a pickup slot is
                // free.
                if (state == -1) {
                    if (GameCanvas.pickups != null) {
                        // The pick is by index into four entries, so kind 0 holds two of the four
                        // entries and kinds 1 and 4 one each.
                        int r[] = {0, 1, 0, 4};
                        int j;
                        j = GameCanvas.findFreeSlot(GameCanvas.pickups);
                        if (j != -1) {
                            final int ra = r[GraphicsUtil.randomInt(r.length)];
                            GameCanvas.pickups[j].spawn(j, ra, posX, posY, baseY);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Movement runs every update regardless of the animation, which only advances in draw.
     */
    public final void update() {
        switch (type) {
            case 0:
            case 1:
                if (state == 1) {
                    posY += accel;
                    posX += velocityX;
                    baseY = baseY + 0;
                }
                break;
            case 2:
                if (state == 3) {
                    // With the 100 from setup, the hundredth update in state 3 reaches 0 and frees
                    // the slot.
                    lifetime--;
                    if (lifetime <= 0) {
                        lifetime = 0;
                        // State is set directly rather than through setAnim, so the step list
                        // stays as it was.
                        state = -1;
                    }
                }
                break;
        }
    }

    public final void draw(final Graphics g) {
        if (state == -1) {
            return;
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        // The 20 by 6 ellipse is centred on posX and baseY, so it stays on the ground as posY
        // moves the sprite: posX 100 with camera 0 spans x 90 to 110.
        g.fillArc(posX - 10 - GameCanvas.cameraX, baseY - 3 - GameCanvas.cameraY, 20, 6, 0, 360);
        g.setColor(0xFFFF);
        final int[] b = getBounds();
        {
            if (frame >= 0) {
                final int currentFrame = currentFrame();
                final short[] frameSet = animData[type][currentFrame];
                for (int i = 0; i < frameSet.length >> 2; ++i) {
                    final short[] frame = frameData[type][Math.abs(frameSet[(i << 2) + 1]) - 1];
                    // Positive frame numbers draw with flip 0, negative with flip 1; the absolute
                    // value minus one picks the frame record.
                    final int flipDirection = (frameSet[(i << 2) + 1] > 0 ? 0 : (frameSet[(i << 2) + 1] < 0 ? 1 : -1));
                    final int imageId = frameSet[(i << 2)];
                    final Image frameImage = images[imageId];
                    if (frameImage == null) {
                        System.out.println("6PIC NOT EXIST ERROR = " + frameSet[(i << 2)]);
                        continue;
                    }
                    switch (direction) {
                        case 0:
                            // Mirrored placement subtracts both the piece offset and entry 2 of
                            // the frame record from the screen x.
                            GraphicsUtil.drawFrameFlipped(g, frame, posX - GameCanvas.cameraX - frameSet[(i << 2) + 2] - frame[2],
                                    baseY + posY - GameCanvas.cameraY + frameSet[(i << 2) + 3], flipDirection, frameImage);
                            break;
                        case 1:
                            GraphicsUtil.drawFrame(g, frame, posX - GameCanvas.cameraX + frameSet[(i << 2) + 2],
                                    baseY + posY - GameCanvas.cameraY + frameSet[(i << 2) + 3], flipDirection, frameImage);
                            break;
                    }
                }
            }
            frame++;
            boolean animationFinished = false;
            // The step holds on the last entry instead of looping: with four steps, drawing step 3
            // moves frame to 4, which is clamped back to 3 and marks the animation finished on
            // that same call.
            if (frame >= this.sequence.length) {
                frame = sequence.length - 1;
                animationFinished = true;
            }
            if (animationFinished) {
                // Only a type 0 or 1 trap in state 1 ends here; every other case keeps redrawing
                // the last step.
                if (type == 0 || type == 1) {
                    if (state == 1) {
                        setAnim(-1);
                    }
                }
            }
        }


    }

    public final int currentFrame() {
        return sequence[frame];
    }

    /**
     * Box offsets are added to posX and to baseY plus posY, the other two box values are copied,
     * and baseY comes last.
     */
    public final int[] getBounds() {
        final int tableIndex = type;
        final int[] table = boxes[tableIndex];
        return new int[]{posX + table[0], baseY + posY + table[1], table[2], table[3], baseY};
    }

    public final boolean isActive() {
        if (state != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads eight tables in this fixed order from big-endian counts and values, so the resource
     * must match it exactly; the error message reports no progress stage.
     */
    public static void loadData() {
        try {
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/trap"));
            frameData = new short[dis.readInt()][][];
            for (int i = 0; i < frameData.length; ++i) {
                frameData[i] = new short[dis.readInt()][];
                for (int j = 0; j < frameData[i].length; ++j) {
                    frameData[i][j] = new short[dis.readInt()];
                    for (int k = 0; k < frameData[i][j].length; ++k) {
                        frameData[i][j][k] = dis.readShort();
                    }
                }
            }
            animData = new short[dis.readInt()][][];
            for (int i = 0; i < animData.length; ++i) {
                animData[i] = new short[dis.readInt()][];
                for (int j = 0; j < animData[i].length; ++j) {
                    animData[i][j] = new short[dis.readInt()];
                    for (int k = 0; k < animData[i][j].length; ++k) {
                        animData[i][j][k] = dis.readShort();
                    }
                }
            }
            stepData = new short[dis.readInt()][][];
            for (int i = 0; i < stepData.length; ++i) {
                stepData[i] = new short[dis.readInt()][];
                for (int j = 0; j < stepData[i].length; ++j) {
                    stepData[i][j] = new short[dis.readInt()];
                    for (int k = 0; k < stepData[i][j].length; ++k) {
                        stepData[i][j][k] = dis.readShort();
                    }
                }
            }
            boxes = new int[dis.readInt()][];
            for (int i = 0; i < boxes.length; ++i) {
                boxes[i] = new int[dis.readInt()];
                for (int j = 0; j < boxes[i].length; ++j) {
                    boxes[i][j] = dis.readInt();
                }
            }
            pointTable = new int[dis.readInt()][];
            for (int i = 0; i < pointTable.length; ++i) {
                pointTable[i] = new int[dis.readInt()];
                for (int j = 0; j < pointTable[i].length; ++j) {
                    pointTable[i][j] = dis.readInt();
                }
            }
            indexTable = new int[dis.readInt()];
            for (int i = 0; i < indexTable.length; ++i) {
                indexTable[i] = dis.readInt();
            }
            rectTable = new int[dis.readInt()][];
            for (int i = 0; i < rectTable.length; ++i) {
                rectTable[i] = new int[dis.readInt()];
                for (int j = 0; j < rectTable[i].length; ++j) {
                    rectTable[i][j] = dis.readInt();
                }
            }
            paths = new int[dis.readInt()][][];
            for (int i = 0; i < paths.length; ++i) {
                paths[i] = new int[dis.readInt()][];
                for (int j = 0; j < paths[i].length; ++j) {
                    paths[i][j] = new int[dis.readInt()];
                    for (int k = 0; k < paths[i][j].length; ++k) {
                        paths[i][j][k] = dis.readInt();
                    }
                }
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("load_Trap_Data_error" + e);
        }
        // Images load even when the table read failed.
        for (int i = 0; i < images.length; i++) {
            images[i] = GraphicsUtil.loadImage("/trap/T" + i + ".png");
        }
    }
}
