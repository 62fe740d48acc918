/*
 * Drives game 1 through the Harness, which paints frames and sends key codes to a real GameCanvas,
 * and asserts on the canvas's public fields. The helpers build on each other: enter loads the
 * game, toPlay paints past the opening, and play also parks every rabbit far off screen. On that
 * quiet board, rabbit, touch, drop and hitLoss each stage one event at a time. The static field c
 * is shared by all helpers and is replaced on every enter, so each test calls enter or play first.
 * playStep is a simple bot that plays whole levels.
 */
package norrira;

import static norrira.Harness.*;
import static org.junit.Assert.*;

import java.util.Random;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Game 1: the cat throws balls at the rabbits. */
public class Game1Test {

    /**
     * Canvas of the running test; set by enter and read by every helper.
     */
    static GameCanvas c;

    static void enter() throws Exception {
        c = enterGame(1);
    }

    /** Past the level intro and the opening. */
    static void toPlay() {
        // frame / 5 goes up by one every five frames, so the loop stops at frame 60, the first
        // frame past 11 * 5 + 4 = 59, where the opening ends.
        while (c.frame / 5 <= 11) {
            paint(1);
        }
    }

    /** Level 1 in play, every rabbit far above the screen. */
    static void play() throws Exception {
        enter();
        toPlay();
        // Each row is one rabbit. Index 1, its y, goes far above the field so no rabbit reaches
        // the cat while a test stages its own event.
        for (int[] r : c.fallState) {
            r[1] = -5000;
            r[3] = 1;
        }
    }

    /** Pause menu, restart: at the given level and round. */
    static void restartAt(int level, int round) {
        // The level and round are written directly. Then key -7 opens the pause menu, -2 moves to
        // restart and -5 selects it, which rebuilds that round.
        c.levelIndex = level;
        c.roundIndex = round;
        key(-7);
        key(-2);
        key(-5);
        // The restart must keep the game on stage 1 rather than going back to the map.
        assertEquals(1, GameCanvas.stage);
        toPlay();
    }

    /** Places rabbit 0, alive and hittable. */
    static int[] rabbit(int x, int y, int hp) {
        int[] r = c.fallState[0];
        // Overwrites the first 12 entries of row 0. Indices 0 and 1 are x and y, and index 4 holds
        // the hit points that hitLoss reads back.
        System.arraycopy(new int[]{x, y, 0, 1, hp, 0, 1, 1, 3, 3, 3, 0}, 0, r, 0, 12);
        return r;
    }

    /** A rabbit runs into the cat, then has passed by. */
    static void touch() {
        // A rabbit with one hit point at the cat's x and y 176. Twelve frames let it collide and
        // then move past, so the next touch counts again.
        rabbit(c.cursor[0], 176, 1);
        paint(12);
    }

    /** An item of the kind lands on the cat. */
    static void drop(int kind) {
        // The last row carries the falling item in indices 12 to 14: x, y and kind. Placing it 10
        // pixels above the cat lets a single frame land it.
        int[] r = c.fallState[c.fallState.length - 1];
        r[12] = c.cursor[0];
        r[13] = c.cursor[1] - 10;
        r[14] = kind;
        paint(1);
    }

    static void throwUp() {
        // The up key then fire, so the ball goes straight up from the cat.
        key(-1);
        key(-5);
    }

    static void untilCaught() {
        // Waits up to 300 frames for active to turn on, which these tests take as the ball being
        // back on the cat.
        for (int i = 0; i < 300 && !c.active; i++) {
            paint(1);
        }
        assertTrue(c.active);
        assertFalse(c.ballInAir);
    }

    /** Throws up at a rabbit of 50 points over the cat; returns the points it lost. */
    static int hitLoss() {
        // The rabbit sits at the cat's x and 60 pixels down, so a straight-up throw must hit it.
        // The loss is read only after the ball has come back.
        int[] r = rabbit(c.cursor[0], 60, 50);
        throwUp();
        untilCaught();
        return 50 - r[4];
    }

    /** A player: under the lowest rabbit, aim up, throw; follow the ball to catch it. */
    static void playStep() {
        // Does nothing but paint during the opening and whenever caseIndex is not 0; the other
        // tests show caseIndex 1 after a passed round and 2 after a loss.
        if (c.frame / 5 <= 11 || c.caseIndex != 0) {
            paint(1);
            return;
        }
        int x = -1;
        // Scans the first currentFallingItems rows for live rabbits (index 4 above 0) and keeps
        // the x of the lowest one, the one with the largest y. x stays -1 when no rabbit is alive.
        for (int i = 0, y = -9999; i < c.currentFallingItems; i++) {
            int[] r = c.fallState[i];
            x = r[4] > 0 && r[1] > y ? r[0] : x;
            y = r[4] > 0 && r[1] > y ? r[1] : y;
        }
        // While the ball flies, the target becomes the ball's x, so the cat walks under it to
        // catch it.
        x = c.ballInAir ? c.animOffsets[0][0] : x;
        // Within 4 pixels counts as under the target; otherwise the cat takes one step left or
        // right per call.
        if (x >= 0 && Math.abs(x - c.cursor[0]) > 4) {
            key(x < c.cursor[0] ? -3 : -4);
        } else if (!c.ballInAir) {
            throwUp();
        } else {
            paint(1);
        }
    }

    /**
     * Reads a single ARGB pixel through getRGB over a 1 by 1 region.
     */
    static int pixel(Image image, int x, int y) {
        int[] p = new int[1];
        image.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test
    public void levelOneIsPlayedByKeysToAScoreAndAWinRaisesAndSavesTheLevel() throws Exception {
        // Clears saved progress so the level saved after the win comes from this test alone.
        deleteStore("data");
        enter();
        assertEquals(1, GameCanvas.stage);
        assertEquals(0, c.levelIndex + c.roundIndex);
        assertEquals(6, c.fallState.length);
        // the intro's curtain closes (frames 0-30), the opening's opens again (31-59)
        paint(31 - c.frame);
        assertEquals(20, c.curtainWidth);
        toPlay();
        assertTrue(c.curtainWidth < 0);
        // The bot plays until the first score. Each destroyed rabbit scores 100, so the score must
        // equal 100 times fireCount.
        for (int i = 0; i < 3000 && c.score == 0; i++) {
            playStep();
        }
        assertTrue(c.fireCount > 0);
        assertEquals(100 * c.fireCount, c.score);
        boolean thirdRound = false;
        boolean pass = false;
        // Plays until the level index moves on. Along the way it records that the third round
        // (index 2) was reached and that a pass case with music track 2 was seen, and it checks
        // that stage 1 is never left.
        for (int i = 0; i < 20000 && c.levelIndex == 0; i++) {
            playStep();
            thirdRound |= c.roundIndex == 2;
            pass |= c.caseIndex == 1 && c.musicTrack == 2;
            assertEquals(1, GameCanvas.stage);
        }
        assertTrue(thirdRound && pass);
        assertEquals(1, c.levelIndex);
        assertEquals(0, c.roundIndex);
        // Game 1's progress is slot 0 of savedStages, and the Harness also reads it back from the
        // record store.
        assertEquals(1, GameCanvas.savedStages[0]);
        assertEquals(1, Harness.savedInRms(1));
        // reset for level 2, round 1: 15 rabbits, the intro again
        assertEquals(0, c.caseIndex + c.score);
        assertEquals(15, c.fallState.length);
        assertTrue(c.frame <= 30);
    }

    @Test
    public void keysMoveAndAimTheCatAndTheThrownBallBouncesBackToIt() throws Exception {
        play();
        // Each move key steps 5 pixels. One left goes to 83 with aimMode 0, and digit 6 goes back
        // to 88 and sets aimMode 2.
        key(-3);
        assertEquals(83, c.cursor[0]);
        assertEquals(0, c.aimMode);
        key(54);
        assertEquals(88, c.cursor[0]);
        assertEquals(2, c.aimMode);
        // Fifteen left steps from 88 would reach 13, so the cat stops at its left limit of 30.
        // Likewise thirty right steps from 30 would reach 180, so it stops at 146.
        for (int i = 0; i < 15; i++) {
            key(52);
        }
        assertEquals(30, c.cursor[0]);
        for (int i = 0; i < 30; i++) {
            key(-4);
        }
        assertEquals(146, c.cursor[0]);
        // straight up, off the top and back onto the cat; no new aim while it flies
        key(50);
        assertEquals(1, c.aimMode);
        key(53);
        paint(3);
        assertTrue(c.ballInAir);
        // Move keys pressed while the ball is in the air must not change aimMode.
        key(-3);
        key(-4);
        assertEquals(1, c.aimMode);
        int top = 999;
        // The ball's x must stay at 146 for the whole flight, and its smallest y below 10 shows it
        // reached the top edge.
        for (int i = 0; i < 60 && !c.active; i++) {
            top = Math.min(top, c.animOffsets[0][1]);
            assertEquals(146, c.animOffsets[0][0]);
            paint(1);
        }
        assertTrue(top < 10);
        assertTrue(c.active);
        // aimed left: it turns off the left side
        key(-3);
        key(-5);
        int left = 999;
        for (int i = 0; i < 20; i++) {
            paint(1);
            left = Math.min(left, c.animOffsets[0][0]);
        }
        assertTrue(left < 30);
        assertTrue(c.animOffsets[0][0] > left);
    }

    @Test
    public void aRabbitTouchCostsTenAndHealthAtMinus104LosesAndRestartsTheRound() throws Exception {
        play();
        // Each touch lowers cursor[2], the health, by 10.
        touch();
        assertEquals(-10, c.cursor[2]);
        // the health bar (image 6) is drawn over the field and the walls
        assertEquals(pixel(GameCanvas.images[6], 0, 0), pixel(screen, 8, 100));
        for (int i = 0; i < 9; i++) {
            touch();
        }
        // After ten touches health is -100 and the round goes on. The eleventh brings it to -110,
        // past -104, so caseIndex becomes 2 with music track 1.
        assertEquals(-100, c.cursor[2]);
        assertEquals(0, c.caseIndex);
        touch();
        assertEquals(2, c.caseIndex);
        assertEquals(1, c.musicTrack);
        // Thirty frames later the first round restarts with full health and the intro again, and
        // every rabbit is back near the top with hit points.
        paint(30);
        assertEquals(0, c.caseIndex + c.levelIndex + c.roundIndex);
        assertEquals(0, c.cursor[2]);
        assertTrue(c.frame <= 30);
        for (int[] r : c.fallState) {
            assertTrue(r[1] > -40 && r[4] > 0);
        }
    }

    @Test
    public void aDestroyedRabbitScoresReleasesTheNextByTheWaveTableAndDropsAnItem() throws Exception {
        play();
        // A Random whose nextInt always returns roll[0], which fixes every item roll.
        final int[] roll = {7};
        c.random = new Random() {
            public int nextInt() {
                return roll[0];
            }
        };
        int[] r = rabbit(c.cursor[0], 60, 1);
        throwUp();
        for (int i = 0; i < 30 && c.score == 0; i++) {
            paint(1);
        }
        assertEquals(100, c.score);
        assertEquals(1, c.fireCount);
        // Destroying the rabbit releases one or two more from the wave table, leaving 2 or 3
        // falling.
        assertTrue(c.currentFallingItems == 2 || c.currentFallingItems == 3);
        // The item starts at the destroyed rabbit's x.
        assertEquals(r[0], r[12]);
        // the item roll is % 45: 7 to 44 drop nothing, 0 to 6 drop that item
        untilCaught();
        // Index 13, the item's y, stays 0 when nothing was dropped.
        assertEquals("roll 7 drops nothing", 0, r[13]);
        // 51 % 45 = 6 picks the bouncing item, which falls onto the cat and sets bouncing.
        roll[0] = 51;
        rabbit(c.cursor[0], 60, 1);
        throwUp();
        for (int i = 0; i < 80 && !c.bouncing; i++) {
            paint(1);
        }
        assertTrue("roll 51 drops item 6 onto the cat", c.bouncing);
    }

    @Test
    public void healthItemsAddFiftyAndTwentyUpToFull() throws Exception {
        play();
        // Six touches leave health at -60. Item 0 adds 50 to reach -10, and a second one stops at
        // 0 instead of 40. Four more touches go to -40, and item 1 adds 20 to reach -20.
        for (int i = 0; i < 6; i++) {
            touch();
        }
        drop(0);
        assertEquals(-10, c.cursor[2]);
        drop(0);
        assertEquals(0, c.cursor[2]);
        for (int i = 0; i < 4; i++) {
            touch();
        }
        drop(1);
        assertEquals(-20, c.cursor[2]);
    }

    @Test
    public void firingAndBoostingItemsMakeAHitCostTwoThreeOrFive() throws Exception {
        play();
        // The base loss is 1 per hit. Item 4 makes it 2 for four throws and then firing ends. Item
        // 5 makes it 3, and items 5 and 4 together make it 5.
        assertEquals(1, hitLoss());
        drop(4);
        for (int i = 0; i < 4; i++) {
            assertEquals(2, hitLoss());
        }
        assertFalse(c.firing);
        assertEquals(1, hitLoss());
        drop(5);
        assertEquals(3, hitLoss());
        drop(4);
        assertEquals(5, hitLoss());
    }

    @Test
    public void threeBallsItemThrowsThreeWaysAndACatchLeavesOne() throws Exception {
        play();
        // Item 2 sets ballCount to 3. Left then selects aimMode 3, which throws one ball left of
        // the cat, one straight and one right.
        drop(2);
        assertEquals(3, c.ballCount);
        key(-3);
        assertEquals(3, c.aimMode);
        int x = c.cursor[0];
        key(-5);
        paint(2);
        assertTrue(c.animOffsets[0][0] < x && x == c.animOffsets[1][0] && x < c.animOffsets[2][0]);
        untilCaught();
        // Catching the returning balls brings the count back to 1.
        assertEquals(1, c.ballCount);
    }

    @Test
    public void freezeItemStopsRabbitsAndBossForItsCountdown() throws Exception {
        play();
        // A live rabbit high on the field. After item 3 it must not move for 45 frames while
        // bossState[13] is 0. Fifteen frames later it falls again and bossState[13] is back to 5.
        int[] r = rabbit(88, 20, 5);
        drop(3);
        int y = r[1];
        paint(45);
        assertEquals(y, r[1]);
        assertEquals(0, c.bossState[13]);
        paint(15);
        assertTrue(r[1] > y);
        assertEquals(5, c.bossState[13]);
    }

    @Test
    public void bouncingItemBouncesTheBallOffTheFloorThreeTimes() throws Exception {
        play();
        drop(6);
        assertTrue(c.bouncing);
        throwUp();
        // Ten left steps move the cat away, so the ball misses it and reaches the floor.
        paint(3);
        for (int i = 0; i < 10; i++) {
            key(-3);
        }
        int bounces = 0;
        // Counts the frames with the ball below y 205 while bouncing lasts. The ball never goes
        // below 215, and exactly three frames are counted, one per bounce.
        for (int i = 0; i < 300 && c.bouncing; i++) {
            paint(1);
            assertTrue(c.animOffsets[0][1] <= 215);
            bounces += c.animOffsets[0][1] > 205 ? 1 : 0;
        }
        assertEquals(3, bounces);
        // After the third bounce baseY is 0, and the ball later falls out past y 220.
        assertEquals(0, c.baseY);
        paint(50);
        assertTrue(c.animOffsets[0][1] > 220);
    }

    @Test
    public void levelsSevenAndNineEndOnTheBossAndTheNinthShowsTheEnding() throws Exception {
        deleteStore("data");
        enter();
        // Level index 6 and round index 2 are level 7's third round: no rabbits, and the boss at
        // 80 points.
        restartAt(6, 2);
        assertEquals(0, c.fallState.length);
        assertEquals(80, c.bossState[4]);
        // After 60 frames bossState[1] has reached 60.
        paint(60);
        assertEquals(60, c.bossState[1]);
        // held over the cat (speed 0 also stops its random attacks)
        c.bossState[13] = 0;
        c.bossState[0] = c.cursor[0];
        // an aimed shot flies at the cat and costs 10
        c.bossState[7] = 1;
        c.bossState[8] = 3;
        paint(1);
        assertTrue(c.aimedShot);
        assertTrue(c.bossState[12] > 0);
        paint(12);
        assertEquals(-10, c.cursor[2]);
        // a spread shot: three shots going down, apart
        c.bossState[7] = 2;
        c.bossState[8] = 3;
        paint(3);
        assertFalse(c.aimedShot);
        assertTrue(c.bossState[14] < c.bossState[2] && c.bossState[2] < c.bossState[16]);
        paint(3);
        // a ball hit costs the boss one point; killing it scores 1000 and wins the round
        throwUp();
        // Waits for the first ball hit to bring the boss from 80 to 79.
        for (int i = 0; i < 40 && c.bossState[4] == 80; i++) {
            paint(1);
        }
        assertEquals(79, c.bossState[4]);
        untilCaught();
        // The boss is left at 1 point so the next hit kills it, and the score must rise by exactly
        // 1000.
        c.bossState[4] = 1;
        int score = c.score;
        throwUp();
        for (int i = 0; i < 40 && c.bossState[4] > 0; i++) {
            paint(1);
        }
        paint(1);
        assertEquals(score + 1000, c.score);
        for (int i = 0; i < 60 && c.caseIndex != 1; i++) {
            paint(1);
        }
        assertEquals(1, c.caseIndex);
        // unpaid, the won level is raised and saved, then the purchase form shows
        deleteStore("SMS5");
        for (int i = 0; i < 40 && c.levelIndex == 6; i++) {
            paint(1);
        }
        assertEquals(7, c.levelIndex);
        assertEquals(0, c.roundIndex);
        assertEquals(7, GameCanvas.savedStages[0]);
        assertEquals(7, Harness.savedInRms(1));
        assertTrue(Harness.formShown());
        assertEquals(1, c.caseIndex);
        // level 9, round 3: all rabbits and the boss destroyed; the ending, the map
        pay(1);
        restartAt(8, 2);
        assertEquals(50, c.fallState.length);
        // Zeroes the hit points of all 50 rabbits every frame until fireCount reaches 50, so every
        // rabbit counts as destroyed.
        for (int i = 0; i < 200 && c.fireCount < 50; i++) {
            for (int[] r : c.fallState) {
                r[4] = 0;
            }
            paint(1);
        }
        paint(5);
        assertEquals(0, c.caseIndex);
        // With the rabbits gone, setting the boss's points to 0 starts the ending.
        c.bossState[4] = 0;
        for (int i = 0; i < 40 && !c.endingActive; i++) {
            paint(1);
        }
        assertTrue(c.endingActive);
        // Level 9 is index 8, and it is saved as 8 rather than raised past the last level.
        assertEquals(8, GameCanvas.savedStages[0]);
        assertEquals(8, Harness.savedInRms(1));
        // The ending holds stage 1 until endingTimer reaches 30; the next frame goes to stage 0,
        // the map.
        paint(30);
        assertEquals(1, GameCanvas.stage);
        assertEquals(30, c.endingTimer);
        paint(1);
        assertEquals(0, GameCanvas.stage);
        assertFalse(c.endingActive);
    }
}
