package com.jalrorel.sdk.android;

/**
 * Stand-in for the interstitial-ad SDK. No network: start(...) starts no schedule and stop() has
 * none to stop; no interstitial is shown.
 */
public final class Interstitials
{
	public static void start(int a1, int a2, long t1, long t2, int a3, int a4, boolean f1, boolean f2, int a5, int a6)
	{
	}

	public static void stop()
	{
	}
}
