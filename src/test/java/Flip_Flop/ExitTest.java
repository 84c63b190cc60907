/*
 * Checks that leaving from the main menu asks for confirmation both ways, and that the progress
 * set in memory is stored so that a new ProgressStore loads it back.
 */
package Flip_Flop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksBothWaysAndSavesProgressForTheNextStart() throws Exception {
        GameCanvas game = Phone.mainMenu();
        assertTrue("a first start opens room 1 only", game.progress.unlocked[0]);
        assertFalse(game.progress.unlocked[1]);
        assertEquals(0, game.progress.stars[0]);
        game.progress.stars[0] = 30;
        game.progress.stars[1] = 4;
        game.progress.unlocked[1] = true;
        // Three DOWN presses move the main menu cursor from item 0 to item 3.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals("exit asks first", 6, GameCanvas.currentScreen);
        Phone.press(Phone.SOFT2);
        assertEquals(3, GameCanvas.currentScreen);
        Phone.press(Phone.FIRE);
        assertEquals(6, GameCanvas.currentScreen);
        // Only a release of FIRE is sent here, with no frame painted, and it takes the prompt on
        // to screen 18.
        game.keyReleased(Phone.FIRE);
        assertEquals(18, GameCanvas.currentScreen);

        ProgressStore saved = new ProgressStore();
        saved.load();
        assertEquals(30, saved.stars[0]);
        assertEquals(4, saved.stars[1]);
        assertTrue(saved.unlocked[1]);
        assertFalse(saved.unlocked[2]);
    }
}
