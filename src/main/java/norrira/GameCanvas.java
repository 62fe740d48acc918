package norrira;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that owns the shared image table, the per-level tuning tables and the thread
 * started in the constructor, and that handles its own commands as a CommandListener.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    Thread gameThread;

    public static final byte VALUE_A = 99;
    public static final byte eventCode100 = 100;
    public static final byte eventCode101 = 101;
    public static final byte eventCode102 = 102;
    public static final byte eventCode103 = 103;
    public static final byte KEY_MENU = 104;
    public static final byte eventCode106 = 106;
    public static final byte MAX_SPAWN_TYPE = 107;
    public static final byte eventCode108 = 108;
    public static final byte eventCode109 = 109;
    public static final byte eventCode110 = 110;
    public static final byte stateIdle = 0;
    public static final byte stateOne = 1;
    public static final byte stateTwo = 2;
    public static final byte stateThree = 3;
    public static final byte stateFour = 4;
    public static final byte stateFive = 5;
    public static final byte stateSix = 6;
    public static final byte KEY_NONE = -1;
    public static final byte keyDownCode = -2;
    public static final byte keyLeftCode = -3;
    public static final byte keyRightCode = -4;
    public static final byte KEY_SOFT = -5;

    /**
     * Character codes, so these equal the values Canvas reports for the number keys; for example,
     * '2' is 50, the same as Canvas.KEY_NUM2.
     */
    public static final byte KEY_NUM2 = (byte)'2';
    public static final byte KEY_NUM3 = (byte)'3';
    public static final byte KEY_NUM4 = (byte)'4';
    public static final byte KEY_NUM5 = (byte)'5';
    public static final byte KEY_NUM6 = (byte)'6';
    public static final byte KEY_NUM8 = (byte)'8';

    public static final byte KEY_NUM9 = (byte)'9';

    public static final byte VALUE_C = -6;

    public static final byte MARK_VALUE = -7;

    public static final int cardRows = 24;
    public static final int cardCols = 34;

    public static final byte musicVolumeMax = 123;

    /**
     * stage starts at 100, the same value as eventCode100.
     */
    public static byte stage = 100;
    public static byte lastMusicId = -1;
    public static boolean running = true;
    public static final byte TAG_CLOSE = 125;
    public static final byte TAG_OPEN = 124;

    /**
     * The two U+2026 characters are built from code points to form the trailing ellipsis.
     */
    final String loadingText = ("载入图片中" + (char) 0x2026 + (char) 0x2026);

    private static int frame = 0;

    /**
     * Several tables below compute coordinates from these sizes when the object is built, so
     * changing them later does not move those entries.
     */
    static int screenWidth = 176;
    static int screenHeight = 220;

    int tick;
    int loadCount = 0;
    byte lastKey = -1;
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

    String[][] itemTexts = new String[][]
    {
        {"生命增加", "生命增加", "多重攻击", "定时器(5秒)", "球变大(攻击加强)", "爆破球(攻击最高)", "可以帮你接住球"},
        {"增加少许时间", "增加大量时间", "查看所有的牌", "自动寻牌", "超级翻牌(翻4张)"},
        {"自动寻牌", "上下层交换", "可以直接消牌", "重新洗牌"},
        {"时间停止3秒", "清除所有狐狸", "清除一半狐狸", "连续放2颗子弹", "子弹可贯穿敌人"}
    };

    String pageHint = "上一页  :  下一页";
    int helpPage;
    int[] softKeyPositions = new int[]{157, 7, 157, 189, 157, 196, 77, 5};
    int selIndex;
    boolean paused;
    Image background;
    private MyMIDlet midlet;
    Font font;
    private boolean imagesLoaded = false;
    int[][] grid = null;
    int gridWidth = 0;
    int gridHeight = 0;
    int[] cellValues = null;
    static String errorMessage;
    static int errorCode;
    static int errorLine;
    /**
     * This table and the per-level tables below each have nine rows, one for each of the nine
     * difficulty levels.
     */
    int[][] levelPositions = new int[][]{{-20, 0}, {100, 80}, {7, 170}, {159, 15}, {111, 176}, {32, 193}, {1, 2}, {164, 35}, {75, 189}};
    int[][] levelTimes = new int[][]{{60, 70}, {60, 40}, {50, 42}, {50, 25}, {35, 12}, {25, 12}, {14, 12}, {14, 12}, {14, 12}};
    /**
     * The third value is the pair count, rows times columns over two: 3x2 gives 3, and 7x6 gives
     * 21.
     */
    int[][] boardSizes = new int[][]{{3, 2, 3}, {3, 4, 6}, {4, 4, 8}, {4, 5, 10}, {5, 6, 15}, {6, 6, 18}, {7, 6, 21}, {7, 6, 21},
            {7, 6, 21}};
    int[] bonusValues = new int[]{3, 5, 20, 50};
    int[] cardKinds = new int[]{2, 4, 8, 8, 8, 8, 8, 8, 8};
    int[] levelLimits = new int[]{3, 10, 20, 20, 20, 20, 20, 50, 20};
    int[] itemOffsets = new int[]{10, 12, 3, 18};
    int[] levelSpeeds = new int[]{15, 18, 20, 22, 24, 26, 28, 30, 32};
    int[] cursorState = new int[]{165, 169, -1, -1, -1, 1, 0};
    /**
     * All six unordered pairs of the indices 0 to 3.
     */
    int[][] indexPairs = new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}};
    int[][][] layers;
    int[][] boardTiles;
    int[][] upperTiles;
    int[] selection;
    int[] matched;
    int[][] hints;
    int[] counts;
    static byte[] keyStates = new byte[4];
    int posX;
    int posY;
    int speedX;
    int speedY;
    int targetX;
    int targetY;
    int cursorX;
    int cursorY;
    int lives;
    int level;
    int gameIndex;
    int timeLeft;
    int score;
    int bonus;
    int combo;
    int stepCount;
    int enemyCount;
    int spawnTimer;
    int hitCount;
    int itemType;
    int itemTimer;
    boolean[] visible;
    boolean[] removed;
    boolean gameOver;
    boolean levelClear;
    boolean timeStopped;
    boolean showHint;
    boolean waiting;
    boolean soundPlaying;
    boolean blinking;
    boolean itemActive = false;
    int animFrame;
    int animX;
    int animY;
    int gameState;
    int subState;
    int menuIndex = 0;
    int currentCmd = -1;
    int page = 0;
    int topIndex = 0;
    int itemIndex;
    int lifeCount = 3;
    int maxLives = 3;
    int bonusCount = 0;
    int bonusTimer;
    boolean closeCheck = false;
    int[][] rankTable = new int[][]{{0, 1}, {1, 10}, {2, 19}, {3, 34}, {4, 60}};
    int[][] scoreOffset = new int[][]{{15, 5}};
    int[][] spawnTable = new int[][]{{1, 5, 10, 0, 0, 46, 2}, {1, 5, 15, 0, 0, 45, 2}, {1, 5, 20, 0, 0, 44, 2},
            {1, 5, 10, 5, 0, 45, 2}, {1, 5, 10, 10, 0, 44, 2}, {1, 5, 5, 20, 0, 43, 2}, {1, 5, 5, 10, 10, 38, 2},
            {1, 5, 0, 20, 15, 37, 2}, {1, 5, 0, 10, 30, 36, 2}};
    int[][] foxSettings = new int[][]{{45, 3, 40}, {45, 3, 40}, {45, 3, 40}, {35, 4, 35}, {35, 4, 35}, {35, 4, 35}, {28, 5, 30},
            {28, 5, 30}, {28, 5, 30}};
    long showTime;
    /**
     * Ten score slots, matched by the ten names below.
     */
    long[] recordScores = new long[10];
    String[] recordNames = new String[10];
    static String infoText = "";
    int scrollOffset = 0;
    int infoY;
    int textLines;
    boolean sysCheck;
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
    int[][][] pyramidRows = new int[][][]{{{2, 4, 2}, {2, 4, 2}, {16, 4, 7}}, {{3, 5, 3}, {3, 5, 3}, {22, 6, 10}},
            {{4, 6, 4}, {4, 6, 4}, {28, 8, 13}}, {{5, 7, 5}, {5, 7, 5}, {34, 10, 16}},
            {{2, 4, 5, 4, 2}, {2, 4, 5, 4, 2}, {34, 12, 16}}, {{3, 4, 6, 4, 3}, {3, 4, 6, 4, 3}, {40, 15, 19}},
            {{3, 5, 7, 5, 3}, {3, 5, 7, 5, 3}, {46, 16, 22}}, {{4, 5, 7, 5, 4}, {4, 5, 7, 5, 4}, {50, 18, 24}},
            {{5, 6, 7, 6, 5}, {5, 6, 7, 6, 5}, {58, 22, 29}}};
    /**
     * X positions run right to left in equal steps, 11 pixels in rows 0 and 2 and 13 pixels in
     * rows 1 and 3.
     */
    int[][] columnXs = new int[][]{{82, 71, 60, 49, 38, 27, 16}, {92, 79, 66, 53, 40}, {93, 82, 71, 60, 49, 38, 27},
            {103, 90, 77, 64, 51, 38}};
    int[] pathRowPlaceholder;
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
     * layouts refers to this table and to the other tables declared above it. Field initializers
     * run in textual order, so those tables must stay above layouts, or it would hold null.
     */
    int[][] menuLayout = new int[][]{{35, 22, 105, 30, 160, 70}, {88, 35}, {62, 208, 88, screenHeight}, {110, 80, 102, 124, 146, 168, 190},
            {88, 20, 40, 165, 45, 40, 55}, {88, 35, 54, 170, 55}, {88, 85, 107, 129, 158, 65, 118}};
    int offsetX;
    int offsetY;
    int moveStep;
    boolean keyLocked;
    boolean refreshNeeded;
    int blinkTimer;
    int blinkState;
    // layout tables, one entry per screen
    int[][][] layouts = new int[][][]{layoutGame1, layoutGame1, levelPositions, layoutGame3, scoreOffset, menuLayout};
    private static Player player;
    private static int currentSound = -1;
    static boolean soundEnabled = true;
    /**
     * extraImagePaths and extraImageSizes are parallel arrays indexed by the second argument of
     * loadExtraImage, and entries 0 and 1 are identical.
     */
    static String[] extraImagePaths = {"/40540.png", "/40540.png", "/10444.png"};
    static int[] extraImageSizes = {1682, 1682, 1593};
    byte pressedKey;
    byte pendingKey = KEY_NONE;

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
    String[] aparRecordStoreName0 =
        new String[]{"", "", "", "", "SMS5"};

    /**
     * Full-screen mode is set first, and the thread is started only after the images array, data
     * objects and initGame are in place, so the new thread sees every field set above.
     */
    public GameCanvas(MyMIDlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // Face 0, style 0 and size 8 are Font.FACE_SYSTEM, Font.STYLE_PLAIN and Font.SIZE_SMALL.
        font = Font.getFont(0, 0, 8);
        data = new SpriteData();
        levelData = new Level();
        // 45 slots, 0 to 44. loadImages fills up to slot 44 through loadExtraImage, so the array
        // must not shrink.
        images = new Image[45];
        initGame();

        gameThread = new Thread(this);

        gameThread.start();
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

        // second argument selects the entry in extraImagePaths
        loadExtraImage(42, 0);
        loadExtraImage(43, 1);
        loadExtraImage(44, 0);

        // Set last, so it stays false while any load above is still running or if one throws.
        imagesLoaded = true;
    }
}
