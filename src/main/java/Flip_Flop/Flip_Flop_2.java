package Flip_Flop;

import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class for the Flip Flop game
 */
public class Flip_Flop_2 extends MIDlet {
    
    // Game canvas instance
    public GameCanvas m_pBase;
    
    /**
     * Constructor creates the game canvas and its thread and shows the canvas
     */
    public Flip_Flop_2() {
        m_pBase = new GameCanvas(this);
        m_pBase.thread = new Thread(m_pBase);
        m_pBase.display.setCurrent(m_pBase);
    }

    /**
     * Called when the MIDlet is started or resumed
     */
    public void startApp() {
        try {
            m_pBase.thread.start();
        } catch (Exception e) {
            // Handle exception silently
        }
    }

    /**
     * Called when the MIDlet is paused
     */
    public void pauseApp() {
        m_pBase.stopMusic();
        m_pBase.isPaused = true;
    }

    /**
     * Called when the MIDlet is destroyed
     * @param unconditional If true, the MIDlet must clean up and be destroyed
     */
    public void destroyApp(boolean unconditional) {
        GameCanvas.setScreenState(18);
        m_pBase.progress.save();
        m_pBase.titleImage = null;
        m_pBase.selectMenu.backImage = null;
        m_pBase.progress = null;
        m_pBase.splash = null;
        m_pBase.textPage = null;
        m_pBase.selectMenu = null;
        System.gc();
        notifyDestroyed();
    }
}
