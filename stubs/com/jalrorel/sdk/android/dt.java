package com.jalrorel.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the banner-ad SDK's ad view. No network: every load is answered with no ad, the
 * failure callback posted on the UI thread.
 */
public class dt extends View implements lx
{
	private he listener;

	public dt(Context context, ia size, String publisherId)
	{
		super(context);
	}

	public void a(he l)
	{
		listener = l;
	}

	public void a(ou request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.a(dt.this, mi.NO_FILL);
				}
			}
		});
	}

	public void a()
	{
		listener = null;
	}
}
