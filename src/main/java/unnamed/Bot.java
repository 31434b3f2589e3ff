package unnamed;

/**
 * The player (order 1). It walks while a direction key is held (heldDir), or toward a tapped cell
 * (targetX, targetY; targetX -1 means none), and pushes a bomb that stands in its way.
 */
public class Bot extends Walker {
	boolean shielded;
	boolean paused;
	Bot companion;
	boolean dead;
	int heldDir = -1;
	int targetX = -1;
	int targetY;

	public Bot(int x, int y) {
		super(GameMap.current, GameMap.speedTable[0], -1, x, y, 1, GameMap.playerSprite, true);
		setLifetime(30);
	}

	@Override
	public int nextDirection() {
		if (this.paused) {
			return -1;
		}
		int dir = this.heldDir;
		if (dir == -1 && this.targetX != -1) {
			int dx = this.targetX - this.tileX;
			int dy = this.targetY - this.tileY;
			// the longer axis first, then the other; stop when there or when both are closed
			int along = dx > 0 ? 1 : 3;
			int across = dy > 0 ? 2 : 0;
			if (Math.abs(dy) > Math.abs(dx)) {
				along = across;
				across = dx > 0 ? 1 : 3;
			}
			if (dx == 0 && dy == 0) {
				this.targetX = -1;
			} else if (pushOrEnter(along)) {
				dir = along;
			} else if ((across % 2 == 1 ? dx : dy) != 0 && pushOrEnter(across)) {
				dir = across;
			} else {
				this.targetX = -1;
			}
			return dir;
		}
		if (dir != -1) {
			pushOrEnter(dir);
		}
		return dir;
	}

	// A bomb on the next cell is pushed that way; true when the cell can be entered or held a bomb.
	private boolean pushOrEnter(int dir) {
		int x = getNextX(this.tileX, this.tileY, dir);
		int y = getNextY(this.tileX, this.tileY, dir);
		if (this.map.hasFlag(x, y, -1)) {
			for (int i = 0; i < this.map.cellActors[x][y].length; i++) {
				if (this.map.cellActors[x][y][i] instanceof Bomb) {
					((Bomb) this.map.cellActors[x][y][i]).turnTo(dir);
				}
			}
			return true;
		}
		return canEnter(x, y);
	}

	/**
	 * A bomb of damage 20000, a 2000 ms fuse and range 2 on the player's cell, one per cell.
	 */
	void dropBomb() {
		if (!this.paused && !this.map.hasFlag(this.tileX, this.tileY, -1)) {
			this.map.addActor(1, new Bomb(this.map, this.tileX, this.tileY, 20, 2000, 2, this));
		}
	}

	@Override
	public void onActivate() {
		super.onActivate();
		this.dead = true;
		if (this.map.exitState == -1) {
			Game.loseMenu().show();
			Main.stopAllSounds();
			Main.pressKey(31, false);
		}
	}
}
