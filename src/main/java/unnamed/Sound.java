package unnamed;

/**
 * The achievements. Each is granted once and kept as a bit of the saved GameState.unlocks; a kind-10
 * HudElement shows the one at soundIndex.
 */
public class Sound {

	/**
	 * The achievement that the result pages show: the last one granted since the level began, or -1.
	 */
	static int soundIndex = -1;

	static void init() {
		soundIndex = -1;
	}

	static boolean isUnlocked(int id) {
		GameState state = GameState.instance;
		return state != null && (state.unlocks[id >> 5] & (1 << (id & 31))) != 0;
	}

	static void unlock(int id) {
		if (!isUnlocked(id)) {
			GameState.instance.unlocks[id >> 5] |= 1 << (id & 31);
			soundIndex = id;
		}
	}

	static String getLabel(int id) {
		return Texts.localize("ach_" + id);
	}
}
