/*
 * Worker queue drained by its own background thread, which hands each queued SoundEffect's next
 * token to play or stop so those calls leave the caller's thread.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

final class SoundPlayerThread extends ArrayBlockingQueue<SoundEffect>
  implements Runnable
{
  private boolean running = false;

  public SoundPlayerThread(int capacity)
  {
    super(capacity);
    this.running = true;
    new Thread(this).start();
  }

  @Override
  public void run()
  {
    while (this.running)
    {
      try
      {
        SoundEffect effect = take();
        // poll returns null when the effect's own queue is empty, and then neither play nor stop
        // is called.
        Object command = effect.poll();
        if (!this.running)
          break;
        if (command == SoundManager.playLock)
          effect.play();
        else if (command == SoundManager.stopLock)
          effect.stop();
      }
      catch (Exception e)
      {
        // keep serving requests
      }
    }
    clear();
  }
}
