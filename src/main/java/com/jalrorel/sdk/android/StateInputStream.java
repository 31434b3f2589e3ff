/*
 * Extends DataInputStream with array readers. Each reads an int count and then that many elements,
 * so a count of 3 consumes three more ints or three more booleans.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the saved state. Arrays are length-prefixed, -1 standing for null, as StateOutputStream writes them.
 */
public class StateInputStream extends DataInputStream
{
	public StateInputStream(InputStream in)
	{
		super(in);
	}

	public int[] readIntArray() throws IOException
	{
		int length = readInt();
		// Any negative count reads as null, not just -1. A count of 0 gives an empty array.
		if (length < 0)
		{
			return null;
		}
		int[] values = new int[length];
		for (int i = 0; i < length; i++)
		{
			values[i] = readInt();
		}
		return values;
	}

	public boolean[] readBooleanArray() throws IOException
	{
		int length = readInt();
		if (length < 0)
		{
			return null;
		}
		boolean[] values = new boolean[length];
		for (int i = 0; i < length; i++)
		{
			values[i] = readBoolean();
		}
		return values;
	}
}
