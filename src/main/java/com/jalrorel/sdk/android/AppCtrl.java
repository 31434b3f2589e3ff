/*
 * Static holder for the running Activity, the layout that banner views go into, and the status
 * listeners. firePause and fireResume call every registered listener in the order it was added.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running Activity, the layout that banner views go in, and the app-status listeners.
 */
public final class AppCtrl
{
	public static Activity context;

	static LinearLayout addLayout;

	/**
	 * Iteration walks a snapshot, so a listener added while an event fires is first called on the
	 * next event, and one added twice is called twice.
	 */
	private static final CopyOnWriteArrayList<AppStatusListener> listeners = new CopyOnWriteArrayList<AppStatusListener>();

	public static LinearLayout getAddLayout()
	{
		return addLayout;
	}

	public static void addApplicationStatusListener(AppStatusListener listener)
	{
		listeners.add(listener);
	}

	static void firePause()
	{
		for (AppStatusListener listener : listeners)
		{
			listener.onBackground();
		}
	}

	static void fireResume()
	{
		for (AppStatusListener listener : listeners)
		{
			listener.onForeground();
		}
	}
}
