/*
 * Checks that choosing Exit, from the main menu or from the in-game map, stops the MIDlet by
 * clearing the static GameCanvas.running flag.
 */
package norrira;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitOnTheMainMenuEndsTheMidlet() throws Exception {
        GameCanvas c = Harness.toMenu();
        // three downs past Exit, the last entry, stay on it
        MenuTest.choose(8);
        assertEquals(5, c.menuSelection);
        assertFalse(GameCanvas.running);
    }

    @Test
    public void exitOnTheMapEndsTheMidlet() throws Exception {
        GameCanvas c = Harness.newGame();
        // Three right presses must leave the map cursor on entry 4 before fire selects it.
        for (int i = 0; i < 3; i++) {
            Harness.key(-4);
        }
        assertEquals(4, c.menuCursor);
        Harness.key(-5);
        assertFalse(GameCanvas.running);
    }
}
