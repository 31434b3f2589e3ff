package com.jalrorel.sdk.android;

/**
 * Hands a request to its listener on a worker thread (DispatchTask) and the listener's response
 * back on the UI thread (CallbackTask). The store's purchases run through it.
 */
public class RequestDispatcher
{
	interface Listener
	{
		void onRequest(Request request);
	}

	private static RequestDispatcher store;

	final Object lock = new Object();
	Runnable pendingTask;
	final Listener listener;

	RequestDispatcher()
	{
		listener = new Store(this);
	}

	/**
	 * Asks the store for item itemId; its answer reaches SdkCore.state.c(itemId, status, extra).
	 */
	public static void purchase(int itemId)
	{
		synchronized (RequestDispatcher.class)
		{
			if (store == null)
			{
				store = new RequestDispatcher();
			}
		}

		store.submit(new Request(itemId));
	}

	void submit(Request request)
	{
		new Thread(new DispatchTask(this, request)).start();
	}

	void complete(Request request, Response response)
	{
		Runnable task = new CallbackTask(this, request, response);

		synchronized (lock)
		{
			pendingTask = task;
		}

		AppCtrl.context.runOnUiThread(task);
	}

	/** The store's answer reaches the saved state, which is then saved with what it credited. */
	void handleResponse(Request request, Response response)
	{
		SdkCore.state.c(request.itemId, response.status, response.extra);
		SdkCore.save();
	}
}
