package com.jalrorel.sdk.android;

/**
 * Stand-in for the banner-ad SDK's ad listener: received, failed, present, dismiss, leave app.
 */
public interface he
{
	void a(lx ad);

	void a(lx ad, mi error);

	void b(lx ad);

	void c(lx ad);

	void d(lx ad);
}
