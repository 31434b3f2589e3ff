/*
 * Wraps the PocketChange SDK behind class-synchronized static calls that do nothing when the
 * POCKETCHANGEAPPID property is missing or empty. SDK initialization and reward display are posted
 * to the UI thread as instances of this Runnable: a null intent means initialize, and a non-null
 * one is started as an activity.
 */
package unnamed;

import android.content.Intent;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.AppProperties;
import com.jalrorel.sdk.android.Image;
import com.pocketchange.android.PocketChange;

public class PocketChangeHelper implements Runnable {

	private static boolean initialized = false;
	private static String appId = null;
	public static Image buttonIcon = null;
	public static int rewardSlot = -1;
	private static long lastRewardTime = 0;
	private Intent intent = null;

	private PocketChangeHelper(Intent intent) {
		this.intent = intent;
	}

	public static final synchronized void initialize() {
		if (!initialized) {
			// Set before the property check, so a missing id is not looked up again.
			initialized = true;
			appId = AppProperties.get("POCKETCHANGEAPPID");
			if (appId == null || appId.length() <= 0) {
				return;
			}
			buttonIcon = PngSpriteSheet.loadImage("/PCbutton.png");
			AppCtrl.context.runOnUiThread(new PocketChangeHelper(null));
			Thread.yield();
		}
	}

	public static final synchronized void showReward() {
		// A nonzero lastRewardTime blocks later rewards, and nothing in this class resets it, so
		// at most one reward is shown; the call then sleeps a second while holding the class lock.
		if (appId != null && appId.length() > 0 && lastRewardTime == 0) {
			Intent intent = PocketChange.getDisplayRewardIntent();
			if (intent != null) {
				lastRewardTime = System.currentTimeMillis();
				AppCtrl.context.runOnUiThread(new PocketChangeHelper(intent));
				com.jalrorel.sdk.android.Resources.sleep(1000L);
			}
		}
	}

	public static final synchronized boolean isAvailable() {
		return (appId != null && appId.length() > 0 && buttonIcon != null);
	}

	public static final synchronized void openShop() {
		if (appId != null && appId.length() > 0) {
			try {
				PocketChange.openShop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		try {
			if (appId != null) {
				if (this.intent != null) {
					AppCtrl.context.startActivity(this.intent);
				} else {
					PocketChange.initialize(AppCtrl.context, appId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
