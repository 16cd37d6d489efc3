/*
 * Lays out and draws one piece of a RichTextPanel's flowed content, either a String wrapped into
 * lines or an Image placed after the previous piece. layoutAt takes the panel's cursor in iLeft as
 * {x, y}. It sets this run's left, top, width and height, updates the panel's current line height,
 * and writes back where the next run starts, so runs have to be laid out in order. Lines after the
 * first start at the owner's left padding, and paint and isPointerOver rely on the same rule. A
 * run whose text is set is drawn in the color from layout.getOffset(), and key code 21 while
 * focused opens that text as a URL.
 */
package app.ui2;

import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class RichTextRun extends FocusableItem {

    private final RichTextPanel layout;
    /**
     * Null until layoutAt runs on String content; paint then draws nothing.
     */
    private Vector lines;
    private byte align;
    private Object content;
    /**
     * When non-null, picks the panel color in paint and is the URL opened by handleKey.
     */
    private String text;

    RichTextRun(RichTextPanel container1) {
        this.layout = container1;
    }

    public final void setAlign(byte align1) {
        this.align = align1;
    }

    public final void setContent(Object content1) {
        this.content = content1;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == 21 && focused) {
            // openUrl's result decides whether the key counts as handled.
            return AppPlatform.app.openUrl(text);
        }
        return false;
    }

    public final void paint(Graphics2 g) {
        if (content instanceof String) {
            if (lines == null) {
                return;
            }
            if (focused) {
                g.setColor(focusFontColor);
            } else if (text != null) {
                g.setColor(layout.getOffset());
            } else {
                g.setColor(fontColor);
            }
            // The first line starts at the run's left and later lines at the owner's left padding,
            // each fontHeight + 2 below the previous one.
            int leftX = left, rightY = top;
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), leftX, rightY, 20);
                leftX = layout.getOwner().getPaddingLeft();
                rightY += GameCanvas.getFontHeight() + 2;
            }
        } else if (content instanceof Image) {
            g.drawImage((Image) content, left, top, 20);
        }
    }

    public final boolean isPointerOver(int pX, int pY) {
        // Reads lines, so layoutAt must have run on String content first. Row i is open at both
        // ends: with a 14-pixel font, row 1 matches only top + 16 < pY < top + 32.
        for (int i = 0; i < lines.size(); i++) {
            if (pY > top + i * (GameCanvas.getFontHeight() + 2)
                    && pY < top + (i + 1) * (GameCanvas.getFontHeight() + 2)) {
                if (i == 0 && pX > left && pX < left + font.stringWidth((String) (lines.firstElement()))) {
                    return true;
                }
                if (i > 0 && pX > layout.getOwner().getPaddingLeft()
                        && pX < layout.getOwner().getPaddingLeft()
                        + font.stringWidth((String) (lines.elementAt(i)))) {
                    return true;

                }

            }
        }
        return false;
    }

    public final void layoutAt(int[] iLeft, int iWidth) {
        this.left = iLeft[0];
        this.top = iLeft[1];
        int usedXWidth = this.left;
        int usedYHeight = this.top;
        if (content instanceof String) {
            // Wrapping starts from the current cursor x, so the first line only gets what is left
            // of the current row.
            this.lines = TextUtil.wrapLines(font, (String) content,
                    usedXWidth, iWidth);
            int lastLineWidth = font.stringWidth((String) (lines.lastElement()));
            int joinStartX;
            if (lines.size() > 1) {
                joinStartX = layout.getOwner().getPaddingLeft();
            } else {
                joinStartX = usedXWidth;
            }
            // When the last line would run past iWidth, the cursor moves to a new line. y advances
            // by the wrapped lines plus the panel's current line height minus one text line, and
            // the line height resets to one text line.
            if (joinStartX + lastLineWidth > iWidth) {
                // 最后一行放不下，换到新行开头
                usedXWidth = layout.getOwner().getPaddingLeft();
                usedYHeight += (GameCanvas.getFontHeight() + 2) * (lines.size() - 1) + layout.getLineHeight() - (GameCanvas.getFontHeight() + 2);
                layout.setLineHeight(GameCanvas.getFontHeight() + 2);
            } else {
                usedXWidth = joinStartX + lastLineWidth;
                // Otherwise the next run continues right after the last line, on the same row.
                usedYHeight += (GameCanvas.getFontHeight() + 2) * (lines.size() - 1);
            }

            if (lines.size() > 1) {
                this.width = iWidth;
            } else {
                this.width = lastLineWidth;
            }
            // Height covers the rows from top down to the cursor's row, plus one text line.
            this.height = usedYHeight - this.top + GameCanvas.getFontHeight() + 2;

        } else if (content instanceof Image) {
            int imageWidth = ((Image) content).getWidth();
            int imageHeight = ((Image) content).getHeight();
            // An image that would reach iWidth starts a new line, one current line height lower,
            // and sets the line height to its own height. Otherwise the line height grows to the
            // taller of the two.
            if (this.left + imageWidth >= iWidth) {
                this.left = layout.getOwner().getPaddingLeft();
                this.top += layout.getLineHeight();
                usedXWidth = this.left + imageWidth;
                usedYHeight = this.top;
                layout.setLineHeight(imageHeight);
            } else {
                usedXWidth += imageWidth;
                layout.setLineHeight(Math.max(layout.getLineHeight(), imageHeight));
            }
            this.width = imageWidth;
            this.height = imageHeight;
        }
        // align 1 forces a line break after the run; align 2 adds a space and breaks only when
        // that space passes iWidth.
        if (this.align == 1) {
            usedXWidth = layout.getOwner().getPaddingLeft();
            usedYHeight += layout.getLineHeight();
            layout.setLineHeight(GameCanvas.getFontHeight() + 2);
        } else if (this.align == 2) {
            usedXWidth += font.charWidth(' ');
            if (usedXWidth > iWidth) {
                usedXWidth = layout.getOwner().getPaddingLeft();
                usedYHeight += layout.getLineHeight();
                layout.setLineHeight(GameCanvas.getFontHeight() + 2);
            }
        }
        // Writes the cursor back so the panel can pass it to the next run.
        iLeft[0] = usedXWidth;
        iLeft[1] = usedYHeight;
    }
}
