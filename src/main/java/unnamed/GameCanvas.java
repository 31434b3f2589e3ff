/*
 * Runs the game loop and turns platform input into screen calls. Key and pointer callbacks write
 * events into a fixed 100-slot queue and keep the latest tap, press and drag points in their
 * vectors. runFrame is called in a loop from run. It plays queued sound requests from
 * Main.eventQueue with spacing, switches to a pending screen, hands queued events to the current
 * screen in order, repaints, updates the screen with a capped time step and paces frames. paint
 * draws the current screen and advances loading in mode 4. Static helpers provide a clip stack,
 * point hit tests, random numbers and the mapping from raw key codes to the game's codes.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.PointerEvent;
import com.jalrorel.sdk.android.SdkCore;

import java.util.Random;
import java.util.Vector;

public class GameCanvas extends BaseCanvas
    implements Runnable
{
    /**
     * Screen that receives events and updates; only runFrame replaces it, taking the value from
     * nextScreen.
     */
    private static Gfx currentScreen;
    /**
     * Set by setNextScreen and taken up at the start of the next unpaused frame.
     */
    private static Gfx nextScreen;
    /**
     * Number of filled eventQueue rows; reset to 0 after dispatch and on a screen change.
     */
    private static int eventCount;
    private static int clipDepth;
    static GameCanvas instance = new GameCanvas();
    /**
     * Rolling value over recent key codes, ((keyHash >> 24) ^ keyCode) | (keyHash << 8): starting
     * from 0, keys 53 then 54 give 53 then 13622.
     */
    public static int keyHash;
    static long frameStart;
    static long prevFrameStart;
    static int lastKeyCode;
    /**
     * True when the platform property contains the vendor string tested; mapKeyCode then swaps the
     * two soft-key results.
     */
    private static boolean isSagem = System.getProperty("microedition.platform").toLowerCase().indexOf("sagem") != -1;
    public static boolean quit = false;
    private static int animFrame = 0;
    private static String spinnerChars[] = {
        "\\", "|", "/", "-"
    };
    static int activeCount = 0;
    static long frameDelta = 0L;
    static long lastTick = System.currentTimeMillis();
    static long now = lastTick;
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Each row holds a type, then a key code or x, then y. Types are 0 key release, 1 key press, 2
     * pointer press, 3 drag and 4 pointer release; events beyond 100 in one frame are dropped.
     */
    private static int eventQueue[][];
    static boolean fireDown;
    static boolean leftSoftDown;
    static boolean rightSoftDown;
    /**
     * Each of these vectors holds at most the latest point. Press and release replace the tap
     * point, a press also replaces the press point, and a drag clears both and replaces the drag
     * point.
     */
    static Vector pressQueue;
    static Vector dragQueue;
    static Vector tapQueue;
    static boolean cancelled;
    static boolean dragging;
    static boolean pointerFree;
    private static int pointerKind;
    /**
     * Saved clip rectangles as x, y, width and height, 100 levels deep, indexed by clipDepth.
     */
    private static int clipStack[][];
    int fpsFrames;
    /**
     * Frames counted during the last whole wall-clock second.
     */
    int fps;
    private boolean started = false;

    /**
     * Set once a pointer press reaches the current screen. Drags are passed on only after that,
     * and a screen change clears the flag.
     */
    boolean screenDirty = false;
    /**
     * Spacing state for sound requests: when the last one played, its code, and how long the next
     * must wait on top of the base 300 ms.
     */
    private long lastEventTime = -1;
    private int lastEventCode = -1;
    private int eventDelay = 0;

    /**
     * Each construction replaces instance, so getInstance returns the newest canvas.
     */
    public GameCanvas()
    {
        instance = this;
        setFullScreenMode(true);
        started = true;
        GameCanvas.quit = false;
    }

    public static void printError(Throwable e)
    {
        e.printStackTrace();
    }

    /**
     * Bounds are half-open: x1 <= x < x2, and the same for y. After a removal, i steps back so the
     * element shifted into that slot is tested too.
     */
    public static void removePointsIn(Vector v, int x1, int y1, int x2, int y2)
    {
        synchronized(v)
        {
            for(int i = 0; i < v.size(); i++)
            {
                Point2 point = (Point2)v.elementAt(i);
                if(point.x >= x1 && point.x < x2 && point.y >= y1 && point.y < y2)
                {
                    v.removeElementAt(i);
                    i--;
                }
            }

        }
    }

    public static void setNextScreen(Gfx s)
    {
        nextScreen = s;
    }

    /**
     * Yields 0 to range - 1, because the remainder lies strictly between -range and range; -7 % 3
     * is -1, which gives 1. A range of 0 throws ArithmeticException.
     */
    public static int randomInt(int range)
    {
        return Math.abs(GameCanvas.random.nextInt() % range);
    }

    public static GameCanvas getInstance()
    {
        return instance;
    }

    /**
     * Saves the current clip at clipDepth and moves up one level; pair every call with popClip.
     */
    public static void pushClip(Graphics graphics)
    {
        clipStack[clipDepth][0] = graphics.getClipX();
        clipStack[clipDepth][1] = graphics.getClipY();
        clipStack[clipDepth][2] = graphics.getClipWidth();
        clipStack[clipDepth][3] = graphics.getClipHeight();
        GameCanvas.clipDepth++;
    }

    /**
     * Same half-open test as removePointsIn, done under the vector's lock.
     */
    public static boolean hasPointIn(Vector v, int x1, int y1, int x2, int y2)
    {
        synchronized(v)
        {
            for(int i = 0; i < v.size(); i++)
            {
                Point2 point = (Point2)v.elementAt(i);
                if(point.x >= x1 && point.x < x2 && point.y >= y1 && point.y < y2)
                    return true;
            }

        }
        return false;
    }

    /**
     * Returns the first matching point in list order, or null.
     */
    public static Point2 findPointIn(Vector v, int x1, int y1, int x2, int y2)
    {
        for(int i = 0; i < v.size(); i++)
        {
            Point2 point = (Point2)v.elementAt(i);
            if(point.x >= x1 && point.x < x2 && point.y >= y1 && point.y < y2)
                return point;
        }

        return null;
    }

    /**
     * Drops one level and restores that saved clip. Popping with nothing saved keeps depth at 0
     * and sets a clip starting at Integer.MIN_VALUE with Integer.MAX_VALUE size.
     */
    public static void popClip(Graphics graphics)
    {
        GameCanvas.clipDepth--;
        if(GameCanvas.clipDepth < 0)
        {
            GameCanvas.clipDepth = 0;
            graphics.setClip(0x80000000, 0x80000000, 0x7fffffff, 0x7fffffff);
        } else
        {
            graphics.setClip(clipStack[GameCanvas.clipDepth][0], clipStack[GameCanvas.clipDepth][1], clipStack[GameCanvas.clipDepth][2], clipStack[GameCanvas.clipDepth][3]);
        }
    }

    public static Gfx getCurrentScreen()
    {
        return currentScreen;
    }

    /**
     * Maps raw key codes to the game's codes, returning 0 for anything unmatched. Digits 0 to 9
     * become 5 to 14, # becomes 17 and * becomes 18, and 1048560 and 1048561 map to 0. The large
     * synthetic codes map straight to the results of the direction, fire, # and * and soft-key
     * paths.
     */
    public static int mapKeyCode(int keyCode)
    {
        int mappedCode = 0;
        switch(keyCode)
        {
        default:
            // The vendor check runs on every unmatched key; on those platforms, -6 and -7 go to 15
            // and 16 before any game action is looked up.
            String platform = System.getProperty("microedition.platform");
            boolean isSamsung = platform.toLowerCase().indexOf("samsung") != -1 || platform.equals("j2me");
            if(isSamsung && keyCode == -6)
            {
                mappedCode = 15;
                break;
            }

            if(isSamsung && keyCode == -7)
            {
                mappedCode = 16;
                break;
            }

            // Game actions 1, 2, 5 and 6 map to 2, 1, 3 and 4, and action 8 maps to 19; keyPressed
            // also treats action 8 as fire.
            switch(getInstance().getGameAction(keyCode))
            {
            case 1: // '\001'
                mappedCode = 2;
                break;

            case 2: // '\002'
                mappedCode = 1;
                break;

            case 5: // '\005'
                mappedCode = 3;
                break;

            case 6: // '\006'
                mappedCode = 4;
                break;

            case 8: // '\b'
                mappedCode = 19;
                break;

            default:
                // soft key codes vary between vendors; Sagem swaps left and right
                if(keyCode == -6 || keyCode == -21 || keyCode == -202 || keyCode == 0xe001 || keyCode == 0x10020000 || keyCode == 113)
                {
                    mappedCode = isSagem ? 16 : 15;
                } else
                if(keyCode == -7 || keyCode == -22 || keyCode == -203 || keyCode == 0x1b0000 || keyCode == 0xe002 || keyCode == 111 || keyCode == 112)
                    mappedCode = isSagem ? 15 : 16;
                break;
            }
            break;

        case 57: // '9'
            mappedCode = 14;
            break;

        case 56: // '8'
            mappedCode = 13;
            break;

        case 55: // '7'
            mappedCode = 12;
            break;

        case 54: // '6'
            mappedCode = 11;
            break;

        case 53: // '5'
            mappedCode = 10;
            break;

        case 52: // '4'
            mappedCode = 9;
            break;

        case 51: // '3'
            mappedCode = 8;
            break;

        case 50: // '2'
            mappedCode = 7;
            break;

        case 49: // '1'
            mappedCode = 6;
            break;

        case 48: // '0'
            mappedCode = 5;
            break;

        case 1048561: 
            break;

        case 1048560: 
            break;

        case 35: // '#'
            mappedCode = 17;
            break;

        case 42: // '*'
            mappedCode = 18;
            break;

        case 901234: 
            mappedCode = 2;
            break;

        case 456789: 
            mappedCode = 1;
            break;

        case 567890: 
            mappedCode = 3;
            break;

        case 678901: 
            mappedCode = 4;
            break;

        case 890123: 
            mappedCode = 17;
            break;

        case 789012: 
            mappedCode = 18;
            break;

        case 123456: 
            mappedCode = 19;
            break;

        case 234567: 
            mappedCode = 15;
            break;

        case 345678: 
            mappedCode = 16;
            break;
        }
        return mappedCode;
    }

    /**
     * Only forgets the saved levels; the Graphics clip is left as it is. paint calls this before
     * every draw, so unbalanced pushes do not build up across frames.
     */
    public static void resetClip()
    {
        GameCanvas.clipDepth = 0;
    }

    @Override
    public int getGameAction(int keyCode)
    {
        // Key code 0 and any exception from the base lookup both yield 0.
        int result = 0;
        try
        {
            if(keyCode != 0)
                result = super.getGameAction(keyCode);
        }
        catch(Throwable throwable) { }
        return result;
    }

    @Override
    protected void pointerCancelled(int x, int y)
    {
        // Only screen 14 of a Game records the cancel.
        if(getCurrentScreen() instanceof Game)
        {
            Game circleScreen = (Game)getCurrentScreen();
            if(circleScreen.screenId == 14)
                GameCanvas.cancelled = true;
        }
    }

    @Override
    protected void pointerPressed(PointerEvent event)
    {
        GameCanvas.pointerKind = event.id;
        pointerPressed(event.x, event.y);
    }

    @Override
    protected void paint(Graphics bg)
    {
        // When the platform layer shows its own screen, only the overlay below is drawn.
        if(!SdkCore.showsOwnScreen())
        {
            if(!started)
            {
                bg.setColor(0);
                bg.fillRect(0, 0, 1280, 800);
                return;
            }
            // Undoes any translation left from earlier drawing and clips to the whole screen
            // before drawing.
            bg.translate(-bg.getTranslateX(), -bg.getTranslateY());
            bg.setClip(0, 0, getScreenWidth(), getScreenHeight());
            // A paused game still draws a GameMap screen; other screens are skipped.
            if(currentScreen != null && (!Game.paused || (currentScreen instanceof GameMap)))
            {
                resetClip();
                currentScreen.draw(bg);
            }
            Game.refresh();
            // In mode 4, each paint advances loading by one step and then sleeps 50 ms.
            if(Game.mode == 4)
            {
                Game.loadStep();
                com.jalrorel.sdk.android.Resources.sleep(50L);
            }
            if(Game.mode == 4 && PocketChangeHelper.isAvailable())
                bg.drawImage(PocketChangeHelper.buttonIcon, 2, 2 + PocketChangeHelper.rewardSlot, 20);
        }
        if(started)
        {
            bg.setColor(0xffffff);
            // animFrame cycles 0 to 7, one step per paint.
            animFrame++;
            if(animFrame >= 8)
                animFrame = 0;
        }
        SdkCore.paintOverlay(bg);
    }

    public boolean isRotated()
    {
        return false;
    }

    @Override
    protected void pointerReleased(int x, int y)
    {
        // Release: the touch tracker gets type 0, the queue gets type 4, and tapQueue is left
        // holding just this point.
        if(SdkCore.consumesPointer(2, x, y))
            return;
        if(GameCanvas.pointerKind == 0)
            Main.touch.onEvent(x, y, 0);
        // The first pointer event of any kind switches touch mode on, once.
        if(!Main.isLowRes)
        {
            TouchMode.enable();
            Main.isLowRes = true;
        }
        if(GameCanvas.eventCount < 100)
        {
            GameCanvas.eventQueue[GameCanvas.eventCount][0] = 4;
            // isRotated returns false, so raw coordinates are stored. When rotated, (x, y) becomes
            // (y, width - x); (100, 50) on a 480-wide canvas becomes (50, 380).
            if(isRotated())
            {
                GameCanvas.eventQueue[GameCanvas.eventCount][1] = y;
                GameCanvas.eventQueue[GameCanvas.eventCount][2] = super.getWidth() - x;
            } else
            {
                GameCanvas.eventQueue[GameCanvas.eventCount][1] = x;
                GameCanvas.eventQueue[GameCanvas.eventCount][2] = y;
            }
            GameCanvas.tapQueue.removeAllElements();
            GameCanvas.tapQueue.addElement(new Point2(GameCanvas.eventQueue[GameCanvas.eventCount][1], GameCanvas.eventQueue[GameCanvas.eventCount][2]));
            GameCanvas.eventCount++;
        }
    }

    @Override
    protected void pointerDragged(PointerEvent event)
    {
        GameCanvas.pointerKind = event.id;
        pointerDragged(event.x, event.y);
    }

    public void runFrame()
    {
        // While the platform is paused, the frame is skipped with only a 5 ms sleep and no frame
        // pacing.
        if(SdkCore.isPaused())
        {
            Main.sleep(5);
            return;
        }
        // Plays at most one queued sound request per frame, and only once eventDelay + 300 ms have
        // passed since the last one; after code 32, the next request waits 800 ms.
        if(SdkCore.platform() != 1 && !Main.eventQueue.isEmpty() && System.currentTimeMillis() - lastEventTime > eventDelay + 300)
        {
            synchronized(Main.eventQueue)
            {
                Point2 event = (Point2)Main.eventQueue.elementAt(0);
                Main.eventQueue.removeElementAt(0);
                // A 37 straight after another 37 is removed without playing and without resetting
                // the timer.
                if(event.x != 37 || lastEventCode != 37)
                {
                    eventDelay = 0;

                    if(event.x == 37 || event.x == 0)
                        eventDelay = 600;
                    if(event.x == 38)
                        eventDelay = 600;
                    if(event.x == 32)
                        eventDelay = 500;
                    if(event.x == 22)
                        eventDelay = 300;
                    if(event.x == 21)
                        eventDelay = 700;
                    Main.soundPlayer.play(event.x, event.y);
                    lastEventCode = event.x;
                    lastEventTime = System.currentTimeMillis();
                }
            }
        }
        if(!Game.paused)
            try
            {
                // Screen change: the old screen exits before the new one enters. Events queued for
                // the old screen are discarded, and the key and press state is cleared.
                if(nextScreen != null)
                {
                    if(currentScreen != null)
                        currentScreen.onExit();
                    GameCanvas.lastKeyCode = 0;
                    nextScreen.onEnter();
                    currentScreen = nextScreen;
                    nextScreen = null;
                    GameCanvas.eventCount = 0;
                    screenDirty = false;
                }
                if(currentScreen != null)
                {
                    int i = 0;
                    // Dispatches in arrival order; i has already been advanced, so i - 1 is the
                    // current row. The loop stops early if a handler leaves no current screen.
                    while(i < GameCanvas.eventCount && currentScreen != null)
                        switch(GameCanvas.eventQueue[i++][0])
                        {
                        case 0: // '\0'
                            currentScreen.onTimer(GameCanvas.eventQueue[i - 1][1]);
                            break;

                        case 1: // '\001'
                            currentScreen.onKey(GameCanvas.eventQueue[i - 1][1]);
                            break;

                        case 4: // '\004'
                            currentScreen.onRelease(GameCanvas.eventQueue[i - 1][1], GameCanvas.eventQueue[i - 1][2]);
                            break;

                        case 2: // '\002'
                            screenDirty = true;
                            currentScreen.onPointer(GameCanvas.eventQueue[i - 1][1], GameCanvas.eventQueue[i - 1][2]);
                            break;

                        case 3: // '\003'
                            if(screenDirty)
                                currentScreen.onDrag(GameCanvas.eventQueue[i - 1][1], GameCanvas.eventQueue[i - 1][2]);
                            break;
                        }
                    GameCanvas.eventCount = 0;
                }
                // Drawing and updating happen only when no switch is pending, so a screen set
                // during dispatch is entered next frame before it is drawn.
                if(!Game.paused && nextScreen == null && currentScreen != null)
                {
                    // fps is published whenever the last two frame starts fall in different
                    // seconds.
                    if(GameCanvas.prevFrameStart / 1000L != GameCanvas.frameStart / 1000L)
                    {
                        fps = fpsFrames;
                        fpsFrames = 0;
                    }
                    fpsFrames++;
                    // Time between the two previous frame starts, capped at 100 ms, so a 350 ms
                    // stall advances the game by only 100.
                    int deltaMs = (int)(GameCanvas.frameStart - GameCanvas.prevFrameStart);
                    deltaMs = Math.min(100, deltaMs);
                    Main.touch.update();

                    // serviceRepaints finishes the paint before update runs, so each frame shows
                    // the state from before that frame's step.
                    repaint();
                    serviceRepaints();
                    Thread.yield();
                    currentScreen.update(deltaMs);
                }
                // frameStart is taken after the update, so the next frame's step measures a whole
                // frame.
                GameCanvas.prevFrameStart = GameCanvas.frameStart;
                GameCanvas.frameStart = System.currentTimeMillis();
            }
            catch(Throwable e)
            {
                // Errors are printed and the loop keeps running.
                e.printStackTrace();
                printError(new Exception(e.toString() + "\nrun"));
            }
        // keep a frame at least 40 ms long
        GameCanvas.now = System.currentTimeMillis();
        GameCanvas.frameDelta = GameCanvas.now - GameCanvas.lastTick;
        // For example, 28 ms of work leads to a 12 ms sleep; lastTick is taken after sleeping.
        if(GameCanvas.frameDelta < 40L)
        {
            try
            {
                Thread.sleep(40L - GameCanvas.frameDelta);
            }
            catch(InterruptedException e) { }
        } else
        {
            Thread.yield();
        }
        GameCanvas.lastTick = System.currentTimeMillis();
    }

    @Override
    protected void keyPressed(int keyCode)
    {
        // Keys the platform layer consumes never reach the queue or the flags.
        if(SdkCore.consumesKey(0, keyCode))
            return;
        GameCanvas.keyHash = GameCanvas.keyHash >> 24 ^ keyCode | GameCanvas.keyHash << 8;
        if(GameCanvas.eventCount < 100)
        {
            GameCanvas.eventQueue[GameCanvas.eventCount][0] = 1;
            GameCanvas.eventQueue[GameCanvas.eventCount][1] = keyCode;
            GameCanvas.eventCount++;
        }
        GameCanvas.lastKeyCode = keyCode;
        // Every press rewrites all three flags, so pressing another key clears them. 1048560 and
        // 1048561 set the soft-key flags, and game action 8 sets fireDown.
        GameCanvas.leftSoftDown = keyCode == 1048560;
        GameCanvas.rightSoftDown = keyCode == 1048561;
        GameCanvas.fireDown = getGameAction(keyCode) == 8;
    }

    @Override
    protected void pointerPressed(int x, int y)
    {
        if(SdkCore.consumesPointer(0, x, y))
            return;
        // pointerKind comes from the overloads taking a PointerEvent. Other callers keep the last
        // value.
        if(GameCanvas.pointerKind == 0)
        {
            // Touch tracker receives event type 1 and onPress, only for pointer kind 0.
            Main.touch.onEvent(x, y, 1);
            Main.touch.onPress(x, y);
        }
        if(!Main.isLowRes)
        {
            TouchMode.enable();
            Main.isLowRes = true;
        }
        // The queue gets type 2, and tapQueue and pressQueue are each left holding just this
        // point.
        if(GameCanvas.eventCount < 100)
        {
            GameCanvas.eventQueue[GameCanvas.eventCount][0] = 2;
            if(isRotated())
            {
                GameCanvas.eventQueue[GameCanvas.eventCount][1] = y;
                GameCanvas.eventQueue[GameCanvas.eventCount][2] = super.getWidth() - x;
            } else
            {
                GameCanvas.eventQueue[GameCanvas.eventCount][1] = x;
                GameCanvas.eventQueue[GameCanvas.eventCount][2] = y;
            }
            GameCanvas.tapQueue.removeAllElements();
            GameCanvas.tapQueue.addElement(new Point2(GameCanvas.eventQueue[GameCanvas.eventCount][1], GameCanvas.eventQueue[GameCanvas.eventCount][2]));
            GameCanvas.pressQueue.removeAllElements();
            GameCanvas.pressQueue.addElement(new Point2(GameCanvas.eventQueue[GameCanvas.eventCount][1], GameCanvas.eventQueue[GameCanvas.eventCount][2]));
            GameCanvas.eventCount++;
        }
        // A press starts a fresh gesture: not dragging, pointer free.
        GameCanvas.dragging = false;
        GameCanvas.pointerFree = true;
    }

    @Override
    protected void pointerReleased(PointerEvent event)
    {
        GameCanvas.pointerKind = event.id;
        pointerReleased(event.x, event.y);
    }

    @Override
    protected void keyReleased(int keyCode)
    {
        if(SdkCore.consumesKey(1, keyCode))
            return;
        if(GameCanvas.eventCount < 100)
        {
            GameCanvas.eventQueue[GameCanvas.eventCount][0] = 0;
            GameCanvas.eventQueue[GameCanvas.eventCount][1] = keyCode;
            GameCanvas.eventCount++;
        }
        // Any release clears every held flag, whichever key it was.
        GameCanvas.lastKeyCode = 0;
        GameCanvas.fireDown = false;
        GameCanvas.rightSoftDown = false;
        GameCanvas.leftSoftDown = false;
    }

    @Override
    protected void pointerDragged(int x, int y)
    {
        if(SdkCore.consumesPointer(1, x, y))
            return;
        if(GameCanvas.pointerKind == 0)
            Main.touch.onEvent(x, y, 2);
        if(!Main.isLowRes)
        {
            TouchMode.enable();
            Main.isLowRes = true;
        }
        if(GameCanvas.eventCount < 100)
        {
            GameCanvas.eventQueue[GameCanvas.eventCount][0] = 3;
            if(isRotated())
            {
                GameCanvas.eventQueue[GameCanvas.eventCount][1] = y;
                GameCanvas.eventQueue[GameCanvas.eventCount][2] = super.getWidth() - x;
            } else
            {
                GameCanvas.eventQueue[GameCanvas.eventCount][1] = x;
                GameCanvas.eventQueue[GameCanvas.eventCount][2] = y;
            }
            // A drag cancels the pending tap and press and keeps only its own latest point.
            GameCanvas.tapQueue.removeAllElements();
            GameCanvas.pressQueue.removeAllElements();
            GameCanvas.dragQueue.removeAllElements();
            GameCanvas.dragQueue.addElement(new Point2(GameCanvas.eventQueue[GameCanvas.eventCount][1], GameCanvas.eventQueue[GameCanvas.eventCount][2]));
            GameCanvas.eventCount++;
        }
        GameCanvas.dragging = true;
    }

    @Override
    protected void hideNotify()
    {
        // pendingKey is kept across stopAllSounds so showNotify can replay it.
        int pendingKey = Main.pendingKey;
        Main.stopAllSounds();
        Main.pendingKey = pendingKey;
        // Leaving the app during play opens the pause screen.
        if(getCurrentScreen() instanceof GameMap)
            Game.getInstance().showPause();
    }

    @Override
    protected void showNotify()
    {
        // -1 means there is nothing to replay.
        if(Main.pendingKey != -1)
            Main.pressKey(Main.pendingKey, true);
    }

    public int getScreenWidth()
    {
        // Width and height swap when rotated, matching the coordinate swap in the pointer
        // handlers.
        return isRotated() ? super.getHeight() : super.getWidth();
    }

    public int getScreenHeight()
    {
        return isRotated() ? super.getWidth() : super.getHeight();
    }

    @Override
    public void run()
    {
        // Both frame times start equal, so the first update gets a step of 0.
        GameCanvas.prevFrameStart = GameCanvas.frameStart = System.currentTimeMillis();
        Main.startTime = System.currentTimeMillis();
        onStart();
        // Loops until quit is set, then exits through Main.
        while(!GameCanvas.quit)
            runFrame();
        Main.instance.exit(false);
    }

    static 
    {
        // 100 rows of three ints, matching the 100-event cap in the handlers.
        eventQueue = new int[100][];
        for(int i = 0; i < 100; i++)
            eventQueue[i] = new int[3];

        fireDown = false;
        leftSoftDown = false;
        rightSoftDown = false;
        pressQueue = new Vector();
        dragQueue = new Vector();
        tapQueue = new Vector();
        cancelled = false;
        dragging = false;
        pointerFree = true;
        pointerKind = 0;
        clipStack = new int[100][4];
    }
}
