/*
 * Subclasses Displayable with all four callbacks empty: paint draws nothing and size or visibility
 * changes are ignored.
 */
package unnamed;

import com.jalrorel.sdk.android.Displayable;
import com.jalrorel.sdk.android.Graphics;

public class Display extends Displayable {

	@Override
	protected void hideNotify() {
		
	}

	@Override
	protected void paint(Graphics g) {
		
	}

	@Override
	protected void sizeChanged(int width, int height) {
		
	}

	@Override
	protected void showNotify() {
		
	}

}
