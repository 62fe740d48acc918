package norrira;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The static instance lets exitApp be called from anywhere; it is set once, in the constructor.
 */
public class MyMIDlet extends MIDlet {

    // Reference to the running instance of the MIDlet
    private static MyMIDlet instance;
    // GameCanvas instance
    private GameCanvas canvas;
    static Display display;

    public MyMIDlet() {
        // Set the instance reference
        instance = this;

        // Create the GameCanvas instance
        canvas = new GameCanvas(this);
        // Get the display for the MIDlet
        display = Display.getDisplay(this);
    }
    
    @Override
    public void startApp() {
        // Set the current displayable object of the display
        display.setCurrent(canvas);
    }

    @Override
    public void pauseApp() {
        // switch to state 109 when paused while in states 1 to 4, keeping the stage to go back to
        if (GameCanvas.stage >= 1 && GameCanvas.stage <= 4) {
            GameCanvas.pausedStage = GameCanvas.stage;
            GameCanvas.stage = GameCanvas.stagePauseMenu;
        }
    }

    @Override
    public void destroyApp(boolean unconditional) {
        // Stop running the game
        GameCanvas.running = false;
    }

    // exit the MIDlet
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
