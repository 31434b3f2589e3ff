package com.jalrorel.sdk.android;

import android.app.Activity;

/**
 * The MIDlet: startApp() starts (and resumes) it, pauseApp() pauses it, destroyApp(boolean)
 * destroys it. SdkMain calls
 * them as the Activity's life goes.
 */
public abstract class MIDlet
{
	volatile boolean exited = false;

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * The MIDlet's exit: destroys it, then finishes the Activity.
	 */
	public void exit(boolean unconditional)
	{
		destroyApp(unconditional);
		exited = true;
		final Activity activity = AppCtrl.context;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.finish();
			}
		});
	}
}
