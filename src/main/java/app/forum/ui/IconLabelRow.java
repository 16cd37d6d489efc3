/*
 * Lays out a row with an optional icon, a title label of up to two lines and a value label with
 * its own alignment. Each of setWidth, setIcon5, setTitle and setValue reruns layout, which
 * computes the offsets and the height; setHeight ignores its argument, so layout is the only place
 * that sets the height. The offsets are relative, and paint moves both labels to left/top plus
 * those offsets on every call. Focus is forwarded to the value label, and while focused, a box is
 * drawn behind the value's text. Key 21 passes the row to handler when one is set.
 */
package app.forum.ui;

import app.ui2.FocusableItem;
import app.ui2.TextLabel;
import app.render.Graphics2;

import javax.microedition.lcdui.Image;

public final class IconLabelRow extends FocusableItem {
    private Image icon8;
    private TextLabel titleText;
    private TextLabel valueText;
    /**
     * Each x and y offset below is relative to left and top, so paint stays right after setLeft or
     * setTop without a relayout.
     */
    private int iconX;
    private int titleX;
    private int titleY;
    private int valueX;
    private int valueY;
    /**
     * Width minus horizontal padding, set in setWidth. It stays 0 until then, so a layout run
     * earlier gives the value label zero width.
     */
    private int contentWidth;

    public IconLabelRow() {
        focusable = true;
        titleText = new TextLabel();
        titleText.setLineLimit(2);
        // The title wraps to at most two lines; the value label gets its own mode, alignment and
        // colors below.
        titleText.setMode(0);
        valueText = new TextLabel();
        valueText.setMode(1);
        valueText.setAlign(3);
        valueText.setFocusFontColor(0xFFFFFF);
        valueText.setFontColor(0x234F90);
    }

    /**
     * Codes 11 and 17 are consumed. Code 21 returns true only when a handler took the visit, and
     * every other code returns false.
     */
    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case 11:
            case 17:
                return true;
            case 21:
                if (handler != null) {
                    handler.visit(this);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Left empty so that callers cannot override the height computed by layout.
     */
    public final void setHeight(int height2) {
    }

    public final void setWidth(int newWidth) {
        super.setWidth(newWidth);
        contentWidth = newWidth - getPaddingLeft() - getPaddingRight();
        layout();
    }

    public final void setLeft(int newLeft) {
        super.setLeft(newLeft);
    }

    public final void setTop(int newTop) {
        super.setTop(newTop);
    }

    /**
     * This row keeps its label and icon across focus changes, unlike FileItem and SectionList.
     */
    public final void onFocusChanged(boolean gained) {
    }

    public final void paint(Graphics2 g) {
        g.setClip(left, top, width, height);
        Graphics2 g2 = g;
        IconLabelRow row = this;
        g2.setColor(row.bgColor);
        g2.fillRect(left, top, width, height);
        Graphics2 g3 = g;
        IconLabelRow row2 = this;
        if (row2.icon8 != null) {
            g3.drawImage(row2.icon8, left + iconX, top + (height >> 1), 6);
        }
        row2.valueText.setLeft(left + valueX);
        row2.valueText.setTop(top + valueY);
        // The box starts at the label's right edge minus the text width, so it covers only the
        // drawn text. The value label is painted after the box so its text stays on top.
        if (row2.focused) {
            // highlight behind the right-aligned value text
            Graphics2 g4 = g;
            g4.setColor(0x5A8DE6);
            g4.fillRect(row2.valueText.getLeft() + row2.valueText.getWidth2() - row2.valueText.getTextWidth(), row2.valueText.getTop(), row2.valueText.getTextWidth(), row2.valueText.getHeight2());
        }
        row2.valueText.paint(g3);
        row2.titleText.setLeft(left + titleX);
        row2.titleText.setTop(top + titleY);
        row2.titleText.paint(g3);
        g.resetClip();
    }

    public final void setIcon5(Image icon2) {
        icon8 = icon2;
        layout();
    }

    public final void setTitle(String title4) {
        titleText.setText(title4);
        layout();
    }

    public final void setValue(String value2) {
        valueText.setText(value2);
        layout();
    }

    /**
     * The value label receives the same focus so that it can switch to its focus font color.
     */
    public final void setFocused(boolean focused, int direction) {
        super.setFocused(focused, direction);
        valueText.setFocused(focused, direction);
    }

    private void layout() {
        IconLabelRow iconLabelRow = this;
        // The value label spans the whole content width; its alignment then decides where the text
        // sits.
        iconLabelRow.valueText.setWidth(iconLabelRow.contentWidth);
        iconLabelRow.valueX = iconLabelRow.getPaddingLeft();
        iconLabelRow.iconX = iconLabelRow.getPaddingLeft();
        // The title starts 8 px after the icon, or right at the left padding when there is no
        // icon.
        iconLabelRow.titleX = iconLabelRow.getPaddingLeft() + (iconLabelRow.icon8 != null ? iconLabelRow.icon8.getWidth() + 8 : 0);
        // Reserves the value's text width plus an 8 px gap on the title's line, so a long title is
        // shortened before it runs into the value.
        iconLabelRow.titleText.setEllipsisReserve(iconLabelRow.valueText.getTextWidth() + 8);
        iconLabelRow.titleText.setWidth(iconLabelRow.width - iconLabelRow.titleX - iconLabelRow.getPaddingRight());
        // title and value do not fit on one line: put the value on a second line
        if (iconLabelRow.titleX + iconLabelRow.titleText.getTextWidth() + 8 + iconLabelRow.valueText.getTextWidth() + iconLabelRow.getPaddingRight() >= iconLabelRow.width) {
            // Two-line layout: the title sits at the top padding and the value is bottom-aligned.
            // Example: width 240, titleX 30, title 150, value 60 and right padding 4 give 30 + 150
            // + 8 + 60 + 4 = 252 ≥ 240. With a value height of 16 and paddings of 4 and 4, height
            // = 2 + 32 + 8 = 42 and valueY = 42 - 4 - 16 = 22.
            iconLabelRow.height = 2 + (2 * iconLabelRow.valueText.getHeight2()) + iconLabelRow.getPaddingTop() + iconLabelRow.getPaddingBottom();
            iconLabelRow.titleY = iconLabelRow.getPaddingTop();
            iconLabelRow.valueY = (iconLabelRow.height - iconLabelRow.getPaddingBottom()) - iconLabelRow.valueText.getHeight2();
            return;
        }
        if (iconLabelRow.icon8 != null) {
            // The icon's height is compared without padding, so a tall icon can set the height on
            // its own.
            iconLabelRow.height = Math.max(iconLabelRow.icon8.getHeight(), iconLabelRow.titleText.getHeight2() + iconLabelRow.getPaddingTop() + iconLabelRow.getPaddingBottom());
        } else {
            iconLabelRow.height = iconLabelRow.titleText.getHeight2() + iconLabelRow.getPaddingTop() + iconLabelRow.getPaddingBottom();
        }
        // The title is centered vertically, and the value's bottom lines up with the title's
        // bottom. Example: height 24 and title 16 give titleY 4; with a 12 px value, valueY = 4 +
        // 16 - 12 = 8.
        iconLabelRow.valueY = (iconLabelRow.titleY = (iconLabelRow.height - iconLabelRow.titleText.getHeight2()) >> 1) + iconLabelRow.titleText.getHeight2() - iconLabelRow.valueText.getHeight2();
    }
}
