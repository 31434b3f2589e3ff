package com.jalrorel.sdk.android;

/**
 * One pointer event: id is the pointer (0 the first finger), x and y the logical position.
 */
public class PointerEvent
{
	public final int id;
	public final int x;
	public final int y;

	public PointerEvent(int id, int x, int y)
	{
		this.id = id;
		this.x = x;
		this.y = y;
	}
}
