package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.SdkCore;
import com.jalrorel.sdk.android.StartOptions;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saving, settings and sound, on one game started lazily per JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.AssetSoundPool.class)
public class SaveSoundTest {

	private static GameHost host;

	private static GameHost host() {
		if (host == null) {
			host = new GameHost().started();
		}
		return host;
	}

	/** How often the sound file snd/name went through the SoundPool. */
	private static int plays(String name) {
		long length = new File("src/main/assets/snd/" + name + ".ogg").length();
		return GameHost.AssetSoundPool.pool.getPathPlaybacks("asset:" + length).size();
	}

	private static void await(String what, java.util.function.BooleanSupplier condition) {
		assertTrue(what, host.runUntil(condition, 5000));
	}

	@Test
	public void progressAndSettingsSurviveARestart() {
		// Robolectric gives each test its own data folder, so the Activity that saves is made here.
		host = new GameHost().started();
		await("menu", () -> Game.screenId == Game.MENU && GameCanvas.getCurrentScreen() == Game.getInstance());
		host.tap(400, 320);
		await("sound off", () -> !Game.soundEnabled && Game.screenId == Game.MENU);
		host.tap(400, 160);
		await("level select", () -> Game.screenId == Game.LEVELS);
		host.tap(180, 130);
		await("level 1", () -> GameMap.current != null && GameCanvas.getCurrentScreen() == GameMap.current);
		GameMap.current.advancePhase();
		assertTrue(Game.isOpen(1));
		Game.unlockSurv = Game.removeAdMob = Game.unlockAllLevels = true;
		Main.saveSettings();

		// The Activity ends and a new one starts; then what a new process's Main.run does: the SDK
		// start, the defaults (SPRT turns sound on), the ready SDK loading the save, the settings.
		host.controller.pause().stop().destroy();
		host = new GameHost();
		GameState before = GameState.instance;
		SdkCore.start(800, 480, "/trans/translate", false, 101, 0, 52, GameState.class, new StartOptions());
		Game.soundEnabled = true;
		Game.unlockSurv = Game.removeAdMob = Game.unlockAllLevels = false;
		SdkCore.appReady();
		Main.loadSettings();
		assertNotSame(before, SdkCore.state);
		assertEquals(1, ((GameState) SdkCore.state).levelIndex);
		assertFalse("the saved sound setting", Game.soundEnabled);
		assertTrue(Game.unlockSurv && Game.removeAdMob && Game.unlockAllLevels);
		Game.setSound(true);
	}

	@Test
	public void keysPlayTheirSoundsWhenSoundIsOnAndRepeatsWaitTheirDelay() {
		host();
		int clicks = plays("click");
		Main.pressKey(34, false);
		await("click played", () -> plays("click") == clicks + 1);
		Game.setSound(false);
		Main.pressKey(34, false);
		host.run(200);
		Game.setSound(true);
		assertEquals(clicks + 1, plays("click"));

		// key 22 waits 300 ms between plays
		int hits = plays("hit");
		Main.repeatKey(22, false);
		long due = Main.repeatTimes[22];
		host.run(50);
		Main.repeatKey(22, false);
		await("delay over", () -> System.currentTimeMillis() > due);
		Main.repeatKey(22, false);
		await("hit played twice", () -> plays("hit") == hits + 2);
		host.run(200);
		assertEquals(hits + 2, plays("hit"));
	}

	@Test
	public void theBackgroundSilencesAndTheFrontLetsSoundsPlayAgain() {
		host();
		Game.getDefault().show();
		await("menu music", () -> Main.soundPlayer.isPlaying(39));
		host.background();
		await("music stopped", () -> !Main.soundPlayer.isPlaying(39));
		int clicks = plays("click");
		Main.pressKey(34, false);
		host.run(200);
		assertEquals(clicks, plays("click"));

		host.foreground();
		Main.pressKey(34, false);
		await("click played", () -> plays("click") == clicks + 1);
	}
}
