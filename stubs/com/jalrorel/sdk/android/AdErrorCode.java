package com.jalrorel.sdk.android;

/**
 * Stand-in for the banner-ad SDK's error code of a failed ad request.
 */
public enum AdErrorCode
{
}
