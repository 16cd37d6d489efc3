package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.ui2.FocusableItem;
import app.widget.Container;
import app.widget.GameCanvas;

/**
 * One line of the introduction list: an optional icon followed by a text. A focused line gets the
 * focused background (padding slot) and the focused text colour (y); otherwise the text uses x.
 */
final class ImageTextItem extends FocusableItem {
    private Image image;
    private String text;

    public ImageTextItem(Container container, Image image, String text) {
        this.image = image;
        this.text = text;
        // -1 means no focused background, so paint skips the fill.
        this.focusBgColor = -1;
        setHeight(-1);
    }

    /**
     * Switches the text to the given font style, e.g. 1 (Font.STYLE_BOLD) for the headline.
     */
    public final void highlight(int style) {
        setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL));
        // The height is recomputed because the new font can change the line height.
        setHeight(-1);
    }

    /**
     * -1 sizes the line to the taller of the icon and the text, plus the top and bottom bounds.
     */
    public final void setHeight(int h) {
        if (h == -1) {
            h = this.font.getHeight();
            if (this.image != null && this.image.getHeight() > h) {
                h = this.image.getHeight();
            }
            // E.g. font 14, icon 20, top and bottom padding 2 each: 20 + 2 + 2 + 2 = 26.
            h += getPaddingTop() + getPaddingBottom() + 2;
        }
        super.setHeight(h);
    }

    public final void paint(Graphics2 g) {
        if (this.focused && this.focusBgColor != -1) {
            g.setColor(this.focusBgColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        int x = this.left + getPaddingLeft();
        if (this.image != null) {
            // The icon is centred vertically. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(this.image, x, this.top + ((this.height - this.image.getHeight()) >> 1), 20);
            // The text starts after the icon plus one more left padding as a gap.
            x += this.image.getWidth() + getPaddingLeft();
        }
        if (this.text != null) {
            g.setFont(this.font);
            g.setColor(this.focused ? this.focusFontColor : this.fontColor);
            g.drawString(this.text, x, this.top + ((this.height - this.font.getHeight()) >> 1), 20);
            // Restores the default font so that later painting is not affected.
            g.setFont(GameCanvas.defaultFont);
        }
    }
}
