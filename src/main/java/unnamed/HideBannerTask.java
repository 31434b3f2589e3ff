package unnamed;

import android.view.View;

final class HideBannerTask implements Runnable {
	@Override
	public void run() {
		// INVISIBLE keeps the banner's space reserved. Hint.adLayout must already exist.
		Hint.adLayout.setVisibility(View.INVISIBLE);
	}
}
