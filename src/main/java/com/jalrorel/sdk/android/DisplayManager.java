package com.jalrorel.sdk.android;

import android.content.Context;
import android.os.Vibrator;

/**
 * The display (J2ME Display): which Displayable is shown, and the vibrator.
 */
public class DisplayManager
{
	private static final DisplayManager display = new DisplayManager();

	/** The Displayable shown; SdkMain draws it and gives it the input. */
	static volatile Displayable current;

	public static DisplayManager getDisplay(MIDlet midlet)
	{
		return display;
	}

	/** Shows d: the one shown before is hidden, d is sized, shown and repainted. */
	public void setCurrent(Displayable d)
	{
		Displayable old = current;
		if (old != null && old != d)
		{
			old.hideNotify();
		}
		current = d;
		d.sizeChanged(d.getWidth(), d.getHeight());
		d.showNotify();
		d.repaint();
	}

	/** Vibrates for ms milliseconds; false when there is no vibrator. */
	public boolean vibrate(int ms)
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
