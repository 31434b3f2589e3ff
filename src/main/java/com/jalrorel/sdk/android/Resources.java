package com.jalrorel.sdk.android;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resources and sleep.
 */
public final class Resources
{
	/**
	 * Opens resource path ("/x/y" is asset "x/y"), or gives null when it is missing.
	 */
	public static InputStream getResourceAsStream(String path)
	{
		try
		{
			return AppCtrl.context.getAssets().open(assetName(path));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	static String assetName(String path)
	{
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
