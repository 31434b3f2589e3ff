package com.inneractive.api.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Inneractive banner-ad SDK. No network: displayAd adds a placeholder ad to the
 * layout, a solid bar 320x50 px with the word "Ad".
 */
public final class InneractiveAdComponent
{
	public static boolean displayAd(Context context, ViewGroup layout, String appId, byte adType, int reloadSeconds)
	{
		TextView ad = new TextView(context);
		ad.setText("Ad");
		ad.setTextSize(24);
		ad.setTextColor(0xffffffff);
		ad.setBackgroundColor(0xff2050c0);
		ad.setGravity(Gravity.CENTER);
		layout.addView(ad, new ViewGroup.LayoutParams(320, 50));
		return true;
	}
}
