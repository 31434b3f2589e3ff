package com.jalrorel.sdk.android;

/**
 * Stand-in for the banner-ad SDK's ad listener: received, failed, present, dismiss, leave app.
 */
public interface AdListener
{
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
