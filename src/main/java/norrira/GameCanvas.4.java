package norrira;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
    public static final byte SPECIAL_STAGE = 104;
    public static final byte NO_VALUE = -1;
    /**
     * Current screen. updateInput handles 0 (mode menu), 1–4 (the four modes), 5, 6 (level select)
     * and 109 (pause menu); 103 and 110 only change how keys are kept.
     */
    public static byte stage = 100;
    /**
     * updateInput uses this as the stage to go back to when stage 109 is left. It is set when -7
     * pauses stages 1–4.
     */
    public static byte lastMusicId = -1;
    public static boolean running = true;
    /**
     * Holds the last pressed key code, not a frame count; 0 means no key is pending. keyPressed
     * sets it, and updateInput or keyReleased clears it.
     */
    private static int frameCounter = 0;
    static int screenWidth = 176;
    static int screenHeight = 220;
    int frame;
    int loadCount;
    byte animState;
    static Image[] images = null;
    Level levelData;
    String[][] labels;
    int score;
    int[][] gridSizes;
    int[] cursorState;
    int[][][] cells;
    int[][] animOffsets;
    int[][] animSpeeds;
    int[] cursor;
    int[] pairIndices;
    int[][] effects;
    /**
     * Highest unlocked level per mode, indexed by menuCursor 0–3. Stage 6 caps levelIndex at this
     * value, and a new game zeroes it.
     */
    static byte[] savedStages = new byte[4];
    int charIndex;
    int fireCount;
    int dragX;
    int levelIndex;
    int activeCount;
    int ammoA;
    int baseY;
    int countdown;
    int aimMode;
    int bonusState;
    int ballCount;
    int boardHeight;
    int countdown2;
    boolean[] flags;
    boolean[] checkpoints;
    boolean firing;
    boolean active;
    boolean ballInAir;
    int currentIndex;
    int cursorRow;
    int index;
    int currentStep;
    int byteCount;
    int menuCursor;
    boolean busy;
    int[][] bombPositions;
    int[][] rows;
    static String errorMessage = "";
    int menuSelection;
    int animLimit;
    int menuTick;
    boolean charSelectActive;
    boolean inHelp;
    int choiceA;
    int choiceB;
    int[][][] layouts2;
    private static Player bgm;
    private static int currentPlayerId = -1;
    static boolean musicEnabled = true;
    Command backCommand;

    /**
     * Runs each effect whose [3] is 1. [0] and [1] are the draw position, [2] a countdown and [4]
     * the animOffsets row it acts on. The sprite shows only while [2] is 7 or more, so an effect
     * started at N is visible for N - 6 ticks and then waits out the rest.
     */
    public void paintLevel1(Graphics g) {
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
    public void paintLevel2(Graphics g) {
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
                // 140 / bombPositions[bucket][1], so that value must be 1–140, or the inner result
                // is 0 and the division throws. For example, 20 gives a divisor of 7, so ammoA 35
                // shifts y by 5. The sign follows dragX's side.
                drawBallGroup(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.activeCount + ((-1) * (this.ammoA / (140 / this.bombPositions[Math.abs(dragX / 66)][1]))), this.countdown, this.frame, 4);
            } else {
                drawBallGroup(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.activeCount + (this.ammoA / (140 / this.bombPositions[Math.abs(dragX / 66)][1])), this.countdown, this.frame, 4);
            }
        } else if (this.fireCount == 1 && !flags[5]) {
            if (dragX <= 0) {
                drawTileGroup(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.activeCount + ((-1) * (this.ammoA / (140 / this.bombPositions[Math.abs(dragX / 66)][1]))), this.countdown, this.frame, 4);
            } else {
                drawTileGroup(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, ((screenHeight - 40) + this.baseY) + this.activeCount + (this.ammoA / (140 / this.bombPositions[Math.abs(dragX / 66)][1])), this.countdown, this.frame, 4);
            }
        } else if (this.boardHeight < screenHeight - 22) {
            drawBallFrames(g, 0, ((screenWidth - 140) / 2) + 70 + this.ammoA, this.boardHeight, 4, this.frame, 4);
            this.boardHeight += 5;
        } else if (this.boardHeight < screenHeight - 16) {
            drawGotoFrames(g, 5, ((screenWidth - 140) / 2) + 70 + this.ammoA, screenHeight - 30, this.boardHeight / 3, 4);
            this.boardHeight++;
        } else if (this.countdown2 > 0) {
            this.animState = (byte) 1;
            drawBallFrames(g, 2, 80, 80, 0, this.frame / 4, 4);
            this.countdown2--;
        } else {
            resetLevel();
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
        for (int i = 0; i < animSpeeds.length; i++) {
            if (animSpeeds[i][4] == 1) {
                int i2 = 5;
                if (flags[4]) {
                    i2 = 6;
                }
                animSpeeds[i][3] = i2;
                drawBallFrames(g, 0, animSpeeds[i][0], animSpeeds[i][1], animSpeeds[i][3], frame, 4);
                // A shot at the top or with zero speed is freed. Every field except [5] is zeroed,
                // and any animOffsets row holding its 1-based id i + 1 in column 11 + i is
                // cleared. animOffsets rows therefore need at least 11 + animSpeeds.length
                // columns.
                if (animSpeeds[i][1] <= 0 || animSpeeds[i][2] == 0) {
                    for (int j = 0; j < animSpeeds[i].length; j++) {
                        if (j != 5) {
                            animSpeeds[i][j] = 0;
                            for (int k = 0; k < animOffsets.length; k++) {
                                if (animOffsets[k][11 + i] == i + 1) {
                                    animOffsets[k][11 + i] = 0;
                                }
                            }
                        }
                    }
                } else {
                    animSpeeds[i][1] = animSpeeds[i][1] - animSpeeds[i][2];
                }
            }
        }
    }

    /**
     * Swings dragX toward the side ammoA is on. The step grows as ammoA moves from 0 and is larger
     * again while dragX is still on the other side. The limit is checked before stepping, so dragX
     * can end up to 3 past ±300, which is still bucket 4.
     */
    public void paintAmmo(Graphics g) {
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
            drawGotoFrames(g, 0, ((screenWidth - 140) / 2) + 70, (screenHeight - 25) + this.activeCount + this.baseY, Math.abs(this.dragX / 66), 4);
        } else {
            drawRightFrames(g, 0, ((screenWidth - 140) / 2) + 70, (screenHeight - 25) + this.activeCount + this.baseY, Math.abs(this.dragX / 66), 4);
        }
    }

    /**
     * frameData[seq][frameIdx] is {image index, source x, source y, width, height}.
     */
    public void drawFrame(Graphics g, int x, int y, int frameIdx, int seq) {
        drawClipped(g, x, y, this.images[this.levelData.frameData[seq][frameIdx][0]], this.levelData.frameData[seq][frameIdx][1], this.levelData.frameData[seq][frameIdx][2], this.levelData.frameData[seq][frameIdx][3], this.levelData.frameData[seq][frameIdx][4]);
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
        drawOutlinedString(g, "载入图片中……", screenWidth >> 1, screenHeight >> 1, 16711680, 16777215, 65);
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
        frameCounter = keyCode;
    }

    public void keyReleased(int keyCode) {
        // On stage 110 a released key stays pending until updateInput clears it.
        if (stage != 110) {
            frameCounter = 0;
        }
        if (stage == 103) {
        }
    }

    public void keyRepeated(int keyCode) {
        // Only stage 103 re-arms a held key on repeat events.
        if (stage == 103) {
            frameCounter = keyCode;
        }
    }

    public void hideNotify() {
        // Losing the screen during stage 103 switches to stage 109.
        if (stage == 103) {
            stage = 109;
        }
    }

    /**
     * Returns null if loading throws an Exception or an Error, leaving the message in
     * errorMessage, so callers must handle null.
     */
    public static Image loadImage(String str) {
        Image img = null;
        try {
            img = Image.createImage(str);
        } catch (Exception e2) {
            errorMessage = new StringBuffer().append("this is exc").append(e2.getMessage()).toString();
            return null;
        } catch (Error e3) {
            errorMessage = new StringBuffer().append("this is error").append(e3.getMessage()).toString();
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
        // 50, 52, 53, 54 and 56 are Canvas.KEY_NUM2, KEY_NUM4, KEY_NUM5, KEY_NUM6 and KEY_NUM8.
        // Each is handled together with one negative key code.
        if (frameCounter != 0) {
            // -7 in a mode pauses it by saving the mode in lastMusicId. The switch below reads the
            // new stage, so case 109 also sees this same key in this call.
            if (frameCounter == -7 && (stage >= 1 && stage <= 4)) {
                resetMenu();
                lastMusicId = stage;
                stage = 109;
            }
            switch (stage) {
                // menuCursor runs 0–4, and 4 exits. -3/52, -4/54 and -2/56 step through 0, 1, 3,
                // 4, 2 and back to 0; -1/50 walks that cycle backwards. While firing, -1/50 and
                // -2/56 move currentIndex within 1–2 instead.
                case 0:
                    if (frameCounter == -3 || frameCounter == 52) {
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
                        frameCounter = 0;
                    }
                    if (frameCounter == -1 || frameCounter == 50) {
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
                        frameCounter = 0;
                    }
                    if (frameCounter == -4 || frameCounter == 54) {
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
                        frameCounter = 0;
                    }
                    if (frameCounter == -2 || frameCounter == 56) {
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
                        frameCounter = 0;
                    }
                    // && binds tighter than ||, so -5 acts even while firing; only 53 is blocked
                    // by it. Selecting copies menuCursor into index, or exits on 4.
                    if (frameCounter == -5 || frameCounter == 53 && !this.firing) {
                        if (!this.busy) {
                            if (this.menuCursor != 4) {
                                this.index = this.menuCursor;
                            } else {
                                MyMIDlet.exitApp();
                            }
                        }
                        frameCounter = 0;
                    }
                    // While firing, -6 or 53 confirms the choice and moves to level select.
                    if ((frameCounter == -6 || frameCounter == 53) && this.firing) {
                        stage = (byte) 6;
                        this.currentIndex = 1;
                        frameCounter = 0;
                    }
                    // -7 while firing closes that choice again.
                    if (frameCounter == -7 && this.firing) {
                        this.firing = !this.firing;
                        this.currentIndex = 1;
                        frameCounter = 0;
                        break;
                    }
                    break;
                case 1:
                    // Digit keys act only once frame / 5 > 5 (frame 30 on), so an early press is
                    // ignored; negative codes act at once. This stage never clears frameCounter,
                    // so a held key moves the cursor 5 px on every update.
                    if (frameCounter == -3 || (frameCounter == 52 && this.frame / 5 > 5)) {
                        if (!this.ballInAir) {
                            // With ballCount 3, aimMode is always forced to 3. cursor[0] stays
                            // within 30 to screenWidth - 30 (146 on a 176 px screen).
                            this.aimMode = this.ballCount == 3 ? 3 : 0;
                        }
                        int[] iArr = this.cursor;
                        iArr[0] = iArr[0] - 5;
                        if (this.cursor[0] < 30) {
                            this.cursor[0] = 30;
                        }
                    }
                    if ((frameCounter == -1 || (frameCounter == 50 && this.frame / 5 > 5)) && !this.ballInAir) {
                        this.aimMode = this.ballCount == 3 ? 3 : 1;
                    }
                    if (frameCounter == -4 || (frameCounter == 54 && this.frame / 5 > 5)) {
                        if (!this.ballInAir) {
                            this.aimMode = this.ballCount == 3 ? 3 : 2;
                        }
                        int[] iArr2 = this.cursor;
                        iArr2[0] = iArr2[0] + 5;
                        if (this.cursor[0] > screenWidth - 30) {
                            this.cursor[0] = screenWidth - 30;
                        }
                    }
                    // Launching is refused while a ball is in the air.
                    if ((frameCounter == -5 || (frameCounter == 53 && this.frame / 5 > 5)) && !this.ballInAir && (this.aimMode == 0 || this.aimMode == 1 || this.aimMode == 2 || this.aimMode == 3)) {
                        this.active = false;
                        break;
                    }
                    break;
                case 2:
                    // Grid cursor. ammoA moves one 22 px cell across and baseY one 26 px cell
                    // down, within gridSizes[levelIndex] columns and rows, as long as both start
                    // on whole cells. For example, 6 columns allow ammoA 0 to 110. Each press is
                    // cleared, so it moves one cell per press.
                    if (frameCounter == -3 || (frameCounter == 52 && this.frame / 5 > 5)) {
                        if (this.ammoA > 0) {
                            this.ammoA -= 22;
                        }
                        frameCounter = 0;
                    }
                    if (frameCounter == -4 || (frameCounter == 54 && this.frame / 5 > 5)) {
                        if (this.ammoA < (this.gridSizes[this.levelIndex][0] - 1) * 22) {
                            this.ammoA += 22;
                        }
                        frameCounter = 0;
                    }
                    if (frameCounter == -1 || (frameCounter == 50 && this.frame / 5 > 5)) {
                        if (this.baseY > 0) {
                            this.baseY -= 26;
                        }
                        frameCounter = 0;
                    }
                    if (frameCounter == -2 || (frameCounter == 56 && this.frame / 5 > 5)) {
                        if (this.baseY < (this.gridSizes[this.levelIndex][1] - 1) * 26) {
                            this.baseY += 26;
                        }
                        frameCounter = 0;
                    }
                    // Same precedence as in stage 0: -5 ignores firing. A cell is pressed only
                    // when bonusState is 0, flags[0] is set and cursorState[2] is -1.
                    if (frameCounter == -5 || (frameCounter == 53 && this.frame / 5 > 5 && !this.firing)) {
                        if (this.bonusState == 0 && this.flags[0] && this.cursorState[2] == -1) {
                            handleCellPress();
                        }
                        frameCounter = 0;
                    }
                    break;
                case 3:
                    // Free cursor: 5 px vertically and 8 px across, kept within x 11 to
                    // screenWidth - 11 and y 12 to screenHeight - 7. Nothing is cleared until
                    // select, so held keys keep it moving.
                    if (frameCounter == -1 || (frameCounter == 50 && this.frame / 5 > 5)) {
                        int[] iArr3 = this.cursor;
                        iArr3[1] = iArr3[1] - 5;
                        if (this.cursor[1] < 12) {
                            this.cursor[1] = 12;
                        }
                    }
                    if (frameCounter == -2 || (frameCounter == 56 && this.frame / 5 > 5)) {
                        int[] iArr4 = this.cursor;
                        iArr4[1] = iArr4[1] + 5;
                        if (this.cursor[1] > screenHeight - 7) {
                            this.cursor[1] = screenHeight - 7;
                        }
                    }
                    if (frameCounter == -3 || (frameCounter == 52 && this.frame / 5 > 5)) {
                        int[] iArr5 = this.cursor;
                        iArr5[0] = iArr5[0] - 8;
                        if (this.cursor[0] < 11) {
                            this.cursor[0] = 11;
                        }
                    }
                    if (frameCounter == -4 || (frameCounter == 54 && this.frame / 5 > 5)) {
                        int[] iArr6 = this.cursor;
                        iArr6[0] = iArr6[0] + 8;
                        if (this.cursor[0] > screenWidth - 11) {
                            this.cursor[0] = screenWidth - 11;
                        }
                    }
                    // Here both select codes wait for frame 30. The hit box is 9 x 9, placed at
                    // the cursor minus (9, 7), and is tested against 22 x 26 tiles. Only tiles
                    // whose [3] is 0 count.
                    if ((frameCounter == -5 || frameCounter == 53) && this.frame / 5 > 5) {
                        int i2 = 0;
                        while (true) {
                            if (i2 >= this.animOffsets.length) {
                                break;
                            }
                            if (this.animOffsets[i2][3] == 0) {
                                // The first pick goes into cursor[2..3] and pairIndices[0], the
                                // second into cursor[4..5] and pairIndices[1]. A tile already held
                                // in the other slot is not stored there again.
                                if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.animOffsets[i2][0], this.animOffsets[i2][1], 22, 26) && !this.firing && !this.active) {
                                    this.cursor[2] = this.animOffsets[i2][0];
                                    this.cursor[3] = this.animOffsets[i2][1];
                                    if (this.pairIndices[1] != i2) {
                                        this.pairIndices[0] = i2;
                                    }
                                    this.firing = true;
                                    if (this.checkpoints[0]) {
                                        this.checkpoints[0] = false;
                                    }
                                } else if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.animOffsets[i2][0], this.animOffsets[i2][1], 22, 26) && this.firing && !this.active) {
                                    this.cursor[4] = this.animOffsets[i2][0];
                                    this.cursor[5] = this.animOffsets[i2][1];
                                    if (this.pairIndices[0] != i2) {
                                        this.pairIndices[1] = i2;
                                    }
                                    this.active = true;
                                }
                                // With checkpoints[2] set, touching a tile selects it together
                                // with another tile of the same [2] whose [3] is not 2. The loop
                                // does not stop at a match, so the last such tile wins.
                                if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.animOffsets[i2][0], this.animOffsets[i2][1], 22, 26) && this.checkpoints[2] && this.animOffsets[i2][3] == 0) {
                                    for (int i22 = 0; i22 < this.animOffsets.length; i22++) {
                                        if (this.animOffsets[i22][3] != 2 && i22 != i2 && this.animOffsets[i2][2] == this.animOffsets[i22][2]) {
                                            this.pairIndices[0] = i2;
                                            this.pairIndices[1] = i22;
                                            this.cursor[2] = this.animOffsets[i2][0];
                                            this.cursor[3] = this.animOffsets[i2][1];
                                            this.cursor[4] = this.animOffsets[i22][0];
                                            this.cursor[5] = this.animOffsets[i22][1];
                                            this.firing = true;
                                            this.active = true;
                                            this.checkpoints[2] = false;
                                        }
                                    }
                                }
                            }
                            i2++;
                        }
                        // Button positions are the pairs 0–1, 2–3, 4–5 and 6–7 of
                        // layouts2[stage][2], each with its own hit size. layouts2 therefore needs
                        // an entry at index 3.
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.layouts2[stage][2][0], this.layouts2[stage][2][1], 16, 13)) {
                            selectPair();
                        }
                        // Works only with flags[1] set and no checkpoint active, and drops the
                        // current selection.
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.layouts2[stage][2][2], this.layouts2[stage][2][3], 15, 15) && this.flags[1] && !this.checkpoints[0] && !this.checkpoints[1] && !this.checkpoints[2]) {
                            this.checkpoints[1] = true;
                            this.firing = false;
                            this.active = false;
                        }
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.layouts2[stage][2][4], this.layouts2[stage][2][5], 12, 14)) {
                            closeSelection();
                        }
                        if (collides(this.cursor[0] - 9, this.cursor[1] - 7, 9, 9, this.layouts2[stage][2][6], this.layouts2[stage][2][7], 12, 12)) {
                            shuffleBoard();
                        }
                        frameCounter = 0;
                    }
                    break;
                case 4:
                    // ammoA moves 5 per step within about ±layout[0][3] / 2 and can end up to 4
                    // past that. fireCount picks the left or right sprite. countdown is reset
                    // unless it is 4.
                    if ((frameCounter == -3 || frameCounter == 52) && !this.flags[5] && this.frame / 5 > 5) {
                        if (this.ammoA > (-this.levelData.layout[0][3]) / 2) {
                            this.ammoA -= 5;
                        }
                        if (this.countdown != 4) {
                            this.countdown = 0;
                        }
                        this.fireCount = 0;
                    }
                    if ((frameCounter == -4 || frameCounter == 54) && !this.flags[5] && this.frame / 5 > 5) {
                        if (this.ammoA < this.levelData.layout[0][3] / 2) {
                            this.ammoA += 5;
                        }
                        if (this.countdown != 4) {
                            this.countdown = 0;
                        }
                        this.fireCount = 1;
                    }
                    if ((frameCounter == -1 || frameCounter == 50) && !this.flags[5] && this.frame / 5 > 5) {
                        int j = 0;
                        while (true) {
                            // Only the first animSpeeds.length - rows[levelIndex][1] slots are
                            // used, and a slot needs both [4] and [5] at 0. If none is free,
                            // nothing is fired but countdown is still set.
                            if (j >= this.animSpeeds.length - this.rows[this.levelIndex][1]) {
                                break;
                            }
                            if (this.animSpeeds[j][5] != 0 || this.animSpeeds[j][4] != 0) {
                                j++;
                            } else {
                                this.animSpeeds[j][0] = ((screenWidth - 140) / 2) + 70 + this.ammoA;
                                // The shot starts at the aim x (88 + ammoA on a 176 px screen) and
                                // at y 160 plus the same drop as the aim sprite, and rises 10 px
                                // per frame.
                                this.animSpeeds[j][1] = 160 + Math.abs(this.ammoA / (140 / this.bombPositions[Math.abs(dragX / 66)][1]));
                                this.animSpeeds[j][2] = 10;
                                this.animSpeeds[j][4] = 1;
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
                    // options use animLimit 1, 2 or 4, skipping 3 in both directions.
                    if (frameCounter == -1 || frameCounter == 50) {
                        if (this.charSelectActive) {
                            if (this.animLimit == 4) {
                                this.animLimit -= 2;
                            } else {
                                this.animLimit--;
                            }
                            if (this.animLimit < 1) {
                                this.animLimit = 1;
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
                        frameCounter = 0;
                    }
                    if (frameCounter == -2 || frameCounter == 56) {
                        if (this.charSelectActive) {
                            if (this.animLimit == 2) {
                                this.animLimit += 2;
                            } else {
                                this.animLimit++;
                            }
                            if (this.animLimit > 4) {
                                this.animLimit = 4;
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
                        frameCounter = 0;
                    }
                    if (frameCounter == -3 || frameCounter == 52) {
                        if (this.charSelectActive) {
                            switch (this.animLimit) {
                                case 1:
                                    this.choiceA = 6;
                                    musicEnabled = true;
                                    this.animState = (byte) 3;
                                    break;
                                case 2:
                                    this.choiceB = 6;
                                    break;
                            }
                        }
                        frameCounter = 0;
                    }
                    if (frameCounter == -4 || frameCounter == 54) {
                        if (this.charSelectActive) {
                            switch (this.animLimit) {
                                case 1:
                                    this.choiceA = 7;
                                    try {
                                        // 400 and 300 are Player.STARTED and Player.PREFETCHED. A
                                        // running track is stopped, which leaves it prefetched,
                                        // and is then deallocated. A null bgm throws into the
                                        // empty catch, so musicEnabled is still turned off.
                                        if (bgm.getState() == 400) {
                                            bgm.stop();
                                        }
                                        if (bgm.getState() == 300) {
                                            bgm.deallocate();
                                        }
                                        currentPlayerId = -1;
                                    } catch (Exception e) {
                                    }
                                    musicEnabled = false;
                                    this.animState = (byte) -1;
                                    break;
                                case 2:
                                    this.choiceB = 7;
                                    break;
                            }
                        }
                        frameCounter = 0;
                    }
                    if (frameCounter == -5 || frameCounter == 53) {
                        if (this.charSelectActive) {
                            // Only option row 4 leaves the options.
                            if (this.animLimit == 4) {
                                this.charSelectActive = false;
                            }
                        } else if (this.inHelp) {
                            this.inHelp = false;
                            this.currentIndex = 1;
                        } else {
                            switch (this.menuSelection) {
                                case 1:
                                    // New game zeroes savedStages after the screen is entered.
                                    // Continue loads saved data instead.
                                    frameCounter = 0;
                                    stage = (byte) 0;
                                    loadImages();
                                    enterScreen();
                                    for (int i = 0; i < 4; i++) {
                                        savedStages[i] = 0;
                                    }
                                    break;
                                case 2:
                                    frameCounter = 0;
                                    stage = (byte) 0;
                                    loadImages();
                                    enterScreen();
                                    RecordStorage.loadData();
                                    break;
                                case 3:
                                    this.charSelectActive = true;
                                    this.animLimit = 1;
                                    break;
                                case 4:
                                    this.inHelp = true;
                                    break;
                                case 5:
                                    MyMIDlet.exitApp();
                                    break;
                            }
                        }
                        frameCounter = 0;
                    }
                    break;
                case 6:
                    // levelIndex runs from 0 to the mode's entry in savedStages. Up and down are
                    // not cleared, so holding a key scrolls on every update. Entering needs
                    // checkLevelPaid and goes to stage menuCursor + 1, one of 1–4.
                    if ((frameCounter == -1 || frameCounter == 50) && this.levelIndex > 0) {
                        this.levelIndex--;
                    }
                    if ((frameCounter == -2 || frameCounter == 56) && this.levelIndex < savedStages[this.menuCursor]) {
                        this.levelIndex++;
                    }
                    if (frameCounter == -5 || frameCounter == 53 || frameCounter == -6) {
                        if (checkLevelPaid(this.menuCursor + 1)) {
                            stage = (byte) (this.menuCursor + 1);
                            enterScreen();
                        }
                        frameCounter = 0;
                        break;
                    }
                    break;
                case 109:
                    // menuSelection runs 0–4: back to the saved stage, restart through
                    // enterScreen, options, sound toggle, and stage 0. Select is ignored while
                    // options are open.
                    if (frameCounter == -1 || frameCounter == 50) {
                        if (this.menuSelection > 0) {
                            this.menuSelection--;
                        }
                        frameCounter = 0;
                    }
                    if (frameCounter == -2 || frameCounter == 56) {
                        if (this.menuSelection < 4) {
                            this.menuSelection++;
                        }
                        frameCounter = 0;
                    }
                    if ((frameCounter == -5 || frameCounter == 53) && !this.charSelectActive) {
                        switch (this.menuSelection) {
                            case 0:
                                stage = lastMusicId;
                                break;
                            case 1:
                                stage = lastMusicId;
                                enterScreen();
                                break;
                            case 2:
                                this.charSelectActive = true;
                                break;
                            case 3:
                                // choiceA 6 means sound on and 7 means off, the same values the
                                // stage 5 options set.
                                if (this.choiceA == 6) {
                                    this.choiceA = 7;
                                    try {
                                        if (bgm.getState() == 400) {
                                            bgm.stop();
                                        }
                                        if (bgm.getState() == 300) {
                                            bgm.deallocate();
                                        }
                                        currentPlayerId = -1;
                                    } catch (Exception e2) {
                                    }
                                    musicEnabled = false;
                                    this.animState = (byte) -1;
                                    break;
                                } else if (this.choiceA == 7) {
                                    this.choiceA = 6;
                                    musicEnabled = true;
                                    this.animState = (byte) 0;
                                    break;
                                }
                                break;
                            case 4:
                                this.animState = (byte) 3;
                                stage = (byte) 0;
                                enterScreen();
                                break;
                        }
                        frameCounter = 0;
                    }
                    // -7 with options open goes straight back to the paused stage.
                    if (frameCounter == -7 && this.charSelectActive) {
                        stage = lastMusicId;
                        frameCounter = 0;
                        break;
                    }
            }
        } else if (stage == 4) {
            this.countdown = 1;
        }
    }
}
