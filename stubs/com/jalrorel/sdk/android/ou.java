package com.jalrorel.sdk.android;

import java.util.Set;

/**
 * Stand-in for the banner-ad SDK's ad request: a is the emulator's test-device id, b sets the
 * test devices, which a placeholder ad does not need.
 */
public final class ou
{
	public static final String a = "TEST_EMULATOR";

	public void b(Set<String> devices)
	{
	}
}
