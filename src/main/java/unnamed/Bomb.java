/*
 * Models a bomb on the tile map. It can be pushed to slide tile by tile, and when it goes off its
 * blast spreads from its own cell along the four axes, up to range cells each way. detonate()
 * drives the blast. It saves and clears the shared GameState blast counters, calls spreadTo for
 * the centre and then for each arm until spreadTo returns false (or carries on past blockers when
 * chain is set), sets combo flags from the counters and then restores them. spreadTo does the work
 * for one cell: burning, breaking blocks, hurting timed actors and setting off other bombs. Kind 0
 * is the damaging blast; other kinds paint the ground with their kind instead.
 */
package unnamed;

public class Bomb extends Walker
{
    /**
     * Steps left to slide after turnTo. Each nextDirection call uses one, and a new push is
     * accepted only once this is back at 0.
     */
    int fuse;
    /**
     * When set, the arms ignore spreadTo's stop signal and destructible tiles are left standing.
     */
    boolean chain;
    /**
     * Direction handed back by nextDirection while sliding; -1 until turnTo sets one.
     */
    int value;
    /**
     * Stops detonate from running twice, which matters when bombs inside each other's blast set
     * each other off.
     */
    boolean exploded;
    byte kind;
    /**
     * Expiry time re-applied through setExpire on every onUpdate.
     */
    int power;
    int range;
    Walker owner;
    /**
     * Damage dealt to each actor hit. The second and third constructors set it to their fuse
     * argument times 1000 (20 gives 20000); the first leaves it at 0.
     */
    int damage;

    /**
     * Sets kind, picks the sprite for that kind and uses a fixed range of 2; damage is not set and
     * stays 0.
     */
    public Bomb(GameMap gameMap, int x, int y, byte kind, int power, Walker owner)
    {
        super(gameMap, 10000, -1, x, y, -1, GameMap.bombSprites[kind].copy(), true);
        value = -1;
        exploded = false;
        this.kind = kind;
        this.power = power;
        range = 2;
        this.owner = owner;
    }

    /**
     * Damaging blast with kind left at 0. The first super argument comes from the shared bombTimes
     * table at bombTimeIndex, not from fuse; fuse only scales damage.
     */
    public Bomb(GameMap gameMap, int x, int y, int fuse, int power, int range, Walker owner)
    {
        super(gameMap, GameMap.bombTimes[GameMap.bombTimeIndex], -1, x, y, -1, GameMap.bombSprites[0].copy(), true);
        value = -1;
        exploded = false;
        damage = fuse * 1000;
        this.power = power;
        this.range = range;
        this.owner = owner;
    }

    /**
     * Same as the previous constructor but with an explicit bombSprites index, which must lie
     * within that array.
     */
    public Bomb(GameMap gameMap, int x, int y, int fuse, int power, int range, Walker owner, int spriteIndex)
    {
        super(gameMap, GameMap.bombTimes[GameMap.bombTimeIndex], -1, x, y, -1, GameMap.bombSprites[spriteIndex].copy(), true);
        value = -1;
        exploded = false;
        damage = fuse * 1000;
        this.power = power;
        this.range = range;
        this.owner = owner;
    }

    /**
     * Applies the blast to one cell and returns true when the arm may go on to the next cell.
     * Burning happens for every kind except 3 and 6, on empty cells whose health is below 1000 and
     * not yet -1; setting health to -1 means each cell scores scoreBurn only once.
     */
    private boolean spreadTo(int x, int y)
    {
        if(kind != 3 && kind != 6 && map.cellType(x, y) == 0 && map.getTileHealth(x, y) < 1000 && !map.protectedTiles[x][y] && map.getTileHealth(x, y) != -1)
        {
            map.score += GameMap.scoreBurn;
            GameState.instance.updateScore();
            map.setTileHealth(x, y, (short)-1);
        }
        // Ground 5 is cleared by every blast kind before the kind-specific work.
        if(map.getGround(x, y) == 5)
            map.setGround(x, y, (byte)0);

        // Non-zero kinds only repaint empty cells with their kind, and their arm stops at the
        // first non-empty cell.
        if(kind != 0)
        {
            if(map.cellType(x, y) == 0)
                map.setGround(x, y, kind);
            else
                return false;
        } else
        {
            boolean destroyed = false;
            boolean spawnedBomb = false;

            int tile = map.cellType(x, y);
            // With chain set, blocks survive; the passability test below then stops at them, but
            // the loops in detonate carry on past.
            if(GameMap.isDestructible(tile) && !chain)
            {
                destroyed = true;
                // tiles 1024..1027 hide a bomb that goes off on its own
                if(tile >= 1024 && tile <= 1027)
                {
                    spawnedBomb = true;
                    GameState.instance.specialTileHit = true;
                    // The revealed bomb gets damage 20000, power 500 and range 2. It has no owner,
                    // so it can hit towers, and its sprite is chosen by tile offset 0 to 3.
                    Bomb bomb = new Bomb(map, x, y, 20, 500, 2, null);
                    map.addActor(1, bomb);
                    bomb.setExpire(500);
                    bomb.setSprite(GameMap.specialSprites[tile - 1024]);
                    map.score += GameMap.scoreSpecialTile;
                    GameState.instance.updateScore();
                } else
                {
                    map.score += GameMap.scoreBlock;
                    GameState.instance.updateScore();
                }
                map.setTile(x, y, 0);
                GameState.bonusPending = true;
            }

            // Re-read because the tile may just have been cleared to 0.
            tile = map.cellType(x, y);
            boolean passable = false;
            if(GameMap.tileKinds.length > tile && GameMap.tileKinds[tile] == 6)
                passable = true;

            // An impassable tile, or a freshly revealed hidden bomb, ends the arm here with no
            // damage and no explosion sprite in this cell.
            if(tile != 0 && !passable || spawnedBomb)
                return false;

            for(int k = 0; k < map.cellActors[x][y].length; k++)
            {
                // Only timed actors are hit. The owner is spared unless the owner is the player,
                // who takes damage from their own bombs unless shielded.
                if(map.cellActors[x][y][k] != null && map.cellActors[x][y][k].timed && (map.cellActors[x][y][k] != owner || map.cellActors[x][y][k] == map.player))
                {
                    if(map.cellActors[x][y][k] == map.player)
                    {
                        if(!map.player.shielded)
                        {
                            map.cellActors[x][y][k].takeDamage(damage);
                            if(owner == map.player)
                                GameState.instance.selfDamage += damage;
                        }
                    } else
                    {
                        // Life before the hit, so a kill is counted only when this blast takes it
                        // from above 0 to 0 or below.
                        int hpBefore = map.cellActors[x][y][k].lifeMs;
                        if(map.cellActors[x][y][k] instanceof Tower)
                        {
                            // Towers are damaged only by the player's bombs or by ownerless ones
                            // such as revealed hidden bombs.
                            if(owner == map.player || owner == null)
                            {
                                GameState.bonusPending = true;
                                map.cellActors[x][y][k].takeDamage(damage);
                                GameState.bonusPending = true;
                                if(map.cellActors[x][y][k].lifeMs <= 0 && hpBefore > 0)
                                {
                                    GameState.blastKills++;
                                    int ground = map.getGround(x, y);
                                    // The stun-kill test reads the ground under the tower after
                                    // the hit.
                                    if(ground == 4 || ground == 5)
                                        GameState.blastStunKills++;
                                }
                            }
                        } else
                        {
                            map.cellActors[x][y][k].takeDamage(damage);
                            GameState.bonusPending = true;
                        }
                    }
                }

                // Any other bomb in the cell goes off at once. Its own detonate saves and restores
                // the counters, and exploded stops it from setting this bomb off again.
                if(map.cellActors[x][y][k] != null && (map.cellActors[x][y][k] instanceof Bomb) && map.cellActors[x][y][k] != this)
                    ((Bomb)map.cellActors[x][y][k]).detonate();
            }

            // Tile coordinates are shifted left by 10 and y is taken from the next row, so tile
            // (3, 4) gives 3072 and 5120.
            SceneObject sceneobject = new SceneObject(x << 10, (y + 1) << 10, -2, GameMap.explosionSprite.copy(), true);
            map.addActor(1, sceneobject);
            // A broken block stops the arm after it has been hit and shown, so one arm breaks at
            // most one block.
            if(destroyed)
                return false;
        }
        return true;
    }

    /**
     * Returns value to slide one more step, or -1 to stay put.
     */
    @Override
    public int nextDirection()
    {
        if(fuse > 0)
        {
            fuse--;
            // While the next cell can be entered the bomb keeps moving, but it detonates if it
            // overlaps an order-2 actor in its current cell.
            if(canEnter(getNextX(tileX, tileY, value), getNextY(tileX, tileY, value)))
            {
                for(int i = 0; i < map.cellActors[tileX][tileY].length; i++)
                    if(map.cellActors[tileX][tileY][i] != null && map.cellActors[tileX][tileY][i].order == 2 && overlaps(map.cellActors[tileX][tileY][i]))
                        detonate();

                return value;
            }
            // Blocked: the bomb goes off unless an order-1 actor shares its cell.
            boolean playerHere = false;
            for(int j = 0; j < map.cellActors[tileX][tileY].length; j++)
                if(map.cellActors[tileX][tileY][j] != null && map.cellActors[tileX][tileY][j].order == 1)
                    playerHere = true;

            if(!playerHere)
                detonate();
        }
        return -1;
    }

    /**
     * Pushes the bomb in direction for up to 5 steps; ignored while an earlier push is still
     * running.
     */
    public void turnTo(int direction)
    {
        if(fuse == 0)
        {
            value = direction;
            fuse = 5;
        }
    }

    @Override
    public void moveTo(int x, int y, int duration)
    {
        // The bomb leaves the map's cell index while sliding; tick puts it back when the move
        // ends.
        if(onMap)
            map.removeWalker(this);
        super.moveTo(x, y, duration);
    }

    @Override
    public boolean canEnter(int x, int y)
    {
        // Cells outside the map and cells flagged -1 block sliding. The length check keeps tile
        // ids beyond tileKinds from indexing past that array.
        if(x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight() || map.hasFlag(x, y, -1))
            return false;
        int i = map.cellType(x, y);
        if(i == 0)
            return true;
        else
            return i < GameMap.tileKinds.length && GameMap.tileKinds[i] == 6;
    }

    @Override
    public void onUpdate()
    {
        setExpire(power);
    }

    @Override
    public void tick(int i)
    {
        // Compares the moving state before and after the base tick to catch the frame in which a
        // slide ends.
        boolean wasMoving = moveDuration != 0;
        super.tick(i);
        if(wasMoving && moveDuration == 0 && onMap)
            map.placeWalker(tileX, tileY, this);
        // While a player-owned bomb is not moving, repeatKey is sent every tick, with 37 or 38
        // chosen by whether the player's companion exists and is alive.
        if(!wasMoving && owner == map.player)
            if(map.player.companion == null || map.player.companion.dead)
                Main.repeatKey(37, false);
            else
                Main.repeatKey(38, false);
    }

    @Override
    public void onActivate()
    {
        super.onActivate();
        detonate();
    }

    public void detonate()
    {
        if(exploded)
            return;
        if(owner != null)
            owner.overlaps(this);
        // exploded is set before the blast spreads, so a nested detonation that reaches this bomb
        // returns at once.
        markForRemoval();
        exploded = true;
        // These counters are per detonation: 4+ tower kills sets chain4, 7+ sets chain7, and 2+ on
        // ground 4 or 5 sets doubleSpecial. A bomb set off by another's blast hands them back.
        int outerKills = GameState.blastKills, outerSpecialKills = GameState.blastStunKills;
        boolean outerBonus = GameState.bonusPending;
        GameState.blastKills = 0;
        GameState.blastStunKills = 0;
        GameState.bonusPending = false;
        GameState.instance.bombsExploded++;
        GameState.instance.explosionCount++;
        // The centre cell's result is ignored. Each arm then runs until it leaves the map, passes
        // range, or spreadTo says stop without chain. Bounds are tested first, so spreadTo never
        // gets an index outside the map; with tileX 5 and range 2 on a 7-wide map, the right arm
        // reaches only x 6.
        spreadTo(tileX, tileY);
        for(int i = tileX + 1; i < map.getWidth() && i <= tileX + range && (spreadTo(i, tileY) || chain); i++);
        for(int i = tileX - 1; i >= 0 && i >= tileX - range && (spreadTo(i, tileY) || chain); i--);
        for(int i = tileY + 1; i < map.getHeight() && i <= tileY + range && (spreadTo(tileX, i) || chain); i++);
        for(int i = tileY - 1; i >= 0 && i >= tileY - range && (spreadTo(tileX, i) || chain); i--);
        if(GameState.blastKills >= 4)
            GameState.instance.chain4 = true;
        if(GameState.blastKills >= 7)
            GameState.instance.chain7 = true;
        if(GameState.blastStunKills >= 2)
            GameState.instance.doubleSpecial = true;
        // trackPress gets the map's elapsed time and this blast's kill count.
        if(GameState.blastKills > 0 && map.trackKills)
            GameState.instance.trackPress(map.elapsed, GameState.blastKills);
        // A blast that broke no block and damaged no actor other than the player leaves
        // bonusPending false and counts as missed.
        if(!GameState.bonusPending)
            GameState.instance.missedBombs++;
        GameState.blastKills = outerKills;
        GameState.blastStunKills = outerSpecialKills;
        GameState.bonusPending = outerBonus;
        // sounds only for explosions inside the visible area
        if(tileX >= map.viewX && tileX < map.viewX + map.viewWidth && tileY >= map.viewY && tileY < map.viewY + map.viewHeight)
        {
            // Chain blasts and blasts with range above 3 cut off the effect that is playing first.
            if((chain || range > 3) && Game.effectPlaying)
                Main.stopSoundEffect(Game.effectId);
            // Only kinds 0 to 3 make a sound.
            switch(kind)
            {
            case 1: // '\001'
                Main.pressKey(7, false);
                break;

            case 2: // '\002'
                Main.pressKey(6, false);
                break;

            case 3: // '\003'
                Main.pressKey(5, false);
                break;

            case 0: // '\0'
                Main.playNextCycleKey();
                break;
            }
        }
    }
}
