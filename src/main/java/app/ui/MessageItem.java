/*
 * Shows one private-chat message as a time line with a bubble under it. Messages from this user go
 * on the right in pink, and other messages on the left in grey. setWidth wraps the text to fit the
 * bubble, and setHeight(-1) derives the height from that wrap, so the width must be set before the
 * height. paint sizes the bubble to the widest wrapped line.
 */
package app.ui;

import java.util.Date;

import app.AppGlobals;
import app.render.Graphics2;
import app.render.TextUtil;
import app.ui2.FocusableItem;
import app.widget.GameCanvas;
import com.oblalor.business.model.CacheRecord;

/**
 * 私信聊天中的一条消息：自己发的靠右，对方发的靠左，时间在上，内容按宽度折行
 */
final class MessageItem extends FocusableItem {
    private final PrivateChatPage page;
    private final CacheRecord message;
    // 是否是自己发出的消息
    private final boolean mine;
    private String time;
    private String[] lines;

    public MessageItem(PrivateChatPage page, CacheRecord message) {
        this.page = page;
        this.message = message;
        // version holds the sender's user id
        this.mine = AppGlobals.loginId != null && AppGlobals.loginId.equals(String.valueOf(message.version));
        // Paddings are read as left, top, right, bottom: index 0 is used on the left side and
        // index 2 on the right.
        this.paddings = new int[]{5, 3, 5, 3};
        this.focusable = true;
        this.time = TextUtil.formatDate(new Date(message.timestamp));
        // Until setWidth runs there are no lines, so the automatic height covers only the time and
        // the empty bubble.
        this.lines = new String[0];
    }

    /**
     * 按宽度折行；气泡占去左右边距和内边距
     */
    public final void setWidth(int w) {
        super.setWidth(w);
        String text = this.message.label == null ? "" : this.message.label;
        // The extra 12 matches the bubble's 6-pixel inner margin on each side, which paint adds
        // around the text.
        this.lines = TextUtil.wrapText(text, w - this.paddings[0] - this.paddings[2] - 12, this.font);
    }

    /**
     * -1 为自动高度：时间一行、内容各行、气泡内边距 4+4 和上下边距
     */
    public final void setHeight(int h) {
        if (h == -1) {
            // Example: two lines at font height 12 give 3 + 12 × 3 + 8 + 3 = 50.
            this.height = this.paddings[1] + GameCanvas.getFontHeight() * (this.lines.length + 1) + 8 + this.paddings[3];
        } else {
            super.setHeight(h);
        }
    }

    public final void paint(Graphics2 g) {
        int fontHeight = GameCanvas.getFontHeight();
        int textWidth = 0;
        for (int i = 0; i < this.lines.length; i++) {
            int lw = this.font.stringWidth(this.lines[i]);
            if (lw > textWidth) {
                textWidth = lw;
            }
        }
        // The bubble is only as wide as its widest line plus 12, so short messages get a narrow
        // bubble.
        int bubbleWidth = textWidth + 12;
        int y = this.top + this.paddings[1];
        // 时间
        g.setColor(this.focused ? 0xE63773 : 0x808080);
        if (this.mine) {
            // Anchor 24 is TOP|RIGHT, so the time ends at the right padding; 20 is TOP|LEFT.
            g.drawString(this.time, this.left + this.width - this.paddings[2], y, 24);
        } else {
            g.drawString(this.time, this.left + this.paddings[0], y, 20);
        }
        y += fontHeight;
        int bubbleX = this.mine ? this.left + this.width - this.paddings[2] - bubbleWidth : this.left + this.paddings[0];
        int bubbleHeight = fontHeight * this.lines.length + 8;
        g.setColor(this.mine ? 0xFCE7EE : 0xF2F2F2);
        g.fillRect(bubbleX, y, bubbleWidth, bubbleHeight);
        g.setColor(this.focused ? 0xE63773 : 0xD9D9D9);
        // The border is drawn one pixel smaller so it stays inside the filled area.
        g.drawRect(bubbleX, y, bubbleWidth - 1, bubbleHeight - 1);
        g.setColor(0x2C2C2C);
        for (int i = 0; i < this.lines.length; i++) {
            // Text starts 4 pixels into the bubble, the top half of the 8 added to the bubble
            // height.
            g.drawString(this.lines[i], bubbleX + 6, y + 4 + i * fontHeight, 20);
        }
    }
}
