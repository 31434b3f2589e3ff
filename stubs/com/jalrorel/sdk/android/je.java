package com.jalrorel.sdk.android;

/**
 * Stand-in for the interstitial-ad SDK. No network: a(...) stores the schedule, f() stops it; no
 * interstitial is shown.
 */
public final class je
{
	static int[] config;
	static long[] times;
	static boolean[] flags;
	static boolean running = false;

	public static void a(int a1, int a2, long t1, long t2, int a3, int a4, boolean f1, boolean f2, int a5, int a6)
	{
		config = new int[] { a1, a2, a3, a4, a5, a6 };
		times = new long[] { t1, t2 };
		flags = new boolean[] { f1, f2 };
		running = true;
	}

	public static void f()
	{
		running = false;
	}
}
