package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;

/**
 * The launcher Activity. It starts the MIDlet (unnamed.Main), shows the frames that the shown Displayable
 * paints into a bitmap of the logical size, scaled into the game view, and passes on touch, keys,
 * pause and resume.
 */
public class SdkMain extends Activity
{
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	/** Codes given to keyPressed/keyReleased for the D-pad and the menu and back keys. */
	static final int KEY_UP = 901234;
	static final int KEY_LEFT = 456789;
	static final int KEY_RIGHT = 567890;
	static final int KEY_DOWN = 678901;
	static final int KEY_FIRE = 123456;
	static final int KEY_LEFT_SOFT = 234567;
	static final int KEY_RIGHT_SOFT = 345678;

	public static SdkMain instance;

	private static MIDlet midlet;

	/** Held while a frame is painted and while the layout changes. */
	public final Object lock = new Object();

	/** The last painted frame, WIDTH x HEIGHT; synchronize on it to read it. */
	public final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	/** The bitmap the frame is painted in, by the frame loop's thread only. */
	private final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	/** Where the frame is drawn in the game view. */
	private volatile Rect target = new Rect();

	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// GameCanvas reads this when it loads.
		System.setProperty("microedition.platform", "android");

		FrameLayout root = new FrameLayout(this);
		view = new GameView(this);
		view.setFocusable(true);
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout addLayout = new LinearLayout(this);
		addLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(addLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		// Set once the view exists, as the frame loop may already draw through instance.
		instance = this;
		AppCtrl.context = this;
		AppCtrl.addLayout = addLayout;
		view.requestFocus();

		if (midlet == null)
		{
			midlet = new unnamed.Main();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppCtrl.fireResume();
		Displayable shown = DisplayManager.current;
		if (shown != null)
		{
			shown.showNotify();
		}
		SdkCore.paused = false;
		midlet.startApp();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SdkCore.paused = true;
		Displayable shown = DisplayManager.current;
		if (shown != null)
		{
			shown.hideNotify();
		}
		AppCtrl.firePause();
		midlet.pauseApp();
		SdkCore.save();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (!midlet.exited)
		{
			midlet.destroyApp(true);
		}
	}

	/**
	 * Fits the frame, keeping its aspect, into the part of the view that ScreenLayout gives. A size
	 * of -1 keeps the view's size; another size is the view's new size.
	 */
	public void updateLayout(int width, int height)
	{
		if (width >= 0)
		{
			ScreenLayout.width = width;
			ScreenLayout.topOffset = 0;
			ScreenLayout.height = height;
		}
		int w = Math.min(ScreenLayout.width, ScreenLayout.height * WIDTH / HEIGHT);
		int h = w * HEIGHT / WIDTH;
		int left = (ScreenLayout.width - w) / 2;
		int top = ScreenLayout.topOffset + (ScreenLayout.height - h) / 2;
		target = new Rect(left, top, left + w, top + h);
		if (view != null)
		{
			view.postInvalidate();
		}
	}

	/** Paints a frame of d, on the calling thread, and has the view show it. */
	void render(Displayable d)
	{
		synchronized (lock)
		{
			d.paint(new Graphics(new Canvas(back), WIDTH, HEIGHT));
			synchronized (frame)
			{
				new Canvas(frame).drawBitmap(back, 0, 0, null);
			}
		}
		view.postInvalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int code = midpKey(keyCode);
		if (code == 0)
		{
			return super.onKeyDown(keyCode, event);
		}
		Displayable shown = DisplayManager.current;
		if (shown != null && event.getRepeatCount() == 0)
		{
			shown.keyPressed(code);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		int code = midpKey(keyCode);
		if (code == 0)
		{
			return super.onKeyUp(keyCode, event);
		}
		Displayable shown = DisplayManager.current;
		if (shown != null)
		{
			shown.keyReleased(code);
		}
		return true;
	}

	/** The key code that the game reads for an Android key, or 0 for a key it does not take. */
	private static int midpKey(int keyCode)
	{
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
		{
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		}
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_STAR: return '*';
			case KeyEvent.KEYCODE_POUND: return '#';
			case KeyEvent.KEYCODE_DPAD_UP: return KEY_UP;
			case KeyEvent.KEYCODE_DPAD_LEFT: return KEY_LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT: return KEY_RIGHT;
			case KeyEvent.KEYCODE_DPAD_DOWN: return KEY_DOWN;
			case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER: return KEY_FIRE;
			case KeyEvent.KEYCODE_MENU: return KEY_LEFT_SOFT;
			case KeyEvent.KEYCODE_BACK: return KEY_RIGHT_SOFT;
			default: return 0;
		}
	}

	/** Encodes a string for PersistedEntry's records (Base64 of its UTF-8); null gives "". */
	public static String encodeString(String s)
	{
		if (s == null)
		{
			return "";
		}
		try
		{
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The inverse of encodeString. */
	public static String decodeString(String s)
	{
		try
		{
			return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Shows the frames and turns touch into pointer events of the shown Displayable. */
	private final class GameView extends View
	{
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		GameView(Context context)
		{
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			updateLayout(w, h);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(Color.BLACK);
			synchronized (frame)
			{
				canvas.drawBitmap(frame, null, target, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			Displayable shown = DisplayManager.current;
			Rect t = target;
			if (shown == null || t.width() == 0)
			{
				return true;
			}
			int index = event.getActionIndex();
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					shown.pointerPressed(point(event, index, t));
					break;
				case MotionEvent.ACTION_MOVE:
					for (int i = 0; i < event.getPointerCount(); i++)
					{
						shown.pointerDragged(point(event, i, t));
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					shown.pointerReleased(point(event, index, t));
					break;
				case MotionEvent.ACTION_CANCEL:
					PointerEvent p = point(event, index, t);
					shown.pointerCancelled(p.x, p.y);
					break;
			}
			return true;
		}

		/** Pointer index of the event in logical coordinates. */
		private PointerEvent point(MotionEvent event, int index, Rect t)
		{
			int x = (int) ((event.getX(index) - t.left) * WIDTH / t.width());
			int y = (int) ((event.getY(index) - t.top) * HEIGHT / t.height());
			return new PointerEvent(event.getPointerId(index), x, y);
		}
	}
}
