package com.jalrorel.sdk.android;

import java.io.IOException;

/**
 * The saved state of the app. aw creates the subclass from its class, calls p() first, then loads
 * it with a(gl, version) and saves it with a(o). The store answers purchases through c(item,
 * status, extra), rewards through d(amount, kind, extra) and messages through a(s1..s5).
 */
public abstract class ha
{
	protected abstract void a(gl in, int version) throws IOException;

	protected abstract void a(o out) throws IOException;

	protected abstract void a(ha other);

	protected abstract void a(String first, String second, String third, String fourth, String fifth);

	protected abstract void c(int itemId, int status, int extra);

	protected abstract boolean c(int itemId);

	protected abstract void d(int amount, int kind, int extra);

	protected abstract void p();
}
