package Flip_Flop;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The 5x5 board of cuties that is played: levels, cursor, swaps and falling.
 * GameCanvas draws it and clears the runs.
 */
public final class GameBoard {

    // Game reference
    GameCanvas game;

    // Board: cells[x][y] holds 0 (empty) or a cutie 1-6, effects[x][y] 7 while it explodes
    int[][] cells = new int[5][5];
    int[][] effects = new int[5][5];
    int row;                     // x of the cell being drawn
    int col;                     // y of the cell being drawn
    int offsetx;                 // board position on screen
    int offsety;

    // Cursor
    int tx;
    int ty;
    int blinkCount;              // blink counter of a picked cutie
    boolean picked;              // a cutie is picked
    boolean cursorActive;        // false while the board settles

    // Runs waiting to clear and their explosions: the frames a run of five,
    // four or three along x, or a run along y, has stood
    int xRun5Frames;
    int xRun4Frames;
    int xRun3Frames;
    int yRunFrames;
    int effectFrame;
    int effectY;
    boolean effectsDone;
    int emptyCount;

    // Level state
    int turns;
    int maxTurns;
    int starsEarned;             // level being played in the room; the next one once the win is recorded
    int winCount;
    boolean won;
    boolean lost;
    boolean resultRecorded;
    boolean endSoundPlayed;
    boolean resetClicked;
    boolean touchPending;

    // HUD and the win and fail panels
    int hudMargin;
    int winheight;
    int failButtonX;
    int failButtonY;
    int failLabelX;
    int failLabelY;
    int failSelected;
    int badgeX;
    int badgeY;
    int winButtonX;
    int winButtonY;
    int winLabelX;
    int winLabelY;
    int selectedButton;

    // Images
    Image backdrop0;
    Image backdrop1;
    Image backdrop2;
    Image backdrop3;
    Image tileSheet;             // six 16x16 cuties
    Image explodeSheet;          // five explosion frames
    Image hudImage;
    Image panelImage;
    Image failBanner;
    Image starOnImage;
    Image starOffImage;
    Image star1Image;
    Image star2Image;
    Image star3Image;
    Image highlightImage;

    /**
     * Constructor
     * @param gameCanvas Parent GameCanvas
     */
    GameBoard(GameCanvas gameCanvas) {
        try {
            game = gameCanvas;
            // Five 16-pixel cells make the board 80 pixels wide, so it is centred: on a 240-wide
            // screen (240 - 80) / 2 = 80.
            offsetx = (game.screenWidth - 80) / 2;
            offsety = 48 + game.boardShiftY;

            // The images load in this order, so an IOException leaves the failing image and every
            // later one null.
            backdrop0 = Image.createImage("/bg1.png");
            backdrop1 = Image.createImage("/bg2.png");
            backdrop2 = Image.createImage("/bg3.png");
            backdrop3 = Image.createImage("/bg4.png");
            tileSheet = Image.createImage("/cuties.png");
            explodeSheet = Image.createImage("/explode.png");
            hudImage = Image.createImage("/hud.png");
            panelImage = Image.createImage("/panel.png");
            failBanner = Image.createImage("/fail.png");
            starOnImage = Image.createImage("/star_on.png");
            starOffImage = Image.createImage("/star_off.png");
            star1Image = Image.createImage("/star1.png");
            star2Image = Image.createImage("/star2.png");
            star3Image = Image.createImage("/star3.png");
            highlightImage = Image.createImage("/highlight.png");
        } catch (IOException e) {
            // Missing images are ignored
        }
    }

    /**
     * Starts a level of the room chosen on the level screen and shows the board
     * @param index Level in the room
     */
    final void startLevel(int index) {
        loadLevel(index);
        game.stopMusic();
        game.playMusic(19);
        GameCanvas.setScreenState(11);
    }

    /**
     * Lays out a level of the room from /levels.txt and starts it afresh.
     * One line a level, room by room: the turns allowed, a space, then the
     * 25 cells row by row from the top (0 empty, 1-6 a cutie).
     * @param level Level in the room
     */
    final void loadLevel(int level) {
        try {
            InputStream in = getClass().getResourceAsStream("/levels.txt");
            int c;
            // Skips whole lines, 30 levels a room, by counting newlines: room index 1, level 4
            // starts after 1 * 30 + 4 = 34 newlines.
            for (int line = game.selectedIndex * 30 + level; line > 0; ) {
                if (in.read() == '\n') {
                    line--;
                }
            }
            maxTurns = 0;
            // Reads the decimal turn count up to the space, so "12 " gives 12; each line must have
            // the space.
            while ((c = in.read()) != ' ') {
                maxTurns = maxTurns * 10 + c - '0';
            }
            // Only '0'-'6' advance i, so '/', '\r' or '\n' between cells are skipped. Cell i sits
            // at x = i % 5, y = i / 5, so i = 17 is (2, 3).
            for (int i = 0; i < 25; ) {
                c = in.read();
                if (c >= '0' && c <= '6') {
                    cells[i % 5][i / 5] = c - '0';
                    effects[i % 5][i / 5] = 0;
                    // The cursor ends on the last cutie in reading order, the lowest and then
                    // rightmost. With no cutie it keeps its old place.
                    if (c != '0') {
                        tx = i % 5;
                        ty = i / 5;
                    }
                    i++;
                }
            }
            in.close();
        } catch (IOException e) {
        }
        // The counters reset even when reading failed.
        turns = 0;
        xRun5Frames = 0;
        xRun4Frames = 0;
        xRun3Frames = 0;
        yRunFrames = 0;
        effectFrame = 0;
        effectsDone = false;
        emptyCount = 0;
        won = false;
        lost = false;
        resultRecorded = false;
        endSoundPlayed = false;
        touchPending = false;
        selectedButton = 0;
        failSelected = 0;
        picked = false;
        cursorActive = true;
        game.levelNumber = level;
        // Recording a win moves this on to the next level, which the win panel's buttons rely on.
        starsEarned = level;
    }

    /**
     * Called each frame: cuties fall one cell into empty cells below them,
     * and the cursor comes back once nothing falls and no run waits.
     */
    final void update() {
        boolean falling = false;
        for (int x = 0; x < 5; x++) {
            // Going from the bottom up, a cutie that just moved is not met again, so each falls at
            // most one cell a frame.
            for (int y = 4; y > 0; y--) {
                if (cells[x][y] == 0 && cells[x][y - 1] != 0) {
                    cells[x][y] = cells[x][y - 1];
                    cells[x][y - 1] = 0;
                    falling = true;
                }
            }
        }
        // The cursor stays off while anything falls or a run of three waits to clear.
        cursorActive = !falling && !hasRun();
    }

    private boolean hasRun() {
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                int c = cells[x][y];
                // A run is found only from its first cell along x or y; the x < 3 and y < 3 checks
                // keep x + 2 and y + 2 on the board.
                if (c != 0 && ((x < 3 && cells[x + 1][y] == c && cells[x + 2][y] == c)
                        || (y < 3 && cells[x][y + 1] == c && cells[x][y + 2] == c))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles a mapped key code on the board and its panels
     * @param key Key code from KeyMapper
     */
    final void handleKey(int key) {
        // The right soft key leaves from any state, panels included.
        if (key == -7) {
            leave();
        } else if (won) {
            // Keys on the win panel wait until the win is recorded, since the buttons use the
            // advanced level.
            if (!resultRecorded) {
                return;
            }
            switch (key) {
                case -3:
                case 52:
                    // Adding 2 mod 3 steps left and wraps: 0 goes to 2.
                    selectedButton = (selectedButton + 2) % 3;
                    break;
                case -4:
                case 54:
                    selectedButton = (selectedButton + 1) % 3;
                    break;
                case -5:
                case 53:
                    if (selectedButton == 0) {
                        // Replay: starsEarned has already moved past the level just won.
                        startLevel(starsEarned - 1);
                    } else if (selectedButton == 1 && starsEarned < 30) {
                        // There are 30 levels a room. After the last, Next falls through to
                        // leaving.
                        startLevel(starsEarned);
                    } else {
                        leave();
                    }
                    break;
                default:
                    break;
            }
        } else if (key == -6) {
            // The left soft key lays the current level out again. It is handled only after the won
            // check, so it does nothing on the win panel.
            loadLevel(starsEarned);
        } else if (lost) {
            switch (key) {
                case -3:
                case 52:
                case -4:
                case 54:
                    // The fail panel has two buttons, so left and right both toggle.
                    failSelected = 1 - failSelected;
                    break;
                case -5:
                case 53:
                    if (failSelected == 0) {
                        // After a loss starsEarned was never advanced, so this retries the same
                        // level.
                        startLevel(starsEarned);
                    } else {
                        leave();
                    }
                    break;
                default:
                    break;
            }
        } else if (cursorActive) {
            if (ty > 4) {
                // the cursor fell below a column that was emptied
                ty = 4;
            }
            if (tx < 0 || tx > 4) {
                // a tap beside the board left the cursor off it
                tx = tx < 0 ? 0 : 4;
            }
            int x = tx;
            int y = ty;
            switch (key) {
                case -5:
                case 53:
                    // Fire drops a picked cutie. It picks only a non-empty cell.
                    picked = !picked && cells[x][y] != 0;
                    return;
                case -1:
                case 50:
                    y--;
                    break;
                case -2:
                case 56:
                    y++;
                    break;
                case -3:
                case 52:
                    x--;
                    break;
                case -4:
                case 54:
                    x++;
                    break;
                default:
                    return;
            }
            // A move off the board is ignored, and a picked cutie stays picked.
            if (x < 0 || x > 4 || y < 0 || y > 4) {
                return;
            }
            if (picked) {
                // swap the picked cutie with the cell beside it
                int c = cells[tx][ty];
                cells[tx][ty] = cells[x][y];
                cells[x][y] = c;
                // Every swap costs a turn, even with an empty cell or when no run forms. The
                // cursor stays off until the next update.
                turns++;
                picked = false;
                cursorActive = false;
            }
            // The cursor follows the moved cutie.
            tx = x;
            ty = y;
        }
    }

    /**
     * Screen 12 is the level grid.
     */
    private void leave() {
        game.stopMusic();
        GameCanvas.setScreenState(12);
    }
}
