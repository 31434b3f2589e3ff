package com.jalrorel.sdk.android;

import java.io.IOException;

/**
 * The saved state of the app. SdkCore creates the subclass from its class, calls onCreate() first,
 * then loads it with load(in, version) and saves it with save(out). The store answers purchases
 * through c(item, status, extra), rewards through onReward(amount, kind, extra) and messages
 * through onMessage(s1..s5).
 */
public abstract class SavedState
{
	protected abstract void load(StateInputStream in, int version) throws IOException;

	protected abstract void save(StateOutputStream out) throws IOException;

	protected abstract void a(SavedState other);

	protected abstract void onMessage(String first, String second, String third, String fourth, String fifth);

	protected abstract void c(int itemId, int status, int extra);

	protected abstract boolean c(int itemId);

	protected abstract void onReward(int amount, int kind, int extra);

	protected abstract void onCreate();
}
