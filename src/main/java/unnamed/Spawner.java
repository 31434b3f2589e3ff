/*
 * A one-life timed actor, so a blast can hit it; when activated it scores and either spawns kind
 * or leaves an ownerless bomb.
 */
package unnamed;

public class Spawner extends Walker
{
    int kind;
    int chance;

    public Spawner(int x, int y, int kind, int chance)
    {
        super(GameMap.current, 100, -1, x, y, 10, new Animation3(GameMap.spriteSheet, 37), true);
        this.kind = kind;
        this.chance = chance;
        timed = true;
        lifeMs = 1;
    }

    @Override
    public void onActivate()
    {
        super.onActivate();
        map.score += GameMap.scoreSpawner;
        // randomInt(100) gives 0 to 99, so a chance of 30 spawns 30% of the time.
        if(GameCanvas.randomInt(100) < chance)
        {
            map.spawn(posX, posY, kind);
        } else
        {
            // Damage 40000, power spawnBombTime, range 3.
            Bomb bomb = new Bomb(map, tileX, tileY, 40, GameMap.spawnBombTime, 3, null);
            map.addActor(1, bomb);
        }
    }
}
