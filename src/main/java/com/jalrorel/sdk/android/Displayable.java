package com.jalrorel.sdk.android;

/**
 * A displayable canvas (J2ME Canvas) of the logical size SdkMain.WIDTH x SdkMain.HEIGHT. Hooks:
 * paint(g) paints, sizeChanged(w, h) tells the size, showNotify() tells it is shown, hideNotify()
 * that it is hidden. The input methods do nothing unless overridden.
 */
public abstract class Displayable
{
	private volatile boolean repaintPending = false;

	protected abstract void paint(Graphics g);

	protected abstract void sizeChanged(int width, int height);

	protected abstract void showNotify();

	protected abstract void hideNotify();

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

	protected void pointerPressed(PointerEvent p)
	{
		pointerPressed(p.x, p.y);
	}

	protected void pointerReleased(PointerEvent p)
	{
		pointerReleased(p.x, p.y);
	}

	protected void pointerDragged(PointerEvent p)
	{
		pointerDragged(p.x, p.y);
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

	/** Paints the asked-for frame now, on the calling thread, if it is shown. */
	public void serviceRepaints()
	{
		SdkMain main = SdkMain.instance;
		if (repaintPending && main != null && DisplayManager.current == this)
		{
			repaintPending = false;
			main.render(this);
		}
	}
}
