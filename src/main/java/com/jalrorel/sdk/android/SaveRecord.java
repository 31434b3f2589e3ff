package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a file the SDK wrote (its size, path and time) as a PersistedEntry in "<file>.rec".
 */
public final class SaveRecord
{
	public static void record(File file, String code) throws IOException
	{
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file.getPath() + ".rec"));
		try
		{
			new PersistedEntry((int)file.length(), code, file.toURI().toString(), file.getParent(), file.lastModified(), file.getName()).writeTo(out);
		}
		finally
		{
			out.close();
		}
	}

	public static PersistedEntry read(File file) throws IOException
	{
		DataInputStream in = new DataInputStream(new FileInputStream(file.getPath() + ".rec"));
		try
		{
			return PersistedEntry.readFrom(in);
		}
		finally
		{
			in.close();
		}
	}
}
