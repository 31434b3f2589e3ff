package com.jalrorel.sdk.android;

import android.content.Context;
import android.os.Vibrator;

/**
 * The display (J2ME Display): which ix is shown, and the vibrator.
 */
public class ft
{
	private static final ft display = new ft();

	/** The ix shown; SdkMain draws it and gives it the input. */
	static volatile ix current;

	public static ft a(mh midlet)
	{
		return display;
	}

	/** Shows d: the one shown before is hidden, d is sized, shown and repainted. */
	public void a(ix d)
	{
		ix old = current;
		if (old != null && old != d)
		{
			old.f();
		}
		current = d;
		d.a(d.getWidth(), d.getHeight());
		d.e();
		d.repaint();
	}

	/** Vibrates for ms milliseconds; false when there is no vibrator. */
	public boolean a(int ms)
	{
		Vibrator vibrator = (Vibrator) AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator())
		{
			return false;
		}
		vibrator.vibrate(ms);
		return true;
	}
}
