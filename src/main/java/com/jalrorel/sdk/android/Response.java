package com.jalrorel.sdk.android;

/**
 * The store's answer: status 0 is paid, anything else unpaid.
 */
class Response
{
	final int status;
	final int extra;

	Response(int status, int extra)
	{
		this.status = status;
		this.extra = extra;
	}
}
