/*
 * Plays indexed sound effects, gating each request on the pause flag and on the repeat or other
 * category that Main.isRepeatKey gives each id. Sound-pool sounds and other sounds each keep a
 * three-entry history of recent ids, and starting a sound first pauses the oldest entry of its
 * history. As an application status listener it pauses everything and blocks play when sent to the
 * background, and lifts the block on foreground. Sounds that fail to load stay null and each
 * accessor skips them.
 */
package unnamed;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.DisplayManager;
import com.jalrorel.sdk.android.SoundOptions;

public final class SoundManager
  implements com.jalrorel.sdk.android.AppStatusListener
{
  public static int TYPE_SFX = 0;
  public static int TYPE_MUSIC = 1;
  public static int TYPE_AMBIENT = 2;
  public static int TYPE_VOICE = 3;
  public static int TYPE_UI = 4;

  private static String TAG = "SOUND_MANAGER";
  public static boolean playRepeatSounds = false;
  public static boolean playOtherSounds = false;
  public static boolean forwardToNative = false;
  private static Main activity = null;
  static boolean paused = false;
  static final Object playLock = new Object();
  static final Object stopLock = new Object();
  private SoundEffect[] sounds = null;

  /**
   * Recent sound ids, oldest at index 0 and newest at the end; -1 marks an empty slot, set by the
   * constructor.
   */
  private int[] playingSlots = new int[3];
  private int[] loopSlots = new int[3];

  public SoundManager(Main main, SoundOptions options, String[] names)
  {
    this(main, options, names, 0, false);
  }

  public SoundManager(Main main, SoundOptions options, String[] names, int mode, boolean flag)
  {
    AppCtrl.addApplicationStatusListener(this);
    activity = main;
    this.sounds = new SoundEffect[names.length];
    for (int i = 0; i < names.length; i++){
      this.sounds[i] = createSound(names[i], i);
    }
    for (int i = 0; i < 3; i++) {
      this.playingSlots[i] = -1;
      this.loopSlots[i] = -1;
    }
  }

  // shifts the slots left (clearing earlier entries of the same sound) and appends the sound last
  private final void pushRecent(int[] slots, int soundId) {
    // Example: slots [4, 7, 9] with soundId 7 become [-1, 9, 7], because the copied 7 is cleared
    // and 4 is shifted out.
    for (int i = 0; i < slots.length - 1; i++)
      slots[i] = (slots[(i + 1)] == soundId ? -1 : slots[(i + 1)]);
    slots[(slots.length - 1)] = soundId;
  }

  public static void sendCommand(int command)
  {
    // Does nothing unless forwarding is enabled and an activity is set; the command is passed as
    // the vibrate argument and any exception is ignored.
    if ((!forwardToNative) || (activity == null)) return;
    try {
      DisplayManager.getDisplay(activity).vibrate(command);
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns null when construction throws, which is why entries of sounds may be null.
   */
  public SoundEffect createSound(String name, int i) {
	  SoundEffect sound = null;
    try {
      sound = new SoundEffect(name, i);
    }
    catch (Exception e) {
    }
    return sound;
  }

  // application status listener: pauses every sound and blocks playback
  @Override
  public void onBackground()
  {
	// Set before pausing, so play calls that come in meanwhile return without starting anything.
	paused = true;
    try {
      for (int i = 0; i < this.sounds.length; i++)
        if (this.sounds[i] != null)
          this.sounds[i].pause();
    } catch (Exception e) {
    }
  }

  public void play(int soundId, int loop)
  {
    // Both category checks must pass: repeat sounds allowed or the id is a repeat key, and other
    // sounds allowed or the id is not one; with both flags false no id passes.
    if ((!paused) && ((playRepeatSounds) || (Main.isRepeatKey(soundId)))) {
      if ((playOtherSounds) || (!Main.isRepeatKey(soundId)))
        if ((this.sounds != null) && (soundId < this.sounds.length) && (this.sounds[soundId] != null)) {
          if (this.sounds[soundId].useSoundPool) {
            // Only the oldest recorded sound is paused before the history shifts to take the new
            // id.
            if (this.playingSlots[0] != -1) {
              pauseSound(this.playingSlots[0]);
            }
            pushRecent(this.playingSlots, soundId);
          }
          else {
            // Keeps a sound that is already active, with both its loop count and the requested
            // loop at -1, from being restarted.
            if ((this.sounds[soundId].isActive()) && (loop == -1) && (this.sounds[soundId].loopCount == -1)) {
              return;
            }
            if (this.loopSlots[0] != -1) {
              pauseSound(this.loopSlots[0]);
            }
            pushRecent(this.loopSlots, soundId);
          }

          this.sounds[soundId].start(loop);
        }
    }
  }

  public void logEvent(String event)
  {
  }

  public void pauseAll(boolean force) {
    try {
      int i = 0;
      // force, or both flags false, pauses every sound; with only playRepeatSounds set the repeat
      // keys are paused, with only playOtherSounds set the others are, and with both set and no
      // force nothing is paused.
      if (((playRepeatSounds) || (playOtherSounds)) && (!force)) {
        if (!playOtherSounds) {
          for (i = 0; i < this.sounds.length; i++)
            if ((this.sounds[i] != null) && (Main.isRepeatKey(i)))
              pauseSound(i);
        }
        else if (!playRepeatSounds) {
          for (i = 0; i < this.sounds.length; i++)
            if ((this.sounds[i] != null) && (!Main.isRepeatKey(i)))
              pauseSound(i);
        }
      }
      else for (i = 0; i < this.sounds.length; i++)
          if (this.sounds[i] != null)
            pauseSound(i);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isPlaying(int soundId) {
    // False for ids beyond the array or for sounds that failed to load.
    return (soundId < this.sounds.length) && (this.sounds[soundId] != null) && (this.sounds[soundId].isActive());
  }

  // application status listener: allows playback again
  @Override
  public void onForeground()
  {
	// Only lifts the block; sounds paused in onBackground() stay paused until played again.
	paused = false;
  }

  public void pauseSound(int soundId)
  {
    if ((soundId < this.sounds.length) &&(this.sounds[soundId] != null))
      this.sounds[soundId].pause();
  }
}
