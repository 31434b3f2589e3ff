package com.jalrorel.sdk.android;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Graphics (J2ME Graphics) on an Android Canvas. Translation and clip are kept here in surface
 * coordinates; the getters answer in translated coordinates, as J2ME does. Anchors: HCENTER 1,
 * VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64.
 */
public class Graphics
{
	private static final Font defaultFont = new Font();

	private final Canvas canvas;
	private final int surfaceWidth;
	private final int surfaceHeight;
	private final int baseSave;
	private final Paint paint = new Paint();
	private final Paint linePaint = new Paint();
	private int color = 0xff000000;
	private Font font = defaultFont;
	private int tx;
	private int ty;
	private int clipX;
	private int clipY;
	private int clipW;
	private int clipH;

	Graphics(Canvas canvas, int width, int height)
	{
		this.canvas = canvas;
		surfaceWidth = width;
		surfaceHeight = height;
		baseSave = canvas.save();
		paint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setStrokeCap(Paint.Cap.SQUARE);
		setColor(0);
		applyClip(0, 0, width, height);
	}

	/** Clip y. */
	public int getClipY()
	{
		return clipY - ty;
	}

	/** Clip height. */
	public int getClipHeight()
	{
		return clipH;
	}

	/** Clip x. */
	public int getClipX()
	{
		return clipX - tx;
	}

	/** Clip width. */
	public int getClipWidth()
	{
		return clipW;
	}

	/** Translation x. */
	public int getTranslateX()
	{
		return tx;
	}

	/** Translation y. */
	public int getTranslateY()
	{
		return ty;
	}

	/** Translates the origin by (dx, dy). */
	public void translate(int dx, int dy)
	{
		tx += dx;
		ty += dy;
	}

	/** Sets the colour, 0xRRGGBB. */
	public void setColor(int rgb)
	{
		color = 0xff000000 | rgb;
		paint.setColor(color);
		linePaint.setColor(color);
	}

	public void setFont(Font f)
	{
		font = f == null ? defaultFont : f;
	}

	/** Sets the clip, kept inside the surface. */
	public void setClip(int x, int y, int w, int h)
	{
		long x1 = (long) x + tx;
		long y1 = (long) y + ty;
		applyClip(x1, y1, x1 + w, y1 + h);
	}

	/** Intersects the clip with the rectangle. */
	public void clipRect(int x, int y, int w, int h)
	{
		long x1 = (long) x + tx;
		long y1 = (long) y + ty;
		applyClip(Math.max(x1, clipX), Math.max(y1, clipY), Math.min(x1 + w, (long) clipX + clipW), Math.min(y1 + h, (long) clipY + clipH));
	}

	private void applyClip(long x1, long y1, long x2, long y2)
	{
		x1 = Math.max(0, Math.min(x1, surfaceWidth));
		y1 = Math.max(0, Math.min(y1, surfaceHeight));
		x2 = Math.max(x1, Math.min(x2, surfaceWidth));
		y2 = Math.max(y1, Math.min(y2, surfaceHeight));
		clipX = (int) x1;
		clipY = (int) y1;
		clipW = (int) (x2 - x1);
		clipH = (int) (y2 - y1);
		// Android cannot widen a clip, so the clip is rebuilt from the saved unclipped state.
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	/** Fills a rectangle. */
	public void fillRect(int x, int y, int w, int h)
	{
		if (w > 0 && h > 0)
		{
			canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
		}
	}

	/** Draws a one-pixel line, both ends included. */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, linePaint);
	}

	/** Draws an image at the anchor point. */
	public void drawImage(Image img, int x, int y, int anchor)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		canvas.drawBitmap(img.bitmap, left(x, w, anchor) + tx, top(y, h, anchor) + ty, null);
	}

	/**
	 * Draws the region (sx, sy, w, h) of img turned by a J2ME Sprite transform: 0 NONE, 1
	 * MIRROR_ROT180, 2 MIRROR, 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90. The
	 * anchor applies to the turned size.
	 */
	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
	{
		boolean swap = transform >= 4;
		int dw = swap ? h : w;
		int dh = swap ? w : h;
		// x' = m[0]*u + m[1]*v + m[2], y' = m[3]*u + m[4]*v + m[5], for (u, v) inside the region
		float[] m;
		switch (transform)
		{
			case 1: m = new float[] {1, 0, 0, 0, -1, h}; break;
			case 2: m = new float[] {-1, 0, w, 0, 1, 0}; break;
			case 3: m = new float[] {-1, 0, w, 0, -1, h}; break;
			case 4: m = new float[] {0, 1, 0, 1, 0, 0}; break;
			case 5: m = new float[] {0, -1, h, 1, 0, 0}; break;
			case 6: m = new float[] {0, 1, 0, -1, 0, w}; break;
			case 7: m = new float[] {0, -1, h, -1, 0, w}; break;
			default: m = new float[] {1, 0, 0, 0, 1, 0}; break;
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] {m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1});
		canvas.save();
		canvas.translate(left(x, dw, anchor) + tx, top(y, dh, anchor) + ty);
		canvas.concat(matrix);
		canvas.drawBitmap(img.bitmap, new Rect(sx, sy, sx + w, sy + h), new Rect(0, 0, w, h), null);
		canvas.restore();
	}

	public void drawChar(char ch, int x, int y, int anchor)
	{
		drawString(String.valueOf(ch), x, y, anchor);
	}

	public void drawString(String s, int x, int y, int anchor)
	{
		Paint p = font.paint;
		p.setColor(color);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		int baseline;
		if ((anchor & 64) != 0)
		{
			baseline = y;
		}
		else if ((anchor & 32) != 0)
		{
			baseline = y - fm.descent;
		}
		else if ((anchor & 2) != 0)
		{
			baseline = y - (fm.ascent + fm.descent) / 2;
		}
		else
		{
			baseline = y - fm.ascent;
		}
		canvas.drawText(s, left(x, font.stringWidth(s), anchor) + tx, baseline + ty, p);
	}

	private static int left(int x, int w, int anchor)
	{
		if ((anchor & 1) != 0)
		{
			return x - w / 2;
		}
		return (anchor & 8) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor)
	{
		if ((anchor & 2) != 0)
		{
			return y - h / 2;
		}
		return (anchor & 32) != 0 ? y - h : y;
	}
}
