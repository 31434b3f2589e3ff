/*
 * Builds a full-screen banner container, adds it to the activity and starts an ad in it. Because
 * it adds views, it has to run on the UI thread. The container stacks its child at bottom centre
 * and starts INVISIBLE, so the visibility tasks decide when it shows.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;
import com.inneractive.api.ads.InneractiveAdComponent;

final class AdBannerInit implements Runnable {
	@Override
	public void run() {
		InneractiveBanner.adLayout = new LinearLayout(AppCtrl.context);
		InneractiveBanner.adLayout.setOrientation(LinearLayout.HORIZONTAL);
		InneractiveBanner.adLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		InneractiveBanner.adLayout.setVisibility(View.INVISIBLE);
		AppCtrl.context.addContentView(InneractiveBanner.adLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A failing ad call is only printed, and the empty container stays in the view tree.
		try {
			InneractiveAdComponent.displayAd(AppCtrl.context, InneractiveBanner.adLayout, "YOUR_INNERACTIVE_APP_ID", (byte) 0, 90);
		} catch (Throwable e) {
			System.out.println("!!! initInnBan() catch1 " + e);
		}
	}
}
