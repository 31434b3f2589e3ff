package com.jalrorel.sdk.android;

/**
 * One pointer event: a is the pointer id (0 the first finger), b and c the logical x and y.
 */
public class cu
{
	public final int a;
	public final int b;
	public final int c;

	public cu(int id, int x, int y)
	{
		a = id;
		b = x;
		c = y;
	}
}
