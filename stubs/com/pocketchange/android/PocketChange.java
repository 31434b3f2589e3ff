package com.pocketchange.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the PocketChange rewards SDK. No network: it initialises, opens no shop and offers
 * no reward.
 */
public final class PocketChange
{
	public static void initialize(Context context, String id)
	{
		Log.i("PocketChange", "initialize " + id);
	}

	public static Intent getDisplayRewardIntent()
	{
		return null;
	}

	public static void openShop()
	{
		Log.i("PocketChange", "openShop: no shop");
	}
}
