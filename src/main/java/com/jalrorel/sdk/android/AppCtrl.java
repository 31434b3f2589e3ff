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

	private static final CopyOnWriteArrayList<af> listeners = new CopyOnWriteArrayList<af>();

	public static LinearLayout getAddLayout()
	{
		return addLayout;
	}

	public static void addApplicationStatusListener(af listener)
	{
		listeners.add(listener);
	}

	static void firePause()
	{
		for (af listener : listeners)
		{
			listener.a();
		}
	}

	static void fireResume()
	{
		for (af listener : listeners)
		{
			listener.b();
		}
	}
}
