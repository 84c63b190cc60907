/*
 * Draws and drives a paged grid of level buttons. layoutGrid sizes the grid from the screen and
 * levelImage, splits levelCount levels into pages of columns × rows, and derives currentPage,
 * pageStart and pageEnd from selectedIndex. paint draws only the cells in [pageStart, pageEnd) and
 * a row of page markers, locking cells beyond the star count stored for game.selectedIndex.
 * handleKey moves selectedIndex and calls layoutGrid again so the page fields follow it, or starts
 * an unlocked level. initLevels must set levelCount, and the constructor must load levelImage,
 * before layoutGrid or paint runs.
 */
package Flip_Flop;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen
{
    GameCanvas          game;
    /**
     * Only the first 30 slots are filled, by initLevels; paint builds its labels itself.
     */
    private String      levelLabels[] = new String[50];
    private int         spare;
    int                 gapOffset;
    int                 leftMargin;
    int                 scrollX;
    int                 screenHeight;
    int                 spareWidth;
    int                 fontHeight;
    private int         cellSize;
    private int         halfImageHeight;
    private int         cellHeight;
    private int         rowOffsetY;
    private int         cellInsetX;
    private int         baseShift;
    private int         labelOffsetX;
    private int         labelOffsetXLarge;
    private int         labelOffsetY;
    int                 pageCount;
    int                 currentPage;
    int                 rows;
    int                 columns;
    /**
     * Gap in pixels between cells and at the grid's edges, set by layoutGrid from the width the
     * images leave over.
     */
    int                 cellPitch;
    private int         levelCount;
    /**
     * Cells per page, capped at levelCount by layoutGrid.
     */
    int                 perPage;
    /**
     * Zero-based index of the highlighted level; distinct from game.selectedIndex, which picks the
     * progress.stars entry used for locking.
     */
    int                 selectedIndex;
    /**
     * Half-open range of level indices shown on currentPage; pageEnd is capped at levelCount on
     * the last page.
     */
    int                 pageStart;
    int                 pageEnd;
    private int         cursorDrawX;
    private int         cursorDrawY;
    int                 gridTop;
    private int         canvasWidth;
    boolean             dragged;
    boolean             cursorAlways;
    int                 counter;
    int                 touchRow;       // row of the touched cell
    int                 touchColumn;    // column of the touched cell
    int                 oldX;           // where a touch went down
    int                 oldY;
    int                 scrollY;        // vertical drag distance
    private Image       lockImage;
    Image               levelImage;
    private Image       selectImage;

    /**
     * Fixes the level count at 30 with labels "1" to "30", and restarts the selection at the first
     * level on page 1.
     */
    final void initLevels(int totalLevels)
    {
        currentPage = 1;
        for (int i = 0; i < 30; i++) {
            levelLabels[i] = new StringBuffer().append("").append(i + 1).toString();
        }
        selectedIndex = 0;
        levelCount = 30;
    }

    final void paint(Graphics g)
    {
        game.gameBoard.resetClicked = false;
        halfImageHeight = levelImage.getHeight() / 2;
        rowOffsetY = -2;
        cellInsetX = 7;
        baseShift = 0;
        cellHeight = levelImage.getHeight() + halfImageHeight;
        cellHeight = levelImage.getHeight();
        canvasWidth = game.screenWidth;
        for (int pg = 1; pg <= pageCount; pg++) {
            if (pg == currentPage) {
                int col = 0;
                int row = 0;
                // Cells are laid out row-major: col advances per cell and wraps to the next row
                // after columns cells.
                for (int idx = pageStart; idx < pageEnd; idx++) {
                    // x is one pitch of margin plus col pitches, col image widths and a 7-pixel
                    // inset, shifted by scrollX; with cellPitch 3, width 30 and col 2 that is 9 +
                    // 7 + 60 = 76.
                    cursorDrawX = (col * cellPitch + cellPitch) + cellInsetX + levelImage.getWidth() * col - scrollX;
                    // Rows step by cellHeight plus cellPitch, below gridTop and a one-pitch top
                    // margin.
                    cursorDrawY = gridTop + cellPitch + row * cellPitch + cellHeight * row;
                    g.drawImage(levelImage, cursorDrawX, cursorDrawY, 0);
                    cellSize = 20;
                    labelOffsetX = 4;
                    labelOffsetY = -2;
                    labelOffsetXLarge = 2;
                    String label = new StringBuffer().append("").append(idx + 1).toString();
                    // A level is locked when its zero-based index exceeds the star count for
                    // game.selectedIndex, so a count of 3 leaves levels 1 to 4 open.
                    if (idx > game.progress.stars[game.selectedIndex]) {
                        g.drawImage(lockImage, cursorDrawX + cellSize / 4, cursorDrawY + cellSize / 4, 0);
                        // The selection frame shows only without touch input, unless cursorAlways
                        // forces it.
                        if (idx == selectedIndex && (!game.hasTouch() || cursorAlways)) {
                            g.drawImage(selectImage, cursorDrawX, cursorDrawY, 0);
                        }
                    } else {
                        if (idx == selectedIndex && (!game.hasTouch() || cursorAlways)) {
                            g.drawImage(selectImage, cursorDrawX, cursorDrawY, 0);
                        }
                        // Indices above 8 have two-digit labels, which start 2 pixels right of the
                        // cell centre instead of 4.
                        if (idx > 8) {
                            // Label y works out to the cell top plus cellHeight/2 minus 5 pixels
                            // (−7, −2, −2, +6).
                            BitmapFont.drawString(g, label, (col * cellPitch + cellPitch) + levelImage.getWidth() / 2 + levelImage.getWidth() * col - scrollX + labelOffsetXLarge, gridTop + cellHeight / 2 + cellHeight * row + cellPitch + row * cellPitch - 7 + rowOffsetY + labelOffsetY + 6, 0, game.fontSize, BitmapFont.redColor);
                        } else {
                            BitmapFont.drawString(g, label, (col * cellPitch + cellPitch) + levelImage.getWidth() / 2 + levelImage.getWidth() * col - scrollX + labelOffsetX, gridTop + cellHeight / 2 + cellHeight * row + cellPitch + row * cellPitch - 7 + rowOffsetY + labelOffsetY + 6, 0, game.fontSize, BitmapFont.redColor);
                        }
                    }
                    col++;
                    if (col >= columns) {
                        col = 0;
                        row++;
                    }
                    if (row >= rows) {
                        row = 0;
                    }
                }
            }
            drawPageMarkers(g);
        }
    }

    /**
     * Markers sit 7 pixels apart, centred across the canvas 11 pixels above the bottom: with width
     * 176 and two pages, x is 81 and 88. The current page gets a white square inside a black 6×6
     * outline; other pages get a blue square.
     */
    private void drawPageMarkers(Graphics g)
    {
        for (int i = 1; i <= pageCount; i++) {
            if (i == currentPage) {
                g.setColor(0, 0, 0);
                g.drawRect(i * 7 + 1 + (canvasWidth - pageCount * 7) / 2 - 9, game.screenHeight - 11 - 1, 6, 6);
                g.setColor(255, 255, 255);
                g.fillRect(i * 7 + 1 + (canvasWidth - pageCount * 7) / 2 - 8, game.screenHeight - 11, 4, 4);
            } else {
                g.setColor(0, 0, 190);
                g.fillRect(i * 7 + 1 + (canvasWidth - pageCount * 7) / 2 - 8, game.screenHeight - 11, 4, 4);
            }
        }
    }

    /**
     * Images load from the JAR root. An IOException is swallowed and leaves the fields null, while
     * paint and layoutGrid both need levelImage.
     */
    LevelScreen(GameCanvas gc)
    {
        game = gc;
        dragged = false;
        cursorAlways = false;
        cursorDrawX = 0;
        cursorDrawY = 0;
        try {
            lockImage = Image.createImage("/lock.png");
            levelImage = Image.createImage("/level.png");
            selectImage = Image.createImage("/level_selectiopn.png");
        } catch (IOException e) {
        }
    }

    /**
     * Acts only while currentScreen is 12: −4 steps the selection forward, −3 back, −2 down a row,
     * −1 up a row, −5 and −6 start the selected level, and −7 leaves for screen 16.
     */
    final void handleKey(int keyCode)
    {
        switch (keyCode) {
            case -7:
                switch (GameCanvas.currentScreen) {
                    case 12:
                        GameCanvas.currentScreen = 16;
                        // Hands game.selectedIndex to the select menu so it opens on the same
                        // entry.
                        game.selectMenu.selectedIndex = game.selectedIndex;
                    default:
                        break;
                }
                break;
            case -4:
                if (GameCanvas.currentScreen == 12) {
                    // Stepping past the last level wraps to the first, on page 1.
                    if (selectedIndex + 1 >= levelCount) {
                        selectedIndex = 0;
                        currentPage = 1;
                    } else if (selectedIndex == pageEnd - 1) {
                        if (currentPage < pageCount) {
                            currentPage++;
                        }
                        selectedIndex = pageEnd;
                    } else {
                        selectedIndex++;
                    }
                    layoutGrid();
                }
                break;
            case -3:
                if (GameCanvas.currentScreen == 12) {
                    // Stepping back from the first level wraps to the last level on the last page.
                    if (selectedIndex == 0) {
                        currentPage = pageCount;
                        selectedIndex = levelCount - 1;
                    } else if (selectedIndex == pageStart) {
                        selectedIndex = pageStart - 1;
                        if (currentPage > 1) {
                            currentPage--;
                        }
                    } else {
                        selectedIndex--;
                    }
                    layoutGrid();
                }
                break;
            case -2:
                if (GameCanvas.currentScreen == 12) {
                    // Moving down keeps the column if that cell is on this page; otherwise it
                    // jumps to the top row, clamped to pageStart. With 5 columns, 4 rows and page
                    // 0–20, index 17 goes to 17 − 15 = 2. The selection stays on the page, so the
                    // page fields stay valid.
                    if (selectedIndex + columns <= pageEnd - 1) {
                        selectedIndex += columns;
                    } else {
                        selectedIndex -= columns * (rows - 1);
                        if (selectedIndex <= pageStart) {
                            selectedIndex = pageStart;
                        }
                    }
                }
                break;
            case -1:
                if (GameCanvas.currentScreen == 12) {
                    // Moving up past the top row wraps to the same column in the bottom row; on a
                    // short last page, a result at or past pageEnd is pulled back to pageEnd −
                    // columns.
                    if (selectedIndex - columns >= pageStart) {
                        selectedIndex -= columns;
                    } else {
                        selectedIndex += columns * (rows - 1);
                        if (selectedIndex >= pageEnd) {
                            selectedIndex = pageEnd - columns;
                        }
                    }
                    layoutGrid();
                }
                break;
            case -6:
            case -5:
                switch (GameCanvas.currentScreen) {
                    case 12:
                        // Each game.selectedIndex from 0 to 4 runs the same check as paint's lock
                        // test; the level starts only if it is unlocked, and other values do
                        // nothing.
                        switch (game.selectedIndex) {
                            case 0:
                                if (game.progress.stars[game.selectedIndex] >= selectedIndex) {
                                    game.gameBoard.startLevel(selectedIndex);
                                }
                                break;
                            case 1:
                                if (game.progress.stars[game.selectedIndex] >= selectedIndex) {
                                    game.gameBoard.startLevel(selectedIndex);
                                }
                                break;
                            case 2:
                                if (game.progress.stars[game.selectedIndex] >= selectedIndex) {
                                    game.gameBoard.startLevel(selectedIndex);
                                }
                                break;
                            case 3:
                                if (game.progress.stars[game.selectedIndex] >= selectedIndex) {
                                    game.gameBoard.startLevel(selectedIndex);
                                }
                                break;
                            case 4:
                                if (game.progress.stars[game.selectedIndex] >= selectedIndex) {
                                    game.gameBoard.startLevel(selectedIndex);
                                }
                                break;
                        }
                    default:
                        break;
                }
            default:
                break;
        }
    }

    final void layoutGrid()
    {
        gridTop = 3;
        // Rows fit between gridTop and the bottom 11 pixels where the markers sit, at 1.5 image
        // heights each; columns take image width plus 7. A 176×220 screen with a 30×30 image gives
        // rows 206/45 = 4, columns 187/37 = 5, cellPitch 26/7 = 3 and perPage 20. Both must be at
        // least 1, because perPage divides levelCount.
        rows = (game.screenHeight - (gridTop + 11)) / (levelImage.getHeight() + levelImage.getHeight() / 2);
        columns = (game.screenWidth + 11) / (levelImage.getWidth() + 7);
        spare = game.screenWidth - columns * levelImage.getWidth();
        cellPitch = spare / (columns + 2);
        spare = game.screenHeight - (gridTop + 11) - (rows * levelImage.getHeight() + (rows + 1) * cellPitch);
        perPage = columns * rows;
        // Page count rounds up, so 30 levels at 20 per page give 2 pages.
        if (levelCount % perPage == 0) {
            pageCount = levelCount / perPage;
        } else {
            pageCount = levelCount / perPage + 1;
        }
        if (pageCount == 1) {
            // A single page keeps only the rows its levels fill, rounding up.
            rows = (levelCount + columns - 1) / columns;
        }
        spare = game.screenWidth - ((pageCount << 2) + 80);
        if (perPage > levelCount) {
            perPage = levelCount;
        }
        // currentPage follows selectedIndex: below perPage means page 1, with negative indices
        // clamped to 0; otherwise it is index / perPage + 1, so index 25 at 20 per page is page 2.
        if (selectedIndex < perPage) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            currentPage = 1;
        } else if (selectedIndex == perPage) {
            currentPage = 2;
        } else if (selectedIndex > perPage) {
            currentPage = selectedIndex / perPage + 1;
        }
        // The last page may be short: 30 levels at 20 per page give 20–30, and rows drop to
        // ceil(10/5) = 2, so paint and vertical moves use only rows that exist.
        if (currentPage == pageCount) {
            pageStart = perPage * (pageCount - 1);
            pageEnd = pageStart + perPage;
            if (pageEnd > levelCount) {
                pageEnd = levelCount;
            }
            if (pageEnd - pageStart < perPage) {
                rows = (pageEnd - pageStart) / columns;
                if ((pageEnd - pageStart) % columns != 0) {
                    rows = (pageEnd - pageStart) / columns + 1;
                }
            }
        } else {
            pageStart = (currentPage - 1) * perPage;
            pageEnd = pageStart + perPage;
        }
    }
}
