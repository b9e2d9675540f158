/*
 * Pooled, animated building sprites drawn from per-type tables that loadData fills from one binary
 * resource, plus seventeen images. setup places an instance and selects animation state 0, after
 * which each draw call renders the current step relative to the camera and advances one step,
 * looping back to the start. getBounds turns the per-type box into a world rectangle, and a state
 * of -1 makes draw do nothing and isActive return false. loadData must have run before setup,
 * since setup reads stepData and draw reads the frame and animation tables.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Building extends Sprite {

    /**
     * Indexed by type, then by a one-based frame number minus one; entry 2 of a record is also
     * subtracted when a piece is drawn mirrored.
     */
    private static short frameData[][][] = null;
    /**
     * Indexed by type and animation index; each animation holds four shorts per piece: image
     * index, signed frame number, x offset and y offset.
     */
    private static short animData[][][] = null;
    private static short stepData[][][] = null;
    private static int boxes[][] = null;
    private static int indexTable[] = null;
    public static int paths[][][] = null;
    private static int extraTable[][][] = null;
    /**
     * Only 0 (mirrored) and 1 (as stored) reach a draw call; any other value skips every piece.
     */
    private int direction = 1;
    private static Image images[] = new Image[17];
    /**
     * Step list of the current state, each entry an animation index.
     */
    private short sequence[];

    public Building() {
        state = -1;
    }

    /**
     * z goes into baseY, which draw and getBounds add to posY; state 0 at step 0 makes drawing
     * start from the first entry of that state's list.
     */
    public final void setup(final int slot, final int type, final int dir, final int unused, final int x, final int y, final int z, final int unusedExtra) {
        this.slot = slot;
        this.type = type;
        direction = dir;
        state = 0;
        posX = x;
        posY = y;
        baseY = z;
        frame = 0;
        frame = 0;
        state = 0;
        if (state != -1) {
            sequence = stepData[type][state];
        }
    }

    public final void draw(final Graphics g) {
        if (state == -1) {
            return;
        }
        {
            if (frame >= 0) {
                // Each piece of the animation is read at offset i*4 of frameSet, so a 12-short
                // animation draws three pieces.
                final int currentFrame = sequence[frame];
                final short[] frameSet = animData[type][currentFrame];
                for (int i = 0; i < frameSet.length >> 2; ++i) {
                    final short[] frame = frameData[type][Math.abs(frameSet[(i << 2) + 1]) - 1];
                    // A positive frame number draws with flip 0 and a negative one with flip 1;
                    // its absolute value minus one picks the frame record.
                    final int flipDirection = (frameSet[(i << 2) + 1] > 0 ? 0 : (frameSet[(i << 2) + 1] < 0 ? 1 : -1));
                    final int imageId = frameSet[(i << 2)];
                    final Image frameImage = images[imageId];
                    if (frameImage == null) {
                        System.out.println("2PIC NOT EXIST ERROR = " + frameSet[(i << 2)]);
                        continue;
                    }
                    switch (direction) {
                        case 0:
                            // Mirroring puts the piece on the other side of posX: with posX 100,
                            // camera 20, offset 5 and entry 2 of 30, x is 45, against 85 when
                            // drawn as stored.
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
            // The step advances once per draw, so animation speed follows the draw rate; past the
            // end it wraps, so a three-step list plays 0, 1, 2, 0.
            frame++;
            if (frame >= sequence.length) {
                frame = 0;
            }
            // Drawing after this call covers the whole screen, whatever clip the frame drawing
            // left.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            final int[] b = getBounds();
        }




    }

    /**
     * posX 50, posY 10, baseY 100 and box {-20, -40, 40, 40} give {30, 70, 40, 40, 100}: offsets
     * are added, the other two box values are copied, and baseY is appended.
     */
    public final int[] getBounds() {
        final int tableIndex = type;
        final int[] table = boxes[tableIndex];
        return new int[]{posX + table[0], baseY + posY + table[1],
                    table[2], table[3], baseY};
    }

    public final boolean isActive() {
        if (state != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tables are read in this fixed order as big-endian counts followed by values, so the resource
     * must match it exactly; a missing resource makes the first read throw.
     */
    public static void loadData() {
        // step records how far loading got, reported on error
        int step = 0;
        try {
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/build"));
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
            step = 1;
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
            step = 2;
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
            step = 3;
            boxes = new int[dis.readInt()][];
            for (int i = 0; i < boxes.length; ++i) {
                boxes[i] = new int[dis.readInt()];
                for (int j = 0; j < boxes[i].length; ++j) {
                    boxes[i][j] = dis.readInt();
                }
            }
            step = 4;
            step = 5;
            indexTable = new int[dis.readInt()];
            for (int i = 0; i < indexTable.length; ++i) {
                indexTable[i] = dis.readInt();
            }
            step = 6;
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
            extraTable = new int[dis.readInt()][][];
            for (int i = 0; i < extraTable.length; ++i) {
                extraTable[i] = new int[dis.readInt()][];
                for (int j = 0; j < extraTable[i].length; ++j) {
                    extraTable[i][j] = new int[dis.readInt()];
                    for (int k = 0; k < extraTable[i][j].length; ++k) {
                        extraTable[i][j][k] = dis.readInt();
                    }
                }
            }
            step = 7;
            dis.close();
        } catch (Exception e) {
            // Tables read before the failure stay filled and later ones keep their earlier values;
            // step in the message shows which stage was reached.
            System.out.println("load_Build_Data_error" + e + step);
        }
        // Images load even when the table read failed.
        for (int i = 0; i < images.length; i++) {
            images[i] = GraphicsUtil.loadImage("/build/" + i + ".png");
        }
    }

}
