package com.jalrorel.sdk.android;

import java.util.Set;

/**
 * Stand-in for the banner-ad SDK's ad request: a is the emulator's test-device id, b sets the
 * test devices, which a placeholder ad does not need.
 */
public final class AdRequest
{
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void setTestDevices(Set<String> devices)
	{
	}
}
