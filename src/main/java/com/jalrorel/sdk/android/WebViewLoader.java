/*
 * Runnable that fills a web view either with the given HTML, using the URL as the base for
 * relative links, or, when no HTML is given, by loading the URL itself.
 */
package com.jalrorel.sdk.android;

import android.webkit.WebView;

class WebViewLoader implements Runnable
{
	final WebViewHost owner;

	private final WebView webView;
	private final String url;
	private final String htmlData;
	
	public WebViewLoader(WebViewHost owner, WebView view, String url, String html)
	{
		this.owner = owner;
		
		webView = view;
		this.url = url;
		htmlData = html;
	}

	public void run()
	{
		if (htmlData != null)
		{
			webView.loadDataWithBaseURL(url, htmlData, "text/html", "utf-8", null);
		}
		else
		{
			webView.loadUrl(url);
		}
	}
}
