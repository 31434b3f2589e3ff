package unnamed;

import android.view.View;

final class ToggleBannerTask implements Runnable {
	@Override
	public void run() {
		// Visible when InneractiveBanner.adVisible is true, otherwise INVISIBLE.
		// InneractiveBanner.adLayout must already exist.
		InneractiveBanner.adLayout.setVisibility(InneractiveBanner.adVisible ? View.VISIBLE : View.INVISIBLE);
	}
}
