/*
 * Runnable that passes one request to the dispatcher's listener, on whichever thread runs it.
 */
package com.jalrorel.sdk.android;

class DispatchTask implements Runnable 
{
	final RequestDispatcher host;
	final Request request;
	
	DispatchTask(RequestDispatcher host, Request request)
	{
		this.host = host;
		this.request = request;
	}

	public void run() 
	{
		host.listener.onRequest(request);
	}
}
