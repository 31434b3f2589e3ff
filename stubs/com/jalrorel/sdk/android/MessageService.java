package com.jalrorel.sdk.android;

/**
 * Stand-in for the SDK's server message and reward service. No network: nothing arrives unless a
 * test or the start runner hands it in here.
 */
public final class MessageService
{
	public static void message(String first, String second, String third, String fourth, String fifth)
	{
		SdkCore.state.onMessage(first, second, third, fourth, fifth);
	}

	public static void reward(int amount)
	{
		SdkCore.state.onReward(amount, 4, 0);
		SdkCore.save(); // saved, as after a purchase answer
	}
}
