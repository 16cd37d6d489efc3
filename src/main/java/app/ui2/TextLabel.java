/*
 * Text label that shows either one truncated line or several wrapped lines, aligned left, centre
 * or right, with an optional icon after the text. Setters store state, and most of them call
 * relayout, which rebuilds the display text, height and icon position and then runs applyAlignment
 * to turn the alignment into x offsets. paint only draws those cached values. The Flag variants
 * change state without relayout, so a call that does lay out must follow before painting. Nothing
 * is laid out while width is 0.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;

public final class TextLabel extends FocusableItem {
    /** 文字后附加的图标 */
    private Image icon6;

    /** 图标坐标 */
    private int iconX;
    private int iconY;

    /**
     * 显示模式（Display mode）：
     * 0 = 多行显示
     * 1 = 单行截断显示
     */
    private int mode = 1;

    /**
     * 对齐方式（Alignment）：
     * 1 = 左对齐（默认）
     * 2 = 居中对齐
     * 3 = 右对齐
     */
    private int align = 1;

    /** 原始文本内容 */
    private String text = "";

    /** 单行显示内容 */
    private String singleLineText = "";

    /** 多行文本数组，按行对齐显示 */
    private String[] lines = new String[0];

    /** 可用显示宽度（扣除左右边距） */
    private int availableWidth;

    /** mode=1 时单行文字的 X 坐标 */
    private int textX;

    /** mode=0 时每行文字的 X 坐标数组 */
    private int[] lineX;

    /** 最大可显示行数，0 表示不限制 */
    private int lineLimit = 0;

    /** 省略号预留宽度（像素） */
    private int ellipsisReserve = 0;

    /** 最小高度，-1 表示未设置 */
    private int maxHeight = -1;

    /** 垂直偏移量：(maxHeight - height) >> 1 */
    private int topOffset;

    /** 为 true 时 getWidth2 返回文本测量宽度 */
    private boolean measured = false;

    public TextLabel() {
        // A negative bgColor means paint skips the background fill.
        bgColor = -1;
    }

    public final void paint(Graphics2 graphics) {
        graphics.setClip(left, top, width, height);

        // 绘制背景
        if (bgColor >= 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(left, top, width, height);
        }

        // 设置文字颜色（焦点态 / 普通态）
        if (focused) {
            // In focus the text is drawn in focusBgColor instead of fontColor.
            graphics.setColor(focusBgColor);
        } else {
            graphics.setColor(fontColor);
        }

        // 多行绘制
        if (mode == 0) {
            int i = 0;
            int lineY = top + topOffset + getPaddingTop();
            // Lines are stepped fontHeight + 2 px apart; a null entry is skipped but still takes
            // its row.
            while (i < lines.length) {
                if (lines[i] != null) {
                    graphics.drawString(lines[i], left + lineX[i], lineY, 20);
                }
                i++;
                lineY += GameCanvas.getFontHeight() + 2;
            }
        } else if (mode == 1 && singleLineText != null) {
            // These checks use ==, so they match only when singleLineText is the very same String
            // instance as the literal; equal text built elsewhere keeps the colour set above.
            if (singleLineText == "\u53d1\u5e03\u6210\u529f\uff01") {
                graphics.setColor(40, 94, 166);
            } else if (singleLineText == "\u5ba1\u6838\u901a\u8fc7\u540e\u663e\u793a\u5728\u793a\u4f8b\u7f51\u4e0a") {
                // 保持当前颜色
            } else if (singleLineText == "\u60a8\u53ef\u4ee5\u5728\u4e2a\u4eba\u4e2d\u5fc3\u91cc\u7ba1\u7406\u5e16\u5b50") {
                graphics.setColor(140, 140, 140);
            }
            graphics.drawString(singleLineText, left + textX, top + topOffset + getPaddingTop(), 20);
        }
        if (icon6 != null) {
            graphics.drawImage(icon6, left + iconX, top + iconY, 6);
        }
        graphics.restoreClip();
    }

    /**
     * 设置显示模式。
     * @param newMode 0=多行显示，1=单行显示
     */
    public final void setMode(int newMode) {
        // Values other than 0 and 1 are ignored, but the label is still laid out again.
        if (newMode == 0 || newMode == 1) {
            mode = newMode;
        }
        relayout();
    }

    /**
     * 设置显示模式，不重新布局
     * @param newMode 显示模式（0=多行，1=单行）
     * @param flag 未使用
     */
    public final void setModeFlag(int newMode, boolean flag) {
        if (newMode == 0 || newMode == 1) {
            mode = newMode;
        }
    }

    /**
     * 设置对齐方式。
     * @param newAlign 1=左对齐，2=居中，3=右对齐
     */
    public final void setAlign(int newAlign) {
        if (newAlign == 1 || newAlign == 2 || newAlign == 3) {
            align = newAlign;
        }
        // Only the x offsets are recomputed; wrapping and truncation are unchanged.
        applyAlignment();
    }

    /**
     * 设置显示的文字内容，并根据显示模式重计算布局。
     * @param newText 新文本
     */
    public final void setText(String newText) {
        // Null or empty text is ignored and the previous text stays. With width 0 the text is
        // stored but laid out only once a width is set.
        if (newText != null && newText.length() > 0) {
            text = newText;
            if (width == 0) {
                return;
            }
            relayout();
        }
    }

    /**
     * 获取完整文字内容。
     * @return 原始文字
     */
    public final String getText() {
        return text;
    }

    /**
     * 设置控件最小高度（像素），内容在其中垂直居中。
     * @param limit 最小高度
     */
    public final void setHeight(int limit) {
        maxHeight = limit;
        if (height < maxHeight) {
            // The shift binds after the subtraction: a limit of 40 over a 20 px label gives
            // topOffset 10 and height 40. If the label is already at least that tall, height and
            // topOffset stay unchanged.
            topOffset = maxHeight - height >> 1;
            height = maxHeight;
        }
    }

    /**
     * 设置控件宽度（像素），并触发布局调整。
     * @param newWidth 新宽度
     */
    public final void setWidth(int newWidth) {
        // An unchanged width returns early and skips a relayout.
        if (width == newWidth) {
            return;
        }
        super.setWidth(newWidth);
        relayout();
    }

    /**
     * 设置控件宽度，不重新布局
     * @param newWidth 新宽度
     * @param flag 未使用
     */
    public final void setWidthFlag(int newWidth, boolean flag) {
        if (width == newWidth) {
            return;
        }
        super.setWidth(newWidth);
    }


    /**
     * 布局宽度：若已测量，用测量结果；否则用 width。
     * @return 布局宽度
     */
    public final int getWidth2() {
        if (measured) {
            // measured is set only by invalidate, and nothing in this class clears it.
            return getTextWidth();
        }
        return width;
    }

    /**
     * 返回文本段宽度（左右边框和内边距已包含）：
     * mode=1 时单行，否则 lines[0]。
     * @return 文本段宽度
     */
    public final int getTextWidth() {
        if (mode == 1) {
            return getPaddingLeft() + getPaddingRight() + font.stringWidth(singleLineText);
        } else {
            // lines[0] is used even though lines is empty if multi-line mode was never laid
            // out.
            return getPaddingLeft() + getPaddingRight() + font.stringWidth(lines[0]);
        }
    }

    /**
     * 获取最后一行文字。
     * @return 单行返回 singleLineText，多行返回 lines 最后一行
     */
    public final String getLastLine() {
        if (mode == 0) {
            // After the icon split in relayout, this last line can be the empty string.
            return lines[lines.length - 1];
        } else {
            return singleLineText;
        }
    }

    /**
     * 判断指针坐标是否落在文本区域内，用于点击检测。
     * @param pointX 指针 X 坐标
     * @param pointY 指针 Y 坐标
     * @return true 若指针在文本有效区域内
     */
    public final boolean containsPoint(int pointX, int pointY) {
        if (mode == 0) {
            // The bounds are strict, so a point on any edge counts as outside.
            if (pointX > left + lineX[0] && pointX < left + textX + getTextWidth() && pointY > top && pointY < top + height) {
                return true;
            }
            return false;
        } else {
            if (pointX > left + textX && pointX < left + textX + getTextWidth() && pointY > top && pointY < top + height) {
                return true;
            }
            return false;
        }
    }

    /**
     * 获取完整文本宽度：
     * 单行 = 边框+内边距+文字宽；
     * 多行 = 边框+内边距+最后一行文字宽+图标宽+间距。
     * @return 完整文字宽度
     */
    public final int getFullWidth() {
        if (mode == 1) {
            return getPaddingLeft() + getPaddingRight() + font.stringWidth(singleLineText);
        }
        return getPaddingLeft() + getPaddingRight() + font.stringWidth(lines[lines.length - 1]) + (icon6 == null ? 0 : icon6.getWidth() + 8);
    }

    /**
     * 将最大可显示行数设为 2（仅 mode=0 时生效），并重新布局。
     * @param limit 未使用
     */
    public final void setLineLimit(int limit) {
        lineLimit = 2;
        relayout();
    }

    /**
     * 将最大可显示行数设为 2，不重新布局
     * @param limit 未使用
     * @param flag 未使用
     */
    public final void setLineLimitFlag(int limit, boolean flag) {
        lineLimit = 2;
    }

    /**
     * 设置省略号预留宽度，会影响最后一行的自动截断位置。
     * @param reserve 预留像素宽度
     */
    public final void setEllipsisReserve(int reserve) {
        // Zero or negative values are ignored and keep the earlier reserve.
        if (reserve <= 0) {
            return;
        }
        ellipsisReserve = reserve;
        relayout();
    }


    /**
     * 设置文本图标
     * @param icon 文本图标
     */
    public final void setIcon4(Image icon) {
        // Setting the icon does not relayout; its position and the width left for text are worked
        // out at the next relayout.
        icon6 = icon;
    }

    /**
     * 获取当前设置的图标对象
     * @return 当前图标，未设置时返回 null
     */
    public final Image getIcon() {
        return icon6;
    }

    /**
     * 根据 align 重新计算单行/多行下的文字 X 坐标。
     * mode=1：计算 textX；mode=0：逐行计算 lineX[]。
     */
    private void applyAlignment() {
        if (mode == 1) {
            if (align == 1) {
                textX = getPaddingLeft();
                return;
            } else if (align == 2) {
                // Centring uses the full width and ignores padding: a width of 100 and text 40 px
                // wide give x = 30.
                textX = width - font.stringWidth(singleLineText) >> 1;
                return;
            } else if (align == 3) {
                textX = width - getPaddingRight() - font.stringWidth(singleLineText);
                return;
            }
        } else {
            // lineX is rebuilt to match lines, so it must follow every change to lines.
            lineX = new int[lines.length];
            for (int i = 0; i < lineX.length; i++) {
                if (align == 1) {
                    lineX[i] = getPaddingLeft();
                } else if (align == 2) {
                    lineX[i] = width - font.stringWidth(lines[i]) >> 1;
                } else if (align == 3) {
                    lineX[i] = width - getPaddingRight() - font.stringWidth(lines[i]);
                }
            }
        }
    }

    /**
     * 重新计算布局：
     * 1. 计算 availableWidth（减去左右边距）。
     * 2. mode=1：单行，调用 TextUtil.truncateToWidth 截断。
     * 3. mode=0：多行 → TextUtil.splitByWidth，若 lineLimit>0 则截断行数并为最后一行留出省略号宽度。
     * 4. 更新 height、topOffset、图标位置，然后应用对齐。
     */
    private void relayout() {
        // Text, mode and icon set before a width exists are picked up by the first relayout after
        // setWidth.
        if (width == 0) {
            return;
        }
        availableWidth = width - getPaddingLeft() - getPaddingRight();
        if (mode == 1) {
            if (icon6 == null) {
                singleLineText = TextUtil.truncateToWidth(availableWidth, font, text);
            } else {
                // With an icon, the text gives up the icon width plus an 8 px gap. The icon is
                // placed 8 px after the truncated text, at the vertical middle of the line.
                singleLineText = TextUtil.truncateToWidth(availableWidth - icon6.getWidth() - 8, font, text);
                iconX = getPaddingLeft() + font.stringWidth(singleLineText) + 8;
                iconY = getPaddingTop() + (GameCanvas.getFontHeight() >> 1);
            }
            height = getPaddingTop() + GameCanvas.getFontHeight() + getPaddingBottom();
        } else if (mode == 0) {
            // Wrapping uses the whole availableWidth; room for the icon is only checked in the
            // lineLimit step below.
            lines = TextUtil.wrapText(text, availableWidth, font);
            if (lineLimit > 0 && lines.length > 0) {
                int min = Math.min(lineLimit, lines.length);
                String[] ss = new String[min];
                System.arraycopy(lines, 0, ss, 0, min);
                lines = ss;
                if (lines.length - 1 == 0) {
                    // A single remaining line that cannot also fit the icon and its 8 px gap gets
                    // an empty second line, so the icon moves below the text.
                    if (icon6 != null && getPaddingLeft() + font.stringWidth(lines[0]) + icon6.getWidth() + getPaddingRight() + 8 > availableWidth) {
                        String first = lines[0];
                        lines = new String[2];
                        lines[0] = first;
                        lines[1] = "";
                    }
                } else {
                    // When two lines remain, the last is truncated to leave room for
                    // ellipsisReserve and the width of "...", whether or not any text was cut off.
                    int stringWidth = font.stringWidth("...");
                    lines[lines.length - 1] = TextUtil.truncateToWidth(availableWidth - ellipsisReserve - stringWidth, font, lines[lines.length - 1]);
                }
            }
            // The 2 px gaps go only between lines: two 16 px lines with no padding give 2 * 18 - 2
            // = 34.
            height = getPaddingTop() + lines.length * (GameCanvas.getFontHeight() + 2) - 2 + getPaddingBottom();
            if (icon6 != null) {
                // The 8 px gap is dropped when the last line is the empty placeholder, which puts
                // the icon at the left padding.
                iconX = getPaddingLeft() + font.stringWidth(lines[lines.length - 1]) + (lines[lines.length - 1].equals("") ? 0 : 8);
                // iconY is the middle of the last line, taken before the minimum-height stretch
                // below.
                iconY = height - getPaddingBottom() - (GameCanvas.getFontHeight() >> 1);
            }
        }

        // This is the same stretch as setHeight, applied again because the computed height
        // replaces any earlier one.
        if (height < maxHeight) {
            topOffset = maxHeight - height >> 1;
            height = maxHeight;
        }

        // Alignment runs last because it measures the newly built singleLineText or lines.
        applyAlignment();
    }

    /**
     * 使 getWidth2 改为返回文本测量宽度。
     * @param flag 未使用
     */
    public final void invalidate(boolean flag) {
        measured = true;
    }
}
