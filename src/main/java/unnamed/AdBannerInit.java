package unnamed;

import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;
import com.inneractive.api.ads.InneractiveAdComponent;

final class AdBannerInit implements Runnable {
	@Override
	public void run() {
		Hint.adLayout = new LinearLayout(AppCtrl.context);
		Hint.adLayout.setOrientation(0);
		Hint.adLayout.setGravity(81);
		Hint.adLayout.setVisibility(4);
		// The layout is created INVISIBLE at the bottom centre. If the ad call fails, the error is
		// logged and the empty layout stays in place.
		AppCtrl.context.addContentView(Hint.adLayout, new LinearLayout.LayoutParams(-1, -1));
		try {
			InneractiveAdComponent.displayAd(AppCtrl.context, Hint.adLayout, "YOUR_INNERACTIVE_APP_ID", (byte) 0, 90);
		} catch (Throwable e) {
			System.out.println("!!! initInnBan() catch1 " + e);
		}
	}
}
