package unnamed;

import android.view.View;

final class ToggleBannerTask implements Runnable {
	@Override
	public void run() {
		// Visible when Hint.adVisible is true, otherwise INVISIBLE. Hint.adLayout must already
		// exist.
		Hint.adLayout.setVisibility(Hint.adVisible ? View.VISIBLE : View.INVISIBLE);
	}
}
