/*
 * Draws a section made of a header (title, two optional images, an optional badge group and an
 * arrow) and, under it, a grid of MenuEntry cells that wrap into rows. setValue builds the cells
 * from the hashtables in the "data" Vector, and layoutCells places them, fills rows and computes
 * gridHeight. Focus is either on the header (expanded true, selectedEntry null) or on one cell
 * (expanded false). Keys and pointer presses move between the two, and when the target lies
 * outside the visible range of the ScrollBar found by findPage, they step that ScrollBar instead.
 * While the inherited selected flag is set, only the header is laid out and painted.
 * onFocusChanged can release the images and rows and record the selected cell's index, which the
 * next setValue restores.
 */
package app.forum.ui;

import app.ui2.CheckableItem;
import app.ui2.ComponentVisitor;
import app.ui2.FormScreen;
import app.ui2.ScrollBar;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import app.render.Graphics2;
import app.render.TextUtil;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class SectionList extends CheckableItem {
    private String title = "";
    private String titleId = "";
    private Image focusedImage;
    private Image normalImage;
    /**
     * Indexed as rows[row][column], matching each cell's row and column fields. It is rebuilt by
     * layoutCells and set to null by onFocusChanged.
     */
    protected MenuEntry[][] rows;
    /**
     * Null whenever the header holds focus. The getters below read the focused cell's fields from
     * it.
     */
    protected MenuEntry selectedEntry = null;
    protected Vector items;
    private int contentWidth;
    protected int headerHeight;
    protected int gridHeight;
    protected int contentOffset;
    /**
     * -1 means no highlight; the title then falls back to fontColor.
     */
    private int highlightColor = -1;
    protected int color;
    /**
     * True while the header, not a cell, has focus.
     */
    protected boolean expanded = false;
    protected ScrollBar scrollBar;
    /**
     * Index recorded by onFocusChanged and consumed once by the next setValue; -1 means nothing to
     * restore.
     */
    private int savedIndex = -1;
    private boolean showArrow = false;
    protected ComponentVisitor listener;
    /**
     * Written by onShow and copied back into selectedEntry by onHide.
     */
    private MenuEntry savedSelected;
    /**
     * Set by onEnabledChanged; when false, the header never takes its focused colors or image,
     * except for the arrow drawn while selected.
     */
    private boolean selectable = true;
    private String focusedImageName;
    private String normalImageName;
    private String focusedBinImageName;
    private String normalBinImageName;
    /**
     * paint draws the trailing group only when this is non-null, and it then also uses badgeImage
     * and badgeBackground.
     */
    public Image trailingImage;
    public Image badgeBackground;
    public Image badgeImage;
    public Image trailingAltImage;
    /**
     * Values of 0 or below draw no count; trailingAltImage, if set, is drawn instead.
     */
    public int badgeCount = -1;
    /**
     * Cleared when the data holds dispose_all equal to "false" and never set back to true here.
     * While it is false, onFocusChanged keeps everything.
     */
    private boolean disposeAll = true;

    public SectionList() {
        this.focusable = true;
    }

    public final String getTitleId() {
        return this.titleId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String newTitle) {
        this.title = newTitle;
    }

    /**
     * Each of these four getters returns null while the header has focus.
     */
    public final String getSelectedLabel() {
        if (this.selectedEntry != null) {
            return this.selectedEntry.text;
        }
        return null;
    }

    public final String getSelectedValue() {
        if (this.selectedEntry != null) {
            return this.selectedEntry.hint;
        }
        return null;
    }

    public final String getSelectedKey() {
        if (this.selectedEntry != null) {
            return this.selectedEntry.name;
        }
        return null;
    }

    public final String getSelectedExtra() {
        if (this.selectedEntry != null) {
            return this.selectedEntry.action;
        }
        return null;
    }

    // 0: the focused part is fully visible, 4: it reaches above the view, 8: it reaches below the view
    public final byte getClipFlags() {
        // Only computed while not selected: expanded tests the header's span, and collapsed tests
        // the focused cell. Example: view top 100 and height 200, with header top 250 and height
        // 30: 280 ≤ 300 and 250 ≥ 100 give 0. Any other case falls back to the superclass.
        if (!this.selected) {
            if (this.expanded) {
                if (this.top + this.headerHeight <= this.scrollBar.getTop2() + this.scrollBar.getHeight() && this.top >= this.scrollBar.getTop2()) {
                    return 0;
                }
                if (this.top <= this.scrollBar.getTop2()) {
                    return 4;
                }
                if (this.top + this.headerHeight >= this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                    return 8;
                }
            } else if (this.selectedEntry != null) {
                if (this.top + this.selectedEntry.top >= this.scrollBar.getTop2() && this.top + this.selectedEntry.top + this.selectedEntry.height <= this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                    return 0;
                }
                if (this.top + this.selectedEntry.top <= this.scrollBar.getTop2()) {
                    return 4;
                }
                if (this.top + this.selectedEntry.top + this.selectedEntry.height >= this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                    return 8;
                }
            }
        }
        return super.getClipFlags();
    }

    public final void setListener(ComponentVisitor listener) {
        this.listener = listener;
    }

    public final ComponentVisitor getListener() {
        return this.listener;
    }

    public void setFocused(boolean focused, int direction) {
        // The ScrollBar is looked up on first focus and kept; the key and pointer code reads it
        // without a null check.
        if (this.scrollBar == null) {
            this.scrollBar = (ScrollBar) findPage((Component) this);
        }
        super.setFocused(focused, direction);
        if (focused) {
            // Direction 0, or a selected section, puts focus on the header, and direction 1 puts
            // it on the last cell, which needs items to be non-empty. Other directions leave the
            // state unchanged.
            if (this.selected) {
                this.expanded = true;
                this.selectedEntry = null;
            } else if (direction == 0) {
                this.expanded = true;
                this.selectedEntry = null;
            } else if (direction == 1) {
                this.selectedEntry = (MenuEntry) this.items.lastElement();
                this.expanded = false;
            }
        } else {
            // Losing focus always returns the section to header mode with no cell chosen.
            this.selectedEntry = null;
            this.expanded = false;
        }
    }

    public final void setValue(Object value, boolean reuse) {
        MenuEntry cell;

        Hashtable hashtable = (Hashtable) value;
        this.title = (String) hashtable.get("title");
        this.titleId = (String) hashtable.get("title_id");
        this.focusedImageName = (String) hashtable.get("focusedImage");
        this.focusedBinImageName = (String) hashtable.get("focusedBinImage");
        this.normalImageName = (String) hashtable.get("normalImage");
        this.normalBinImageName = (String) hashtable.get("normalBinImage");
        // An image with a matching Bin name is loaded masked through loadMaskedImage, otherwise it
        // is opened plainly. Missing names keep the previous image.
        if (this.focusedImageName != null) {
            if (this.focusedBinImageName != null) {
                this.focusedImage = ImageCache.loadMaskedImage(this.focusedImageName, this.focusedBinImageName);
            } else {
                String str;
                this.focusedImage = ImageCache.openImage(str = this.focusedImageName);
            }
        }
        if (this.normalImageName != null) {
            if (this.normalBinImageName != null) {
                this.normalImage = ImageCache.loadMaskedImage(this.normalImageName, this.normalBinImageName);
            } else {
                String str;
                this.normalImage = ImageCache.openImage(str = this.normalImageName);
            }
        }
        int focusedHeight = 0;
        if (this.focusedImage != null) {
            focusedHeight = this.focusedImage.getHeight();
        }
        // The header is tall enough for the focused image or one text line, whichever is taller,
        // plus vertical padding.
        this.headerHeight = getPaddingTop() + Math.max(focusedHeight, GameCanvas.getFontHeight()) + getPaddingBottom();
        Vector dataList = (Vector) hashtable.get("data");
        if (this.items == null) {
            this.items = new Vector();
        } else {
            // Without reuse, the cells are always rebuilt. With reuse, they are kept only when the
            // data is empty or missing, or has the same size and the very same first Hashtable
            // object. Example: 5 cells and 5 rows of data whose first element is the same object
            // keep all 5 cells.
            if (!reuse) {
                this.items.removeAllElements();
            } else if (this.items != null && dataList != null && dataList.size() > 0 && (dataList.size() != this.items.size() || this.items.size() <= 0 || dataList.firstElement() != this.items.firstElement())) {
                this.items.removeAllElements();
                reuse = false;
            }
        }
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                Hashtable row = (Hashtable) dataList.elementAt(i);
                // While reuse is still true, the loop adds nothing and the old cells and their
                // positions stay.
                if (!reuse) {
                    String bigClassId = (String) row.get("big_class_id");
                    String bigClassTitle = (String) row.get("big_class_title");
                    String dataId = (String) row.get("data_id");
                    String dataName = (String) row.get("data_name");
                    cell = new MenuEntry(this, bigClassId, bigClassTitle, dataId, dataName);
                    this.items.addElement(cell);
                }
            }
        }
        // This uses the gridHeight from the previous layout; layoutCells below updates it through
        // updateHeight.
        this.height = this.selected ? this.headerHeight : this.headerHeight + this.gridHeight;
        // Restores the cell that onFocusChanged recorded, once; an index past the rebuilt items
        // restores nothing.
        if (this.savedIndex >= 0) {
            if (this.savedIndex < this.items.size()) {
                this.selectedEntry = (MenuEntry) this.items.elementAt(this.savedIndex);
            }
            this.savedIndex = -1;
        }
        if (!this.selected) {
            layoutCells(this.items, this.contentWidth, this.font);
        }
        // An empty section with no listener takes no space. A later setWidth or setSelected
        // recomputes the height through updateHeight.
        if (this.items.size() == 0 && this.listener == null) {
            this.height = 0;
        }
        String disposeValue;
        if ((disposeValue = (String) hashtable.get("dispose_all")) != null && disposeValue.equals("false")) {
            this.disposeAll = false;
        }
        this.focusable = true;
        // Index 0 marks the section as loaded, which paint requires.
        this.index = 0;
    }

    /**
     * An unchanged width skips the relayout; otherwise the cells are flowed again into the new
     * content width.
     */
    public final void setWidth(int newWidth) {
        if (this.width == newWidth) {
            return;
        }
        super.setWidth(newWidth);
        this.contentWidth = newWidth - getPaddingLeft() - getPaddingRight();
        if (!this.selected && this.items != null) {
            layoutCells(this.items, this.contentWidth, this.font);
        }
    }

    public final void setFocusBgColor(int offset) {
        this.contentOffset = offset;
    }

    public final void setHighlightColor(int newHighlightColor) {
        this.highlightColor = newHighlightColor;
    }

    public final void setColor(int newColor) {
        this.color = newColor;
    }

    public final void onFocusChanged(boolean gained) {
        // The items Vector is kept, so the index recorded below still points at the same cell when
        // setValue runs with reuse.
        if (this.disposeAll) {
            // Index 1 makes paint return early until setValue sets it back to 0.
            this.index = 1;
            try {
                this.focusedImage = null;
                this.normalImage = null;
                this.rows = null;
                this.title = null;
                this.titleId = null;
                if (this.selectedEntry != null) {
                    this.savedIndex = this.items.indexOf(this.selectedEntry);
                } else {
                    this.savedIndex = -1;
                }
                this.selectedEntry = null;
            } catch (Exception ex) {
                Exception e = ex;
                e.printStackTrace();
            }
        }
    }

    public final void paint(Graphics2 g) {
        if (this.width == 0) {
            return;
        }
        if (this.index != 0) {
            return;
        }
        g.setClip(this.left, this.top, this.width, this.height);
        Graphics2 g2 = g;
        SectionList sectionList = this;
        // contentOffset, set through setFocusBgColor, serves as the header background color while
        // the header is focused, and as the box behind the focused cell (MenuEntry).
        int i = sectionList.focused && sectionList.selectable && sectionList.expanded ? sectionList.contentOffset : sectionList.bgColor;
        g2.setColor(i);
        g2.fillRect(sectionList.left, sectionList.top, sectionList.width, sectionList.headerHeight);
        if (sectionList.focusedImage != null && sectionList.normalImage != null) {
            g2.drawImage(sectionList.focused && sectionList.selectable && sectionList.expanded ? sectionList.focusedImage : sectionList.normalImage, sectionList.left + sectionList.getPaddingLeft(), sectionList.top + (sectionList.headerHeight >> 1), 6);
        }
        // The group is drawn from right to left, each part's x stepping left by the part before
        // it. Example: left 0, width 240 and right padding 4 put badgeImage at 236. With
        // badgeImage 10 wide, badgeX is 226; a count 14 wide fills the background from 212 with
        // width 15, and trailingImage then goes at 212. The group is centered on the full height,
        // grid included.
        if (sectionList.trailingImage != null) {
            int trailingX = sectionList.left + sectionList.width - sectionList.getPaddingRight();
            int trailingY = sectionList.top + (sectionList.height + 1 >> 1);
            g2.drawImage(sectionList.badgeImage, trailingX, trailingY, 10);
            int badgeX = trailingX - sectionList.badgeImage.getWidth();
            if (sectionList.badgeCount > 0) {
                int countWidth = TextUtil.badgeWidth(sectionList.badgeCount);
                Graphics2.fillImage(g2, sectionList.badgeBackground, badgeX - countWidth, trailingY - (sectionList.badgeBackground.getHeight() >> 1), countWidth + 1, sectionList.badgeBackground.getHeight());
                TextUtil.drawBadge(g2, sectionList.badgeCount, -1, badgeX, trailingY, 10);
                badgeX -= countWidth;
            } else if (sectionList.trailingAltImage != null) {
                int altWidth = sectionList.trailingAltImage.getWidth();
                Graphics2.fillImage(g2, sectionList.badgeBackground, badgeX - altWidth, trailingY - (sectionList.badgeBackground.getHeight() >> 1), altWidth + 1, sectionList.badgeBackground.getHeight());
                g2.drawImage(sectionList.trailingAltImage, badgeX, trailingY, 10);
                badgeX -= altWidth;
            }
            g2.drawImage(sectionList.trailingImage, badgeX, trailingY, 10);
        }
        // With a listener, icon 3 is drawn. Otherwise icon 1 (shifted 3 px down) is drawn when
        // selected and icon 0 (shifted 3 px up) when not, with the same x and color rules apart
        // from the selectable test.
        if (sectionList.showArrow) {
            if (sectionList.listener != null) {
                Graphics2.drawIcon(g2, 3, sectionList.focused && sectionList.selectable && sectionList.expanded ? sectionList.focusFontColor : sectionList.fontColor, sectionList.left + sectionList.width - 18, sectionList.top + (sectionList.headerHeight >> 1), 6);
            } else {
                if (sectionList.selected) {
                    Graphics2.drawIcon(g2, 1, sectionList.focused && sectionList.expanded ? sectionList.focusFontColor : sectionList.fontColor, sectionList.left + sectionList.width - 18, sectionList.top + (sectionList.headerHeight >> 1) + 3, 6);
                } else {
                    Graphics2.drawIcon(g2, 0, sectionList.focused && sectionList.selectable && sectionList.expanded ? sectionList.focusFontColor : sectionList.fontColor, sectionList.left + sectionList.width - 18, sectionList.top + (sectionList.headerHeight >> 1) - 3, 6);
                }
            }
        }
        if (sectionList.title != null) {
            // Color precedence: a focused header uses focusFontColor, then highlightColor unless
            // it is -1, then fontColor.
            int textColor = sectionList.focused && sectionList.selectable && sectionList.expanded ? sectionList.focusFontColor : sectionList.highlightColor != -1 ? sectionList.highlightColor : sectionList.fontColor;
            g2.setColor(textColor);
            // The title starts after the focused image plus the right padding, or at the left
            // padding when there is no image.
            int textX = sectionList.left + sectionList.getPaddingLeft() + (sectionList.focusedImage == null ? 0 : sectionList.focusedImage.getWidth() + sectionList.getPaddingRight());
            g2.drawString(sectionList.title, textX, sectionList.top + (sectionList.headerHeight - GameCanvas.getFontHeight() >> 1), 20);
        }
        paintChildren(g);
        g.resetClip();
    }

    /**
     * Key handling assumes rows, scrollBar and, outside expanded mode, selectedEntry are set; with
     * selectedEntry null while collapsed, up and down keys would fail.
     */
    public boolean handleKey(int keyCode) {
        if (this.width == 0) {
            return false;
        }
        switch (keyCode) {
            // Only handled for a collapsed cell. When the previous row starts above the view, the
            // ScrollBar steps up instead of moving. In the first row, the ScrollBar steps up while
            // the section top is hidden, otherwise focus goes to the header. On the header, or
            // while selected, false is returned.
            case 3:
                if (!this.selected && !this.expanded) {
                    if (this.selectedEntry.row > 0) {
                        if (this.top + this.rows[this.selectedEntry.row - 1][0].top < this.scrollBar.getTop2()) {
                            this.scrollBar.stepUp();
                            return true;
                        } else {
                            this.selectedEntry = findClosestCell(this.selectedEntry, this.selectedEntry.row - 1);
                            return true;
                        }
                    } else {
                        if (this.top < this.scrollBar.getTop2()) {
                            this.scrollBar.stepUp();
                        } else {
                            this.selectedEntry = null;
                            this.expanded = true;
                        }
                        return true;
                    }
                }
                return false;
            // From the header, focus moves to the first cell once the first row fits, and until
            // then the ScrollBar steps down. From a cell, focus moves to the nearest cell in the
            // next row the same way. The last row and empty rows return false.
            case 4:
                if (this.selected) {
                    return false;
                }
                if (this.expanded) {
                    if (this.rows.length == 0) {
                        return false;
                    }
                    if (this.top + this.rows[0][0].top + this.rows[0][0].height > this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                        this.scrollBar.stepDown();
                    } else {
                        this.expanded = false;
                        // The first item is always rows[0][0], because layoutCells places the
                        // cells in item order.
                        this.selectedEntry = (MenuEntry) this.items.elementAt(0);
                    }
                    return true;
                }
                if (this.selectedEntry.row < this.rows.length - 1) {
                    if (this.top + this.rows[this.selectedEntry.row + 1][0].top + this.rows[this.selectedEntry.row + 1][0].height > this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                        this.scrollBar.stepDown();
                    } else {
                        this.selectedEntry = findClosestCell(this.selectedEntry, this.selectedEntry.row + 1);
                    }
                    return true;
                }
                return false;
            // Moves one cell left, wrapping from column 0 to the end of the previous row and
            // stepping up when that cell starts above the view. This is always consumed, even on
            // the header.
            case 5:
                if (this.selectedEntry != null) {
                    if (this.selectedEntry.row > 0 && this.selectedEntry.column == 0) {
                        this.selectedEntry = this.rows[this.selectedEntry.row - 1][this.rows[this.selectedEntry.row - 1].length - 1];
                        if (this.top + this.selectedEntry.top < this.scrollBar.getTop2()) {
                            this.scrollBar.stepUp();
                        }
                    } else {
                        if (this.selectedEntry.column > 0) {
                            this.selectedEntry = this.rows[this.selectedEntry.row][this.selectedEntry.column - 1];
                        }
                    }
                }
                return true;
            // The mirror of key 5: moves one cell right, wrapping to the start of the next row and
            // stepping down when that cell's bottom falls below the view.
            case 6:
                if (this.selectedEntry != null) {
                    if (this.selectedEntry.row < this.rows.length - 1 && this.selectedEntry.column == this.rows[this.selectedEntry.row].length - 1) {
                        this.selectedEntry = this.rows[this.selectedEntry.row + 1][0];
                        if (this.selectedEntry.top + this.selectedEntry.height + this.top > this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                            this.scrollBar.stepDown();
                        }
                    } else {
                        if (this.selectedEntry.column < this.rows[this.selectedEntry.row].length - 1) {
                            this.selectedEntry = this.rows[this.selectedEntry.row][this.selectedEntry.column + 1];
                        }
                    }
                }
                return true;
            // Searches backward from the focused cell (or from index 0 when on the header) for the
            // first fully visible cell. If none is visible, focus goes to the header when the
            // header is fully visible, otherwise false is returned.
            case 11:
                if (this.scrollBar == null) {
                    this.scrollBar = (ScrollBar) findPage((Component) this);
                }
                if (this.items != null && !this.selected) {
                    int cellIndex = 0;
                    if (this.selectedEntry != null) {
                        cellIndex = this.items.indexOf(this.selectedEntry);
                    }
                    for (int i = cellIndex; i >= 0; i--) {
                        MenuEntry cell = (MenuEntry) this.items.elementAt(i);
                        if (this.top + cell.top >= this.scrollBar.getTop2() && this.top + cell.top + cell.height <= this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                            this.expanded = false;
                            this.selectedEntry = cell;
                            return true;
                        }
                    }
                }
                if (this.top + this.headerHeight <= this.scrollBar.getTop2() + this.scrollBar.getHeight() && this.top >= this.scrollBar.getTop2()) {
                    this.expanded = true;
                    this.selectedEntry = null;
                    return true;
                }
                return false;
            // Tries the header first, then searches forward from the focused cell for the first
            // fully visible one.
            case 17:
                if (this.scrollBar == null) {
                    this.scrollBar = (ScrollBar) findPage((Component) this);
                }
                if (this.top + this.headerHeight <= this.scrollBar.getTop2() + this.scrollBar.getHeight() && this.top >= this.scrollBar.getTop2()) {
                    this.expanded = true;
                    this.selectedEntry = null;
                    return true;
                }
                if (this.items != null && !this.selected) {
                    int cellIndex = 0;
                    if (this.selectedEntry != null) {
                        cellIndex = this.items.indexOf(this.selectedEntry);
                    }
                    for (int i = cellIndex; i < this.items.size(); i++) {
                        MenuEntry cell = (MenuEntry) this.items.elementAt(i);
                        if (this.top + cell.top >= this.scrollBar.getTop2() && this.top + cell.top + cell.height <= this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                            this.expanded = false;
                            this.selectedEntry = cell;
                            return true;
                        }
                    }
                }
                return false;
            // On the header, the listener is visited if set; otherwise a selection toggle is
            // requested, with one step down if the first row would sit below the view. On a cell,
            // handler is visited and false is returned.
            case 21:
                if (this.focused) {
                    if (this.expanded) {
                        if (this.listener != null) {
                            this.listener.visit(this);
                        } else {
                            notifySelect();
                            if (!this.selected && this.top + this.rows[0][0].top + this.rows[0][0].height > this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                                this.scrollBar.stepDown();
                            }
                        }
                        return true;
                    }
                    if (this.handler != null) {
                        this.handler.visit(this);
                    }
                    break;
                }
                break;
        }
        return false;
    }

    public boolean handlePointer(int x, int y) {
        if (this.width == 0) {
            return false;
        }
        // containsPoint covers only the header, so the branch below handles presses on the grid
        // and anywhere outside the section.
        if (!containsPoint(x, y)) {
            if (this.rows != null) {
                // A press that hits no cell selects the header, not the cell selected before.
                this.selectedEntry = null;
                this.expanded = true;
                // The first row whose first cell matches y ends the search, and a cell in it is
                // chosen by x. The handler is told only when a cell was hit.
                for (int i = 0; i < this.rows.length; i++) {
                    if (this.rows[i][0].hitTestY(y)) {
                        for (int j = 0; j < this.rows[i].length; j++) {
                            if (this.rows[i][j].hitTestX(x)) {
                                this.selectedEntry = this.rows[i][j];
                                this.expanded = false;
                            }
                        }
                        break;
                    }
                }
                if (this.selectedEntry != null && this.handler != null) {
                    this.handler.visit(this);
                }
                return true;
            }
            // Before any layout (rows null), presses outside the header are consumed with no
            // change.
            return true;
        }
        // A press on the header behaves like key 21 on a focused header.
        this.expanded = true;
        this.selectedEntry = null;
        if (this.listener != null) {
            this.listener.visit(this);
        } else {
            if (this.scrollBar == null) {
                this.scrollBar = (ScrollBar) findPage((Component) this);
            }
            notifySelect();
            if (!this.selected && this.top + this.rows[0][0].top + this.rows[0][0].height > this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
                this.scrollBar.stepDown();
            }
        }
        return true;
    }


    private static MenuEntry[] toArray(Vector source) {
        MenuEntry[] cells = new MenuEntry[source.size()];
        source.copyInto(cells);
        return cells;
    }

    /**
     * Cells are laid out again only when selection is cleared, because layoutCells is skipped
     * while selected.
     */
    public final void setSelected(boolean z) {
        super.setSelected(z);
        if (!z) {
            layoutCells(this.items, this.contentWidth, this.font);
        }
        updateHeight();
    }

    public final void setShowArrow(boolean z) {
        this.showArrow = z;
    }

    /**
     * The grid is filled with color under the header, and then each cell paints itself.
     */
    protected void paintChildren(Graphics2 g) {
        if (this.selected || this.items == null || this.items.size() <= 0) {
            return;
        }
        g.setColor(this.color);
        g.fillRect(this.left, this.top + this.headerHeight, this.width, this.gridHeight);
        for (int i = 0; i < this.items.size(); i++) {
            MenuEntry cell;
            (cell = (MenuEntry) this.items.elementAt(i)).paint(g);
        }
    }

    public final void notifySelect() {
        // Works only inside a FormScreen, and asks it for the opposite of the current selected
        // state.
        if (this.parent == null || !(this.parent instanceof FormScreen)) {
            return;
        }
        ((FormScreen) this.parent).selectItem(this, !this.selected);
    }

    // Picks the cell in the given row whose left edge is nearest to that of the given cell
    protected MenuEntry findClosestCell(MenuEntry cell, int row) {
        // Scans left to right and stops at the first cell that is not closer, which relies on
        // cells being ordered by left. Example: lefts 4, 50 and 100 with a cell at 60 give
        // distances 56, 10 and 40, so column 1 is returned. On a tie, the earlier cell wins.
        int previousDistance;
        int distance = Math.abs(this.rows[row][0].left - cell.left);
        for (int i = 1; i < this.rows[row].length; i++) {
            previousDistance = Math.abs(this.rows[row][i].left - cell.left);
            if (previousDistance < distance) {
                distance = previousDistance;
            } else {
                return this.rows[row][i - 1];
            }
        }
        return this.rows[row][this.rows[row].length - 1];
    }

    // Flows the cells into rows below the header, wrapping when a row would exceed maxWidth
    protected void layoutCells(Vector source, int maxWidth, Font font) {
        // With zero width, the previous rows and gridHeight stay unchanged.
        if (this.width == 0) {
            return;
        }
        Vector rowList = new Vector();
        Vector rowCells = new Vector();
        int rowWidth = 0;
        int startX = getPaddingLeft();
        int y = this.headerHeight + getPaddingTop();
        int cellIndex = 0;
        while (cellIndex < source.size()) {
            MenuEntry cell = (MenuEntry) source.elementAt(cellIndex);
            // Each cell reserves its text width plus a 5 px gap; the gap is excluded from the
            // cell's own width below.
            int cellWidth = font.stringWidth(cell.text) + 5;
            // A cell that overflows a non-empty row closes that row and is retried on the next
            // line without advancing cellIndex. A single cell wider than maxWidth still gets a row
            // of its own. Example: maxWidth 100 and widths of 40 each put two cells (80) in row 0
            // and the third in row 1.
            if (rowWidth + cellWidth > maxWidth && rowWidth > 0) {
                rowList.addElement(toArray(rowCells));
                rowCells.removeAllElements();
                rowWidth = 0;
                y += GameCanvas.getFontHeight() + 3;
            } else {
                cell.left = rowWidth + startX;
                cell.top = y;
                cell.width = cellWidth - 5;
                cell.height = GameCanvas.getFontHeight();
                // column and row hold the column and row of the cell in rows; key
                // navigation indexes rows with them.
                cell.column = rowCells.size();
                cell.row = rowList.size();
                rowCells.addElement(cell);
                rowWidth += cellWidth;
                // The last row is only stored here, so an empty source leaves rows with length
                // zero and gridHeight of getPaddingTop() - 3 + getPaddingBottom().
                if (cellIndex == source.size() - 1) {
                    rowList.addElement(toArray(rowCells));
                }
                cellIndex++;
            }
        }
        this.rows = new MenuEntry[rowList.size()][];
        rowList.copyInto(this.rows);
        // Each row takes font height plus 3, less the gap after the last row; with font height 12
        // and 3 rows that is getPaddingTop() + 42 + getPaddingBottom().
        this.gridHeight = getPaddingTop() + this.rows.length * (GameCanvas.getFontHeight() + 3) - 3 + getPaddingBottom();
        updateHeight();
    }

    protected final void updateHeight() {
        if (this.selected) {
            this.height = this.headerHeight;
        } else {
            this.height = this.headerHeight + this.gridHeight;
        }
    }

    protected final boolean containsPoint(int x, int y) {
        // The test is strict: the header's left and top edges themselves are not counted as
        // inside.
        if (this.left >= x || x >= this.left + this.width || this.top >= y || y >= this.top + this.headerHeight) {
            return false;
        }
        return true;
    }

    public final int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    /**
     * Returns focus to the header without changing the scroll position.
     */
    public final void clearSelection() {
        this.selectedEntry = null;
        this.expanded = true;
    }

    public final void onShow() {
        // onShow records the focused cell, and onHide puts it back.
        this.savedSelected = this.selectedEntry;
    }

    public final void onHide() {
        this.selectedEntry = this.savedSelected;
    }

    public final void onEnabledChanged(boolean enabled) {
        this.selectable = enabled;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Takes a single step at most, and needs rows to hold a first row and scrollBar to be set.
     */
    public final void ensureVisible() {
        if (!this.selected && this.top + this.rows[0][0].top + this.rows[0][0].height > this.scrollBar.getTop2() + this.scrollBar.getHeight()) {
            this.scrollBar.stepDown();
        }
    }

}
