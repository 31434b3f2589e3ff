/*
 * Entry record with a fixed binary layout: writeTo emits the length, four strings passed through
 * SdkMain.encodeString and a timestamp, and readFrom reverses this with decodeString in the same
 * order.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersistedEntry extends BaseEntry
{
	public PersistedEntry(int fileLen, String code, String url, String path, long timestamp, String filename)
	{
		this.fileLen = fileLen;
		this.code = code;
		this.url = url;
		this.path = path;
		this.timestamp = timestamp;
		this.filename = filename;
	}
	
	/**
	 * Java evaluates constructor arguments left to right, so the reads follow writeTo's order; a
	 * stream that ends early throws EOFException.
	 */
	public static final PersistedEntry readFrom(DataInputStream dis) throws IOException
	{
		return new PersistedEntry(dis.readInt(), SdkMain.decodeString(dis.readUTF()), SdkMain.decodeString(dis.readUTF()), SdkMain.decodeString(dis.readUTF()), 
								dis.readLong(), SdkMain.decodeString(dis.readUTF()));
	}

	public void writeTo(DataOutputStream dos) throws IOException
	{
		dos.writeInt(fileLen);
		dos.writeUTF(SdkMain.encodeString(code));
		dos.writeUTF(SdkMain.encodeString(url));
		dos.writeUTF(SdkMain.encodeString(path));
		dos.writeLong(timestamp);
		dos.writeUTF(SdkMain.encodeString(filename));
	}
}
