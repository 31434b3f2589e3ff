package com.jalrorel.sdk.android;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.GameHost;
import unnamed.GameState;
import unnamed.Gfx;
import unnamed.Main;

/** The bridge under the running game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkTest {
	static final int GREEN = 0xff00ff00, RED = 0xffff0000, BLUE = 0xff0000ff, MAGENTA = 0xffff00ff, YELLOW = 0xffffff00;

	/** A 4x2 image: magenta at (0, 0), yellow elsewhere. */
	static Image image() {
		Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(YELLOW);
		b.setPixel(0, 0, MAGENTA);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return Image.createImage(png.toByteArray(), 0, png.size());
	}

	static byte[] saved(SavedState state) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StateOutputStream out = new StateOutputStream(bytes);
		state.save(out);
		out.flush();
		return bytes.toByteArray();
	}

	@Test
	public void gameFramesInputStateAndSettings() throws Exception {
		GameHost host = new GameHost().started();
		assertTrue(host.runUntil(() -> Game.screenId == 2 && GameCanvas.getCurrentScreen() == Game.getInstance(), 10000));
		Image img = image();
		List<Integer> keys = new CopyOnWriteArrayList<>();
		List<String> taps = new CopyOnWriteArrayList<>();
		int[] frames = new int[1];
		// A screen of the game's own kind: the frame loop paints it and hands it the queued input.
		Gfx screen = new Gfx(1) {
			public void draw(Graphics g) {
				g.setColor(0x00ff00);
				g.fillRect(0, 0, 800, 480);
				g.translate(100, 50);
				g.setClip(0, 0, 20, 20);
				g.setColor(0xff0000);
				g.fillRect(-10, -10, 100, 100);
				g.clipRect(10, 10, 100, 100);
				g.setColor(0x0000ff);
				g.fillRect(0, 0, 100, 100);
				g.translate(-100, -50);
				g.setClip(0, 0, 800, 480);
				g.drawImage(img, 400, 300, 3);
				g.drawRegion(img, 0, 0, 4, 2, 5, 500, 300, 20);
				frames[0]++;
			}

			public void onKey(int keyCode) {
				keys.add(keyCode);
			}

			public void onPointer(int x, int y) {
				taps.add("press " + x + "," + y);
			}

			public void onRelease(int x, int y) {
				taps.add("release " + x + "," + y);
			}
		};
		GameCanvas.setNextScreen(screen);
		assertTrue(host.runUntil(() -> frames[0] > 2, 5000));

		// The frame: fill, translated clip, intersected clip, the clip widened again, an image
		// centred on its anchor, a region turned by ROT90.
		Bitmap f;
		synchronized (host.activity.frame) {
			f = host.activity.frame.copy(Bitmap.Config.ARGB_8888, false);
		}
		int[][] expect = {
			{99, 50, GREEN}, {100, 50, RED}, {109, 59, RED}, {110, 60, BLUE}, {119, 69, BLUE}, {120, 60, GREEN}, {110, 70, GREEN},
			{398, 299, MAGENTA}, {399, 299, YELLOW}, {401, 300, YELLOW}, {402, 300, GREEN}, {398, 301, GREEN},
			{500, 300, YELLOW}, {501, 300, MAGENTA}, {501, 303, YELLOW}, {502, 300, GREEN}, {500, 304, GREEN}};
		for (int[] e : expect) {
			assertEquals(e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(f.getPixel(e[0], e[1])));
		}
		// the game view shows the frame
		host.run(100);
		Bitmap shot = host.screenshot();
		assertEquals(Integer.toHexString(RED), Integer.toHexString(shot.getPixel(shot.getWidth() * 105 / 800, shot.getHeight() * 52 / 480)));

		// A tap and keys reach the screen through GameCanvas's queue; a key the game does not take
		// is not queued.
		host.tap(400, 240);
		host.key(KeyEvent.KEYCODE_A);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_5);
		assertTrue(host.runUntil(() -> keys.size() >= 3, 5000));
		assertEquals(List.of("press 400,240", "release 400,240"), taps);
		assertEquals(3, keys.size());
		int[] mapped = new int[keys.size()];
		for (int i = 0; i < mapped.length; i++) {
			mapped[i] = GameCanvas.mapKeyCode(keys.get(i));
		}
		assertArrayEquals(new int[] {2, 16, 10}, mapped);

		// The saved state: GameState as the SDK made it, written by SdkCore.save() and read back by a
		// new SDK start and SdkCore.appReady().
		SavedState state = SdkCore.state;
		assertSame(GameState.instance, state);
		state.onReward(700, 4, 0);
		byte[] before = saved(state);
		SdkCore.save();
		SdkCore.start(800, 480, "/trans/translate", false, 101, 0, 52, GameState.class, new StartOptions());
		SdkCore.appReady();
		assertNotSame(state, SdkCore.state);
		assertSame(GameState.instance, SdkCore.state);
		assertArrayEquals(before, saved(SdkCore.state));
		assertFalse(java.util.Arrays.equals(before, saved(new GameState())));

		// A setting kept across a new Activity.
		Game.unlockSurv = true;
		Main.saveSettings();
		SdkMain second = Robolectric.buildActivity(SdkMain.class).setup().get();
		Game.unlockSurv = false;
		Main.loadSettings();
		assertTrue(Game.unlockSurv);

		// The game's exit finishes the Activity and ends the frame loop.
		GameCanvas.quit = true;
		assertTrue(host.runUntil(second::isFinishing, 5000));
	}
}
