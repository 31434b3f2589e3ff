/*
 * Runnable that hands a request and its response to the dispatcher's handler, then clears the
 * dispatcher's pending-task field under its lock.
 */
package com.jalrorel.sdk.android;

class CallbackTask implements Runnable 
{ 
	final RequestDispatcher host;
	final Request request;
	final Response response;
	
	CallbackTask(RequestDispatcher host, Request request, Response response)
	{
		this.host = host;
		this.request = request;
		this.response = response;
	}

	public void run() 
	{
		host.handleResponse(request, response);

		synchronized(host.lock)
		{
			host.pendingTask = null;
		}
	} 
}
