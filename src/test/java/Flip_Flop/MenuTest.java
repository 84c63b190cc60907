/*
 * Drives the menus of the running game with key presses, taps and drags, and checks which screen
 * each step lands on. Where a test needs private fields, it reads them through Phone.field. It
 * covers the Help and About pages and their scrolling, locked rooms and levels, page turning on
 * the level grid, the pause menu's drawing, the level grid's layout on a taller screen and the key
 * mapping.
 */
package Flip_Flop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {

    @Test
    public void optionsShowHelpAndAboutWithScrollingAndBack() throws Exception {
        GameCanvas game = Phone.mainMenu();
        TextForm page = game.textPage;
        // Two DOWN presses pick the third item of the main menu, which opens screen 5.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Options", 5, GameCanvas.currentScreen);
        Phone.press(Phone.FIRE);
        assertEquals("Help", 7, GameCanvas.currentScreen);
        assertEquals("HELP", page.title);
        String[] lines = (String[]) Phone.field(page, "lines");
        StringBuffer text = new StringBuffer();
        // Only the first lineCount entries of lines are joined before the text is searched for the
        // tap instruction.
        for (int i = 0; i < ((Integer) Phone.field(page, "lineCount")).intValue(); i++) {
            text.append(lines[i]);
        }
        assertTrue("a touch phone is told to tap and slide", text.toString().indexOf("Tap on the Cutie") >= 0);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.field(page, "firstLine"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.field(page, "firstLine"));
        // The pointer moves from y 250 to y 230, 20 pixels up, which the test expects to scroll
        // the text by one line.
        game.pointerDragged(120, 250);
        game.pointerDragged(120, 230);
        assertEquals("dragging up scrolls the text down", 1, Phone.field(page, "firstLine"));
        Phone.press(Phone.SOFT2);
        assertEquals(5, GameCanvas.currentScreen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("About", 10, GameCanvas.currentScreen);
        assertEquals("About Us", page.title);
        Phone.press(Phone.SOFT2);
        assertEquals(5, GameCanvas.currentScreen);
        Phone.press(Phone.SOFT2);
        assertEquals(3, GameCanvas.currentScreen);
    }

    @Test
    public void newGameOpensRoomGridAndLevelGridButNotLockedOnes() throws Exception {
        GameCanvas game = Phone.mainMenu();
        Phone.press(Phone.FIRE);
        assertEquals("room grid", 16, GameCanvas.currentScreen);
        // The test expects FIRE on room 2 to be refused, leaving screen 16 showing.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("room 2 is locked", 16, GameCanvas.currentScreen);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("level grid", 12, GameCanvas.currentScreen);
        // selectedIndex is the room, and GameBoard.loadLevel uses it to skip selectedIndex * 30 +
        // level lines of /levels.txt.
        assertEquals(0, game.selectedIndex);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("level 2 is locked", 12, GameCanvas.currentScreen);
        Phone.press(Phone.SOFT2);
        assertEquals(16, GameCanvas.currentScreen);
        CutieBoard rooms = game.roomGrid;
        Phone.tap(rooms.marginX + rooms.cellWidth / 2, rooms.topOffset + rooms.cellHeight / 2);
        assertEquals("a tap on room 1 opens its levels", 12, GameCanvas.currentScreen);
        LevelScreen levels = game.scrollPanel;
        assertEquals("30 levels take two pages", 2, levels.pageCount);
        // A drag of 70 pixels to the left between press and release turns to the next page.
        game.pointerPressed(150, 100);
        game.pointerDragged(80, 100);
        game.pointerReleased(80, 100);
        assertEquals("a slide turns the page", 2, levels.currentPage);
    }

    @Test
    public void pauseMenuDrawsItsItems() throws Exception {
        GameCanvas game = Phone.mainMenu();
        MenuScreen menu = game.selectMenu;
        GameCanvas.setScreenState(14);
        Image screen = Image.createImage(240, 320);
        game.paint(screen.getGraphics());
        int[] drawn = new int[1];
        int[] item = new int[1];
        int x = ((Integer) Phone.field(menu, "itemX")).intValue();
        // Reads one pixel two pixels inside the third item, at startY plus two item spacings, and
        // compares it with pixel (2,2) of the unselected item image.
        screen.getRGB(drawn, 0, 1, x + 2, menu.startY + menu.itemSpacing * 2 + 2, 1, 1);
        ((Image) Phone.field(menu, "unselectedImage")).getRGB(item, 0, 1, 2, 2, 1, 1);
        assertEquals("the third item, GO PREMIUM, is drawn", item[0], drawn[0]);
        assertEquals(3, menu.itemTotal);
    }

    @Test
    public void levelGridOnATallScreenLaysAllLevelsOutInRows() throws Exception {
        GameCanvas game = Phone.levelGrid().game;
        LevelScreen levels = game.scrollPanel;
        try {
            // The game object is shared by later tests, so the finally block restores the height
            // to 320 and lays the grid out again.
            game.screenHeight = 440;
            levels.layoutGrid();
            assertEquals("30 levels fit on one page", 1, levels.pageCount);
            assertEquals(6, levels.rows);
        } finally {
            game.screenHeight = 320;
            levels.layoutGrid();
        }
    }

    @Test
    public void keyMapperMapsSoftKeysDigitsAndGameActions() throws Exception {
        KeyMapper keys = KeyMapper.getInstance(Phone.boot());
        // Soft key codes -6 and -7 and digit codes pass through unchanged, while game action codes
        // map to -1 to -5. GameBoard.handleKey accepts both a digit and its game action code for
        // each move.
        assertEquals(-6, keys.mapKeyCode(-6));
        assertEquals(-7, keys.mapKeyCode(-7));
        assertEquals(53, keys.mapKeyCode(Canvas.KEY_NUM5));
        assertEquals(56, keys.mapKeyCode(Canvas.KEY_NUM8));
        assertEquals(-1, keys.mapKeyCode(Phone.game.getKeyCode(Canvas.UP)));
        assertEquals(-4, keys.mapKeyCode(Phone.game.getKeyCode(Canvas.RIGHT)));
        assertEquals(-5, keys.mapKeyCode(Phone.game.getKeyCode(Canvas.FIRE)));
        assertEquals(Canvas.KEY_POUND, keys.mapKeyCode(Canvas.KEY_POUND));
        assertEquals(Canvas.KEY_STAR, keys.mapKeyCode(Canvas.KEY_STAR));
    }
}
