package norrira;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
    public static final byte KEY_SPECIAL = 107;
    public static final byte KEY_NONE = -1;
    public static final byte KEY_SOFT = -5;
    public static byte stage = 100;
    static int screenWidth = 176;
    static int screenHeight = 220;
    int frame;
    byte animState;
    Random random;
    static Image[] images = null;
    LevelData levelData;
    SpriteData spriteData;
    int score;
    int[] anchorPos;
    int introTimer;
    boolean introActive;
    Image background;
    int[][] positions;
    int[][] pairTable;
    int[][][] cells;
    int[][] fallFrames;
    int[][] fallState;
    int[] playerFrames;
    int[] pairFrames;
    int[][] effects;
    int[] bossState;
    static byte[] savedStages = new byte[4];
    int charIndex;
    int spawnProgress;
    int dragX;
    int levelIndex;
    int currentFallingItems;
    int nudgeDir;
    int lcdHeight;
    int caseIndex;
    int countdown2;
    boolean[] frameFlags;
    boolean[] checkpoints;
    boolean firing;
    boolean active;
    boolean ballInAir;
    boolean bouncing;
    boolean boosting;
    boolean gameOver;
    boolean blink;
    int currentIndex;
    int gauge;
    int itemIndex;
    int depth;
    int screenMode;
    int[][] matrix;
    int recordIndex;
    int delay;
    int bonusIndex;
    boolean bonusActive;
    int[][][] frameData;
    int[][] areas;
    int[] backdrop;
    int[][] entries;
    int[][] waves;
    int[][][] layouts2;

    private void updateFallers(Graphics graphics) {
        // In this level and record only drawBoss runs; fallers are neither moved nor drawn.
        if (levelIndex == 6 && recordIndex == 2) {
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
            } else if (fallState[i][1] > layouts2[stage][3][1] - 10) {
                if (fallState[i][7] == 1) {
                    fallState[i][2] = -(fallState[i][0] - playerFrames[0]) / 5;
                    fallState[i][3] = -(fallState[i][1] - playerFrames[1]) / 4;
                    fallState[i][7] = 0;
                    fallState[i][6] = 1;
                }

                if (collides(fallState[i][0], fallState[i][1], 24, 28, playerFrames[0], playerFrames[1], 26, 22) && !gameOver) gameOver = true;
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
            } else if (!collides(fallFrames[0][0], fallFrames[0][1], 20, 20, fallState[i][0], fallState[i][1], 24, 26)
                    && !collides(fallFrames[1][0], fallFrames[1][1], 20, 20, fallState[i][0], fallState[i][1], 24, 26)
                    && !collides(fallFrames[2][0], fallFrames[2][1], 20, 20, fallState[i][0], fallState[i][1], 24, 26) || fallState[i][6] != 1) {
                if (fallState[i][11] == 0) {
                    drawBallFrames(graphics, 2, fallState[i][0], fallState[i][1] += fallState[i][3], 0, frame / 2 + i, stage);
                }
            } else if (lcdHeight == 3) {
                if (fallFrames[0][1] >= fallState[i][1] && fallFrames[1][1] >= fallState[i][1] && fallFrames[2][1] >= fallState[i][1]) {
                    fallState[i][11] = 1;
                    fallState[i][6] = 0;
                } else {
                    fallState[i][11] = 2;
                    fallState[i][6] = 0;
                }
            } else if (lcdHeight == 1) {
                if (fallFrames[0][1] < fallState[i][1]) {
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
        // playerFrames[2] is above -104. Level index 8 is handled below, where its third record
        // also needs the boss dead.
        if (spawnProgress == fallState.length && caseIndex != 2 && levelIndex != 8 && playerFrames[2] > -104) {
            caseIndex = 1;
        }
        if (levelIndex == 8) {
            if (spawnProgress == fallState.length && caseIndex != 2 && recordIndex != 2 && playerFrames[2] > -104) {
                caseIndex = 1;
            } else if (spawnProgress == fallState.length && caseIndex != 2 && recordIndex == 2 && bossState[4] <= 0 && playerFrames[2] > -104) {
                caseIndex = 1;
            }
        }
    }

    private void drawBoss(Graphics graphics) {
        if (levelIndex == 8 && recordIndex == 2 || levelIndex == 6 && recordIndex == 2) {
            // The boss enters from y -60 at 2 px per frame and reaches y 60 after 60 frames, doing
            // nothing else meanwhile.
            if (bossState[1] < 60) {
                drawBallFrames(graphics, 3, bossState[0], bossState[1] += 2, 0, frame / 2, stage);
            } else {
                // Every 20 frames it picks a direction 1..2 and an attack type 0..3; only types 1
                // and 2 fire.
                if (frame % 20 == 0) {
                    bossState[5] = Math.abs(random.nextInt() % 2) + 1;
                    if ((bossState[7] != 1 || bossState[7] != 2) && bossState[13] != 0) {
                        bossState[7] = Math.abs(random.nextInt() % 4);
                    }
                }

                // On death it plays 26 frames of explosions, blinking through frameFlags[2], with
                // 1000 points on the first frame. Then the level is won, except at level index 8,
                // which updateFallers decides.
                if (bossState[4] <= 0) {
                    if (bossState[10] >= 0) {
                        if (frameFlags[2]) {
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
                        frameFlags[2] = !frameFlags[2];
                    } else if (spawnProgress == fallState.length && caseIndex != 2 && levelIndex != 8 && playerFrames[2] > -104) {
                        caseIndex = 1;
                    }
                } else if (bossState[7] != 1 && bossState[7] != 2 || frameFlags[1]) {
                    if (!collides(fallFrames[0][0], fallFrames[0][1], 20, 20, bossState[0], bossState[1], 50, 60)
                            && !collides(fallFrames[1][0], fallFrames[1][1], 20, 20, bossState[0], bossState[1], 50, 60)
                            && !collides(fallFrames[2][0], fallFrames[2][1], 20, 20, bossState[0], bossState[1], 50, 60) || bossState[6] != 1) {
                        if (bossState[5] == 1 && !frameFlags[1]) {
                            // The turn is tested before the bossState[13] px step, so x can pass
                            // 126 or 50 by one step.
                            if (bossState[0] > screenWidth - 50) {
                                bossState[5] = 2;
                            }
                            drawBallFrames(graphics, 3, bossState[0] += bossState[13], bossState[1], 0, frame / 2, stage);
                        } else if (bossState[5] == 2 && !frameFlags[1]) {
                            if (bossState[0] < 50) {
                                bossState[5] = 1;
                            }
                            drawBallFrames(graphics, 3, bossState[0] -= bossState[13], bossState[1], 0, frame / 2, stage);
                        }
                    } else {
                        // drawEffects also sets frameFlags[1] and drawEnemies reads it, so a boss
                        // hit shares this flag with those paths.
                        frameFlags[1] = true;
                        bossState[6] = 0;
                    }
                } else if (bossState[8] >= 0) {
                    drawBallFrames(graphics, 3, bossState[0], bossState[1], 1, 2, stage);
                    if (bossState[8] == 3) {
                        if (bossState[7] == 1) {
                            frameFlags[0] = true;
                            bossState[2] = bossState[0];
                            bossState[3] = bossState[1] + 27;
                            // An aimed shot covers a tenth of the distance each frame: from y 87
                            // toward player y 208, dy is 121/10 = 12.
                            bossState[11] = -(bossState[2] - playerFrames[0]) / 10;
                            bossState[12] = -(bossState[3] - playerFrames[1]) / 10;
                            bonusActive = true;
                        } else if (bossState[7] == 2) {
                            frameFlags[0] = true;
                            bossState[2] = bossState[0];
                            bossState[3] = bossState[1] + 27;
                            bossState[14] = bossState[0];
                            bossState[15] = bossState[1] + 27;
                            bossState[16] = bossState[0];
                            bossState[17] = bossState[1] + 27;
                            bonusActive = false;
                        }
                    }
                    bossState[8]--;
                } else {
                    bossState[8] = 3;
                    bossState[7] = 0;
                    drawBallFrames(graphics, 3, bossState[0], bossState[1], 1, 2, stage);
                }
            }

            // Shots keep moving every frame while frameFlags[0] is set; this method never clears
            // it.
            if (frameFlags[0]) {
                if (bonusActive) {
                    drawBallFrames(graphics, 5, bossState[2] += bossState[11], bossState[3] += bossState[12], 0, frame / 2, stage);
                } else {
                    drawBallFrames(graphics, 5, bossState[2] += 0, bossState[3] += 8, 0, frame, stage);
                    drawBallFrames(graphics, 5, bossState[14] -= 5, bossState[15] += 8, 0, frame + 1, stage);
                    drawBallFrames(graphics, 5, bossState[16] += 5, bossState[17] += 8, 0, frame + 2, stage);
                }
            }

            // The hit reaction lasts four frames. Damage is applied on the first, using the same
            // table as for fallers, and then contact is re-armed.
            if (frameFlags[1]) {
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
                    frameFlags[1] = false;
                    bossState[6] = 1;
                    drawBallFrames(graphics, 3, bossState[0], bossState[1], 2, 2, stage);
                }
            }
        }
    }


    /**
     * Called once per destroyed faller, and each call uses one spawn slot. When fewer than
     * frameData[levelIndex][recordIndex][3] active fallers lie beyond the used slots, 1 to that
     * many more are activated, capped at fallState.length. That limit must be above zero or %
     * throws. With limit 3, 1 active and 0 used, 1 to 3 are added.
     */
    private void advanceSpawn() {
        if (spawnProgress < fallState.length) {
            if (currentFallingItems - spawnProgress < frameData[levelIndex][recordIndex][3]) {
                currentFallingItems += Math.abs(random.nextInt() % frameData[levelIndex][recordIndex][3]) + 1;
                if (currentFallingItems > fallState.length) currentFallingItems = fallState.length;
            }
            spawnProgress++;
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
    public void resetStage() {
        introTimer = 0;
        currentIndex = -1;
        animState = 0;
        delay = 0;
        bonusIndex = 0;
        score = 0;
        frame = 0;
        caseIndex = 0;
        // The win and loss animations run while countdown2 goes from 24 to 0, which is 25 frames.
        countdown2 = 24;

        // Начальные позиции падающих шариков
        fallState = new int[frameData[levelIndex][recordIndex][2]][16];
        for (int i = 0; i < fallState.length; i++) {
            fallState[i][0] = Math.abs(random.nextInt() % 117) + 30;
            fallState[i][1] = -Math.abs(random.nextInt() % 30);
            fallState[i][2] = 0;
            fallState[i][3] = Math.abs(random.nextInt() % 2) + 1;
            // The first [0] rows get 1 hit point and type 1, and the next [1] rows get 2 and type
            // 2. Later rows keep 0, which updateFallers treats as already destroyed.
            if (i < frameData[levelIndex][recordIndex][0]) {
                fallState[i][4] = 1;
                fallState[i][15] = 1; // Первый тип
            } else if (i < frameData[levelIndex][recordIndex][0] + frameData[levelIndex][recordIndex][1]) {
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

        playerFrames = new int[4];
        playerFrames[0] = 88;
        playerFrames[1] = screenHeight - 12;
        playerFrames[2] = 0;
        playerFrames[3] = 0;

        fallFrames = new int[3][4];
        fallFrames[0][2] = 10;
        fallFrames[0][3] = 10;
        fallFrames[1][2] = 0;
        fallFrames[1][3] = 10;
        fallFrames[2][2] = -10;
        fallFrames[2][3] = 10;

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

        frameFlags = new boolean[3];
        frameFlags[0] = false;
        frameFlags[1] = false;
        frameFlags[2] = true;

        pairFrames = new int[7];
        pairFrames[0] = 100;
        pairFrames[1] = 120;
        pairFrames[2] = 100;
        pairFrames[3] = 180;
        pairFrames[4] = 0;
        pairFrames[5] = 3;
        pairFrames[6] = 8;

        spawnProgress = 0;
        currentFallingItems = 1;  // ← Стартуем с первого предмета
        active = true;
        ballInAir = false;
        nudgeDir = -1;
        lcdHeight = 1;

        // Сброс флагов
        firing = false;
        bouncing = false;
        boosting = false;
        gameOver = false;
        blink = true;
    }


    private void drawFrame(Graphics graphics) {
        if (introActive) {
            // The ending intro runs 30 frames, then stage becomes 0 and enterScreen takes over.
            if (introTimer < 30) {
                drawIntro(graphics);
                introTimer++;
            } else {
                introActive = false;
                stage = 0;
                enterScreen();
            }
        } else if (frame <= 30) {
            drawLevelIntro(graphics);
        } else {
            drawHud(graphics);
            drawStatusIcon(graphics);
            drawPanel(graphics);

            // Заставка начала уровня
            if ((frame / 5) <= 11) {
                drawBallFrames(graphics, 8, 88, 90, 0, frame / 5, 1);
                drawLevelOutro(graphics);
            } else {
                updateBalls2(graphics);
                drawPlayer(graphics);
                updateFallers(graphics);
                drawBoss(graphics);
                updateEnemies(graphics);
                drawGoalMarkers(graphics);

                // УРОВЕНЬ ПРОЙДЕН (победа)
                if (caseIndex == 1) {
                    if (countdown2 >= 0) {
                        animState = 2;
                        drawBallFrames(graphics, 7, 88, 100, 0, frame / 2, stage);
                        countdown2--;
                    } else {
                        // Records 0..2 advance within a level, then the level index advances up to
                        // 8. Finishing the third record of level index 8 starts the ending intro.
                        if (levelIndex <= 8) {
                            if (recordIndex < 2) {
                                recordIndex++;
                            } else {
                                if (levelIndex == 8 && recordIndex == 2) {
                                    introActive = true;
                                }
                                if (levelIndex < 8) {
                                    levelIndex++;
                                }
                                recordIndex = 0;
                            }
                        }
                        // stage must be 1..4 here, since savedStages has four entries.
                        savedStages[stage - 1] = (byte) levelIndex;
                        RecordStorage.saveIfHigher(0);
                        // The stage is reset only when checkLevelPaid(1) returns true.
                        if (checkLevelPaid(1)) {
                            resetStage();  // ← Сброс для нового уровня
                        }
                    }
                }
                // УРОВЕНЬ ПРОИГРАН (поражение)
                else if (caseIndex == 2) {
                    if (countdown2 >= 0) {
                        animState = 1;
                        drawBallFrames(graphics, 7, 88, 100, 1, frame / 2, stage);
                        countdown2--;
                    } else {
                        // A loss restarts the same level and record.
                        resetStage();
                    }
                }
            }
        }
    }

    /**
     * Рисует фон игры с полом, счётом и индикаторами
     */
    private void drawBackground2(Graphics graphics) {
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
        drawGotoFrames(graphics, 0, layouts2[stage][1][0], layouts2[stage][1][1], frame, stage);
        drawNumber(graphics, levelIndex + 1, layouts2[stage][1][2], layouts2[stage][1][3], 34);

        // Рисуем текущий счёт
        drawNumber(graphics, score, anchorPos[4], anchorPos[5], 34);

        // Индикаторы бонусов
        if (frameFlags[0]) {
            drawGotoFrames(graphics, 7, layouts2[stage][2][0], layouts2[stage][2][1], frame / 4, stage);
        }
        if (frameFlags[1]) {
            drawGotoFrames(graphics, 8, layouts2[stage][2][2], layouts2[stage][2][3], frame, stage);
        }
        if (frameFlags[2]) {
            drawGotoFrames(graphics, 9, layouts2[stage][2][4], layouts2[stage][2][5], frame, stage);
        }

        drawGotoFrames(graphics, 1, layouts2[stage][3][0], layouts2[stage][3][1], frame, stage);
        drawClipped(graphics, layouts2[stage][3][2], layouts2[stage][3][3],
                images[36], levelData.levels[2][1], levelData.levels[2][2], levelData.levels[2][3] - (dragX / 12), levelData.levels[2][4]);
        drawClipped(graphics, layouts2[stage][3][4], layouts2[stage][3][5],
                images[36], levelData.levels[3][1], levelData.levels[3][2], levelData.levels[3][3] - (dragX / 12), levelData.levels[3][4]);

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
    private void drawEnemies(Graphics graphics) {
        // With three rows, the first half is row 0 and the second half is rows 1 and 2. Row 0 gets
        // type 1 while it overlaps a remaining row of the second half, else 0. Type 2 marks a
        // removed row, which is never drawn.
        for (int i = 0; i < fallFrames.length / 2; i++) {
            if (fallFrames[i][3] != 2) {
                fallFrames[i][3] = 0;
                for (int k = fallFrames.length / 2; k < fallFrames.length; k++) {
                    if (fallFrames[k][3] != 2 && collides(fallFrames[i][0], fallFrames[i][1], 22, 26, fallFrames[k][0], fallFrames[k][1], 22, 26)) {
                        fallFrames[i][3] = 1;
                    }
                }
            }
        }
        // Shuffle: the selection is cancelled and both halves slide apart 20 px per frame until
        // charIndex reaches 88, which takes five frames. reshuffleCards then runs, and the halves
        // slide back to 0, when the flags are cleared.
        if (checkpoints[1] && frameFlags[1]) {
            firing = false;
            active = false;
            if (ballInAir) {
                charIndex += 20;
                if (charIndex >= 88) {
                    ballInAir = false;
                    reshuffleCards();
                }
            } else {
                charIndex -= 20;
                if (charIndex <= 0) {
                    charIndex = 0;
                    ballInAir = true;
                    checkpoints[1] = false;
                    frameFlags[1] = false;
                }
            }
            for (int i = 0; i < fallFrames.length / 2; i++) {
                if (fallFrames[i][3] != 2) {
                    drawBallFrames(graphics, fallFrames[i][3], fallFrames[i][0] - charIndex, fallFrames[i][1],
                            fallFrames[i][2], frame, stage);
                }


            }
            for (int i = fallFrames.length / 2; i < fallFrames.length; i++) {
                if (fallFrames[i][3] != 2) {
                    drawBallFrames(graphics, fallFrames[i][3], fallFrames[i][0] + charIndex, fallFrames[i][1],
                            fallFrames[i][2], frame, stage);
                }
            }
            return;
        }
        for (int i = 0; i < fallFrames.length; i++) {
            if (fallFrames[i][3] != 2) {
                drawBallFrames(graphics, fallFrames[i][3], fallFrames[i][0], fallFrames[i][1], fallFrames[i][2], frame, stage);
            }
        }
    }

    /**
     * Рисует игрока и выбранные шарики
     */
    private void drawPlayer2(Graphics graphics) {

        // With two selections, equal values in [2] remove both rows (type 2) and play five
        // explosion frames, with 200 points on the first. Unequal values just clear the
        // selections.
        if (firing && active) {
            if (fallFrames[pairFrames[0]][2] == fallFrames[pairFrames[1]][2]) {
                fallFrames[pairFrames[0]][3] = 2;
                fallFrames[pairFrames[1]][3] = 2;
                if (playerFrames[6] >= 0) {
                    drawBallFrames(graphics, 4, fallFrames[pairFrames[0]][0], fallFrames[pairFrames[0]][1], 0, frame, stage);
                    drawBallFrames(graphics, 4, fallFrames[pairFrames[1]][0], fallFrames[pairFrames[1]][1], 0, frame, stage);
                    if (playerFrames[6] == 4) {
                        score += 200;
                    }
                    playerFrames[6]--;
                } else {
                    playerFrames[6] = 4;
                    firing = false;
                    active = false;
                    // Each removed item gets a roll of 0..29. A 4, 5 or 6, a 1 in 10 chance,
                    // spawns that effect at its position.
                    effects[0][2] = Math.abs(random.nextInt() % 30);
                    effects[1][2] = Math.abs(random.nextInt() % 30);
                    if (effects[0][2] == 4 || effects[0][2] == 5 || effects[0][2] == 6) {
                        effects[0][0] = fallFrames[pairFrames[0]][0];
                        effects[0][1] = fallFrames[pairFrames[0]][1];
                    }
                    if (effects[1][2] == 4 || effects[1][2] == 5 || effects[1][2] == 6) {
                        effects[1][0] = fallFrames[pairFrames[1]][0];
                        effects[1][1] = fallFrames[pairFrames[1]][1];
                    }
                    checkAllMatched();
                }
            } else {
                firing = false;
                active = false;
            }
        }

        if (firing) drawBallFrames(graphics, 2, playerFrames[2], playerFrames[3] - 2, 0, frame / 2, stage);
        if (active) drawBallFrames(graphics, 2, playerFrames[4], playerFrames[5] - 2, 0, frame / 2, stage);
        if (checkpoints[0]) {
            drawBallFrames(graphics, 2, playerFrames[2], playerFrames[3] - 2, 0, frame / 2, stage);
            drawBallFrames(graphics, 2, playerFrames[4], playerFrames[5] - 2, 0, frame / 2, stage);
        }

        // checkpoints[2] switches the player sprite.
        if (checkpoints[2]) {
            drawGotoFrames(graphics, 5, playerFrames[0], playerFrames[1], frame / 2, stage);
        } else {
            drawBallFrames(graphics, 3, playerFrames[0], playerFrames[1], 0, frame / 2, stage);
        }

    }


    /**
     * Two effect slots use codes 4, 5 and 6. The icon shows while [3] counts down and a burst
     * while [4] counts down. Then 4 sets frameFlags[1], 5 sets frameFlags[2] and 6 sets
     * frameFlags[0].
     */
    private void drawEffects(Graphics graphics) {

        if (effects[0][2] == 4 || effects[0][2] == 5 || effects[0][2] == 6) {
            if (effects[0][3] >= 0) {
                drawGotoFrames(graphics, effects[0][2], effects[0][0], effects[0][1], frame, stage);
                effects[0][3]--;
            } else {
                if (effects[0][4] >= 0) {
                    drawBallFrames(graphics, 4, effects[0][0], effects[0][1], 1, frame, stage);
                    effects[0][4]--;
                } else {
                    switch (effects[0][2]) {
                        case 4:
                            frameFlags[1] = true;
                            break;
                        case 5:
                            frameFlags[2] = true;
                            break;
                        case 6:
                            frameFlags[0] = true;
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
                drawGotoFrames(graphics, effects[1][2], effects[1][0], effects[1][1], frame, stage);
                effects[1][3]--;
            } else {
                if (effects[1][4] >= 0) {
                    drawBallFrames(graphics, 4, effects[1][0], effects[1][1], 1, frame, stage);
                    effects[1][4]--;
                } else {
                    switch (effects[1][2]) {
                        case 4:
                            frameFlags[1] = true;
                            break;
                        case 5:
                            frameFlags[2] = true;
                            break;
                        case 6:
                            frameFlags[0] = true;
                            break;
                    }
                    effects[1][2] = 0;
                    effects[1][3] = 4;
                    effects[1][4] = 3;
                }
            }
        }
    }


}
