/*
 * Vertical layout with a title TextView above a single-choice ListView. update() may be called
 * from any thread and posts a ParamsApplier carrying its arguments to the UI thread. The
 * package-private setters only store values, and refresh() pushes them into the list.
 */
package com.jalrorel.sdk.android;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * A title over a single-choice list of strings, enabled by its flag. Any thread updates it
 * through update(), which posts a ParamsApplier on the UI thread.
 */
public class ItemListView extends LinearLayout
{
	final TextView title;
	final ListView list;

	private LinkedList<String> items = new LinkedList<String>();
	private int selectedIndex = -1;
	private boolean flag = true;

	public ItemListView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		title = new TextView(context);
		list = new ListView(context);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		addView(title);
		addView(list);
	}

	public void update(LinkedList<String> items, int index, boolean flag, String text)
	{
		// AppCtrl.context must already be set, because the work is posted through that Activity.
		AppCtrl.context.runOnUiThread(new ParamsApplier(this, items, index, flag, text));
	}

	void setItems(LinkedList<String> items)
	{
		this.items = items;
	}

	void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	void setFlag(boolean flag)
	{
		this.flag = flag;
	}

	void setText(String text)
	{
		title.setText(text);
	}

	void refresh()
	{
		// A new adapter is built on every refresh and clears the checked state, so the selection
		// is applied after it; an index of -1 leaves no item checked.
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
		if (selectedIndex >= 0)
		{
			list.setItemChecked(selectedIndex, true);
		}
		// A false flag disables the list so the choice cannot be changed; the title is not
		// affected.
		list.setEnabled(flag);
	}
}
