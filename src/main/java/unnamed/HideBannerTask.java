package unnamed;

import android.view.View;

final class HideBannerTask implements Runnable {
	@Override
	public void run() {
		// INVISIBLE keeps the banner's space reserved. InneractiveBanner.adLayout must already
		// exist.
		InneractiveBanner.adLayout.setVisibility(View.INVISIBLE);
	}
}
