package norrira;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.app.Headless;

/**
 * Runs MyMIDlet in MicroEmulator without a display and drives its canvas as a user does: key codes
 * through keyPressed/keyReleased, frames through paint on an off-screen 176x220 image. The game
 * thread is stopped first, so only the test paints.
 */
class Harness {

    static boolean emulatorUp;
    static GameCanvas canvas;
    static Image screen;

    /** Starts MyMIDlet in the emulator; later calls start a fresh MyMIDlet on the same emulator. */
    static GameCanvas start() throws Exception {
        GameCanvas.running = true;
        if (!emulatorUp) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "norrira.MyMIDlet"});
            emulatorUp = true;
            screen = Image.createImage(176, 220);
        } else {
            new MyMIDlet().startApp();
        }
        for (int i = 0; i < 500 && !(MyMIDlet.display.getCurrent() instanceof GameCanvas
                && MyMIDlet.display.getCurrent() != canvas); i++) {
            Thread.sleep(10);
        }
        canvas = (GameCanvas) MyMIDlet.display.getCurrent();
        GameCanvas.running = false;
        canvas.gameThread.join();
        return canvas;
    }

    static void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /** Presses a key for one frame. */
    static void key(int code) {
        canvas.keyPressed(code);
        paint(1);
        canvas.keyReleased(code);
    }

    static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // not there
        }
    }
}
