package unnamed;

import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;

/**
 * The Inneractive banner: show() builds it on the UI thread (AdBannerInit), setVisible() and
 * hide() post ToggleBannerTask and HideBannerTask. Before show() there is no banner to change.
 */
final class InneractiveBanner {
	static LinearLayout adLayout = null;
	static boolean adVisible = false;
	private static boolean shown = false;
	private static Runnable initTask;
	private static Runnable toggleTask;
	private static Runnable hideTask;

	static void init() {
		initTask = new AdBannerInit();
		toggleTask = new ToggleBannerTask();
		hideTask = new HideBannerTask();
	}

	static synchronized void show() {
		shown = true;
		AppCtrl.context.runOnUiThread(initTask);
	}

	static synchronized void setVisible(boolean visible) {
		adVisible = visible;
		if (shown) {
			AppCtrl.context.runOnUiThread(toggleTask);
		}
	}

	static void setBannerVisible(boolean visible) {
		setVisible(visible);
	}

	static synchronized void hide() {
		if (shown) {
			AppCtrl.context.runOnUiThread(hideTask);
		}
	}

	static void releaseBanner() {
		hide();
	}
}
