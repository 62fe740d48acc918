package norrira;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas whose paint both advances and draws a state machine keyed by the static stage;
 * enterScreen prepares each stage when it is entered.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    public static final byte VALUE_A = (byte) 99;
    public static final byte MAX_SPAWN_TYPE = (byte) 107;
    public static final byte VALUE_C = (byte) -6;
    public static byte stage = (byte) 100;
    static int screenWidth = 176;
    static int screenHeight = 220;
    int frame;
    byte animState;
    Random random;
    static Image[] images = null;
    Level levelData;
    SpriteData data;
    public static long startTimeMillis = 0;
    int score;
    int[] anchorPos;
    int introTimer;
    boolean introActive;
    Image background;
    int[][] boardLayout;
    int revealWidth;
    int pathIndex;
    int[] cellFlags;
    static String errorText;
    static int errorCode;
    int[][] positions;
    int[][] boardOrigin;
    int[][] gridSizes;
    int[] bonusCosts;
    int[] bombLimits;
    int[] frameIntervals;
    int[] itemCosts;
    int[] itemRanges;
    int[] cursorState;
    int[][] pairTable;
    /**
     * Indexed [column][row][field]. Field 0 is -1 once removed and 0 when hidden; 1 is the pair
     * value; 2 is a step counter from 0 to 3 that is set to 1 while locked; 3 is the lock
     * countdown; 4 stays -1 until the removal animation is done; 5 is the item value.
     */
    int[][][] cells;
    /**
     * Four pick slots of {column, row, value}, each -1 when empty.
     */
    int[][] animOffsets;
    int[][] animSpeeds;
    int[] cursor;
    static byte[] savedStages = new byte[4];
    int charIndex;
    int fireCount;
    int dragX;
    int levelIndex;
    int hitCount;
    int dropOffset;
    int activeCount;
    int ammoA;
    int baseY;
    int ammoB;
    int levelIndex2;
    int countdown;
    int bonusLevel;
    int ballSpeed;
    int aimMode;
    int animTick;
    int bonusState;
    int ballCount;
    int boardHeight;
    int caseIndex;
    int countdown2;
    boolean[] flags;
    boolean firing;
    int cursorRow;
    int bonus;
    int index;
    int nullCount;
    int currentStep;
    int byteCount;
    int[][] bombPositions;
    int[][] bonusTable;
    int delay;
    int bonusIndex;
    int[][] buttonRects;
    int[][] bounds2;
    int[][][] layouts2;
    static boolean musicEnabled = true;
    static int[] imageSizes = new int[]{1682, 1682, 1593};

    // 渲染当前画面
    protected void paint(Graphics graphics) {
        // State is advanced before drawing. Any exception while painting switches to stage 61,
        // which then shows the message, the stage number and errorCode on a red band.
        try {
            updateState();
            switch (stage) {

                case 61:
                //游戏过程意外终止,显示崩溃提示页
                {
                    graphics.setColor(0xff0000);
                    graphics.fillRect(0, 0, 176, 100);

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
                    drawFrame(graphics);
                    break;
                case 2: // 游戏主画面
                    paintGameBoard(graphics);
                    break;
                case 3:
                    paintMain(graphics);
                    break;
                case 4:
                    paintGame(graphics);
                    break;
                case 5: {
                    drawCurrentScreen(graphics);

                    break;
                }
                case 100:
                // Logo 描线动画
                {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // The pen moves 4 pixels per axis per paint toward the next vertex and snaps
                    // to it when 4 or fewer pixels away; from x 35 to 51 it goes 39, 43, 47, 51.
                    if (Math.abs(cellFlags[0] - boardLayout[pathIndex + 1][0]) > 4) {
                        if (cellFlags[0] > boardLayout[pathIndex + 1][0]) {
                            cellFlags[0] -= 4;
                        } else {
                            cellFlags[0] += 4;
                        }
                    } else {
                        cellFlags[0] = boardLayout[pathIndex + 1][0];
                    }

                    if (Math.abs(cellFlags[1] - boardLayout[pathIndex + 1][1]) > 4) {
                        if (cellFlags[1] > boardLayout[pathIndex + 1][1]) {
                            cellFlags[1] -= 4;
                        } else {
                            cellFlags[1] += 4;
                        }
                    } else {
                        cellFlags[1] = boardLayout[pathIndex + 1][1];
                    }

                    graphics.setColor(0x000000);
                    // While the last vertex is not yet the target, the traced lines and the
                    // segment to the pen are drawn; after that only the logo crop is shown.
                    if (pathIndex < boardLayout.length - 2) {
                        for (int i = 1; i < pathIndex; i++) {
                            graphics.drawLine(boardLayout[i - 1][0], boardLayout[i - 1][1], boardLayout[i][0], boardLayout[i][1]);
                        }

                        graphics.drawLine(boardLayout[pathIndex][0], boardLayout[pathIndex][1], cellFlags[0], cellFlags[1]);
                    } else {
                        GameCanvas.drawClipped(graphics, GameCanvas.screenWidth / 2 - images[11].getWidth() / 2, GameCanvas.screenHeight / 2 - images[11].getHeight() / 2, images[11], 0, 0, 36, 40);
                    }
                    GameCanvas.drawClipped(graphics, cellFlags[0] - 5, cellFlags[1] - 5, images[11], 42, 27, 10, 10);
                    if (cellFlags[0] == boardLayout[pathIndex + 1][0] && cellFlags[1] == boardLayout[pathIndex + 1][1]) {
                        if (pathIndex < boardLayout.length - 2) {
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
                                boardLayout = null;
                                cellFlags = null;
                                pathIndex = 0;
                                revealWidth = 0;
                                stage = (byte) 5;
                                enterScreen();
                            }
                        }
                    }
                }
                break;
                case 109:
                {
                    drawCurrentScreen2(graphics);
                }
                break;

                case 123:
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
                        stage = (byte) 100;
                        enterScreen();
                    }

                    break;
                }

            }

            // frame counts paints in every stage except 109. Stage 123 also adds one itself, so
            // its 30-frame limit passes after 15 paints.
            if (stage != 0x6d) {
                frame++;
            }


            playMusic(animState);
        } catch (Exception exception) {
            this.errorText = exception.getMessage() + GameCanvas.stage + "pst:" + this.errorCode + "ww";
            GameCanvas.stage = (byte) 61;
        }
    }


    // 进入当前场景
    private void enterScreen() {
        // Prepares the stage just assigned, so callers set stage first and then call this.
        switch (stage) {
            case 0:
                resetPosition();
                break;
            case 1:
                resetStage();
                break;
            case 2:
                resetLevel2();
                break;
            case 3:
                resetGame();
                break;
            case 4:
                resetLevel();
                break;
            case 5:
                resetState();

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
            case 100:
                try {
                    // Loads the logo only when slot 11 is empty; stage 123 clears that slot before
                    // switching here.
                    if (images[11] == null) {
                        images[11] = Image.createImage("/Logo.png");
                    }

                    this.boardLayout = new int[][]{{35, 104}, {51, 120}, {55, 120}, {70, 105}, {70, 97}, {54, 81}, {51, 81}, {35, 97}, {35, 99}, {52, 116}, {54, 116}, {66, 104}, {66, 100}, {54, 88}, {52, 88}, {42, 98}, {42, 100}, {52, 110}, {54, 110}, {64, 100}, {screenWidth / 2 - 4, screenHeight / 2 + 12}};
                    // Every vertex but the last moves 6 pixels down. The last vertex is placed
                    // from the screen size, giving (84, 122) on a 176 by 220 screen.
                    for (int i = 0; i < this.boardLayout.length - 1; i++) {
                        this.boardLayout[i][1] += 6;
                    }

                    this.frame = 0;
                    this.cellFlags = new int[]{boardLayout[0][0], boardLayout[0][1]};
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                startTimeMillis = System.currentTimeMillis();
                break;
            case 123:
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

    public void resetLevel2() {
        this.animState = (byte) 0;
        this.delay = 0;
        this.bonusIndex = 0;
        this.score = 0;
        this.cells = new int[7][6][6];
        this.animOffsets = new int[4][3];
        this.animSpeeds = new int[4][2];
        this.cursor = new int[2];
        this.flags = new boolean[6];
        this.frame = 0;
        this.charIndex = 0;
        this.fireCount = 0;
        this.dragX = 0;
        this.hitCount = 0;
        this.dropOffset = 0;
        this.activeCount = 0;
        this.ammoA = 0;
        this.baseY = 0;
        this.ammoB = 0;
        this.levelIndex2 = 0;
        this.countdown = 0;
        this.bonusLevel = 0;
        this.ballSpeed = -4;
        this.aimMode = 0;
        this.animTick = 0;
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
                int l = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][0]);
                int i1 = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][1]);
                this.cells[j][k][1] = this.cells[l][i1][1];
                this.cells[l][i1][1] = i;
            }
        }

    }



  public void paintGameBoard(Graphics graphics) {
    // After the final level, the win screen runs for 50 paints before returning to stage 0.
    if (this.introActive) {
      if (this.introTimer < 50) {
        this.drawWinScreen(graphics);
        this.introTimer++;
      } else {
        this.introActive = false;
        stage = (byte) 0;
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

        this.drawPanel(graphics, this.positions[0][0], this.positions[0][1], 8, 2);
        this.drawPanel(graphics, this.positions[1][0], this.positions[1][1], 8, 2);
        this.drawPanel(graphics, this.positions[2][0], this.positions[2][1], 1, 2);
        this.drawPanel(graphics, this.positions[3][0], this.positions[3][1], 4, 2);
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
              this.animState = (byte) 2;
              this.drawBallFrames(graphics, 0, 80, 80, 1, this.frame / 4, 2);
              --this.countdown2;
            } else {
              if (this.levelIndex == 8) {
                this.introActive = true;
              }

              if (this.levelIndex < 8) {
                ++this.levelIndex;
              }
                GameCanvas.savedStages[1] = (byte) this.levelIndex;
              AudioPlayer.play(1);
              if (this.checkLevelPaid(2)) {
                this.resetLevel2();
              }
            }
          } else if (this.countdown2 > 0) {
            this.animState = (byte) 1;
            this.drawBallFrames(graphics, 0, 80, 80, 0, this.frame / 4, 2);
            --this.countdown2;
          } else {
            this.resetLevel2();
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

          this.drawNumber(graphics, this.levelIndex + 1, this.layouts2[stage][8][0], this.layouts2[stage][8][1], 34);
          this.drawNumber(graphics, this.score, this.anchorPos[2], this.anchorPos[3], 34);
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
            // After itemRanges[levelIndex] ticks, every cell still on the board without an item is
            // hidden. This happens once per level, because flags[0] blocks a repeat until
            // resetLevel2. Clearing flags[2] here lets spawnBlocks start. countdown is shared with
            // updateMatch, so it is reset here.
            if (this.countdown >= this.itemRanges[this.levelIndex]) {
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
                --this.activeCount;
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
        } else if (this.cells[this.ammoA / 22][this.baseY / 26][5] >= 1 && this.ballSpeed == -4) {
            this.flags[1] = true;
            this.ammoB = this.ammoA / 22;
            this.levelIndex2 = this.baseY / 26;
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
        drawClipped(graphics, this.positions[7][0], this.positions[7][1] + this.dropOffset, this.images[6], 14, 0, this.levelData.rects[5][3], this.levelData.rects[5][4] - this.dropOffset);
        drawClipped(graphics, this.positions[7][0], this.positions[7][1] + this.dropOffset, this.images[6], 20, 0, this.levelData.rects[6][3], this.levelData.rects[6][4] - this.dropOffset);
        if (this.dropOffset >= 70) {
            this.drawBallFrames(graphics, 4, this.positions[7][0] + 1, this.positions[7][1] + this.dropOffset, 0, this.frame, 2);
        }

        // Returns true when the bar has run past rects[5][4] or every cell is cleared; the caller
        // tells the two cases apart by caseIndex.
        if (this.dropOffset <= this.levelData.rects[5][4]) {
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
                        this.charIndex = 0;
                        this.cells[i][j][4] = 0;
                        this.fireCount = 0;
                        this.spawnItem(i, j, 5, 8, 2);

                        int k = 0;
                        for (int l = 0; l < this.animOffsets.length; ++l) {
                            if (this.animOffsets[l][2] != -1) {
                                k = 1;
                            }
                        }
                        
                     // firing is cleared only when no pick slot holds a value.
                     if (k == 0) {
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
        }

    }

    public void spawnItem(int i, int j, int k, int baseX, int baseY) {
        // Triggers with a chance of 1 in baseX. drawCells passes 8, so one removed cell in 8 gets
        // an item value from 1 to k.
        if (Math.abs(this.random.nextInt() % baseX) == 0) {
            switch (baseY) {
                case 2:
                    this.cells[i][j][5] = Math.abs(this.random.nextInt() % k) + 1;
                    break;
                case 4:
                    this.animOffsets[i][14] = Math.abs(this.random.nextInt() % k) + 1;
            }
        }

    }

    public boolean updateCellState(int j, int startY, int totalRows, int columns) {
        if (totalRows == 0) {
            if (this.cells[j][startY][2] < 3) {
                // Steps [2] by one every `columns` frames; with columns 1 the test is always true,
                // so it moves every frame. Mode 0 climbs to 3 and mode 1 falls to 1, and true
                // means the end has been reached.
                if (this.frame % columns == columns - 1) {
                    ++this.cells[j][startY][2];
                }

                return false;
            } else {
                return true;
            }
        } else if (totalRows == 1) {
            // Empty slot coordinates count as not finished, so they don't stop the caller's chain.
            if (j == -1 || startY == -1) {
               return false;
            }
            else if (this.cells[j][startY][2] > 1) {
                if (this.frame % columns == columns - 1) {
                    --this.cells[j][startY][2];
                    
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
        if (this.activeCount < this.bombLimits[this.levelIndex]) {
            j = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][0]);
            int i = Math.abs(this.random.nextInt() % this.gridSizes[this.levelIndex][1]);
            // Because of the &&, a candidate is skipped if it shares either its column or its row
            // with the newest pick. Only hidden cells that aren't already locked are taken, so a
            // call may add nothing.
            if (this.animOffsets[0][0] != j && this.animOffsets[0][1] != i && this.cells[j][i][0] == 0 && this.cells[j][i][2] != 1) {
                this.cells[j][i][2] = 1;
                // The lock length is 12 to 35 ticks.
                this.cells[j][i][3] = Math.abs(this.random.nextInt() % 24) + 12;
                ++this.activeCount;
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
                    --this.activeCount;
                    this.cells[j][k][2] = 0;
                    this.cells[j][k][3] = 0;
                }
            }
        }
    }

}
