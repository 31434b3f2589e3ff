/*
 * Adds array writers to DataOutputStream. Each writes the length as an int and then every element,
 * so a two-element int array takes 12 bytes and a boolean one takes 6.
 */
package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the saved state. Arrays are length-prefixed, -1 standing for null, as StateInputStream reads them.
 */
public class StateOutputStream extends DataOutputStream
{
	public StateOutputStream(OutputStream out)
	{
		super(out);
	}

	public void writeIntArray(int[] values) throws IOException
	{
		if (values == null)
		{
			// Null becomes a bare count with no elements after it.
			writeInt(-1);
			return;
		}
		writeInt(values.length);
		for (int i = 0; i < values.length; i++)
		{
			writeInt(values[i]);
		}
	}

	public void writeBooleanArray(boolean[] values) throws IOException
	{
		if (values == null)
		{
			writeInt(-1);
			return;
		}
		writeInt(values.length);
		for (int i = 0; i < values.length; i++)
		{
			writeBoolean(values[i]);
		}
	}
}
