package com.jalrorel.sdk.android;

/**
 * Application status listener, registered with AppCtrl.addApplicationStatusListener: onBackground()
 * when the app goes to the background, onForeground() when it comes back.
 */
public interface AppStatusListener
{
	void onBackground();

	void onForeground();
}
