/*
 * Checked exception that pairs a message with the web view host involved.
 */
package com.jalrorel.sdk.android;

class OwnerException extends Exception
{
	final WebViewHost owner;
	
	public OwnerException(WebViewHost owner, String msg)
	{
		super(msg);
		this.owner = owner;
	}
}
