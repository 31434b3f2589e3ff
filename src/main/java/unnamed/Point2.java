/*
 * Mutable pair of integer x and y coordinates.
 */
package unnamed;

class Point2 {

	int x;
	int y;

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}

}
