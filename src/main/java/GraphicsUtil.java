import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Low-level graphics and randomization utility.
 * <p>
 * Mixed utility class containing:
 * <ul>
 * <li>Image loading and colored image generation
 * <li>Sprite frame rendering utilities
 * <li>Random number generation
 * </ul>
 */
public class GraphicsUtil {
	/**
	 * Shared random number generator. *
	 */
	private static Random random = new Random();
	
	/**
	 * Returns a positive random integer (0 inclusive).
	 * 
	 * @param n maximum value (exclusive)
	 * @return random integer in range [0, n)
	 */
	public static int randomInt(int n) {
		// Masking the sign bit makes the value non-negative. n must be positive.
		return (random.nextInt() & Integer.MAX_VALUE) % n;
	}
	
	/**
	 * Returns a signed random integer.
	 * 
	 * @param n limit in both directions
	 * @return random integer in range (-n, n)
	 */
	public static int randomSignedInt(int n) {
		// Java's % keeps the sign of the dividend, so the result lies between -n and n, both
		// excluded.
		return random.nextInt() % n;
	}
	
	/**
	 * Loads a PNG image and replaces palette colors with new colors.
	 * <p>
	 * Operates on the raw PNG byte array to swap indexed palette entries and
	 * recomputes the palette chunk's CRC.
	 * 
	 * @param filename resource path to the PNG file
	 * @param oldColors colors to find in the palette
	 * @param newColors corresponding replacement colors
	 * @return modified image or null on error
	 */
	final Image loadColoredImage(String filename, int[] oldColors, int[] newColors) {
		try {
			// Read raw PNG bytes from resources.
			InputStream in = this.getClass().getResourceAsStream(filename);
			// Read to the end, since available() may report only part of the file.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; ) {
				bytes.write(b);
			}
			in.close();
			byte[] imgData = bytes.toByteArray();
			
			// Modify the PNG palette directly in the byte array.
			try {
				int paletteStart = 0;
				// Find the PLTE chunk in the PNG.
				for (int i = 0; i < imgData.length; i++) {
					// If no PLTE chunk is found, paletteStart stays 0. The length read below then
					// goes out of range and is caught, and the image loads unmodified.
					if (imgData[i] == 80 /* 'P' */ && imgData[i + 1] == 76 /* 'L' */ && imgData[i + 2] == 84 /* 'T' */ && imgData[i + 3] == 69 /* 'E' */) {
						paletteStart = i;
						break;
					}
				}
				
				// Read palette length (4 bytes before PLTE).
				int paletteLength = ((imgData[paletteStart - 4] & 255) << 24 | (imgData[paletteStart - 3] & 255) << 16 | (imgData[paletteStart - 2] & 255) << 8 | imgData[paletteStart - 1] & 255);
				
				// Replace old colors with new colors in the palette.
				for (int i = 0; i < oldColors.length; i++) {
					// The chunk length is in bytes, 3 per RGB entry. For example, a length of 48
					// gives 16 colors.
					for (int j = 0; j < paletteLength / 3; j++) {
						int index = paletteStart + 4 + j * 3;
						int r = imgData[index] & 255;
						int g = imgData[index + 1] & 255;
						int b = imgData[index + 2] & 255;
						
						// Check if this color matches the old color.
						if (r == (oldColors[i] >> 16 & 255) && g == (oldColors[i] >> 8 & 255) && b == (oldColors[i] & 255)) {
							// Each pair is matched against the whole palette in order. A later
							// pair can therefore re-map an entry already changed by an earlier
							// pair.
							imgData[index] = (byte)(newColors[i] >> 16);
							imgData[index + 1] = (byte)(newColors[i] >> 8);
							imgData[index + 2] = (byte)newColors[i];
						}
					}
				}
				
				// Recalculate CRC for the PLTE chunk.
				int crc = 0xffffffff;
				// The PNG CRC covers the 4-byte chunk type plus the data, which is paletteLength +
				// 4 bytes starting at the type.
				for (int i = paletteStart; i < paletteStart + paletteLength + 4; i++) {
					crc ^= imgData[i] & 255;
					for (int bit = 0; bit < 8; bit++) {
						if ((crc & 1) != 0) {
							// This is the reflected CRC-32 polynomial used by PNG, 0xEDB88320.
							crc = crc >>> 1 ^ -306674912;
						} else {
							crc >>>= 1;
						}
					}
				}
				
				// The final inversion completes the CRC-32. The CRC is then stored big-endian
				// right after the chunk data.
				crc = ~crc;
				imgData[paletteStart + 4 + paletteLength] = (byte)(crc >> 24);
				imgData[paletteStart + 4 + paletteLength + 1] = (byte)(crc >> 16);
				imgData[paletteStart + 4 + paletteLength + 2] = (byte)(crc >> 8);
				imgData[paletteStart + 4 + paletteLength + 3] = (byte)crc;
			} catch (Exception ex) {
				System.out.println("imgConvert error " + ex);
			}
			
			// The image is built even if the palette edit failed; only a read or decode failure
			// returns null.
			Image img = Image.createImage(imgData, 0, imgData.length);
			return img;
		} catch (Exception ex) {
			System.out.println("getColoredImage error " + ex);
			return null;
		}
	}

	/**
	 * Convenience method to draw a frame.
	 * 
	 * @param g graphics context
	 * @param frameRect source rectangle [x, y, w, h]
	 * @param dstX destination x
	 * @param dstY destination y
	 * @param flipMode 0=normal, 1=h-flip, 2=v-flip
	 * @param image source image
	 * @see #drawClipped(Graphics, int, int, int, int, int, int, int, Image)
	 */
	static void drawFrame(Graphics g, short[] frameRect, int dstX, int dstY, int flipMode, Image image) {
		drawClipped(g, frameRect[0], frameRect[1], frameRect[2], frameRect[3], dstX, dstY, flipMode, image);
	}

	/**
	 * Convenience method to draw a horizontally mirrored frame.
	 * 
	 * @param g graphics context
	 * @param frameRect source rectangle [x, y, w, h]
	 * @param dstX destination x
	 * @param dstY destination y
	 * @param flipMode mapped through {1, 0, 3, 2}, so 0=h-flip, 1=normal, 2=both flips
	 * @param image source image
	 * @see #drawClipped(Graphics, int, int, int, int, int, int, int, Image)
	 */
	static void drawFrameFlipped(Graphics g, short[] frameRect, int dstX, int dstY, int flipMode, Image image) {
		// Swaps 0 with 1 and 2 with 3, so a mirrored layout inverts each part's own flip.
		byte[] transform2 = new byte[]{1, 0, 3, 2};
		drawClipped(g, frameRect[0], frameRect[1], frameRect[2], frameRect[3], dstX, dstY, transform2[flipMode], image);
	}

	/**
	 * Draws a clipped portion of an image with optional transform.
	 * <p>
	 * Uses {@link Graphics#setClip(int, int, int, int)} + {@link Graphics#drawImage(Image, int, int, int)}
	 * for normal rendering and drawRegion for flipped rendering.
	 * 
	 * @param g graphics context
	 * @param srcX source region x
	 * @param srcY source region y
	 * @param width source region width
	 * @param height source region height
	 * @param dstX destination x
	 * @param dstY destination y
	 * @param transform transform type (0=normal, 1=h-flip, 2=v-flip, 3=both flips)
	 * @param image source image
	 */
	static void drawClipped(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY, int transform, Image image) {
		try {
			// The clip keeps the draw inside the destination region of the sheet.
			g.setClip(dstX, dstY, width, height);
			switch (transform) {
				case 0: // Normal - offset so the region's top-left appears at clip origin
					// Shifts the whole sheet so that the source region lands at the destination.
					g.drawImage(image, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
					break;
				case 1: // Horizontal flip (mirror left-right)
					g.clipRect(dstX, dstY, width, height);
					// Transform 2 is MIDP's TRANS_MIRROR.
					g.drawRegion(image, srcX, srcY, width, height, 2, dstX, dstY, Graphics.TOP | Graphics.LEFT);
					break;
				case 2: // Vertical flip (mirror top-bottom)
					g.clipRect(dstX, dstY, width, height);
					// Transform 1 is TRANS_MIRROR_ROT180, which shows the region flipped top to
					// bottom. Any other transform draws nothing.
					g.drawRegion(image, srcX, srcY, width, height, 1, dstX, dstY, Graphics.TOP | Graphics.LEFT);
					break;
				case 3: // Both flips, a mirrored v-flip part
					g.clipRect(dstX, dstY, width, height);
					// Transform 3 is TRANS_ROT180: flipped left-right and top to bottom.
					g.drawRegion(image, srcX, srcY, width, height, 3, dstX, dstY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		} catch (Exception ex) {
			System.out.println("drawclip error  = " + ex);
		}
	}

	/**
	 * Renders a number string as sprite digits.
	 * <p>
	 * Maps each character from the string to a digit cell of the sprite sheet.
	 * 
	 * @param g graphics context
	 * @param numberStr string of digit characters to render
	 * @param charWidth sprite width per digit
	 * @param charHeight sprite height
	 * @param dstX x position of the first digit, or the center when centered
	 * @param dstY y position of the digits
	 * @param image the sprite sheet
	 * @param centered whether to center the digits on dstX
	 */
	static final void drawDigits(Graphics g, String numberStr, int charWidth, int charHeight, int dstX, int dstY, Image image, boolean centered) {
		byte[] digitMap = new byte[numberStr.length()];
		
		// Convert each character to a numeric value (0-9)
		for (int i = 0; i < digitMap.length; i++) {
			// parseInt throws on any non-digit character, such as a minus sign.
			digitMap[i] = (byte)Integer.parseInt(numberStr.substring(i, i + 1));
		}
		
		// Draw each digit at its position
		for (int i = 0; i <= digitMap.length - 1; i++) {
			if (centered) {
				// The source x is digit times width. Centering shifts left by half the total
				// width; for example, 3 digits of width 7 shift by 21>>1 = 10.
				drawClipped(g, digitMap[i] * charWidth, 0, charWidth, charHeight, dstX + i * charWidth - (digitMap.length * charWidth >> 1), dstY, 0, image);
			} else {
				drawClipped(g, digitMap[i] * charWidth, 0, charWidth, charHeight, dstX + i * charWidth, dstY, 0, image);
			}
		}
	}

	/**
	 * Draws text with a shadow/outline.
	 * <p>
	 * Draws the text twice: once in the specified color offset by 1 pixel, then
	 * again in black at the original position.
	 * 
	 * @param text text to draw
	 * @param dstX destination x
	 * @param dstY destination y
	 * @param color text color
	 * @param unused unused parameter
	 * @param g graphics context
	 */
	static void drawOutlinedString(String text, int dstX, int dstY, int color, int unused, Graphics g) {
		g.setColor(color);
		// The colored copy goes one pixel down-right, and the black copy is drawn over it.
		g.drawString(text, dstX + 1, dstY + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawString(text, dstX, dstY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Wrapper for Image.getWidth().
	 *
	 * @param image image to query width. *
	 * @return image width in pixels
	 */
	static int getImageWidth(Image image) {
		return image.getWidth();
	}
	
	/**
	 * Wrapper for Image.getHeight().
	 * 
	 * @param image image to query height. *
	 * @return image height in pixels
	 */
	static int getImageHeight(Image image) {
		return image.getHeight();
	}

	/**
	 * Loads and creates an image from the resource path.
	 * <p>
	 * Returns null on error.
	 * 
	 * @param path resource path relative to /res
	 * @return loaded image or null
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			// Create image from resource file
			image = Image.createImage("/res" + path);
		} catch (Exception ex) {
			System.out.println("createImage error = " + ex + path);
		}
		return image;
	}
}
