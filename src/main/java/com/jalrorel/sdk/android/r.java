package com.jalrorel.sdk.android;

import android.view.View;

/**
 * LoadingOverlay under the short names its subclasses use: a(r, ...) is start2, a(View) setupView,
 * e() createView, b(View) releaseView and a(boolean) setPendingAction.
 */
public abstract class r extends LoadingOverlay
{
	protected static void a(r overlay, int shown, int hidden, int cycle, boolean top, boolean animate)
	{
		start2(overlay, shown, hidden, cycle, top, animate);
	}

	protected abstract void a(View view);

	protected abstract View e();

	protected abstract void b(View view);

	protected final void setupView(View view)
	{
		a(view);
	}

	protected final View createView()
	{
		return e();
	}

	protected final void releaseView(View view)
	{
		b(view);
	}

	protected void a(boolean needReboot)
	{
		setPendingAction(needReboot);
	}
}
