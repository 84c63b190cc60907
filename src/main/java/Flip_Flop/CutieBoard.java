/*
 * Lays out a paged grid of item tiles cut from one horizontal image strip, draws the page in view
 * with page indicator dots, and moves a focus index in response to key codes in the scheme that
 * KeyMapper.mapKeyCode returns. reset loads the images, sizes rows and columns to the screen, then
 * calls updatePage, which derives currentPage, pageFirstItem, pageEndItem and visibleRows from
 * focusIndex. paint and drawItems read those fields together with scrollOffset. handleKey changes
 * focusIndex and then calls updatePage, so the page bounds are recomputed after every focus
 * change. reset must run before the first paint, because every size field starts at zero.
 */
package Flip_Flop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CutieBoard
{
    /**
     * Owning canvas, which supplies the screen size, the frame drawing helper, the unlock flags
     * and the screen switch fields used here.
     */
    GameCanvas game;
    private Image bg1;       // background image 1
    private Image bg2;       // background image 2
    private Image bg3;       // background image 3
    private Image bg4;       // background image 4
    private Image rooms;        // strip of item images, one frame per item
    private Image levelSelect;  // overlay drawn on locked items
    /**
     * Loaded with the other images and released on the back key; loadImages reloads it only while
     * it is null.
     */
    private Image pixel;
    int     marginX;                    // display element left margin
    int     topOffset;                      // top offset of the grid
    /**
     * Scratch position of the cell being drawn, rewritten for every item in drawItems.
     */
    private int  cellX;
    private int  cellY;
    private int  gap;                        // gap between page indicator dots
    private int  cellSize;                   // size of a page indicator dot
    int     bottomMargin;               // margin from bottom screen
    private int pageRowCount; // number of rows that can be displayed in a
                              // single page
    private int colsOnScreen;                   // number of columns that can be displayed in
                                      // a single page
    private int  labelOffsetX;                   // overlay placing on x axis
    private int  labelOffsetY;                   // overlay placing on y axis
    int     moveCount;
    int     pageIndex;
    int     scrollOffset;               // offset value for scrolling on x direction
    int     animFrame;                  // animation frame value
    int     pageState;                  // page scroll animation direction
    int     pageCount;                     // number of pages
    int     currentPage;                  // page number indicated by current index
    int     colsPerPage;                 // columns per page
    private int  visibleRows;                   // row visible in the last portion
    int     focusIndex;                  // index of the focused element
    int     itemCount;                      // total number of elements
    private int itemsPerPage; // total number of elements to be
                              // displayed in a single screen
    int     pageFirstItem;              // first element on the page
    int     pageEndItem;                // last element on current page
    int     cellWidth;                   // width of the cell
    int     cellHeight;                  // height of the cell
    int     cellSpacingX;               // spacing between each cell on x axis
    int     cellSpacingY;                   // spacing between each cell on y axis
    /**
     * Set to 201 when updatePage starts and to 200 when it finishes; reset also sets 201 before
     * its own call.
     */
    int     redrawState;
    int     dragDY;                     // vertical drag distance of a touch
    int     pressX;                     // where a touch went down
    int     pressY;
    private boolean paused;
    /**
     * Stores the canvas only; images and layout stay unset until reset runs.
     */
    CutieBoard(GameCanvas canvas)
    {
        game = canvas;

    }

    /** Resets the parameters of the grid. */
    public final void reset()
    {
        try
        {
            // Images load first because cellWidth and cellHeight are read from the item strip
            // below.
            loadImages();
            cellX = 0;
            cellY = 0;
            moveCount = 0;
            pageIndex = 0;
            scrollOffset = 0;
            animFrame = 0;
            // -1 means no page scroll animation is running; updatePage only moves scrollOffset for
            // states 0 to 3.
            pageState = -1;
            focusIndex = 0;
            currentPage = 1;
            focusIndex = 0;
            paused = false;
            // Four items, matching the four frames the strip is divided into below; each index
            // selects one frame and one unlocked flag.
            itemCount = 4;
            // If the strip failed to load, the cell size keeps its earlier value, which is zero on
            // the first reset.
            if (rooms != null)
            {
                cellWidth = rooms.getWidth() / 4;
                cellHeight = rooms.getHeight();
            }
            // Half of the canvas extraHeight is added to the top offset, so the grid starts lower
            // when that value is larger.
            topOffset = 50 + game.extraHeight / 2;
            marginX = 3;
            gap = 3;
            cellSize = 6;
            // Starting spacing of three cell widths; computeColumns later adds the leftover width
            // to it.
            cellSpacingX = cellWidth * 3;
            cellSpacingY = cellHeight;
            // offsets for placing the lock overlay
            labelOffsetX = -3;
            labelOffsetY = 32;
            // margins
            bottomMargin = 15;
            // count the rows that fit on screen and spread the leftover
            // height over the row spacing
            int row = 1;
            boolean isScreenHeight = true;
            // height already counts one row plus its spacing; each pass adds another row while it
            // still fits above the bottom margin.
            int height = cellHeight + cellSpacingY;
            while (isScreenHeight)
            {
                if (height + cellHeight + cellSpacingY <= game.screenHeight
                        - (topOffset + bottomMargin))
                {// if next row is there
                    height += cellHeight + cellSpacingY;
                    row++;
                }
                else
                {
                    isScreenHeight = false;
                }
            }

            // The leftover height is shared across the rows. With a 320 high screen, topOffset 50
            // and bottomMargin 15, the free height is 255; for 60 pixel cells with 60 spacing,
            // height grows from 120 to 240 over two rows, so 15 / 2 = 7 is added and the spacing
            // becomes 67.
            cellSpacingY += (game.screenHeight - (topOffset + bottomMargin) - height)
                    / row;
            System.out.println(" row "+height+"  "+(game.screenHeight
                - (topOffset + bottomMargin)));
            
            pageRowCount = row;

            // computeColumns also widens cellSpacingX, so it must run after cellWidth and
            // cellSpacingX are set.
            colsOnScreen = computeColumns();

            redrawState = 201;
            // Derives the page bounds from the focus index that was just reset to zero.
            updatePage();
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Counts how many cells fit across the screen inside both side margins and returns that count,
     * which starts at one and never drops below it; unlike the row count, width starts with a
     * single cell and no spacing.
     */
    private int computeColumns()
    {
        // computing columns
        int columns = 1;
        int width = cellWidth;
        boolean isScreenWidth = true;

        while (isScreenWidth)
        {

            if (width + cellWidth + cellSpacingX <= game.screenWidth - 2
                    * (marginX))
            {
                width += cellWidth + cellSpacingX;

                columns++;
            }
            else
            {
                isScreenWidth = false;
            }
        }

        // Example: a 240 wide screen with margin 3 leaves 234; cells of 40 with spacing 120 fit a
        // second cell at 200 but not a third at 360, so two columns, and the spacing grows by 34 /
        // 2 = 17 to 137.
        cellSpacingX += (game.screenWidth - 2 * (marginX) - width) / columns;

        return columns;
    }

    /** Load menu images. */
    final void loadImages()
    {
        // Each image loads in its own try, so a missing file leaves only that field null. Fields
        // that are already set are kept, so repeated resets reuse them and only the images freed
        // by the back key load again. Only a failure on the item strip is printed.
        try
        {
            if (bg1 == null)
            {
                bg1 = Image.createImage("/bg1.png");
            }
        } catch (Exception izo)
        {
        }
        try
        {
            if (bg2 == null)
            {
                bg2 = Image.createImage("/bg2.png");
            }
        } catch (Exception izo)
        {
        }
        try
        {
            if (bg3 == null)
            {
                bg3 = Image.createImage("/bg3.png");
            }
        } catch (Exception izo)
        {
        }

        try
        {
            if (bg4 == null)
            {
                bg4 = Image.createImage("/bg4.png");
            }
        } catch (Exception izo)
        {
        }
        try
        {
            if (rooms == null)
            {
                rooms = Image.createImage("/rooms.png");
            }
        } catch (Exception error)
        {
            error.printStackTrace();
        }

        try
        {
            if (levelSelect == null)
            {
                levelSelect = Image.createImage("/level_select.png");
            }
        } catch (Exception izo)
        {
        }
        try
        {
            if (pixel == null)
            {
                pixel = Image.createImage("/pixel.png");
            }
        } catch (Exception izo)
        {
        }

    }

    /** Draws the grid. */
    final void paint(Graphics g)
    {

        // draw current playfield
        for (int i = 1; i <= pageCount; i++)
        {
            // While the offset is negative, the page before is drawn one screen width to the left,
            // so both pages slide together.
            if (scrollOffset < 0 && currentPage != 1 && i == currentPage - 1)
            {
                drawItems(g, pageFirstItem - pageRowCount * colsOnScreen,
                        pageFirstItem, -1);
            }
            if (i == currentPage)
            {
                drawItems(g, pageFirstItem, pageEndItem, 0);
            }
            // A positive offset draws the following page one screen width to the right.
            if (scrollOffset > 0 && currentPage != pageCount
                    && i == currentPage + 1)
            {
                drawItems(g, pageFirstItem + (itemsPerPage), pageEndItem
                        + (itemsPerPage), 1);
            }
            // The dots sit at the bottom margin when the grid leaves room, otherwise directly
            // below the last row.
            int yPos = 0;
            if (game.screenHeight
                    - bottomMargin
                    - cellSize > topOffset + (cellHeight + cellSpacingY)
                    * (pageRowCount))
            {
                yPos = game.screenHeight - bottomMargin - cellSize;
            }
            else
            {
                yPos = topOffset + (cellHeight + cellSpacingY)
                        * (pageRowCount);
            }
            // One dot per page, and none when there is a single page. The row is centred: two
            // pages with gap 3 and size 6 span 18 pixels, so on a 240 wide screen the dots start
            // at 111 and 120, with the current page in white.
            for (int j = 0; j < pageCount && pageCount != 1; j++)
            {

                if ((j + 1) == currentPage)
                {
                    g.setColor(255, 255, 255);
                }
                else
                {
                    g.setColor(255, 2, 25);
                }
                g.fillRoundRect(((j) * (gap + cellSize))
                        + (game.screenWidth - (pageCount * (gap + cellSize))) / 2,
                        yPos,
                        cellSize,
                        cellSize,
                        cellSize / 2,
                        cellSize / 2);
            }
        }

    }

    // draws the items from start to end, shifted by pageShift screen widths
    private void drawItems(Graphics g, int start, int end, int pageShift)
    {
        System.out.println(" grid focus "+focusIndex);
        // j counts columns and row counts rows within the page; x also subtracts scrollOffset and
        // adds pageShift screen widths.
        int j = 0;
        int row = 0;

        // end is clamped so that a partial last page or a neighbour page never reads past the item
        // count.
        if (end > itemCount)
        {
            end = itemCount;
        }

        for (int i = start; i < end; i++)
        {

            // Columns sit cellWidth + cellSpacingX apart, and rows sit cellHeight + cellSpacingY
            // apart.
            cellX = marginX + j * cellSpacingX + j * (cellWidth) - scrollOffset
                    + pageShift * game.screenWidth;
            cellY = topOffset + row * cellSpacingY + row * cellHeight;
            g.setColor(200, 100, 100);
            if (rooms != null)
            {

                // draw the item image
                game.drawFrame(
                        g,
                        rooms,
                        cellWidth,
                        cellHeight,
                        cellX,
                        cellY,
                        i,
                        0);
            }
            // Locked items get the overlay at the fixed label offsets set in reset.
            if (!game.progress.unlocked[i])
            {
                if (levelSelect != null)
                {
                    g.drawImage(levelSelect,
                            cellX + labelOffsetX,
                            cellY + labelOffsetY,
                            0);
                }
            }

            // Wraps to a new row after colsPerPage items.
            if (++j >= colsPerPage)
            {
                j = 0;
                row++;
            }

        }
    }

    /** Handles a mapped key code. */
    final void handleKey(int keyCode)
    {
        System.out.println(" focus id ="+focusIndex);
        // -1 to -4 are up, down, left and right, -5 is select, and -6 and -7 are the soft keys.
        switch (keyCode)
        {

        // back key (right soft key)
        case -7:
        {
            // go back
            GameCanvas.currentScreen = 3;
            // release the images
            rooms = null;

            // The overlay and pixel image are released along with the strip, while the four
            // backgrounds stay loaded; the next reset reloads only the null images.
            levelSelect = null;

            pixel = null;
            // Requests a collection so the released images can be reclaimed.
            System.gc();
            break;
        }
        // select key, left soft key
        case -5:
        case -6:
        {

            // Only an unlocked item opens, and a locked one ignores the key. The focused index is
            // stored as the selection, and screen 12 is shown with the panel counter reset.
            if (game.progress.unlocked[focusIndex])
            {
                game.scrollPanel.initLevels(30);
                game.selectedIndex = focusIndex;
                GameCanvas.currentScreen = 12;
                game.scrollPanel.counter = 0;
            }
            break;
        }
        // for right key
        case -4:
        {

            // Right wraps from the last item to the first. At a page end it steps onto the first
            // item of the next page, and updatePage then recomputes the page from the new index.
            if (focusIndex + 1 >= itemCount)
            {
                focusIndex = 0;
                currentPage = 1;
            }
            else if (focusIndex == (pageEndItem) - 1)
            {
                if (currentPage < pageCount)
                {
                    currentPage++;
                }
                focusIndex = pageEndItem;
            }
            else
            {
                focusIndex++;
            }
            updatePage();
            break;
        }
        // for left key
        case -3:
        {
            // Left wraps from the first item to the last. At a page start it steps to the last
            // item of the previous page.
            if (focusIndex == 0)
            {
                currentPage = pageCount;
                focusIndex = itemCount - 1;
            }
            else if (focusIndex == pageFirstItem)
            {
                focusIndex = pageFirstItem - 1;
                if (currentPage > 1)
                {
                    currentPage--;
                }
            }
            else
            {
                focusIndex--;
            }
            updatePage();
            break;
        }
        // for down key
        case -2:
        {
            // Down moves one row within the page, and from the bottom row it returns to the top of
            // the same column. With two columns and two rows, index 3 cannot reach 5, so it
            // becomes 3 - 2 * 1 = 1; the result is then clamped to pageFirstItem.
            if ((focusIndex + colsPerPage) <= pageEndItem - 1)
            {
                focusIndex = (focusIndex + colsPerPage);
            }
            else
            {
                // set focus to particular index
                focusIndex = focusIndex - colsPerPage * (pageRowCount - 1);
                if (focusIndex <= pageFirstItem)
                {
                    focusIndex = pageFirstItem;
                }
            }
            updatePage();
            break;

        }
        // for up key
        case -1:
        {
            // Up moves one row. From the top row it jumps to the same column in the last visible
            // row, clamped to pageEndItem - colsPerPage when a short last page has no item there.
            if ((focusIndex - colsPerPage) >= pageFirstItem)
            {
                focusIndex -= colsPerPage;
            }
            else
            {
                focusIndex += colsPerPage * (visibleRows - 1);
                if (focusIndex >= pageEndItem)
                {
                    focusIndex = pageEndItem - colsPerPage;
                }
            }
            updatePage();
            break;
        }
        }

    }

    /**
     * Recomputes paging from colsOnScreen, pageRowCount, itemCount and focusIndex, then advances
     * any page scroll animation by one step. For example, four items in one column with three rows
     * give three items per page and two pages; focus 3 lands on page 2, with bounds 3 to 4 and one
     * visible row.
     */
    final void updatePage()
    {
        // update the paging parameters
        redrawState = 201;
        colsPerPage = colsOnScreen;
        visibleRows = pageRowCount;
        itemsPerPage = colsPerPage * visibleRows;
        // Ceiling division, so 4 items at 3 per page make 2 pages.
        if (itemCount % itemsPerPage == 0)
        {
            pageCount = itemCount / itemsPerPage;
        }
        else
        {
            pageCount = (itemCount / itemsPerPage) + 1;
        }
        // Clamped after pageCount is set, so a single short page still counts as one page.
        if (itemsPerPage > itemCount)
        {
            itemsPerPage = itemCount;
        }
        // find the current page number
        if (focusIndex < itemsPerPage)
        {
            // A negative focus is pulled back to zero and stays on page 1.
            if (focusIndex < 0)
            {
                focusIndex = 0;
            }
            currentPage = 1;
        }
        // second checking for focus equal to items per page
        else if (focusIndex == itemsPerPage)
        {

            currentPage = 2;
        }
        else if (focusIndex > itemsPerPage)
        {
            // Pages are numbered from 1, so index 3 at 3 per page falls on page 2.
            currentPage = (focusIndex / (itemsPerPage)) + 1;
        }
        if (currentPage == pageCount)
        {
            pageFirstItem = itemsPerPage * (pageCount - 1);
            pageEndItem = pageFirstItem + itemsPerPage;
            if (pageEndItem > itemCount)
            {
                pageEndItem = itemCount;
            }
            // A short last page shows fewer rows, rounded up: 5 items in 2 columns need 3 rows.
            if (pageEndItem - pageFirstItem < itemsPerPage)
            {
                visibleRows = (pageEndItem - pageFirstItem) / colsPerPage;
                if ((pageEndItem - pageFirstItem) % (colsPerPage) != 0)
                {
                    visibleRows = (pageEndItem - pageFirstItem) / colsPerPage + 1;
                }
            }
        }
        else
        {
            pageFirstItem = (currentPage - 1) * itemsPerPage;
            pageEndItem = pageFirstItem + itemsPerPage;
        }
        // page scroll animation
        if (pageState == 0)
        {
            // State 0 slides left by half a cell per call. Once the offset passes a screen width,
            // focus moves on by one page and is clamped to that page's last item. The nested
            // updatePage finds pageState -1, so it only recomputes the bounds.
            scrollOffset += cellWidth / 2;
            if (game.screenWidth - scrollOffset < 0)
            {
                scrollOffset = 0;
                animFrame = 0;
                pageState = -1;
                if (currentPage < pageCount)
                {
                    currentPage++;
                    focusIndex += itemsPerPage;
                    updatePage();
                    if (focusIndex >= pageEndItem)
                    {
                        focusIndex = pageEndItem - 1;
                    }
                }
            }
        }
        else if (pageState == 2)
        {
            // State 2 mirrors this toward the previous page.
            scrollOffset -= cellWidth / 2;
            if (game.screenWidth + scrollOffset < 0)
            {
                scrollOffset = 0;
                animFrame = 0;
                pageState = -1;
                if (currentPage > 1)
                {
                    currentPage--;
                    focusIndex -= itemsPerPage;
                    updatePage();
                }
            }
        }
        else if (pageState == 3)
        {
            // States 3 and 1 bring a negative or positive offset back to zero by a third of a cell
            // per call.
            scrollOffset -= cellWidth / 3;
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
                animFrame = 0;
                pageState = -1;
            }
        }
        else if (pageState == 1)
        {
            scrollOffset += cellWidth / 3;
            if (scrollOffset > 0)
            {
                scrollOffset = 0;
                animFrame = 0;
                pageState = -1;
            }
        }
        // 200 marks the update as finished.
        redrawState = 200;
    }

}
