/*
 * A focusable text item that draws its label with an underline just above the bottom padding, and
 * fills its bounds with the focused or normal background colour unless that colour is -1. Its
 * height is one font line plus two pixels plus the top and bottom padding, and setPadding keeps it
 * in step.
 */
package app.ui;

import app.render.Graphics2;
import app.ui2.FocusableItem;
import app.widget.Component;
import app.widget.Container;
import app.widget.GameCanvas;

final class LabelItem extends FocusableItem {
    private String label;

    public LabelItem(Container container, String s) {
        this.label = s;
        // -1 means no background fill, so both states start transparent.
        this.focusBgColor = -1;
        this.bgColor = -1;
        this.height = GameCanvas.getFontHeight() + 2 + getPaddingBottom() + getPaddingTop();
    }

    public final Component setPadding(int idx, int idy, int idw, int idh) {
        // Height is recomputed from the new top and bottom padding before the superclass stores
        // them, e.g. a 16-pixel font with paddings 3 and 4 gives 25.
        this.height = GameCanvas.getFontHeight() + 2 + idy + idh;
        return super.setPadding(idx, idy, idw, idh);
    }

    public final void paint(Graphics2 g) {
        if (this.focused) {
            if (this.focusBgColor != -1) {
                g.setColor(this.focusBgColor);
                g.fillRect(this.left, this.top, this.width, this.height);
            }
        } else if (this.bgColor != -1) {
            g.setColor(this.bgColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        // Text and underline share this colour, so both change with focus.
        g.setColor(this.focused ? this.focusFontColor : this.fontColor);
        g.drawString(this.label, this.left + getPaddingLeft(), this.top + getPaddingTop(), 20);
        // underline just above the bottom padding
        g.drawLine(this.left + getPaddingLeft(), (this.top + this.height) - getPaddingBottom() - 1, this.left + getPaddingLeft() + this.font.stringWidth(this.label), (this.top + this.height) - getPaddingBottom() - 1);
    }
}
