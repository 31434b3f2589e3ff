package unnamed;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.jalrorel.sdk.android.SdkMain;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The device's part under Robolectric, for the start runner and the tests: starts the launcher
 * Activity, keeps the main looper going while the game's own thread runs its frames, feeds touch
 * and keys, sends the app to the background and back, and takes screenshots of the game view.
 */
public class GameHost {
	/**
	 * The host's part: Robolectric's SoundPool loads only paths and resources, so an asset loaded
	 * by descriptor (as SoundEffect does) is recorded under its length.
	 */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		static AssetSoundPool pool;

		@Implementation
		protected int load(AssetFileDescriptor descriptor, int priority) {
			pool = this;
			return load("asset:" + descriptor.getLength(), priority);
		}
	}

	public final ActivityController<SdkMain> controller;
	public final SdkMain activity;

	public GameHost() {
		// Robolectric's MediaPlayer needs a media info for every data source before prepare().
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(SdkMain.class).setup();
		activity = controller.get();
	}

	/** Runs the main looper in real time for ms milliseconds while the game thread works. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs until the condition holds; false if it did not within maxMs. */
	public boolean runUntil(BooleanSupplier condition, long maxMs) {
		long end = System.currentTimeMillis() + maxMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(20);
		}
		return true;
	}

	/** Whether loading has ended and the first screen is current. */
	public static boolean loaded() {
		return Main.initialized && GameCanvas.getInstance().getCurrentScreen() != null;
	}

	/** Runs until loading has ended and the first screen is current. */
	public GameHost started() {
		if (!runUntil(GameHost::loaded, 60000)) {
			throw new AssertionError("the game did not finish loading");
		}
		run(300);
		return this;
	}

	public View view() {
		return activity.getWindow().getDecorView();
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(120);
		touch(MotionEvent.ACTION_UP, x, y);
		run(120);
	}

	public void drag(int x0, int y0, int x1, int y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		run(80);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
			run(80);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		run(80);
	}

	/** Presses and releases an Android key code. */
	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(120);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(120);
	}

	public void background() {
		controller.pause().stop();
		run(200);
	}

	public void foreground() {
		controller.restart().resume();
		run(200);
	}

	/** The game view as a person sees it. */
	public Bitmap screenshot() {
		View root = view();
		Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		return shot;
	}

	public static void save(Bitmap shot, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
