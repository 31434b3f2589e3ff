package com.jalrorel.sdk.android;

/**
 * The part of the game view that the game picture fills: from topOffset, height pixels high and
 * width pixels wide. LoadingOverlay cuts its view's height out of it; SdkMain.updateLayout applies it.
 */
public final class ScreenLayout
{
	public static int topOffset = 0;
	public static int height = 0;
	public static int width = 0;
}
