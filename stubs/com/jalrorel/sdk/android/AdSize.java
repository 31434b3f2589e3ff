package com.jalrorel.sdk.android;

/**
 * Stand-in for the banner-ad SDK's ad size; d is the banner size.
 */
public final class AdSize
{
	public static final AdSize BANNER = new AdSize();
}
