/*
 * Plays game 3, the two-layer tile board, through the Harness. Each row of animOffsets is a tile:
 * x, y, type and state, where state 0 is free to pick, 1 is covered and 2 is removed. start fixes
 * the tile types so the pairs are known. pick aims the cursor at a tile with arrow keys and fires,
 * and button does the same on the bottom bar. Picking two free tiles of one type removes them for
 * 200 after a few frames. Tests assert on score, cursor, effects, flags and dragX, the time bar.
 */
package norrira;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * Game 3, two-layer tiles, through the real MyMIDlet. On level 1 the bottom layer is tiles 0-7
 * (tile 0 at 71,66, covered by top tile 8 at 82,77) and the top layer tiles 8-15. Tests give the
 * tiles fixed types, so tile i is of type i / 2 unless a test says otherwise.
 */
public class Game3Test {

    /**
     * Canvas of the running test, set by start or by enterGame.
     */
    GameCanvas c;

    /** Enters game 3 at level 1 into play, tile i of type i / 2. */
    void start() throws Exception {
        c = Harness.enterGame(3);
        toPlay();
        // Replaces the dealt types so that tile i is type i / 2, then paints one frame.
        for (int i = 0; i < c.animOffsets.length; i++) {
            c.animOffsets[i][2] = i / 2;
        }
        Harness.paint(1);
    }

    /**
     * Paints level 1 through the intro (frames 0-30, the curtain closes to 20 px) and the opening
     * (31-59, it opens again) into play.
     */
    void toPlay() {
        assertEquals(3, GameCanvas.stage);
        assertEquals(0, c.levelIndex);
        // Paints to frame 31, where the curtain stands at 20, then 29 more frames to frame 60,
        // where it has opened to -2.
        Harness.paint(31 - c.frame);
        assertEquals(20, c.curtainWidth);
        Harness.paint(29);
        assertEquals(-2, c.curtainWidth);
    }

    /** Moves the cursor by the arrow keys to the nearest reachable point to (x, y). */
    void aim(int x, int y) {
        // Steps left or right until within 4 pixels, then up or down until within 2. Each loop is
        // capped at 60 keys, so a target past the screen edge ends at the nearest reachable point.
        for (int n = 0; n < 60 && Math.abs(c.cursor[0] - x) > 4; n++) {
            Harness.key(c.cursor[0] < x ? -4 : -3);
        }
        for (int n = 0; n < 60 && Math.abs(c.cursor[1] - y) > 2; n++) {
            Harness.key(c.cursor[1] < y ? -2 : -1);
        }
    }

    /** Aims the cursor's hit box at the tile's centre and presses fire. */
    void pick(int tile) {
        // Offsets 9 and 7 from the tile's corner reach its centre.
        aim(c.animOffsets[tile][0] + 9, c.animOffsets[tile][1] + 7);
        Harness.key(-5);
    }

    /** Presses fire on button 0-3 of the bottom bar (find pair, swap layers, remove, shuffle). */
    void button(int b) {
        // The bottom-bar buttons sit at x 56, 72, 88 and 104, on y 205.
        aim(new int[]{56, 72, 88, 104}[b], 205);
        Harness.key(-5);
    }

    int state(int tile) {
        return c.animOffsets[tile][3];
    }

    /** Removes every tile but the pair 8, 9 as if already played, so one pair wins the board. */
    void leaveLastPair() {
        for (int i = 0; i < c.animOffsets.length; i++) {
            // Tiles 8 and 9, type 4 under start's rule, stay free, and every other tile gets state
            // 2.
            c.animOffsets[i][3] = i == 8 || i == 9 ? 0 : 2;
        }
    }

    /** A saved record of no progress, so saveIfHigher must compare game 3's own entry. */
    static void noProgressSaved() throws Exception {
        Harness.deleteStore("data");
        // One record of four zero bytes stands for no progress in any game.
        RecordStore store = RecordStore.openRecordStore("data", true);
        store.addRecord(new byte[4], 0, 4);
        store.closeRecordStore();
    }

    @Test
    public void levelOnePlayedByKeysScoresThenWinRaisesAndSavesTheLevel() throws Exception {
        noProgressSaved();
        start();
        // Top tiles 8 and 9 share type 4, and removing them scores 200.
        pick(8);
        pick(9);
        Harness.paint(6);
        assertEquals(200, c.score);
        // The other top pairs, then the freed bottom pairs, at 200 each make 1600 for all eight
        // pairs. caseIndex 1 is the win.
        for (int t : new int[]{10, 12, 14, 0, 2, 4, 6}) {
            pick(t);
            pick(t + 1);
            Harness.paint(6);
        }
        assertEquals(1600, c.score);
        assertEquals(1, c.caseIndex);
        // Ten frames later the win plays music track 2. Within 40 more frames level 2 starts with
        // 22 tiles, and level 1 is saved for game 3.
        Harness.paint(10);
        assertEquals(2, c.musicTrack);
        for (int n = 0; n < 40 && c.levelIndex == 0; n++) {
            Harness.paint(1);
        }
        assertEquals(1, c.levelIndex);
        assertEquals(1, GameCanvas.savedStages[2]);
        assertEquals(1, Harness.savedInRms(3));
        assertEquals(3, GameCanvas.stage);
        assertEquals(22, c.animOffsets.length);
        assertEquals(0, c.caseIndex);
        assertTrue(c.frame <= 1);
    }

    @Test
    public void arrowsAndDigitsMoveTheCursorWithinTheScreen() throws Exception {
        start();
        // Arrows step 8 across and 5 down: from 88,100, one right and one down give 96,105, and
        // digits 4 and 2 move back. Twenty left-and-up pairs stop at the limit 11,12, and 41 digit
        // right-and-down pairs stop at 165,213.
        Harness.key(-4);
        Harness.key(-2);
        assertArrayEquals(new int[]{96, 105}, Arrays.copyOf(c.cursor, 2));
        Harness.key(52);
        Harness.key(50);
        assertArrayEquals(new int[]{88, 100}, Arrays.copyOf(c.cursor, 2));
        for (int n = 0; n < 20; n++) {
            Harness.key(-3);
            Harness.key(-1);
        }
        assertArrayEquals(new int[]{11, 12}, Arrays.copyOf(c.cursor, 2));
        for (int n = 0; n < 41; n++) {
            Harness.key(54);
            Harness.key(56);
        }
        assertArrayEquals(new int[]{165, 213}, Arrays.copyOf(c.cursor, 2));
    }

    @Test
    public void fireTakesOnlyUncoveredTilesAndRemovesTwoOfOneType() throws Exception {
        start();
        assertEquals(1, state(0));
        pick(0);
        // pairFrames[0] holds the first picked tile.
        assertEquals("aiming at covered tile 0 takes top tile 8", 8, c.pairFrames[0]);
        // Tiles 8 and 10 are types 4 and 5, so the pick is dropped: both go back to state 0 and
        // nothing scores.
        pick(10);
        Harness.paint(2);
        assertFalse(c.firing || c.active);
        assertEquals(0, state(8));
        assertEquals(0, state(10));
        assertEquals(0, c.score);
        pick(12);
        pick(13);
        Harness.paint(6);
        assertEquals(2, state(12));
        assertEquals(2, state(13));
        assertEquals(200, c.score);
        pick(14);
        pick(15);
        Harness.paint(6);
        pick(8);
        pick(9);
        Harness.paint(6);
        // Once top tile 8 is removed, tile 0 beneath it becomes free.
        assertEquals("tile 0 is free once 8 is gone", 0, state(0));
        pick(0);
        pick(1);
        Harness.paint(6);
        assertEquals(2, state(0));
        // Four pairs at 200 each make 800.
        assertEquals(800, c.score);
    }

    @Test
    public void onADealtBoardTypesComeInPairsAndAPickAfterAMismatchStartsANewPair() throws Exception {
        c = Harness.enterGame(3);
        toPlay();
        // Counts each of 19 type slots on the dealt board; every type must appear an even number
        // of times.
        int[] counts = new int[19];
        for (int[] tile : c.animOffsets) {
            counts[tile[2]]++;
        }
        for (int n : counts) {
            assertEquals(0, n % 2);
        }
        // on the top layer (tiles 8-15), b and c are a pair, a is of another type
        int a = -1, b = -1, twin = -1;
        // b and twin end up as the last equal pair found among the top tiles, and a is the last
        // top tile of another type.
        for (int i = 8; i < 16; i++) {
            for (int j = i + 1; j < 16; j++) {
                if (c.animOffsets[i][2] == c.animOffsets[j][2]) {
                    b = i;
                    twin = j;
                }
            }
        }
        for (int i = 8; i < 16; i++) {
            a = c.animOffsets[i][2] != c.animOffsets[b][2] ? i : a;
        }
        // After the a, b mismatch, picking b again with its twin forms a new pair, which shows the
        // miss left b free.
        pick(a);
        pick(b);
        Harness.paint(6);
        assertEquals(0, state(b));
        pick(b);
        pick(twin);
        Harness.paint(6);
        assertEquals(2, state(b));
        assertEquals(2, state(twin));
        assertEquals(200, c.score);
    }

    @Test
    public void timeBarPast104LosesAndGameOverRestartsTheLevel() throws Exception {
        c = Harness.enterGame(3);
        c.levelIndex = 4; // as if level 5 had been chosen: the restart must keep it
        // Paints to frame 59, the end of the opening, and dragX has not moved.
        Harness.paint(59 - c.frame);
        assertEquals("no time runs in the intro and the opening", 0, c.dragX);
        // After 25 more frames dragX is 24.
        Harness.paint(25);
        assertEquals(24, c.dragX);
        c.score = 300;
        // 105 * 12 - 2 = 1258 is two frames short of 1260. So one frame still leaves caseIndex at
        // 0, and the next one reaches the loss with caseIndex 2.
        c.dragX = 105 * 12 - 2;
        Harness.paint(1);
        assertEquals(0, c.caseIndex);
        Harness.paint(1);
        assertEquals(2, c.caseIndex);
        Harness.paint(10);
        assertEquals(1, c.musicTrack);
        // The loss plays music track 1, then restarts level index 4 unsaved, with score and time
        // at 0 and a new 34-tile board.
        for (int n = 0; n < 40 && c.caseIndex == 2; n++) {
            Harness.paint(1);
        }
        assertEquals(3, GameCanvas.stage);
        assertEquals(0, GameCanvas.savedStages[2]);
        assertEquals(0, c.dragX);
        assertEquals(0, c.score);
        assertEquals("a new board of level 5's 34 tiles", 34, c.animOffsets.length);
        assertTrue(c.frame <= 1);
    }

    @Test
    public void findPairButtonShowsAnOpenPairWhenArmed() throws Exception {
        start();
        // Every top tile gets its own type, so no free pair exists.
        for (int i = 0; i < 16; i++) {
            c.animOffsets[i][2] = i;
        }
        button(0);
        // The button does nothing until flags[0] arms it.
        assertFalse("not armed", c.checkpoints[0]);
        c.flags[0] = true;
        button(0);
        assertFalse("no open pair: nothing shown", c.checkpoints[0]);
        assertTrue("and the button stays armed", c.flags[0]);
        // Tiles 12 and 13 now form a free pair of type 12, while tile 0 of that type stays
        // covered. The marks for the pair land in cursor indices 2 to 5, and picking tile 12
        // clears them.
        c.animOffsets[13][2] = 12;
        c.animOffsets[0][2] = 12;
        button(0);
        assertTrue(c.checkpoints[0]);
        assertFalse(c.flags[0]);
        assertArrayEquals(new int[]{104, 103, 126, 103}, Arrays.copyOfRange(c.cursor, 2, 6));
        pick(12);
        assertFalse(c.checkpoints[0]);
    }

    @Test
    public void swapButtonSlidesTheHalvesApartAndSwapsTheLayers() throws Exception {
        start();
        // Unarmed, nothing happens. With flags[1] set, checkpoints[1] runs the slide and the flag
        // is cleared when it ends.
        button(1);
        assertFalse("not armed", c.checkpoints[1]);
        c.flags[1] = true;
        button(1);
        assertTrue(c.checkpoints[1]);
        int widest = 0;
        // charIndex is the spread of the slide. It reaches at least 88 and is back at 0 when the
        // slide ends.
        for (int n = 0; n < 20 && c.checkpoints[1]; n++) {
            Harness.paint(1);
            widest = Math.max(widest, c.charIndex);
        }
        assertFalse(c.checkpoints[1]);
        assertFalse(c.flags[1]);
        assertTrue(widest >= 88);
        assertEquals(0, c.charIndex);
        Harness.paint(1);
        // After the swap, old bottom tiles 0 to 7 are now 8 to 15, free and keeping their types,
        // and the old top tiles are covered. Tile 8 takes tile 0's place at 71,66.
        for (int i = 0; i < 8; i++) {
            assertEquals("old bottom tile now on top", 0, c.animOffsets[i + 8][3]);
            assertEquals(i / 2, c.animOffsets[i + 8][2]);
            assertEquals("old top tile now covered", 1, c.animOffsets[i][3]);
        }
        assertEquals(71, c.animOffsets[8][0]);
        assertEquals(66, c.animOffsets[8][1]);
    }

    @Test
    public void removeButtonTakesTheNextTouchedTileWithItsTwin() throws Exception {
        start();
        // Tile 8 joins covered tile 0 as type 0, and tile 1 moves to type 4, so tile 0 is tile 8's
        // only twin.
        c.animOffsets[8][2] = 0;
        c.animOffsets[1][2] = 4;
        button(2);
        assertFalse("not armed", c.checkpoints[2]);
        c.flags[2] = true;
        button(2);
        assertTrue(c.checkpoints[2]);
        assertFalse(c.flags[2]);
        // The armed remove takes tile 8 and its covered twin 0 together, for 200.
        pick(8);
        Harness.paint(6);
        assertEquals(2, state(8));
        assertEquals("its twin goes too, though covered", 2, state(0));
        assertEquals(200, c.score);
        assertFalse(c.checkpoints[2]);
    }

    @Test
    public void shuffleButtonMixesTheTypesLeftForTwentyOnTheTimeBar() throws Exception {
        start();
        pick(8);
        pick(9);
        Harness.paint(6);
        // Random seeded with 7, so the shuffle comes out the same on every run.
        c.random = new Random(7);
        int[] before = new int[16];
        for (int i = 0; i < 16; i++) {
            before[i] = c.animOffsets[i][2];
        }
        // Aims at the fourth button, shuffle, and records dragX before fire.
        aim(104, 205);
        int time = c.dragX;
        Harness.key(-5);
        assertEquals("20 plus the frame", time + 21, c.dragX);
        int[] after = new int[16];
        for (int i = 0; i < 16; i++) {
            after[i] = c.animOffsets[i][2];
        }
        // The removed tiles 8 and 9 keep type 4. The types come out in a different order, but
        // sorting shows the same multiset.
        assertEquals(4, after[8]);
        assertEquals(4, after[9]);
        assertFalse(Arrays.equals(before, after));
        Arrays.sort(before);
        Arrays.sort(after);
        assertArrayEquals(before, after);
    }

    @Test
    public void removedPairMayLeaveEffectsThatArmTheButtons() throws Exception {
        start();
        // nextInt returns 4, 5, 6 and 7 in turn, then 0. Each removed tile takes one roll, and the
        // effect appears at that tile's place with the roll as its kind.
        final int[] rolls = {4, 5, 6, 7};
        c.random = new Random() {
            int n;

            public int nextInt() {
                return n < rolls.length ? rolls[n++] : 0;
            }
        };
        pick(8);
        pick(9);
        Harness.paint(6);
        assertArrayEquals(new int[]{82, 77, 4}, Arrays.copyOf(c.effects[0], 3));
        assertArrayEquals(new int[]{104, 77, 5}, Arrays.copyOf(c.effects[1], 3));
        assertFalse(c.flags[1] || c.flags[2]);
        // Ten frames later effects 4 and 5 have armed swap and remove, flags 1 and 2. On the next
        // pair, roll 6 arms find pair and roll 7 arms nothing.
        Harness.paint(10);
        assertArrayEquals(new boolean[]{false, true, true}, c.flags);
        pick(10);
        pick(11);
        Harness.paint(16);
        assertTrue("6 arms find pair", c.flags[0]);
        assertEquals("7 leaves nothing", 7, c.effects[1][2]);
    }

    @Test
    public void winWhenNoLongerPaidAsksForThePurchase() throws Exception {
        start();
        leaveLastPair();
        Harness.deleteStore("SMS5");
        pick(8);
        pick(9);
        // The win still raises the level to index 1 and shows the purchase form, but the board
        // keeps level 1's 16 tiles.
        for (int n = 0; n < 40 && c.levelIndex == 0; n++) {
            Harness.paint(1);
        }
        assertEquals(1, c.levelIndex);
        assertTrue(Harness.formShown());
        assertEquals("not reset", 16, c.animOffsets.length);
    }

    @Test
    public void winningTheNinthLevelShowsTheEndingThenTheMap() throws Exception {
        noProgressSaved();
        start();
        c.levelIndex = 8; // as if level 9 had been chosen in level select
        leaveLastPair();
        pick(8);
        pick(9);
        // Winning level index 8 saves 8 and starts the ending. It holds stage 3 until endingTimer
        // is 50, then goes to the map and stays there.
        for (int n = 0; n < 40 && !c.endingActive; n++) {
            Harness.paint(1);
        }
        assertTrue(c.endingActive);
        assertEquals(8, c.levelIndex);
        assertEquals(8, GameCanvas.savedStages[2]);
        assertEquals(8, Harness.savedInRms(3));
        Harness.paint(50);
        assertEquals(3, GameCanvas.stage);
        assertEquals(50, c.endingTimer);
        Harness.paint(1);
        assertEquals(0, GameCanvas.stage);
        assertFalse(c.endingActive);
        Harness.paint(2);
        assertEquals(0, GameCanvas.stage);
    }
}
