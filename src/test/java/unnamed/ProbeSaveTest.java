package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ProbeSaveTest {
	@Test
	public void probe() throws Exception {
		GameHost host = new GameHost().started();
		java.lang.reflect.Field f = SoundManager.class.getDeclaredField("sounds");
		f.setAccessible(true);
		SoundEffect[] s = (SoundEffect[]) f.get(Main.soundPlayer);
		for (int i = 0; i < s.length; i++) System.out.println("PROBE " + i + " " + s[i] + (s[i] == null ? "" : " pool=" + s[i].useSoundPool));
		System.out.println("PROBE screen " + GameCanvas.getCurrentScreen() + " sound " + Game.soundEnabled + " " + SoundManager.playRepeatSounds);
		System.out.println("PROBE playing39 " + Main.soundPlayer.isPlaying(39));
	}
}
