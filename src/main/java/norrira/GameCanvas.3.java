package norrira;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen. Per-frame state lives in int tables addressed by fixed column numbers, so a
 * column's meaning must match in every method that touches it.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    // ===== 字段 =====
    public static final byte eventCode102 = 102;
    public static byte stage = 100;
    private static int blk_Ci = 0;
    static int ScrW = 176;
    static int ScrH = 220;
    int frame;
    byte mode;
    Random rand;
    static Image[] images = null;
    Level levelData;
    String[][] bubbleData;
    int gotoRminusX;
    int[] gotoArrow;
    int cloudY;
    boolean flag;
    Image image;
    int[][] offsetTable;
    int[][] boardOrigin;
    int[][] boardSize;
    int[] aF_Count;
    int[] cursor;
    int[][][] GxGy;
    int[][] enemies;
    int[][] projectiles;
    int[] buf;
    int[][] hitEffects;
    static byte[] enter_p = new byte[4];
    int cy;
    int tilt;
    int levelIndex;
    int KIDX;
    int gauge;
    int count;
    int startX;
    int aFc_Idx;
    int hitCol;
    int hitRow;
    int Gxtsign;
    int idx;
    int gaugeExtra;
    int targetCount;
    int pendingItem;
    int slidePhase;
    int groundY;
    int baseY;
    int settledCount;
    int winDelay;
    boolean[] boolColl;
    int currentEnemy;
    int index;
    int delta;
    int step;
    int[][] GyS;
    int[][] scrollData;
    int[][] levelConfig;
    int[][] posTbl;
    int Idx;
    int onIdx;
    int[][] dxyS;
    int[][][] iSOnS;
    static boolean active = true;
    static String[] imagePaths = {"/40540.png", "/40540.png", "/10444.png"};
    Command cmdFire;

    public void drawGrid(Graphics g) {
        for (int x = 0; x < GxGy.length; x++) {
            for (int y = 0; y < GxGy[x].length; y++) {
                int p = GxGy[x][y][1];
                int q = GxGy[x][y][0];

                // -1 is an empty cell. 0 draws the tile only, and 1 or above also draws the
                // symbol.
                if (q == -1) {
                    continue;
                }

                if (q >= 0) {
                    if (x == enemies[0][0] && y == enemies[0][1]) {
                        drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22, boardOrigin[levelIndex][1] + y * 26, 0, GxGy[x][y][2], 2);
                        // q is reread so the symbol below matches the new value.
                        if (tilt != -1 && updateCellState(x, y, 0, 1)) {
                            GxGy[x][y][0] = enemies[0][2];
                            q = GxGy[x][y][0];
                        }
                    } else {
                        drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22, boardOrigin[levelIndex][1] + y * 26, 0, GxGy[x][y][2], 2);
                    }
                }
                if (q >= 1) {
                    // p of 21 uses clip 43 instead of 8+21.
                    if (p != 21) {
                        drawClipped(g, offsetTable[6][0] + x * 22 + boardOrigin[levelIndex][0] - 10, offsetTable[6][1] + y * 26 + boardOrigin[levelIndex][1] - 11, images[4], levelData.clips[8 + p][1], levelData.clips[8 + p][2], levelData.clips[8 + p][3], levelData.clips[8 + p][4]);
                    } else {
                        drawClipped(g, offsetTable[6][0] + x * 22 + boardOrigin[levelIndex][0] - 10, offsetTable[6][1] + y * 26 + boardOrigin[levelIndex][1] - 11, images[4], levelData.clips[43][1], levelData.clips[43][2], levelData.clips[43][3], levelData.clips[43][4]);
                    }
                }
            }
        }
        findMatch();
    }

    
    public void applyPendingAction() {
        switch (pendingItem) {
            case 1:
                // Never below 0.
                gauge = gauge - aF_Count[2] >= 0 ? gauge - aF_Count[2] : 0;
                pendingItem = 0;
                break;
            case 2:
                gauge = gauge - aF_Count[3] >= 0 ? gauge - aF_Count[3] : 0;
                pendingItem = 0;
                break;
            case 3:
                for (int x = 0; x < boardSize[levelIndex][0]; x++) {
                    for (int y = 0; y < boardSize[levelIndex][1]; y++) {
                        // Reveals cells without an item. Empty cells (-1) stay empty.
                        if (GxGy[x][y][5] < 1) {
                            if (GxGy[x][y][0] != -1) {
                                GxGy[x][y][0] = GxGy[x][y][1];
                                GxGy[x][y][2] = 3;
                            }
                        }
                    }
                }
                boolColl[2] = true;
                boolColl[0] = false;
                pendingItem = 0;
                break;
            case 4:
                boolColl[3] = true;
                pendingItem = 0;
                break;
            case 5:
                // No effect when all but two cells are settled.
                if (settledCount != boardSize[levelIndex][0] * boardSize[levelIndex][1] - 2) {
                    boolColl[4] = true;
                }
                pendingItem = 0;
                break;
        }
    }

    
    public void drawCursor(Graphics g) {
        drawBallFrames(g, 0, cursor[0], cursor[1], 3, cursor[5], 2);
        if (cursor[2] == -1) {
            return;
        }
        if (cursor[3] == -1 || cursor[4] == -1) {
            return;
        }
        // Steps half a cell per frame (11 of 22 px, 13 of 26) toward target cell [3],[4].
        if (cursor[0] > cursor[3] * 22 + boardOrigin[levelIndex][0] + 7) {
            cursor[0] -= 11;
        }
        if (cursor[1] > cursor[4] * 26 + boardOrigin[levelIndex][1] + 10) {
            cursor[1] -= 13;
        }
        if (cursor[0] > cursor[3] * 22 + boardOrigin[levelIndex][0] + 9 || cursor[1] > cursor[4] * 26 + boardOrigin[levelIndex][1] + 10) {
            return;
        }
        // Once in place, plays 15 frames, then returns to rest at (160,170) and clears the target.
        if (cursor[5] < 15) {
            cursor[5]++;
        } else {
            boolColl[3] = false;
            cursor[6] = 0;
            cursor[0] = 160;
            cursor[1] = 170;
            cursor[2] = -1;
            cursor[3] = -1;
            cursor[4] = -1;
            cursor[5] = 1;
        }
    }

    
    public void drawMarkers(Graphics g) {
        if (boolColl[1]) {
            if (gaugeExtra < 2) {
                // gaugeExtra runs -4..1 here, giving frames 4,3,2,1,0,1. It is left at -4 for the
                // next marker.
                drawBallFrames(g, 3, hitCol * 22 + boardOrigin[levelIndex][0], boardOrigin[levelIndex][1] + hitRow * 26, 0, Math.abs(gaugeExtra), 2);
                gaugeExtra++;
            } else {
                gaugeExtra = -4;
                boolColl[1] = false;
            }
            pendingItem = GxGy[hitCol][hitRow][5];
            GxGy[hitCol][hitRow][5] = 0;
        }
        for (int x = 0; x < boardSize[levelIndex][0]; x++) {
            for (int y = 0; y < boardSize[levelIndex][1]; y++) {
                if (GxGy[x][y][5] >= 1) {
                    drawGotoFrames(g, 22 + GxGy[x][y][5], boardOrigin[levelIndex][0] + x * 22, boardOrigin[levelIndex][1] + y * 26, frame / 4, 2);
                }
            }
        }
    }

    
    public void drawSlide(Graphics g) {
        for (int x = 0; x < GxGy.length; x++) {
            for (int y = 0; y < GxGy[x].length / 2; y++) {
                if (GxGy[x][y][2] != -1) {
                    drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22 + projectiles[0][0], boardOrigin[levelIndex][1] + projectiles[0][1] + y * 26, 0, GxGy[x][y][2], 2);
                } else if (GxGy[x][y][5] >= 1) {
                    drawGotoFrames(g, 22 + GxGy[x][y][5], boardOrigin[levelIndex][0] + x * 22 + projectiles[0][0], boardOrigin[levelIndex][1] + projectiles[0][1] + y * 26, frame / 4, 2);
                }
            }
        }
        for (int x = 0; x < GxGy.length; x++) {
            for (int y = 3; y < GxGy[x].length; y++) {
                if (GxGy[x][y][2] != -1) {
                    drawBallFrames(g, 2, boardOrigin[levelIndex][0] + x * 22 + projectiles[1][0], boardOrigin[levelIndex][1] + y * 26 + projectiles[1][1], 0, GxGy[x][y][2], 2);
                } else if (GxGy[x][y][5] >= 1) {
                    drawGotoFrames(g, 22 + GxGy[x][y][5], boardOrigin[levelIndex][0] + x * 22 + projectiles[1][0], boardOrigin[levelIndex][1] + projectiles[1][1] + y * 26, frame / 4, 2);
                }
            }
        }
        // Each half slides 78 px, which is three rows of 26. The top offset rises from 0 to 80 in
        // 20 steps of 4 and the bottom falls from 0 to -76 in 19 steps, so the swap runs on the
        // 21st call. Row y pairs with y+3, which matches the halves drawn above only when each
        // column has six rows.
        if (projectiles[0][1] >= 78 && projectiles[1][1] <= -74) {
            for (int x = 0; x < GxGy.length; x++) {
                for (int y = 0; y < GxGy[x].length / 2; y++) {
                    for (int p = 0; p < GxGy[x][y].length; p++) {
                        int tmp = GxGy[x][y][p];
                        GxGy[x][y][p] = GxGy[x][y + 3][p];
                        GxGy[x][y + 3][p] = tmp;
                    }
                }
            }
            for (int x = 0; x < projectiles.length; x++) {
                projectiles[x][0] = 0;
                projectiles[x][1] = 0;
            }
            slidePhase = 0;
            return;
        }
        if (projectiles[0][1] < 78) {
            projectiles[0][1] += 4;
            // Curved path x = y²/35 - 2y - 20. At y=40 this gives 45-80-20 = -55, and at y=80 it
            // gives 182-160-20 = 2.
            projectiles[0][0] = projectiles[0][1] * projectiles[0][1] / 35 - 2 * projectiles[0][1] - 20;
        } else {
            projectiles[0][0] = 0;
        }
        if (projectiles[1][1] > -74) {
            projectiles[1][1] -= 4;
            // Mirror curve for the lower half. At y=-40 this gives -40+80 = 40, and at y=-76 it
            // gives -144+152 = 8.
            projectiles[1][0] = -projectiles[1][1] * projectiles[1][1] / 40 - 2 * projectiles[1][1];
        } else {
            projectiles[1][0] = 0;
        }
    }

    /** 按当前关卡配置重置一局的状态 */
    public void resetLevel() {
        currentEnemy = -1;
        mode = 0;
        Idx = 0;
        onIdx = 0;
        gotoRminusX = 0;
        winDelay = 24;
        frame = 0;
        startX = 0;
        aFc_Idx = 1;
        Gxtsign = 1;
        idx = 0;
        cy = 0;
        gauge = 0;
        gaugeExtra = 0;
        tilt = 0;
        count = 0;
        targetCount = 0;
        groundY = 0;
        pendingItem = 0;
        baseY = ScrH - 60;
        settledCount = 0;
        buf = new int[5];
        frame = 0;
        // Enemy columns: [0],[1] x,y; [2] walk direction; [3] hits left; [4] fall speed; [5],[6]
        // pose; [7] knocked off; [8] released; [9] landed; [10] walk timer; [11],[12] pierce
        // marks; [13] splash frame; [14]-[17] drop kind, y, x, taken; [18] type.
        enemies = new int[levelConfig[levelIndex][2] + levelConfig[levelIndex][3] + levelConfig[levelIndex][4]][19];
        // Slots 0 and 1 are the player's shots. Slots from 2 are homing shots, one per landed
        // enemy, so landed enemies must not outnumber length-2 when items 2 or 3 assign targets.
        projectiles = new int[levelConfig[levelIndex][6] + levelConfig[levelIndex][1]][9];
        // Screen height over release interval, e.g. 220/20+1 = 12 slots. When all are busy, a hit
        // spawns no effect.
        hitEffects = new int[ScrH / levelConfig[levelIndex][5] + 1][5];
        boolColl = new boolean[7];
        for (int i = 2; i < projectiles.length; i++) {
            projectiles[i][8] = -1;
        }
        // Slot 1 starts disabled. Item 4 enables it for 240 frames.
        projectiles[1][5] = -1;
        for (int i = 2; i < projectiles.length; i++) {
            // Rest position of each homing slot, 25 px apart. updateHoming returns a slot here
            // after a hit.
            projectiles[i][1] = ScrH - 20 - i * 25;
        }
        // 按关卡配置分配三种敌人
        for (int i = 0; i < levelConfig[levelIndex][2] + levelConfig[levelIndex][3] + levelConfig[levelIndex][4]; i++) {
            if (i < levelConfig[levelIndex][2]) {
                enemies[i][3] = 1;
                enemies[i][18] = 1;
            } else if (i < levelConfig[levelIndex][2] + levelConfig[levelIndex][3]) {
                enemies[i][3] = 2;
                enemies[i][18] = 2;
            } else if (i < levelConfig[levelIndex][2] + levelConfig[levelIndex][3] + levelConfig[levelIndex][4]) {
                enemies[i][3] = 3;
                enemies[i][18] = 3;
            }
            enemies[i][4] = levelConfig[levelIndex][0];
        }
        for (int i = 0; i < hitEffects.length; i++) {
            hitEffects[i][2] = 10;
            hitEffects[i][4] = -1;
        }
        // 打乱敌人出场顺序
        for (int i = 0; i < enemies.length; i++) {
            // The remainder can be negative, so abs keeps the index within 0..length-1. Whole rows
            // are swapped, so type, hits and speed stay together.
            int other = Math.abs(rand.nextInt() % enemies.length);
            for (int k = 0; k < enemies[i].length; k++) {
                int tmp = enemies[other][k];
                enemies[other][k] = enemies[i][k];
                enemies[i][k] = tmp;
            }
        }
    }

    public void paintGame(Graphics g) {
        if (flag) {
            // Ending runs for 50 frames, then returns to stage 0.
            if (cloudY < 50) {
                drawEnding(g);
                cloudY++;
            } else {
                flag = false;
                stage = 0;
                finishGame();
            }
        } else if (frame <= 30) {
            drawIntro(g);
        } else {
            drawGotoFrames(g, 13, ScrW >> 1, ScrH >> 1, 0, 4);
            g.setColor(6318200);
            g.fillRect(0, 110, ScrW, ScrH - 110);
            g.setColor(0);
            drawBackground(g);
            drawGotoFrames(g, 1, ScrW >> 1, 19, 0, 4);
            drawGotoFrames(g, 2, 40, 9, 0, 4);
            // Frames 31..59 show ready images 6..11. Play starts at frame 60.
            if (frame / 5 > 11) {
                drawPlayer(g);
                // Must run before checkHits, applyItems and updateGauge, which read the count,
                // settledCount and gauge it recomputes.
                updateEnemies(g);
                drawProjectiles(g);
                updateDrops(g);
                // (176>>5)+1 = 6 tiles of 32 px cover the width.
                for (int i = 0; i < (ScrW >> 5) + 1; i++) {
                    drawGotoFrames(g, 4, i * 32, ScrH - 10, frame / 2, 4);
                }
                drawEffects(g);
                checkHits();
                applyItems(g);
                drawHud(g);
                updateGauge(g);
                drawNumber(g, levelIndex + 1, iSOnS[stage][0][0], iSOnS[stage][0][1], 34);
                drawNumber(g, gotoRminusX, gotoArrow[6], gotoArrow[7], 34);
                return;
            }
            drawBallFrames(g, 3, ScrW >> 1, ScrH >> 1, 0, frame / 5, 4);
            drawReady(g);
        }
    }

    /** 绘制仪表并判断过关 */
    public void updateGauge(Graphics g) {
        if (gauge > 104 && !boolColl[5]) {
            boolColl[5] = true;
        }
        // Win once every enemy has landed or been knocked off, unless the losing flag is already
        // set.
        if (settledCount == levelConfig[levelIndex][3] + levelConfig[levelIndex][2] + levelConfig[levelIndex][4] && !boolColl[5]) {
            boolColl[6] = true;
        }
        if (boolColl[6]) {
            if (winDelay > 0) {
                mode = 2;
                drawBallFrames(g, 2, 80, 80, 1, frame >> 1, 4);
                winDelay--;
            } else {
                // Level 8 is the last. It starts the ending, and levelIndex stays at 8.
                if (levelIndex == 8) {
                    flag = true;
                }
                if (levelIndex < 8) {
                    levelIndex++;
                }
                enter_p[3] = (byte) levelIndex;
                Storage.save(3);
                if (canContinue(4)) {
                    resetLevel();
                }
            }
        }
        drawOverlay(g, 15, ScrW - 10, 100, 0, 4);
        // The clip shrinks by gauge while y moves down by gauge, so the bar empties from the top.
        drawClipped(g, ScrW - 13, 53 + gauge, images[6], levelData.barClips[54][1], levelData.barClips[54][2], levelData.barClips[54][3], levelData.barClips[54][4] - gauge);
        drawClipped(g, ScrW - 13, 53 + gauge, images[6], levelData.barClips[55][1], levelData.barClips[55][2], levelData.barClips[55][3], levelData.barClips[55][4] - gauge);
        if (tilt >= 0) {
            // Past ScrH-25, gaugeExtra grows every frame and feeds the gauge in updateEnemies.
            if (168 + aFc_Idx + count + startX / (140 / GyS[Math.abs(tilt / 66)][1]) > ScrH - 25) {
                gaugeExtra++;
                Gxtsign = 4;
            }
        } else if (168 + aFc_Idx + count - startX / (140 / GyS[Math.abs(tilt / 66)][1]) > ScrH - 25) {
            gaugeExtra++;
            Gxtsign = 4;
        }
    }

    public void drawBackground(Graphics g) {
        for (int i = 0; i < posTbl[levelIndex][1]; i++) {
            for (int k = 0; k < 5; k++) {
                drawGotoFrames(g, 3, posTbl[levelIndex][0] + i * posTbl[levelIndex][2], k * 44 + 22, 0, 4);
            }
        }
    }

    /** 放出、移动并绘制敌人 */
    public void updateEnemies(Graphics g) {
        count = 0;
        KIDX = 0;
        settledCount = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][9] == 1) {
                count++;
            }
            if (enemies[i][7] == 1 || enemies[i][9] == 1) {
                settledCount++;
            }
        }
        // Each landed enemy adds 104/levelConfig[1]. With 8 that is 13, so eight landed enemies
        // reach 104 and one more passes the limit in updateGauge. levelConfig[1] must be nonzero,
        // and above 104 landed enemies add nothing.
        gauge = count * (104 / levelConfig[levelIndex][1]) + gaugeExtra;
        // 每隔固定帧数放出一个敌人
        for (int i = 0; i < enemies.length; i++) {
            // At most one release per interval: on the last frame of each levelConfig[5] period,
            // the first unreleased enemy in shuffled order. levelConfig[5] must be nonzero.
            if (frame % levelConfig[levelIndex][5] == levelConfig[levelIndex][5] - 1 && enemies[i][8] == 0 && enemies[i][7] != 1) {
                enemies[i][0] = posTbl[levelIndex][0] + Math.abs(rand.nextInt() % posTbl[levelIndex][1]) * posTbl[levelIndex][2];
                enemies[i][8] = 1;
                enemies[i][1] = -20;
                break;
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            currentEnemy = i;
            if (enemies[i][8] == 1 && enemies[i][7] != 1) {
                // Ground sinks 1 px per landed enemy and slopes with distance from the centre.
                // GyS[..][1] must lie in 1..140 or the divisor is zero. With 7 the divisor is 20,
                // so an enemy 40 px off centre lands 2 px higher or lower. The sign of tilt picks
                // the slope and its magnitude picks the GyS row.
                groundY = tilt <= 0 ? ScrH - 37 + count + aFc_Idx - (enemies[i][0] - ScrW / 2) / (140 / GyS[Math.abs(tilt / 66)][1])
                        : ScrH - 37 + count + aFc_Idx + (enemies[i][0] - ScrW / 2) / (140 / GyS[Math.abs(tilt / 66)][1]);
                if (enemies[i][1] < groundY && enemies[i][9] == 0) {
                    // Only pose 0 falls, so a hit (pose 3 or 4) stops the fall here. Item 1
                    // (boolColl[0]) halts all falling.
                    if (enemies[i][6] == 0 && !boolColl[0]) {
                        enemies[i][1] += enemies[i][4];
                    }
                } else {
                    enemies[i][9] = 1;
                    if (enemies[i][6] == 0) {
                        enemies[i][6] = 1;
                    }
                    enemies[i][1] = groundY;
                    if (rand.nextInt() % 10 == 0 && enemies[i][2] == 0) {
                        enemies[i][6] = 2;
                        // The remainder can be -1, so this yields 0, 1 or 2. 1 walks left, 2 walks
                        // right, and 0 leaves the enemy standing in pose 2.
                        enemies[i][2] = Math.abs(rand.nextInt() % 2 + 1);
                        // Timer 31..49, counted down by 2 per frame, so a walk lasts about 16 to
                        // 25 frames.
                        enemies[i][10] = Math.abs(rand.nextInt() % 10 + 40);
                    }
                    if (enemies[i][2] > 0 && enemies[i][7] != 1) {
                        if (enemies[i][2] == 1) {
                            // Clamped to 65 px either side of centre, which is 23..153 at the
                            // default 176 px width.
                            enemies[i][0] = enemies[i][0] - ScrW / 2 > -65 ? enemies[i][0] - 2 : ScrW / 2 - 65;
                        } else {
                            enemies[i][0] = enemies[i][0] - ScrW / 2 < 65 ? enemies[i][0] + 2 : ScrW / 2 + 65;
                        }
                        if (enemies[i][10] == 0) {
                            enemies[i][2] = 0;
                            enemies[i][6] = 1;
                        }
                        enemies[i][10] = enemies[i][10] > 0 ? enemies[i][10] - 2 : 0;
                    }
                }
                if (enemies[i][2] > 1) {
                    drawBallFrames(g, 1, enemies[i][0], enemies[i][1], enemies[i][6], frame / 2 + i, 4);
                } else {
                    drawWalker(g, 1, enemies[i][0], enemies[i][1], enemies[i][6], frame / 2 + i, 4);
                }
            } else if (enemies[i][7] == 1 && enemies[i][1] < 228) {
                drawBallFrames(g, 1, enemies[i][0], enemies[i][1], enemies[i][6], 0, 4);
                if (enemies[i][1] <= 228) {
                    enemies[i][1] += 10;
                }
                // Splash lasts 15 frames at one image per 3 frames, once the enemy passes ScrH-22.
                if (enemies[i][1] >= ScrH - 22 && enemies[i][13] < 15) {
                    drawGotoFrames(g, 5, enemies[i][0], ScrH - 30, enemies[i][13] / 3, 4);
                    enemies[i][13]++;
                    if (enemies[i][13] == 5) {
                        rollDrop(i, 0, 5, 8, 4);
                        // Set once, on the fifth splash frame. Random over 140 px, which is
                        // 18..157 at the default width.
                        enemies[i][16] = Math.abs(rand.nextInt() % 140) + (ScrW - 140) / 2;
                    }
                }
            }
        }
        currentEnemy = -1;
    }

    /** 下落道具的移动与拾取 */
    public void updateDrops(Graphics g) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][14] != 0 && enemies[i][15] <= ScrH && enemies[i][17] == 0) {
                drawOverlay(g, 6 + enemies[i][14], enemies[i][16], enemies[i][15], 0, 4);
                enemies[i][15] += 10;
            }
            // Open band 180..200 at the default height, within ±10 px of the paddle centre
            // 88+startX. Drops move 10 px per frame, so they spend one or two frames in the band
            // and cannot skip it.
            if (enemies[i][15] > ScrH - 40 && enemies[i][15] < ScrH - 20 && 70 + (ScrW - 140) / 2 + startX > enemies[i][16] - 10
                    && 70 + (ScrW - 140) / 2 + startX < enemies[i][16] + 10) {
                enemies[i][17] = 1;
                enemies[i][15] = ScrH;
                // Consumed by applyItems later in the same frame.
                pendingItem = enemies[i][14];
            }
        }
    }

    /** 启用拾取到的道具并更新其计时 */
    public void applyItems(Graphics g) {
        switch (pendingItem) {
            case 1:
                boolColl[0] = true;
                buf[0] = 60;
                pendingItem = 0;
                break;
            case 2:
                {
                    boolColl[1] = true;
                    pendingItem = 0;
                    int n = 0;
                    for (int k = 0; k < enemies.length; k++) {
                        if (enemies[k][9] == 1) {
                            projectiles[2 + n][8] = k;
                            n++;
                        }
                    }
                    break;
                }
            case 3:
                {
                    boolColl[2] = true;
                    int n = 0;
                    for (int k = 0; k < enemies.length; k++) {
                        if (enemies[k][9] == 1) {
                            projectiles[2 + n][8] = k;
                            n++;
                        }
                    }
                    targetCount = n;
                    pendingItem = 0;
                    break;
                }
            case 4:
                boolColl[3] = true;
                buf[3] = 240;
                pendingItem = 0;
                break;
            case 5:
                boolColl[4] = true;
                buf[4] = 240;
                pendingItem = 0;
                break;
            default:
                break;
        }
        if (boolColl[0]) {
            if (buf[0] > 0) {
                buf[0]--;
            } else {
                boolColl[0] = false;
            }
        }
        if (boolColl[3]) {
            if (buf[3] > 0) {
                projectiles[1][5] = 0;
                buf[3]--;
            } else {
                boolColl[3] = false;
                projectiles[1][5] = -1;
            }
        }
        if (boolColl[4]) {
            if (buf[4] > 0) {
                buf[4]--;
            } else {
                boolColl[4] = false;
            }
        }
        if (boolColl[2] || boolColl[1]) {
            // Item 3 homes with half the slots and ends once that many landed enemies are gone.
            // With levelConfig[1]=8 and 6 landed, it ends when count reaches 2.
            if (count >= levelConfig[levelIndex][1] / 2 && boolColl[2]) {
                updateHoming(g, levelConfig[levelIndex][1] / 2);
                if (targetCount - count == levelConfig[levelIndex][1] / 2) {
                    boolColl[2] = false;
                }
            } else if (count == 0) {
                boolColl[2] = false;
                boolColl[1] = false;
            } else {
                updateHoming(g, levelConfig[levelIndex][1]);
            }
        }
    }

    /** 追踪弹飞向已落地的敌人，命中后将其击落 */
    public void updateHoming(Graphics g, int limit) {
        for (int e = 0; e < enemies.length; e++) {
            if (enemies[e][9] == 1) {
                for (int s = 2; s < limit + 2; s++) {
                    if (e == projectiles[s][8]) {
                        drawBallFrames(g, 0, projectiles[s][0], projectiles[s][1], 5, frame, 4);
                        // Closes a quarter of the remaining gap each frame, e.g. 80 px gives a
                        // step of 20, then 15. Integer division stops the motion once the gap is
                        // under 4 px, so the hit test below allows 7 px of slack.
                        projectiles[s][0] += (enemies[e][0] + 10 - projectiles[s][0]) / 4;
                        projectiles[s][1] += (enemies[e][1] + 5 - projectiles[s][1]) / 4;
                        // One-sided test. It passes once the shot is at most 7 px short of the
                        // target point on both axes.
                        if (projectiles[s][0] + 7 >= enemies[e][0] + 10 && projectiles[s][1] + 7 >= enemies[e][1] + 5) {
                            enemies[e][3] = 0;
                            int h = 0;
                            while (h < hitEffects.length) {
                                if (hitEffects[h][3] != 0) {
                                    h++;
                                    continue;
                                }
                                hitEffects[h][3] = 1;
                                hitEffects[h][0] = enemies[e][0];
                                hitEffects[h][1] = enemies[e][1];
                                hitEffects[h][2] = 10;
                                hitEffects[h][4] = e;
                                break;
                            }
                            enemies[e][5] = 3;
                            enemies[e][6] = enemies[e][5];
                            projectiles[s][0] = 0;
                            projectiles[s][1] = ScrH - 20 - s * 25;
                            enemies[e][9] = 0;
                            enemies[e][7] = 1;
                            projectiles[s][8] = -1;
                            // Keeps count in step for the rest of this frame. updateEnemies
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
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][7] == 0 && enemies[i][8] == 1 && enemies[i][9] == 0 && enemies[i][3] != 0) {
                for (int s = 0; s < projectiles.length; s++) {
                    // Only the two player slots collide, and only while [5] is not -1.
                    if (projectiles[s][5] != -1 && s <= 1) {
                        // Kind 4 uses half sizes 3×3 and other kinds 8×6, widened by 1 and 10 px.
                        // The shot is compared 16 px above the enemy's y.
                        projectiles[s][6] = projectiles[s][3] == 4 ? 3 : 8;
                        projectiles[s][7] = projectiles[s][3] == 4 ? 3 : 6;
                        if (Math.abs(projectiles[s][0] - enemies[i][0]) <= projectiles[s][6] + 1
                                && Math.abs(projectiles[s][1] - enemies[i][1] + 16) <= projectiles[s][7] + 10 && enemies[i][11 + s] != s + 1) {
                            enemies[i][3]--;
                            enemies[i][1] -= 4;
                            int h = 0;
                            while (h < hitEffects.length) {
                                if (hitEffects[h][3] != 0) {
                                    if (boolColl[4]) {
                                        if (enemies[i][11] == 0) {
                                            enemies[i][11] = s + 1;
                                        } else if (enemies[i][12] == 0) {
                                            enemies[i][12] = s + 1;
                                        }
                                    }
                                    h++;
                                    continue;
                                }
                                hitEffects[h][3] = 1;
                                hitEffects[h][0] = enemies[i][0];
                                hitEffects[h][1] = enemies[i][1];
                                hitEffects[h][2] = 10;
                                hitEffects[h][4] = i;
                                break;
                            }
                            enemies[i][5] = projectiles[s][3] == 5 ? 3 : 4;
                            enemies[i][6] = enemies[i][5];
                            // 穿透道具生效时投射物保留，否则清除
                            if (!boolColl[4]) {
                                // Keeps [5], the enable flag, so slot 1 stays usable until its
                                // timer ends.
                                for (int k = 0; k < projectiles[s].length; k++) {
                                    if (k != 5) {
                                        projectiles[s][k] = 0;
                                    }
                                }
                            } else {
                                enemies[i][11 + s] = s + 1;
                            }
                        }
                    }
                }
            }
        }
    }
}
