/*
 * The helpers wait on conditions with a timeout, hold the frame loop while fields are set, turn
 * map cells into screen points and count pixels of one colour in the painted frame. Since the host
 * is static, all tests share one running game, so each first brings it to a known page or level
 * through menu() or open() before acting. Pixel checks compare counts with thresholds or with each
 * other rather than with exact images.
 */
package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.SdkMain;
import com.jalrorel.sdk.android.StateInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game played from the start: input through the host into GameCanvas, frames run by the
 * game's own thread, then the screen (the painted frame), the map or the saved state checked. The
 * game starts once per JVM; each test brings it to the state it needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.AssetSoundPool.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFlowTest {
	static GameHost host;
	static boolean sawSplash;

	@Before
	public void start() {
		// Only the first test to run creates the host; the splash check is made before started(),
		// while the game is still loading.
		if (host == null) {
			host = new GameHost();
			sawSplash = host.runUntil(() -> GameCanvas.getCurrentScreen() == Game.getInstance() && Game.screenId == Game.SPLASH, 20000);
			host.started();
		}
	}

	static void until(String what, BooleanSupplier c) {
		// Each wait gives up after 6 seconds and fails with the given description.
		if (!host.runUntil(c, 6000)) fail(what);
	}

	/** Holds the frame loop while r sets the game up, as the loop reads its state unlocked. */
	static void held(Runnable r) {
		// Running 120 ms after setting paused lets the loop reach a frame that sees the flag
		// before r changes state; the finally clears it even if r throws.
		Game.paused = true;
		host.run(120);
		try {
			r.run();
		} finally {
			Game.paused = false;
		}
	}

	static void page(int id) {
		until("page " + id, () -> GameCanvas.getCurrentScreen() == Game.getInstance() && Game.screenId == id);
		// The extra 150 ms lets the page's first frames pass, so input sent next is not dropped
		// with the frame that switched pages.
		host.run(150);
	}

	static void menu() {
		held(() -> Game.getDefault().show());
		page(Game.MENU);
	}

	static GameMap open(int level) {
		held(() -> Game.startLevel(level));
		// Levels are passed zero-based but getLevel() counts from one: open(3) waits for
		// getLevel() == 4.
		until("level " + level, () -> GameCanvas.getCurrentScreen() == GameMap.current && Game.getLevel() == level + 1);
		return GameMap.current;
	}

	static int cellX(GameMap m, int x) {
		// The map is centred in the 800 px width and half a cell is added to hit the cell's
		// middle; with mapPixelWidth 600 and scale 40, cell 2 gives 100 + 80 + 20 = 200.
		return (800 - m.mapPixelWidth) / 2 + x * Gfx.scale + Gfx.scale / 2;
	}

	static int cellY(GameMap m, int y) {
		// Same centring vertically, using the map height in cells times the scale within the 480
		// px height.
		return (480 - m.getHeight() * Gfx.scale) / 2 + y * Gfx.scale + Gfx.scale / 2;
	}

	static void tapCell(GameMap m, int x, int y) {
		host.tap(cellX(m, x), cellY(m, y));
	}

	static void walkedTo(Bot p, int x, int y) {
		// dir == -1 is taken as standing still on the cell; the failure text dumps player and map
		// state to show where walking stopped.
		if (!host.runUntil(() -> p.tileX == x && p.tileY == y && p.dir == -1, 6000)) {
			fail("player at " + p.tileX + "," + p.tileY + " not " + x + "," + y + " dir " + p.dir + " held " + p.heldDir + " target " + p.targetX + "," + p.targetY + " " + p.paused + " page " + Game.screenId + " life " + p.lifeMs + " exit " + p.map.exitState + " enemies " + p.map.enemyCount + " t " + p.map.elapsed);
		}
	}

	/** Pixels of colour rgb in the painted frame's rectangle. */
	static int count(int x0, int y0, int x1, int y1, int rgb) {
		Bitmap f = SdkMain.instance.frame;
		int n = 0;
		// The frame loop paints this bitmap, so it is read under its lock.
		synchronized (f) {
			for (int x = x0; x < x1; x++) {
				for (int y = y0; y < y1; y++) {
					// Alpha is masked off so rgb is compared as a 24-bit colour.
					n += (f.getPixel(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
				}
			}
		}
		return n;
	}

	@Test
	public void splashThenMenuAnswersTapsAndSoftKeys() {
		assertTrue("the splash showed while loading", sawSplash);
		menu();
		// More than 1000 of the 240x40 = 9600 pixels must be the button colour.
		assertTrue("play button drawn", count(280, 140, 520, 180, 0x3A6EA5) > 1000);
		host.tap(400, 240);
		page(Game.SHOP);
		assertTrue("click", Main.soundPlayer.isPlaying(34));
		host.key(KEYCODE_BACK);
		page(Game.MENU);
		host.key(KEYCODE_MENU);
		page(Game.LEVELS);
	}

	@Test
	public void levelSelectShowsStarsAndOpensTheLevel() {
		int[] gold = new int[3];
		// No best score, a score of 1, and the value GameState.scores[0]; the gold counts must
		// rise in that order.
		int[] score = { 0, 1, GameState.scores[0] };
		for (int i = 0; i < 3; i++) {
			menu();
			int s = score[i];
			held(() -> GameState.instance.bestScores[0] = s);
			host.tap(400, 160);
			page(Game.LEVELS);
			gold[i] = count(140, 90, 220, 170, 0xFFD700);
		}
		assertTrue("no stars without a result, fewer for a low score", gold[0] == 0 && gold[1] > 0 && gold[2] > gold[1]);
		host.tap(180, 130);
		until("level 1 shown", () -> GameCanvas.getCurrentScreen() instanceof GameMap);
		GameMap m = GameMap.current;
		host.run(200);
		assertEquals(1, Game.getLevel());
		assertEquals(2, m.enemyCount);
		assertEquals(2, m.maxTicks);
		assertTrue("walls drawn", count(cellX(m, 0) - 10, cellY(m, 0) - 10, cellX(m, 0) + 10, cellY(m, 0) - 5, 0x555555) > 50);
		assertTrue("player drawn", count(cellX(m, 1) - 15, cellY(m, 1) - 15, cellX(m, 1) + 15, cellY(m, 1) + 15, 0x20D020) > 50);
		assertTrue("HUD drawn", count(0, 0, 120, 36, 0x263238) > 500);
	}

	@Test
	public void keysAndTouchSteerThePlayer() {
		GameMap m = open(1);
		Bot p = m.player;
		host.key(KEYCODE_DPAD_RIGHT);
		walkedTo(p, 2, 1);
		host.key(KEYCODE_8);
		walkedTo(p, 2, 2);
		tapCell(m, 1, 3);
		walkedTo(p, 1, 3);
	}

	@Test
	public void bombDroppedByTapBreaksTheBlock() {
		GameMap m = open(3);
		held(() -> m.waveDelay = 600); // no enemy walks into this blast
		Bot p = m.player;
		tapCell(m, 3, 3);
		walkedTo(p, 3, 3);
		// A second tap on the player's own cell drops a bomb there.
		tapCell(m, 3, 3);
		until("bomb dropped", () -> m.hasFlag(3, 3, -1));
		until("block broken", () -> m.cellType(3, 2) == 0);
		assertEquals(GameMap.scoreBlock, m.score);
		assertFalse(m.hasFlag(3, 3, -1));
		assertEquals("its own bomb hurts the player", 10000, p.lifeMs);
	}

	@Test
	public void specialEnemyWalksItsWaypoints() {
		GameMap m = open(2);
		Tower t = MapRulesTest.special(m);
		until("along the first leg", () -> t.tileX >= 5);
		assertEquals(1, t.tileY);
	}

	@Test
	public void introsFlyToTheHudThenPlayStarts() {
		GameMap m = open(0);
		assertTrue(m.player.paused);
		assertEquals(0, m.ticks);
		until("intros ended", () -> m.ticks == 2);
		assertFalse(m.player.paused);
		host.key(KEYCODE_DPAD_DOWN);
		walkedTo(m.player, 1, 2);
	}

	@Test
	public void winIsRecordedAndSavedLoseGoesToMenu() throws Exception {
		GameMap m = open(2);
		Tower t = MapRulesTest.special(m);
		// The stun never ends, so the special enemy stays at its start.
		held(() -> t.stunUntil = Integer.MAX_VALUE);
		tapCell(m, 1, 3);
		walkedTo(m.player, 1, 3);
		tapCell(m, 1, 3);
		page(Game.WIN);
		assertTrue("win music", Main.soundPlayer.isPlaying(30));
		GameState s = GameState.instance;
		assertTrue(s.bestScores[2] > 0);
		assertEquals(3, s.levelIndex);
		// the special enemy died at its start: achievement 13, shown once on this page
		assertTrue(Sound.isUnlocked(13));
		assertEquals(13, Sound.soundIndex);
		assertTrue("achievement shown", count(200, 200, 600, 270, 0xE0B000) > 100);
		GameState saved = new GameState();
		StateInputStream in = new StateInputStream(new FileInputStream(new File(AppCtrl.context.getFilesDir(), "state.dat")));
		saved.load(in, in.readInt());
		in.close();
		assertEquals(3, saved.levelIndex);
		assertEquals(s.bestScores[2], saved.bestScores[2]);
		assertTrue((saved.unlocks[0] & 1 << 13) != 0);
		// Round times of 1 to 31 minutes; only the last two, 30 and 31, should be summed.
		for (int minutes = 1; minutes <= 31; minutes++) {
			saved.recordTime(0, 0, minutes * 60000);
		}
		assertEquals("the last two of 31 round times", 30 + 31, saved.lastRoundsMinutes(2));

		host.tap(400, 340);
		until("next level", () -> GameCanvas.getCurrentScreen() instanceof GameMap && Game.getLevel() == 4);
		GameMap next = GameMap.current;
		held(() -> next.player.lifeMs = 20000);
		host.key(KEYCODE_5);
		page(Game.LOSE);
		assertTrue("lose music", Main.soundPlayer.isPlaying(31));
		assertEquals(0, next.exitState);
		// The level that was just started granted nothing, so the shown achievement is back at -1.
		assertEquals(-1, Sound.soundIndex);
		host.tap(400, 400);
		page(Game.MENU);
	}

	@Test
	public void backgroundOpensThePauseMenuAndSilences() {
		menu();
		assertTrue(Main.soundPlayer.isPlaying(39));
		GameMap m = open(1);
		host.background();
		assertTrue(SoundManager.paused);
		host.foreground();
		page(Game.PAUSE);
		assertFalse("music stopped", Main.soundPlayer.isPlaying(39));
		// While the pause page is up, the map's elapsed time must not advance over 300 ms.
		int frozen = m.elapsed;
		host.run(300);
		assertEquals(frozen, m.elapsed);
		host.key(KEYCODE_BACK);
		until("play goes on", () -> GameCanvas.getCurrentScreen() == m && m.elapsed > frozen);
	}

	@Test
	public void aLongMessageScrollsToItsLastLineAndNoFurther() {
		HudElement box = HudElement.newClippedText(60, 80, 680, 280, "A long message line. ".repeat(40), 3, 0);
		// A drag from y 1200 up to 200 scrolls far past the end, so the offset must stop where the
		// last line meets the box bottom.
		held(() -> {
			Main.touch.curX = 100;
			Main.touch.curY = 200;
			Main.touch.prevY = 1200;
			box.handleInput();
		});
		// drawWrapped with no Graphics yields the wrapped text's height, so the expected offset is
		// the box's 280 minus that height.
		assertEquals(280 - Main.fontDefault.drawWrapped(null, box.text, 0, 60, 80, 680, 280, 3), box.scrollOffset);
	}

	@Test
	public void pagesShowTranslatedTextInTheBitmapFont() {
		menu();
		assertEquals("Play", Texts.localize("play"));
		int on = count(280, 300, 520, 340, 0x3A6EA5);
		// Fewer than all 240*40 pixels are the button colour, since the label is drawn over it.
		assertTrue("text over the button", on < 240 * 40);
		host.tap(400, 320);
		until("sound off", () -> !Game.soundEnabled);
		host.run(200);
		int off = count(280, 300, 520, 340, 0x3A6EA5);
		host.tap(400, 320);
		until("sound on", () -> Game.soundEnabled);
		assertTrue("the longer label covers more of the button", off < on);
		BitmapFont f = Main.fontDefault;
		// The width of "x_x " fits one word, so "x_x x_x" wraps into two lines only if '_' does
		// not break a word.
		assertEquals("'_' is a glyph of its own: two lines", 2 * f.getHeight(), f.drawWrapped(null, "x_x x_x", 0, 0, 0, f.measureWidth("x_x "), 480, 0));
	}
}
