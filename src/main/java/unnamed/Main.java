/*
 * Boots the game and routes its sound requests. The constructor registers the single instance,
 * shows the game canvas and starts a thread on run(). run() loads animations, SDK state, splash,
 * sound, fonts, texts, saved settings and ad flags in a fixed order, then hands the thread to
 * GameCanvas.run(). Sound calls go straight to soundPlayer when SdkCore.platform() is 1. On other
 * platforms, effects sent with value 1 or 3 are stored in eventQueue as Point2(key, value) pairs,
 * guarded by the vector's own lock. openResource maps slash-rooted asset paths into a folder or
 * file prefix chosen by the screen-size flags.
 */
package unnamed;

import com.jalrorel.sdk.android.AppProperties;
import com.jalrorel.sdk.android.DisplayManager;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.Interstitials;
import com.jalrorel.sdk.android.MIDlet;
import com.jalrorel.sdk.android.SdkCore;
import com.jalrorel.sdk.android.StartOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Main is the entry point built on MIDlet. It holds the global screen flags, the fonts, the sound
 * player and a queue of pending sound events.
 */
public class Main
extends MIDlet
implements Runnable, Callbacks {
    /**
     * Set only by the first constructor call; a later Main object leaves every static untouched
     * and starts no thread.
     */
    static Main instance;
    static TouchTracker touch;
    static BitmapFont[] fonts;
    static BitmapFont fontLarge;
    static BitmapFont fontSmall;
    static BitmapFont fontDefault;
    /**
     * Screen-size flags; openResource tests them in the order 128, 176, 240, 480x320, 640x360,
     * 800x480, 1024x600, 1280x720 and uses the first that is true.
     */
    public static boolean isLowRes;
    public static boolean is1280x720;
    public static boolean is1024x600;
    public static boolean useScaledAnims;
    public static boolean is800x480;
    public static boolean is640x360;
    public static boolean is480x320;
    public static boolean is240Screen;
    public static boolean is176Screen;
    public static boolean is128Screen;
    public static Image splashImage = null;
    public static boolean showAds = false;
    public static boolean interstitialEnabled = false;
    static boolean initialized = false;
    public static SoundManager soundPlayer = null;
    /**
     * Position in cycleKeys of the next explosion variant; playNextCycleKey advances it and wraps
     * it to 0.
     */
    private static int cycleIndex = 0;
    /**
     * The sourceId seen by the previous playNextCycleKey call; starting at -1 lets the first call
     * play unless that sourceId is also -1.
     */
    private static int lastSource = -1;
    /**
     * The key last started with value -1 by pressKey; stopAllSounds resets it to -1.
     */
    public static int pendingKey = -1;
    /**
     * Pending Point2(key, value) sound events; every read and write in this class locks on the
     * vector itself.
     */
    public static Vector eventQueue = new Vector();
    public static long startTime = 0L;
    public static boolean hdGraphics;
    /**
     * Sound file per key (SoundEffect adds .ogg, .mp3 or .mid); keys without a name have no sound.
     */
    public static String[] soundConfig = {
        "snd/expl0", "snd/expl1", "snd/expl2", null, null, "snd/bomb3", "snd/bomb2", "snd/bomb1", null, null,
        null, null, null, "snd/stun", "snd/stunend", null, null, null, null, null,
        null, null, "snd/hit", null, "snd/kill", null, null, null, null, null,
        "snd/win", "snd/lose", "snd/basehit", null, "snd/click", null, null, "snd/fuse", "snd/fuse2", "snd/menu"
    };
    // music: streamed through MediaPlayer and never restarted while playing
    public static int[] musicIds = { 30, 31, 39 };
    /**
     * Same array object as musicIds, so changing an entry of one changes the other; isRepeatKey
     * scans it.
     */
    public static int[] repeatKeys = musicIds;
    /**
     * Earliest time in milliseconds at which each non-music key may be sent again; its length of
     * 47 matches the key < 47 bound in pressKey and repeatKey.
     */
    public static long[] repeatTimes = new long[47];
    // the plain bomb's explosion variants
    public static int[] cycleKeys = { 0, 1, 2 };

    public Main() {
        if (instance == null) {
            Main.instance = this;
            touch = new TouchTracker();
            // The canvas is shown before the loader thread starts, so run() can tick it with
            // runFrame from its first step.
            DisplayManager.getDisplay(instance).setCurrent(GameCanvas.getInstance());
            InneractiveBanner.init();
            new Thread(this).start();
        }
    }

    /**
     * Adds a sound event unless one with the same key is already waiting, so a burst of identical
     * requests yields one entry. The duplicate check takes the lock separately from the insertion.
     */
    public static void queueEvent(int key, int value) {
        if (!Main.isQueued(key)) {
            Vector eventQueue = Main.eventQueue;
            synchronized (eventQueue) {
                // Keys 9 to 15 drop every queued event first, leaving the new one alone in the
                // queue.
                if (key >= 9 && key <= 15) {
                    Main.eventQueue.removeAllElements();
                }
                Main.eventQueue.addElement(new Point2(key, value));
            }
        }
    }

    /**
     * Starts or sends the sound for key; keys of 47 or more are ignored. freePlay selects value
     * -1, otherwise 1, and keys 25 and 35 use 3 even with freePlay. Example: pressKey(22, false)
     * on a platform other than 1 queues Point2(22, 1), while pressKey(22, true) clears the queue,
     * sets pendingKey = 22 and plays at once.
     */
    static void pressKey(int key, boolean freePlay) {
        if (key < 47) {
            int sndVal = freePlay ? -1 : 1;
            if (key == 25) {
                sndVal = 3;
            }
            if (key == 35) {
                sndVal = 3;
            }
            // When sending -1 while SdkCore.platform() is not 1, earlier queued events are discarded.
            if (!(sndVal != -1 || SdkCore.platform() == 1)) {
                Main.clearQueue();
            }
            // Key 39 is one of the music ids, so it bypasses the queue on every platform.
            if (key == 39) {
                // Key 39 starts only when isPlaying reports false, and it pauses the player before
                // starting.
                if (!Main.soundPlayer.isPlaying(key)) {
                    Main.soundPlayer.pauseAll(true);
                    Main.soundPlayer.play(key, sndVal);
                }
            } else if (sndVal == -1) {
                // Value -1 plays immediately on every platform, and the key is kept in pendingKey.
                pendingKey = key;
                Main.soundPlayer.play(key, sndVal);
            } else if (SdkCore.platform() == 1) {
                Main.soundPlayer.play(key, sndVal);
            } else {
                Main.queueEvent(key, sndVal);
            }
        }
    }

    /**
     * Maps a resource path to the asset set for the current screen. A path starting with / has
     * that slash replaced by the prefix and then gets a new leading slash. With is800x480,
     * "/anims" becomes "/800x480/anims"; with is128Screen it becomes "/r_128x_no_touch_anims". A
     * path without a leading slash only gets one added.
     */
    public static InputStream openResource(String path) {
        String prefix = "unknow";
        prefix = Main.is128Screen ? "r_128x_no_touch_" : (Main.is176Screen ? "r_176x_no_touch_" : (Main.is240Screen ? (Main.isLowRes ? "320x240/" : "r_240x_no_touch_") : (Main.is480x320 ? "480x320/" : (Main.is640x360 ? "640x360/" : (Main.is800x480 ? "800x480/" : (Main.is1024x600 ? "1024x600/" : (Main.is1280x720 ? "1280x720/" : prefix)))))));
        // With useScaledAnims on a 1024x600 screen, animation and fntA assets come from the
        // 800x480 folder instead, so "/fntA" opens "/800x480/fntA".
        if (Main.is1024x600 && Main.useScaledAnims && (path.startsWith("/anims") || path.startsWith("/fntA"))) {
            prefix = "800x480/";
        }
        return com.jalrorel.sdk.android.Resources.getResourceAsStream("/" + (path.startsWith("/") ? prefix + path.substring(1) : path));
    }

    /**
     * Plays a sound that may be requested every frame. Music ids start only when not already
     * playing, using -1 while held and 1 otherwise. Other keys are throttled per key: 1000 ms by
     * default, 600 for 37 and 38, 500 for 32, 300 for 22 and 700 for 21. Example: key 22 sent at
     * now = 10000 sets repeatTimes[22] = 10300, and later calls are dropped until the clock passes
     * 10300.
     */
    static void repeatKey(int key, boolean held) {
        if (key < 47) {
            if (Main.isRepeatKey(key)) {
                if (!Main.soundPlayer.isPlaying(key)) {
                    Main.soundPlayer.play(key, held ? -1 : 1);
                }
            } else {
                long now = System.currentTimeMillis();
                // The comparison is strict, so a call at exactly the stored time is still dropped.
                if (repeatTimes[key] < now) {
                    int delay = 1000;
                    if (key == 37) {
                        delay = 600;
                    }
                    if (key == 38) {
                        delay = 600;
                    }
                    if (key == 32) {
                        delay = 500;
                    }
                    if (key == 22) {
                        delay = 300;
                    }
                    if (key == 21) {
                        delay = 700;
                    }
                    if (SdkCore.platform() == 1) {
                        Main.soundPlayer.play(key, 1);
                    } else {
                        Main.queueEvent(key, 1);
                    }
                    repeatTimes[key] = delay + now;
                }
            }
        }
    }

    /**
     * Linear scan comparing each queued Point2's x field with key; the lock keeps the vector from
     * changing during the scan.
     */
    public static boolean isQueued(int key) {
        Vector vector = eventQueue;
        synchronized (vector) {
            int i = 0;
            while (i < eventQueue.size()) {
                if (key == ((Point2) eventQueue.elementAt(i)).x) {
                    return true;
                }
                ++i;
            }
            return false;
        }
    }

    public static void log(String text) {
        System.out.println(text);
    }

    /**
     * True when key appears in repeatKeys, which holds 30, 31 and 39.
     */
    static boolean isRepeatKey(int key) {
        boolean repeating = false;
        int i = 0;
        while (i < repeatKeys.length) {
            if (key == repeatKeys[i]) {
                repeating = true;
                break;
            }
            ++i;
        }
        return repeating;
    }

    /**
     * Reports soundPlayer.isPlaying for the key, so soundPlayer must already exist.
     */
    static boolean isSoundLoaded(int key) {
        return Main.soundPlayer.isPlaying(key);
    }

    static void stopSoundEffect(int key) {
        Main.soundPlayer.pauseSound(key);
    }

    public static void clearQueue() {
        Vector vector = eventQueue;
        synchronized (vector) {
            eventQueue.removeAllElements();
        }
    }

    /**
     * Sleeps the calling thread; an interruption only prints its stack trace and returns early.
     */
    public static final void sleep(int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with cycleKeys {0, 1, 2}: calls with sourceIds 5, 5, 6, 7, 8 play keys 0, nothing,
     * 1, 2, 0.
     */
    static void playNextCycleKey() {
        // The next cycle key plays only when GameMap.current.sourceId changed since the last
        // call. The index wraps to 0 after the last entry.
        if (lastSource != GameMap.current.sourceId) {
            lastSource = GameMap.current.sourceId;
            if (SdkCore.platform() == 1) {
                Main.soundPlayer.play(cycleKeys[cycleIndex], 1);
            } else {
                Main.queueEvent(cycleKeys[cycleIndex], 1);
            }
            ++cycleIndex;
            if (cycleIndex >= cycleKeys.length) {
                cycleIndex = 0;
            }
        }
    }

    static void stopAllSounds() {
        // soundPlayer is created partway through run(), so this can be reached before it exists,
        // for example from destroyApp.
        if (soundPlayer != null) {
            Main.soundPlayer.pauseAll(true);
        }
        // Only the SdkCore.platform() != 1 mode uses the queue, so only that mode needs clearing.
        if (SdkCore.platform() != 1) {
            Main.clearQueue();
        }
        pendingKey = -1;
    }

    /**
     * Reads the persisted unlock and ad flags. If unlockAllLevels is already true in memory, it is
     * kept and all three flags are written back instead of reading the stored value.
     */
    public static void loadSettings() {
        Game.unlockSurv = SdkCore.getSetting("isUnLockSurv", false);
        Game.removeAdMob = SdkCore.getSetting("isRemoveAdMob", false);
        if (Game.unlockAllLevels) {
            Main.saveSettings();
        } else {
            Game.unlockAllLevels = SdkCore.getSetting("isUnLockAllLevels", false);
        }
    }

    public static void saveSettings() {
        SdkCore.putSetting("isUnLockSurv", Game.unlockSurv);
        SdkCore.putSetting("isRemoveAdMob", Game.removeAdMob);
        SdkCore.putSetting("isUnLockAllLevels", Game.unlockAllLevels);
        // The three puts are committed only by this save call.
        SdkCore.save();
    }

    /**
     * Requests garbage collection and waits 200 ms, ignoring any interruption.
     */
    public static final void gcAndPause() {
        System.gc();
        try {
            Thread.sleep(200L);
        }
        catch (InterruptedException ex) {
            // empty catch block
        }
    }

    @Override
    protected void startApp() {
    }

    @Override
    protected void destroyApp(boolean finishing) {
        // Sound stops first. The banner branch mirrors the one in run(), so the kind of banner
        // that was started is the one stopped.
        Main.stopAllSounds();
        if (showAds) {
            if (Game.oldBanner) {
                Hud2.stopAndWait();
            } else {
                InneractiveBanner.hide();
            }
        }
        SdkCore.shutdown();
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    public void refreshSession() {
        // A session refresh is handled as a canvas pause followed at once by a resume.
        GameCanvas.getInstance().pause();
        GameCanvas.getInstance().resume();
    }

    @Override
    public void run() {
        // The loading sequence ticks the canvas between steps. Settings must load before the ad
        // flags, which read Game.removeAdMob.
        // The logical screen is 800x480; its art has the three-row sheets.
        is800x480 = true;
        hdGraphics = true;
        Sound.init();
        // Each runFrame between loading steps lets the canvas draw before the next slow step.
        GameCanvas.instance.runFrame();
        // Animation packages 0 and 1 load before the SDK starts; packages 3 and 6 to 10 load
        // later, once the canvas has a screen.
        Animation2.initPackages(11);
        Animation2.loadAnimation("/anims", 0);
        Animation2.loadAnimation("/anims", 1);
        Game.getDefault().load();
        GameCanvas.instance.runFrame();
        AppProperties.set("lib.props_f", "/trans/translate");
        // SdkCore.start takes the current screen's view size, so getCurrentScreen() must be
        // non-null at this point.
        SdkCore.start(GameCanvas.getCurrentScreen().viewWidth, GameCanvas.getCurrentScreen().viewHeight, "/trans/translate", false, 101, 0, 52, GameState.class, new StartOptions());
        PocketChangeHelper.initialize();
        // The splash is tried as /prov.png, then as /prov.jpg; if both fail, splashImage stays
        // null and the fallback screen is loaded instead.
        try {
            splashImage = Image.createImage("/prov.png");
        }
        catch (IOException ex) {
            try {
                Main.splashImage = Image.createImage("/prov.jpg");
            }
            catch (IOException ex2) {
                System.out.println("prov - image not found");
            }
        }
        if (splashImage != null) {
            Game.getWithSplash().load();
            GameCanvas.instance.runFrame();
        } else {
            Game.getFallback().load();
            GameCanvas.instance.runFrame();
        }
        if (SdkCore.isFirstRun()) {
            Game.trackEvent("Первый запуск игры", "/game_launch");
        }
        // Each property has a default for when it is absent: sound and vibration off, a click
        // delay of 500 and the newer banner.
        Game.soundEnabled = AppProperties.getBoolean("SPRT", false);
        Game.vibraEnabled = AppProperties.getBoolean("VIBRA", false);
        Game.clickDelay = AppProperties.getInt("VCLCK", 500);
        Game.oldBanner = AppProperties.getBoolean("OLDB", false);
        Game.loadConfig();
        // The same SdkCore.platform() test chooses between playing directly and queueing elsewhere in this
        // class.
        if (SdkCore.platform() == 1) {
            // On platform 1 the manager is built from soundConfig alone; elsewhere the SMTYPE
            // property (default 0) and a false flag are passed as well.
            Main.soundPlayer = new SoundManager(this, null, soundConfig);
        } else {
            Main.soundPlayer = new SoundManager(Main.instance, null, soundConfig, AppProperties.getInt("SMTYPE", 0), false);
        }
        Main.soundPlayer.logEvent(AppProperties.get("SOUND_PRIORITY"));
        Thread.yield();
        Animation3.init();
        try {
            // Ticks the canvas every 30 ms until it has a current screen; any exception ends the
            // wait silently.
            for (GameCanvas.instance.runFrame(); GameCanvas.getCurrentScreen() == null; GameCanvas.instance.runFrame()) {
                Thread.sleep(30L);
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
        Animation2.loadAnimation("/anims", 3);
        Animation2.loadAnimation("/anims", 6);
        Animation2.loadAnimation("/anims", 7);
        Animation2.loadAnimation("/anims", 8);
        Animation2.loadAnimation("/anims", 9);
        Animation2.loadAnimation("/anims", 10);
        try {
            GameCanvas.instance.runFrame();
            // Keeps ticking every 30 ms while less than 5000 ms have passed since startTime or
            // Animation3 is still loading, so both conditions must clear before loading continues.
            while (System.currentTimeMillis() - startTime < 5000L || Animation3.loading) {
                Thread.sleep(30L);
                GameCanvas.instance.runFrame();
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
        GameMap.init();
        Tower.loadSprites();
        Main.fontDefault = BitmapFont.loadFont("/fntA", 1);
        // fontSmall uses fntB on 480x320 and larger screens and otherwise shares the fontDefault
        // object.
        Main.fontSmall = Main.is480x320 || Main.is640x360 || Main.is800x480 || Main.is1024x600 || Main.is1280x720 ? BitmapFont.loadFont("/fntB", 1) : fontDefault;
        Main.fontLarge = Main.is240Screen || Main.is480x320 || Main.is640x360 ? BitmapFont.loadFont("/fntC", 1) : fontSmall;
        // fontLarge is assigned twice and this value is kept; with is800x480 set at the top of
        // run(), fontLarge ends up as the same object as fontSmall.
        Main.fontLarge = Main.is800x480 || Main.is1024x600 || Main.is1280x720 ? Main.fontSmall : BitmapFont.loadFont("/fntC", 1);
        // Index 0 is the small font, 1 the default and 2 the large.
        Main.fonts = new BitmapFont[]{Main.fontSmall, Main.fontDefault, Main.fontLarge};
        SdkCore.setColors(585231, 601172);
        // The language is selected before Texts.loadTexts runs.
        AppProperties.selectLanguage(-1);
        Texts.loadTexts();
        SdkCore.appReady();
        Main.loadSettings();
        // Interstitials need both SSAD and TS and no ad removal. removeAdMob is current here
        // because loadSettings ran just above.
        interstitialEnabled = AppProperties.getBoolean("SSAD", false) && AppProperties.getBoolean("TS", false) && !Game.removeAdMob;
        if (interstitialEnabled) {
            Interstitials.start(0, 2, 10L, 1L, 1, 5, false, true, 0, 0);
        }
        // The banner needs SdkCore.platform() == 1, PREMIUM explicitly false (it defaults to true), ADMB true,
        // no ad removal and GameState.isUnlocked(12).
        showAds = !Game.removeAdMob && SdkCore.platform() == 1 && !AppProperties.getBoolean("PREMIUM", true) && AppProperties.getBoolean("ADMB", false) && GameState.isUnlocked(12);
        if (showAds) {
            if (Game.oldBanner) {
                Hud2.launch(10, 0, 185, false, true);
            } else {
                InneractiveBanner.show();
            }
        }
        // The CHEAT property, off by default, sets GameState.cheat.
        GameState.cheat = AppProperties.getBoolean("CHEAT", false);
        // When SdkCore.isSoundForcedOff() is true, sound is forced off whatever SPRT said.
        if (SdkCore.isSoundForcedOff()) {
            Game.soundEnabled = false;
        }
        // setSound receives the final value, after the forced-off check.
        Game.setSound(Game.soundEnabled);
        // initialized turns true just before this thread enters GameCanvas.run(), which it runs
        // from then on.
        initialized = true;
        GameCanvas.instance.run();
    }
}
