/*
 * Moves a map object one tile at a time in four directions. speed adds to moveProgress every tick,
 * and each 4096 units moves it one tile, re-registering it with GameMap when onMap. Each step then
 * applies ground effects (damage, slowing, stun) and asks nextDirection for the next heading.
 * Directions are 0 up (y-1), 1 right, 2 down, 3 left and -1 standing. The base nextDirection
 * always returns -1, so movement needs a subclass that overrides it.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;

public class Walker extends SceneObject {
	/**
	 * Two shared animations drawn beneath the walker's own sprite; a single-part sprite picks one
	 * by its frame index.
	 */
	static Animation3[] frames = new Animation3[] {
			Animation3.get(106),
			Animation3.get(105) };

	GameMap map;
	int dir;
	int tileX;
	int tileY;
	protected boolean onMap;
	int speed;
	/**
	 * World time until which tick only runs the base tick.
	 */
	int stunUntil;
	int lifeMsMax;
	/**
	 * Remaining life; takeDamage lowers it even when timed is false.
	 */
	int lifeMs;
	int level;
	/**
	 * Progress toward the next tile, in units where 4096 is one whole tile.
	 */
	int moveProgress;
	boolean dirty;
	boolean fliesOver;
	boolean timed;
	/**
	 * Last direction that was not -1; updateTarget uses it to pick the standing frame.
	 */
	int lastDir = -1;
	/**
	 * Indexed by direction plus one, so slot 0 is the standing animation and slots 1 to 4 match
	 * directions 0 to 3.
	 */
	Animation3[] dirFrames = new Animation3[5];
	private boolean wasStunned = false;

	/**
	 * When onMap, registers with the map at the start tile after the position is computed.
	 */
	public Walker(GameMap game, int moveDelayMs, int dir, int tileX, int tileY, int posX, Animation3 animFront, Animation3 animBack,
			Animation3 animLeft, Animation3 animRight, Animation3 animIdle, boolean onMap) {
		super(0, 0, posX, animIdle.copy());
		this.map = game;
		setDelay(moveDelayMs);
		this.dir = dir;
		this.tileX = tileX;
		this.tileY = tileY;
		this.onMap = onMap;
		this.dirFrames[4] = animFront.copy();
		this.dirFrames[1] = animBack.copy();
		this.dirFrames[2] = animLeft.copy();
		this.dirFrames[3] = animRight.copy();
		this.dirFrames[0] = animIdle.copy();
		updatePosition();
		if (onMap) {
			game.placeWalker(tileX, tileY, this);
		}
	}

	public Walker(GameMap game, int moveDelayMs, int dir, int tileX, int tileY, int posX, Animation3 animation, boolean onMap) {
		super(0, 0, posX, animation.copy());
		this.map = game;
		// Delay per tile becomes units per second: 500 ms gives 8192, i.e. 4096 units in 500 ms; a
		// delay of 0 throws an ArithmeticException.
		this.speed = 4096000 / moveDelayMs;
		this.dir = dir;
		this.tileX = tileX;
		this.tileY = tileY;
		this.onMap = onMap;
		// All five slots hold the same single copy.
		this.dirFrames[2] = (this.dirFrames[0] = this.dirFrames[1] = this.dirFrames[3] = this.dirFrames[4] = animation.copy());
		updatePosition();
		if (onMap) {
			game.placeWalker(tileX, tileY, this);
		}
	}

	/**
	 * A blocked tile or -1 makes the walker stand and show its standing frame; otherwise the
	 * destination tile is claimed on the map before the walker moves.
	 */
	private void turnTo(int dir) {
		if (dir == -1 || !canEnter(getNextX(this.tileX, this.tileY, dir), getNextY(this.tileX, this.tileY, dir))) {
			this.dir = -1;
		} else {
			this.dir = dir;
			if (this.onMap) {
				map.placeWalker(getNextX(this.tileX, this.tileY, this.dir),
						getNextY(this.tileX, this.tileY, this.dir), this);
			}
			setSprite(this.dirFrames[this.dir + 1]);
		}
		if (this.dir != -1) {
			setSprite(this.dirFrames[this.dir + 1]);
			this.lastDir = this.dir;
		} else {
			updateTarget();
		}
	}

	public static int getNextX(int tileX, int tileY, int dir) {
		if (dir != 0 && dir != 2 && dir != -1) {
			if (dir == 3) {
				return tileX - 1;
			}
			return tileX + 1;
		}
		return tileX;
	}

	public static int getNextY(int tileX, int tileY, int dir) {
		if (dir != 3 && dir != 1 && dir != -1) {
			if (dir == 0) {
				return tileY - 1;
			}
			return tileY + 1;
		}
		return tileY;
	}

	public int nextDirection() {
		return -1;
	}

	@Override
	public void draw(Graphics graphics) {
		Animation3 frames = Walker.frames[0];
		if (this.animation.partCount() == 1) {
			// Example: frame index 3 with two shared animations picks index 1.
			frames = Walker.frames[this.animation.frameIndex() % Walker.frames.length];
		}
		GameCanvas.pushClip(graphics);
		// When the row below the current or next tile has a cell type or tile health, drawing is
		// clipped to the walker's row, or both rows during vertical movement.
		if (this.tileY + 1 < map.getHeight() && (map.cellType(this.tileX, this.tileY + 1) != 0 || map.cellType(getNextX(this.tileX, this.tileY, this.dir), getNextY(this.tileX, this.tileY, this.dir) + 1) != 0
				|| map.getTileHealth(this.tileX, this.tileY + 1) != -1
				|| map.getTileHealth(getNextX(this.tileX, this.tileY, this.dir), getNextY(this.tileX, this.tileY, this.dir) + 1) != -1)) {
			if (getNextY(this.tileX, this.tileY, this.dir) != this.tileY) {
				graphics.clipRect(Gfx.fromFixed(this.posX), Math.min(this.tileY, getNextY(this.tileX, this.tileY, this.dir)) * Gfx.scale, map.mapTop(), Gfx.scale * 2);
			} else {
				graphics.clipRect(Gfx.fromFixed(this.posX), this.tileY * Gfx.scale, map.mapTop(), Gfx.scale);
			}
		}
		if (this.moveDuration == 0) {
			frames.draw(graphics, Gfx.fromFixed(this.posX + getWidth() / 2), Gfx.fromFixed(this.posY), 3);
		}
		// The clip is popped before the base draw, so only the shared animation is clipped.
		GameCanvas.popClip(graphics);
		super.draw(graphics);
	}

	void drawSelectionBox(Graphics canvas, int halfSize, int lineLength, int color) {
		// The box is centered half a tile right of posX and half a tile above posY.
		int left = Gfx.fromFixed(this.posX) + (Gfx.scale >> 1) - halfSize;
		int right = Gfx.fromFixed(this.posX) + (Gfx.scale >> 1) + halfSize;
		int top = Gfx.fromFixed(this.posY) - (Gfx.scale >> 1) - halfSize;
		int bottom = Gfx.fromFixed(this.posY) - (Gfx.scale >> 1) + halfSize;
		// Example: halfSize 20 and lineLength 4 give corner arms 14 pixels long.
		int armLength = (halfSize >> 1) + lineLength;
		canvas.setColor(color);
		canvas.drawLine(left, top, left + armLength, top);
		canvas.drawLine(left, top, left, top + armLength);
		canvas.drawLine(right - armLength, top, right, top);
		canvas.drawLine(right, top, right, top + armLength);
		canvas.drawLine(left, bottom, left + armLength, bottom);
		canvas.drawLine(left, bottom - armLength, left, bottom);
		canvas.drawLine(right - armLength, bottom, right, bottom);
		canvas.drawLine(right, bottom - armLength, right, bottom);
	}

	public void handleEvent(Bomb effect) {
	}

	public boolean canEnter(int tileX, int tileY) {
		// Out-of-bounds tiles and tiles with flag -1 are refused; a free cell type 0 is always
		// enterable, others only for fliers when the kind is not 6.
		if (tileX >= 0 && tileY >= 0 && tileX < map.getWidth() && tileY < map.getHeight() && !map.hasFlag(tileX, tileY, -1)) {
			int map = this.map.cellType(tileX, tileY);
			if (map == 0 || (this.fliesOver && map < GameMap.tileKinds.length && GameMap.tileKinds[map] != 6)) {
				return true;
			}
		}
		return false;
	}

	public boolean overlaps(Walker walker) {
		// posY is the bottom edge; the comparisons are strict, so boxes that only touch do not
		// overlap.
		return this.posX + getWidth() > walker.posX && walker.posX + walker.getWidth() > this.posX && this.posY - getHeight() < walker.posY && walker.posY - walker.getHeight() < this.posY;
	}

	@Override
	public void tick(int deltaMs) {
		super.tick(deltaMs);
		if (timed && this.lifeMs <= 0) {
			return;
		}
		if (this.world.elapsed < this.stunUntil) {
			// A stunned tower refreshes its direction each time elapsed crosses a 500 ms boundary,
			// such as 1490 to 1510.
			if (this instanceof Tower && this.world.elapsed / 500 != (this.world.elapsed - deltaMs) / 500) {
				this.lastDir = nextDirection();
				updateTarget();
			}
			wasStunned = true;
			return;
		}
		if (this.wasStunned) {
			wasStunned = false;
			// Called once, on the first tick after a stun ends.
			Main.pressKey(14, false);
		}
		if (this.dir == -1) {
			int newDir = nextDirection();
			if (newDir != -1) {
				turnTo(newDir);
				this.moveProgress = 0;
			}
		}
		int damage = 0;
		// Ground 2 overrides ground 1 when both are present on the current or next tile.
		if (this.map.getGround(this.tileX, this.tileY) == 1 || this.map.getGround(getNextX(this.tileX, this.tileY, this.dir), getNextY(this.tileX, this.tileY, this.dir)) == 1) {
			damage = GameMap.terrainDamage1;
		}
		if (this.map.getGround(this.tileX, this.tileY) == 2 || this.map.getGround(getNextX(this.tileX, this.tileY, this.dir), getNextY(this.tileX, this.tileY, this.dir)) == 2) {
			damage = GameMap.terrainDamage2;
		}
		if (damage > 0) {
			if (this instanceof Tower) {
				// Damage is per second scaled to the frame: 30 per second over 16 ms gives
				// 480/1000, which truncates to 0.
				takeDamage((damage * deltaMs) / 1000);
			} else if (this instanceof Bot && !((Bot) this).paused) {
				takeDamage((damage * deltaMs) / 1000);
			}
		}
		int effectiveSpeed = this.speed;
		if (this.order == 2 && map.slowsWalkers) {
			// The order, ground 6 and slow-flag factors multiply together; towers of kind 0 skip
			// the last two.
			effectiveSpeed /= 6;
		}
		if (this.map.getGround(this.tileX, this.tileY) == 6 || this.map.getGround(getNextX(this.tileX, this.tileY, this.dir), getNextY(this.tileX, this.tileY, this.dir)) == 6) {
			if (!(this instanceof Tower) || ((Tower) this).kind != 0) {
				effectiveSpeed = (effectiveSpeed * GameMap.speedPercent) / 100;
			}
		}
		if (GameMap.isSlowFlag(this.map.flagsAt(this.tileX, this.tileY))
				|| GameMap.isSlowFlag(this.map.flagsAt(getNextX(this.tileX, this.tileY, this.dir), getNextY(this.tileX, this.tileY, this.dir)))) {
			if (this.map.selectedWalker == this) {
				GameState.instance.showWarning = true;
			}
			if (!(this instanceof Tower) || ((Tower) this).kind != 0) {
				effectiveSpeed = (effectiveSpeed * 2) / 3;
			}
		}
		if (this.dir == -1) {
			return;
		}
		// 4096 units of progress move the walker by one tile
		this.moveProgress += (effectiveSpeed * deltaMs) / 1000;
		// The strict comparison leaves exactly 4096 for the next tick; a large delta can move
		// several tiles in one call.
		while (this.moveProgress > 4096) {
			this.moveProgress -= 4096;
			if (this.onMap) {
				// Removing before changing tiles and placing after keeps the map's record on the
				// new tile.
				this.map.removeWalker(this);
			}
			this.tileX = getNextX(this.tileX, this.tileY, this.dir);
			this.tileY = getNextY(this.tileX, this.tileY, this.dir);
			if (this.onMap) {
				this.map.placeWalker(this.tileX, this.tileY, this);
			}
			if (this.map.getGround(this.tileX, this.tileY) == 4 && (!(this instanceof Tower) || ((Tower) this).kind != 0)) {
				this.stunUntil = this.world.elapsed + GameMap.stunMsType4;
				// After turnTo(-1), dir is -1, so the sprite built next uses the first part of
				// idle slot 0, or the slot itself when it has no parts. Type 4 spares towers of kind
				// 0; type 5 stuns every walker.
				turnTo(-1);
				setSprite(Animation3.create(new Animation3[] { this.dirFrames[this.dir + 1].parts != null ? this.dirFrames[this.dir + 1].parts[0] : this.dirFrames[this.dir + 1] }, this.dirFrames[this.dir + 1].duration()));
				Main.pressKey(13, false);
				return;
			}
			if (this.map.getGround(this.tileX, this.tileY) == 5) {
				this.stunUntil = this.world.elapsed + GameMap.stunMsType5;
				turnTo(-1);
				setSprite(Animation3.create(new Animation3[] { this.dirFrames[this.dir + 1].parts != null ? this.dirFrames[this.dir + 1].parts[0] : this.dirFrames[this.dir + 1] }, this.dirFrames[this.dir + 1].duration()));
				Main.pressKey(13, false);
				return;
			}
			// Ground 3 keeps the current heading while the next tile is enterable; otherwise
			// nextDirection decides.
			if (this.map.getGround(this.tileX, this.tileY) == 3 && canEnter(getNextX(this.tileX, this.tileY, this.dir), getNextY(this.tileX, this.tileY, this.dir))) {
				turnTo(this.dir);
			} else {
				turnTo(nextDirection());
			}
		}
		// Recomputed after the loop so the fractional progress shows between tiles.
		updatePosition();
	}

	@Override
	public void onActivate() {
		// Removes the map's record of this walker when it is registered there.
		if (this.onMap) {
			this.map.removeWalker(this);
		}
	}

	public void takeDamage(int i) {
		// Life is not clamped, so it can go negative before removal.
		this.lifeMs -= i;
		if (this.lifeMs <= 0) {
			markForRemoval();
		}
	}

	public void setDelay(int moveDelayMs) {
		this.speed = 4096000 / moveDelayMs;
	}

	public void setLevel(int level) {
		this.level = level;
		// The level indexes GameMap.speedTable, which gives the delay per tile.
		setDelay(GameMap.speedTable[level]);
	}

	public void setLifetime(int seconds) {
		// Seconds become milliseconds, and timed makes tick stop once life reaches 0.
		this.lifeMsMax = seconds * 1000;
		this.lifeMs = this.lifeMsMax;
		this.timed = true;
	}

	protected void updateTarget() {
		if (this.dir == -1) {
			// Only when standing: uses the slot for lastDir (slot 0 if none yet) and takes its
			// first part when it has parts.
			if (this.dirFrames[Math.max(this.lastDir, -1) + 1].parts != null) {
				this.animation = this.dirFrames[Math.max(this.lastDir, -1) + 1].parts[0];
			} else {
				this.animation = this.dirFrames[Math.max(this.lastDir, -1) + 1];
			}
		}
	}

	/**
	 * Fixed point with 1024 per tile; posY is the tile's bottom edge minus 1. Tile (3, 5) heading
	 * right at progress 2048 gives posX 3584 and posY 6143.
	 */
	public void updatePosition() {
		int dx = getNextX(this.tileX, this.tileY, this.dir) - this.tileX;
		int dy = getNextY(this.tileX, this.tileY, this.dir) - this.tileY;
		int fraction = 1024;
		int baseY = this.tileY + 1 << 10;
		this.posX = this.tileX * fraction + (dx * fraction * this.moveProgress) / 4096;
		this.posY = baseY - 1 + (dy * fraction * this.moveProgress) / 4096;
	}
}
