package norrira;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主界面
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    /* ------------------------------------------------------------------ */
    /* Constants and static state                                          */
    /* ------------------------------------------------------------------ */

    public static final byte KEY_NONE = -1;

    public static final byte KEY_SOFT = -5;

    public static byte currentStage = 100;
    static int screenWidth = 176;
    static int screenHeight = 220;

    int frame;
    Random random;

    static Image[] images = null;
    GameState levelData;
    int score;
    int[] anchorPos;

    int introTimer;
    Font font;

    /**
     * The draw methods also use bestScore as their scratch image index, so every sprite draw
     * overwrites it.
     */
    static int bestScore;

    int[][] matrix;
    int[][][] layers;
    /**
     * Per ball: [0] x, [1] y, [2] x speed, [3] y speed; [18] picks the stage 4 image.
     */
    int[][] balls;
    /**
     * Per enemy: [3] is 0 during the countdown and 1 or 2 after it, [12] and [13] are position,
     * [14] is the kind from 0 to 6, and [15] picks the stage 1 image.
     */
    int[][] enemies;
    /**
     * [0] and [1] are position, [2] is the HUD source y, kept at or below 0 by pickups, and [3]
     * counts frames into the current hit.
     */
    int[] cursor;
    int[] rects;
    int levelIndex;
    int ammoA;
    int baseY;
    int ammoB;
    int countdown;
    int launchMode;
    int ballCount;
    int caseIndex;
    boolean firing;
    /** 激活 / Active flag. */
    boolean active;
    boolean ballInAir;
    boolean bouncing;
    boolean boosting;
    boolean hit;
    boolean blink;
    int currentIndex;
    int cursorRow;
    int index;
    int currentStep;

    int[][] bounds;
    int[][][] layouts2;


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
            bestScore = levelData.sprites[stageIndex][
                    levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][0];

            // The static bestScore holds the image index for this part. Stages 4 and 1 swap it by
            // the state of the entry at currentIndex, and -1 there keeps the sprite's own image.
            if (currentStage == 4) {


                if (currentIndex != -1 && balls[currentIndex][18] != 1) {
                    if (balls[currentIndex][18] == 2) {

                        bestScore = 42;
                    } else {
                        bestScore = 43;
                    }
                }
            } else if (currentStage == 1) {
                if (currentIndex != -1 && enemies[currentIndex][15] != 1) {
                    bestScore = 44;
                }
            }

            drawClipped(graphics,

                    baseX + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][3] / 2,
                    baseY + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][4] / 2,
                    images[bestScore],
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
            bestScore = levelData.sprites[stageIndex][
                    levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][0];

            drawClipped(graphics,
                    baseX + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][3] / 2,
                    baseY + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][4] / 2,
                    images[bestScore],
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
    void drawTileGroup(Graphics graphics, int spriteSetIndex, int baseX, int baseY, int frameCounter, int stageIndex) {
        /* 绘制精灵组 / Draw sprite group. */
        for (int i = 0; i < levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length].length / 3; i++) {
            /** 图片 / Image. */
            bestScore = levelData.sprites[stageIndex][
                    levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][0];
            drawImageRegion(graphics,
                    baseX + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][3] / 2,
                    baseY + levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.spriteGroups[stageIndex][spriteSetIndex][frameCounter % levelData.spriteGroups[stageIndex][spriteSetIndex].length][i * 3]][4] / 2,
                    images[bestScore],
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
    void drawBallGroup(Graphics graphics, int spriteSetIndex, int baseX, int baseY, int groupIndex, int frameCounter, int stageIndex) {

        /* 绘制精灵组 */
        for (int i = 0; i < levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length].length / 3; i++) {

            /** 图片 / Image. */
            bestScore = levelData.sprites[stageIndex][
                    levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][0];

            if (currentStage == 4) {
                if (currentIndex != -1 && balls[currentIndex][18] != 1) {
                    if (balls[currentIndex][18] == 2) {
                        bestScore = 42;
                    } else {
                        bestScore = 43;
                    }
                }
            } else if (currentStage == 1) {
                if (currentIndex != -1 && enemies[currentIndex][15] != 1) {
                    bestScore = 44;
                }
            }
            drawImageRegion(graphics,

                    baseX + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 1] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][3] / 2,
                    baseY + levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3 + 2] - levelData.sprites[stageIndex][
                            levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex][frameCounter % levelData.ballGroups[stageIndex][spriteSetIndex][groupIndex].length][i * 3]][4] / 2,
                    images[bestScore],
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
    public static void drawImageRegion(Graphics graphics, int x, int y, Image image, int registerA, int registerB, int width, int height) {
        try {
            // Transform 2 is Sprite.TRANS_MIRROR, and anchor 0 is treated as top-left. Any
            // exception, such as a region outside the image, is printed and that part is skipped,
            // so the rest of the frame still draws.
            graphics.drawRegion(image, registerA, registerB, width, height, 2, x, y, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void drawBackground(Graphics graphics) {
        // Tiles down the screen in steps of the tile height; for example, height 220 with 20 px
        // tiles gives rows at 0 to 200. A tile height of 0 would never end the loop.
        for (int i = 0; i < screenHeight; i += levelData.spriteSpecs[0][4]) {
            drawClipped(graphics, layouts2[currentStage][0][0], i, images[26], levelData.spriteSpecs[0][1], levelData.spriteSpecs[0][2], levelData.spriteSpecs[0][3], levelData.spriteSpecs[0][4]);
        }

        for (int i = 0; i < screenHeight; i += levelData.spriteSpecs[1][4]) {
            // The same column is drawn plain at x [0][2] and mirrored at x [0][4].
            drawClipped(graphics, layouts2[currentStage][0][2], i, images[26], levelData.spriteSpecs[1][1], levelData.spriteSpecs[1][2], levelData.spriteSpecs[1][3], levelData.spriteSpecs[1][4]);
            drawImageRegion(graphics, layouts2[currentStage][0][4], i, images[26], levelData.spriteSpecs[1][1], levelData.spriteSpecs[1][2], levelData.spriteSpecs[1][3], levelData.spriteSpecs[1][4]);
        }
    }

    /** 绘制覆盖层 / Draw the overlay layer. */
    private void drawHud(Graphics graphics) {
        drawClipped(graphics, layouts2[currentStage][1][0], layouts2[currentStage][1][1], images[6], levelData.spriteSpecs[29][1], levelData.spriteSpecs[29][2], levelData.spriteSpecs[29][3],
                levelData.spriteSpecs[29][4]);
        // These two parts take cursor[2] as their source y, so their art shifts as cursor[2]
        // changes.
        drawClipped(graphics, layouts2[currentStage][1][2], layouts2[currentStage][1][3], images[6], levelData.spriteSpecs[30][1], cursor[2], levelData.spriteSpecs[30][3], levelData.spriteSpecs[30][4]);
        drawClipped(graphics, layouts2[currentStage][1][4], layouts2[currentStage][1][5], images[6], levelData.spriteSpecs[31][1], cursor[2], levelData.spriteSpecs[31][3], levelData.spriteSpecs[31][4]);

        // At -104 or lower, caseIndex becomes 2 unless it is already 1.
        if (cursor[2] <= -104 && caseIndex != 1) {
            caseIndex = 2;
        }
    }

    private void drawGoalMarkers(Graphics graphics) {
        drawClipped(graphics, layouts2[currentStage][2][0], layouts2[currentStage][2][1], images[26], levelData.spriteSpecs[4][1], levelData.spriteSpecs[4][2], levelData.spriteSpecs[4][3], levelData.spriteSpecs[4][4]);
        drawClipped(graphics, layouts2[currentStage][2][2], layouts2[currentStage][2][3], images[31], levelData.spriteSpecs[28][1], levelData.spriteSpecs[28][2], levelData.spriteSpecs[28][3],
                levelData.spriteSpecs[28][4]);
        // The level number is shown 1-based.
        drawNumber(graphics, levelIndex + 1, layouts2[currentStage][2][4], layouts2[currentStage][2][5], 34);
        drawNumber(graphics, score, anchorPos[0], anchorPos[1], 34);
    }

    private void drawStatusIcon(Graphics graphics) {
        drawClipped(graphics, layouts2[currentStage][3][0], layouts2[currentStage][3][1], images[26], levelData.spriteSpecs[3][1], levelData.spriteSpecs[3][2], levelData.spriteSpecs[3][3], levelData.spriteSpecs[3][4]);

        /* 高亮精灵 */
        if (bouncing) {
            // A second copy is drawn 27 px lower while bouncing.
            drawClipped(graphics, layouts2[currentStage][3][0], layouts2[currentStage][3][1] + 27, images[26], levelData.spriteSpecs[3][1], levelData.spriteSpecs[3][2], levelData.spriteSpecs[3][3], levelData.spriteSpecs[3][4]);
        }
    }

    private void updateEnemies(Graphics graphics) {
        // enemies[index][14] selects the kind, 0 to 6. The kinds use separate ifs, but no branch
        // changes [14], so at most one runs per entry.
        for (int index = 0; index < enemies.length; index++) {

            if (enemies[index][14] == 0) {
                if (collides(enemies[index][12], enemies[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // Adds to cursor[2], capped at 0. The HUD reads cursor[2] as a source y, and
                    // drawPlayer lowers it by 10 per hit.
                    cursor[2] += 50;
                    if (cursor[2] > 0) {
                        cursor[2] = 0;
                    }
                    // On contact the entry is moved 100 px down rather than removed.
                    enemies[index][13] += 100;
                } else {
                    // Each frame without contact the entry falls 5 px. The += stores the new y
                    // before it is drawn.
                    drawBallFrames(graphics, 6, enemies[index][12], enemies[index][13] += 5, enemies[index][14], frame, currentStage);
                }
            }
            if (enemies[index][14] == 1) {
                if (collides(enemies[index][12], enemies[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    cursor[2] += 20;
                    if (cursor[2] > 0) {
                        cursor[2] = 0;
                    }
                    enemies[index][13] += 100;
                } else {
                    /** 敌人绘制 / Enemy rendering. */
                    drawBallFrames(graphics, 6, enemies[index][12], enemies[index][13] += 5, enemies[index][14], frame, currentStage);
                }
            }
            if (enemies[index][14] == 2) {
                if (collides(enemies[index][12], enemies[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // Switches to three held balls with x speeds 10, 0 and -10 in launchMode 3, so
                    // balls needs at least three rows.
                    active = true;
                    ballInAir = false;
                    ballCount = 3;
                    launchMode = 3;

                    balls[0][2] = 10;
                    balls[0][3] = 10;
                    balls[1][2] = 0;
                    balls[1][3] = 10;
                    balls[2][2] = -10;
                    balls[2][3] = 10;

                    enemies[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, enemies[index][12], enemies[index][13] += 5, enemies[index][14], frame, currentStage);
                }
            }
            if (enemies[index][14] == 3) {
                if (collides(enemies[index][12], enemies[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // Zeroes every enemy's [3] and sets countdown to 50, which restarts the
                    // countdown run by enemy 0.
                    for (int j = 0; j < enemies.length; j++) {
                        enemies[j][3] = 0;
                    }
                    rects[13] = 0;
                    countdown = 50;
                    enemies[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, enemies[index][12], enemies[index][13] += 5, enemies[index][14], frame, currentStage);
                }
            }
            if (enemies[index][14] == 4) {
                if (collides(enemies[index][12], enemies[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    firing = true;
                    ammoA = 3;
                    enemies[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, enemies[index][12], enemies[index][13] += 5, enemies[index][14], frame, currentStage);
                }
            }
            if (enemies[index][14] == 5) {
                if (collides(enemies[index][12], enemies[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    boosting = true;
                    ammoB = 3;
                    enemies[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, enemies[index][12], enemies[index][13] += 5, enemies[index][14], frame, currentStage);
                }
            }

            if (enemies[index][14] == 6) {
                if (collides(enemies[index][12], enemies[index][13], 18, 18, cursor[0], cursor[1], 26, 22)) {
                    // active is set only when ball 0 is already below screenHeight - 15, the
                    // bounce line used while bouncing.
                    if (balls[0][1] > screenHeight - 15) {
                        active = true;
                    }
                    bouncing = true;
                    baseY = 3;
                    enemies[index][13] += 100;
                } else {
                    drawBallFrames(graphics, 6, enemies[index][12], enemies[index][13] += 5, enemies[index][14], frame, currentStage);
                }
            }

            // Only enemy 0 drives the shared countdown, and only while its [3] is 0. Starting from
            // 50, it shows countdown / 10 + 1 after the decrement: 49 to 40 show 5, and 9 down to
            // -1 show 1, because integer division truncates toward zero.
            if (enemies[index][3] == 0 && countdown >= 0 && index == 0) {

                countdown--;
                drawNumber(graphics, countdown / 10 + 1, 88, 100, 24);

            } else if (enemies[index][3] == 0 && index == 0) {

                for (int i = 0; i < enemies.length; i++) {
                    // nextInt() % 2 can be -1, so abs is needed to give every enemy 1 or 2.
                    enemies[i][3] = Math.abs(random.nextInt() % 2) + 1;
                }

                rects[13] = 5;
                countdown = 50;
            }
        }
    }

    private void drawPlayer(Graphics graphics) {

        // Contact with any of the three positions held in rects, or a hit still running, keeps the
        // hit state.
        if (collides(rects[2], rects[3], 18, 18, cursor[0], cursor[1], 24, 22)
                || collides(rects[14], rects[15], 18, 18, cursor[0], cursor[1], 24, 22)
                || collides(rects[16], rects[17], 18, 18, cursor[0], cursor[1], 24, 22)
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
                drawBallFrames(graphics, 0, cursor[0], cursor[1], 0, 2, currentStage);
            }
            blink = !blink;
        } else {
            cursor[3] = 0;
            drawBallFrames(graphics, 0, cursor[0], cursor[1], 0, 0, currentStage);
        }


        // While ballInAir is false, an aim marker shows at an offset from the cursor. Mode 3 shows
        // all three markers only while three balls are held.
        if (!ballInAir) {

            switch (launchMode) {
                case 0:
                    drawClipped(graphics, cursor[0] - 17, screenHeight - 40, images[31], levelData.spriteSpecs[25][1],
                            levelData.spriteSpecs[25][2], levelData.spriteSpecs[25][3], levelData.spriteSpecs[25][4]);
                    break;
                case 1:
                    drawClipped(graphics, cursor[0] - 7, screenHeight - 40, images[31], levelData.spriteSpecs[26][1], levelData.spriteSpecs[26][2],
                            levelData.spriteSpecs[26][3], levelData.spriteSpecs[26][4]);
                    break;
                case 2:
                    drawClipped(graphics, cursor[0], screenHeight - 40, images[31], levelData.spriteSpecs[27][1], levelData.spriteSpecs[27][2],
                            levelData.spriteSpecs[27][3], levelData.spriteSpecs[27][4]);
                    break;
                case 3:
                    if (ballCount == 3) {

                        drawClipped(graphics, cursor[0] - 17, screenHeight - 40, images[31], levelData.spriteSpecs[25][1],
                                levelData.spriteSpecs[25][2], levelData.spriteSpecs[25][3], levelData.spriteSpecs[25][4]);
                        drawClipped(graphics, cursor[0] - 7, screenHeight - 40, images[31], levelData.spriteSpecs[26][1], levelData.spriteSpecs[26][2],
                                levelData.spriteSpecs[26][3], levelData.spriteSpecs[26][4]);
                        drawClipped(graphics, cursor[0], screenHeight - 40, images[31], levelData.spriteSpecs[27][1], levelData.spriteSpecs[27][2],
                                levelData.spriteSpecs[27][3], levelData.spriteSpecs[27][4]);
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
                balls[i][0] = cursor[0];
                balls[i][1] = cursor[1] - 3;
            } else if (!active) {

                // y falls by dy, so a positive dy moves up. Modes 0 and 3 subtract dx, mode 2 adds
                // it and mode 1 keeps x.
                switch (launchMode) {
                    case 0:
                        balls[i][0] -= balls[i][2];
                        balls[i][1] -= balls[i][3];
                        break;
                    case 1:

                        balls[i][1] -= balls[i][3];

                        break;
                    case 2:
                        balls[i][0] += balls[i][2];
                        balls[i][1] -= balls[i][3];
                        break;
                    case 3:
                        balls[i][0] -= balls[i][2];
                        balls[i][1] -= balls[i][3];
                        break;
                    default:
                }

                // With width 176 the ball turns outside x 30 to 146. The sign flips on every frame
                // the ball is outside that band.
                if (balls[i][0] < 30 || balls[i][0] > screenWidth - 30) {
                    balls[i][2] *= -1;
                }

                if (balls[i][1] < 10 || balls[i][1] > screenHeight + 100) {
                    balls[i][3] *= -1;
                }

                // Falling more than 100 px below the screen counts as a return. Each flag is
                // cleared before its ammo is spent, so ammo 3 lasts three returns and the flag
                // drops on the fourth.
                if (balls[i][1] > screenHeight + 100) {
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

                    if (balls[i][1] > screenHeight - 15) {
                        balls[i][3] *= -1;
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
            if (ballInAir && balls[i][0] > cursor[0] - 13 && balls[i][0] < cursor[0] + 13 && balls[i][1] > cursor[1] - 11 && balls[i][1] < cursor[1] + 11) {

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

                balls[0][2] = 10;
                balls[0][3] = 10;
                balls[1][2] = 0;
                balls[1][3] = 10;
                balls[2][2] = -10;
                balls[2][3] = 10;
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
            if ((balls[i][1] + 19) < cursor[1]) {
                ballInAir = true;
            }

            // frame / 2 runs the animation at half the frame rate, and group 1 marks a firing
            // ball.
            if (!firing) {
                drawBallFrames(graphics, 1, balls[i][0], balls[i][1], 0, frame / 2, currentStage);
            } else if (firing) {
                drawBallFrames(graphics, 1, balls[i][0], balls[i][1], 1, frame / 2, currentStage);
            }

            // Any ball below the screen leaves one ball in play.
            if (balls[i][1] > screenHeight) {
                ballCount = 1;
                drawRegion(graphics, balls[i][0] - 7, layouts2[currentStage][3][1] - 15, images[31],
                        levelData.spriteSpecs[26][1], levelData.spriteSpecs[26][2], levelData.spriteSpecs[26][3], levelData.spriteSpecs[26][4]);
            }
        }
    }
}
