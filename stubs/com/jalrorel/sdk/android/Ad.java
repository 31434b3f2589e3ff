package com.jalrorel.sdk.android;

/**
 * Stand-in for the banner-ad SDK's ad type, as passed to its listener.
 */
public interface Ad
{
}
