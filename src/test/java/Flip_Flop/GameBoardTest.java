/*
 * Plays level layouts on the real GameBoard through Phone's key, tap and frame helpers, checking
 * wins, losses, resets, falling, refused swaps and clearing. Boards are compared as Phone.board
 * strings: five rows from the top, one digit a cell, 0 for empty. Phone.move walks the cursor to a
 * cell, picks it, swaps it one way and runs frames until the board rests.
 */
package Flip_Flop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBoardTest {
    /**
     * Level 1 has a 3 at (2,3) above a 2, so swapping them downward leaves 0,2,3,3,3 on the bottom
     * row, a run of three 3s.
     */
    static final String LEVEL_1 = "00000/00000/00000/00320/02233";
    static final String LEVEL_2 = "00000/00000/00000/00340/33440";

    private static GameBoard levelOne() throws Exception {
        GameBoard board = Phone.levelGrid();
        Phone.press(Phone.FIRE);
        assertEquals(11, GameCanvas.currentScreen);
        assertEquals(LEVEL_1, Phone.board());
        return board;
    }

    private static void waitForPanel(GameBoard board) {
        // The 100-frame cap makes a level that never ends fail the assertions instead of hanging.
        for (int i = 0; i < 100 && !board.resultRecorded && !board.lost; i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void levelOnePlayedByKeysIsWonAndNextStartsLevelTwo() throws Exception {
        GameBoard board = levelOne();
        assertEquals(4, board.maxTurns);
        Phone.move(2, 3, Phone.DOWN);
        waitForPanel(board);
        assertTrue(board.won);
        assertEquals(1, board.turns);
        assertEquals("level 2 is open", 1, Phone.game.progress.stars[0]);
        // From selectedButton 0, RIGHT gives (0 + 1) % 3 = 1. FIRE on it starts starsEarned, which
        // is 1 once the win is recorded, so level index 1 loads.
        Phone.press(Phone.RIGHT);
        assertEquals(1, board.selectedButton);
        Phone.press(Phone.FIRE);
        assertEquals(11, GameCanvas.currentScreen);
        assertEquals(1, Phone.game.levelNumber);
        assertFalse(board.won);
        assertEquals(0, board.turns);
        assertEquals(LEVEL_2, Phone.board());
    }

    @Test
    public void levelIsLostPastItsTurnsAndRetried() throws Exception {
        GameBoard board = levelOne();
        // Moving the 3 up into the empty cell above it makes no run, and the 3 falls back. Each of
        // the maxTurns + 1 = 5 moves therefore only spends a turn.
        for (int i = 0; i <= board.maxTurns; i++) {
            Phone.move(2, 3, Phone.UP);
        }
        waitForPanel(board);
        assertTrue(board.lost);
        assertFalse(board.won);
        Phone.press(Phone.FIRE);
        assertFalse(board.lost);
        assertEquals(0, board.turns);
        assertEquals(LEVEL_1, Phone.board());
    }

    @Test
    public void resetLaysTheLevelOutAgain() throws Exception {
        GameBoard board = levelOne();
        Phone.move(1, 4, Phone.LEFT);
        assertEquals(1, board.turns);
        Phone.press(Phone.SOFT1);
        assertEquals(0, board.turns);
        assertEquals(LEVEL_1, Phone.board());
    }

    @Test
    public void touchPicksACutieAndSlidesIt() throws Exception {
        GameBoard board = levelOne();
        // This is the screen point at the centre of the 16-pixel cell (2,3); the drag that follows
        // goes 20 pixels down.
        int x = board.offsetx + 2 * 16 + 8;
        int y = board.offsety + 3 * 16 + 8;
        Phone.game.pointerPressed(x, y);
        assertTrue("a tap picks the cutie", board.picked);
        Phone.game.pointerDragged(x, y + 20);
        Phone.game.pointerReleased(x, y + 20);
        assertEquals(1, board.turns);
        assertEquals("00000/00000/00000/00220/02333", Phone.board());
        waitForPanel(board);
        assertTrue(board.won);
    }

    @Test
    public void tapBesideTheBoardKeepsItDrawnAndKeysMoveOnFromItsEdge() throws Exception {
        GameBoard board = levelOne();
        Phone.tap(board.offsetx - 40, board.offsety + 4 * 16 + 8);
        // handleKey clamps an off-board tx to column 0 before taking the step, so RIGHT lands on
        // column 1 in row 4.
        Phone.press(Phone.RIGHT);
        assertEquals(1, board.tx);
        assertEquals(4, board.ty);
    }

    @Test
    public void winningTheLastLevelOfARoomUnlocksTheNext() throws Exception {
        Phone.boot().progress.stars[0] = 29;
        GameBoard board = Phone.levelGrid();
        Phone.press(Phone.LEFT);
        assertEquals(29, Phone.game.scrollPanel.selectedIndex);
        Phone.press(Phone.FIRE);
        assertEquals(29, Phone.game.levelNumber);
        assertFalse(Phone.game.progress.unlocked[1]);
        Phone.move(0, 3, Phone.DOWN);
        Phone.move(0, 4, Phone.RIGHT);
        Phone.move(3, 2, Phone.RIGHT);
        waitForPanel(board);
        assertTrue(board.won);
        assertEquals(30, Phone.game.progress.stars[0]);
        assertTrue(Phone.game.progress.unlocked[1]);
        Phone.press(Phone.RIGHT);
        // With starsEarned at 30 the Next button cannot start a level past the room, so handleKey
        // leaves to screen 12.
        Phone.press(Phone.FIRE);
        assertEquals("Next after a room's last level leaves to the level grid", 12, GameCanvas.currentScreen);
    }

    @Test
    public void cutiesFallACellAFrameAndNoMoveIsTakenMeanwhile() throws Exception {
        GameBoard board = levelOne();
        Phone.board("10000/00000/00000/00000/20000");
        board.tx = 0;
        board.ty = 0;
        // update scans each column from the bottom, so a cutie drops at most one row a pass. Here
        // the 1 reaches row 1 while the 2 on row 4 stays put.
        Phone.frames(1);
        assertEquals("00000/10000/00000/00000/20000", Phone.board());
        assertFalse(board.cursorActive);
        Phone.press(Phone.FIRE);
        assertFalse("no pick while the board settles", board.picked);
        // The press's own frame brings the 1 to row 2 and the next frame to row 3. Once nothing
        // falls and no run stands, cursorActive turns true again.
        Phone.frames(3);
        assertEquals("00000/00000/00000/10000/20000", Phone.board());
        assertTrue(board.cursorActive);
    }

    @Test
    public void swapOffTheBoardIsRefused() throws Exception {
        GameBoard board = levelOne();
        // Picking (4,4) and stepping RIGHT gives x = 5, so handleKey returns before the swap and
        // picked stays set. The DOWN that follows, to y = 5, is refused the same way.
        Phone.move(4, 4, Phone.RIGHT);
        Phone.press(Phone.DOWN);
        assertEquals(0, board.turns);
        assertTrue("the cutie stays picked", board.picked);
        assertEquals(LEVEL_1, Phone.board());
    }

    @Test
    public void cursorBelowAnEmptiedColumnPicksTheCutieThatFellIn() throws Exception {
        GameBoard board = levelOne();
        board.tx = 2;
        // Row 5 is off the board. FIRE clamps ty to 4 and picks the 2 in cell (2,4).
        board.ty = 5;
        Phone.press(Phone.FIRE);
        assertTrue(board.picked);
        assertEquals(4, board.ty);
        Phone.press(Phone.RIGHT);
        assertEquals(1, board.turns);
    }

    @Test
    public void fourInARowAlongXClearsWhole() throws Exception {
        GameBoard board = levelOne();
        Phone.board("00000/00000/00000/00000/55550");
        for (int i = 0; i < 10 && board.cells[1][4] != 0; i++) {
            Phone.frames(1);
        }
        assertEquals("00000/00000/00000/00000/00000", Phone.board());
        assertEquals("the fourth explodes too", 7, board.effects[3][4]);
    }
}
