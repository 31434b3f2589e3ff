package com.jalrorel.sdk.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the banner-ad SDK's ad view. No network: every load is answered with a received ad,
 * the callback posted on the UI thread; the ad is a placeholder, a solid bar 50 px high with the
 * word "Ad".
 */
public class AdView extends View implements Ad
{
	private AdListener listener;

	public AdView(Context context, AdSize size, String publisherId)
	{
		super(context);
	}

	public void setAdListener(AdListener l)
	{
		listener = l;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void destroy()
	{
		listener = null;
	}

	protected void onMeasure(int widthSpec, int heightSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), 50);
	}

	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(0xff2050c0);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffffff);
		paint.setTextSize(32);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2, 36, paint);
	}
}
