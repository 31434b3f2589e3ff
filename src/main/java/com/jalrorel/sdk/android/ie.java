package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image (J2ME Image) held in a Bitmap.
 */
public class ie
{
	final Bitmap bitmap;

	private ie(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	/**
	 * Loads resource path; a missing or undecodable image throws IOException.
	 */
	public static ie a(String path) throws IOException
	{
		InputStream in = b.e(path);
		if (in == null)
		{
			throw new IOException("missing image " + path);
		}
		return a(in);
	}

	public static ie a(InputStream in) throws IOException
	{
		if (in == null)
		{
			throw new IOException("no image stream");
		}
		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
			{
				throw new IOException("undecodable image");
			}
			return new ie(bitmap);
		}
		finally
		{
			in.close();
		}
	}

	public static ie a(byte[] data, int offset, int length)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null)
		{
			throw new IllegalArgumentException("undecodable image");
		}
		return new ie(bitmap);
	}

	/** Width. */
	public int c()
	{
		return bitmap.getWidth();
	}

	/** Height. */
	public int b()
	{
		return bitmap.getHeight();
	}
}
