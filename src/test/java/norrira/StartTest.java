/*
 * Drives the game canvas through Harness one paint at a time and checks the static stage number
 * GameCanvas keeps. The first test follows startup from 123 through 100, where the logo path is
 * traced, to stage 5 with its track and image loaded. The second test forces a paint to throw and
 * checks the crash screen.
 */
package norrira;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashAndLogoLeadToMainMenu() throws Exception {
        GameCanvas c = Harness.start();
        assertEquals(123, GameCanvas.stage);
        assertNotNull(GameCanvas.images[11]);
        int paints = 0;
        // The paint count is shared with the next loop and capped, so a stage that never advances
        // fails an assertion instead of hanging.
        while (GameCanvas.stage == 123 && paints++ < 100) {
            Harness.paint(1);
        }
        assertEquals(100, GameCanvas.stage);
        assertNotNull(c.logoPath);
        int lastVertex = c.logoPath.length - 1;
        boolean traced = false;
        while (GameCanvas.stage == 100 && paints++ < 1000) {
            Harness.paint(1);
            // This is checked on every frame, because pathIndex may move on before the stage
            // changes.
            traced |= c.pathIndex == lastVertex - 1;
        }
        assertTrue(traced);
        assertEquals(5, GameCanvas.stage);
        assertEquals(3, c.musicTrack);
        assertNotNull(GameCanvas.images[4]);
    }

    @Test
    public void aPaintThatThrowsEndsOnTheRedCrashBand() throws Exception {
        Harness.start();
        // Removing the image the splash stage uses makes the next paint throw.
        GameCanvas.images[11] = null;
        Harness.paint(1);
        assertEquals(61, GameCanvas.stage);
        assertTrue(GameCanvas.errorText.contains("123pst:"));
        // A second paint is needed to draw the crash screen that stage 61 selected.
        Harness.paint(1);
        assertEquals(0xffff0000, Game1Test.pixel(Harness.screen, 100, 90));
        boolean text = false;
        for (int x = 0; x < 176; x++) {
            text |= Game1Test.pixel(Harness.screen, x, 6) == 0xff000000;
        }
        assertTrue("errorText in black on the band", text);
        assertEquals(61, GameCanvas.stage);
    }
}
