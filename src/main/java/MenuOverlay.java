import javax.microedition.lcdui.Graphics;

public class MenuOverlay {

    /**
     * Vertical spacing between menu items
     */
    public static final int PADDING = 8;
    /**
     * alignment passed to the item text boxes
     */
    private int textStyle;
    /**
     * Flags for the selection state and the options list mode.
     */
    private boolean enabled = true, optionsMode = false;
    /**
     * set when the scrolled layout has to be recomputed
     */
    private boolean dirty = true;
    /**
     * scrollbar components
     */
    private int thumbY;
    private int thumbHeight;
    /**
     * menu items components
     */
    private TextBox[] items;
    private TextBox background, scrollBar;
    /**
     * Index of the item that is selected
     */
    private int selectedIndex;
    /**
     * 1 if the title is the first item, else 0
     */
    private int titleOffset;
    /**
     * menu original screen positions
     */
    private int originX, originY;
    /**
     * Size of the overlay area.
     */
    private int overlayWidth, overlayHeight;
    /**
     * Number of items in the menu, including the title
     */
    private int itemCount;
    /**
     * selected option of each entry in the menu
     */
    private int[] optionIndices;
    /**
     * indices into the option labels for each entry in the menu
     */
    private int[][] optionRanges;
    /**
     * the text of each option in the menu
     */
    private String[] optionLabels;

    /**
     * Sets up the menu model.
     *
     * @param title the title for the ActionMenu.
     * @param items the array of strings on where to base the ActionMenu items.
     * @param iconIds the array of icon ids for each item
     * @param alignment the alignment for the menu items when drawing.
     */
    public MenuOverlay(String title, String[] items, int[] iconIds,
            int alignment) {
        textStyle = alignment;
        this.title = title;
        if (items == null) {
            return;
        }
        try {
            if (title != null) {
                titleOffset = 1;
                this.itemCount = items.length + 1;
                this.items = new TextBox[itemCount];
                this.items[0] = new TextBox(title, 1, 1, 3, -1, -1, -1, -1, true);
            } else {
                titleOffset = 0;
                this.itemCount = items.length;
                this.items = new TextBox[itemCount];
            }
            int totalHeight = 0, textHeight = 0;
            overlayWidth = overlayHeight = 0;
            for (int i = 0; i < items.length; ++i) {
                this.items[i + titleOffset] = new TextBox(items[i], 0, 2, alignment, -1, -1, -1, -1, true);
                if (iconIds != null) {
                    if (i < iconIds.length && iconIds[i] >= 0) {
                        this.items[i + titleOffset].setIcon(iconIds[i]);
                    }
                }
                // Menu width is the widest item; the title is checked after the loop.
                if (overlayWidth < this.items[i + titleOffset].width) {
                    overlayWidth = this.items[i + titleOffset].width;
                }
                // textHeight is the row pitch: the tallest item plus padding.
                if (textHeight < this.items[i + titleOffset].height + PADDING) {
                    textHeight = this.items[i + titleOffset].height + PADDING;
                }
            }
            if (titleOffset > 0) {
                if (overlayWidth < this.items[0].width) {
                    overlayWidth = this.items[0].width;
                }
            }
            // Width is capped at the screen width for the current orientation.
            if (overlayWidth > (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240)) {
                overlayWidth = (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240);
            }
            originX = ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - overlayWidth) / 2;
            // Every row, title included, uses the same pitch; removing one padding leaves no gap
            // below the last row.
            totalHeight = this.items.length * textHeight;
            totalHeight -= PADDING;
            overlayHeight = totalHeight;

            originY = ((SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - overlayHeight) / 2;
            totalHeight = originY;
            for (int i = 0; i < itemCount; i++) {
                // Row heights exclude padding so the padding becomes the gap between rows.
                this.items[i].setBounds(originX, totalHeight, overlayWidth, textHeight - PADDING);
                totalHeight += this.items[i].height + PADDING;
            }
            // Highlights the first real item, skipping the title.
            selectItem(0);
            this.background = new TextBox("", 0, 4, 20, -1, -1, -1, -1, false);
        } catch (Exception e) {
        }
    }

    /**
     * Set options menu
     *
     * @param menuTitle the title shown above the options, or null
     * @param menuOptions the option labels and the option indices
     */
    public void showOptions(String menuTitle, Object[] menuOptions) {
        if (menuOptions == null) {
            return;
        }
        try {
            this.items = null;
            this.optionRanges = null;
            this.enabled = true;
            // optionsMode marks a plain list; most entry editing methods return early while it is
            // set.
            this.optionsMode = true;
            this.originX = 0;
            this.originY = 0;
            // Options mode fills the whole screen, 320x240 when wide or rotated and 240x310
            // otherwise.
            this.overlayWidth = SystemData.isWideScreen || SystemData.isRotated ? 320 : 240;
            this.overlayHeight = SystemData.isWideScreen || SystemData.isRotated ? 240 : 310;
            // set title bar
            if (menuTitle != null) {
                this.items = new TextBox[1];
                this.items[0] = new TextBox(menuTitle, 1, 1, 17, -1, -1, -1, -1, true);
                this.items[0].setBounds(-1, PADDING / 2, -1, this.items[0].height);
                // The list starts below the title bar plus padding and one pixel, and the
                // remaining height shrinks by the same amount.
                this.originY += this.items[0].height + PADDING + 1;
                this.overlayHeight -= this.originY;
            }
            // menuOptions must hold the label array at 0 and the index array at 1; other types
            // throw and are swallowed, leaving a half-set state.
            this.optionLabels = (String[]) menuOptions[0];
            this.optionIndices = (int[]) menuOptions[1];
            this.itemCount = this.optionLabels.length;
            // check if all options are displayed without scrollbar
            if (this.overlayHeight > this.itemCount * GameFont.getHeight(-3)) {
                this.enabled = false;
            }
            this.selectedIndex = 0;
            this.titleOffset = 0;

        } catch (Exception e) {
        }
    }

    /**
     * Selects the item at index, not counting the title.
     *
     * @param index the index of the item to select.
     */
    public void selectItem(int index) {
        try {
            // index does not count the title; out of range values are ignored.
            if (index < 0 || index >= itemCount - titleOffset) {
                return;
            }
            selectedIndex = titleOffset + index;
            // In options mode only the index is stored; the items array may hold just the title,
            // so no highlighting is done.
            if (optionsMode) {
                return;
            }
            for (int i = titleOffset; i < itemCount; i++) {
                if (i == selectedIndex) {
                    this.items[i].setBoxStyle(3);
                } else {
                    this.items[i].setBoxStyle(2);
                }
            }
            dirty = true;
            // Runs layout with no Graphics so the scroll window follows the selection without
            // drawing.
            paint(null);
        } catch (Exception e) {
        }
    }

    /**
     * Gets the index of the item that is selected.
     *
     * @return int the index of the selected item.
     */
    public int getSelectedIndex() {
        return selectedIndex - titleOffset;
    }

    /**
     * Moves the selection up or down within the list
     *
     * @param increment the increment value (negative numbers move up, positive
     * numbers move down within the list).
     */
    public void moveSelection(int increment) {
        try {
            if (!enabled) {
                return;
            }
            if (optionsMode) {
                // In options mode selectedIndex is the first visible label, not a selection;
                // scrolling down stops once the last page is showing. Example: 20 labels with 10
                // fitting per page stops at 10.
                if (increment > 0 && selectedIndex >= itemCount - overlayHeight / GameFont.getHeight(-3)) {
                    return;
                } else if (increment < 0 && selectedIndex <= 0) {
                    return;
                }
            }
            selectedIndex += increment;
            // Moving past the last item wraps to the top; moving before the first real item wraps
            // to the bottom, never landing on the title.
            if (increment > 0 && selectedIndex > itemCount - 1) {
                selectedIndex = selectedIndex - itemCount + titleOffset;
            }
            if (increment < 0 && selectedIndex < titleOffset) {
                selectedIndex = selectedIndex + itemCount - titleOffset;
            }
            selectItem(selectedIndex - titleOffset);
            dirty = true;
        } catch (Exception e) {
        }
    }

    /**
     * Set an option
     *
     * @param itemIndex the index of the entry, not counting the title
     * @param optionIndex the option to select
     */
    public void setOption(int itemIndex, int optionIndex) {
        try {
            if (this.optionsMode) {
                return;
            }
            itemIndex += this.titleOffset;
            // Needs addOptions to have run for this entry, otherwise nothing changes.
            if (itemIndex < this.titleOffset || itemIndex >= this.itemCount || this.optionRanges == null || this.optionRanges[itemIndex] == null || optionIndex < 0 || optionIndex >= this.optionRanges[itemIndex].length) {
                return;
            }
            this.optionIndices[itemIndex] = optionIndex;
            // optionRanges maps an entry's option number to a position in the shared optionLabels
            // array.
            items[itemIndex].setLines(this.optionLabels[this.optionRanges[itemIndex][this.optionIndices[itemIndex]]]);
        } catch (Exception e) {
        }
    }

    /**
     * Get the selected option
     *
     * @param itemIndex the index of the entry, not counting the title
     * @return int
     */
    public int getOption(int itemIndex) {
        if (this.optionsMode) {
            return 0;
        }
        itemIndex += this.titleOffset;
        if (this.optionRanges == null || itemIndex < 0 || itemIndex >= this.optionRanges.length || this.optionRanges[itemIndex] == null) {
            return 0;
        }
        return this.optionIndices[itemIndex];
    }

    /**
     * Cycles through the options of the selected entry
     *
     * @param dir the increment value (negative numbers move up, positive
     * numbers move down within the list).
     */
    public void cycleOption(int dir) {
        try {
            if (this.optionRanges == null || this.optionRanges[this.selectedIndex] == null || !this.enabled || this.optionsMode) {
                return;
            }
            this.optionIndices[this.selectedIndex] += dir;
            // The option index wraps within the entry's own option count, but only for a step of
            // one past either end.
            if (dir > 0 && this.optionIndices[this.selectedIndex] > this.optionRanges[this.selectedIndex].length - 1) {
                this.optionIndices[this.selectedIndex] = this.optionIndices[this.selectedIndex] - this.optionRanges[this.selectedIndex].length;
            }
            if (dir < 0 && this.optionIndices[this.selectedIndex] < 0) {
                this.optionIndices[this.selectedIndex] = this.optionIndices[this.selectedIndex] + this.optionRanges[this.selectedIndex].length;
            }
            items[this.selectedIndex].setLines(this.optionLabels[this.optionRanges[this.selectedIndex][this.optionIndices[this.selectedIndex]]]);
        } catch (Exception e) {
        }
    }

    /**
     * Add an options
     *
     * @param itemIndex the index of the entry, not counting the title
     * @param options the option labels for the entry
     * @param defaultValue the option selected at first
     */
    public void addOptions(int itemIndex, String[] options, int defaultValue) {
        try {
            if (optionsMode) {
                return;
            }
            itemIndex += this.titleOffset;
            // Only real items accept options; a bad default falls back to the first option.
            if (itemIndex < this.titleOffset || itemIndex > this.itemCount - 1 || options == null) {
                return;
            }
            if (defaultValue < 0 || defaultValue >= options.length) {
                defaultValue = 0;
            }
            String[] temp;
            int n = 0;
            // The first call sizes the per-entry arrays for all items; later calls append labels
            // to the shared pool.
            if (optionIndices == null) {
                optionIndices = new int[itemCount];
                optionRanges = new int[this.itemCount][];
                this.optionLabels = new String[options.length];
            } else {
                n = this.optionLabels.length;
                temp = this.optionLabels;
                this.optionLabels = new String[n + options.length];
                System.arraycopy(temp, 0, optionLabels, 0, n);
            }
            System.arraycopy(options, 0, this.optionLabels, n, options.length);
            optionRanges[itemIndex] = new int[options.length];
            for (int i = 0; i < options.length; i++) {
                // Each new label's position in the pool is recorded in order, after the existing
                // labels.
                this.optionRanges[itemIndex][i] = n++;
            }
            optionIndices[itemIndex] = defaultValue;
            items[itemIndex].setLines(this.optionLabels[this.optionRanges[itemIndex][this.optionIndices[itemIndex]]]);
        } catch (Exception e) {
        }
    }

    /**
     * Enables/disables the option selection box.
     *
     * @param enabled flag for the enabled state. A TRUE value will enable the
     * selection box, a FALSE value will disable the selection box.
     */
    public void setEnabled(boolean enabled) {
        if (optionsMode) {
            return;
        }
        this.enabled = enabled;
        if (this.enabled) {
            // Highlight style 3 marks the enabled selection and style 2 the plain one, as in
            // selectItem.
            items[this.selectedIndex].setBoxStyle(3);
        } else {
            items[this.selectedIndex].setBoxStyle(2);
        }
    }

    /**
     * Check options mode
     *
     * @return boolean
     */
    public boolean isOptionsMode() {
        return optionsMode;
    }

    private String title;

    /**
     * Draws the menu and all items to the display.
     *
     * @param g the Graphics context.
     */
    public void paint(Graphics g) {
        try {
            if (optionsMode) {
                if (g == null) {
                    return;
                }
                g.setColor(0x000000);
                g.fillRect(0, 0, SystemData.isWideScreen || SystemData.isRotated ? 320 : 240, SystemData.isWideScreen || SystemData.isRotated ? 240 : 310);
                if (this.items != null) {
                    items[0].paint(g);
                }
                int optionIdx = this.selectedIndex;
                int th = GameFont.getHeight(-3);
                g.setColor(0xffff00);
                // Draws labels from selectedIndex onward, one font height apart, until the rows
                // pass the overlay height or the labels run out.
                for (int i = this.originY; i <= (this.overlayHeight + (2 * th)); i += th) {
                    // A nonzero option index for the entry centers its label instead of drawing it
                    // at the left edge.
                    if (this.optionIndices == null || this.optionIndices[optionIdx] == 0) {
                        GameFont.drawString(-3, this.optionLabels[optionIdx++], g, 1, i, 20);
                    } else {
                        GameFont.drawString(-3, this.optionLabels[optionIdx++], g, ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 6) / 2, i, 17);
                    }
                    if (optionIdx >= itemCount) {
                        break;
                    }
                }
                if (this.enabled) {
                    // Thumb step is scaled by 100 to keep the fraction in integer math. Example:
                    // height 300 with 20 labels and 10 per page gives 298*100/11 = 2709, so each
                    // step moves about 27 pixels.
                    int scrollH = ((this.overlayHeight - 2) * 100) / ((itemCount - this.overlayHeight / th) + 1);
                    g.fillRect((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 3, (this.originY + 1 + (scrollH * this.selectedIndex) / 100), 2, (scrollH / 100) + 1);
                    g.setColor(0xff1c9c);
                    g.drawRect((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 4, this.originY, 3, this.overlayHeight - 1);
                }
                return;
            }
            // create menu position
            if (this.overlayHeight > ((SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - PADDING)) {
                if (dirty) {
                    dirty = false;
                    int scroll_menu_per_page;
                    int itemsHeight;

                    int screen_height = (!SystemData.isWideScreen && !SystemData.isRotated) ? 310 : 240;
                    int titleHeight = 0;
                    // Item height plus padding gives the row pitch; with a title, the title's
                    // pitch is reserved and the pitch of item 1 is used for rows.
                    int textHeight = this.items[0].height + PADDING;
                    if (this.titleOffset > 0) {
                        titleHeight = textHeight;
                        textHeight = this.items[1].height + PADDING;
                    }

                    // Rows per page. Example: screen 310, title pitch 30, row pitch 28 gives
                    // (310-30)/28 = 10 rows.
                    scroll_menu_per_page = (screen_height - titleHeight) / textHeight;
                    itemsHeight = scroll_menu_per_page * textHeight + titleHeight - PADDING;
                    // Centers the page block vertically; the trailing padding below the last row
                    // is not counted.
                    int y = (screen_height - (scroll_menu_per_page * textHeight + titleHeight - PADDING)) / 2;

                    int index = this.titleOffset;

                    // Once the selection passes the first page, the window slides so the selected
                    // item is the bottom visible row.
                    if (selectedIndex - titleOffset >= scroll_menu_per_page) {
                        index = selectedIndex - scroll_menu_per_page + 1;
                    }

                    int totalMenuItemsHeight = 0;
                    if (titleOffset > 0) {
                        items[0].setBounds(originX - 6, y, this.items[0].width, this.items[0].height);
                        y += this.items[0].height + PADDING;
                        totalMenuItemsHeight += this.items[0].height + PADDING;
                    }
                    for (int i = titleOffset; i < itemCount; ++i) {
                        if (i >= index && i < index + scroll_menu_per_page) {
                            items[i].setVisible(true);
                            items[i].setBounds(originX - 6, y, this.items[i].width, this.items[i].height);
                            y += textHeight;
                            totalMenuItemsHeight += textHeight;
                        } else {
                            items[i].setVisible(false);
                        }
                    }
                    totalMenuItemsHeight -= PADDING;
                    scrollBar = new TextBox("");
                    scrollBar.setBoxStyle(2);
                    // The track starts at the title's top, or the first item's when there is no
                    // title, and spans only the visible rows.
                    scrollBar.setBounds(originX + overlayWidth + PADDING - 6, this.items[0].y, PADDING / 2, totalMenuItemsHeight);

                    // Thumb step per item scaled by 100 for integer math. Example: 250 px track
                    // with 12 items gives 248*100/12 = 2066, about 20 px per item.
                    itemsHeight = (totalMenuItemsHeight - 2) * 100 / (itemCount - titleOffset);
                    this.thumbY = this.items[0].y + 1 + (itemsHeight * (selectedIndex - titleOffset)) / 100;
                    this.thumbHeight = 1 + itemsHeight / 100;
                }
            }

            if (g != null) {
                if (scrollBar != null) {
                    if (background != null) {
                        // Background is grown by 6 on each side around the track and the widened
                        // menu.
                        background.setBounds(originX - 6 - 6, scrollBar.y - 6, overlayWidth + PADDING + 4 + 12, scrollBar.height + 12);
                        background.paint(g);
                    }
                    scrollBar.paint(g);
                    g.setColor(0xff1c9c);
                    g.fillRect(originX + overlayWidth + PADDING + 1 - 6, this.thumbY, PADDING / 4, this.thumbHeight);
                    g.setColor(0x000000);
                    g.drawRect(scrollBar.x, scrollBar.y, scrollBar.width - 1, scrollBar.height - 1);
                } else if (background != null) {
                    background.setBounds(originX - 6, this.originY - 6, overlayWidth + 12, this.overlayHeight + 12);
                    background.paint(g);
                }

                for (int i = 0; i < this.itemCount; ++i) {
                    items[i].paint(g);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Realigns the position of the menu and all its items
     */
    public void layout() {
        if (!this.optionsMode) {
            // Centers the menu again with the stored size, for example after a screen rotation;
            // options mode keeps its full-screen layout.
            this.originX = ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - this.overlayWidth) / 2;
            this.originY = ((SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - this.overlayHeight) / 2;
            int y = this.originY;
            for (int i = 0; i < this.itemCount; i++) {
                items[i].setBounds(this.originX, y, this.overlayWidth, this.items[i].height);
                y += this.items[i].height + PADDING;
            }
            // a menu taller than the screen builds its scrolled rows again on the next paint
            this.dirty = true;
        }
    }
}
