/*
 * Runs the game on one full-screen MIDP canvas. A thread started by the constructor repaints about
 * every 60 ms, and each paint runs the current screen's update and draw steps into a 360 by 360
 * off-screen image that is shown centered on the display. setState switches screens by running the
 * old screen's exit step and the new screen's entry step. Maps load step by step on a second
 * thread. finishLoading then fills a pool of 120 actor slots, which updateActors fills and empties
 * as level entries enter and leave the camera view. Actor data saved on map changes is kept in a
 * table keyed by map and entry.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * All state is static, so the screen handlers, the loading thread and the actor pool share it. The
 * single instance supplies the Canvas callbacks and the frame loop through Runnable. As a
 * PlayerListener it moves a player back to time 0 when its media ends.
 */
public class GameCanvas extends Canvas implements Runnable, PlayerListener {

    /**
     * The hero lives in actor slot 0. initActorList places the Hero object there, and clearActors
     * makes 0 the free head, so the hero's entry, spawned first by initLevel, lands in that slot.
     */
    public static Hero hero;

    /**
     * setState overwrites prevScreenId on every call, even when the same screen is entered again.
     * Help, about, the confirm prompt and the music question return to it when they close.
     */
    public static int screenId;
    public static int prevScreenId;
    /**
     * This is fetched again from frameBuffer at the start of every paint call. Every screen draws
     * into it rather than straight onto the display.
     */
    public static Graphics backBuffer;
    public static DirectGraphics directGraphics;
    public static boolean paused = false;

    /**
     * Every setState call sets this back to 0. The logo screen counts frames with it.
     */
    public static int frameCounter;
    public static SoundManager soundManager;
    public static GameData dataManager;
    public static MapRenderer mapLayer;
    public static Effects effects;
    /**
     * linkTriggers sets this to the id the director was loaded with; -1 means there is none. While
     * it is not -1, the director is updated after the actors and painted over them.
     */
    public static short directorEntry;
    /**
     * paintGameWorld shows this countdown while showingTimer is set and lowers it by 70 on each
     * drawn frame unless scrollPaused is set. When it drops below 0, screen 23 opens.
     */
    public static int scrollRemaining;
    public static boolean showingTimer;
    public static boolean scrollPaused;
    /**
     * Frames left before screen 23 accepts its retry and leave keys. startDeathTimer sets it to
     * 30.
     */
    public static short deathTimer;
    private static Image background;
    public static Image logoImage1;
    public static Image logoImage2;
    public static Image logoImage3;
    /**
     * Stays true until the opening slide of the main-menu blocks ends. Nothing here sets it back,
     * so later visits to the main menu draw the blocks straight at their resting place.
     */
    private static boolean introRunning;
    private static Image menuArrowImage;
    private static Image blockImage;
    private static Image blockImage1;
    private static Image blockImage2;
    private static Image[] menuImages;
    /**
     * arrowPhase grows by one on each drawn menu frame. The two block offsets are how far the menu
     * blocks have risen and slid, and they keep their final values after the intro.
     */
    private static int arrowPhase;
    private static short blockOffsetY;
    private static short blockOffsetX;
    public static final String[] mainMenuItems;
    public static final String[] pauseMenuItems;
    /**
     * Cursor of the pause menu, moved by moveMenuSelection. The main menu, confirm prompts and
     * questions use menuCursor instead.
     */
    public static int menuIndex;
    public static boolean messageShown;
    public static String noSaveText;
    public static boolean confirmShown;
    public static String newGameWarning;
    /**
     * The loading thread writes loadStep (0 to 100) and the paint thread reads it. loadTimer
     * counts frames spent on the loading screen. loadCounter counts failed loading steps and
     * starts at 0 only when the class initializes.
     */
    private static int loadStep;
    private static int loadTimer;
    private static int loadCounter;
    /**
     * Pan speed in 8.8 fixed point, so 1280 moves 5 pixels per frame.
     */
    public static int panSpeed;
    /**
     * stepX and stepY are the per-frame pan offsets and scrollX and scrollY the pan position, all
     * in 8.8 fixed point. targetX and targetY must hold the pan target in the same units before
     * screen 17 is entered. stepsLeft counts the frames the pan still runs.
     */
    public static int stepX;
    public static int stepY;
    public static int targetX;
    public static int targetY;
    public static int scrollX;
    public static int scrollY;
    public static int stepsLeft;
    /**
     * Tells finishLoading how to enter the loaded map: 0 for a new game, 1 for a continue or
     * retry, 2 for a map change made through changeMap.
     */
    public static byte mode;
    /**
     * Level entry that initLevel spawns first to create the hero. It is set to 0 when the class
     * initializes.
     */
    private static int heroEntry;
    private static Image loadImage1;
    private static Image loadImage2;
    private static Image hintImage;
    private static Image loadBarImage;
    private static Image loadS1;
    private static Image loadS2;
    private static int loadFrame;
    private static int hintIndex;
    public static String[] textLines;
    private static int helpPageCount;
    /**
     * Help page shown, with 8 lines per page. drawHelpText wraps a value that is out of range back
     * into range.
     */
    public static int textPage;
    public static boolean confirmReturn;
    public static int selectedWeapon;
    public static Image uiImage;
    public static Image selectBoxImage;
    public static Image weaponsImage1;
    public static Image weaponsImage2;
    public static Image bulletCountImage;
    public static Image numbersImage;
    public static Image dangerImage;
    public static int dangerFrame;
    public static int weaponX;
    public static int weaponY;
    public static int weaponSpacing;
    /**
     * Read when screen 15 opens. dialogStyle picks the layout: 1 is centered, while 0, 2 and 3 sit
     * at the bottom, and 2 also moves on by itself. dialogIndex is the speaking script actor and
     * dialogAlign the portrait side. dialogImageId is the portrait style, or -1 for no portrait.
     * dialogTextIndex selects the text and its mark set.
     */
    public static short dialogStyle;
    public static short dialogIndex;
    public static short dialogAlign;
    public static short dialogImageId;
    public static short dialogTextIndex;
    public static Actor dialogActor;
    public static String dialogText;
    /**
     * Mark triples for dialogText: character index, mark type, argument. drawDialogText lists what
     * each type does.
     */
    private static short[] dialogSigns;
    /**
     * dialogColor is the colour each page starts in. drawDialogText leaves the colour in use after
     * its last character in savedColor, and updateDialogue copies that into dialogColor on a page
     * turn, so a style change made mid-text carries onto the next page.
     */
    private static int dialogColor;
    private static int savedColor;
    /**
     * The range of characters of the current dialog or question text to draw. The draw routines
     * cut charEnd back to the first character that does not fit. A page turn moves charStart to
     * that point and puts charEnd back at the end of the text.
     */
    private static int charStart;
    private static int charEnd;
    /**
     * Text areas in the form {unused, x, y, width, height}. The draw routines here never read
     * index 0.
     */
    private static int[] boxRect;
    private static int[] boxRect2;
    /**
     * Frames since the last confirm press in dialog style 2. updateDialogue presses confirm by
     * itself after 19 of them.
     */
    private static int typeTimer;
    public static int lastDialogFlag;
    /**
     * menuCursor is the selected item of menuItems, and menuTitle is the question text. menuMin is
     * the number of visible rows, menuMax the number of items, and menuScroll the index of the
     * first visible row.
     */
    private static int menuCursor;
    private static String[] menuItems;
    private static String menuTitle;
    /**
     * Index into GameData's question tables and into GameData.answers, where screen 18 stores the
     * chosen option.
     */
    public static byte questionIndex;
    /**
     * Marks for menuTitle, in the same triple form as dialogSigns.
     */
    private static short[] menuSigns;
    private static byte menuMin;
    private static byte menuMax;
    private static byte menuScroll;
    /**
     * createPortrait builds this at most once per dialogue, and exitDialogue releases it when
     * screen 15 closes.
     */
    public static Portrait dialogBox;
    /**
     * Bonus tally shown on screen 16. paintKillCount raises it by one per frame until it reaches
     * bonusLimit.
     */
    public static int killCount;
    public static Image pauseImage;
    /**
     * Off-screen image with Layout's screen size, created when the class initializes. paint draws
     * it centered on the display at (320, 180).
     */
    private static Image frameBuffer;
    /**
     * While set, keyPressed and keyReleased drop events, and this includes the presses that touch
     * input generates.
     */
    public static boolean keyLocked;
    /**
     * Raw code of the last key press, set back to 0 by any release.
     */
    public static int lastKeyCode;
    /**
     * Side touch buttons as {x, y, width, height} in display coordinates. handleTouchButton tests
     * them in index order, and the first one hit wins.
     */
    static final short touchRegions[][];
    /**
     * Keeps the frame thread looping and lets paint draw. When it is false, run ends by calling
     * exitApp.
     */
    private static boolean running;
    /**
     * animIds lists the current map's animations and animId the ones shared with the previous map;
     * AnimationLoader returns both.
     */
    private static int animIds[], animId[];
    /**
     * enterMapWith copies currentMapId into prevMapId before switching. prevMapId is -1 until the
     * first map load, and loading step 1 reloads shared animations only when it is not -1.
     */
    public static int prevMapId;
    public static int currentMapId;
    /**
     * Per-slot links of two doubly linked lists over the 120 actor slots: the active list from
     * activeHead and the free list from freeHead. A link of -1 ends a list, and the head of each
     * list keeps a previous link of -1.
     */
    public static int nextActorIndex[];
    public static int prevActorIndex[];
    /**
     * Each head is -1 when its list is empty. spawnActor and freeActor both push at the head, so
     * the active list starts with the most recently spawned slot.
     */
    public static int activeHead;
    public static int freeHead;
    /**
     * Per-slot next links of the depth-sorted draw list, which paintActors builds again every
     * frame.
     */
    public static int renderNext[];
    /**
     * Next slot to visit in the actor loops. It is read before the current actor runs, so an actor
     * that frees itself or others during its own step does not break the walk.
     */
    public static int loopNext;
    /**
     * actorRefs maps a level entry index to its active actor slot, or -1 when inactive. actorMasks
     * holds each entry's precomputed cell mask from buildTileMask.
     */
    public static short actorRefs[];
    public static long actorMasks[];
    /**
     * Fixed pool of 120 actor objects, indexed by slot. allocActor may replace the object in a
     * slot with one of the class that the entry needs.
     */
    public static Actor actors[];

    /**
     * Class used by the next spawn that has no level entry, meaning a negative index. allocActor
     * uses it and then sets it back to -1.
     */
    public static int pendingClassId;
    /**
     * While flashing is set, paintScene covers the map with white for two frames, then with black
     * for two, over and over.
     */
    public static boolean flashing;
    public static int flashCounter;
    /**
     * Passed to the map layer's update and cleared right after, so the layer gets true only on the
     * first update after initLevel, or after something sets it again.
     */
    public static boolean cameraReset;
    /**
     * sceneIndex is the cutscene playing, or -1. sceneFrame is its frame, or -1 before startScene
     * has run. sceneTick counts in thirds of a frame, so slow motion moves one frame every third
     * tick.
     */
    public static int sceneIndex;
    public static int sceneFrame;
    public static int sceneTick;
    /**
     * Level entry and actor that the cutscene camera follows. startScene and advanceCutscene read
     * followActor directly, so it must be set before a scene starts.
     */
    public static int followIndex;
    public static Actor followActor;
    /**
     * Where changeMap wants the hero placed in the new map, the direction it faces, and whether to
     * return to the script screen after loading.
     */
    private static int entryX;
    private static int entryY;
    private static int entryFacing;
    private static boolean resumeScript;
    /**
     * Saved actor data for every visited map, keyed by packDataKey written as a decimal string.
     * Map loads keep it, and only clearSaveState empties it.
     */
    private static Hashtable savedActorData;
    /**
     * loadImages fills only slots 0, 1, 3 and 7. Slot 3 is a strip of ten digit images used to
     * draw numbers.
     */
    public static Image hudImages[];
    /**
     * Each [1] or later slot is a rotated or mirrored copy of slot 0, made once by loadImages.
     */
    public static Image frameImages[];
    public static Image edgeImages[];
    public static Image tEdgeImages[];
    public static Image arrowImages[];
    public static Image numImages[];
    public static Image hpImage;
    public static Image mpImage;
    public static Image statsImage;
    public static int statsScroll;
    /**
     * Scrolling description box on the stats screen, as {x, y, width, height}.
     */
    public static final int statsRect[] = {29, 213, 176, 76};
    private static int statsIndex;
    /**
     * pausedTrack is the music track remembered by hideNotify and played again when the pause card
     * is dismissed. When pauseMode is 1, the first pause-menu item returns to the script screen
     * instead of play.
     */
    private static int pausedTrack;
    public static int pauseMode;
    /**
     * Set by hideNotify. While it is set, paint draws only the pause card until a touch.
     */
    public static boolean pausedDraw;
    /**
     * gameTime is a start mark taken with currentTimeMillis in initLevel. Pauses and hidden spells
     * move it forward, so time measured from it leaves them out. pauseStart and hideStart are the
     * moments those spells began.
     */
    public static long gameTime;
    public static long pauseStart;
    private static long hideStart;
    /**
     * Six save slots. The constructor fills a name that is still null with an empty string and
     * level 0.
     */
    public static int slotLevels[];
    public static String slotNames[];
    /**
     * parseCredits splits the credits text at each '|' into creditsLines. creditsY is the y of the
     * first line, and creditsCount is the number of lines.
     */
    private static String creditsText;
    private static String creditsLines[];
    private static int creditsY;
    private static int creditsCount;
    /**
     * Typewriter state of drawTypewriterText: the wrapped lines, the number of lines and pages,
     * and the line, page and character being typed.
     */
    public static int textCharIndex;
    public static int textLineCount;
    public static int textPageCount;
    public static int textLineIndex;
    public static int textPageIndex;
    /**
     * storyStage counts down from 2 to 1 over the two story pages. drawTypewriterText sets
     * storyAdvance when the reader confirms the last page.
     */
    public static short storyStage;
    public static boolean storyAdvance;
    public static Director director;
    /**
     * While bonusActive is set, the script screen shows and counts a tally up to bonusLimit
     * instead of running the script.
     */
    public static boolean bonusActive;
    public static short bonusLimit;
    /**
     * Texts read by loadHelpText from the help and about file. Only the first entry of each is
     * shown.
     */
    private static String helpTexts[];
    private static String aboutTexts[];

    static {
        // Runs when the class first loads, before the constructor. frameBuffer and weaponY read
        // Layout sizes here, before the constructor's initDisplayMetrics writes them.
        soundManager = SoundManager.getInstance();
        dataManager = GameData.getInstance();
        effects = new Effects();
        directorEntry = -1;
        scrollRemaining = 0;
        showingTimer = false;
        scrollPaused = false;
        deathTimer = 0;
        introRunning = true;
        menuArrowImage = null;
        blockImage = null;
        blockImage1 = null;
        blockImage2 = null;
        menuImages = new Image[5];
        arrowPhase = 0;
        blockOffsetY = 0;
        blockOffsetX = 0;
        mainMenuItems = new String[] {
            "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"
        };
        pauseMenuItems = new String[] {
            "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa"
        };
        noSaveText = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
        newGameWarning = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
        loadCounter = 0;
        panSpeed = 1280;
        heroEntry = 0;
        loadImage1 = null;
        loadImage2 = null;
        hintImage = null;
        loadBarImage = null;
        loadS1 = null;
        loadS2 = null;
        loadFrame = 0;
        hintIndex = 0;
        textPage = 0;
        confirmReturn = false;
        selectedWeapon = 0;
        uiImage = null;
        selectBoxImage = null;
        weaponsImage1 = null;
        weaponsImage2 = null;
        bulletCountImage = null;
        numbersImage = null;
        dangerImage = null;
        dangerFrame = 0;
        // paintHud draws the selection box at 65 plus 30 per slot, which lines up with these
        // defaults: 5 pixels left of weaponX, and one weaponSpacing apart.
        weaponX = 70;
        weaponY = Layout.screenHeight - 24;
        weaponSpacing = 30;
        killCount = 0;
        pauseImage = null;
        frameBuffer = Image.createImage(Layout.screenWidth, Layout.screenHeight);
        touchRegions = new short[][] {
            {
                571, 16, 62, 62
            }, {
                539, 78, 62, 62
            }, {
                508, 145, 109, 68
            }, {
                541, 221, 60, 61
            }, {
                570, 282, 62, 62
            }, {
                35, 100, 75, 55
            }, {
                35, 202, 75, 257
            }, {
                0, 141, 45, 75
            }, {
                103, 141, 62, 145
            }, {
                109, 320, 31, 40
            }, {
                500, 320, 31, 40
            }
        };
        running = true;
        prevMapId = -1;
        currentMapId = 0;
        // 120 slots. clearActors chains exactly 120 entries and ends the list at 119, so these
        // lengths must stay in step with it.
        actors = new Actor[120];
        nextActorIndex = new int[120];
        prevActorIndex = new int[120];
        renderNext = new int[120];
        MapRenderer.init();
        pendingClassId = -1;
        flashing = false;
        flashCounter = 0;
        cameraReset = true;
        savedActorData = new Hashtable();
        hpImage = null;
        mpImage = null;
        statsScroll = 0;
        pausedTrack = 0;
        pauseMode = 0;
        pausedDraw = false;
        slotLevels = new int[6];
        slotNames = new String[6];
        new Startup();
        creditsText = "\u9a91\u58eb\u56e2\u7684\u98de\u8247\u964d\u843d\u5728|\u827e\u8428\u4e3d\u7684\u524d\u65b9|\u8231\u95e8\u6253\u5f00|\u51fa\u73b0\u4e86\u719f\u6089\u7684|\u7eb1\u7ec7\u7684\u8138\u5b54|\u6076\u9b54\u9996\u9886\u5df2\u7ecf\u6210\u4e3a\u8fc7\u53bb|\u53cd\u53db\u519b\u4e5f\u5728\u4e0d\u4e45\u4e4b\u540e|\u5f7b\u5e95\u74e6\u89e3|\u5b87\u5b99\u9a91\u58eb\u56e2\u91cd\u7ec4|\u827e\u8428\u4e3d\u4e5f\u6210\u4e3a\u4e86\u9a91\u58eb\u56e2\u7684\u82f1\u96c4|";
        // Room for 50 lines. parseCredits stores one line per separator it finds.
        creditsLines = new String[50];
        creditsY = 300;
        creditsCount = 0;
        director = new Director();
        bonusActive = false;
        bonusLimit = 0;
        helpTexts = null;
        aboutTexts = null;
    }

    public GameCanvas()
        {
        // The order matters. Screen metrics are set before the overlay and any window layout. The
        // help file is read before a screen can show it. The frame thread starts last, after data,
        // sound, images and the save are loaded.
        initDisplayMetrics();
        Overlay.init();
        setFullScreenMode(true);

        dataManager.loadBase();
        loadHelpText();

        // Screen 0's entry step only loads the three logo images here. Its frames start running
        // once the thread below starts.
        setState(0);
        Script.init();
        dataManager.loadStrings();
        dataManager.loadTables();
        Audio.musicEnabled = false;

        Audio.load("/bin/s.bin", (byte) 4);

        loadImages();

        // Slots that nothing filled get an empty name and level 0, so later code can draw them
        // without null checks.
        for (int i = 0; i < slotNames.length; i++) {
            if (slotNames[i] == null) {
                slotNames[i] = "";
                slotLevels[i] = 0;
            }

        }

        // The result of this load is not checked here.
        SaveData.load("CS_GAME", 1);
        (new Thread(this)).start();
    }

    /**
     * Runs the exit step of the screen being left, stores the new id, then runs the new screen's
     * entry step. Screens without a case have no step. Both steps run even when the id does not
     * change, so entering 17 again recomputes the pan and leaves prevScreenId at 17. Updates often
     * call this in the middle of a frame, so paint checks the id again before it draws.
     */
    public static final void setState(int screenId)
        {
        prevScreenId = GameCanvas.screenId;
        // Every screen starts its frame count from 0.
        frameCounter = 0;
        switch( prevScreenId ) {
            case 3: {
                exitLoading();
                break;
            }
            case 0: {
                clearBackground();
                break;
            }
            case 2: {
                exitMainMenu();
                break;
            }
            case 9: {
                exitHelp();
                break;
            }
            case 10: {
                exitAbout();
                break;
            }
            case 8: {
                closeMenuBox();
                break;
            }
            case 16: {
                exitScript();
                break;
            }
            case 7: {
                recordPauseEnd();
                break;
            }
            case 28: {
                exitCredits();
                break;
            }
            case 27: {
                resetStory();
                break;
            }
            case 25: {
                resetCreditsText();
                break;
            }
            case 15: {
                exitDialogue();
                break;
            }
            case 18: {
                exitDialogBox();
                break;
            }
            case 21: {
                exitQuestion();
                break;
            }
        }

        GameCanvas.screenId = screenId;
        // Screen 4's entry prepares the animation images, so this step repeats on every return to
        // play from pause, stats or a question.
        switch( screenId ) {
            case 0: {
                loadLogoImages();
                break;
            }
            case 2: {
                initMainMenu();
                break;
            }
            case 20: {
                initStats();
                break;
            }
            case 9: {
                initHelp();
                break;
            }
            case 10: {
                initAbout();
                break;
            }
            case 27: {
                initStory();
                break;
            }
            case 25: {
                initSkipScreen();
                break;
            }
            case 28: {
                parseCredits();
                break;
            }
            case 8: {
                initConfirmDialog();
                break;
            }
            case 4: {
                updateAnimations();
                break;
            }
            case 3: {
                initLoading();
                break;
            }
            case 15: {
                initDialogue();
                break;
            }
            case 18: {
                initDialogBox();
                break;
            }
            case 21: {
                initMusicQuestion();
                break;
            }
            case 22: {
                initSoundQuestion();
                break;
            }
            case 17: {
                computeCameraTarget();
                break;
            }
            case 7: {
                recordPauseStart();
                break;
            }
            case 23: {
                startDeathTimer();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 30 frames is about 1.8 seconds at the frame loop's 60 ms target.
     */
    private static void startDeathTimer()
        {
        deathTimer = 30;
    }

    private static void loadLogoImages()
        {
        logoImage1 = Util.loadImage("logo_1");
        logoImage2 = Util.loadImage("logo_2");
        logoImage3 = Util.loadImage("logo_3");
    }

    private static void clearBackground()
        {
        background = null;
    }

    /**
     * Each logo is shown for 20 frames: frames 1 to 19 show logo 1, up to 39 show logo 2, up to 59
     * show logo 3, then the music question starts. A missing logo is skipped. Each earlier image is
     * dropped once the next one shows, to free memory.
     */
    private static void updateLogoFade()
        {
        // The count starts at 0 from setState and goes up before the tests, so the first drawn
        // frame is frame 1. After the logos, the sound question (screen 22) opens, not the main
        // menu.
        frameCounter++;
        if( frameCounter < 20 && logoImage1 != null ) {
            background = logoImage1;
            return;
        }
        if( frameCounter < 40 && logoImage2 != null ) {
            background = logoImage2;
            logoImage1 = null;
            return;
        }
        if( frameCounter < 60 && logoImage3 != null ) {
            background = logoImage3;
            logoImage2 = null;
            return;
        } else {
            logoImage3 = null;
            setState(22);
            return;
        }
    }

    private static void paintLogo(Graphics g)
        {
        // White background with the current logo centered; anchor 3 is HCENTER|VCENTER. If every
        // logo is missing, only white shows.
        fillScreen(g, 0xffffff);
        if( background != null ) {
            g.drawImage(background, Layout.screenWidth / 2, Layout.screenHeight / 2, 3);
        }
    }

    /**
     * Entry step of screen 2. It stops the on-screen timer, loads one caption image per menu item
     * (files "1" to "5") and the background pieces, starts track 0, and builds a menu window with
     * five visible rows. Zeroing Hero.inventory[3] means that a later continue from this menu
     * takes the saved count in finishLoading.
     */
    private static void initMainMenu()
        {
        scrollRemaining = 0;
        scrollPaused = false;
        showingTimer = false;
        for( int i = 0; i < menuImages.length; i++ ) {
            menuImages[i] = Util.loadImage(String.valueOf(i + 1));
        }

        textLines = null;
        Music.play(0);
        confirmShown = false;
        menuIndex = 1;
        background = Util.loadImage("BackGround");
        menuArrowImage = Util.loadImage("Marrow");
        blockImage = Util.loadImage("BGBlock");
        blockImage1 = Util.loadImage("BGB1");
        blockImage2 = Util.loadImage("BGB2");
        // On the 360 by 360 screen this gives a 340 by 135 window at (10, 180).
        int menuWidth = Layout.screenWidth - 20;
        int menuHeight = Layout.screenHeight / 3 + 15;
        int menuX = 10;
        int menuY = Layout.screenHeight / 2;
        
        menuItems = mainMenuItems;
        setMenuRange((byte) 5, (byte) menuItems.length);
        Windows.mainWindow = Windows.create(menuX, menuY, menuWidth, menuHeight, 1, Windows.defaultStyle, 3);
        if( hero != null ) {
            Hero.inventory[3] = 0;
        }
    }

    /**
     * Drops every image the main menu loaded, so their memory can be reclaimed during play, and
     * closes its window.
     */
    private static void exitMainMenu()
        {
        for( int i = 0; i < menuImages.length; i++ ) {
            menuImages[i] = null;
        }

        background = null;
        menuArrowImage = null;
        blockImage = null;
        blockImage1 = null;
        blockImage2 = null;
        Windows.clearAll();
    }

    private static void updateMainMenu()
        {
        // The confirm key is acted on before the cursor moves, so in a frame with both, the old
        // cursor position is used.
        handleMainMenu(menuCursor);
        updateMenuCursor();
    }

    /**
     * Also advances the opening animation, one step per drawn frame. The centre block rises 8
     * pixels a frame until it is 96 up, which takes 12 frames. The side blocks, anchored by their
     * right and left edges, then slide in 5 pixels a frame until the offset reaches 115. The draw
     * at 115 still adds 5, so the blocks rest at 120.
     */
    private static void paintIntroMenu(Graphics g)
        {
        fillScreen(g, 0);
        if( background != null ) {
            g.drawImage(background, 0, 0, 20);
        }
        g.setColor(0xffffff);
        if( introRunning ) {
            if( blockOffsetY == 96 ) {
                if( blockOffsetX >= 115 ) {
                    introRunning = false;
                }
                g.drawImage(blockImage, Layout.screenWidth / 2, Layout.screenHeight - blockOffsetY, 17);
                g.drawImage(blockImage1, blockOffsetX, (Layout.screenHeight - 96) + blockImage.getHeight(), 40);
                g.drawImage(blockImage2, Layout.screenWidth - blockOffsetX, (Layout.screenHeight - 96) + blockImage.getHeight(), 36);
                blockOffsetX += 5;
            } else {
                g.drawImage(blockImage, Layout.screenWidth / 2, Layout.screenHeight - blockOffsetY, 17);
                blockOffsetY += 8;
            }
        }
        if( !introRunning ) {
            // While the no-save message or the new-game prompt is up, only that is drawn over the
            // background, and the animation and caption are skipped.
            if( messageShown ) {
                Util.drawMessageBox(g, noSaveText, null, null, 0x808080, 0xffffff);
                return;
            }
            if( confirmShown ) {
                Windows.paint(g);
                int textX = Layout.centerX;
                int textY = Layout.centerY - Layout.fontNormal.getHeight();
                Util.drawOutlinedString(g, newGameWarning, textX, textY, 33, 0xffffff, -1);
                g.setColor(0x808080);
                g.drawLine(textX / 2, textY, (textX / 2) + textX, textY);
                // drawMenuItems reads x and y from slots 1 and 2, so the yes and no rows hang from
                // the title's baseline, one line height apart, centered on textX.
                int rect[] = {
                    0, textX, textY, 60, 60
                };
                drawMenuItems(g, rect, 0xffffff, -1, 17);
                return;
            }
            g.drawImage(blockImage, Layout.screenWidth / 2, Layout.screenHeight - blockOffsetY, 17);
            g.drawImage(blockImage1, blockOffsetX, (Layout.screenHeight - 96) + blockImage.getHeight(), 40);
            g.drawImage(blockImage2, Layout.screenWidth - blockOffsetX, (Layout.screenHeight - 96) + blockImage.getHeight(), 36);
            g.setColor(0xffff00);
            g.setFont(Layout.fontNormal);
            g.drawImage(menuImages[menuCursor], Layout.screenWidth / 2, Layout.screenHeight - 40, 17);
            // arrowPhase % 3 makes the two side arrows jitter outward by 0 to 2 pixels, mirrored
            // by transform 3 on the right one.
            g.drawRegion(menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), 0, (Layout.screenWidth / 2 - 52) - menuArrowImage.getWidth() - (arrowPhase % 3), Layout.screenHeight - 30, 0);
            g.drawRegion(menuArrowImage, 0, 0, menuArrowImage.getWidth(), menuArrowImage.getHeight(), 3, (Layout.screenWidth / 2 + 52) + (arrowPhase % 3), Layout.screenHeight - 30, 0);
            arrowPhase++;
        }
    }

    /**
     * Moves menuIndex with wrap-around over totalItems: key bits 5 step back and bits 10 step
     * forward. It returns true only for the backward step. Example with 4 items: back from 0 gives
     * 3, and forward from 3 gives 0.
     */
    public static final boolean moveMenuSelection(int totalItems)
        {
        if( Input.isPressed(5) ) {
            menuIndex = menuIndex != 0 ? menuIndex - 1 : totalItems - 1;
            return true;
        }
        if( Input.isPressed(10) ) {
            menuIndex = menuIndex != totalItems - 1 ? menuIndex + 1 : 0;
            return false;
        } else {
            return false;
        }
    }

    public static final void handleMainMenu(int state)
        {
        // state is the menu cursor. While the no-save message is up, all input is swallowed until
        // a touch. The new-game prompt waits for key bits 20480 (16384 | 4096) and then either
        // starts the story screen, 27, or rebuilds the menu. Otherwise the same bits act on the
        // item: 0 new game, 1 continue, 2 help, 3 about, 4 the quit prompt.
        if( messageShown ) {
            if( Input.isTouched() ) {
                messageShown = false;
            }
            return;
        }
        if( confirmShown ) {
            if( Input.isPressed(20480) ) {
                if( menuCursor == 0 ) {
                    setState(27);
                } else {
                    // initMainMenu creates a new window, so the old one is cleared first.
                    // Rebuilding the menu also reloads its images and restarts track 0.
                    Windows.clearAll();
                    initMainMenu();
                    confirmShown = false;
                }
            }
            return;
        }
        if( !Input.isPressed(20480) ) {
            return;
        }
        switch( state ) {
            case 0: {
                // With a save present, the screen stays at 2 and a yes/no prompt opens in its
                // place, with the cursor on the second item. With no save, the story starts at
                // once.
                if( SaveData.exists() ) {
                    confirmShown = true;
                    Windows.clearAll();
                    int menuWidth = Layout.screenWidth - 20;
                    int menuHeight = Layout.screenHeight / 3;
                    int menuX = 10;
                    int menuY = (Layout.screenHeight - menuHeight) / 2;
                    menuItems = new String[] {
                        "\u662f", "\u5426"
                    };
                    setMenuRange((byte) 2, (byte) menuItems.length);
                    Windows.mainWindow = Windows.create(menuX, menuY, menuWidth, menuHeight, 1, Windows.defaultStyle, 3);
                    menuCursor = 1;
                } else {
                    setState(27);
                }
                break;
            }
            case 1: {
                // On a successful load, the map held in currentMapId after the call is entered in
                // mode 1. Otherwise the no-save message shows until it is touched.
                if( SaveData.load("CS_GAME", 1) ) {
                    mode = 1;
                    enterMapWith(currentMapId);
                } else {
                    messageShown = true;
                }
                break;
            }
            case 2: {
                setState(9);
                break;
            }
            case 3: {
                setState(10);
                break;
            }
            case 4: {
                setState(8);
                break;
            }
        }
    }

    /**
     * Entry step of screen 8: a two-item list in a centered window a third of the screen high. The
     * cursor starts on the second item, which updateConfirm treats as going back.
     */
    private static void initConfirmDialog()
        {
        int menuWidth = Layout.screenWidth - 20;
        int menuHeight = Layout.screenHeight / 3;
        int menuX = 10;
        int menuY = (Layout.screenHeight - menuHeight) / 2;
        menuItems = new String[] {
            "\u662f", "\u5426"
        };
        setMenuRange((byte) 2, (byte) menuItems.length);
        menuCursor = 1;
        Windows.mainWindow = Windows.create(menuX, menuY, menuWidth, menuHeight, 1, Windows.defaultStyle, 3);
    }

    private static void closeMenuBox()
        {
        Windows.clearAll();
    }

    private static void updateConfirm()
        {
        // Only bit 16384 confirms here. On the first item with confirmReturn set, the level is
        // unloaded together with its animations and the main menu opens. Otherwise the app exits,
        // and the level is unloaded first when the prompt came from the pause screen. The second
        // item enters prevScreenId again, which runs that screen's entry step once more.
        updateMenuCursor();
        if( Input.isPressed(16384) ) {
            if( menuCursor == 0 ) {
                if( confirmReturn ) {
                    unloadLevel(true);
                    setState(2);
                    confirmReturn = false;
                    return;
                }
                if( prevScreenId == 7 ) {
                    unloadLevel(true);
                }
                exitApp();
            } else {
                setState(prevScreenId);
            }
        }
    }

    /**
     * The title depends on confirmReturn: one text for going back to the main menu and one for
     * leaving the game.
     */
    private static void paintConfirmQuit(Graphics g)
        {
        fillScreen(g, 0);
        if( background != null ) {
            g.drawImage(background, 0, 0, 20);
        }
        Windows.paint(g);
        int textX = Layout.centerX;
        int textY = Layout.centerY - Layout.fontNormal.getHeight();
        Util.drawOutlinedString(g, confirmReturn ? "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355" : "\u662f\u5426\u9000\u51fa\u6e38\u620f?", textX, textY, 33, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(textX / 2, textY, (textX / 2) + textX, textY);
        int rect[] = {
            0, textX, textY, 60, 60
        };
        drawMenuItems(g, rect, 0xffffff, -1, 17);
        Windows.paintForeground(g);
    }

    /**
     * Loading runs off the paint thread. It steps advanceLoading until loadStep reaches 100, and
     * the paint thread watches loadStep through updateLoadingBar. A step that throws is run again,
     * until the third failure.
     */
    private static void startLoadingThread()
        {
        (new Thread() {

            // Each pass is one advanceLoading call, and loadStep is read again before each pass.
            // advanceLoading raises loadStep only after the step's work, so after an exception the
            // retry starts again at the step that threw. Each retry calls run on the same thread,
            // one call deeper each time.
            public final void run()
                {
                try {
                    do {
                        if( getLoadStep() >= 100 ) {
                            break;
                        }
                        stepLoad();
                    } while( true );
                } catch( Exception e ) {
                    incLoadCounter();
                    if( getLoadCounter() >= 3 ) {
                        e.printStackTrace();
                        return;
                    }
                    run();
                }
            }

        }).start();
    }

    /**
     * Prepares a straight pan from the current view center to (targetX, targetY), all in 8.8 fixed
     * point. Example: a distance of 100 pixels at panSpeed 1280 (5 px per step) gives stepsLeft =
     * 20 frames.
     */
    private static void computeCameraTarget()
        {
        // The pan starts at the centre of the current view, in the same 8.8 units as the target.
        scrollX = (Camera.x + Layout.viewWidth / 2) << 8;
        scrollY = (Camera.y + Layout.viewHeight / 2) << 8;
        // Util.angle's result is passed to cosScale and sinScale as the direction, with panSpeed
        // as the length, to give the per-frame step.
        int dist = Util.angle(targetX - scrollX, targetY - scrollY);
        stepX = Util.cosScale(panSpeed, dist);
        stepY = Util.sinScale(panSpeed, dist);
        // The guard against panSpeed <= 0 runs after the step vector has already been computed from
        // panSpeed. It protects only the division below.
        if( panSpeed <= 0 ) {
            panSpeed = 1280;
        }
        // The remaining distance is taken in whole pixels, because >> 8 drops the fraction, and
        // the division rounds down, so stepsLeft can fall short of the target by less than one
        // step.
        int totalDist = Util.distance(Math.abs(scrollX - targetX) >> 8, Math.abs(scrollY - targetY) >> 8);
        stepsLeft = totalDist / (panSpeed >> 8);
    }

    /**
     * Advances one pan step per frame. When the steps run out it re-enters screen 17, which
     * recomputes the path from the camera's new position; the actors still update then, so the
     * moves and waits that end the pan can finish.
     */
    private void stepCamera()
        {
        if( stepsLeft == 0 ) {
            setState(17);
            updateScene();
            return;
        } else {
            stepsLeft--;
            scrollX += stepX;
            scrollY += stepY;
            // Camera.moveTo takes pixels, so the fractions kept in scrollX and scrollY are dropped
            // only here and keep adding up across steps.
            Camera.moveTo(scrollX >> 8, scrollY >> 8);
            updateScene();
            return;
        }
    }

    private void paintCameraStep(Graphics g)
        {
        paintGameWorld(g);
    }

    /**
     * Resets the actor pool for a new map. initActorList must run before clearActors because
     * clearActors writes to every slot. Each entry's cell mask is cached in actorMasks so
     * updateActors can test visibility with one AND.
     */
    public static final void initLevel()
        {
        initActorList();
        clearActors();
        // unloadLevel sets actorRefs and actorMasks to null, so arrays sized for the new level's
        // entries must exist before this loop.
        for( int i = 0; i < GameData.entryCount; i++ ) {
            actorRefs[i] = -1;
            copyActorBounds(i, Actor.tmpRect);
            actorMasks[i] = buildTileMask(Actor.tmpRect);
        }

        Camera.shaking = false;
        Windows.reset();
        // clearActors made slot 0 the free head, and initActorList put the Hero object there.
        // Spawning the hero's entry first puts the hero in slot 0.
        spawnActor(heroEntry, true);
        hero.init();
        Actor.spawnCounter = 0;
        Script.running = false;
        hero.focusCamera();
        Camera.update(false);
        Script.eventCount = 0;
        Script.moveCount = 0;
        cameraReset = true;
        Windows.effectFrame = 0;
        Windows.effectIndex = 0;
        Input.clear();
        // cameraReset is true at this point, so the map layer rebuilds from the new camera
        // position. It stays true until the first updateScene clears it.
        mapLayer.update(Camera.x, Camera.y, cameraReset);
        gameTime = System.currentTimeMillis();
        directorEntry = -1;
        director.clear();
        // Runs after the hero spawn and the camera setup, because it may activate trigger actors
        // and load the director.
        linkTriggers();
        System.gc();
    }

    /**
     * Called from the paint thread once loading is done. mode chooses the entry path: 0 for a new
     * game (save right after spawning), 1 for continue (restore ammo and score from the save), 2
     * for a map change started by changeMap (place the hero at the stored point and reapply
     * saved actor data).
     */
    public static final void finishLoading()
        {
        // Script flags whose type is 2 are zeroed on every map load, whatever the mode.
        for( int i = 0; i < Script.flags.length; i++ ) {
            if( Script.flagTypes[i] == 2 ) {
                Script.flags[i] = 0;
            }
        }

        followActor = null;
        selectedWeapon = 0;
        switch( mode ) {
            case 0: {
                initLevel();
                hero.reset();
                setState(4);
                SaveData.save("CS_GAME", 1);
                break;
            }
            case 1: {
                initLevel();
                hero.reset();
                hero.focusCamera();
                Camera.update(false);
                setState(4);
                // initMainMenu zeroes inventory[3], so a continue from the main menu takes the
                // saved count. A retry from the death screen, which also uses mode 1, keeps the
                // hero's count unless it is zero. The score is always replaced by the saved one.
                if( Hero.inventory[3] == 0 ) {
                    Hero.inventory[3] = SaveData.savedAmmo;
                }
                hero.score = SaveData.savedScore;
                break;
            }
            case 2: {
                initLevel();
                hero.setPosition(entryX, entryY);
                hero.setDirection(hero.directionFor(entryFacing));
                hero.setAction(0, -1, true);
                // Actors in view of the entry point are spawned here first, because restoreData
                // applies records only to actors that are active.
                updateActors();
                restoreData(currentMapId);
                hero.focusCamera();
                Camera.update(false);
                if( resumeScript ) {
                    setState(16);
                } else {
                    setState(4);
                }
                break;
            }
        }
        Input.clear();
        Camera.update(false);
        // Map 12 gets mission values (2, 1000000), and every other map gets (1, 1).
        if( currentMapId == 12 ) {
            Windows.setMission(2, 1000000);
        } else {
            Windows.setMission(1, 1);
        }
        // Every load saves to the same record except on map 8. A new game has already saved once
        // inside its own case.
        if( currentMapId != 8 ) {
            SaveData.save("CS_GAME", 1);
        }
        setMusicForMap();
        // The hero's lives go back to 5 on every map load, whatever the mode.
        Hero.lives = 5;
    }

    private static void setMusicForMap()
        {
        // Maps 0, 7, 9, 11 and 12 use track 1; maps 1 and 5 track 2; maps 2 and 6 track 3; maps 3
        // and 4 track 4; map 8 track 5. Any other id leaves the music as it is.
        if( currentMapId == 0 || currentMapId == 7 || currentMapId == 9 || currentMapId == 11 || currentMapId == 12 ) {
            Music.play(1);
        }
        if( currentMapId == 1 || currentMapId == 5 ) {
            Music.play(2);
        }
        if( currentMapId == 2 || currentMapId == 6 ) {
            Music.play(3);
        }
        if( currentMapId == 3 || currentMapId == 4 ) {
            Music.play(4);
        }
        if( currentMapId == 8 ) {
            Music.play(5);
        }
    }

    private static void initLoading()
        {
        // Entry step of screen 3. It resets the step and frame counts, loads any loading images
        // that are missing, and starts the loading thread. exitLoading drops those images again,
        // so every visit loads them anew.
        loadStep = 0;
        loadTimer = 0;
        loadFrame = 0;
        hintIndex = Util.randomInt(0, 3);
        if( loadImage1 == null ) {
            loadImage1 = Util.loadImage("LD1");
        }
        if( loadImage2 == null ) {
            loadImage2 = Util.loadImage("LD2");
        }
        if( loadS1 == null ) {
            loadS1 = Util.loadImage("s1");
        }
        if( loadS2 == null ) {
            loadS2 = Util.loadImage("s2");
        }
        if( hintImage == null ) {
            // A pick of 2 becomes 3. The file suffix is hintIndex + 1, so the name ending in 3 is
            // never asked for.
            if( hintIndex == 2 ) {
                hintIndex++;
            }
            hintImage = Util.loadImage((new StringBuffer()).append("hint").append(hintIndex + 1).toString());
        }
        if( loadBarImage == null ) {
            loadBarImage = Util.loadImage("LB");
        }
        startLoadingThread();
    }

    private static void exitLoading()
        {
        Windows.clearAll();
        loadImage1 = null;
        loadImage2 = null;
        loadS1 = null;
        loadS2 = null;
        hintImage = null;
        loadBarImage = null;
    }

    private static void updateLoadingBar()
        {
        // finishLoading runs on the paint thread only once the loading thread has reached step 100
        // and at least 100 frames have gone by. The loading screen therefore lasts at least 100
        // frames, about 6 seconds at the 60 ms target, however fast the data loads.
        loadTimer++;
        if( loadTimer >= 100 && loadStep >= 100 ) {
            loadTimer = 0;
            finishLoading();
        }
    }

    private static void paintLoading(Graphics g)
        {
        fillScreen(g, 0);
        g.drawImage(hintImage, Layout.centerX, Layout.screenHeight / 2 - 28, 3);
        g.drawImage(loadBarImage, Layout.screenWidth / 2, Layout.screenHeight - 20, 17);
        g.setColor(0xff5400);
        // The bar follows loadTimer, not loadStep. After 50 frames it is 49 pixels wide, it
        // reaches 98 pixels at 100 frames, and it keeps widening if loading takes longer.
        g.fillRect(Layout.screenWidth / 2 - 48, Layout.screenHeight - 19, (98 * loadTimer) / 100, 10);
        // The runner image switches between its two frames on every drawn frame and sits at the
        // bar's leading edge; anchor 33 is BOTTOM|HCENTER.
        g.drawImage(((loadFrame % 2 == 0) ? loadImage1 : loadImage2), Layout.screenWidth / 2 - 48 + (98 * loadTimer) / 100, Layout.screenHeight - 23, 33);
        loadFrame++;
    }

    public static final void initHelp()
        {
        // The help text is rewrapped on every entry.
        textLines = Util.wrapText(helpTexts[0], Layout.fontNormal, Layout.helpTextWidth);
        // On 360 by 360 this makes a 340 by 300 window at (10, 30).
        int contentWidth = Layout.screenWidth - 20;
        int totalHeight = (5 * Layout.screenHeight) / 6;
        
        int contentX = 10;
        int contentY = (Layout.screenHeight - totalHeight) / 2;
        Windows.mainWindow = Windows.create(contentX, contentY, contentWidth, totalHeight, 1, Windows.defaultStyle, 3);
    }

    public static final void exitHelp()
        {
        textLines = null;
        textPage = 0;
        Windows.clearAll();
    }

    public static final void updateHelp()
        {
        // Bit 8192 returns to the screen that opened help. Bits 8 and 4 turn pages forward and
        // back, limited by helpPageCount, which drawHelpText sets while painting.
        if( Input.isPressed(8192) ) {
            setState(prevScreenId);
        }
        if( Input.isPressed(8) ) {
            if( textPage < helpPageCount - 1 ) {
                textPage++;
            }
        } else if( Input.isPressed(4) && textPage > 0 ) {
            textPage--;
        }
    }

    public static final void paintHelp(Graphics g)
        {
        fillScreen(g, 0);
        if( background != null ) {
            g.drawImage(background, 0, 0, 20);
        }
        int centerX = Layout.centerX;
        // Slot 2 of the window's bounds is used as its top edge; the title sits 5 pixels below
        // that plus 10.
        int startY = Windows.bounds[Windows.mainWindow][2] + 10;
        Util.drawOutlinedString(backBuffer, "\u5e2e\u52a9", centerX, startY - 5, 17, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(centerX / 2, startY + 15, (centerX / 2) + centerX, startY + 15);
        drawHelpText(g, centerX, startY + 40);
        Windows.paintForeground(g);
        g.setColor(0xffffff);
        g.drawString("\u8fd4\u56de", Layout.screenWidth, Layout.screenHeight, 40);
    }

    private static void drawHelpText(Graphics g, int x, int y)
        {
        // 8 lines to a page, so the page count is the line count divided by 8, rounded up. For
        // example, 17 lines give (16 / 8) + 1 = 3 pages, and the last page holds 1 line. An
        // out-of-range page is wrapped with a modulo, so -1 becomes 2, the last page.
        helpPageCount = ((textLines.length - 1) / 8) + 1;
        if( textPage >= helpPageCount || textPage < 0 ) {
            textPage = (textPage + helpPageCount) % helpPageCount;
        }
        int startIndex = textPage * 8;
        for( int i = 0; i < 8; i++ ) {
            if( startIndex + i >= textLines.length ) {
                break;
            }
            Util.drawOutlinedString(g, textLines[startIndex + i], x, y + (Layout.lineHeight + 3) * i, 33, 0xffffff, -1);
        }

        if( textPage != 0 ) {
            Util.drawOutlinedString(g, "<<", Layout.centerX - Layout.charWidth, (5 * Layout.screenHeight) / 6, 40, 0x808080, 0xffffff);
        }
        if( textPage != helpPageCount - 1 ) {
            Util.drawOutlinedString(g, ">>", Layout.centerX + Layout.charWidth, (5 * Layout.screenHeight) / 6, 36, 0x808080, 0xffffff);
        }
    }

    public static final void initAbout()
        {
        // The about text is wrapped again on every entry, like help, but it is shown as one block
        // without pages.
        textLines = Util.wrapText(aboutTexts[0], Layout.fontNormal, Layout.aboutTextWidth);
        int contentWidth = Layout.screenWidth - 20;
        int totalHeight = (5 * Layout.screenHeight) / 6;
      
        int contentX = 10;
        int contentY = (Layout.screenHeight - totalHeight) / 2;
        Windows.mainWindow = Windows.create(contentX, contentY, contentWidth, totalHeight, 1, Windows.defaultStyle, 3);
    }

    public static final void exitAbout()
        {
        textLines = null;
        Windows.clearAll();
    }

    public static final void updateAbout()
        {
        // Bit 8192 returns to the screen that opened this page.
        frameCounter += 2;
        if( Input.isPressed(8192) ) {
            setState(prevScreenId);
        }
    }

    public static final void paintAbout(Graphics g)
        {
        fillScreen(g, 0);
        if( background != null ) {
            g.drawImage(background, 0, 0, 20);
        }
        int startY = Windows.bounds[Windows.mainWindow][2] + 10;
        if( textLines != null ) {
            Util.drawLines(textLines, Layout.screenWidth / 2, startY + 20, 0xffffff, -1, 33);
        }
        Windows.paintForeground(g);
        g.setColor(0xffffff);
        g.drawString("\u8fd4\u56de", Layout.screenWidth, Layout.screenHeight, 40);
    }

    public static final void recordPauseStart()
        {
        // Runs when the pause screen opens. It marks the time and pauses the current audio.
        pauseStart = System.currentTimeMillis();
        Audio.pause(Audio.current());
    }

    public static final void recordPauseEnd()
        {
        // Runs when the pause screen closes. It moves the gameTime start mark forward by the time
        // spent paused.
        gameTime += System.currentTimeMillis() - pauseStart;
    }

    public static final void updatePauseMenu()
        {
        // The return value is ignored; only menuIndex matters here.
        moveMenuSelection(pauseMenuItems.length);
        if( Input.isPressed(8192) ) {
            setState(4);
        } else if( Input.isPressed(20480) ) {
            switch( menuIndex ) {
                case 0: {
                    if( pauseMode == 1 ) {
                        pauseMode = 0;
                        setState(16);
                    } else {
                        // On a plain resume, bits 20480 are cleared from the key state before play
                        // starts, so the confirm press that picked this item does not stay set in
                        // the play screen.
                        releaseKey(20480);
                        setState(4);
                    }
                    break;
                }
                case 1: {
                    setState(9);
                    break;
                }
                case 2: {
                    confirmReturn = true;
                    setState(8);
                    break;
                }
                case 3: {
                    confirmReturn = false;
                    setState(8);
                    break;
                }
            }
        }
    }

    public static final void paintPauseMenu(Graphics g)
        {
        fillScreen(g, 0);
        // Rows start at a third of the screen height and are lineHeight + 15 apart. The selected
        // row is drawn again on top in green. pointerPressed tests rows with the same spacing
        // starting at y 120, which is a third of 360.
        for( int i = 0; i < pauseMenuItems.length; i++ ) {
            Util.drawOutlinedString(g, pauseMenuItems[i], Layout.centerX, (Layout.screenHeight / 3) + i * (Layout.lineHeight + 15), 17, 0x808080, 0xffffff);
        }

        Util.drawOutlinedString(g, pauseMenuItems[menuIndex], Layout.centerX, (Layout.screenHeight / 3) + menuIndex * (Layout.lineHeight + 15), 17, 0xff00, 0xffffff);
        Util.drawOutlinedString(g, "\u786e\u5b9a", 5, Layout.screenHeight - 5, 36, 0x808080, 0xffffff);
        Util.drawOutlinedString(g, "\u8fd4\u56de", Layout.screenWidth - 5, Layout.screenHeight - 5, 40, 0x808080, 0xffffff);
    }

    private static void updateDeath()
        {
        // During the countdown, a touch ends it early and unloads the level together with its
        // animations. After it, bit 4096 reloads the current map in mode 1 and bit 8192 opens the
        // main menu.
        if( deathTimer > 0 ) {
            deathTimer--;
            if( Input.isTouched() ) {
                deathTimer = 0;
                unloadLevel(true);
            }
        } else {
            if( Input.isPressed(4096) ) {
                if( director != null ) {
                    director.clear();
                }
                resumeScript = false;
                mode = 1;
                setState(3);
            }
            if( Input.isPressed(8192) ) {
                setState(2);
            }
        }
    }

    private static void paintDeath(Graphics g)
        {
        fillScreen(g, 0);
        if( deathTimer > 0 ) {
            Util.drawOutlinedString(g, "\u4f60\u5df2\u7ecf\u6b7b\u4ea1\u3002", Layout.centerX, Layout.centerY, 33, 0xffffff, 0x808080);
        } else {
            g.setColor(0xffffff);
            g.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f", Layout.centerX, Layout.centerY - Layout.lineHeight / 2, 17);
            g.drawString("\u662f", 0, Layout.screenHeight, 36);
            g.drawString("\u5426", Layout.screenWidth, Layout.screenHeight, 40);
        }
    }

    private static void initMusicQuestion()
        {
        // Entry step of screen 21, opened from play by key bit 64. menuIndex records the current
        // setting, but the prompt reads menuCursor, which starts on the second item.
        menuIndex = Audio.musicEnabled ? 0 : 1;
        int menuWidth = Layout.screenWidth - 20;
        int menuHeight = Layout.screenHeight / 3;
        int menuX = 10;
        int menuY = (Layout.screenHeight - menuHeight) / 2;
        menuItems = new String[] {
            "\u662f", "\u5426"
        };
        setMenuRange((byte) 2, (byte) menuItems.length);
        Windows.mainWindow = Windows.create(menuX, menuY, menuWidth, menuHeight, 1, Windows.defaultStyle, 3);
        menuCursor = 1;
    }

    private static void exitQuestion()
        {
        Windows.clearAll();
    }

    private static void updateMusicQuestion()
        {
        // The first item turns music on and starts the current map's track. The second turns it
        // off and stops playback. Either way the screen that opened the question comes back.
        updateMenuCursor();
        if( Input.isPressed(20480) ) {
            if( menuCursor == 0 ) {
                Audio.musicEnabled = true;
                setMusicForMap();
            } else {
                Audio.musicEnabled = false;
                Music.stop();
            }
            setState(prevScreenId);
        }
    }

    private static void paintMusicQuestion(Graphics g)
        {
        fillScreen(g, 0);
        if( background != null ) {
            g.drawImage(background, 0, 0, 20);
        }
        Windows.paint(g);
        int textX = Layout.centerX;
        int textY = Layout.centerY - Layout.fontNormal.getHeight();
        Util.drawOutlinedString(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", textX, textY, 33, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(textX / 2, textY, (textX / 2) + textX, textY);
        int rect[] = {
            0, textX, textY, 60, 60
        };
        drawMenuItems(g, rect, 0xffffff, -1, 17);
        g.drawString("\u786e\u5b9a", 0, Layout.screenHeight, 36);
        Windows.paintForeground(g);
    }

    private static void initSoundQuestion()
        {
        // Entry step of screen 22, which opens after the logos. The window is a quarter of the
        // screen high, and the cursor starts on the second item.
        int menuWidth = Layout.screenWidth - 20;
        int menuHeight = Layout.screenHeight / 4;
        int menuX = 10;
        int menuY = (Layout.screenHeight - menuHeight) / 2;
        menuItems = new String[] {
            "\u662f", "\u5426"
        };
        setMenuRange((byte) 2, (byte) menuItems.length);
        Windows.mainWindow = Windows.create(menuX, menuY, menuWidth, menuHeight, 1, Windows.defaultStyle, 3);
        menuCursor = 1;
    }

    private static void updateSoundQuestion()
        {
        // Only sets the music flag and moves on to the main menu, whose entry step plays track 0.
        updateMenuCursor();
        if( Input.isPressed(20480) ) {
            if( menuCursor == 0 ) {
                Audio.musicEnabled = true;
            } else {
                Audio.musicEnabled = false;
            }
            Windows.clearAll();
            setState(2);
        }
    }

    private static void paintSoundQuestion(Graphics g)
        {
        fillScreen(g, 0);
        Windows.paint(g);
        int textX = Layout.centerX;
        int textY = Layout.centerY - Layout.fontNormal.getHeight();
        Util.drawOutlinedString(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", textX, textY, 33, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(textX / 2, textY, (textX / 2) + textX, textY);
        int rect[] = {
            0, textX, textY, 60, 60
        };
        drawMenuItems(g, rect, 0xffffff, -1, 17);
        Windows.paintForeground(g);
    }

    private static void updateAnimations()
        {
        // Entry step of play (screen 4): the animation images are prepared each time play is
        // entered.
        AnimationLoader.prepare(GameData.animationImages);
    }

    private static void updateAndSetCamera()
        {
        // Whether a scene was running is noted before the update, so the skip test uses the state
        // at the start of the frame even if the scene ends during this update.
        boolean hadScene = sceneIndex >= 0;
        updateScene();
        checkQuickExit(hadScene);
    }

    private static void updatePlay()
        {
        // Bit 8192 pauses, bit 32 opens stats, and bit 64 opens the music question. The world
        // still updates once in the frame where the screen changes, but paint then skips drawing
        // the HUD.
        if( Input.isPressed(8192) ) {
            setState(7);
        } else if( Input.isPressed(32) ) {
            setState(20);
        } else if( Input.isPressed(64) ) {
            setState(21);
        }
        updateAndSetCamera();
    }

    private static void paintHud(Graphics g)
        {
        paintGameWorld(g);
        // The HUD images are loaded the first time play is drawn and kept afterwards.
        if( uiImage == null ) {
            uiImage = Util.loadImage("UI1");
        }
        if( selectBoxImage == null ) {
            selectBoxImage = Util.loadImage("SelectBox");
        }
        if( weaponsImage1 == null ) {
            weaponsImage1 = Util.loadImage("Weapons1");
        }
        if( weaponsImage2 == null ) {
            weaponsImage2 = Util.loadImage("Weapons2");
        }
        if( bulletCountImage == null ) {
            bulletCountImage = Util.loadImage("BulletCount");
        }
        if( numbersImage == null ) {
            numbersImage = Util.loadImage("LNumbers");
        }
        if( dangerImage == null ) {
            dangerImage = Util.loadImage("danger");
        }
        g.drawImage(uiImage, 0, Layout.screenHeight, 36);
        
        // Weapons1 is a strip of 5 frames. Frames 0 to 2 are drawn as the three selectable slots,
        // one weaponSpacing apart from weaponX.
        for( int i = 0; i < 3; i++ ) {
            g.drawRegion(weaponsImage1, ((i * weaponsImage1.getWidth()) / 5) + 1, 0, weaponsImage1.getWidth() / 5, weaponsImage1.getHeight(), 0, weaponX + i * weaponSpacing, weaponY, 0);
        }

        // The selected slot is framed, and its frame is drawn again from Weapons2, cut using the
        // sizes of Weapons1.
        g.drawImage(selectBoxImage, 65 + selectedWeapon * 30, Layout.screenHeight - 28, 0);
        g.drawRegion(weaponsImage2, selectedWeapon * weaponsImage1.getWidth() / 5 + 1, 0, weaponsImage1.getWidth() / 5, weaponsImage1.getHeight(), 0, weaponX + selectedWeapon * weaponSpacing, weaponY, 0);
        // Frame 3 of Weapons2 is always drawn in a fourth place, 3 pixels further right, with
        // Hero.inventory[3] as digits beside it.
        g.drawRegion(weaponsImage2, 3 * weaponsImage1.getWidth() / 5 + 1, 0, weaponsImage1.getWidth() / 5, weaponsImage1.getHeight(), 0, weaponX + 3 * weaponSpacing + 3, weaponY, 0);
        Util.drawNumber(g, hudImages[3], String.valueOf(Hero.inventory[3]), new int[] {
            0, 172, Layout.screenHeight - 10, 100, hudImages[3].getHeight()
        });
        // Shown when attrs[1] is below a third of attrs[2]. For example, with attrs[2] at 90 it
        // appears at 29 and below. It switches between two 30-pixel-tall frames on each drawn
        // frame.
        if( hero.attrs[1] < hero.attrs[2] / 3 ) {
            g.drawRegion(dangerImage, 0, (dangerFrame % 2) * 30, 84, 30, 0, 0, 46, 0);
        }
        dangerFrame++;
    }

    private static String formatTime(long millis)
        {
        // Example: 3725000 ms is 3725 s, which gives 1 hour, then 125 s gives 2 minutes, then 5
        // seconds remain. Each number is followed by its unit text. Zero hours and zero minutes
        // are left out, but the seconds always appear.
        String timeStr = "";
        long secs = millis / 1000L;
        if( secs / 3600L > 0L ) {
            timeStr = (new StringBuffer()).append(timeStr).append(secs / 3600L).append("\u5c0f\u65f6").toString();
            secs %= 3600L;
        }
        if( secs / 60L > 0L ) {
            timeStr = (new StringBuffer()).append(timeStr).append(secs / 60L).append("\u5206").toString();
            secs %= 60L;
        }
        timeStr = (new StringBuffer()).append(timeStr).append(secs).append("\u79d2").toString();
        return timeStr;
    }

    public static final void paintGameWorld(Graphics g)
        {
        // Draw order: clear, advance the window effects, the scene, the window effects, the
        // foreground and the windows, then the timer on top.
        fillScreen(g, 0);
        Windows.updateEffects();
        paintScene(g);
        Windows.paintEffects(g);
        Windows.paintForeground(g);
        Windows.paint(g);
        if( showingTimer ) {
            // The clip is reset first because the draws before this one may leave a narrower clip.
            g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
            g.setColor(0xffffff);
            g.drawString(formatTime(scrollRemaining), Layout.screenWidth / 2, 60, 33);
            // The timer runs down inside paint by 70 per drawn frame. With formatTime reading it
            // as milliseconds, a value of 30000 lasts about 429 frames.
            if( !scrollPaused ) {
                scrollRemaining -= 70;
            }
            if( scrollRemaining < 0 ) {
                showingTimer = false;
                setState(23);
            }
        }
    }

    private void updateCutscene()
        {
        // Screen 19 runs a cutscene. Unlike updateScene it does not call Effects.update, and
        // advanceCutscene returns to prevScreenId when the scene ends.
        updateActors();
        advanceCutscene();
        checkQuickExit(sceneIndex >= 0);
        mapLayer.update(Camera.x, Camera.y, cameraReset);
        cameraReset = false;
    }

    private void paintCutscene(Graphics g)
        {
        paintGameWorld(g);
    }

    private static void initDialogBox()
        {
        // The title, its marks and the options all come from GameData at questionIndex, and the
        // whole title is shown from its first character.
        menuTitle = GameData.questionTexts[questionIndex];
        menuSigns = GameData.questionSigns[questionIndex];
        menuItems = GameData.questionOptions[questionIndex];
        charStart = 0;
        charEnd = menuTitle.length();
        // Three rows are visible when there are three or more options, and two rows otherwise.
        if( menuItems.length >= 3 ) {
            setMenuRange((byte) 3, (byte) menuItems.length);
        } else {
            setMenuRange((byte) 2, (byte) menuItems.length);
        }
        int menuWidth = Layout.screenWidth - 20;
        int menuHeight = Layout.screenHeight / 4;
        int menuX = 10;
        // The title box sits 10 pixels above the bottom. On 360 by 360 it is 340 by 90 at (10,
        // 260).
        int menuY = (Layout.screenHeight - menuHeight) - 10;
        Windows.mainWindow = Windows.create(menuX, menuY, menuWidth, menuHeight, 6, Windows.defaultStyle, 3);
        boxRect = new int[] {
            0, 10, menuY, menuWidth, menuHeight
        };
        // The options go in a second window centered on the screen, 100 pixels narrower than the
        // screen and a fifth of its height.
        int boxWidth = Layout.screenWidth - 100;
        int boxHeight = Layout.screenHeight / 5;
        int boxX = 50;
        int boxY = (Layout.screenHeight / 2 - boxHeight / 2);
        Windows.subWindow = Windows.create(boxX, boxY, boxWidth, boxHeight, 6, Windows.defaultStyle, 3);
        boxRect2 = new int[] {
            0, 50, boxY, boxWidth, boxHeight
        };
        Input.clear();
    }

    private static void exitDialogBox()
        {
        // Input is cleared on both entry and exit, so the press that opens or closes the question
        // is not carried over.
        Input.clear();
        Windows.remove(Windows.mainWindow);
        Windows.remove(Windows.subWindow);
    }

    private static void setMenuRange(byte minIndex, byte maxIndex)
        {
        // min is the number of visible rows and max the number of items. The cursor and scroll
        // start at the first item.
        menuMin = minIndex;
        menuMax = maxIndex;
        menuCursor = 0;
        menuScroll = 0;
    }

    public static final void updateMenuCursor()
        {
        // Key bits 4 or 1 move the cursor back and bits 8 or 2 move it forward, wrapping at both
        // ends. Input is cleared after each move, so each press moves one item. Example with 5
        // items and 3 rows: moving forward, the cursor reaches 3 and scroll becomes 1, then 4 and
        // scroll becomes 2, then wraps to 0 with scroll 0.
        if( Input.isPressed(4) || Input.isHeld(4) || Input.isPressed(1) || Input.isHeld(1) ) {
            menuCursor--;
            if( menuCursor < menuMax - menuMin && menuScroll >= menuMax - menuMin ) {
                menuScroll--;
            }
            if( menuCursor == -1 ) {
                menuCursor = menuItems.length - 1;
                menuScroll = (byte) (menuMax - menuMin);
            }
            Input.clear();
        } else if( Input.isPressed(8) || Input.isHeld(8) || Input.isPressed(2) || Input.isHeld(2) ) {
            menuCursor++;
            if( menuCursor >= menuMin && menuCursor <= menuMax && menuScroll + menuMin < menuMax ) {
                menuScroll++;
            }
            if( menuCursor == menuItems.length ) {
                menuCursor = 0;
                menuScroll = 0;
            }
            Input.clear();
        }
    }

    private static void updateDialogInput()
        {
        // The actors keep animating behind the question, but they do not think or move.
        updateActorAnimations();
        if( !Windows.opened ) {
            return;
        }
        // Only bits 1 and 2 move the cursor here; bit 8 pages the title instead.
        if( Input.isPressed(1) || Input.isHeld(1) ) {
            menuCursor--;
            if( menuCursor < menuMax - menuMin && menuScroll >= menuMax - menuMin ) {
                menuScroll--;
            }
            if( menuCursor == -1 ) {
                menuCursor = menuItems.length - 1;
                menuScroll = (byte) (menuMax - menuMin);
            }
            Input.clear();
        } else if( Input.isPressed(2) || Input.isHeld(2) ) {
            menuCursor++;
            if( menuCursor >= menuMin && menuCursor <= menuMax && menuScroll + menuMin < menuMax ) {
                menuScroll++;
            }
            if( menuCursor == menuItems.length ) {
                menuCursor = 0;
                menuScroll = 0;
            }
            Input.clear();
        }
        // Bit 8 shows the next page of the title. From the last page it goes back to the first.
        if( Input.isPressed(8) ) {
            if( charEnd == menuTitle.length() ) {
                charStart = 0;
                charEnd = menuTitle.length();
            } else {
                charStart = charEnd;
                charEnd = menuTitle.length();
            }
            Input.clear();
        }
        // The chosen option index is stored as the answer, and the script screen takes over.
        if( Input.isPressed(16384) ) {
            GameData.answers[questionIndex] = menuCursor;
            setState(16);
            Input.clear();
        }
    }

    private static void paintDialogInput(Graphics g)
        {
        paintGameWorld(g);
        // Nothing is drawn over the world until the windows report that they are open.
        if( Windows.opened ) {
            drawRichText(g, menuTitle, menuSigns, 4, boxRect, 0xffff);
            drawMenuRows(g, boxRect2, 0xffff, 0xa80000);
        }
    }

    private static void drawMenuItems(Graphics g, int rect[], int normalColor, int cursorColor, int anchor)
        {
        // Only visible rows are drawn, from menuScroll for menuMin rows. Each row is lineHeight
        // below the one before, starting 3 pixels under rect[2].
        int boxX = rect[1];
        int boxY = rect[2] + 3;
        int rowHeight = Layout.lineHeight;
        for( int i = menuScroll; i < menuMin + menuScroll; i++ ) {
            if( menuCursor == i ) {
                // The arrows move out with the item's length. A 2-character item with charWidth 12
                // puts each arrow 8 pixels further from the centre, and arrowImages[1] is the
                // mirrored copy for the right side.
                int arrowOffset = (menuItems[i].length() * Layout.charWidth) / 3;
                g.drawImage(arrowImages[0], (boxX - arrowImages[0].getWidth()) - arrowOffset, boxY + rowHeight * (i - menuScroll), anchor);
                g.drawImage(arrowImages[1], boxX + arrowImages[1].getWidth() + arrowOffset, boxY + rowHeight * (i - menuScroll), anchor);
            }
            Util.drawOutlinedString(g, menuItems[i], boxX, boxY + rowHeight * (i - menuScroll), anchor, normalColor, cursorColor);
        }

    }

    private static void drawMenuRows(Graphics g, int rect[], int normalColor, int outlineColor)
        {
        // Rows are drawn like drawMenuItems, but as text boxes as wide as the rect. The selected
        // row uses colour 126 instead of normalColor.
        int rowX = rect[1];
        int rowY = rect[2] + 3;
        int rowW = rect[3];
        int rowH = Layout.lineHeight;
        for( int i = menuScroll; i < menuMin + menuScroll; i++ ) {
            if( menuCursor == i ) {
                Util.drawStringInBox(g, menuItems[i], rowX, rowY + rowH * (i - menuScroll), rowW, Layout.lineHeight, 126, outlineColor);
            } else {
                Util.drawStringInBox(g, menuItems[i], rowX, rowY + rowH * (i - menuScroll), rowW, Layout.lineHeight, normalColor, outlineColor);
            }
        }

    }

    private static void drawRichText(Graphics g, String text, short signs[], int maxLines, int rect[], int shadowColor)
        {
        // Draws text[charStart..charEnd) one character at a time, wrapping at rect[1] + rect[3].
        // It shares the mark scheme of drawDialogText, except that mark type 1 does nothing here
        // and there is no 4-pixel inset.
        int x = rect[1];
        int y = rect[2] + 3;
        int lineCount = 0;
        char currentChar = '\0';
        g.setColor(dialogColor);
        g.setFont(Layout.fontNormal);
        for( int charIndex = charStart; charIndex < charEnd; charIndex++ ) {
            boolean isNewlineSign = false;
            int entryPtr = 0;
            // signs holds triples (index, type, argument). They are scanned from the start for
            // every character, so the cost grows with text length times mark count.
            for( int signIdx = 0; signIdx < signs.length / 3; signIdx++ ) {
                if( charIndex != signs[entryPtr] ) {
                    entryPtr += 3;
                    continue;
                }
                switch( signs[entryPtr + 1] ) {
                    case 0: {
                        isNewlineSign = true;
                        break;
                    }
                    case 1: {
                        break;
                    }
                    case 3: {
                        g.setColor(getDialogColor(0));
                        g.setFont(getDialogFont(0));
                        break;
                    }
                    case 2: {
                        short colorIndex = signs[entryPtr + 2];
                        g.setColor(getDialogColor(colorIndex));
                        g.setFont(getDialogFont(colorIndex));
                        break;
                    }
                    default: {
                        System.out.println((new StringBuffer()).append("matchDialogSign():no match the dialog text sign = ").append(signs[signIdx + 1]).toString());
                        break;
                    }
                }
                // only the first sign at this position is applied
                break;
            }

            currentChar = text.charAt(charIndex);
            // A newline mark, or a character that would cross the right edge, starts a new line.
            // The character is then drawn at the start of that new line.
            if( isNewlineSign || x + g.getFont().charWidth(currentChar) > rect[1] + rect[3] ) {
                lineCount++;
                x = rect[1];
                
                y += Layout.lineHeight;
                // Once maxLines is reached, charEnd is set to this character. The loop then stops,
                // because charIndex + 1 is no longer below charEnd, and the next page starts from
                // here.
                if( lineCount >= maxLines ) {
                    charEnd = charIndex;
                    continue;
                }
            }
            // With shadowColor 0 or above, the character is first drawn four times at one-pixel
            // offsets in that colour, then once on top in the text colour.
            savedColor = g.getColor();
            if( shadowColor >= 0 ) {
                g.setColor(shadowColor);
                g.drawChar(currentChar, x + 1, y, 20);
                g.drawChar(currentChar, x - 1, y, 20);
                g.drawChar(currentChar, x, y + 1, 20);
                g.drawChar(currentChar, x, y - 1, 20);
            }
            g.setColor(savedColor);
            g.drawChar(currentChar, x, y, 20);
            x += g.getFont().charWidth(currentChar);
            // Drawing the last character sets charEnd to the text length, which the update step
            // treats as everything having been shown.
            if( charIndex == text.length() - 1 ) {
                charEnd = text.length();
            }
        }

    }

    public static final void createPortrait(int figureStyle)
        {
        // A style of -1 means no portrait. An existing portrait is kept, so only the first call of
        // a dialogue builds one, and exitDialogue releases it.
        if( figureStyle != -1 ) {
            short index = GameData.portraitIndex;
            int boxWidth = 20 + 10;
            // On 360 by 360 the box is 274 high. It is 30 wide by default and 320 when dialogAlign
            // is 1.
            int boxHeight = (Layout.screenHeight * 4) / 5 - 10 - 4;
            if( dialogAlign == 1 ) {
                boxWidth = Layout.screenWidth - 20 - 20;
            }
            if( dialogBox == null ) {
                dialogBox = new Portrait(GameData.animations[index], boxWidth, boxHeight, figureStyle);
            }
        }
    }

    private static void initDialogue()
        {
        // The speaker, text and marks are looked up by index in the script tables, and the whole
        // text starts as one range that the draw step cuts into pages.
        dialogActor = Script.getActor(dialogIndex);
        dialogText = Script.dialogTexts[dialogTextIndex];
        dialogSigns = Script.dialogSigns[dialogTextIndex];
        createPortrait(dialogImageId);
        charStart = 0;
        charEnd = dialogText.length();
        dialogColor = 0xffffff;
        // Style 1 puts the box at mid-screen, a sixth of the screen high. Styles 0, 2 and 3 put it
        // 14 pixels above the bottom, a fifth high; on 360 by 360 that is 72 high at y 274. Other
        // styles create no window.
        switch( dialogStyle ) {
            default: {
                break;
            }
            case 1: {
                int boxWidth = Layout.screenWidth - 40;
                int boxHeight = Layout.screenHeight / 6;
                int boxX = 20;
                int boxY = Layout.screenHeight / 2 - boxHeight / 2;
                Windows.mainWindow = Windows.create(boxX, boxY, boxWidth, boxHeight, 6, Windows.defaultStyle, 3);
                boxRect = new int[] {
                    0, 20, boxY, boxWidth, boxHeight
                };
                break;
            }
            case 0:
            case 2:
            case 3: {
                int boxWidth = Layout.screenWidth - 20;
                int boxHeight = Layout.screenHeight / 5;
                int boxX = 10;
                int boxY = Layout.screenHeight - boxHeight - 10;
                boxY -= 4;
                Windows.mainWindow = Windows.create(boxX, boxY, boxWidth, boxHeight, 6, Windows.defaultStyle, 3);
                boxRect = new int[] {
                    0, 10, boxY, boxWidth, boxHeight
                };
                break;
            }
        }
    }

    private static void exitDialogue()
        {
        dialogActor = null;
        dialogText = null;
        dialogSigns = null;
        boxRect = null;
        if( dialogBox != null ) {
            dialogBox.release();
            dialogBox = null;
        }
    }

    public static final void updateActorAnimations()
        {
        // Only animate is called, so actors keep moving in place while a dialog or tally is up,
        // without thinking or moving.
        for( int i = activeHead; i >= 0; i = loopNext ) {
            loopNext = nextActorIndex[i];
            actors[i].animate();
        }

    }

    private static void updateDialogue()
        {
        // Input waits until the dialog window has finished opening.
        updateActorAnimations();
        if( !Windows.opened ) {
            return;
        }
        // Style 2 advances by itself. After 19 frames without a press it sets bit 0x4000, the same
        // value as 16384 tested below, in Input.keyState. Case 2 then falls into default, which
        // does nothing more.
        switch( dialogStyle ) {
            case 2: {
                if( Input.isPressed(16384) ) {
                    typeTimer = 0;
                } else {
                    typeTimer++;
                    if( typeTimer > 18 ) {
                        typeTimer = 0;
                        Input.keyState |= 0x4000;
                    }
                }
            }
            default: {
                break;
            }
        }
        // When the whole text has been shown, the window closes and the script resumes. Otherwise
        // the next page starts at charEnd in the colour where the last page stopped.
        if( Input.isPressed(16384) ) {
            if( charEnd == dialogText.length() ) {
                Windows.close(Windows.mainWindow);
                setState(16);
            } else {
                charStart = charEnd;
                charEnd = dialogText.length();
                dialogColor = savedColor;
            }
            Input.clear();
        }
    }

    private static void paintDialogue(Graphics g)
        {
        paintGameWorld(g);
        // Style 1 draws the text alone. Style 2 draws nothing over the world. Styles 0 and 3 also
        // draw the portrait, flipped when dialogAlign is not 0.
        switch( dialogStyle ) {
            case 1: {
                if( Windows.opened ) {
                    drawDialogText(g, 2, -1, boxRect, 0x808080);
                }
            }
            case 2: {
                break;
            }
            case 0:
            case 3: {
                if( dialogAlign == 0 ) {
                    if( Windows.opened ) {
                        paintPortrait(g, dialogBox);
                        drawDialogText(g, 2, -1, boxRect, 0x808080);
                    }
                    break;
                }
                if( Windows.opened ) {
                    dialogBox.flip = -1;
                    paintPortrait(g, dialogBox);
                    drawDialogText(g, 2, -1, boxRect, 0x808080);
                }
                break;
            }
        }
    }

    public static final void drawDialogText(Graphics g, int lines, int selected, int rect[], int shadowColor)
        {
        // The text starts 4 pixels inside the box and wraps at rect[1] + rect[3].
        int startX = rect[1] + 4;
        int startY = rect[2] + 4;
        int lineCount = 0;
        char currentChar = '\0';
        // Only a row index above 0 gets the red bar, one lineHeight tall.
        if( selected > 0 ) {
            g.setColor(0xff0000);
            g.fillRect(startX, startY + selected * Layout.lineHeight, rect[3], Layout.lineHeight);
        }
        // Marks of type 0 break the line, type 1 plays the speaker's animation argument - 1, type
        // 2 takes the colour and font of style entry argument, and type 3 goes back to style entry
        // 0. At each character only the first matching mark takes effect.
        g.setColor(dialogColor);
        g.setFont(Layout.fontNormal);
        for( int charIndex = charStart; charIndex < charEnd; charIndex++ ) {
            boolean isNewlineSign = false;
            int entryPtr = 0;
            for( int signIdx = 0; signIdx < dialogSigns.length / 3; signIdx++ ) {
                if( charIndex != dialogSigns[entryPtr] ) {
                    entryPtr += 3;
                    continue;
                }
                switch( dialogSigns[entryPtr + 1] ) {
                    case 0: {
                        isNewlineSign = true;
                        break;
                    }
                    case 1: {
                        if( dialogActor != null ) {
                            dialogActor.playAnimation(dialogSigns[entryPtr + 2] - 1);
                        }
                        break;
                    }
                    case 3: {
                        g.setColor(getDialogColor(0));
                        g.setFont(getDialogFont(0));
                        break;
                    }
                    case 2: {
                        short colorIndex = dialogSigns[entryPtr + 2];
                        g.setColor(getDialogColor(colorIndex));
                        g.setFont(getDialogFont(colorIndex));
                        break;
                    }
                    default: {
                        System.out.println((new StringBuffer()).append("matchDialogSign():no match the dialog text sign = ").append(dialogSigns[signIdx + 1]).toString());
                        break;
                    }
                }
                // only the first sign at this position is applied
                break;
            }

            currentChar = dialogText.charAt(charIndex);
            if( isNewlineSign || startX + g.getFont().charWidth(currentChar) > rect[1] + rect[3] ) {
                lineCount++;
                startX = rect[1] + 4;
                startY += Layout.lineHeight;
                if( lineCount >= lines ) {
                    charEnd = charIndex;
                    continue;
                }
            }
            savedColor = g.getColor();
            if( shadowColor >= 0 ) {
                g.setColor(shadowColor);
                g.drawChar(currentChar, startX + 1, startY, 20);
                g.drawChar(currentChar, startX - 1, startY, 20);
                g.drawChar(currentChar, startX, startY + 1, 20);
                g.drawChar(currentChar, startX, startY - 1, 20);
            }
            g.setColor(savedColor);
            g.drawChar(currentChar, startX, startY, 20);
            startX += g.getFont().charWidth(currentChar);
            if( charIndex == dialogText.length() - 1 ) {
                charEnd = dialogText.length();
            }
        }

        // Keeps the colour in use at the end so that the next page can start in it.
        savedColor = g.getColor();
    }

    public static final Font getDialogFont(int entryIndex)
        {
        // Style entries are {colour index, size}. A size of 0, 1 or 2 picks the normal, medium or
        // large font, and any other size falls back to normal.
        short entry[] = GameData.textStyles[entryIndex];
        switch( entry[1] ) {
            case 0: {
                return Layout.fontNormal;
            }
            case 1: {
                return Layout.fontMedium;
            }
            case 2: {
                return Layout.fontLarge;
            }
            default: {
                return Layout.fontNormal;
            }
        }
    }

    public static final int getDialogColor(int entryIndex)
        {
        // Colour index 0 gives white, and any other index is looked up in Layout.palette.
        short entry[] = GameData.textStyles[entryIndex];
        switch( entry[0] ) {
            case 0: {
                return 0xffffff;
            }
        }
        return Layout.palette[entry[0]];
    }

    public static final boolean paintPortraitChecked(Graphics g, Portrait dialogBox)
        {
        // Returns false when there is no portrait. Otherwise it updates and then draws the
        // portrait, the reverse of paintPortrait's order, and reports whether it is in state 4.
        if( dialogBox == null ) {
            return false;
        }
        dialogBox.update();
        dialogBox.draw(g, null);
        return dialogBox.hasState(4);
    }

    public static final void paintPortrait(Graphics g, Portrait dialogBox)
        {
        if( dialogBox == null ) {
            return;
        } else {
            dialogBox.paint(g);
            dialogBox.update();
            return;
        }
    }

    private static void exitScript()
        {
        // Leaving screen 16 marks the script as stopped and clears input.
        Script.running = false;
        Input.clear();
    }

    private static void updateScript()
        {
        // While the bonus tally is up, the script is held. A first touch jumps the tally to its
        // limit. A touch once it is full closes the tally and adds 100 per count: a limit of 12
        // adds 1200 to the score.
        if( !bonusActive ) {
            Script.update();
        }
        if( director != null && bonusActive ) {
            if( Input.isTouched() ) {
                if( killCount < bonusLimit ) {
                    killCount = bonusLimit;
                } else {
                    bonusActive = false;
                    hero.score += bonusLimit * 100;
                    killCount = 0;
                }
            }
        }
    }

    private static void paintKillCount(Graphics g)
        {
        // Besides drawing, this advances actor animations and raises the tally by one per frame up
        // to bonusLimit. The tally text is wrapped again on every frame.
        paintGameWorld(g);
        updateActorAnimations();
        if( director != null && bonusActive ) {
            String str = (new StringBuffer()).append("\u6d88\u706d\u654c\u4eba: ").append(killCount).append(" X ").append(100).append(" |").append("\u672c\u5173\u79ef\u5206 : ").append(killCount * 100).toString();
            killCount++;
            if( killCount > bonusLimit ) {
                killCount = bonusLimit;
            }
            Windows.drawPanel(g, 15, 100, Layout.screenWidth - 2 * 15, 60, -1, 0);
            textLines = Util.wrapText(str, Layout.fontNormal, Layout.helpTextWidth);
            Util.drawLines(textLines, 15, 109, 65310, 0, 20);
        }
    }

    public final void paint(Graphics g)
        {
        // The frame thread's repaint and serviceRepaints drive this. Each call updates and draws
        // one frame of the current screen.
        backBuffer = frameBuffer.getGraphics();
        // The image drawn first is the previous frame. On the early returns below, that is all the
        // display shows, so the pause card drawn there reaches the display on the next call.
        g.drawImage(frameBuffer, 320, 180, 3);
        if( !running ) {
            return;
        }
        // The pause card takes over until a touch, and then the remembered track plays again if
        // music is on. No screen updates while it is up.
        if( pausedDraw ) {
            if( pauseImage == null ) {
                pauseImage = Util.loadImage("pause");
            }
            backBuffer.setColor(38, 35, 37);
            backBuffer.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
            backBuffer.drawImage(pauseImage, Layout.screenWidth / 2, Layout.screenHeight / 2, 3);
            backBuffer.setColor(0xffffff);
            backBuffer.drawString("\u70b9\u51fb\u5c4f\u5e55\u7ee7\u7eed", Layout.screenWidth, Layout.screenHeight, 40);
            if( Input.isTouched() ) {
                pausedDraw = false;
                if( Audio.musicEnabled ) {
                    Music.play(pausedTrack);
                }
            }
            return;
        }
        directGraphics = DirectUtils.getDirectGraphics(g);
        Windows.tick = Windows.nextTick();
        // Each case updates and then draws only if the screen id did not change. When an update
        // switches screens, the old screen's exit step has already dropped the state its draw step
        // would use.
        switch( screenId ) {
            case 0: {
                updateLogoFade();
                if( screenId == 0 ) {
                    paintLogo(backBuffer);
                }
                break;
            }
            case 2: {
                updateMainMenu();
                if( screenId == 2 ) {
                    paintIntroMenu(backBuffer);
                }
                break;
            }
            case 27: {
                updateStoryAdvance();
                if( screenId == 27 ) {
                    paintStory(backBuffer);
                }
                break;
            }
            case 28: {
                updateCredits();
                if( screenId == 28 ) {
                    paintCredits(backBuffer);
                }
                break;
            }
            case 23: {
                updateDeath();
                if( screenId == 23 ) {
                    paintDeath(backBuffer);
                }
                break;
            }
            case 21: {
                updateMusicQuestion();
                if( screenId == 21 ) {
                    paintMusicQuestion(backBuffer);
                }
                break;
            }
            case 18: {
                updateDialogInput();
                if( screenId == 18 ) {
                    paintDialogInput(backBuffer);
                }
                break;
            }
            case 15: {
                updateDialogue();
                if( screenId == 15 ) {
                    paintDialogue(backBuffer);
                }
                break;
            }
            case 17: {
                stepCamera();
                if( screenId == 17 ) {
                    paintCameraStep(backBuffer);
                }
                break;
            }
            case 7: {
                updatePauseMenu();
                if( screenId == 7 ) {
                    paintPauseMenu(backBuffer);
                }
                break;
            }
            case 8: {
                updateConfirm();
                if( screenId == 8 ) {
                    paintConfirmQuit(backBuffer);
                }
                break;
            }
            case 22: {
                updateSoundQuestion();
                if( screenId == 22 ) {
                    paintSoundQuestion(backBuffer);
                }
                break;
            }
            case 4: {
                updatePlay();
                if( screenId == 4 ) {
                    paintHud(backBuffer);
                }
                break;
            }
            case 16: {
                updateScript();
                if( screenId == 16 ) {
                    paintKillCount(backBuffer);
                }
                break;
            }
            case 3: {
                updateLoadingBar();
                if( screenId == 3 ) {
                    paintLoading(backBuffer);
                }
                break;
            }
            case 19: {
                updateCutscene();
                if( screenId == 19 ) {
                    paintCutscene(backBuffer);
                }
                break;
            }
            case 9: {
                updateHelp();
                if( screenId == 9 ) {
                    paintHelp(backBuffer);
                }
                break;
            }
            case 10: {
                updateAbout();
                if( screenId == 10 ) {
                    paintAbout(backBuffer);
                }
                break;
            }
            case 20: {
                updateStats();
                if( screenId == 20 ) {
                    paintStats(backBuffer);
                }
                break;
            }
        }
        // The new frame goes to the display, with the overlay drawn over it directly.
        g.drawImage(frameBuffer, 320, 180, 3);
        Overlay.paint(g);
    }

    public final void keyPressed(int keyCode)
        {
        // Raw codes go through Input.mapKey, and the result is ORed into the key state.
        if( keyLocked ) {
            return;
        }
        int mappedKey = Input.mapKey(keyCode);
        lastKeyCode = keyCode;
        pressKey(mappedKey);
    }

    public static final void pressKey(int key)
        {
        // The key state is a bitmask. Pressing ORs bits in, and setKeys receives the combined
        // state.
        Input.keyState |= key;
        if( Debug.traceKeys ) {
            System.out.print("press -----> ");
        }
        Input.setKeys(Input.keyState);
    }

    public final void keyReleased(int keyCode)
        {
        if( keyLocked ) {
            return;
        }
        // A release sets lastKeyCode back to 0 and clears the mapped bits.
        int mappedKey = Input.mapKey(keyCode);
        lastKeyCode = 0;
        releaseKey(mappedKey);
    }

    public static final void releaseKey(int key)
        {
        Input.keyState &= ~key;
        if( Debug.traceKeys ) {
            System.out.print("release <----- ");
        }
        Input.setKeys(Input.keyState);
    }

    public static final boolean isInsideRect(int x, int y, short rect[], boolean flag)
        {
        // The rect is {x, y, width, height}, and every edge is excluded. For {35, 100, 75, 55},
        // points from (36, 101) to (109, 154) count. The flag argument is not used.
        return x > rect[0] && x < rect[0] + rect[2] && y > rect[1] && y < rect[1] + rect[3];
    }

    private static void handleTouchButton(int x, int y)
        {
        // Each hit is sent through the canvas's own keyPressed, so keyLocked and mapKey apply as
        // they do for real keys. 55, 57, 53, 48 and 35 equal the MIDP Canvas codes KEY_NUM7,
        // KEY_NUM9, KEY_NUM5, KEY_NUM0 and KEY_POUND.
        if( isInsideRect(x, y, touchRegions[0], true) ) {
            CMIDlet.canvas.keyPressed(55);
        } else if( isInsideRect(x, y, touchRegions[1], true) ) {
            CMIDlet.canvas.keyPressed(57);
        } else if( isInsideRect(x, y, touchRegions[2], true) ) {
            CMIDlet.canvas.keyPressed(53);
        } else if( isInsideRect(x, y, touchRegions[3], true) ) {
            CMIDlet.canvas.keyPressed(48);
        } else if( isInsideRect(x, y, touchRegions[4], true) ) {
            CMIDlet.canvas.keyPressed(35);
        } else if( isInsideRect(x, y, touchRegions[5], true) ) {
            CMIDlet.canvas.keyPressed(1);
        } else if( isInsideRect(x, y, touchRegions[6], true) ) {
            CMIDlet.canvas.keyPressed(2);
        } else if( isInsideRect(x, y, touchRegions[7], true) ) {
            CMIDlet.canvas.keyPressed(3);
        } else if( isInsideRect(x, y, touchRegions[8], true) ) {
            CMIDlet.canvas.keyPressed(4);
        } else if( isInsideRect(x, y, touchRegions[9], true) ) {
            CMIDlet.canvas.keyPressed(6);
        } else if( isInsideRect(x, y, touchRegions[10], true) ) {
            CMIDlet.canvas.keyPressed(7);
        }
    }

    public final void pointerPressed(int x, int y)
        {
        // the 360-pixel game area is drawn 142 pixels from the left edge
        int textX = Layout.centerX + 142;
        int textY = Layout.centerY - Layout.fontNormal.getHeight();
        // A tap that dismisses the pause card or a message does nothing else; the card's tap
        // restarts the saved track as paint does for a key.
        if( pausedDraw ) {
            pausedDraw = false;
            if( Audio.musicEnabled ) {
                Music.play(pausedTrack);
            }
            return;
        }
        if( messageShown ) {
            messageShown = false;
            return;
        }
        // Taps with x in 1 to 139 or 501 to 639 go to the side buttons. The 360-pixel strip
        // between them is the game area, tested by screen below.
        if( x > 0 && x < 140 || x > 500 && x < 640 ) {
            handleTouchButton(x, y);
            return;
        }
        switch( screenId ) {
            // During the intro a tap sends 5. In the new-game prompt, a tap on a row selects it,
            // and a second tap on the selected row sends 5. Otherwise the band from y 308 down
            // sends 1 left of x 268, 2 right of x 370, and 53 between.
            case 2: {
                if( introRunning ) {
                    keyPressed(5);
                } else if( confirmShown ) {
                    if( x > textX - 15 && x < textX + 15 && y > textY && y < textY + 18 ) {
                        if( menuCursor == 0 ) {
                            keyPressed(5);
                        } else {
                            menuCursor = 0;
                        }
                    } else if( x > textX - 15 && x < textX + 15 && y > textY + 18 && y < textY + 36 ) {
                        if( menuCursor == 1 ) {
                            keyPressed(5);
                        } else {
                            menuCursor = 1;
                        }
                    }
                } else if( x < 268 && y > 308 && y < 360 ) {
                    keyPressed(1);
                } else if( x > 370 && y > 308 && y < 360 ) {
                    keyPressed(2);
                } else if( x > 268 && x < 370 && y > 308 && y < 360 ) {
                    keyPressed(53);
                }
                break;
            }
            case 4: {
                // In play, the bottom-right 35 by 25 corner of the game area sends 7, and the box
                // from (142, 316) to (187, 354) sends 48.
                if( x > Layout.screenWidth - 35 + 142 && x < Layout.screenWidth + 142 && y > Layout.screenHeight - 25 && y < Layout.screenHeight ) {
                    keyPressed(7);
                } else if( Util.containsPoint(new short[] {
                    142, 316, 187, 354
                }, x, y) ) {
                    keyPressed(48);
                } else if( Util.containsPoint(new short[] {
                    (short) (weaponX + 142), (short) weaponY, (short) (weaponX + 3 * weaponSpacing + 142), (short) Layout.screenHeight
                }, x, y) ) {
                    // The slot under the tap is (x - 142 - weaponX) / weaponSpacing. A tap at x =
                    // 142 + 70 + 45 gives 45 / 30 = 1. Picking a different slot sets the hero's
                    // weapon variant and starts action 29.
                    if( selectedWeapon != (x - 142 - weaponX) / weaponSpacing ) {
                        selectedWeapon = (x - 142 - weaponX) / weaponSpacing;
                        hero.variant = Hero.weaponIds[selectedWeapon];
                        hero.setAction(29, -1, true);
                    }
                } else {
                    // Actor.tmpRect is a shared scratch buffer and is overwritten here. The hero's
                    // box is shifted by 142 in x to match the tap, whose display x already
                    // includes that offset.
                    int worldX = x + Camera.x;
                    int worldY = y + Camera.y;
                    hero.getBox(1, Actor.tmpRect);
                    int midX = (Actor.tmpRect[0] + Actor.tmpRect[2]) / 2 + 142;
                    
                    int midY = (Actor.tmpRect[1] + Actor.tmpRect[3]) / 2;
                    Actor.tmpRect[0] += 142;
                    Actor.tmpRect[2] += 142;
                    // A tap on the hero sends 5. Level with the hero it sends 4 or 3 by side.
                    // Within 10 pixels of the hero's column it sends 1 or 2 by height. Elsewhere
                    // it sends the diagonal codes 51 or 57 on the right and 49 or 55 on the left,
                    // which equal the Canvas KEY_NUM3, KEY_NUM9, KEY_NUM1 and KEY_NUM7.
                    if( Util.containsPoint(Actor.tmpRect, worldX, worldY) ) {
                        keyPressed(5);
                    } else if( worldY > Actor.tmpRect[1] && worldY < Actor.tmpRect[3] && worldX > 20 ) {
                        keyPressed(worldX > midX ? 4 : 3);
                    } else if( worldX > Actor.tmpRect[0] - 10 && worldX < Actor.tmpRect[2] + 10 && worldX > 20 ) {
                        keyPressed(worldY < midY ? 1 : 2);
                    } else if( worldX > midX ) {
                        keyPressed(worldY < midY ? 51 : 57);
                    } else if( worldX < midX ) {
                        keyPressed(worldY < midY ? 49 : 55);
                    }
                }
                break;
            }
            case 7: {
                // Each row band is lineHeight + 15 tall from y 120. The first tap selects a row,
                // and a tap on the row already selected sends 6.
                if( x > 277 && x < 382 && y > 120 && y < 120 + Layout.lineHeight + 15 ) {
                    if( menuIndex == 0 ) {
                        keyPressed(6);
                    } else {
                        menuIndex = 0;
                    }
                } else if( x > 277 && x < 382 && y > 120 + (Layout.lineHeight + 15) && y < 120 + (Layout.lineHeight + 15) * 2 ) {
                    if( menuIndex == 1 ) {
                        keyPressed(6);
                    } else {
                        menuIndex = 1;
                    }
                } else if( x > 277 && x < 382 && y > 120 + (Layout.lineHeight + 15) * 2 && y < 120 + (Layout.lineHeight + 15) * 3 ) {
                    if( menuIndex == 2 ) {
                        keyPressed(6);
                    } else {
                        menuIndex = 2;
                    }
                } else if( x > 277 && x < 382 && y > 120 + (Layout.lineHeight + 15) * 3 && y < 120 + (Layout.lineHeight + 15) * 4 ) {
                    if( menuIndex == 3 ) {
                        keyPressed(6);
                    } else {
                        menuIndex = 3;
                    }
                } else if( x > 277 && x < 382 && y > 200 && y < 220 ) {
                    if( menuIndex == 4 ) {
                        keyPressed(6);
                    } else {
                        menuIndex = 4;
                    }
                }
                // The bottom corners of the game area send 6 on the left and 7 on the right,
                // checked after the rows.
                if( x > 142 && x < Layout.charWidth + 10 + 142 && y > Layout.screenHeight - Layout.lineHeight - 10 && y < Layout.screenHeight ) {
                    keyPressed(6);
                } else if( x > Layout.screenWidth - Layout.charWidth - 10 + 142 && x < Layout.screenWidth + 142 && y > Layout.screenHeight - Layout.lineHeight - 10 && y < Layout.screenHeight ) {
                    keyPressed(7);
                }
                break;
            }
            case 8:
            case 21: {
                // The confirm prompt and the music question share two fixed row bands. As in the
                // other menus, the first tap selects and a second tap sends 5.
                System.out.println((new StringBuffer()).append(x).append(",").append(y).toString());
                if( x > 230 && x < 410 && y < 179 && y > 163 ) {
                    if( menuCursor == 0 ) {
                        keyPressed(5);
                    } else {
                        menuCursor = 0;
                    }
                } else if( x > 230 && x < 410 && y > 180 && y < 219 ) {
                    if( menuCursor == 1 ) {
                        keyPressed(5);
                    } else {
                        menuCursor = 1;
                    }
                }
                break;
            }
            case 9:
            case 10: {
                // The bottom-right corner sends 7, and the two small boxes near the page markers
                // send 3 and 4.
                if( x > Layout.screenWidth - 20 + 142 && x < Layout.screenWidth + 142 && y > Layout.screenHeight - Layout.lineHeight - 10 && y < Layout.screenHeight ) {
                    keyPressed(7);
                }
                if( Util.containsPoint(new short[] {
                    284, 276, 315, 306
                }, x, y) ) {
                    keyPressed(3);
                }
                if( Util.containsPoint(new short[] {
                    326, 276, 364, 306
                }, x, y) ) {
                    keyPressed(4);
                    return;
                }
                break;
            }
            case 15:
            case 16: {
                // On dialog and script screens, any tap in the game area sends 5.
                keyPressed(5);
                break;
            }
            case 23: {
                // The death screen sends 6 for the bottom-left corner and 7 for the bottom-right
                // one.
                if( x < 172 && y > Layout.screenHeight - Layout.lineHeight && y < Layout.screenHeight ) {
                    keyPressed(6);
                } else if( x > Layout.screenWidth - 30 + 142 && y > Layout.screenHeight - Layout.lineHeight && y < Layout.screenHeight ) {
                    keyPressed(7);
                }
                break;
            }
            case 25: {
                // Only a tap near the bottom-right corner counts here; it sends 7.
                if( x > Layout.screenWidth - 15 - Layout.charWidth - 10 + 142 && x < Layout.screenWidth - 15 - Layout.charWidth + 10 + 142 && y > Layout.screenHeight - 25 - Layout.lineHeight - 10 && y < Layout.screenHeight - 25 + 10 ) {
                    keyPressed(7);
                }
                break;
            }
            case 27: {
                keyPressed(5);
                break;
            }
            case 28: {
                // The 30 by 30 box from (472, 330) sends 7 during the credits.
                if( Util.containsPoint(new short[] {
                    472, 330, 502, 360
                }, x, y) ) {
                    keyPressed(7);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void pointerReleased(int x, int y)
        {
        // Touch input is never released key by key. All key bits are cleared when the pointer
        // lifts, so a tap acts as a press that lasts until release.
        Input.clear();
    }

    public final void run()
        {
        // Each pass polls input and paints one frame, then yields until 60 ms have passed since
        // the pass began. A frame that takes longer is not waited for.
        while( running ) {
            long targetFrameTime = System.currentTimeMillis() + 60L;
            Input.poll();
            repaint();
            serviceRepaints();
            while( targetFrameTime > System.currentTimeMillis() ) {
                Thread.yield();
            }
        }

        if( !running ) {
            exitApp();
        }
    }

    public static final void exitApp()
        {
        // Ends the MIDlet unconditionally.
        CMIDlet.instance.destroyApp(true);
    }

    private static void fillScreen(Graphics g, int color)
        {
        // The clip is reset before filling, so the fill covers the whole screen whatever clip an
        // earlier draw left.
        g.setColor(color);
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    private static int advanceLoading()
        {
        // Of the 100 steps, only steps 1, 15, 25, 59 and 80 do work; the others just count, which
        // spreads the bar's steps. Step 1 drops the old level but keeps loaded animations and
        // reloads those shared with the previous map. 15 loads the map, 25 lists its animations,
        // 59 loads and prepares them, and 80 loads the script and level tables.
        if( loadStep == 1 ) {
            unloadLevel(false);
            if( prevMapId != -1 ) {
                animId = AnimationLoader.getSharedAnims(prevMapId);
                AnimationLoader.load(animId, GameData.animations, GameData.animationImages);
            }
        } else if( loadStep == 15 ) {
            MapData map = MapData.getInstance();
            map.load(currentMapId, "/bin/map.bin");
            mapLayer = new MapRenderer(map);
        } else if( loadStep == 25 ) {
            animIds = AnimationLoader.getLevelAnims(currentMapId);
        } else if( loadStep == 59 ) {
            AnimationLoader.loadFile("/bin/animation.bin", animIds, GameData.animations, GameData.animationImages);
            AnimationLoader.prepare(GameData.animationImages);
        } else if( loadStep == 80 ) {
            Script.loadLevel(currentMapId);
            dataManager.loadLevel(currentMapId);
            MapRenderer.loadLevel(currentMapId);
        }
        loadStep++;
        return loadStep;
    }

    public static final void unloadLevel(boolean unloadAnims)
        {
        // Drops every per-level table, the map (and its animations when the argument is true), the
        // scene state, script data, effects and bonus state, then asks for a collection.
        GameData.entryData = null;
        GameData.entryOffsets = null;
        actorRefs = null;
        actorMasks = null;
        if( mapLayer != null ) {
            mapLayer.map.release(unloadAnims);
        }
        releaseAnimations(unloadAnims);
        GameData.sceneLengths = null;
        GameData.sceneActorCounts = null;
        GameData.sceneActors = null;
        GameData.sceneData = null;
        sceneIndex = -1;
        sceneFrame = -1;
        followIndex = -1;
        Script.eventData = null;
        Script.conditionData = null;
        Script.dialogTexts = null;
        Effects.clear();
        Effects.list = null;
        bonusLimit = 0;
        bonusActive = false;
        System.gc();
    }

    public static final void releaseAnimations(boolean unloadAnims)
        {
        // Only a true argument releases anything. Each loaded animation and image is released and
        // its slot set to null, and the map cache is dropped as well.
        if( unloadAnims ) {
            for( int i = 0; i < GameData.animationCount; i++ ) {
                if( GameData.animations[i] != null ) {
                    GameData.animations[i].release();
                    GameData.animations[i] = null;
                    System.out.println((new StringBuffer()).append("DEBUG >>\u3000realse animation[").append(i).append("].").toString());
                }
            }

            for( int i = 0; i < GameData.animationImages.length; i++ ) {
                if( GameData.animationImages[i] != null ) {
                    GameData.animationImages[i].release();
                    GameData.animationImages[i] = null;
                }
            }

            MapData.cache = null;
        }
    }

    public static final short getActorClassId(int actorIndex)
        {
        // Returns the first value of the entry's data, the type id that GameData.classIds maps to
        // a class, or -1 for a negative index.
        if( actorIndex < 0 ) {
            return -1;
        }
        return GameData.entryData[GameData.entryOffsets[actorIndex]];
    }

    public static final void setActorClass(int actorIndex)
        {
        // Prepares an actor with no level entry: the class of the given entry is held for the next
        // spawn with a negative index.
        pendingClassId = GameData.classIds[getActorClassId(actorIndex)];
    }

    public static final Actor spawnActor(int actorIndex, boolean alwaysCreate)
        {
        // These checks report the failure through Debug.check, and the code after them does not
        // depend on its result.
        Debug.check(freeHead >= 0, "No available actor shells!");
        Debug.check(actorIndex < 0 || actorRefs[actorIndex] < 0, (new StringBuffer()).append("actor #").append(actorIndex).append(" has been already activated.").toString());
        short freeIndex = (short) freeHead;
        allocActor(actorIndex, freeIndex, alwaysCreate);
        // freeIndex holds freeHead. The spawn goes ahead only when it is 0 or above and activate
        // accepts the slot.
        if( freeIndex < 0 ) {
            return null;
        }
        if( actors[freeIndex].activate(freeIndex, actorIndex, alwaysCreate) ) {
            if( actorIndex >= 0 ) {
                actorRefs[actorIndex] = freeIndex;
            }
            // The slot leaves the head of the free list; the new free head's previous link becomes
            // -1.
            freeHead = nextActorIndex[freeIndex];
            if( freeHead >= 0 ) {
                prevActorIndex[freeHead] = -1;
            }
            // The slot goes to the head of the active list. Its own previous link is already -1,
            // because it was the free head.
            nextActorIndex[freeIndex] = activeHead;
            if( activeHead >= 0 ) {
                prevActorIndex[activeHead] = freeIndex;
            }
            activeHead = freeIndex;
            Debug.countActor();
            return actors[freeIndex];
        } else {
            return null;
        }
    }

    public static final void allocActor(int actorIndex, int slotIndex, boolean alwaysCreate)
        {
        // A negative index without alwaysCreate allocates nothing.
        if( actorIndex < 0 && !alwaysCreate ) {
            return;
        }
        int classId;
        if( actorIndex >= 0 ) {
            // Entries whose flags word (entry offset 2) has bit value 2 get no new object here
            // unless alwaysCreate is set.
            if( (GameData.entryData[2 + GameData.entryOffsets[actorIndex]] & 2) != 0 && !alwaysCreate ) {
                return;
            }
            short entityId = GameData.entryData[GameData.entryOffsets[actorIndex]];
            classId = GameData.classIds[entityId];
        } else {
            // Actors without an entry take the class held in pendingClassId by setActorClass.
            classId = pendingClassId;
        }
        if( classId < 0 ) {
            Debug.log("ClassID \u4e0d\u5b58\u5728 ");
            return;
        }
        switch( classId ) {
            default: {
                // For the default class the slot keeps the Hero object, which is why the hero's
                // entry must spawn into slot 0.
                if( actors[slotIndex] != hero ) {
                    actors[slotIndex] = new Actor();
                }
                break;
            }
            case 52:
            case 201: {
                actors[slotIndex] = new Trigger();
                break;
            }
            case 2: {
                actors[slotIndex] = new Npc();
                break;
            }
            case 3: {
                actors[slotIndex] = new Director();
                break;
            }
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 68:
            case 300: {
                actors[slotIndex] = new Enemy();
                break;
            }
            case 27:
            case 28:
            case 53:
            case 54:
            case 55: {
                actors[slotIndex] = new Trigger();
                break;
            }
        }
        // Whatever object sits in the slot starts without a parent, and a class held for this
        // spawn is used once.
        actors[slotIndex].parentIndex = -1;
        if( pendingClassId >= 0 ) {
            pendingClassId = -1;
        }
    }

    public static final Actor freeActor(int actorIndex)
        {
        // Returns null, and leaves the slot active, when the actor's canRelease refuses.
        int entryIndex = actors[actorIndex].entryIndex;
        Debug.check(entryIndex < 0 || actorRefs[entryIndex] >= 0, (new StringBuffer()).append("actor ").append(entryIndex).append(" has not been activated yet.").toString());
        // The entry is marked inactive, and the slot is unlinked from the active list by patching
        // its neighbours' links. A slot with no previous link was the active head.
        if( actors[actorIndex].canRelease() ) {
            if( entryIndex >= 0 ) {
                actorRefs[entryIndex] = -1;
            }
            if( prevActorIndex[actorIndex] >= 0 ) {
                nextActorIndex[prevActorIndex[actorIndex]] = nextActorIndex[actorIndex];
            } else {
                activeHead = nextActorIndex[actorIndex];
            }
            if( nextActorIndex[actorIndex] >= 0 ) {
                prevActorIndex[nextActorIndex[actorIndex]] = prevActorIndex[actorIndex];
            }
            prevActorIndex[actorIndex] = -1;
            // The slot is pushed onto the free list head, so the next spawn reuses it first.
            nextActorIndex[actorIndex] = freeHead;
            if( freeHead >= 0 ) {
                prevActorIndex[freeHead] = actorIndex;
            }
            freeHead = actorIndex;
            Debug.activeActors--;
            if( Debug.enabled ) {
                Debug.log((new StringBuffer()).append(" -- _active_actors_count ").append(Debug.activeActors).toString());
            }
            return actors[actorIndex];
        } else {
            return null;
        }
    }

    public static final Actor getOrActivateActor(int entryIndex)
        {
        // An inactive entry is spawned with alwaysCreate and init is run on it, so the caller
        // always gets the entry's actor.
        if( actorRefs[entryIndex] < 0 ) {
            spawnActor(entryIndex, true).init();
        }
        return actors[actorRefs[entryIndex]];
    }

    public static final void paintScene(Graphics g)
        {
        // In blackout only the actors and the status bar are drawn; the map and effects are
        // skipped.
        if( Windows.isBlackout() ) {
            paintActors(g);
            paintStatusBar(g);
            return;
        }
        mapLayer.paint(g, Camera.x, Camera.y);
        if( flashing ) {
            // The flash fill covers the map, and the actors are drawn over it.
            if( flashCounter++ % 4 >= 2 ) {
                fillScreen(g, 0);
            } else {
                fillScreen(g, 0xffffff);
            }
        }
        paintActors(g);
        if( directorEntry != -1 ) {
            director.paint(g);
        }
        // Effects are not drawn while the bonus tally is up.
        if( !bonusActive ) {
            effects.paint(g);
            effects.paintTop(g);
            Windows.paintEffects(g);
        }
        paintStatusBar(g);
    }

    public static final void paintActors(Graphics g)
        {
        // insertion-sort visible actors by depth into renderNext
        int head = -1;
        // Only actors with depth 0 or above and flag bits 0x80000008 take part. Each is inserted
        // before the first one of equal or greater depth, so lower depths are drawn first and, at
        // equal depth, the later one in the active list is drawn first. Example: A at depth 5, B
        // at 2, C at 5 give the order B, C, A.
        for( int i = activeHead; i >= 0; i = nextActorIndex[i] ) {
            int zOrder;
            if( (zOrder = actors[i].depth) >= 0 && actors[i].hasFlag(-2147483640) ) {
                int cursor = head;
                int prev = -1;
                for( ; cursor >= 0 && actors[cursor].depth < zOrder; cursor = renderNext[cursor] ) {
                    prev = cursor;
                }
                if( prev < 0 ) {
                    head = i;
                } else {
                    renderNext[prev] = i;
                }
                renderNext[i] = cursor;
            }
        }

        for( loopNext = head; loopNext >= 0; loopNext = renderNext[loopNext] ) {
            // Triggers, classes 52 and 201, are sorted but not drawn.
            short classId = GameData.classIds[actors[loopNext].typeId];
            if( classId != 52 && classId != 201 ) {
                actors[loopNext].paint(g);
            }
        }

    }

    public static final void updateScene()
        {
        // Order: actors, effects, then either the cutscene or the camera, then the map layer. The
        // camera update passes false during a pan (screen 17) and true otherwise.
        updateActors();
        Effects.update();
        if( sceneIndex >= 0 ) {
            advanceCutscene();
        } else if( screenId == 17 ) {
            Camera.update(false);
        } else {
            Camera.update(true);
        }
        mapLayer.update(Camera.x, Camera.y, cameraReset);
        cameraReset = false;
    }

    private static void initActorList()
        {
        // Every slot gets a new plain Actor. The Hero is created once, kept across levels with its
        // sprite cleared, and placed in slot 0.
        for( int i = 0; i < actors.length; i++ ) {
            actors[i] = new Actor();
            if( actors[i].sprite != null ) {
                actors[i].sprite.release();
                actors[i].sprite = null;
            }
        }

        if( hero == null ) {
            hero = new Hero();
        }
        hero.sprite = null;
        actors[0] = hero;
    }

    private static void clearActors()
        {
        if( Debug.enabled ) {
            Debug.activeActors = 0;
        }
        // Chains all slots into the free list: slot i links to i + 1 and back to i - 1. The ends
        // are closed below, and the active list starts empty.
        for( int i = 0; i < 120; i++ ) {
            nextActorIndex[i] = i + 1;
            prevActorIndex[i] = i - 1;
            actors[i].parentIndex = -1;
        }

        prevActorIndex[0] = -1;
        nextActorIndex[119] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    private static void updateActors()
        {
        // The view's cell mask is built once per frame. An entry is tested against it with a
        // single AND before the exact rectangle test.
        long viewMask = buildTileMask(Camera.viewRect);
        for( int i = GameData.entryCount - 1; i >= 0; i-- ) {
            short flags = GameData.entryData[2 + GameData.entryOffsets[i]];
            boolean alwaysActive = (flags & 4) == 4;
            boolean cellsMeet = (actorMasks[i] & viewMask) != 0L;
            boolean inView = Util.intersects(Camera.viewRect, copyActorBounds(i, Actor.tmpRect));
            // An entry is active when its flags have bit value 4, or when its cells meet the view
            // and its rectangle intersects the view rectangle.
            boolean shouldActivate = alwaysActive || cellsMeet && inView;
            boolean shouldDeactivate = !shouldActivate;

            short index = actorRefs[i];
            short entityId = GameData.entryData[GameData.entryOffsets[i]];
            short classId = GameData.classIds[entityId];
            // Triggers, classes 52 and 201, are left alone here; linkTriggers activates them.
            if( classId != 52 && classId != 201 ) {
                if( shouldActivate ) {
                    // A new actor that throws in init is reported and stays active.
                    if( index < 0 ) {
                        Actor a;
                        if( (a = spawnActor(i, false)) != null ) {
                            try {
                                a.init();
                                continue;
                            } catch( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                    continue;
                }
                if( shouldDeactivate ) {
                    if( index >= 0 ) {
                        Actor a;
                        if( (a = freeActor(index)) != null ) {
                            a.onDeactivate();
                        }
                    }
                    // Leaving the view with both bits 0x40 and 0x02 set clears 0x02 in the level
                    // data, so allocActor will build an object for the entry again.
                    if( (flags & 0x42) == 0x42 ) {
                        Actor.setEntryValue(i, (short) 2, flags & -3);
                    }
                }
            }
        }

        // Second pass, in active-list order. Actors in the running cutscene only animate and run
        // their scene step. Move and event targets run their script step, and the script screen
        // opens once the script has finished. Everyone else animates and, outside a pan, thinks
        // and moves.
        boolean inCutscene = sceneFrame >= 0 && sceneIndex >= 0;
        for( int i = activeHead; i >= 0; i = loopNext ) {
            loopNext = nextActorIndex[i];
            Actor a = actors[i];
            short entityId = a.typeId;
            short classId = GameData.classIds[entityId];
            if( classId == 52 || classId == 201 ) {
                continue;
            }
            if( inCutscene && a.sceneSlot >= 0 ) {
                a.animate();
                a.runScene();
                continue;
            }
            if( Script.moveCount > 0 && a.moveTarget && screenId != 19 ) {
                a.animate();
                a.runMove();
                if( !Script.stepMoves() && Script.current != null && Script.current.finished ) {
                    setState(16);
                    return;
                }
                continue;
            }
            if( Script.eventCount > 0 && a.eventTarget && screenId != 19 ) {
                a.runEvent();
                if( !Script.stepEvents() && Script.current != null && Script.current.finished ) {
                    setState(16);
                    return;
                }
                continue;
            }
            // During a pan only actors other than the hero think and move.
            a.animate();
            if( screenId == 17 ) {
                if( a != hero ) {
                    a.think();
                    a.move();
                }
                continue;
            }
            // While a script has events or moves pending, the pass stops at the hero. Later actors
            // in the list then do not think that frame, and the director is not updated.
            if( (Script.eventCount > 0 || Script.moveCount > 0) && a == hero ) {
                return;
            }
            a.think();
            a.move();
            // On the script screen the pass stops after the first actor that thinks and moves.
            if( screenId == 16 ) {
                return;
            }
            // A camera follow target, when set, is refocused after every actor. Otherwise only the
            // hero's own step focuses the camera.
            if( Camera.followTarget != null ) {
                Camera.followTarget.focusCamera();
                continue;
            }
            if( hero == a ) {
                hero.focusCamera();
            }
        }

        if( directorEntry != -1 ) {
            director.update();
        }
    }

    public static final long buildTileMask(short rect[])
        {
        // Cells are 256 units square, and bit row * (maxX + 1) + col is set for each covered cell,
        // clamped to the map. Example: for a 1024 by 512 map, maxX is 3 and maxY is 1. The rect
        // (300, 100, 600, 400) covers columns 1 to 2 and rows 0 to 1, so bits 1, 2, 5 and 6 give
        // 0x66.
        long mask = 0L;
        int maxX = (mapLayer.map.width - 1) >> 8;
        int maxY = (mapLayer.map.height - 1) >> 8;
        int endX;
        if( (endX = rect[2] >> 8) > maxX ) {
            endX = maxX;
        }
        int endY;
        if( (endY = rect[3] >> 8) > maxY ) {
            endY = maxY;
        }
        int startY;
        if( (startY = rect[1] >> 8) < 0 ) {
            startY = 0;
        }
        int startX;
        if( (startX = rect[0] >> 8) < 0 ) {
            startX = 0;
        }
        int bitStep = maxX + 1;
        long bit = 1L << startY * bitStep;
        for( ; startY <= endY; startY++ ) {
            for( int col = startX; col <= endX; col++ ) {
                mask |= bit << col;
            }

            bit <<= bitStep;
        }

        return mask;
    }

    public static final short[] copyActorBounds(int actorIndex, short buf[])
        {
        // Entry offsets 10 to 13 hold the bounds as left, top, right and bottom, which is the form
        // buildTileMask and the intersect test read.
        System.arraycopy(GameData.entryData, GameData.entryOffsets[actorIndex] + 10, buf, 0, 4);
        return buf;
    }

    public static final int findSceneForActor(int actorIndex)
        {
        // Returns the first scene listing the entry among its actors, or -1.
        for( int i = 0; i < GameData.sceneCount; i++ ) {
            for( int j = 0; j < GameData.sceneActorCounts[i]; j++ ) {
                if( GameData.sceneActors[i][j] == actorIndex ) {
                    return i;
                }
            }

        }

        return -1;
    }

    public static final void startScene()
        {
        // Actors still holding a slot from an earlier scene are cleared first, and then each
        // listed actor is activated if needed, given its slot, and takes its first step.
        for( int actorIndex = activeHead; actorIndex >= 0; actorIndex = nextActorIndex[actorIndex] ) {
            actors[actorIndex].sceneSlot = -1;
        }
        sceneFrame = 0;
        sceneTick = 0;
        for( int entryIndex = 0; entryIndex < GameData.sceneActorCounts[sceneIndex]; entryIndex++ ) {
            Actor a = getOrActivateActor(GameData.sceneActors[sceneIndex][entryIndex]);
            a.sceneSlot = entryIndex;
            a.sceneStep = 0;
            a.runScene();
        }

        // Follow property 16399 with value 0 or 1 turns cinema mode 0 on.
        if( followActor.getProperty(16399) == 0 || followActor.getProperty(16399) == 1 ) {
            Windows.setCinemaMode(0);
        }
    }

    public static final void endScene()
        {
        sceneIndex = -1;
        sceneFrame = -1;
        sceneTick = -1;
        // The followed actor is deactivated when it is active, and cinema mode 3 is set.
        short slot = actorRefs[followIndex];
        if( slot >= 0 ) {
            actors[slot].setActive(false);
        }
        followIndex = -1;
        followActor = null;
        Windows.setCinemaMode(3);
        // If the hero took part, its scene state is cleared, it goes back to action 0, and its
        // flags are kept only under mask 0x300000ff before bits 0x40400000 are added.
        if( hero.sceneSlot >= 0 ) {
            hero.clearScene();
            hero.setAction(0, -1, true);
            hero.flags &= 0x300000ff;
            hero.addFlags(0x40400000);
        }
    }

    public static final void skipScene()
        {
        // Runs whole frames of the scene, without drawing, until it ends. Outside slow motion each
        // pass advances one scene frame.
        while( sceneIndex >= 0 && sceneFrame >= 0 ) {
            updateScene();
        }
    }

    public static final void checkQuickExit(boolean inCutscene)
        {
        // A skip needs key bit 4096, a scene that was running, and follow property 16399 equal to
        // 0.
        if( followActor != null && followActor.getProperty(16399) == 0 && inCutscene && Input.isPressed(4096) ) {
            skipScene();
        }
    }

    public static final void advanceCutscene()
        {
        // The first call starts the scene and counts as frame 0.
        if( sceneFrame < 0 ) {
            startScene();
            return;
        }
        // In slow motion the frame advances every third call. Otherwise each call adds a frame and
        // 3 ticks. Example: 9 slow calls add 3 frames.
        if( Windows.slowMotion ) {
            if( ++sceneTick % 3 == 0 ) {
                sceneFrame++;
            }
        } else {
            sceneTick += 3;
            sceneFrame++;
        }
        // When the last frame is passed the scene ends, and screen 19 hands control back to the
        // screen that opened it.
        if( sceneFrame >= GameData.sceneLengths[sceneIndex] ) {
            endScene();
            if( screenId == 19 ) {
                setState(prevScreenId);
            }
            return;
        }
        // Property 16399 values 2 and 1 leave the camera on its normal update, and 1 also focuses
        // on the hero. Any other value aims at the followed actor in pixels, passing true while
        // that actor is on scene step 0 and false after.
        if( followActor.getProperty(16399) == 2 || followActor.getProperty(16399) == 1 ) {
            Camera.update(true);
            if( followActor.getProperty(16399) == 1 ) {
                hero.focusCamera();
            }
            return;
        }
        Camera.targetX = followActor.posX >> 8;
        Camera.targetY = followActor.posY >> 8;
        if( followActor.sceneStep == 0 ) {
            Camera.update(true);
            return;
        } else {
            Camera.update(false);
            return;
        }
    }

    /**
     * Saves the current map's actor state, then reloads into mapId in mode 2. finishLoading places
     * the hero at (x, y) facing by facing, and goes back to the script screen 16 when resume is
     * set.
     */
    public static final void changeMap(int mapId, int x, int y, int facing, boolean resume)
        {
        entryX = x;
        entryY = y;
        entryFacing = facing;
        resumeScript = resume;
        // Positions and flags are written into the entries first, then the listed properties and
        // attributes are stored under the current map's key, before the map changes.
        saveActorState();
        saveActorData(currentMapId);
        mode = 2;
        enterMapWith(mapId);
    }

    private static void enterMapWith(int mapId)
        {
        // Every map entry goes through the loading screen. mode must be set before this call,
        // because finishLoading reads it.
        prevMapId = currentMapId;
        GameCanvas.currentMapId = mapId;
        setState(3);
    }

    private static final void saveActorState()
        {
        // For each active actor with flag bits 0x80000014, the entry gets its flags (offset 2),
        // state (3), facing (7), and x and y in pixels (8, 9), taken from the 8.8 positions.
        for( int idx = activeHead; idx >= 0; idx = nextActorIndex[idx] ) {
            Actor a;
            if( (a = actors[idx]) != null && a.hasFlag(-2147483628) ) {
                Actor.setEntryValue(a.entryIndex, (short) 2, a.flags);
                Actor.setEntryValue(a.entryIndex, (short) 8, a.posX >> 8);
                Actor.setEntryValue(a.entryIndex, (short) 9, a.posY >> 8);
                Actor.setEntryValue(a.entryIndex, (short) 7, a.facing);
                Actor.setEntryValue(a.entryIndex, (short) 3, a.state);
            }
        }

    }

    private static final void saveActorData(int mapId)
        {
        // getSaveIndices must return two lists: property ids, then attribute indexes. Example: {2,
        // 8} and {1} store 3 shorts, the flags property, the x property and attrs[1], in that
        // order.
        for( int slot = activeHead; slot >= 0; slot = nextActorIndex[slot] ) {
            Actor a;
            if( (a = actors[slot]) != null && a.hasFlag(-2147483628) ) {
                byte idxs[][] = a.getSaveIndices();
                if( idxs != null ) {
                    if( idxs.length != 2 ) {
                        System.out.println((new StringBuffer()).append("ERROR: ").append(a).append(", \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4").toString());
                    } else {
                        int count = idxs[0] != null ? idxs[0].length : 0;
                        count += idxs[1] != null ? idxs[1].length : 0;
                        short data[] = new short[count];
                        int index = 0;
                        if( idxs[0] != null ) {
                            for( int j = 0; j < idxs[0].length; j++ ) {
                                data[index++] = a.getProperty(idxs[0][j]);
                            }

                        }
                        if( idxs[1] != null ) {
                            for( int j = 0; j < idxs[1].length; j++ ) {
                                data[index++] = a.attrs[idxs[1][j]];
                            }

                        }
                        // A later save of the same actor on the same map replaces the earlier
                        // record.
                        storeData(0, mapId, a.entryIndex, data);
                    }
                }
            }
        }

    }

    public static final int packDataKey(int kind, int mapId, int entryIndex)
        {
        // Two bits of kind, six bits of map and 24 bits of entry. Example: kind 0, map 3 and entry
        // 5 give (3 << 24) | 5 = 50331653. Map ids are taken modulo 64.
        return ((kind & 3) << 30) | ((mapId & 0x3f) << 24) | (entryIndex & 0xffffff);
    }

    public static final void storeData(int kind, int mapId, int entryIndex, short data[])
        {
        // The key is stored as a decimal string, and restoreData parses it back with
        // Integer.parseInt.
        savedActorData.put(String.valueOf(packDataKey(kind, mapId, entryIndex)), data);
    }

    private static final void restoreData(int mapId)
        {
        // Every record is checked, and only those whose map field equals mapId are applied.
        for( Enumeration enumKey = savedActorData.keys(); enumKey.hasMoreElements(); ) {
            String str = (String) enumKey.nextElement();
            int key = Integer.parseInt(str);
            if( mapId == (key >> 24 & 0x3f) ) {
                int kind = key >> 30 & 3;
                int entryIndex = key & 0xffffff;
                short[] data = (short[]) savedActorData.get(str);
                switch( kind ) {
                    default: {
                        break;
                    }
                    case 1: {
                        // A kind-1 record holds two 12-bit values in its entry field and applies
                        // as a tile change, with data[0] and data[1] as the outer arguments.
                        mapLayer.map.setTile(data[0], entryIndex >> 12 & 0xfff, entryIndex & 0xfff, data[1]);
                        break;
                    }
                    case 0: {
                        if( actorRefs[entryIndex] < 0 ) {
                            // An inactive actor's record is skipped.
                            break;
                        }
                        Actor a;
                        byte idxs[][];
                        if( (a = actors[actorRefs[entryIndex]]) == null || !a.hasFlag(-2147483628) || (idxs = a.getSaveIndices()) == null ) {
                            break;
                        }
                        int index = 0;
                        if( idxs[0] != null ) {
                            for( int j = 0; j < idxs[0].length; j++ ) {
                                // Values are read back in the order saveActorData wrote them.
                                // Flags, x, y, facing and state also update the live actor, with
                                // positions shifted back into 8.8 fixed point.
                                short v = data[index++];
                                Actor.setEntryValue(a.entryIndex, idxs[0][j], v);
                                if( idxs[0][j] == 2 ) {
                                    a.flags = v;
                                } else if( idxs[0][j] == 8 ) {
                                    a.posX = v << 8;
                                } else if( idxs[0][j] == 9 ) {
                                    a.posY = v << 8;
                                } else if( idxs[0][j] == 7 ) {
                                    a.facing = v;
                                    a.applyFacing(a.facing);
                                } else if( idxs[0][j] == 3 ) {
                                    a.state = v;
                                    a.applyState(a.state);
                                }
                            }

                        }
                        // Actors with flag bits 0x80000080 keep their current attributes.
                        if( a.hasFlag(-2147483520) || idxs[1] == null ) {
                            break;
                        }
                        for( int j = 0; j < idxs[1].length; j++ ) {
                            a.attrs[idxs[1][j]] = data[index++];
                        }

                        break;
                    }
                }
            }
        }

    }

    public static final void loadImages()
        {
        // Each image is loaded only if its slot is empty, so calling again reuses what is already
        // there.
        if( hudImages == null ) {
            hudImages = new Image[8];
        }
        if( hudImages[0] == null ) {
            hudImages[0] = Util.loadImage("face");
        }
        if( hudImages[1] == null ) {
            hudImages[1] = Util.loadImage("money");
        }
        if( hudImages[3] == null ) {
            hudImages[3] = Util.loadImage("suzi");
        }
        if( hudImages[7] == null ) {
            hudImages[7] = Util.loadImage("fengshu");
        }
        if( frameImages == null ) {
            frameImages = new Image[4];
        }
        // Transforms follow the Sprite constants: 1 is mirrored and rotated 180, 2 is mirrored,
        // and 3 is rotated 180.
        if( frameImages[0] == null ) {
            frameImages[0] = Util.loadImage("border");
            int w = frameImages[0].getWidth();
            int h = frameImages[0].getHeight();
            frameImages[1] = Image.createImage(frameImages[0], 0, 0, w, h, 1);
            frameImages[2] = Image.createImage(frameImages[0], 0, 0, w, h, 2);
            frameImages[3] = Image.createImage(frameImages[0], 0, 0, w, h, 3);
        }
        if( edgeImages == null ) {
            edgeImages = new Image[2];
        }
        if( edgeImages[0] == null ) {
            edgeImages[0] = Util.loadImage("L_edge");
            int w = edgeImages[0].getWidth();
            int h = edgeImages[0].getHeight();
            edgeImages[1] = Image.createImage(edgeImages[0], 0, 0, w, h, 3);
        }
        if( tEdgeImages == null ) {
            tEdgeImages = new Image[2];
        }
        if( tEdgeImages[0] == null ) {
            tEdgeImages[0] = Util.loadImage("T_edge");
            int w = tEdgeImages[0].getWidth();
            int h = tEdgeImages[0].getHeight();
            tEdgeImages[1] = Image.createImage(tEdgeImages[0], 0, 0, w, h, 3);
        }
        if( arrowImages == null ) {
            arrowImages = new Image[2];
        }
        // The mirrored copy is the right-hand menu arrow in drawMenuItems.
        if( arrowImages[0] == null ) {
            arrowImages[0] = Util.loadImage("arrow");
            int w = arrowImages[0].getWidth();
            int h = arrowImages[0].getHeight();
            arrowImages[1] = Image.createImage(arrowImages[0], 0, 0, w, h, 2);
        }
        if( numImages == null ) {
            numImages = new Image[2];
        }
        if( numImages[0] == null ) {
            numImages[0] = Util.loadImage("num1");
        }
        if( numImages[1] == null ) {
            numImages[1] = Util.loadImage("num2");
        }
    }

    public static final void paintStatusBar(Graphics g)
        {
        // HP and MP images are loaded the first time the bar is drawn.
        if( hpImage == null ) {
            hpImage = Util.loadImage("HP");
        }
        if( mpImage == null ) {
            mpImage = Util.loadImage("MP");
        }
        if( hudImages[0] != null ) {
            // With hero property 16402 equal to 1, two plain bars are drawn: 128 pixels at full
            // for shieldStats[3] / attrs[2], and 62 pixels for attrs[1] / attrs[2].
            if( hero.getProperty(16402) == 1 ) {
                g.setColor(16466191);
                g.fillRect(59, 8, 128 * hero.shieldStats[3] / hero.attrs[2], 6);
                g.setColor(58879);
                g.fillRect(55, 25, 62 * hero.attrs[1] / hero.attrs[2], 4);
            } else {
                g.setColor(16466191);
                // Otherwise the HP image is cropped to attrs[1] * 128 / attrs[2] pixels; attrs[1]
                // 45 of 90 shows 64. One MP icon per life is drawn 16 pixels apart, and only while
                // attrs[1] is above 0.
                if( hero.attrs[1] > 0 ) {
                    g.drawRegion(hpImage, 0, 0, hero.attrs[1] * 128 / hero.attrs[2], hpImage.getHeight(), 0, 59, 8, 0);
                    for( int i = 0; i < Hero.lives; i++ ) {
                        g.drawImage(mpImage, 66 + 16 * i, 33, 0);
                    }
                }
            }
            g.drawImage(hudImages[0], 0, 0, 20);
            // Digits are tenths of the strip. The width passed is the score's length times a
            // digit's width, rounded down to an even number.
            int unitW = hudImages[3].getWidth() / 10;
            int unitH = hudImages[3].getHeight();
            g.drawImage(hudImages[7], Layout.screenWidth - 75, 30, 20);
            int halfLen = String.valueOf(hero.score).length() * unitW >> 1;
            Util.drawNumber(g, hudImages[3], String.valueOf(hero.score), new int[] {
                0, Layout.screenWidth - 55 + 15, 34, halfLen << 1, unitH
            });
        }
    }

    public static final void clearSaveState()
        {
        // Used before a new game: every script flag and counter goes to zero, and all saved actor
        // data is dropped.
        for( int i = 0; i < Script.flags.length; i++ ) {
            Script.flags[i] = 0;
        }

        for( int i = 0; i < Script.counters.length; i++ ) {
            Script.counters[i] = 0;
        }

        savedActorData.clear();
    }

    private static void updateStats()
        {
        // Bit 8192 goes back to play.
        if( Input.isPressed(8192) ) {
            setState(4);
        }
    }

    private static void paintStats(Graphics g)
        {
        // The stats are drawn at fixed places over the stats image, as values or value/maximum
        // pairs.
        g.drawImage(statsImage, 0, 0, 0);
        g.setColor(0);
        g.drawString(String.valueOf(hero.attrs[19]), 141, 36, 0);
        g.drawString((new StringBuffer()).append(hero.attrs[7]).append("/").append(hero.attrs[15]).toString(), 141, 59, 0);
        g.drawString((new StringBuffer()).append(hero.attrs[1]).append("/").append(hero.attrs[2]).toString(), 76, 92, 0);
        g.drawString((new StringBuffer()).append(hero.attrs[3]).append("/").append(hero.attrs[4]).toString(), 76, 112, 0);
        g.drawString(String.valueOf(hero.attrs[5]), 76, 134, 0);
        g.drawString(String.valueOf(hero.attrs[6]), 76, 155, 0);
        if( statsIndex >= 0 ) {
            // The description rises 2 pixels per frame from the box's bottom. Once it has scrolled
            // above its full height, it starts again from the bottom. The second entry of each
            // description pair is used.
            int height = ScrollText.draw(g, Script.descriptions[statsIndex * 2 + 1], statsScroll -= 2, statsRect[0], statsRect[1], statsRect[2], statsRect[3], 20);
            if( -statsScroll > height ) {
                statsScroll = statsRect[3];
            }
        }
    }

    private static void initStats()
        {
        // The image is loaded once and kept. The scroll starts at the box's height, so the text
        // first appears at its bottom.
        if( statsImage == null ) {
            statsImage = Util.loadImage("UIshuxing");
        }
        statsIndex = Script.currentDescription();
        statsScroll = statsRect[3];
    }

    /**
     * When the app is hidden, the track is remembered, the pause card is raised and the hide time
     * is noted. showNotify adds the hidden time to gameTime, and moves an open pause's start on by
     * it, so that time counts once.
     */
    public final void hideNotify()
        {
        pausedTrack = Music.currentTrack;
        pausedDraw = true;
        hideStart = System.currentTimeMillis();
        if( Audio.musicEnabled ) {
            Audio.pause(Audio.current());
        }
    }

    public final void showNotify()
        {
        long hidden = System.currentTimeMillis() - hideStart;
        gameTime += hidden;
        pauseStart += hidden;
        // Input is cleared so no key state from before the hide carries over.
        Input.clear();
    }

    public final void playerUpdate(Player player, String event, Object data)
        {
        // Only endOfMedia is handled: the player is moved back to time 0, and a failed seek is
        // ignored.
        if( !event.equals("endOfMedia") ) {
            return;
        }
        try {
            player.setMediaTime(0L);
        } catch( Exception exception ) {
            return;
        }
    }

    public static final void initSkipScreen()
        {
        // Entry step of screen 25: one window at 9/10 of the screen height, centered.
        int boxW = Layout.screenWidth - 20;
        int boxH = (9 * Layout.screenHeight) / 10;
        int boxX = 10;
        int boxY = (Layout.screenHeight - boxH) / 2;
        Windows.mainWindow = Windows.create(boxX, boxY, boxW, boxH, 1, Windows.defaultStyle, 3);
    }

    public static final void resetCreditsText()
        {
        // Exit step of screen 25; it also resets the shared text lines and page.
        textLines = null;
        textPage = 0;
        Windows.clearAll();
    }

    private static void parseCredits()
        {
        // Track 5 plays during the credits if music is on.
        if( Audio.musicEnabled ) {
            Music.play(5);
        }
        creditsCount = 0;
        int lineStart = 0;
        // Each '|' ends a line. The text also ends with one, so the last line is kept.
        for( int endIdx = 1; endIdx < creditsText.length(); endIdx++ ) {
            if( creditsText.charAt(endIdx) == '|' ) {
                creditsLines[creditsCount] = creditsText.substring(lineStart, endIdx);
                // After a separator, the scan starts again two characters past the line start, so
                // a '|' in either of the first two places of a line is not split on.
                endIdx = (lineStart = endIdx + 1) + 1;
                creditsCount++;
            }
        }

        // The first line starts 320 pixels down.
        creditsY = 320;
    }

    private static void exitCredits()
        {
        Windows.clearAll();
    }

    private static void paintCredits(Graphics g)
        {
        fillScreen(g, 0);
        // Lines are 25 pixels apart and move up 4 pixels a frame, or 8 while bits 20480 are held.
        for( int i = 0; i < creditsCount; i++ ) {
            g.setColor(0xffffff);
            g.setFont(Layout.fontNormal);
            g.drawString(creditsLines[i], Layout.centerX, creditsY + i * 25, 17);
        }
        // Seven bands from y 0 to 320 lay fills whose alpha byte falls from 0xff at the top to 0
        // in the band from 120 to 200, then rises back to 0xff from 280 to 320.
        Util.fillAlphaRect(g, 0, 0, 240, 40, 0xff000000);
        Util.fillAlphaRect(g, 0, 40, 240, 40, 0xa0000000);
        Util.fillAlphaRect(g, 0, 80, 240, 40, 0x80000000);
        Util.fillAlphaRect(g, 0, 120, 240, 80, 0x00000000);
        Util.fillAlphaRect(g, 0, 200, 240, 40, 0x80000000);
        Util.fillAlphaRect(g, 0, 240, 240, 40, 0xa0000000);
        Util.fillAlphaRect(g, 0, 280, 240, 40, 0xff000000);
        g.setColor(0xffffff);
        g.drawString("\u8df3\u8fc7", Layout.screenWidth - 5, Layout.screenHeight - 5, 40);
        if( Input.isHeld(20480) ) {
            creditsY -= 8;
        } else {
            creditsY -= 4;
        }
        // The credits end once creditsY passes -16 per line. With 10 lines that is below -160,
        // which takes 121 frames at the normal speed from 320.
        if( creditsY < -16 * creditsCount ) {
            setState(2);
            fillScreen(g, 0);
            g.setColor(0xffffff);
            g.drawString("\u8fd4\u56de", Layout.screenWidth - 5, Layout.screenHeight - 5, 40);
            System.out.println("\u7ec8\u7ed3");
        }
    }

    private static void updateCredits()
        {
        if( Input.isPressed(8192) ) {
            setState(2);
        }
    }

    private static void initStory()
        {
        // The story background depends on screen width. initDisplayMetrics sets 360, which picks
        // the second image.
        if( Layout.screenWidth == 480 ) {
            background = Util.loadImage("story");
        } else if( Layout.screenWidth == 360 ) {
            background = Util.loadImage("story2");
        }
        storyStage = 2;
        if( background != null ) {
            Windows.setScrollArea(0, 0, Layout.screenWidth, background.getHeight(), 16, false);
            Windows.setScrollMode((byte) 0);
        }
    }

    private static void resetStory()
        {
        // Leaving the story puts its stage, image and typewriter state back to their start.
        storyAdvance = false;
        storyStage = 2;
        background = null;
        resetTextState();
    }

    private static void updateStoryAdvance()
        {
        // Runs before paint, so a page confirmed in one frame's draw is acted on at the next
        // frame.
        advanceStory();
    }

    private static void paintStory(Graphics g)
        {
        fillScreen(g, 0);
        if( background != null ) {
            g.drawImage(background, Layout.centerX - background.getWidth() / 2, 0, 20);
        }
        // Stage 2 types the first text and stage 1 the second. Both start 4 pixels below the
        // background image and wrap at the screen width minus 10.
        if( storyStage == 2 ) {
            drawTypewriterText(g, "\u5b87\u5b99\u4e2d\u6709\u4e00\u652f\u7ef4\u62a4\u5b87\u5b99\u79e9\u5e8f\u7684\u6b63\u4e49\u529b\u91cf\u5b87\u5b99\u9a91\u58eb\u56e2\uff0c\u5b87\u5b99\u9a91\u58eb\u662f\u53ef\u4ee5\u81ea\u7531\u5229\u7528\u8d85\u80fd\u6c34\u6676\u5bf9\u81ea\u8eab\u8fdb\u884c\u673a\u7532\u5f3a\u5316\u7684\u7279\u6b8a\u4eba\u7fa4\uff0c\u4ed6\u4eec\u529b\u91cf\u5f3a\u5927\uff0c\u6709\u6548\u6253\u51fb\u4e86\u5b87\u5b99\u4e2d\u7684\u90aa\u6076\u529b\u91cf\uff0c\u4f46\u5728\u4e00\u6b21\u79d1\u9686\u661f\u7403\u53db\u519b\u4e8b\u4ef6\u4e2d\uff0c\u6218\u58eb\u72c4\u5a01\u610f\u5916\u727a\u7272\uff0c\u6240\u5e78\u4ed6\u7684\u5973\u53cb\u827e\u8428\u4e3d\u9003\u4e86\u51fa\u6765\u3002", new int[] {
                0, 0, background.getHeight(), Layout.screenWidth - 10, 0
            }, 0);
        } else {
            drawTypewriterText(g, "\u65f6\u9694\u4e00\u5e74\uff0c\u827e\u8428\u62c9\u518d\u6b21\u88ab\u6d3e\u5f80\u79d1\u9686\u661f\u7403\u6267\u884c\u4efb\u52a1\uff0c\u8fd9\u4e00\u6b21\uff0c\u6ca1\u6709\u72c4\u5a01\u4fdd\u62a4\u7684\u827e\u8428\u4e3d\uff0c\u662f\u5426\u6709\u4e00\u4e2a\u66f4\u5371\u9669\u7684\u9634\u8c0b\u7b49\u5f85\u7740\u5979\u2026\u2026", new int[] {
                0, 0, background.getHeight(), Layout.screenWidth - 10, 0
            }, 0);
        }
        Windows.paintForeground(g);
    }

    public static final void resetTextState()
        {
        textPageIndex = 0;
        textLineIndex = 0;
        textPageCount = 0;
        textLineCount = 0;
        textCharIndex = 0;
        textLines = null;
    }

    public static final void advanceStory()
        {
        // The first page done: the second image is loaded, the typewriter is reset and stage 1
        // begins. storyAdvance is cleared, so the check below waits for the second page.
        if( storyStage == 2 && storyAdvance ) {
            background = Util.loadImage("story2");
            storyAdvance = false;
            resetTextState();
            storyStage--;
        }
        // The second page done: saved state is cleared, and map 0 loads as a new game.
        if( storyStage == 1 && storyAdvance ) {
            clearSaveState();
            mode = 0;
            enterMapWith(0);
        }
    }

    public static final boolean drawTypewriterText(Graphics g, String str, int rect[], int alignment)
        {
        if( str == null ) {
            System.out.println("m_showString is null");
            return false;
        }
        int startX = rect[1] + 4;
        int startY = rect[2] + 4;
        int maxW = rect[3];
        // The text is wrapped again on every call. Pages hold 10 lines, so 23 lines make 3 pages
        // and the last holds 3 lines.
        textLines = Util.wrapText(str, Layout.fontNormal, maxW);
        textLineCount = textLines.length;
        
        textPageCount = textLineCount % 10 == 0 ? textLineCount / 10 : (textLineCount / 10) + 1;
        // The current line is drawn up to textCharIndex, with every line above it on the page
        // drawn in full.
        Util.drawOutlinedString(g, textLines[textLineIndex + textPageIndex * 10].substring(0, textCharIndex), startX, startY + (textLineIndex * Layout.lineHeight), 20, 0xffffff, 0x808080);
        if( textLineIndex > 0 ) {
            for( int i = 0; i < textLineIndex; i++ ) {
                Util.drawOutlinedString(g, textLines[i + textPageIndex * 10], startX, startY + i * Layout.lineHeight, 20, 0xffffff, 0x808080);
            }

        }
        int lineLen = textLines[textLineIndex + textPageIndex * 10].length();
        int linesOnPage;
        if( textLineCount >= (textPageIndex + 1) * 10 ) {
            linesOnPage = 10;
        } else {
            linesOnPage = textLineCount % 10;
        }
        // A confirm during typing jumps to the page's last line in full, so the whole page shows.
        if( textCharIndex != lineLen && Input.isPressed(16384) ) {
            textLineIndex = linesOnPage - 1;
            textCharIndex = textLines[textLineIndex + textPageIndex * 10].length();
            Input.clear();
            return false;
        }
        // One character is added per frame. A line of n characters takes n + 1 frames before the
        // next line starts.
        if( textCharIndex <= lineLen ) {
            textCharIndex++;
        }
        if( textCharIndex > lineLen ) {
            textLineIndex++;
            if( textLineIndex < linesOnPage ) {
                textCharIndex = 0;
            }
            // At the end of a page it holds with the page complete until a confirm turns the page.
            // A confirm on the last page keeps it shown, sets storyAdvance and returns true.
            if( textLineIndex == linesOnPage && textPageIndex < textPageCount ) {
                textLineIndex = linesOnPage - 1;
                textCharIndex = lineLen;
                if( Input.isPressed(16384) ) {
                    textLineIndex = 0;
                    textPageIndex++;
                    textCharIndex = 0;
                    if( textPageIndex == textPageCount ) {
                        textPageIndex = textPageCount - 1;
                        textLineIndex = linesOnPage - 1;
                        textCharIndex = lineLen;
                        storyAdvance = true;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public static final boolean testFlag(byte f)
        {
        // True when any bit of f is set in GameData.flags.
        return (GameData.flags & f) != 0;
    }

    /**
     * Finds the first class-200 entry, scanning from the end, and loads its id into director.
     * The scan then restarts so triggers (class 52 and 201) anywhere in the level can join the
     * group that matches the director's entry. If directorEntry is already set, that id is used and
     * no search is done.
     */
    public static final void linkTriggers()
        {
        boolean foundDirector = false;
        short classId;
        if( directorEntry != -1 ) {
            foundDirector = true;
            director.load(directorEntry);
            director.variant = -1;
            director.startState = director.getProperty(5);
            director.reset();
        }
        for( int i = GameData.entryCount - 1; i >= 0; i-- ) {
            if( (classId = GameData.classIds[GameData.entryData[GameData.entryOffsets[i]]]) == 200 && !foundDirector ) {
                directorEntry = GameData.entryData[15 + GameData.entryOffsets[i]];
                director.load(directorEntry);
                director.variant = -1;
                director.startState = director.getProperty(5);
                director.reset();
                i = GameData.entryCount;
                foundDirector = true;
            } else if( (classId == 52 || classId == 201) && foundDirector ) {
                // idx is read from freeHead before activation. getOrActivateActor spawns into the
                // free head slot, so idx is the slot the trigger ends up in.
                int idx = freeHead;
                Trigger trigger;
                if( actorRefs[i] >= 0 ) {
                    idx = actorRefs[i];
                    trigger = (Trigger) actors[idx];
                } else {
                    trigger = (Trigger) getOrActivateActor(i);
                }
                // allocActor builds a Trigger for classes 52 and 201, which makes the casts above
                // hold. Only triggers whose group matches the director's entry join it.
                if( trigger.groupId == director.entryIndex ) {
                    director.addMember(idx);
                }
            }
        }

    }

    private void loadHelpText()
        {
        // The file holds an int count followed by that many UTF strings for help, then the same
        // layout for about. A read failure is printed, and whatever was read stays.
        DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/bin/help_about.bin"));
        int num = 0;
        int len = 0;
        try {
            num = is.readInt();
            helpTexts = new String[num];
            for( int j = 0; j < num; j++ ) {
                helpTexts[j] = is.readUTF();
                System.out.println("---------------------------\u5e2e\u52a9-------------------------------------");
                System.out.println(helpTexts[j]);
                System.out.println("---------------------------\u5e2e\u52a9-------------------------------------");
            }

            len = is.readInt();
            aboutTexts = new String[len];
            for( int j = 0; j < len; j++ ) {
                aboutTexts[j] = is.readUTF();
                System.out.println("---------------------------\u5173\u4e8e-------------------------------------");
                System.out.println(aboutTexts[j]);
                System.out.println("---------------------------\u5173\u4e8e-------------------------------------");
            }

            is.close();
            return;
        } catch( Exception e ) {
            e.printStackTrace();
            return;
        }
    }

    public final void initDisplayMetrics()
        {
        // The frame buffer is fixed at 360 by 360. The view leaves out hudHeight, while the half
        // sizes are taken from the full screen.
        Layout.screenWidth = 360;
        Layout.screenHeight = 360;
        Layout.centerX = Layout.screenWidth >> 1;
        Layout.centerY = Layout.screenHeight >> 1;
        Layout.viewWidth = Layout.screenWidth;
        Layout.viewHeight = Layout.screenHeight - Layout.hudHeight;
        Layout.halfViewWidth = Layout.screenWidth >> 1;
        Layout.halfViewHeight = Layout.screenHeight >> 1;
    }

    public static final int getLoadStep()
        {
        // Accessors the loading thread uses for the shared step and failure counts.
        return loadStep;
    }

    public static final int stepLoad()
        {
        return advanceLoading();
    }

    /**
     * Returns the count before the increment; the thread reads it again with getLoadCounter.
     */
    public static final int incLoadCounter()
        {
        return loadCounter++;
    }

    public static final int getLoadCounter()
        {
        return loadCounter;
    }

}
