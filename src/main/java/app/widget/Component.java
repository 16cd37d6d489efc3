/*
 * Base type for every widget: it holds the component's box (left, top, width, height), colours,
 * font, icon, padding and the parent link that Container keeps up to date. Subclasses supply
 * paint; the rest is plain state that layout, focus and painting code reads and writes through the
 * accessors. paintFrame draws a three-piece horizontal frame whose images come from the platform
 * image cache, keyed by a file-name prefix.
 */
package app.widget;

import app.render.Graphics2;
import com.oblalor.platform.AppPlatform;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class Component {

    /**
     * Reading GameCanvas.defaultFont runs GameCanvas's static initializer first, so every new
     * component starts with that font even before any canvas exists.
     */
    protected Font font = GameCanvas.defaultFont;
    protected int fontColor;
    protected int focusFontColor;
    protected int bgColor;
    protected int focusBgColor;
    protected int fgColor;
    protected Image icon;
    protected int edgeColor;
    /**
     * The padding on the left, top, right and bottom, as the style sheet's padding_left,
     * padding_top, padding_right and padding_bottom set it; setters return this so calls can be
     * chained.
     */
    protected int[] paddings = new int[4];
    protected int index = -1;
    private String name;
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    private int tag = 0;
    /**
     * Set by Container.addChild and insertChild and cleared by removeChild;
     * Container.layoutChildAt uses it to pass a relayout upward.
     */
    protected Container parent;

    abstract public void paint(Graphics2 g);

    public void onFocusChanged(boolean focused) {
    }

    public final int getLeft() {
        return left;
    }

    public void setLeft(int itemLeft) {
        this.left = itemLeft;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int itemTop) {
        this.top = itemTop;
    }

    /**
     * Always returns the width field itself, while getWidth may be overridden; ScreenManager
     * compares this raw size with the canvas size to decide whether a restored screen needs
     * onResize.
     */
    public int getWidth2() {
        return width;
    }

    public void setWidth(int itemWidth) {
        this.width = itemWidth;
    }

    /**
     * Raw height field, the counterpart of getWidth2; getHeight may be overridden.
     */
    public int getHeight2() {
        return height;
    }

    /**
     * Width and height of the box the component occupies; a scrolling panel answers with its
     * viewport instead of its content.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int itemHeight) {
        this.height = itemHeight;
    }

    public final Container getParent() {
        return this.parent;
    }

    public final void setParent(Container parent) {
        this.parent = parent;
    }

    public final Font getFont() {
        return this.font;
    }

    public void setFont(Font f) {
        this.font = f;
    }

    public final int getFontColor() {
        return this.fontColor;
    }

    public final void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public final int getFocusFontColor() {
        return this.focusFontColor;
    }

    public final void setFocusFontColor(int focusFontColor) {
        this.focusFontColor = focusFontColor;
    }

    public final int getBgColor() {
        return this.bgColor;
    }

    public final void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public final int getFocusBgColor() {
        return this.focusBgColor;
    }

    public void setFocusBgColor(int focusBgColor) {
        this.focusBgColor = focusBgColor;
    }

    public final void setFgColor(int fgColor) {
        this.fgColor = fgColor;
    }

    public final void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public final int getPaddingLeft() {
        return this.paddings[0];
    }

    public final int getPaddingTop() {
        return this.paddings[1];
    }

    public final int getPaddingRight() {
        return this.paddings[2];
    }

    public final int getPaddingBottom() {
        return this.paddings[3];
    }

    public final Component setPaddingLeft(int i) {
        this.paddings[0] = i;
        return this;
    }

    public final Component setPaddingTop(int i) {
        this.paddings[1] = i;
        return this;
    }

    public final Component setPaddingRight(int i) {
        this.paddings[2] = i;
        return this;
    }

    public final Component setPaddingBottom(int i) {
        this.paddings[3] = i;
        return this;
    }

    /**
     * Writes all four slots in the same left, top, right, bottom order the single setters use, and
     * returns this for chaining.
     */
    public Component setPadding(int left, int top, int right, int bottom) {
        this.paddings[0] = left;
        this.paddings[1] = top;
        this.paddings[2] = right;
        this.paddings[3] = bottom;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public final int getTag() {
        return this.tag;
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * A null prefix draws nothing. All three images must load, because the widths of the left and
     * right pieces are read.
     */
    protected final void paintFrame(Graphics2 g2D, String prefix) {
        if (prefix == null) {
            return;
        }
        Image leftImage = AppPlatform.imageCache.loadImageCached(prefix + "left.png", true);
        Image centerImage = AppPlatform.imageCache.loadImageCached(prefix + "center.png", true);
        Image rightImage = AppPlatform.imageCache.loadImageCached(prefix + "right.png", true);
        // The left piece sits at the box's top-left corner and the right piece ends flush with the
        // right edge.
        g2D.drawImage(leftImage, this.left, this.top, 20);
        g2D.drawImage(rightImage, this.left + this.width - rightImage.getWidth(), this.top, 20);
        // The centre fills the gap between the two end pieces at full box height; with width 100
        // and end pieces 8 pixels wide, it starts 8 pixels in and is 84 wide.
        Graphics2.fillImage(g2D, centerImage, this.left + leftImage.getWidth(), this.top, (this.width - leftImage.getWidth()) - rightImage.getWidth(), this.height);
    }
}
