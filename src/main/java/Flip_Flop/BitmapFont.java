/*
 * Draws text from bitmap font strips. Each size has a table of per-glyph pixel widths.
 * loadResources turns those widths into running x offsets and loads one strip image for each
 * colour. drawString then clips a glyph-wide window on the Graphics and draws the whole strip
 * shifted left, so only that glyph shows. charWidth and stringWidth measure text with the same
 * tables, which lets drawString align text right or centred. loadResources must run before
 * drawString uses sizes 10 to 25, because the offset arrays and images stay null until it does.
 */
package Flip_Flop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	/**
	 * Shared size and colour codes; in drawString the colour 3 picks the white strip and 5 the red
	 * strip.
	 */
	static int smallSize;
	static int whiteColor;
	static int redColor;
	/**
	 * Advance widths for size 25, indexed by c - '0', so its eleven entries cover '0' to ':'.
	 */
	private static byte[] digitWidthsA;
	/**
	 * Advance widths for size 24, indexed by c - '0'.
	 */
	private static byte[] digitWidthsB;
	/**
	 * Advance widths for size 22, indexed by c - '0'.
	 */
	private static byte[] digitWidthsC;
	/**
	 * Advance widths for size 20, indexed by c - '0'.
	 */
	private static byte[] digitWidthsD;
	/**
	 * Advance widths for size 18, indexed by c - '!'; sizes 16, 14, 12 and 10 follow the same
	 * layout.
	 */
	private static byte[] glyphWidths18;
	private static byte[] glyphWidths16;
	private static byte[] glyphWidths14;
	private static byte[] glyphWidths12;
	private static byte[] glyphWidths10;
	/**
	 * Left edge of each glyph inside its strip image, filled by loadResources; offsets20, 22, 24
	 * and 25 pair with digitWidthsD, C, B and A.
	 */
	private static short[] offsets10;
	private static short[] offsets12;
	private static short[] offsets14;
	private static short[] offsets16;
	private static short[] offsets18;
	private static short[] offsets20;
	private static short[] offsets22;
	private static short[] offsets24;
	private static short[] offsets25;
	/**
	 * One slot per strip image; loadResources fills only index 2 of each array, and drawString
	 * reads only that slot.
	 */
	private static Image[] whiteFontImages;
	private static Image[] redFontImages;
	private static Image[] shadowFontImages;
	/**
	 * Advance widths for characters that have no glyph; they draw nothing.
	 */
	private static int spaceWidth;
	private static int tabWidth;
	
	static {
		BitmapFont.smallSize = 10;
		BitmapFont.whiteColor = 3;
		BitmapFont.redColor = 5;
		BitmapFont.digitWidthsA = new byte[] { 11, 9, 10, 10, 9, 10, 9, 10, 10, 10, 4 };
		BitmapFont.digitWidthsB = new byte[] { 13, 7, 12, 11, 12, 11, 11, 12, 11, 12, 5, 4, 9, 11, 8, 8, 13, 14, 13, 13, 14, 12, 11, 14, 14, 4, 11, 13, 11, 15, 14, 14, 12, 14, 13, 11, 11, 12, 14, 17, 13, 11, 11 };
		BitmapFont.digitWidthsC = new byte[] { 8, 4, 8, 7, 7, 7, 7, 8, 7, 7, 3, 3, 6, 6, 5, 5, 8, 9, 8, 8, 9, 8, 7, 8, 9, 3, 6, 8, 7, 10, 9, 8, 8, 9, 8, 6, 8, 7, 8, 11, 8, 7, 7 };
		BitmapFont.digitWidthsD = new byte[] { 8, 7, 10, 8, 9, 8, 8, 9, 9, 8, 3, 4, 7, 8, 7, 6, 11, 10, 9, 9, 8, 8, 9, 10, 9, 4, 7, 10, 7, 10, 9, 9, 8, 9, 9, 8, 8, 9, 10, 11, 11, 10, 8 };
		BitmapFont.glyphWidths18 = new byte[] { 5, 9, 10, 10, 17, 13, 4, 6, 6, 7, 11, 5, 7, 5, 5, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 7, 7, 11, 11, 11, 11, 18, 13, 13, 13, 13, 12, 11, 14, 13, 5, 10, 13, 11, 15, 13, 14, 12, 14, 13, 12, 11, 13, 14, 17, 12, 13, 11, 6, 6, 6, 11, 11, 6, 10, 11, 10, 11, 11, 7, 11, 11, 4, 6, 10, 5, 17, 11, 11, 11, 11, 7, 10, 6, 11, 11, 15, 11, 11, 9, 7, 4, 7, 11 };
		BitmapFont.glyphWidths16 = new byte[] { 4, 8, 9, 9, 16, 12, 4, 5, 5, 6, 9, 4, 5, 4, 5, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 6, 6, 9, 9, 9, 10, 16, 11, 12, 12, 12, 11, 10, 12, 12, 4, 9, 12, 10, 13, 12, 12, 11, 12, 12, 11, 10, 12, 12, 15, 11, 11, 9, 5, 5, 5, 9, 10, 5, 9, 10, 9, 10, 9, 6, 10, 10, 3, 4, 9, 4, 14, 10, 10, 10, 10, 7, 9, 5, 10, 9, 13, 9, 9, 9, 6, 4, 6, 9 };
		BitmapFont.glyphWidths14 = new byte[] { 4, 7, 8, 8, 10, 10, 3, 5, 5, 5, 8, 4, 5, 4, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 4, 8, 8, 8, 9, 14, 9, 10, 10, 10, 9, 9, 11, 10, 4, 8, 10, 8, 13, 10, 11, 9, 11, 10, 9, 8, 10, 9, 13, 9, 10, 9, 5, 5, 5, 8, 9, 5, 8, 9, 8, 9, 9, 5, 9, 9, 4, 4, 8, 4, 12, 9, 9, 9, 9, 7, 8, 5, 9, 9, 11, 8, 7, 7, 5, 3, 5, 8 };
		BitmapFont.glyphWidths12 = new byte[] { 3, 6, 8, 6, 9, 9, 3, 4, 5, 4, 7, 3, 4, 4, 4, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 3, 3, 7, 7, 7, 7, 12, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 12, 8, 9, 7, 4, 4, 4, 7, 8, 4, 7, 7, 7, 7, 7, 5, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 6, 2, 6, 7 };
		BitmapFont.glyphWidths10 = new byte[] { 3, 5, 7, 6, 9, 7, 2, 3, 3, 4, 6, 3, 3, 2, 4, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 6, 6, 6, 6, 11, 8, 6, 6, 6, 6, 5, 7, 6, 2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 6, 6, 6, 8, 9, 7, 6, 5, 3, 4, 3, 5, 7, 3, 6, 6, 6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 6, 4, 6, 4, 6, 7, 10, 6, 6, 5, 4, 3, 5, 8 };
		BitmapFont.whiteFontImages = null;
		BitmapFont.redFontImages = null;
		BitmapFont.shadowFontImages = null;
		BitmapFont.spaceWidth = 4;
		BitmapFont.tabWidth = 8;
	}
	
	/**
	 * Builds every offset table from its width table, then loads the red, white and shadow strips.
	 * Each load has its own try block, so a missing PNG leaves only that colour's slot null and
	 * the others still load. Failures are printed and not rethrown.
	 */
	public static void loadResources() {
		BitmapFont.offsets10 = new short[BitmapFont.glyphWidths10.length];
		BitmapFont.offsets12 = new short[BitmapFont.glyphWidths12.length];
		BitmapFont.offsets14 = new short[BitmapFont.glyphWidths14.length];
		BitmapFont.offsets16 = new short[BitmapFont.glyphWidths16.length];
		BitmapFont.offsets18 = new short[BitmapFont.glyphWidths18.length];
		BitmapFont.offsets20 = new short[BitmapFont.digitWidthsD.length];
		BitmapFont.offsets22 = new short[BitmapFont.digitWidthsC.length];
		BitmapFont.offsets24 = new short[BitmapFont.digitWidthsB.length];
		BitmapFont.offsets25 = new short[BitmapFont.digitWidthsA.length];
		// The first glyph of every strip starts at x = 0.
		BitmapFont.offsets10[0] = 0;
		BitmapFont.offsets12[0] = 0;
		BitmapFont.offsets14[0] = 0;
		BitmapFont.offsets16[0] = 0;
		BitmapFont.offsets18[0] = 0;
		BitmapFont.offsets20[0] = 0;
		BitmapFont.offsets22[0] = 0;
		BitmapFont.offsets24[0] = 0;
		BitmapFont.offsets25[0] = 0;
		// Running sums of glyph widths give each glyph's x offset in the font strip image
		try {
			// Example: glyphWidths10 starts 3, 5, 7, so offsets10 starts 0, 3, 8, 15.
			for (int i = 1; i < BitmapFont.glyphWidths10.length; ++i) {
				BitmapFont.offsets10[i] = (short)(BitmapFont.offsets10[i - 1] + BitmapFont.glyphWidths10[i - 1]);
			}
			for (int i = 1; i < BitmapFont.glyphWidths12.length; ++i) {
				BitmapFont.offsets12[i] = (short)(BitmapFont.offsets12[i - 1] + BitmapFont.glyphWidths12[i - 1]);
			}
			for (int i = 1; i < BitmapFont.glyphWidths14.length; ++i) {
				BitmapFont.offsets14[i] = (short)(BitmapFont.offsets14[i - 1] + BitmapFont.glyphWidths14[i - 1]);
			}
			for (int i = 1; i < BitmapFont.glyphWidths16.length; ++i) {
				BitmapFont.offsets16[i] = (short)(BitmapFont.offsets16[i - 1] + BitmapFont.glyphWidths16[i - 1]);
			}
			for (int i = 1; i < BitmapFont.glyphWidths18.length; ++i) {
				BitmapFont.offsets18[i] = (short)(BitmapFont.offsets18[i - 1] + BitmapFont.glyphWidths18[i - 1]);
			}
			// Example: digitWidthsD starts 8, 7, 10, giving offsets20 0, 8, 15, 25.
			for (int i = 1; i < BitmapFont.digitWidthsD.length; ++i) {
				BitmapFont.offsets20[i] = (short)(BitmapFont.offsets20[i - 1] + BitmapFont.digitWidthsD[i - 1]);
			}
			for (int i = 1; i < BitmapFont.digitWidthsC.length; ++i) {
				BitmapFont.offsets22[i] = (short)(BitmapFont.offsets22[i - 1] + BitmapFont.digitWidthsC[i - 1]);
			}
			for (int i = 1; i < BitmapFont.digitWidthsB.length; ++i) {
				BitmapFont.offsets24[i] = (short)(BitmapFont.offsets24[i - 1] + BitmapFont.digitWidthsB[i - 1]);
			}
			for (int i = 1; i < BitmapFont.digitWidthsA.length; ++i) {
				BitmapFont.offsets25[i] = (short)(BitmapFont.offsets25[i - 1] + BitmapFont.digitWidthsA[i - 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The array is allocated before the load, so a failed load still leaves a non-null
			// array whose slots are null.
			BitmapFont.redFontImages = new Image[6];
			BitmapFont.redFontImages[2] = Image.createImage("/r1.png");
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			BitmapFont.whiteFontImages = new Image[6];
			BitmapFont.whiteFontImages[2] = Image.createImage("/w1.png");
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			BitmapFont.shadowFontImages = new Image[6];
			BitmapFont.shadowFontImages[2] = Image.createImage("/s1.png");
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Returns the horizontal advance for one character. Printable non-space ASCII uses the table
	 * for its size. For sizes 20 to 25 the character must fall within that table counted from '0',
	 * because anything below '0' or past the table end indexes outside the array. A size with no
	 * case returns 0. Example: charWidth('A', 10) uses index 'A' - '!' = 32, and glyphWidths10[32]
	 * is 8.
	 */
	static int charWidth(final char c, final int size) {
		if (c > ' ' && c < '\u007f') {
			switch (size) {
				case 9: {
					// There is no width table for size 9
					return ((byte[]) null)[c - '!'];
				}
				case 10: {
					return BitmapFont.glyphWidths10[c - '!'];
				}
				case 12: {
					return BitmapFont.glyphWidths12[c - '!'];
				}
				case 14: {
					return BitmapFont.glyphWidths14[c - '!'];
				}
				case 16: {
					return BitmapFont.glyphWidths16[c - '!'];
				}
				case 18: {
					return BitmapFont.glyphWidths18[c - '!'];
				}
				case 20: {
					return BitmapFont.digitWidthsD[c - '0'];
				}
				case 22: {
					return BitmapFont.digitWidthsC[c - '0'];
				}
				case 24: {
					return BitmapFont.digitWidthsB[c - '0'];
				}
				case 25: {
					return BitmapFont.digitWidthsA[c - '0'];
				}
			}
		}
		else {
			// Space and tab have fixed widths at every size, and newline returns the size itself.
			// Any other control character returns 0.
			if (c == ' ') {
				return BitmapFont.spaceWidth;
			}
			if (c == '\t') {
				return BitmapFont.tabWidth;
			}
			if (c == '\n') {
				return size;
			}
		}
		return 0;
	}
	
	/**
	 * Sums charWidth over the text, and a null text measures 0. Example: "A A" at size 10 is 8 + 4
	 * + 8 = 20.
	 */
	public static int stringWidth(final String text, final int size) {
		if (text == null) {
			return 0;
		}
		int i = 0;
		int width = 0;
		for (int length = text.length(); i < length; ++i) {
			width += charWidth(text.charAt(i), size);
		}
		return width;
	}
	
	/**
	 * Draws text at (x, y) with a Graphics anchor. Unlike stringWidth, this method needs a
	 * non-null text, since the loop calls text.length().
	 */
	public static void drawString(final Graphics g, final String text, int x, int y, final int anchor, final int size, final int color) {
		int hAlign = 0;
		int vAlign = 0;
		// LEFT is tested first, so an anchor holding both LEFT and RIGHT aligns left. An anchor
		// with no horizontal flag leaves x unchanged, which is the same as left.
		if ((anchor & Graphics.LEFT) != 0) {
			hAlign = 1;
		}
		else if ((anchor & Graphics.RIGHT) != 0) {
			hAlign = 2;
		}
		else if ((anchor & Graphics.HCENTER) != 0) {
			hAlign = 3;
		}
		if ((anchor & Graphics.TOP) != 0) {
			vAlign = 1;
		}
		else if ((anchor & Graphics.BOTTOM) != 0) {
			vAlign = 2;
		}
		else if ((anchor & Graphics.VCENTER) != 0) {
			vAlign = 3;
		}
		// Right alignment moves x back by the full string width, and centring moves it by half
		// with integer division. Example: a width of 21 shifts x left by 10.
		switch (hAlign) {
			case 2: {
				x -= stringWidth(text, size);
				break;
			}
			case 3: {
				x -= stringWidth(text, size) / 2;
				break;
			}
		}
		// Vertical alignment uses the font size as the line height instead of measuring the
		// glyphs. Example: a BOTTOM anchor at size 14 draws from y - 14.
		switch (vAlign) {
			case 2: {
				y -= size;
				break;
			}
			case 3: {
				y -= size / 2;
				break;
			}
		}
		// px is the pen position. Each glyph is drawn by clipping to its cell at (px, y), then
		// drawing the strip at px minus the glyph's offset, so the glyph's left edge lands at px.
		// Anchor 20 is TOP | LEFT.
		int i = 0;
		int px = x;
		for (int length = text.length(); i < length; ++i) {
			final char c = text.charAt(i);
			if (c > ' ' && c < '\u007f') {
				switch (size) {
					case 9: {
						// There are no width, offset or image tables for size 9
						g.setClip(px, y, ((byte[]) null)[c - '!'], ((short[]) null)[c - '!']);
						g.drawImage(null, px - ((short[]) null)[c - '!'], y, 20);
						px += ((byte[]) null)[c - '!'];
						break;
					}
					case 10: {
						// Colour 3 draws from the white strip, 4 from the shadow strip and 5 from
						// the red strip. Any colour without a branch draws nothing but still
						// advances px.
						if (color == 3) {
							g.setClip(px, y, BitmapFont.glyphWidths10[c - '!'], size);
							g.drawImage(BitmapFont.whiteFontImages[2], px - BitmapFont.offsets10[c - '!'], y, 20);
						}
						else if (color == 4) {
							g.setClip(px, y, BitmapFont.glyphWidths10[c - '!'], size);
							g.drawImage(BitmapFont.shadowFontImages[2], px - BitmapFont.offsets10[c - '!'], y, 20);
						}
						else if (color == 5) {
							g.setClip(px, y, BitmapFont.glyphWidths10[c - '!'], size);
							g.drawImage(BitmapFont.redFontImages[2], px - BitmapFont.offsets10[c - '!'], y, 20);
						}
						else if (color == 6) {
							g.setClip(px, y, BitmapFont.glyphWidths10[c - '!'], size);
							g.drawImage(null, px - BitmapFont.offsets10[c - '!'], y, 20);
						}
						// px advances whether or not a glyph was drawn, so the layout matches
						// stringWidth.
						px += BitmapFont.glyphWidths10[c - '!'];
						break;
					}
					case 12: {
						if (color == 3) {
							// Prints a diagnostic when the white strip has not loaded.
							if (BitmapFont.whiteFontImages[2] == null) {
								System.out.println("font_image_w[2] null");
							}
							g.setClip(px, y, BitmapFont.glyphWidths12[c - '!'], size);
							g.drawImage(BitmapFont.whiteFontImages[2], px - BitmapFont.offsets12[c - '!'], y, 20);
						}
						else if (color == 4) {
							g.setClip(px, y, BitmapFont.glyphWidths12[c - '!'], size);
							g.drawImage(BitmapFont.shadowFontImages[2], px - BitmapFont.offsets12[c - '!'], y, 20);
						}
						else if (color == 5) {
							g.setClip(px, y, BitmapFont.glyphWidths12[c - '!'], size);
							g.drawImage(BitmapFont.redFontImages[2], px - BitmapFont.offsets12[c - '!'], y, 20);
						}
						else if (color == 6) {
							g.setClip(px, y, BitmapFont.glyphWidths12[c - '!'], size);
							g.drawImage(null, px - BitmapFont.offsets12[c - '!'], y, 20);
						}
						px += BitmapFont.glyphWidths12[c - '!'];
						break;
					}
					case 14: {
						if (color == 3) {
							g.setClip(px, y, BitmapFont.glyphWidths14[c - '!'], size);
							g.drawImage(BitmapFont.whiteFontImages[2], px - BitmapFont.offsets14[c - '!'], y, 20);
						}
						else if (color == 4) {
							g.setClip(px, y, BitmapFont.glyphWidths14[c - '!'], size);
							g.drawImage(BitmapFont.shadowFontImages[2], px - BitmapFont.offsets14[c - '!'], y, 20);
						}
						else if (color == 5) {
							g.setClip(px, y, BitmapFont.glyphWidths14[c - '!'], size);
							g.drawImage(BitmapFont.redFontImages[2], px - BitmapFont.offsets14[c - '!'], y, 20);
						}
						else if (color == 6) {
							g.setClip(px, y, BitmapFont.glyphWidths14[c - '!'], size);
							g.drawImage(null, px - BitmapFont.offsets14[c - '!'], y, 20);
						}
						px += BitmapFont.glyphWidths14[c - '!'];
						break;
					}
					case 16: {
						if (color == 3) {
							g.setClip(px, y, BitmapFont.glyphWidths16[c - '!'], size);
							g.drawImage(BitmapFont.whiteFontImages[2], px - BitmapFont.offsets16[c - '!'], y, 20);
						}
						else if (color == 4) {
							g.setClip(px, y, BitmapFont.glyphWidths16[c - '!'], size);
							g.drawImage(BitmapFont.shadowFontImages[2], px - BitmapFont.offsets16[c - '!'], y, 20);
						}
						else if (color == 5) {
							g.setClip(px, y, BitmapFont.glyphWidths16[c - '!'], size);
							g.drawImage(BitmapFont.redFontImages[2], px - BitmapFont.offsets16[c - '!'], y, 20);
						}
						else if (color == 6) {
							g.setClip(px, y, BitmapFont.glyphWidths16[c - '!'], size);
							g.drawImage(null, px - BitmapFont.offsets16[c - '!'], y, 20);
						}
						px += BitmapFont.glyphWidths16[c - '!'];
						break;
					}
					case 18: {
						if (color == 3) {
							g.setClip(px, y, BitmapFont.glyphWidths18[c - '!'], size);
							g.drawImage(BitmapFont.whiteFontImages[2], px - BitmapFont.offsets18[c - '!'], y, 20);
						}
						else if (color == 4) {
							g.setClip(px, y, BitmapFont.glyphWidths18[c - '!'], size);
							g.drawImage(BitmapFont.shadowFontImages[2], px - BitmapFont.offsets18[c - '!'], y, 20);
						}
						else if (color == 5) {
							g.setClip(px, y, BitmapFont.glyphWidths18[c - '!'], size);
							g.drawImage(BitmapFont.redFontImages[2], px - BitmapFont.offsets18[c - '!'], y, 20);
						}
						else if (color == 6) {
							g.setClip(px, y, BitmapFont.glyphWidths18[c - '!'], size);
							g.drawImage(null, px - BitmapFont.offsets18[c - '!'], y, 20);
						}
						px += BitmapFont.glyphWidths18[c - '!'];
						break;
					}
					// For sizes 20 to 24 the clip height is fixed at 14, not the size value.
					case 20: {
						if (color == 1) {
							g.setClip(px, y, BitmapFont.digitWidthsD[c - '0'], 14);
						}
						else if (color == 2) {
							g.setClip(px, y, BitmapFont.digitWidthsD[c - '0'], 14);
							g.drawImage(null, px - BitmapFont.offsets20[c - '0'], y, 20);
						}
						px += BitmapFont.digitWidthsD[c - '0'];
						break;
					}
					case 22: {
						if (color == 1) {
							g.setClip(px, y, BitmapFont.digitWidthsC[c - '0'], 14);
						}
						else if (color == 2) {
							g.setClip(px, y, BitmapFont.digitWidthsC[c - '0'], 14);
							g.drawImage(null, px - BitmapFont.offsets22[c - '0'], y, 20);
						}
						px += BitmapFont.digitWidthsC[c - '0'];
						break;
					}
					case 24: {
						if (color == 1) {
							g.setClip(px, y, BitmapFont.digitWidthsB[c - '0'], 14);
						}
						else if (color == 2) {
							g.setClip(px, y, BitmapFont.digitWidthsB[c - '0'], 14);
							g.drawImage(null, px - BitmapFont.offsets24[c - '0'], y, 20);
						}
						px += BitmapFont.digitWidthsB[c - '0'];
						break;
					}
					// At size 25 only colour 5 sets a clip, and nothing is drawn.
					case 25: {
						if (color == 5) {
							g.setClip(px, y, BitmapFont.digitWidthsA[c - '0'], 14);
						}
						px += BitmapFont.digitWidthsA[c - '0'];
						break;
					}
					// A size with no case gets 0 from charWidth for printable characters, so px
					// does not move.
					default: {
						px += charWidth(c, size);
						break;
					}
				}
			}
			else {
				// Space, tab and newline only advance px. A newline moves right by the size and
				// does not start a new line.
				px += charWidth(c, size);
			}
		}
		// Leaves the clip at a fixed 360 by 640 rectangle at the origin, not the clip the caller
		// had set; a caller that needs another clip must set it again after this call.
		g.setClip(0, 0, 360, 640);
	}
}
