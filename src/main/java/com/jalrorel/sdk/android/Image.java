/*
 * Wraps a decoded Android Bitmap as a J2ME-style Image. The three factories decode from a resource
 * path, a stream or a byte range, and each turns a failed decode into an exception rather than
 * returning a null bitmap.
 */
package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image (J2ME Image) held in a Bitmap.
 */
public class Image
{
	final Bitmap bitmap;

	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	/**
	 * Loads resource path; a missing or undecodable image throws IOException.
	 */
	public static Image createImage(String path) throws IOException
	{
		InputStream in = Resources.getResourceAsStream(path);
		if (in == null)
		{
			throw new IOException("missing image " + path);
		}
		// The path overload hands its opened asset stream over, so this overload is what closes
		// it.
		return createImage(in);
	}

	public static Image createImage(InputStream in) throws IOException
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
			return new Image(bitmap);
		}
		finally
		{
			// The stream is closed whether decoding succeeds or throws, so callers must not read
			// from it afterwards.
			in.close();
		}
	}

	public static Image createImage(byte[] data, int offset, int length)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null)
		{
			// Unlike the other two factories, this one throws an unchecked exception, so callers
			// need not catch IOException.
			throw new IllegalArgumentException("undecodable image");
		}
		return new Image(bitmap);
	}

	/** Width. */
	public int getWidth()
	{
		return bitmap.getWidth();
	}

	/** Height. */
	public int getHeight()
	{
		return bitmap.getHeight();
	}
}
