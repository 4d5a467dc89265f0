/*
 * Runs a self-contained promotional menu. It reads a packed resource file of text, a bitmap font
 * and images, builds an ordered list of menu pages from application properties, and moves through
 * three states: a splash that loads one resource step per handleKey call, a main state that
 * handles keys and paints pages, and an exit state that frees everything. All state lives in
 * static fields shared by every method. init must run first, then startMenu, and after that the
 * host alternates handleKey and paint. Contact loading and SMS sending are requested by setting
 * ContactSmsSender's static flags and status, and the result is read back from them.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StringTable {

	/**
	 * Group indices into the per-group arrays rowUrls, rowSlots, slotTextIds, rowCounts and
	 * buttonImages. BUTTON_COUNT sizes those arrays.
	 */
	public static final int BUTTON_3D = 0;
	public static final int BUTTON_2D = 1;
	public static final int BUTTON_OTHERS = 2;
	public static final int BUTTON_CONTACT = 3;
	public static final int BUTTON_COUNT = 4;
	/**
	 * Top margin of the page image on pages below 3 when the screen is taller than 220 pixels.
	 */
	public static final int IMAGE_TOP = 15;

	//states
	public static final int STATE_SPLASH = 0;
	public static final int STATE_MAIN = 1;
	/**
	 * Set by the back key (26) outside input pages. The next handleKey then unloads everything and
	 * returns true.
	 */
	public static final int STATE_EXIT = 3;

	//characters reachable from each numeric key
	public static final char[][] keyMap = {{'+', '0'}, {'.', ',', '-', '?', '!',
		'\'', '@', ':', ';', '/', '(', ')', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
	{'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T','U',
		'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}, {' ', '#', '*'}};

	//resources
	public static String resourceName;
	/**
	 * Header of the resource file: a 2-byte little-endian count followed by that many 4-byte
	 * little-endian offsets. An entry's size is the next offset minus its own, so the last offset
	 * only marks the end of the data.
	 */
	public static int resourceCount;
	/**
	 * Offsets count from the first byte after the header. readResource skips 2 + 4 * resourceCount
	 * + offset to reach an entry.
	 */
	public static int[] resourceOffsets;
	/**
	 * Non-null only after a preloading loadResources call. readResource then hands out these
	 * arrays directly instead of reopening the stream.
	 */
	public static byte[][] resourceData;
	/**
	 * Shared read cursor for readUnsignedShort, readByte and readImage. loadStep resets it to 0
	 * before each step.
	 */
	public static int bytePos;

	/**
	 * Indexed by character byte. Each entry holds x, y, width and height of the glyph inside the
	 * font image, stored as signed bytes.
	 */
	public static byte[][] glyphRects;

	/**
	 * Taken from the height of the space glyph (code 32) while loading step 3.
	 */
	private static int fontHeight;
	/**
	 * Index 0 is the font as stored. Index 1 is a copy whose palette entry 1 has been recoloured
	 * to red.
	 */
	private static Image[] fontImages;
	/**
	 * Chosen by a 0 byte in text or set by paint before drawing. drawTextBytes resets it to 0 when
	 * it finishes, so a caller must set it again before each call.
	 */
	public static int currentFontIndex;

	//text
	public static int[] lineWidths;
	/**
	 * Results of the latest drawTextBytes measurement, read by layoutMessageBox, paint and
	 * drawLoadingDots.
	 */
	public static int totalTextHeight;
	public static int maxLineWidth;
	public static int charSpacing = 0;
	public static int lineSpacing = 0;
	/**
	 * One-shot flag. The next drawTextBytes call only measures, then clears it, so a null Graphics
	 * is allowed for that call.
	 */
	public static boolean skipDraw;
	/**
	 * Indexed by button group. loadAppSettings joins a prefix with "-" and a key to form a
	 * property name.
	 */
	public static final String[] urlPrefixes = {"URL-WH", "URL-BS", "URL", "URL"};
	/**
	 * Text id n spans textData from textOffsets[n-1] to textOffsets[n], minus the final byte.
	 * Offsets are read with & 0xFFFF, so they cover 0..65535.
	 */
	public static byte[] textData;
	public static short[] textOffsets;

	//buttons
	public static int arrowFlashFrames;
	public static boolean flashLeft;
	public static boolean flashRight;

	/**
	 * Set by the confirm key, and only to a non-empty URL.
	 */
	public static String pendingUrl = null;
	/**
	 * Recorded when page 12 opens. handleKey keeps waiting while less than 30000 ms have passed
	 * since this time.
	 */
	public static long sendStartTime;
	/**
	 * When false, handleKey returns true at once and paint draws nothing.
	 */
	public static boolean hasData;
	public static int menuState;
	/**
	 * currentItem is the item id of the page shown. menuIndex is that page's position in itemIds.
	 */
	public static int currentItem;
	public static int menuIndex;
	/**
	 * splashStep drives the loader and progress bar. lastSplashStep is set to 14 in init, matching
	 * the last loadStep case.
	 */
	public static int splashStep;
	public static int lastSplashStep;
	/**
	 * Ordered page ids built by loadAppSettings, at most 16 entries. An id can appear more than
	 * once, for example 9 and 10.
	 */
	public static int itemCount;
	public static int[] itemIds;
	/**
	 * Eight images from resource 3. Indices 0 and 1 are the left arrow (flashing and normal), 2
	 * and 3 the right arrow, 4 and 5 the softkey icons, 6 the placeholder page image, and 7 the
	 * last button of a group.
	 */
	public static Image[] icons;
	/**
	 * Indexed by item id, 0..13.
	 */
	public static Image[] itemImages;
	public static Image[][] buttonImages;

	/**
	 * rowUrls and rowSlots are packed in order of usable entries. slotTextIds is indexed by slot.
	 */
	public static String[][] rowUrls;
	public static int[][] rowSlots;
	public static int[][] slotTextIds;

	/**
	 * Number of usable rows per group. contactRowKeys holds the property key of each packed
	 * contact row, used to skip duplicates.
	 */
	public static int[] rowCounts;
	public static String[] contactRowKeys;
	public static int currentGroup;
	public static int groupSize;
	/**
	 * Set by paint: up to 10 for the contact list and up to 5 for a button group. handleKey
	 * scrolls using the value from the last paint.
	 */
	public static int visibleCount;
	public static int scrollTop;
	public static int selectedIndex;

	/**
	 * Indexed by item id. Null when a page has no link.
	 */
	public static String[] itemUrls;

	/**
	 * Text id drawn as the page title. openCurrentItem sets it to currentItem, and page 12 may
	 * replace it with 36 or 38.
	 */
	public static int titleIndex;
	public static boolean showMessageBox;
	/**
	 * Bit 1 shows the bottom-left icon (icons[5]) and bit 2 the bottom-right icon (icons[4]).
	 */
	public static byte softkeyFlags;
	/**
	 * Frame counter for drawLoadingDots. It wraps at 30 and adds one dot every 10 frames.
	 */
	public static int dotsPhase;
	/**
	 * Set when the confirm key leaves page 13 and cleared whenever page 13 is opened. While set,
	 * confirm on pages 9 to 11 builds a gift link instead of moving on.
	 */
	public static boolean giftMode;

	public static String giftUrl;

	/**
	 * True on pages 8 through 12. These pages disable the left, right and side-arrow behaviour.
	 */
	public static boolean isTextInput;
	/**
	 * Copy of ContactSmsSender.status. Value 1 blocks most keys and shows loading dots. Value 3 is
	 * forced after the 30-second wait.
	 */
	public static int senderStatus;
	/**
	 * True when the recommend property starts with "1" or "2".
	 */
	public static boolean hasRecommend;

	public static String recommendRaw;

	public static String smsText;
	/**
	 * Row in ContactSmsSender.contacts. Each row holds a name at [0] and a number at [1].
	 */
	public static int selectedContact;
	/**
	 * Packed contact-group row chosen on page 8, later used by buildSmsText.
	 */
	public static int smsRow;

	/**
	 * Digits typed on page 11. Reset to an empty string whenever page 7 opens.
	 */
	public static String ownNumber;
	public static boolean isGroupMenu;
	/**
	 * Text id shown in the message box.
	 */
	public static int messageId;

	/**
	 * Box geometry computed by layoutMessageBox and used by drawMessageBox.
	 */
	public static int boxWidth;
	public static int boxHeight;
	public static int boxX;
	public static int boxY;

	/**
	 * Loaded from resource 14 only in operator builds.
	 */
	public static Image giftImage;
	public static String title;

	public static boolean isOperatorBuild;
	public static String operatorUrl;

	/**
	 * Fills the rectangle row by row, with colours relative to half the screen height rather than
	 * to the rectangle. Rows above the middle blend from startColor toward endColor, the middle
	 * row is endColor, and rows below blend back toward startColor. For example, on a 320-pixel
	 * screen row 80 is halfway, row 160 is endColor, and row 240 is halfway back.
	 */
	private static void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor) {

		// The red channel is a plain shift with no mask. Callers pass 0xRRGGBB values, so only the
		// colour bits are present.
		int startRed = startColor >> 16;
		int startGreen = startColor >> 8 & 255;
		int startBlue = startColor & 255;
		int endRed = endColor >> 16;
		int endGreen = endColor >> 8 & 255;
		int endBlue = endColor & 255;

		// Clamp the rectangle to the screen so no rows or columns are drawn past the edge.
		if (y + height > LayoutManager.getInstance().getHeight()) {
			height = LayoutManager.getInstance().getHeight() - y;
		}
		if (x + width > LayoutManager.getInstance().getWidth()) {
			width = LayoutManager.getInstance().getWidth() - x;
		}

		int redRange = endRed - startRed;
		int greenRange = endGreen - startGreen;
		int blueRange = endBlue - startBlue;
		int currentRed = startRed;
		int currentGreen = startGreen;
		int currentBlue = startBlue;

		for (int currentY = y; currentY < y + height; currentY++) {
			int ratioNumerator;

			// ratioNumerator grows with the row above the middle. It is negative below the middle,
			// where the base colour has switched to endColor, so the blend moves back toward
			// startColor.
			if (currentY < LayoutManager.getInstance().getHeight() / 2) {
				ratioNumerator = currentY;
			} else if (currentY == LayoutManager.getInstance().getHeight() / 2) {
				currentRed = endRed;
				currentGreen = endGreen;
				currentBlue = endBlue;
				ratioNumerator = 0;
			} else {
				ratioNumerator = LayoutManager.getInstance().getHeight() / 2 - currentY;
			}

			graphics.setColor(currentRed + redRange * ratioNumerator / (LayoutManager.getInstance().getHeight() / 2), 
					currentGreen + greenRange * ratioNumerator / (LayoutManager.getInstance().getHeight() / 2), 
					currentBlue + blueRange * ratioNumerator / (LayoutManager.getInstance().getHeight() / 2));

			graphics.drawLine(x, currentY, x + width, currentY);
		}
	}

	/**
	 * Draws a 6-pixel-high white frame centred horizontally with a red fill inside it. progress is
	 * capped at total, and total must not be zero.
	 */
	private static void drawProgressBar(Graphics graphics, int y, int width, int progress, int total) {

		if (progress > total) {
			progress = total;
		}

		int x = (LayoutManager.getInstance().getWidth() - width) / 2;

		graphics.setColor(0x00FFFFFF);//white
		graphics.drawRect(x, y, width, 6);

		// The fill sits 2 pixels inside the frame and scales from 1 pixel up to the full inner
		// width. For width 180, progress 7 and total 14: 176 * 7 / 14 + 1 = 89.
		int fillWidth = (width - 2 - 2) * progress / total + 1;

		graphics.setColor(0x00FF0000);//red
		graphics.fillRect(x + 1 + 1, y + 1 + 1, fillWidth, 3);
	}

	/**
	 * Returns false on any exception, including a missing resource whose null stream fails on
	 * read. The earlier clearResources call means a failed load leaves no old table behind.
	 */
	private static boolean loadResources(String resourcePath, boolean preload) {

		clearResources();
		resourceName = resourcePath;

		try {
			InputStream inputStream;

			System.gc();

			// Uses the String class to look up the resource by its absolute path.
			inputStream = "a".getClass().getResourceAsStream(resourcePath);

			System.gc();

			resourceCount = inputStream.read() & 0xFF;
			resourceCount += (inputStream.read() & 0xFF) << 8;
			resourceOffsets = new int[resourceCount];

			for (int i = 0; i < resourceCount; i++) {

				resourceOffsets[i] = inputStream.read() & 0xFF;
				resourceOffsets[i] += (inputStream.read() & 0xFF) << 8;
				resourceOffsets[i] += (inputStream.read() & 0xFF) << 16;
				resourceOffsets[i] += (inputStream.read() & 0xFF) << 24;
			}

			// Preloading reads entries straight after the header in offset order. This relies on
			// entry 0 starting at offset 0 and the offsets ascending. Entries of size 0 stay null.
			if (preload) {

				resourceData = new byte[resourceCount][];
				DataInputStream dataStream = new DataInputStream(inputStream);

				// Stops at resourceCount - 1 because the last offset only marks the end. For
				// offsets {0, 100, 100, 250}, entry 0 has 100 bytes, entry 1 is empty, and entry 2
				// has 150 bytes.
				for (int i = 0; i < resourceCount - 1; i++) {

					int size = resourceOffsets[i + 1] - resourceOffsets[i];

					if (size > 0) {

						resourceData[i] = new byte[size];
						dataStream.readFully(resourceData[i]);
					}
				}
			}

			inputStream.close();	
			System.gc();
			return true;

		} catch (Exception ex) {

			return false;
		}
	}

	private static void clearResources() {

		resourceName = null;
		resourceOffsets = null;
		resourceData = null;
		resourceCount = 0;

		System.gc();
	}

	/**
	 * Valid ids are 0 to resourceCount - 2. Out-of-range ids, empty entries and read failures
	 * return null. With copy false the preloaded array itself is returned, so changes to it are
	 * shared.
	 */
	private static byte[] readResource(int resourceId, boolean copy) {

		if (resourceId < 0 || resourceId >= resourceCount - 1) {
			return null;
		}
		int size = resourceOffsets[resourceId + 1] - resourceOffsets[resourceId];
		byte[] buffer;
		if (size == 0) {
			return null;
		}
		if (resourceData != null) {
			if (copy) {
				buffer = new byte[size];
				System.arraycopy(resourceData[resourceId], 0, buffer, 0, size);
				return buffer;
			} 
			return resourceData[resourceId];
		} 

		buffer = null;
		InputStream inputStream = null;

		try {

			// Without preloading, the stream is reopened and the header and preceding entries are
			// skipped.
			inputStream = "a".getClass().getResourceAsStream(resourceName);
			inputStream.skip(2 + 4 * resourceCount + resourceOffsets[resourceId]);
			buffer = new byte[size];
			new DataInputStream(inputStream).readFully(buffer);
			inputStream.close();

		} catch (Exception ex) {
			buffer = null;
		}

		System.gc();

		return buffer;
	}

	/**
	 * Reads two bytes little-endian and advances bytePos by 2. Bytes 0x34 0x12 give 0x1234.
	 */
	private static int readUnsignedShort(byte[] data) {

		return (data[bytePos++] & 0xFF) + ((data[bytePos++] & 0xFF) << 8);
	}

	/**
	 * Masking and casting back to byte keeps the original signed value. Only bytePos advances by
	 * 1.
	 */
	private static byte readByte(byte[] data) {

		return (byte) (data[bytePos++] & 0xFF);
	}

	/**
	 * Reads a 2-byte length followed by that many encoded image bytes, and leaves bytePos just
	 * past the image so the next read continues after it.
	 */
	private static Image readImage(byte[] data) {

		int size = readUnsignedShort(data);
		Image image = Image.createImage(data, bytePos, size);
		bytePos += size;

		return image;
	}

	/**
	 * Needs an indexed-colour PNG in png from offset to offset + length. It overwrites one palette
	 * entry in place, recomputes the chunk checksum, and decodes the changed bytes. Because the
	 * array is changed in place, any image decoded earlier from the same bytes keeps the old
	 * colours.
	 */
	private static Image recolorPng(byte[] png, int offset, int length, int paletteColorIndex, int newColor) {

		int paletteOffset = 0;
		// Stops at the first match. paletteOffset then points at the 4-byte chunk type, with the
		// chunk length in the 4 bytes before it.
		for (int i = offset; paletteOffset == 0 && i < offset + length; i++) {
			if ((png[i] & 0xFF) == 80 && (png[i + 1] & 0xFF) == 76 && (png[i + 2] & 0xFF) == 84 && (png[i + 3] & 0xFF) == 69 ) {
				paletteOffset = i;//looking for the PLTE chunk
			}
		}

		// Chunk lengths in PNG are big-endian. Each byte is masked into its position so sign
		// extension of negative bytes does not leak into higher bits.
		int paletteLength = ((png[paletteOffset - 4] << 24) & (0xFF << 24)) + ((png[paletteOffset - 3] << 16) & (0xFF << 16))
			+ ((png[paletteOffset - 2] << 8) & (0xFF << 8)) + ((png[paletteOffset - 1] << 0) & (0xFF << 0));

		// Palette entries are 3 bytes (R, G, B) each and start right after the 4 type bytes. Entry
		// n begins at paletteOffset + 4 + 3n.
		png[paletteOffset + 4 + 3 * paletteColorIndex] = (byte) ((newColor & 0xFF0000) >> 16);
		png[paletteOffset + 4 + 3 * paletteColorIndex + 1] = (byte) ((newColor & 0x00FF00) >> 8);
		png[paletteOffset + 4 + 3 * paletteColorIndex + 2] = (byte) ((newColor & 0x0000FF) >> 0);

		// The PNG chunk CRC covers the type and data but not the length, hence paletteLength + 4
		// bytes starting at the type.
		byte[] chunk = new byte[paletteLength + 4];
		System.arraycopy(png, paletteOffset, chunk, 0, paletteLength + 4);

		//building the CRC32 lookup table
		long[] crcTable = new long[256];
		long crc32Value;
		// Standard reflected CRC-32 table with polynomial 0xEDB88320, the checksum PNG uses.
		for (int i = 0; i < 256; i++) {
			crc32Value = i;
			for (int j = 0; j < 8; j++) {
				if ((crc32Value & 0x00000001) == 1) {//if it is odd
					crc32Value = (crc32Value >> 1) ^ 0xEDB88320L;
				} else {
					crc32Value = crc32Value >> 1;
				}
			}
			crcTable[i] = crc32Value;
		}

		long crc32 = 0xFFFFFFFFL;

		//calculating the checksum
		for (int i = 0; i < chunk.length; i++) {
			// chunk[i] is a signed byte and sign-extends in the XOR, but the & 0xff keeps only the
			// low 8 bits, so the table index is correct. crc32 stays non-negative, so >> shifts in
			// zeros.
			crc32 = crcTable[(int) (crc32 ^ chunk[i]) & 0xff] ^ (crc32 >> 8);
		}
		crc32 = crc32 ^ 0xFFFFFFFFL;

		//writing the checksum to the png data
		png[paletteOffset + 4 + paletteLength] = (byte) ((crc32 & 0xFF000000) >> 24);
		png[paletteOffset + 4 + paletteLength + 1] = (byte) ((crc32 & 0x00FF0000) >> 16);
		png[paletteOffset + 4 + paletteLength + 2] = (byte) ((crc32 & 0x0000FF00) >> 8);
		png[paletteOffset + 4 + paletteLength + 3] = (byte) ((crc32 & 0x000000FF) >> 0);

		System.gc();

		return Image.createImage(png, offset, length);
	}

	/**
	 * Requires id >= 1 and drops the last byte of the entry. For offsets {5, 12}, id 1 starts at 5
	 * and has length 12 - 5 - 1 = 6.
	 */
	public static String getText(int id) {
		return new String(textData, textOffsets[id - 1] & 0xFFFF,(textOffsets[id] & 0xFFFF) - (textOffsets[id - 1] & 0xFFFF) - 1);
	}

	private static void drawTextById(int textId, Graphics graphics, int x, int y, int anchor) {

		// Text id 0 starts at byte 0 because it has no previous offset.
		int offset = textId == 0 ? 0 : textOffsets[textId - 1] & 0xFFFF;
		int length = (textOffsets[textId] & 0xFFFF) - offset - 1;

		// An empty entry returns before drawTextBytes, so the measurement fields keep the values
		// from the previous call.
		if (length == 0) {
			return;
		}

		drawTextBytes(textData, offset, length, graphics, x, y, anchor);
	}

	private static void drawTextString(String text, Graphics graphics, int x, int y, int anchor) {
		// Each character becomes one glyph index, which holds for characters that encode to a
		// single byte.
		drawTextBytes(text.getBytes(), 0, text.length(), graphics, x, y, anchor);
	}

	/**
	 * Works in two passes. The first measures each line and the block, always. The second draws
	 * glyph by glyph unless skipDraw was set. Byte 0x0A breaks a line, and byte 0 is followed by a
	 * font index byte. Up to 10 line widths are kept in lineWidths.
	 */
	private static void drawTextBytes(byte[] data, int offset, int length, Graphics graphics, int x, int y, int anchor) {

		lineWidths[0] = 0;
		maxLineWidth = 0;
		int lineCount = 0;

		for (int i = offset; i < offset + length; i++) {

			// Bytes 0 and 1 add no width, so a font switch pair (0 followed by 0 or 1) is measured
			// as zero width.
			int charCode = data[i] & 0xFF;

			if (charCode == 0x0A && lineCount < 10) {

				lineWidths[lineCount] -= charSpacing;

				if (lineWidths[lineCount] > maxLineWidth) {
					maxLineWidth = lineWidths[lineCount];
				}

				lineWidths[++lineCount] = 0;

			} else {

				if (charCode != 0 && charCode != 1) {

					// A line width is each glyph's width plus charSpacing, minus one trailing
					// charSpacing. Glyphs of width 5 and 6 with spacing 1 give 5 + 1 + 6 + 1 - 1 =
					// 12.
					lineWidths[lineCount] += glyphRects[charCode][2] + charSpacing;
				}
			}
		}

		lineWidths[lineCount] -= charSpacing;

		if (lineWidths[lineCount] > maxLineWidth) {
			maxLineWidth = lineWidths[lineCount];
		}

		// Two lines with fontHeight 10 and lineSpacing 2 give 2 * 10 + 1 * 2 = 22.
		totalTextHeight = (lineCount + 1) * fontHeight + lineCount * lineSpacing;

		if (skipDraw) {

			skipDraw = false;
			return;
		}

		// For two lines, fontHeight 10, lineSpacing 2 and a VCENTER anchor at y 100, y becomes 100
		// + 1 - 11 = 90.
		y += lineSpacing * lineCount / 2;

		boolean newLine = true;
		int lineIndex = 0;

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= totalTextHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= totalTextHeight >> 1;
		}

		int cursorX = x;

		for (int i = offset; i < offset + length; i++) {

			int charCode = data[i] & 0xFF;

			if (newLine) {

				// Each line is aligned on its own, using the width measured for it in the first
				// pass.
				cursorX = x;

				if ((anchor & Graphics.RIGHT) != 0) {
					cursorX -= lineWidths[lineIndex];
				} else if ((anchor & Graphics.HCENTER) != 0) {
					cursorX -= lineWidths[lineIndex] >> 1;
				}

				newLine = false;
			}

			// Lines after the tenth break are not advanced separately, because the break check
			// stops at lineIndex 10.
			if (charCode == 0x0A && lineIndex < 10) {

				y += fontHeight + lineSpacing;

				lineIndex++;
				newLine = true;

			} else if (charCode == 0) {

				//the next byte selects the font image
				currentFontIndex = data[++i] & 0xFF;

			} else {

				// The clip limits drawing to one glyph cell so neighbouring glyphs in the font
				// image stay hidden.
				graphics.setClip(cursorX, y, glyphRects[charCode][2], glyphRects[charCode][3]);

				graphics.drawRegion(fontImages[currentFontIndex], 
						glyphRects[charCode][0], 
						glyphRects[charCode][1], 
						glyphRects[charCode][2], 
						glyphRects[charCode][3], 
						0, cursorX, y, Graphics.TOP | Graphics.LEFT);

				cursorX += glyphRects[charCode][2] + charSpacing;
			}
		}

		// Restores a full-screen clip and font 0 so later drawing is unaffected.
		graphics.setClip(0, 0, LayoutManager.getInstance().getWidth(), LayoutManager.getInstance().getHeight());
		currentFontIndex = 0;
	}

	public static void init() {

		// Constructed before anything else in this class uses ContactSmsSender's static fields.
		new ContactSmsSender();

		// Reads only the header here (no preload) to check that the resource file exists. Full
		// loading happens later in splash step 1.
		hasData = loadResources("/dataIGP", false);

		if (hasData) {

			loadAppSettings();
		}

		lastSplashStep = 14;
	}

	/**
	 * Rejects null, blank after trimming, and "DEL" in any case. "NO" in any case is rejected
	 * unless treatNoAsUsable is true.
	 */
	private static boolean isUsableValue(String value,boolean treatNoAsUsable) {

		if (value == null) {
			return false;
		}
		String trimmed=value.trim();
		if (trimmed.length() == 0) {
			return false;
		}
		String upper=trimmed.toUpperCase();
		if (upper.compareTo("DEL") == 0) {
			return false;
		}
		if (!treatNoAsUsable&&upper.compareTo("NO") == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Builds itemIds, itemUrls and the button groups from application properties, walking item ids
	 * 0 to 13 in order. Ids 3, 4, 5 and, when recommend is visible, 8 are button groups. Ids 7 to
	 * 12 depend on the recommend link, 13 on the gift link, and the rest read one URL property
	 * each. Afterwards hasData reports whether any page exists.
	 */
	private static void loadAppSettings() {

		final String[] CONFIG_KEYS = new String[]{
			"ASR3", "AND1", "PG73", 
			"OPERATOR", 
			"URL-RECOMMEND", 
			"ORANGE"
		};
		final String[][] BUTTON_KEYS = new String[][]{
			{"MP3D", "RBPF", "MB3D", ""}, 
			{"MD3D", "BBRK", "MMN", ""}, 
			{"OPERATOR", "SPORTS"}, 
			{"DJ73"}
		};

		int operatorEnabled = 0;
		try {
			// Builds the name from the last CONFIG_KEYS entry. A missing or non-numeric value
			// throws, is caught, and leaves a non-operator build.
			operatorEnabled = Integer.parseInt(GloftDJ73.instance.getAppProperty(new StringBuffer().append("URL-").append(CONFIG_KEYS[CONFIG_KEYS.length - 1]).toString()));
		} catch (Exception ex) {
		}
		isOperatorBuild = operatorEnabled == 1;

		boolean giftVisible = false;
		if (!isOperatorBuild) {

			try {

				giftUrl = GloftDJ73.instance.getAppProperty("URL-RECOMMEND");

				// Gift pages need a recommend value starting with "2". The URL is cut from the
				// first "http", found case-insensitively. A value without "http" makes
				// substring(-1) throw, which is caught and hides the gift pages.
				if ((giftVisible = giftUrl.startsWith("2")) == true) {

					giftUrl = giftUrl.substring(giftUrl.toLowerCase().indexOf("http"));
					giftVisible = isUsableValue(giftUrl, true);
				}

			} catch (Exception ex) {
				giftVisible = false;
			}
		}
		boolean recommendVisible = false;
		recommendRaw = null;
		if (!isOperatorBuild) {

			try {

				recommendRaw = GloftDJ73.instance.getAppProperty("URL-RECOMMEND");
				// hasRecommend is set before the substring, so it keeps its value even when the
				// URL part is missing and the catch hides the page.
				hasRecommend = recommendRaw.startsWith("1") || recommendRaw.startsWith("2");
				recommendRaw = recommendRaw.substring(recommendRaw.toLowerCase().indexOf("http"));
				recommendVisible = isUsableValue(recommendRaw, true);

			} catch (Exception ex) {
				recommendVisible = false;
			}
		}

		itemCount = 0;
		itemIds = new int[16];
		itemUrls = new String[16];

		rowUrls = new String[BUTTON_COUNT][];
		rowSlots = new int[BUTTON_COUNT][];
		slotTextIds = new int[BUTTON_COUNT][];
		rowCounts = new int[BUTTON_COUNT];

		rowUrls[BUTTON_3D] = new String[4];
		rowSlots[BUTTON_3D] = new int[4];
		slotTextIds[BUTTON_3D] = new int[4];

		rowUrls[BUTTON_2D] = new String[4];
		rowSlots[BUTTON_2D] = new int[4];
		slotTextIds[BUTTON_2D] = new int[4];

		rowUrls[BUTTON_CONTACT] = new String[11];
		rowSlots[BUTTON_CONTACT] = new int[11];
		slotTextIds[BUTTON_CONTACT] = new int[11];
		contactRowKeys = new String[11];

		rowUrls[BUTTON_OTHERS] = new String[2];
		rowSlots[BUTTON_OTHERS] = new int[2];
		slotTextIds[BUTTON_OTHERS] = new int[2];

		int configIndex = 0;

		// configIndex advances only in the final else branch, and for id 6 in non-operator builds.
		// That way ids 0, 1, 2 and 6 read CONFIG_KEYS[0] to CONFIG_KEYS[3] in order.
		for (int id = 0; id < 14; id++) {
			if (isOperatorBuild) {

				if (id == -1 || id == 3 || id == 4 || id ==5) {
					continue;
				}
			} else {

				if (id == 6) {

					configIndex++;
					continue;
				}
			}

			int buttonGroup = BUTTON_3D;

			// && binds tighter than ||, so only id 8 depends on recommendVisible.
			if (id == -1 || id == 3 || id == 4 || id == 5 || id ==8 && recommendVisible) {//grouped items

				int firstTextId = 17;
				String[] buttonGroupKeys = null;

				if (id == 4) {

					buttonGroup = BUTTON_2D;
					firstTextId = 21;
					buttonGroupKeys = BUTTON_KEYS[buttonGroup];

				} else if (id == 5) {

					buttonGroup = BUTTON_OTHERS;
					firstTextId = 30;
					buttonGroupKeys = BUTTON_KEYS[buttonGroup];

				} else if (id == 8) {

					buttonGroup = BUTTON_CONTACT;
					firstTextId = 28;
					buttonGroupKeys = BUTTON_KEYS[buttonGroup];

				} else {
					buttonGroupKeys = BUTTON_KEYS[buttonGroup];
				}

				int buttonCount = 0;

				for (int buttonIndex = 0; buttonIndex < buttonGroupKeys.length; buttonIndex++) {

					String key = buttonGroupKeys[buttonIndex];
					// The identity compare matches because the array entry and this literal are
					// the same interned string.
					boolean isOperatorKey = key == "OPERATOR";

					// For the last key of the 3D and 2D groups the property name is the bare
					// prefix. Otherwise it is prefix, "-" and the key, for example "URL-DJ73" for
					// the contact group.
					String configKey = buttonIndex >= buttonGroupKeys.length - 1 
						&& buttonGroup != BUTTON_CONTACT && buttonGroup != BUTTON_OTHERS 
							? urlPrefixes[buttonGroup] : new StringBuffer().append(urlPrefixes[buttonGroup]).append("-").append(key).toString();

					String value = GloftDJ73.instance.getAppProperty(configKey);

					if (isUsableValue(value, false)) {
						if (buttonGroup == BUTTON_CONTACT) {
							contactRowKeys[buttonCount] = BUTTON_KEYS[BUTTON_CONTACT][buttonIndex];
						}
						if (isOperatorKey) {

							operatorUrl = value;
						}
						// rowUrls and rowSlots are packed in order of usable entries.
						// slotTextIds is indexed by the original key index and holds a text id,
						// e.g. 2D group key 2 gives 21 + 2 = 23.
						rowUrls[buttonGroup][buttonCount] = value;
						rowSlots[buttonGroup][buttonCount++] = buttonIndex;
						slotTextIds[buttonGroup][buttonIndex] = firstTextId + buttonIndex;
					}
				}

				// The contact group gets its page even with no rows, since later items can be
				// added to it by addSmsItem. Other groups need at least one usable row.
				if (buttonCount > 0 || buttonGroup == BUTTON_CONTACT) {

					itemIds[itemCount++] = id;
					rowCounts[buttonGroup] = buttonCount;
				}

			} else if (id >= 7 && id <= 12) {

				// When the recommend link is visible, ids 7 and 9 to 12 are added here. Id 8 was
				// added by the group branch, so the six pages 7 to 12 sit together in itemIds.
				if (recommendVisible) {

					itemIds[itemCount++] = id;

					if (id == 12) {

						// Copies the links of items 0 to 2 into the contact group as slots 1 to 3,
						// with text ids 25 to 27.
						for (int i = 0; i < 3; i++) {

							if (itemUrls[i] != null && itemUrls[i].toUpperCase().compareTo("DEL") != 0) {
								addSmsItem(itemUrls[i], CONFIG_KEYS[i], 1 + i,25 + i);
							}
						}
						for (int i = 0; i <= 1; i++) {
							int firstSlot = 4;
							if (i > 0) {
								// slot numbers are 1..3 for the URLs, 4..6 for 3D, 7..9 for
								// 2D and 10 for operator, all within the 11
								// slotTextIds[BUTTON_CONTACT] slots.
								firstSlot = 4 + (rowSlots[i - 1].length - 1);
							}
							for (int k = 0; k < rowCounts[i]; k++) {
								// Skips each group's last key, which uses the bare prefix, so at
								// most three rows per group are copied.
								if (rowSlots[i][k] < BUTTON_KEYS[i].length - 1) {
									addSmsItem(rowUrls[i][k], BUTTON_KEYS[i][rowSlots[i][k]], firstSlot + rowSlots[i][k], slotTextIds[i][rowSlots[i][k]]);
								}
							}
						}
						if (operatorUrl != null) {

							addSmsItem(operatorUrl, "OPERATOR", 10, 29);
						}
						// With no contact rows, the six pages 7 to 12 just appended are removed
						// again.
						if (rowCounts[BUTTON_CONTACT] <= 0) {
							itemCount -= 6;
						}
					}
				}

			} else if (id == 13) {

				// 9 and 10 are placed right after 13, so the forward moves in handleKey reach them
				// from page 13.
				if (giftVisible) {//items 9 and 10 are added together with 13

					itemUrls[id] = giftUrl;
					itemIds[itemCount++] = id;

					itemIds[itemCount++] = 9;
					itemIds[itemCount++] = 10;
				}

			} else {

				itemUrls[id] = GloftDJ73.instance.getAppProperty(new StringBuffer().append("URL-").append(CONFIG_KEYS[configIndex++]).toString());

				// A missing or empty property still adds the page with a null link.
				if (itemUrls[id]!= null && itemUrls[id].length() != 0) {

					if (isUsableValue(itemUrls[id],true)) {
						if (id == 6) {
							itemIds[itemCount++] = id;
							operatorUrl = itemUrls[id];
						} else {
							itemIds[itemCount++] = id;
						}
						// "NO" keeps the page but clears its link, so confirm opens nothing and no
						// message box shows.
						if (itemUrls[id].toUpperCase().compareTo("NO") == 0) {
							itemUrls[id] = null;
						}
					}
				} else {

					itemUrls[id] = null;
					if (id != 13) {
						itemIds[itemCount++] = id;
					}
				}
			}
		}

		hasData = itemCount > 0;
	}

	/**
	 * Appends to the contact group unless urlKey is already there. textId is the text id drawn
	 * for that row.
	 */
	private static void addSmsItem(String url, String urlKey, int slot, int textId) {
		// Duplicates are found by property key. The slot chosen decides both the text id stored
		// here and the button image used in paint.
		for (int i = 0; i < rowCounts[BUTTON_CONTACT]; i++) {
			if (contactRowKeys[i].compareTo(urlKey) == 0) {
				return;
			}
		}
		rowUrls[BUTTON_CONTACT][rowCounts[BUTTON_CONTACT]] = url;
		contactRowKeys[rowCounts[BUTTON_CONTACT]] = urlKey;
		rowSlots[BUTTON_CONTACT][rowCounts[BUTTON_CONTACT]++] = slot;
		slotTextIds[BUTTON_CONTACT][slot] = textId;
	}

	/**
	 * loadAppSettings must have produced at least one item. splashStep -1 makes the first handleKey
	 * run loadStep(0).
	 */
	public static void startMenu(String menuTitle) {
		title = menuTitle;
		splashStep = -1;
		menuState = STATE_SPLASH;
		menuIndex = 0;
		currentItem = itemIds[0];
		scrollTop = 0;
		selectedIndex = 0;
		currentFontIndex = 0;
		// Text drawing writes into lineWidths, so it must be allocated before anything is painted.
		lineWidths = new int[10];
	}

	/**
	 * Linear scan over the first itemCount entries of itemIds.
	 */
	private static boolean hasItem(int id) {

		boolean hasItem = false;
		for (int i = 0; i < itemCount; i++) {
			if (itemIds[i] == id) {
				hasItem = true;
				break;
			}
		}
		return hasItem;
	}

	/**
	 * One splash step per call, from 0 to 14. Step 1 preloads the resources, 2 reads text, 3 the
	 * font, 4 the icons, 5 to 7 the images of pages 0 to 2, 8 to 10 and 12 the button groups, 11
	 * the operator images, and 14 frees the raw resource data. Steps for pages that are not in
	 * itemIds return early without loading.
	 */
	private static void loadStep(int step) {
		bytePos = 0;

		int resourceIndex = 0;
		// Maps steps 6 to 12 to page ids 1 to 7, and step 13 to page 13. Step 5 maps to page 0,
		// which is not checked.
		int pageId = step - 5;
		if (step == 13) {
			pageId = 13;
		}

		int buttonGroup = BUTTON_3D;
		int destinationIndex = 0;
		int buttonCount = 0;

		if (pageId > 0 && step < 14) {
			if (!hasItem(pageId)) {
				return;
			}
			// The placeholder from step 4 is assigned first. Steps 6 and 7 then replace it with
			// the real page image.
			itemImages[pageId] = icons[6];
		}

		switch (step) {

			case 0:

				icons = new Image[8];
				itemImages = new Image[14];
				buttonImages = new Image[BUTTON_COUNT][];
				buttonImages[BUTTON_3D] = new Image[4];	
				buttonImages[BUTTON_2D] = new Image[4];
				buttonImages[BUTTON_CONTACT] = new Image[11];
				buttonImages[BUTTON_OTHERS] = new Image[2];
				break;

			case 1:

				loadResources("/dataIGP", true);
				break;

			case 2:

				byte[] resource = readResource(0, false);

				// The first short is read and ignored. The second gives the byte length of
				// textData.
				readUnsignedShort(resource);
				int strlen = readUnsignedShort(resource);
				textData = new byte[strlen];

				System.arraycopy(resource, bytePos, textData, 0, strlen);
				bytePos += strlen;

				strlen = readUnsignedShort(resource);
				// The short read just before is discarded, and this one gives the number of
				// offsets. Only count - 1 offsets are stored in the file, and the last one is set
				// to the end of textData.
				textOffsets = new short[strlen = resource[bytePos++] & 0xFF | (resource[bytePos++] & 0xFF) << 8];

				for (int i = 0; i < strlen - 1; i++) {
					textOffsets[i] = (short) ((resource[bytePos++] & 0xFF) + ((resource[bytePos++] & 0xFF) << 8));
				}
				textOffsets[strlen - 1] = (short) (strlen = textData.length);
				break;

			case 3:

				fontImages = new Image[2];
				glyphRects = new byte[256][4];

				// Picks font resource 2 on screens up to 220 pixels high and 1 otherwise. Its
				// first short is the PNG size.
				int size = readUnsignedShort(resource = readResource(LayoutManager.getInstance().getHeight() <= 220 ? 2 : 1, false));

				// Rewinds so readImage reads that same size again and decodes the unchanged PNG
				// before recolorPng changes those bytes.
				bytePos = 0;

				fontImages[0] = readImage(resource);
				fontImages[1] = recolorPng(resource, 2, size, 1, 0xFF0000);

				// The glyph table is a byte count followed by 5-byte records of code, x, y, width
				// and height, hence the division by 5.
				size = readUnsignedShort(resource) / 5;

				for (int i = 0; i < size; i++) {

					int glyphId = readByte(resource) & 0xFF;

					glyphRects[glyphId][0] = readByte(resource);
					glyphRects[glyphId][1] = readByte(resource);
					glyphRects[glyphId][2] = readByte(resource);
					glyphRects[glyphId][3] = readByte(resource);

					if (glyphId == 32) {//space char at ascii 32
						fontHeight = glyphRects[glyphId][3];
					}
				}
				break;

			case 4:

				resource = readResource(3, false);

				for (int i = 0; i < 8; i++) {
					icons[i] = readImage(resource);
				}
				break;

			case 5:
			case 6:
			case 7:

				// Each page has two image variants, the first for screens taller than 260 pixels.
				// For page 1 on a 240-pixel screen the index is 4 + 1 + 2 = 7.
				resource = readResource(4 + (LayoutManager.getInstance().getHeight() > 260 ? 0 : 1) + (pageId << 1), false);
				itemImages[pageId] = readImage(resource);

				break;	

			case 8:

				buttonCount = 3;
				resourceIndex = 10;
				//passthrough
			case 9:
				// Each case sets its own values only when the step matches. Falling through from
				// an earlier case keeps that case's values and reaches the shared loading code
				// below.
				if (step == 9) {
					buttonGroup = BUTTON_2D;
					buttonCount = 3;
					resourceIndex = 11;
				}
				//passthrough
			case 10:
				if (step == 10) {
					buttonGroup = BUTTON_OTHERS;
					buttonCount = 2;
					resourceIndex = LayoutManager.getInstance().getHeight() <= 220 ? 13 : 12;
				}
				//passthrough
			case 12:
				if (step == 12) {
					buttonGroup = BUTTON_CONTACT;
					resourceIndex = 15;
					buttonCount = 1;
				}

				resource = readResource(resourceIndex, false);

				for (; destinationIndex < buttonCount; destinationIndex++) {
					buttonImages[buttonGroup][destinationIndex] = readImage(resource);
				}

				// Contact group slots: 1 from its resource, 3 more from it, then 3 copies of the
				// 3D and 3 of the 2D images. The order matches the slot numbers 4..9 from
				// addSmsItem.
				if (step == 12) {
					for (int i = 0; i < 9; i++) {
						if (i < 3) {
							buttonImages[BUTTON_CONTACT][destinationIndex++] = readImage(resource);
						} else if (i < 6) {
							buttonImages[BUTTON_CONTACT][destinationIndex++] = buttonImages[BUTTON_3D][i - 3];//same image
						} else {
							buttonImages[BUTTON_CONTACT][destinationIndex++] = buttonImages[BUTTON_2D][i - 6];//same image
						}
					}
				}

				// The slot after the loaded images gets icons[7]. For the contact group that is
				// slot 10, the operator slot used by addSmsItem. The two slots of BUTTON_OTHERS
				// are both loaded from the resource.
				if (step != 10) {
					buttonImages[buttonGroup][destinationIndex] = icons[7];
				}

				break;

			case 11:

				// Resource 14 holds the page 6 image followed by the gift image. Without an
				// operator build, page 6 keeps the placeholder.
				if (isOperatorBuild) {

					resource = readResource(14, false);
					itemImages[6] = readImage(resource);
					giftImage = readImage(resource);
				}
				break;

			case 14:

				// All images are decoded by now, so the resource table and preloaded bytes can be
				// released.
				clearResources();
				break;

			default:

				break;
		}
	}

	/**
	 * With clearAll false only the per-page and button images are dropped and their arrays kept.
	 * With true, all text, font, icon and contact data is released as well.
	 */
	private static void unloadResources(boolean clearAll) {

		int i = 0;

		if (clearAll) {

			clearResources();

			glyphRects = null;
			fontImages = null;

			for (i = 0; i < 8; i++) {
				icons[i] = null;
			}
			icons = null;
		}

		for (i = 0; i < 14; i++) {
			itemImages[i] = null;
		}
		if (clearAll) {
			itemImages = null;
		}
		if (clearAll) {
			giftImage = null;
		}
		for (i = 0; i < buttonImages.length; i++) {
			if (buttonImages[i] != null) {
				for (int j = 0; j < buttonImages[i].length; j++) {
					buttonImages[i][j] = null;
				}
			}
		}
		if (clearAll) {
			buttonImages = null;
		}
		if (clearAll) {
			textOffsets = null;
			textData = null;
			lineWidths = null;
			title = null;
			ContactSmsSender.clearContacts();
		}

		System.gc();
	}

	/**
	 * Returns true when the menu is over: no data, or after STATE_EXIT has unloaded everything.
	 */
	public static boolean handleKey(int keyCode) {

		if (!hasData) {
			return true;
		}

		// Local copies. contactCount is refreshed on page 9 only when contacts is null.
		String contacts[][] = ContactSmsSender.contacts;
		int contactCount = ContactSmsSender.contactCount;

		switch (menuState) {

			case STATE_SPLASH:

				// Post-increment pacing: splashStep starts at -1, so successive calls run
				// loadStep(0) through loadStep(14), one step per call. The call after that sees 14 >=
				// lastSplashStep, opens the first page and enters STATE_MAIN.
				if (splashStep++ >= lastSplashStep) {

					openCurrentItem();
					menuState = STATE_MAIN;

				} else {

					loadStep(splashStep);
				}
				break;

			case STATE_MAIN:

				// Key codes 1 to 10 append the digits 0 to 9 on the number pages, up to 19
				// characters.
				if ((currentItem == 10 || currentItem == 11) && keyCode >= 1 && keyCode <= 10) {
					//digit entry
					showMessageBox = false;
					String number = contacts[selectedContact][1];

					if (currentItem == 11) {
						number = ownNumber;
					}

					if (number.length() < 19) {

						if (currentItem == 11) {

							ownNumber = new StringBuffer().append(ownNumber).append(keyCode - 1).toString();
						} else {

							contacts[selectedContact][1] = new StringBuffer().append(contacts[selectedContact][1]).append(keyCode - 1).toString();
						}
					}
					break;
				}

				// Contact list page. While loading (status 1), keys are ignored. With a single
				// contact the page is skipped: menuIndex moves on and openCurrentItem shows the
				// next item.
				if (currentItem == 9) {

					senderStatus = ContactSmsSender.status;

					if (senderStatus == 1) {
						break;
					}

					softkeyFlags = 3;

					if (contacts == null) {
						contactCount = ContactSmsSender.contactCount;
					}

					if (contactCount == 1 ) {

						currentItem = itemIds[menuIndex++];
						openCurrentItem();
						break;
					}

					groupSize = contactCount;

					// Key codes 1 to 11 select keyMap rows 0 to 10. The search starts after the
					// current row, wraps around once, and compares the first character of each
					// name.
					if (keyCode >= 1 && keyCode <= 11) {
						//jump to the next contact starting with a character of the pressed key
						int contactIndex = selectedIndex + 1;

						boolean charFound = false;
						int checkedCount = 0;

						while (!charFound & checkedCount < contactCount) {

							if (contactIndex == contactCount) {
								contactIndex = 0;
							}

							for (int i = 0; !charFound & i < (keyMap[keyCode - 1]).length; i++) {

								charFound = contacts[contactIndex][0].charAt(0) == keyMap[keyCode - 1][i];
							}

							checkedCount++;
							contactIndex++;
						}

						// contactIndex is one past the match, hence the -1. With names "Ann",
						// "Bob", "Cid", row 0 selected and key code 3 (A, B, C, 2), "Bob" matches
						// and row 1 is selected. With no match the last row is selected.
						selectedIndex = (charFound ? contactIndex : groupSize) - 1;

						// Keeps the selection on screen: scrolling stops early near the end of the
						// list, otherwise the selected row goes to the top.
						if (scrollTop <= selectedIndex && scrollTop + visibleCount > selectedIndex) {

							break;//contact is already visible

						} else if (selectedIndex + visibleCount >= groupSize) {

							scrollTop = groupSize - visibleCount;
							break;

						} else {

							scrollTop = selectedIndex;
							break;
						}
					}
				}

				// On the sending page, keys are ignored for up to 30 seconds while busy. After
				// that the status is forced to 3, which picks title 36.
				if (currentItem == 12) {

					senderStatus = ContactSmsSender.status;

					if (senderStatus == 1) {
						if (System.currentTimeMillis() - sendStartTime <= 30000) {
							break;//wait for 30 seconds
						}
						ContactSmsSender.status = 3;
						senderStatus = 3;
					}

					softkeyFlags |= 2;

					titleIndex = (senderStatus == 3 ? 
						36 : !hasRecommend ? 38 : titleIndex);
				}

				switch (keyCode) {

					case 3:
					case 21:

						// Moves the selection up one row in group menus, scrolling when it leaves
						// the visible rows. On page 5 the message box follows whether the row has
						// a link.
						if (isGroupMenu && selectedIndex > 0) {

							selectedIndex--;

							if (selectedIndex - scrollTop < 0) {
								scrollTop--;
							}

							showMessageBox = currentItem == 5 && rowUrls[currentGroup][selectedIndex] != null && rowUrls[currentGroup][selectedIndex].length() > 0;
						}
						break;

					case 9:
					case 32:

						// Moves the selection down one row, scrolling when it passes visibleCount.
						if (isGroupMenu && selectedIndex < groupSize - 1) {

							selectedIndex++;

							if (selectedIndex - scrollTop >= visibleCount) {
								scrollTop++;
							}

							showMessageBox = currentItem == 5 && rowUrls[currentGroup][selectedIndex] != null && rowUrls[currentGroup][selectedIndex].length() > 0;
						}
						break;

					case 6:
					case 25:

						// Group pages other than the contact list use the selected row's link.
						String url = itemUrls[currentItem];

						if (isGroupMenu && currentItem != 9) {
							url = rowUrls[currentGroup][selectedIndex];
						}

						if (senderStatus == 1 || currentItem == 12) {
							break;
						}

						// On pages 7 to 13, or in gift mode, confirm usually moves on to the next
						// item instead of opening a link. A gift link is opened only when one was
						// built for the chosen number.
						if (currentItem >= 7 && currentItem <= 12 || currentItem == 13 || giftMode) {

							boolean giftLinkReady = false;

							if (currentItem == 9) {//contact list

								selectedContact = selectedIndex;

								// Choosing any row but the first moves menuIndex one extra place,
								// so together with the increment below the following item is
								// skipped.
								if (selectedContact > 0 && !giftMode) {
									menuIndex++;
								}
								if (giftMode && selectedContact > 0) {
									url = new StringBuffer().append(itemUrls[13]).append("&GIFT=yes&SMSF=").append(encodeDigits(contacts[selectedContact][1])).toString();
									giftLinkReady = true;
								}

							} else if (currentItem == 10 || currentItem == 11) {//number input

								String number = contacts[selectedContact][1].trim();

								if (currentItem == 11) {
									number = ownNumber.trim();
								}

								// An empty number shows message 39. Outside gift mode, a number
								// equal to ownNumber shows message 40. The field is cleared and
								// the page stays.
								if (number.length() == 0 || !giftMode && contacts[selectedContact][1].compareTo(ownNumber) == 0) {

									if (currentItem == 11) {
										ownNumber = "";
									} else {
										contacts[selectedContact][1] = "";
									}

									messageId = number.length() == 0 ? 
										39 : 40;

									layoutMessageBox();
									showMessageBox = true;
									break;
								}

								if (giftMode) {
									url = new StringBuffer().append(itemUrls[13]).append("&GIFT=yes&SMSF=").append(encodeDigits(contacts[selectedContact][1])).toString();
									giftLinkReady = true;
								}
							}

							// Remembered for buildSmsText, which appends the link of this
							// contact-group row.
							if (currentItem == 8) {
								smsRow = selectedIndex;
							}

							if (!giftLinkReady) {
								menuIndex++;
								if (currentItem == 11) {
									senderStatus = 1;
								}
								if (currentItem == 13) {
									giftMode = true;
								}

								openCurrentItem();
								break;
							}
						}
						if (url != null) {
							if (url.length() > 0) {

								pendingUrl = url;
							}
						}
						break;

					case 5:
					case 23:

						// Left key. On number pages it deletes the last digit. Otherwise it moves
						// to the previous item, wrapping to the end. It then falls into the
						// right-key case with flashLeft set, so the shared reopen code runs.
						if (itemCount <= 1) {
							break;
						}

						if (currentItem == 10 || currentItem == 11) {//deletes the last digit

							String number = contacts[selectedContact][1];

							if (currentItem == 11) {
								number = ownNumber;
							}

							if (number.length() > 0) {
								number = number.substring(0, number.length() - 1);
							}

							if (currentItem == 11) {
								ownNumber = number;
							} else {
								contacts[selectedContact][1] = number;
							}

						} else if (isTextInput || giftMode) {
							break;
						} else if (menuIndex-- == 0) {

							menuIndex = itemCount - 1;
							// When the list ends with the gift pages 13, 9 and 10, wrapping lands
							// on 13 instead of 10.
							if (itemIds[menuIndex] == 10) {
								menuIndex = itemCount - 3;
							}
						}

						// Landing on 12 jumps back to 7, the first of the six consecutive pages 7
						// to 12.
						if (itemIds[menuIndex] == 12) {
							menuIndex -= 5;
						}
						flashLeft = true;

					case 7:
					case 24:

						if (itemCount <= 1) {
							break;
						}

						// flashLeft is true only when this case was reached from the left key, so
						// the forward move is skipped in that case.
						if (!flashLeft) {
							if (giftMode) {
								break;
							}

							// Page 13 skips the two pages 9 and 10 that follow it, and page 7
							// skips pages 8 to 12. For itemIds [0, 1, 2, 13, 9, 10] at index 3,
							// menuIndex becomes 5 and then wraps to 0.
							if (currentItem == 13) {
								menuIndex += 2;
							}
							if (isTextInput) {
								break;
							}
							if (currentItem == 7) {
								menuIndex += 5;
							}
							if (menuIndex++ == itemCount - 1) {
								menuIndex = 0;
							}

							flashRight = true;

						}

						scrollTop = 0;
						selectedIndex = 0;

						openCurrentItem();
						break;

					case 26:

						if (senderStatus == 1) {
							break;
						}

						// Back on input or gift pages steps one page back, with extra steps where
						// forward moves skipped pages: after page 10 was skipped, after page 9 was
						// skipped with one contact, and from 12 back to 7. Elsewhere it ends the
						// menu.
						if (isTextInput || giftMode) {

							if (currentItem == 11 && selectedContact > 0 || currentItem == 10 && contactCount == 1) {

								menuIndex--;
							}
							if (currentItem == 12) {
								menuIndex -= 4;
							}

							menuIndex--;
							openCurrentItem();

						} else {

							menuState = STATE_EXIT;//exit
						}
						break;
				}
				break;

			case STATE_EXIT:

				unloadResources(true);
				return true;
		}

		return false;
	}

	private static void openCurrentItem() {

		// Pages above 7 always show the placeholder image.
		if (itemIds[menuIndex] > 7) {
			itemImages[itemIds[menuIndex]] = icons[6];
		}

		currentItem = itemIds[menuIndex];
		softkeyFlags = 0;
		titleIndex = currentItem;
		selectedIndex = 0;
		groupSize = 0;
		scrollTop = 0;
		isGroupMenu = false;
		showMessageBox = itemUrls[currentItem] != null && itemUrls[currentItem].length() > 0;

		// Pages 3, 4, 5 and 8 are button groups. groupSize comes from the group's row count below.
		if (currentItem == 3) {
			currentGroup = BUTTON_3D;
			isGroupMenu = true;
		}
		if (currentItem == 4) {
			currentGroup = BUTTON_2D;
			isGroupMenu = true;
		}
		if (currentItem == 5) {
			currentGroup = BUTTON_OTHERS;
			isGroupMenu = true;
			showMessageBox = rowUrls[currentGroup][0] != null && rowUrls[currentGroup][0].length() > 0;
		}

		if (currentItem == 7) {

			ownNumber = "";
			showMessageBox = true;

		} else if (currentItem == 8) {
			currentGroup = BUTTON_CONTACT;
			isGroupMenu = true;
		}

		if (isGroupMenu) {
			groupSize = rowCounts[currentGroup];
		} else if (currentItem == 9) {//load contacts
			senderStatus = ContactSmsSender.status = 1;
			isGroupMenu = true;
			ContactSmsSender.loadRequested = true;
		} else if (currentItem == 12) {
			senderStatus = ContactSmsSender.status = 1;
			sendStartTime = System.currentTimeMillis();
			ContactSmsSender.sendRequested = true;
			showMessageBox = false;	
		}

		isTextInput = currentItem > 7 && currentItem <= 12;

		if (currentItem == 13) {
			giftMode = false;
		}
		// The left softkey shows when there is a message, a list, or an input page 8 to 11 that is
		// not busy. The right one shows except on busy input pages.
		if (showMessageBox || isGroupMenu || (currentItem > 7 && currentItem < 12 && senderStatus != 1)) {
			softkeyFlags |= 1;//bottom-left icon
		}
		if (!isTextInput || senderStatus != 1) {
			softkeyFlags |= 2;//bottom-right icon
		}

		dotsPhase = 0;
		// Page message text: 16 for pages 0 to 2, 43 for page 7, 45 for page 13, and 15 for every
		// other page.
		messageId = currentItem < 3 ? 
			16 : currentItem == 7 ? 43 : currentItem == 13 ?
				45 : 15;

		layoutMessageBox();

		if (currentItem == 6 && isOperatorBuild) {
			// The operator page 6 places its box 75 pixels above the bottom edge.
			boxY = LayoutManager.getInstance().getHeight() - boxHeight - 75;
		}
	}                      

	/**
	 * Joins text 34, the link of the contact row chosen on page 8, "&SMSS=", and the encoded
	 * digits.
	 */
	public static void buildSmsText(String text) {
		smsText = new StringBuffer().append(getText(34)).append(rowUrls[BUTTON_CONTACT][smsRow]).append("&SMSS=").append(encodeDigits(text)).toString();
	}

	private static String encodeDigits(String digits) {

		//maps each digit character 0-9 to the letters A-J
		char[] encoded = new char[digits.length()];

		for (int i = 0; i < digits.length(); i++) {

			// '0' becomes 'A' and '7' becomes 'H'. Characters outside 0 to 9 are shifted the same
			// way and fall outside A to J.
			encoded[i] = (char) (65+(digits.charAt(i) - '0'));
		}
		
		return new String(encoded);
	
	}

	private static void layoutMessageBox() {

		// Measures the message text without drawing it, then sizes a box 4 pixels wider than the
		// widest line and as tall as the text block.
		skipDraw = true;

		drawTextById(messageId, null, 0, 0, Graphics.VCENTER | Graphics.HCENTER);

		boxWidth = maxLineWidth + 4;
		boxHeight = totalTextHeight - 2 + 2;
		boxX = (LayoutManager.getInstance().getWidth() >> 1) - boxWidth / 2;
		boxY = (LayoutManager.getInstance().getHeight() >> 1) - boxHeight / 2;

		// Pages 3 and above place the box near the bottom. On a 240 by 320 screen with 24-pixel
		// text, boxY is 320 - 24 - 40 = 256. Lower pages centre it, giving y 148 in the same case.
		if (currentItem >= 3) {

			boxY = LayoutManager.getInstance().getHeight() - boxHeight - (LayoutManager.getInstance().getHeight() <= 220 ? 22 : 40);
		}
	}

	public static void paint(Graphics graphics) {

		graphics.setClip(0, 0, LayoutManager.getInstance().getWidth(), LayoutManager.getInstance().getHeight());

		if (!hasData) {
			return;
		}

		String contacts[][] = ContactSmsSender.contacts;

		switch (menuState) {

			// Black screen with the progress bar at mid-height and the title just above it.
			case STATE_SPLASH:

				graphics.setColor(0);
				graphics.fillRect(0, 0, LayoutManager.getInstance().getWidth(), LayoutManager.getInstance().getHeight());
				drawProgressBar(graphics, LayoutManager.getInstance().getHeight() >> 1, LayoutManager.getInstance().getWidth() * 3 / 4, splashStep, lastSplashStep);
				graphics.setColor(0xFFFFFF);//white
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				graphics.drawString(title, LayoutManager.getInstance().getWidth() >> 1, (LayoutManager.getInstance().getHeight() >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
				break;

			case STATE_MAIN:

				graphics.setClip(0, 0, LayoutManager.getInstance().getWidth(), LayoutManager.getInstance().getHeight());
				int numberWidth = 0;

				int startColor = 0;
				int endColor = 0x0000FA;
				int frameColor = 0xFF0000;

				// Input pages and pages 7 and 13 use a purple gradient with a white selection
				// frame. The others use black to blue with a red frame.
				if ((currentItem == 7) || (isTextInput || currentItem == 13)) {
					frameColor = 0xFFFFFF;
					startColor = 0x800080;
					endColor = 0xFF0080;
				}

				if (currentItem == 6 && isOperatorBuild) {
					startColor = endColor = 0x00;
				}

				drawGradientBar(graphics, 0, 0, LayoutManager.getInstance().getWidth(), LayoutManager.getInstance().getHeight(), 
						startColor, endColor);

				if ((softkeyFlags & 1) != 0) {
					graphics.drawImage(icons[5], 2, LayoutManager.getInstance().getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
				}
				if ((softkeyFlags & 2) != 0) {
					graphics.drawImage(icons[4], LayoutManager.getInstance().getWidth() - 2, LayoutManager.getInstance().getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
				}

				int imageY = 10;
				int titleY = 39;

				int titleAnchor = Graphics.TOP | Graphics.HCENTER;
				boolean hasImage = itemImages[currentItem] != null;
				boolean needsTitle = true;

				if (currentItem < 3) {
					imageY = LayoutManager.getInstance().getHeight() <= 220 ? 0 : IMAGE_TOP;
					// Centres the title in the space below the image. For height 320 and a
					// 100-pixel image: 160 + (15 + 100) / 2 = 217. Pages 0 to 2 must have their
					// image loaded.
					titleY = (LayoutManager.getInstance().getHeight() >> 1) + ((LayoutManager.getInstance().getHeight() <= 220 ? 0 : IMAGE_TOP) + itemImages[currentItem].getHeight()) / 2;
					titleAnchor = Graphics.VCENTER | Graphics.HCENTER;
				} else if (isGroupMenu || isTextInput) {

					if (currentItem == 12) {

						titleAnchor = Graphics.VCENTER | Graphics.HCENTER;
						titleY = LayoutManager.getInstance().getHeight() >> 1;
					}
				} else {

					titleAnchor = Graphics.VCENTER | Graphics.HCENTER;
					titleY = LayoutManager.getInstance().getHeight() >> 1;//center of screen
				}

				if (currentItem == 6) {
					if (isOperatorBuild) {
						imageY = 25;
						graphics.drawImage(giftImage, LayoutManager.getInstance().getWidth() - 15, LayoutManager.getInstance().getHeight() - 15, Graphics.BOTTOM | Graphics.RIGHT);
						drawTextById(14, graphics, 30, (LayoutManager.getInstance().getHeight() >> 1) - 48, Graphics.TOP | Graphics.LEFT);
						needsTitle = false;
					} else {
						titleY = 39;
						drawTextById(30, graphics, LayoutManager.getInstance().getWidth() >> 1, LayoutManager.getInstance().getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
					}
				}

				if (currentItem == 12 && senderStatus == 1) {

					drawLoadingDots(graphics, 35);
					needsTitle = false;
				}
				if (currentItem == 13) {
					drawTextById(44, graphics, LayoutManager.getInstance().getWidth() >> 1, 39, Graphics.TOP | Graphics.HCENTER);
				}

				graphics.setColor(0xFFFFF0);
				if (currentItem == 7) {

					drawTextById(41, graphics, LayoutManager.getInstance().getWidth() >> 1, 39, Graphics.TOP | Graphics.HCENTER);

					// The extra line goes one line below the centre and the title moves one line
					// up, so the two do not overlap.
					if (hasRecommend) {
						int lineGap = fontHeight + lineSpacing;

						drawTextById(42, graphics, LayoutManager.getInstance().getWidth() >> 1, titleY + lineGap, Graphics.VCENTER | Graphics.HCENTER);

						titleY -= lineGap;
					}
				}

				// Number entry: a box at y 80 to 100 with the digits centred at y 90. Their width
				// is kept for the blinking cursor drawn later.
				if (currentItem == 10 || currentItem == 11) {//number input field

					graphics.drawRect(20, 80, LayoutManager.getInstance().getWidth() - 40, 20);
					drawMessageBox(graphics);

					if (currentItem == 11 && !showMessageBox) {
						drawTextById(37, graphics, LayoutManager.getInstance().getWidth() >> 1, LayoutManager.getInstance().getHeight() - 26, Graphics.VCENTER | Graphics.HCENTER);
					}

					String digits = ownNumber;

					if (currentItem == 10) {
						digits = contacts[selectedContact][1];
					}

					drawTextString(digits, graphics, LayoutManager.getInstance().getWidth() >> 1, 90, Graphics.VCENTER | Graphics.HCENTER);

					numberWidth = maxLineWidth;
				}

				// The contact list frame runs from y 69 down to 30 pixels above the bottom. While
				// loading, only the dots are drawn and the rest of the page, including image and
				// title, is skipped.
				if (currentItem == 9) {//contact list

					graphics.drawRect(10, 69, LayoutManager.getInstance().getWidth() - 20, LayoutManager.getInstance().getHeight() - 69 - 30);

					if (senderStatus == 1) {

						drawLoadingDots(graphics, 32);
						break;
					}

					int contactTop;
					visibleCount = Math.min(groupSize, 10);

					if (visibleCount < groupSize) {
						if (selectedIndex > 0) {
							drawTriangleArrow(graphics, LayoutManager.getInstance().getWidth() >> 1, 59, 16, 0xFFFF, true, false);
						}
						if (selectedIndex < groupSize - 1 ) {
							// 69 + (h - 99) + 10 puts the down arrow 20 pixels above the bottom
							// edge, just below the frame.
							contactTop = 69 + (LayoutManager.getInstance().getHeight() - 69 - 30) + 8 + 2;
							drawTriangleArrow(graphics, LayoutManager.getInstance().getWidth() >> 1, contactTop, 16, 0xFFFF, true, true);
						}
					}

					contactTop = 69;

					// Each contact takes 22 pixels. Names are centred at 80, 102, 124 and so on.
					for (int i = scrollTop; i < scrollTop + visibleCount; i++) {//contact text
						String contactName = contacts[i][0];
						contactTop += 11;
						drawTextString(contactName, graphics,LayoutManager.getInstance().getWidth() >> 1, contactTop, Graphics.VCENTER | Graphics.HCENTER);
						if (i == selectedIndex) {//arrows around the selected contact
							// maxLineWidth still holds the width of the name just drawn, so the
							// two arrows sit 3 pixels either side of it and point inward.
							drawTriangleArrow(graphics,(LayoutManager.getInstance().getWidth() >> 1) - maxLineWidth / 2 - 3, contactTop, 11, 0xFF0000, false, false);
							drawTriangleArrow(graphics, (LayoutManager.getInstance().getWidth() >> 1) + maxLineWidth / 2 + 3, contactTop, 11, 0xFF0000, false, true);
						}
						contactTop += 11;
					}
				} else if (isGroupMenu) {

					// Row height is the larger of two text lines and the first row's button image,
					// plus 6.
					int rowHeight = Math.max(2 * fontHeight, buttonImages[currentGroup][rowSlots[currentGroup][0]].getHeight()) + 6;

					if (currentGroup == BUTTON_OTHERS) {
						rowHeight += 10;
					}

					visibleCount = Math.min(groupSize, 5);
					int startY = (LayoutManager.getInstance().getHeight() - visibleCount * rowHeight) / 2;

					skipDraw = true;

					//measures the title text without drawing it
					drawTextById(titleIndex, null, 0, 0, 0);

					// With more than two rows the list moves down by half of the title's bottom
					// edge to clear it. For h 320, row height 40, four rows, titleY 39 and a
					// 12-pixel title: 80 + 25 = 105.
					if (visibleCount > 2) {

						startY += (titleY + totalTextHeight) / 2;
					}

					int arrowX = 0;

					if (visibleCount < groupSize ) {

						if (selectedIndex > 0 ) {
							drawTriangleArrow(graphics, LayoutManager.getInstance().getWidth() >> 1, startY - 8 - 2, 16, 0xFFFF, true, false);
						}
						if (selectedIndex < groupSize - 1) {
							drawTriangleArrow(graphics, LayoutManager.getInstance().getWidth() >> 1, startY + visibleCount * rowHeight + 8 + 2, 16, 0xFFFF, true, true);
						}
					}

					int rowBaseY = startY;

					for (int index = scrollTop; index < scrollTop + visibleCount; index++) {
						int itemIndex = rowSlots[currentGroup][index];
						int centerY = rowBaseY + rowHeight / 2;
						graphics.drawImage(buttonImages[currentGroup][itemIndex], 27, centerY, Graphics.LEFT | Graphics.VCENTER);
						// The contact group's slot 0 is drawn with the recoloured font 1.
						// drawTextBytes switches back to font 0 afterwards.
						if (currentGroup == BUTTON_CONTACT && itemIndex < 1) {
							currentFontIndex = 1;
						}

						drawTextById(slotTextIds[currentGroup][itemIndex], graphics, 27 + buttonImages[currentGroup][itemIndex].getWidth() + 2, centerY - 1, Graphics.LEFT | Graphics.VCENTER);
						
						rowBaseY = centerY + rowHeight / 2;
					}

					int selectedOffset = selectedIndex - scrollTop;
					int frameHeight = rowHeight - 6;
					// The selection frame sits 3 pixels inside the row and is drawn twice, 1 pixel
					// apart, for a 2-pixel border.
					int frameY = startY + rowHeight * selectedOffset + 3;						
					int frameWidth = LayoutManager.getInstance().getWidth() - 48;

					// On small 2D screens wider than 128 pixels, the frame for visible rows 2 and
					// 3 is widened by 15 and 7 pixels.
					if (currentGroup == BUTTON_2D && LayoutManager.getInstance().getHeight() <= 220 && LayoutManager.getInstance().getWidth() > 128) {
						if (selectedOffset == 2) {
							frameWidth += 15;
						}
						if (selectedOffset == 3) {
							frameWidth += 7;
						}
					}

					graphics.setColor(frameColor);
					graphics.drawRect(24, frameY, frameWidth, frameHeight);
					graphics.drawRect(23, frameY - 1, frameWidth + 2, frameHeight + 2);
				}

				if (hasImage) {
					graphics.drawImage(itemImages[currentItem], LayoutManager.getInstance().getWidth() >> 1, imageY, 
							Graphics.TOP | Graphics.HCENTER);
				}

				if (currentItem != 6 || !isOperatorBuild) {
					if (needsTitle) {
						drawTextById(titleIndex, graphics, LayoutManager.getInstance().getWidth() >> 1, titleY, titleAnchor);
					}
				}

				// Blinks at a 1-second period: the message box on most pages, or a text cursor 2
				// pixels right of the number on pages 10 and 11.
				if (System.currentTimeMillis() % 1000 > 500) {//blinking
					if (!(currentItem == 10 || currentItem == 11)) {
						drawMessageBox(graphics);
					} else {
						graphics.setColor(0xFFFFF0);
						int x = (LayoutManager.getInstance().getWidth() >> 1)+numberWidth / 2+2;
						graphics.drawLine(x, 83, x, 97);
					}
				}

				if (itemCount <= 1) {
					break;//only one item, no side arrows
				}

				if (!isTextInput) {

					// Triangle wave over 700 ms: (t / 50) % 14 gives 0 to 13, minus 7 and absolute
					// gives 7 down to 0 and back, and minus 3 gives -3 to 4.
					int offset = Math.abs(Math.abs((int)System.currentTimeMillis()) / 50 % 14 - 7) - 3;

					int leftIndex = 1;
					if (flashLeft) {
						leftIndex = 0;
						arrowFlashFrames++;
					}

					graphics.drawImage(icons[leftIndex], 2 + offset, LayoutManager.getInstance().getHeight() >> 1, 
							Graphics.LEFT | Graphics.VCENTER);

					int rightIndex = 3;
					if (flashRight) {
						rightIndex = 2;
						arrowFlashFrames++;
					}

					graphics.drawImage(icons[rightIndex], LayoutManager.getInstance().getWidth() - 2 - offset, LayoutManager.getInstance().getHeight() >> 1, 
							Graphics.RIGHT | Graphics.VCENTER);

					// Each flashing arrow adds one per frame, so the flash lasts about five counts
					// before both arrows return to normal.
					if (arrowFlashFrames > 4) {

						arrowFlashFrames = 0;
						flashLeft = false;
						flashRight = false;
					}
				}

				break;
		}
	}

	/**
	 * Even sizes are reduced by one to get a whole apex. A white triangle is drawn, then a
	 * coloured one inset inside it, which leaves a white outline. Vertical arrows point up,
	 * horizontal ones right, and flipped reverses either.
	 */
	private static void drawTriangleArrow(Graphics graphics, int x, int y, int size, int color, boolean isVertical, boolean flipped) {

		int direction = flipped ? -1 : 1;//if flipped is true it draw arrow to the other side

		if (size % 2 == 0) {
			size--;
		}

		graphics.setColor(0x00FFFFFF);//white
		if (isVertical) {
			graphics.fillTriangle(x, y, x - (size >> 1), y + direction * (size >> 1), x + (size >> 1), y + direction * (size >> 1));
		} else {
			graphics.fillTriangle(x, y, x - direction * (size >> 1), y - (size >> 1), x - direction * (size >> 1), y + (size >> 1));
		}

		graphics.setColor(color);
		if (isVertical) {
			graphics.fillTriangle(x, y + direction, x - (size >> 1) + 2, y + direction * (size >> 1) - direction, x + (size >> 1) - 
					2, y + direction * (size >> 1) - direction);
		} else {
			graphics.fillTriangle(x - direction, y, x - direction * (size >> 1) + direction, y - (size >> 1) + 2, x - direction * 
					(size >> 1) + direction, y + (size >> 1) - 2);
		}
	}

	/**
	 * The dots start at the right edge of the text measured by drawTextById, and each one is
	 * placed one dot-width further, using the width just measured for "."; one to three dots
	 * appear as dotsPhase runs from 0 to 29.
	 */
	private static void drawLoadingDots(Graphics graphics, int textId) {

		dotsPhase %= 30;

		drawTextById(textId, graphics, LayoutManager.getInstance().getWidth() >> 1, LayoutManager.getInstance().getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);

		int dotX = (LayoutManager.getInstance().getWidth() >> 1) + maxLineWidth / 2;

		for (int i = 0; i <= dotsPhase / 10; i++) {
			drawTextString(".", graphics, dotX, LayoutManager.getInstance().getHeight() >> 1, Graphics.VCENTER | Graphics.LEFT);
			dotX += maxLineWidth;
		}
		dotsPhase++;
	}

	private static void drawMessageBox(Graphics graphics) {

		// The box is filled red and its text top-anchored one pixel above boxY, centred on the
		// screen as the box is.
		if (showMessageBox) {
			graphics.setColor(0xFF0000);//red
			graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
			drawTextById(messageId, graphics, LayoutManager.getInstance().getWidth() >> 1, boxY - 1, Graphics.TOP|Graphics.HCENTER);
		}
	}
}
