/*
 * Checks the main menu through the Harness: choose reaches entries 1-5 by down presses from the
 * top. New game clears the saved levels, continue restores them from RMS, options toggle the
 * music, and help pages through.
 */
package norrira;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

public class MenuTest {

    /** Moves the main menu choice down to the entry (1-5) and selects it. */
    static void choose(int entry) {
        // Assumes the choice starts at entry 1; entry - 1 downs reach the entry.
        for (int i = 1; i < entry; i++) {
            Harness.key(-2);
        }
        Harness.key(-5);
    }

    @Test
    public void newGameOpensTheMapWithEveryLevelZeroed() throws Exception {
        // Nonzero levels are set first so that new game is seen zeroing all four; loadCount 41 and
        // images[44] show the map's images were loaded.
        GameCanvas.savedStages = new byte[]{3, 2, 1, 4};
        GameCanvas c = Harness.toMenu();
        Harness.key(-1);
        assertEquals(1, c.menuSelection);
        choose(1);
        assertEquals(0, GameCanvas.stage);
        assertEquals(41, c.loadCount);
        assertNotNull(GameCanvas.images[44]);
        assertArrayEquals(new byte[4], GameCanvas.savedStages);
        Harness.paint(5);
        assertEquals(0, GameCanvas.stage);
    }

    @Test
    public void continueRestoresTheSavedLevels() throws Exception {
        Harness.start();
        Harness.deleteStore("data");
        GameCanvas.savedStages = new byte[]{2, 0, 5, 1};
        // On the empty store the first call writes 2; the second, with 1, leaves 2 stored.
        // Continue then restores all four bytes, so the first call wrote the whole array.
        RecordStorage.saveIfHigher(0);
        // a lower level keeps the higher one stored
        GameCanvas.savedStages = new byte[]{1, 0, 5, 1};
        RecordStorage.saveIfHigher(0);
        assertEquals(2, Harness.savedInRms(1));
        GameCanvas.savedStages = new byte[4];
        Harness.toMenu();
        choose(2);
        assertEquals(0, GameCanvas.stage);
        assertArrayEquals(new byte[]{2, 0, 5, 1}, GameCanvas.savedStages);
    }

    @Test
    public void optionsTurnTheMusicOffAndOn() throws Exception {
        GameCanvas c = Harness.toMenu();
        choose(3);
        assertTrue(c.inOptions);
        // -4 on row 1 turns music off. bgm is read by reflection, and its identity shows whether a
        // new track was requested.
        Harness.key(-4);
        assertFalse(GameCanvas.musicEnabled);
        Field bgm = GameCanvas.class.getDeclaredField("bgm");
        bgm.setAccessible(true);
        Object track = bgm.get(null);
        Harness.paint(5);
        assertSame("no track is requested while the music is off", track, bgm.get(null));
        Harness.key(-3);
        assertTrue(GameCanvas.musicEnabled);
        Harness.paint(1);
        Object start = bgm.get(null);
        assertNotSame(track, start);
        Harness.paint(5);
        assertSame("the state's track is started once", start, bgm.get(null));
        // Zeroing musicTrack looks like a new state to the canvas, so the next frame requests a
        // new track.
        c.musicTrack = 0;
        Harness.paint(1);
        assertNotSame("a new state starts its track", start, bgm.get(null));
        // rows 1, 2 and 4; select leaves only from row 4
        Harness.key(-2);
        Harness.key(-5);
        assertTrue(c.inOptions);
        Harness.key(-2);
        assertEquals(4, c.optionRow);
        Harness.key(-5);
        assertFalse(c.inOptions);
    }

    @Test
    public void helpPagesThroughAndBack() throws Exception {
        GameCanvas c = Harness.toMenu();
        choose(4);
        assertTrue(c.inHelp);
        // Three downs reach page 3, up returns to 2, and select leaves help for the main menu,
        // stage 5.
        for (int i = 0; i < 3; i++) {
            Harness.key(-2);
        }
        assertEquals(3, c.currentIndex);
        Harness.key(-1);
        assertEquals(2, c.currentIndex);
        Harness.key(-5);
        assertFalse(c.inHelp);
        assertEquals(5, GameCanvas.stage);
    }
}
