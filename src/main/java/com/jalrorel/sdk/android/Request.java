package com.jalrorel.sdk.android;

/**
 * A purchase request for one store item.
 */
class Request
{
	final int itemId;

	Request(int itemId)
	{
		this.itemId = itemId;
	}
}
