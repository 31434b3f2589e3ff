/*
 * Serves every menu page from one lazily created instance. page(id) only sets screenId, mode and
 * dialogOpen; a following show() or load() activates the instance, and onEnter then rebuilds the
 * HudElement list for that screenId. Each frame, update passes input to the elements, and the
 * first one that reports input hands its code to onButton. onButton changes page, starts a level,
 * toggles sound or buys an item. onKey and back() map keys onto the same codes. The static fields
 * carry settings, progress and statistics read elsewhere in the app.
 */
package unnamed;

import com.jalrorel.sdk.android.AppProperties;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.RequestDispatcher;
import com.jalrorel.sdk.android.SdkCore;

import java.util.Vector;

/**
 * The menu screen: one page of HudElements at a time (screenId), and the app-wide state that Main,
 * GameState and Gfx read.
 */
public class Game extends Gfx {

	static final int SPLASH = 1;
	static final int MENU = 2;
	static final int LEVELS = 3;
	static final int PAUSE = 4;
	static final int WIN = 5;
	static final int LOSE = 6;
	static final int DIALOG = 11;
	/**
	 * SHOP is a page id, while SHOP_ITEMS is the number of shop rows, not a page.
	 */
	static final int SHOP = 37;
	static final int SHOP_ITEMS = 14;
	// shop rows' codes: none that HudElement gives the left soft key
	static final int ITEM_CODE = 170;

	// Animation2 ids of the page art (package 0)
	static final int LEVEL_BUTTON = 8;
	static final int BUTTON = 9;
	static final int SHOP_ROW = 10;

	public static boolean unlockSurv;
	public static boolean removeAdMob;
	public static boolean unlockAllLevels;
	public static boolean soundEnabled;
	public static boolean vibraEnabled;
	public static int clickDelay;
	public static boolean oldBanner;
	public static boolean premium;
	public static boolean paused;
	public static boolean dialogOpen;
	public static int screenId;
	/**
	 * 4 while a splash page waits for the loading to end.
	 */
	public static int mode;
	public static boolean trackStats;
	public static int totalScore;
	/**
	 * Sized like GameMap.counts (24) and GameMap.stats (15).
	 */
	public static int[] killStats = new int[24];
	public static int[] hitStats = new int[15];
	public static boolean frameDisabled;
	/**
	 * Stays -1 until the shop page opens, then holds one row code from ITEM_CODE to ITEM_CODE +
	 * SHOP_ITEMS - 1.
	 */
	public static int selectedCode = -1;
	public static boolean effectPlaying;
	public static int effectId;

	private static Game instance;
	/**
	 * The 0-based index of the last started level; getLevel() reports it plus one.
	 */
	private static int level;
	private static int shownScore;
	/**
	 * The page that the dialog's ok (code 129) returns to.
	 */
	private static int pageBeforeDialog = MENU;
	/**
	 * A message waiting for refresh(); shownMessage holds the one the dialog page draws.
	 */
	private static String[] message;
	private static String[] shownMessage;

	/**
	 * The level this menu was opened from (the paused one).
	 */
	GameMap activeActor;
	private Vector elements = new Vector();

	private Game() {
		super(1);
	}

	public static Game getInstance() {
		if (instance == null) {
			instance = new Game();
		}
		return instance;
	}

	/**
	 * Changes no display by itself: callers chain show() or load() on the returned instance.
	 */
	private static Game page(int id) {
		screenId = id;
		mode = 0;
		dialogOpen = id == DIALOG;
		return getInstance();
	}

	public static Game getDefault() {
		return page(MENU);
	}

	public static Game getWithSplash() {
		page(SPLASH);
		// Set after page(), because page() resets mode to 0.
		mode = 4;
		return instance;
	}

	public static Game getFallback() {
		return getWithSplash();
	}

	/**
	 * The level is lost: a later last kill in it no longer wins it (GameMap.advancePhase).
	 */
	public static Game loseMenu() {
		if (GameMap.current != null) {
			GameMap.current.exitState = 0;
		}
		// The save runs before the LOSE page is chosen, so it records the state as it stands when
		// the level ends.
		SdkCore.save();
		return page(LOSE);
	}

	/**
	 * With record set, the current level's win goes into the saved progress.
	 */
	public static Game winMenu(boolean record) {
		if (record && GameMap.current != null) {
			// Kept so the WIN page can print the score after the map is gone.
			shownScore = GameMap.current.score;
			GameState.instance.recordWin(level, shownScore, GameMap.current.elapsed);
			SdkCore.save();
		}
		return page(WIN);
	}

	public void load() {
		activate();
	}

	public void show() {
		activate();
	}

	public void showPause() {
		// Remembered so that code 31 (resume) reactivates this map.
		activeActor = GameMap.current;
		page(PAUSE);
		activate();
	}

	public static int getLevel() {
		return level + 1;
	}

	public static void loadConfig() {
		premium = AppProperties.getBoolean("PREMIUM", true);
	}

	/**
	 * An analytics event (name, page path); no service is attached, so it is logged.
	 */
	public static void trackEvent(String name, String path) {
		Main.log("event " + name + " " + path);
	}

	/**
	 * The SDK's message; refresh() shows it on the dialog page once a menu page is up.
	 */
	public static void onSdkMessage(String first, String second, String third, String fourth, String fifth) {
		// A newer message replaces one that has not been shown yet.
		message = new String[] { first, second, third, fourth, fifth };
	}

	public static void refresh() {
		// The message waits while another screen is current or the splash shows; it stays in
		// message until a later call finds a menu page up.
		if (message != null && Main.initialized && instance != null && GameCanvas.getCurrentScreen() == instance && screenId != SPLASH) {
			shownMessage = message;
			message = null;
			// When a dialog is already open, the older return page is kept, so ok never leads back
			// to the dialog itself.
			pageBeforeDialog = screenId == DIALOG ? pageBeforeDialog : screenId;
			page(DIALOG).show();
		}
	}

	/**
	 * The splash moves on to the menu once Main has loaded everything.
	 */
	public static void loadStep() {
		if (Main.initialized) {
			getDefault().load();
		}
	}

	public static void setSound(boolean on) {
		soundEnabled = on;
		// Both SoundManager flags follow the single setting.
		SoundManager.playRepeatSounds = on;
		SoundManager.playOtherSounds = on;
		if (!on) {
			Main.stopAllSounds();
		}
	}

	static void startLevel(int index) {
		level = index;
		Main.stopAllSounds();
		GameState.instance.resetFlags();
		// addAchievement draws its box only while soundIndex >= 0, so this reset clears it for the
		// new level.
		Sound.soundIndex = -1;
		GameMap map = new GameMap(index);
		// Set here as well as in showPause, so resume has a map even when no pause came first.
		getInstance().activeActor = map;
		map.activate();
	}

	static boolean isOpen(int index) {
		GameState state = GameState.instance;
		// Bounded by LEVEL_COUNT and by progress: with difficulty 0 and levelIndex 2, indices 0 to
		// 2 are open and 3 is not, unless unlockAllLevels is set.
		return index < GameMap.LEVEL_COUNT && (unlockAllLevels || index <= state.difficulty * 20 + state.levelIndex);
	}

	@Override
	public void onEnter() {
		// The list is rebuilt on every entry, so a page never keeps the elements of the one before
		// it.
		elements.removeAllElements();
		// Before the fonts and texts are loaded only the background and the splash show.
		if (!Main.initialized) {
			return;
		}
		int cx = viewWidth >> 1;
		switch (screenId) {
		case MENU:
			addButton(cx, 160, "play", 25);
			addButton(cx, 240, "shop", 70);
			addButton(cx, 320, soundEnabled ? "sound_on" : "sound_off", 71);
			Main.pressKey(39, true);
			break;
		case LEVELS:
			addTitle("levels");
			int world = GameState.instance.difficulty;
			// The loop stops at the first locked level, laying buttons out five per row: i = 7 is
			// column 2, giving x = cx, and row 1, giving y = 225, with code 50.
			for (int i = 0; i < 20 && isOpen(world * 20 + i); i++) {
				elements.addElement(HudElement.newCenteredSprite(cx + (i % 5 - 2) * 110, 130 + i / 5 * 95, LEVEL_BUTTON, String.valueOf(world * 20 + i + 1), 43 + i));
			}
			addButton(cx, 440, "back", 80);
			break;
		case PAUSE:
			addTitle("paused");
			addButton(cx, 200, "resume", 31);
			addButton(cx, 280, "menu", 80);
			break;
		case WIN:
			addTitle("win_title");
			elements.addElement(HudElement.newIconText(0, 110, viewWidth, 50, Texts.localize("score") + " " + shownScore, 3, 0));
			addAchievement();
			// The next button appears only when the following index is open, so the last level or
			// a locked next one shows only the menu button.
			if (isOpen(level + 1)) {
				addButton(cx, 340, "next", 42);
			}
			addButton(cx, 420, "menu", 80);
			break;
		case LOSE:
			addTitle("lose_title");
			addAchievement();
			addButton(cx, 400, "menu", 69);
			break;
		case DIALOG:
			String text = "";
			// Entries 1 to 4 are joined, each followed by a newline, and nulls are skipped; entry
			// 0 becomes the title.
			for (int i = 1; i < shownMessage.length; i++) {
				text += shownMessage[i] == null ? "" : shownMessage[i] + "\n";
			}
			elements.addElement(HudElement.newIconText(0, 20, viewWidth, 50, shownMessage[0] == null ? "" : shownMessage[0], 3, 0));
			elements.addElement(HudElement.newClippedText(60, 80, viewWidth - 120, 280, text, 3, 0));
			addButton(cx, 420, "ok", 129);
			break;
		case SHOP:
			for (int i = 0; i < SHOP_ITEMS; i++) {
				// Rows 0 to 6 form the left column (x 20) and rows 7 to 13 the right column (x
				// 410): row 9 sits at x 410, y 30 + 2 * 52 = 134, with code 179.
				HudElement row = HudElement.newSpriteText(i < 7 ? 20 : 410, 30 + i % 7 * 52, SHOP_ROW, "item_" + i, i, ITEM_CODE + i);
				row.text += "  " + GameState.prices[i];
				elements.addElement(row);
			}
			// The first item starts selected, so buy always has a valid row.
			selectedCode = ITEM_CODE;
			addButton(cx - 200, 440, "back", 80);
			addButton(cx + 200, 440, "buy", 131);
			break;
		}
	}

	private void addButton(int x, int y, String key, int code) {
		elements.addElement(HudElement.newLabel(x, y, 3, BUTTON, key, code));
	}

	private void addTitle(String key) {
		elements.addElement(HudElement.newIconText(0, 20, viewWidth, 60, Texts.localize(key), 3, 0));
	}

	private void addAchievement() {
		if (Sound.soundIndex >= 0) {
			elements.addElement(HudElement.newFilled((viewWidth >> 1) - 200, 200, 400, 70));
		}
	}

	@Override
	public void draw(Graphics g) {
		g.setColor(0x102030);
		g.fillRect(0, 0, viewWidth, viewHeight);
		if (screenId == SPLASH && Main.splashImage != null) {
			g.drawImage(Main.splashImage, viewWidth >> 1, viewHeight >> 1, 3);
		}
		for (int i = 0; i < elements.size(); i++) {
			((HudElement) elements.elementAt(i)).draw(g);
		}
		// Soft-key labels show until the first touch switches to touch mode.
		if (Main.initialized && !TouchMode.on && screenId != SPLASH) {
			Main.fontSmall.drawText(g, Texts.localize("sk_ok"), 8, viewHeight - 4, 36);
			Main.fontSmall.drawText(g, Texts.localize("sk_back"), viewWidth - 8, viewHeight - 4, 40);
		}
	}

	@Override
	public void update(int time) {
		// The base update runs before the elements are checked.
		super.update(time);
		// A tap on the PocketChange button that GameCanvas draws in mode 4 opens its shop.
		if (mode == 4 && PocketChangeHelper.isAvailable() && Main.touch.isReleased()
				&& Main.touch.curX < 2 + PocketChangeHelper.buttonIcon.getWidth()
				&& Main.touch.curY < 2 + PocketChangeHelper.rewardSlot + PocketChangeHelper.buttonIcon.getHeight()) {
			PocketChangeHelper.openShop();
		}
		for (int i = 0; i < elements.size(); i++) {
			HudElement element = (HudElement) elements.elementAt(i);
			if (element.handleInput()) {
				onButton(element.code);
				// Returning stops the scan, so at most one button acts per frame even when a page
				// change replaces the list.
				return;
			}
		}
	}

	@Override
	public void onKey(int keyCode) {
		int key = GameCanvas.mapKeyCode(keyCode);
		// This key leads to back(), which acts only on the pages it lists.
		if (key == 16) {
			back();
		} else if (key == 15 || key == 19 || key == 10) {
			if (screenId == LEVELS) {
				GameState state = GameState.instance;
				// Confirm on the levels page starts the furthest open level, clamped to the last
				// one: difficulty 0 with levelIndex 7 gives min(7, 4) = 4.
				startLevel(Math.min(state.difficulty * 20 + state.levelIndex, GameMap.LEVEL_COUNT - 1));
			} else {
				// the page's first button with a soft-key code takes it (HudElement.handleInput)
				GameCanvas.leftSoftDown = true;
			}
		} else if (screenId == SHOP && (key == 2 || key == 7) && selectedCode > ITEM_CODE) {
			// The selection moves only inside the row codes; at ITEM_CODE or at the last row it
			// stays put.
			selectedCode--;
		} else if (screenId == SHOP && (key == 4 || key == 13) && selectedCode < ITEM_CODE + SHOP_ITEMS - 1) {
			selectedCode++;
		}
	}

	private void back() {
		// MENU and SPLASH have no case here, so back does nothing on them.
		switch (screenId) {
		case PAUSE:
			onButton(31);
			break;
		case DIALOG:
			onButton(129);
			break;
		case LEVELS:
		case SHOP:
		case WIN:
		case LOSE:
			getDefault().show();
			break;
		}
	}

	private void onButton(int code) {
		// Codes 43 to 62 are the 20 level buttons of the current world: code 45 with difficulty 1
		// starts index 22.
		if (code >= 43 && code <= 62) {
			startLevel(GameState.instance.difficulty * 20 + code - 43);
		} else if (code >= ITEM_CODE && code < ITEM_CODE + SHOP_ITEMS) {
			// A tapped row only becomes the selection; code 131 buys it.
			selectedCode = code;
		} else {
			switch (code) {
			case 25:
				page(LEVELS).show();
				break;
			case 70:
				page(SHOP).show();
				break;
			case 71:
				setSound(!soundEnabled);
				SdkCore.save();
				// The menu is rebuilt so the sound button's label shows the new state.
				getDefault().show();
				break;
			case 31:
				activeActor.activate();
				break;
			case 42:
				startLevel(level + 1);
				break;
			case 69:
			case 80:
				getDefault().show();
				break;
			case 129:
				// Returns to the page that was up when the message was shown.
				page(pageBeforeDialog).show();
				break;
			case 131:
				// Passes the row's index from 0 to 13, not its code.
				RequestDispatcher.purchase(selectedCode - ITEM_CODE);
				break;
			}
		}
	}
}
