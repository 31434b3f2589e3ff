package com.jalrorel.sdk.android;

import android.graphics.Paint;

/**
 * A font (J2ME Font): the Paint that Graphics draws text with.
 */
public class Font
{
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Width of one character. */
	public int charWidth(char ch)
	{
		return (int) paint.measureText(String.valueOf(ch));
	}

	/** Width of a string. */
	public int stringWidth(String s)
	{
		return (int) paint.measureText(s);
	}
}
