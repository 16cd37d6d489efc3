package app.ui2;

import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.widget.GameCanvas;
import app.widget.ImageCache;

/**
 * 选项项：左文本 + 右箭头/高亮箭头
 */
public final class ArrowItem extends FocusableItem {
    private String text;
    private Image arrowImage;
    private Image highlightImage;

    public ArrowItem() {
        focusable = true;
        // Setting the padding here fixes the insets that updateHeight and paint read through
        // getPaddingLeft to getPaddingBottom.
        setPadding(5, 6, 5, 6);
        String link = "/friend/arrowhead.png";
        arrowImage = ImageCache.openImage(link);
        link = "/friend/arrowhead_highlight.png";
        highlightImage = ImageCache.openImage(link);
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * The height is the larger of the text line plus top/bottom bounds and the arrow image height.
     * With no text and no image, height keeps its old value.
     */
    public final void updateHeight() {
        int height = 0;
        if (text != null)
            this.height = height = GameCanvas.getFontHeight() + getPaddingTop() + getPaddingBottom();
        if (arrowImage != null) {
            int imageHeight = arrowImage.getHeight();
            if (imageHeight > height)
                this.height = imageHeight;
        }
    }

    /**
     * 绘制：上边线 + （聚焦底色）+ 文本 + （聚焦高亮箭头或普通箭头）
     */
    public final void paint(Graphics2 g) {
        g.setColor(0x00e3e3e3);
        g.drawLine(left, top, width, top);// 上边线
        if (focused) {
            g.setColor(0x00e63773);
            // 上方留出1px边线
            g.fillRect(left, top + 1, width, height - 1);
        }
        if (text != null) {
            if (!focused)
                g.setColor(0x00ff92b7);
            else
                g.setColor(0x00ffffff);
            // Anchor 20 is TOP|LEFT; the text is centred vertically in height.
            g.drawString(text, getPaddingLeft() + left, top + (height - GameCanvas.getFontHeight()) / 2, 20);
        }
        if (!focused) {
            if (arrowImage != null)
                g.drawImage(arrowImage, width - getPaddingRight() - 3, top + (height - arrowImage
                        .getHeight())
                        / 2 + 1, 24);
        } else {
            if (highlightImage != null)
                g.drawImage(highlightImage, width - getPaddingRight() - 3, top + (height - highlightImage
                        .getHeight())
                        / 2 + 1, 24);
        }
    }
}
