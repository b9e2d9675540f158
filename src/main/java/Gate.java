import javax.microedition.lcdui.Graphics;

/**
 * Exit of a section, flagged while the hero touches it; its type is the stageIndex it leads to.
 * state -1 means inactive. setup activates the gate with state 0 and clears the flag.
 */
public class Gate extends Sprite {
    static final int[][] sectionRows = {
        {0, 1, 2},
        {0, 1, 2, 3},
        {0, 1, 2},
        {0, 1, 2, 3},
        {0, 1, 2, 3},
        {0, 1, 2, 3},
        {0, 1, 2, 3}
    };
    
    /**
     * One row per level, and each row has as many entries as the matching sectionRows row, each
     * holding {x, y, width, height, type} records. Rows of four end with an empty entry.
     */
    static final int[][][] records = {
        {{640, 160, 10, 100, 1}, {520, 160, 10, 100, 2}, {740, 160, 10, 100, -1}},
        {{760, 160, 10, 100, 1}, {950, 160, 10, 100, 2}, {850, 160, 10, 100, -1}},
        {{500, 160, 10, 100, 1}, {500, 160, 10, 100, 2}, {380, 160, 10, 100, -1}},
        {{800, 160, 10, 100, 1}, {800, 160, 10, 100, 2}, {800, 160, 10, 100, 3}, new int[0]},
        {{750, 160, 10, 100, 1}, {750, 160, 10, 100, 2}, {750, 160, 10, 100, 3}, new int[0]},
        {{640, 160, 10, 100, 1}, {805, 160, 10, 100, 2}, {805, 160, 10, 100, 3}, new int[0]},
        {{900, 160, 10, 100, 1}, {855, 160, 10, 100, 2}, {900, 160, 10, 100, 3}, new int[0]}
    };
    
    private boolean touched;
    
    /**
     * A new gate starts inactive until setup is called.
     */
    public Gate() {
        resetState();
    }
    
    public final void setup(int x, int y, int width, int height, int type) {
        state = 0;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        this.touched = false;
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
     * Marks the gate inactive so isActive returns false and drawOverlay does nothing.
     */
    public final void resetState() {
        this.touched = false;
        this.state = -1;
    }
    
    public final void setFlag(boolean touched) {
        this.touched = touched;
    }
    
    public final boolean isActive() {
        if (state != -1) {
            return true;
        }
        return false;
    }
    
    public final boolean isFlagged() {
        return touched;
    }
}
