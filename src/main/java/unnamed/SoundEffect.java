/*
 * Wraps one sound asset, playing it through a shared SoundPool or its own MediaPlayer. start and
 * pause do not play directly: they put a play or stop token on this object's own queue and the
 * object on the shared SoundPlayerThread queue, whose worker then calls play or stop. MediaPlayer
 * playback restarts by seeking to 0 and starting in onSeekComplete, and onCompletion repeats it by
 * the remaining loop count.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import com.jalrorel.sdk.android.SoundAssets;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

class SoundEffect extends ArrayBlockingQueue<Object>
  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener
{
  private static final String[] extensions = { ".ogg", ".mp3", ".mid" };
  private static final int[] loopTypes = Main.musicIds;
  private static SoundPool soundPool = null;
  private static SoundPlayerThread playbackThread = null;
  private boolean stopped;
  private boolean loaded;
  private int soundId;
  private int streamId;
  private MediaPlayer mediaPlayer;
  public boolean useSoundPool;
  int loopCount;

  public SoundEffect(String name, int id)
    throws IOException
  {
    super(10);
    this.mediaPlayer = null;
    this.loopCount = 1;
    this.loaded = false;
    this.stopped = true;
    this.soundId = 0;
    this.streamId = 0;
    this.useSoundPool = false;
    if (soundPool == null)
    {
      // At most 3 streams, stream type 3 (AudioManager.STREAM_MUSIC), quality 0; created once and
      // shared by all instances, as is the worker queue of 100.
      soundPool = new SoundPool(3, 3, 0);
      playbackThread = new SoundPlayerThread(100);
    }
    boolean streamed = false;
    // Extensions are tried in order and the first asset found is used; with none found the
    // constructor throws IOException.
    for (int j = 0; j < extensions.length; j++)
    {
      AssetFileDescriptor descriptor = SoundAssets.openFd(name + extensions[j]);
      if (descriptor == null)
        continue;
      for (int k = 0; k < loopTypes.length; k++)
        if (id == loopTypes[k])
          streamed = true;
      // listed ids are streamed through MediaPlayer, the rest go to the SoundPool
      if (streamed)
        loadMediaPlayer(descriptor);
      else
        loadSoundPool(descriptor);
      descriptor.close();
      return;
    }
    throw new IOException();
  }

  private void loadSoundPool(AssetFileDescriptor descriptor)
    throws IOException
  {
    this.useSoundPool = true;
    this.soundId = soundPool.load(descriptor, 1);
    if (this.soundId < 1)
      throw new IOException();
    this.loaded = true;
  }

  private void loadMediaPlayer(AssetFileDescriptor descriptor)
    throws IOException
  {
    this.useSoundPool = false;
    this.mediaPlayer = new MediaPlayer();
    this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
    this.mediaPlayer.setOnSeekCompleteListener(this);
    this.mediaPlayer.setOnCompletionListener(this);
    this.mediaPlayer.setOnPreparedListener(this);
    this.mediaPlayer.prepare();
  }

  final void play()
  {
    if ((this.loaded) && (!SoundManager.paused))
    {
      if (!this.stopped)
        stop();
      this.stopped = false;
      SystemClock.sleep(11L);
      // loopCount 0 plays once, n above 0 plays n times and a negative value loops forever; e.g. 3
      // becomes a repeat count of 2.
      if (this.useSoundPool)
        this.streamId = soundPool.play(this.soundId, 1.0F, 1.0F, 1, this.loopCount == 0 ? 0 : this.loopCount > 0 ? this.loopCount - 1 : -1, 1.0F);
      else
        this.mediaPlayer.seekTo(0);
    }
  }

  /**
   * For MediaPlayer this pauses rather than stops, which keeps the player able to seekTo on the
   * next play.
   */
  final void stop()
  {
    if (this.useSoundPool)
    {
      if (this.streamId > 0)
      {
        soundPool.stop(this.streamId);
        this.streamId = 0;
      }
    }
    else if (this.mediaPlayer.isPlaying())
      this.mediaPlayer.pause();
    this.stopped = true;
  }

  public void pause()
  {
    if (this.loaded)
    {
      // offer drops the request without waiting if this queue already holds 10 tokens.
      offer(SoundManager.stopLock);
      playbackThread.offer(this);
    }
  }

  public void start(int loops)
  {
    if ((this.loaded) && (!SoundManager.paused))
    {
      this.loopCount = loops;
      offer(SoundManager.playLock);
      playbackThread.offer(this);
      this.stopped = false;
    }
  }

  public boolean isActive()
  {
    boolean active = false;
    if (!this.useSoundPool)
    {
      if ((!this.stopped) || (this.mediaPlayer.isPlaying()))
        active = true;
    }
    else if ((this.streamId > 0) && (!this.stopped))
      active = true;
    return active;
  }

  @Override
  public void onCompletion(MediaPlayer player)
  {
    // -1 repeats forever and a count above 1 drops by one per end, so start(3) plays three times;
    // any other value ends playback.
    if (((this.loopCount <= 1) && (this.loopCount != -1)) || (this.stopped))
    {
      this.stopped = true;
      return;
    }
    if (this.loopCount > 1)
      this.loopCount -= 1;
    if (player.isPlaying())
      player.pause();
    SystemClock.sleep(5L);
    player.seekTo(0);
  }

  @Override
  public void onPrepared(MediaPlayer player)
  {
    this.loaded = true;
  }

  @Override
  public void onSeekComplete(MediaPlayer player)
  {
    // Retries start every 10 ms until the player runs or the sound is stopped.
    do
    {
      SystemClock.sleep(10L);
      if (!this.stopped)
      {
        player.start();
        SystemClock.sleep(10L);
      }
    }
    while ((!this.stopped) && (!player.isPlaying()));
  }
}
