package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the saved state. Arrays are length-prefixed, -1 standing for null, as gl reads them.
 */
public class o extends DataOutputStream
{
	public o(OutputStream out)
	{
		super(out);
	}

	public void a(int[] values) throws IOException
	{
		if (values == null)
		{
			writeInt(-1);
			return;
		}
		writeInt(values.length);
		for (int i = 0; i < values.length; i++)
		{
			writeInt(values[i]);
		}
	}

	public void a(boolean[] values) throws IOException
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
