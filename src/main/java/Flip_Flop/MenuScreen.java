/*
 * Builds and draws the game's list menus. paint refills the item array for the current screen
 * state (3, 5, 14 or 16) and sets how many items are visible. updateScroll then picks the window
 * of items to show from selectedIndex. paintItems computes the layout from the screen width, the
 * bar image width and game.extraHeight, and draws the background, item plates, labels, the
 * selection bar and the room lock icons. The constructor needs game.progress to exist already.
 * selectedIndex, firstItem and endItem carry over between paints, so the window moves relative to
 * where it last was.
 */
package Flip_Flop;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen handling for all menu types in the game
 */
public final class MenuScreen {
    // Constants for menu drawing
    static final int START_Y_STARTEDGE = 50;
    static final int START_Y_LOGO = 31;
    static final int START_Y_HELP = 10;
    static final int START_Y_PASS = 10;
    /**
     * Base row pitch for the main menu and the rooms list; paintItems adds extraHeight/12 to it,
     * so taller screens spread the rows apart.
     */
    static final int ITEM_SPACING = 24;
    static final int HELP_SPACING = 28;
    static final int MENU_INDENT = 21;
    
    // Game reference
    GameCanvas game;
    
    // Images for menu items
    private Image unselectedImage;  // Image for unselected menu item
    /**
     * Besides marking the selected row, this image's width is what centres every item column
     * horizontally.
     */
    private Image barImage;         // Image for selected menu item bar
    Image backImage;                // Background image
    private Image lockImage;        // Lock icon for locked items
    Image tryImage;                 // Try icon
    
    // Menu data
    private String[] items = new String[50]; // Menu items text
    private int itemCount;                   // Count of items in current menu
    int firstItem;                          // Index of first visible item
    /**
     * Exclusive bound: paintItems draws indices firstItem through endItem - 1.
     */
    private int endItem;                     // Index of last visible item + 1
    private int itemX;                       // X position of menu items
    private int textX;                       // X position of text
    private int offsetY;                     // Y offset for text
    int startY;                             // Starting Y position for menu
    int itemSpacing;                        // Spacing between menu items
    private int lockOffsetX;                 // X offset for lock icon
    private int lockOffsetY;                 // Y offset for lock icon
    /**
     * Overwritten by updateScroll with the number of items paint actually added, so values set
     * before that call do not survive it.
     */
    int itemTotal;                          // Total number of items
    int visibleItems;                       // Number of visible items
    int selectedIndex;                       // Currently selected item index
    
    /**
     * Add a menu item
     * @param text Text for the menu item
     */
    private void addItem(String text) {
        // Relies on paint having reset itemCount to 0 first; otherwise items would pile up across
        // frames.
        this.items[itemCount] = text;
        itemCount++;
    }
    
    /**
     * Paint the menu
     * @param g Graphics context
     */
    final void paint(Graphics g) {
        Graphics graphics = g;
        MenuScreen menuScreen = this;
        // Resets the list so each paint rebuilds it from scratch for whatever screen is current.
        itemCount = 0;
        
        // Set up menu based on current screen state
        switch (GameCanvas.currentScreen) {
            case 3:
                // Touch devices get a fourth EXIT entry; keypad devices show only three items.
                if (menuScreen.game.hasTouch()) {
                    menuScreen.visibleItems = 4;
                    menuScreen.itemTotal = 4;
                    menuScreen.addItem("NEW GAME");
                    // The label offers the opposite of the current setting: with sound on, the
                    // item reads SOUND OFF.
                    if (menuScreen.game.isSoundON) {
                        menuScreen.addItem("SOUND OFF");
                    } else {
                        menuScreen.addItem("SOUND ON");
                    }
                    menuScreen.addItem("OPTIONS");
                    menuScreen.addItem("EXIT");
                } else {
                    menuScreen.visibleItems = 3;
                    menuScreen.itemTotal = 3;
                    menuScreen.addItem("NEW GAME");
                    if (menuScreen.game.isSoundON) {
                        menuScreen.addItem("SOUND OFF");
                    } else {
                        menuScreen.addItem("SOUND ON");
                    }
                    menuScreen.addItem("OPTIONS");
                }
                // Must run before paintItems, which loops from firstItem to endItem; a stale
                // window could index past the items just added.
                menuScreen.updateScroll();
                menuScreen.paintItems(graphics);
                break;
                
            case 5:
                menuScreen.itemTotal = 2;
                menuScreen.visibleItems = 2;
                menuScreen.addItem("Help");
                menuScreen.addItem("About Us");
                menuScreen.updateScroll();
                menuScreen.paintItems(graphics);
                break;
                
            case 14:
                menuScreen.itemTotal = 3;
                menuScreen.visibleItems = 3;
                menuScreen.addItem("RESTART");
                menuScreen.addItem("ENEMY POWER");
                menuScreen.addItem("GO PREMIUM");
                menuScreen.updateScroll();
                menuScreen.paintItems(graphics);
                break;
                
            // Only four rooms are added, so updateScroll replaces itemTotal 5 with 4. That equals
            // visibleItems, so the window becomes 0..4 and all rooms show without scrolling.
            case 16:
                menuScreen.itemTotal = 5;
                menuScreen.visibleItems = 4;
                menuScreen.addItem("ROOM-1");
                menuScreen.addItem("ROOM-2");
                menuScreen.addItem("ROOM-3");
                menuScreen.addItem("ROOM-4");
                menuScreen.updateScroll();
                menuScreen.paintItems(graphics);
        }
    }
    
    /**
     * Paint the menu items
     * @param g Graphics context
     */
    private void paintItems(Graphics g) {
        MenuScreen menuScreen = this;
        Graphics graphics = g;
        
        // Set up positions based on screen state
        switch (GameCanvas.currentScreen) {
            case 3:
                // Example with extraHeight 24: startY = 50 + 12 = 62, itemSpacing = 24 + 2 = 26,
                // offsetY = -9 + 12 = 3.
                menuScreen.startY = START_Y_STARTEDGE + (game.extraHeight / 2);
                // Centres the bar column: for screenWidth 240 and a 200-pixel bar, itemX = 120 -
                // 100 = 20.
                menuScreen.itemX = game.screenWidth / 2 - barImage.getWidth() / 2;
                menuScreen.itemSpacing = ITEM_SPACING + (game.extraHeight / 12);
                menuScreen.offsetY = -9 + (game.extraHeight / 2);
                break;
            case 5:
                menuScreen.startY = START_Y_HELP + (game.extraHeight / 2) + game.titleImage.getHeight();
                menuScreen.itemX = game.screenWidth / 2 - barImage.getWidth() / 2;
                menuScreen.itemSpacing = HELP_SPACING + (game.extraHeight / 12);
                menuScreen.offsetY = -9 + (game.extraHeight / 2);
                break;
            case 8:
                menuScreen.startY = START_Y_LOGO;
                menuScreen.itemX = 14;
                menuScreen.itemSpacing = 17 + (game.extraHeight / 12);
                menuScreen.offsetY = -7 + (game.extraHeight / 2);
                break;
            case 14:
                menuScreen.startY = 8 + (game.extraHeight / 2);
                menuScreen.itemX = game.screenWidth / 2 - barImage.getWidth() / 2;
                menuScreen.itemSpacing = 27 + (game.extraHeight / 12);
                menuScreen.offsetY = -7 + (game.extraHeight / 2);
                break;
            case 16:
                menuScreen.startY = START_Y_PASS + (game.extraHeight / 2);
                menuScreen.itemX = game.screenWidth / 2 - barImage.getWidth() / 2;
                menuScreen.itemSpacing = ITEM_SPACING + (game.extraHeight / 12);
                menuScreen.offsetY = -9 + (game.extraHeight / 2);
                lockOffsetX = 78;
                lockOffsetY = 0;
        }
        
        // Drawn before any item so that plates and text sit on top of it.
        game.drawBackground(graphics);
        
        // Draw each menu item
        for (int itemIndex = menuScreen.firstItem; itemIndex < menuScreen.endItem; itemIndex++) {
            // Position the text
            if (GameCanvas.currentScreen == 8) {
                menuScreen.textX = MENU_INDENT;
            } else {
                // Centres each label on its own measured width in the game's font size. Longer
                // labels start further left, so labels are not aligned to the plate edge.
                menuScreen.textX = (menuScreen.game.screenWidth - BitmapFont.stringWidth(
                        menuScreen.items[itemIndex], menuScreen.game.fontSize)) / 2;
            }
            
            // Draw menu items based on current screen state
            switch (GameCanvas.currentScreen) {
                case 3:
                    graphics.drawImage(game.titleImage, 
                            (game.screenWidth - game.titleImage.getWidth()) / 2, 
                            5, 0);
                    graphics.drawImage(unselectedImage, itemX, 
                            startY + itemSpacing * (itemIndex - firstItem), 
                            0);
                    // The label y is startY + itemSpacing*row + 15 - extraHeight/2 + offsetY.
                    // Because offsetY already adds extraHeight/2, the two halves cancel exactly.
                    // For the main menu that leaves startY + itemSpacing*row + 6: for row 1 with
                    // startY 62 and spacing 26, that is y = 94.
                    BitmapFont.drawString(graphics, items[itemIndex], 
                            textX, startY + itemSpacing * (itemIndex - firstItem) + 15 - 
                            (game.extraHeight / 2) + offsetY, 
                            0, game.fontSize, BitmapFont.whiteColor);
                    
                    // Keypad devices always show the highlight bar on the selection. Touch devices
                    // show it only while game.menuItemPressed is set, so an untouched menu has no
                    // bar.
                    if (selectedIndex == itemIndex) {
                        if (!game.hasTouch() || game.menuItemPressed) {
                            graphics.drawImage(barImage, itemX, 
                                    startY + itemSpacing * (itemIndex - firstItem), 
                                    0);
                        }
                        // The label is drawn again after the bar, because the bar image would
                        // otherwise cover the text drawn before it.
                        BitmapFont.drawString(graphics, items[itemIndex], 
                                textX, startY + itemSpacing * (itemIndex - firstItem) + 
                                15 - (game.extraHeight / 2) + offsetY, 
                                0, game.fontSize, BitmapFont.whiteColor);
                    }
                    break;
                    
                // No break here, so after drawing the title at y 0, this screen falls into the
                // shared plate, label and bar drawing below.
                case 5:
                    graphics.drawImage(game.titleImage, 
                            (game.screenWidth - game.titleImage.getWidth()) / 2, 
                            0, 0);
                case 14: // the pause menu, drawn as Options with no title
                    graphics.drawImage(unselectedImage, itemX, 
                            startY + itemSpacing * (itemIndex - firstItem), 
                            0);
                    BitmapFont.drawString(graphics, items[itemIndex], 
                            textX, startY + itemSpacing * (itemIndex - firstItem) + 
                            15 - (game.extraHeight / 2) + offsetY, 
                            0, game.fontSize, BitmapFont.whiteColor);
                    
                    if (selectedIndex == itemIndex) {
                        if (!game.hasTouch() || game.menuItemPressed) {
                            graphics.drawImage(barImage, itemX, 
                                    startY + itemSpacing * (itemIndex - firstItem), 
                                    0);
                        }
                        BitmapFont.drawString(graphics, items[itemIndex], 
                                textX, startY + itemSpacing * (itemIndex - firstItem) + 
                                15 - (game.extraHeight / 2) + offsetY, 
                                0, game.fontSize, BitmapFont.whiteColor);
                    }
                    break;
                    
                case 16:
                    graphics.drawImage(unselectedImage, itemX, 
                            startY + itemSpacing * (itemIndex - firstItem), 
                            0);
                    BitmapFont.drawString(graphics, items[itemIndex], 
                            textX, startY + itemSpacing * (itemIndex - firstItem) + 
                            15 - (game.extraHeight / 2) + offsetY, 
                            0, game.fontSize, BitmapFont.whiteColor);
                    
                    if (selectedIndex == itemIndex) {
                        if (!game.hasTouch() || game.menuItemPressed) {
                            graphics.drawImage(barImage, itemX, 
                                    startY + itemSpacing * (itemIndex - firstItem), 
                                    0);
                        }
                        BitmapFont.drawString(graphics, items[itemIndex], 
                                textX, startY + itemSpacing * (itemIndex - firstItem) + 
                                15 - (game.extraHeight / 2) + offsetY, 
                                0, game.fontSize, BitmapFont.whiteColor);
                    }
                    
                    // Locked rooms get a lock icon
                    if (!game.progress.unlocked[itemIndex]) {
                        // Rooms are checked by item index, so game.progress.unlocked needs an
                        // entry for each room shown. The lock is placed 78 pixels right of the
                        // plate's left edge, on the row's top.
                        graphics.drawImage(lockImage, itemX + lockOffsetX, 
                                startY + itemSpacing * (itemIndex - firstItem), 
                                0);
                    }
                    break;
            }
        }

    }
    
    /**
     * Constructor
     * @param gameCanvas Parent GameCanvas
     */
    MenuScreen(GameCanvas gameCanvas) {
        // All five image loads share one try block: if one image fails to load, the images after
        // it stay null.
        try {
            game = gameCanvas;
            selectedIndex = 0;
            startY = 0;
            // Reads game.progress, so GameCanvas must create its progress object before building
            // this menu; room 0 is forced unlocked on every construction.
            game.progress.unlocked[0] = true; // First room is always unlocked
            
            unselectedImage = Image.createImage("/menu_unselect.png");
            barImage = Image.createImage("/Menu-Bar1.png");
            backImage = Image.createImage("/menuback.png");
            lockImage = Image.createImage("/lock.png");
            tryImage = Image.createImage("/try.png");
            
        } catch (IOException e) {
            // Missing images are ignored
        }
    }

    /**
     * Update scrolling based on current selection
     */
    final void updateScroll() {
        // Takes the count from the list paint just built, so the window is always sized to the
        // real number of items.
        itemTotal = itemCount;
        
        // Show all items when they all fit
        if (visibleItems == itemTotal) {
            firstItem = 0;
            endItem = visibleItems;
            return;
        }
        
        // Scrolling logic when not all items fit on screen
        if (selectedIndex == endItem) {
            endItem = selectedIndex + 1;
            firstItem = endItem - visibleItems;
        } else if (selectedIndex == firstItem - 1) {
            firstItem = selectedIndex;
            endItem = firstItem + visibleItems;
        } else if (selectedIndex == 0) {
            firstItem = 0;
            endItem = visibleItems;
        } else if (selectedIndex == itemTotal - 1) {
            firstItem = itemTotal - visibleItems;
            endItem = itemTotal;
        }
    }
}
