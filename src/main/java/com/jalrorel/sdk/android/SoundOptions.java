package com.jalrorel.sdk.android;

/**
 * Sound options given to SoundManager's constructors; the callers pass null.
 */
public class SoundOptions
{
}
