package com.jalrorel.sdk.android;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Sound assets.
 */
public final class il
{
	/**
	 * The descriptor of sound asset name (a leading "/" dropped), or null when it is missing.
	 */
	public static AssetFileDescriptor e(String name)
	{
		try
		{
			return AppCtrl.context.getAssets().openFd(b.assetName(name));
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
