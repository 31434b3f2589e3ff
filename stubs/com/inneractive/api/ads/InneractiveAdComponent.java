package com.inneractive.api.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Stand-in for the Inneractive banner-ad SDK. No network: displayAd shows no ad.
 */
public final class InneractiveAdComponent
{
	public static boolean displayAd(Context context, ViewGroup layout, String appId, byte adType, int reloadSeconds)
	{
		Log.i("InneractiveAdComponent", "displayAd: no ad");
		return false;
	}
}
