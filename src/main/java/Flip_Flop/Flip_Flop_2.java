package Flip_Flop;

import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class for the Flip Flop game
 */
public class Flip_Flop_2 extends MIDlet {
    
    // Game canvas instance
    public GameCanvas canvas;
    
    /**
     * Constructor creates the game canvas and its thread and shows the canvas
     */
    public Flip_Flop_2() {
        // The thread is only created here; startApp starts it, so the game loop does not run
        // before the platform calls startApp.
        canvas = new GameCanvas(this);
        canvas.thread = new Thread(canvas);
        canvas.display.setCurrent(canvas);
    }

    /**
     * Called when the MIDlet is started or resumed
     */
    public void startApp() {
        try {
            // startApp runs again on every resume, and a second start() on the same Thread throws
            // IllegalThreadStateException; the catch absorbs it and the first thread keeps
            // running.
            canvas.thread.start();
        } catch (Exception e) {
            // Handle exception silently
        }
    }

    /**
     * Called when the MIDlet is paused
     */
    public void pauseApp() {
        canvas.stopMusic();
        canvas.isPaused = true;
    }

    /**
     * Called when the MIDlet is destroyed
     * @param unconditional If true, the MIDlet must clean up and be destroyed
     */
    public void destroyApp(boolean unconditional) {
        GameCanvas.setScreenState(18);
        canvas.progress.save();
        canvas.titleImage = null;
        canvas.selectMenu.backImage = null;
        canvas.progress = null;
        canvas.splash = null;
        canvas.textPage = null;
        canvas.selectMenu = null;
        System.gc();
        notifyDestroyed();
    }
}
