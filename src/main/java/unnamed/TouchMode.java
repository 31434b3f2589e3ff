package unnamed;

/**
 * Touch mode: switched on by the first pointer event; the menu pages then drop their soft-key
 * labels, since their buttons are tapped.
 */
public class TouchMode {

	static boolean on;

	static void enable() {
		on = true;
	}
}
