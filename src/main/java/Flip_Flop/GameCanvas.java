/*
 * Runs a MIDP game on one full-screen canvas whose static currentScreen number picks which object
 * gets input and which branch of paint draws. Pointer handlers turn touches into hit tests or
 * synthetic key codes for keyReleased, while keyPressed and dispatchKey only set the
 * pressed-button flags that drawSoftKeys reads. keyReleased routes each key by screen to the text
 * page, an inline menu handler, the game board, the level panel or the grid. For screen 11, paint
 * also applies the tile rules each frame: it clears runs, animates explosions, decides win or loss
 * and stores stars. run reschedules itself through Display.callSerially and repaints once
 * frameDelay milliseconds have passed.
 */
package Flip_Flop;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Main Canvas class: handles input and game loop
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Cleared at the top of every pointerPressed, before the soft-key zone tests read it. The
     * text-page drag in pointerDragged sets it true just before each step.
     */
    boolean soft2Clicked;
    /**
     * Picks the pressed image of the left soft key in drawSoftKeys. A -6 or -5 press sets it; any
     * key release and every pointer release clear it.
     */
    private boolean soft1Clicked;
    /**
     * Picks the pressed image of the right soft key. It is set when -7 is pressed or the
     * bottom-right touch zone is hit, and cleared on a -7 release and on every pointer release.
     */
    private boolean backPointerClicked;
    Flip_Flop_2 midlet;
    /**
     * Display of the midlet; run uses it to queue itself again through callSerially.
     */
    public Display display;
    Thread thread;
    /**
     * Single music player shared by playMusic and stopMusic. playMusic replaces it only while no
     * tune is marked started; stopMusic closes it and sets it to null.
     */
    private Player player;
    /**
     * Horizontal inset of both soft-key icon centres from the screen edges. pointerPressed also
     * sizes its soft-key touch zones from it: with the value 8 they are 16 px wide (softKeyX << 1)
     * and 24 px tall (softKeyX * 3).
     */
    private int softKeyX;
    /**
     * Distance of the soft-key icon centres above the bottom edge; with 9 on a 320 px screen the
     * icons are centred on y 311.
     */
    private int softKeyY;
    private Command backCommand;
    /**
     * Handles screen 16; run calls its updatePage once for each repainted frame while that screen
     * is current.
     */
    CutieBoard roomGrid;
    SplashScreen splash;
    ProgressStore progress;
    public MenuScreen selectMenu;
    /**
     * Receives the keys for screens 0, 1, 2, 6, 7 and 10, and paints the help and about text.
     */
    TextForm textPage;
    LevelScreen scrollPanel;
    /**
     * State of screen 11. paint and the pointer handlers read and write its fields directly
     * instead of going through methods.
     */
    GameBoard gameBoard;
    /**
     * Drawn centred at the top edge of screens 7, 10 and 16.
     */
    Image titleImage;
    /**
     * ticks and lastTicks hold System.currentTimeMillis readings; run compares their difference
     * with frameDelay to throttle repaints.
     */
    private long ticks;
    private long lastTicks;
    /**
     * Static, so the screen classes can read it without a reference, and every switch in the input
     * and paint code dispatches on it. setScreenState copies the old value into previousScreen,
     * but the key handler also assigns it directly, which leaves previousScreen as it was.
     */
    public static int currentScreen;
    public static int previousScreen;
    /**
     * Minimum gap in milliseconds between repaints in run. The test is strictly greater than, so
     * with 75 a frame comes at most every 76 ms, about 13 per second.
     */
    private int frameDelay;
    /**
     * Vertical shift used by the board's result panels and the explosion offset. The constructor
     * halves it right after GameBoard is built, so a value assigned during that construction
     * reaches the panels at half size. If nothing assigns it, it stays 0.
     */
    public int boardShiftY;
    public int screenHeight;
    public int screenWidth;
    /**
     * Set from BitmapFont.smallSize; used for the dialog, prompt and HUD text and for centring
     * that text.
     */
    public int fontSize;
    /**
     * Zero-based level number; the HUD shows levelNumber + 1.
     */
    int levelNumber;
    /**
     * Height beyond a 128 px baseline, and it can be negative: a 160 px screen gives 32 and a 120
     * px screen gives -8.
     */
    public int extraHeight;
    private int baseHeight;
    /**
     * Index of the chosen level set. It picks the game backdrop in paint (0 to 3), the cursor
     * colour (4 gives black) and the slot in progress.stars that a win updates.
     */
    int selectedIndex;
    /**
     * True once playMusic has tried to start the player. paint starts music only while this is
     * false, and stopMusic resets it.
     */
    private boolean isMusicStarted;
    /**
     * Sound setting. While it is false, paint starts no music and stopMusic does nothing.
     */
    boolean isSoundON;
    /**
     * Starts as hasTouch() and becomes true on any pointer press. The splash prompt reads it to
     * choose between the tap wording and the press wording.
     */
    boolean touchControls;
    /**
     * hideNotify sets it and showNotify clears it. While it is true, run keeps rescheduling itself
     * but skips repaint.
     */
    boolean isPaused;
    /**
     * True from a press that lands on a visible menu row until the next release.
     */
    boolean menuItemPressed;
    /**
     * penX and penY keep the last press point. The board swipe thresholds, the release swipe on
     * screen 7 and the touchMoved test all measure from it.
     */
    int penX;
    int penY;
    /**
     * Normal and pressed soft-key images, loaded by loadImages. If one fails to load it stays
     * null; drawImage then throws, drawSoftKeys catches the exception, and that icon is simply not
     * drawn.
     */
    private Image closeButtonImage;
    private Image closeButtonClickImage;
    private Image resetButtonImage;
    private Image resetButtonClickImage;
    private Image selectButtonImage;
    private Image selectButtonClickImage;
    private Image backButtonClickImage;
    private Image backButtonImage;
    /**
     * pointerDragged sets it when the finger is more than 21 px above or below the press point at
     * the latest move, and every release resets it. pointerReleased uses it so that drags do not
     * count as row taps.
     */
    private boolean touchMoved;

    /**
     * Builds every screen object up front. The order matters, because later steps read objects
     * created earlier.
     */
    GameCanvas(Flip_Flop_2 midlet) {

        new Random();
        this.midlet = midlet;
        display = Display.getDisplay(midlet);

        // Both timestamps start equal, so the first repaint in run waits at least frameDelay
        // milliseconds.
        ticks = System.currentTimeMillis();
        lastTicks = ticks;
        frameDelay = 75;
        GameCanvas.setScreenState(0);
        // Full-screen mode is switched on before getHeight and getWidth are read below. The stored
        // size therefore includes the area that would otherwise hold the title and commands.
        setFullScreenMode(true);

        loadImages();

        touchControls = false;
        isPaused = false;
        GameCanvas.setScreenState(0);
        // Both fields end up 0 even though setScreenState was called twice. The menu handler
        // compares previousScreen with 0 and 3.
        previousScreen = 0;

        screenHeight = getHeight();
        screenWidth = getWidth();

        baseHeight = 128;

        fontSize = BitmapFont.smallSize;

        softKeyX = 8;
        softKeyY = 9;

        // Equals screenHeight - baseHeight; it is written as the negated reverse difference, which
        // gives the same result.
        extraHeight = -(baseHeight - screenHeight);

        // titleImage has to be loaded before screens 7, 10 and 16 are painted, since paint draws
        // it at the top of each.
        loadLogoSplash();

        splash = new SplashScreen(this);

        scrollPanel = new LevelScreen(this);

        textPage = new TextForm(this);

        // progress exists before the CutieBoard is constructed, but progress.load() runs only
        // afterwards. Anything the grid reads from it during construction therefore comes before
        // the load.
        progress = new ProgressStore();

        roomGrid = new CutieBoard(this);
        progress.load();

        BitmapFont.loadResources();

        // Built after the font resources. The rest of the class reads selectMenu.startY, tryImage
        // and backImage for hit tests and backgrounds, so it must exist before the first pointer
        // event or paint.
        selectMenu = new MenuScreen(this);

        gameBoard = new GameBoard(this);

        boardShiftY = boardShiftY / 2;

        // Replaces the initial false with the real capability. Only devices with both pointer and
        // motion events get the Back command, and commandAction turns it into a -7 release.
        touchControls = hasTouch();
        if (touchControls) {

            backCommand = new Command("Back", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
        menuItemPressed = false;
    }

    /**
     * Centres the menu's background image; anchor 0 is treated as top-left. For example, a 176x208
     * image on a 240x320 screen lands at (32, 56).
     */
    final void drawBackground(Graphics g) {
        g.drawImage(selectMenu.backImage, (screenWidth - selectMenu.backImage.getWidth()) / 2, (screenHeight - selectMenu.backImage.getHeight()) / 2, 0);
    }

    /**
     * Paints the sound question over the background as a 90x50 yellow box centred on screen, with
     * an 87x47 black frame inset by 1 px. The label is centred both ways: a 128 px screen puts the
     * box at y 39, and with fontSize 8 the text sits at 39 + 21 = 60.
     */
    final void drawSoundDialog(Graphics g) {
        drawBackground(g);
        g.setColor(255, 255, 0);
        g.fillRect((screenWidth - 90) / 2, (screenHeight - 50) / 2, 90, 50);
        g.setColor(0, 0, 0);
        g.drawRect((screenWidth - 90) / 2 + 1, (screenHeight - 50) / 2 + 1, 87, 47);
        BitmapFont.drawString(g, "Enable Sound ?", (screenWidth - BitmapFont.stringWidth("Enable Sound ?", fontSize)) / 2, (screenHeight - 50) / 2 + (50 - fontSize) / 2, 0, fontSize, BitmapFont.redColor);
        drawSoftKeys(g, "Select", "Close");
    }

    /**
     * Each image has its own try block, so a file that fails to load leaves only that field null
     * and the others still load. Because of the null checks, a repeat call loads only the images
     * that are still null.
     */
    private void loadImages() {
        try {
            if (closeButtonImage == null) {
                closeButtonImage = Image.createImage("/cross.png");
            }
        } catch (Exception e) {

        }
        try {
            if (closeButtonClickImage == null) {
                closeButtonClickImage = Image.createImage("/cross_click.png");
            }
        } catch (Exception e) {

        }
        try {
            if (resetButtonImage == null) {
                resetButtonImage = Image.createImage("/btn_reset_nor.png");
            }
        } catch (Exception e) {

        }

        try {
            if (resetButtonClickImage == null) {
                resetButtonClickImage = Image.createImage("/btn_reset_click.png");
            }
        } catch (Exception e) {

        }

        try {
            if (selectButtonImage == null) {
                selectButtonImage = Image.createImage("/btn_selction_nor.png");
            }
        } catch (Exception e) {

        }

        try {
            if (selectButtonClickImage == null) {
                selectButtonClickImage = Image.createImage("/btn_selction_click.png");
            }
        } catch (Exception e) {

        }

        try {
            if (backButtonImage == null) {
                backButtonImage = Image.createImage("/btn_back_nor.png");
            }
        } catch (Exception e) {

        }

        try {
            if (backButtonClickImage == null) {
                backButtonClickImage = Image.createImage("/btn_back_click.png");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only IOException is caught; when it happens, titleImage stays null.
     */
    private void loadLogoSplash() {
        try {
            titleImage = Image.createImage("/name.png");
        } catch (IOException ioe) {
        }
    }

    /**
     * A press mostly just marks things: soft-key highlights, menu rows, popup buttons, board tiles
     * and grid focus. The actions that change screens run on release, apart from the few immediate
     * keyReleased and handleKey calls below.
     */
    public final void pointerPressed(int x, int y) {
        // Cleared here, so the !soft2Clicked tests in the zone checks that follow see false on
        // every press.
        soft2Clicked = false;
        // bottom-left and bottom-right soft key areas
        if ((!soft2Clicked) && x >= 0 && x <= (softKeyX << 1) && y >= (screenHeight - (softKeyX * 3)) && y <= screenHeight) {
            // With softKeyX 8 the left zone is x 0 to 16 within the bottom 24 px. Only screens 6,
            // 1 and 11 react to it, and dispatchKey(-6) only lights the left icon. The right zone
            // is the same size at the right edge, works on any screen, and lights the Back or
            // Close icon.
            if (currentScreen == 6 || currentScreen == 1 || currentScreen == 11) {
                dispatchKey(-6);

            }
        } else if ((!soft2Clicked) && x >= (screenWidth - (softKeyX << 1)) && x <= (screenWidth) && y >= (screenHeight - (softKeyX * 3)) && y <= screenHeight) {
            dispatchKey(-7);
        }
        // After any press, the splash prompt uses the touch wording.
        touchControls = true;

        // Top of the menu rows, used by the row hit tests in all three pointer handlers.
        int my = selectMenu.startY;

        penY = y;
        penX = x;
        switch (currentScreen) {

            case 1:
            case 2:
            case 5:
            case 13:
                // Rows start at startY and are itemSpacing tall; visibleItems of them can be hit,
                // and x must lie more than 70 px from both edges. For example, startY 60, spacing
                // 20, firstItem 2 and y 105 select 2 + 45 / 20 = 4.
                if (y > my && y < (my + (selectMenu.visibleItems * selectMenu.itemSpacing)) && x > 70 && x < screenWidth - 70) {
                    menuItemPressed = true;
                    selectMenu.selectedIndex = selectMenu.firstItem + (y - my) / selectMenu.itemSpacing;
                }
                break;
            case 3:
            case 8:
            case 14:
                // Same row arithmetic as above, but the accepted x band is fixed at 46 to 191
                // whatever the screen width.
                if (y > my && y < (my + (selectMenu.visibleItems * selectMenu.itemSpacing)) && x > 45 && x < 192) {
                    menuItemPressed = true;
                    selectMenu.selectedIndex = selectMenu.firstItem + (y - my) / selectMenu.itemSpacing;
                }
                break;
            case 7:
            case 10:
                // On the text screens, a press inside the bottom-left box the size of tryImage
                // sends -7 at once instead of waiting for the release.
                if (y >= screenHeight - selectMenu.tryImage.getHeight() && x <= selectMenu.tryImage.getWidth()) {
                    keyReleased(-7);
                }
                break;
            case 11:

                penX = x;
                penY = y;
                // The win panel has three hit boxes, each tryImage wide, starting at winButtonX,
                // winButtonX + w and winButtonX + 2w. The loss panel has two, at failButtonX and
                // failButtonX + 2w. A press only records the button and sets touchPending so paint
                // highlights it; the release handler triggers the button.
                if (gameBoard.won || gameBoard.lost) {

                    if (gameBoard.won) {
                        if (x >= gameBoard.winButtonX && x <= gameBoard.winButtonX + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.winButtonY && y <= gameBoard.winButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.selectedButton = 0;
                                gameBoard.touchPending = true;
                            }
                        } else if (x >= gameBoard.winButtonX + selectMenu.tryImage.getWidth() && x <= gameBoard.winButtonX + selectMenu.tryImage.getWidth() + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.winButtonY && y <= gameBoard.winButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.selectedButton = 1;
                                gameBoard.touchPending = true;
                            }
                        } else if (x >= gameBoard.winButtonX + (selectMenu.tryImage.getWidth() << 1) && x <= gameBoard.winButtonX + (selectMenu.tryImage.getWidth() << 1) + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.winButtonY && y <= gameBoard.winButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.selectedButton = 2;
                                gameBoard.touchPending = true;
                            }
                        }
                    } else if (gameBoard.lost) {
                        if (x >= gameBoard.failButtonX && x <= gameBoard.failButtonX + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.failButtonY && y <= gameBoard.failButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.failSelected = 0;
                                gameBoard.touchPending = true;
                            }
                        } else if (x >= gameBoard.failButtonX + (selectMenu.tryImage.getWidth() << 1) && x <= gameBoard.failButtonX + (selectMenu.tryImage.getWidth() << 1) + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.failButtonY && y <= gameBoard.failButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.failSelected = 1;
                                gameBoard.touchPending = true;
                            }
                        }
                    }
                } else {
                    // select the tapped tile
                    gameBoard.tx = (x - gameBoard.offsetx) / 16;
                    gameBoard.ty = (y - gameBoard.offsety) / 16;
                    // tx and ty are the offset from the board origin divided by the 16 px tile
                    // size; for example, offsetx 24 and x 60 give tx 2. Integer division truncates
                    // toward zero, so a press up to 15 px left of or above the board also gives 0.
                    // Only a non-empty cell inside the 5x5 board is passed to the board as -5.
                    if (gameBoard.ty >= 0 && gameBoard.tx >= 0 && gameBoard.ty < 5 && gameBoard.tx < 5 && gameBoard.cells[gameBoard.tx][gameBoard.ty] != 0
                            && gameBoard.tx >= 0 && gameBoard.tx <= 5 && gameBoard.ty >= 0 && gameBoard.ty <= 5) {
                        gameBoard.handleKey(-5);
                    }
                    // Checked independently of the tile test: a press in the bottom-left box the
                    // size of tryImage calls loadLevel with starsEarned.
                    if (y >= gameBoard.game.screenHeight - gameBoard.game.selectMenu.tryImage.getHeight() && x >= 0 && x < gameBoard.game.selectMenu.tryImage.getWidth()) {
                        gameBoard.loadLevel(gameBoard.starsEarned);
                    }
                }

                break;
            case 12:
                // The rightmost 29 px are excluded. The grid height is rows images plus rows - 1
                // gaps of cellPitch. Row and column divide by image height plus pitch, and the
                // column first shifts x by 5. With a 30 px image and pitch 6, x 70 gives column 75
                // / 36 = 2, and row 1 on a 4-column page then gives pageStart + 6. Presses outside
                // the grid still record the start point, so a drag can be measured from it.
                if (x < scrollPanel.game.screenWidth - 29) {
                    if (y >= scrollPanel.gridTop && y <= scrollPanel.gridTop + (scrollPanel.levelImage.getHeight() * scrollPanel.rows + scrollPanel.cellPitch * (scrollPanel.rows - 1))) {
                        scrollPanel.cursorAlways = true;
                        scrollPanel.oldX = x;
                        scrollPanel.oldY = y;
                        scrollPanel.touchRow = (y - scrollPanel.gridTop) / (scrollPanel.cellPitch + scrollPanel.levelImage.getHeight());
                        scrollPanel.touchColumn = (x + 5) / (scrollPanel.levelImage.getHeight() + scrollPanel.cellPitch);
                        scrollPanel.selectedIndex = scrollPanel.pageStart + scrollPanel.touchColumn + scrollPanel.touchRow * scrollPanel.columns;
                        // Only an index before pageEnd clears the drag flag; an index past the
                        // page's last item is still stored in selectedIndex.
                        if (scrollPanel.selectedIndex < scrollPanel.pageEnd) {
                            scrollPanel.dragged = false;
                            scrollPanel.cursorAlways = true;
                        }
                    } else {
                        scrollPanel.oldX = x;
                        scrollPanel.oldY = y;
                        scrollPanel.dragged = false;
                    }
                }
                break;
            case 16: {
                CutieBoard grid = roomGrid;
                // Touches are ignored while pageState is 0 to 3, the values the release handler
                // sets when a drag ends. The drag handler sets 4 and 5.
                if (grid.pageState != 0 && grid.pageState != 1 && grid.pageState != 2 && grid.pageState != 3) {
                    // The accepted band starts a third of a cell width above the first row and
                    // ends bottomMargin above the bottom. The press point is stored and the drag
                    // offsets are zeroed, so pointerDragged measures from here. An index at or
                    // past itemCount leaves the focus unchanged. Example: on a 3-column page
                    // starting at 9, row 1 column 2 gives 9 + 2 + 3 = 14.
                    if (y >= grid.topOffset - grid.cellWidth / 3 && y <= grid.game.screenHeight - grid.bottomMargin) {
                        grid.pressX = x;
                        grid.pressY = y;
                        grid.scrollOffset = 0;
                        grid.dragDY = 0;
                        int row = (y - grid.topOffset) / (grid.cellHeight + grid.cellSpacingY);
                        int column = (x - grid.marginX) / (grid.cellSpacingX + grid.cellWidth);
                        int index = grid.pageFirstItem + column + row * grid.colsPerPage;
                        if (index >= grid.itemCount) {
                            index = -1;
                        }
                        if (index != -1) {
                            grid.focusIndex = index;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tracks a moving finger. Menus move their selection with it, the text page and board turn it
     * into direction keys, and the panel and grid accumulate drag offsets.
     */
    public final void pointerDragged(int x, int y) {
        int my = selectMenu.startY;
        touchMoved = false;
        switch (currentScreen) {

            case 1:
            case 3:
            case 5:
            case 8:
            case 13:
            case 14:
                // Unlike the press test, this band reaches from y 0 to the bottom of all itemTotal
                // rows, and the result is clamped to 0 to itemTotal - 1. For example, with 4
                // items, firstItem 2 and the finger on the fourth row, 2 + 3 = 5 is clamped to 3.
                if (y >= 0 && y < my + (selectMenu.itemTotal * selectMenu.itemSpacing) && x > 70 && x < screenWidth - 70) {
                    selectMenu.selectedIndex = selectMenu.firstItem + (y - my) / selectMenu.itemSpacing;
                    if (selectMenu.selectedIndex >= selectMenu.itemTotal) {
                        selectMenu.selectedIndex = selectMenu.itemTotal - 1;
                    } else if (selectMenu.selectedIndex < 0) {
                        selectMenu.selectedIndex = 0;
                    }
                }
                break;
            case 7:
            case 10:
                // textPage.selectedIndex holds the y of the last step here. When the finger is
                // more than smallSize px from it, one key is sent (-1 for downward movement, -2
                // for upward) and the anchor moves to the finger. With smallSize 8 and anchor 100,
                // y 110 sends -1, and the next step needs y above 118 or below 102.
                if ((y >= (textPage.textY - (BitmapFont.smallSize << 1))) && y <= (textPage.game.screenHeight - (BitmapFont.smallSize << 1))) {
                    textPage.dragY = y;
                    if (Math.abs(textPage.dragY - textPage.selectedIndex) > BitmapFont.smallSize) {
                        if (textPage.dragY > textPage.selectedIndex) {
                            textPage.selectedIndex = textPage.dragY;
                            textPage.game.soft2Clicked = true;
                            textPage.handleKey(-1);
                        } else if (textPage.dragY < textPage.selectedIndex) {
                            textPage.selectedIndex = textPage.dragY;
                            textPage.game.soft2Clicked = true;
                            textPage.handleKey(-2);
                        }
                    }
                }
                break;
            case 11:

                // Swipes work only while the level is running. The larger of the horizontal and
                // vertical distances from the press point decides the axis, and more than 15 px
                // triggers a key: left -3, right -4, up -1, down -2. penX and penY stay at the
                // press point, so every further move event past the threshold sends the key again.
                if (!(gameBoard.won || gameBoard.lost)) {
                    if (Math.abs(gameBoard.game.penX - x) > Math.abs(gameBoard.game.penY - y)) {
                        if (gameBoard.game.penX - x > 15) {
                            gameBoard.handleKey(-3);

                        }
                        if (gameBoard.game.penX - x < -15) {
                            gameBoard.handleKey(-4);

                        }
                    } else {

                        if (gameBoard.game.penY - y > 15) {

                            gameBoard.handleKey(-1);

                        } else if (gameBoard.game.penY - y < -15) {
                            gameBoard.handleKey(-2);

                        }
                    }
                }
                break;
            case 12:

                // scrollX and scrollY are the press position minus the current position, so a
                // finger moving left gives a positive scrollX. More than 10 px either way marks
                // the gesture as a drag, and the release then flips pages instead of selecting.
                if (y >= scrollPanel.gridTop && y <= scrollPanel.game.screenHeight - 11) {


                    scrollPanel.scrollX = scrollPanel.oldX - x;
                    scrollPanel.scrollY = scrollPanel.oldY - y;
                    if (Math.abs(scrollPanel.scrollX) > 10 || Math.abs(scrollPanel.scrollY) > 10) {
                        scrollPanel.dragged = true;
                    }
                }
                break;
            case 16: {
                CutieBoard grid = roomGrid;
                if (grid.pageState != 0 && grid.pageState != 1 && grid.pageState != 2 && grid.pageState != 3) {
                    if (y >= grid.topOffset - grid.cellWidth / 3 && y <= grid.game.screenHeight - grid.bottomMargin) {
                        // With one page, only the focus follows the finger. With several pages,
                        // the column uses the scrollOffset from the previous move event, and then
                        // both offsets are updated from the press point.
                        if (grid.pageCount == 1) {
                            int row = (y - grid.topOffset) / (grid.cellHeight + grid.cellSpacingY);
                            int column = (x - grid.marginX) / (grid.cellSpacingX + grid.cellWidth);
                            int index = grid.pageFirstItem + column + row * grid.colsPerPage;
                            if (index >= grid.itemCount) {
                                index = -1;
                            }
                            if (index != -1) {
                                grid.focusIndex = index;
                            }
                        } else {
                            int row = (y - grid.topOffset) / (grid.cellHeight + grid.cellSpacingY);
                            int column = (x - grid.marginX + grid.scrollOffset) / (grid.cellSpacingX + grid.cellWidth);
                            int index = grid.pageFirstItem + column + row * grid.colsPerPage;
                            if (index >= grid.itemCount) {
                                index = -1;
                            }
                            if (index != -1) {
                                grid.focusIndex = index;
                            }
                            grid.scrollOffset = grid.pressX - x;
                            grid.dragDY = grid.pressY - y;
                            // limit the page drag on the first and last page
                            if (grid.scrollOffset < 0) {
                                // A negative offset (finger moved right) sets pageState 4, and a
                                // positive one sets 5. On the first or last page the pull is held
                                // to a third of the screen width; with a 240 px screen, a 120 px
                                // pull is capped at 80 px.
                                grid.pageState = 4;
                                if (grid.currentPage == 1 && grid.scrollOffset < -grid.game.screenWidth / 3) {
                                    grid.scrollOffset = -grid.game.screenWidth / 3;
                                }
                            } else if (grid.scrollOffset > 0) {
                                grid.pageState = 5;
                                if (grid.currentPage == grid.pageCount && grid.scrollOffset > grid.game.screenWidth / 3) {
                                    grid.scrollOffset = grid.game.screenWidth / 3;
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Uses only the vertical distance at this move, so a drag that comes back near its start
        // clears the flag again.
        if (Math.abs(penY - y) > 21) {
            touchMoved = true;
        }
    }

    /**
     * Clears both pressed highlights and sets touchPending on every release, then performs the
     * action for the released point on the current screen. The keyReleased calls here take the
     * same path as real keys.
     */
    public final void pointerReleased(int x, int y) {
        soft1Clicked = false;
        backPointerClicked = false;
        gameBoard.touchPending = true;

        menuItemPressed = false;
        int my = selectMenu.startY;
        switch (currentScreen) {     // do a keypress for button click
            case 1:
                // Both bottom boxes are the size of tryImage, and the left one is 5 px wider. The
                // two tests are independent of each other.
                if (x >= 0 && x <= selectMenu.tryImage.getWidth() + 5 && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    keyReleased(-6);

                }
                if (x >= screenWidth - selectMenu.tryImage.getWidth() && x <= screenWidth && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    keyReleased(-7);
                }
                break;
            case 2:
                // Any release on the screen sends -6.
                if (x >= 0 && x <= screenWidth && y >= 0 && y <= screenHeight) {
                    keyReleased(-6);

                }
                break;
            case 3:
            case 5:
            case 8:
            case 10:
            case 13:
            case 14:

                // On screen 3, or after any drag, the bottom-right box is enlarged by 11 px to the
                // left and upward; otherwise it is exactly the size of tryImage.
                if (currentScreen != 3 && !touchMoved) {
                    if (x >= screenWidth - selectMenu.tryImage.getWidth() && x <= screenWidth && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                        keyReleased(-7);
                    }
                } else {
                    if (x >= screenWidth - selectMenu.tryImage.getWidth() - 11 && x <= screenWidth && y >= screenHeight - selectMenu.tryImage.getHeight() - 11 && y <= screenHeight) {
                        keyReleased(-7);
                    }
                }
                // A tap that did not move more than 21 px vertically and falls on a visible row
                // with x from 46 to 189 selects that row and sends -6, except on screen 10.
                if (!touchMoved && y > my && y < (my + (selectMenu.visibleItems * (selectMenu.itemSpacing))) && currentScreen != 10 && x > 45 && x < 190) {
                    selectMenu.selectedIndex = selectMenu.firstItem + (y - my) / selectMenu.itemSpacing;
                    keyReleased(-6);
                }
                break;
            case 6:
                // The left box sends -6 and the right box sends -7; because of the else, the left
                // box wins when both match.
                if (x >= 0 && x <= (selectMenu.tryImage.getWidth() + 5) && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    keyReleased(-6);

                } else if (x >= screenWidth - selectMenu.tryImage.getWidth() && x <= screenHeight && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    keyReleased(-7);
                }
                break;

            case 7:

                // The bottom-right box is checked before the swipe tests. A vertical move of more
                // than 10 px from the press point sends its key twice.
                if (x >= screenWidth - selectMenu.tryImage.getWidth() && x <= screenWidth && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    keyReleased(-7);
                } else if (y - penY > 10) {
                    //up
                    keyReleased(-1);
                    keyReleased(-1);

                } else if (penY - y > 10) {
                    //down
                    keyReleased(-2);
                    keyReleased(-2);
                }
                break;
            case 11:
                // The tests run in order and the first match wins. The enlarged bottom-right box
                // sends -7 in every state. The bottom-left box sends -6 only while the level is
                // not won. Otherwise a result-panel button is chosen, using the same hit boxes as
                // pointerPressed, and pressed with -5.
                if (x >= screenWidth - selectMenu.tryImage.getWidth() - 11 && x <= screenWidth && y >= screenHeight - selectMenu.tryImage.getHeight() - 11 && y <= screenHeight) {
                    keyReleased(-7);
                } else if (x >= 0 && x <= selectMenu.tryImage.getWidth() + 5 && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    if (!gameBoard.won) {
                        keyReleased(-6);
                    }
                } else if (x >= screenWidth - selectMenu.tryImage.getWidth() && x <= screenHeight && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {

                    if (!(gameBoard.lost || gameBoard.won)) {
                        keyReleased(-7);
                    }
                } else if (gameBoard.won || gameBoard.lost) {

                    if (gameBoard.won) {
                        if (x >= gameBoard.winButtonX && x <= gameBoard.winButtonX + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.winButtonY && y <= gameBoard.winButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.selectedButton = 0;
                                gameBoard.handleKey(-5);
                            }
                        } else if (x >= gameBoard.winButtonX + selectMenu.tryImage.getWidth() && x <= gameBoard.winButtonX + selectMenu.tryImage.getWidth() + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.winButtonY && y <= gameBoard.winButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.selectedButton = 1;
                                gameBoard.handleKey(-5);
                            }
                        } else if (x >= gameBoard.winButtonX + (selectMenu.tryImage.getWidth() << 1) && x <= gameBoard.winButtonX + (selectMenu.tryImage.getWidth() << 1) + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.winButtonY && y <= gameBoard.winButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.selectedButton = 2;
                                gameBoard.handleKey(-5);
                            }
                        }
                    } else if (gameBoard.lost) {
                        if (x >= gameBoard.failButtonX && x <= gameBoard.failButtonX + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.failButtonY && y <= gameBoard.failButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.failSelected = 0;
                                gameBoard.handleKey(-5);
                            }
                        } else if (x >= gameBoard.failButtonX + (selectMenu.tryImage.getWidth() << 1) && x <= gameBoard.failButtonX + (selectMenu.tryImage.getWidth() << 1) + selectMenu.tryImage.getWidth()) {
                            if (y >= gameBoard.failButtonY && y <= gameBoard.failButtonY + selectMenu.tryImage.getHeight()) {
                                gameBoard.failSelected = 1;
                                gameBoard.handleKey(-5);
                            }
                        }
                    }
                }
                break;
            case 12:
                // The Back test runs first and regardless of the grid handling below.
                if (x >= screenWidth - selectMenu.tryImage.getWidth() && x <= screenHeight && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    keyReleased(-7);
                }
                if (x < scrollPanel.game.screenWidth - 29) {

                    // A tap without a drag inside the grid picks a cell with the same arithmetic
                    // as the press and sends -6 if the cell is before pageEnd; here the grid
                    // height includes one extra cellPitch. A drag of more than 50 px flips one
                    // page: a finger moving left goes to the next page and one moving right to the
                    // previous. The selection moves by perPage with the page, so index 3 on page 1
                    // with 12 per page becomes 15.
                    if (!scrollPanel.dragged) {
                        if (y >= scrollPanel.gridTop && y <= scrollPanel.gridTop + (scrollPanel.levelImage.getHeight() * scrollPanel.rows + scrollPanel.cellPitch * (scrollPanel.rows - 1)) + scrollPanel.cellPitch) {

                            scrollPanel.touchRow = (y - scrollPanel.gridTop) / (scrollPanel.cellPitch + scrollPanel.levelImage.getHeight());
                            scrollPanel.touchColumn = (x + 5) / (scrollPanel.levelImage.getHeight() + scrollPanel.cellPitch);
                            scrollPanel.selectedIndex = scrollPanel.pageStart + scrollPanel.touchColumn + scrollPanel.touchRow * scrollPanel.columns;

                            if (scrollPanel.selectedIndex < scrollPanel.pageEnd) {
                                scrollPanel.handleKey(-6);
                            }
                        } else if (y >= (scrollPanel.game.screenHeight - 40) && y <= scrollPanel.game.screenHeight && (x < 0 || x > 70)
                                && x >= scrollPanel.game.screenWidth - 40 && x <= scrollPanel.game.screenWidth) {
                            // A non-drag release in the bottom-right 40 px square outside the grid
                            // sends -7 to the panel.
                            scrollPanel.handleKey(-7);
                        }
                    } else if (scrollPanel.dragged) {
                        if (scrollPanel.scrollX > 50) {
                            if (scrollPanel.currentPage < scrollPanel.pageCount) {
                                scrollPanel.currentPage++;
                                scrollPanel.selectedIndex += scrollPanel.perPage;
                                scrollPanel.layoutGrid();
                            }
                        } else if (scrollPanel.scrollX < -50) {
                            if (scrollPanel.currentPage > 1) {
                                scrollPanel.currentPage--;
                                scrollPanel.selectedIndex -= scrollPanel.perPage;
                                scrollPanel.layoutGrid();
                            }
                        }
                    }
                }
                // Reset on every release, so the next gesture starts from zero.
                scrollPanel.scrollX = 0;
                scrollPanel.dragged = false;
                scrollPanel.cursorAlways = false;
                break;
            case 16: {
                CutieBoard grid = roomGrid;
                if (grid.pageState != 0 && grid.pageState != 1 && grid.pageState != 2 && grid.pageState != 3) {
                    if (y >= grid.topOffset - grid.cellWidth / 3 && y <= grid.game.screenHeight - grid.bottomMargin) {
                        // a short drag still counts as a tap
                        if (Math.abs(grid.scrollOffset) < grid.cellWidth / 2) {
                            // A release counts as a tap while the pull is under half a cell width.
                            // It focuses the cell under the finger and sends -5 to the grid.
                            int row = (y - grid.topOffset) / (grid.cellHeight + grid.cellSpacingY);
                            int column = (x - grid.marginX) / (grid.cellSpacingX + grid.cellWidth);
                            int index = grid.pageFirstItem + column + row * grid.colsPerPage;
                            if (index >= grid.itemCount) {
                                index = -1;
                            }
                            if (index != -1) {
                                grid.focusIndex = index;
                                grid.handleKey(-5);
                            }
                        }
                    }
                    // A pull of at least one cell width requests a page change: state 0 for the
                    // next page (1 if already on the last), or state 2 for the previous page (3 if
                    // already on the first). A shorter non-zero pull sets 3 for a positive offset
                    // and 1 for a negative one. With cellWidth 40, offset 50 on page 2 of 3 gives
                    // 0, and offset 30 gives 3. These handlers skip the grid while it is in states
                    // 0 to 3.
                    if (Math.abs(grid.scrollOffset) >= grid.cellWidth) {
                        if (grid.scrollOffset >= grid.cellWidth) {
                            if (grid.currentPage < grid.pageCount) {
                                grid.pageState = 0;
                            } else {
                                grid.pageState = 1;
                            }
                        } else if (grid.scrollOffset <= -grid.cellWidth) {
                            if (grid.currentPage > 1) {
                                grid.pageState = 2;
                            } else {
                                grid.pageState = 3;
                            }
                        }
                    } else if (grid.scrollOffset > 0) {
                        grid.pageState = 3;
                    } else if (grid.scrollOffset < 0) {
                        grid.pageState = 1;
                    }
                }
                // Back for the grid is checked after the page logic and also runs while pageState
                // is 0 to 3.
                if (x >= screenWidth - selectMenu.tryImage.getWidth() && x <= screenWidth && y >= screenHeight - selectMenu.tryImage.getHeight() && y <= screenHeight) {
                    roomGrid.handleKey(-7);
                }
                break;
            }
            default:
                break;
        }
        // Reset so a later tap is not taken as the end of an earlier drag.
        touchMoved = false;
    }

    /**
     * Picks a tune by code, creates the player and starts it, but only while sound is on and
     * nothing is marked started. To change tunes while one plays, a caller must call stopMusic
     * first, as the win and loss panels do. paint passes the screen number: codes 0 and 1 start
     * nothing, and any code not listed falls through to the menu tune.
     */
    public final void playMusic(int aux) {
        if (isSoundON && !isMusicStarted) {
            switch (aux) {
                case 0:
                case 1:
                    break;
                case 18: {
                    try {

                        InputStream stream = getClass().getResourceAsStream("/yowin.mid");

                        // The DataInputStream wraps the resource stream, and the audio/midi type
                        // tells Manager how to decode it.
                        player = Manager.createPlayer(new DataInputStream(stream), "audio/midi");
                        // A loop count of 1 plays the win tune once. MMAPI takes the loop count
                        // before start, as done here.
                        player.setLoopCount(1);

                    } catch (IOException ioe) {
                    } catch (MediaException me) {
                    }
                    break;
                }
                case 19: {
                    try {

                        InputStream stream = getClass().getResourceAsStream("/GamePlay.mid");

                        player = Manager.createPlayer(new DataInputStream(stream), "audio/midi");

                        // -1 makes the gameplay tune loop until the player is stopped.
                        player.setLoopCount(-1);

                    } catch (IOException ioe) {
                    } catch (MediaException me) {
                    }
                    break;
                }
                case 20: {

                    try {

                        InputStream stream = getClass().getResourceAsStream("/menu.mid");

                        player = Manager.createPlayer(new DataInputStream(stream), "audio/midi");
                        player.setLoopCount(-1);

                    } catch (IOException ioe) {
                    } catch (MediaException me) {
                    }
                    break;
                }
                case 21: {

                    try {

                        InputStream stream = getClass().getResourceAsStream("/gameover.mid");

                        player = Manager.createPlayer(new DataInputStream(stream), "audio/midi");
                        // The game-over tune plays once, like the win tune.
                        player.setLoopCount(1);

                    } catch (IOException ioe) {
                    } catch (MediaException me) {
                    }
                    break;
                }
                default: {

                    try {

                        InputStream stream = getClass().getResourceAsStream("/menu.mid");

                        player = Manager.createPlayer(new DataInputStream(stream), "audio/midi");
                        player.setLoopCount(-1);

                    } catch (IOException ioe) {
                    } catch (MediaException me) {
                    }
                    break;
                }
            }
            try {
                if (player != null) {
                    // Sleeps half a second on the calling thread before starting. When called from
                    // paint, that delays the current frame.
                    Thread.sleep(500);
                    isMusicStarted = true; // before start: a player that fails to start is closed by stopMusic, not made anew each paint
                    player.start();
                }
            } catch (InterruptedException ex) {
            } catch (MediaException me) {
            }
        }

    }

    /**
     * Stops, deallocates and closes the player in that order, then drops it. It does this only
     * while sound is on, which is why the menu's sound toggle calls it before clearing isSoundON.
     * Resetting isMusicStarted lets the next paint with sound on start the tune for the current
     * screen.
     */
    public final void stopMusic() {
        if (player != null && isSoundON && isMusicStarted) {
            try {
                player.stop();
                isMusicStarted = false;
                player.deallocate();
                player.close();
                player = null;
            } catch (MediaException me) {
            }
        }
    }

    /**
     * Draws frame ch of a horizontal sprite strip. The clip is limited to one width x height cell
     * at (startx, startY), and the whole sheet is drawn shifted left by width * ch; with 16 px
     * frames and ch 2 the sheet is drawn at startx - 32. The clip is then reset to the full canvas
     * for later drawing.
     */
    public final void drawFrame(Graphics g, Image imgSprite, int width, int height, int startx, int startY, int ch, int anchor) {
        try {
            g.setClip(startx, startY, width, height);
            g.drawImage(imgSprite, startx - (width * ch), startY, 0);
            g.setClip(0, 0, getWidth(), getHeight());
        } catch (Exception e) {
        }
    }

    /**
     * Draws icons, not text. A left label of "Select" or "Reset" and a right label of "Back" or
     * "Close" each pick an image pair; null or any other label draws nothing on that side. Icons
     * are centred softKeyX from the edge and softKeyY above the bottom. The pressed variant
     * follows soft1Clicked on the left and backPointerClicked on the right.
     */
    public final void drawSoftKeys(Graphics g, String leftString, String rightString) {
        try {
            if ("Select".equals(leftString)) {
                if (soft1Clicked == true) {
                    g.drawImage(selectButtonClickImage, softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(selectButtonImage, softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } catch (Exception e) {
        }

        try {
            // Compared by reference. The callers pass string literals, which Java interns, so
            // identical literals compare equal.
            if (rightString == "Back") {
                if (backPointerClicked == true) {
                    g.drawImage(backButtonClickImage, screenWidth - softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(backButtonImage, screenWidth - softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } catch (Exception e) {
        }

        try {
            if ("Reset".equals(leftString)) {
                if (soft1Clicked == true) {
                    g.drawImage(resetButtonClickImage, softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(resetButtonImage, softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } catch (Exception e) {
        }

        try {
            if (rightString == "Close") {
                // The normal image is tested first here, the reverse of the other branches, with
                // the same outcome.
                if (backPointerClicked == false) {
                    g.drawImage(closeButtonImage, screenWidth - softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(closeButtonClickImage, screenWidth - softKeyX, screenHeight - softKeyY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used by pointer presses in the soft-key zones. Like keyPressed, it maps the code through
     * KeyMapper when an instance exists and only sets the pressed flags; on the game screen the -5
     * highlight is cleared at once.
     */
    private void dispatchKey(int key) {
        KeyMapper mapper;

        if ((mapper = KeyMapper.getInstance(this)) != null) {
            key = mapper.mapKeyCode(key);
        }
        switch (key) {
            case -7:
                backPointerClicked = true;
                break;

            case -6:
                soft1Clicked = true;
                break;
            case -5:
                soft1Clicked = true;
                break;
            default:
                break;
        }
        switch (currentScreen) {
            case 11:
                if (key == -5) {
                    soft1Clicked = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Touch requires both pointer events and pointer-motion events, so a device that reports taps
     * but not drags counts as keypad-only.
     */
    public final boolean hasTouch() {
        if (hasPointerEvents() && hasPointerMotionEvents()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A key press only changes the soft-key highlight; all actions happen in keyReleased.
     */
    public final void keyPressed(int keyCode) {
        KeyMapper mapper;

        if ((mapper = KeyMapper.getInstance(this)) != null) {
            keyCode = mapper.mapKeyCode(keyCode);
        }
        switch (keyCode) {
            case -7:
                backPointerClicked = true;
                break;
            case -6:
                soft1Clicked = true;
                break;
            case -5:
                soft1Clicked = true;
                break;
            default:
                break;
        }
        switch (currentScreen) {
            case 11:
                if (keyCode == -5) {
                    soft1Clicked = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the code, clears highlights, then passes the key to the current screen. Screens 0, 1,
     * 2, 6, 7 and 10 go to the text page; 3, 5 and 13 go to the menu logic inline here; 11 goes to
     * the board, 12 to the level panel and 16 to the grid. Other screens ignore keys.
     */
    public final void keyReleased(int keyCode) {
        KeyMapper mapper = KeyMapper.getInstance(this);
        // soft1Clicked is cleared for every released key, not only for -6 and -5.
        soft1Clicked = false;
        if (mapper != null) {
            keyCode = mapper.mapKeyCode(keyCode);
        }
        switch (keyCode) {
            case -7:
                backPointerClicked = false;
                break;
            case -6:
            case -5:
                soft1Clicked = false;
                break;
            default:
                break;
        }
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
            case 10:
                textPage.handleKey(keyCode);
                return;
            case 3:
            case 5:
            case 13: {
                MenuScreen menu = selectMenu;
                switch (keyCode) {
                    case -7:
                        switch (currentScreen) {
                            case 1:
                                menu.game.splash.frameCount++;
                                menu.game.isSoundON = false;
                                if (previousScreen == 0) {
                                    previousScreen = currentScreen;
                                    currentScreen = 2;
                                }
                                break;
                            case 3:
                                // Back from the main menu (screen 3) opens the exit prompt. Back
                                // from screen 5 returns to the main menu with index 2 selected,
                                // the entry that opens screen 5.
                                currentScreen = 6;
                                break;
                            case 5:
                                currentScreen = 3;
                                menu.selectedIndex = 2;
                                break;
                            case 16:
                                currentScreen = 3;
                                menu.selectedIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -6:
                    case -5:
                        switch (currentScreen) {
                            case 1:
                                menu.game.splash.frameCount++;
                                menu.game.isSoundON = true;
                                if (previousScreen == 3) {
                                    currentScreen = previousScreen;
                                    if (currentScreen == 3) {
                                        menu.selectedIndex = 2;
                                    } else {
                                        menu.selectedIndex = 3;
                                    }
                                    break;
                                }
                                previousScreen = currentScreen;
                                currentScreen = 2;
                                menu.selectedIndex = 0;
                                break;
                            case 2:
                                if (menu.game.splash.frameCount > 50) {
                                    currentScreen = 3;
                                    menu.selectedIndex = 0;
                                }
                                break;
                            case 3:
                                // Main menu entries: 0 resets the grid and shows it, 1 toggles
                                // sound, 2 opens screen 5, and 3 opens the exit prompt.
                                switch (menu.selectedIndex) {
                                    case 0:
                                        menu.game.roomGrid.reset();
                                        currentScreen = 16;
                                        break;
                                    case 1:
                                        // toggle sound
                                        if (menu.game.isSoundON) {
                                            // stopMusic acts only while isSoundON is true, so the
                                            // flag is cleared after the call. When turning sound
                                            // on, playMusic runs before the flag is set and starts
                                            // nothing, so the next paint starts the tune for the
                                            // current screen.
                                            menu.game.stopMusic();
                                            menu.game.isSoundON = false;
                                        } else if (!menu.game.isSoundON) {
                                            menu.game.playMusic(20);
                                            menu.game.isSoundON = true;
                                        }
                                        break;
                                    case 2:
                                        currentScreen = 5;
                                        menu.selectedIndex = 0;
                                        break;
                                    case 3:
                                        currentScreen = 6;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 5:
                                // Screen 5 entries: 0 shows help on screen 7, using the touch text
                                // or the key text; 1 shows the about text on screen 10. Both
                                // record screen 5 as previousScreen.
                                switch (menu.selectedIndex) {
                                    case 0:
                                        previousScreen = currentScreen;
                                        currentScreen = 7;
                                        menu.game.textPage.title = "HELP";
                                        if (menu.game.hasTouch()) {
                                            menu.game.textPage.setText(HelpText.texts[2]);
                                        } else {
                                            menu.game.textPage.setText(HelpText.texts[1]);
                                        }
                                        break;
                                    case 1:
                                        previousScreen = currentScreen;
                                        currentScreen = 10;
                                        menu.game.textPage.title = "About Us";
                                        menu.game.textPage.setText(HelpText.texts[0]);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 14:
                                break;
                            case 16:
                                menu.game.selectedIndex = menu.selectedIndex;
                                switch (menu.selectedIndex) {
                                    case 0:
                                        menu.game.roomGrid.reset();
                                        currentScreen = 16;
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        if (menu.game.progress.unlocked[menu.selectedIndex]) {
                                            menu.game.scrollPanel.initLevels(30);
                                            currentScreen = 12;
                                            menu.game.scrollPanel.selectedIndex = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                        // Of the screens routed here, only 13 passes this test. There -4 moves the
                        // selection back and -3 moves it forward, wrapping at both ends; with 4
                        // items, index 0 and -4 give index 3.
                        if (currentScreen != 5 && currentScreen != 14 && currentScreen != 16 && currentScreen != 0 && currentScreen != 1 && currentScreen != 2
                                && currentScreen != 3) {
                            if (currentScreen == 11) {
                                if (menu.selectedIndex == menu.itemTotal - 1) {
                                    menu.selectedIndex = 0;
                                } else {
                                    menu.selectedIndex++;
                                }
                            } else if (menu.selectedIndex == 0) {
                                menu.selectedIndex = menu.itemTotal - 1;
                            } else {
                                menu.selectedIndex--;
                            }
                            menu.updateScroll();
                        }
                        break;
                    case -3:
                        if (currentScreen != 5 && currentScreen != 14 && currentScreen != 16 && currentScreen != 0 && currentScreen != 1 && currentScreen != 2
                                && currentScreen != 3) {
                            if (currentScreen == 11) {
                                if (menu.selectedIndex == 0) {
                                    menu.selectedIndex = menu.itemTotal - 1;
                                } else {
                                    menu.selectedIndex--;
                                }
                            } else if (menu.selectedIndex == menu.itemTotal - 1) {
                                menu.selectedIndex = 0;
                            } else {
                                menu.selectedIndex++;
                            }
                            menu.updateScroll();
                        }
                        break;
                    case -2:
                        // On screens 3, 5 and 13, -2 moves forward and -1 moves back, both with
                        // wrap-around. updateScroll then lets the menu recompute its scroll for
                        // the new index.
                        if (currentScreen != 11 && currentScreen != 0 && currentScreen != 1 && currentScreen != 2) {
                            if (menu.selectedIndex == menu.itemTotal - 1) {
                                menu.selectedIndex = 0;
                            } else {
                                menu.selectedIndex++;
                            }
                            menu.updateScroll();
                        }
                        break;
                    case -1:
                        if (currentScreen != 11 && currentScreen != 0 && currentScreen != 1 && currentScreen != 2) {
                            if (menu.selectedIndex == 0) {
                                menu.selectedIndex = menu.itemTotal - 1;
                            } else {
                                menu.selectedIndex--;
                            }
                            menu.updateScroll();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 11:
                // The game screen uses break instead of return, with the same effect since nothing
                // follows the switch.
                gameBoard.handleKey(keyCode);
                break;
            case 12:
                scrollPanel.handleKey(keyCode);
                return;
            case 16:
                roomGrid.handleKey(keyCode);
                return;
            default:
                break;
        }
    }

    /**
     * Updates the game screen
     */
    public final void paint(Graphics g) {

        // Draws only the current screen. Screen 11 also advances the board rules here, so game
        // speed follows the repaint rate that run sets.
        switch (currentScreen) {
            case 0:
            case 2:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, splash.game.getWidth(), splash.game.getHeight());
                // The splash shows the logo while frameCount is 0 to 39. At exactly 40 it draws
                // the sound dialog and switches to screen 1; the break skips the counter
                // increment, so the count stays at 40 until other code changes it. Later frames
                // show the splash image, and after frame 80 a prompt blinks.
                if (splash.frameCount < 40) {
                    g.drawImage(splash.logoImage, (splash.game.screenWidth - splash.logoImage.getWidth()) / 2,
                            (splash.game.screenHeight - splash.logoImage.getHeight()) / 2, 0);
                } else {
                    if (splash.frameCount == 40) {
                        splash.game.drawSoundDialog(g);
                        setScreenState(1);
                        break;
                    }
                    g.drawImage(splash.splashImage, (splash.game.screenWidth - splash.splashImage.getWidth()) / 2,
                            (splash.game.screenHeight - splash.splashImage.getHeight()) / 2, 0);
                    if (splash.frameCount > 80) {
                        // blinking continue prompt
                        if (splash.game.touchControls) {
                            // blinkCounter 0 to 5 draws the prompt, 6 to 11 leaves it hidden, and
                            // 12 resets it. That is a 13-frame cycle, about one second at the 76
                            // ms frame interval. The black bar is measured from text with trailing
                            // spaces, so it is wider than the printed words.
                            if (splash.blinkCounter < 6) {
                                g.setColor(0, 0, 0);
                                g.fillRect((splash.game.screenWidth - BitmapFont.stringWidth("Tap Screen to Continue   ", splash.game.fontSize)) / 2,
                                        splash.game.screenHeight - 2 * splash.game.fontSize, BitmapFont.stringWidth("Tap Screen to Continue   ", splash.game.fontSize),
                                        splash.game.fontSize);
                                BitmapFont.drawString(g, "Tap Screen to Continue",
                                        (splash.game.screenWidth - BitmapFont.stringWidth("Tap Screen to Continue   ", splash.game.fontSize)) / 2,
                                        splash.game.screenHeight - 2 * splash.game.fontSize, 0, splash.game.fontSize, BitmapFont.whiteColor);
                                splash.blinkCounter++;
                            } else if (splash.blinkCounter < 12) {
                                splash.blinkCounter++;
                            } else {
                                splash.blinkCounter = 0;
                            }
                        } else if (splash.blinkCounter < 6) {
                            g.setColor(0, 0, 0);
                            g.fillRect((splash.game.screenWidth - BitmapFont.stringWidth(" Press to Continue   ", splash.game.fontSize)) / 2,
                                    splash.game.screenHeight - 2 * splash.game.fontSize, BitmapFont.stringWidth("Press to Continue. ", splash.game.fontSize), splash.game.fontSize);
                            BitmapFont.drawString(g, " Press to Continue.",
                                    (splash.game.screenWidth - BitmapFont.stringWidth("Press to Continue.   ", splash.game.fontSize)) / 2,
                                    splash.game.screenHeight - 2 * splash.game.fontSize, 0, splash.game.fontSize, BitmapFont.whiteColor);
                            splash.blinkCounter++;
                        } else if (splash.blinkCounter < 12) {
                            splash.blinkCounter++;
                        } else {
                            splash.blinkCounter = 0;
                        }
                    }
                }
                splash.frameCount++;
                break;
            case 1:
                drawSoundDialog(g);
                break;
            case 3:
            case 5:
            case 13:
            case 14:
                // Reaching a menu drops the splash object and its images so the garbage collector
                // can reclaim them.
                if (selectMenu != null) {
                    selectMenu.paint(g);
                }
                if (splash != null) {
                    splash.logoImage = null;
                    splash.splashImage = null;
                    splash = null;
                }
                // On touch devices screen 3 shows no soft keys and the other menu screens show
                // only Back; keypad devices get Select and Back.
                if (hasTouch() && 3 != currentScreen) {

                    drawSoftKeys(g, null, "Back");
                } else {
                    if (!hasTouch()) {

                        drawSoftKeys(g, "Select", "Back");
                    }
                }
                break;
            case 6:
                drawBackground(g);
                BitmapFont.drawString(g, "Do You Want To Exit?", (screenWidth - BitmapFont.stringWidth("Do You Want To Exit?", fontSize)) / 2, (screenHeight - fontSize) / 2, 0, fontSize, BitmapFont.redColor);
                drawSoftKeys(g, "Select", "Back");
                break;
            case 7:
                drawBackground(g);

                // The title image is drawn centred against the top edge, above the scrolling text.
                g.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, 0, 0);
                textPage.paint(g);
                drawSoftKeys(g, null, "Back");
                break;
            case 10:
                drawBackground(g);

                g.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, 0, 0);
                textPage.paint(g);
                drawSoftKeys(g, null, "Back");
                break;
            case 11:

                gameBoard.hudMargin = 3;
                // selectedIndex 0 to 3 picks a backdrop aligned to the bottom-left corner; any
                // other value draws no backdrop.
                switch (gameBoard.game.selectedIndex) {
                    case 0:

                        g.drawImage(gameBoard.backdrop0, 0, gameBoard.game.screenHeight - gameBoard.backdrop0.getHeight(), 0);
                        break;
                    case 1:

                        g.drawImage(gameBoard.backdrop1, 0, gameBoard.game.screenHeight - gameBoard.backdrop1.getHeight(), 0);


                        break;
                    case 2:

                        g.drawImage(gameBoard.backdrop2, 0, gameBoard.game.screenHeight - gameBoard.backdrop2.getHeight(), 0);
                        break;
                    case 3:

                        g.drawImage(gameBoard.backdrop3, 0, gameBoard.game.screenHeight - gameBoard.backdrop3.getHeight(), 0);
                        break;
                    default:
                        break;
                }

                // row and col are board fields used as loop counters. cells[row][col] is drawn at
                // x = row * 16 + offsetx and y = col * 16 + offsety, so the first index runs
                // horizontally; row 2, col 3 with offsets 24 and 40 lands at (56, 88).
                gameBoard.row = 0;
                while (gameBoard.row < 5) {
                    gameBoard.col = 0;
                    while (gameBoard.col < 5) {

                        // Runs once per cell visit. While the cursor cell (tx, ty) is inside the
                        // board and empty, ty steps down by one, so within one frame the cursor
                        // can fall past up to 25 empty cells until it rests on a filled cell or
                        // leaves the board.
                        if (gameBoard.ty < 0) {
                            gameBoard.ty = 0;
                        }
                        if (Math.abs(gameBoard.tx) >= 5 || Math.abs(gameBoard.ty) >= 5 || gameBoard.cells[Math.abs(gameBoard.tx)][Math.abs(gameBoard.ty)] != 0) {
                        } else {
                            gameBoard.ty++;
                        }
                        // Values 1 to 6 are drawn as frame value - 1 of the 16 px tile sheet; 0
                        // and any other value draw nothing.
                        switch (gameBoard.cells[gameBoard.row][gameBoard.col]) {

                            case 1:
                                gameBoard.game.drawFrame(g, gameBoard.tileSheet, 16, 16, (gameBoard.row << 4) + gameBoard.offsetx, (gameBoard.col << 4) + gameBoard.offsety, gameBoard.cells[gameBoard.row][gameBoard.col] - 1, 0);
                                break;
                            case 2:
                                gameBoard.game.drawFrame(g, gameBoard.tileSheet, 16, 16, (gameBoard.row << 4) + gameBoard.offsetx, (gameBoard.col << 4) + gameBoard.offsety, gameBoard.cells[gameBoard.row][gameBoard.col] - 1, 0);
                                break;
                            case 3:
                                gameBoard.game.drawFrame(g, gameBoard.tileSheet, 16, 16, (gameBoard.row << 4) + gameBoard.offsetx, (gameBoard.col << 4) + gameBoard.offsety, gameBoard.cells[gameBoard.row][gameBoard.col] - 1, 0);
                                break;
                            case 4:


                                gameBoard.game.drawFrame(g, gameBoard.tileSheet, 16, 16, (gameBoard.row << 4) + gameBoard.offsetx, (gameBoard.col << 4) + gameBoard.offsety, gameBoard.cells[gameBoard.row][gameBoard.col] - 1, 0);

                                break;
                            case 5:

                                gameBoard.game.drawFrame(g, gameBoard.tileSheet, 16, 16, (gameBoard.row << 4) + gameBoard.offsetx, (gameBoard.col << 4) + gameBoard.offsety, gameBoard.cells[gameBoard.row][gameBoard.col] - 1, 0);
                                break;
                            case 6:


                                gameBoard.game.drawFrame(g, gameBoard.tileSheet, 16, 16, (gameBoard.row << 4) + gameBoard.offsetx, (gameBoard.col << 4) + gameBoard.offsety, gameBoard.cells[gameBoard.row][gameBoard.col] - 1, 0);

                                break;
                            default:
                                break;
                        }

                        // The outline appears only while cursorActive is set, which any pending
                        // run clears. The touch branch draws no outline.
                        if (gameBoard.cursorActive) {
                            if (gameBoard.game.hasTouch()) {
                                if ((gameBoard.ty < 5 && gameBoard.tx >= 0 && gameBoard.tx < 5 && gameBoard.cells[gameBoard.tx][gameBoard.ty] != 0)) {
                                }
                            } else {
                                // On keypad devices the cursor is outlined in black for set 4 and
                                // in red for the other sets.
                                switch (gameBoard.game.selectedIndex) {
                                    case 4:
                                        g.setColor(0, 0, 0);
                                        break;
                                    default:
                                        g.setColor(245, 12, 12);
                                        break;
                                }
                                // blinkCount advances once per cell visit (25 times a frame) and
                                // wraps after 111. A picked cell's outline therefore shows only
                                // when the count returns to 0, about every 4.5 frames.
                                gameBoard.blinkCount++;
                                if (gameBoard.blinkCount > 111) {
                                    gameBoard.blinkCount = 0;
                                }

                                if (gameBoard.picked) {
                                    if (gameBoard.blinkCount == 0) {
                                        g.drawRect((gameBoard.tx << 4) - 1 + gameBoard.offsetx, (gameBoard.ty << 4) + gameBoard.offsety - 1, 16 + 1, 16 + 1);
                                        g.drawRect((gameBoard.tx << 4) + gameBoard.offsetx - 1, (gameBoard.ty << 4) + gameBoard.offsety - 1, 16 + 1, 16 + 1);
                                    }
                                } else {
                                    // An unpicked cursor is outlined twice with a 1 px horizontal
                                    // offset, which thickens its left and right edges.
                                    g.drawRect((gameBoard.tx << 4) - 1 + gameBoard.offsetx, (gameBoard.ty << 4) + gameBoard.offsety, 16, 16);

                                    g.drawRect((gameBoard.tx << 4) + gameBoard.offsetx, (gameBoard.ty << 4) + gameBoard.offsety, 16, 16);

                                }
                            }
                        }

                        // clear vertical and horizontal runs of equal tiles
                        if (gameBoard.cells[gameBoard.row][gameBoard.col] != 0) {

                            // A run is checked only from the cell where it starts. Along the first
                            // index, row + 4 < 5 means row 0 with five equal cells; otherwise the
                            // checks look for four equal cells from a row of at most 1, or three
                            // from a row of at most 2. A run must be found on more than three
                            // checks before its cells are emptied and marked 7 for the explosion
                            // pass, and cursorActive stays cleared meanwhile. The counters are per
                            // run length and shared by every run of that length.
                            if (gameBoard.row < 4 && gameBoard.cells[gameBoard.row][gameBoard.col] == gameBoard.cells[gameBoard.row + 1][gameBoard.col]) {
                                if (gameBoard.row + 4 < 5 && gameBoard.cells[gameBoard.row + 1][gameBoard.col] == gameBoard.cells[gameBoard.row + 2][gameBoard.col] && gameBoard.cells[gameBoard.row + 2][gameBoard.col] == gameBoard.cells[gameBoard.row + 3][gameBoard.col] && gameBoard.cells[gameBoard.row + 3][gameBoard.col] == gameBoard.cells[gameBoard.row + 4][gameBoard.col]) {
                                    if (gameBoard.row + 4 < 5 && gameBoard.cells[gameBoard.row + 2][gameBoard.col] == gameBoard.cells[gameBoard.row + 3][gameBoard.col] && gameBoard.cells[gameBoard.row + 3][gameBoard.col] == gameBoard.cells[gameBoard.row + 4][gameBoard.col]) {
                                        gameBoard.cursorActive = false;
                                        gameBoard.xRun5Frames++;
                                        if (gameBoard.xRun5Frames > 3) {
                                            gameBoard.xRun5Frames = 0;
                                            gameBoard.xRun4Frames = 0;
                                            gameBoard.xRun3Frames = 0;
                                            gameBoard.cells[gameBoard.row][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row + 1][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row + 1][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row + 2][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row + 2][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row + 3][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row + 3][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row + 4][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row + 4][gameBoard.col] = 7;
                                        }
                                    }
                                } else if (gameBoard.row + 1 < 5 && gameBoard.cells[gameBoard.row][gameBoard.col] == gameBoard.cells[gameBoard.row + 1][gameBoard.col]) {
                                    if (gameBoard.row + 3 < 5 && gameBoard.cells[gameBoard.row + 1][gameBoard.col] == gameBoard.cells[gameBoard.row + 2][gameBoard.col] && gameBoard.cells[gameBoard.row + 2][gameBoard.col] == gameBoard.cells[gameBoard.row + 3][gameBoard.col]) {
                                        gameBoard.cursorActive = false;
                                        gameBoard.xRun4Frames++;
                                        if (gameBoard.xRun4Frames > 3) {
                                            gameBoard.xRun5Frames = 0;
                                            gameBoard.xRun4Frames = 0;
                                            gameBoard.xRun3Frames = 0;
                                            gameBoard.cells[gameBoard.row][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row + 1][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row + 1][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row + 2][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row + 2][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row + 3][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row + 3][gameBoard.col] = 7;
                                        }
                                    } else if (gameBoard.row + 1 < 5 && gameBoard.cells[gameBoard.row][gameBoard.col] == gameBoard.cells[gameBoard.row + 1][gameBoard.col]) {
                                        if (gameBoard.row + 2 < 5 && gameBoard.cells[gameBoard.row + 1][gameBoard.col] == gameBoard.cells[gameBoard.row + 2][gameBoard.col]) {

                                            gameBoard.cursorActive = false;
                                            gameBoard.xRun3Frames++;
                                            if (gameBoard.xRun3Frames > 3) {
                                                gameBoard.xRun5Frames = 0;
                                                gameBoard.xRun4Frames = 0;
                                                gameBoard.xRun3Frames = 0;
                                                gameBoard.cells[gameBoard.row][gameBoard.col] = 0;
                                                gameBoard.effects[gameBoard.row][gameBoard.col] = 7;
                                                gameBoard.cells[gameBoard.row + 1][gameBoard.col] = 0;
                                                gameBoard.effects[gameBoard.row + 1][gameBoard.col] = 7;
                                                gameBoard.cells[gameBoard.row + 2][gameBoard.col] = 0;
                                                gameBoard.effects[gameBoard.row + 2][gameBoard.col] = 7;
                                            }
                                        }
                                    }
                                }

                            }
                            // Along the second index only runs of four (col at most 1) and three
                            // (col at most 2) are recognised, and both count in yRunFrames. On the
                            // fourth match, the cells from col to col + 3 or col + 2 are emptied
                            // and marked 7.
                            if (gameBoard.col + 1 < 5 && gameBoard.col < 4 && gameBoard.cells[gameBoard.row][gameBoard.col] == gameBoard.cells[gameBoard.row][gameBoard.col + 1]) {
                                if (gameBoard.col + 3 < 5 && gameBoard.cells[gameBoard.row][gameBoard.col + 1] == gameBoard.cells[gameBoard.row][gameBoard.col + 2] && gameBoard.cells[gameBoard.row][gameBoard.col + 2] == gameBoard.cells[gameBoard.row][gameBoard.col + 3]) {
                                    gameBoard.yRunFrames++;
                                    gameBoard.cursorActive = false;
                                    if (gameBoard.yRunFrames > 3) {

                                        gameBoard.yRunFrames = 0;
                                        gameBoard.cells[gameBoard.row][gameBoard.col] = 0;
                                        gameBoard.effects[gameBoard.row][gameBoard.col] = 7;
                                        gameBoard.cells[gameBoard.row][gameBoard.col + 1] = 0;
                                        gameBoard.effects[gameBoard.row][gameBoard.col + 1] = 7;
                                        gameBoard.cells[gameBoard.row][gameBoard.col + 2] = 0;
                                        gameBoard.effects[gameBoard.row][gameBoard.col + 2] = 7;
                                        gameBoard.cells[gameBoard.row][gameBoard.col + 3] = 0;
                                        gameBoard.effects[gameBoard.row][gameBoard.col + 3] = 7;
                                    }
                                } else if (gameBoard.col + 1 < 5 && gameBoard.cells[gameBoard.row][gameBoard.col] == gameBoard.cells[gameBoard.row][gameBoard.col + 1]) {
                                    if (gameBoard.col + 2 < 5 && gameBoard.cells[gameBoard.row][gameBoard.col + 1] == gameBoard.cells[gameBoard.row][gameBoard.col + 2]) {
                                        gameBoard.yRunFrames++;
                                        gameBoard.cursorActive = false;
                                        if (gameBoard.yRunFrames > 3) {

                                            gameBoard.yRunFrames = 0;
                                            gameBoard.cells[gameBoard.row][gameBoard.col] = 0;
                                            gameBoard.effects[gameBoard.row][gameBoard.col] = 7;
                                            gameBoard.cells[gameBoard.row][gameBoard.col + 1] = 0;
                                            gameBoard.effects[gameBoard.row][gameBoard.col + 1] = 7;
                                            gameBoard.cells[gameBoard.row][gameBoard.col + 2] = 0;
                                            gameBoard.effects[gameBoard.row][gameBoard.col + 2] = 7;

                                        }
                                    }
                                }
                            }

                        }

                        gameBoard.col++;
                    }
                    gameBoard.row++;
                }
                // explosion animation of cleared tiles
                gameBoard.row = 0;
                // Each cell marked 7 draws one frame of a five-frame explosion strip. `col + 1 <<
                // 4` parses as (col + 1) * 16, because + binds tighter than <<; with boardShiftY
                // 0, a cell at col 2 draws at y 48 + 32 = 80. effectFrame is shared, so with
                // several marked cells it advances once per cell per frame. Past 4 it resets and
                // clears the mark of the cell being visited.
                while (gameBoard.row < 5) {
                    gameBoard.col = 0;
                    while (gameBoard.col < 5) {

                        gameBoard.effectY = 32 + gameBoard.game.boardShiftY;
                        if (gameBoard.effects[gameBoard.row][gameBoard.col] == 7) {

                            gameBoard.effectFrame++;
                            if (gameBoard.effectFrame > 4) {
                                gameBoard.effects[gameBoard.row][gameBoard.col] = 0;
                                gameBoard.effectFrame = 0;
                                if (gameBoard.won) {
                                    // effectsDone gates the win panel, so the panel waits until an
                                    // explosion frame sequence completes after the win.
                                    gameBoard.effectsDone = true;
                                }
                            }
                            gameBoard.game.drawFrame(g, gameBoard.explodeSheet, gameBoard.explodeSheet.getWidth() / 5, gameBoard.explodeSheet.getHeight(), (gameBoard.row << 4) + gameBoard.offsetx, (gameBoard.col + 1 << 4) + gameBoard.effectY, gameBoard.effectFrame, 0);
                        }

                        gameBoard.col++;
                    }
                    gameBoard.row++;
                }

                // the level is won once the whole board stays empty
                gameBoard.row = 0;
                // emptyCount is not reset between frames; it counts consecutive empty cells across
                // scans. It must exceed 25, so a fully empty board has to be seen for one whole
                // frame plus the first cell of the next. Any filled cell restarts the count, and a
                // lost level cannot become a win here.
                while (gameBoard.row < 5) {
                    gameBoard.col = 0;
                    while (gameBoard.col < 5) {
                        if (gameBoard.cells[gameBoard.row][gameBoard.col] <= 0) {
                            gameBoard.emptyCount++;
                            if (gameBoard.emptyCount > 25) {
                                gameBoard.emptyCount = 0;
                                if (!gameBoard.lost) {
                                    gameBoard.won = true;
                                }
                            }
                        } else {
                            gameBoard.emptyCount = 0;
                        }

                        gameBoard.col++;
                    }
                    gameBoard.row++;
                }



                // The board update runs after this frame's clearing, explosions and win check.
                gameBoard.update();


                // Two HUD plates sit side by side. The second starts at twice hudMargin plus the
                // plate width; with a 3 px margin and a 60 px plate it is at x 66.
                g.drawImage(gameBoard.hudImage, gameBoard.hudMargin, 0, 0);
                g.drawImage(gameBoard.hudImage, (gameBoard.hudMargin << 1) + gameBoard.hudImage.getWidth(), 0, 0);

                BitmapFont.drawString(g, "LEVEL:", 9, 3, 0, gameBoard.game.fontSize, BitmapFont.redColor);

                BitmapFont.drawString(g, "" + (gameBoard.game.levelNumber + 1), 11 + BitmapFont.stringWidth("LEVEL:", gameBoard.game.fontSize), 3, 0, gameBoard.game.fontSize, BitmapFont.redColor);

                BitmapFont.drawString(g, "TURNS: " + gameBoard.turns + "/" + gameBoard.maxTurns, 10 + gameBoard.hudImage.getWidth(), 3, 0, gameBoard.game.fontSize, BitmapFont.redColor);


                // maxTurns turns are allowed; only a count above it loses, and a won level stays
                // won.
                if (gameBoard.turns > gameBoard.maxTurns) {

                    if (!gameBoard.won) {
                        gameBoard.lost = true;
                    }
                }

                // The loss panel layout is set again every frame. endSoundPlayed makes the tune
                // change happen once. stopMusic comes first because playMusic does nothing while a
                // tune is marked started.
                if (gameBoard.lost) {
                    gameBoard.winheight = -16;
                    gameBoard.failButtonX = 9;
                    gameBoard.failButtonY = 90 + gameBoard.game.boardShiftY / 2;
                    gameBoard.failLabelX = 5;
                    gameBoard.failLabelY = 1;

                    if (!gameBoard.endSoundPlayed) {
                        gameBoard.endSoundPlayed = true;
                        gameBoard.game.stopMusic();
                        gameBoard.game.playMusic(21);
                    }

                    g.drawImage(gameBoard.panelImage, (gameBoard.game.screenWidth - gameBoard.panelImage.getWidth()) / 2, (gameBoard.game.screenHeight - gameBoard.panelImage.getHeight()) / 2, 0);
                    g.drawImage(gameBoard.failBanner, (gameBoard.game.screenWidth - gameBoard.failBanner.getWidth()) / 2, (gameBoard.game.screenHeight - gameBoard.failBanner.getHeight()) / 2 + gameBoard.winheight, 0);

                    g.drawImage(gameBoard.game.selectMenu.tryImage, gameBoard.failButtonX, gameBoard.failButtonY, 0);
                    BitmapFont.drawString(g, "Retry", gameBoard.failButtonX + gameBoard.failLabelX, gameBoard.failButtonY + gameBoard.failLabelY, 0, gameBoard.game.fontSize, BitmapFont.whiteColor);
                    g.drawImage(gameBoard.game.selectMenu.tryImage, gameBoard.failButtonX + 70, gameBoard.failButtonY, 0);
                    BitmapFont.drawString(g, "Menu", gameBoard.failButtonX + 70 + gameBoard.failLabelX, gameBoard.failButtonY + gameBoard.failLabelY, 0, gameBoard.game.fontSize, BitmapFont.whiteColor);
                    // failSelected 0 highlights Retry and 1 highlights Menu; any other value shows
                    // no highlight.
                    switch (gameBoard.failSelected) {
                        case 0:
                            g.drawImage(gameBoard.highlightImage, gameBoard.failButtonX, gameBoard.failButtonY, 0);
                            break;
                        case 1:
                            g.drawImage(gameBoard.highlightImage, gameBoard.failButtonX + 70, gameBoard.failButtonY, 0);
                            break;
                        default:
                            break;
                    }
                }

                if (gameBoard.won && gameBoard.effectsDone) {


                    gameBoard.badgeX = 31;
                    // Win panel positions are set every frame. The three buttons sit 35 px apart
                    // from winButtonX, with labels offset by winLabelX and winLabelY. For example,
                    // a 160 px screen with a 100 px panel and no shift gives winButtonY 81.
                    gameBoard.badgeY = 64 + gameBoard.game.boardShiftY / 2;

                    gameBoard.winheight = 11;

                    gameBoard.winButtonX = 9;
                    gameBoard.winButtonY = gameBoard.game.screenHeight - gameBoard.panelImage.getHeight() + 21 - gameBoard.game.boardShiftY / 2;
                    gameBoard.winLabelX = 5;
                    gameBoard.winLabelY = 1;
                    if (!gameBoard.endSoundPlayed) {
                        gameBoard.endSoundPlayed = true;
                        gameBoard.game.stopMusic();
                        gameBoard.game.playMusic(18);
                    }

                    g.drawImage(gameBoard.panelImage, (gameBoard.game.screenWidth - gameBoard.panelImage.getWidth()) / 2, (gameBoard.game.screenHeight - gameBoard.panelImage.getHeight()) / 2, 0);
                    g.drawImage(gameBoard.starOnImage, gameBoard.badgeX, gameBoard.badgeY, 0);
                    g.drawImage(gameBoard.starOnImage, gameBoard.badgeX + gameBoard.starOnImage.getWidth(), gameBoard.badgeY, 0);
                    g.drawImage(gameBoard.starOnImage, gameBoard.badgeX + (gameBoard.starOnImage.getWidth() << 1), gameBoard.badgeY, 0);
                    g.drawImage(gameBoard.game.selectMenu.tryImage, gameBoard.winButtonX, gameBoard.winButtonY, 0);
                    BitmapFont.drawString(g, "Retry", gameBoard.winButtonX + gameBoard.winLabelX, gameBoard.winButtonY + gameBoard.winLabelY, 0, gameBoard.game.fontSize, BitmapFont.whiteColor);
                    g.drawImage(gameBoard.game.selectMenu.tryImage, gameBoard.winButtonX + 35, gameBoard.winButtonY, 0);
                    BitmapFont.drawString(g, "Next", gameBoard.winButtonX + 35 + gameBoard.winLabelX, gameBoard.winButtonY + gameBoard.winLabelY, 0, gameBoard.game.fontSize, BitmapFont.whiteColor);
                    g.drawImage(gameBoard.game.selectMenu.tryImage, gameBoard.winButtonX + 70, gameBoard.winButtonY, 0);
                    BitmapFont.drawString(g, "Menu", gameBoard.winButtonX + 70 + gameBoard.winLabelX, gameBoard.winButtonY + gameBoard.winLabelY, 0, gameBoard.game.fontSize, BitmapFont.whiteColor);


                    // On touch devices the highlight shows only while touchPending is set, which
                    // every release does; keypad devices always show the selected button.
                    if (gameBoard.game.hasTouch()) {
                        if (gameBoard.touchPending) {
                            switch (gameBoard.selectedButton) {
                                case 0:
                                    g.drawImage(gameBoard.highlightImage, gameBoard.winButtonX, gameBoard.winButtonY, 0);
                                    break;
                                case 1:
                                    g.drawImage(gameBoard.highlightImage, gameBoard.winButtonX + 35, gameBoard.winButtonY, 0);
                                    break;
                                case 2:
                                    g.drawImage(gameBoard.highlightImage, gameBoard.winButtonX + 70, gameBoard.winButtonY, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        switch (gameBoard.selectedButton) {
                            case 0:
                                g.drawImage(gameBoard.highlightImage, gameBoard.winButtonX, gameBoard.winButtonY, 0);
                                break;
                            case 1:
                                g.drawImage(gameBoard.highlightImage, gameBoard.winButtonX + 35, gameBoard.winButtonY, 0);
                                break;
                            case 2:
                                g.drawImage(gameBoard.highlightImage, gameBoard.winButtonX + 70, gameBoard.winButtonY, 0);
                                break;
                            default:
                                break;
                        }
                    }
                    // star rating by the number of turns used
                    if (gameBoard.turns == gameBoard.maxTurns) {
                        // The chain starts from three lit badges. If turns equal maxTurns, all
                        // three are replaced with the off image and star3Image is drawn. maxTurns
                        // - 1 replaces the first two and draws star2Image; maxTurns - 2 replaces
                        // the first and draws star1Image. Fewer turns leave all three lit and draw
                        // no banner.
                        g.drawImage(gameBoard.star3Image, (gameBoard.game.screenWidth - gameBoard.star3Image.getWidth()) / 2, (gameBoard.game.screenHeight - gameBoard.panelImage.getHeight()) / 2 + gameBoard.winheight, 0);
                        g.drawImage(gameBoard.starOffImage, gameBoard.badgeX, gameBoard.badgeY, 0);
                        g.drawImage(gameBoard.starOffImage, gameBoard.badgeX + gameBoard.starOnImage.getWidth(), gameBoard.badgeY, 0);
                        g.drawImage(gameBoard.starOffImage, gameBoard.badgeX + (gameBoard.starOnImage.getWidth() << 1), gameBoard.badgeY, 0);
                    } else if (gameBoard.turns == gameBoard.maxTurns - 1) {
                        g.drawImage(gameBoard.star2Image, (gameBoard.game.screenWidth - gameBoard.star2Image.getWidth()) / 2, (gameBoard.game.screenHeight - gameBoard.panelImage.getHeight()) / 2 + gameBoard.winheight, 0);
                        g.drawImage(gameBoard.starOffImage, gameBoard.badgeX, gameBoard.badgeY, 0);
                        g.drawImage(gameBoard.starOffImage, gameBoard.badgeX + gameBoard.starOnImage.getWidth(), gameBoard.badgeY, 0);

                    } else if (gameBoard.turns == gameBoard.maxTurns - 2) {
                        g.drawImage(gameBoard.star1Image, (gameBoard.game.screenWidth - gameBoard.star1Image.getWidth()) / 2, (gameBoard.game.screenHeight - gameBoard.panelImage.getHeight()) / 2 + gameBoard.winheight, 0);
                        g.drawImage(gameBoard.starOffImage, gameBoard.badgeX, gameBoard.badgeY, 0);
                    }
                    // Runs once per win. starsEarned and winCount each rise by one, and the set's
                    // stored total is raised to starsEarned unless it is already higher. When set
                    // 0, 1 or 2 reaches exactly 30, the next set is unlocked; a stored 29 with
                    // starsEarned rising to 30 in set 0 unlocks set 1.
                    if (!gameBoard.resultRecorded) {
                        gameBoard.resultRecorded = true;
                        gameBoard.starsEarned++;
                        gameBoard.winCount++;
                        if (gameBoard.game.progress.stars[gameBoard.game.selectedIndex] <= gameBoard.starsEarned) {
                            gameBoard.game.progress.stars[gameBoard.game.selectedIndex] = gameBoard.starsEarned;
                        }

                        // unlock the next set after 30 levels
                        switch (gameBoard.game.selectedIndex) {
                            case 0:
                                if (gameBoard.game.progress.stars[gameBoard.game.selectedIndex] == 30) {
                                    gameBoard.game.progress.unlocked[gameBoard.game.selectedIndex + 1] = true;
                                }
                                break;
                            case 1:
                                if (gameBoard.game.progress.stars[gameBoard.game.selectedIndex] == 30) {
                                    gameBoard.game.progress.unlocked[gameBoard.game.selectedIndex + 1] = true;
                                }
                                break;
                            case 2:
                                if (gameBoard.game.progress.stars[gameBoard.game.selectedIndex] == 30) {
                                    gameBoard.game.progress.unlocked[gameBoard.game.selectedIndex + 1] = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // During play the left key shows Reset; once the level is won or lost, only Back
                // is drawn.
                if (!gameBoard.won && !gameBoard.lost) {
                    drawSoftKeys(g, "Reset", "Back");
                } else {
                    drawSoftKeys(g, null, "Back");
                }
                break;
            case 12:
                drawBackground(g);
                // layoutGrid runs before drawing on every paint, so page and selection changes
                // made by input show on the next frame.
                scrollPanel.layoutGrid();
                scrollPanel.paint(g);
                if (scrollPanel.game.hasTouch()) {
                    scrollPanel.game.drawSoftKeys(g, null, "Back");
                } else {
                    scrollPanel.game.drawSoftKeys(g, "Select", "Back");
                }
                if (hasTouch()) {
                    drawSoftKeys(g, null, "Back");
                } else {
                    drawSoftKeys(g, "Select", "Back");
                }
                break;

            case 16:
                if (roomGrid != null) {
                    drawBackground(g);
                    g.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, 0, 0);
                    // redrawState 200 sets the colour to black before the grid paints. Exceptions
                    // from the grid's paint are printed, and the rest of the frame is still drawn.
                    if (roomGrid.redrawState == 200) {
                        g.setColor(0);
                    }
                    try {
                        roomGrid.paint(g);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (splash != null) {
                    splash.logoImage = null;
                    splash.splashImage = null;
                    splash = null;
                }
                if (hasTouch() && 3 != currentScreen) {

                    drawSoftKeys(g, null, "Back");
                } else {
                    if (!hasTouch()) {

                        drawSoftKeys(g, "Select", "Back");
                    }
                }
                break;
            default:
                break;
        }


        // Music starts after drawing, using the screen number as the tune code. Screens 0 and 1
        // stay silent, and nothing happens while a tune is marked started.
        if (isSoundON && !isMusicStarted) switch (currentScreen) {
            case 0:
            case 1:
                break;
            default:
                playMusic(currentScreen);
                break;
        }

    }

    /**
     * Forms the game loop without a separate thread. callSerially queues this run again after
     * pending paint requests, so the loop repeats on the UI thread. Each pass repaints only when
     * not paused and when more than frameDelay ms have passed, and on screen 16 the grid's page
     * update runs once per repainted frame.
     */
    public final void run() {
        display.callSerially(this);
        if (!isPaused) {
            ticks = System.currentTimeMillis();
            if (ticks - lastTicks > frameDelay) {
                lastTicks = ticks;

                if (currentScreen == 16) {
                    roomGrid.updatePage();
                }

                repaint();
            }
        }
    }

    /**
     * Unpausing lets run repaint again. Music returns on a later paint, because hideNotify's
     * stopMusic left isMusicStarted false.
     */
    public final void showNotify() {
        if (isPaused) {
            isPaused = false;
        }
    }

    /**
     * Pauses repaints and stops music whenever the canvas is hidden.
     */
    public final void hideNotify() {
        isPaused = true;
        stopMusic();
    }

    /**
     * The Back command, added only on touch devices, acts like a released -7 key.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            keyReleased(-7);
        }
    }

    /**
     * Keeps the previous screen so handlers can return to it. Direct assignments to currentScreen
     * elsewhere bypass this step.
     */
    public static void setScreenState(int state) {
        previousScreen = currentScreen;
        currentScreen = state;
    }
}
