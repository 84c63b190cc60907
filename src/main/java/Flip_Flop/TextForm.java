package Flip_Flop;

import javax.microedition.lcdui.Graphics;

/**
 * Form for displaying text and handling text scrolling
 */
public final class TextForm {

    // Screen and display properties
    private int maxWidth = 100;
    private int limitY = 70;
    private int textX = 10;
    int textY;
    private int titleY;
    private int lineHeight = 12;
    
    // Scrollbar properties
    private int scrollBarX;
    private int scrollBarWidth = 4;
    private int scrollBarHeight;

    // Current state variables
    private int lineCount;
    private int firstLine;
    private int totalLines;
    private int lastVisible;

    int selectedIndex;
    int dragY;
    
    // Content storage
    private String[] lines = {null, null, null, null, null};
    private String emptyText = "Welcome";
    
    // Title shown above the text
    String title = " ";
    
    // Reference to parent GameCanvas
    GameCanvas game;

    /**
     * Constructor
     * @param canvas Parent game canvas
     */
    public TextForm(GameCanvas canvas) {
        game = canvas;
        textY = 64 + (game.extraHeight / 2);
        // The title sits one and a half small-font heights above the first text line.
        titleY = textY - (BitmapFont.smallSize * 3 / 2);
        // Leaves half a bar width of margin at the right edge; a width of 4 puts the bar at
        // screenWidth - 6.
        scrollBarX = game.screenWidth - (scrollBarWidth * 3 / 2);
    }

    /**
     * Paint the text form
     * @param g Graphics context
     */
    public final void paint(Graphics g) {
        try {
            // Determine title Y position based on current screen state
            switch (GameCanvas.currentScreen) {
                case 1:
                case 6:
                    BitmapFont.drawString(g, title, game.screenWidth / 2, 
                            (game.screenHeight / 2) - (BitmapFont.smallSize << 1), 
                            Graphics.HCENTER | Graphics.TOP, 
                            BitmapFont.smallSize, BitmapFont.redColor);
                    break;
                default:
                    BitmapFont.drawString(g, title, game.screenWidth / 2, titleY, 
                            Graphics.HCENTER | Graphics.TOP, 
                            BitmapFont.smallSize, BitmapFont.redColor);
            }

            // Set default text positioning
            int currentX = textX;
            int currentY = textY;
            int textAnchor = Graphics.LEFT | Graphics.TOP;
            
            // Override positioning based on screen state
            switch (GameCanvas.currentScreen) {
                case 1:
                case 6:
                    currentX = game.screenWidth / 2;
                    currentY = (game.screenHeight / 2) + BitmapFont.smallSize;
                    textAnchor = Graphics.HCENTER | Graphics.TOP;
                    break;
                case 10:
                    currentX = game.screenWidth / 2;
                    textAnchor = Graphics.HCENTER | Graphics.TOP;
                    break;
            }
            
            // Handle empty text case
            if (lineCount == 0) {
                // Reached only before the first setText, because setText always ends with
                // lineCount at least 1.
                BitmapFont.drawString(g, emptyText, textX, currentY, 
                        Graphics.LEFT | Graphics.TOP, 
                        BitmapFont.smallSize, BitmapFont.redColor);
                return;
            }
            
            // Draw visible text lines
            int i = firstLine;
            
            // A line is drawn only if its bottom stays within limitY below textY. At the default
            // sizes, offsets 0 to 48 qualify, which is five lines.
            while (i < lineCount && currentY + lineHeight < limitY + textY) {
                BitmapFont.drawString(g, lines[i], currentX, currentY, 
                        textAnchor, BitmapFont.smallSize, BitmapFont.redColor);
                currentY += lineHeight;
                i++;
            }
            
            // handleKey reads this to decide whether scrolling down is still possible.
            lastVisible = i;

            // Draw scrollbar if needed
            if (totalLines > lastVisible - firstLine) {
                // Calculate scroll bar height
                scrollBarHeight = (lastVisible - firstLine - 1) * lineHeight 
                        + BitmapFont.smallSize;
                int scrollHeight = scrollBarHeight;
                // Rounds the track down to a multiple of the scroll positions (hidden lines + 1),
                // so the handle moves whole pixels per line. For example, with 8 lines, 5 shown
                // and a track of 58: 4 positions, track 56, handle 14.
                scrollBarHeight = scrollBarHeight / 
                        (totalLines - (lastVisible - firstLine) + 1) * 
                        (totalLines - (lastVisible - firstLine) + 1);
                
                // Draw scroll bar background (dark)
                g.setColor(2, 2, 2);
                // Centres the rounded track within the unrounded height.
                g.fillRect(scrollBarX, 
                        textY + (scrollHeight - scrollBarHeight) / 2, 
                        scrollBarWidth, scrollBarHeight);
                
                // Draw scroll handle (light)
                g.setColor(255, 255, 255);
                // The handle moves one handle height per line scrolled.
                g.fillRect(scrollBarX, 
                        textY + (scrollHeight - scrollBarHeight) / 2 + 
                        scrollBarHeight / (totalLines - (lastVisible - firstLine) + 1) * 
                        firstLine, 
                        scrollBarWidth, scrollBarHeight / 
                        (totalLines - (lastVisible - firstLine) + 1));
            }
        } catch (Exception exception) {
            // Drawing errors are ignored
        }
    }

    /**
     * Set the text content and format it into lines
     * @param text Text to display
     */
    public final void setText(String text) {
        int lineStart = 0;
        int wordWidth = 0;
        int lineWidth = 0;
        // Wrapping compares pixel widths against 110 at the default settings.
        int availableWidth = maxWidth + textX;
        
        // Reset text state
        firstLine = 0;
        lineCount = 0;
        lines[lineCount] = "";
        
        // Add space at end to ensure last word is processed
        text = new StringBuffer().append(text).append(" ").toString();
        char[] chars = text.toCharArray();
        boolean lastCharWasSpace = false;
        
        // Process each character to break text into wrapped lines
        for (int index = 0; index < chars.length; index++) {
            // Measure current character width and add to word
            wordWidth += BitmapFont.charWidth(chars[index], BitmapFont.smallSize);
            
            // Handle line breaks
            if (chars[index] == '\r' || chars[index] == '\n') {
                // The newline character itself is not stored; the pending word closes the line.
                lines[lineCount] = new StringBuffer()
                        .append(lines[lineCount])
                        .append(new String(chars, lineStart, index - lineStart))
                        .toString();
                        
                lineCount++;
                ensureCapacity(lineCount);
                lines[lineCount] = "";
                lineWidth = 0;
                wordWidth = 0;
                lineStart = index + 1;
                continue;
            }
            
            // Handle word breaks
            if (chars[index] == ' ') {
                // Add word to current line
                lines[lineCount] = new StringBuffer()
                        .append(lines[lineCount])
                        .append(new String(chars, lineStart, index - lineStart))
                        .append(" ")
                        .toString();
                
                // Reset for next word
                wordWidth = 0;
                // lineWidth is measured from the whole line text, including the trailing space.
                lineWidth = BitmapFont.stringWidth(lines[lineCount], BitmapFont.smallSize);
                lineStart = index + 1;
                lastCharWasSpace = true;
                continue;
            }
            
            // Check if word fits on current line
            if (wordWidth + lineWidth > availableWidth) {
                // If the line already holds a complete word, the partial word moves to a new line.
                // Otherwise a single over-long word is split at this character.
                if (lastCharWasSpace) {
                    // Start new line since word is complete
                    lineCount++;
                    ensureCapacity(lineCount);
                    lines[lineCount] = new String(chars, lineStart, index - lineStart);
                    // The current character is not yet copied; it starts the next chunk.
                    lineStart = index;
                    lastCharWasSpace = false;
                } else {
                    // Force line break mid-word
                    lines[lineCount] = new StringBuffer()
                            .append(lines[lineCount])
                            .append(new String(chars, lineStart, index - lineStart))
                            .toString();
                    
                    lineCount++;
                    ensureCapacity(lineCount);
                    lines[lineCount] = "";
                    lineStart = index;
                }
                
                // Reset measurements for new line
                wordWidth = BitmapFont.charWidth(chars[index], BitmapFont.smallSize);
                lineWidth = BitmapFont.stringWidth(lines[lineCount], BitmapFont.smallSize);
            }
        }
        
        // Ensure last line is included
        lineCount++;
        ensureCapacity(lineCount);
        totalLines = lineCount;
    }
    
    /**
     * Ensures line array has enough capacity
     * @param index Index to check capacity for
     */
    private void ensureCapacity(int index) {
        // Growing only on exact equality works because every caller raises lineCount by one and
        // calls this before writing lines[lineCount].
        if (index == lines.length) {
            String[] tempLines = new String[lines.length + 5];
            System.arraycopy(lines, 0, tempLines, 0, lines.length);
            lines = tempLines;
            System.gc();
        }
    }

    /**
     * Handle key events for scrolling text
     * @param keyCode Key code from input
     */
    public final void handleKey(int keyCode) {
        System.out.println(new StringBuffer()
                .append("Dataform keyPressed  ")
                .append(keyCode).toString());
        
        switch (keyCode) {
            case -2:
                // Scroll down
                if (totalLines > lastVisible) {
                    firstLine++;
                }
                break;
                
            case -1:
                // Scroll up
                if (firstLine > 0) {
                    firstLine--;
                }
                break;
                
            case -7:
                // Right soft key
                if (GameCanvas.currentScreen == 1) {
                    // Answer "no" to sound
                    game.splash.frameCount++;
                    game.isSoundON = false;
                    // Coming from screen 0 leads to the splash; any other origin goes back to
                    // where the question was asked.
                    if (GameCanvas.previousScreen == 0) {
                        GameCanvas.setScreenState(2);
                    } else {
                        GameCanvas.setScreenState(GameCanvas.previousScreen);
                    }
                } else if (GameCanvas.currentScreen == 6) {
                    GameCanvas.setScreenState(3);
                } else if (GameCanvas.currentScreen == 10 || GameCanvas.currentScreen == 7) {
                    // Default back action
                    GameCanvas.setScreenState(GameCanvas.previousScreen);
                }
                break;
                
            case -6:
            case -5:
                // Left soft key or select
                if (GameCanvas.currentScreen == 1) {
                    // Answer "yes" to sound
                    game.splash.frameCount++;
                    game.isSoundON = true;
                    // Yes leads to the splash unless the question was asked from screen 3.
                    if (GameCanvas.previousScreen != 3) {
                        GameCanvas.setScreenState(2);
                    } else {
                        GameCanvas.setScreenState(GameCanvas.previousScreen);
                    }
                } else if (GameCanvas.currentScreen == 2) {
                    // Advance past splash screen
                    if (game.splash.frameCount > 80) {
                        GameCanvas.setScreenState(3);
                        // The logo is released once the splash is left, since that screen is not
                        // shown again on this path.
                        game.splash.logoImage = null;
                    }
                } else if (GameCanvas.currentScreen == 6) {
                    // Exit the app
                    game.midlet.destroyApp(true);
                } else {
                    // Default back action
                    GameCanvas.setScreenState(GameCanvas.previousScreen);
                }
                break;
        }
    }
}
