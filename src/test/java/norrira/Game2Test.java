/*
 * Plays game 2, the memory cards, through the Harness and asserts on GameCanvas fields. The cursor
 * card is ammoA / 22 and baseY / 26, so the helpers move it with arrow keys and press fire, and
 * every test plays by keys. hidden, pairOf and otherValue search cells for face-down cards to
 * pick. paintUntil and settle wait for the game's animations to end. dropOffset is the time bar
 * that loses at 105, and fall predicts its growth in the next frame so tests can separate it from
 * changes made by matches and items.
 */
package norrira;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.Test;

/**
 * Game 2, memory cards, played through the real MyMIDlet and GameCanvas. cells[x][y] is {shown
 * value (0 down, -1 removed), value, turn step (1 locked), lock timer, removal flag, item}.
 */
public class Game2Test {

    /**
     * Canvas of the running test, set at the start of each test by enterGame.
     */
    private static GameCanvas c;

    /**
     * Paints one frame at a time until the condition holds, and fails after max frames.
     */
    private static void paintUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            Harness.paint(1);
        }
        assertTrue("not reached in " + max + " frames", done.getAsBoolean());
    }

    /** Paints through the intro, the opening and the face-up look until the cards turn down. */
    private static void toPlay() {
        // flags[0] turns true once the cards have gone face down after the opening look.
        paintUntil(() -> c.flags[0], 200);
    }

    /** Moves the cursor card by card with the arrows. */
    private static void moveTo(int x, int y) {
        while (c.ammoA / 22 < x) Harness.key(-4);
        while (c.ammoA / 22 > x) Harness.key(-3);
        while (c.baseY / 26 < y) Harness.key(-2);
        while (c.baseY / 26 > y) Harness.key(-1);
    }

    private static void press(int x, int y) {
        // Fire turns the card, or uses an item that sits on a removed card.
        moveTo(x, y);
        Harness.key(-5);
    }

    /** The first face-down card of the value, other than (notX, notY); any value if value is 0. */
    private static int[] hidden(int value, int notX, int notY) {
        // gridSizes gives the columns and rows of the level. The scan runs column by column, so
        // the first match is the leftmost, then topmost, card.
        int[] size = c.gridSizes[c.levelIndex];
        for (int x = 0; x < size[0]; x++) {
            for (int y = 0; y < size[1]; y++) {
                // A face-down card shows 0. Removed cards show -1 and face-up cards their value,
                // so both are skipped.
                if (c.cells[x][y][0] == 0 && (value == 0 || c.cells[x][y][1] == value) && (x != notX || y != notY)) {
                    return new int[]{x, y};
                }
            }
        }
        // null when no face-down card matches.
        return null;
    }

    private static int[] pairOf(int[] a) {
        // Looks for the same value, but not the card itself.
        return hidden(c.cells[a[0]][a[1]][1], a[0], a[1]);
    }

    private static int[] otherValue(int[] a) {
        // Tries values from 1 upward and returns a face-down card of the first value that differs
        // from a's. It needs some face-down card of another value to exist.
        for (int v = 1; ; v++) {
            if (v != c.cells[a[0]][a[1]][1] && hidden(v, -1, -1) != null) {
                return hidden(v, -1, -1);
            }
        }
    }

    /** Paints until the picks are resolved, the removal has played and any slide has ended. */
    private static void settle() {
        // Done when boardHeight, the number of held picks, is 0, fireCount is not 1, no bonus
        // slide runs, and on levels 8 and 9 (index 7 and up) flags[5] is off.
        paintUntil(() -> c.boardHeight == 0 && c.fireCount != 1 && c.bonusState == 0
                && (c.levelIndex < 7 || !c.flags[5]), 200);
    }

    /** Turns a pair by keys and waits until it is removed. */
    private static int[] playPair() {
        // Takes the first face-down card and its twin, and returns the first one's place, which is
        // now a removed card where items can be put.
        int[] a = hidden(0, -1, -1);
        int[] b = pairOf(a);
        press(a[0], a[1]);
        press(b[0], b[1]);
        settle();
        return a;
    }

    /** The bar's own fall in the next paint: one pixel every frameIntervals[level] frames. */
    private static int fall() {
        // For example, with an interval of 4 the bar falls on frames 3, 7, 11 and so on. It does
        // not fall once dropOffset is past 104 or while a bonus slide runs.
        int every = c.frameIntervals[c.levelIndex];
        return c.dropOffset <= 104 && c.bonusState == 0 && c.frame % every == every - 1 ? 1 : 0;
    }

    /** Places an item on a removed card, presses it and returns the bar change it made. */
    private static int useItem(int[] at, int item) {
        // Waits for gaugeExtra to be -4 before the item is placed and pressed.
        paintUntil(() -> c.gaugeExtra == -4, 20);
        c.cells[at[0]][at[1]][5] = item;
        moveTo(at[0], at[1]);
        // before already includes this frame's own fall, so the returned difference is the item's
        // effect alone.
        int before = c.dropOffset + fall();
        Harness.key(-5);
        assertEquals(0, c.cells[at[0]][at[1]][5]);
        return c.dropOffset - before;
    }

    /** Goes back to the map and into level select, where earlier wins unlocked the level. */
    private static void enterLevel(int level) {
        // savedStages[1] is game 2's slot; writing level - 1 there unlocks the level.
        GameCanvas.savedStages[1] = (byte) (level - 1);
        // Key -7 opens the pause menu, and four downs plus fire go back to the map at stage 0.
        // Fire again leads to the level list once firing is on. There, -6 and one down per level
        // above 1 choose the level, and fire starts it at stage 2.
        Harness.key(-7);
        for (int i = 0; i < 4; i++) Harness.key(-2);
        Harness.key(-5);
        assertEquals(0, GameCanvas.stage);
        Harness.key(-5);
        paintUntil(() -> c.firing, 500);
        Harness.key(-6);
        for (int i = 1; i < level; i++) Harness.key(-2);
        Harness.key(-5);
        assertEquals(2, GameCanvas.stage);
        assertEquals(level - 1, c.levelIndex);
    }

    @Test
    public void playsLevelOneByKeysToAWinThatAdvancesAndSavesTheLevel() throws Exception {
        c = Harness.enterGame(2);
        // Cleared after entering, so the win saves game 2's level starting from nothing.
        Harness.deleteStore("data");
        assertEquals(2, GameCanvas.stage);
        assertEquals(0, c.levelIndex);
        assertTrue(c.cells[0][0][0] > 0);
        toPlay();
        // The cards were face up during the opening; after toPlay card (0,0) is face down.
        assertEquals(0, c.cells[0][0][0]);
        int[] a = hidden(0, -1, -1);
        int[] b = pairOf(a);
        press(a[0], a[1]);
        press(b[0], b[1]);
        // A match scores 100, and both cards' shown value becomes -1.
        paintUntil(() -> c.score > 0, 40);
        settle();
        assertEquals(100, c.score);
        assertEquals(-1, c.cells[a[0]][a[1]][0]);
        assertEquals(-1, c.cells[b[0]][b[1]][0]);
        // Level 1's 3 by 2 board holds three pairs, so two more pairs make 300.
        playPair();
        playPair();
        assertEquals(300, c.score);
        paintUntil(() -> c.levelIndex == 1, 40);
        assertEquals(2, GameCanvas.stage);
        // The win saves 1 for game 2 and resets the score. The level 2 board is larger and starts
        // face up, as card (2,3) shows.
        assertEquals(1, GameCanvas.savedStages[1]);
        assertEquals(1, Harness.savedInRms(2));
        assertEquals(0, c.score);
        assertTrue(c.cells[2][3][0] > 0);
    }

    @Test
    public void aWinWhenNoLongerPaidAsksForThePurchase() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        // Without the SMS5 store the win still raises the level, but it shows the purchase form
        // instead of resetting.
        Harness.deleteStore("SMS5");
        for (int i = 0; i < 3; i++) {
            playPair();
        }
        paintUntil(() -> c.levelIndex == 1, 40);
        assertTrue(Harness.formShown());
        assertEquals("not reset", 300, c.score);
    }

    @Test
    public void aMatchPushesTheBarBackAndAMissTurnsBothDownAndAdvancesIt() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        int[] a = hidden(0, -1, -1);
        // Two cards of different values, each waited for until it is face up.
        int[] b = otherValue(a);
        press(a[0], a[1]);
        paintUntil(() -> c.cells[a[0]][a[1]][0] > 0, 10);
        press(b[0], b[1]);
        paintUntil(() -> c.cells[b[0]][b[1]][0] > 0, 10);
        int before = c.dropOffset;
        // While the two picks are held, the bar's normal fall is added into before every frame, so
        // the final difference is only the miss's cost of 5.
        while (c.boardHeight == 2) {
            before = c.dropOffset + fall();
            Harness.paint(1);
        }
        assertEquals(5, c.dropOffset - before);
        assertEquals(0, c.cells[a[0]][a[1]][0]);
        assertEquals(0, c.cells[b[0]][b[1]][0]);
        assertEquals(0, c.score);
        int[] p = pairOf(a);
        // A match with a's real twin then pulls the bar back by 3.
        press(a[0], a[1]);
        press(p[0], p[1]);
        while (c.boardHeight == 2) {
            before = c.dropOffset + fall();
            Harness.paint(1);
        }
        assertEquals(-3, c.dropOffset - before);
        assertEquals(-1, c.cells[a[0]][a[1]][0]);
    }

    @Test
    public void theBarPastItsLimitLosesAndTheLevelRestarts() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        // The bar grows to 104, and one frame later countdown2 is 24. At 105 the loss plays music
        // track 1 while countdown2 counts down.
        paintUntil(() -> c.dropOffset == 104, 400);
        Harness.paint(1);
        assertEquals(24, c.countdown2);
        paintUntil(() -> c.dropOffset == 105, 10);
        Harness.paint(1);
        assertEquals(1, c.musicTrack);
        assertEquals(23, c.countdown2);
        // The bar back at 0 marks the restart: same level, nothing saved, frame under 5, and the
        // cards face up again.
        paintUntil(() -> c.dropOffset == 0, 30);
        assertEquals(0, c.levelIndex);
        assertEquals(0, GameCanvas.savedStages[1]);
        assertTrue(c.frame < 5);
        assertTrue(c.cells[1][1][0] > 0);
    }

    @Test
    public void timeItemsPushTheBarBackButNotBelowZero() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        int[] at = playPair();
        // The bar is let up to at least 75 so the items have room: item 1 takes 20 (75 to 55),
        // item 2 takes 50 (to 5), and a further item 1 stops at 0.
        paintUntil(() -> c.dropOffset >= 75, 300);
        assertEquals(-20, useItem(at, 1));
        assertEquals(-50, useItem(at, 2));
        assertTrue(c.dropOffset < 20);
        useItem(at, 1);
        assertEquals(0, c.dropOffset);
    }

    @Test
    public void showAllTurnsEveryCardUpForTheRevealTimeThenDownAgain() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        int[] at = playPair();
        // Item 3 turns every remaining card face up, so the shown value equals the value, for
        // revealTimes[0] frames. Then flags[0] returns and all cards go face down, with removed
        // ones staying at -1.
        useItem(at, 3);
        for (int[][] column : c.cells) {
            for (int[] card : column) {
                assertTrue(card[0] == -1 || card[0] == card[1]);
            }
        }
        for (int i = 0; i < c.revealTimes[0] - 2; i++) Harness.paint(1);
        assertFalse(c.flags[0]);
        paintUntil(() -> c.flags[0], 5);
        assertNotNull(hidden(0, -1, -1));
        for (int[][] column : c.cells) {
            for (int[] card : column) {
                assertTrue(card[0] <= 0);
            }
        }
    }

    @Test
    public void findThePairSendsTheHintCursorToThePairOfTheTurnedCard() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        int[] at = playPair();
        // Item 4 sets flags[3]. Turning a card sends the hint to its twin's cell, which is kept in
        // cursorState[3] and [4].
        useItem(at, 4);
        assertTrue(c.flags[3]);
        int[] a = hidden(0, -1, -1);
        int[] b = pairOf(a);
        press(a[0], a[1]);
        assertEquals(b[0], c.cursorState[3]);
        assertEquals(b[1], c.cursorState[4]);
        int[] other = otherValue(a);
        press(other[0], other[1]);
        assertEquals(1, c.boardHeight);
        // The twin's pixel place is the board origin plus 22 per column and 26 per row. Once
        // cursorState[5] is above 1, the hint at cursorState[0] and [1] must be within 9 and 10
        // pixels of it.
        int x = c.boardOrigin[0][0] + b[0] * 22;
        int y = c.boardOrigin[0][1] + b[1] * 26;
        paintUntil(() -> c.cursorState[5] > 1, 40);
        assertTrue(Math.abs(c.cursorState[0] - x) <= 9 && Math.abs(c.cursorState[1] - y) <= 10);
        // When flags[3] clears, the hint hides with cursorState[2] at -1, and the twin can still
        // be matched.
        paintUntil(() -> !c.flags[3], 40);
        assertEquals(-1, c.cursorState[2]);
        press(b[0], b[1]);
        settle();
        assertEquals(-1, c.cells[b[0]][b[1]][0]);
    }

    @Test
    public void fourCardTurnHoldsFourCardsAndRemovesEachPair() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        int[] at = playPair();
        // Item 5 sets flags[4], which lets four cards be held at once. Two cards of different
        // values stay up, then their twins complete both pairs.
        useItem(at, 5);
        assertTrue(c.flags[4]);
        int[] a = hidden(0, -1, -1);
        int[] b = otherValue(a);
        int[] a2 = pairOf(a);
        int[] b2 = pairOf(b);
        press(a[0], a[1]);
        press(b[0], b[1]);
        for (int i = 0; i < 20; i++) Harness.paint(1);
        assertEquals(2, c.boardHeight);
        press(a2[0], a2[1]);
        press(b2[0], b2[1]);
        assertEquals(4, c.boardHeight);
        settle();
        assertEquals(-1, c.cells[a2[0]][a2[1]][0]);
        assertEquals(-1, c.cells[b2[0]][b2[1]][0]);
        // Both pairs are removed together, caseIndex is 6, and the item's flag is cleared.
        assertEquals(6, c.caseIndex);
        assertFalse(c.flags[4]);
    }

    @Test
    public void locksCloseCardsUpToTheLevelLimitForAWhile() throws Exception {
        c = Harness.enterGame(2);
        toPlay();
        int[] locked = null;
        int most = 0;
        // For 30 frames, counts the locked cards (lock timer in index 3) on the 3 by 2 board. Each
        // one must have turn step 1, and the total must equal c.count.
        for (int i = 0; i < 30; i++) {
            Harness.paint(1);
            int n = 0;
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 2; y++) {
                    if (c.cells[x][y][3] > 0) {
                        assertEquals(1, c.cells[x][y][2]);
                        locked = new int[]{x, y};
                        n++;
                    }
                }
            }
            assertEquals(n, c.count);
            most = Math.max(most, n);
        }
        // The most cards locked at once equals the level's limit, and a lock ends with both the
        // timer and the step back at 0.
        assertEquals(c.lockLimits[0], most);
        int[] l = locked;
        paintUntil(() -> c.cells[l[0]][l[1]][3] == 0, 40);
        assertEquals(0, c.cells[l[0]][l[1]][2]);
    }

    @Test
    public void levelsEightAndNineSwapTheHalvesAfterAMatch() throws Exception {
        c = Harness.enterGame(2);
        for (int level = 8; level <= 9; level++) {
            // Levels 8 and 9 use the 7 by 6 board.
            enterLevel(level);
            toPlay();
            int[] a = hidden(0, -1, -1);
            int[] b = pairOf(a);
            press(a[0], a[1]);
            press(b[0], b[1]);
            paintUntil(() -> c.boardHeight == 0, 40);
            // Copies every card after the picks resolve and before the slide.
            int[][][] before = new int[7][6][];
            for (int x = 0; x < 7; x++) {
                for (int y = 0; y < 6; y++) {
                    before[x][y] = c.cells[x][y].clone();
                }
            }
            // Waits for the slide to start, with bonusState set and fireCount 0. The bar must not
            // fall while the slide runs.
            paintUntil(() -> c.bonusState != 0 && c.fireCount == 0, 20);
            int bar = c.dropOffset;
            settle();
            assertEquals(bar, c.dropOffset);
            for (int x = 0; x < 7; x++) {
                for (int y = 0; y < 6; y++) {
                    // Rows shift by three: new row y holds old row (y + 3) % 6, so row 0 takes row
                    // 3 and the top and bottom halves trade places.
                    assertEquals(before[x][(y + 3) % 6][1], c.cells[x][y][1]);
                }
            }
        }
    }

    @Test
    public void winningTheNinthLevelShowsTheEndingAndReturnsToTheMap() throws Exception {
        c = Harness.enterGame(2);
        enterLevel(9);
        toPlay();
        // Level 9's 7 by 6 board holds 21 pairs.
        for (int i = 0; i < 21; i++) {
            playPair();
        }
        paintUntil(() -> c.endingActive, 40);
        assertEquals(8, GameCanvas.savedStages[1]);
        Harness.paint(1);
        int[] rgb = new int[1];
        Harness.screen.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        // Screen pixel (5, 5) of the ending frame, compared in 24-bit RGB.
        assertEquals(10084860, rgb[0] & 0xffffff);
        // The first ending runs endingTimer to 50 before the map.
        paintUntil(() -> GameCanvas.stage == 0, 60);
        assertEquals(50, c.endingTimer);
        // a second clear of level 9, from the map, shows the whole ending again
        Harness.key(-5);
        paintUntil(() -> c.firing, 500);
        Harness.key(-6);
        for (int i = 1; i < 9; i++) Harness.key(-2);
        Harness.key(-5);
        toPlay();
        for (int i = 0; i < 21; i++) {
            playPair();
        }
        paintUntil(() -> c.endingActive, 40);
        Harness.paint(49);
        assertEquals(2, GameCanvas.stage);
        paintUntil(() -> GameCanvas.stage == 0, 5);
    }
}
