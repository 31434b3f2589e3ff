package com.jalrorel.sdk.android;

/**
 * The opaque object handed to the SDK start, aw.a(...).
 */
public class im
{
}
