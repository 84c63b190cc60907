package Flip_Flop;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Class for the splash screen shown at game startup.
 */
public final class SplashScreen {

    // Reference to the parent game canvas
    GameCanvas game;
    
    // Splash screen images
    Image logoImage;     // Game logo
    Image splashImage;   // Background image
    
    // Animation control variables
    int frameCount;          // Frame counter
    int blinkCounter;
    
    /**
     * Constructor for the splash screen.
     * 
     * @param gameCanvas The parent game canvas
     */
    SplashScreen(GameCanvas gameCanvas) {
        // Initialize references and variables
        game = gameCanvas;
        // TextForm reads frameCount: on screen 2, select leaves the splash only once it exceeds
        // 80.
        frameCount = 0;
        blinkCounter = 0;
        
        // A failure loading the logo also leaves splashImage null, since it loads second in the
        // same try.
        try {
            // Load splash screen images
            logoImage = Image.createImage("/logo.png");
            splashImage = Image.createImage("/splashscreen.png");
        } catch (IOException e) {
            // Handle image loading errors
            e.printStackTrace();
        }
    }
}
