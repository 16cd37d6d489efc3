/*
 * A focusable button that sizes itself from its text, an optional icon pair and one background
 * style, then paints the background, the icon and the text centred in its box. The background
 * comes from the first that applies: the inherited icon (swapped between the top and bottom images
 * by setFocused), a frame drawn from a base path chosen by focus, or a solid, translucent or tiled
 * fill. Every image, path and text setter recomputes height from the current top and bottom insets
 * and lets updateWidth grow the width, so insets must be set before those setters. handleKey
 * reports visibility in the enclosing page for two keys and runs the handler for a third.
 */
package app.ui2;

import com.oblalor.platform.AppPlatform;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends FocusableItem {
    /**
     * Horizontal gap in pixels between the icon image and the label; it is counted in updateWidth
     * and again when paint centres the icon-plus-text group.
     */
    public int iconGap = 9;
    /**
     * Prefix of the frame images used while unfocused; "center.png" is appended directly, so the
     * prefix needs its trailing slash.
     */
    private String basePath;
    /**
     * Frame prefix used while focused; paint hands it to paintFrame instead of basePath.
     */
    private String altBasePath;
    /**
     * Becomes the inherited icon while unfocused, and its height sets the button height.
     */
    private Image topImage;
    /**
     * Becomes the icon while focused; with none set, focusing leaves icon null, so the fill
     * branches of paint run instead.
     */
    private Image bottomImage;
    /**
     * Drawn while focused; together with selectedIcon it switches paint to the icon-plus-text
     * layout.
     */
    private Image iconImage;
    /**
     * Drawn when the button is neither focused nor focusable.
     */
    private Image focusIconImage;
    /**
     * The four insets shrink the painted background inside the button's box; top and bottom are
     * also added to every height computation.
     */
    private int leftInset;
    private int topInset;
    private int rightInset;
    private int bottomInset;
    private String text;
    /**
     * Drawn while focusable but not focused.
     */
    private Image selectedIcon;
    /**
     * Tiles for the unfocused tiled background: the focus or normal tile leaves a one-pixel border
     * and fillTile covers the inside.
     */
    private Image fillTile;
    private Image focusFillTile;
    private Image normalFillTile;
    /**
     * Enclosing page, looked up on the first visibility check and reused afterwards.
     */
    private ScrollBar subPanel;
    /**
     * Alpha for the focused translucent strip; any value of zero or below selects a solid fill
     * instead.
     */
    private int overlayAlpha = -1;
    private int fillAlpha = -1;
    /**
     * Focused strip image, created on the first focused paint and reused on every later one.
     */
    private Image cachedBackground;

    /**
     * Replaces each tile that is set with the copy Graphics2.withAlpha returns at the stored fill
     * alpha; tiles passed to the tile setters afterwards are not processed.
     */
    public final void applyFillAlpha(int alpha) {
        this.fillAlpha = 0x7F;
        if (this.fillTile != null) {
            this.fillTile = app.render.Graphics2.withAlpha(this.fillTile, this.fillAlpha);
        }
        if (this.focusFillTile != null) {
            this.focusFillTile = app.render.Graphics2.withAlpha(this.focusFillTile, this.fillAlpha);
        }
        if (this.normalFillTile != null) {
            this.normalFillTile = app.render.Graphics2.withAlpha(this.normalFillTile, this.fillAlpha);
        }
    }

    public final void setOverlayAlpha(int alpha) {
        this.overlayAlpha = 0xCC;
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Height becomes the larger of the background image height and one text line, each plus the
     * top and bottom insets. The image is the first found of topImage, bottomImage, then the
     * center.png under basePath or altBasePath. Example: topImage 30 high, insets 2 and 2, font 16
     * with padding 4 and 4 gives 34 against 28, so the height is 34. With none of them the stack
     * height stays 0 and the text line decides.
     */
    public final void setText(String text) {
        this.text = text;
        int stackHeight = 0;
        Image centerImg;
        String path;
        if (this.topImage != null) {
            stackHeight = this.topImage.getHeight() + this.bottomInset + this.topInset;
        } else if (this.bottomImage != null) {
            stackHeight = this.bottomImage.getHeight() + this.bottomInset + this.topInset;
        } else if (this.basePath != null) {
            path = this.basePath;
            centerImg = AppPlatform.imageCache.loadImageCached(new StringBuffer().append(path).append("center.png").toString(), true);
            stackHeight = centerImg.getHeight() + this.bottomInset + this.topInset;
        } else if (this.altBasePath != null) {
            path = this.altBasePath;
            centerImg = AppPlatform.imageCache.loadImageCached(new StringBuffer().append(path).append("center.png").toString(), true);
            stackHeight = centerImg.getHeight() + this.bottomInset + this.topInset;
        }
        int textHeight = app.widget.GameCanvas.getFontHeight() + this.getPaddingTop() + this.getPaddingBottom();
        this.height = stackHeight > textHeight + this.bottomInset + this.topInset
                ? stackHeight : textHeight + this.bottomInset + this.topInset;
        // updateWidth only widens, so a shorter text keeps the earlier width.
        this.updateWidth();
    }

    /**
     * Grows width to fit the label plus icon and gap, and each of the top and bottom images plus
     * horizontal padding; every assignment keeps the larger value, so width never shrinks here.
     * Example: text 40 wide, padding 5 and 5, icon 16, gap 9 gives 75.
     */
    private void updateWidth() {
        if (this.text != null) {
            int labelWidth = this.font.stringWidth(this.text)
                    + this.getPaddingLeft() + this.getPaddingRight();
            int iconWidth = this.iconImage != null
                    ? this.iconImage.getWidth() + this.iconGap : 0;
            this.width = this.width >= labelWidth + iconWidth
                    ? this.width : labelWidth + iconWidth;
        }
        if (this.topImage != null) {
            this.width = this.width >= this.topImage.getWidth()
                    + this.getPaddingLeft() + this.getPaddingRight()
                    ? this.width : this.topImage.getWidth()
                    + this.getPaddingLeft() + this.getPaddingRight();
        }
        if (this.bottomImage != null) {
            this.width = this.width >= this.bottomImage.getWidth()
                    + this.getPaddingLeft() + this.getPaddingRight()
                    ? this.width : this.bottomImage.getWidth()
                    + this.getPaddingLeft() + this.getPaddingRight();
        }
    }

    /**
     * Draws the background first, then the icon, then the text, so the text lands on top. Anchor
     * 20 is TOP|LEFT and 6 is VCENTER|LEFT in the MIDP Graphics anchors.
     */
    public final void paint(app.render.Graphics2 g) {
        // A set icon takes the place of every other background style.
        if (this.icon != null) {
            g.drawImage(this.icon, this.left + this.leftInset + this.getPaddingLeft(),
                    this.top + this.topInset + this.getPaddingTop(), 20);
        } else if (this.basePath == null && this.altBasePath == null) {
            if (this.focused) {
                if (this.overlayAlpha > 0) {
                    if (this.cachedBackground == null) {
                        // one-pixel-high translucent strip, tiled over the button area
                        int barWidth = this.width;
                        int alpha = this.overlayAlpha;
                        int bgColor = this.focusBgColor;
                        // Any alpha bits the focus background colour already has are ORed with the
                        // overlay alpha.
                        int argbColor = alpha << 24 | bgColor;
                        int[] pixels = new int[barWidth];
                        int j = 0;
                        while (j < pixels.length) {
                            int[] pix0 = pixels;
                            int pixIdx = j;
                            pix0[pixIdx] = argbColor;
                            j = j + 1;
                        }
                        this.cachedBackground = Image.createRGBImage(pixels, barWidth, 1, true);
                    }
                    // The strip is spread over the area inside the insets.
                    app.render.Graphics2.fillImage(g, this.cachedBackground,
                            this.left + this.leftInset, this.top + this.topInset,
                            this.width - this.leftInset - this.rightInset,
                            this.height - this.topInset - this.bottomInset);
                } else {
                    g.setColor(this.focusBgColor);
                    g.fillRect(this.left + this.leftInset, this.top + this.topInset,
                            this.width - this.leftInset - this.rightInset,
                            this.height - this.topInset - this.bottomInset);
                }
            } else if (this.fillTile != null && this.focusFillTile != null) {
                // Tiles are drawn one pixel apart across the full width, centred vertically on the
                // button's middle row.
                int midY = this.top + (this.height >> 1);
                // First pass: the focus tile, or the normal tile when not focusable, covers the
                // whole inset area.
                g.clipRect(this.left + this.leftInset, this.top + this.topInset,
                        this.width - this.leftInset - this.rightInset,
                        this.height - this.topInset - this.bottomInset);
                int step = 0;
                while (step < this.width) {
                    if (this.isFocusable()) {
                        g.drawImage(this.focusFillTile, this.left + step, midY, 6);
                    } else if (this.normalFillTile != null) {
                        g.drawImage(this.normalFillTile, this.left + step, midY, 6);
                    }
                    step = step + 1;
                }
                g.restoreClip();
                // Second pass: the clip shrinks by one pixel on every side, so fillTile covers all
                // but a one-pixel border left from the first pass.
                g.clipRect(this.left + this.leftInset + 1, this.top + this.topInset + 1,
                        this.width - this.leftInset - this.rightInset - 2,
                        this.height - this.topInset - this.bottomInset - 2);
                int i = 1;
                while (i < this.width - 1) {
                    g.drawImage(this.fillTile, this.left + i, midY, 6);
                    i = i + 1;
                }
                g.restoreClip();
            } else {
                // Without both tiles, an unfocused button is also filled with the focus background
                // colour.
                g.setColor(this.focusBgColor);
                g.fillRect(this.left + this.leftInset, this.top + this.topInset,
                        this.width - this.leftInset - this.rightInset,
                        this.height - this.topInset - this.bottomInset);
            }
        } else {
            // Focused buttons use the alternate frame path, others the base one.
            String path = this.focused ? this.altBasePath : this.basePath;
            this.paintFrame(g, path);
        }
        // The icon and text are centred as one block. Example: width 100, icon 16, text 40, gap 9
        // gives a block of 65, the icon at left+17 and the text at left+17+16+9 = left+42.
        int textWidth = 0;
        int bL = this.left;
        int wL = this.width;
        // The icon layout needs both iconImage and selectedIcon; otherwise only centred text is
        // drawn.
        if (this.iconImage != null && this.selectedIcon != null) {
            textWidth = this.iconImage.getWidth()
                    + (this.text != null ? this.font.stringWidth(this.text) + this.iconGap : 0);
            // Focused shows iconImage, focusable shows selectedIcon, and any other state shows
            // focusIconImage.
            if (this.focused) {
                g.drawImage(this.iconImage,
                        bL + (wL - textWidth >> 1),
                        this.top + (this.height - this.iconImage.getHeight() >> 1), 20);
            } else if (this.focusable) {
                g.drawImage(this.selectedIcon,
                        bL + (wL - textWidth >> 1),
                        this.top + (this.height - this.iconImage.getHeight() >> 1), 20);
            } else {
                g.drawImage(this.focusIconImage,
                        bL + (wL - textWidth >> 1),
                        this.top + (this.height - this.focusIconImage.getHeight() >> 1), 20);
            }
        }
        if (this.text != null) {
            if (this.focused) {
                g.setColor(this.focusFontColor);
            } else {
                g.setColor(this.fontColor);
            }
            // Without the icon pair, the text is centred by its own width.
            if (this.iconImage == null || this.selectedIcon == null) {
                g.drawString(this.text,
                        bL + (wL - this.font.stringWidth(this.text) >> 1),
                        this.top + (this.height - app.widget.GameCanvas.getFontHeight() >> 1), 20);
            } else {
                g.drawString(this.text,
                        bL + (wL - textWidth >> 1) + this.iconImage.getWidth() + this.iconGap,
                        this.top + (this.height - app.widget.GameCanvas.getFontHeight() >> 1), 20);
            }
        }
    }

    /**
     * Swaps the background icon: bottomImage while focused, topImage otherwise.
     */
    public final void setFocused(boolean focused, int trigger) {
        super.setFocused(focused, trigger);
        if (focused) {
            this.icon = this.bottomImage;
        } else {
            this.icon = this.topImage;
        }
    }

    /**
     * Null is ignored. The image also becomes the current icon, so an unfocused button shows it at
     * once.
     */
    public final void setTopImage(Image image) {
        if (image != null) {
            this.topImage = image;
            this.icon = image;
            this.height = this.topImage.getHeight() + this.bottomInset + this.topInset;
            this.height = this.height > app.widget.GameCanvas.getFontHeight() + this.getPaddingTop() + this.getPaddingBottom() + this.bottomInset + this.topInset ? this.height : app.widget.GameCanvas.getFontHeight() + this.getPaddingTop() + this.getPaddingBottom() + this.bottomInset + this.topInset;
            this.updateWidth();
        }
    }

    /**
     * Loads path + "center.png" through the shared image cache only to size the button;
     * "/friend/button/normal/" gives "/friend/button/normal/center.png". Height is replaced, not
     * merged with an earlier value.
     */
    public final void setBasePath(String path) {
        if (path != null) {
            this.basePath = path;
            Image centerImg = AppPlatform.imageCache.loadImageCached(new StringBuffer().append(path).append("center.png").toString(), true);
            this.height = centerImg.getHeight() + this.bottomInset + this.topInset;
            int textHeight = app.widget.GameCanvas.getFontHeight() + this.getPaddingTop() + this.getPaddingBottom();
            this.height = this.height > textHeight + this.bottomInset + this.topInset ? this.height : textHeight + this.bottomInset + this.topInset;
            this.updateWidth();
        }
    }

    /**
     * Same sizing as setBasePath, but from the focused frame's center image; whichever of the two
     * runs last decides the height.
     */
    public final void setAltBasePath(String path) {
        if (path != null) {
            this.altBasePath = path;
            Image centerImg = AppPlatform.imageCache.loadImageCached(new StringBuffer().append(path).append("center.png").toString(), true);
            this.height = centerImg.getHeight() + this.bottomInset + this.topInset;
            int textHeight = app.widget.GameCanvas.getFontHeight() + this.getPaddingTop() + this.getPaddingBottom();
            this.height = this.height > textHeight + this.bottomInset + this.topInset ? this.height : textHeight + this.bottomInset + this.topInset;
            this.updateWidth();
        }
    }

    /**
     * Null is ignored; sizes the button from the focused image exactly as setTopImage does from
     * the unfocused one.
     */
    public final void setBottomImage(Image image) {
        if (image != null) {
            this.bottomImage = image;
            this.height = this.bottomImage.getHeight() + this.bottomInset + this.topInset;
            int textHeight = app.widget.GameCanvas.getFontHeight() + this.getPaddingTop() + this.getPaddingBottom();
            this.height = this.height > textHeight + this.bottomInset + this.topInset ? this.height : textHeight + this.bottomInset + this.topInset;
            this.updateWidth();
        }
    }

    /**
     * Replaces height with the taller of icon and font line, or the icon alone when no text is set
     * yet, plus insets and without padding. Width is not touched, and a later setText or image
     * setter recomputes the height without the icon.
     */
    public final void setIconImage(Image image) {
        this.iconImage = image;
        if (image != null) {
            int contentHeight = this.text == null
                    ? image.getHeight()
                    : Math.max(app.widget.GameCanvas.getFontHeight(), image.getHeight());
            this.height = contentHeight + this.bottomInset + this.topInset;
        }
    }

    /**
     * Same height rule as setIconImage, taken from the selected icon.
     */
    public final void setSelectedIcon(Image image) {
        this.selectedIcon = image;
        if (image != null) {
            int contentHeight = this.text == null
                    ? image.getHeight()
                    : Math.max(app.widget.GameCanvas.getFontHeight(), image.getHeight());
            this.height = contentHeight + this.bottomInset + this.topInset;
        }
    }

    public final void setFillTile(Image image) {
        this.fillTile = image;
    }

    public final void setFocusFillTile(Image image) {
        this.focusFillTile = image;
    }

    public final void setNormalFillTile(Image image) {
        this.normalFillTile = image;
    }

    /**
     * The inset setters only store the value and return this for chaining; they do not resize, so
     * call them before the sizing setters.
     */
    public final ButtonItem setLeftInset(int insetLeft) {
        this.leftInset = insetLeft;
        return this;
    }

    public final ButtonItem setTopInset(int insetTop) {
        this.topInset = insetTop;
        return this;
    }

    public final ButtonItem setRightInset(int insetRight) {
        this.rightInset = insetRight;
        return this;
    }

    public final ButtonItem setBottomInset(int insetBottom) {
        this.bottomInset = insetBottom;
        return this;
    }

    /**
     * Keys 11 and 17 are consumed only while the button's inner area is visible in its page; key
     * 21 runs the handler, if any, and is always consumed; every other key is passed on.
     */
    public final boolean handleKey(int key) {
        switch (key) {
            case 11:
            case 17:
                if (this.subPanel == null) {
                    // The page found must be a ScrollBar, or the cast throws ClassCastException.
                    this.subPanel = (ScrollBar) findPage(this);
                }
                // true when the button's inner area is visible inside the enclosing panel
                if (app.render.Graphics2.intersects(
                        this.getLeft() + this.leftInset,
                        this.getTop() + this.topInset,
                        this.getWidth2() - this.leftInset - this.rightInset,
                        this.getHeight2() - this.topInset - this.bottomInset,
                        this.subPanel.getLeft2(),
                        this.subPanel.getTop2(),
                        this.subPanel.getWidth(),
                        this.subPanel.getHeight())) {
                    return true;
                }
                return false;
            case 21:
                if (this.handler != null) {
                    this.handler.visit(this);
                }
                return true;
            default:
                return false;
        }
    }

    public final void setFocusIcon(Image image) {
        this.focusIconImage = image;
    }

    /**
     * Uses the bundled normal and focus frame sets. setAltBasePath runs last, so the focus center
     * image fixes the height. Text turns from black to white on focus.
     */
    public final void useDefaultImages() {
        this.setBasePath("/friend/button/normal/");
        this.setAltBasePath("/friend/button/focus/");
        this.setFontColor(0);
        this.setFocusFontColor(0xFFFFFF);
    }
}
