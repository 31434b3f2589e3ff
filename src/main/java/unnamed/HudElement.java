/*
 * Builds on-screen HUD widgets and runs their per-frame drawing and touch handling. Each static
 * factory fills a private instance with a kind number, a rectangle and optional sprite, text and
 * code. draw picks a painting routine by kind: sprites, wrapped or scrollable text, a row table, a
 * sound selector or an icon-and-text button. handleInput tests the touch point against the same
 * rectangle to scroll text boxes, step press frames and report a release. Table rows live in one
 * static field, so every table element draws whatever the latest newTable call stored.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;

public class HudElement {
	int x;
	int y;
	int width;
	int height;
	/**
	 * Alignment flags handed to the font for kinds 3 to 6; the sprite factories use their anchor
	 * argument only to shift x and y and leave this field 0.
	 */
	int anchor;

	/**
	 * Selects the branch in draw and handleInput; the private constructor leaves it 0, which
	 * matches no case, so only factory-made elements draw.
	 */
	int kind = 0;
	/**
	 * Frame of sprite 6164 drawn as the icon of a kind 12 element.
	 */
	int frame;
	int code = 0;
	int sprite = -1;
	/**
	 * Frame drawn for the element's sprite; handleInput moves it up and down by one per call to
	 * animate a press.
	 */
	int frameIndex = 0;
	/**
	 * Shared by all table elements and replaced by each newTable call; each row needs at least
	 * four strings because draw reads indexes 0 to 3.
	 */
	private static String[][] rows = null;
	/**
	 * Vertical text shift in pixels for kinds 5 and 6, kept by handleInput between height minus
	 * text height and 0; kind 9 adds it to the first row's y.
	 */
	int scrollOffset = 0;
	int extra = 0;
	int flag = 0;
	int extraCount = 0;
	String text = null;

	private HudElement() {
	}

	public static HudElement newFilled(int x, int y, int width, int height) {
		HudElement element = new HudElement();
		element.kind = 10;
		element.width = width;
		element.height = height;
		element.x = x;
		element.y = y;
		return element;
	}

	/**
	 * Anchor bits move the sprite's top-left: 32 puts y at the bottom edge, 2 at the vertical
	 * center, 8 puts x at the right edge, 1 at the horizontal center. Example: x 100, width 60,
	 * anchor 8 gives x 40.
	 */
	public static HudElement newSprite(int x, int y, int anchor, int sprite, int frameIndex) {
		HudElement element = new HudElement();
		element.kind = 11;
		element.x = x;
		element.y = y;
		element.width = Animation2.getWidth(sprite, frameIndex);
		element.height = Animation2.getHeight(sprite, frameIndex);
		if ((anchor & 32) != 0) {
			element.y -= element.height;
		} else if ((anchor & 2) != 0) {
			element.y -= element.height >> 1;
		}
		if ((anchor & 8) != 0) {
			element.x -= element.width;
		} else if ((anchor & 1) != 0) {
			element.x -= element.width >> 1;
		}
		element.sprite = sprite;
		element.frameIndex = frameIndex;
		element.text = null;
		element.code = 0;
		return element;
	}

	/**
	 * Same anchoring from frame 0 as newSprite; null text becomes an empty string and non-null
	 * text is kept without localizing.
	 */
	public static HudElement newAnchoredText(int x, int y, int anchor, int sprite, String text, int code) {
		HudElement element = new HudElement();
		element.kind = 1;
		element.x = x;
		element.y = y;
		element.width = Animation2.getWidth(sprite, 0);
		element.height = Animation2.getHeight(sprite, 0);
		if ((anchor & 32) != 0) {
			element.y -= element.height;
		} else if ((anchor & 2) != 0) {
			element.y -= element.height >> 1;
		}
		if ((anchor & 8) != 0) {
			element.x -= element.width;
		} else if ((anchor & 1) != 0) {
			element.x -= element.width >> 1;
		}
		element.sprite = sprite;
		element.frameIndex = 0;
		element.text = text == null ? "" : text;
		element.code = code;
		return element;
	}

	/**
	 * Kind 5 draws default-font text clipped to this rectangle and lets handleInput scroll it.
	 */
	public static HudElement newClippedText(int x, int y, int width, int height, String text, int anchor, int code) {
		HudElement element = new HudElement();
		element.kind = 5;
		element.x = x;
		element.y = y;
		element.width = width;
		element.height = height;
		element.anchor = anchor;
		element.text = text;
		element.code = code;
		return element;
	}

	/**
	 * x and y name the center: a 50 by 30 sprite at (200, 100) gets top-left (175, 85).
	 */
	public static HudElement newCenteredSprite(int x, int y, int sprite, String text, int code) {
		HudElement element = new HudElement();
		element.kind = 7;
		element.width = Animation2.getWidth(sprite, 0);
		element.height = Animation2.getHeight(sprite, 0);
		element.x = x - (element.width >> 1);
		element.y = y - (element.height >> 1);
		element.sprite = sprite;
		element.frameIndex = 0;
		element.text = text;
		element.code = code;
		return element;
	}

	/**
	 * Text is localized; frame picks the icon from sprite 6164, and draw switches to frame 1 while
	 * Game.selectedCode equals code.
	 */
	public static HudElement newSpriteText(int x, int y, int sprite, String text, int frame, int code) {
		HudElement element = new HudElement();
		element.kind = 12;
		element.x = x;
		element.y = y;
		element.width = Animation2.getWidth(sprite, 0);
		element.height = Animation2.getHeight(sprite, 0);
		element.sprite = sprite;
		element.frameIndex = 0;
		element.text = text != null ? Texts.localize(text) : "";
		element.frame = frame;
		element.code = code;
		return element;
	}

	public static HudElement newTable(String[][] tableData, String[][] extraData, int x, int y, int width, int height,
			int code) {
		HudElement element = new HudElement();
		// Assigned to the static field, so tables created earlier also switch to these rows.
		rows = tableData;
		element.kind = 9;
		element.width = width;
		element.height = height;
		element.x = x;
		element.y = y;
		element.code = code;
		element.scrollOffset = 0;
		element.flag = 0;
		return element;
	}

	/**
	 * Kind 8 has no case in draw, so it paints nothing; handleInput uses it only as a touch area
	 * that reports a release.
	 */
	public static HudElement newRect(int x, int y, int width, int height, int code) {
		HudElement element = new HudElement();
		element.kind = 8;
		element.width = width;
		element.height = height;
		element.x = x;
		element.y = y;
		element.code = code;
		return element;
	}

	/**
	 * Like newAnchoredText but the text goes through Texts.localize, so a missing key shows as its
	 * marked key instead of being empty.
	 */
	public static HudElement newLabel(int x, int y, int anchor, int sprite, String text, int code) {
		HudElement element = new HudElement();
		element.kind = 1;
		element.x = x;
		element.y = y;
		element.width = Animation2.getWidth(sprite, 0);
		element.height = Animation2.getHeight(sprite, 0);
		if ((anchor & 32) != 0) {
			element.y -= element.height;
		} else if ((anchor & 2) != 0) {
			element.y -= element.height >> 1;
		}
		if ((anchor & 8) != 0) {
			element.x -= element.width;
		} else if ((anchor & 1) != 0) {
			element.x -= element.width >> 1;
		}
		element.sprite = sprite;
		element.frameIndex = 0;
		element.text = text != null ? Texts.localize(text) : "";
		element.code = code;
		return element;
	}

	/**
	 * Kind 3 draws default-font text with its own anchor, without clipping or scrolling.
	 */
	public static HudElement newIconText(int x, int y, int width, int height, String text, int anchor, int code) {
		HudElement element = new HudElement();
		element.kind = 3;
		element.x = x;
		element.y = y;
		element.width = width;
		element.height = height;
		element.anchor = anchor;
		element.text = text;
		element.code = code;
		return element;
	}

	/**
	 * Kind 1 with the text stored as given; unlike the other kind 1 factories, null is not
	 * replaced.
	 */
	public static HudElement newPlainText(int x, int y, int anchor, int sprite, String text, int code) {
		HudElement element = new HudElement();
		element.kind = 1;
		element.x = x;
		element.y = y;
		element.width = Animation2.getWidth(sprite, 0);
		element.height = Animation2.getHeight(sprite, 0);
		if ((anchor & 32) != 0) {
			element.y -= element.height;
		} else if ((anchor & 2) != 0) {
			element.y -= element.height >> 1;
		}
		if ((anchor & 8) != 0) {
			element.x -= element.width;
		} else if ((anchor & 1) != 0) {
			element.x -= element.width >> 1;
		}
		element.sprite = sprite;
		element.frameIndex = 0;
		element.text = text;
		element.code = code;
		return element;
	}

	/**
	 * Kind 4 is the small-font counterpart of kind 3: no clipping and no scrolling.
	 */
	public static HudElement newAltButton(int x, int y, int width, int height, String text, int anchor, int code) {
		HudElement element = new HudElement();
		element.kind = 4;
		element.x = x;
		element.y = y;
		element.width = width;
		element.height = height;
		element.anchor = anchor;
		element.text = text;
		element.code = code;
		return element;
	}

	/**
	 * Kind 6 is the small-font counterpart of kind 5, clipped and scrollable.
	 */
	public static HudElement newAltPanel(int x, int y, int width, int height, String text, int anchor, int code) {
		HudElement element = new HudElement();
		element.kind = 6;
		element.x = x;
		element.y = y;
		element.width = width;
		element.height = height;
		element.anchor = anchor;
		element.text = text;
		element.code = code;
		return element;
	}

	void draw(Graphics graphics) {
		int frame;
		switch (this.kind) {
		case 1:
			frame = this.frameIndex;
			// Code 159 keeps its press frame even while Game.frameDisabled forces frame 0 on the
			// others.
			if (this.code != 159 && Game.frameDisabled) {
				frame = 0;
			}
			Animation2.drawFrame(graphics, this.x, this.y, this.sprite, frame);
			if (this.code == 151) {
				// Codes 151 and 150 draw single-line text inset by a sixth of the height from the
				// right or left edge; height 60 gives a 10 pixel inset.
				Main.fontDefault.drawText(graphics, this.text, this.x + this.width - (this.height / 6),
						this.y + (this.height >> 1), 10);
			} else if (this.code == 150) {
				Main.fontDefault.drawText(graphics, this.text, this.x + (this.height / 6),
						this.y + (this.height >> 1), 6);
			} else {
				Main.fontDefault.drawWrapped(graphics, this.text, 0, this.x, this.y, this.width, this.height, 3);
			}
			break;
		case 3:
			Main.fontDefault.drawWrapped(graphics, this.text, 0, this.x, this.y, this.width, this.height, this.anchor);
			break;
		case 4:
			Main.fontSmall.drawWrapped(graphics, this.text, 0, this.x, this.y, this.width, this.height, this.anchor);
			break;
		case 5:
			graphics.setClip(this.x, this.y, this.width, this.height);
			Main.fontDefault.drawWrapped(graphics, this.text, this.scrollOffset, this.x, this.y, this.width, this.height,
					this.anchor);
			// The clip is set to the whole 1920 by 1080 area, not to whatever clip was in force
			// before.
			graphics.setClip(0, 0, 1920, 1080);
			break;
		case 6:
			graphics.setClip(this.x, this.y, this.width, this.height);
			Main.fontSmall.drawWrapped(graphics, this.text, this.scrollOffset, this.x, this.y, this.width, this.height,
					this.anchor);
			graphics.setClip(0, 0, 1920, 1080);
			break;
		case 7:
			Animation2.drawFrame(graphics, this.x, this.y, this.sprite, this.frameIndex);
			// The label offset comes from the rectangle of sprite 7 frame 0 regardless of this
			// element's sprite.
			int[] textPos = Animation2.getRect2(7, 0);
			BitmapFont font = Main.fontDefault;
			String str = this.text;
			int x = this.x + textPos[0];
			int y = this.y + textPos[1];
			font.drawText(graphics, str, x, y, 65);
			if (this.code != 0) {
				GameState hud = GameState.instance;
				// Each difficulty owns a block of 20 scores and codes start at 43; difficulty 1
				// with code 45 reads index 22.
				int levelIndex = (hud.difficulty * 20) + this.code - 43;
				int score = hud.bestScores[levelIndex];
				if (score > 0) {
					int frameStage = 3;
					if (score < GameState.scores[levelIndex]) {
						frameStage = 2;
					}
					// With a target of 1000, a best of 1000 or more draws frame 3, 900 draws frame
					// 2 and 800 (below the 850 cutoff) draws frame 1.
					int imageState = score < (GameState.scores[levelIndex] * 85) / 100 ? frameStage - 1 : frameStage;
					Animation2.drawFrame(graphics, this.x, this.y, 7, imageState);
				}
			}
			break;
		case 9:
			// The previous clip is saved because the row background tiles span its width from x 0,
			// and it is restored after the rows.
			int curClipX = graphics.getClipX();
			int curClipY = graphics.getClipY();
			int curClipW = graphics.getClipWidth();
			int curClipH = graphics.getClipHeight();
			int chellX = Animation2.getWidth(2, 0);
			int chellY = Animation2.getHeight(2, 0);
			int lineHeivht = chellY >> 2;
			// Rows are a sprite 2 tile high with a gap of a quarter tile; a tile height of 80 puts
			// rows 100 pixels apart, the first 20 below the top plus the scroll offset.
			int initialY = this.y + this.scrollOffset + lineHeivht;
			graphics.setClip(this.x, this.y, this.width, this.height);
			for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
				int rowFrame = 0;
				String[] rowData = rows[rowIndex];
				// rows marked with "*" use the highlighted background frame
				if (rowData[3].equals("*")) {
					rowFrame = 1;
				}
				for (int tileX = 0; tileX < curClipW; tileX += chellX) {
					Animation2.drawFrame(graphics, tileX, initialY, 2, rowFrame);
				}
				// Columns 0 and 1 start one and two tile widths from the left; column 2 is placed
				// one tile width in from the clip's right edge.
				Main.fontDefault.drawText(graphics, rowData[0], chellX, initialY + (chellY >> 1), 6);
				Main.fontDefault.drawText(graphics, rowData[1], chellX << 1, initialY + (chellY >> 1), 6);
				Main.fontDefault.drawText(graphics, rowData[2], curClipW - chellX, initialY + (chellY >> 1), 10);
				initialY += chellY + lineHeivht;
			}
			graphics.setClip(curClipX, curClipY, curClipW, curClipH);
			break;
		case 10:
			// Locked sounds show sprite 7169 frame 0; unlocked ones show sprite 7168 at the frame
			// equal to the sound index.
			int soundSprite = 7169;
			int soundFrame = 0;
			if (Sound.isUnlocked(Sound.soundIndex)) {
				soundSprite = 7168;
				soundFrame = Sound.soundIndex;
			}
			int spriteW = Animation2.getWidth(soundSprite, soundFrame);
			// The sprite's width is used to center it vertically: height 100 and width 60 give
			// padding 20, and the text area shrinks by 60 plus 40.
			int padding = (this.height - spriteW) >> 1;
			String soundText = Sound.getLabel(Sound.soundIndex);
			Animation2.drawFrame(graphics, (this.x + this.width) - spriteW - padding, this.y + padding, soundSprite,
					soundFrame);
			Main.fontDefault.drawWrapped(graphics, soundText, 0, this.x, this.y, (this.width - spriteW) - (padding << 1),
					this.height, 10);
			break;
		case 11:
			Animation2.drawFrame(graphics, this.x, this.y, this.sprite, this.frameIndex);
			break;
		case 12:
			if (Game.selectedCode == this.code) {
				// Nothing here resets the frame; the step-back in handleInput lowers it again
				// after selection ends.
				this.frameIndex = 1;
			}
			Animation2.drawFrame(graphics, this.x, this.y, this.sprite, this.frameIndex);
			int frameH2 = Animation2.getHeight(this.sprite, this.frameIndex);
			int[] textSize2 = Animation2.getRect2(6164, 0);
			// The icon sits one margin in from the left and is centered vertically; frame height
			// 100 with a 60 by 40 icon gives margin 40 and offset 30, so the text starts 100
			// pixels in and is width minus 140 wide.
			int marginX2 = frameH2 - textSize2[2];
			int centerY2 = (frameH2 - textSize2[3]) >> 1;
			Animation2.drawFrame(graphics, this.x + marginX2, this.y + centerY2, 6164, this.frame);
			int textAreaWidth2 = (this.width - (marginX2 << 1)) - textSize2[2];
			int textStartX2 = marginX2 + textSize2[2];
			Main.fontDefault.drawWrapped(graphics, this.text, 0, this.x + textStartX2, this.y, textAreaWidth2,
					this.height, 3);
			break;
		}
	}

	/**
	 * Returns true when this element was activated on this call; also updates scrolling and press
	 * frames as side effects.
	 */
	boolean handleInput() {
		boolean handled = false;
		if ((this.kind == 6 || this.kind == 5) && Main.touch.curX >= this.x && Main.touch.curY >= this.y
				&& Main.touch.curX < this.x + this.width && Main.touch.curY < this.y + this.height) {
			int dragDelta = Main.touch.curY - Main.touch.prevY;
			// A nonzero touch offset takes precedence over the finger's movement since the
			// previous sample.
			if (Main.touch.offsetY != 0) {
				this.scrollOffset -= Main.touch.offsetY;
			} else {
				this.scrollOffset += dragDelta;
			}
			// measuring pass: a null target only returns the text height
			int totalHeight = (this.kind == 5 ? Main.fontDefault : Main.fontSmall).drawWrapped(null, text, 0, this.x, this.y, this.width, this.height, this.anchor);
			// With height 200 and text 150 high, the first clamp sets 0 and the second raises it
			// to 50, so short text ends shifted down by the spare space.
			if (this.scrollOffset > 0) {
				this.scrollOffset = 0;
			}
			if (this.scrollOffset < this.height - totalHeight) {
				this.scrollOffset = this.height - totalHeight;
			}
		}
		if (this.kind == 1 || this.kind == 2 || this.kind == 7 || this.kind == 8 || this.kind == 12) {
			// Listed codes activate on the left soft key; clearing the flag stops any later check
			// in the same press from seeing it.
			if (GameCanvas.leftSoftDown) {
				switch (this.code) {
				case 25:
				case 26:
				case 31:
				case 42:
				case 69:
				case 79:
				case 81:
				case 85:
				case 105:
				case 112:
				case 129:
				case 131:
				case 132:
				case 133:
				case 135:
				case 136:
				case 153:
				case 154:
					GameCanvas.leftSoftDown = false;
					return true;
				default:
					break;
				}
			}
			if (Main.touch.curX >= this.x && Main.touch.curY >= this.y && Main.touch.curX < this.x + this.width
					&& Main.touch.curY < this.y + this.height) {
				if (this.kind == 8) {
					// Kind 8 reports only the release, with no frame change and no pressKey call.
					handled = Main.touch.isReleased();
				} else if (!Main.touch.isDragging() && !Main.touch.isScrolling()) {
					if (Main.touch.isReleased()) {
						// Codes 144 to 151 activate without the pressKey(34) call the others make.
						if (this.code != 150 && this.code != 151 && this.code != 144 && this.code != 145 && this.code != 146 && this.code != 147 && this.code != 148 && this.code != 149) {
							Main.pressKey(34, false);
						}
						handled = true;
					} else if (this.frameIndex > 0) {
						this.frameIndex--;
					}
				} else if (this.frameIndex < Animation2.getFrameCount(this.sprite) - 1) {
					this.frameIndex++;
				}
			} else if (this.frameIndex > 0) {
				this.frameIndex--;
			}
		}
		return handled;
	}
}
