package app.forum.ui;

import app.render.Graphics2;
import app.ui2.ScrollBar;
import app.widget.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Displays a collapsible threads navigation panel.
 *
 */
public final class ThreadListView extends SectionList {


    /**
     * Layouts the cells in a grid.
     *
     * @param cells Column cells.
     * @param availableWidth The available width for the grid.
     * @param headerFont Font used to measure the cell texts.
     */
    protected final void layoutCells(Vector cells, int availableWidth, Font headerFont) {
        // A zero width means the panel has not been sized yet, so no layout is done.
        if (width == 0) return;
        Vector v = new Vector();
        MenuEntry thread;
        // header
        for (int i = 0, y = headerHeight + getPaddingTop(); i < cells.size(); i++) {
            thread = (MenuEntry) cells.elementAt(i);
            int hint = headerFont.stringWidth(thread.text);           
            thread.left = (availableWidth - hint) >> 1; // center align
            // The shift binds looser than the subtraction, so this computes the same centred left
            // as the line above.
            if(thread.hint.equals("no")) thread.left = availableWidth-hint >> 1;
            thread.top = y;
            thread.width = hint - 5;
            thread.height = GameCanvas.getFontHeight();
            thread.column = 1;
            // row records the row index the item will get, which the key and pointer handlers
            // use to find it in rows.
            thread.row = v.size();
            y += GameCanvas.getFontHeight() + 3;
            // Each cell is added as its own single-item row.
            v.addElement(new MenuEntry[]{thread});
        }

        // transfer
        rows = new MenuEntry[v.size()][];
        // rows becomes a jagged array with one entry per added row, each row holding one item.
        v.copyInto(rows);

        // calculates the height of the grid
        gridHeight = getPaddingTop() + rows.length * (GameCanvas.getFontHeight() + 3) - 3 + getPaddingBottom();
        // sets the height of the panel
        updateHeight();
    }

    /**
     * Draws the list of threads.
     *
     * @param graphics Graphics context.
     */
    protected final void paintChildren(Graphics2 graphics) {
        // A collapsed panel or an empty item list draws nothing, not even the background.
        if (selected || items == null || items.size() <= 0) return;

        MenuEntry item;

        graphics.setColor(color);
        // The background starts below the header, at top + headerHeight, and covers gridHeight.
        graphics.fillRect(left, top + headerHeight, width, gridHeight);

        for (int i = 0; i < items.size(); i++) {
            item = (MenuEntry) items.elementAt(i);
            item.paint(graphics);
        }
    }

    /**
     * Handles key input.
     *
     * @param keyCode Key code.
     * @return True if the key has been consumed and False otherwise
     */
    public final boolean handleKey(int keyCode) {
        if (width == 0) return false;

        switch (keyCode) {
            // UP
            case 3: {
                // UP moves only between rows while an item is selected; with the header selected
                // it is left to the parent.
                if (!selected && !expanded) {
                    if (selectedEntry.row > 0) {
                        // scroll up if the previous row is above the visible area
                        if (top + rows[selectedEntry.row - 1][0].top < scrollBar.getTop2()) {
                            scrollBar.stepUp();
                            return true;
                        }
                        // getRowItem returns null for a row whose hint is "no", and the header is
                        // selected instead.
                        selectedEntry = getRowItem(selectedEntry, selectedEntry.row - 1);
                        if (selectedEntry == null) {
                            expanded = true;
                            return true;
                        }
                        return true;
                    }
                    // On the first row, the panel scrolls until its own top is visible before it
                    // selects the header.
                    if (top < scrollBar.getTop2()) {
                        scrollBar.stepUp();
                        return true;
                    }
                    // selects the header
                    selectedEntry = null;
                    expanded = true;
                    return true;
                }
                return false;
            }
            // DOWN
            case 4: {
                if (selected) return false;
                if (expanded) {
                    // scroll down if the first row crosses bottom edge
                    if (top + rows[0][0].top + rows[0][0].height > scrollBar.getTop2() + scrollBar.getHeight()) {
                        scrollBar.stepDown();
                        return true;
                    }
                    expanded = false;
                    // Leaving the header selects the first item; a "no" item keeps the selection
                    // but returns false so the parent handles the key.
                    selectedEntry = (MenuEntry) items.elementAt(0);
                    if (selectedEntry.hint.equals("no")) return false;
                    return true;
                }
                // On the last row DOWN falls through and returns false, so focus can move to the
                // next panel.
                if (selectedEntry.row < rows.length - 1) {
                    if (top + rows[selectedEntry.row + 1][0].top + rows[selectedEntry.row + 1][0].height
                            > scrollBar.getTop2() + scrollBar.getHeight()) {
                        scrollBar.stepDown();
                        return true;
                    }
                    MenuEntry next = getRowItem(selectedEntry, selectedEntry.row + 1);
                    if (next == null) return false;
                    selectedEntry = next;
                    return true;
                }
                break;
            }
            // LEFT
            case 5: {
                // adjusts the selected item
                if (selectedEntry != null && selectedEntry.column > 0) {
                    // With one item per row column is 1, so LEFT steps to index 0 of the row.
                    selectedEntry = rows[selectedEntry.row][selectedEntry.column - 1];
                }
                // disables parent navigation
                return true;
            }
            // RIGHT
            case 6: {
                // adjusts the selected item
                if (selectedEntry != null && selectedEntry.column < rows[selectedEntry.row].length - 1) {
                    selectedEntry = rows[selectedEntry.row][selectedEntry.column + 1];
                }
                // disables parent navigation
                return true;
            }
            // focus entering upwards
            case 11: {
                // The scroll bar is looked up lazily on first focus, since the later bounds checks
                // need it.
                if (scrollBar == null) scrollBar = (ScrollBar) findPage(this);
                if (items != null && !selected) {
                    int index = 0;
                    if (selectedEntry != null) {
                        // Search starts from the current selection and moves backwards to the
                        // first fully visible item whose hint is not "no".
                        index = items.indexOf(selectedEntry);
                    }
                    // iterate through children looking for a visible item
                    for (; index >= 0; index--) {
                        MenuEntry item = (MenuEntry) items.elementAt(index);
                        if (top + item.top >= scrollBar.getTop2()
                                && top + item.top + item.height <= scrollBar.getTop2() + scrollBar.getHeight()
                                && !item.hint.equals("no")) {
                            expanded = false;
                            selectedEntry = item;
                            return true;
                        }
                    }
                }
                // When no item qualifies, the header is selected only if it lies fully inside the
                // visible area.
                if (top + headerHeight <= scrollBar.getTop2() + scrollBar.getHeight() && top >= scrollBar.getTop2()) {
                    expanded = true;
                    selectedEntry = null;
                    return true;
                }
                break;
            }
            // focus entering downwards
            case 17: {
                if (scrollBar == null) scrollBar = (ScrollBar) findPage(this);
                // Entering downwards, the header is tried first, then items forward from the
                // current selection.
                if (top + headerHeight <= scrollBar.getTop2() + scrollBar.getHeight() && top >= scrollBar.getTop2()) {
                    expanded = true;
                    selectedEntry = null;
                    return true;
                }
                if (items != null && !selected) {
                    int index = 0;
                    if (selectedEntry != null) {
                        index = items.indexOf(selectedEntry);
                    }
                    // iterate through children looking for a visible item
                    for (; index < items.size(); index++) {
                        MenuEntry item = (MenuEntry) items.elementAt(index);
                        if (top + item.top >= scrollBar.getTop2()
                                && top + item.top + item.height <= scrollBar.getTop2() + scrollBar.getHeight()
                                && !item.hint.equals("no")) {
                            expanded = false;
                            selectedEntry = item;
                            return true;
                        }
                    }
                }
                break;
            }
            // FIRE
            case 21: {
                // is panel focused?
                if (focused) {
                    // visits either an item or the panel
                    if (expanded) {
                        // A registered listener takes the event instead of the default select
                        // handling and scrolling.
                        if (listener != null) {
                            listener.visit(this);
                        } else {
                            notifySelect();
                            // scroll down if submenu crosses bottom edge
                            if(!selected){
                            	 // After the default select, the panel scrolls one step when the
                            	 // first row runs past the bottom edge.
                            	 if(top + rows[0][0].top + rows[0][0].height > scrollBar.getTop2() + scrollBar.getHeight()) scrollBar.stepDown();
                            }
                        }
                        return true;
                    } else {
                        if (handler != null && selectedEntry != null) {
                            // visits an item
                            handler.visit(this);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Returns the item child on row i.
     *
     * @param child Current item.
     * @param row Row number.
     * @return Item child.
     */
    protected final MenuEntry getRowItem(MenuEntry child, int row) {
    	// Only the first item of the row is used; child is ignored.
    	if(rows[row][0].hint.equals("no"))
    	   return null;
    	else
           return rows[row][0];
        
    }

    /**
     * Handles a pointer press event.
     *
     * @param x The x-coordinate of the position where the pointer was pressed
     * @param y The y-coordinate of the position where the pointer was pressed
     * @return True if the press has been consumed and False otherwise
     */
    public final boolean handlePointer(int x, int y) {
        if (width == 0) return false;

        // A press inside the panel's own bounds counts as a header press.
        if (containsPoint(x, y)) {
            // selects the header
            expanded = true;
            selectedEntry = null;

            // is there a general listener registered?
            if (listener != null) {
                // yes, so fire the event to the listener
                listener.visit(this);
            } else {
                if (scrollBar == null) scrollBar = (ScrollBar) findPage(this);
                notifySelect();
                // scroll down if submenu crosses bottom edge
                if(!selected){
                	if(top + rows[0][0].top + rows[0][0].height > scrollBar.getTop2() + scrollBar.getHeight()) {scrollBar.stepDown();}
                }
            }
        } else {
            // iterate through table looking for matching rectangle
            selectedEntry = null;
            expanded = true;
            for (int i = 0; i < rows.length; i++) {
                // Rows are matched on y first, then the items in that row on x; items whose hint
                // is "no" cannot be selected.
                if (rows[i][0].hitTestY(y)) {
                    for (int j = 0; j < rows[i].length; j++) {
                        if (rows[i][j].hitTestX(x)) {
                        	if(!rows[i][j].hint.equals("no")){
                        		// found the item, takes action
                        		selectedEntry = rows[i][j];                      
                       
		                        expanded = false;
		                        break;
                        	}
                        }
                    }

                    // if item has not been found, then the header has been pressed
                    if (selectedEntry == null) {
                        expanded = true;
                        selectedEntry = null;
                    }
                }
            }

            // is the selection a submenu link?
            if (handler != null && selectedEntry != null) {
                // take action
                handler.visit(this);
            }
        }

        // A press is always reported as consumed, even when it hits nothing.
        return true;
    }

    /**
     * Adjusts the selected state of the Panel.
     *
     * @param selected The selected state of the Panel
     * @param fromWhere Direction of the focus
     */
    public final void setFocused(boolean selected, int fromWhere) {
    	// The scroll bar is looked up before super.setFocused so later navigation can rely on it.
    	if(scrollBar == null) scrollBar = (ScrollBar) findPage(this);
        // updates internal flag
        super.setFocused(selected, fromWhere);

        if (selected) {
            if (this.selected) {
                expanded = true;
                selectedEntry = null;
                return;
            }

            // fromWhere 0 selects the header, 1 selects the last item; other values leave the
            // selection unchanged.
            if (fromWhere == 0) {
                // selects the header
                expanded = true;
                selectedEntry = null;
            } else if (fromWhere == 1) {
                // selects the last item
                selectedEntry = (MenuEntry) items.lastElement();
                // A last item with hint "no" cannot hold the selection, so the header is selected
                // instead.
                if (selectedEntry.hint.equals("no")) {
                	selectedEntry = null;
                	expanded = true;
                	} else expanded = false;
            }
        } else {
            // Losing focus clears both the item and the header selection.
            selectedEntry = null;
            expanded = false;
        }
    }

}
