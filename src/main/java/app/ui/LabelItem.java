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
        this.focusBgColor = -1;
        this.bgColor = -1;
        this.height = GameCanvas.getFontHeight() + 2 + getBound3() + getBound1();
    }

    public final Component setBounds(int idx, int idy, int idw, int idh) {
        this.height = GameCanvas.getFontHeight() + 2 + idy + idh;
        return super.setBounds(idx, idy, idw, idh);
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
        g.setColor(this.focused ? this.focusFontColor : this.fontColor);
        g.drawString(this.label, this.left + getBound0(), this.top + getBound1(), 20);
        // underline just above the bottom padding
        g.drawLine(this.left + getBound0(), (this.top + this.height) - getBound3() - 1, this.left + getBound0() + this.font.stringWidth(this.label), (this.top + this.height) - getBound3() - 1);
    }
}
