import javax.microedition.lcdui.Graphics;

/**
 * state -1 means inactive. setup activates the effect with state 0 and clears the flag.
 */
public class Effect2 extends Sprite {
    static final int[][] frameCounts = {
        {0, 1, 2},
        {0, 1, 2, 3},
        {0, 1, 2},
        {0, 1, 2, 3},
        {0, 1, 2, 3},
        {0, 1, 2, 3},
        {0, 1, 2, 3}
    };
    
    /**
     * One row per type, and each row has as many entries as the matching frameCounts row. Rows of
     * four end with an empty entry.
     */
    static final int[][][] frameDefs = {
        {{640, 160, 10, 100, 1}, {520, 160, 10, 100, 2}, {740, 160, 10, 100, -1}},
        {{760, 160, 10, 100, 1}, {950, 160, 10, 100, 2}, {850, 160, 10, 100, -1}},
        {{500, 160, 10, 100, 1}, {500, 160, 10, 100, 2}, {380, 160, 10, 100, -1}},
        {{800, 160, 10, 100, 1}, {800, 160, 10, 100, 2}, {800, 160, 10, 100, 3}, new int[0]},
        {{750, 160, 10, 100, 1}, {750, 160, 10, 100, 2}, {750, 160, 10, 100, 3}, new int[0]},
        {{640, 160, 10, 100, 1}, {805, 160, 10, 100, 2}, {805, 160, 10, 100, 3}, new int[0]},
        {{900, 160, 10, 100, 1}, {855, 160, 10, 100, 2}, {900, 160, 10, 100, 3}, new int[0]}
    };
    
    private boolean flag2;
    
    /**
     * A new effect starts inactive until setup is called.
     */
    public Effect2() {
        resetState();
    }
    
    public final void setup(int x, int y, int width, int height, int type) {
        state = 0;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        this.flag2 = false;
        this.type = type;
    }
    
    public final void drawOverlay(Graphics graphics) {
        if (isActive()) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16773120);
        }
    }
    
    public final int[] getRect() {
        return new int[] { posX, posY, width, height };
    }
    
    /**
     * Marks the effect inactive so isActive returns false and drawOverlay does nothing.
     */
    public final void resetState() {
        boolean value = false;
        Effect2 self = this;
        this.flag2 = value;
        this.state = -1;
    }
    
    public final void setFlag(boolean flag2) {
        this.flag2 = flag2;
    }
    
    public final boolean isActive() {
        if (state != -1) {
            return true;
        }
        return false;
    }
    
    public final boolean isFlagged() {
        return flag2;
    }
}
