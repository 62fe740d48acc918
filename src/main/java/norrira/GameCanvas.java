package norrira;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Full-screen canvas that owns the shared image table, the per-level tuning tables and the thread
 * started in the constructor, and that handles its own commands as a CommandListener.
 *
 * A canvas whose paint both advances and draws a state machine keyed by the static stage;
 * enterScreen prepares each stage when it is entered.
 *
 * Game screen. Per-frame state lives in int tables addressed by fixed column numbers, so a
 * column's meaning must match in every method that touches it.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    Thread gameThread;

    public static final byte VALUE_A = 99;
    public static final byte stageLogo = 100;
    public static final byte eventCode101 = 101;
    public static final byte eventCode102 = 102;
    public static final byte eventCode103 = 103;
    public static final byte KEY_MENU = 104;
    public static final byte eventCode106 = 106;
    public static final byte MAX_SPAWN_TYPE = 107;
    public static final byte eventCode108 = 108;
    public static final byte stagePauseMenu = 109;
    public static final byte eventCode110 = 110;
    public static final byte stateIdle = 0;
    public static final byte stateOne = 1;
    public static final byte stateTwo = 2;
    public static final byte stateThree = 3;
    public static final byte stateFour = 4;
    public static final byte stateFive = 5;
    public static final byte stateSix = 6;
    public static final byte keyUpCode = -1;
    public static final byte keyDownCode = -2;
    public static final byte keyLeftCode = -3;
    public static final byte keyRightCode = -4;
    public static final byte keyFireCode = -5;

    /**
     * Character codes, so these equal the values Canvas reports for the number keys; for example,
     * '2' is 50, the same as Canvas.KEY_NUM2.
     */
    public static final byte KEY_NUM2 = '2';
    public static final byte KEY_NUM3 = '3';
    public static final byte KEY_NUM4 = '4';
    public static final byte KEY_NUM5 = '5';
    public static final byte KEY_NUM6 = '6';
    public static final byte KEY_NUM8 = '8';

    public static final byte KEY_NUM9 = '9';

    public static final byte keyLeftSoftCode = -6;

    public static final byte keyRightSoftCode = -7;

    public static final int cardRows = 24;
    public static final int cardCols = 34;

    public static final byte stageSplash = 123;

    /**
     * Current screen. updateInput handles 0 (mode menu), 1–4 (the four modes), 5, 6 (level select)
     * and 109 (pause menu); 103 and 110 only change how keys are kept.
     */
    public static byte stage = stageLogo;
    /**
     * updateInput uses this as the stage to go back to when stage 109 is left. It is set when -7
     * pauses stages 1–4, and when MyMIDlet.pauseApp pauses them.
     */
    public static byte pausedStage = -1;
    public static boolean running = true;
    public static final byte TAG_CLOSE = 125;
    public static final byte TAG_OPEN = 124;

    /**
     * The two U+2026 characters are built from code points to form the trailing ellipsis.
     */
    final String loadingText = ("载入图片中" + (char) 0x2026 + (char) 0x2026);

    /**
     * Holds the last pressed key code; 0 means no key is pending. keyPressed sets it, and
     * updateInput or keyReleased clears it.
     */
    private static int pendingKey = 0;

    /**
     * Several tables below compute coordinates from these sizes when the object is built, so
     * changing them later does not move those entries.
     */
    static int screenWidth = 176;
    static int screenHeight = 220;

    int frame;
    int loadCount = 0;
    byte musicTrack = -1;
    Random random = new Random();
    /**
     * Static, so every instance shares one image table; the constructor replaces it with a new
     * array.
     */
    static Image[] images = null;
    Level levelData = null;
    SpriteData data = null;

    public static long startTimeMillis = 0;

    private long lastFrameTime;

    /////////////////////////帮助内容////////////////////////
    String[][] helpTexts = new String[][]
    {
        {"在游戏王国中，共有四",
         "个游戏小游戏，并分为",
         "九个不同的难度，没通",
         "过一个关，难度会自动",
         "上升，努力吧！",
         "在游戏进行中",
         "右软键：菜单/取消",
         "监制策划：张明",
         "美工：李静、陈红",
         "程序：赵伟、孙强",
         "客服:000-00000000"},
        {"面对汹涌而来的疯狂兔",
         "，只有猫手中的球可以",
         "解除危机在体力耗尽前",
         "，撑过兔子大军的进攻",
         "吧。小心最后的超大型",
         "兔子哦。",
         "十字键/数字2 4 6 8：",
         "移动和攻击方向",
         "中键/数位5：发射"},
        {"在短时间的速记之后牌",
         "会翻到背面，每次可以",
         "翻2张牌，相同的就消",
         "去，不同就恢复原状，",
         "另外还有很多道具可以",
         "帮助你。",
         "十字键/数字2 4 6 8：",
         "移动选择框",
         "中键/数位5：翻牌"},
        {"在上下2层的立体空间",
         "中挑选出2张一样的牌",
         "消去，被盖住的牌是不",
         "能选择的。一定要多注",
         "意利用无限道具重新洗",
         "牌，以免造成死局。",
         "十字键/数字2 4 6 8：",
         "移动手指",
         "中键/数字5：确认"},
        {"狐狸会不断的从树上爬",
         "下来，占领这块水上的",
         "木板。为了这块最后的",
         "生存之地，干掉这些可",
         "恶的狐狸吧。",
         "左右键/数字4 6：",
         "左右移动",
         "上键/数字2：开火"}
    };

    String[][] descriptions = new String[][]
    {
        {"生命增加", "生命增加", "多重攻击", "定时器(5秒)", "球变大(攻击加强)", "爆破球(攻击最高)", "可以帮你接住球"},
        {"增加少许时间", "增加大量时间", "查看所有的牌", "自动寻牌", "超级翻牌(翻4张)"},
        {"自动寻牌", "上下层交换", "可以直接消牌", "重新洗牌"},
        {"时间停止3秒", "清除所有狐狸", "清除一半狐狸", "连续放2颗子弹", "子弹可贯穿敌人"}
    };

    String bannerText = "上一页  :  下一页";
    int score;
    int[] scorePositions = new int[]{157, 7, 157, 189, 157, 196, 77, 5};
    int endingTimer;
    boolean endingActive;
    Image background;
    private MyMIDlet midlet;
    Font font;
    private boolean imagesLoaded = false;
    int[][] logoPath = null;
    int revealWidth = 0;
    int pathIndex = 0;
    int[] penPosition = null;
    static String errorText;
    /**
     * The draw methods' scratch image index, so every sprite draw overwrites it.
     */
    static int imageIndex;
    static int errorLine;
    /**
     * This table and the per-level tables below each have nine rows, one for each of the nine
     * difficulty levels.
     */
    int[][] positions = new int[][]{{-20, 0}, {100, 80}, {7, 170}, {159, 15}, {111, 176}, {32, 193}, {1, 2}, {164, 35}, {75, 189}};
    int[][] boardOrigin = new int[][]{{60, 70}, {60, 40}, {50, 42}, {50, 25}, {35, 12}, {25, 12}, {14, 12}, {14, 12}, {14, 12}};
    /**
     * The third value is the pair count, rows times columns over two: 3x2 gives 3, and 7x6 gives
     * 21.
     */
    int[][] gridSizes = new int[][]{{3, 2, 3}, {3, 4, 6}, {4, 4, 8}, {4, 5, 10}, {5, 6, 15}, {6, 6, 18}, {7, 6, 21}, {7, 6, 21},
            {7, 6, 21}};
    int[] bonusCosts = new int[]{3, 5, 20, 50};
    int[] lockLimits = new int[]{2, 4, 8, 8, 8, 8, 8, 8, 8};
    int[] frameIntervals = new int[]{3, 10, 20, 20, 20, 20, 20, 50, 20};
    int[] itemCosts = new int[]{10, 12, 3, 18};
    int[] revealTimes = new int[]{15, 18, 20, 22, 24, 26, 28, 30, 32};
    int[] cursorState = new int[]{165, 169, -1, -1, -1, 1, 0};
    /**
     * All six unordered pairs of the indices 0 to 3.
     */
    int[][] pairTable = new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}};
    /**
     * In game 2:
     * Indexed [column][row][field]. Field 0 is -1 once removed and 0 when hidden; 1 is the pair
     * value; 2 is a step counter from 0 to 3 that is set to 1 while locked; 3 is the lock
     * countdown; 4 stays -1 until the removal animation is done; 5 is the item value.
     */
    int[][][] cells;
    /**
     * In game 2:
     * Four pick slots of {column, row, value}, each -1 when empty.
     * In game 1, and in game 4 for [18]:
     * Per ball: [0] x, [1] y, [2] x speed, [3] y speed; [18] picks the stage 4 image.
     */
    int[][] animOffsets;
    /**
     * In game 1:
     * Per enemy: [3] is 0 during the countdown and 1 or 2 after it, [12] and [13] are position,
     * [14] is the kind from 0 to 6, and [15] picks the stage 1 image.
     */
    int[][] fallState;
    /**
     * In game 1:
     * [0] and [1] are position, [2] is the HUD source y, kept at or below 0 by pickups, and [3]
     * counts frames into the current hit.
     */
    int[] cursor;
    int[] pairFrames;
    int[][] effects;
    int[] bossState;
    /**
     * Highest unlocked level per mode, indexed by menuCursor 0–3. Stage 6 caps levelIndex at this
     * value, and a new game zeroes it.
     */
    static byte[] savedStages = new byte[4];
    int charIndex;
    int fireCount;
    int dragX;
    int levelIndex;
    int hitCount;
    int dropOffset;
    int count;
    int ammoA;
    int baseY;
    int ammoB;
    int hitRow;
    int countdown;
    int bonusLevel;
    int gaugeExtra;
    int aimMode;
    int pendingItem;
    int bonusState;
    int ballCount;
    int boardHeight;
    int caseIndex;
    int countdown2;
    boolean[] flags;
    boolean[] checkpoints;
    boolean firing;
    /** 激活 / Active flag. */
    boolean active;
    boolean ballInAir;
    boolean bouncing;
    boolean boosting;
    boolean hit;
    boolean blink;
    boolean itemActive = false;
    int currentIndex;
    int cursorRow;
    int cursorCol;
    int facing;
    int animFrame;
    int playerSpot = 0;
    int targetSpot = -1;
    int pathStep = 0;
    int currentStep = 0;
    int stepFrame;
    int walkFrame = 3;
    int offsetX = 3;
    int menuCursor = 0;
    int offsetY;
    boolean busy = false;
    int[][] tiltSlopes = new int[][]{{0, 1}, {1, 10}, {2, 19}, {3, 34}, {4, 60}};
    int[][] layoutGame4 = new int[][]{{15, 5}};
    int[][] levelConfig = new int[][]{{1, 5, 10, 0, 0, 46, 2}, {1, 5, 15, 0, 0, 45, 2}, {1, 5, 20, 0, 0, 44, 2},
            {1, 5, 10, 5, 0, 45, 2}, {1, 5, 10, 10, 0, 44, 2}, {1, 5, 5, 20, 0, 43, 2}, {1, 5, 5, 10, 10, 38, 2},
            {1, 5, 0, 20, 15, 37, 2}, {1, 5, 0, 10, 30, 36, 2}};
    int[][] treeColumns = new int[][]{{45, 3, 40}, {45, 3, 40}, {45, 3, 40}, {35, 4, 35}, {35, 4, 35}, {35, 4, 35}, {28, 5, 30},
            {28, 5, 30}, {28, 5, 30}};
    long showTime;
    /**
     * Ten score slots, matched by the ten names below.
     */
    long[] recordScores = new long[10];
    String[] recordNames = new String[10];
    static String errorMessage = "";
    int roundIndex = 0;
    int curtainWidth;
    int bonusIndex;
    boolean aimedShot;
    /**
     * The last row's y is screenHeight - 36, which is 184 at the default height of 220.
     */
    int[][] layoutGame1 = new int[][]{{14, 0, 0, 0, 159, 0}, {0, 30, 4, 50, 6, 55}, {3, 0, 100, 4, 43, 7}, {0, screenHeight - 36}};
    int[][][] waveTable = new int[][][]{{{5, 1, 6, 2}, {8, 1, 9, 2}, {10, 2, 12, 2}},
            {{12, 3, 15, 2}, {14, 4, 18, 2}, {16, 5, 21, 2}}, {{18, 6, 24, 3}, {20, 7, 27, 3}, {22, 8, 30, 3}},
            {{26, 10, 36, 3}, {28, 11, 39, 3}, {30, 12, 42, 4}},
            {{32, 13, 45, 4}, {34, 14, 48, 4}, {35, 15, 50, 4}},
            {{34, 16, 50, 4}, {33, 17, 50, 4}, {32, 18, 50, 4}}, {{30, 20, 50, 5}, {28, 22, 50, 5}, {0, 0, 0, 0}},
            {{26, 24, 50, 5}, {25, 25, 50, 5}, {24, 26, 50, 5}},
            {{22, 28, 50, 5}, {20, 30, 50, 5}, {25, 25, 50, 4}}};
    int[][] layoutGame3 = new int[][]{{88, 104}, {87, 200, 28, 196}, {46, 200, 64, 200, 79, 200, 91, 200}, {20, 5, 40, 9, 45, 10}};
    /**
     * For each level, the first two arrays give row lengths, and the first value of the third
     * array is their combined total: level 0 is (2+4+2)*2 = 16, and level 8 is (5+6+7+6+5)*2 = 58.
     */
    int[][][] layouts = new int[][][]{{{2, 4, 2}, {2, 4, 2}, {16, 4, 7}}, {{3, 5, 3}, {3, 5, 3}, {22, 6, 10}},
            {{4, 6, 4}, {4, 6, 4}, {28, 8, 13}}, {{5, 7, 5}, {5, 7, 5}, {34, 10, 16}},
            {{2, 4, 5, 4, 2}, {2, 4, 5, 4, 2}, {34, 12, 16}}, {{3, 4, 6, 4, 3}, {3, 4, 6, 4, 3}, {40, 15, 19}},
            {{3, 5, 7, 5, 3}, {3, 5, 7, 5, 3}, {46, 16, 22}}, {{4, 5, 7, 5, 4}, {4, 5, 7, 5, 4}, {50, 18, 24}},
            {{5, 6, 7, 6, 5}, {5, 6, 7, 6, 5}, {58, 22, 29}}};
    /**
     * X positions run right to left in equal steps, 11 pixels in rows 0 and 2 and 13 pixels in
     * rows 1 and 3.
     */
    int[][] boardOrigins = new int[][]{{82, 71, 60, 49, 38, 27, 16}, {92, 79, 66, 53, 40}, {93, 82, 71, 60, 49, 38, 27},
            {103, 90, 77, 64, 51, 38}};
    int[] backdrop;
    int[][][] pathTable = new int[][][]{{{3, 2, 3, 3}, {3, 1, 1, 1, 3, 3}, {4, 1, 1, 1, 1}, {4, 4, 4, 4, 4, 1}},
            {{0}, {4, 4, 1, 1, 1, 1, 3, 3}, {4, 4, 1, 1, 1, 1, 4, 4, 1}, {4, 4, 1, 4, 4, 4, 4, 4, 4, 1}},
            {{4, 4, 2, 2, 2, 2, 3, 3}, {0}, {4, 4, 4, 4, 1}, {4, 4, 4, 4, 2, 2, 2, 4, 4, 4, 4, 1}},
            {{2, 2, 2, 2, 3, 3, 2, 3, 3}, {2, 3, 3, 3, 3}, {0}, {2, 2, 2, 2, 4, 4, 4, 4, 1}},
            {{2, 3, 3, 3, 3, 3, 3, 2, 3, 3}, {2, 3, 3, 3, 3, 1, 1, 1, 3, 3, 3, 3}, {2, 3, 3, 3, 3, 1, 1, 1, 1}, {0}}};
    /**
     * On the default 176x220 screen these resolve to (49,27), (127,27), (24,110), (152,110) and
     * (88,170).
     */
    int[][] iconPositions = new int[][]{{49, 27}, {screenWidth - 19 - 30, 27}, {24, screenHeight / 2}, {screenWidth - 19 - 5, screenHeight / 2},
            {screenWidth / 2, screenHeight / 2 + 60}};
    /**
     * Integer division rounds the span down to a multiple of 7: 40 + 148/7*7 = 40 + 147 = 187 at
     * the default size.
     */
    int[][] anchorPositions = new int[][]{{screenWidth / 2, screenHeight - 42}, {screenWidth / 2, 20}, {screenWidth / 2, 41},
            {screenWidth / 2, 40 + (screenHeight - 40 - 32) / 7 * 7},
            {screenWidth / 2, 46}, {screenWidth / 2, screenHeight}, {12, screenHeight - 11}, {screenWidth - 12, screenHeight - 11},
            {screenWidth / 2 - 7, 43}};
    /**
     * stageLayouts refers to this table and to the other tables declared above it. Field initializers
     * run in textual order, so those tables must stay above stageLayouts, or it would hold null.
     */
    int[][] menuLayout = new int[][]{{35, 22, 105, 30, 160, 70}, {88, 35}, {62, 208, 88, screenHeight}, {110, 80, 102, 124, 146, 168, 190},
            {88, 20, 40, 165, 45, 40, 55}, {88, 35, 54, 170, 55}, {88, 85, 107, 129, 158, 65, 118}};
    int menuSelection;
    int optionRow;
    int menuTick;
    boolean inOptions;
    boolean inHelp;
    int choiceA;
    int choiceB;
    // layout tables, one entry per screen
    int[][][] stageLayouts = new int[][][]{layoutGame1, layoutGame1, positions, layoutGame3, layoutGame4, menuLayout};
    private static Player bgm;
    private static int currentPlayerId = -1;
    static boolean musicEnabled = true;
    /**
     * imagePaths and imageSizes are parallel arrays indexed by the first argument of
     * loadImage(int, int) less 42, and entries 0 and 1 are identical.
     */
    static String[] imagePaths = {"/40540.png", "/40540.png", "/10444.png"};
    static int[] imageSizes = {1682, 1682, 1593};
    byte smsState;
    byte lastKey = -1;

    //------------------------------------------------------------
    //                       record store
    //

    byte [] saveBuffer = new byte [10];
    Form infoForm;
    Command cmdBack;
    Command backCommand;
    Command cmdMenu;
    Command cmdHelp;
    Command cmdExit;
    public RecordStore recordStore = null;
    String[] recordStoreNames =
        new String[]{"", "", "", "", "SMS5"};

    /**
     * Full-screen mode is set first, and the thread is started only after the images array, data
     * objects and initGame are in place, so the new thread sees every field set above.
     */
    public GameCanvas(MyMIDlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        data = new SpriteData();
        levelData = new Level();
        // 45 slots, 0 to 44. loadImages fills up to slot 44 through loadImage(int, int), so the array
        // must not shrink.
        images = new Image[45];
        initGame();

        gameThread = new Thread(this);

        gameThread.start();
    }

    // The game opens on the splash (stage 123), which then hands over to the logo (stage 100).
    private void initGame() {
        stage = stageSplash;
        enterScreen();
    }

    /**
     * Loads the background and the shared image table, counting progress in loadCount, and sets
     * imagesLoaded only after every load has returned.
     */
    private void loadImages() {
        background = loadImage("/Bg.png");

        // Clearing every slot first means each null check below always passes, so a repeat call
        // reloads all images rather than keeping the old ones.
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        if (images[14] == null) {
            images[14] = this.loadImage("/501.png");
        }
        // loadCount rises whether or not the image loaded; one call adds 41 in all before the
        // three extra images.
        loadCount++;
        if (images[15] == null) {
            images[15] = this.loadImage("/009.png");
        }
        loadCount++;
        if (images[16] == null) {
            images[16] = this.loadImage("/003.png");
        }
        loadCount++;
        if (images[17] == null) {
            images[17] = this.loadImage("/002.png");
        }
        loadCount++;
        if (images[18] == null) {
            images[18] = this.loadImage("/001.png");
        }
        loadCount++;

        if (images[19] == null) {
            images[19] = this.loadImage("/004.png");
        }
        loadCount++;

        if (images[20] == null) {
            images[20] = this.loadImage("/005.png");
        }
        loadCount++;

        if (images[21] == null) {
            images[21] = loadImage("/505.png");
        }
        loadCount++;

        if (images[22] == null) {
            images[22] = loadImage("/019.png");
        }
        loadCount++;

        if (images[23] == null) {
            images[23] = loadImage("/018.png");
        }
        loadCount++;
        if (images[24] == null) {
            images[24] = this.loadImage("/020.png");
        }
        loadCount++;

        if (images[25] == null) {
            images[25] = loadImage("/006.png");
        }
        loadCount++;


        if (images[13] == null) {
            images[13] = this.loadImage("/008.png");
        }
        loadCount++;

        if (images[12] == null) {
            images[12]= loadImage("/010.png");
        }
        loadCount++;
        if (images[5] == null) {
            images[5] = this.loadImage("/011.png");
        }
        loadCount++;

        if (images[6] == null) {
            images[6] = this.loadImage("/007.png");
        }
        loadCount++;


        if (images[30] == null) {
            images[30] = this.loadImage("/012.png");
        }
        loadCount++;

        if (images[3] == null) {
            images[3] = this.loadImage("/015.png");
        }
        loadCount++;

        if (images[9] == null) {
            images[9] = loadImage("/013.png");
        }
        loadCount++;


        if (images[26] == null) {
            images[26] = loadImage("/101.png");
        }
        loadCount++;
        if (images[27] == null) {
            images[27] = loadImage("/103.png");
        }
        loadCount++;
        if (images[28] == null) {
            images[28] = loadImage("/10444.png");
        }
        loadCount++;
        if (images[29] == null) {
            images[29] = loadImage("/105.png");
        }
        loadCount++;

        if (images[31] == null) {
            images[31] = this.loadImage("/102.png");
        }
        loadCount++;

        if (images[0] == null) {
            images[0] = loadImage("/a01.png");
        }
        loadCount++;
        if (images[1] == null) {
            images[1] = loadImage("/202.png");
        }
        loadCount++;
        if (images[2] == null) {
            images[2] = loadImage("/203.png");
        }
        loadCount++;
        if (images[4] == null) {
            images[4] = loadImage("/205.png");
        }
        loadCount++;
        if (images[7] == null) {
            images[7] = loadImage("/201.png");
        }
        loadCount++;
        if (images[8] == null) {
            images[8] = loadImage("/206.png");
        }
        loadCount++;
        if (images[10] == null) {
            images[10] = loadImage("/204.png");
        }
        loadCount++;
        if (images[32] == null) {
            images[32] = loadImage("/301.png");
        }
        loadCount++;
        if (images[33] == null) {
            images[33] = loadImage("/304.png");
        }
        loadCount++;
        if (images[34] == null) {
            images[34] = loadImage("/303.png");
        }
        loadCount++;
        if (images[36] == null) {
            images[36] = loadImage("/305.png");
        }
        loadCount++;
        if (images[35] == null) {
            images[35] = loadImage("/304.png");
        }
        loadCount++;
        if (images[37] == null) {
            images[37] = loadImage("/401.png");
        }
        loadCount++;
        if (images[38] == null) {
            images[38] = loadImage("/402.png");
        }
        loadCount++;
        if (images[39] == null) {
            images[39] = loadImage("/403.png");
        }
        loadCount++;
        if (images[40] == null) {
            images[40] = loadImage("/404.png");
        }
        loadCount++;
        if (images[41] == null) {
            images[41] = loadImage("/40540.png");
        }
        loadCount++;

        // second argument selects the palette in the image's .act file
        loadImage(42, 0);
        loadImage(43, 1);
        loadImage(44, 0);

        // Set last, so it stays false while any load above is still running or if one throws.
        imagesLoaded = true;
    }

    // 渲染当前画面
    protected void paint(Graphics graphics) {
        // State is advanced before drawing. Any exception while painting switches to stage 61,
        // which then shows the message, the stage number and errorText on a red band.
        try {
            updateInput();
            switch (stage) {

                case 61:
                //游戏过程意外终止,显示崩溃提示页
                {
                    graphics.setColor(0xff0000);
                    graphics.fillRect(0, 0, screenWidth, 100);

                    graphics.setColor(0x000000);
                    graphics.drawString(this.errorText, 0, 0, 0);

                    break;
                }
                // Falls through into case 6, so the screen is cleared to black before paintBoard
                // draws.
                case 0:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                case 6:
                    paintBoard(graphics, 22, 11);
                    break;
                case 1:
                    paintGame1(graphics);
                    break;
                case 2: // 游戏主画面
                    paintGame2(graphics);
                    break;
                case 3:
                    paintGame3(graphics);
                    break;
                case 4:
                    paintGame4(graphics);
                    break;
                case 5: {
                    paintMainMenu(graphics);

                    break;
                }
                case stageLogo:
                // Logo 描线动画
                {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // The pen moves 4 pixels per axis per paint toward the next vertex and snaps
                    // to it when 4 or fewer pixels away; from x 35 to 51 it goes 39, 43, 47, 51.
                    if (Math.abs(penPosition[0] - logoPath[pathIndex + 1][0]) > 4) {
                        if (penPosition[0] > logoPath[pathIndex + 1][0]) {
                            penPosition[0] -= 4;
                        } else {
                            penPosition[0] += 4;
                        }
                    } else {
                        penPosition[0] = logoPath[pathIndex + 1][0];
                    }

                    if (Math.abs(penPosition[1] - logoPath[pathIndex + 1][1]) > 4) {
                        if (penPosition[1] > logoPath[pathIndex + 1][1]) {
                            penPosition[1] -= 4;
                        } else {
                            penPosition[1] += 4;
                        }
                    } else {
                        penPosition[1] = logoPath[pathIndex + 1][1];
                    }

                    graphics.setColor(0x000000);
                    // While the last vertex is not yet the target, the traced lines and the
                    // segment to the pen are drawn; after that only the logo crop is shown.
                    if (pathIndex < logoPath.length - 2) {
                        for (int i = 1; i <= pathIndex; i++) {
                            graphics.drawLine(logoPath[i - 1][0], logoPath[i - 1][1], logoPath[i][0], logoPath[i][1]);
                        }

                        graphics.drawLine(logoPath[pathIndex][0], logoPath[pathIndex][1], penPosition[0], penPosition[1]);
                    } else {
                        GameCanvas.drawClipped(graphics, GameCanvas.screenWidth / 2 - images[11].getWidth() / 2, GameCanvas.screenHeight / 2 - images[11].getHeight() / 2, images[11], 0, 0, 36, 40);
                    }
                    GameCanvas.drawClipped(graphics, penPosition[0] - 5, penPosition[1] - 5, images[11], 42, 27, 10, 10);
                    if (penPosition[0] == logoPath[pathIndex + 1][0] && penPosition[1] == logoPath[pathIndex + 1][1]) {
                        if (pathIndex < logoPath.length - 2) {
                            pathIndex++;
                        } else {
                            GameCanvas.drawClipped(graphics, GameCanvas.screenWidth / 2 - images[11].getWidth() / 2, GameCanvas.screenHeight / 2 - images[11].getHeight() / 2, images[11], 0, 0, 42 + revealWidth, 40);
                            // The crop widens by 4 pixels per paint from 42. Once the full width
                            // is reached, the logo image and path arrays are freed and stage 5 is
                            // entered.
                            if (revealWidth < images[11].getWidth() - 42) {
                                revealWidth += 4;
                            } else {
                                images[11] = null;
                                logoPath = null;
                                penPosition = null;
                                pathIndex = 0;
                                revealWidth = 0;
                                stage = 5;
                                enterScreen();
                            }
                        }
                    }
                }
                break;
                case stagePauseMenu:
                {
                    paintPauseMenu(graphics);
                }
                break;

                case stageSplash:
                // 显示启动 Logo
                {
                    if (frame < 30) {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                        graphics.drawImage(images[11], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);

                        frame++;
                    } else {
                        images[11] = null;
                        frame = 0;
                        stage = stageLogo;
                        enterScreen();
                    }

                    break;
                }

            }

            // frame counts paints in every stage except 109. Stage 123 also adds one itself, so
            // its 30-frame limit passes after 15 paints.
            if (stage != stagePauseMenu) {
                frame++;
            }


            playMusic(musicTrack);
        } catch (Exception exception) {
            this.errorText = exception.getMessage() + GameCanvas.stage + "pst:" + this.imageIndex + "ww";
            GameCanvas.stage = 61;
        }
    }


    // 进入当前场景
    private void enterScreen() {
        // Prepares the stage just assigned, so callers set stage first and then call this.
        switch (stage) {
            case 0:
                resetMap();
                break;
            case 1:
                resetGame1();
                break;
            case 2:
                resetGame2();
                break;
            case 3:
                resetGame3();
                break;
            case 4:
                resetGame4();
                break;
            case 5:
                resetMainMenu();

                images[0] = loadImage("/506.png");
                images[1] = loadImage("/501.png");
                images[2] = loadImage("/502.png");
                images[3] = loadImage("/503.png");
                images[4] = loadImage("/504.png");
                images[5] = loadImage("/505.png");
                images[6] = loadImage("/018.png");
                images[7] = loadImage("/019.png");
                images[8] = loadImage("/020.png");
                images[9] = loadImage("/LogoZi.png");
                break;
            case stageLogo:
                try {
                    // Loads the logo only when slot 11 is empty; stage 123 clears that slot before
                    // switching here.
                    if (images[11] == null) {
                        images[11] = Image.createImage("/Logo.png");
                    }

                    this.logoPath = new int[][]{{35, 104}, {51, 120}, {55, 120}, {70, 105}, {70, 97}, {54, 81}, {51, 81}, {35, 97}, {35, 99}, {52, 116}, {54, 116}, {66, 104}, {66, 100}, {54, 88}, {52, 88}, {42, 98}, {42, 100}, {52, 110}, {54, 110}, {64, 100}, {screenWidth / 2 - 4, screenHeight / 2 + 12}};
                    // Every vertex but the last moves 6 pixels down. The last vertex is placed
                    // from the screen size, giving (84, 122) on a 176 by 220 screen.
                    for (int i = 0; i < this.logoPath.length - 1; i++) {
                        this.logoPath[i][1] += 6;
                    }

                    this.frame = 0;
                    this.penPosition = new int[]{logoPath[0][0], logoPath[0][1]};
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                startTimeMillis = System.currentTimeMillis();
                break;
            case stageSplash:
                images[11] = null;
                frame = 0;

                try {
                    images[11] = Image.createImage("/Logo176.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void resetGame2() {
        this.endingTimer = 0;
        this.musicTrack = 0;
        this.curtainWidth = 0;
        this.bonusIndex = 0;
        this.score = 0;
        this.cells = new int[7][6][6];
        this.animOffsets = new int[4][3];
        this.fallState = new int[4][2];
        this.cursor = new int[2];
        this.flags = new boolean[6];
        this.frame = 0;
        this.charIndex = 0;
        this.fireCount = 0;
        this.dragX = 0;
        this.hitCount = 0;
        this.dropOffset = 0;
        this.count = 0;
        this.ammoA = 0;
        this.baseY = 0;
        this.ammoB = 0;
        this.hitRow = 0;
        this.countdown = 0;
        this.bonusLevel = 0;
        this.gaugeExtra = -4;
        this.aimMode = 0;
        this.pendingItem = 0;
        this.bonusState = 0;
        this.ballCount = -1;
        this.boardHeight = 0;
        this.caseIndex = 0;
        this.frame = 0;
        this.countdown2 = 24;
        this.firing = false;
        int i;
        int j;
        int k;

        // Everything starts at -1, so cells outside the level's grid and all pick slots read as
        // empty. The arrays hold at most 7 columns and 6 rows.
        for (i = 0; i < this.cells.length; i++) {
            for (j = 0; j < this.cells[i].length; j++) {
                for (k = 0; k < this.cells[i][j].length; k++) {
                    this.cells[i][j][k] = -1;
                }
            }
        }

        for (i = 0; i < this.animOffsets.length; i++) {
            for (j = 0; j < this.animOffsets[i].length; ++j) {
                this.animOffsets[i][j] = -1;
            }
        }

        for (i = 0; i < this.gridSizes[this.levelIndex][0]; i++) {
            for (j = 0; j < this.gridSizes[this.levelIndex][1]; j++) {
                // Values run from 1 to gridSizes[..][2] in sequence, so each value appears equally
                // often when the cell count is a multiple of it; a 4 by 4 grid with 8 values gives
                // every value twice. [0] keeps this unshuffled value, so it stays nonzero until
                // tickReveal or a match changes it.
                this.cells[i][j][1] = (this.gridSizes[this.levelIndex][1] * i + j) % this.gridSizes[this.levelIndex][2] + 1;
                this.cells[i][j][0] = this.cells[i][j][1];
                this.cells[i][j][2] = 3;
            }
        }

        i = 0;

        for (j = 0; j < this.gridSizes[this.levelIndex][0]; j++) {
            for (k = 0; k < this.gridSizes[this.levelIndex][1]; k++) {
                i = this.cells[j][k][1];
                // Math.abs of nextInt() modulo n gives 0 to n-1. Each cell's value is swapped with
                // a random cell's value, so the set of values on the board stays the same.
                int otherColumn = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][0]);
                int otherRow = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][1]);
                this.cells[j][k][1] = this.cells[otherColumn][otherRow][1];
                this.cells[otherColumn][otherRow][1] = i;
            }
        }

    }



  public void paintGame2(Graphics graphics) {
    // After the final level, the win screen runs for 50 paints before returning to stage 0.
    if (this.endingActive) {
      if (this.endingTimer < 50) {
        this.drawWinScreen(graphics);
        this.endingTimer++;
      } else {
        this.endingActive = false;
        stage = 0;
        this.enterScreen();
      }

    } else {
      int j;
      // Frames up to 30 show the level intro and frames 31 to 59 the start prompt. Play begins
      // once frame / 5 exceeds 11, which is frame 60.
      if (this.frame > 30) {
        graphics.setColor(9204475);
        graphics.fillRect(0, 213, screenWidth, screenHeight);

        for (j = 0; j < screenWidth; j += 4) {
          graphics.drawImage(this.background, j, 0, 0);
        }

        this.drawFrame(graphics, this.positions[0][0], this.positions[0][1], 8, 2);
        this.drawFrame(graphics, this.positions[1][0], this.positions[1][1], 8, 2);
        this.drawFrame(graphics, this.positions[2][0], this.positions[2][1], 1, 2);
        this.drawFrame(graphics, this.positions[3][0], this.positions[3][1], 4, 2);
        this.drawBallFrames(graphics, 5, this.positions[4][0], this.positions[4][1], 0, this.frame / 4, 2);
        if (this.frame / 5 > 11) {
          this.drawEffect(graphics);
          this.tickReveal();

          if (!this.drawProgress(graphics)) {
            if (this.bonusState != 0 && this.fireCount != 1) {
              if (this.bonusState == 1 && this.fireCount == 0) {
                this.drawSlide(graphics);
              } else if (this.bonusState == -1) {
                this.drawSlide(graphics);
              }
            } else {
              this.drawMarkers(graphics);
              this.drawGrid(graphics);
            }
          } else if (this.caseIndex == this.gridSizes[this.levelIndex][0] * this.gridSizes[this.levelIndex][1]) {
            if (this.countdown2 > 0) {
              this.musicTrack = 2;
              this.drawBallFrames(graphics, 0, 80, 80, 1, this.frame / 4, 2);
              --this.countdown2;
            } else {
              if (this.levelIndex == 8) {
                this.endingActive = true;
              }

              if (this.levelIndex < 8) {
                ++this.levelIndex;
              }
                GameCanvas.savedStages[1] = (byte) this.levelIndex;
              RecordStorage.saveIfHigher(1);
              if (this.checkLevelPaid(2)) {
                this.resetGame2();
              }
            }
          } else if (this.countdown2 > 0) {
            this.musicTrack = 1;
            this.drawBallFrames(graphics, 0, 80, 80, 0, this.frame / 4, 2);
            --this.countdown2;
          } else {
            this.resetGame2();
          }

          this.drawCells(graphics);
          // The cursor blinks, showing on 6 of every 10 frames.
          if (this.frame % 10 <= 5) {
            this.drawBallFrames(graphics, 0, this.boardOrigin[this.levelIndex][0] + 7 + this.ammoA, this.boardOrigin[this.levelIndex][1] + 6 + this.baseY, 3, 1, 2);
          }

          if (!this.flags[2]) {
            this.spawnBlocks();
          }

          this.applyPendingAction();
          if (this.flags[3]) {
            this.drawCursor(graphics);
          }

          this.drawNumber(graphics, this.levelIndex + 1, this.stageLayouts[stage][8][0], this.stageLayouts[stage][8][1], 34);
          this.drawNumber(graphics, this.score, this.scorePositions[2], this.scorePositions[3], 34);
        } else {
          this.drawBallFrames(graphics, 6, 80, 80, 0, this.frame / 5, 2);
          this.drawStartPrompt(graphics);
        }
      } else {
        this.drawLevelIntro(graphics);
      }

    }
  }



    public void tickReveal() {
        if (!this.flags[0]) {
            // After revealTimes[levelIndex] ticks, every cell still on the board without an item is
            // hidden. This happens once per level, because flags[0] blocks a repeat until
            // resetGame2. Clearing flags[2] here lets spawnBlocks start. countdown is shared with
            // updateMatch, so it is reset here.
            if (this.countdown >= this.revealTimes[this.levelIndex]) {
                for (int i = 0; i < this.gridSizes[this.levelIndex][0]; i++) {
                    for (int j = 0; j < this.gridSizes[this.levelIndex][1]; j++) {
                        if (this.cells[i][j][5] < 1 && this.cells[i][j][0] != -1) {
                            this.cells[i][j][0] = 0;
                            this.cells[i][j][2] = 0;
                        }
                    }
                }

                this.flags[0] = true;
                this.countdown = 0;
                this.flags[2] = false;
            } else {
                this.countdown++;
            }

        }
    }


    public void drawEffect(Graphics graphics) {
        if (this.aimMode != 0) {
            if (this.bonusLevel < this.itemCosts[3]) {
                this.bonusLevel++;
            } else {
                this.bonusLevel = 0;
                this.aimMode = 0;
            }
        }

        // Level indices 7 and 8 start a slide after a match once no pick is pending, with
        // bonusState 1 and -1 respectively.
        if (this.levelIndex == 7 && this.flags[5] && this.boardHeight == 0) {
            this.bonusState = 1;
            this.flags[5] = false;
        }

        if (this.levelIndex == 8 && this.flags[5] && this.boardHeight == 0) {
            this.bonusState = -1;
            this.flags[5] = false;
        }

        this.drawBallFrames(graphics, 0, this.positions[5][0], this.positions[5][1], 2, this.aimMode, 2);
    }



    public void handleCellPress() {
        // Column and row come from the cursor offset divided by the 22 by 26 cell pitch used in
        // drawCells; ammoA 50 and baseY 60 select cell (2, 2). Only a hidden cell ([0] is 0) that
        // isn't already the newest pick is accepted.
        if (this.cells[this.ammoA / 22][this.baseY / 26][0] == 0 && (this.ammoA / 22 != this.animOffsets[0][0] || this.baseY / 26 != this.animOffsets[0][1])) {
            // Pressing a locked cell releases its lock and gives back one unit of the spawnBlocks
            // allowance.
            if (this.cells[this.ammoA / 22][this.baseY / 26][3] >= 1) {
                this.cells[this.ammoA / 22][this.baseY / 26][3] = 0;
                --this.count;
            }

            // Slot 0 always holds the newest pick. Each later pick pushes the previous one into
            // slot 1 or 3, but only while flags[4] allows four picks; otherwise it goes into slot
            // 2, which ends picking and sets firing. Once slot 2 is filled, further presses pick
            // nothing.
            if (this.animOffsets[2][2] == -1 && this.animOffsets[0][2] == -1) {
                this.animOffsets[0][0] = this.ammoA / 22;
                this.animOffsets[0][1] = this.baseY / 26;
                this.animOffsets[0][2] = this.cells[this.animOffsets[0][0]][this.animOffsets[0][1]][1];
                ++this.boardHeight;
            } else if (this.animOffsets[2][2] == -1) {
                if (this.animOffsets[1][0] == -1 && this.flags[4]) {
                    this.animOffsets[1][0] = this.animOffsets[0][0];
                    this.animOffsets[1][1] = this.animOffsets[0][1];
                    this.animOffsets[1][2] = this.animOffsets[0][2];
                    this.animOffsets[0][0] = this.ammoA / 22;
                    this.animOffsets[0][1] = this.baseY / 26;
                    this.animOffsets[0][2] = this.cells[this.animOffsets[0][0]][this.animOffsets[0][1]][1];
                    ++this.boardHeight;
                } else if (this.animOffsets[3][0] == -1 && this.flags[4]) {
                    this.animOffsets[3][0] = this.animOffsets[0][0];
                    this.animOffsets[3][1] = this.animOffsets[0][1];
                    this.animOffsets[3][2] = this.animOffsets[0][2];
                    this.animOffsets[0][0] = this.ammoA / 22;
                    this.animOffsets[0][1] = this.baseY / 26;
                    this.animOffsets[0][2] = this.cells[this.animOffsets[0][0]][this.animOffsets[0][1]][1];
                    ++this.boardHeight;
                } else {
                    this.animOffsets[2][0] = this.animOffsets[0][0];
                    this.animOffsets[2][1] = this.animOffsets[0][1];
                    this.animOffsets[2][2] = this.animOffsets[0][2];
                    this.animOffsets[0][0] = this.ammoA / 22;
                    this.animOffsets[0][1] = this.baseY / 26;
                    this.animOffsets[0][2] = this.cells[this.animOffsets[0][0]][this.animOffsets[0][1]][1];
                    ++this.boardHeight;
                    this.firing = true;
                }
            }

            if (this.flags[3] && this.cursorState[6] == 0) {
                this.cursorState[2] = this.cells[this.ammoA / 22][this.baseY / 26][1];

                int i;
                int j;
                for (i = 0; i < this.gridSizes[this.levelIndex][0]; i++) {
                    for (j = 0; j < this.gridSizes[this.levelIndex][1]; j++) {
                        // The last matching cell in scan order wins. If none is found, the pressed
                        // cell is used instead, which relies on cursorState[3] and [4] being -1
                        // beforehand.
                        if (this.cells[i][j][1] == this.cursorState[2] && (i != this.ammoA / 22 || this.baseY / 26 != j)) {
                            this.cursorState[3] = i;
                            this.cursorState[4] = j;
                        }
                    }
                }

                if (this.cursorState[3] == -1) {
                    this.cursorState[3] = this.ammoA / 22;
                }

                if (this.cursorState[4] == -1) {
                    this.cursorState[4] = this.baseY / 26;
                }

                this.cursorState[6] = -1;
            }
        } else if (this.cells[this.ammoA / 22][this.baseY / 26][5] >= 1 && this.gaugeExtra == -4) {
            this.flags[1] = true;
            this.ammoB = this.ammoA / 22;
            this.hitRow = this.baseY / 26;
        }

    }

    public boolean findMatch() {
        // Checks the six slot pairs in a fixed order and keeps the first hit. ballCount is the row
        // of pairTable that names the two slots. A -1 value never matches, so empty slots are
        // skipped.
        if (this.animOffsets[0][2] == this.animOffsets[1][2] && this.animOffsets[0][2] != -1) {
            this.ballCount = 0;
            return true;
        } else if (this.animOffsets[0][2] == this.animOffsets[2][2] && this.animOffsets[0][2] != -1) {
            this.ballCount = 1;
            return true;
        } else if (this.animOffsets[0][2] == this.animOffsets[3][2] && this.animOffsets[0][2] != -1) {
            this.ballCount = 2;
            return true;
        } else if (this.animOffsets[1][2] == this.animOffsets[2][2] && this.animOffsets[1][2] != -1) {
            this.ballCount = 3;
            return true;
        } else if (this.animOffsets[1][2] == this.animOffsets[3][2] && this.animOffsets[1][2] != -1) {
            this.ballCount = 4;
            return true;
        } else if (this.animOffsets[2][2] == this.animOffsets[3][2] && this.animOffsets[2][2] != -1) {
            this.ballCount = 5;
            return true;
        } else {
            return false;
        }
    }

    public void updateMatch() {
        // Runs only when the pick count is complete: four picks while flags[4] is set, otherwise
        // two.
        if (this.boardHeight == 4 && this.flags[4] || !this.flags[4] && this.boardHeight == 2) {
            if (this.findMatch()) {
                if (this.countdown >= this.itemCosts[0]) {
                    int i;
                    for (i = 0; i < 3; i++) {
                        // With flags[4] set, four picks are held but only the first matching pair
                        // is removed. Clearing flags[4] lowers the target to two picks, so the two
                        // picks left over are checked again on the next call.
                        this.cells[this.animOffsets[this.pairTable[this.ballCount][0]][0]][this.animOffsets[this.pairTable[this.ballCount][0]][1]][i] = -1;
                        this.cells[this.animOffsets[this.pairTable[this.ballCount][1]][0]][this.animOffsets[this.pairTable[this.ballCount][1]][1]][i] = -1;
                    }

                    for (i = 0; i < 3; i++) {
                        this.animOffsets[this.pairTable[this.ballCount][0]][i] = -1;
                        this.animOffsets[this.pairTable[this.ballCount][1]][i] = -1;
                    }

                    this.countdown = 0;
                    this.dragX = 0;
                    this.ballCount = -1;
                    this.flags[4] = false;
                    this.boardHeight -= 2;
                    this.flags[5] = true;
                    // Each match removes two cells, so caseIndex equals the grid's cell count
                    // exactly when every pair is gone.
                    this.caseIndex += 2;
                    // A match pushes the bar back by bonusCosts[0]; a miss adds bonusCosts[1].
                    this.dropOffset -= this.bonusCosts[0];
                    // hitCount keeps the streak: 1 or 2 after matches, and 3 to 5 after
                    // consecutive misses. aimMode picks the frame that drawEffect shows until
                    // bonusLevel reaches itemCosts[3].
                    if (this.hitCount >= 1) {
                        this.aimMode = 2;
                        this.hitCount = 2;
                    } else {
                        this.aimMode = 1;
                        this.hitCount = 1;
                    }
                } else {
                    // dragX stays 1 while the itemCosts[0] ticks are waited out.
                    this.dragX = 1;
                    this.countdown++;
                }
            } else if (this.countdown >= this.itemCosts[1]) {
                // This branch runs only while every call returns false, which happens for an empty
                // slot or while a cell is still stepping down. Evaluation stops at the first true,
                // in slot order 0, 2, 1, 3. Once any cell reaches 1 or below, the else branch
                // clears all slots at once.
                if (!this.updateCellState(this.animOffsets[0][0], this.animOffsets[0][1], 1, 1) && !this.updateCellState(this.animOffsets[2][0], this.animOffsets[2][1], 1, 1) && !this.updateCellState(this.animOffsets[1][0], this.animOffsets[1][1], 1, 1) && !this.updateCellState(this.animOffsets[3][0], this.animOffsets[3][1], 1, 1)) {
                    for (int j = 0; j < this.animOffsets.length; j++) {
                        if ((this.animOffsets[j][0] != -1 || this.animOffsets[j][1] != -1) && this.cells[this.animOffsets[j][0]][this.animOffsets[j][1]][2] == 2) {
                            this.cells[this.animOffsets[j][0]][this.animOffsets[j][1]][0] = 0;
                            this.dragX = -1;
                        }
                    }
                } else {
                    for (int i = 0; i < this.animOffsets.length; i++) {
                        for (int j = 0; j < this.animOffsets[i].length; j++) {
                            this.animOffsets[i][j] = -1;
                        }
                    }

                    this.countdown = 0;
                    this.dragX = 0;
                    this.firing = false;
                    if (this.flags[4]) {
                        this.boardHeight -= 4;
                    } else {
                        this.boardHeight -= 2;
                    }

                    this.flags[4] = false;
                    this.dropOffset += this.bonusCosts[1];
                    if (this.hitCount <= 2) {
                        this.aimMode = 3;
                        this.hitCount = 3;
                    } else if (this.hitCount == 3) {
                        this.aimMode = 4;
                        this.hitCount = 4;
                    } else if (this.hitCount == 4) {
                        this.aimMode = 5;
                        this.hitCount = 5;
                    } else {
                        this.aimMode = 5;
                    }
                }
            } else {
                this.countdown++;
            }
        }

    }

    public boolean drawProgress(Graphics graphics) {
        drawClipped(graphics, this.positions[7][0], this.positions[7][1] + this.dropOffset, this.images[6], 14, 0, this.levelData.game2Rects[5][3], this.levelData.game2Rects[5][4] - this.dropOffset);
        drawClipped(graphics, this.positions[7][0], this.positions[7][1] + this.dropOffset, this.images[6], 20, 0, this.levelData.game2Rects[6][3], this.levelData.game2Rects[6][4] - this.dropOffset);
        if (this.dropOffset >= 70) {
            this.drawBallFrames(graphics, 4, this.positions[7][0] + 1, this.positions[7][1] + this.dropOffset, 0, this.frame, 2);
        }

        // Returns true when the bar has run past game2Rects[5][4] or every cell is cleared; the caller
        // tells the two cases apart by caseIndex.
        if (this.dropOffset <= this.levelData.game2Rects[5][4]) {
            // With an interval of 10, the bar drops one pixel on frames 9, 19, 29 and so on. It
            // holds still while a bonus slide runs.
            if (this.frame % this.frameIntervals[this.levelIndex] == this.frameIntervals[this.levelIndex] - 1 && this.bonusState == 0) {
                ++this.dropOffset;
            }

            if (this.caseIndex == this.gridSizes[this.levelIndex][0] * this.gridSizes[this.levelIndex][1]) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void drawCells(Graphics graphics) {
        for (int i = 0; i < this.gridSizes[this.levelIndex][0]; ++i) {
            for (int j = 0; j < this.gridSizes[this.levelIndex][1]; ++j) {
                // [4] stays -1 after removal until the four-frame removal animation has played.
                // charIndex is a single counter shared by every cell animating at the same time,
                // and it advances once per paint.
                if (this.cells[i][j][0] == -1 && this.cells[i][j][4] == -1) {
                    this.fireCount = 1;
                    if (this.charIndex >= 4) {
                        this.cells[i][j][4] = 0;
                        this.fireCount = 0;
                        this.spawnItem(i, j, 5, 8, 2);

                        int heldPick = 0;
                        for (int l = 0; l < this.animOffsets.length; ++l) {
                            if (this.animOffsets[l][2] != -1) {
                                heldPick = 1;
                            }
                        }
                        
                     // firing is cleared only when no pick slot holds a value.
                     if (heldPick == 0) {
                       this.firing = false;
                     }
                    } else {
                      this.drawBallFrames(graphics, 1, this.boardOrigin[this.levelIndex][0] + i * 22, this.boardOrigin[this.levelIndex][1] + j * 26, 0, this.charIndex, 2);
                    }
                   
                }
            }
        }

        if (this.fireCount == 1) {
            // Adds 100 once per animation run, not once per cell, so a pair removed together
            // scores 100.
            if (this.charIndex == 1) {
                this.score += 100;
            }

            ++this.charIndex;
        } else {
            // Reset after the loop, so every cell of the run ends in the same pass.
            this.charIndex = 0;
        }

    }

    public void spawnItem(int i, int j, int kinds, int chance, int mode) {
        // Triggers with a chance of 1 in `chance`. drawCells passes 8, so one removed cell in 8 gets
        // an item value from 1 to kinds.
        if (Math.abs(this.random.nextInt() % chance) == 0) {
            switch (mode) {
                case 2:
                    this.cells[i][j][5] = Math.abs(this.random.nextInt() % kinds) + 1;
                    break;
                case 4:
                    this.animOffsets[i][14] = Math.abs(this.random.nextInt() % kinds) + 1;
            }
        }

    }

    public boolean updateCellState(int column, int row, int mode, int interval) {
        if (mode == 0) {
            if (this.cells[column][row][2] < 3) {
                // Steps [2] by one every `interval` frames; with interval 1 the test is always true,
                // so it moves every frame. Mode 0 climbs to 3 and mode 1 falls to 1, and true
                // means the end has been reached.
                if (this.frame % interval == interval - 1) {
                    ++this.cells[column][row][2];
                }

                return false;
            } else {
                return true;
            }
        } else if (mode == 1) {
            // Empty slot coordinates count as not finished, so they don't stop the caller's chain.
            if (column == -1 || row == -1) {
               return false;
            }
            else if (this.cells[column][row][2] > 1) {
                if (this.frame % interval == interval - 1) {
                    --this.cells[column][row][2];
                    
                }

                return false;
            } else {
                return true;
            }
        } else {
           return true;
        }
    }

    public void spawnBlocks() {
        int j;
        if (this.count < this.lockLimits[this.levelIndex]) {
            j = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][0]);
            int i = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][1]);
            // Because of the &&, a candidate is skipped if it shares either its column or its row
            // with the newest pick. Only hidden cells that aren't already locked are taken, so a
            // call may add nothing.
            if (this.animOffsets[0][0] != j && this.animOffsets[0][1] != i && this.cells[j][i][0] == 0 && this.cells[j][i][2] != 1) {
                this.cells[j][i][2] = 1;
                // The lock length is 12 to 35 ticks.
                this.cells[j][i][3] = Math.abs(this.random.nextInt() % 24) + 12;
                ++this.count;
            }
        }

        for (j = 0; j < this.gridSizes[this.levelIndex][0]; ++j) {
            for (int k = 0; k < this.gridSizes[this.levelIndex][1]; ++k) {
                // A timer of n keeps the cell locked for n - 1 calls. The call that brings it to 1
                // releases the cell in the same pass and gives back the allowance.
                if (this.cells[j][k][3] > 1) {
                    this.cells[j][k][2] = 1;
                    --this.cells[j][k][3];
                }

                if (this.cells[j][k][3] == 1) {
                    --this.count;
                    this.cells[j][k][2] = 0;
                    this.cells[j][k][3] = 0;
                }
            }
        }
    }

    int[] itemTimers;

    public void drawGrid(Graphics g) {
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[x].length; y++) {
                int value = cells[x][y][1];
                int state = cells[x][y][0];

                // -1 is an empty cell. 0 draws the tile only, and 1 or above also draws the
                // symbol.
                if (state == -1) {
                    continue;
                }

                if (state >= 0) {
                    if (x == animOffsets[0][0] && y == animOffsets[0][1]) {
                        drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22, boardOrigin[levelIndex][1] + y * 26, 0, cells[x][y][2], 2);
                        // state is reread so the symbol below matches the new value.
                        if (dragX != -1 && updateCellState(x, y, 0, 1)) {
                            cells[x][y][0] = animOffsets[0][2];
                            state = cells[x][y][0];
                        }
                    } else {
                        drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22, boardOrigin[levelIndex][1] + y * 26, 0, cells[x][y][2], 2);
                    }
                }
                if (state >= 1) {
                    // value of 21 uses clip 43 instead of 8+21.
                    if (value != 21) {
                        drawClipped(g, positions[6][0] + x * 22 + boardOrigin[levelIndex][0] - 10, positions[6][1] + y * 26 + boardOrigin[levelIndex][1] - 11, images[4], levelData.game2Rects[8 + value][1], levelData.game2Rects[8 + value][2], levelData.game2Rects[8 + value][3], levelData.game2Rects[8 + value][4]);
                    } else {
                        drawClipped(g, positions[6][0] + x * 22 + boardOrigin[levelIndex][0] - 10, positions[6][1] + y * 26 + boardOrigin[levelIndex][1] - 11, images[4], levelData.game2Rects[43][1], levelData.game2Rects[43][2], levelData.game2Rects[43][3], levelData.game2Rects[43][4]);
                    }
                }
            }
        }
        updateMatch();
    }

    
    public void applyPendingAction() {
        switch (pendingItem) {
            case 1:
                // Never below 0.
                dropOffset = dropOffset - bonusCosts[2] >= 0 ? dropOffset - bonusCosts[2] : 0;
                pendingItem = 0;
                break;
            case 2:
                dropOffset = dropOffset - bonusCosts[3] >= 0 ? dropOffset - bonusCosts[3] : 0;
                pendingItem = 0;
                break;
            case 3:
                for (int x = 0; x < gridSizes[levelIndex][0]; x++) {
                    for (int y = 0; y < gridSizes[levelIndex][1]; y++) {
                        // Reveals cells without an item. Empty cells (-1) stay empty.
                        if (cells[x][y][5] < 1) {
                            if (cells[x][y][0] != -1) {
                                cells[x][y][0] = cells[x][y][1];
                                cells[x][y][2] = 3;
                            }
                        }
                    }
                }
                flags[2] = true;
                flags[0] = false;
                pendingItem = 0;
                break;
            case 4:
                flags[3] = true;
                pendingItem = 0;
                break;
            case 5:
                // No effect when all but two cells are settled.
                if (caseIndex != gridSizes[levelIndex][0] * gridSizes[levelIndex][1] - 2) {
                    flags[4] = true;
                }
                pendingItem = 0;
                break;
        }
    }

    
    public void drawCursor(Graphics g) {
        drawBallFrames(g, 0, cursorState[0], cursorState[1], 3, cursorState[5], 2);
        if (cursorState[2] == -1) {
            return;
        }
        if (cursorState[3] == -1 || cursorState[4] == -1) {
            return;
        }
        // Steps half a cell per frame (11 of 22 px, 13 of 26) toward target cell [3],[4].
        if (cursorState[0] > cursorState[3] * 22 + boardOrigin[levelIndex][0] + 7) {
            cursorState[0] -= 11;
        }
        if (cursorState[1] > cursorState[4] * 26 + boardOrigin[levelIndex][1] + 10) {
            cursorState[1] -= 13;
        }
        if (cursorState[0] > cursorState[3] * 22 + boardOrigin[levelIndex][0] + 9 || cursorState[1] > cursorState[4] * 26 + boardOrigin[levelIndex][1] + 10) {
            return;
        }
        // Once in place, plays 15 frames, then returns to rest at (160,170) and clears the target.
        if (cursorState[5] < 15) {
            cursorState[5]++;
        } else {
            flags[3] = false;
            cursorState[6] = 0;
            cursorState[0] = 160;
            cursorState[1] = 170;
            cursorState[2] = -1;
            cursorState[3] = -1;
            cursorState[4] = -1;
            cursorState[5] = 1;
        }
    }

    
    public void drawMarkers(Graphics g) {
        if (flags[1]) {
            if (gaugeExtra < 2) {
                // gaugeExtra runs -4..1 here, giving frames 4,3,2,1,0,1. It is left at -4 for the
                // next marker.
                drawBallFrames(g, 3, ammoB * 22 + boardOrigin[levelIndex][0], boardOrigin[levelIndex][1] + hitRow * 26, 0, Math.abs(gaugeExtra), 2);
                gaugeExtra++;
            } else {
                gaugeExtra = -4;
                flags[1] = false;
            }
            pendingItem = cells[ammoB][hitRow][5];
            cells[ammoB][hitRow][5] = 0;
        }
        for (int x = 0; x < gridSizes[levelIndex][0]; x++) {
            for (int y = 0; y < gridSizes[levelIndex][1]; y++) {
                if (cells[x][y][5] >= 1) {
                    drawGroupFrames(g, 22 + cells[x][y][5], boardOrigin[levelIndex][0] + x * 22, boardOrigin[levelIndex][1] + y * 26, frame / 4, 2);
                }
            }
        }
    }

    
    public void drawSlide(Graphics g) {
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[x].length / 2; y++) {
                if (cells[x][y][2] != -1) {
                    drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22 + fallState[0][0], boardOrigin[levelIndex][1] + fallState[0][1] + y * 26, 0, cells[x][y][2], 2);
                } else if (cells[x][y][5] >= 1) {
                    drawGroupFrames(g, 22 + cells[x][y][5], boardOrigin[levelIndex][0] + x * 22 + fallState[0][0], boardOrigin[levelIndex][1] + fallState[0][1] + y * 26, frame / 4, 2);
                }
            }
        }
        for (int x = 0; x < cells.length; x++) {
            for (int y = 3; y < cells[x].length; y++) {
                if (cells[x][y][2] != -1) {
                    drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22 + fallState[1][0], boardOrigin[levelIndex][1] + y * 26 + fallState[1][1], 0, cells[x][y][2], 2);
                } else if (cells[x][y][5] >= 1) {
                    drawGroupFrames(g, 22 + cells[x][y][5], boardOrigin[levelIndex][0] + x * 22 + fallState[1][0], boardOrigin[levelIndex][1] + fallState[1][1] + y * 26, frame / 4, 2);
                }
            }
        }
        // Each half slides 78 px, which is three rows of 26. The top offset rises from 0 to 80 in
        // 20 steps of 4 and the bottom falls from 0 to -76 in 19 steps, so the swap runs on the
        // 21st call. Row y pairs with y+3, which matches the halves drawn above only when each
        // column has six rows.
        if (fallState[0][1] >= 78 && fallState[1][1] <= -74) {
            for (int x = 0; x < cells.length; x++) {
                for (int y = 0; y < cells[x].length / 2; y++) {
                    for (int p = 0; p < cells[x][y].length; p++) {
                        int tmp = cells[x][y][p];
                        cells[x][y][p] = cells[x][y + 3][p];
                        cells[x][y + 3][p] = tmp;
                    }
                }
            }
            for (int x = 0; x < fallState.length; x++) {
                fallState[x][0] = 0;
                fallState[x][1] = 0;
            }
            bonusState = 0;
            return;
        }
        if (fallState[0][1] < 78) {
            fallState[0][1] += 4;
            // Curved path x = y²/35 - 2y - 20. At y=40 this gives 45-80-20 = -55, and at y=80 it
            // gives 182-160-20 = 2.
            fallState[0][0] = fallState[0][1] * fallState[0][1] / 35 - 2 * fallState[0][1] - 20;
        } else {
            fallState[0][0] = 0;
        }
        if (fallState[1][1] > -74) {
            fallState[1][1] -= 4;
            // Mirror curve for the lower half. At y=-40 this gives -40+80 = 40, and at y=-76 it
            // gives -144+152 = 8.
            fallState[1][0] = -fallState[1][1] * fallState[1][1] / 40 - 2 * fallState[1][1];
        } else {
            fallState[1][0] = 0;
        }
    }

    /** 按当前关卡配置重置一局的状态 */
    public void resetGame4() {
        endingTimer = 0;
        currentIndex = -1;
        musicTrack = 0;
        curtainWidth = 0;
        bonusIndex = 0;
        score = 0;
        countdown2 = 24;
        frame = 0;
        ammoA = 0;
        baseY = 1;
        countdown = 1;
        bonusLevel = 0;
        fireCount = 0;
        dropOffset = 0;
        gaugeExtra = 0;
        dragX = 0;
        count = 0;
        aimMode = 0;
        ballCount = 0;
        pendingItem = 0;
        boardHeight = screenHeight - 60;
        caseIndex = 0;
        itemTimers = new int[5];
        frame = 0;
        // Enemy columns: [0],[1] x,y; [2] walk direction; [3] hits left; [4] fall speed; [5],[6]
        // pose; [7] knocked off; [8] released; [9] landed; [10] walk timer; [11],[12] pierce
        // marks; [13] splash frame; [14]-[17] drop kind, y, x, taken; [18] type.
        animOffsets = new int[levelConfig[levelIndex][2] + levelConfig[levelIndex][3] + levelConfig[levelIndex][4]][19];
        // Slots 0 and 1 are the player's shots. Slots from 2 are homing shots, one per landed
        // enemy, so landed enemies must not outnumber length-2 when items 2 or 3 assign targets.
        fallState = new int[levelConfig[levelIndex][6] + levelConfig[levelIndex][1]][9];
        // Screen height over release interval, e.g. 220/20+1 = 12 slots. When all are busy, a hit
        // spawns no effect.
        effects = new int[screenHeight / levelConfig[levelIndex][5] + 1][5];
        flags = new boolean[7];
        for (int i = 2; i < fallState.length; i++) {
            fallState[i][8] = -1;
        }
        // Slot 1 starts disabled. Item 4 enables it for 240 frames.
        fallState[1][5] = -1;
        for (int i = 2; i < fallState.length; i++) {
            // Rest position of each homing slot, 25 px apart. updateHoming returns a slot here
            // after a hit.
            fallState[i][1] = screenHeight - 20 - i * 25;
        }
        // 按关卡配置分配三种敌人
        for (int i = 0; i < levelConfig[levelIndex][2] + levelConfig[levelIndex][3] + levelConfig[levelIndex][4]; i++) {
            if (i < levelConfig[levelIndex][2]) {
                animOffsets[i][3] = 1;
                animOffsets[i][18] = 1;
            } else if (i < levelConfig[levelIndex][2] + levelConfig[levelIndex][3]) {
                animOffsets[i][3] = 2;
                animOffsets[i][18] = 2;
            } else if (i < levelConfig[levelIndex][2] + levelConfig[levelIndex][3] + levelConfig[levelIndex][4]) {
                animOffsets[i][3] = 3;
                animOffsets[i][18] = 3;
            }
            animOffsets[i][4] = levelConfig[levelIndex][0];
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i][2] = 10;
            effects[i][4] = -1;
        }
        // 打乱敌人出场顺序
        for (int i = 0; i < animOffsets.length; i++) {
            // The remainder can be negative, so abs keeps the index within 0..length-1. Whole rows
            // are swapped, so type, hits and speed stay together.
            int other = Math.abs(random.nextInt() % animOffsets.length);
            for (int k = 0; k < animOffsets[i].length; k++) {
                int tmp = animOffsets[other][k];
                animOffsets[other][k] = animOffsets[i][k];
                animOffsets[i][k] = tmp;
            }
        }
    }

    public void paintGame4(Graphics g) {
        if (endingActive) {
            // Ending runs for 50 frames, then returns to stage 0.
            if (endingTimer < 50) {
                drawWinScreen(g);
                endingTimer++;
            } else {
                endingActive = false;
                stage = 0;
                enterScreen();
            }
        } else if (frame <= 30) {
            drawLevelIntro(g);
        } else {
            drawGroupFrames(g, 13, screenWidth >> 1, screenHeight >> 1, 0, 4);
            g.setColor(6318200);
            g.fillRect(0, 110, screenWidth, screenHeight - 110);
            g.setColor(0);
            drawTrees(g);
            drawGroupFrames(g, 1, screenWidth >> 1, 19, 0, 4);
            drawGroupFrames(g, 2, 40, 9, 0, 4);
            // Frames 31..59 show ready images 6..11. Play starts at frame 60.
            if (frame / 5 > 11) {
                paintPlank(g);
                // Must run before checkHits, applyItems and updateGauge, which read the count,
                // caseIndex and dropOffset it recomputes.
                updateFoxes(g);
                paintBullets(g);
                updateDrops(g);
                // (176>>5)+1 = 6 tiles of 32 px cover the width.
                for (int i = 0; i < (screenWidth >> 5) + 1; i++) {
                    drawGroupFrames(g, 4, i * 32, screenHeight - 10, frame / 2, 4);
                }
                paintEffects(g);
                checkHits();
                applyItems(g);
                paintCat(g);
                updateGauge(g);
                drawNumber(g, levelIndex + 1, stageLayouts[stage][0][0], stageLayouts[stage][0][1], 34);
                drawNumber(g, score, scorePositions[6], scorePositions[7], 34);
                return;
            }
            drawBallFrames(g, 3, screenWidth >> 1, screenHeight >> 1, 0, frame / 5, 4);
            drawStartPrompt(g);
        }
    }

    /** 绘制仪表并判断过关 */
    public void updateGauge(Graphics g) {
        if (dropOffset > 104 && !flags[5]) {
            flags[5] = true;
        }
        // Win once every enemy has landed or been knocked off, unless the losing flag is already
        // set.
        if (caseIndex == levelConfig[levelIndex][3] + levelConfig[levelIndex][2] + levelConfig[levelIndex][4] && !flags[5]) {
            flags[6] = true;
        }
        if (flags[6]) {
            if (countdown2 > 0) {
                musicTrack = 2;
                drawBallFrames(g, 2, 80, 80, 1, frame >> 1, 4);
                countdown2--;
            } else {
                // Level 8 is the last. It starts the ending, and levelIndex stays at 8.
                if (levelIndex == 8) {
                    endingActive = true;
                }
                if (levelIndex < 8) {
                    levelIndex++;
                }
                savedStages[3] = (byte) levelIndex;
                RecordStorage.saveIfHigher(3);
                if (checkLevelPaid(4)) {
                    resetGame4();
                }
            }
        }
        drawGroupFramesMirrored(g, 15, screenWidth - 10, 100, 0, 4);
        // The clip shrinks by dropOffset while y moves down by dropOffset, so the bar empties from the top.
        drawClipped(g, screenWidth - 13, 53 + dropOffset, images[6], levelData.game4Rects[54][1], levelData.game4Rects[54][2], levelData.game4Rects[54][3], levelData.game4Rects[54][4] - dropOffset);
        drawClipped(g, screenWidth - 13, 53 + dropOffset, images[6], levelData.game4Rects[55][1], levelData.game4Rects[55][2], levelData.game4Rects[55][3], levelData.game4Rects[55][4] - dropOffset);
        if (dragX >= 0) {
            // Past screenHeight-25, gaugeExtra grows every frame and feeds dropOffset in updateFoxes.
            if (168 + baseY + count + ammoA / (140 / tiltSlopes[Math.abs(dragX / 66)][1]) > screenHeight - 25) {
                gaugeExtra++;
                countdown = 4;
            }
        } else if (168 + baseY + count - ammoA / (140 / tiltSlopes[Math.abs(dragX / 66)][1]) > screenHeight - 25) {
            gaugeExtra++;
            countdown = 4;
        }
    }

    public void drawTrees(Graphics g) {
        for (int i = 0; i < treeColumns[levelIndex][1]; i++) {
            for (int k = 0; k < 5; k++) {
                drawGroupFrames(g, 3, treeColumns[levelIndex][0] + i * treeColumns[levelIndex][2], k * 44 + 22, 0, 4);
            }
        }
    }

    /** 放出、移动并绘制敌人 */
    public void updateFoxes(Graphics g) {
        count = 0;
        hitCount = 0;
        caseIndex = 0;
        for (int i = 0; i < animOffsets.length; i++) {
            if (animOffsets[i][9] == 1) {
                count++;
            }
            if (animOffsets[i][7] == 1 || animOffsets[i][9] == 1) {
                caseIndex++;
            }
        }
        // Each landed enemy adds 104/levelConfig[1]. With 8 that is 13, so eight landed enemies
        // reach 104 and one more passes the limit in updateGauge. levelConfig[1] must be nonzero,
        // and above 104 landed enemies add nothing.
        dropOffset = count * (104 / levelConfig[levelIndex][1]) + gaugeExtra;
        // 每隔固定帧数放出一个敌人
        for (int i = 0; i < animOffsets.length; i++) {
            // At most one release per interval: on the last frame of each levelConfig[5] period,
            // the first unreleased enemy in shuffled order. levelConfig[5] must be nonzero.
            if (frame % levelConfig[levelIndex][5] == levelConfig[levelIndex][5] - 1 && animOffsets[i][8] == 0 && animOffsets[i][7] != 1) {
                animOffsets[i][0] = treeColumns[levelIndex][0] + Math.abs(random.nextInt() % treeColumns[levelIndex][1]) * treeColumns[levelIndex][2];
                animOffsets[i][8] = 1;
                animOffsets[i][1] = -20;
                break;
            }
        }
        for (int i = 0; i < animOffsets.length; i++) {
            currentIndex = i;
            if (animOffsets[i][8] == 1 && animOffsets[i][7] != 1) {
                // Ground sinks 1 px per landed enemy and slopes with distance from the centre.
                // tiltSlopes[..][1] must lie in 1..140 or the divisor is zero. With 7 the divisor is 20,
                // so an enemy 40 px off centre lands 2 px higher or lower. The sign of dragX picks
                // the slope and its magnitude picks the tiltSlopes row.
                ballCount = dragX <= 0 ? screenHeight - 37 + count + baseY - (animOffsets[i][0] - screenWidth / 2) / (140 / tiltSlopes[Math.abs(dragX / 66)][1])
                        : screenHeight - 37 + count + baseY + (animOffsets[i][0] - screenWidth / 2) / (140 / tiltSlopes[Math.abs(dragX / 66)][1]);
                if (animOffsets[i][1] < ballCount && animOffsets[i][9] == 0) {
                    // Only pose 0 falls, so a hit (pose 3 or 4) stops the fall here. Item 1
                    // (flags[0]) halts all falling.
                    if (animOffsets[i][6] == 0 && !flags[0]) {
                        animOffsets[i][1] += animOffsets[i][4];
                    }
                } else {
                    animOffsets[i][9] = 1;
                    if (animOffsets[i][6] == 0) {
                        animOffsets[i][6] = 1;
                    }
                    animOffsets[i][1] = ballCount;
                    if (random.nextInt() % 10 == 0 && animOffsets[i][2] == 0) {
                        animOffsets[i][6] = 2;
                        // The remainder can be -1, so this yields 0, 1 or 2. 1 walks left, 2 walks
                        // right, and 0 leaves the enemy standing in pose 2.
                        animOffsets[i][2] = Math.abs(random.nextInt() % 2 + 1);
                        // Timer 31..49, counted down by 2 per frame, so a walk lasts about 16 to
                        // 25 frames.
                        animOffsets[i][10] = Math.abs(random.nextInt() % 10 + 40);
                    }
                    if (animOffsets[i][2] > 0 && animOffsets[i][7] != 1) {
                        if (animOffsets[i][2] == 1) {
                            // Clamped to 65 px either side of centre, which is 23..153 at the
                            // default 176 px width.
                            animOffsets[i][0] = animOffsets[i][0] - screenWidth / 2 > -65 ? animOffsets[i][0] - 2 : screenWidth / 2 - 65;
                        } else {
                            animOffsets[i][0] = animOffsets[i][0] - screenWidth / 2 < 65 ? animOffsets[i][0] + 2 : screenWidth / 2 + 65;
                        }
                        if (animOffsets[i][10] == 0) {
                            animOffsets[i][2] = 0;
                            animOffsets[i][6] = 1;
                        }
                        animOffsets[i][10] = animOffsets[i][10] > 0 ? animOffsets[i][10] - 2 : 0;
                    }
                }
                if (animOffsets[i][2] > 1) {
                    drawBallFrames(g, 1, animOffsets[i][0], animOffsets[i][1], animOffsets[i][6], frame / 2 + i, 4);
                } else {
                    drawBallFramesMirrored(g, 1, animOffsets[i][0], animOffsets[i][1], animOffsets[i][6], frame / 2 + i, 4);
                }
            } else if (animOffsets[i][7] == 1 && animOffsets[i][13] < 15) {
                drawBallFrames(g, 1, animOffsets[i][0], animOffsets[i][1], animOffsets[i][6], 0, 4);
                if (animOffsets[i][1] <= 228) {
                    animOffsets[i][1] += 10;
                }
                // Splash lasts 15 frames at one image per 3 frames, once the enemy passes screenHeight-22.
                if (animOffsets[i][1] >= screenHeight - 22 && animOffsets[i][13] < 15) {
                    drawGroupFrames(g, 5, animOffsets[i][0], screenHeight - 30, animOffsets[i][13] / 3, 4);
                    animOffsets[i][13]++;
                    if (animOffsets[i][13] == 5) {
                        spawnItem(i, 0, 5, 8, 4);
                        // Set once, on the fifth splash frame. Random over 140 px, which is
                        // 18..157 at the default width.
                        animOffsets[i][16] = Math.abs(random.nextInt() % 140) + (screenWidth - 140) / 2;
                    }
                }
            }
        }
        currentIndex = -1;
    }

    /** 下落道具的移动与拾取 */
    public void updateDrops(Graphics g) {
        for (int i = 0; i < animOffsets.length; i++) {
            if (animOffsets[i][14] != 0 && animOffsets[i][15] <= screenHeight && animOffsets[i][17] == 0) {
                drawGroupFramesMirrored(g, 6 + animOffsets[i][14], animOffsets[i][16], animOffsets[i][15], 0, 4);
                animOffsets[i][15] += 10;
            }
            // Open band 180..200 at the default height, within ±10 px of the paddle centre
            // 88+ammoA. Drops move 10 px per frame, so they spend one or two frames in the band
            // and cannot skip it.
            if (animOffsets[i][15] > screenHeight - 40 && animOffsets[i][15] < screenHeight - 20 && 70 + (screenWidth - 140) / 2 + ammoA > animOffsets[i][16] - 10
                    && 70 + (screenWidth - 140) / 2 + ammoA < animOffsets[i][16] + 10) {
                animOffsets[i][17] = 1;
                animOffsets[i][15] = screenHeight;
                // Consumed by applyItems later in the same frame.
                pendingItem = animOffsets[i][14];
            }
        }
    }

    /** 启用拾取到的道具并更新其计时 */
    public void applyItems(Graphics g) {
        switch (pendingItem) {
            case 1:
                flags[0] = true;
                itemTimers[0] = 60;
                pendingItem = 0;
                break;
            case 2:
                {
                    flags[1] = true;
                    pendingItem = 0;
                    int n = 0;
                    for (int k = 0; k < animOffsets.length; k++) {
                        if (animOffsets[k][9] == 1) {
                            fallState[2 + n][8] = k;
                            n++;
                        }
                    }
                    break;
                }
            case 3:
                {
                    flags[2] = true;
                    int n = 0;
                    for (int k = 0; k < animOffsets.length; k++) {
                        if (animOffsets[k][9] == 1) {
                            fallState[2 + n][8] = k;
                            n++;
                        }
                    }
                    aimMode = n;
                    pendingItem = 0;
                    break;
                }
            case 4:
                flags[3] = true;
                itemTimers[3] = 240;
                pendingItem = 0;
                break;
            case 5:
                flags[4] = true;
                itemTimers[4] = 240;
                pendingItem = 0;
                break;
            default:
                break;
        }
        if (flags[0]) {
            if (itemTimers[0] > 0) {
                itemTimers[0]--;
            } else {
                flags[0] = false;
            }
        }
        if (flags[3]) {
            if (itemTimers[3] > 0) {
                fallState[1][5] = 0;
                itemTimers[3]--;
            } else {
                flags[3] = false;
                fallState[1][5] = -1;
            }
        }
        if (flags[4]) {
            if (itemTimers[4] > 0) {
                itemTimers[4]--;
            } else {
                flags[4] = false;
            }
        }
        if (flags[2] || flags[1]) {
            // Item 3 homes with half the slots and ends once that many landed enemies are gone.
            // With levelConfig[1]=8 and 6 landed, it ends when count reaches 2.
            if (count >= levelConfig[levelIndex][1] / 2 && flags[2]) {
                updateHoming(g, levelConfig[levelIndex][1] / 2);
                if (aimMode - count == levelConfig[levelIndex][1] / 2) {
                    flags[2] = false;
                }
            } else if (count == 0) {
                flags[2] = false;
                flags[1] = false;
            } else {
                updateHoming(g, levelConfig[levelIndex][1]);
            }
        }
    }

    /** 追踪弹飞向已落地的敌人，命中后将其击落 */
    public void updateHoming(Graphics g, int limit) {
        for (int e = 0; e < animOffsets.length; e++) {
            if (animOffsets[e][9] == 1) {
                for (int s = 2; s < limit + 2; s++) {
                    if (e == fallState[s][8]) {
                        drawBallFrames(g, 0, fallState[s][0], fallState[s][1], 5, frame, 4);
                        // Closes a quarter of the remaining gap each frame, e.g. 80 px gives a
                        // step of 20, then 15. Integer division stops the motion once the gap is
                        // under 4 px, so the hit test below allows 7 px of slack.
                        fallState[s][0] += (animOffsets[e][0] + 10 - fallState[s][0]) / 4;
                        fallState[s][1] += (animOffsets[e][1] + 5 - fallState[s][1]) / 4;
                        // One-sided test. It passes once the shot is at most 7 px short of the
                        // target point on both axes.
                        if (fallState[s][0] + 7 >= animOffsets[e][0] + 10 && fallState[s][1] + 7 >= animOffsets[e][1] + 5) {
                            animOffsets[e][3] = 0;
                            int h = 0;
                            while (h < effects.length) {
                                if (effects[h][3] != 0) {
                                    h++;
                                    continue;
                                }
                                effects[h][3] = 1;
                                effects[h][0] = animOffsets[e][0];
                                effects[h][1] = animOffsets[e][1];
                                effects[h][2] = 10;
                                effects[h][4] = e;
                                break;
                            }
                            animOffsets[e][5] = 3;
                            animOffsets[e][6] = animOffsets[e][5];
                            fallState[s][0] = 0;
                            fallState[s][1] = screenHeight - 20 - s * 25;
                            animOffsets[e][9] = 0;
                            animOffsets[e][7] = 1;
                            fallState[s][8] = -1;
                            // Keeps count in step for the rest of this frame. updateFoxes
                            // recounts it next frame.
                            count--;
                        }
                    }
                }
            }
        }
    }

    /** 检测投射物与下落敌人的碰撞 */
    public void checkHits() {
        for (int i = 0; i < animOffsets.length; i++) {
            if (animOffsets[i][7] == 0 && animOffsets[i][8] == 1 && animOffsets[i][9] == 0 && animOffsets[i][3] != 0) {
                for (int s = 0; s < fallState.length; s++) {
                    // Only the two player slots collide, and only while [5] is not -1.
                    if (fallState[s][5] != -1 && s <= 1) {
                        // Kind 4 uses half sizes 3×3 and other kinds 8×6, widened by 1 and 10 px.
                        // The shot is compared 16 px above the enemy's y.
                        fallState[s][6] = fallState[s][3] == 4 ? 3 : 8;
                        fallState[s][7] = fallState[s][3] == 4 ? 3 : 6;
                        if (Math.abs(fallState[s][0] - animOffsets[i][0]) <= fallState[s][6] + 1
                                && Math.abs(fallState[s][1] - animOffsets[i][1] + 16) <= fallState[s][7] + 10 && animOffsets[i][11 + s] != s + 1) {
                            animOffsets[i][3]--;
                            animOffsets[i][1] -= 4;
                            int h = 0;
                            while (h < effects.length) {
                                if (effects[h][3] != 0) {
                                    if (flags[4]) {
                                        if (animOffsets[i][11] == 0) {
                                            animOffsets[i][11] = s + 1;
                                        } else if (animOffsets[i][12] == 0) {
                                            animOffsets[i][12] = s + 1;
                                        }
                                    }
                                    h++;
                                    continue;
                                }
                                effects[h][3] = 1;
                                effects[h][0] = animOffsets[i][0];
                                effects[h][1] = animOffsets[i][1];
                                effects[h][2] = 10;
                                effects[h][4] = i;
                                break;
                            }
                            animOffsets[i][5] = fallState[s][3] == 5 ? 3 : 4;
                            animOffsets[i][6] = animOffsets[i][5];
                            // 穿透道具生效时投射物保留，否则清除
                            if (!flags[4]) {
                                // Keeps [5], the enable flag, so slot 1 stays usable until its
                                // timer ends.
                                for (int k = 0; k < fallState[s].length; k++) {
                                    if (k != 5) {
                                        fallState[s][k] = 0;
                                    }
                                }
                            } else {
                                animOffsets[i][11 + s] = s + 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs each effect whose [3] is 1. [0] and [1] are the draw position, [2] a countdown and [4]
     * the animOffsets row it acts on. The sprite shows only while [2] is 7 or more, so an effect
     * started at N is visible for N - 6 ticks and then waits out the rest.
     */
    public void paintEffects(Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][3] == 1) {
                if (effects[i][2] >= 7) {
                    drawBallFrames(g, 1, effects[i][0], effects[i][1], 5, frame, 4);
                }
                if (effects[i][2] > 0) {
                    effects[i][2]--;
                } else {
                    // [4] must still be a valid row here because it is read before being set to
                    // -1, so anything that reactivates a slot has to set [4] again.
                    effects[i][3] = 0;
                    if (animOffsets[effects[i][4]][3] > 0) {
                        animOffsets[effects[i][4]][6] = 0;
                    } else {
                        // A target whose [3] is 0 is marked in [7], gets [6] from [5] and scores
                        // 100. Otherwise only its [6] is reset.
                        animOffsets[effects[i][4]][7] = 1;
                        animOffsets[effects[i][4]][6] = animOffsets[effects[i][4]][5];
                        effects[i][4] = -1;
                        score += 100;
                    }
                }
            }
        }
    }

    /**
     * Drifts and draws the projectile while fireCount is 0 or 1. Once flags[5] is set, or
     * fireCount is neither, it plays the fall and result sequence and then resets the level.
     */
    public void paintCat(Graphics g) {
        if (!flags[5] && !flags[6]) {
            // |dragX / 66| turns dragX (about ±300) into a bucket 0–4. Buckets 0 and 1 add no
            // drift; 2–4 add 1–3 per frame toward dragX's sign. For example, dragX -150 gives
            // bucket 2, so ammoA drops by 1.
            switch (Math.abs(dragX / 66)) {
                case 2:
                    if (dragX <= 0) {
                        this.ammoA--;
                        break;
                    } else {
                        this.ammoA++;
                        break;
                    }
                case 3:
                    if (dragX <= 0) {
                        this.ammoA -= 2;
                        break;
                    } else {
                        this.ammoA += 2;
                        break;
                    }
                case 4:
                    if (dragX <= 0) {
                        this.ammoA -= 3;
                        break;
                    } else {
                        this.ammoA += 3;
                        break;
                    }
            }
        }
        if (this.fireCount == 0 && !flags[5]) {
            if (dragX <= 0) {
                // x is the lane centre plus ammoA: (176 - 140) / 2 + 70 = 88. y divides ammoA by
                // 140 / tiltSlopes[bucket][1], so that value must be 1–140, or the inner result
                // is 0 and the division throws. For example, 20 gives a divisor of 7, so ammoA 35
                // shifts y by 5. The sign follows dragX's side.
                drawBallFramesMirrored(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.count + ((-1) * (this.ammoA / (140 / this.tiltSlopes[Math.abs(dragX / 66)][1]))), this.countdown, this.frame, 4);
            } else {
                drawBallFramesMirrored(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.count + (this.ammoA / (140 / this.tiltSlopes[Math.abs(dragX / 66)][1])), this.countdown, this.frame, 4);
            }
        } else if (this.fireCount == 1 && !flags[5]) {
            if (dragX <= 0) {
                drawBallFrames(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.count + ((-1) * (this.ammoA / (140 / this.tiltSlopes[Math.abs(dragX / 66)][1]))), this.countdown, this.frame, 4);
            } else {
                drawBallFrames(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.count + (this.ammoA / (140 / this.tiltSlopes[Math.abs(dragX / 66)][1])), this.countdown, this.frame, 4);
            }
        } else if (this.boardHeight < screenHeight - 22) {
            drawBallFrames(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, this.boardHeight, 4, this.frame, 4);
            this.boardHeight += 5;
        } else if (this.boardHeight < screenHeight - 16) {
            drawGroupFrames(g, 5, ((screenWidth - 140) / 2) + 70 + this.ammoA, screenHeight - 30, this.boardHeight / 3, 4);
            this.boardHeight++;
        } else if (this.countdown2 > 0) {
            this.musicTrack = 1;
            drawBallFrames(g, 2, 80, 80, 0, this.frame / 4, 4);
            this.countdown2--;
        } else {
            resetGame4();
        }
        // Past ±74 the projectile is out of the lane. flags[5] then stops the drift and the stage
        // 4 input and starts the fall sequence.
        if (this.ammoA > 74 || this.ammoA < -74) {
            flags[5] = true;
        }
    }

    /**
     * Moves every live shot ([4] == 1) up by its speed [2] each frame, drawing frame 6 when
     * flags[4] is set and 5 otherwise. A shot spawned at y 160 with speed 10 takes 16 frames to
     * reach 0.
     */
    public void paintBullets(Graphics g) {
        for (int i = 0; i < fallState.length; i++) {
            if (fallState[i][4] == 1) {
                fallState[i][3] = flags[4] ? 6 : 5;
                drawBallFrames(g, 0, fallState[i][0], fallState[i][1], fallState[i][3], frame, 4);
                // A shot at the top or with zero speed is freed. Every field except [5] is zeroed,
                // and any animOffsets row holding its 1-based id i + 1 in column 11 + i is
                // cleared. animOffsets rows therefore need at least 11 + fallState.length
                // columns.
                if (fallState[i][1] <= 0 || fallState[i][2] == 0) {
                    for (int j = 0; j < fallState[i].length; j++) {
                        if (j != 5) {
                            fallState[i][j] = 0;
                            for (int k = 0; k < animOffsets.length; k++) {
                                if (animOffsets[k][11 + i] == i + 1) {
                                    animOffsets[k][11 + i] = 0;
                                }
                            }
                        }
                    }
                } else {
                    fallState[i][1] = fallState[i][1] - fallState[i][2];
                }
            }
        }
    }

    /**
     * Swings dragX toward the side ammoA is on. The step grows as ammoA moves from 0 and is larger
     * again while dragX is still on the other side. The limit is checked before stepping, so dragX
     * can end up to 3 past ±300, which is still bucket 4.
     */
    public void paintPlank(Graphics g) {
        if (Math.abs(this.ammoA) > 50) {
            if (this.ammoA > 0) {
                if (this.dragX < 300) {
                    this.dragX += this.dragX < 0 ? 6 : 4;
                }
            } else if (this.dragX > -300) {
                this.dragX -= this.dragX > 0 ? 6 : 4;
            }
        } else if (Math.abs(this.ammoA) > 30) {
            if (this.ammoA > 0) {
                if (this.dragX < 300) {
                    this.dragX += this.dragX < 0 ? 5 : 3;
                }
            } else if (this.dragX > -300) {
                this.dragX -= this.dragX > 0 ? 5 : 3;
            }
        } else if (Math.abs(this.ammoA) > 10) {
            if (this.ammoA > 0) {
                if (this.dragX < 300) {
                    this.dragX += this.dragX < 0 ? 4 : 2;
                }
            } else if (this.dragX > -300) {
                this.dragX -= this.dragX > 0 ? 4 : 2;
            }
        } else if (Math.abs(this.ammoA) >= 0) {
            if (this.ammoA > 0) {
                if (this.dragX < 300) {
                    this.dragX++;
                }
            } else if (this.dragX > -300) {
                this.dragX--;
            }
        }
        // Negating baseY every 12 frames makes the sprite bob between +baseY and -baseY; a zero
        // baseY stays still.
        if (this.frame % 12 == 11) {
            this.baseY = -this.baseY;
        }
        if (this.dragX <= 0) {
            drawGroupFrames(g, 0, ((screenWidth - 140) / 2) + 70, (screenHeight - 25) + this.count + this.baseY, Math.abs(this.dragX / 66), 4);
        } else {
            drawGroupFramesMirrored(g, 0, ((screenWidth - 140) / 2) + 70, (screenHeight - 25) + this.count + this.baseY, Math.abs(this.dragX / 66), 4);
        }
    }

    /**
     * levelData.sprites[seq][frameIdx] is {image index, source x, source y, width, height}.
     */
    public void drawFrame(Graphics g, int x, int y, int frameIdx, int seq) {
        drawClipped(g, x, y, this.images[this.levelData.sprites[seq][frameIdx][0]], this.levelData.sprites[seq][frameIdx][1], this.levelData.sprites[seq][frameIdx][2], this.levelData.sprites[seq][frameIdx][3], this.levelData.sprites[seq][frameIdx][4]);
    }

    /**
     * Each pass repaints and waits for the paint to finish, then spins with Thread.yield, capping
     * the loop near 12.5 frames per second. Any exception prints its trace and ends the loop and
     * the thread.
     */
    public void run() {
        try {
            while (running) {
                long startTime = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                // hold each frame for at least 80 ms
                while (System.currentTimeMillis() - startTime < 80) {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawLoading(Graphics g) {
        drawOutlinedString(g, loadingText, screenWidth >> 1, screenHeight >> 1, 16711680, 16777215, 65);
        g.setColor(255, 255, 255);
        g.drawRect((screenWidth >> 1) - 65, (screenHeight >> 1) + 20, 130, 10);
        g.setColor(255, 50, 0);
        // The fill is (loadCount + 1) * 3 - 1 px wide and starts 1 px inside the outline, so
        // loadCount 42 gives 128 px against the 130 px outline.
        g.fillRect((screenWidth >> 1) - 64, (screenHeight >> 1) + 21, (this.loadCount + 1) * 3 - 1, 9);
        g.setColor(0);
    }

    /**
     * Only records the key; updateInput acts on it on its next call.
     */
    public void keyPressed(int keyCode) {
        pendingKey = keyCode;
    }

    public void keyReleased(int keyCode) {
        // On stage 110 a released key stays pending until updateInput clears it.
        if (stage != 110) {
            pendingKey = 0;
        }
    }

    public void keyRepeated(int keyCode) {
        // Only stage 103 re-arms a held key on repeat events.
        if (stage == 103) {
            pendingKey = keyCode;
        }
    }

    public void hideNotify() {
        // Losing the screen during stage 103 switches to stage 109.
        if (stage == 103) {
            stage = stagePauseMenu;
        }
    }

    /**
     * Returns null if loading throws an Exception or an Error, leaving the message in
     * errorMessage, so callers must handle null.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception e2) {
            errorMessage = "this is exc" + e2.getMessage();
            return null;
        } catch (Error e3) {
            errorMessage = "this is error" + e3.getMessage();
        }
        return img;
    }

    /**
     * Draws the clipw x cliph region at (clipx, clipy) of img at (x, y). The clip ends as the full
     * screen, so any clip the caller set before is lost.
     */
    public static void drawClipped(Graphics g, int x, int y, Image img, int clipx, int clipy, int clipw, int cliph) {
        g.setClip(x, y, clipw, cliph);
        g.drawImage(img, x - clipx, y - clipy, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Handles the pending key code according to the current stage.
    public void updateInput() {
        // Each digit key is handled together with one negative key code.
        if (pendingKey != 0) {
            // -7 in a mode pauses it by saving the mode in pausedStage. The switch below reads the
            // new stage, so case 109 also sees this same key in this call.
            if (pendingKey == keyRightSoftCode && (stage >= 1 && stage <= 4)) {
                resetPauseMenu();
                pausedStage = stage;
                stage = stagePauseMenu;
            }
            switch (stage) {
                // menuCursor runs 0–4, and 4 exits. -3/52, -4/54 and -2/56 step through 0, 1, 3,
                // 4, 2 and back to 0; -1/50 walks that cycle backwards. While firing, -1/50 and
                // -2/56 move currentIndex within 1–2 instead.
                case 0:
                    if (pendingKey == keyLeftCode || pendingKey == KEY_NUM4) {
                        if (!this.firing && !this.busy) {
                            switch (this.menuCursor) {
                                case 0:
                                    this.menuCursor = 1;
                                    break;
                                case 1:
                                    this.menuCursor = 3;
                                    break;
                                case 2:
                                    this.menuCursor = 0;
                                    break;
                                case 3:
                                    this.menuCursor = 4;
                                    break;
                                case 4:
                                    this.menuCursor = 2;
                                    break;
                            }
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyUpCode || pendingKey == KEY_NUM2) {
                        if (!this.firing) {
                            if (!this.busy) {
                                switch (this.menuCursor) {
                                    case 0:
                                        this.menuCursor = 2;
                                        break;
                                    case 1:
                                        this.menuCursor = 0;
                                        break;
                                    case 2:
                                        this.menuCursor = 4;
                                        break;
                                    case 3:
                                        this.menuCursor = 1;
                                        break;
                                    case 4:
                                        this.menuCursor = 3;
                                        break;
                                }
                            }
                        } else if (this.currentIndex > 1) {
                            this.currentIndex--;
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyRightCode || pendingKey == KEY_NUM6) {
                        if (!this.firing && !this.busy) {
                            switch (this.menuCursor) {
                                case 0:
                                    this.menuCursor = 1;
                                    break;
                                case 1:
                                    this.menuCursor = 3;
                                    break;
                                case 2:
                                    this.menuCursor = 0;
                                    break;
                                case 3:
                                    this.menuCursor = 4;
                                    break;
                                case 4:
                                    this.menuCursor = 2;
                                    break;
                            }
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyDownCode || pendingKey == KEY_NUM8) {
                        if (!this.firing) {
                            if (!this.busy) {
                                switch (this.menuCursor) {
                                    case 0:
                                        this.menuCursor = 1;
                                        break;
                                    case 1:
                                        this.menuCursor = 3;
                                        break;
                                    case 2:
                                        this.menuCursor = 0;
                                        break;
                                    case 3:
                                        this.menuCursor = 4;
                                        break;
                                    case 4:
                                        this.menuCursor = 2;
                                        break;
                                }
                            }
                        } else if (this.currentIndex < 2) {
                            this.currentIndex++;
                        }
                        pendingKey = 0;
                    }
                    // && binds tighter than ||, so -5 acts even while firing; only 53 is blocked
                    // by it. Selecting copies menuCursor into targetSpot, or exits on 4.
                    if (pendingKey == keyFireCode || pendingKey == KEY_NUM5 && !this.firing) {
                        if (!this.busy) {
                            if (this.menuCursor != 4) {
                                this.targetSpot = this.menuCursor;
                            } else {
                                MyMIDlet.exitApp();
                            }
                        }
                        pendingKey = 0;
                    }
                    // While firing, -6 or 53 confirms the choice and moves to level select.
                    if ((pendingKey == keyLeftSoftCode || pendingKey == KEY_NUM5) && this.firing) {
                        stage = 6;
                        this.currentIndex = 1;
                        pendingKey = 0;
                    }
                    // -7 while firing closes that choice again.
                    if (pendingKey == keyRightSoftCode && this.firing) {
                        this.firing = !this.firing;
                        this.currentIndex = 1;
                        pendingKey = 0;
                        break;
                    }
                    break;
                case 1:
                    // Digit keys act only once frame / 5 > 5 (frame 30 on), so an early press is
                    // ignored; negative codes act at once. This stage never clears pendingKey,
                    // so a held key moves the cursor 5 px on every update.
                    if (pendingKey == keyLeftCode || (pendingKey == KEY_NUM4 && this.frame / 5 > 5)) {
                        if (!this.ballInAir) {
                            // With ballCount 3, aimMode is always forced to 3. cursor[0] stays
                            // within 30 to screenWidth - 30 (146 on a 176 px screen).
                            this.aimMode = this.ballCount == 3 ? 3 : 0;
                        }
                        this.cursor[0] -= 5;
                        if (this.cursor[0] < 30) {
                            this.cursor[0] = 30;
                        }
                    }
                    if ((pendingKey == keyUpCode || (pendingKey == KEY_NUM2 && this.frame / 5 > 5)) && !this.ballInAir) {
                        this.aimMode = this.ballCount == 3 ? 3 : 1;
                    }
                    if (pendingKey == keyRightCode || (pendingKey == KEY_NUM6 && this.frame / 5 > 5)) {
                        if (!this.ballInAir) {
                            this.aimMode = this.ballCount == 3 ? 3 : 2;
                        }
                        this.cursor[0] += 5;
                        if (this.cursor[0] > screenWidth - 30) {
                            this.cursor[0] = screenWidth - 30;
                        }
                    }
                    // Launching is refused while a ball is in the air.
                    if ((pendingKey == keyFireCode || (pendingKey == KEY_NUM5 && this.frame / 5 > 5)) && !this.ballInAir && (this.aimMode == 0 || this.aimMode == 1 || this.aimMode == 2 || this.aimMode == 3)) {
                        this.active = false;
                        break;
                    }
                    break;
                case 2:
                    // Grid cursor. ammoA moves one 22 px cell across and baseY one 26 px cell
                    // down, within gridSizes[levelIndex] columns and rows, as long as both start
                    // on whole cells. For example, 6 columns allow ammoA 0 to 110. Each press is
                    // cleared, so it moves one cell per press.
                    if (pendingKey == keyLeftCode || (pendingKey == KEY_NUM4 && this.frame / 5 > 5)) {
                        if (this.ammoA > 0) {
                            this.ammoA -= 22;
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyRightCode || (pendingKey == KEY_NUM6 && this.frame / 5 > 5)) {
                        if (this.ammoA < (this.gridSizes[this.levelIndex][0] - 1) * 22) {
                            this.ammoA += 22;
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyUpCode || (pendingKey == KEY_NUM2 && this.frame / 5 > 5)) {
                        if (this.baseY > 0) {
                            this.baseY -= 26;
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyDownCode || (pendingKey == KEY_NUM8 && this.frame / 5 > 5)) {
                        if (this.baseY < (this.gridSizes[this.levelIndex][1] - 1) * 26) {
                            this.baseY += 26;
                        }
                        pendingKey = 0;
                    }
                    // Same precedence as in stage 0: -5 ignores firing. A cell is pressed only
                    // when bonusState is 0, flags[0] is set and cursorState[2] is -1.
                    if (pendingKey == keyFireCode || (pendingKey == KEY_NUM5 && this.frame / 5 > 5 && !this.firing)) {
                        if (this.bonusState == 0 && this.flags[0] && this.cursorState[2] == -1) {
                            handleCellPress();
                        }
                        pendingKey = 0;
                    }
                    break;
                case 3:
                    // Free cursor: 5 px vertically and 8 px across, kept within x 11 to
                    // screenWidth - 11 and y 12 to screenHeight - 7. Nothing is cleared until
                    // select, so held keys keep it moving.
                    if (pendingKey == keyUpCode || (pendingKey == KEY_NUM2 && this.frame / 5 > 5)) {
                        this.cursor[1] -= 5;
                        if (this.cursor[1] < 12) {
                            this.cursor[1] = 12;
                        }
                    }
                    if (pendingKey == keyDownCode || (pendingKey == KEY_NUM8 && this.frame / 5 > 5)) {
                        this.cursor[1] += 5;
                        if (this.cursor[1] > screenHeight - 7) {
                            this.cursor[1] = screenHeight - 7;
                        }
                    }
                    if (pendingKey == keyLeftCode || (pendingKey == KEY_NUM4 && this.frame / 5 > 5)) {
                        this.cursor[0] -= 8;
                        if (this.cursor[0] < 11) {
                            this.cursor[0] = 11;
                        }
                    }
                    if (pendingKey == keyRightCode || (pendingKey == KEY_NUM6 && this.frame / 5 > 5)) {
                        this.cursor[0] += 8;
                        if (this.cursor[0] > screenWidth - 11) {
                            this.cursor[0] = screenWidth - 11;
                        }
                    }
                    // Here both select codes wait for frame 30. The hit box is 9 x 9, placed at
                    // the cursor minus (9, 7), and is tested against 22 x 26 tiles. Only tiles
                    // whose [3] is 0 count.
                    if ((pendingKey == keyFireCode || pendingKey == KEY_NUM5) && this.frame / 5 > 5) {
                        int card = 0;
                        while (true) {
                            if (card >= this.animOffsets.length) {
                                break;
                            }
                            if (this.animOffsets[card][3] == 0) {
                                // The first pick goes into cursor[2..3] and pairFrames[0], the
                                // second into cursor[4..5] and pairFrames[1]. The second pick is
                                // not stored when it is the tile already held as the first.
                                if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.animOffsets[card][0], this.animOffsets[card][1], 22, 26) && !this.firing && !this.active) {
                                    this.cursor[2] = this.animOffsets[card][0];
                                    this.cursor[3] = this.animOffsets[card][1];
                                    this.pairFrames[0] = card;
                                    this.firing = true;
                                    if (this.checkpoints[0]) {
                                        this.checkpoints[0] = false;
                                    }
                                } else if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.animOffsets[card][0], this.animOffsets[card][1], 22, 26) && this.firing && !this.active) {
                                    this.cursor[4] = this.animOffsets[card][0];
                                    this.cursor[5] = this.animOffsets[card][1];
                                    if (this.pairFrames[0] != card) {
                                        this.pairFrames[1] = card;
                                    }
                                    this.active = true;
                                }
                                // With checkpoints[2] set, touching a tile selects it together
                                // with another tile of the same [2] whose [3] is not 2. The loop
                                // does not stop at a match, so the last such tile wins.
                                if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.animOffsets[card][0], this.animOffsets[card][1], 22, 26) && this.checkpoints[2] && this.animOffsets[card][3] == 0) {
                                    for (int twin = 0; twin < this.animOffsets.length; twin++) {
                                        if (this.animOffsets[twin][3] != 2 && twin != card && this.animOffsets[card][2] == this.animOffsets[twin][2]) {
                                            this.pairFrames[0] = card;
                                            this.pairFrames[1] = twin;
                                            this.cursor[2] = this.animOffsets[card][0];
                                            this.cursor[3] = this.animOffsets[card][1];
                                            this.cursor[4] = this.animOffsets[twin][0];
                                            this.cursor[5] = this.animOffsets[twin][1];
                                            this.firing = true;
                                            this.active = true;
                                            this.checkpoints[2] = false;
                                        }
                                    }
                                }
                            }
                            card++;
                        }
                        // Button positions are the pairs 0–1, 2–3, 4–5 and 6–7 of
                        // stageLayouts[stage][2], each with its own hit size. stageLayouts therefore needs
                        // an entry at index 3.
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.stageLayouts[stage][2][0], this.stageLayouts[stage][2][1], 16, 13)) {
                            selectPair();
                        }
                        // Works only with flags[1] set and no checkpoint active, and drops the
                        // current selection.
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.stageLayouts[stage][2][2], this.stageLayouts[stage][2][3], 15, 15) && this.flags[1] && !this.checkpoints[0] && !this.checkpoints[1] && !this.checkpoints[2]) {
                            this.checkpoints[1] = true;
                            this.firing = false;
                            this.active = false;
                        }
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.stageLayouts[stage][2][4], this.stageLayouts[stage][2][5], 12, 14)) {
                            armRemovePair();
                        }
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.stageLayouts[stage][2][6], this.stageLayouts[stage][2][7], 12, 12)) {
                            shuffleBoard();
                        }
                        pendingKey = 0;
                    }
                    break;
                case 4:
                    // ammoA moves 5 per step within about ±levelData.game4Rects[0][3] / 2 and can end up to 4
                    // past that. fireCount picks the left or right sprite. countdown is reset
                    // unless it is 4.
                    if ((pendingKey == keyLeftCode || pendingKey == KEY_NUM4) && !this.flags[5] && this.frame / 5 > 5) {
                        if (this.ammoA > (-this.levelData.game4Rects[0][3]) / 2) {
                            this.ammoA -= 5;
                        }
                        if (this.countdown != 4) {
                            this.countdown = 0;
                        }
                        this.fireCount = 0;
                    }
                    if ((pendingKey == keyRightCode || pendingKey == KEY_NUM6) && !this.flags[5] && this.frame / 5 > 5) {
                        if (this.ammoA < this.levelData.game4Rects[0][3] / 2) {
                            this.ammoA += 5;
                        }
                        if (this.countdown != 4) {
                            this.countdown = 0;
                        }
                        this.fireCount = 1;
                    }
                    if ((pendingKey == keyUpCode || pendingKey == KEY_NUM2) && !this.flags[5] && this.frame / 5 > 5) {
                        int j = 0;
                        while (true) {
                            // Only the first fallState.length - levelConfig[levelIndex][1] slots are
                            // used, and a slot needs both [4] and [5] at 0. If none is free,
                            // nothing is fired but countdown is still set.
                            if (j >= this.fallState.length - this.levelConfig[this.levelIndex][1]) {
                                break;
                            }
                            if (this.fallState[j][5] != 0 || this.fallState[j][4] != 0) {
                                j++;
                            } else {
                                this.fallState[j][0] = ((screenWidth - 140) / 2) + 70 + this.ammoA;
                                // The shot starts at the aim x (88 + ammoA on a 176 px screen) and
                                // at y 160 plus the same drop as the aim sprite, and rises 10 px
                                // per frame.
                                this.fallState[j][1] = 160 + Math.abs(this.ammoA / (140 / this.tiltSlopes[Math.abs(dragX / 66)][1]));
                                this.fallState[j][2] = 10;
                                this.fallState[j][4] = 1;
                                break;
                            }
                        }
                        if (this.countdown != 4) {
                            this.countdown = this.flags[3] ? 3 : 2;
                        }
                    }
                    break;
                case 5:
                    // Stage 5 menu: menuSelection runs 1–5, help uses currentIndex 1–3, and
                    // options use optionRow 1, 2 or 4, skipping 3 in both directions.
                    if (pendingKey == keyUpCode || pendingKey == KEY_NUM2) {
                        if (this.inOptions) {
                            if (this.optionRow == 4) {
                                this.optionRow -= 2;
                            } else {
                                this.optionRow--;
                            }
                            if (this.optionRow < 1) {
                                this.optionRow = 1;
                            }
                        } else if (this.inHelp) {
                            if (this.currentIndex > 1) {
                                this.currentIndex--;
                            }
                        } else {
                            this.menuTick = 0;
                            this.menuSelection--;
                            if (this.menuSelection < 1) {
                                this.menuSelection = 1;
                            }
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyDownCode || pendingKey == KEY_NUM8) {
                        if (this.inOptions) {
                            if (this.optionRow == 2) {
                                this.optionRow += 2;
                            } else {
                                this.optionRow++;
                            }
                            if (this.optionRow > 4) {
                                this.optionRow = 4;
                            }
                        } else if (this.inHelp) {
                            if (this.currentIndex < 3) {
                                this.currentIndex++;
                            }
                        } else {
                            this.menuTick = 0;
                            this.menuSelection++;
                            if (this.menuSelection > 5) {
                                this.menuSelection = 5;
                            }
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyLeftCode || pendingKey == KEY_NUM4) {
                        if (this.inOptions) {
                            switch (this.optionRow) {
                                case 1:
                                    this.choiceA = 6;
                                    musicEnabled = true;
                                    this.musicTrack = 3;
                                    break;
                                case 2:
                                    this.choiceB = 6;
                                    break;
                            }
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyRightCode || pendingKey == KEY_NUM6) {
                        if (this.inOptions) {
                            switch (this.optionRow) {
                                case 1:
                                    this.choiceA = 7;
                                    try {
                                        // A running track is stopped, which leaves it prefetched,
                                        // and is then deallocated. A null bgm throws into the
                                        // empty catch, so musicEnabled is still turned off.
                                        if (bgm.getState() == Player.STARTED) {
                                            bgm.stop();
                                        }
                                        if (bgm.getState() == Player.PREFETCHED) {
                                            bgm.deallocate();
                                        }
                                        currentPlayerId = -1;
                                    } catch (Exception e) {
                                    }
                                    musicEnabled = false;
                                    this.musicTrack = -1;
                                    break;
                                case 2:
                                    this.choiceB = 7;
                                    break;
                            }
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyFireCode || pendingKey == KEY_NUM5) {
                        if (this.inOptions) {
                            // Only option row 4 leaves the options.
                            if (this.optionRow == 4) {
                                this.inOptions = false;
                            }
                        } else if (this.inHelp) {
                            this.inHelp = false;
                            this.currentIndex = 1;
                        } else {
                            switch (this.menuSelection) {
                                case 1:
                                    // New game zeroes savedStages after the screen is entered.
                                    // Continue loads saved data instead.
                                    pendingKey = 0;
                                    stage = 0;
                                    loadImages();
                                    enterScreen();
                                    for (int i = 0; i < 4; i++) {
                                        savedStages[i] = 0;
                                    }
                                    break;
                                case 2:
                                    pendingKey = 0;
                                    stage = 0;
                                    loadImages();
                                    enterScreen();
                                    RecordStorage.loadData();
                                    break;
                                case 3:
                                    this.inOptions = true;
                                    this.optionRow = 1;
                                    break;
                                case 4:
                                    this.inHelp = true;
                                    break;
                                case 5:
                                    MyMIDlet.exitApp();
                                    break;
                            }
                        }
                        pendingKey = 0;
                    }
                    break;
                case 6:
                    // levelIndex runs from 0 to the mode's entry in savedStages. Up and down are
                    // not cleared, so holding a key scrolls on every update. Entering needs
                    // checkLevelPaid and goes to stage menuCursor + 1, one of 1–4.
                    if ((pendingKey == keyUpCode || pendingKey == KEY_NUM2) && this.levelIndex > 0) {
                        this.levelIndex--;
                    }
                    if ((pendingKey == keyDownCode || pendingKey == KEY_NUM8) && this.levelIndex < savedStages[this.menuCursor]) {
                        this.levelIndex++;
                    }
                    if (pendingKey == keyFireCode || pendingKey == KEY_NUM5 || pendingKey == keyLeftSoftCode) {
                        if (checkLevelPaid(this.menuCursor + 1)) {
                            stage = (byte) (this.menuCursor + 1);
                            enterScreen();
                        }
                        pendingKey = 0;
                        break;
                    }
                    break;
                case stagePauseMenu:
                    // menuSelection runs 0–4: back to the saved stage, restart through
                    // enterScreen, options, sound toggle, and stage 0. Select is ignored while
                    // options are open.
                    if (pendingKey == keyUpCode || pendingKey == KEY_NUM2) {
                        if (this.menuSelection > 0) {
                            this.menuSelection--;
                        }
                        pendingKey = 0;
                    }
                    if (pendingKey == keyDownCode || pendingKey == KEY_NUM8) {
                        if (this.menuSelection < 4) {
                            this.menuSelection++;
                        }
                        pendingKey = 0;
                    }
                    if ((pendingKey == keyFireCode || pendingKey == KEY_NUM5) && !this.inOptions) {
                        switch (this.menuSelection) {
                            case 0:
                                stage = pausedStage;
                                break;
                            case 1:
                                stage = pausedStage;
                                enterScreen();
                                break;
                            case 2:
                                this.inOptions = true;
                                break;
                            case 3:
                                // choiceA 6 means sound on and 7 means off, the same values the
                                // stage 5 options set.
                                if (this.choiceA == 6) {
                                    this.choiceA = 7;
                                    try {
                                        if (bgm.getState() == Player.STARTED) {
                                            bgm.stop();
                                        }
                                        if (bgm.getState() == Player.PREFETCHED) {
                                            bgm.deallocate();
                                        }
                                        currentPlayerId = -1;
                                    } catch (Exception e2) {
                                    }
                                    musicEnabled = false;
                                    this.musicTrack = -1;
                                    break;
                                } else if (this.choiceA == 7) {
                                    this.choiceA = 6;
                                    musicEnabled = true;
                                    this.musicTrack = 0;
                                    break;
                                }
                                break;
                            case 4:
                                this.musicTrack = 3;
                                stage = 0;
                                enterScreen();
                                break;
                        }
                        pendingKey = 0;
                    }
                    // -7 with options open goes straight back to the paused stage.
                    if (pendingKey == keyRightSoftCode && this.inOptions) {
                        stage = pausedStage;
                        pendingKey = 0;
                        break;
                    }
            }
        } else if (stage == 4) {
            this.countdown = 1;
        }
    }

    /** 绘制轮廓文本 / Draw text with a thin outline. */
    public void drawOutlinedString(Graphics graphics, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
        graphics.setFont(font);
        // The eight one-pixel offsets go down first so the fill drawn last sits on top. Drawing
        // the fill first would bury it under the outline color.
        graphics.setColor(outlineColor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }


    /**
     * Draws one animation frame of ballGroups[stage][set][group], picked by frameCounter modulo
     * the frame count. A frame is a flat list of triples (sprite index, dx, dy). Each sprite row
     * holds image index, source x, source y, width and height. Parts are centred on base plus
     * offset: baseX 50, dx 4 and width 18 give x 45.
     */
    void drawBallFrames(Graphics graphics, int spriteSetIndex, int baseX, int baseY, int groupIndex, int frameCounter, int stageIndex) {

        /* 绘制精灵组 */
        for (int i = 0; i < levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length].length / 3; i++) {

            /** 图片 / Image. */
            imageIndex = levelData.sprites[stageIndex][
                    levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][0];

            // The static imageIndex holds the image index for this part. Stages 4 and 1 swap it by
            // the state of the entry at currentIndex, and -1 there keeps the sprite's own image.
            if (stage == 4) {


                if (currentIndex != -1 && animOffsets[currentIndex][18] != 1) {
                    if (animOffsets[currentIndex][18] == 2) {

                        imageIndex = 42;
                    } else {
                        imageIndex = 43;
                    }
                }
            } else if (stage == 1) {
                if (currentIndex != -1 && fallState[currentIndex][15] != 1) {
                    imageIndex = 44;
                }
            }

            drawClipped(graphics,

                    baseX + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][3] / 2,
                    baseY + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][4] / 2,
                    images[imageIndex],
                    /** X. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][1],
                    /** Y. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][2],
                    /** 宽度 / Width. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][3],
                    /** 高度 / Height. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][4]);
        }
    }

    /**
     * Same frame layout as drawBallFrames, without the group level and with no image swap.
     */
    void drawGroupFrames(Graphics graphics, int spriteSetIndex, int baseX, int baseY, int frameCounter, int stageIndex) {
        /* 绘制精灵组 / Draw sprite group. */
        for (int i = 0; i < levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length].length / 3; i++) {

            /** 图片 / Image. */
            imageIndex = levelData.sprites[stageIndex][
                    levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][0];

            drawClipped(graphics,
                    baseX + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][3] / 2,
                    baseY + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][4] / 2,
                    images[imageIndex],
                    /** X. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][1],
                    /** Y. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][2],
                    /** 宽度 / Width. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][3],
                    /** 高度 / Height. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][4]);
        }
    }

    /**
     * Same as drawGroupFrames, drawn mirrored through drawImageRegion.
     */
    void drawGroupFramesMirrored(Graphics graphics, int spriteSetIndex, int baseX, int baseY, int frameCounter, int stageIndex) {
        /* 绘制精灵组 / Draw sprite group. */
        for (int i = 0; i < levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length].length / 3; i++) {
            /** 图片 / Image. */
            imageIndex = levelData.sprites[stageIndex][
                    levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][0];
            drawImageRegion(graphics,
                    baseX + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][3] / 2,
                    baseY + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][4] / 2,
                    images[imageIndex],
                    /** X. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][1],
                    /** Y. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][2],
                    /** 宽度 / Width. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][3],
                    /** 高度 / Height. */
                    levelData.sprites[stageIndex][levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][4]);
        }
    }

    /**
     * Mirrored counterpart of drawBallFrames, with the same stage 4 and stage 1 image swap.
     */
    void drawBallFramesMirrored(Graphics graphics, int spriteSetIndex, int baseX, int baseY, int groupIndex, int frameCounter, int stageIndex) {

        /* 绘制精灵组 */
        for (int i = 0; i < levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length].length / 3; i++) {

            /** 图片 / Image. */
            imageIndex = levelData.sprites[stageIndex][
                    levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][0];

            if (stage == 4) {
                if (currentIndex != -1 && animOffsets[currentIndex][18] != 1) {
                    if (animOffsets[currentIndex][18] == 2) {
                        imageIndex = 42;
                    } else {
                        imageIndex = 43;
                    }
                }
            } else if (stage == 1) {
                if (currentIndex != -1 && fallState[currentIndex][15] != 1) {
                    imageIndex = 44;
                }
            }
            drawImageRegion(graphics,

                    baseX + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][3] / 2,
                    baseY + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][4] / 2,
                    images[imageIndex],
                    /** X. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][1],
                    /** Y. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][2],
                    /** 宽度 / Width. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][3],
                    /** 高度 / Height. */
                    levelData.sprites[stageIndex][levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][4]);
        }
    }

    /** 水平镜像绘制图片区域 / Draw an image region mirrored horizontally. */
    public static void drawImageRegion(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        try {
            // Anchor 0 is treated as top-left. Any
            // exception, such as a region outside the image, is printed and that part is skipped,
            // so the rest of the frame still draws.
            graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, x, y, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void drawBackground1(Graphics graphics) {
        // Tiles down the screen in steps of the tile height; for example, height 220 with 20 px
        // tiles gives rows at 0 to 200. A tile height of 0 would never end the loop.
        for (int i = 0; i < screenHeight; i += levelData.game1Rects[0][4]) {
            drawClipped(graphics, stageLayouts[stage][0][0], i, images[26], levelData.game1Rects[0][1], levelData.game1Rects[0][2], levelData.game1Rects[0][3], levelData.game1Rects[0][4]);
        }

        for (int i = 0; i < screenHeight; i += levelData.game1Rects[1][4]) {
            // The same column is drawn plain at x [0][2] and mirrored at x [0][4].
            drawClipped(graphics, stageLayouts[stage][0][2], i, images[26], levelData.game1Rects[1][1], levelData.game1Rects[1][2], levelData.game1Rects[1][3], levelData.game1Rects[1][4]);
            drawImageRegion(graphics, stageLayouts[stage][0][4], i, images[26], levelData.game1Rects[1][1], levelData.game1Rects[1][2], levelData.game1Rects[1][3], levelData.game1Rects[1][4]);
        }
    }

    /** 绘制覆盖层 / Draw the overlay layer. */
    private void drawHud(Graphics graphics) {
        drawClipped(graphics, stageLayouts[stage][1][0], stageLayouts[stage][1][1], images[6], levelData.game1Rects[29][1], levelData.game1Rects[29][2], levelData.game1Rects[29][3],
                levelData.game1Rects[29][4]);
        // These two parts take cursor[2] as their source y, so their art shifts as cursor[2]
        // changes.
        drawClipped(graphics, stageLayouts[stage][1][2], stageLayouts[stage][1][3], images[6], levelData.game1Rects[30][1], cursor[2], levelData.game1Rects[30][3], levelData.game1Rects[30][4]);
        drawClipped(graphics, stageLayouts[stage][1][4], stageLayouts[stage][1][5], images[6], levelData.game1Rects[31][1], cursor[2], levelData.game1Rects[31][3], levelData.game1Rects[31][4]);

        // At -104 or lower, caseIndex becomes 2 unless it is already 1.
        if (cursor[2] <= -104 && caseIndex != 1) {
            caseIndex = 2;
        }
    }

    private void drawGoalMarkers(Graphics graphics) {
        drawClipped(graphics, stageLayouts[stage][2][0], stageLayouts[stage][2][1], images[26], levelData.game1Rects[4][1], levelData.game1Rects[4][2], levelData.game1Rects[4][3], levelData.game1Rects[4][4]);
        drawClipped(graphics, stageLayouts[stage][2][2], stageLayouts[stage][2][3], images[31], levelData.game1Rects[28][1], levelData.game1Rects[28][2], levelData.game1Rects[28][3],
                levelData.game1Rects[28][4]);
        // The level number is shown 1-based.
        drawNumber(graphics, levelIndex + 1, stageLayouts[stage][2][4], stageLayouts[stage][2][5], 34);
        drawNumber(graphics, score, scorePositions[0], scorePositions[1], 34);
    }

    private void drawStatusIcon(Graphics graphics) {
        drawClipped(graphics, stageLayouts[stage][3][0], stageLayouts[stage][3][1], images[26], levelData.game1Rects[3][1], levelData.game1Rects[3][2], levelData.game1Rects[3][3], levelData.game1Rects[3][4]);

        /* 高亮精灵 */
        if (bouncing) {
            // A second copy is drawn 27 px lower while bouncing.
            drawClipped(graphics, stageLayouts[stage][3][0], stageLayouts[stage][3][1] + 27, images[26], levelData.game1Rects[3][1], levelData.game1Rects[3][2], levelData.game1Rects[3][3], levelData.game1Rects[3][4]);
        }
    }

    private void updateItems(Graphics graphics) {
        // fallState[index][14] selects the kind, 0 to 6. The kinds use separate ifs, but no branch
        // changes [14], so at most one runs per entry.
        for (int index = 0; index < fallState.length; index++) {

            if (fallState[index][14] == 0) {
                if (collides(fallState[index][12], fallState[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // Adds to cursor[2], capped at 0. The HUD reads cursor[2] as a source y, and
                    // drawPlayer lowers it by 10 per hit.
                    cursor[2] += 50;
                    if (cursor[2] > 0) {
                        cursor[2] = 0;
                    }
                    // On contact the entry is moved 100 px down rather than removed.
                    fallState[index][13] += 100;
                } else {
                    // Each frame without contact the entry falls 5 px. The += stores the new y
                    // before it is drawn.
                    drawBallFrames(graphics, 6, fallState[index][12], fallState[index][13] += 5, fallState[index][14], frame, stage);
                }
            }
            if (fallState[index][14] == 1) {
                if (collides(fallState[index][12], fallState[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    cursor[2] += 20;
                    if (cursor[2] > 0) {
                        cursor[2] = 0;
                    }
                    fallState[index][13] += 100;
                } else {
                    /** 敌人绘制 / Enemy rendering. */
                    drawBallFrames(graphics, 6, fallState[index][12], fallState[index][13] += 5, fallState[index][14], frame, stage);
                }
            }
            if (fallState[index][14] == 2) {
                if (collides(fallState[index][12], fallState[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // Switches to three held balls with x speeds 10, 0 and -10 in aimMode 3, so
                    // animOffsets needs at least three rows.
                    active = true;
                    ballInAir = false;
                    ballCount = 3;
                    aimMode = 3;

                    animOffsets[0][2] = 10;
                    animOffsets[0][3] = 10;
                    animOffsets[1][2] = 0;
                    animOffsets[1][3] = 10;
                    animOffsets[2][2] = -10;
                    animOffsets[2][3] = 10;

                    fallState[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, fallState[index][12], fallState[index][13] += 5, fallState[index][14], frame, stage);
                }
            }
            if (fallState[index][14] == 3) {
                if (collides(fallState[index][12], fallState[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // Zeroes every enemy's [3] and sets countdown to 50, which restarts the
                    // countdown run by enemy 0.
                    for (int j = 0; j < fallState.length; j++) {
                        fallState[j][3] = 0;
                    }
                    bossState[13] = 0;
                    countdown = 50;
                    fallState[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, fallState[index][12], fallState[index][13] += 5, fallState[index][14], frame, stage);
                }
            }
            if (fallState[index][14] == 4) {
                if (collides(fallState[index][12], fallState[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    firing = true;
                    ammoA = 3;
                    fallState[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, fallState[index][12], fallState[index][13] += 5, fallState[index][14], frame, stage);
                }
            }
            if (fallState[index][14] == 5) {
                if (collides(fallState[index][12], fallState[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    boosting = true;
                    ammoB = 3;
                    fallState[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, fallState[index][12], fallState[index][13] += 5, fallState[index][14], frame, stage);
                }
            }

            if (fallState[index][14] == 6) {
                if (collides(fallState[index][12], fallState[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // active is set only when ball 0 is already below screenHeight - 15, the
                    // bounce line used while bouncing.
                    if (animOffsets[0][1] > screenHeight - 15) {
                        active = true;
                    }
                    bouncing = true;
                    baseY = 3;
                    fallState[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, fallState[index][12], fallState[index][13] += 5, fallState[index][14], frame, stage);
                }
            }

            // Only enemy 0 drives the shared countdown, and only while its [3] is 0. Starting from
            // 50, it shows countdown / 10 + 1 after the decrement: 49 to 40 show 5, and 9 down to
            // -1 show 1, because integer division truncates toward zero.
            if (fallState[index][3] == 0 && countdown >= 0 && index == 0) {

                countdown--;
                drawNumber(graphics, countdown / 10 + 1, 88, 100, 24);

            } else if (fallState[index][3] == 0 && index == 0) {

                for (int i = 0; i < fallState.length; i++) {
                    // nextInt() % 2 can be -1, so abs is needed to give every enemy 1 or 2.
                    fallState[i][3] = Math.abs(random.nextInt() % 2) + 1;
                }

                bossState[13] = 5;
                countdown = 50;
            }
        }
    }

    private void drawPlayer(Graphics graphics) {

        // Contact with any of the three positions held in bossState, or a hit still running, keeps the
        // hit state.
        if (collides(bossState[2], bossState[3], 18, 18, cursor[0], cursor[1], 24, 22)
                || collides(bossState[14], bossState[15], 18, 18, cursor[0], cursor[1], 24, 22)
                || collides(bossState[16], bossState[17], 18, 18, cursor[0], cursor[1], 24, 22)
                || hit) {

            // Damage of 10 is taken only on the first frame of a contact. cursor[3] then counts
            // frames, hit clears after 8, and the else branch resets the counter so the next
            // contact costs again.
            if (cursor[3] == 0) {
                cursor[2] -= 10;
            }

            cursor[3]++;

            if (cursor[3] >= 8) {
                hit = false;
            }

            // Drawing only on alternate frames makes the player blink while hit.
            if (blink) {
                drawBallFrames(graphics, 0, cursor[0], cursor[1], 0, 2, stage);
            }
            blink = !blink;
        } else {
            cursor[3] = 0;
            drawBallFrames(graphics, 0, cursor[0], cursor[1], 0, 0, stage);
        }


        // While ballInAir is false, an aim marker shows at an offset from the cursor. Mode 3 shows
        // all three markers only while three balls are held.
        if (!ballInAir) {

            switch (aimMode) {
                case 0:
                    drawClipped(graphics, cursor[0] - 17, screenHeight - 40, images[31], levelData.game1Rects[25][1],
                            levelData.game1Rects[25][2], levelData.game1Rects[25][3], levelData.game1Rects[25][4]);
                    break;
                case 1:
                    drawClipped(graphics, cursor[0] - 7, screenHeight - 40, images[31], levelData.game1Rects[26][1], levelData.game1Rects[26][2],
                            levelData.game1Rects[26][3], levelData.game1Rects[26][4]);
                    break;
                case 2:
                    drawClipped(graphics, cursor[0], screenHeight - 40, images[31], levelData.game1Rects[27][1], levelData.game1Rects[27][2],
                            levelData.game1Rects[27][3], levelData.game1Rects[27][4]);
                    break;
                case 3:
                    if (ballCount == 3) {

                        drawClipped(graphics, cursor[0] - 17, screenHeight - 40, images[31], levelData.game1Rects[25][1],
                                levelData.game1Rects[25][2], levelData.game1Rects[25][3], levelData.game1Rects[25][4]);
                        drawClipped(graphics, cursor[0] - 7, screenHeight - 40, images[31], levelData.game1Rects[26][1], levelData.game1Rects[26][2],
                                levelData.game1Rects[26][3], levelData.game1Rects[26][4]);
                        drawClipped(graphics, cursor[0], screenHeight - 40, images[31], levelData.game1Rects[27][1], levelData.game1Rects[27][2],
                                levelData.game1Rects[27][3], levelData.game1Rects[27][4]);
                    }
                    break;
                default:
            }
        }
    }

    /** 更新并绘制球 / Update and draw the balls. */
    private void updateBalls(Graphics graphics) {
        for (int i = 0; i < ballCount; i++) {
            // A held ball follows the cursor 3 px above it.
            if (active) {
                animOffsets[i][0] = cursor[0];
                animOffsets[i][1] = cursor[1] - 3;
            } else if (!active) {

                // y falls by dy, so a positive dy moves up. Modes 0 and 3 subtract dx, mode 2 adds
                // it and mode 1 keeps x.
                switch (aimMode) {
                    case 0:
                        animOffsets[i][0] -= animOffsets[i][2];
                        animOffsets[i][1] -= animOffsets[i][3];
                        break;
                    case 1:

                        animOffsets[i][1] -= animOffsets[i][3];

                        break;
                    case 2:
                        animOffsets[i][0] += animOffsets[i][2];
                        animOffsets[i][1] -= animOffsets[i][3];
                        break;
                    case 3:
                        animOffsets[i][0] -= animOffsets[i][2];
                        animOffsets[i][1] -= animOffsets[i][3];
                        break;
                    default:
                }

                // With width 176 the ball turns outside x 30 to 146. The sign flips on every frame
                // the ball is outside that band.
                if (animOffsets[i][0] < 30 || animOffsets[i][0] > screenWidth - 30) {
                    animOffsets[i][2] *= -1;
                }

                if (animOffsets[i][1] < 10 || animOffsets[i][1] > screenHeight + 100) {
                    animOffsets[i][3] *= -1;
                }

                // Falling more than 100 px below the screen counts as a return. Each flag is
                // cleared before its ammo is spent, so ammo 3 lasts three returns and the flag
                // drops on the fourth.
                if (animOffsets[i][1] > screenHeight + 100) {
                    if (ammoA <= 0) {
                        firing = false;
                    }
                    if (ammoB <= 0) {
                        boosting = false;
                    }
                    if (firing) {
                        ammoA--;
                    }
                    if (boosting) {
                        ammoB--;
                    }
                }

                // Each bounce off screenHeight - 15 spends one of baseY's bounces, plus ammo as on
                // a return. At 0, bouncing ends.
                if (bouncing) {

                    if (animOffsets[i][1] > screenHeight - 15) {
                        animOffsets[i][3] *= -1;
                        baseY--;
                        if (ammoA <= 0) {
                            firing = false;
                        }
                        if (ammoB <= 0) {
                            boosting = false;
                        }
                        if (firing) {
                            ammoA--;
                        }
                        if (boosting) {
                            ammoB--;
                        }
                    }
                    if (baseY <= 0) {
                        bouncing = false;
                    }
                }
            }

            // The catch box is ±13 px by ±11 px around the cursor. A catch drops three balls to
            // one and restores the default speeds.
            if (ballInAir && animOffsets[i][0] > cursor[0] - 13 && animOffsets[i][0] < cursor[0] + 13 && animOffsets[i][1] > cursor[1] - 11 && animOffsets[i][1] < cursor[1] + 11) {

                active = true;
                ballInAir = false;

                // ballCount is the loop bound, so dropping it to 1 here skips the remaining balls
                // this frame.
                if (ballCount == 3) {
                    ballCount = 1;
                }
                if (ammoA <= 0) {
                    firing = false;
                }
                if (ammoB <= 0) {
                    boosting = false;
                }

                animOffsets[0][2] = 10;
                animOffsets[0][3] = 10;
                animOffsets[1][2] = 0;
                animOffsets[1][3] = 10;
                animOffsets[2][2] = -10;
                animOffsets[2][3] = 10;
                if (firing) {
                    ammoA--;
                }
                if (boosting) {
                    ammoB--;
                }
            }
            // The held ball sits at cursor[1] - 3, inside the catch box below, so catching stays
            // off until the ball has risen more than 19 px above the cursor. Without this gate the
            // ball would be caught again on the frame it leaves.
            if ((animOffsets[i][1] + 19) < cursor[1]) {
                ballInAir = true;
            }

            // frame / 2 runs the animation at half the frame rate, and group 1 marks a firing
            // ball.
            if (!firing) {
                drawBallFrames(graphics, 1, animOffsets[i][0], animOffsets[i][1], 0, frame / 2, stage);
            } else if (firing) {
                drawBallFrames(graphics, 1, animOffsets[i][0], animOffsets[i][1], 1, frame / 2, stage);
            }

            // Any ball below the screen leaves one ball in play.
            if (animOffsets[i][1] > screenHeight) {
                ballCount = 1;
                drawRegion(graphics, animOffsets[i][0] - 7, stageLayouts[stage][3][1] - 15, images[31],
                        levelData.game1Rects[26][1], levelData.game1Rects[26][2], levelData.game1Rects[26][3], levelData.game1Rects[26][4]);
            }
        }
    }

    int currentFallingItems;

    private void updateFallers(Graphics graphics) {
        // In this level and record only drawBoss runs; fallers are neither moved nor drawn.
        if (levelIndex == 6 && roundIndex == 2) {
            return;
        }

        for (int i = 0; i < currentFallingItems; i++) {
            currentIndex = i;
            // Contact is armed only after the faller has passed y 25, and only once per spawn
            // because [5] is cleared.
            if (fallState[i][5] == 1 && fallState[i][1] > 25) {
                fallState[i][6] = 1;
                fallState[i][5] = 0;
            }

            // State 1 is a four-frame hit reaction, counted by [8] from 3 down to below 0. The
            // faller drifts up one pixel per frame. Its hit points drop only on the first frame: 5
            // with firing and boosting, 3 with boosting, 2 with firing, else 1.
            if (fallState[i][11] == 1) {
                if (fallState[i][8] >= 0) {
                    drawBallFrames(graphics, 2, fallState[i][0], fallState[i][1]--, 3, 2, stage);
                    if (boosting) {
                        drawBallFrames(graphics, 2, fallState[i][0] - 6, fallState[i][1] + 6, 5, frame / 2, stage);
                        drawBallFrames(graphics, 2, fallState[i][0] - 4, fallState[i][1] - 3, 5, frame / 2, stage);
                        drawBallFrames(graphics, 2, fallState[i][0] + 8, fallState[i][1], 5, frame / 2, stage);
                    }
                    if (fallState[i][8] == 3) {
                        if (firing && boosting) {
                            fallState[i][4] -= 5;
                        } else if (!firing && boosting) {
                            fallState[i][4] -= 3;
                        } else if (firing && !boosting) {
                            fallState[i][4] -= 2;
                        } else {
                            fallState[i][4]--;
                        }
                    }
                    fallState[i][8]--;
                } else {
                    // Restore the counter for the next hit and re-arm contact.
                    fallState[i][8] = 3;
                    fallState[i][11] = 0;
                    fallState[i][6] = 1;
                }
            } else if (fallState[i][11] == 2) {
                if (fallState[i][10] >= 0) {
                    drawBallFrames(graphics, 2, fallState[i][0], fallState[i][1], 4, 2, stage);
                    fallState[i][10]--;
                } else {
                    fallState[i][10] = 3;
                    fallState[i][11] = 0;
                    fallState[i][6] = 1;
                }
            }

            // A destroyed faller plays four explosion frames and scores 100 and calls advanceSpawn
            // once, on the first. After that it stays in the array rising 3 px per frame and is
            // never respawned.
            if (fallState[i][4] <= 0) {
                if (fallState[i][9] >= 0) {
                    drawBallFrames(graphics, 4, fallState[i][0], fallState[i][1], 0, frame, stage);
                    if (fallState[i][9] == 3) {
                        score += 100;
                        fallState[i][14] = Math.abs(random.nextInt() % 45);
                        fallState[i][12] = fallState[i][0];
                        fallState[i][13] = 0;
                        advanceSpawn();
                    }
                    fallState[i][9]--;
                } else {
                    drawBallFrames(graphics, 2, fallState[i][0], fallState[i][1] -= 3, 1, frame / 2, stage);
                }
            } else if (fallState[i][1] > stageLayouts[stage][3][1] - 10) {
                if (fallState[i][7] == 1) {
                    fallState[i][2] = -(fallState[i][0] - cursor[0]) / 5;
                    fallState[i][3] = -(fallState[i][1] - cursor[1]) / 4;
                    fallState[i][7] = 0;
                    fallState[i][6] = 1;
                }

                if (collides(fallState[i][0], fallState[i][1], 24, 28, cursor[0], cursor[1], 26, 22) && !hit) hit = true;
                drawBallFrames(graphics, 2, fallState[i][0] += fallState[i][2], fallState[i][1] += fallState[i][3], 2, 2, stage);
                // A faller more than 10 px below the screen respawns at x 30..146 and y -20,
                // falling 1..2 px per frame, with aiming re-enabled. The armed flag keeps its
                // value.
                if (fallState[i][1] > screenHeight + 10) {
                    fallState[i][0] = Math.abs(random.nextInt() % 117) + 30;
                    fallState[i][1] = -20;
                    fallState[i][2] = 0;
                    fallState[i][3] = Math.abs(random.nextInt() % 2) + 1;
                    fallState[i][7] = 1;
                }
            } else if (!collides(animOffsets[0][0], animOffsets[0][1], 20, 20, fallState[i][0], fallState[i][1], 24, 26)
                    && !collides(animOffsets[1][0], animOffsets[1][1], 20, 20, fallState[i][0], fallState[i][1], 24, 26)
                    && !collides(animOffsets[2][0], animOffsets[2][1], 20, 20, fallState[i][0], fallState[i][1], 24, 26) || fallState[i][6] != 1) {
                if (fallState[i][11] == 0) {
                    drawBallFrames(graphics, 2, fallState[i][0], fallState[i][1] += fallState[i][3], 0, frame / 2 + i, stage);
                }
            } else if (ballCount == 3) {
                if (animOffsets[0][1] >= fallState[i][1] && animOffsets[1][1] >= fallState[i][1] && animOffsets[2][1] >= fallState[i][1]) {
                    fallState[i][11] = 1;
                    fallState[i][6] = 0;
                } else {
                    fallState[i][11] = 2;
                    fallState[i][6] = 0;
                }
            } else if (ballCount == 1) {
                if (animOffsets[0][1] < fallState[i][1]) {
                    fallState[i][11] = 2;
                    fallState[i][6] = 0;
                } else {
                    fallState[i][11] = 1;
                    fallState[i][6] = 0;
                }
            }
        }
        // -1 marks that no faller is being processed.
        currentIndex = -1;
        // The level is won when every spawn slot has been used, the level is not already lost, and
        // cursor[2] is above -104. Level index 8 is handled below, where its third record
        // also needs the boss dead.
        if (fireCount == fallState.length && caseIndex != 2 && levelIndex != 8 && cursor[2] > -104) {
            caseIndex = 1;
        }
        if (levelIndex == 8) {
            if (fireCount == fallState.length && caseIndex != 2 && roundIndex != 2 && cursor[2] > -104) {
                caseIndex = 1;
            } else if (fireCount == fallState.length && caseIndex != 2 && roundIndex == 2 && bossState[4] <= 0 && cursor[2] > -104) {
                caseIndex = 1;
            }
        }
    }

    private void drawBoss(Graphics graphics) {
        if (levelIndex == 8 && roundIndex == 2 || levelIndex == 6 && roundIndex == 2) {
            // The boss enters from y -60 at 2 px per frame and reaches y 60 after 60 frames, doing
            // nothing else meanwhile.
            if (bossState[1] < 60) {
                drawBallFrames(graphics, 3, bossState[0], bossState[1] += 2, 0, frame / 2, stage);
            } else {
                // Every 20 frames it picks a direction 1..2 and, unless attack 1 or 2 is under
                // way, an attack type 0..3; only types 1 and 2 fire.
                if (frame % 20 == 0) {
                    bossState[5] = Math.abs(random.nextInt() % 2) + 1;
                    if ((bossState[7] != 1 && bossState[7] != 2) && bossState[13] != 0) {
                        bossState[7] = Math.abs(random.nextInt() % 4);
                    }
                }

                // On death it plays 26 frames of explosions, blinking through flags[2], with
                // 1000 points on the first frame. Then the level is won, except at level index 8,
                // which updateFallers decides.
                if (bossState[4] <= 0) {
                    if (bossState[10] >= 0) {
                        if (flags[2]) {
                            drawBallFrames(graphics, 3, bossState[0], bossState[1], 2, 2, stage);
                        }
                        drawBallFrames(graphics, 4, bossState[0], bossState[1] - 3, 0, frame, stage);
                        drawBallFrames(graphics, 4, bossState[0] - 6, bossState[1] - 13, 0, frame + 1, stage);
                        drawBallFrames(graphics, 4, bossState[0] - 12, bossState[1] + 16, 0, frame + 2, stage);
                        drawBallFrames(graphics, 4, bossState[0] + 10, bossState[1] - 8, 0, frame + 3, stage);
                        drawBallFrames(graphics, 4, bossState[0] + 18, bossState[1] + 10, 0, frame + 4, stage);
                        if (bossState[10] == 25) {
                            score += 1000;
                        }
                        bossState[10]--;
                        flags[2] = !flags[2];
                    } else if (fireCount == fallState.length && caseIndex != 2 && levelIndex != 8 && cursor[2] > -104) {
                        caseIndex = 1;
                    }
                } else if (bossState[7] != 1 && bossState[7] != 2 || flags[1]) {
                    if (!collides(animOffsets[0][0], animOffsets[0][1], 20, 20, bossState[0], bossState[1], 50, 60)
                            && !collides(animOffsets[1][0], animOffsets[1][1], 20, 20, bossState[0], bossState[1], 50, 60)
                            && !collides(animOffsets[2][0], animOffsets[2][1], 20, 20, bossState[0], bossState[1], 50, 60) || bossState[6] != 1) {
                        if (bossState[5] == 1 && !flags[1]) {
                            // The turn is tested before the bossState[13] px step, so x can pass
                            // 126 or 50 by one step.
                            if (bossState[0] > screenWidth - 50) {
                                bossState[5] = 2;
                            }
                            drawBallFrames(graphics, 3, bossState[0] += bossState[13], bossState[1], 0, frame / 2, stage);
                        } else if (bossState[5] == 2 && !flags[1]) {
                            if (bossState[0] < 50) {
                                bossState[5] = 1;
                            }
                            drawBallFrames(graphics, 3, bossState[0] -= bossState[13], bossState[1], 0, frame / 2, stage);
                        }
                    } else {
                        // A ball touching the boss starts its hit reaction below.
                        flags[1] = true;
                        bossState[6] = 0;
                    }
                } else if (bossState[8] >= 0) {
                    drawBallFrames(graphics, 3, bossState[0], bossState[1], 1, 2, stage);
                    if (bossState[8] == 3) {
                        if (bossState[7] == 1) {
                            flags[0] = true;
                            bossState[2] = bossState[0];
                            bossState[3] = bossState[1] + 27;
                            // An aimed shot covers a tenth of the distance each frame: from y 87
                            // toward player y 208, dy is 121/10 = 12.
                            bossState[11] = -(bossState[2] - cursor[0]) / 10;
                            bossState[12] = -(bossState[3] - cursor[1]) / 10;
                            aimedShot = true;
                        } else if (bossState[7] == 2) {
                            flags[0] = true;
                            bossState[2] = bossState[0];
                            bossState[3] = bossState[1] + 27;
                            bossState[14] = bossState[0];
                            bossState[15] = bossState[1] + 27;
                            bossState[16] = bossState[0];
                            bossState[17] = bossState[1] + 27;
                            aimedShot = false;
                        }
                    }
                    bossState[8]--;
                } else {
                    bossState[8] = 3;
                    bossState[7] = 0;
                    drawBallFrames(graphics, 3, bossState[0], bossState[1], 1, 2, stage);
                }
            }

            // Shots keep moving every frame while flags[0] is set; this method never clears
            // it.
            if (flags[0]) {
                if (aimedShot) {
                    drawBallFrames(graphics, 5, bossState[2] += bossState[11], bossState[3] += bossState[12], 0, frame / 2, stage);
                } else {
                    drawBallFrames(graphics, 5, bossState[2] += 0, bossState[3] += 8, 0, frame, stage);
                    drawBallFrames(graphics, 5, bossState[14] -= 5, bossState[15] += 8, 0, frame + 1, stage);
                    drawBallFrames(graphics, 5, bossState[16] += 5, bossState[17] += 8, 0, frame + 2, stage);
                }
            }

            // The hit reaction lasts four frames. Damage is applied on the first, using the same
            // table as for fallers, and then contact is re-armed.
            if (flags[1]) {
                if (bossState[9] >= 0) {
                    drawBallFrames(graphics, 3, bossState[0], bossState[1], 2, 2, stage);
                    drawBallFrames(graphics, 4, bossState[0] - 8, bossState[1] + 10, 0, frame, stage);
                    drawBallFrames(graphics, 4, bossState[0] + 4, bossState[1] - 6, 0, frame + 1, stage);
                    if (bossState[9] == 3) {
                        if (firing && boosting) {
                            bossState[4] -= 5;
                        } else if (!firing && boosting) {
                            bossState[4] -= 3;
                        } else if (firing && !boosting) {
                            bossState[4] -= 2;
                        } else {
                            bossState[4]--;
                        }
                    }
                    bossState[9]--;
                } else {
                    bossState[9] = 3;
                    flags[1] = false;
                    bossState[6] = 1;
                    drawBallFrames(graphics, 3, bossState[0], bossState[1], 2, 2, stage);
                }
            }
        }
    }


    /**
     * Called once per destroyed faller, and each call uses one spawn slot. When fewer than
     * waveTable[levelIndex][roundIndex][3] active fallers lie beyond the used slots, 1 to that
     * many more are activated, capped at fallState.length. That limit must be above zero or %
     * throws. With limit 3, 1 active and 0 used, 1 to 3 are added.
     */
    private void advanceSpawn() {
        if (fireCount < fallState.length) {
            if (currentFallingItems - fireCount < waveTable[levelIndex][roundIndex][3]) {
                currentFallingItems += Math.abs(random.nextInt() % waveTable[levelIndex][roundIndex][3]) + 1;
                if (currentFallingItems > fallState.length) currentFallingItems = fallState.length;
            }
            fireCount++;
        }
    }


    /**
     * Boxes are given by centre and size. The test is strict, so boxes 24 and 26 wide collide only
     * when their centres are under 25 px apart.
     */
    private boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (Math.abs(x1 - x2) < (w1 + w2) / 2 && Math.abs(y1 - y2) < (h1 + h2) / 2) return true;
        return false;
    }

    /**
     * Сброс уровня и очистка всех состояний по уровню
     */
    public void resetGame1() {
        endingTimer = 0;
        currentIndex = -1;
        musicTrack = 0;
        curtainWidth = 0;
        bonusIndex = 0;
        score = 0;
        frame = 0;
        caseIndex = 0;
        // The win and loss animations run while countdown2 goes from 24 to 0, which is 25 frames.
        countdown2 = 24;

        // Начальные позиции падающих шариков
        fallState = new int[waveTable[levelIndex][roundIndex][2]][16];
        for (int i = 0; i < fallState.length; i++) {
            fallState[i][0] = Math.abs(random.nextInt() % 117) + 30;
            fallState[i][1] = -Math.abs(random.nextInt() % 30);
            fallState[i][2] = 0;
            fallState[i][3] = Math.abs(random.nextInt() % 2) + 1;
            // The first [0] rows get 1 hit point and type 1, and the next [1] rows get 2 and type
            // 2. Later rows keep 0, which updateFallers treats as already destroyed.
            if (i < waveTable[levelIndex][roundIndex][0]) {
                fallState[i][4] = 1;
                fallState[i][15] = 1; // Первый тип
            } else if (i < waveTable[levelIndex][roundIndex][0] + waveTable[levelIndex][roundIndex][1]) {
                fallState[i][4] = 2;
                fallState[i][15] = 2; // Второй тип
            }
            fallState[i][5] = 1;
            fallState[i][6] = 0;
            fallState[i][7] = 1;
            fallState[i][8] = 3;
            fallState[i][9] = 3;
            fallState[i][10] = 3;
            fallState[i][11] = 0;
            fallState[i][12] = 0;
            fallState[i][13] = 0;
            fallState[i][14] = -1;
        }

        // Перемешиваем массив предметов
        for (int i = 0; i < fallState.length; i++) {
            int j = Math.abs(random.nextInt() % fallState.length);
            for (int k = 0; k < fallState[i].length; k++) {
                int temp = fallState[j][k];
                fallState[j][k] = fallState[i][k];
                fallState[i][k] = temp;
            }
        }

        cursor = new int[4];
        cursor[0] = 88;
        cursor[1] = screenHeight - 12;
        cursor[2] = 0;
        cursor[3] = 0;

        animOffsets = new int[3][4];
        animOffsets[0][2] = 10;
        animOffsets[0][3] = 10;
        animOffsets[1][2] = 0;
        animOffsets[1][3] = 10;
        animOffsets[2][2] = -10;
        animOffsets[2][3] = 10;

        bossState = new int[18];
        bossState[0] = 88;
        // The boss starts above the screen with 80 hit points; drawBoss brings it down to y 60.
        bossState[1] = -60;
        bossState[2] = 0;
        bossState[3] = 0;
        bossState[4] = 80;
        bossState[5] = 1;
        bossState[6] = 1;
        bossState[7] = 1;
        bossState[8] = 3;
        bossState[9] = 3;
        bossState[10] = 25;
        bossState[13] = 5;

        flags = new boolean[3];
        flags[0] = false;
        flags[1] = false;
        flags[2] = true;

        pairFrames = new int[7];
        pairFrames[0] = 100;
        pairFrames[1] = 120;
        pairFrames[2] = 100;
        pairFrames[3] = 180;
        pairFrames[4] = 0;
        pairFrames[5] = 3;
        pairFrames[6] = 8;

        fireCount = 0;
        currentFallingItems = 1;  // ← Стартуем с первого предмета
        active = true;
        ballInAir = false;
        aimMode = -1;
        ballCount = 1;

        // Сброс флагов
        firing = false;
        bouncing = false;
        boosting = false;
        hit = false;
        blink = true;
    }


    private void paintGame1(Graphics graphics) {
        if (endingActive) {
            // The ending runs 30 frames, then stage becomes 0 and enterScreen takes over.
            if (endingTimer < 30) {
                drawWinScreen(graphics);
                endingTimer++;
            } else {
                endingActive = false;
                stage = 0;
                enterScreen();
            }
        } else if (frame <= 30) {
            drawLevelIntro(graphics);
        } else {
            drawBackground1(graphics);
            drawStatusIcon(graphics);
            drawHud(graphics);

            // Заставка начала уровня
            if ((frame / 5) <= 11) {
                drawBallFrames(graphics, 8, 88, 90, 0, frame / 5, 1);
                drawStartPrompt(graphics);
            } else {
                updateBalls(graphics);
                drawPlayer(graphics);
                updateFallers(graphics);
                drawBoss(graphics);
                updateItems(graphics);
                drawGoalMarkers(graphics);

                // УРОВЕНЬ ПРОЙДЕН (победа)
                if (caseIndex == 1) {
                    if (countdown2 >= 0) {
                        musicTrack = 2;
                        drawBallFrames(graphics, 7, 88, 100, 0, frame / 2, stage);
                        countdown2--;
                    } else {
                        // Records 0..2 advance within a level, then the level index advances up to
                        // 8. Finishing the third record of level index 8 starts the ending.
                        if (levelIndex <= 8) {
                            if (roundIndex < 2) {
                                roundIndex++;
                            } else {
                                if (levelIndex == 8 && roundIndex == 2) {
                                    endingActive = true;
                                }
                                if (levelIndex < 8) {
                                    levelIndex++;
                                }
                                roundIndex = 0;
                            }
                        }
                        // stage must be 1..4 here, since savedStages has four entries.
                        savedStages[stage - 1] = (byte) levelIndex;
                        RecordStorage.saveIfHigher(0);
                        // The stage is reset only when checkLevelPaid(1) returns true.
                        if (checkLevelPaid(1)) {
                            resetGame1();  // ← Сброс для нового уровня
                        }
                    }
                }
                // УРОВЕНЬ ПРОИГРАН (поражение)
                else if (caseIndex == 2) {
                    if (countdown2 >= 0) {
                        musicTrack = 1;
                        drawBallFrames(graphics, 7, 88, 100, 1, frame / 2, stage);
                        countdown2--;
                    } else {
                        // A loss restarts the same level and record.
                        resetGame1();
                    }
                }
            }
        }
    }

    /**
     * Рисует фон игры с полом, счётом и индикаторами
     */
    private void drawBackground3(Graphics graphics) {
        // Рисуем фоновый растровый рисунок
        for (int i = 0; i < screenWidth; i += 4) {
            graphics.drawImage(background, i, 0, 0);
        }

        // Рисуем пол снизу
        graphics.setColor(9204475);
        graphics.fillRect(0, 213, screenWidth, screenHeight);

        // Рисуем фоновых шариков (анимированная текстура)
        for (int i = 0; i < 56; i += 2) {
            drawBallFrames(graphics, 9, backdrop[i], backdrop[i + 1], 0, (frame / 2) + i, 1);
        }

        // Рисуем номер уровня
        drawGroupFrames(graphics, 0, stageLayouts[stage][1][0], stageLayouts[stage][1][1], frame, stage);
        drawNumber(graphics, levelIndex + 1, stageLayouts[stage][1][2], stageLayouts[stage][1][3], 34);

        // Рисуем текущий счёт
        drawNumber(graphics, score, scorePositions[4], scorePositions[5], 34);

        // Индикаторы бонусов
        if (flags[0]) {
            drawGroupFrames(graphics, 7, stageLayouts[stage][2][0], stageLayouts[stage][2][1], frame / 4, stage);
        }
        if (flags[1]) {
            drawGroupFrames(graphics, 8, stageLayouts[stage][2][2], stageLayouts[stage][2][3], frame, stage);
        }
        if (flags[2]) {
            drawGroupFrames(graphics, 9, stageLayouts[stage][2][4], stageLayouts[stage][2][5], frame, stage);
        }

        drawGroupFrames(graphics, 1, stageLayouts[stage][3][0], stageLayouts[stage][3][1], frame, stage);
        drawClipped(graphics, stageLayouts[stage][3][2], stageLayouts[stage][3][3],
                images[36], levelData.game3Rects[2][1], levelData.game3Rects[2][2], levelData.game3Rects[2][3] - (dragX / 12), levelData.game3Rects[2][4]);
        drawClipped(graphics, stageLayouts[stage][3][4], stageLayouts[stage][3][5],
                images[36], levelData.game3Rects[3][1], levelData.game3Rects[3][2], levelData.game3Rects[3][3] - (dragX / 12), levelData.game3Rects[3][4]);

        // dragX counts only during play, and the time bar shrinks 1 px every 12 frames.
        if ((frame / 5) > 11) {
            dragX++;
        }
        // Полоса времени истекла — уровень проигран
        if ((dragX / 12) > 104 && caseIndex != 1) {
            caseIndex = 2;
        }
    }

    /**
     * Рисует шарики игрока и анимацию их разъезда
     */
    private void drawTiles(Graphics graphics) {
        // With three rows, the first half is row 0 and the second half is rows 1 and 2. Row 0 gets
        // type 1 while it overlaps a remaining row of the second half, else 0. Type 2 marks a
        // removed row, which is never drawn.
        for (int i = 0; i < animOffsets.length / 2; i++) {
            if (animOffsets[i][3] != 2) {
                animOffsets[i][3] = 0;
                for (int k = animOffsets.length / 2; k < animOffsets.length; k++) {
                    if (animOffsets[k][3] != 2 && collides(animOffsets[i][0], animOffsets[i][1], 22, 26, animOffsets[k][0], animOffsets[k][1], 22, 26)) {
                        animOffsets[i][3] = 1;
                    }
                }
            }
        }
        // Shuffle: the selection is cancelled and both halves slide apart 20 px per frame until
        // charIndex reaches 88, which takes five frames. swapLayers then runs, and the halves
        // slide back to 0, when the flags are cleared.
        if (checkpoints[1] && flags[1]) {
            firing = false;
            active = false;
            if (ballInAir) {
                charIndex += 20;
                if (charIndex >= 88) {
                    ballInAir = false;
                    swapLayers();
                }
            } else {
                charIndex -= 20;
                if (charIndex <= 0) {
                    charIndex = 0;
                    ballInAir = true;
                    checkpoints[1] = false;
                    flags[1] = false;
                }
            }
            for (int i = 0; i < animOffsets.length / 2; i++) {
                if (animOffsets[i][3] != 2) {
                    drawBallFrames(graphics, animOffsets[i][3], animOffsets[i][0] - charIndex, animOffsets[i][1],
                            animOffsets[i][2], frame, stage);
                }


            }
            for (int i = animOffsets.length / 2; i < animOffsets.length; i++) {
                if (animOffsets[i][3] != 2) {
                    drawBallFrames(graphics, animOffsets[i][3], animOffsets[i][0] + charIndex, animOffsets[i][1],
                            animOffsets[i][2], frame, stage);
                }
            }
            return;
        }
        for (int i = 0; i < animOffsets.length; i++) {
            if (animOffsets[i][3] != 2) {
                drawBallFrames(graphics, animOffsets[i][3], animOffsets[i][0], animOffsets[i][1], animOffsets[i][2], frame, stage);
            }
        }
    }

    /**
     * Рисует игрока и выбранные шарики
     */
    private void drawSelection(Graphics graphics) {

        // With two selections, equal values in [2] remove both rows (type 2) and play five
        // explosion frames, with 200 points on the first. Unequal values just clear the
        // selections.
        if (firing && active) {
            if (animOffsets[pairFrames[0]][2] == animOffsets[pairFrames[1]][2]) {
                animOffsets[pairFrames[0]][3] = 2;
                animOffsets[pairFrames[1]][3] = 2;
                if (cursor[6] >= 0) {
                    drawBallFrames(graphics, 4, animOffsets[pairFrames[0]][0], animOffsets[pairFrames[0]][1], 0, frame, stage);
                    drawBallFrames(graphics, 4, animOffsets[pairFrames[1]][0], animOffsets[pairFrames[1]][1], 0, frame, stage);
                    if (cursor[6] == 4) {
                        score += 200;
                    }
                    cursor[6]--;
                } else {
                    cursor[6] = 4;
                    firing = false;
                    active = false;
                    // Each removed item gets a roll of 0..29. A 4, 5 or 6, a 1 in 10 chance,
                    // spawns that effect at its position.
                    effects[0][2] = Math.abs(random.nextInt() % 30);
                    effects[1][2] = Math.abs(random.nextInt() % 30);
                    if (effects[0][2] == 4 || effects[0][2] == 5 || effects[0][2] == 6) {
                        effects[0][0] = animOffsets[pairFrames[0]][0];
                        effects[0][1] = animOffsets[pairFrames[0]][1];
                    }
                    if (effects[1][2] == 4 || effects[1][2] == 5 || effects[1][2] == 6) {
                        effects[1][0] = animOffsets[pairFrames[1]][0];
                        effects[1][1] = animOffsets[pairFrames[1]][1];
                    }
                    checkAllMatched();
                }
            } else {
                firing = false;
                active = false;
            }
        }

        if (firing) drawBallFrames(graphics, 2, cursor[2], cursor[3] - 2, 0, frame / 2, stage);
        if (active) drawBallFrames(graphics, 2, cursor[4], cursor[5] - 2, 0, frame / 2, stage);
        if (checkpoints[0]) {
            drawBallFrames(graphics, 2, cursor[2], cursor[3] - 2, 0, frame / 2, stage);
            drawBallFrames(graphics, 2, cursor[4], cursor[5] - 2, 0, frame / 2, stage);
        }

        // checkpoints[2] switches the player sprite.
        if (checkpoints[2]) {
            drawGroupFrames(graphics, 5, cursor[0], cursor[1], frame / 2, stage);
        } else {
            drawBallFrames(graphics, 3, cursor[0], cursor[1], 0, frame / 2, stage);
        }

    }


    /**
     * Two effect slots use codes 4, 5 and 6. The icon shows while [3] counts down and a burst
     * while [4] counts down. Then 4 sets flags[1], 5 sets flags[2] and 6 sets
     * flags[0].
     */
    private void drawEffects(Graphics graphics) {

        if (effects[0][2] == 4 || effects[0][2] == 5 || effects[0][2] == 6) {
            if (effects[0][3] >= 0) {
                drawGroupFrames(graphics, effects[0][2], effects[0][0], effects[0][1], frame, stage);
                effects[0][3]--;
            } else {
                if (effects[0][4] >= 0) {
                    drawBallFrames(graphics, 4, effects[0][0], effects[0][1], 1, frame, stage);
                    effects[0][4]--;
                } else {
                    switch (effects[0][2]) {
                        case 4:
                            flags[1] = true;
                            break;
                        case 5:
                            flags[2] = true;
                            break;
                        case 6:
                            flags[0] = true;
                            break;
                    }
                    // Code 0 ends the effect. Counters 4 and 3 give 5 icon frames and 4 burst
                    // frames next time.
                    effects[0][2] = 0;
                    effects[0][3] = 4;
                    effects[0][4] = 3;

                }
            }
        }
        if (effects[1][2] == 4 || effects[1][2] == 5 || effects[1][2] == 6) {
            if (effects[1][3] >= 0) {
                drawGroupFrames(graphics, effects[1][2], effects[1][0], effects[1][1], frame, stage);
                effects[1][3]--;
            } else {
                if (effects[1][4] >= 0) {
                    drawBallFrames(graphics, 4, effects[1][0], effects[1][1], 1, frame, stage);
                    effects[1][4]--;
                } else {
                    switch (effects[1][2]) {
                        case 4:
                            flags[1] = true;
                            break;
                        case 5:
                            flags[2] = true;
                            break;
                        case 6:
                            flags[0] = true;
                            break;
                    }
                    effects[1][2] = 0;
                    effects[1][3] = 4;
                    effects[1][4] = 3;
                }
            }
        }
    }

    /**
     * Runs only when flags[0] is set and no checkpoint is active. It writes the coordinates of two
     * open cards of one type into cursor[2..5], which needs the seven-slot cursor from resetGame3;
     * resetMap leaves only two slots.
     */
    private void selectPair() {
        if (!flags[0] || checkpoints[0] || checkpoints[1] || checkpoints[2]) {
            return;
        }
        // deactivate first slot and set checkpoint[0] to be true
        checkpoints[0] = true;
        firing = false;
        active = false;
        flags[0] = false;

        // look for two open cards of the same type
        for (int k = 0; k < animOffsets.length; k++) {
            if (animOffsets[k][3] == 0 && checkpoints[0]) {
                for (int i = 0; i < animOffsets.length; i++) {
                    if (animOffsets[i][3] == 0 && i != k) {
                        if (animOffsets[k][2] == animOffsets[i][2]) {
                            cursor[2] = animOffsets[k][0];
                            cursor[3] = animOffsets[k][1];
                            cursor[4] = animOffsets[i][0];
                            cursor[5] = animOffsets[i][1];
                            return;
                        }
                    }
                }
            }
        }
        // no pair found, give the slot back
        checkpoints[0] = false;
        flags[0] = true;

    }

    private void swapLayers() {
        for (int i = 0; i < animOffsets.length; i++) {
            // Every card not matched (state 2) is reopened.
            if (animOffsets[i][3] != 2) {
                animOffsets[i][3] = 0;
            }
        }

        // swap the first and the second half of the cards
        for (int i = 0; i < animOffsets.length / 2; i++) {
            for (int j = 0; j < animOffsets[i].length; j++) {
                int temp = animOffsets[i][j];
                animOffsets[i][j] = animOffsets[i + animOffsets.length / 2][j];
                animOffsets[i + animOffsets.length / 2][j] = temp;
            }
        }
    }

    private void armRemovePair() {
        if (!flags[2] || checkpoints[0] || checkpoints[1] || checkpoints[2]) {
            return;
        }
        checkpoints[2] = true;
        firing = false;
        active = false;

        flags[2] = false;

    }

    /**
     * Swaps the type of every unmatched card with a random unmatched card, where j may equal i.
     * The do-while always ends because card i is itself unmatched.
     */
    private void shuffleBoard() {

        for (int i = 0; i < animOffsets.length; i++) {
            if (animOffsets[i][3] != 2) {
                int j;
                do {
                    // The remainder is taken before abs, so j is in 0..length-1 even for
                    // Integer.MIN_VALUE.
                    j = Math.abs(random.nextInt() % animOffsets.length);
                } while (animOffsets[j][3] == 2);
                int type = animOffsets[i][2];
                animOffsets[i][2] = animOffsets[j][2];
                animOffsets[j][2] = type;
            }
        }
        dragX += 20;

    }

    /**
     * An empty board counts as all matched. A loss (caseIndex 2) is never turned into a win.
     */
    private void checkAllMatched() {
        // check if all cards are matched
        for (int i = 0; i < animOffsets.length; ++i) {
            if (animOffsets[i][3] != 2)
                return;
        }
        if (caseIndex != 2) {
            caseIndex = 1;
        }
    }

    private void layoutBoard() {

        int j = 0;
        //assign the type of the cards in pairs.
        animOffsets = new int[layouts[levelIndex][2][0]][4];
        for (int i = 0; i < animOffsets.length; i += 2) {
            animOffsets[i][2] = j;
            animOffsets[i + 1][2] = j;
            ++j;
            if (j >= 19) {
                j = 0;
            }
        }

        // shuffle picture
        int other;
        int type;
        for (int i = 0; i < animOffsets.length; i++) {
            // Only values are swapped, so each type keeps its count and pairs survive the shuffle.
            other = Math.abs(random.nextInt() % animOffsets.length);
            type = animOffsets[i][2];
            animOffsets[i][2] = animOffsets[other][2];
            animOffsets[other][2] = type;
        }

        // layout the coordinates of the first half of the cards
        int k = 0;
        // layouts[levelIndex][0] gives cards per row for the first half, and the counts must add
        // up to half the cards. Row start x comes from boardOrigins[0] by row length, y from
        // boardOrigins[1] by row count. Cards step 22 px across and rows 26 px down. With {3,3},
        // cards 0-2 sit at x0, x0+22, x0+44 on y0 and cards 3-5 on y0+26.
        for (int i = 0; i < layouts[levelIndex][0].length; i++) {
            for (int col = 0; col < layouts[levelIndex][0][i]; col++) {
                animOffsets[col + k][0] = boardOrigins[0][layouts[levelIndex][0][i] - 1] + col * 22;
                animOffsets[col + k][1] = boardOrigins[1][layouts[levelIndex][0].length - 1] + i * 26;
            }
            k += layouts[levelIndex][0][i];
        }

        // layout the coordinates of the second half of the cards
        k = animOffsets.length / 2;
        for (int i = 0; i < layouts[levelIndex][1].length; i++) {
            for (int col = 0; col < layouts[levelIndex][1][i]; col++) {
                animOffsets[col + k][0] = boardOrigins[2][layouts[levelIndex][1][i] - 1] + col * 22;
                animOffsets[col + k][1] = boardOrigins[3][layouts[levelIndex][1].length - 1] + i * 26;
            }
            k += layouts[levelIndex][1][i];
        }


        // set the slot status
        for (int i = 0; i < animOffsets.length; i++) {
            animOffsets[i][3] = 0;
        }
    }


    public void resetGame3() {

        // 28 (x, y) pairs, with x in 0..175 and y in 0..187.
        backdrop = new int[56];

        for (int i = 0; i < backdrop.length; i += 2) {
            backdrop[i] = Math.abs(random.nextInt() % screenWidth);
            backdrop[i + 1] = Math.abs(random.nextInt() % 188);
        }

        endingTimer = 0;
        musicTrack = 0;
        curtainWidth = 0;
        bonusIndex = 0;
        score = 0;

        frame = 0;
        // Counting down from 24 while it is at least 0 gives 25 paints of end animation.
        countdown2 = 24;

        // levelIndex and random must be set before this call.
        layoutBoard();


        cursor = new int[7];


        cursor [0] = 88;
        cursor [1] = 100;

        cursor [2] = 0;
        cursor [3] = 0;
        cursor [4] = 0;
        cursor [5] = 0;
        cursor [6] = 4;


        dragX = 0;
        firing = false;
        active = false;

        pairFrames = new int[2];
        effects = new int[2][5];
        effects[0][3] = effects[1][3] = 4;
        effects[0][4] = effects[1][4] = 3;
        flags = new boolean[3];
        checkpoints = new boolean[3];


        ballInAir = true;
        charIndex = 0;
        caseIndex = 0;
    }


    private void paintGame3(Graphics g) {

        if (endingActive) {
            // The ending runs for 50 paints, then stage returns to 0.
            if (endingTimer < 50) {
                drawWinScreen(g);
                endingTimer++;
            } else {
                endingActive = false;
                stage = 0;
                enterScreen();
            }
        } else if (frame <= 30) {
            drawLevelIntro(g);
        } else {
            drawBackground3(g);

            // Frames 31 to 59 (frame / 5 up to 11) play the opening animation.
            if (frame / 5 <= 11) {
                drawBallFrames(g, 6, 88, 100, 0, frame / 5, 3);
                drawStartPrompt(g);
            } else {

                drawTiles(g);
                drawEffects(g);
                drawSelection(g);

                // ending frame from the game, won
                if (caseIndex == 1) {
                    if (countdown2 >= 0) {
                        musicTrack = 2;
                        drawBallFrames(g, 5, 88, 100, 0, frame / 2, stage);
                        countdown2--;
                    } else {
                        // levelIndex stops at 8; finishing level 8 starts the ending.
                        if (levelIndex == 8) {
                            endingActive = true;
                        }
                        if (levelIndex < 8) {
                            levelIndex++;
                        }
                        // stage must be 1 to 4 here, because savedStages has four entries.
                        savedStages[stage - 1] = (byte) levelIndex;
                        RecordStorage.saveIfHigher(2);
                        if (checkLevelPaid(3)) {
                            resetGame3();
                        }
                    }
                    // ending frame from the game, lost
                } else if (caseIndex == 2) {
                    if (countdown2 >= 0) {
                        musicTrack = 1;
                        drawBallFrames(g, 5, 88, 100, 1, frame / 2, stage);
                        countdown2--;
                    } else {
                        resetGame3();
                    }
                }
            }
        }
    }


    // draws the page of rows selected by currentIndex, lineCount rows per page
    public void drawTextRows(Graphics g, String[] text, int x, int y, int align, int lineCount) {
        if (currentIndex == 1) {
            for (int i = 0; i < lineCount; ++i) {
                if (i < text.length) {
                    drawOutlinedString(g, text[i], x, y + 18 * i, 0xFAFAFA, 0x000000, align);
                }
            }
        } else if (currentIndex == 2) {
            for (int i = lineCount; i < 2 * lineCount; ++i) {
                if (i < text.length) {
                    drawOutlinedString(g, text[i], x, y + 18 * (i - lineCount), 0xFAFAFA, 0x000000, align);
                }
            }
        } else if (currentIndex == 3) {
            for (int i = 2 * lineCount; i < 3 * lineCount; ++i) {
                if (i < text.length) {
                    drawOutlinedString(g, text[i], x, y + 18 * (i - 2 * lineCount), 0xFAFAFA, 0x000000, align);
                }
            }
        } else if (currentIndex == 4) {
            for (int i = 3 * lineCount; i < 4 * lineCount; ++i) {
                if (i < text.length) {
                    drawOutlinedString(g, text[i], x, y + 18 * (i - 3 * lineCount), 0xFAFAFA, 0x000000, align);
                }
            }
        } else if (currentIndex == 5) {
            for (int i = 4 * lineCount; i < 5 * lineCount; ++i) {
                if (i < text.length) {
                    drawOutlinedString(g, text[i], x, y + 18 * (i - 4 * lineCount), 0xFAFAFA, 0x000000, align);
                }
            }
        }
    }

    /**
     * Digits go right to left with baseX as the right edge, each step moving left by the digit
     * width tiles[..][3]; 307 draws 7, 0, 3. number must be non-negative, since a minus sign adds
     * a pass and a negative remainder indexes below baseFrame.
     */
    public void drawNumber(Graphics g, int number, int baseX, int baseY, int baseFrame) {
        String numberStr = String.valueOf(number);
        for (int i = 0; i < numberStr.length(); i++) {
            baseX -= SpriteData.tiles[baseFrame + number % 10][3];
            drawClipped(g, baseX, baseY, images[15], SpriteData.tiles[baseFrame + number % 10][1], SpriteData.tiles[baseFrame + number % 10][2],
                    SpriteData.tiles[baseFrame + number % 10][3], SpriteData.tiles[baseFrame + number % 10][4]);
            number /= 10;
        }
    }

    // draw a clipped region of an image mirrored and rotated by 180 degrees
    public static void drawRegion(Graphics g, int destX, int destY,
                                  Image img, int clipX, int clipY, int width, int height) {
        // Exceptions are printed and dropped, so a bad region draws nothing instead of ending the
        // paint.
        try {
            g.drawRegion(img, clipX, clipY, width, height, Sprite.TRANS_MIRROR_ROT180, destX, destY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetMap() {
        // On 176 by 220 this gives offsetX 110 and offsetY -231 + 110 - 11 = -132.
        offsetX = 22 + screenWidth / 2;

        offsetY = -231 + screenHeight / 2 - 11;


        firing = false;

        // Only two slots here; code that reads cursor[2..6] needs resetGame3 first.
        cursor = new int[2];
        cursor[0] = 1;
        cursor[1] = 0;

        playerSpot = 0;
        targetSpot = -1;
        currentIndex = 1;
        levelIndex = 0;
    }


    private void paintResult(Graphics g) {
        g.setColor(0x99E1FC);
        g.fillRect(0, 0, screenWidth, anchorPositions[0][1]);
        g.setColor(0xFFFFFF);
        g.fillRect(0, anchorPositions[0][1] + 22, screenWidth, 20);
        g.setColor(0);

        drawGroupFrames(g, 14, anchorPositions[0][0], anchorPositions[0][1], frame / 3, 0);

        drawGroupFrames(g, 20, anchorPositions[6][0], anchorPositions[6][1], frame / 3, 0);
        if (stage != 6) {
            switch (menuCursor) {
                case 0:
                    drawTextRows(g, helpTexts[1], screenWidth / 2, 35, 65, 5);
                    break;
                case 1:
                    drawTextRows(g, helpTexts[2], screenWidth / 2, 35, 65, 5);
                    break;
                case 2:
                    drawTextRows(g, helpTexts[3], screenWidth / 2, 35, 65, 5);
                    break;
                case 3:
                    drawTextRows(g, helpTexts[4], screenWidth / 2, 35, 65, 5);
                    break;
            }
        }
        if (stage == 6) {

            drawGroupFrames(g, 19, anchorPositions[1][0], anchorPositions[1][1], frame / 3, 0);
            // Fills the column with 7 px strips down to 32 px above the bottom.
            for (int i = 0; i < (screenHeight - anchorPositions[2][1] - 32) / 7; i++)
                drawGroupFrames(g, 15, anchorPositions[2][0], anchorPositions[2][1] + i * 7, frame / 3, 0);
            drawGroupFrames(g, 16, anchorPositions[3][0], anchorPositions[3][1], frame / 3, 0);

            // highlight the selected level
            g.setColor(0, 100, 255);
            // The 83 by 14 bar spans 7 px above and below the levelIndex row, with rows 16 px
            // apart.
            g.fillRect(anchorPositions[8][0] - 34, anchorPositions[8][1] + levelIndex * 16 - 7, 83, 14);
            g.setColor(0,0,0);
            for (int i = 0; i < 9; i++) {
                // Levels up to the one saved for menuCursor (0..3) use frame 2i + 1, later ones
                // 2i; level 3 shows frame 7 when reached and 6 otherwise.
                if (i <= savedStages[menuCursor]) {
                    drawBallFrames(g, 5, anchorPositions[8][0], anchorPositions[8][1] + i * 16, 0, 1, 0);
                    drawBallFrames(g, 6, anchorPositions[8][0] + 25, anchorPositions[8][1] + i * 16, 0, (i << 1) + 1, 0);
                } else {
                    drawBallFrames(g, 5, anchorPositions[8][0], anchorPositions[8][1] + i * 16, 0, 0, 0);
                    drawBallFrames(g, 6, anchorPositions[8][0] + 25, anchorPositions[8][1] + i * 16, 0, i << 1, 0);

                }
            }
        } else {
            drawGroupFrames(g, 17, anchorPositions[4][0], 10, frame / 3, 0);

            drawOutlinedString(g, bannerText, screenWidth / 2, 131, 0xFFFFFF, 0xF34DFA, 65);

            drawGroupFrames(g, 21, anchorPositions[7][0], anchorPositions[7][1], frame / 3, 0);
            drawGroupFrames(g, 18, anchorPositions[5][0], anchorPositions[5][1], frame / 3, 0);
        }
    }


    public void advanceRoute() {

        // nothing to walk when there is no target or it is already reached
        if (targetSpot == -1 || playerSpot < 0 || targetSpot + 1 == playerSpot) {
            if (targetSpot + 1 == playerSpot && targetSpot != -1) {
                firing = true;
                targetSpot = -1;
            }

            return;
        }

        busy = true;

        // move one step along the path towards the target
        if (pathStep < pathTable[playerSpot][targetSpot].length) {
            currentStep = pathTable[playerSpot][targetSpot][pathStep];
            // walkFrame counts calls and is passed as the animation frame when the player is
            // drawn; reaching the end of the path sets it back to 3.
            walkFrame++;
            switch (currentStep) {
                case 1:
                    if (stepFrame < 2) {
                        offsetX -= 11;
                        offsetY = (stepFrame == 1) ? offsetY + 5 : offsetY + 6;
                        stepFrame++;
                    } else {
                        pathStep++;
                        stepFrame = 0;
                    }
                    //the facing picture
                    facing = 1;
                    break;

                case 2:
                    if (stepFrame < 2) {
                        offsetX += 11;
                        offsetY = (stepFrame == 1) ? offsetY - 5 : offsetY - 6;
                        stepFrame++;
                    } else {
                        pathStep++;
                        stepFrame = 0;
                    }
                    facing = 2;
                    break;

                case 3:
                    if (stepFrame < 2) {
                        offsetX += 11;
                        offsetY = (stepFrame == 1) ? offsetY + 5 : offsetY + 6;
                        stepFrame++;
                    } else {
                        pathStep++;
                        stepFrame = 0;
                    }
                    facing = 0;
                    break;

                case 4:
                    if (stepFrame < 2) {
                        offsetX -= 11;
                        offsetY = (stepFrame == 1) ? offsetY - 5 : offsetY - 6;
                        stepFrame++;
                    } else {
                        pathStep++;
                        stepFrame = 0;
                    }
                    facing = 3;
                    break;

                default:
                    break;
            }
        } else {
            // reached the end of the path
            pathStep = 0;
            playerSpot = targetSpot + 1;
            targetSpot = -1;
            walkFrame = 3;
            busy = false;
            firing = true;

        }
    }

    public void paintIcons(Graphics g) {
        for (int i = 0; i < 4; ++i) {
            drawBallFrames(g, 4, iconPositions[i][0], iconPositions[i][1],
                    0, i, 0);
        }

        drawBallFrames(g, 4, iconPositions[4][0], iconPositions[4][1], 1, animFrame, 0);
        // animFrame climbs to 2 and stays there, and the menuCursor overlay appears only then;
        // nothing here resets it.
        if (animFrame < 2) {
            ++animFrame;
        } else {
            drawBallFrames(g, 4, iconPositions[4][0], iconPositions[4][1], 2, menuCursor, 0);
        }
        drawBallFrames(g, 4, iconPositions[menuCursor][0] + 12, iconPositions[menuCursor][1] + 9, 3, frame, 0);
    }

    public void paintBoard(Graphics g, int width, int height) {
        if (!firing) {
            computeCursorRow();
            computeCursorCol();


            if (levelData.spriteIds != null) {
                // Columns run from the last down to 1, so column 0 is never drawn. Lower l gives a
                // larger screen y, so nearer tiles are painted over farther ones.
                for (int l = levelData.grid[0].length - 1; l > 0; --l) {
                    for (int k = 0; k < levelData.grid.length; ++k) {
                        // only draw the tiles around the player
                        if (23 - l > cursorRow - 1 - 8 - 1 && 23 - l < cursorRow - 1 + 7 + 1
                                && k > cursorCol - 8 - 1 && k < cursorCol + 7 + 1
                                && k < cursorCol + 7 - (cursorRow - 1 + 2 - (23 - l)) + 2
                                && k > cursorCol - 8 + (23 - l - (cursorRow - 1 - 3)) - 2) {
                            // The low byte is a 1-based tile id, where 0 means empty. Its sprite
                            // record sits at spriteIds[2 * (id - 1)], and records longer than five
                            // entries are skipped.
                            int id = levelData.grid[k][l] & 0xFF;
                            if (id > 0 && levelData.spriteData[levelData.spriteIds[2 * (id - 1)]].length <= 5)
                                drawClipped(g, (l - levelData.grid[0].length + 1) * width + k * width + offsetX, k * height - (l - levelData.grid[0].length + 1) * height + offsetY,
                                        images[levelData.spriteData[levelData.spriteIds[2 * (id - 1)]][0]],
                                        levelData.spriteData[levelData.spriteIds[2 * (id - 1)]][1],
                                        levelData.spriteData[levelData.spriteIds[2 * (id - 1)]][2],
                                        levelData.spriteData[levelData.spriteIds[2 * (id - 1)]][3],
                                        levelData.spriteData[levelData.spriteIds[2 * (id - 1)]][4]);
                            if (levelData.attachments != null) {
                                // The second byte is a 1-based attachment group; its first list
                                // holds triples of sprite, dx and dy.
                                id = levelData.grid[k][l] >> 8 & 0xFF;
                                if (id > 0)
                                    for (int m = 0; m < levelData.attachments[id - 1][0].length / 3; ++m) {
                                        // The sprite is centred on the tile point shifted by
                                        // width, height, dx and dy, which is why half its width
                                        // and height are subtracted.
                                        if (levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]].length <= 5)
                                            drawClipped(g, (l - levelData.grid[0].length + 1) * width + k * width + offsetX + width +
                                                            levelData.attachments[id - 1][0][1 + 3 * m] -

                                                            levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]][3] / 2,

                                                    k * height - (l - levelData.grid[0].length + 1) * height + offsetY + height +
                                                            levelData.attachments[id - 1][0][2 + 3 * m] -

                                                            levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]][4] / 2,

                                                    images[levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]][0]],

                                                    levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]][1],
                                                    levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]][2],
                                                    levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]][3],
                                                    levelData.spriteData[levelData.attachments[id - 1][0][0 + 3 * m]][4]);

                                    }
                            }
                        }
                        // The player is drawn at screen centre inside the tile loop, so tiles
                        // painted after its cell cover it.
                        if (23 - cursorRow == l && cursorCol == k) {
                            drawBallFrames(g, facing, screenWidth >> 1, screenHeight >> 1, 0, walkFrame, 0);
                        }
                    }

                }

            }
            // advanceRoute runs once per paint, so walking speed follows the paint rate.
            advanceRoute();
            paintIcons(g);

        } else paintResult(g);
    }

    public int computeCursorRow() {
        // With the values from resetMap (offsetX 110, offsetY -132, width 176): (110 - 88 +
        // 22) / 22 = 2, times 11 is 22; 22 - (-132 - 88 - 31) = 273; 273 / 21 = 13. Java integer
        // division truncates toward zero, so a negative sum rounds up, not down. The offsetY term
        // is shifted by screenWidth, not screenHeight.
        return cursorRow = ((offsetX - screenWidth / 2 + 22) / 22 * 11 - (offsetY - screenWidth / 2 - 31)) / 21;
    }

    public int computeCursorCol() {
        // The same start gives (22 + 238) / 21 = 12, minus 2, so cursorCol is 10. This must stay
        // consistent with computeCursorRow, because paintBoard finds the player tile from both.
        return cursorCol = ((offsetX - screenWidth / 2 + 22) / 22 * 11 -


                (

                        offsetY - screenWidth / 2 - 18)) / 21 -

                (offsetX - screenWidth / 2 + 22) / 22;
    }


    private void resetPauseMenu() {
        menuSelection = 0;
        inOptions = false;
        inHelp = false;
    }

    private void paintPauseMenu(Graphics g) {

        if (!inOptions) {
            drawBallFrames(g, 0, screenWidth / 2, screenHeight / 2 - 50, 0, 0, 6);

            for (int i = 0; i < 7; i++)
                drawBallFrames(g, 0, screenWidth / 2, screenHeight / 2 - 50 + 19 + i * 13, 0, 1, 6);

            // cursor
            drawBallFrames(g, 0, screenWidth / 2, screenHeight / 2 - 50 + 23 + menuSelection * 17, 1, 0, 6);

            drawBallFrames(g, 0, screenWidth / 2, screenHeight / 2 - 50 + 19 + 78 + 6, 0, 2, 6);

            for (int i = 0; i < 5; i++) {
                if (menuSelection != i) {
                    if (i == 3) {
                        drawBallFrames(g, 1, screenWidth / 2 - 14, screenHeight / 2 - 50 + 23 + i * 17, i, 0, 6);
                        // choiceA must be at least 1, since choiceA - 1 is the frame.
                        drawBallFrames(g, 1, screenWidth / 2 + 21, screenHeight / 2 - 50 + 23 + i * 17, choiceA - 1, 0, 6);
                    } else
                        drawBallFrames(g, 1, screenWidth / 2, screenHeight / 2 - 50 + 23 + i * 17, i, 0, 6);
                } else {
                    if (i == 3) {
                        drawBallFrames(g, 1, screenWidth / 2 - 14, screenHeight / 2 - 50 + 23 + i * 17, i, 1, 6);
                        drawBallFrames(g, 1, screenWidth / 2 + 21, screenHeight / 2 - 50 + 23 + i * 17, choiceA - 1, 1, 6);
                    } else
                        drawBallFrames(g, 1, screenWidth / 2, screenHeight / 2 - 50 + 23 + i * 17, i, 1, 6);
                }
            }
        } else {
            drawBallFrames(g, 2, screenWidth / 2, screenHeight / 2 - 86, 0, frame >> 1, 6);
            for (int i = 0; i < 18; i++)
                drawBallFrames(g, 2, screenWidth / 2, screenHeight / 2 - 85 + 19 + i * 7, 1, 0, 6);
            drawBallFrames(g, 2, screenWidth / 2, screenHeight / 2 - 85 + 19 + 119 + 6, 2, 0, 6);

            switch (menuCursor) {
                case 0:
                    drawBallFrames(g, 6, 28, 52, 0, 0, 1);
                    drawBallFrames(g, 6, 48, 52, 1, 0, 1);
                    drawOutlinedString(g, descriptions[menuCursor][0], 63, 46, 0x101010, 0xFFFFFF, 0);
                    for (int i = 2; i < 7; i++) {
                        drawBallFrames(g, 6, 28, 45 + (i - 1) * 20 + 7, i, 0, 1);
                        drawOutlinedString(g, descriptions[menuCursor][i], 43, 39 + (i - 1) * 20 + 7, 0x101010, 0xFFFFFF, 0);
                    }
                    break;
                case 1:
                    for (int i = 23; i < 28; i++) {
                        drawGroupFrames(g, i, 30, 50 + (i - 23) * 22 + 8, 0, 2);
                        drawOutlinedString(g, descriptions[menuCursor][i - 23], 45, 43 + (i - 23) * 22 + 8, 0x101010, 0xFFFFFF, 0);
                    }
                    break;
                case 2:
                    for (int i = 7; i < 10; i++) {
                        drawGroupFrames(g, i, 30, 50 + (i - 7) * 22 + 10, 0, 3);
                        drawOutlinedString(g, descriptions[menuCursor][i - 7], 45, 43 + (i - 7) * 22 + 10, 0x101010, 0xFFFFFF, 0);
                    }
                    drawClipped(g, 24, 122, images[33], 82, 9, 12, 13);
                    drawOutlinedString(g, descriptions[menuCursor][3], 45, 121, 0x101010, 0xFFFFFF, 0);
                    break;
                case 3:
                    for (int i = 7; i < 12; i++) {
                        drawGroupFrames(g, i, 30, 50 + (i - 7) * 22 + 8, 0, 4);
                        drawOutlinedString(g, descriptions[menuCursor][i - 7], 45, 43 + (i - 7) * 22 + 8, 0x101010, 0xFFFFFF, 0);
                    }
                    break;
            }
        }
    }

    private void drawMenuBackground(Graphics g) {
        drawClipped(g, 0, 0, images[4], SpriteData.spriteRects[1][1], SpriteData.spriteRects[1][2], SpriteData.spriteRects[1][3], SpriteData.spriteRects[1][4]);


        // stage indexes stageLayouts and must be a valid row there.
        drawGroupFrames(g, 11, stageLayouts[stage][0][0], stageLayouts[stage][0][1], frame / 2, stage);
        drawGroupFrames(g, 10, stageLayouts[stage][0][2], stageLayouts[stage][0][3], frame / 2, stage);
        drawGroupFrames(g, 12, stageLayouts[stage][0][4], stageLayouts[stage][0][5], frame / 2, stage);
        drawGroupFrames(g, 13, stageLayouts[stage][1][0], stageLayouts[stage][1][1], frame / 2, stage);

        drawBallFrames(g, 3, stageLayouts[stage][2][0], stageLayouts[stage][2][1], 0, frame, stage);


        g.setColor(0xA6FF53);


        // The part past the screen edge is clipped, leaving a bottom strip of 16 px.
        g.fillRect(0, screenHeight - 16, screenWidth, screenHeight);

        g.drawImage(images[9], screenWidth / 2, screenHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
    }

	private void drawMenu(Graphics g) {
		switch (menuSelection) {
		case 1:
			if (menuTick < 4) {
				drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][1], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][1], 0, 3, stage);
			drawBallFrames(g, 5, stageLayouts[stage][3][0] + 32, stageLayouts[stage][3][1], 9, frame, stage);
			break;
		case 2:
			if (menuTick < 4) {
				drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][2], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][2], 0, 3, stage);
			drawBallFrames(g, 5, stageLayouts[stage][3][0] + 32, stageLayouts[stage][3][2], 0, frame, stage);
			break;
		case 3:
			if (menuTick < 4) {
				drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][3], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][3], 0, 3, stage);
			drawBallFrames(g, 5, stageLayouts[stage][3][0] + 32, stageLayouts[stage][3][3], 1, frame, stage);
			break;
		case 4:
			if (menuTick < 4) {
				drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][4], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][4], 0, 3, stage);
			drawBallFrames(g, 5, stageLayouts[stage][3][0] + 32, stageLayouts[stage][3][4], 2, frame, stage);
			break;
		case 5:
			if (menuTick < 4) {
				drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][5], 0, menuTick, stage);
				break;
			}
			drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][5], 0, 3, stage);
			drawBallFrames(g, 5, stageLayouts[stage][3][0] + 32, stageLayouts[stage][3][5], 3, frame, stage);
		}

		for (int i = 1; i <= 5; i++) {
			if (i != menuSelection) {
				drawBallFrames(g, 4, stageLayouts[stage][3][0], stageLayouts[stage][3][i], 0, 0, stage);
			}
		}
		menuTick++;
	}

	private void drawHelp(Graphics g) {
		g.setColor(10084860);
		g.fillRect(0, 0, screenWidth, screenHeight - 20);
		g.setColor(16777215);
		g.fillRect(0, screenHeight - 20, screenWidth, screenHeight);
		g.setColor(0);
		drawClipped(g, 0, screenHeight - 20 - SpriteData.spriteRects[0][4],
				images[5], SpriteData.spriteRects[0][1],
				SpriteData.spriteRects[0][2], SpriteData.spriteRects[0][3],
				SpriteData.spriteRects[0][4]);
		drawGroupFrames(g, 3, stageLayouts[stage][4][0], 10, frame, stage);

		drawOutlinedString(g, this.bannerText, screenWidth / 2, 131,
				16777215, 15945210, 65);
		drawTextRows(g, this.helpTexts[0], screenWidth / 2, 35, 65, 5);
		drawBallFrames(g, 0, stageLayouts[stage][2][2], stageLayouts[stage][2][3], 0, frame / 2,
				stage);
	}

	private void drawOptions(Graphics g) {
		g.setColor(10084860);
		g.fillRect(0, 0, screenWidth, screenHeight - 20);
		g.setColor(16777215);
		g.fillRect(0, screenHeight - 20, screenWidth, screenHeight);
		g.setColor(0);

		drawClipped(g, 0, screenHeight - 20 - SpriteData.spriteRects[0][4], images[5],
				SpriteData.spriteRects[0][1], SpriteData.spriteRects[0][2], SpriteData.spriteRects[0][3], SpriteData.spriteRects[0][4]);

		drawGroupFrames(g, 6, stageLayouts[stage][5][0], stageLayouts[stage][5][1], frame / 2,
				stage);
		for (int len = 0; len < 9; len++) {
			drawGroupFrames(g, 7, stageLayouts[stage][5][0], stageLayouts[stage][5][2] + len * 13, frame,
					stage);
		}
		drawGroupFrames(g, 8, stageLayouts[stage][5][0], stageLayouts[stage][5][3], frame, stage);
		drawBallFrames(g, 1, stageLayouts[stage][5][0], stageLayouts[stage][5][4], 1, 0, stage);

		switch (optionRow) {
		case 1:
			drawGroupFrames(g, 9, stageLayouts[stage][6][0], stageLayouts[stage][6][1], frame, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][5], stageLayouts[stage][6][1], 4, 1, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][6], stageLayouts[stage][6][1], choiceA, 1, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][5], stageLayouts[stage][6][2], 5, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][6], stageLayouts[stage][6][2], choiceB, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][0], stageLayouts[stage][6][4], 9, 0, stage);
			break;
		case 2:
			drawGroupFrames(g, 9, stageLayouts[stage][6][0], stageLayouts[stage][6][2], frame, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][5], stageLayouts[stage][6][1], 4, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][6], stageLayouts[stage][6][1], choiceA, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][5], stageLayouts[stage][6][2], 5, 1, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][6], stageLayouts[stage][6][2], choiceB, 1, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][0], stageLayouts[stage][6][4], 9, 0, stage);
			break;
		case 4:
			drawGroupFrames(g, 9, stageLayouts[stage][6][0], stageLayouts[stage][6][4], frame, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][5], stageLayouts[stage][6][1], 4, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][6], stageLayouts[stage][6][1], choiceA, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][5], stageLayouts[stage][6][2], 5, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][6], stageLayouts[stage][6][2], choiceB, 0, stage);
			drawBallFrames(g, 1, stageLayouts[stage][6][0], stageLayouts[stage][6][4], 9, 1, stage);
		}
	}

	public void resetMainMenu() {
		musicTrack = 3;
		frame = 0;
		menuSelection = 1;
		menuTick = 0;
		inOptions = false;
		inHelp = false;
		optionRow = 1;
		choiceA = 6;
		choiceB = 7;
		currentIndex = 1;
	}

	private void paintMainMenu(Graphics g) {
		if (this.inOptions) {
			drawOptions(g);
		} else if (this.inHelp) {
			drawHelp(g);
		} else {
			drawMenuBackground(g);
			drawMenu(g);
		}
	}

	public void drawLevelIntro(Graphics g) {
		g.setColor(0);

		// Curtain of vertical bars that widen each frame
		for (int i = 0; i < 10; ++i) {
			g.fillRect(i * screenWidth / 9, 0, curtainWidth, screenHeight);
		}

		if (curtainWidth < screenWidth / 9) {
			curtainWidth += 2;
		}

		if (curtainWidth > screenWidth / 9) {
			if (stage == 1) {
				drawOutlinedString(g, "\u7b2c" + (levelIndex + 1)
						+ "-" + (roundIndex + 1) + "\u5173",
						screenWidth / 2, screenHeight / 2,
						15615282, 16777215, 65);
			} else {
				drawOutlinedString(g, "\u7b2c" + (levelIndex + 1)
						+ "\u5173", screenWidth / 2, screenHeight / 2,
						15615282, 16777215, 65);
			}
		}

	}

	public void drawStartPrompt(Graphics g) {
		if (curtainWidth >= 0) {
			g.setColor(0);

			for (int i = 0; i < 10; ++i) {
				g.fillRect(i * screenWidth / 9, 0, curtainWidth, screenHeight);
			}

			curtainWidth -= 2;
		}

	}

	private void playMusic(int id) {
		if (currentPlayerId == id) {
			return;
		}
		if (musicEnabled) {
			try {
				if (currentPlayerId != -1) {
					if (bgm.getState() == Player.STARTED) {
						bgm.stop();
					}

					if (bgm.getState() == Player.PREFETCHED) {
						bgm.deallocate();
					}
				}

				if (bgm != null) {
					bgm.close();
				}

				switch (id) {
				case 0: // Background
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/Background.mid"),
							"audio/midi");
					break;
				case 1: // GameOver
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/GameOver.mid"),
							"audio/midi");
					break;
				case 2: // Pass
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/Pass.mid"),
							"audio/midi");
					break;
				case 3: // Start
					bgm = Manager.createPlayer(
							this.getClass().getResourceAsStream(
									"/music/Start.mid"),
							"audio/midi");
					break;
				default:
					break;
				}
				bgm.realize();
				bgm.prefetch();
				if (id != 2 && id != 3) { // others - loop forever
					bgm.setLoopCount(-1);
				} else { // Pass and Start - play once
					bgm.setLoopCount(1);
				}
				bgm.start();
				currentPlayerId = id;
			} catch (Exception e) {
				e.printStackTrace();
				currentPlayerId = -1;
			}
		}
	}

	static void loadImage(int imageId, int palette) {
		try {
			InputStream inputStream = GameCanvas.class
					.getResourceAsStream(imagePaths[imageId - 42]);
			byte[] buffer = new byte[imageSizes[imageId - 42]];
			for (int i = 0; i < buffer.length; i++) {
				try {
					buffer[i] = (byte) inputStream.read();
				} catch (IOException e1) {
				}
			}
			inputStream.close();
			InputStream actStream = GameCanvas.class
					.getResourceAsStream(imagePaths[imageId - 42].substring(0,
							imagePaths[imageId - 42].length() - 3) + "act");
			int paletteOffset = actStream.read() << 8 | actStream.read();
			int palLen = actStream.read() * 3;
			actStream.skip(palette * palLen);
			// replace pal
			for (int i = 0; i < palLen; i++) {
				buffer[paletteOffset + i] = ((byte) actStream.read());
			}
			actStream.close();
			images[imageId] = Image.createImage(buffer, 0, buffer.length);
		} catch (Exception e1) {
			System.out.println("exec 1" + e1.getMessage());
		}

	}

	public void drawWinScreen(Graphics g) {
		g.setColor(10084860);
		g.fillRect(0, 0, screenWidth, screenHeight - 20);
		g.setColor(16777215);
		g.fillRect(0, screenHeight - 20, screenWidth, screenHeight);
		g.setColor(0);
		drawGroupFrames(g, 14, anchorPositions[0][0], anchorPositions[0][1], frame / 3, 0);
		drawOutlinedString(g, "\u606d\u559c\u901a\u5173", screenWidth / 2, screenHeight / 2 - 45, 15615282, 16777215, 65);
		drawGroupFrames(g, 18, anchorPositions[5][0], anchorPositions[5][1] - 10, frame / 3, 0);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand || command == this.cmdHelp) {
			if (this.smsState == 0 || this.smsState == -1) {
				if (this.smsState == 0) {
					this.smsState = -1;
					this.updateSmsForm();
				} else if (this.smsState == -1) {
					this.smsState = 0;
					this.updateSmsForm();
				}
				return;
			}
		}

		if (command == this.cmdBack || command == this.cmdMenu) {
			if (this.smsState == 0 || this.smsState == -1) {
				if (this.smsState == 0) {
					this.smsState = 1;
					this.updateSmsForm();
				} else if (this.smsState == -1) {
					this.lastKey = -1;
					this.musicTrack = 3;
					stage = 0;
					enterScreen();
					MyMIDlet.display.setCurrent(this);
				}
				return;
			}
		}

		if (command == this.cmdExit && this.smsState == 2) {
			stage = (byte) (this.lastKey / 2 + 1); // +1 because level starts from 1
			this.enterScreen();
			this.lastKey = -1;
			MyMIDlet.display.setCurrent(this);
		} else {
			if (command == this.cmdExit && this.smsState == -2) {
				this.smsState = 0;
				this.updateSmsForm();
			}

		}
	}

	private boolean checkLevelPaid(int levelIndex) {
		loadSaveData(4); // RecordStoreNames: paydata

		if ((saveBuffer[(levelIndex - 1) * 2] == 0)
				&& (this.levelIndex >= 0)) {
			lastKey = (byte) ((levelIndex - 1) * 2);
			this.smsState = 0;
			this.updateSmsForm();
			MyMIDlet.display.setCurrent(this.infoForm);

			return false;
		}

		return true;
	}

	public boolean sendSms() {
		String code = "YOUR_PRODUCT_CODE";
		String receiverAddr = "5550100";
		byte isSucc = 0;
		MessageConnection messageConnection = null;
		TextMessage textMessage;
		try {
			String destinationAddr = "sms://" + receiverAddr;
			messageConnection = (MessageConnection) Connector
					.open(destinationAddr);
			textMessage = (TextMessage) messageConnection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setAddress(destinationAddr);

			textMessage.setPayloadText(code);
			messageConnection.send(textMessage);
		} catch (Throwable e) {
			this.smsState = 0;
			this.updateSmsForm();
			return false;
		}

		if (messageConnection != null) {
			try {
				messageConnection.close();
			} catch (Exception e) {
				return false;
			}

			isSucc = 1;

			this.smsState = 2;
			this.saveBuffer[this.lastKey] = 8;
			writeSaveData(4);
			this.updateSmsForm();

			return isSucc == 0;
		} else {
			this.smsState = -2;
			this.updateSmsForm();

			return false;
		}
	}

	public void updateSmsForm() {
		if (this.infoForm == null) {
			this.infoForm = new Form("SMS");
		}

		if (this.cmdBack == null) {
			this.cmdBack = new Command("发送", 4, 1);
		}

		if (this.backCommand == null) {
			this.backCommand = new Command("返回", 2, 1);
		}

		if (this.cmdMenu == null) {
			this.cmdMenu = new Command("是", 4, 1);
		}

		if (this.cmdHelp == null) {
			this.cmdHelp = new Command("否", 2, 1);
		}

		if (this.cmdExit == null) {
			this.cmdExit = new Command("确认", 3, 1);
		}

		switch (this.smsState) {
		case -2:
			// Error
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdExit);
			this.infoForm.setCommandListener(this);
			this.infoForm.append("发送失败请稍候再试!任意键返回发送界面");
			break;
		case -1:
			// Cancel
			this.infoForm.removeCommand(this.cmdExit);
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdMenu);
			this.infoForm.addCommand(this.cmdHelp);
			this.infoForm.setCommandListener(this);
			this.infoForm.append("确定返回主菜单吗？");
			break;
		case 0:
			// Start
			this.infoForm.removeCommand(this.cmdExit);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdBack);
			this.infoForm.addCommand(this.backCommand);
			this.infoForm.setCommandListener(this);
			this.infoForm
					.append("可爱的人物，滑稽的动作，精彩的表演，好玩的游戏。赶紧发送短信充值即可享受轻松休闲的游戏。每个迷你游戏一次性收费2元，以后不再收费。");
			break;
		case 1:
			// Transmit
			this.infoForm.removeCommand(this.cmdExit);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.deleteAll();
			this.infoForm.append("发送中请等待………………");
			this.sendSms();
			break;
		case 2:
			// Finish
			this.infoForm.removeCommand(this.cmdBack);
			this.infoForm.removeCommand(this.backCommand);
			this.infoForm.removeCommand(this.cmdMenu);
			this.infoForm.removeCommand(this.cmdHelp);
			this.infoForm.deleteAll();
			this.infoForm.addCommand(this.cmdExit);
			this.infoForm.setCommandListener(this);
			this.infoForm.append("发送成功请继续游戏!任意键继续游戏");
		}

	}

	private void openRecordStore(int type) {
		try {
			this.recordStore = RecordStore.openRecordStore(
					this.recordStoreNames[type], false);
		} catch (Exception e) {
			return;
		}
	}

	private void closeRecordStore() {
		if (this.recordStore == null) {
			return;
		} else {
			try {
				this.recordStore.closeRecordStore();
				this.recordStore = null;
			} catch (Exception e) {
				System.out.println("close_catch");
			}
		}

	}

	private void loadSaveData(int type) {
		openRecordStore(type);
		DataInputStream is = null;
		if (this.recordStore == null) {
			if (type == 4) {
				for (int i = 0; i < this.saveBuffer.length; i++) {
					this.saveBuffer[i] = 0;
				}
			}
			return;
		} else {
			try {
				if (type == 4) {
					byte[] record = this.recordStore.getRecord(1);
					ByteArrayInputStream buf = new ByteArrayInputStream(record);
					is = new DataInputStream(buf);
					for (int i = 0; i < this.saveBuffer.length; i++) {
						this.saveBuffer[i] = is.readByte();
					}
				}
				closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void writeSaveData(int type) {
		openRecordStore(type);
		DataOutputStream os = null;
		byte[] bytes = null;
		try {
			if (this.recordStore == null) {
				this.recordStore = RecordStore.openRecordStore(
						this.recordStoreNames[type], true);
				byte[] initial = new byte[1];
				initial[0] = 0;
				this.recordStore.addRecord(initial, 0, initial.length);
			}
			if (type == 4) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				os = new DataOutputStream(buf);
				for (int i = 0; i < this.saveBuffer.length; i++) {
					os.writeByte(this.saveBuffer[i]);
				}
				os.close();
				bytes = buf.toByteArray();
				this.recordStore.setRecord(1, bytes, 0, bytes.length);
			}
			closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
