/*
 * Lays out and draws a row with a framed image cell on the left and a column of text lines beside
 * it. setImage and setLines feed layout, which scales the image to the cell, builds displayLines,
 * totals their height and sets the row height. paint reuses those values, so layout must run
 * first. The parent ScrollBar only supplies the bar width that is subtracted from the text column.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;

public final class ImageTextBox extends FocusableItem {
    // 最内层区域
    private Image image; // 图标本身
    private int imageBoxWidth = 42; // 图标格子宽度
    private int imageBoxHeight = 54; // 图标格子高度
    private int marginLeft = 5; // 图标格子左侧留空
    private int boxTop; // 图标格子Y坐标
    private int imageX; // 图标X坐标
    private int imageY; // 图标Y坐标

    // 文本段落
    private String[] sourceLines; // 原文行数组
    private String[] displayLines; // 显示行数组（按wrapMode处理）
    private int textX; // 文本段落X坐标
    private int textY; // 文本段落Y坐标
    private int lineHeight; // 文本行高
    private int textWidth; // 文本段落宽度

    // 中间高度
    private int totalTextHeight = 0; // 文本段落的总高度
    private int lineGap = 0; // 居中显示时，文本行之间的距离

    // 布局模式：1=整行展示, 0=自动换行
    private int wrapMode = 1;

    // 最外层区域
    private int screenWidth; // 屏幕宽度
    private ScrollBar parent2; // 父级滚动条

    public ImageTextBox(ScrollBar parent) {
        screenWidth = GameCanvas.getScreenWidth();
        lineHeight = GameCanvas.getFontHeight();
        this.parent2 = parent;
        setPadding(0, 0, 0, 0);
        // Screens under 240 px get a 32x40 cell, which moves the text column from x = 55 to x =
        // 45.
        if (GameCanvas.getScreenWidth() < 240) {
            imageBoxWidth = 32;
            imageBoxHeight = 40;
        }
    }

    /**
     * 设置图片
     */
    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * 设置原文行数组
     */
    public final void setLines(String[] lines) {
        this.sourceLines = lines;
    }

    /**
     * 启用自动换行（参数未使用）
     */
    public final void setWrapEnabled(int enabled) {
        wrapMode = 0;
    }

    /**
     * 安排画布
     */
    public final void layout() {
        // 1. 图片缩放
        if (image != null && (image.getWidth() > imageBoxWidth - 4 || image.getHeight() > imageBoxHeight - 4)) {
            image = TextUtil.scaleImage(image, imageBoxWidth - 4, imageBoxHeight - 4);
        }

        // 2. 文字排版
        textX = marginLeft + imageBoxWidth + 8;
        // A 240 px screen with a 4 px bar gives textWidth = 240 - 55 - 4 = 181, the width each
        // line is wrapped to.
        textWidth = screenWidth - textX - parent2.getBarWidth();
        if (sourceLines != null && sourceLines.length > 0) {
            if (wrapMode == 1) {
                displayLines = sourceLines;
            } else if (wrapMode == 0) {
                // Each source line is wrapped on its own and the pieces are flattened in order, so
                // the breaks between source lines stay.
                Vector vector = new Vector();
                for (int i = 0; i < sourceLines.length; i++) {
                    String[] parts = TextUtil.wrapText(sourceLines[i], textWidth, GameCanvas.defaultFont);
                    for (int k = 0; k < parts.length; k++) {
                        vector.addElement(parts[k]);
                    }
                }
                if (vector.size() > 0) {
                    displayLines = new String[vector.size()];
                    vector.copyInto(displayLines);
                }
            }
            // With null or empty sourceLines this block is skipped, and totalTextHeight and
            // displayLines keep their earlier values.
            totalTextHeight = lineHeight * displayLines.length;
        }

        // 3. 安排好自身的height
        if (imageBoxHeight >= totalTextHeight) {
            height = imageBoxHeight + 6;
            return;
        }
        height = totalTextHeight + 6;
    }

    /**
     * 绘制
     */
    public final void paint(Graphics2 graphics) {
        // 1. 布局计算
        if (imageBoxHeight >= totalTextHeight) {
            // When the cell is taller, the spare height becomes the gap between lines: a 54 px
            // cell and two 16 px lines give (54 - 32) / 3 = 7.
            boxTop = top + 3;
            textY = top + 3;
            lineGap = (imageBoxHeight - totalTextHeight) / 3;
        } else {
            boxTop = top + (totalTextHeight - imageBoxHeight) / 2 + 3;
            textY = top + 3;
        }

        // 2. 写真师的画笔
        graphics.setColor(13421772);
        graphics.drawLine(marginLeft + 1, boxTop, marginLeft + imageBoxWidth - 1, boxTop);
        graphics.drawLine(marginLeft + 1, boxTop + imageBoxHeight, marginLeft + imageBoxWidth - 1, boxTop + imageBoxHeight);
        graphics.drawLine(marginLeft, boxTop + 1, marginLeft, boxTop + imageBoxHeight - 1);
        graphics.drawLine(marginLeft + imageBoxWidth, boxTop + 1, marginLeft + imageBoxWidth, boxTop + imageBoxHeight - 1);
        if (image != null) {
            imageX = marginLeft + (imageBoxWidth - image.getWidth()) / 2;
            // Centred positions are bumped to the next even value: a 37 px image in a 42 px cell
            // gives 5 + 2 = 7, so it is drawn at 8.
            if (imageX % 2 != 0) imageX++;
            imageY = boxTop + (imageBoxHeight - image.getHeight()) / 2;
            if (imageY % 2 != 0) imageY++;
            graphics.drawImage(image, imageX, imageY, 20);
        }

        // 3. 排版师的画笔（逐行灰阶）
        if (displayLines != null && displayLines.length > 0) {
            graphics.setFont(GameCanvas.defaultFont);
            for (int i = 0; i < displayLines.length; i++) {
                // Only the first three lines set a colour; later lines keep the third one's
                // colour.
                if (i == 0) {
                    graphics.setColor(0);
                } else if (i == 1) {
                    graphics.setColor(8421504);
                } else if (i == 2) {
                    graphics.setColor(5000268);
                }
                graphics.drawString(displayLines[i], textX, textY + (lineHeight + lineGap) * i, 20);
            }
        }
    }
}
