package com.jalrorel.sdk.android;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Sound assets.
 */
public final class SoundAssets
{
	/**
	 * The descriptor of sound asset name (a leading "/" dropped), or null when it is missing.
	 */
	public static AssetFileDescriptor openFd(String name)
	{
		try
		{
			return AppCtrl.context.getAssets().openFd(Resources.assetName(name));
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
