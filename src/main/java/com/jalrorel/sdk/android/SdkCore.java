package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK core: settings (SharedPreferences), the first-run flag, the pause state, and the saved
 * state (state) that it creates, loads and saves.
 */
public final class SdkCore
{
	/** The saved state, created from the class given to the SDK start. */
	public static SavedState state;
	/** Created by the start, loaded and made the state by appReady(). */
	private static SavedState created;

	private static final String SETTINGS = "settings";
	private static final String FIRST_RUN_DONE = "sdk.firstRunDone";
	private static final String STATE_FILE = "state.dat";
	private static final int STATE_VERSION = 1;

	static volatile boolean paused = false;
	private static volatile boolean ready = false;
	private static SharedPreferences.Editor editor;

	/** The platform: 1 is Android, where sounds play at once. */
	public static int platform()
	{
		return 1;
	}

	private static SharedPreferences settings()
	{
		return AppCtrl.context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	public static boolean getSetting(String key, boolean def)
	{
		return settings().getBoolean(key, def);
	}

	public static synchronized void putSetting(String key, boolean value)
	{
		if (editor == null)
		{
			editor = settings().edit();
		}
		editor.putBoolean(key, value);
	}

	/** Commits the settings written with putSetting(key, value) and saves the state. */
	public static synchronized void save()
	{
		if (editor != null)
		{
			editor.commit();
		}
		saveState();
	}

	/** Shutdown: the settings and the state are saved. */
	public static void shutdown()
	{
		save();
	}

	/**
	 * The SDK start: creates the saved state from stateClass and calls its onCreate(); appReady() loads the
	 * saved file into it once the game has set its defaults.
	 */
	public static void start(int width, int height, String textsPath, boolean flag, int first, int second, int third, Class<? extends SavedState> stateClass, StartOptions options)
	{
		try
		{
			created = stateClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		created.onCreate();
	}

	private static File stateFile()
	{
		return new File(AppCtrl.context.getFilesDir(), STATE_FILE);
	}

	static synchronized void saveState()
	{
		if (state == null)
		{
			return;
		}
		try
		{
			File file = stateFile();
			StateOutputStream out = new StateOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try
			{
				out.writeInt(STATE_VERSION);
				state.save(out);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The app is ready: loads the saved file into the state the start created, and from now on
	 * the pause state holds the frame loop (isPaused()).
	 */
	public static void appReady()
	{
		File file = stateFile();
		if (file.exists())
		{
			try
			{
				StateInputStream in = new StateInputStream(new BufferedInputStream(new FileInputStream(file)));
				try
				{
					created.load(in, in.readInt());
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		state = created;
		ready = true;
	}

	/** True on the first start of the app ever. */
	public static synchronized boolean isFirstRun()
	{
		SharedPreferences s = settings();
		boolean first = !s.getBoolean(FIRST_RUN_DONE, false);
		if (first)
		{
			s.edit().putBoolean(FIRST_RUN_DONE, true).commit();
		}
		return first;
	}

	/** Whether the platform forces sound off: it does not. */
	public static boolean isSoundForcedOff()
	{
		return false;
	}

	/** The colours of the SDK's own screens; this bridge shows none. */
	public static void setColors(int first, int second)
	{
	}

	/** Whether the SDK shows a screen of its own instead of the game's: never. */
	public static boolean showsOwnScreen()
	{
		return false;
	}

	/** Paints the SDK's own layer over the game's frame: it has none. */
	public static void paintOverlay(Graphics g)
	{
	}

	/** Whether the SDK takes pointer event type (0 press, 1 drag, 2 release): it takes none. */
	public static boolean consumesPointer(int type, int x, int y)
	{
		return false;
	}

	/** Whether the SDK takes key event type (0 press, 1 release): it takes none. */
	public static boolean consumesKey(int type, int keyCode)
	{
		return false;
	}

	/** True while the app is in the background, once it is ready. */
	public static boolean isPaused()
	{
		return paused && ready;
	}
}
