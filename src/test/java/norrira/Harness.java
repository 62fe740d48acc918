/*
 * Shared static state ties the helpers together: start must run before paint or key, since both
 * use canvas and screen. Navigation helpers build on each other: toMenu starts and paints past two
 * intro stages, newGame selects the first entry, and walkTo and enterGame continue from the map.
 * pay and savedInRms write and read the RMS stores the game uses.
 */
package norrira;

import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.app.Headless;

/**
 * Runs MyMIDlet in MicroEmulator without a display and drives its canvas as a user does: key codes
 * through keyPressed/keyReleased, frames through paint on an off-screen 176x220 image. The game
 * thread is stopped first, so only the test paints.
 */
class Harness {

    /**
     * Set once Headless.main has run; later starts reuse the running emulator.
     */
    static boolean emulatorUp;
    static GameCanvas canvas;
    static Image screen;

    /** Starts MyMIDlet in the emulator; later calls start a fresh MyMIDlet on the same emulator. */
    static GameCanvas start() throws Exception {
        if (!emulatorUp) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "norrira.MyMIDlet"});
            emulatorUp = true;
            // One image serves every canvas; tests read its pixels after paint.
            screen = Image.createImage(176, 220);
        } else {
            // hide the old canvas first, so the emulator paints only the new one
            Form blank = new Form("");
            MyMIDlet.display.setCurrent(blank);
            await(() -> MyMIDlet.display.getCurrent() == blank);
            // running is static, so clearing it affects the game thread of every canvas.
            canvas.serviceRepaints();
            GameCanvas.running = false;
            new MyMIDlet().startApp();
        }
        // Waiting for a canvas other than the previous one keeps a second start from returning the
        // old canvas; await gives up after 30 s and the cast below may then fail.
        await(() -> MyMIDlet.display.getCurrent() instanceof GameCanvas
                && MyMIDlet.display.getCurrent() != canvas);
        canvas = (GameCanvas) MyMIDlet.display.getCurrent();
        GameCanvas.running = false;
        // join blocks until the thread has seen running false and ended, so no frame is painted
        // outside the test.
        canvas.gameThread.join();
        // the game thread has ended; running stays true until the MIDlet is destroyed
        GameCanvas.running = true;
        // a paint the emulator has pending for the new canvas ends here; then only the test paints
        canvas.serviceRepaints();
        return canvas;
    }

    static void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            // Each frame draws on the same image, so pixels the game does not redraw stay from
            // earlier frames.
            canvas.paint(screen.getGraphics());
        }
    }

    /** Presses a key for one frame. */
    static void key(int code) {
        // Press and release bracket exactly one painted frame, so consecutive key calls act on
        // consecutive frames.
        canvas.keyPressed(code);
        paint(1);
        canvas.keyReleased(code);
    }

    /** Waits until the emulator shows the displayable, and for its paints of it to finish. */
    static void settle(Object shown) throws Exception {
        await(() -> MyMIDlet.display.getCurrent() == shown);
        // The sleep gives the emulator time to begin its own paint before serviceRepaints waits
        // for it.
        Thread.sleep(50);
        canvas.serviceRepaints();
    }

    /** The level saved for the game (1-4) in the RMS store "data". */
    static byte savedInRms(int game) throws Exception {
        RecordStore store = RecordStore.openRecordStore("data", false);
        // Opened without create, so it throws when the store is missing; record 1 has one byte per
        // game at index game - 1.
        byte level = store.getRecord(1)[game - 1];
        store.closeRecordStore();
        return level;
    }

    static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // not there
        }
    }

    /** Waits until what the emulator does on its own thread has come about; false after 30 s. */
    static boolean await(BooleanSupplier done) throws Exception {
        // 3000 polls of 10 ms make 30 s; the result is returned rather than thrown, so callers
        // decide.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Waits until the emulator shows a Form; false after 30 s. */
    static boolean formShown() throws Exception {
        return await(() -> MyMIDlet.display.getCurrent() instanceof Form);
    }

    /** Paints until the stage changes from the given one, at most max frames. */
    static void paintWhile(int stage, int max) {
        for (int i = 0; i < max && GameCanvas.stage == stage; i++) {
            paint(1);
        }
    }

    /** A fresh MIDlet, past the splash and the logo, on the main menu (stage 5). */
    static GameCanvas toMenu() throws Exception {
        start();
        // Stage 123 and then stage 100 are painted through, at most 100 and 1000 frames.
        paintWhile(123, 100);
        paintWhile(100, 1000);
        return canvas;
    }

    /** Main menu, New game: the kingdom map (stage 0). */
    static GameCanvas newGame() throws Exception {
        toMenu();
        key(-5);
        return canvas;
    }

    /** On the map, moves the choice to the game (1-4) and walks there, ending on its description. */
    static void walkTo(int game) {
        // From cursor 0 the right key visits 1, 3, 4, 2 and 0 in turn, so these counts leave
        // menuCursor at game - 1; they assume the cursor starts at 0.
        int[] rightPresses = {0, 1, 4, 2};
        for (int i = 0; i < rightPresses[game - 1]; i++) {
            key(-4);
        }
        key(-5);
        // Arrival is seen as firing becoming true, within 500 frames.
        for (int i = 0; i < 500 && !canvas.firing; i++) {
            paint(1);
        }
    }

    /** Writes the paid record for the game (1-4) into the RMS store "SMS5", as a sent SMS does. */
    static void pay(int game) throws Exception {
        byte[] record = new byte[10];
        try {
            RecordStore old = RecordStore.openRecordStore("SMS5", false);
            // Bytes for other games are kept; only the byte at (game - 1) * 2 is set to 8, which
            // Game4Test finds again at saveBuffer[6] for game 4.
            System.arraycopy(old.getRecord(1), 0, record, 0, 10);
            old.closeRecordStore();
        } catch (Exception e) {
            // no record yet
        }
        record[(game - 1) * 2] = 8;
        // Deleting before recreating keeps the paid bytes in record 1.
        deleteStore("SMS5");
        RecordStore store = RecordStore.openRecordStore("SMS5", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    /**
     * Pays for the game, then goes from a fresh start through the map and level select into it.
     * The game's rolls are seeded first, so its deal, drops and walks are the same on every run.
     */
    static GameCanvas enterGame(int game) throws Exception {
        newGame();
        pay(game);
        walkTo(game);
        // -6 on the description opens the level select and -5 starts the level, so the rolls made
        // at its start come from seed 1.
        key(-6);
        canvas.random = new Random(1);
        key(-5);
        return canvas;
    }
}
