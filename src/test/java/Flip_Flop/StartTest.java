/*
 * Follows a first boot from the logo through the sound prompt and the splash to the four-item main
 * menu.
 */
package Flip_Flop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughSoundPromptAndSplashToMainMenu() throws Exception {
        GameCanvas game = Phone.boot();
        Phone.frames(41);
        assertEquals("the sound prompt follows the logo", 1, GameCanvas.currentScreen);
        // SOFT2 on the prompt turns sound off and moves on to the splash, screen 2.
        Phone.press(Phone.SOFT2);
        assertFalse(game.isSoundON);
        assertEquals(2, GameCanvas.currentScreen);
        Phone.press(Phone.FIRE);
        // A FIRE before the splash's 80 frames have run is ignored.
        assertEquals("the splash waits before it takes a key", 2, GameCanvas.currentScreen);
        Phone.frames(80);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameCanvas.currentScreen);
        assertNull("the splash is released once the menu shows", game.splash);
        assertEquals(4, game.selectMenu.itemTotal);
    }
}
