package com.jalrorel.sdk.android;

/**
 * Application status listener, registered with AppCtrl.addApplicationStatusListener: a() when the
 * app goes to the background, b() when it comes back.
 */
public interface af
{
	void a();

	void b();
}
