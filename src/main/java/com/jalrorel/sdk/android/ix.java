package com.jalrorel.sdk.android;

/**
 * A displayable canvas (J2ME Canvas) of the logical size SdkMain.WIDTH x SdkMain.HEIGHT. Hooks:
 * a(jc) paints, a(w, h) tells the size, e() tells it is shown, f() that it is hidden. The input
 * methods do nothing unless overridden.
 */
public abstract class ix
{
	private volatile boolean repaintPending = false;

	protected abstract void a(jc g);

	protected abstract void a(int width, int height);

	protected abstract void e();

	protected abstract void f();

	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected void pointerPressed(int x, int y)
	{
	}

	protected void pointerReleased(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
	}

	protected void pointerCancelled(int x, int y)
	{
	}

	protected void pointerPressed(cu p)
	{
		pointerPressed(p.b, p.c);
	}

	protected void pointerReleased(cu p)
	{
		pointerReleased(p.b, p.c);
	}

	protected void pointerDragged(cu p)
	{
		pointerDragged(p.b, p.c);
	}

	/**
	 * The game action of a key code (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, else 0): the keypad
	 * digits 2, 4, 6, 8, 5 and the codes SdkMain gives the D-pad.
	 */
	public int getGameAction(int keyCode)
	{
		switch (keyCode)
		{
			case '2': case SdkMain.KEY_UP: return 1;
			case '4': case SdkMain.KEY_LEFT: return 2;
			case '6': case SdkMain.KEY_RIGHT: return 5;
			case '8': case SdkMain.KEY_DOWN: return 6;
			case '5': case SdkMain.KEY_FIRE: return 8;
			default: return 0;
		}
	}

	public int getWidth()
	{
		return SdkMain.WIDTH;
	}

	public int getHeight()
	{
		return SdkMain.HEIGHT;
	}

	/** The game view is always full screen. */
	public void setFullScreenMode(boolean fullScreen)
	{
	}

	/** Asks for a paint, done by the next serviceRepaints(). */
	public void repaint()
	{
		repaintPending = true;
	}

	/** Paints the asked-for frame now, on the calling thread, if this ix is shown. */
	public void serviceRepaints()
	{
		SdkMain main = SdkMain.instance;
		if (repaintPending && main != null && ft.current == this)
		{
			repaintPending = false;
			main.render(this);
		}
	}
}
