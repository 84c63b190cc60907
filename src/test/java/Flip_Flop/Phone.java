package Flip_Flop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in MicroEmulator's Headless host, 240x320, in this JVM,
 * then stops its game loop so that a test paints each frame itself.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /**
     * One game serves every test in the JVM, so a test starts from whatever state the last one
     * left.
     */
    static GameCanvas game;
    private static Graphics g;

    static GameCanvas boot() throws InterruptedException {
        if (game == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "Flip_Flop.Flip_Flop_2"});
            // Waits up to 200 * 50 ms = 10 s for the MIDlet.
            for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof Flip_Flop_2); i++) {
                Thread.sleep(50);
            }
            game = ((Flip_Flop_2) MIDletBridge.getCurrentMIDlet()).canvas;
            // Waits again until the splash has drawn a frame.
            for (int i = 0; i < 200 && game.splash.frameCount == 0; i++) {
                Thread.sleep(50);
            }
            // Pausing stops the game loop, so frames run only through frames().
            game.isPaused = true;
            Thread.sleep(300);
            g = Image.createImage(240, 320).getGraphics();
        }
        return game;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.paint(g);
        }
    }

    static void press(int key) {
        // Both events are sent, since some screens act on release.
        game.keyPressed(key);
        game.keyReleased(key);
        frames(1);
    }

    static void tap(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        frames(1);
    }

    /** The main menu, reached through the sound prompt and splash the first time. */
    static GameCanvas mainMenu() throws InterruptedException {
        boot();
        // Screens 0-2 belong to the start-up, which is passed only once per JVM.
        if (GameCanvas.currentScreen <= 2) {
            for (int i = 0; i < 50 && GameCanvas.currentScreen != 1; i++) {
                frames(1);
            }
            // The right soft key declines sound.
            press(SOFT2);
            // The splash takes a key only after 80 frames.
            frames(81);
            press(FIRE);
        }
        GameCanvas.setScreenState(3);
        game.selectMenu.selectedIndex = 0;
        frames(1);
        return game;
    }

    /** The level grid of room 1, through New Game and the room grid. */
    static GameBoard levelGrid() throws InterruptedException {
        mainMenu();
        press(FIRE);
        press(FIRE);
        return game.gameBoard;
    }

    /** Runs frames until the board rests (the cursor is back) or a panel shows. */
    static void settle() {
        for (int i = 0; i < 300 && !game.gameBoard.cursorActive && !game.gameBoard.resultRecorded && !game.gameBoard.lost; i++) {
            frames(1);
        }
    }

    /** Moves the keypad cursor to cell (x, y), picks the cutie there and swaps it one way. */
    static void move(int x, int y, int direction) {
        GameBoard b = game.gameBoard;
        settle();
        // Five DOWNs put the cursor on row 4; moves past the edge are ignored.
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        // At most five steps, so an unreachable column cannot loop forever.
        for (int i = 0; i < 5 && b.tx != x; i++) {
            press(b.tx < x ? RIGHT : LEFT);
        }
        // 4 - y UPs reach row y.
        for (int i = y; i < 4; i++) {
            press(UP);
        }
        press(FIRE);
        press(direction);
        settle();
    }

    /** A private field of the game's own code. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void board(String rows) {
        GameBoard b = game.gameBoard;
        for (int i = 0; i < 25; i++) {
            // Only cells are set; effects keep their values.
            b.cells[i % 5][i / 5] = rows.replace("/", "").charAt(i) - '0';
        }
    }

    static String board() {
        StringBuffer s = new StringBuffer();
        for (int y = 0; y < 5; y++) {
            s.append(y > 0 ? "/" : "");
            for (int x = 0; x < 5; x++) {
                s.append(game.gameBoard.cells[x][y]);
            }
        }
        return s.toString();
    }
}
