/*
 * Holds a player's saved progress and per-session statistics, and writes and reads them through
 * the SavedState stream hooks. One object stores itself in the static instance from onCreate(),
 * and static helpers and callbacks reach progress through it. resetRun() sets the saved fields to
 * their starting values, while resetFlags() clears the counters and flags that save() never
 * writes. save() and load() must keep the same field order, because load() reads the leading
 * arrays by fixed count and everything else in sequence. With status 0, the c(int,int,int)
 * callback turns ads off and grants gold, stats or unlocks for an item id.
 */
package unnamed;

import com.jalrorel.sdk.android.Interstitials;
import com.jalrorel.sdk.android.SavedState;
import com.jalrorel.sdk.android.StateInputStream;

import java.io.IOException;
import java.util.Vector;

public class GameState extends SavedState
{

    /**
     * Set only by onCreate(). The static helpers and the callbacks dereference it, so onCreate()
     * must have run before any of them.
     */
    public static GameState instance;
    
    /**
     * Set to true after items 11 and 13 unlock levels and the settings are saved.
     */
    public static boolean exiting;
    static boolean cheat = false;
    static final int levelCosts[] = {
    	10, 10, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    }	;

    /**
     * Static, so the free build's constructor zeroing entry 0 changes it for every instance.
     */
    static int[] prices = {        160, 240, 165, 195, 60, 75, 90, 40, 100, 90, 90, 110, 125, 100    };

    static final int unitCosts[] = {
    	1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    }	;

    static final int levelTimes[] = {
    	65, 120, 80, 145, 85, 70, 80, 150, 25, 40, 35, 65, 30, 30, 450, 150, 180
    }	;

    /**
     * One target per level, 80 in all, matching the 80 slots of bestScores.
     */
    static final int scores[] = {
    	1600, 1800, 2100, 2000, 2800, 2250, 2550, 4500, 2600, 2900, 2700, 2500, 3800, 2060, 2500, 2900, 2900, 3300, 3000, 3500, 2600,
        3400, 2800, 2600, 3200, 3300, 2300, 2600, 3500, 2700, 2300, 2900, 3000, 2900, 2700, 2750, 4500, 3000, 2200, 3600, 4100, 2350,
        3300, 2900, 2300, 3600, 3800, 3800, 3000, 2900, 3100, 2850, 3600, 2200, 3200, 3300, 2900, 3500, 2700, 2700, 4000, 3550, 2100,
        3900, 2000, 3500, 4300, 3500, 2800, 3000, 2000, 2100, 2750, 3400, 3200, 3000, 3600, 3200, 2200, 2400
    }	;

    static final int bonuses[] = {
    	0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    }	;
    static final int extraSlots[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0
    }	;
    /**
     * Static list of {x, y} pairs from trackPress(), shared by all instances and emptied by
     * resetFlags().
     */
    static Vector recentPresses = new Vector();
    static int blastKills = 0;
    static int blastStunKills = 0;
	static boolean bonusPending = false;
    
    int unusedTotal;
    int unusedCount;
    int budget;
    int counter;
    int bestScores[];
    int cellsB[];
    /**
     * The constructor's resetRun() replaces this with an equal fresh array. Entry 1 gains 5 from
     * applyStartBonus() and entry 14 gains 1 from purchase item 3.
     */
    int kindCounts[] = {
        50, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0
    }	;

    /**
     * Entries 17 to 23 are raised by purchase items 4 to 10.
     */
    int scoreCounts[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0
    }	;

    int stage;
    int lives;
    int wave;
    int levelIndex;
    int difficulty;
    int bonus;
    int spare;
    int gold;
    int reserve;
    int spareG;

    int unlocks[] = {
    	0, 0, 0, 0
    }	;
    /**
     * Per-kind session counters: kills and spawnedByKind have 15 slots, hitsByKind and spentByKind
     * have 24. None of them is saved, and resetFlags() zeroes all four.
     */
    int kills[] = new int[15];
    int hitsByKind[] = new int[24];
    int spawnedByKind[] = new int[15];
    int spentByKind[] = new int[24];
    /**
     * Each of these four counters is raised by one method: tapCount by updateScore(), dragCount by
     * onKill(), holdCount by onStunKill(), releaseCount by onKillNormal().
     */
    int tapCount;
    int dragCount;
    int holdCount;
    int releaseCount;
    boolean gameOver;
    /**
     * Stays true until recordKill() sees a cid other than 7.
     */
    boolean onlyKind7 = true;
    boolean noKillsYet = true;
    int selectedTower;
    int selectedSlot;
    boolean dragging;
    /**
     * -1 is the value resetFlags() restores.
     */
    int selectedIndex = -1;
    boolean hudDirty;
    boolean menuOpen;
    boolean bossSpawned;
    boolean helpOpen;
    boolean soundMuted;
    boolean wonLevel;
    boolean adShown;
    boolean lostLevel;
    boolean inShop;
    boolean rateShown;
    boolean pausedByUser;
    boolean tutorialOn;
    boolean cheatUsed;
    boolean needsRedraw;
    boolean musicOn;
    boolean sfxOn;
    boolean introDone;
    boolean creditsOpen;
    boolean settingsOpen;
    boolean levelStarted;
    boolean waveStarted;
    boolean towerPlaced;
    boolean bonusArmed;
    boolean scoreSaved;
    boolean timerRunning;
    boolean unlockShown;
    boolean rewardGiven;
    boolean exitConfirm;
    boolean fastForward;
    boolean mapLoaded;
    boolean touchHeld;
    boolean keyHeld;
    boolean infoShown;
    boolean errorShown;
    boolean resumed;
    boolean pendingLoad;
    boolean pendingSave;
    boolean bonusShown;
    /**
     * Cached from Sound unlock 25; once it is true, trackPress() does nothing.
     */
    boolean achieved;
    boolean flagJ;
    boolean flagK;
    boolean flagL;
    boolean flagM;
    boolean flagN;
    boolean flagO;
    boolean flagP;
    boolean flagQ;
    boolean flagR;
    boolean flagS;
    boolean flagT;
    boolean flagU;
    boolean flagV;
    boolean flagW;
    boolean flagX;
    boolean flagY;
    boolean flagZ;
    boolean flagBa;
    boolean flagBb;
    boolean flagBc;
    /**
     * Restored with readIntArray(), so after a load their lengths are whatever the save held.
     */
    int killsThisRun[];
    int hitsThisRun[];
    int lastWave;
    int lastLevel;
    int killCount;
    int missCount;
    int comboCount;
    int maxCombo;
    int bestStreak;
    int cellBest[];
    /**
     * Rolling list of the last 30 times from recordTime(); roundCount runs from 0 to 30.
     */
    int roundTimes[];
    int roundCount;
    boolean cellFilled[];
    int goldSpent;
    int goldEarned;
    int towersBuilt;
    int towersSold;
    int upgrades;
    int refunds;
    int lastPickup;
    boolean hasChecked;
    int cellTimes[];
    boolean frozen;
    boolean ended;
    boolean checkedAds;
    boolean specialTileHit;
    boolean chain4;
    boolean chain7;
    boolean doubleSpecial;
    boolean showWarning;
    int selfDamage;
    int bombsExploded;
    int explosionCount;
    int missedBombs;


    /**
     * Difficulty 1 adds 15 to stats[1], 2 adds 20 to stats[2] and 3 adds 25 to stats[2]; any other
     * value changes nothing. instance must be set first.
     */
    static void applyDifficultyBonus(GameMap actor) {
        switch(instance.difficulty) {
            case 1:
                actor.stats[1] += 15;
                break;
            case 2:
                actor.stats[2] += 20;
                break;
            case 3:
                actor.stats[2] += 25;
                break;
        }
    }

    /**
     * Adds 5 to the actor's stats[1] and also to the saved kindCounts[1], so the saved count rises
     * with the actor's.
     */
    static void applyStartBonus(GameMap actor) {
        actor.stats[1] += 5;
        instance.kindCounts[1] += 5;
    }

    /**
     * A new object starts from the default run. In the free build, prices[0] is zeroed first, and
     * that static change is seen everywhere.
     */
    public GameState()
    {
        if(!Game.premium) {
            GameState.prices[0] = 0;
        }
        resetRun();
    }

    /**
     * Array sizes here fix the save layout. The reader fills bestScores and cellsB by their length
     * (80), and kindCounts and scoreCounts by fixed counts of 15 and 24. Resizing any of them
     * breaks older saves.
     */
    public void resetRun() {
        budget = 100000;
        counter = 0;
        bestScores = new int[80];
        cellsB = new int[80];
        kindCounts = (new int[] {
            50, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0
        });
        scoreCounts = (new int[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
        });
        stage = 0;
        lives = 0;
        wave = 0;
        levelIndex = 0;
        difficulty = 0;
        bonus = 0;
        // A fresh run starts with 1500 gold and a reserve of 200.
        gold = 1500;
        reserve = 200;
        unlocks = (new int[] {
            0, 0, 0, 0
        });
        // Sized 15 and 24 like kills and hitsByKind, because recordKill() and recordHit() index
        // both pairs with the same cid.
        killsThisRun = new int[15];
        hitsThisRun = new int[24];
        lastWave = 0;
        lastLevel = 0;
        killCount = 0;
        missCount = 0;
        comboCount = 0;
        maxCombo = 0;
        bestStreak = 0;
        cellBest = new int[80];
        // 30 slots, the window that recordTime() keeps.
        roundTimes = new int[30];
        roundCount = 0;
        cellFilled = new boolean[80];
        goldSpent = 0;
        goldEarned = 0;
        towersBuilt = 0;
        towersSold = 0;
        upgrades = 0;
        refunds = 0;
        lastPickup = 0;
        hasChecked = false;
        cellTimes = new int[80];
    }

    /**
     * Zeroes the per-kind counters and resets every session flag and count, none of which save()
     * writes.
     */
    public void resetFlags()
    {
        for(int i = 0; i < 15; i++)
        {
            kills[i] = 0;
            spawnedByKind[i] = 0;
        }

        for(int i = 0; i < 24; i++)
        {
            hitsByKind[i] = 0;
            spentByKind[i] = 0;
        }

        tapCount = 0;
        dragCount = 0;
        holdCount = 0;
        releaseCount = 0;
        gameOver = false;
        onlyKind7 = true;
        noKillsYet = true;
        frozen = false;
        ended = false;
        checkedAds = false;
        selectedTower = 0;
        selectedSlot = 0;
        dragging = false;
        selectedIndex = -1;
        hudDirty = false;
        menuOpen = false;
        bossSpawned = false;
        helpOpen = false;
        soundMuted = false;
        wonLevel = false;
        adShown = false;
        lostLevel = false;
        inShop = false;
        rateShown = false;
        pausedByUser = false;
        tutorialOn = false;
        cheatUsed = false;
        needsRedraw = false;
        musicOn = false;
        sfxOn = false;
        introDone = false;
        creditsOpen = false;
        settingsOpen = false;
        levelStarted = false;
        waveStarted = false;
        towerPlaced = false;
        bonusArmed = false;
        scoreSaved = false;
        timerRunning = false;
        unlockShown = false;
        rewardGiven = false;
        exitConfirm = false;
        fastForward = false;
        mapLoaded = false;
        touchHeld = false;
        keyHeld = false;
        infoShown = false;
        errorShown = false;
        resumed = false;
        pendingLoad = false;
        pendingSave = false;
        bonusShown = false;
        flagJ = false;
        flagK = false;
        flagL = false;
        flagM = false;
        flagN = false;
        flagO = false;
        flagP = false;
        flagQ = false;
        flagR = false;
        flagS = false;
        flagT = false;
        flagU = false;
        flagV = false;
        flagW = false;
        specialTileHit = false;
        chain4 = false;
        chain7 = false;
        doubleSpecial = false;
        showWarning = false;
        selfDamage = 0;
        bombsExploded = 0;
        explosionCount = 0;
        missedBombs = 0;
        // Read from Sound rather than set to false, so press tracking stays off once unlock 25 is
        // held.
        achieved = Sound.isUnlocked(25);
        // The static press list is cleared here, so any instance's reset empties it for all.
        recentPresses.removeAllElements();
    }

    /**
     * After this, lastRoundsMinutes() returns -1 for any count above 0 until new times are
     * recorded.
     */
    public void clearRounds()
    {
        for(int i = 0; i < 30; i++)
        {
            roundTimes[i] = 0;
            roundCount = 0;
        }
    }

    /**
     * Only increments tapCount.
     */
    public void updateScore() {
        tapCount++;
    }

    /**
     * Only increments dragCount.
     */
    public void onKill() {
        dragCount++;
    }

    /**
     * Reads in exactly save()'s order. Fields after bonus are read inside a try, so a stream that
     * ends early keeps the values read so far, leaves the rest as they were and only prints the
     * error.
     */
    @Override
    protected void load(StateInputStream in, int version) throws IOException {
        this.levelIndex = in.readInt();
        this.difficulty = in.readInt();
        // Free build: difficulty 1 or more, or difficulty 0 past level 7, sets Game.unlockSurv. For
        // example, level 8 on difficulty 0 sets it, level 7 does not.
        if(!Game.premium && !Game.unlockSurv) {
            if(this.difficulty > 0 || this.difficulty == 0 && this.levelIndex > 7) {
                Game.unlockSurv = true;
            }
        }

        int i;
        // Fixed counts of 15 and 24 must equal kindCounts' and scoreCounts' lengths, because
        // save() writes those arrays by length with no size prefix.
        for(i = 0; i < 15; ++i) {
            this.kindCounts[i] = in.readInt();
        }

        for(i = 0; i < 24; ++i) {
            this.scoreCounts[i] = in.readInt();
        }

        this.gold = in.readInt();
        this.budget = in.readInt();
        this.counter = in.readInt();

        // These loops take their count from the arrays resetRun() allocated, 80 each.
        for(i = 0; i < this.bestScores.length; ++i) {
            this.bestScores[i] = in.readInt();
        }

        for(i = 0; i < this.cellsB.length; ++i) {
            this.cellsB[i] = in.readInt();
        }

        this.bonus = in.readInt();

        try {
            this.killsThisRun = in.readIntArray();
            this.hitsThisRun = in.readIntArray();
            this.lastWave = in.readInt();
            this.lastLevel = in.readInt();
            this.killCount = in.readInt();
            this.missCount = in.readInt();
            this.comboCount = in.readInt();
            this.maxCombo = in.readInt();
            this.bestStreak = in.readInt();
            this.cellBest = in.readIntArray();
            this.roundTimes = in.readIntArray();
            this.roundCount = in.readInt();
            this.goldSpent = in.readInt();
            this.goldEarned = in.readInt();
            this.towersBuilt = in.readInt();
            this.towersSold = in.readInt();
            this.upgrades = in.readInt();
            this.refunds = in.readInt();
            this.reserve = in.readInt();
            this.unlocks = in.readIntArray();
            this.cellFilled = in.readBooleanArray();
            this.stage = in.readInt();
            this.lives = in.readInt();
            this.wave = in.readInt();
            // The sound setting is a static on Game but still travels with this save.
            Game.soundEnabled = in.readBoolean();
            this.lastPickup = in.readInt();
            this.hasChecked = in.readBoolean();
            this.cellTimes = in.readIntArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void a(SavedState other) {
    }

    /**
     * Every field is written in the order load() expects. Arrays passed to writeIntArray and
     * writeBooleanArray carry their own length, but kindCounts, scoreCounts, bestScores and cellsB
     * are written bare and rely on the reader's counts.
     */
    @Override
    protected void save(com.jalrorel.sdk.android.StateOutputStream out) throws IOException {
        out.writeInt(this.levelIndex);
        out.writeInt(this.difficulty);

        int i;
        for(i = 0; i < this.kindCounts.length; ++i) {
            out.writeInt(this.kindCounts[i]);
        }

        for(i = 0; i < this.scoreCounts.length; ++i) {
            out.writeInt(this.scoreCounts[i]);
        }

        out.writeInt(this.gold);
        out.writeInt(this.budget);
        out.writeInt(this.counter);

        for(i = 0; i < this.bestScores.length; ++i) {
            out.writeInt(this.bestScores[i]);
        }

        for(i = 0; i < this.cellsB.length; ++i) {
            out.writeInt(this.cellsB[i]);
        }

        out.writeInt(this.bonus);
        out.writeIntArray(this.killsThisRun);
        out.writeIntArray(this.hitsThisRun);
        out.writeInt(this.lastWave);
        out.writeInt(this.lastLevel);
        out.writeInt(this.killCount);
        out.writeInt(this.missCount);
        out.writeInt(this.comboCount);
        out.writeInt(this.maxCombo);
        out.writeInt(this.bestStreak);
        out.writeIntArray(this.cellBest);
        out.writeIntArray(this.roundTimes);
        out.writeInt(this.roundCount);
        out.writeInt(this.goldSpent);
        out.writeInt(this.goldEarned);
        out.writeInt(this.towersBuilt);
        out.writeInt(this.towersSold);
        out.writeInt(this.upgrades);
        out.writeInt(this.refunds);
        out.writeInt(this.reserve);
        out.writeIntArray(this.unlocks);
        out.writeBooleanArray(this.cellFilled);
        out.writeInt(this.stage);
        out.writeInt(this.lives);
        out.writeInt(this.wave);
        out.writeBoolean(Game.soundEnabled);
        out.writeInt(this.lastPickup);
        out.writeBoolean(this.hasChecked);
        out.writeIntArray(this.cellTimes);
    }

    @Override
    protected void onMessage(String first, String second, String third, String fourth, String fifth) {
        // Passes all five strings to Game unchanged.
        Game.onSdkMessage(first, second, third, fourth, fifth);
    }

    public void onStunKill() {
        // Only increments holdCount.
        holdCount++;
    }

    public void onKillNormal() {
        // Only increments releaseCount.
        releaseCount++;
    }

    /**
     * Any status other than 0 does nothing. With status 0, banners are hidden and released only
     * while Main.showAds is set, using the old or new kind depending on Game.oldBanner.
     * Interstitials are also stopped, and the no-ads choice is saved before the item is granted.
     */
    @Override
    protected void c(int itemId, int status, int extra) {
        if(status == 0) {
            if(Main.showAds) {
                if(Game.oldBanner) {
                    Hud2.hide();
                    Hud2.stopAndWait();
                } else {
                    InneractiveBanner.setBannerVisible(false);
                    InneractiveBanner.releaseBanner();
                }
            }
            if(Main.interstitialEnabled) {
                Main.interstitialEnabled = false;
                Interstitials.stop();
            }
            Game.paused = false;
            Game.removeAdMob = true;
            Main.showAds = false;
            Main.saveSettings();
            // Taken before the grant, so a running game screen can be credited as well.
            Gfx screen = GameCanvas.getCurrentScreen();
            int killIndex = -1;
            int hitIndex = -1;
            int scoreGain = 0;
            // Items 0 to 2 add 1000, 5000 or 25000 points; item 3 selects stat 14; items 4 to 10
            // select counts 17 to 23. Items 11 and 13 unlock content and set exiting, and item 12
            // repeats the ad removal.
            switch(itemId) {
            case 0:
                scoreGain = 1000;
                break;
            case 1:
                scoreGain = 5000;
                break;
            case 2:
                scoreGain = 25000;
                break;
            case 3:
                hitIndex = 14;
                break;
            case 4:
                killIndex = 17;
                break;
            case 5:
                killIndex = 18;
                break;
            case 6:
                killIndex = 19;
                break;
            case 7:
                killIndex = 20;
                break;
            case 8:
                killIndex = 21;
                break;
            case 9:
                killIndex = 22;
                break;
            case 10:
                killIndex = 23;
                break;
            case 11:
                Game.unlockAllLevels = true;
                Main.saveSettings();
                exiting = true;
                break;
            case 12:
                if(Game.oldBanner) {
                    Hud2.hide();
                } else {
                    InneractiveBanner.setBannerVisible(false);
                }
                Game.paused = false;
                Game.removeAdMob = true;
                if(Main.showAds) {
                    if(Game.oldBanner) {
                        Hud2.stopAndWait();
                    } else {
                        InneractiveBanner.releaseBanner();
                    }
                }
                Main.showAds = false;
                Main.saveSettings();
                break;
            case 13:
                Game.unlockSurv = true;
                Game.unlockAllLevels = true;
                Main.saveSettings();
                exiting = true;
                break;
            }

            Game.totalScore += scoreGain;
            if(screen instanceof Game) {
                Game game = (Game)screen;
                // On screens 48, 49 and 37 the grant also goes to Game's static stats. The level
                // score gains it only when Game.trackStats is set.
                if(game.screenId == 48 || game.screenId == 49 || game.screenId == 37) {
                    if(Game.trackStats) {
                        GameMap.current.score += scoreGain;
                    }

                    if(killIndex != -1) {
                        Game.killStats[killIndex]++;
                    }

                    if(hitIndex != -1) {
                        Game.hitStats[hitIndex]++;
                    }
                } else if(game.activeActor == GameMap.current) {
                    GameMap actor = GameMap.current;
                }
            }

            // The current map gets the points and counts too. Exceptions here are swallowed, so
            // the saved grant below still runs.
            if(GameMap.current != null) {
                try {
                    GameMap.current.score += scoreGain;
                    if(killIndex != -1) {
                        GameMap.current.counts[killIndex]++;
                    }

                    if(hitIndex != -1) {
                        GameMap.current.stats[hitIndex]++;
                    }
                } catch (Exception e) {
                }
            }

            // Example: item 5 sets killIndex 18, so scoreCounts[18] rises by one and gold gains
            // nothing; item 1 adds 5000 gold.
            instance.gold += scoreGain;
            if(killIndex != -1) {
                instance.scoreCounts[killIndex]++;
            }

            if(hitIndex != -1) {
                instance.kindCounts[hitIndex]++;
            }

        }
    }

    @Override
    protected boolean c(int id) {
        // Every id is reported as offered.
        return true;
    }

    /**
     * Whether the store offers item id; Main shows the banner only while item 12 (no ads) is
     * offered.
     */
    static boolean isUnlocked(int id) {
        // Needs instance; before onCreate() this throws NullPointerException.
        return instance.c(id);
    }

    /**
     * A won level keeps its best score in bestScores (the level buttons' stars compare it with
     * scores[]) and its time, and opens the next level: difficulty is the world, levelIndex the
     * highest open level in it.
     */
    void recordWin(int level, int points, int time) {
        bestScores[level] = Math.max(bestScores[level], points);
        // Level 27 is recorded as world 1, slot 7, which recordTime() maps back to cell 27.
        recordTime(level / 20, level % 20, time);
        // Example: difficulty 0 and levelIndex 19, then a win on level 19. Since 20 > 19, and if
        // 20 is below GameMap.LEVEL_COUNT, difficulty becomes 1 and levelIndex 0. Replaying an
        // older level leaves both unchanged.
        if(level + 1 > difficulty * 20 + levelIndex && level + 1 < GameMap.LEVEL_COUNT) {
            difficulty = (level + 1) / 20;
            levelIndex = (level + 1) % 20;
        }
    }

    /**
     * Stores the press, drops stored presses whose x is more than 10000 below the new x, and sums
     * the y of those kept. Example: presses with y 8, 7 and 6 sum to 21 on the third call, which
     * unlocks 25 and stops tracking.
     */
    public void trackPress(int x, int y) {
        if(!achieved) {
            int coords[] = { x, y };
            recentPresses.addElement(coords);
            int count = recentPresses.size();
            int totalY = 0;
            for(int i = 0; i < count; i++) {
                int stored[] = (int[])recentPresses.elementAt(i);
                if(x - stored[0] > 10000) {
                    recentPresses.removeElementAt(i);
                    // Steps back so the element shifted into slot i is not skipped.
                    i--;
                    count--;
                } else {
                    totalY += stored[1];
                }
            }

            if(totalY >= 20) {
                Sound.unlock(25);
                achieved = true;
            }
        }
    }

    @Override
    protected void onReward(int amount, int kind, int extra) {
        // Only kind 4 counts: the amount goes to saved gold, Game.totalScore and, when a map is
        // running, its score. Map exceptions are ignored.
        if(kind == 4) {
            gold += amount;
            Game.totalScore += amount;
            if(GameMap.current != null) {
                try {
                    GameMap.current.score += amount;
                } catch (Exception e) {
                }
            }
        }
    }

    public void addSpawned(int kind, int amount) {
        // kind must be 0 to 14.
        spawnedByKind[kind] += amount;
    }

    /**
     * Keeps the best time per cell x*20+y and also appends the time to the rolling list of the
     * last 30.
     */
    public void recordTime(int x, int y, int time) {
        int cellIndex = x * 20 + y;
        // Zero or below means no time yet, so the first time is taken as is, and min keeps the
        // smaller one after that. Example: 0 then 5000 gives 5000, and a later 4000 gives 4000.
        if(cellBest[cellIndex] <= 0) {
            cellBest[cellIndex] = time;
        }
        cellBest[cellIndex] = Math.min(time, cellBest[cellIndex]);
        // roundCount never passes 30. From then on each new time shifts the slots left by one and
        // goes into slot 29.
        if(roundCount == 30) {
            for(int j = 0; j < 29; j++) {
                roundTimes[j] = roundTimes[j + 1];
            }

            roundTimes[29] = time;
            return;
        } else {
            roundTimes[roundCount] = time;
            roundCount++;
            return;
        }
    }

    public void addSpent(int kind, int amount) {
        // kind must be 0 to 23.
        spentByKind[kind] += amount;
    }

    /**
     * Sums the newest count times and divides by 60000, treating them as milliseconds, to return
     * whole minutes. It returns -1 when fewer than count times are stored. Example: last two of
     * 90000 and 60000 give 150000 / 60000 = 2.
     */
    public int lastRoundsMinutes(int count) {
        int total = 0;
        if(count <= roundCount) {
            for(int j = roundCount - count; j < roundCount; j++) {
                total += roundTimes[j];
            }

            return total / 60000;
        }
        return -1;
    }

    public void recordKill(int cid) {
        // cid must be 0 to 14. Any cid other than 7 clears onlyKind7, and every kill clears
        // noKillsYet.
        kills[cid]++;
        killsThisRun[cid]++;
        if(cid != 7) {
            onlyKind7 = false;
        }
        noKillsYet = false;
    }

    public void recordHit(int cid) {
        // cid must be 0 to 23 for hitsByKind. hitsThisRun may come from a save with another
        // length.
        hitsByKind[cid]++;
        hitsThisRun[cid]++;
    }

    static {
        // No instance exists until onCreate() runs.
        exiting = false;
        instance = null;
        bonusPending = false;
    }

	/**
	 * Whichever object runs onCreate() last becomes the shared instance.
	 */
	@Override
	protected void onCreate() {
		instance = this;
	}

}
