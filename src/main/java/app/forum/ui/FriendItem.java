/*
 * Draws one row of a friend or message list: a framed avatar thumbnail on the left and three text
 * lines to its right. The first line is a title with the time at the right edge, the second a
 * status text after an online icon, and the third a message text. Rows built from a UserInfo take
 * their texts from it in setWidth, which also truncates every text to the room the thumbnail
 * leaves, so setWidth has to run before paint. setHeight(-1) picks the taller of three font lines
 * or the thumbnail box. The avatar is set through setAvatar, or by onTaskChanged when a task
 * carries an Image, and onFocusChanged can put back the gender default held on PmSessionPage.
 */
package app.forum.ui;

import app.event.Task;
import app.event.TaskListener;
import app.render.Graphics2;
import app.render.TextUtil;
import app.ui.PmSessionPage;
import app.ui2.FocusableItem;
import app.widget.GameCanvas;
import com.oblalor.business.model.UserInfo;
import com.oblalor.platform.AppPlatform;

import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * 好友对象的封装
 */
public final class FriendItem extends FocusableItem implements TaskListener {

    // 左侧头像的宽度
    private static final int thumbWidth = PmSessionPage.isSmallScreen ? 27 : 38;
    /**
     * Inner thumbnail height; paint adds a 3-pixel frame on every side, so the box is thumbHeight
     * + 6 tall (56 on larger screens).
     */
    private static final int thumbHeight = PmSessionPage.isSmallScreen ? 36 : 50;
    /**
     * 在线状态图标（选中和未选中）
     */
    private Image focusIcon;
    private Image unfocusIcon;

    /**
     * Drawn centered in the thumbnail clip; it is replaced by setAvatar, onTaskChanged and
     * onFocusChanged and is never loaded here.
     */
    private Image avatar;

    /**
     * When true, setHeight reserves one extra pixel row, paint leaves it out when centering, and
     * paint fills it with the divider.
     */
    private boolean showDivider = true;

    private String title;
    private String time;
    private String subtitle;
    private String info;
    /**
     * Null for rows made by the fixed-text constructor, which makes setWidth keep the given texts
     * and onFocusChanged do nothing.
     */
    public UserInfo item;

    /**
     * Builds a row from a UserInfo. Its texts are filled in by setWidth, so setWidth must be
     * called before paint.
     */
    public FriendItem(UserInfo info1) {
        this.focusIcon = AppPlatform.imageCache.loadImageCached("/friend/onlinefocus.png", true);
        this.unfocusIcon = AppPlatform.imageCache.loadImageCached("/friend/onlineunfocus.png", true);

        this.item = info1;
        // paddings[0] serves as the side padding in setWidth and paint, and paddings[1] and
        // paddings[3] as top and bottom in setHeight.
        this.paddings = new int[]{5, 2, 5, 2};
        this.focusable = true;
        this.left = 1000;
    }

    /**
     * A fixed-text row with no divider and no UserInfo. It is not made focusable here, and the
     * last argument is not used.
     */
    public FriendItem(String mainLabel, String sideLabel, String extraLabel,
                      String tooltip, boolean descending) {
        this.focusIcon = AppPlatform.imageCache.loadImageCached("/friend/onlinefocus.png", true);
        this.unfocusIcon = AppPlatform.imageCache.loadImageCached("/friend/onlineunfocus.png", true);


        // Stored as given; setWidth truncates them later because item stays null.
        this.title = mainLabel;
        this.time = sideLabel;
        this.subtitle = extraLabel;
        this.info = tooltip;
        this.showDivider = false;
        this.paddings = new int[]{5, 5, 5, 5};
        this.left = 1000;
    }

    /**
     * 按宽度截断各行文字
     *
     * @param size
     */
    public final void setWidth(int size) {
        super.setWidth(size);
        if (this.item != null) {
            // The unread count is added only when positive: nickname "abc" with 3 unread gives
            // "abc [3]", and with 0 stays "abc".
            StringBuffer sb = new StringBuffer(this.item.nickname);
            if (item.unreadCount > 0) {
                sb.append(" [").append(item.unreadCount).append("]");
            }
            this.title = sb.toString();
            // sendTime is taken as milliseconds, as the Date constructor requires.
            this.time = TextUtil.formatDate(new Date(item.sendTime));
            this.subtitle = item.onlineStatus;
            this.info = item.messageBody;
        }
        // Each text is truncated to the space left beside the thumbnail. The title also leaves
        // room for the right-aligned time, since paddings[0]<<2 is four side paddings.
        this.title = TextUtil.truncateToWidth(
                size - (this.paddings[0] << 2)
                        - thumbWidth - font.stringWidth(this.time), font, this.title);
        // The subtitle gives up 8 more pixels because paint draws the online icon before it. With
        // size 240, padding 5 and thumb 38 it gets 240 - 15 - 38 - 8 = 179, and info gets 187.
        this.subtitle = TextUtil.truncateToWidth(size - this.paddings[0] * 3 - thumbWidth - 8, font, this.subtitle);
        this.info = TextUtil.truncateToWidth(size - this.paddings[0] * 3 - thumbWidth, font, this.info);
    }

    public final void setHeight(int height) {
        // -1 asks for the natural height: with a 16-pixel font, thumbHeight 50 and paddings 2 and
        // 2, max(2 + 48 + 2, 2 + 6 + 50 + 2) = 60, then 61 with the divider.
        if (height == -1) {
            this.height = Math.max(this.paddings[1] + GameCanvas.getFontHeight() * 3 + this.paddings[3],
                    this.paddings[1] + 6 + thumbHeight + this.paddings[3]);
            if (showDivider) {
                this.height++;
            }
        } else {
            super.setHeight(height);
        }
    }

    public final void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public final void setAvatar(Image avatar) {
        this.avatar = avatar;
    }

    public final void paint(Graphics2 g) {
        if (this.focused) {
            g.setColor(0xE63773);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        // 左侧头像，边框
        int dimension = this.left + this.paddings[0];
        // Centers the framed box in the height without the divider row: height 61 and thumbHeight
        // 50 give (60 - 56) / 2 = 2 pixels below top.
        int yOffset = this.top + ((this.height - (this.showDivider ? 1 : 0)) -
                thumbHeight - 6) / 2;
        g.setColor(0xD1D3D0);
        // The four frame lines stop one pixel short of each end, so the corner pixels stay
        // undrawn.
        g.drawLine(dimension + 1, yOffset, dimension + 6 + thumbWidth - 2, yOffset);
        g.drawLine(dimension + 1, yOffset + 6 + thumbHeight - 1,
                dimension + 6 + thumbWidth - 2, yOffset + 6 + thumbHeight - 1);
        g.drawLine(dimension, yOffset + 1, dimension, yOffset + 6 + thumbHeight - 2);
        g.drawLine(dimension + 6 + thumbWidth - 1, yOffset + 1, dimension + 6 + thumbWidth - 1,
                yOffset + 6 + thumbHeight - 2);
        g.setColor(0xffffff);
        g.fillRect(dimension + 1, yOffset + 1, thumbWidth + 6 - 2, thumbHeight + 6 - 2);
        // The clip confines the avatar to the inner thumbnail area, so a larger image is cropped
        // around its centre; resetClip below must follow, or the text would be clipped too.
        g.setClip(this.left + this.paddings[0] + 3, yOffset + 3, thumbWidth, thumbHeight);

        g.drawImage(this.avatar, this.left + this.paddings[0] + 3 + thumbWidth / 2,
                yOffset + 3 + thumbHeight / 2, 3);
        g.resetClip();
        // 右侧条目文字
        dimension += (this.paddings[0] << 1) + thumbWidth + 6;
        // Centers the three text lines in the same height the thumbnail used.
        yOffset = this.top + ((this.height - (this.showDivider ? 1 : 0)) -
                GameCanvas.getFontHeight() * 3) / 2;
        g.setColor(this.focused ? 0xffffff : 0);
        g.drawString(this.title, dimension, yOffset, 20);
        g.setColor(this.focused ? 0xffffff : 0xE63773);
        // The time hangs from the right padding edge; setWidth already shortened the title by the
        // time's width so the two do not overlap.
        g.drawString(this.time, this.left + this.width - this.paddings[0], yOffset, 24);

        yOffset += GameCanvas.getFontHeight();
        // The icon is centered 4 pixels into the column on the middle of the second line, and the
        // subtitle starts 8 + padding pixels to the right.
        g.drawImage(this.focused ? this.focusIcon : unfocusIcon,
                dimension + 4, yOffset + GameCanvas.getFontHeight() / 2, 3);
        g.setColor(this.focused ? 0xffffff : 0x808080);
        g.drawString(this.subtitle, dimension + 8 + this.paddings[0], yOffset, 20);

        yOffset += GameCanvas.getFontHeight();
        g.setColor(this.focused ? 0xffffff : 0x414141);
        g.drawString(this.info, dimension, yOffset, 20);
        if (this.showDivider) {
            g.setColor(0xD9D9D9);
            // Fills the last pixel row, the one setHeight added for the divider.
            g.fillRect(this.left, this.top + this.height - 1, this.width, 1);
        }
    }

    public final void onTaskChanged(Task o) {
        Object oObj;
        // Only an Image extra replaces the avatar; any other task change leaves it as it is.
        if ((oObj = o.getExtra("data_object")) != null && oObj instanceof Image) {
            Image image1 = (Image) oObj;
            FriendItem self = this;
            self.avatar = image1;
        }
    }

    /**
     * 按性别换成默认头像
     */
    public final void onFocusChanged(boolean focused) {
        // This only applies to friends with an avatar URL, and it swaps in the gender default only
        // when the screen goes for good (true): a screen that is only covered keeps the downloaded
        // avatars, as nothing loads them again when it shows.
        if (focused && this.item != null && this.item.avatarUrl != null) {
            // sex 1 selects the male default and any other value the female one.
            avatar = this.item.sex == 1 ? PmSessionPage.maleAvatar : PmSessionPage.femaleAvatar;
        }
    }
}
