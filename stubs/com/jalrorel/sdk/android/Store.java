package com.jalrorel.sdk.android;

/**
 * Stand-in for the app store's billing service. No network: every purchase is answered unpaid
 * (status 1). Only a test sets paid, by code in the test tree.
 */
final class Store implements RequestDispatcher.Listener
{
	static boolean paid = false;

	private final RequestDispatcher host;

	Store(RequestDispatcher host)
	{
		this.host = host;
	}

	public void onRequest(Request request)
	{
		host.complete(request, new Response(paid ? 0 : 1, 0));
	}
}
