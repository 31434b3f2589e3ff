package unnamed;

import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The level being played, read from /levels/<level>.txt. Grids are indexed [x][y]. Tile 0 is
 * empty, 1 a block, 2 a wall, 3 water (kind 6) and 1024 a block hiding a bomb; overlay -1 is
 * none, below 1000 it burns, from 1000 it slows; ground 0 to 6. Actors live in layer 1, the cloud
 * and the intros in layer 2.
 */
public class GameMap extends Gfx {
	public static final int LEVEL_COUNT = 5;
	static GameMap current;

	static int[] tileKinds = { 0, 1, 2, 6 };
	// move delay in ms per walker level: the player, light and heavy towers
	static int[] speedTable = { 250, 400, 600 };
	static int lightType = 1;
	static int heavyType = 2;
	static int bombType = 2500;
	static int spawnBombTime = 1500;
	static int[] bombTimes = { 150 };
	static int bombTimeIndex = 0;
	static int scoreBurn = 5;
	static int scoreSpecialTile = 50;
	static int scoreBlock = 10;
	static int scoreSpawner = 25;
	// life per second lost on ground 1 and 2
	static int terrainDamage1 = 2000;
	static int terrainDamage2 = 5000;
	static int speedPercent = 50;
	static int stunMsType4 = 2000;
	static int stunMsType5 = 3000;
	static int[] cloudTileIndex = { 12 };

	static AnimationData spriteSheet;
	static Animation3[] bombSprites;
	static Animation3[] specialSprites;
	static Animation3 explosionSprite;
	static Animation3 playerSprite;
	static AnimationData clock;
	static AnimationData[] deathFrames;
	static Image levelEndImage;
	static Animation3 frames;

	private int[][] tiles;
	private byte[][] ground;
	private short[][] health;
	boolean[][] protectedTiles;
	Walker[][][] cellActors;
	boolean[][] solid;
	short[][] dist;
	byte[][] dirGrid;
	LongHeap openHeap;

	Image[] tileImages;
	int theme;
	int mapPixelWidth;
	int cloudDuration;
	private int cloudStart = -1;

	Bot player;
	Walker selectedWalker;
	boolean slowsWalkers;
	boolean defending;
	int score;
	int[] counts = new int[24];
	int[] stats = new int[15];
	int sourceId;
	boolean trackKills = true;
	int viewX;
	int viewY;
	int goalX;
	int goalY;
	int heroCellX = -1;
	int heroCellY = -1;
	int focusCellX;
	int focusCellY;
	int waveDelay = 3;
	int enemyCount;
	int blockerCount;
	boolean suppressKill;
	int exitState = -1;
	int deadline;
	int ambientMode;
	int phase;
	/**
	 * One column per wave: rows are the tower kind, the count and the cell they appear near.
	 */
	int[][] waves;
	int waveIndex;
	int waveStart;
	private int spawnedWave = -1;
	int roomX;
	int roomY;
	int roomW;
	int roomH;
	int ticks;
	int maxTicks;
	private int spawnKind;
	private int spawnChance;

	static void init() {
		spriteSheet = new AnimationData(Animation3.loadImage(150), 8, 5);
		bombSprites = new Animation3[7];
		for (int i = 0; i < bombSprites.length; i++) {
			bombSprites[i] = Animation3.create(spriteSheet, new int[] { i, i + 7 }, 400);
			bombSprites[i].setLoop(true);
		}
		specialSprites = new Animation3[4];
		for (int i = 0; i < specialSprites.length; i++) {
			specialSprites[i] = Animation3.create(spriteSheet, new int[] { i, i + 7 }, 200);
			specialSprites[i].setLoop(true);
		}
		explosionSprite = Animation3.create(spriteSheet, new int[] { 14, 15, 16, 17 }, 400);
		playerSprite = Animation3.create(spriteSheet, new int[] { 18, 19 }, 400);
		playerSprite.setLoop(true);
		clock = new AnimationData(Animation3.loadImage(151), 3, 1);
		deathFrames = new AnimationData[26];
		AnimationData death = new AnimationData(Animation3.loadImage(152), 5, 1);
		for (int i = 0; i < deathFrames.length; i++) {
			deathFrames[i] = death;
		}
		levelEndImage = Animation3.loadImage(153);
		frames = Animation3.get(154);
	}

	public GameMap(int level) {
		super(3);
		current = this;
		Vector[] rows = { new Vector(), new Vector(), new Vector() };
		Vector waveList = new Vector();
		int[][] path = null;
		Walker goal = null;
		int section = -1;
		Vector lines = readLines("/levels/" + level + ".txt");
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			String[] w = line.trim().split(" +");
			if (line.startsWith("//") || line.trim().length() == 0) {
				continue;
			}
			int s = w[0].equals("tiles") ? 0 : w[0].equals("ground") ? 1 : w[0].equals("objects") ? 2 : -1;
			if (s != -1) {
				section = s;
			} else if (section != -1) {
				rows[section].addElement(line);
			} else if (w[0].equals("phase")) {
				phase = Integer.parseInt(w[1]);
			} else if (w[0].equals("defending")) {
				defending = true;
			} else if (w[0].equals("ambient")) {
				ambientMode = Integer.parseInt(w[1]);
			} else if (w[0].equals("timeLimit")) {
				LevelEndTrigger.timeLimit = Integer.parseInt(w[1]);
			} else if (w[0].equals("waveDelay")) {
				waveDelay = Integer.parseInt(w[1]);
			} else if (w[0].equals("wave")) {
				waveList.addElement(w);
			} else if (w[0].equals("cloud")) {
				cloudStart = Integer.parseInt(w[1]);
				cloudDuration = Integer.parseInt(w[2]);
			} else if (w[0].equals("spawner")) {
				spawnKind = Integer.parseInt(w[1]);
				spawnChance = Integer.parseInt(w[2]);
			} else if (w[0].equals("room")) {
				roomX = Integer.parseInt(w[1]);
				roomY = Integer.parseInt(w[2]);
				roomW = Integer.parseInt(w[3]);
				roomH = Integer.parseInt(w[4]);
			} else if (w[0].equals("path")) {
				// waypoints of the special tower; the last one is the cell it must not reach
				path = new int[2][(w.length - 1) / 2];
				for (int k = 0; k < path[0].length; k++) {
					path[0][k] = Integer.parseInt(w[1 + 2 * k]);
					path[1][k] = Integer.parseInt(w[2 + 2 * k]);
				}
				heroCellX = path[0][path[0].length - 1];
				heroCellY = path[1][path[1].length - 1];
			}
		}
		if (waveList.size() > 0) {
			waves = new int[4][waveList.size()];
			for (int i = 0; i < waveList.size(); i++) {
				String[] w = (String[]) waveList.elementAt(i);
				for (int k = 0; k < 4; k++) {
					waves[k][i] = Integer.parseInt(w[1 + k]);
				}
			}
		}

		int width = ((String) rows[0].elementAt(0)).length();
		int height = rows[0].size();
		tiles = new int[width][height];
		ground = new byte[width][height];
		health = new short[width][height];
		protectedTiles = new boolean[width][height];
		cellActors = new Walker[width][height][8];
		solid = new boolean[width][height];
		dist = new short[width][height];
		dirGrid = new byte[width][height];
		// each cell is queued at most once per search
		openHeap = new LongHeap(width * height + 1);
		mapPixelWidth = width * Gfx.scale;
		if (roomW == 0) {
			roomW = width;
			roomH = height;
		}
		tileImages = new Image[13];
		for (int i = 0; i < tileImages.length; i++) {
			tileImages[i] = Animation3.loadImage(155 + i);
		}

		for (int y = 0; y < height; y++) {
			String tileRow = (String) rows[0].elementAt(y);
			String groundRow = y < rows[1].size() ? (String) rows[1].elementAt(y) : "";
			for (int x = 0; x < width; x++) {
				char c = tileRow.charAt(x);
				tiles[x][y] = c == 'B' ? 1 : c == '#' ? 2 : c == '~' ? 3 : c == 'H' ? 1024 : 0;
				health[x][y] = (short) (c == '"' ? 1 : c == '%' ? 1000 : -1);
				char g = x < groundRow.length() ? groundRow.charAt(x) : '.';
				ground[x][y] = (byte) (g >= '1' && g <= '6' ? g - '0' : 0);
			}
		}

		for (int y = 0; y < rows[2].size(); y++) {
			String objectRow = (String) rows[2].elementAt(y);
			for (int x = 0; x < objectRow.length(); x++) {
				char c = objectRow.charAt(x);
				if (c == 'P') {
					player = new Bot(x, y);
					addActor(1, player);
				} else if (c >= 'a' && c <= 'd') {
					addActor(1, Tower.createByKind(c - 'a', x, y, true));
				} else if (c >= 'A' && c <= 'D') {
					addActor(1, Tower.createByKind(c - 'A', x, y, false));
				} else if (c == 'T') {
					Tower special = new Tower(this, 13, x, y, 20, 10, lightType, 0, 0, 0, false, 30, 5, false);
					special.pathCoords = path;
					addActor(1, special);
				} else if (c == 'S') {
					addActor(1, new Spawner(x, y, spawnKind, spawnChance));
				} else if (c == 'L') {
					addActor(1, goal = new LevelEndTrigger(x, y, 1));
					goalX = x;
					goalY = y;
				} else if (c == 'Z') {
					addActor(2, new ZoomIntro(x << 10, y + 1 << 10, Animation3.get(3)));
					maxTicks++;
				} else if (c >= '1' && c <= '3') {
					addActor(1, new Bomb(this, x, y, (byte) (c - '0'), 3000, null));
				}
			}
		}
		selectedWalker = player;
		// While defending, the enemies head for the trigger instead of the player.
		Tower.target = defending ? goal : player;
		// While the intros fly, the player waits and the enemies stay frozen.
		if (maxTicks > 0) {
			deadline = Integer.MAX_VALUE;
			player.paused = true;
		}
	}

	private static Vector readLines(String path) {
		Vector lines = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(com.jalrorel.sdk.android.Resources.getResourceAsStream(path), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.addElement(line);
			}
			reader.close();
		} catch (IOException e) {
			GameCanvas.printError(e);
		}
		return lines;
	}

	public int getWidth() {
		return tiles.length;
	}

	public int getHeight() {
		return tiles[0].length;
	}

	private boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length;
	}

	/**
	 * Cells outside the map read as empty ground with no overlay.
	 */
	public int cellType(int x, int y) {
		return inside(x, y) ? tiles[x][y] : 0;
	}

	public void setTile(int x, int y, int id) {
		tiles[x][y] = id;
	}

	public int getTileHealth(int x, int y) {
		return inside(x, y) ? health[x][y] : -1;
	}

	public void setTileHealth(int x, int y, short value) {
		health[x][y] = value;
	}

	public int getGround(int x, int y) {
		return inside(x, y) ? ground[x][y] : 0;
	}

	public void setGround(int x, int y, byte value) {
		ground[x][y] = value;
	}

	int flagsAt(int x, int y) {
		return getTileHealth(x, y);
	}

	static boolean isSlowFlag(int flags) {
		return flags >= 1000;
	}

	static boolean isDestructible(int tile) {
		return tile == 1 || tile >= 1024 && tile <= 1027;
	}

	static boolean isWalkable(int tile) {
		return tile == 0 || isDestructible(tile);
	}

	/**
	 * The width of the clip that Walker draws its shadow in: the map's width in pixels.
	 */
	int mapTop() {
		return mapPixelWidth;
	}

	public boolean hasFlag(int x, int y, int order) {
		if (!inside(x, y)) {
			return false;
		}
		for (int i = 0; i < cellActors[x][y].length; i++) {
			if (cellActors[x][y][i] != null && cellActors[x][y][i].order == order) {
				return true;
			}
		}
		return false;
	}

	public void placeWalker(int x, int y, Walker walker) {
		Walker[] slots = cellActors[x][y];
		int free = -1;
		for (int i = slots.length - 1; i >= 0; i--) {
			if (slots[i] == walker) {
				return;
			}
			if (slots[i] == null) {
				free = i;
			}
		}
		if (free != -1) {
			slots[free] = walker;
		}
	}

	public void removeWalker(Walker walker) {
		for (int x = 0; x < cellActors.length; x++) {
			for (int y = 0; y < cellActors[x].length; y++) {
				for (int i = 0; i < cellActors[x][y].length; i++) {
					if (cellActors[x][y][i] == walker) {
						cellActors[x][y][i] = null;
					}
				}
			}
		}
	}

	/**
	 * Marks as solid every cell that a bomb still to go off will reach: its own cell and its arms
	 * out to range, up to the first tile that stops a blast.
	 */
	public void resetPathGrid() {
		for (int x = 0; x < solid.length; x++) {
			for (int y = 0; y < solid[x].length; y++) {
				solid[x][y] = false;
			}
		}
		for (SceneObject o = objects[1].next; o != objects[1]; o = o.next) {
			if (o instanceof Bomb && !((Bomb) o).exploded) {
				Bomb bomb = (Bomb) o;
				solid[bomb.tileX][bomb.tileY] = true;
				for (int dir = 0; dir < 4; dir++) {
					int x = bomb.tileX;
					int y = bomb.tileY;
					for (int i = 0; i < bomb.range; i++) {
						x = Walker.getNextX(x, y, dir);
						y = Walker.getNextY(x, y, dir);
						int tile = cellType(x, y);
						if (!inside(x, y) || tile != 0 && (tile >= tileKinds.length || tileKinds[tile] != 6)) {
							break;
						}
						solid[x][y] = true;
					}
				}
			}
		}
	}

	/**
	 * The level's goal is reached: it is won.
	 */
	public void advancePhase() {
		if (exitState != -1) {
			return;
		}
		exitState = 1;
		Game.winMenu(true).show();
		Main.stopAllSounds();
		Main.pressKey(30, false);
	}

	/**
	 * The last intro has reached the HUD: play starts.
	 */
	public void end() {
		deadline = elapsed;
		player.paused = false;
	}

	/**
	 * x and y are a fixed-point position; a weak unit of kind appears on that cell.
	 */
	void spawn(int x, int y, int kind) {
		addActor(1, Tower.createByKind(kind, x >> 10, y >> 10, true));
	}

	void spawnReward(int x, int y, int rewardLevel) {
		score += rewardLevel;
		GameState.instance.updateScore();
	}

	@Override
	public void update(int time) {
		// one id per frame, so blasts of the same frame play one cycle sound
		sourceId++;
		super.update(time);
		if (waves != null && waveIndex < waves[0].length && spawnedWave < waveIndex && elapsed >= waveStart + waveDelay * 1000) {
			spawnedWave = waveIndex;
			focusCellX = player.tileX;
			focusCellY = player.tileY;
			for (int i = 0; i < waves[1][waveIndex]; i++) {
				int[] cell = Tower.findFreeCellNear(waves[2][waveIndex], waves[3][waveIndex], 2, true);
				if (cell != null) {
					addActor(1, Tower.createByKind(waves[0][waveIndex], cell[0], cell[1], false));
				}
			}
		}
		if (cloudStart != -1 && elapsed >= cloudStart) {
			cloudStart = -1;
			addActor(2, new Cloud(0));
		}
	}

	@Override
	public void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, viewWidth, viewHeight);
		int left = (viewWidth - mapPixelWidth) / 2;
		int top = (viewHeight - getHeight() * Gfx.scale) / 2;
		g.translate(left, top);
		for (int x = 0; x < getWidth(); x++) {
			for (int y = 0; y < getHeight(); y++) {
				int px = x * Gfx.scale;
				int py = y * Gfx.scale;
				g.drawImage(tileImages[ground[x][y]], px, py, 20);
				if (tiles[x][y] != 0) {
					g.drawImage(tileImages[tiles[x][y] == 2 ? 8 : tiles[x][y] == 3 ? 9 : 7], px, py, 20);
				}
				if (health[x][y] != -1) {
					g.drawImage(tileImages[health[x][y] < 1000 ? 10 : 11], px, py, 20);
				}
			}
		}
		super.draw(g);
		g.translate(-left, -top);
		frames.draw(g, 0, 0, 20);
		Main.fontDefault.drawString(g, String.valueOf(score), 6, 6, 20);
		if (maxTicks > 0) {
			Animation3 icon = Animation3.get(3);
			icon.draw(g, frames.getWidth() + 5, 0, 20);
			Main.fontDefault.drawString(g, ticks + "/" + maxTicks, frames.getWidth() + 10 + icon.getWidth(), 6, 20);
		}
	}

	// the keys as GameCanvas.mapKeyCode gives them: d-pad or 2/6/8/4 to a direction
	private static int keyDirection(int code) {
		return code == 2 || code == 7 ? 0 : code == 3 || code == 11 ? 1 : code == 4 || code == 13 ? 2 : code == 1 || code == 9 ? 3 : -1;
	}

	@Override
	public void onKey(int keyCode) {
		int code = GameCanvas.mapKeyCode(keyCode);
		if (code == 19 || code == 10) {
			player.dropBomb();
		} else if (keyDirection(code) != -1) {
			// a press takes at least one step, even when released before the next frame
			player.heldDir = keyDirection(code);
			player.targetX = Walker.getNextX(player.tileX, player.tileY, player.heldDir);
			player.targetY = Walker.getNextY(player.tileX, player.tileY, player.heldDir);
		}
	}

	/**
	 * A key is released: the player stops at the end of the step it is in.
	 */
	@Override
	public void onTimer(int keyCode) {
		if (keyDirection(GameCanvas.mapKeyCode(keyCode)) == player.heldDir) {
			player.heldDir = -1;
			if (player.dir != -1) {
				player.targetX = -1;
			}
		}
	}

	/**
	 * A tap on the player drops a bomb; a tap elsewhere walks the player there.
	 */
	@Override
	public void onPointer(int x, int y) {
		int cellX = cellAt(x - (viewWidth - mapPixelWidth) / 2);
		int cellY = cellAt(y - (viewHeight - getHeight() * Gfx.scale) / 2);
		if (cellX == player.tileX && cellY == player.tileY) {
			player.dropBomb();
		} else {
			onDrag(x, y);
		}
	}

	@Override
	public void onDrag(int x, int y) {
		player.heldDir = -1;
		player.targetX = cellAt(x - (viewWidth - mapPixelWidth) / 2);
		player.targetY = cellAt(y - (viewHeight - getHeight() * Gfx.scale) / 2);
	}

	private static int cellAt(int pixel) {
		return pixel < 0 ? -1 : pixel / Gfx.scale;
	}
}
