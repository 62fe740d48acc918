package norrira;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, CommandListener {


    boolean busy;


    Level levelData;

    SpriteData sprites;

    int[][] bombPositions;
    boolean inHelp;


    int nullCount;


    static Image[] images = null;


    int cursorRow;
    int cursorCol;
    int facing;
    int[][] bounds2;
    String[][] descriptions;
    int dragX;

    String bannerText;
    public static byte stage = 100;

    boolean charSelectActive;

    int choiceA;

    String[][] labels;
    Random random;

    public static final byte KEY_NONE = -1;

    int[] cursor;

    int frame;
    byte animState;

    int[][] animOffsets;

    int countdown2;


    int introTimer;
    boolean introActive;


    int bonus;
    int index;


    int[] bonusCosts;


    int delay;

    int[][] buttonRects;


    int[][] iconPositions;

    int[][] killscene;

    int[][] hitAreas;

    int[][][] animTables;

    int[][][] tileTables;


    int[][][] layouts;

    int[][] boardOrigins;


    int[][][] layouts2;

    int[][][] pathTable;


    int caseIndex;
    boolean firing;

    boolean active;
    boolean[] flags;
    boolean[] checkpoints;
    int[] pairIndices;
    int[][] effects;
    int offsetX;
    int offsetY;

    static byte[] savedStages = new byte[4];


    int charIndex;

    int menuSelection;


    int maxAttempts;
    int menuCursor;

    int levelIndex;


    int animFrame;

    int currentIndex;


    static int screenWidth = 176;
    static int screenHeight = 220;
    int byteCount;
    boolean ballInAir;


    static boolean musicEnabled = true;
    int currentStep;

    int bonusIndex;

    int typeId;


    /**
     * Runs only when flags[0] is set and no checkpoint is active. It writes the coordinates of two
     * open cards of one type into cursor[2..5], which needs the seven-slot cursor from resetGame;
     * resetPosition leaves only two slots.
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

    private void reshuffleCards() {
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

    private void closeSelection() {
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
                int i1 = animOffsets[i][2];
                animOffsets[i][2] = animOffsets[j][2];
                animOffsets[j][2] = i1;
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
        int temp;
        int temp2;
        for (int i = 0; i < animOffsets.length; i++) {
            // Only values are swapped, so each type keeps its count and pairs survive the shuffle.
            temp = Math.abs(random.nextInt() % animOffsets.length);
            temp2 = animOffsets[i][2];
            animOffsets[i][2] = animOffsets[temp][2];
            animOffsets[temp][2] = temp2;
        }

        // layout the coordinates of the first half of the cards
        int k = 0;
        // layouts[levelIndex][0] gives cards per row for the first half, and the counts must add
        // up to half the cards. Row start x comes from boardOrigins[0] by row length, y from
        // boardOrigins[1] by row count. Cards step 22 px across and rows 26 px down. With {3,3},
        // cards 0-2 sit at x0, x0+22, x0+44 on y0 and cards 3-5 on y0+26.
        for (int i = 0; i < layouts[levelIndex][0].length; i++) {
            for (int i2 = 0; i2 < layouts[levelIndex][0][i]; i2++) {
                animOffsets[i2 + k][0] = boardOrigins[0][layouts[levelIndex][0][i] - 1] + i2 * 22;
                animOffsets[i2 + k][1] = boardOrigins[1][layouts[levelIndex][0].length - 1] + i * 26;
            }
            k += layouts[levelIndex][0][i];
        }

        // layout the coordinates of the second half of the cards
        k = animOffsets.length / 2;
        for (int i = 0; i < layouts[levelIndex][1].length; i++) {
            for (int i2 = 0; i2 < layouts[levelIndex][1][i]; i2++) {
                animOffsets[i2 + k][0] = boardOrigins[2][layouts[levelIndex][1][i] - 1] + i2 * 22;
                animOffsets[i2 + k][1] = boardOrigins[3][layouts[levelIndex][1].length - 1] + i * 26;
            }
            k += layouts[levelIndex][1][i];
        }


        // set the slot status
        for (int i = 0; i < animOffsets.length; i++) {
            animOffsets[i][3] = 0;
        }
    }


    public void resetGame() {

        // 28 (x, y) pairs, with x in 0..175 and y in 0..187.
        backdrop = new int[56];

        for (int i = 0; i < backdrop.length; i += 2) {
            backdrop[i] = Math.abs(random.nextInt() % 176);
            backdrop[i + 1] = Math.abs(random.nextInt() % 188);
        }

        introTimer = 0;
        animState = 0;
        delay = 0;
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

        pairIndices = new int[2];
        effects = new int[2][5];
        effects[0][3] = effects[1][3] = 4;
        effects[0][4] = effects[1][4] = 3;
        flags = new boolean[3];
        checkpoints = new boolean[3];


        ballInAir = true;
        charIndex = 0;
        caseIndex = 0;
    }


    int[] backdrop;

    private void paintMain(Graphics g) {

        if (introActive) {
            // The intro runs for 50 paints, then stage returns to 0.
            if (introTimer < 50) {
                drawLevelIntro(g);
                introTimer++;
            } else {
                introActive = false;
                stage = 0;
                enterScreen();
            }
        } else if (frame <= 30) {
            drawLevelOutro(g);
        } else {
            drawBackground2(g);

            // Frames 31 to 59 (frame / 5 up to 11) play the opening animation.
            if (frame / 5 <= 11) {
                drawBallFrames(g, 6, 88, 100, 0, frame / 5, 3);
                drawWinScreen(g);
            } else {

                drawEnemies(g);
                drawEffects(g);
                drawPlayer2(g);

                // ending frame from the game, won
                if (caseIndex == 1) {
                    if (countdown2 >= 0) {
                        animState = 2;
                        drawBallFrames(g, 5, 88, 100, 0, frame / 2, stage);
                        countdown2--;
                    } else {
                        // levelIndex stops at 8; finishing level 8 starts the intro sequence.
                        if (levelIndex == 8) {
                            introActive = true;
                        }
                        if (levelIndex < 8) {
                            levelIndex++;
                        }
                        // stage must be 1 to 4 here, because savedStages has four entries.
                        savedStages[stage - 1] = (byte) levelIndex;
                        RecordStorage.saveIfHigher(2);
                        if (checkLevelPaid(3)) {
                            resetGame();
                        }
                    }
                    // ending frame from the game, lost
                } else if (caseIndex == 2) {
                    if (countdown2 >= 0) {
                        animState = 1;
                        drawBallFrames(g, 5, 88, 100, 1, frame / 2, stage);
                        countdown2--;
                    } else {
                        resetGame();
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

    // draw a clipped region of an image with transform 1 (mirrored, rotated by 180 degrees)
    public static void drawRegion(Graphics g, int destX, int destY,
                                  Image img, int clipX, int clipY, int width, int height) {
        // Exceptions are printed and dropped, so a bad region draws nothing instead of ending the
        // paint.
        try {
            g.drawRegion(img, clipX, clipY, width, height, 1, destX, destY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetPosition() {
        // On 176 by 220 this gives offsetX 110 and offsetY -231 + 110 - 11 = -132.
        offsetX = 22 + screenWidth / 2;

        offsetY = -231 + screenHeight / 2 - 11;


        firing = false;

        // Only two slots here; code that reads cursor[2..6] needs resetGame first.
        cursor = new int[2];
        cursor[0] = 1;
        cursor[1] = 0;

        bonus = 0;
        index = -1;
        currentIndex = 1;
        levelIndex = 0;
    }


    int score;


    private void paintResult(Graphics g) {
        g.setColor(0x99E1FC);
        g.fillRect(0, 0, screenWidth, killscene[0][1]);
        g.setColor(0xFFFFFF);
        g.fillRect(0, killscene[0][1] + 22, screenWidth, 20);
        g.setColor(0);

        drawGotoFrames(g, 14, killscene[0][0], killscene[0][1], frame / 3, 0);

        drawGotoFrames(g, 20, killscene[6][0], killscene[6][1], frame / 3, 0);
        if (stage != 6) {
            switch (menuCursor) {
                case 0:
                    drawTextRows(g, labels[1], screenWidth / 2, 35, 65, 5);
                    break;
                case 1:
                    drawTextRows(g, labels[2], screenWidth / 2, 35, 65, 5);
                    break;
                case 2:
                    drawTextRows(g, labels[3], screenWidth / 2, 35, 65, 5);
                    break;
                case 3:
                    drawTextRows(g, labels[4], screenWidth / 2, 35, 65, 5);
                    break;
            }
        }
        if (stage == 6) {

            drawGotoFrames(g, 19, killscene[1][0], killscene[1][1], frame / 3, 0);
            // Fills the column with 7 px strips down to 32 px above the bottom.
            for (int i = 0; i < (screenHeight - killscene[2][1] - 32) / 7; i++)
                drawGotoFrames(g, 15, killscene[2][0], killscene[2][1] + i * 7, frame / 3, 0);
            drawGotoFrames(g, 16, killscene[3][0], killscene[3][1], frame / 3, 0);

            // highlight the selected level
            g.setColor(0, 100, 255);
            // The 83 by 14 bar spans 7 px above and below the levelIndex row, with rows 16 px
            // apart.
            g.fillRect(killscene[8][0] - 34, killscene[8][1] + levelIndex * 16 - 7, 83, 14);
            g.setColor(0,0,0);
            for (int i = 0; i < 9; i++) {
                // Levels up to the one saved for menuCursor (0..3) use frame 2i + 1, later ones
                // 2i; level 3 shows frame 7 when reached and 6 otherwise.
                if (i <= savedStages[menuCursor]) {
                    drawBallFrames(g, 5, killscene[8][0], killscene[8][1] + i * 16, 0, 1, 0);
                    drawBallFrames(g, 6, killscene[8][0] + 25, killscene[8][1] + i * 16, 0, (i << 1) + 1, 0);
                } else {
                    drawBallFrames(g, 5, killscene[8][0], killscene[8][1] + i * 16, 0, 0, 0);
                    drawBallFrames(g, 6, killscene[8][0] + 25, killscene[8][1] + i * 16, 0, i << 1, 0);

                }
            }
        } else {
            drawGotoFrames(g, 17, killscene[4][0], 10, frame / 3, 0);

            drawOutlinedString(g, bannerText, screenWidth / 2, 131, 0xFFFFFF, 0xF34DFA, 65);

            drawGotoFrames(g, 21, killscene[7][0], killscene[7][1], frame / 3, 0);
            drawGotoFrames(g, 18, killscene[5][0], killscene[5][1], frame / 3, 0);
        }
    }


    public void advanceRoute() {

        // nothing to walk when there is no target or it is already reached
        if (index == -1 || bonus < 0 || index + 1 == bonus) {
            if (index + 1 == bonus && index != -1) {
                firing = true;
                index = -1;
            }

            return;
        }

        busy = true;

        // move one step along the path towards the target
        if (nullCount < pathTable[bonus][index].length) {
            currentStep = pathTable[bonus][index][nullCount];
            // maxAttempts counts calls and is passed as the animation frame when the player is
            // drawn; reaching the end of the path sets it back to 3.
            maxAttempts++;
            switch (currentStep) {
                case 1:
                    if (byteCount < 2) {
                        offsetX -= 11;
                        offsetY = (byteCount == 1) ? offsetY + 5 : offsetY + 6;
                        byteCount++;
                    } else {
                        nullCount++;
                        byteCount = 0;
                    }
                    //the facing picture
                    facing = 1;
                    break;

                case 2:
                    if (byteCount < 2) {
                        offsetX += 11;
                        offsetY = (byteCount == 1) ? offsetY - 5 : offsetY - 6;
                        byteCount++;
                    } else {
                        nullCount++;
                        byteCount = 0;
                    }
                    facing = 2;
                    break;

                case 3:
                    if (byteCount < 2) {
                        offsetX += 11;
                        offsetY = (byteCount == 1) ? offsetY + 5 : offsetY + 6;
                        byteCount++;
                    } else {
                        nullCount++;
                        byteCount = 0;
                    }
                    facing = 0;
                    break;

                case 4:
                    if (byteCount < 2) {
                        offsetX -= 11;
                        offsetY = (byteCount == 1) ? offsetY - 5 : offsetY - 6;
                        byteCount++;
                    } else {
                        nullCount++;
                        byteCount = 0;
                    }
                    facing = 3;
                    break;

                default:
                    break;
            }
        } else {
            // reached the end of the path
            nullCount = 0;
            bonus = index + 1;
            index = -1;
            maxAttempts = 3;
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
                            int factor = levelData.grid[k][l] & 0xFF;
                            if (factor > 0 && levelData.spriteData[levelData.spriteIds[2 * (factor - 1)]].length <= 5)
                                drawClipped(g, (l - levelData.grid[0].length + 1) * width + k * width + offsetX, k * height - (l - levelData.grid[0].length + 1) * height + offsetY,
                                        images[levelData.spriteData[levelData.spriteIds[2 * (factor - 1)]][0]],
                                        levelData.spriteData[levelData.spriteIds[2 * (factor - 1)]][1],
                                        levelData.spriteData[levelData.spriteIds[2 * (factor - 1)]][2],
                                        levelData.spriteData[levelData.spriteIds[2 * (factor - 1)]][3],
                                        levelData.spriteData[levelData.spriteIds[2 * (factor - 1)]][4]);
                            if (levelData.attachments != null) {
                                // The second byte is a 1-based attachment group; its first list
                                // holds triples of sprite, dx and dy.
                                factor = levelData.grid[k][l] >> 8 & 0xFF;
                                if (factor > 0)
                                    for (int m = 0; m < levelData.attachments[factor - 1][0].length / 3; ++m) {
                                        // The sprite is centred on the tile point shifted by
                                        // width, height, dx and dy, which is why half its width
                                        // and height are subtracted.
                                        if (levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]].length <= 5)
                                            drawClipped(g, (l - levelData.grid[0].length + 1) * width + k * width + offsetX + width +
                                                            levelData.attachments[factor - 1][0][1 + 3 * m] -

                                                            levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]][3] / 2,

                                                    k * height - (l - levelData.grid[0].length + 1) * height + offsetY + height +
                                                            levelData.attachments[factor - 1][0][2 + 3 * m] -

                                                            levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]][4] / 2,

                                                    images[levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]][0]],

                                                    levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]][1],
                                                    levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]][2],
                                                    levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]][3],
                                                    levelData.spriteData[levelData.attachments[factor - 1][0][0 + 3 * m]][4]);

                                    }
                            }
                        }
                        // The player is drawn at screen centre inside the tile loop, so tiles
                        // painted after its cell cover it.
                        if (23 - cursorRow == l && cursorCol == k) {
                            drawBallFrames(g, facing, screenWidth >> 1, screenHeight >> 1, 0, maxAttempts, 0);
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
        // With the values from resetPosition (offsetX 110, offsetY -132, width 176): (110 - 88 +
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


    private void resetMenu() {
        menuSelection = 0;
        charSelectActive = false;
        inHelp = false;
    }

    private void paintMenu(Graphics g) {

        if (!charSelectActive) {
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
                        drawGotoFrames(g, i, 30, 50 + (i - 23) * 22 + 8, 0, 2);
                        drawOutlinedString(g, descriptions[menuCursor][i - 23], 45, 43 + (i - 23) * 22 + 8, 0x101010, 0xFFFFFF, 0);
                    }
                    break;
                case 2:
                    for (int i = 7; i < 10; i++) {
                        drawGotoFrames(g, i, 30, 50 + (i - 7) * 22 + 10, 0, 3);
                        drawOutlinedString(g, descriptions[menuCursor][i - 7], 45, 43 + (i - 7) * 22 + 10, 0x101010, 0xFFFFFF, 0);
                    }
                    drawClipped(g, 24, 122, images[33], 82, 9, 12, 13);
                    drawOutlinedString(g, descriptions[menuCursor][3], 45, 121, 0x101010, 0xFFFFFF, 0);
                    break;
                case 3:
                    for (int i = 7; i < 12; i++) {
                        drawGotoFrames(g, i, 30, 50 + (i - 7) * 22 + 8, 0, 4);
                        drawOutlinedString(g, descriptions[menuCursor][i - 7], 45, 43 + (i - 7) * 22 + 8, 0x101010, 0xFFFFFF, 0);
                    }
                    break;
            }
        }
    }

    private void paintHud(Graphics g) {
        Image levelImage = images[4];

        drawClipped(g, 0, 0, levelImage, SpriteData.spriteRects[1][1], SpriteData.spriteRects[1][2], SpriteData.spriteRects[1][3], SpriteData.spriteRects[1][4]);


        // stage indexes layouts2 and must be a valid row there.
        drawGotoFrames(g, 11, layouts2[stage][0][0], layouts2[stage][0][1], frame / 2, stage);
        drawGotoFrames(g, 10, layouts2[stage][0][2], layouts2[stage][0][3], frame / 2, stage);
        drawGotoFrames(g, 12, layouts2[stage][0][4], layouts2[stage][0][5], frame / 2, stage);
        drawGotoFrames(g, 13, layouts2[stage][1][0], layouts2[stage][1][1], frame / 2, stage);

        drawBallFrames(g, 3, layouts2[stage][2][0], layouts2[stage][2][1], 0, frame, stage);


        g.setColor(0xA6FF53);


        // The part past the screen edge is clipped, leaving a bottom strip of 16 px.
        g.fillRect(0, screenHeight - 16, screenWidth, screenHeight);

        g.drawImage(images[9], screenWidth / 2, screenHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
    }




}
