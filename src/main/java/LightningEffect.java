/*
 * Draws a short-lived lightning storm: start arms it for 50 frames, and each render call while
 * armed may flash the screen grey and may build and draw a fresh bolt. A bolt is three polylines,
 * one pixel per row, held in leftLine, rightLine and centerLine and indexed by screen row, where
 * -1 marks a row with nothing to draw. render must be called once per frame, since that is what
 * counts lifetime down.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class LightningEffect {
    private int screenWidth;
    private int screenHeight;
    private static Random random = new Random();
    private int[] leftLine;
    private int[] rightLine;
    private int[] centerLine;
    private boolean active;
    private int lifetime;

    final void start() {
        active = true;
        lifetime = 50;
    }

    final void render(Graphics g) {
        if (active) {
            // The clip and flash use the size saved at the last bolt build; a fresh object holds 0
            // for both until its first bolt.
            g.setClip(0, 0, screenWidth, screenHeight);
            // abs of nextInt() % 100 is 0..99, so a flash happens with 12% chance, in a grey from
            // 192 to 255 (0..63 plus 192).
            int flickerCheck = Math.abs(random.nextInt() % 100);
            if (flickerCheck < 12) {
                int flickerGray = (Math.abs(random.nextInt() % 64) + 192);
                g.setColor(flickerGray, flickerGray, flickerGray);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            int lightningCheck = Math.abs(random.nextInt() % 100);
            // Half the frames rebuild the bolt from scratch using the current GameCanvas screen
            // size.
            if (lightningCheck < 50) {
                screenWidth = GameCanvas.screenWidth;
                screenHeight = GameCanvas.screenHeight;
                leftLine = new int[screenHeight];
                rightLine = new int[screenHeight];
                centerLine = new int[screenHeight];
                leftLine[0] = Math.abs(random.nextInt() % screenWidth);
                rightLine[0] = leftLine[0];
                centerLine[0] = leftLine[0];
                // Branch starts lie in rows 2 to height-1, so the branch loops' read of lineIdx -
                // 2 stays in range; each branch ends at most about half the screen height below
                // its start.
                int rightBranchStart = Math.abs(random.nextInt() % (screenHeight - 2)) + 2;
                int centerBranchStart = (Math.abs(random.nextInt() % (screenHeight - 2)) + 2);
                int rightBranchEnd = (rightBranchStart + (Math.abs(random.nextInt() % screenHeight) >> 1)) + 1;
                int centerBranchEnd = (centerBranchStart + (Math.abs(random.nextInt() % screenHeight) >> 1)) + 1;
                int lineIdx = 1;
                while (lineIdx < screenHeight) {
                    // The trunk steps one pixel per row: +1 when the 0..9 draw is above 5 (40%),
                    // else -1 (60%), so it tends to drift left.
                    leftLine[lineIdx] = leftLine[lineIdx - 1] + (Math.abs(random.nextInt() % 10) > 5 ? 1 : -1);
                    rightLine[lineIdx] = -1;
                    centerLine[lineIdx] = -1;
                    lineIdx++;
                }
                // A branch starts on the trunk's x at its start row. The row above still holds -1,
                // so while the trunk x there is -1 or more the first step takes the else path;
                // after that values never decrease, and the branch runs straight or right,
                // stepping +1 on 60% of rows.
                rightLine[rightBranchStart] = leftLine[rightBranchStart];
                lineIdx = rightBranchStart + 1;
                while (lineIdx < screenHeight) {
                    if (rightLine[lineIdx - 2] > rightLine[lineIdx - 1]) {
                        rightLine[lineIdx] = rightLine[lineIdx - 1] + (Math.abs(random.nextInt() % 10) > 5 ? -1 : 0);
                    } else {
                        rightLine[lineIdx] = rightLine[lineIdx - 1] + (Math.abs(random.nextInt() % 10) > 5 ? 0 : 1);
                    }
                    lineIdx++;
                }
                centerLine[centerBranchStart] = leftLine[centerBranchStart];
                lineIdx = centerBranchStart + 1;
                while (lineIdx < screenHeight) {
                    if (centerLine[lineIdx - 2] > centerLine[lineIdx - 1]) {
                        centerLine[lineIdx] = centerLine[lineIdx - 1] + (Math.abs(random.nextInt() % 10) > 5 ? -1 : 0);
                    } else {
                        centerLine[lineIdx] = centerLine[lineIdx - 1] + (Math.abs(random.nextInt() % 10) > 5 ? 0 : 1);
                    }
                    lineIdx++;
                }
                // Rows from each branch end onward go back to -1, trimming the branch; an end at
                // or past the screen height trims nothing.
                lineIdx = rightBranchEnd;
                while (lineIdx < screenHeight) {
                    rightLine[lineIdx] = -1;
                    lineIdx++;
                }
                lineIdx = centerBranchEnd;
                while (lineIdx < screenHeight) {
                    centerLine[lineIdx] = -1;
                    lineIdx++;
                }
                int drawRow = 1;
                while (drawRow < screenHeight) {
                    int leftX = leftLine[drawRow];
                    // Rows are drawn only for x in 2..width-3, which keeps the 0x90F0F8 side
                    // pixels at x-1 and x+1 on screen and skips every -1 row; row 0 is never
                    // drawn.
                    if (leftX >= 2 && leftX < screenWidth - 2) {
                        g.setColor(0x90F0F8);
                        g.drawLine(leftLine[drawRow] - 1, drawRow, leftLine[drawRow] - 1, drawRow);
                        g.drawLine(leftLine[drawRow] + 1, drawRow, leftLine[drawRow] + 1, drawRow);
                        g.setColor(0xFFFFFF);
                        g.drawLine(leftLine[drawRow], drawRow, leftLine[drawRow], drawRow);
                    }
                    leftX = rightLine[drawRow];
                    if (leftX >= 2 && leftX < screenWidth - 2) {
                        g.setColor(0x90F0F8);
                        g.drawLine(rightLine[drawRow] - 1, drawRow, rightLine[drawRow] - 1, drawRow);
                        g.drawLine(rightLine[drawRow] + 1, drawRow, rightLine[drawRow] + 1, drawRow);
                        g.setColor(0xFFFFFF);
                        g.drawLine(rightLine[drawRow], drawRow, rightLine[drawRow], drawRow);
                    }
                    leftX = centerLine[drawRow];
                    if (leftX >= 2 && leftX < screenWidth - 2) {
                        g.setColor(0x90F0F8);
                        g.drawLine(centerLine[drawRow] - 1, drawRow, centerLine[drawRow] - 1, drawRow);
                        g.drawLine(centerLine[drawRow] + 1, drawRow, centerLine[drawRow] + 1, drawRow);
                        g.setColor(0xFFFFFF);
                        g.drawLine(centerLine[drawRow], drawRow, centerLine[drawRow], drawRow);
                    }
                    drawRow++;
                }
            }
            // lifetime counts render calls, not drawn bolts, and is clamped at 0 when the effect
            // switches off.
            lifetime--;
            if (lifetime <= 0) {
                lifetime = 0;
                active = false;
            }
        }
    }
}
