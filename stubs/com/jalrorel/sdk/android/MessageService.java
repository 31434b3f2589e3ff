package com.jalrorel.sdk.android;

/**
 * Stand-in for the SDK's server message and reward service. No network: nothing arrives unless a
 * test hands it in here.
 */
final class MessageService
{
	static void message(String first, String second, String third, String fourth, String fifth)
	{
		aw.state.a(first, second, third, fourth, fifth);
	}

	static void reward(int amount)
	{
		aw.state.d(amount, 4, 0);
	}
}
