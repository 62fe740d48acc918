/*
 * Drives the kingdom map through the Harness: cursor order and walks to each game's description,
 * the level select limited by saved levels, the SMS form refusing play without a paid record, and
 * the pause menu. drawsItsRules compares two painted frames to show a description draws its help
 * text. GameCanvas state is static and shared across runs, so each test begins with newGame or
 * enterGame.
 */
package norrira;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class MapTest {

    /** Whether the description on screen draws the game's rules: emptying them changes the picture. */
    static boolean drawsItsRules(GameCanvas c, int game) {
        int[] before = new int[176 * 220];
        int[] after = new int[176 * 220];
        // Both frames are painted with frame reset to 0, so a difference comes from the emptied
        // text rather than the frame count; the emptied entry stays for the rest of the run.
        c.frame = 0;
        Harness.paint(1);
        Harness.screen.getRGB(before, 0, 176, 0, 0, 176, 220);
        c.helpTexts[game] = new String[0];
        c.frame = 0;
        Harness.paint(1);
        Harness.screen.getRGB(after, 0, 176, 0, 0, 176, 220);
        return !Arrays.equals(before, after);
    }

    @Test
    public void walkEndsOnTheChosenGamesDescription() throws Exception {
        GameCanvas c = Harness.newGame();
        // From cursor 0 the right key visits the games out of numeric order and returns to 0 after
        // five presses.
        int[] cycle = {1, 3, 4, 2, 0};
        for (int i = 0; i < cycle.length; i++) {
            Harness.key(-4);
            assertEquals(cycle[i], c.menuCursor);
        }
        Harness.walkTo(3);
        assertTrue(c.firing);
        assertEquals(3, c.playerSpot);
        // On arrival playerSpot is the game's number and pathStep is back at 0.
        assertEquals(0, c.pathStep);
        assertTrue(drawsItsRules(c, 3));
        Harness.key(-7);
        assertFalse(c.firing);
        // up walks the cycle backwards; from game 3's place the walk to game 2 follows pathTable[3][1]
        int[] back = {4, 3, 1};
        for (int i = 0; i < back.length; i++) {
            Harness.key(-1);
            assertEquals(back[i], c.menuCursor);
        }
        Harness.key(-5);
        for (int i = 0; i < 500 && !c.firing; i++) {
            Harness.paint(1);
        }
        assertEquals(2, c.playerSpot);
        assertTrue(drawsItsRules(c, 2));
        // up from game 2 leads to game 1, and two steps on from there to game 4
        Harness.key(-7);
        Harness.key(-1);
        Harness.walkTo(1);
        assertTrue(drawsItsRules(c, 1));
        Harness.key(-7);
        Harness.walkTo(4);
        assertEquals(4, c.playerSpot);
        assertTrue(drawsItsRules(c, 4));
        Harness.key(-6);
        // -6 on a description opens the level select, stage 6.
        assertEquals(6, GameCanvas.stage);
    }

    @Test
    public void levelSelectStaysWithinTheSavedLevels() throws Exception {
        GameCanvas c = Harness.newGame();
        // With game 1's saved level at 2, four downs stop at 2 and four presses of key 50, the
        // MIDP code for 2, stop at 0; key 53, the code for 5, opens the level select as -6 does.
        GameCanvas.savedStages[0] = 2;
        Harness.walkTo(1);
        Harness.key(53);
        assertEquals(6, GameCanvas.stage);
        for (int i = 0; i < 4; i++) {
            Harness.key(-2);
        }
        assertEquals(2, c.levelIndex);
        for (int i = 0; i < 4; i++) {
            Harness.key(50);
        }
        assertEquals(0, c.levelIndex);
    }

    @Test
    public void purchaseFormRefusesWithoutASentSms() throws Exception {
        GameCanvas c = Harness.newGame();
        // Without "SMS5", game 2 counts as unpaid, so starting it shows infoForm and the stage
        // stays 6.
        Harness.deleteStore("SMS5");
        Harness.walkTo(2);
        Harness.key(-6);
        Harness.key(-5);
        assertEquals(6, GameCanvas.stage);
        Form form = c.infoForm;
        Harness.settle(form);
        assertSame(form, MyMIDlet.display.getCurrent());
        assertEquals("SMS", form.getTitle());
        assertEquals(0, c.smsState);
        // send: the emulator has no SMS service, so the form returns to its start, unpaid
        c.commandAction(c.cmdBack, form);
        assertEquals(0, c.smsState);
        assertEquals(6, GameCanvas.stage);
        try {
            RecordStore.openRecordStore("SMS5", false);
            fail("nothing may write the paid record");
        } catch (Exception expected) {
        }
        // back asks first; no returns to the form, yes to the map
        c.commandAction(c.backCommand, form);
        assertEquals(-1, c.smsState);
        c.commandAction(c.cmdHelp, form);
        assertEquals(0, c.smsState);
        c.commandAction(c.backCommand, form);
        c.commandAction(c.cmdMenu, form);
        assertEquals(0, GameCanvas.stage);
        // Waits until the canvas is shown again and its paints are done before keys drive it.
        Harness.settle(c);
        assertSame(c, MyMIDlet.display.getCurrent());
        // a paid record, written by the test, lets the game start
        Harness.pay(2);
        // The cursor still points at game 2, so select walks back to it.
        assertEquals(1, c.menuCursor);
        Harness.key(-5);
        for (int i = 0; i < 500 && !c.firing; i++) {
            Harness.paint(1);
        }
        Harness.key(-6);
        Harness.key(-5);
        assertEquals(2, GameCanvas.stage);
        // Still stage 2 after 40 frames, so the paid game does not fall back to the map.
        Harness.paint(40);
        assertEquals(2, GameCanvas.stage);
    }

    @Test
    public void pauseMenuContinuesAndGoesBackToTheMap() throws Exception {
        GameCanvas c = Harness.enterGame(1);
        Harness.paint(10);
        // the host pausing the MIDlet also pauses the game, and continue leads back to it
        GameCanvas.pausedStage = 3;
        // instance is read by reflection to call pauseApp as the host would.
        Field instance = MyMIDlet.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((MyMIDlet) instance.get(null)).pauseApp();
        assertEquals(109, GameCanvas.stage);
        // pauseApp leaves the menu's choice as it was; up reaches continue
        Harness.key(-1);
        Harness.key(-5);
        assertEquals(1, GameCanvas.stage);
        // -7 in the game returns to the pause menu (109), and select continues again.
        Harness.paint(3);
        Harness.key(-7);
        assertEquals(109, GameCanvas.stage);
        Harness.key(-5);
        assertEquals(1, GameCanvas.stage);
        // the fourth entry turns the sound off and on again
        assertTrue(GameCanvas.musicEnabled);
        Harness.key(-7);
        // Three downs reach the fourth entry, where each select toggles musicEnabled; one more
        // down gives the fifth entry, which returns to the map.
        for (int i = 0; i < 3; i++) {
            Harness.key(-2);
        }
        Harness.key(-5);
        assertFalse(GameCanvas.musicEnabled);
        Harness.key(-5);
        assertTrue(GameCanvas.musicEnabled);
        Harness.key(-2);
        Harness.key(-5);
        assertEquals(0, GameCanvas.stage);
        Harness.paint(3);
        assertEquals(0, GameCanvas.stage);
    }
}
