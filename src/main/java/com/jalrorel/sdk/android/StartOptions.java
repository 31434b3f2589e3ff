package com.jalrorel.sdk.android;

/**
 * The opaque object handed to the SDK start, SdkCore.start(...).
 */
public class StartOptions
{
}
