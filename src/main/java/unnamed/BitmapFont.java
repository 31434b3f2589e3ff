/*
 * Draws and measures text with a bitmap font loaded from numbered resource files, and falls back
 * to extFont when extended is set, drawn twice as a shadowed string. loadFontWithOptions fills
 * three parallel arrays sorted by character, and findGlyph binary-searches them for measureWidth,
 * drawText and drawWrapped. drawWrapped can call itself with null graphics to measure before it
 * draws. Its measuring scan leaves glyph indexes in a static cache that the drawing of the same
 * line reads back.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class BitmapFont {
	/**
	 * Static, so it affects every font: '_' and the next character then form one glyph code in the
	 * 0xFF00 block.
	 */
	public static boolean wideCharEnabled = false;

	/**
	 * Index i of charTable, glyphMetrics and glyphImages describes one glyph; charTable is sorted
	 * ascending so findGlyph can binary-search it.
	 */
	private char[] charTable;
	/**
	 * Each entry is {x offset, y offset, advance} as signed bytes; the advance already includes
	 * advanceSub.
	 */
	private byte[][] glyphMetrics;
	private Image[] glyphImages;
	private int lineHeight;
	/**
	 * Advance of ' ', which is never stored in the glyph tables.
	 */
	private int spaceWidth;
	private com.jalrorel.sdk.android.Font extFont;
	private int shadowColor;
	private int extSpaceWidth;
	private int extLineHeight;
	/**
	 * Static scratch shared by all instances: drawWrapped's scan stores up to 100 glyph lookups
	 * for a line, and its drawing reads them back in order, with glyphCount as the position and
	 * lineGlyphCount as the number stored.
	 */
	static int[] glyphIndexes = new int[100];
	static int glyphCount;
	static int lineGlyphCount;

	public boolean extended = false;
	public boolean preferNative = false;

	/**
	 * Returns the table index of ch, or -1. With extended and wideCharEnabled both set, the table
	 * is skipped unless preferNative is set and ch is in the 0xFF00 block; callers then fall back
	 * to extFont.
	 */
	private int findGlyph(char ch) {
		int result = -1;
		if (!(extended && (!preferNative || (ch & 0xFF00) != 0xFF00) && wideCharEnabled)) {
			int right = charTable.length - 1;
			if (right >= 0) {
				int left;
				// When ch is the last entry, left and right meet at once; otherwise the range
				// narrows until they are adjacent or meet on a match, and only index left is
				// checked.
				if (charTable[right] == ch) {
					left = right;
				} else {
					left = 0;
				}
				while (right - left > 1) {
					int middle = (right + left) >> 1;
					char middleCh = charTable[middle];
					if (middleCh > ch) {
						right = middle;
					} else if (middleCh < ch) {
						left = middle;
					} else {
						left = right = middle;
					}
				}
				if (ch == charTable[left]) {
					result = left;
				}
			}
		}
		return result;
	}

	/**
	 * Passing invertY as false makes recolor run even with no colour changes.
	 */
	static BitmapFont loadFont(String fontPrefix, int advanceSub) {
		return loadFontWithOptions(fontPrefix, advanceSub, 0, 0, 0, false, true);
	}

	/**
	 * Reads fontPrefix+slot for slot 0, 1, 2... until a resource is missing. Each .dat holds an
	 * unsigned count byte, then per character a big-endian char and three metric bytes, then a
	 * line-height byte; the matching .pak holds one sprite per entry. If a .dat is missing and
	 * allowDti is false, loading continues with .dti files from the same slot, whose characters
	 * get 0xFF00 or-ed in. Returns null if a data file cannot be read.
	 */
	static BitmapFont loadFontWithOptions(String fontPrefix, int advanceSub, int blurH, int hueAdd, int satAdd, boolean invertY, boolean allowDti) {
		BitmapFont result = new BitmapFont();
		Vector imageVector = new Vector();
		Vector metricVector = new Vector();
		boolean upperISeen = false;
		boolean nextFontFrom0 = false;
		int slot = 0;
		String charList = "";
		boolean hasData = false;

		while(!nextFontFrom0) {
			InputStream stream;
			if (!hasData) {
				stream = Main.openResource(fontPrefix + slot + ".dat");
			} else {
				stream = Main.openResource(fontPrefix + slot + ".dti");
			}

			if (stream == null) {
				if(!hasData && !allowDti) {
					hasData = true;
				} else {
					nextFontFrom0 = true;
				}
			} else {
				DataInputStream dataStream = new DataInputStream(stream);

				byte[][] metrics;
				char[] charData;
				try {
					int charCount = dataStream.readByte() & 0xFF;
					charData = new char[charCount];
					metrics = new byte[charCount][3];
					boolean lowerISeen = false;
					for(int i = 0; i < charCount; i++) {
						char ch;
						if(hasData) {
							ch = (char) (0xFF00 | dataStream.readChar());
						} else {
							ch = dataStream.readChar();
						}

						charData[i] = ch;
						// repeated 'I' and 'i' entries are disabled
						if (upperISeen) {
							if (charData[i] == 'I') {
								charData[i] = '\uffff';
							}
						} else if (charData[i] == 'I') {
							upperISeen = true;
						}
						if (lowerISeen) {
							if(charData[i] == 'i') {
								charData[i] = '\uffff';
							}
						} else if (charData[i] == 'i') {
							lowerISeen = true;
						}

						metrics[i][0] = dataStream.readByte();
						metrics[i][1] = dataStream.readByte();
						metrics[i][2] = (byte) (dataStream.readByte() + advanceSub);
					}

					// Each file overwrites it, so the last file's value is kept.
					result.lineHeight = dataStream.readByte();
					dataStream.close();
				} catch(Exception e) {
					e.printStackTrace();
					return null;
				}

				InputStream pakStream = Main.openResource(fontPrefix + slot + ".pak");
				PngSpriteSheet pngSpriteSheet = new PngSpriteSheet(pakStream);
				if(blurH != 0 || hueAdd != 0 || satAdd != 0 || !invertY) {
					pngSpriteSheet.recolor(blurH, hueAdd, satAdd, invertY);
				}

				for(int i = 0; i < charData.length; i++) {
					// A space keeps only its advance; every other entry takes sprite i of this
					// file's sheet.
					if (charData[i] == ' ') {
						result.spaceWidth = metrics[i][2];
					} else {
						charList += charData[i];
						metricVector.addElement(metrics[i]);
						Image glyphImage = pngSpriteSheet.toImage(i);
						imageVector.addElement(glyphImage);
					}
				}

				slot++;

				try {
					pakStream.close();
				} catch (Exception e) { }
			}
		}

		int charLength = charList.length();
		result.charTable = new char[charLength];
		charList.getChars(0, charLength, result.charTable, 0);
		result.glyphImages = new Image[metricVector.size()];
		imageVector.copyInto(result.glyphImages);
		result.glyphMetrics = new byte[metricVector.size()][];
		metricVector.copyInto(result.glyphMetrics);

		// sort the glyphs by character so findGlyph can binary search
		for(int i = 0; i < charLength; i++) {
			char minimalValue = result.charTable[i];
			int minimalIndex = i;

			for(int j = i + 1; j < charLength; j++) {
				if(minimalValue > result.charTable[j]) {
					minimalValue = result.charTable[j];
					minimalIndex = j;
				}
			}

			if(i != minimalIndex) {
				char teChar = result.charTable[i];
				Image teImage = result.glyphImages[i];
				byte[] teMeta = result.glyphMetrics[i];
				result.charTable[i] = result.charTable[minimalIndex];
				result.glyphImages[i] = result.glyphImages[minimalIndex];
				result.glyphMetrics[i] = result.glyphMetrics[minimalIndex];
				result.charTable[minimalIndex] = teChar;
				result.glyphImages[minimalIndex] = teImage;
				result.glyphMetrics[minimalIndex] = teMeta;
			}
		}

		return result;
	}

	/**
	 * Replaces {n} with params[n]; an index at or past params.length gives nothing. Example:
	 * "{{0}" with params {"X"}: the first '{' sees another '{' before the next '}' and is copied,
	 * the second starts a parameter, and "0" is parsed up to '}', giving "{X". If the text after
	 * '{' is not a number, or no '}' follows, '{' and that one character are copied and scanning
	 * goes on after it.
	 */
	static String formatString(String str, Object[] params) {
		boolean checkParam = false;
		StringBuffer sb = new StringBuffer();

		for(int loop = 0; loop < str.length(); loop++) {
			if(checkParam) {
				int openingBracket = str.indexOf('}', loop);
				if(openingBracket > -1) {
					try {
						int num = Integer.parseInt(str.substring(loop, openingBracket));
						if(num < params.length) {
							sb.append(params[num]);
						}
					} catch(Exception e) {
						openingBracket = loop;
						sb.append('{').append(str.charAt(loop));
					}
				} else {
					openingBracket = loop;
					sb.append('{').append(str.charAt(loop));
				}

				loop = openingBracket;
				checkParam = false;
			} else if(str.charAt(loop) == '{') {
				if(str.indexOf('{', loop + 1) > -1 && str.indexOf('{', loop + 1) < str.indexOf('}', loop)) {
					sb.append(str.charAt(loop));
				} else {
					checkParam = true;
				}
			} else {
				sb.append(str.charAt(loop));
			}
		}

		return sb.toString();
	}

	public int getHeight() {
		return this.extended ? extLineHeight : lineHeight;
	}

	/**
	 * Lays text into lines at most width wide starting at y+offsetY, breaking at '\n', at '^', or
	 * else at the last space that fits, and draws the lines that overlap y to y+height-1. Bit 0x1
	 * centres lines, 0x8 right-aligns them and 0x2 centres the block vertically. With null
	 * graphics it only measures and returns the laid-out height, e.g. one lineHeight for "ab" and
	 * 0 for an empty string.
	 */
	public int drawWrapped(Graphics graphics, String text, int offsetY, int x, int y, int width, int height, int align) {
		if(graphics != null && (align & 0x2) == 0x2) {
			// offsetY becomes half the spare height: height 100 and measured 40 give 30.
			int calculatedHeight = drawWrapped(null, text, 0, x, y, width, height, align);
			if (height > calculatedHeight) {
				offsetY = (height - calculatedHeight) >> 1;
			}
		}

		int offsetWithY = y + offsetY;
		int totalHeight = y + height;
		int lineStart = 0;
		int lineEnd = 0;
		int textLength = text.length();
		int lineWidth;
		if (this.extended) {
			lineWidth = extSpaceWidth;
		} else {
			lineWidth = spaceWidth;
		}
		int lineHeight;
		if (this.extended) {
			lineHeight = extLineHeight;
		} else {
			lineHeight = this.lineHeight;
		}
		if(graphics != null && this.extended) {
			graphics.setFont(extFont);
		}

		boolean adjustRequired = false;

		while (lineStart < textLength) {
			glyphCount = 0;
			lineGlyphCount = 0;

			// After a line that ended at a break, lineEnd sits on the break character; this skips
			// it, and stops if it was the last character.
			if(adjustRequired && ++lineEnd >= textLength) {
				break;
			}

			boolean forceBreak = false;
			int currentWidth = 0;
			int lastSpaceEnd = lineEnd;
			int lastSpaceWidth = 0;
			int newlineOffset = lineEnd;
			adjustRequired = false;

			// lastSpaceEnd scans the line, newlineOffset keeps the position after the last space
			while(currentWidth < width && lastSpaceEnd < textLength) {
				forceBreak = false;
				char ch = text.charAt(lastSpaceEnd);

				// '\n' and '^' end the line; with wideCharEnabled, '_' joins the next character into
				// one wide glyph.
				if (ch != '\n' && ch != '^') {
					if(ch == ' ') {
						lastSpaceEnd++;
						lastSpaceWidth = currentWidth += lineWidth;
						newlineOffset = lastSpaceEnd;
					} else {
						int glyphIndex;
						if(wideCharEnabled && ch == '_') {
							lastSpaceEnd++;
							forceBreak = true;
							ch = (char) (0xFF00 | text.charAt(lastSpaceEnd));
						}

						glyphIndex = this.findGlyph(ch);
						if(glyphIndex != -1) {
							// A glyph that does not fit ends the scan on it, so it starts the next
							// line unless the wrap below rewinds to the last space.
							if (currentWidth + glyphMetrics[glyphIndex][2] > width) {
								break;
							}

							currentWidth += glyphMetrics[glyphIndex][2];
						} else if(this.extended) {
							int charWidth = extFont.charWidth(ch);
							if(currentWidth + charWidth > width) {
								break;
							}

							currentWidth += charWidth;
						}

						// -1 is stored too, so the drawing loop skips unknown characters without
						// searching again.
						if(glyphCount < glyphIndexes.length) {
							glyphIndexes[glyphCount] = glyphIndex;
							glyphCount++;
						}

						lastSpaceEnd++;
					}
				} else {
					lastSpaceEnd++;
					adjustRequired = true;
					break;
				}
			}

			// wrap at the last space unless the line ended at a line break or at the end of the text
			if(!adjustRequired && lastSpaceEnd != textLength && lineEnd != newlineOffset) {
				// Example: with advances of 1 for glyphs and space and width 4, "aa bb" stops
				// after the first 'b' and is cut back to "aa " with width 3; the trailing-space
				// rule then aligns it as width 2.
				currentWidth = lastSpaceWidth;
				lastSpaceEnd = newlineOffset;
			}
			newlineOffset = lastSpaceEnd;
			int lineEffectiveWidth = currentWidth;

			lineGlyphCount = glyphCount;
			glyphCount = 0;

			if(text.charAt(newlineOffset - 1) == ' ') {
				lineEffectiveWidth = lineEffectiveWidth - spaceWidth;
			}
			int offsetX;
			if((align & 0x1) == 1) {
				offsetX = x + (width - lineEffectiveWidth >> 1);
			} else if((align & 0x8) == 8) {
				offsetX = x + (width - lineEffectiveWidth);
			} else {
				offsetX = x;
			}

			// Leaves the consumed break character out of the drawn range.
			if(adjustRequired) {
				newlineOffset--;
			}
			if(graphics != null) {
				if(!extended) {
					if(lineHeight + offsetWithY > y && offsetWithY < totalHeight - 1) {
						for(int index = lineEnd; index < newlineOffset; index++) {
							char ch = text.charAt(index);
							if (ch == ' ') {
								offsetX += lineWidth;
							} else {
								if (wideCharEnabled && ch == '_') {
									index++;
									ch = (char) (0xFF00 | text.charAt(index));
								}

								int glyph;
								if(glyphCount < lineGlyphCount) {
									glyph = glyphIndexes[glyphCount];
									glyphCount++;
								} else {
									glyph = this.findGlyph(ch);
								}

								if (glyph != -1) {
									graphics.drawImage(glyphImages[glyph], offsetX + glyphMetrics[glyph][0],
											offsetWithY + glyphMetrics[glyph][1], 20);
									offsetX += glyphMetrics[glyph][2];
								} else if (this.extended) {
									graphics.setColor(0);
									graphics.drawChar(ch, offsetX + 1, offsetWithY + 1, 20);
									graphics.setColor(shadowColor);
									graphics.drawChar(ch, offsetX, offsetWithY, 20);
									offsetX += extFont.charWidth(ch);
								}
							}
						}
					}
				} else if(this.lineHeight + offsetWithY > y && offsetWithY < totalHeight - 1) {
					String substr = text.substring(lineEnd, newlineOffset);
					graphics.setColor(0);
					graphics.drawString(substr, offsetX + 1, offsetWithY + 1, 20);
					graphics.setColor(shadowColor);
					graphics.drawString(substr, offsetX, offsetWithY, 20);
				}
			}

			offsetWithY += lineHeight;
			lineStart = lineEnd;
			lineEnd = newlineOffset;
		}

		// The loop makes one empty pass after the last line, because lineStart reaches the end of
		// text only a pass later; subtracting lineHeight removes that pass, except when the loop
		// left through the break-skip, which makes no such pass.
		offsetWithY = offsetWithY - offsetY - y - (adjustRequired ? 0 : lineHeight);

		return offsetWithY < 0 ? 0 : offsetWithY;
	}

	public int getStringWidth(String text) {
		return this.measureWidth(text);
	}

	public void drawString(Graphics graphics, String text, int x, int y, int align) {
		this.drawText(graphics, text, x, y, align);
	}

	/**
	 * Block placement: 0x20 lifts y by the block height and 0x2 by half; 0x8 and 0x1 move x left
	 * by all or half of lineWidth. lineCount 0 means every line from startIndex on. Lines are
	 * drawn only where they overlap the clip vertically, the loop stops below the clip, and each
	 * line is shifted by Animation3.alignOffset for textAlign.
	 */
	public void drawStrings(Graphics graphics, String[] lines, int x, int y, int align, int startIndex, int lineCount, int textAlign, int lineWidth) {
		if(lineCount == 0) {
			lineCount = lines.length - startIndex;
		}

		if((align & 0x20) > 0) {
			y -= lineHeight * lineCount;
		}
		if((align & 0x2) > 0) {
			y -= lineHeight * lineCount / 2;
		}
		if((align & 0x8) == 8) {
			x -= lineWidth;
		}
		if((align & 0x1) == 1) {
			x -= lineWidth / 2;
		}

		align &= 13;
		align |= 16;

		// index advances in the body and y in the header, one line per pass, until y passes
		// graphics.getClipY() + graphics.getClipHeight().
		for(int index = startIndex; index < startIndex + lineCount && y <= graphics.getClipY() + graphics.getClipHeight(); y += this.getHeight()) {
			if(this.getHeight() + y > graphics.getClipY()) {
				int offset = Animation3.alignOffset(lineWidth, textAlign, this.getStringWidth(lines[index]));
				this.drawString(graphics, lines[index], x + offset, y, 20);
			}

			index++;
		}
	}

	/**
	 * Sums advances the same way drawText moves x; with extended set and preferNative off, extFont
	 * measures the whole string instead. A '_' under wideCharEnabled reads the next character
	 * unconditionally, so it must not end the string.
	 */
	public int measureWidth(String string) {
		int width;
		if(this.extended && !preferNative) {
			width = extFont.stringWidth(string);
		} else {
			int localLineWidth;
			if (this.extended) {
				localLineWidth = extSpaceWidth;
			} else {
				localLineWidth = spaceWidth;
			}

			width = 0;
			for(int loop = 0; loop < string.length(); loop++) {
				char character = string.charAt(loop);
				if(character == ' ') {
					width += localLineWidth;
				}

				if(wideCharEnabled && character == '_') {
					loop++;
					character = (char) (0xFF00 | string.charAt(loop));
				}

				int glyph = findGlyph(character);
				if(glyph != -1) {
					width += glyphMetrics[glyph][2];
				} else if(this.extended) {
					width += extFont.charWidth(character);
				}
			}
		}

		return width;
	}

	/**
	 * In extended mode, bit 64 moves y down a quarter line and the string is drawn in black one
	 * pixel down-right, then in shadowColor, swallowing any exception. Otherwise 0x1 and 0x8 move
	 * x left by half or all of the width, 0x40 and 0x2 each lift y by half a line and 0x20 by a
	 * full line, and unknown characters are skipped without advancing.
	 */
	public void drawText(Graphics graphics, String text, int x, int y, int align) {
		if(this.extended) {
			int centerFlag = align & 64;

			try {
				if(centerFlag == 64) {
					y += this.getHeight() >> 2;
				}

				graphics.setFont(extFont);
				graphics.setColor(0);
				graphics.drawString(text, x + 1, y + 1, align);
				graphics.setColor(shadowColor);
				graphics.drawString(text, x, y, align);
			} catch (Exception e) {

			}
		} else {
			if((align & 0x1) == 1) {
				x -= this.measureWidth(text) >> 1;
			}
			if((align & 0x8) == 8) {
				x -= this.measureWidth(text);
			}
			if((align & 0x40) == 64) {
				y -= this.getHeight() >> 1;
			}
			if((align & 0x2) == 2) {
				y -= this.getHeight() >> 1;
			}
			if((align & 0x20) == 32) {
				y -= this.getHeight();
			}

			int localLineWidth;
			if(this.extended) {
				localLineWidth = extSpaceWidth;
			} else {
				localLineWidth = spaceWidth;
			}

			for(int loop = 0; loop < text.length(); loop++) {
				char character = text.charAt(loop);
				if(character == ' ') {
					x += localLineWidth;
				}

				if(wideCharEnabled && character == '_') {
					loop++;
					character = (char) (0xFF00 | text.charAt(loop));
				}

				int glyph = findGlyph(character);
				if(glyph != -1) {
					graphics.drawImage(glyphImages[glyph], x + glyphMetrics[glyph][0], y + glyphMetrics[glyph][1], 20);
					x += glyphMetrics[glyph][2];
				}
			}
		}
	}

	private static String NEWLINE = "\n";
}
