/*
 * Draws a non-focusable row that shows the login name after a fixed label, with 10 pixels of
 * horizontal and 2 of vertical padding. Its natural height is one font line plus the vertical
 * padding, and it shrinks to the icon's height when icon3 is set and shorter.
 */
package app.ui;

import app.AppGlobals;
import app.render.Graphics2;
import app.ui2.FocusableItem;
import app.widget.GameCanvas;

import javax.microedition.lcdui.Image;

final class AccountInfoItem extends FocusableItem {
    public Image icon3;

    public AccountInfoItem(UserCenterScreen userCenterScreen) {
        int spacing = 10;
        int vertSpacing = 2;
        this.paddings = new int[]{spacing, vertSpacing, spacing, vertSpacing};
        this.focusable = false;
    }

    /**
     * Passing -1 asks for the natural height, which is font height plus top and bottom padding,
     * e.g. 16 + 2 + 2 = 20. If icon3 is set and only 18 pixels tall, the height drops to 18. Any
     * other value goes to the superclass unchanged.
     */
    public final void setHeight(int i) {
        if (i == -1) {
            this.height = GameCanvas.getFontHeight() + getPaddingTop() + getPaddingBottom();
            if (this.icon3 == null) {
                this.height = GameCanvas.getFontHeight() + getPaddingTop() + getPaddingBottom();
            } else if (this.height > this.icon3.getHeight()) {
                this.height = this.icon3.getHeight();
            }
        } else {
            super.setHeight(i);
        }
    }

    public final void paint(Graphics2 g) {
        g.setColor(5934566);
        // The label and name are drawn as one string, inset by the left padding and 5 pixels below
        // the item top.
        g.drawString(new StringBuffer().append("账号：").append(AppGlobals.loginName).toString(), this.left + this.paddings[0], this.top + 5, 20);
        if (AppGlobals.primaryTemplate == null) {
            return;
        }
        g.setColor(5934566);
    }
}
