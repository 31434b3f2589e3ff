package unnamed;

/**
 * What the SDK calls back on the MIDlet: refreshSession() after an interstitial closed.
 */
public interface Callbacks {
	void refreshSession();
}
