package com.jalrorel.sdk.android;

import android.app.Activity;

/**
 * The MIDlet: a() starts (and resumes) it, b() pauses it, a(boolean) destroys it. SdkMain calls
 * them as the Activity's life goes.
 */
public abstract class mh
{
	volatile boolean exited = false;

	protected abstract void a();

	protected abstract void b();

	protected abstract void a(boolean unconditional);

	/**
	 * The MIDlet's exit: destroys it, then finishes the Activity.
	 */
	public void onPause(boolean unconditional)
	{
		a(unconditional);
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
