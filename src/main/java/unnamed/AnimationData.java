package unnamed;

import com.jalrorel.sdk.android.ie;
import com.jalrorel.sdk.android.jc;

/**
 * One image cut into cols x rows equal cells, numbered row by row: cell i is at column i % cols,
 * row i / cols.
 */
public class AnimationData {
	ie image;
	int cols;
	int rows;
	int cellWidth;
	int cellHeight;

	public AnimationData(ie image, int cols, int rows) {
		this.image = image;
		this.cols = cols;
		this.rows = rows;
		this.cellWidth = image.c() / cols;
		this.cellHeight = image.b() / rows;
	}

	void draw(jc g, int cell, int x, int y, int anchor) {
		g.a(this.image, cell % this.cols * this.cellWidth, cell / this.cols * this.cellHeight, this.cellWidth, this.cellHeight, 0, x, y, anchor);
	}
}
