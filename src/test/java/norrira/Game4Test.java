/*
 * Plays game 4 through the Harness, which pays for it, walks the map and enters level 1 with
 * seeded rolls; the tests then write fox rows in c.animOffsets directly to set up each case and
 * drive frames and keys. Helpers place foxes (fox, landed, knockAll), hand the cat an item
 * (catchItem) and step frames (step, until, toPlay), and the tests assert on score, fox counts,
 * effect flags and the saved level. Replacing c.random with fixed makes every nextInt() roll the
 * same number, so drops and walks come out the same each run.
 */
package norrira;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.Test;

/** Game 4: the cat on the plank shoots the foxes that climb down onto it. */
public class Game4Test {

    /**
     * Canvas of the current run, set by start and read by every helper; each test gets a fresh
     * one.
     */
    GameCanvas c;

    void start() throws Exception {
        // Deleting the store first makes the saved-level checks (savedStages, savedInRms) start
        // from zero instead of what an earlier test saved.
        Harness.deleteStore("data");
        c = Harness.enterGame(4);
        assertEquals(4, GameCanvas.stage);
    }

    /** One frame with a key that keeps the cat balanced at the middle of the plank (0 or 5). */
    void step() {
        // Right (-4) raises ammoA by 5 and left (-3) lowers it by 5, as the gauge test shows with
        // six presses giving 30. So at 0 this presses right to reach 5, and at 5 it presses left
        // to return to 0, and the cat never drifts toward a plank end.
        Harness.key(c.ammoA <= 0 ? -4 : -3);
    }

    void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            step();
        }
        // The loop may run zero frames when the condition already holds; if max frames pass
        // without it, this fails with the limit in the message.
        assertTrue("not reached in " + max + " frames", done.getAsBoolean());
    }

    void toPlay() {
        // When c.frame is already 60 or more the count is zero or negative and nothing is painted.
        Harness.paint(60 - c.frame);
    }

    /** Places a fox not yet out of the trees (the last one first) as falling at x, y. */
    int[] fox(int x, int y) {
        // Starts below the last row, which catchItem uses for its item. There is no lower bound,
        // so at least one earlier row must still have index 8 at 0 or the index goes negative and
        // throws.
        int k = c.animOffsets.length - 2;
        while (c.animOffsets[k][8] != 0) {
            k--;
        }
        int[] f = c.animOffsets[k];
        f[8] = 1;
        f[0] = x;
        f[1] = y;
        return f;
    }

    int[] landed(int x) {
        // Ground y 190 with indices 9 and 6 set is the standing state: the first test steers only
        // rows whose index 9 is 0, and the gauge test sees these rows in c.count.
        int[] f = fox(x, 190);
        f[9] = 1;
        f[6] = 1;
        return f;
    }

    /** Places a dropped item of the kind over the cat on the last fox's row; the cat catches it. */
    void catchItem(int kind) {
        // Indices 14 to 17 of the last row hold the item's kind, y, x and caught flag; x 88 +
        // ammoA puts it straight over the cat wherever the plank has moved it.
        int[] d = c.animOffsets[c.animOffsets.length - 1];
        d[14] = kind;
        d[15] = 140;
        d[16] = 88 + c.ammoA;
        d[17] = 0;
        Harness.paint(5);
        // Five frames from y 140 must end with index 17 at 1, so an item that is not caught fails
        // here.
        assertEquals(1, d[17]);
    }

    /** Every fox not yet out counts as knocked off and already sunk. */
    void knockAll() {
        for (int[] f : c.animOffsets) {
            // Rows already out keep their values; y 300 with index 13 at 15 is the end state of
            // the 15 splash frames, so the win check can pass without playing them out.
            if (f[7] == 0) {
                f[8] = 1;
                f[7] = 1;
                f[1] = 300;
                f[13] = 15;
            }
        }
    }

    static Random fixed(final int roll) {
        // Only nextInt() is overridden; methods such as nextInt(int) still draw from the real
        // generator.
        return new Random() {
            public int nextInt() {
                return roll;
            }
        };
    }

    @Test
    public void levelOnePlayedByKeysScoresAndItsWinRaisesAndSavesTheLevel() throws Exception {
        start();
        assertEquals(0, c.levelIndex);
        assertEquals(10, c.animOffsets.length);
        // Roll 3 never gives a drop (3 % 8 is not 0), and clearing saveBuffer[6] lets the later
        // check of 8 show the paid record was read again on the win.
        c.random = fixed(3);
        c.saveBuffer[6] = 0;
        int firstScore = 0;
        boolean passPlayed = false;
        // Ends as soon as levelIndex leaves 0, that is at the win, within 2000 frames.
        for (int i = 0; i < 2000 && c.levelIndex == 0; i++) {
            // every falling fox climbs down above the cat
            for (int[] f : c.animOffsets) {
                if (f[8] == 1 && f[7] == 0 && f[9] == 0) {
                    f[0] = 88;
                }
            }
            // Firing every third frame and balancing on the others keeps the cat near x 88, where
            // the foxes are steered.
            if (i % 3 == 0) {
                Harness.key(-1);
            } else {
                step();
            }
            // Keeps the score of the first frame in which it is nonzero; 100 means one kind-1 fox
            // was worth 100.
            if (firstScore == 0) {
                firstScore = c.score;
            }
            passPlayed |= c.flags[6] && c.musicTrack == 2;
        }
        assertEquals("one fox shot down", 100, firstScore);
        assertTrue(passPlayed);
        assertEquals(1, c.levelIndex);
        // savedStages[3] is game 4's byte, the same one savedInRms(4) reads at index 3 of record
        // 1.
        assertEquals(1, GameCanvas.savedStages[3]);
        assertEquals(1, Harness.savedInRms(4));
        assertEquals("the paid record was read again", 8, c.saveBuffer[6]);
        // After the win the next level begins: frame back below 3, score zeroed and 15 fox rows
        // instead of 10.
        assertTrue(c.frame < 3);
        assertEquals(0, c.score);
        assertEquals(15, c.animOffsets.length);
        assertEquals(4, GameCanvas.stage);
    }

    /** Plays the GameOver animation and checks that the same level starts again from its intro. */
    void gameOverRestarts() {
        boolean gameOver = false;
        // Paints until the restart puts frame back at 2 or below, noting whether music track 1
        // played on the way.
        for (int i = 0; i < 100 && c.frame > 2; i++) {
            Harness.paint(1);
            gameOver |= c.musicTrack == 1;
        }
        assertTrue(gameOver);
        assertEquals(0, c.levelIndex);
        assertFalse(c.flags[5]);
        assertEquals(0, c.count);
        assertEquals(0, c.ammoA);
        Harness.paint(10);
        assertTrue("curtain opens", c.curtainWidth > 10);
        Harness.paint(35);
        assertTrue("curtain closes", c.curtainWidth < 0);
    }

    @Test
    public void gaugePastLimitOrCatOffThePlankLosesAndGameOverRestartsTheLevel() throws Exception {
        start();
        toPlay();
        for (int k = 0; k < 5; k++) {
            // Five foxes at x 40, 65, 90, 115 and 140 give count 5 and dropOffset 100 without a
            // loss. A sixth at 100 takes dropOffset past 104 and sets flags[5].
            landed(40 + 25 * k);
        }
        Harness.paint(1);
        assertEquals(5, c.count);
        assertEquals(100, c.dropOffset);
        assertFalse(c.flags[5]);
        landed(100);
        Harness.paint(1);
        assertTrue(c.dropOffset > 104);
        assertTrue(c.flags[5]);
        gameOverRestarts();

        toPlay();
        for (int i = 0; i < 6; i++) {
            Harness.key(-4);
        }
        assertEquals(30, c.ammoA);
        Harness.paint(10);
        assertTrue("tilts to the right", c.dragX > 0);
        for (int i = 0; i < 22; i++) {
            Harness.key(-3);
        }
        // Twenty-two left presses from 30 would reach -80, so ammoA stops at -70.
        assertEquals("the plank ends at -70", -70, c.ammoA);
        assertTrue("tilts to the left", c.dragX < 0);
        // The update sets was after each body, so each frame's ammoA is compared with the frame
        // before it.
        for (int i = 0, was = c.ammoA; i < 100 && !c.flags[5]; i++, was = c.ammoA) {
            Harness.paint(1);
            assertTrue("drifts down the tilt", c.ammoA <= was);
        }
        assertTrue(c.flags[5]);
        assertTrue("the tilt drifted the cat just past -74", c.ammoA < -74 && c.ammoA > -78);
        gameOverRestarts();
    }

    @Test
    public void foxesOfTheThreeKindsTakeOneTwoOrThreeShots() throws Exception {
        start();
        for (int[] f : c.animOffsets) {
            // Every level-1 fox starts with kind 1 in index 18 and one hit left in index 3.
            assertEquals(1, f[18]);
            assertEquals(1, f[3]);
        }
        toPlay();
        until(() -> c.animOffsets[0][8] == 1, 60);
        int x = c.animOffsets[0][0];
        assertTrue("a tree column", x == 45 || x == 85 || x == 125);
        // the other foxes climb down the left tree, out of the cat's line of fire
        c.animOffsets[0][0] = 45;
        c.random = fixed(3);
        // Each fox is placed at x 88, over the cat, with as many hits as its kind. While hits
        // remain, index 6 must return to 0 and index 7 stay 0. After the last shot index 7 becomes
        // 1, and the running score reads 100, 200 and then 300.
        for (int kind = 1; kind <= 3; kind++) {
            int[] f = fox(88, 10);
            f[3] = kind;
            f[18] = kind;
            for (int shot = 1; shot <= kind; shot++) {
                Harness.key(-1);
                // A fresh local per shot, so the lambda captures an effectively final value.
                int left = kind - shot;
                until(() -> f[3] == left, 30);
                if (left > 0) {
                    until(() -> f[6] == 0, 20);
                    assertEquals(0, f[7]);
                }
            }
            until(() -> f[7] == 1, 20);
            assertEquals(100 * kind, c.score);
        }
    }

    @Test
    public void knockedFoxSplashesAndMayDropAnItemThatTheCatCatches() throws Exception {
        start();
        toPlay();
        // every roll 64: the drop chance hits, kind 64 % 5 + 1 = 5 (piercing), x 18 + 64 = 82
        c.random = fixed(64);
        int[] f = fox(88, 20);
        Harness.key(-1);
        for (int i = 0; i < 60 && f[13] < 15; i++) {
            Harness.paint(1);
        }
        assertEquals("15 splash frames", 15, f[13]);
        // Kind 5 from the roll is the piercing item, which the later flags[4] check shows once it
        // is caught at 88, six pixels from its x of 82.
        assertEquals(5, f[14]);
        assertEquals(82, f[16]);
        for (int i = 0; i < 30 && f[17] == 0; i++) {
            Harness.paint(1);
        }
        assertEquals("caught by the cat at 88", 1, f[17]);
        assertTrue(c.flags[4]);
    }

    @Test
    public void freezeStopsTheFallingFoxesFor60Frames() throws Exception {
        start();
        toPlay();
        // At x 40 the fox is out of the cat's line of fire. Item kind 1 sets flags[0]; y stays
        // fixed for the next 55 frames and has changed 10 frames later.
        int[] f = fox(40, 30);
        catchItem(1);
        assertTrue(c.flags[0]);
        int y = f[1];
        Harness.paint(55);
        assertEquals(y, f[1]);
        Harness.paint(10);
        assertFalse(c.flags[0]);
        assertTrue(f[1] > y);
    }

    /** Lands n foxes side by side, lets the cat catch the homing item, counts the foxes knocked off. */
    int knockedByHoming(int n, int item) {
        int[][] foxes = new int[n][];
        for (int k = 0; k < n; k++) {
            // All n foxes stand at x 150; after the effect ends, the sum of index 7 is the number
            // knocked off and the rest must still be in c.count.
            foxes[k] = landed(150);
        }
        catchItem(item);
        assertTrue(c.flags[item - 1]);
        until(() -> !c.flags[item - 1], 60);
        int off = 0;
        for (int[] f : foxes) {
            off += f[7];
        }
        assertEquals(n - off, c.count);
        return off;
    }

    @Test
    public void homingShotsKnockAllOrHalfOfTheLandedFoxes() throws Exception {
        start();
        toPlay();
        // no landed fox starts walking: all are hit in the same frame when every slot homes
        c.random = fixed(3);
        // Item 2 knocks all 3 (300 points at 100 each), and item 3 knocks 2 of 4.
        assertEquals("all", 3, knockedByHoming(3, 2));
        until(() -> c.score == 300, 20);
        assertEquals("half", 2, knockedByHoming(4, 3));
    }

    int shotsFromTwoPresses() {
        // Waits until index 4 of both fallState rows is 0, then presses fire on two consecutive
        // frames and counts the rows in use: 1 normally, 2 while item 4 keeps flags[3] set.
        until(() -> c.fallState[0][4] == 0 && c.fallState[1][4] == 0, 30);
        Harness.key(-1);
        Harness.key(-1);
        return c.fallState[0][4] + c.fallState[1][4];
    }

    @Test
    public void secondShotSlotFor240Frames() throws Exception {
        start();
        toPlay();
        // no knocked fox drops an item (3 % 8 is not 0), so only the countdown ends the effect
        c.random = fixed(3);
        assertEquals(1, shotsFromTwoPresses());
        catchItem(4);
        assertEquals(2, shotsFromTwoPresses());
        // 240 frames outlast the effect, after which one row is in use again.
        for (int i = 0; i < 240; i++) {
            step();
        }
        assertFalse(c.flags[3]);
        assertEquals(1, shotsFromTwoPresses());
    }

    /** Two foxes one above the other over the cat, one shot: how many are knocked off. */
    int knockedByOneShot() {
        // Shot from below, the fox at y 90 is hit first; a plain shot stops there and gives 1,
        // while a piercing shot also reaches the one at y 40 and gives 2.
        int[] low = fox(88, 90);
        int[] high = fox(88, 40);
        Harness.key(-1);
        for (int i = 0; i < 40; i++) {
            Harness.paint(1);
        }
        return low[7] + high[7];
    }

    @Test
    public void piercingShotsPassThroughFoxesFor240Frames() throws Exception {
        start();
        toPlay();
        // no knocked fox drops an item (3 % 8 is not 0), so only the countdown ends the effect
        c.random = fixed(3);
        assertEquals(1, knockedByOneShot());
        catchItem(5);
        assertEquals(2, knockedByOneShot());
        for (int i = 0; i < 240; i++) {
            step();
        }
        assertFalse(c.flags[4]);
    }

    void winLevel() {
        toPlay();
        knockAll();
        // Paints until the next level restarts frame below 3, at most 40 frames.
        for (int i = 0; i < 40 && c.frame > 2; i++) {
            Harness.paint(1);
        }
    }

    @Test
    public void ninthLevelWinShowsTheEndingAndReturnsToTheMapEachTime() throws Exception {
        start();
        // Eight wins take levelIndex from 1 to 8, each saved as game 4's level.
        for (int level = 1; level <= 8; level++) {
            winLevel();
            assertEquals(level, c.levelIndex);
            assertEquals(level, GameCanvas.savedStages[3]);
        }
        int[] kinds = new int[4];
        // Index 0 is never used since kinds run 1 to 3: the ninth level has 40 foxes, 10 of kind 2
        // and 30 of kind 3.
        for (int[] f : c.animOffsets) {
            kinds[f[18]]++;
        }
        assertArrayEquals(new int[]{0, 0, 10, 30}, kinds);
        // The ninth level is won twice: levelIndex and the stored level stay at 8, and the ending
        // runs 51 frames before stage 0.
        for (int round = 0; round < 2; round++) {
            winLevel();
            assertEquals(8, c.levelIndex);
            assertEquals(8, Harness.savedInRms(4));
            int ending = 0;
            while (GameCanvas.stage == 4 && c.endingActive && ending < 100) {
                Harness.paint(1);
                ending++;
            }
            assertEquals("ending frames", 51, ending);
            assertEquals(0, GameCanvas.stage);
            // back through the map and level select to level 9
            Harness.key(-5);
            // Select walks to game 4's description, -6 opens the level select, and eight downs
            // stop at the highest saved level, 8.
            for (int i = 0; i < 500 && !c.firing; i++) {
                Harness.paint(1);
            }
            Harness.key(-6);
            for (int i = 0; i < 8; i++) {
                Harness.key(-2);
            }
            Harness.key(-5);
            assertEquals(4, GameCanvas.stage);
            assertEquals(8, c.levelIndex);
        }
    }
}
