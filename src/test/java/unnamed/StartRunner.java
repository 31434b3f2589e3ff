package unnamed;

import com.jalrorel.sdk.android.MessageService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: runs the game under Robolectric, the host, for the seconds asked,
 * replays the input given in the system property start.args and writes screenshots and the game's
 * log under target/start/. Left out of the normal test run.
 *
 * start.args is a list of words: seconds=N, and at=T followed by tap=X,Y, drag=X,Y,X,Y, key=CODE
 * (an Android key code), back (to the background), front (back in front), shot, message=TEXT (an
 * SDK server message, _ for spaces) or reward=N (an SDK reward); T is in seconds from the end of
 * loading. A screenshot is also saved each second while loading, each second after and at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.AssetSoundPool.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
	private final File dir = new File("target/start");
	private GameHost host;
	private long begin;
	private int shots;
	private long nextShot;

	/** Runs until ms after loading, with a screenshot each second. */
	private void runTo(long ms) throws Exception {
		while (System.currentTimeMillis() - begin < ms) {
			host.run(20);
			if (System.currentTimeMillis() - begin >= nextShot) {
				shot();
				nextShot += 1000;
			}
		}
	}

	private void shot() throws Exception {
		GameHost.save(host.screenshot(), new File(dir, String.format("shot-%03d.png", shots++)));
	}

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		PrintStream console = System.out;
		PrintStream log = new PrintStream(new FileOutputStream(new File(dir, "game.log")), true, "UTF-8");
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				console.write(b);
				log.write(b);
			}
		}, true));
		org.robolectric.shadows.ShadowLog.stream = System.out;
		host = new GameHost();
		for (int i = 0; i < 60 && !GameHost.loaded(); i++) {
			GameHost.save(host.screenshot(), new File(dir, String.format("loading-%03d.png", i)));
			host.runUntil(GameHost::loaded, 1000);
		}
		host.started();
		String[] words = System.getProperty("start.args", "").trim().split("\\s+");
		double seconds = 5;
		for (String word : words) {
			if (word.startsWith("seconds=")) {
				seconds = Double.parseDouble(word.substring(8));
			}
		}
		begin = System.currentTimeMillis();
		for (String word : words) {
			if (word.startsWith("at=")) {
				runTo((long) (Double.parseDouble(word.substring(3)) * 1000));
				continue;
			}
			String[] kv = word.split("=", 2);
			String[] n = kv.length > 1 ? kv[1].split(",") : new String[0];
			switch (kv[0]) {
				case "tap": host.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
				case "drag": host.drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
				case "key": host.key(Integer.parseInt(n[0])); break;
				case "back": host.background(); break;
				case "front": host.foreground(); break;
				case "shot": shot(); break;
				case "message": MessageService.message(null, kv[1].replace('_', ' '), null, null, null); break;
				case "reward": MessageService.reward(Integer.parseInt(kv[1])); break;
				default: break;
			}
			Main.log("start: " + word);
		}
		runTo((long) (seconds * 1000));
		GameHost.save(host.screenshot(), new File(dir, "last.png"));
		System.setOut(console);
		log.close();
	}
}
