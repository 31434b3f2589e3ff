package unnamed;

import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

/**
 * One image cut into cols x rows equal cells, numbered row by row: cell i is at column i % cols,
 * row i / cols.
 */
public class AnimationData {
	Image image;
	int cols;
	int rows;
	int cellWidth;
	int cellHeight;

	public AnimationData(Image image, int cols, int rows) {
		this.image = image;
		this.cols = cols;
		this.rows = rows;
		this.cellWidth = image.getWidth() / cols;
		this.cellHeight = image.getHeight() / rows;
	}

	void draw(Graphics g, int cell, int x, int y, int anchor) {
		g.drawRegion(this.image, cell % this.cols * this.cellWidth, cell / this.cols * this.cellHeight, this.cellWidth, this.cellHeight, 0, x, y, anchor);
	}
}
