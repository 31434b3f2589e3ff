/*
 * Places a timed level-end walker on the map and applies damage to it each tick from overlapping
 * order-2 walkers in its cell. On activation it shows the lose menu when the map is defending and
 * the win menu otherwise.
 */
package unnamed;

public class LevelEndTrigger extends Walker
{
  public static int timeLimit = 5000;

  public LevelEndTrigger(int gridX, int gridY, int size)
  {
    super(GameMap.current, timeLimit, -1, gridX, gridY, 9, Animation3.create(new AnimationData(GameMap.levelEndImage, 4, 1), new int[] { 0, 1, 2, 3, 2, 1 }, 1000), false);
    setLifetime(timeLimit);
  }

  @Override
  public void tick(int delta)
  {
    super.tick(delta);
    // Damage from every overlapping walker adds up, but repeatKey fires at most once per tick.
    boolean damaged = false;
    for (int k = 0; k < map.cellActors[this.tileX][this.tileY].length; k++)
    {
      Walker walker = map.cellActors[this.tileX][this.tileY][k];
      if ((walker == null) || (walker.order != 2) || (!overlaps(walker)))
        continue;
      // Only order-2 walkers are hit, and they are cast to Tower. Example: delayMs 170 with delta
      // 100 gives 100 damage.
      takeDamage(((Tower) walker).delayMs * delta * 10 / 1700);
      damaged = true;
    }
    if (damaged)
      Main.repeatKey(32, false);
  }

  @Override
  public void onActivate()
  {
    super.onActivate();
    if (map.defending)
    {
      Game.loseMenu().show();
      Main.stopAllSounds();
      Main.pressKey(31, false);
      Game.trackEvent("222 Проигрыш, смерть на уровне", "/level" + Game.getLevel() + "_end/death");
    }
    else
    {
      Game.winMenu(true).show();
      Main.stopAllSounds();
      Main.pressKey(30, false);
    }
  }
}
