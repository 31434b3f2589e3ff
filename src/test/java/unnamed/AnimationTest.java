/*
 * Builds a 30x16 sheet of six solid-colour 10x8 cells, wraps it in AnimationData, and has
 * Animation3 paint into a small bitmap through a Graphics made by reflection. The colour at the
 * middle of the drawn cell is mapped back to its index in COLOURS, so each assertion names the
 * cell shown. One test checks how cells are cut and sized; the other checks stepping, holding,
 * looping and what a copy keeps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** AnimationData's cells and Animation3's timing, seen in what they draw through Graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {
	private static final int[] COLOURS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF };

	/** A sheet of 3 columns and 2 rows of 10x8 cells, cell i painted COLOURS[i]. */
	private static AnimationData sheet() {
		Bitmap image = Bitmap.createBitmap(30, 16, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 30; x++) {
			for (int y = 0; y < 16; y++) {
				// Column x/10 plus row y/8 times 3 gives the cell index, so pixel (25, 12) falls
				// in cell 2 + 1*3 = 5, magenta.
				image.setPixel(x, y, COLOURS[x / 10 + y / 8 * 3]);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		return new AnimationData(Image.createImage(png.toByteArray(), 0, png.size()), 3, 2);
	}

	/** Draws a at the top-left of a 12x10 frame through Graphics, as the game's frames are drawn. */
	private static Bitmap frame(Animation3 a) throws Exception {
		Bitmap frame = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
		// The (Canvas, int, int) constructor is reached with getDeclaredConstructor and
		// setAccessible, so the bitmap can be wrapped directly.
		Constructor<Graphics> make = Graphics.class.getDeclaredConstructor(Canvas.class, int.class, int.class);
		make.setAccessible(true);
		a.draw(make.newInstance(new Canvas(frame), 12, 10), 0, 0, 20);
		return frame;
	}

	/** The cell that a shows. */
	private static int shown(Animation3 a) throws Exception {
		// (5, 4) is the centre of a 10x8 cell drawn at the origin, so it lies inside whichever
		// cell is drawn.
		int colour = frame(a).getPixel(5, 4);
		for (int i = 0; i < COLOURS.length; i++) {
			if (COLOURS[i] == colour) {
				return i;
			}
		}
		// -1 when the sampled pixel matches no sheet colour, such as when nothing was painted
		// there.
		return -1;
	}

	@Test
	public void cellsAreCutRowByRowAtTheCellSize() throws Exception {
		AnimationData sheet = sheet();
		for (int cell = 0; cell < 6; cell++) {
			assertEquals(cell, shown(new Animation3(sheet, cell)));
		}
		Animation3 last = new Animation3(sheet, 5);
		Bitmap frame = frame(last);
		// (9, 7) is the cell's last pixel; (10, 7) and (9, 8) lie just outside it and must stay 0,
		// the untouched transparent bitmap, so the draw covers exactly 10x8.
		assertEquals(COLOURS[5], frame.getPixel(9, 7));
		assertEquals(0, frame.getPixel(10, 7));
		assertEquals(0, frame.getPixel(9, 8));
		assertEquals(10, last.getWidth());
		assertEquals(8, last.getHeight());
	}

	@Test
	public void aSequenceStepsThenHoldsOrLoopsAndACopyKeepsItsOwnTime() throws Exception {
		// Cells 0, 4 and 5 in order; the expected cells after 150 and then 250 more show where the
		// sequence steps and where it holds its last cell.
		Animation3 a = Animation3.create(sheet(), new int[] { 0, 4, 5 }, 300);
		assertEquals(0, shown(a));
		a.update(150);
		assertEquals(1, a.frameIndex());
		assertEquals(0, a.getFinishedLoops());
		assertEquals(4, shown(a));
		Animation3 copy = a.copy();
		a.update(250);
		assertEquals(4, a.frameIndex());
		assertEquals(1, a.getFinishedLoops());
		assertEquals(5, shown(a));
		// Turning looping on changes the cell shown with no further update: 4 instead of the held
		// 5.
		a.setLoop(true);
		assertEquals(4, shown(a));

		// The copy taken after update(150) is back at index 0 and cell 0, and a's later update did
		// not move it.
		assertEquals(0, copy.frameIndex());
		assertEquals(0, shown(copy));
		Animation3 looping = a.copy();
		looping.update(700);
		assertEquals(2, looping.getFinishedLoops());
		assertEquals(4, shown(looping));
	}
}
