/*
 * Shows one image at a time from a set, with left and right arrows when there are several, and a
 * row of dot indicators over a translucent strip at the bottom. layoutImages must run after
 * setImages and before paint. It scales the images, works out each one's position and the item
 * height, loads the arrow and dot images, and builds the strip. handleKey and handlePointer move
 * the selected index and wrap around at both ends. showLeftArrow records the last direction so
 * paint can choose the arrow images, and key code 21 or a tap on the image passes the item to its
 * handler.
 */
package app.ui2;

import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;
import app.widget.ImageCache;

import javax.microedition.lcdui.Image;

// 可左右切换的图片组，下方带圆点指示
public final class ImageCarousel extends FocusableItem {
    private Image[] images;
    /**
     * Screen width less two 5-pixel margins; static and public, so every carousel shares it.
     */
    public static int itemWidth = GameCanvas.getScreenWidth() - 10;
    private Image leftArrow;
    private Image leftArrowLight;
    private Image rightArrow;
    private Image rightArrowLight;
    // 图片距离两侧的距离
    private int margin = 5;
    /**
     * Per-image drawing offsets filled in by layoutImages: x from the screen's left edge, y from
     * the item's top.
     */
    private int[] itemX;
    private int[] itemY;
    /**
     * 5 pixels in from the right screen edge, mirroring margin on the left.
     */
    private int rightArrowX;

    public int selected = 0;
    /**
     * True after moving forward and false after moving back. paint shows the plain left and light
     * right arrow when true, and the reverse when false.
     */
    private boolean showLeftArrow = true;
    private int highlightColor = 0x5588EE;
    // 圆点指示器的半透明背景
    private Image dotsStrip;
    private Image actionNormal;
    private Image actionSelected;
    private int dotsX;
    /**
     * After layout, the dot image height plus 2; paint draws the one-pixel strip this many times.
     */
    private int dotsHeight;
    private int actionWidth;

    public final void setImages(Image[] images) {
        this.images = images;
    }

    public final void setHighlightColor(int color) {
        this.highlightColor = 0xEE3377;
    }

    public ImageCarousel() {
        focusable = true;
    }

    public final void layoutImages() {
        // With null or no images, all layout fields stay unset.
        if (images == null || images.length == 0)
            return;

        itemX = new int[images.length];
        itemY = new int[images.length];
        if (images.length == 1) {
            images[0] = TextUtil.scaleImage(images[0], itemWidth, 40);
            height = images[0].getHeight();
            if (images[0].getWidth() < itemWidth) {
                // Narrower images are centered in itemWidth: itemWidth 230 and an image 200 wide
                // give x = 5 + 15 = 20.
                itemX[0] = margin + (itemWidth - images[0].getWidth()) / 2;
            } else {
                itemX[0] = margin;
            }

            if (images[0].getHeight() < height) {
                itemY[0] = (height - images[0].getHeight()) / 2;
            } else {
                itemY[0] = 0;
            }

        } else {
            // Arrow images are loaded only when there are several images, so with one image paint
            // skips them and pointer taps never hit them.
            leftArrow = ImageCache.openImage("/activity/left_arrow.png");
            leftArrowLight = ImageCache.openImage("/activity/left_arrow_light.png");
            rightArrow = ImageCache.openImage("/activity/right_arrow.png");
            rightArrowLight = ImageCache.openImage("/activity/right_arrow_light.png");
            rightArrowX = GameCanvas.getScreenWidth() - 5 - rightArrow.getWidth();
            for (int i = 0; i < images.length; i++) {
                images[i] = TextUtil.scaleImage(images[i], itemWidth, 40);
                if (images[i].getHeight() > leftArrow.getHeight()) {
                    height = images[i].getHeight();
                } else {
                    height = leftArrow.getHeight();
                }
                if (images[i].getWidth() < itemWidth) {
                    itemX[i] = margin + (itemWidth - images[i].getWidth()) / 2;
                } else {
                    itemX[i] = margin;
                }

                if (images[i].getHeight() < height) {
                    itemY[i] = (height - images[i].getHeight()) / 2;
                } else {
                    itemY[i] = 0;
                }
            }
        }

        actionNormal = ImageCache.openImage("/activity/action_no_selected.png");
        actionSelected = ImageCache.openImage("/activity/action_selected.png");
        actionWidth = actionNormal.getWidth();
        dotsHeight = actionNormal.getHeight();
        // Each dot takes its width plus 2 pixels, plus one more pixel at the end: three images
        // with 8-pixel dots give 3 * 10 + 1 = 31.
        int dotsWidth = images.length * (actionWidth + 2) + 1;
        dotsHeight += 2;
        // Every pixel is ARGB 0x7f000000, black at alpha 127, about half opaque; the strip is one
        // row high and is repeated when drawn.
        int[] imageData = new int[dotsWidth];
        for (int i = 0; i < imageData.length; i++) {
            imageData[i] = 0x7f000000;
        }
        dotsStrip = Image.createRGBImage(imageData, dotsWidth, 1, true);
        // Centers the strip horizontally on the screen.
        dotsX = (GameCanvas.getScreenWidth() - dotsStrip.getWidth()) / 2;
    }

    public final void paint(Graphics2 g) {
        if (images[selected] != null) {
            g.drawImage(images[selected], itemX[selected], top + itemY[selected], 20);
        }
        if (leftArrow != null || leftArrowLight != null) {
            if (showLeftArrow) {
                g.drawImage(leftArrow, margin, top, 20);
            } else {
                g.drawImage(leftArrowLight, margin, top, 20);
            }
        }

        if (rightArrow != null || rightArrowLight != null) {
            if (!showLeftArrow) {
                g.drawImage(rightArrow, rightArrowX, top, 20);
            } else {
                g.drawImage(rightArrowLight, rightArrowX, top, 20);
            }
        }

        // Focus is shown by two nested rectangles around the full itemWidth, not just the image.
        if (images[selected] != null && focused) {
            g.setColor(highlightColor);
            g.drawRect(margin, top + itemY[selected], itemWidth, images[selected].getHeight());
            g.drawRect(margin + 1, top + itemY[selected] + 1, itemWidth - 2, images[selected].getHeight() - 2);
        }
        if (dotsStrip != null) {
            // Stacks the one-row strip dotsHeight times, ending one pixel above the item's bottom.
            for (int i = 0; i < dotsHeight; i++) {
                g.drawImage(dotsStrip, dotsX, top + height - dotsHeight - 1 + i, 20);
            }
        }

        if (actionNormal != null && actionSelected != null && images != null) {
            for (int i = 0; i < images.length; i++) {
                // Dots start 2 pixels into the strip and step by width + 2: with 8-pixel dots, dot
                // 1 sits at dotsX + 12.
                int itemLeft = dotsX + 2 + (actionWidth + 2) * i;
                if (selected == i) {
                    g.drawImage(actionSelected, itemLeft, top + height - dotsHeight, 20);
                } else {
                    g.drawImage(actionNormal, itemLeft, top + height - dotsHeight, 20);
                }
            }
        }
    }

    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            // Key code 5 steps back and wraps from 0 to the last index. With a single image the
            // key is reported as not handled.
            case 5:
                if (images != null && images.length > 1) {
                    selected--;
                    if (selected < 0) {
                        selected = images.length - 1;
                    }
                    showLeftArrow = false;
                    return true;
                }
                return false;
            case 6:
                if (images != null && images.length > 1) {
                    selected++;
                    if (selected > (images.length - 1)) {
                        selected = 0;
                    }
                    showLeftArrow = true;
                    return true;
                }
                return false;
            // Key code 21 is reported as handled even when no handler is set.
            case 21:
                if (null != handler) {
                    handler.visit(this);
                }
                return true;
            default:
                return false;
        }
    }

    public final boolean handlePointer(int x, int y) {
        // A tap on the left arrow steps back with the same wrap as key code 5.
        if (leftArrow != null && Graphics2.contains(x, y, margin, y,
                leftArrow.getWidth(), leftArrow.getHeight())
                && images != null && images.length > 1) {
            selected--;
            if (selected < 0) {
                selected = images.length - 1;
            }
            showLeftArrow = false;
            return true;
        }
        if (rightArrow != null && Graphics2.contains(x, y,
                rightArrowX, y, rightArrow.getWidth(),
                rightArrow.getHeight())
                && images != null && images.length > 1) {
            selected++;
            if (selected > (images.length - 1)) {
                selected = 0;
            }
            showLeftArrow = true;
            return true;
        }
        // A tap inside the current image's width passes the item to the handler.
        if (images != null && images.length > 0
                && Graphics2.contains(x, y,
                itemX[selected], y, images[selected].getWidth(), images[selected].getHeight())) {
            if (null != handler) {
                handler.visit(this);
            }
            return true;
        }
        return false;
    }
}
