/*
 * Builds a fresh GameMap for each test and ticks it by hand in 50 ms steps, then checks cells,
 * blasts, ground, paths and win or loss through the map's fields. The helpers move walkers with
 * put, add bombs and towers to actor layer 1, and walk that layer's ring of SceneObjects, which
 * starts and ends at the head objects[1]. The host sits in a static field and is built by the
 * first test only, so later tests reuse its loaded statics. Tests that count achievement flags
 * reset GameState's flags first.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's rules, on GameMaps built from the shipped levels. The game is started once
 * (GameMap needs its loaded statics) and its frame loop held, so the test thread alone drives the
 * maps it builds, none of which is the shown screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MapRulesTest {
	static GameHost host;

	@Before
	public void start() {
		if (host == null) {
			host = new GameHost().started();
			// Set only after started() returns, because loading needs the frame loop to reach the
			// first screen.
			Game.paused = true;
			host.run(150);
		}
	}

	/**
	 * Rounds ms up to whole 50 ms updates: 600 gives 12 updates, 2050 gives 41.
	 */
	static void run(GameMap m, int ms) {
		for (int t = 0; t < ms; t += 50) {
			m.update(50);
		}
	}

	/** Ticks one walker alone while its map's clock goes on. */
	static void step(Walker w, int ms) {
		for (int t = 0; t < ms; t += 50) {
			// Only this walker ticks, so other actors stay still; elapsed is moved by hand because
			// timed fields such as stunUntil are read against it.
			w.tick(50);
			w.map.elapsed += 50;
		}
	}

	/**
	 * Takes the walker out of its old cell before moving it and places it after updatePosition, so
	 * cellActors lists it in the new cell only; the tests pass dir -1 for a walker at rest.
	 */
	static <T extends Walker> T put(T w, int x, int y, int dir, int progress) {
		w.map.removeWalker(w);
		w.tileX = x;
		w.tileY = y;
		w.dir = dir;
		w.moveProgress = progress;
		w.updatePosition();
		w.map.placeWalker(x, y, w);
		return w;
	}

	static Bomb bomb(GameMap m, int x, int y, int range, Walker owner) {
		// With a 60000 ms timer, these bombs go off through detonate, a chained blast or a blocked
		// slide within a test, not through the timer.
		Bomb b = new Bomb(m, x, y, 20, 60000, range, owner);
		m.addActor(1, b);
		return b;
	}

	static Tower tower(GameMap m, int kind, int x, int y) {
		Tower t = Tower.createByKind(kind, x, y, true);
		m.addActor(1, t);
		return t;
	}

	static <T> T find(GameMap m, Class<T> type) {
		// The ring ends back at its head; towers with no life left are skipped, which lets killAll
		// repeat until find returns null.
		for (SceneObject o = m.objects[1].next; o != m.objects[1]; o = o.next) {
			if (type.isInstance(o) && !(o instanceof Tower && ((Tower) o).lifeMs <= 0)) {
				return type.cast(o);
			}
		}
		return null;
	}

	static Tower special(GameMap m) {
		for (SceneObject o = m.objects[1].next; o != m.objects[1]; o = o.next) {
			if (o instanceof Tower && ((Tower) o).isSpecialKind()) {
				return (Tower) o;
			}
		}
		return null;
	}

	static void killAll(GameMap m) {
		for (Tower t = find(m, Tower.class); t != null; t = find(m, Tower.class)) {
			// 1 << 24 damage per pass; the update afterwards lets the map react to the deaths, for
			// example by setting exitState.
			t.takeDamage(1 << 24);
		}
		m.update(50);
	}

	@Test
	public void cellsReadTheLevelAndHoldWalkers() {
		GameMap m = new GameMap(1);
		Bot p = m.player;
		assertTrue(m.hasFlag(1, 1, 1) && m.hasFlag(13, 1, -1) && m.hasFlag(7, 7, 2) && !m.hasFlag(-1, 1, 1));
		m.placeWalker(2, 1, p);
		// Placing the same walker twice must leave one entry in the cell.
		m.placeWalker(2, 1, p);
		int copies = 0;
		for (Walker w : m.cellActors[2][1]) {
			copies += w == p ? 1 : 0;
		}
		assertEquals(1, copies);
		m.removeWalker(p);
		assertFalse(m.hasFlag(1, 1, 1) || m.hasFlag(2, 1, 1));
		// Nine walkers go into one cell; slot 8 is set and slot 9 is not, so a cell keeps at most
		// eight.
		for (int order = 1; order <= 9; order++) {
			m.placeWalker(3, 1, new Walker(m, 250, -1, 3, 1, order, GameMap.playerSprite, false));
		}
		assertTrue("eight slots a cell", m.hasFlag(3, 1, 8) && !m.hasFlag(3, 1, 9));
	}

	@Test
	public void pathGridMarksWhereUnexplodedBombsReach() {
		GameMap m = new GameMap(2);
		// By the assertions, tile 2 at 6,3 and tile 1 at 5,4 stop the arms, while tile 3 at 4,3
		// lets the west arm on to 3,3; range 2 ends before 2,3.
		m.setTile(6, 3, 2);
		m.setTile(4, 3, 3);
		m.setTile(5, 4, 1);
		Bomb b = bomb(m, 5, 3, 2, null);
		m.resetPathGrid();
		boolean[][] s = m.solid;
		assertTrue("own cell, water passes, open arm", s[5][3] && s[4][3] && s[3][3] && s[5][2] && s[5][1]);
		assertFalse("walls, blocks and range stop it", s[6][3] || s[7][3] || s[5][4] || s[5][5] || s[2][3]);
		b.exploded = true;
		// s is the same array as m.solid, so after the rebuild it no longer shows the exploded
		// bomb.
		m.resetPathGrid();
		assertFalse(s[5][3] || s[3][3]);
	}

	@Test
	public void blastArmsBreakBurnAndStop() {
		GameMap m = new GameMap(0);
		m.setTileHealth(11, 3, (short) 1);
		m.setTileHealth(6, 3, (short) 1);
		m.setTile(9, 2, 2);
		m.setTileHealth(9, 1, (short) 1);
		bomb(m, 9, 3, 2, null).detonate();
		assertEquals("block broken, arm stops behind it", 0, m.cellType(10, 3));
		assertEquals(1, m.getTileHealth(11, 3));
		// The two healths must add to -2, as two burnt cells at -1 each do.
		assertEquals("overlay burnt up to range", -1, m.getTileHealth(8, 3) + m.getTileHealth(7, 3) + 1);
		assertEquals(1, m.getTileHealth(6, 3));
		assertEquals("wall stops", 1, m.getTileHealth(9, 1));
		assertTrue("hidden bomb freed", m.cellType(9, 4) == 0 && m.hasFlag(9, 4, -1));
		assertEquals(1, m.getTileHealth(9, 5));
		// One broken block, two burnt overlays and the special tile at 9,4 that held the bomb.
		assertEquals(GameMap.scoreBlock + 2 * GameMap.scoreBurn + GameMap.scoreSpecialTile, m.score);
		run(m, 600);
		assertEquals("the freed bomb went off", -1, m.getTileHealth(9, 5));
	}

	@Test
	public void blastHurtsByOwnerShieldAndChains() {
		GameMap m = new GameMap(2);
		Bot p = put(m.player, 7, 3, -1, 0);
		Tower t = tower(m, 0, 3, 5);
		int enemies = m.enemyCount;
		Bomb byTower = bomb(m, 3, 7, 2, find(m, Tower.class));
		byTower.detonate();
		assertEquals("a tower's bomb spares towers", 10000, t.lifeMs);
		Bomb second = bomb(m, 5, 3, 2, null);
		p.shielded = true;
		// The blast at 3,3 with range 2 reaches second at 5,3 and t at 3,5; second's arm then
		// reaches the shielded player at 7,3, whose life stays at 30000.
		bomb(m, 3, 3, 2, p).detonate();
		assertTrue("chained", second.exploded);
		assertEquals("shield holds", 30000, p.lifeMs);
		assertTrue(t.lifeMs <= 0);
		p.shielded = false;
		// Without the shield, this ownerless blast from 7,1 takes the player from 30000 to 10000.
		bomb(m, 7, 1, 2, null).detonate();
		assertEquals(10000, p.lifeMs);
		run(m, 50);
		assertEquals(enemies - 1, m.enemyCount);
		assertEquals("reward", t.rewardLevel, m.score);
		assertNotNull("corpse", findOrder(m, 7));
		assertEquals(-1, m.exitState);

		GameState.instance.resetFlags();
		m = new GameMap(2);
		for (int i = 0; i < 4; i++) {
			tower(m, 0, 5, 5);
		}
		bomb(m, 6, 5, 1, null);
		// The blast kills the four towers in its cell and chains into the bomb at 6,5; chain4 is
		// set only if those four kills are counted for this blast.
		bomb(m, 5, 5, 1, null).detonate();
		assertTrue("kills before a chained bomb count for the blast", GameState.instance.chain4);
	}

	static SceneObject findOrder(GameMap m, int order) {
		for (SceneObject o = m.objects[1].next; o != m.objects[1]; o = o.next) {
			if (o.order == order) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void paintingBombColoursEmptyGroundOnly() {
		GameMap m = new GameMap(2);
		Bot p = put(m.player, 4, 3, -1, 0);
		m.setTileHealth(3, 3, (short) 1);
		// The byte 3 is the bomb kind: ground turns to 3 on the bomb cell, east to 4,3 and west to
		// 1,3, but not at 5,3 or 2,1.
		Bomb b = new Bomb(m, 2, 3, (byte) 3, 60000, null);
		m.addActor(1, b);
		b.detonate();
		assertArrayEquals(new int[] { 3, 3, 3, 3, 0, 0 }, new int[] { m.getGround(2, 3), m.getGround(3, 3), m.getGround(4, 3), m.getGround(1, 3),
				m.getGround(5, 3), m.getGround(2, 1) });
		assertEquals("kind 3 does not burn", 1, m.getTileHealth(3, 3));
		assertEquals("nor hurt", 30000, p.lifeMs);
	}

	@Test
	public void pushedBombSlidesUntilBlockedThenGoesOff() {
		GameMap m = new GameMap(2);
		Bot p = put(m.player, 1, 3, -1, 0);
		Bomb b = bomb(m, 2, 3, 2, null);
		m.setTile(5, 3, 2);
		p.heldDir = 1;
		// One update with heldDir 1 pushes the bomb east; clearing heldDir and targetX stops the
		// player from following, and the wall at 5,3 leaves the bomb at 4,3.
		m.update(50);
		p.heldDir = -1;
		p.targetX = -1;
		run(m, 1000);
		assertTrue(b.exploded);
		assertEquals(4, b.tileX);
	}

	@Test
	public void groundActsOnWalkers() {
		GameMap m = new GameMap(1);
		Bot p = m.player;
		int[] progress = new int[3];
		int[][] cells = { { 1, 5 }, { 8, 7 }, { 2, 2 } };
		for (int i = 0; i < 3; i++) {
			// After 100 ms: 1638 on plain ground, 818 on ground 6 at 8,7, and 1092 on the slowing
			// overlay at 2,2, two thirds of 1638.
			put(p, cells[i][0], cells[i][1], -1, 0).heldDir = 1;
			step(p, 100);
			progress[i] = p.moveProgress;
		}
		p.heldDir = -1;
		assertArrayEquals("plain, ground 6 halves, slowing overlay two thirds", new int[] { 1638, 818, 1092 }, progress);
		Tower t0 = tower(m, 2, 9, 7);
		put(t0, 8, 7, 1, 0).tick(100);
		assertEquals("kind 0 ignores ground 6", 682, t0.moveProgress);

		put(p, 5, 1, -1, 0);
		step(p, 100);
		// Cell 5,1 costs 200 ms of life per 100 ms and cell 10,1 costs 500; while paused, nothing
		// is lost.
		assertEquals(29800, p.lifeMs);
		put(p, 10, 1, -1, 0);
		step(p, 100);
		assertEquals(29300, p.lifeMs);
		p.paused = true;
		step(p, 100);
		p.paused = false;
		assertEquals(29300, p.lifeMs);

		// 4090 puts the walker just short of the next cell, so the ground it reaches decides
		// whether it keeps going.
		put(p, 2, 3, 1, 4090);
		step(p, 1000);
		assertTrue("conveyor carries on", p.tileX >= 6);
		put(p, 1, 1, 1, 4090);
		step(p, 1000);
		assertEquals("plain ground stops", 2, p.tileX);

		put(p, 1, 5, 1, 4090).heldDir = 1;
		put(t0, 1, 5, 1, 4090).tick(50);
		step(p, 50);
		// The stun is set during the first tick, before elapsed gains its 50, so adding 50 back
		// gives the 2000 ms it lasts.
		assertEquals(2000, p.stunUntil - m.elapsed + 50);
		assertEquals("ground 4 spares kind 0", 0, t0.stunUntil);
		// 1850 ms into the stun the player is still held at 2; after 600 ms more the stun is over
		// and it reaches 3.
		step(p, 1800);
		assertEquals("held while stunned", 2, p.tileX);
		step(p, 600);
		assertEquals(3, p.tileX);
		put(t0, 8, 5, 1, 4090).tick(50);
		// tick alone leaves elapsed unchanged, so the difference is the full 3000 ms stun.
		assertEquals("ground 5 stuns all", 3000, t0.stunUntil - m.elapsed);
		Walker plain = new Walker(m, 250, -1, 9, 5, 2, Animation3.get(106), true);
		m.addActor(1, plain);
		put(plain, 9, 5, 1, 4090).tick(50);
		assertEquals("one frame, no parts", 3000, plain.stunUntil - m.elapsed);
	}

	@Test
	public void towersChooseTheirPath() {
		GameMap m = new GameMap(2);
		Tower special = put(special(m), 12, 3, -1, 0);
		assertEquals("first step of the way round to waypoint 13,1", 1, special.nextDirection());
		put(special, 13, 1, -1, 0);
		assertEquals("then south", 2, special.nextDirection());
		m.setTile(11, 3, 2);
		m.setTile(13, 3, 2);
		// pathStack is cleared so the answer comes from the walled-in map, not from a stored
		// route.
		put(special, 12, 3, -1, 0).pathStack = null;
		assertEquals("walled in: no way to its waypoint", -1, special.nextDirection());

		Tower h = tower(m, 2, 5, 3);
		put(m.player, 5, 1, -1, 0);
		m.setTile(5, 2, 2);
		// A wall at 5,2 stands between the tower at 5,3 and the player at 5,1, so the first step
		// must go east or west.
		int d = h.nextDirection();
		assertTrue("around the wall, " + d, d == 1 || d == 3);

		m.setTile(5, 2, 0);
		bomb(m, 5, 5, 2, null);
		d = h.nextDirection();
		// The rebuilt grid includes the bomb at 5,5, so the chosen step from 5,3 can be checked as
		// outside its arms.
		m.resetPathGrid();
		assertTrue("out of the blast, " + d, d != -1 && !m.solid[Walker.getNextX(5, 3, d)][Walker.getNextY(5, 3, d)]);
	}

	@Test
	public void winAgainstLose() {
		GameMap m = new GameMap(0);
		killAll(m);
		assertEquals("last enemy gone: won", 1, m.exitState);
		assertEquals(Game.WIN, Game.screenId);
		m.player.takeDamage(1 << 30);
		m.update(50);
		assertEquals("no loss after the win", 1, m.exitState);
		assertEquals(Game.WIN, Game.screenId);

		m = new GameMap(0);
		m.player.takeDamage(1 << 30);
		m.update(50);
		killAll(m);
		assertEquals("dead player: lost", 0, m.exitState);
		assertEquals(Game.LOSE, Game.screenId);

		m = new GameMap(2);
		Tower special = special(m);
		put(special, 1, 7, -1, 0).tick(50);
		assertEquals("special at its goal: lost", Game.LOSE, Game.screenId);
		killAll(m);
		assertEquals("no win after the loss", Game.LOSE, Game.screenId);

		for (boolean defending : new boolean[] { true, false }) {
			m = new GameMap(3);
			m.defending = defending;
			LevelEndTrigger end = find(m, LevelEndTrigger.class);
			tower(m, 0, 1, 4);
			int life = end.lifeMs;
			end.tick(100);
			// 10000 * 100 * 10 / 1700 is 5882 in int arithmetic: the loss for 100 ms with one
			// enemy on the trigger.
			assertEquals("worn down by an enemy on it", life - 10000 * 100 * 10 / 1700, end.lifeMs);
			end.lifeMs = 1;
			m.update(50);
			assertEquals(defending ? Game.LOSE : Game.WIN, Game.screenId);
		}

		m = new GameMap(3);
		// Each wave gets 41 updates (2050 ms) to arrive, then killAll clears it; clearing the
		// third wave wins.
		for (int wave = 0; wave < 3; wave++) {
			assertEquals(wave, m.waveIndex);
			assertEquals(-1, m.exitState);
			run(m, 2050);
			assertTrue("wave " + wave + " came", m.enemyCount > 0);
			killAll(m);
		}
		assertEquals("last wave beaten: won", 1, m.exitState);

		m = new GameMap(3);
		// Up to 1200 updates (60 s) with nobody acting, stopping once exitState leaves -1.
		for (int t = 0; t < 60000 && m.exitState == -1; t += 50) {
			m.update(50);
		}
		assertFalse(m.player.dead);
		assertEquals("the enemies wore the trigger down", Game.LOSE, Game.screenId);
	}

	@Test
	public void killsCountForAchievement25WithinTenSeconds() {
		GameState.instance.resetFlags();
		GameMap m = new GameMap(2);
		// Seven kills at 0, 11000, 12000 and 13000 ms; the check before each batch shows that 25
		// unlocks only after the last batch.
		for (int at : new int[] { 0, 11000, 12000, 13000 }) {
			assertFalse("by " + at, Sound.isUnlocked(25));
			m.elapsed = at;
			for (int i = 0; i < 7; i++) {
				tower(m, 0, 5, 3);
			}
			bomb(m, 5, 3, 1, null).detonate();
			m.update(50);
		}
		assertTrue(Sound.isUnlocked(25));
	}

	@Test
	public void spawnerAndCloud() {
		GameMap m = new GameMap(4);
		bomb(m, 5, 3, 2, null).detonate();
		m.update(50);
		// Two broken blocks and the spawner.
		assertEquals(2 * GameMap.scoreBlock + GameMap.scoreSpawner, m.score);
		assertTrue("a unit or a bomb dropped", m.hasFlag(7, 3, 2) || m.hasFlag(7, 3, -1));

		run(m, 5050);
		// objects[2].next is the first object on layer 2.
		assertTrue(m.objects[2].next instanceof Cloud);
		assertFalse("the cloud comes while the player lives", m.player.dead);
		// Up to 260 more updates (13 s), stopping as soon as the player dies.
		for (int t = 0; t < 13000 && !m.player.dead; t += 50) {
			m.update(50);
		}
		assertTrue("the cloud killed the player", m.player.dead);
		assertEquals(0, m.exitState);
	}
}
