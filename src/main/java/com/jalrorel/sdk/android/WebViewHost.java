package com.jalrorel.sdk.android;

import android.webkit.WebView;

/**
 * Owns a WebView and loads a URL or HTML into it on the UI thread (WebViewLoader).
 */
public class WebViewHost
{
	private final WebView webView;

	public WebViewHost(WebView view)
	{
		webView = view;
	}

	public void load(String url, String html)
	{
		AppCtrl.context.runOnUiThread(new WebViewLoader(this, webView, url, html));
	}
}
