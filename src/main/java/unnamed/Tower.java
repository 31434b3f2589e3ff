/*
 * Implements map actors that choose one grid direction per step and handle their own damage, death
 * and wave bookkeeping. nextDirection chooses between a bounded search toward the player or goal
 * (findPathDirections), an escape search off solid cells (findPathToPlayer), a search back toward
 * an anchor tile (findPathToGoal) and a wall-following fallback. All three searches reuse the
 * map's shared dist, dirGrid and openHeap, which they reset first, and pack each search node into
 * one long. Static fields hold kill-combo and scoring state, plus a slot count that limits boosted
 * searches, shared by every instance. loadSprites must run before the kind-based constructor,
 * which indexes spriteGroups by kind.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;

import java.lang.reflect.Array;
import java.util.Vector;

public class Tower extends Walker {
   /**
    * Tile of the most recently constructed special-kind tower; takeDamage unlocks sound 13 when a
    * special kind dies within Manhattan distance 2 of it.
    */
   private static int startX2 = 0;
   private static int startY2 = 0;
   int kind;
   int delayMs;
   int ammo;
   int sightRange;
   int blastRadius;
   /**
    * Column into pathCoords, where row 0 holds waypoint x values and row 1 holds y values;
    * nextDirection advances it on arrival and stops at the last column.
    */
   int pathIndex;
   int[][] pathCoords;
   boolean useAltTarget;
   boolean clearsTile;
   int rewardLevel;
   /**
    * Set to the spawn tile; special kinds then reuse homeX/homeY as the tile where the current
    * pathStack step was last consumed.
    */
   int homeX;
   int homeY;
   /**
    * Set when rewardLevel is at least 50; a boosted tower may search only while no other boosted
    * search holds the activeCount slot.
    */
   boolean boosted;
   /**
    * Directions are appended from the goal back to the start, so the last element is the first
    * step to take; it stays null for non-special kinds, whose searches then collect nothing.
    */
   Vector pathStack;
   boolean followsTarget;
   /**
    * Anchor of the range leash used by canEnter and isInRange; it starts at the spawn tile and is
    * copied from the static target each step when followsTarget is set.
    */
   int targetX2;
   int targetY2;
   /**
    * Kill-combo state: a kill within 500 ms of lastHitTime extends hitStreak, and comboEnd records
    * the time the streak reached 2.
    */
   static int lastHitTime = 0;
   static int hitStreak = 0;
   static int comboEnd = -536870912;
   /**
    * Kills outside the map's room rectangle add 20 to pointsEarned while within 5000 ms of
    * windowStart; a later kill resets it to 20 and restarts the window.
    */
   static int windowStart = 0;
   static int pointsEarned = 0;
   /**
    * Manhattan leash around targetX2/targetY2, also used as the depth beyond which
    * findPathDirections charges the expensive step cost.
    */
   int range = 100;
   /**
    * Updated when the tower stands on a solid cell with ammo; isRecentlyHit measures 2000 ms from
    * it.
    */
   private int lastSeenTime = -2000;
   /**
    * True while heading back toward the anchor; canEnter then accepts any cell that passes the
    * base checks, and findPathToGoal may also cross cells carrying this actor's order flag.
    */
   boolean pursuing;
   /**
    * True during findPathDirections so that canEnter ignores the leash; after a successful search
    * it stays true until the next non-special nextDirection call clears it.
    */
   boolean inRange;
   static Walker target = null;
   /**
    * Whether this boosted tower holds the single activeCount slot; it is released when a search
    * fails or at the start of the next non-special nextDirection.
    */
   boolean blocking;
   static int activeCount = 0;
   /**
    * The Bomb this tower placed last; a new one is placed only when this is null or has exploded.
    */
   Bomb effect;
   /**
    * Both arrays are filled by loadSprites; each row of spriteGroups holds the five animations
    * passed to the Walker constructor.
    */
   static AnimationData[] spriteSets;
   static Animation3[][] spriteGroups;

   /**
    * Converts delay from seconds to milliseconds, so createByKind's delay 10 gives delayMs 10000,
    * and picks the speed from GameMap.speedTable by level. Each call raises game.enemyCount, which
    * onActivate lowers for order 2 actors. A rewardLevel of 50 or more also sets game.waveDelay to
    * 5.
    */
   public Tower(GameMap game, int kind, int x, int y, int lifetime, int delay, int level, int ammo, int sightRange, int blastRadius, boolean clearsTile, int rewardLevel, int range, boolean followsTarget) {
      super(game, GameMap.speedTable[level], -1, x, y, 2, spriteGroups[kind][0], spriteGroups[kind][1], spriteGroups[kind][2], spriteGroups[kind][3], spriteGroups[kind][4], true);
      this.kind = kind;
      this.setLifetime(lifetime);
      this.delayMs = delay * 1000;
      this.ammo = ammo;
      this.sightRange = sightRange;
      this.blastRadius = blastRadius;
      this.level = level;
      this.clearsTile = clearsTile;
      this.rewardLevel = rewardLevel;
      this.range = range;
      // The leash anchor and home both begin at the spawn tile, so range is measured from spawn
      // until followsTarget moves the anchor.
      this.homeX = this.targetX2 = x;
      this.homeY = this.targetY2 = y;
      if(this.isSpecialKind()) {
         startX2 = x;
         startY2 = y;
      }

      if(rewardLevel >= 50) {
         this.boosted = true;
         game.waveDelay = 5;
      }

      this.followsTarget = followsTarget;
      // The map's defending flag is captured once here; later changes do not affect this tower.
      this.useAltTarget = game.defending;
      game.enemyCount++;
   }

   /**
    * Builds a tower from five supplied animations with fixed lifetime 50 and the heavy speed. kind
    * stays 0, sightRange and ammo stay 0, and range keeps its default of 100.
    */
   public Tower(GameMap game, int x, int y, int delay, Animation3 idleAnim, Animation3 anim1, Animation3 anim2, Animation3 anim3, Animation3 anim0) {
      super(game, GameMap.speedTable[GameMap.heavyType], -1, x, y, 3, anim0, false);
      this.dirFrames[3] = anim3;
      this.dirFrames[4] = idleAnim;
      this.dirFrames[2] = anim2;
      this.dirFrames[0] = anim0;
      this.dirFrames[1] = anim1;
      this.setLifetime(50);
      this.delayMs = delay * 1000;
      this.level = GameMap.heavyType;
      this.onMap = true;
   }

   /**
    * Uniform-cost search from the tower's tile toward (goalX, goalY), limited to a square of
    * half-size sightRange. Cells canEnter accepts cost 1. Walkable cells it rejects, and any cell
    * deeper than range, cost 30, but only while ammo is above 0. It returns the first step's
    * direction, or -1 if the goal is out of sight, the boosted slot is taken or no route exists.
    * When directions is non-null it receives the path's steps.
    */
   private int findPathDirections(int goalX, int goalY, Vector directions) {
      this.inRange = true;
      // The test uses Chebyshev distance: a goal 3 columns and 1 row away with sightRange 2 fails
      // at once, before any grid is touched.
      if(Math.max(Math.abs(goalX - this.tileX), Math.abs(goalY - this.tileY)) > this.sightRange) {
         this.inRange = false;
         return -1;
      } else if(this.boosted && activeCount >= 1) {
         this.inRange = false;
         return -1;
      } else {
         if(this.boosted) {
            this.blocking = true;
            ++activeCount;
         }

         boolean[][] solid = this.map.solid;
         short[][] dist = this.map.dist;

         // dist and dirGrid live on the map and are shared by all three searches, so each search
         // clears them; 32767 marks a cell not yet reached.
         for(int col = 0; col < dist.length; ++col) {
            for(int row = 0; row < dist[col].length; ++row) {
               dist[col][row] = 32767;
            }
         }

         byte[][] dirGrid = this.map.dirGrid;

         for(int col = 0; col < dirGrid.length; ++col) {
            for(int row = 0; row < dirGrid[col].length; ++row) {
               dirGrid[col][row] = -1;
            }
         }

         LongHeap heap = this.map.openHeap;
         // Setting size to 0 empties the shared heap without reallocating it.
         heap.size = 0;
         heap.add(packNode((short)this.tileX, (short)this.tileY, 0, 0));
         dist[this.tileX][this.tileY] = 0;

         while(heap.size > 0) {
            long node = heap.poll();
            short nodeX = unpackX(node);
            short nodeY = unpackY(node);
            int weight = unpackStep(node);
            int depth = unpackCost(node);

            for(int dir = 0; dir < 4; ++dir) {
               int nextX = getNextX(nodeX, nodeY, dir);
               int nextY = getNextY(nodeX, nodeY, dir);
               // The goal is matched before the bounds, visited and cost checks, so the path may
               // end on a cell that canEnter would reject, such as the player's own cell.
               if(nextX == goalX && nextY == goalY) {
                  dirGrid[nextX][nextY] = (byte)dir;
                  int back = -1;

                  // walk back to the start, collecting the directions of the path
                  while(nextX != this.tileX || nextY != this.tileY) {
                     // Adding 2 mod 4 turns a stored arrival direction into the direction back
                     // toward its parent. After the loop, back holds the reverse of the first
                     // step, so (back + 2) % 4 restores it: a first step of 1 gives back 3, and (3
                     // + 2) % 4 = 1.
                     back = (dirGrid[nextX][nextY] + 2) % 4;
                     if(directions != null) {
                        directions.addElement(new Integer(dirGrid[nextX][nextY]));
                     }

                     int prevX = getNextX(nextX, nextY, back);
                     nextY = getNextY(nextX, nextY, back);
                     nextX = prevX;
                  }

                  back += 2;
                  return back % 4;
               }

               // A neighbour must lie inside both the sight square and the map and be unvisited. A
               // solid cell is admitted only while the tower's own tile is solid too.
               if(Math.max(Math.abs(nextX - this.tileX), Math.abs(nextY - this.tileY)) <= this.sightRange && nextX >= 0 && nextY >= 0 && nextX < this.map.getWidth() && nextY < this.map.getHeight() && dist[nextX][nextY] == 32767 && (!solid[nextX][nextY] || !solid[this.tileX][this.tileY])) {
                  // The costly branch covers cells canEnter refuses, unless they carry this
                  // actor's order flag while pursuing or for a special kind, and every cell
                  // reached beyond depth range.
                  if(!this.canEnter(nextX, nextY) && (!this.map.hasFlag(nextX, nextY, this.order) || !this.pursuing && !this.isSpecialKind()) || depth > this.range) {
                     // cells that cannot be entered directly are much more expensive
                     if(GameMap.isWalkable(this.map.cellType(nextX, nextY)) && this.ammo > 0) {
                        // Such a step costs 30, so a node of weight 4 records 34. Without ammo
                        // these cells are skipped entirely.
                        heap.add(packNode((short)nextX, (short)nextY, weight + 30, depth + 1));
                        dirGrid[nextX][nextY] = (byte)dir;
                        dist[nextX][nextY] = (short)(weight + 30);
                     }
                  } else {
                     heap.add(packNode((short)nextX, (short)nextY, weight + 1, depth + 1));
                     dirGrid[nextX][nextY] = (byte)dir;
                     dist[nextX][nextY] = (short)(weight + 1);
                  }
               }
            }
         }

         // The heap ran dry without reaching the goal, so the search flags are undone and any
         // boosted slot is given back.
         this.inRange = false;
         if(this.boosted && this.blocking) {
            this.blocking = false;
            --activeCount;
         }

         return -1;
      }
   }

   // x in bits 0-15, y in bits 16-31, weight in bits 32-47, depth from bit 48
   private static final long packNode(short x, short y, int weight, int depth) {
      // Coordinates must lie in 0..32767: a negative short is sign-extended when widened and would
      // overwrite y, weight and depth.
      long node = x;
      node |= (long)y << 16;
      node |= (long)weight << 32;
      node |= (long)depth << 48;
      return node;
   }

   private static final short unpackX(long node) {
      return (short)(node & 65535L);
   }

   private static final short unpackY(long node) {
      return (short)(node >> 16 & 65535L);
   }

   /**
    * Example: packNode(3, 5, 31, 2) holds 31 in bits 32 to 47, and the mask returns exactly 31
    * without the depth bits above.
    */
   private static final int unpackStep(long node) {
      return (int)(node >> 32 & 65535L);
   }

   private static final int unpackCost(long node) {
      return (int)(node >> 48);
   }

   /**
    * Picks a random free cell in the square of the given radius around (x, y), clipped to the map.
    * A cell is free when its type is 0, it has neither flag -1 nor flag 2, and, when avoidFocus is
    * set, it lies more than Manhattan distance 2 from the focus cell. The counting pass comes
    * first so the retry loop runs only when at least one free cell exists; otherwise the method
    * returns null.
    */
   public static int[] findFreeCellNear(int x, int y, int radius, boolean avoidFocus) {
      GameMap game = GameMap.current;
      int minX = Math.max(0, x - radius);
      int minY = Math.max(0, y - radius);
      // The upper bounds are exclusive: x = 0 with radius 2 scans columns 0 to 2.
      int maxX = Math.min(game.getWidth(), x + radius + 1);
      int maxY = Math.min(game.getHeight(), y + radius + 1);
      int freeCount = 0;

      for(int cellX = minX; cellX < maxX; ++cellX) {
         for(int cellY = minY; cellY < maxY; ++cellY) {
            if(game.cellType(cellX, cellY) == 0 && !game.hasFlag(cellX, cellY, -1) && !game.hasFlag(cellX, cellY, 2) && (!avoidFocus || Math.abs(cellX - game.focusCellX) + Math.abs(cellY - game.focusCellY) > 2)) {
               ++freeCount;
            }
         }
      }

      if(freeCount == 0) {
         return null;
      } else {
         int cellX;
         int cellY;
         boolean free;
         do {
            // Cells are drawn uniformly from the clipped square and redrawn until one passes the
            // same test as the counting pass, so the expected number of tries is the square's area
            // divided by freeCount.
            cellX = Math.abs(GameCanvas.random.nextInt()) % (maxX - minX) + minX;
            cellY = Math.abs(GameCanvas.random.nextInt()) % (maxY - minY) + minY;
            free = true;
            if(Math.abs(cellX - game.focusCellX) + Math.abs(cellY - game.focusCellY) <= 2 && avoidFocus) {
               free = false;
            }

            if(game.cellType(cellX, cellY) != 0 || game.hasFlag(cellX, cellY, -1) || game.hasFlag(cellX, cellY, 2)) {
               free = false;
            }
         } while(!free);

         return new int[]{cellX, cellY};
      }
   }

   /**
    * Maps kinds 0 to 2 to fixed tower settings, with every other value handled like kind 3. The
    * weak variant uses sprite kind 9, 6, 0 or 3 and rewardLevel 5. The strong variant uses 10, 7,
    * 1 or 4 and rewardLevel 20. All variants have range 5 and follow the target.
    */
   public static Tower createByKind(int kind, int x, int y, boolean weak) {
      switch(kind) {
      case 0:
         return weak?new Tower(GameMap.current, 9, x, y, 10, 10, GameMap.lightType, 0, 0, 0, false, 5, 5, true):new Tower(GameMap.current, 10, x, y, 20, 10, GameMap.lightType, 0, 0, 1, false, 20, 5, true);
      case 1:
         return weak?new Tower(GameMap.current, 6, x, y, 20, 20, GameMap.lightType, 0, 1, 0, false, 5, 5, true):new Tower(GameMap.current, 7, x, y, 30, 20, GameMap.lightType, 1, 0, 1, false, 20, 5, true);
      case 2:
         return weak?new Tower(GameMap.current, 0, x, y, 20, 20, GameMap.heavyType, 1, 2, 0, false, 5, 5, true):new Tower(GameMap.current, 1, x, y, 30, 30, GameMap.heavyType, 1, 1, 1, false, 20, 5, true);
      default:
         return weak?new Tower(GameMap.current, 3, x, y, 30, 30, GameMap.heavyType, 1, 2, 0, false, 5, 5, true):new Tower(GameMap.current, 4, x, y, 30, 40, GameMap.heavyType, 1, 3, 2, false, 20, 5, true);
      }
   }

   /**
    * Each sheet is cut into 3 columns by 2 rows, or 3 rows when hdGraphics is set, so HD
    * animations use frames 0 to 8 and others use frames 0 to 5. The sprite set's index is the kind
    * the constructor reads.
    */
   static void loadSprites() {
      byte rows;
      if(Main.hdGraphics) {
         rows = 3;
      } else {
         rows = 2;
      }

      spriteSets = new AnimationData[]{new AnimationData(Animation3.loadImage(96), 3, rows), new AnimationData(Animation3.loadImage(94), 3, rows), new AnimationData(Animation3.loadImage(98), 3, rows), new AnimationData(Animation3.loadImage(33), 3, rows), new AnimationData(Animation3.loadImage(31), 3, rows), new AnimationData(Animation3.loadImage(35), 3, rows), new AnimationData(Animation3.loadImage(8), 3, rows), new AnimationData(Animation3.loadImage(10), 3, rows), new AnimationData(Animation3.loadImage(12), 3, rows), new AnimationData(Animation3.loadImage(52), 3, rows), new AnimationData(Animation3.loadImage(54), 3, rows), new AnimationData(Animation3.loadImage(56), 3, rows), new AnimationData(Animation3.loadImage(144), 3, rows), new AnimationData(Animation3.loadImage(142), 3, rows), new AnimationData(Animation3.loadImage(53), 3, rows), new AnimationData(Animation3.loadImage(55), 3, rows), new AnimationData(Animation3.loadImage(9), 3, rows), new AnimationData(Animation3.loadImage(11), 3, rows), new AnimationData(Animation3.loadImage(95), 3, rows), new AnimationData(Animation3.loadImage(97), 3, rows), new AnimationData(Animation3.loadImage(32), 3, rows), new AnimationData(Animation3.loadImage(34), 3, rows), new AnimationData(Animation3.loadImage(139), 3, rows), new AnimationData(Animation3.loadImage(138), 3, rows), new AnimationData(Animation3.loadImage(140), 3, rows), new AnimationData(Animation3.loadImage(143), 3, rows)};
      int[] dimensions = new int[]{spriteSets.length, 5};
      // Creates a rectangular array of spriteSets.length rows by 5 columns, the same as new
      // Animation3[n][5].
      spriteGroups = (Animation3[][])Array.newInstance(Animation3.class, dimensions);

      for(int set = 0; set < spriteGroups.length; ++set) {
         if(Main.hdGraphics) {
            // Slots 0 and 2 share the same frames, but only slot 0 loops; slot 4 is the single
            // frame 0.
            spriteGroups[set][0] = Animation3.create(spriteSets[set], new int[]{6, 7, 8}, 300);
            spriteGroups[set][0].setLoop(true);
            spriteGroups[set][1] = Animation3.create(spriteSets[set], new int[]{3, 4, 5}, 300);
            spriteGroups[set][2] = Animation3.create(spriteSets[set], new int[]{6, 7, 8}, 300);
            spriteGroups[set][3] = Animation3.create(spriteSets[set], new int[]{0, 1, 2}, 300);
            spriteGroups[set][4] = Animation3.create(spriteSets[set], new int[]{0}, 300);
         } else {
            spriteGroups[set][0] = Animation3.create(spriteSets[set], new int[]{4, 5}, 300);
            spriteGroups[set][0].setLoop(true);
            spriteGroups[set][1] = Animation3.create(spriteSets[set], new int[]{2, 3}, 300);
            spriteGroups[set][2] = Animation3.create(spriteSets[set], new int[]{4, 5}, 300);
            spriteGroups[set][3] = Animation3.create(spriteSets[set], new int[]{0, 1}, 300);
            spriteGroups[set][4] = Animation3.create(spriteSets[set], new int[]{0}, 300);
         }
      }

   }

   /**
    * Example: with lastSeenTime 1000, this is true at elapsed 2999 and false from 3000.
    */
   private final boolean isRecentlyHit() {
      // lastSeenTime starts at -2000, so at map.elapsed = 0 the difference is exactly 2000 and this
      // is false.
      return this.map.elapsed - this.lastSeenTime < 2000;
   }

   /**
    * Breadth-first search, at cost 1 per step, from the tower's tile through cells canEnter
    * accepts that lack flag -1. It stops at the first such cell that is not solid and returns the
    * first step toward it, or -1 when none is reachable. nextDirection uses it to leave a solid
    * tile.
    */
   private int findPathToPlayer() {
      short[][] dist = this.map.dist;

      for(int col = 0; col < dist.length; ++col) {
         for(int row = 0; row < dist[col].length; ++row) {
            dist[col][row] = 32767;
         }
      }

      byte[][] dirGrid = this.map.dirGrid;

      for(int col = 0; col < dirGrid.length; ++col) {
         for(int row = 0; row < dirGrid[col].length; ++row) {
            dirGrid[col][row] = -1;
         }
      }

      boolean[][] solid = this.map.solid;
      LongHeap heap = this.map.openHeap;
      heap.size = 0;
      heap.add(packNode((short)this.tileX, (short)this.tileY, 0, 0));
      dist[this.tileX][this.tileY] = 0;

      while(heap.size > 0) {
         long node = heap.poll();
         short nodeX = unpackX(node);
         short nodeY = unpackY(node);
         int weight = unpackStep(node);
         int depth = unpackCost(node);

         for(byte dir = 0; dir < 4; ++dir) {
            int nextX = getNextX(nodeX, nodeY, dir);
            int nextY = getNextY(nodeX, nodeY, dir);
            // The not-solid test comes after canEnter, so the exit cell itself must also be
            // enterable.
            if(nextX >= 0 && nextY >= 0 && nextX < this.map.getWidth() && nextY < this.map.getHeight() && dist[nextX][nextY] == 32767 && !this.map.hasFlag(nextX, nextY, -1) && this.canEnter(nextX, nextY)) {
               // stop at the first reachable cell that is not solid
               if(!solid[nextX][nextY]) {
                  dirGrid[nextX][nextY] = dir;
                  int back = -1;

                  while(nextX != this.tileX || nextY != this.tileY) {
                     back = (dirGrid[nextX][nextY] + 2) % 4;
                     int prevX = getNextX(nextX, nextY, back);
                     nextY = getNextY(nextX, nextY, back);
                     nextX = prevX;
                  }

                  back += 2;
                  return back % 4;
               }

               heap.add(packNode((short)nextX, (short)nextY, weight + 1, depth + 1));
               dirGrid[nextX][nextY] = dir;
               dist[nextX][nextY] = (short)(weight + 1);
            }
         }
      }

      return -1;
   }

   /**
    * Searches toward targetX2/targetY2 while remembering the reached cell with the smallest
    * Manhattan distance to it. It returns the first step of the route to the target, or of the
    * route to that closest cell when the target is unreachable.
    */
   private int findPathToGoal() {
      short[][] dist = this.map.dist;

      for(int col = 0; col < dist.length; ++col) {
         for(int row = 0; row < dist[col].length; ++row) {
            dist[col][row] = 32767;
         }
      }

      byte[][] dirGrid = this.map.dirGrid;

      for(int col = 0; col < dirGrid.length; ++col) {
         for(int row = 0; row < dirGrid[col].length; ++row) {
            dirGrid[col][row] = -1;
         }
      }

      LongHeap heap = this.map.openHeap;
      heap.size = 0;
      heap.add(packNode((short)this.tileX, (short)this.tileY, 0, 0));
      dist[this.tileX][this.tileY] = 0;
      int bestX = this.tileX;
      int bestY = this.tileY;
      // The tower's own tile is the starting best, so a reached cell is taken only if it is
      // strictly closer to the target.
      int bestDistance = Math.abs(this.tileX - this.targetX2) + Math.abs(this.tileY - this.targetY2);

      while(heap.size > 0) {
         long node = heap.poll();
         short nodeX = unpackX(node);
         short nodeY = unpackY(node);
         int weight = unpackStep(node);

         for(byte dir = 0; dir < 4; ++dir) {
            int nextX = getNextX(nodeX, nodeY, dir);
            int nextY = getNextY(nodeX, nodeY, dir);
            // Cells carrying this actor's order flag are allowed only while pursuing, so a
            // pursuing tower can cross cells its normal rules refuse.
            if(nextX >= 0 && nextY >= 0 && nextX < this.map.getWidth() && nextY < this.map.getHeight() && dist[nextX][nextY] == 32767 && !this.map.hasFlag(nextX, nextY, -1) && (this.canEnter(nextX, nextY) || this.pursuing && this.map.hasFlag(nextX, nextY, this.order))) {
               // Depth is always stored as 0 here, since this search has no depth limit.
               heap.add(packNode((short)nextX, (short)nextY, weight + 1, 0));
               dirGrid[nextX][nextY] = dir;
               dist[nextX][nextY] = (short)(weight + 1);
               int distance = Math.abs(nextX - this.targetX2) + Math.abs(nextY - this.targetY2);
               if(distance < bestDistance) {
                  bestDistance = distance;
                  bestY = nextY;
                  bestX = nextX;
               }

               if(nextX == this.targetX2 && nextY == this.targetY2) {
                  int back = -1;

                  while(nextX != this.tileX || nextY != this.tileY) {
                     back = (dirGrid[nextX][nextY] + 2) % 4;
                     int prevX = getNextX(nextX, nextY, back);
                     nextY = getNextY(nextX, nextY, back);
                     nextX = prevX;
                  }

                  back += 2;
                  return back % 4;
               }
            }
         }
      }

      // target not reached: head for the reachable cell closest to it
      int back = -1;

      while(bestX != this.tileX || bestY != this.tileY) {
         // A cell without a recorded arrival direction cannot be traced back, so the method gives
         // up instead of indexing with -1.
         if(-1 == dirGrid[bestX][bestY]) {
            return -1;
         }

         back = (dirGrid[bestX][bestY] + 2) % 4;
         int prevX = getNextX(bestX, bestY, back);
         bestY = getNextY(bestX, bestY, back);
         bestX = prevX;
      }

      back += 2;
      return back % 4;
   }

   /**
    * Kinds 2, 5, 8, 11 and 12 add to the map's blockerCount in onUpdate and subtract from it in
    * onActivate; when the count reaches 0, every order 2 actor is killed.
    */
   private boolean isSplashKind() {
      return this.kind == 2 || this.kind == 5 || this.kind == 8 || this.kind == 11 || this.kind == 12;
   }

   @Override
   public int nextDirection() {
      // The static target is shared, so every following tower re-anchors its leash on the same
      // walker each step.
      if(target != null && this.followsTarget) {
         this.targetX2 = target.tileX;
         this.targetY2 = target.tileY;
      }

      if(this.isSpecialKind()) {
         // Arriving on the current waypoint, unless it is the last, moves to the next waypoint and
         // drops the cached path so a new one is built below.
         if(this.pathIndex < this.pathCoords[0].length - 1 && this.tileX == this.pathCoords[0][this.pathIndex] && this.tileY == this.pathCoords[1][this.pathIndex]) {
            ++this.pathIndex;
            this.pathStack = null;
         }

         // Unlimited sight and range mean findPathDirections never rejects the waypoint for
         // distance and never charges the depth penalty.
         this.sightRange = Integer.MAX_VALUE;
         this.range = Integer.MAX_VALUE;
         if(this.pathStack == null) {
            this.pathStack = new Vector();
            this.findPathDirections(this.pathCoords[0][this.pathIndex], this.pathCoords[1][this.pathIndex], this.pathStack);
            int direction = this.pathStack.isEmpty() ? -1 : ((Integer)this.pathStack.elementAt(this.pathStack.size() - 1)).intValue();
            this.homeX = this.tileX;
            this.homeY = this.tileY;
            return direction;
         } else {
            if(this.pathStack.size() > 0) {
               // A tile change means the previous step was taken, so it is popped. Example: a
               // stack of [2, 1, 1] returns 1, then after one move [2, 1] returns 1, and finally
               // [2] returns 2.
               if(this.homeX != this.tileX || this.homeY != this.tileY) {
                  this.pathStack.removeElementAt(this.pathStack.size() - 1);
                  this.homeX = this.tileX;
                  this.homeY = this.tileY;
               }

               if(this.pathStack.size() > 0) {
                  return ((Integer)this.pathStack.elementAt(this.pathStack.size() - 1)).intValue();
               }
            }

            // Once the stack is empty, -1 is returned until a waypoint arrival clears pathStack.
            return -1;
         }
      } else {
         if(this.isInRange(this.tileX, this.tileY)) {
            this.pursuing = false;
         }

         // Clears the search flag and boosted slot left over from a successful search in the
         // previous step.
         if(this.inRange) {
            this.inRange = false;
         }

         if(this.boosted && this.blocking) {
            this.blocking = false;
            --activeCount;
         }

         int direction;
         // Standing on a solid tile with ammo starts a 2000 ms recently-hit window, which disables
         // the sight-based branches below.
         if(this.map.solid[this.tileX][this.tileY] && this.ammo > 0) {
            this.map.resetPathGrid();
            this.lastSeenTime = this.map.elapsed;
         }

         // A bomb is considered only when the tower has a blast radius, no live bomb, no active
         // stun, a non-solid tile and no recent hit.
         if(this.blastRadius > 0 && (this.effect == null || this.effect.exploded) && this.stunUntil <= this.map.elapsed && !this.map.solid[this.tileX][this.tileY] && !this.isRecentlyHit()) {
            int cell = this.tileX + 1;

            // look along the four straight lines for a cell with flag 1
            boolean flagInLine;
            // Each of the four scans checks at most min(blastRadius, 2) cells and stops at the
            // first cell whose type is not 0. With blastRadius 1, only the four neighbours are
            // checked.
            for(flagInLine = false; cell < this.map.getWidth() && cell <= this.tileX + this.blastRadius && cell <= this.tileX + 2 && this.map.cellType(cell, this.tileY) == 0; ++cell) {
               if(this.map.hasFlag(cell, this.tileY, 1)) {
                  flagInLine = true;
               }
            }

            for(cell = this.tileX - 1; cell >= 0 && cell >= this.tileX - this.blastRadius && cell >= this.tileX - 2 && this.map.cellType(cell, this.tileY) == 0; --cell) {
               if(this.map.hasFlag(cell, this.tileY, 1)) {
                  flagInLine = true;
               }
            }

            for(cell = this.tileY + 1; cell < this.map.getHeight() && cell <= this.tileY + this.blastRadius && cell <= this.tileY + 2 && this.map.cellType(this.tileX, cell) == 0; ++cell) {
               if(this.map.hasFlag(this.tileX, cell, 1)) {
                  flagInLine = true;
               }
            }

            for(cell = this.tileY - 1; cell >= 0 && cell >= this.tileY - this.blastRadius && cell >= this.tileY - 2 && this.map.cellType(this.tileX, cell) == 0; --cell) {
               if(this.map.hasFlag(this.tileX, cell, 1)) {
                  flagInLine = true;
               }
            }

            if(flagInLine) {
               this.effect = new Bomb(this.map, this.tileX, this.tileY, 50, GameMap.bombType, this.blastRadius, this, 6);
               this.map.addActor(1, this.effect);
            }
         }

         // Armed branch: chase the player within sight, fall back to the anchor when out of range,
         // and bomb an obstacle that blocks the first step.
         if(this.sightRange > 0 && this.ammo > 0 && !this.isRecentlyHit()) {
            this.map.resetPathGrid();
            if(this.map.solid[this.tileX][this.tileY]) {
               return this.findPathToPlayer();
            }

            direction = this.findPathDirections(this.map.player.tileX, this.map.player.tileY, this.pathStack);
            // No route to the player and outside the leash: switch to pursuing and head back
            // toward the anchor.
            if(direction == -1 && !this.isInRange(this.tileX, this.tileY)) {
               this.pursuing = true;
               return this.findPathToGoal();
            }

            int nextX = this.getNextX(this.tileX, this.tileY, direction);
            int nextY = this.getNextY(this.tileX, this.tileY, direction);
            // The first step leads onto a cell whose type is not 0, so a bomb is placed and the
            // tower escapes with findPathToPlayer.
            if(this.map.cellType(nextX, nextY) != 0 && this.blastRadius > 0 && (this.effect == null || this.effect.exploded)) {
               this.effect = new Bomb(this.map, this.tileX, this.tileY, 50, GameMap.bombType, this.blastRadius, this, 6);
               this.map.addActor(1, this.effect);
               this.map.resetPathGrid();
               return this.findPathToPlayer();
            }

            if(direction != -1) {
               return direction;
            }
         }

         // Unarmed branch: the same pattern, but the target is the map's goal cell when
         // useAltTarget is set.
         if(this.sightRange > 0 && this.ammo == 0 && !this.isRecentlyHit()) {
            if(this.effect != null && !this.effect.exploded) {
               this.map.resetPathGrid();
               if(this.map.solid[this.tileX][this.tileY]) {
                  return this.findPathToPlayer();
               }
            }

            if(this.useAltTarget) {
               direction = this.findPathDirections(this.map.goalX, this.map.goalY, this.pathStack);
            } else {
               direction = this.findPathDirections(this.map.player.tileX, this.map.player.tileY, this.pathStack);
            }

            // findPathDirections can return a step onto the goal cell itself; in goal mode that
            // step is refused when canEnter rejects it.
            if(this.useAltTarget && !this.canEnter(this.getNextX(this.tileX, this.tileY, direction), this.getNextY(this.tileX, this.tileY, direction))) {
               direction = -1;
            }

            if(direction == -1 && !this.isInRange(this.tileX, this.tileY)) {
               this.pursuing = true;
               return this.findPathToGoal();
            }

            int nextX = this.getNextX(this.tileX, this.tileY, direction);
            int nextY = this.getNextY(this.tileX, this.tileY, direction);
            if(this.map.cellType(nextX, nextY) != 0 && this.blastRadius > 0 && (this.effect == null || this.effect.exploded)) {
               this.effect = new Bomb(this.map, this.tileX, this.tileY, 50, GameMap.bombType, this.blastRadius, this, 6);
               this.map.addActor(1, this.effect);
               this.map.resetPathGrid();
               return this.findPathToPlayer();
            }

            if(direction != -1) {
               return direction;
            }
         }

         // A tower without sight but with a live bomb escapes only if it is standing on a solid
         // tile.
         if(this.sightRange == 0 && this.ammo > 0 && this.effect != null && !this.effect.exploded) {
            this.map.resetPathGrid();
            if(this.map.solid[this.tileX][this.tileY]) {
               return this.findPathToPlayer();
            }
         }

         if(this.isRecentlyHit() && this.map.solid[this.tileX][this.tileY]) {
            return this.findPathToPlayer();
         } else {
            // Outside the leash the tower first tries to return; if findPathToGoal finds nothing,
            // it falls through to wandering.
            if(!this.isInRange(this.tileX, this.tileY)) {
               this.pursuing = true;
               int towardsGoal = this.findPathToGoal();
               if(towardsGoal != -1) {
                  return towardsGoal;
               }
            }

            // Wall following: prefer turning to heading + 1, then rotate the other way (+3) until
            // the cell ahead can be entered, at most 4 times. Example: heading 2 with cells 3 and
            // 2 blocked ends at 1.
            int heading = this.dir;
            if(heading == -1) {
               heading = 2;
            }

            int turns = 0;
            if(this.canEnter(this.getNextX(this.tileX, this.tileY, (heading + 1) % 4), this.getNextY(this.tileX, this.tileY, (heading + 1) % 4))) {
               heading = (heading + 1) % 4;
            }

            // rotate until the cell ahead can be entered
            while(!this.canEnter(this.getNextX(this.tileX, this.tileY, heading), this.getNextY(this.tileX, this.tileY, heading)) && turns < 4) {
               heading = (heading + 3) % 4;
               ++turns;
            }

            if(turns < 4) {
               if(this.ammo > 0) {
                  this.map.resetPathGrid();

                  int tries = 0;
                  // Since && binds tighter, the loop also turns away from a solid cell when a
                  // random value in 0 to 3 is below ammo (about 1 in 4 at ammo 1, always at 4 or
                  // more), or always when the tower can bomb and stands on a solid tile.
                  while((!this.canEnter(this.getNextX(this.tileX, this.tileY, heading), this.getNextY(this.tileX, this.tileY, heading)) || this.isBlocked(this.getNextX(this.tileX, this.tileY, heading), this.getNextY(this.tileX, this.tileY, heading)) && (Math.abs(GameCanvas.random.nextInt()) % 4 < this.ammo || this.ammo > 0 && this.blastRadius > 0 && this.map.solid[this.tileX][this.tileY])) && tries < 4) {
                     heading = (heading + 3) % 4;
                     ++tries;
                  }

                  // All four headings were refused and the tower can bomb, so it stays put.
                  if(tries == 4 && this.blastRadius > 0) {
                     heading = -1;
                  }
               }

               return heading;
            } else {
               return -1;
            }
         }
      }
   }

   @Override
   public void draw(Graphics graphics) {
      if(this.isSpecialKind() && this.map.ambientMode == 7) {
         int time = (int)(System.currentTimeMillis() % 750);
         int halfWidth = this.map.viewWidth >> 1;
         // The rings shrink from halfWidth toward 0 over each 750 ms: time 375 gives 375 *
         // halfWidth / 750, half of halfWidth.
         int pulse = Math.abs(750 - time % 750) * halfWidth / 750;
         // Seven rings are drawn at the three listed resolutions and three otherwise; colors[6 -
         // ring] then uses the last three entries of colors.
         int rings = 7;
         int[] colors = new int[]{16719872, 15672576, 14626816, 13579520, 12533760, 11486464, 10440704};
         if(!Main.is1280x720 && !Main.is1024x600 && !Main.is800x480) {
            rings = 3;
         }

         for(int ring = 0; ring < rings; ++ring) {
            this.drawSelectionBox(graphics, pulse + ring, ring, colors[6 - ring]);
         }
      }

      super.draw(graphics);
      // health bar above the sprite
      int barX = Gfx.fromFixed(this.posX);
      // The bar is 4 pixels tall and sits just above the sprite's top edge, one sprite-width wide.
      int barY = Gfx.fromFixed(this.posY - this.getHeight()) - 4;
      int barWidth = Gfx.fromFixed(this.getWidth());
      graphics.setColor(0);
      graphics.fillRect(barX, barY, barWidth, 4);
      graphics.setColor(16711680);
      // The red fill is inset by 1 pixel and scaled by remaining life: barWidth 34 at half life
      // gives a 16 pixel fill.
      graphics.fillRect(barX + 1, barY + 1, (barWidth - 2) * this.lifeMs / this.lifeMsMax, 2);
   }

   @Override
   public boolean canEnter(int x, int y) {
      // After the Walker rules, cells carrying this actor's order flag are refused. Any other cell
      // is accepted during a search, while pursuing, or within range of the anchor. With range 5
      // and anchor (10, 10), cell (13, 12) at distance 5 passes and (14, 12) at distance 6 does
      // not.
      return !super.canEnter(x, y)?false:(this.map.hasFlag(x, y, this.order)?false:this.inRange || Math.abs(x - this.targetX2) + Math.abs(y - this.targetY2) <= this.range || this.pursuing);
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      if(this.isSplashKind()) {
         this.map.blockerCount++;
      }

   }

   @Override
   public void tick(int elapsed) {
      // Nothing happens once the player is dead, the map has no search heap or an exit state is
      // set.
      if((this.map != null && this.map.player != null) && this.map.player.lifeMs > 0 && this.map.openHeap != null && this.map.exitState == -1) {
         // Order 2 actors stay frozen until the map's deadline time has passed.
         if(this.order != 2 || this.map.deadline <= this.map.elapsed) {
            super.tick(elapsed);
         }

         // A special kind reaching the hero cell ends the level: the lose menu is shown, sounds
         // stop and an analytics event is sent.
         if(this.isSpecialKind() && this.tileX == this.map.heroCellX && this.tileY == this.map.heroCellY) {
            Game.loseMenu().show();
            Main.stopAllSounds();
            Main.pressKey(31, false);
            Game.trackEvent("000 Проигрыш, смерть на уровне", "/level" + Game.getLevel() + "_end/death");
         } else {
            // An order 3 actor touching flag 2, on its own tile or the tile ahead, explodes. It
            // deals delayMs damage to every order 2 actor on both tiles and then removes itself.
            if(this.order == 3 && (this.map.hasFlag(this.tileX, this.tileY, 2) || this.map.hasFlag(this.getNextX(this.tileX, this.tileY, this.dir), this.getNextY(this.tileX, this.tileY, this.dir), 2))) {
               SceneObject explosion = new SceneObject(this.posX, this.posY, -2, GameMap.explosionSprite.copy(), true);
               this.map.addActor(1, explosion);

               // Cell actor slots may be null and are skipped.
               for(int slot = 0; slot < this.map.cellActors[this.tileX][this.tileY].length; ++slot) {
                  if(this.map.cellActors[this.tileX][this.tileY][slot] != null && this.map.cellActors[this.tileX][this.tileY][slot].order == 2) {
                     ((Tower)this.map.cellActors[this.tileX][this.tileY][slot]).takeDamage(this.delayMs);
                  }
               }

               if(this.dir != -1) {
                  int nextX = this.getNextX(this.tileX, this.tileY, this.dir);
                  int nextY = this.getNextY(this.tileX, this.tileY, this.dir);

                  for(int slot = 0; slot < this.map.cellActors[nextX][nextY].length; ++slot) {
                     if(this.map.cellActors[nextX][nextY][slot] != null && this.map.cellActors[nextX][nextY][slot].order == 2) {
                        ((Tower)this.map.cellActors[nextX][nextY][slot]).takeDamage(this.delayMs);
                     }
                  }
               }

               this.markForRemoval();
            }

            // A clearsTile tower resets the health of the tile it is on to -1.
            if(this.map.getTileHealth(this.tileX, this.tileY) != -1 && this.clearsTile) {
               this.map.setTileHealth(this.tileX, this.tileY, (short)-1);
            }

         }
      }
   }

   /**
    * Has no bounds check, so x and y must lie inside the map.
    */
   public boolean isBlocked(int x, int y) {
      return this.map.solid[x][y];
   }

   @Override
   public void onActivate() {
      super.onActivate();
      // Balances the enemyCount increment made by the kind-based constructor.
      if(this.order == 2) {
         --this.map.enemyCount;
      }

      if(this.isSplashKind()) {
         --this.map.blockerCount;
         if(this.map.blockerCount == 0) {
            // suppressKill makes takeDamage skip combo, score-window and reward handling for the
            // mass kill, while the kind-specific death callbacks still run.
            this.map.suppressKill = true;

            // objects[1] is the head of a circular list, so iteration ends on returning to it.
            for(SceneObject actor = this.map.objects[1].next; actor != this.map.objects[1]; actor = actor.next) {
               if(actor.order == 2) {
                  ((Tower)actor).takeDamage(10000000);
               }
            }

            this.map.suppressKill = false;
         }
      }

      if(this.isSpecialKind() && this.map.phase == 2) {
         this.map.advancePhase();
      }

      // When the last enemy goes, phase 1 does nothing and phases 5 and 7 step through waves.
      // Example: in phase 5 with 3 waves, index 0 becomes 1 with a new waveStart, and index 2
      // advances the phase. Phase 7 never advances here. Every other phase advances at once.
      if(this.map.enemyCount == 0 && this.map.phase != 1) {
         if((this.map.phase != 5 || this.map.waveIndex == this.map.waves[0].length - 1) && this.map.phase != 7) {
            this.map.advancePhase();
         } else if((this.map.phase == 5 || this.map.phase == 7) && this.map.waveIndex < this.map.waves[0].length) {
            ++this.map.waveIndex;
            this.map.waveStart = this.map.elapsed;
         }
      }

   }

   public boolean isInRange(int x, int y) {
      // Uses Manhattan distance to the anchor, unlike the Chebyshev sight test in
      // findPathDirections.
      return Math.abs(x - this.targetX2) + Math.abs(y - this.targetY2) <= this.range;
   }

   @Override
   public void takeDamage(int damage) {
      if(this.lifeMs > 0) {
         // Only the life actually removed is scored: 10000000 damage to 300 remaining life adds
         // 300.
         Game.totalScore += Math.min(damage, this.lifeMs);
         super.takeDamage(damage);
         if(this.lifeMs <= 0) {
            if(!this.map.suppressKill) {
               if(this.order != 3) {
                  // Example: kills at 1000, 1300 and 1700 ms give streaks 1, 2 and 3, and set
                  // comboEnd to 1300.
                  if(this.map.elapsed - lastHitTime < 500) {
                     ++hitStreak;
                     if(hitStreak == 2) {
                        comboEnd = this.map.elapsed;
                     }
                  } else {
                     hitStreak = 1;
                  }

                  lastHitTime = this.map.elapsed;
                  // Only kills outside the room rectangle feed the 5000 ms points window.
                  if(this.tileX < this.map.roomX || this.tileX >= this.map.roomX + this.map.roomW || this.tileY < this.map.roomY || this.tileY >= this.map.roomY + this.map.roomH) {
                     if(this.map.elapsed - windowStart <= 5000) {
                        pointsEarned += 20;
                     } else {
                        pointsEarned = 20;
                        windowStart = this.map.elapsed;
                     }
                  }
               }

               if(this.rewardLevel > 0) {
                  this.map.spawnReward(this.posX, this.posY, this.rewardLevel);
               }
            }

            if(this.isSpecialKind()) {
               GameState.instance.onKill();
               // Sound 13 unlocks for a special kind killed near the latest special spawn, and
               // sound 15 for one killed within one tile of the hero cell.
               if(Math.abs(this.tileX - startX2) + Math.abs(this.tileY - startY2) <= 2) {
                  Sound.unlock(13);
               }

               if(Math.abs(this.tileX - GameMap.current.heroCellX) + Math.abs(this.tileY - GameMap.current.heroCellY) <= 1) {
                  Sound.unlock(15);
               }
            } else if(this.blastRadius > 0) {
               GameState.instance.onStunKill();
            } else {
               GameState.instance.onKillNormal();
            }

            Main.pressKey(24, false);
            // The death animation plays the kind's frames 4 down to 0 over 800 ms, and the corpse
            // is set to expire after 750 ms.
            SceneObject corpse = new SceneObject(this.posX, this.posY, 7, Animation3.create(GameMap.deathFrames[this.kind], new int[]{4, 3, 2, 1, 0}, 800));
            this.map.addActor(1, corpse);
            corpse.setExpire(750);
         } else {
            Main.repeatKey(22, false);
         }
      }

   }

   public boolean isSpecialKind() {
      // Kinds 13, 22, 23 and 24 follow pathCoords waypoints, which must be assigned before
      // nextDirection runs. They also draw the pulsing rings and end the level on reaching the
      // hero cell.
      return this.kind == 13 || this.kind == 22 || this.kind == 23 || this.kind == 24;
   }
}
