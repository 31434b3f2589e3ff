package com.jalrorel.sdk.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Owns a WebView and loads a URL or HTML into it on the UI thread (WebViewLoader). Loading after
 * close() throws OwnerException; a failed page is kept as an OwnerErrorException.
 */
public class WebViewHost
{
	private WebView webView;
	private OwnerErrorException error;

	public WebViewHost(WebView view)
	{
		webView = view;
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int code, String description, String failingUrl)
			{
				error = new OwnerErrorException(WebViewHost.this, description);
			}
		});
	}

	public synchronized void load(String url, String html) throws OwnerException
	{
		if (webView == null)
		{
			throw new OwnerException(this, "closed");
		}

		error = null;
		AppCtrl.context.runOnUiThread(new WebViewLoader(this, webView, url, html));
	}

	OwnerErrorException getError()
	{
		return error;
	}

	public synchronized void close()
	{
		webView = null;
	}
}
