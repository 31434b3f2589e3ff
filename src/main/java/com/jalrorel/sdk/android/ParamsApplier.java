/*
 * Runnable that pushes a list, selected index, flag and optional text into an item list view
 * together, then refreshes it once.
 */
package com.jalrorel.sdk.android;

import android.text.TextUtils;

import java.util.LinkedList;

class ParamsApplier implements Runnable
{
	private final ItemListView target;
	private final LinkedList<String> items;
	private final int index;
	private final boolean flag;
	private final String text;
	
	public ParamsApplier(ItemListView target, LinkedList<String> items, int index, boolean flag, String text)
	{
		this.target = target;
		this.items = items;
		this.index = index;
		this.flag = flag;
		this.text = text;
	}
	
	public void run() 
	{
		target.setItems(items);
		target.setSelectedIndex(index);
		target.setFlag(flag);
		
		// Null or empty text leaves the view's current text as it is.
		if (!TextUtils.isEmpty(text))
		{
			target.setText(text);
		}
		
		target.refresh();
	}
}
