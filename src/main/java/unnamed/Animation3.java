package unnamed;

import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

import java.util.Vector;

/**
 * An object sprite timed in ms. A leaf is one cell of an AnimationData (parts stays null). A
 * sequence shows its parts in turn over durationMs, once and holding the last unless looping. A
 * layer container draws children at offsets from its top-left. A scaled one wraps base.
 */
public class Animation3 {
	public static boolean loading;
	/**
	 * The global image table, read from /imgs.pak: frame i of the pack is image id i.
	 */
	static Image[] images;

	AnimationData sheet;
	int cell;
	Animation3[] parts;
	int durationMs;
	boolean loop;
	int elapsedMs;
	Vector layers;
	Vector layerPositions;
	boolean growing;
	int width;
	int height;
	Animation3 base;
	int percent = 100;
	int alpha = 100;

	private Animation3() {
	}

	/**
	 * An empty layer container of a fixed size.
	 */
	public Animation3(int width, int height) {
		this.width = width;
		this.height = height;
		this.layers = new Vector();
		this.layerPositions = new Vector();
	}

	public Animation3(AnimationData sheet, int cell) {
		this.sheet = sheet;
		this.cell = cell;
	}

	public static void init() {
		loading = true;
		PngSpriteSheet pack = new PngSpriteSheet("/imgs.pak");
		images = new Image[pack.frameCount];
		for (int i = 0; i < pack.frameCount; i++) {
			images[i] = pack.toImage(i);
		}
		loading = false;
	}

	public static Image loadImage(int id) {
		return images[id];
	}

	/**
	 * A leaf showing the whole image id of the table.
	 */
	public static Animation3 get(int id) {
		return new Animation3(new AnimationData(loadImage(id), 1, 1), 0);
	}

	/**
	 * A layer container whose size grows to cover what is added.
	 */
	public static Animation3 empty() {
		Animation3 result = new Animation3(0, 0);
		result.growing = true;
		return result;
	}

	/**
	 * The cells are shown in the given order, together over totalMs.
	 */
	public static Animation3 create(AnimationData sheet, int[] cells, int totalMs) {
		Animation3[] parts = new Animation3[cells.length];
		for (int i = 0; i < cells.length; i++) {
			parts[i] = new Animation3(sheet, cells[i]);
		}
		return create(parts, totalMs);
	}

	public static Animation3 create(Animation3[] parts, int totalMs) {
		Animation3 result = new Animation3();
		result.parts = parts;
		result.durationMs = totalMs;
		return result;
	}

	/**
	 * Wraps a at percent of its size; base keeps a.
	 */
	public static Animation3 scaleTo(Animation3 a, int percent) {
		Animation3 result = new Animation3();
		result.base = a;
		result.percent = percent;
		return result;
	}

	/**
	 * The x offset of contentWidth in a box of boxWidth: centred for align bit 1, right for bit 8.
	 */
	public static int alignOffset(int boxWidth, int align, int contentWidth) {
		if ((align & 1) != 0) {
			return (boxWidth - contentWidth) / 2;
		}
		return (align & 8) != 0 ? boxWidth - contentWidth : 0;
	}

	// How far an anchor moves the top-left edge: centreBit centres, endBit puts the point at the end.
	private static int anchorShift(int size, int anchor, int centreBit, int endBit) {
		if ((anchor & centreBit) != 0) {
			return -size / 2;
		}
		return (anchor & endBit) != 0 ? -size : 0;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * Opacity in percent.
	 */
	public void setAlpha(int percent) {
		this.alpha = percent;
	}

	public void update(int dtMs) {
		this.elapsedMs += dtMs;
		if (this.base != null) {
			this.base.update(dtMs);
		}
		if (this.layers != null) {
			for (int i = 0; i < this.layers.size(); i++) {
				((Animation3) this.layers.elementAt(i)).update(dtMs);
			}
		}
	}

	public int duration() {
		return this.durationMs;
	}

	public int partCount() {
		return this.parts == null ? 1 : this.parts.length;
	}

	/**
	 * Steps of durationMs / partCount elapsed so far, not wrapped: 3 parts over 300 ms give 4 at
	 * 400 ms.
	 */
	public int frameIndex() {
		if (this.parts == null || this.durationMs <= 0) {
			return 0;
		}
		return (int) ((long) this.elapsedMs * this.parts.length / this.durationMs);
	}

	public int getFinishedLoops() {
		if (this.base != null) {
			return this.base.getFinishedLoops();
		}
		return this.parts == null || this.durationMs <= 0 ? 0 : this.elapsedMs / this.durationMs;
	}

	private Animation3 currentPart() {
		int index = frameIndex();
		return this.parts[this.loop ? index % this.parts.length : Math.min(index, this.parts.length - 1)];
	}

	public int getWidth() {
		if (this.base != null) {
			return Math.max(1, this.base.getWidth() * this.percent / 100);
		}
		if (this.parts != null) {
			return currentPart().getWidth();
		}
		return this.sheet != null ? this.sheet.cellWidth : this.width;
	}

	public int getHeight() {
		if (this.base != null) {
			return Math.max(1, this.base.getHeight() * this.percent / 100);
		}
		if (this.parts != null) {
			return currentPart().getHeight();
		}
		return this.sheet != null ? this.sheet.cellHeight : this.height;
	}

	/**
	 * child is drawn at (x, y) from the container's top-left, with its own anchor.
	 */
	public void addLayer(int x, int y, Animation3 child, int anchor) {
		this.layers.addElement(child);
		this.layerPositions.addElement(new int[] { x, y, anchor });
		if (this.growing) {
			this.width = Math.max(this.width, x + anchorShift(child.getWidth(), anchor, 1, 8) + child.getWidth());
			this.height = Math.max(this.height, y + anchorShift(child.getHeight(), anchor, 2, 32) + child.getHeight());
		}
	}

	/**
	 * Puts child at (x, 0), top-left anchored, after moving the layers already there down by
	 * shift, so repeated inserts stack a column upward.
	 */
	public void insert(int x, int shift, Animation3 child) {
		for (int i = 0; i < this.layerPositions.size(); i++) {
			((int[]) this.layerPositions.elementAt(i))[1] += shift;
		}
		if (this.growing) {
			this.height += shift;
		}
		addLayer(x, 0, child, 20);
	}

	/**
	 * A copy with its own time, starting at 0; images and leaf parts are shared.
	 */
	public Animation3 copy() {
		Animation3 result = new Animation3();
		result.sheet = this.sheet;
		result.cell = this.cell;
		result.parts = this.parts;
		result.durationMs = this.durationMs;
		result.loop = this.loop;
		result.growing = this.growing;
		result.width = this.width;
		result.height = this.height;
		result.percent = this.percent;
		result.alpha = this.alpha;
		if (this.base != null) {
			result.base = this.base.copy();
		}
		if (this.layers != null) {
			result.layers = new Vector();
			result.layerPositions = new Vector();
			for (int i = 0; i < this.layers.size(); i++) {
				result.layers.addElement(((Animation3) this.layers.elementAt(i)).copy());
				result.layerPositions.addElement(((int[]) this.layerPositions.elementAt(i)).clone());
			}
		}
		return result;
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		if (this.base != null) {
			this.base.draw(g, x, y, anchor);
		} else if (this.parts != null) {
			currentPart().draw(g, x, y, anchor);
		} else if (this.sheet != null) {
			this.sheet.draw(g, this.cell, x, y, anchor);
		} else {
			int left = x + anchorShift(this.width, anchor, 1, 8);
			int top = y + anchorShift(this.height, anchor, 2, 32);
			for (int i = 0; i < this.layers.size(); i++) {
				int[] position = (int[]) this.layerPositions.elementAt(i);
				((Animation3) this.layers.elementAt(i)).draw(g, left + position[0], top + position[1], position[2]);
			}
		}
	}
}
