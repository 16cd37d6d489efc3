/*
 * Renders one focusable row of a friend search list: a framed avatar on the left and three text
 * lines to its right. The lines hold the nickname, the online status with an icon, and sex, age
 * and location. Until an image arrives it shows the shared male or female default from
 * PmSessionPage. onTaskChanged takes a loaded image from a task, and setAvatar stores it and
 * repaints the host page.
 */
package app.ui;

import app.event.Task;
import app.event.TaskListener;
import app.render.Graphics2;
import app.ui2.FocusableItem;
import app.widget.GameCanvas;
import com.oblalor.business.model.UserItem;
import com.oblalor.platform.AppPlatform;

import javax.microedition.lcdui.Image;

final class FriendListItem extends FocusableItem implements TaskListener {
    /**
     * Source of every text line painted in the row.
     */
    public UserItem friend;
    private final FriendSearchPage host;
    private Image avatar;
    private Image onlineUnfocusedIcon;
    private Image onlineFocusedIcon;

    public FriendListItem(FriendSearchPage page, UserItem p) {
        this.host = page;
        this.friend = p;
        int hSpace = 10;
        int vSpace = 2;
        // Padding as {left, top, right, bottom}, which paint and setHeight read as paddings[0] and
        // paddings[1]/paddings[3].
        this.paddings = new int[]{hSpace, vSpace, hSpace, vSpace};
        this.focusable = true;
        // Both status icons are loaded once per row through the image cache, and paint picks one
        // by focus.
        this.onlineUnfocusedIcon = AppPlatform.imageCache.loadImageCached("/friend/onlineunfocus.png", true);
        this.onlineFocusedIcon = AppPlatform.imageCache.loadImageCached("/friend/onlinefocus.png", true);
    }

    public final void setAvatar(Image img) {
        avatar = img;
        FriendSearchPage.getHost(this.host).repaint();
    }

    public final void setHeight(int value) {
        // A value of -1 asks for the natural height. Any other value is set as given.
        if (value == -1) {
            int lineSpacing = 5;
            int detailLineSpacing = 3;
            // Three font lines plus 5 and 3 pixels between them plus padding: with a 16-pixel font
            // that is 2 + 48 + 8 + 2 = 60. The default avatar height plus 10 is a floor, so a
            // 64-pixel avatar raises it to 74.
            this.height = this.paddings[1] + (GameCanvas.getFontHeight() * 3 + lineSpacing + detailLineSpacing) + this.paddings[3];
            if (this.height < PmSessionPage.maleAvatar.getHeight() + 10) {
                this.height = PmSessionPage.maleAvatar.getHeight() + 10;
            }
        } else {
            super.setHeight(value);
        }
    }

    public final void paint(Graphics2 g) {
        // A focused row gets a full background fill, and the text colours below switch to their
        // focused value.
        if (this.focused) {
            int highlightColor = 15087475;
            g.setColor(highlightColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        if (avatar == null) {
            // The default is stored in the field, so later paints keep it until setAvatar replaces
            // it.
            avatar = (AppPlatform.getInstance().femaleFlag) ? PmSessionPage.femaleAvatar : PmSessionPage.maleAvatar;
        }
        int imgWidth = avatar.getWidth();
        // The height comes from the male default rather than the current avatar, so every row
        // centres a box of the same height. The clip below keeps a taller loaded image inside that
        // box.
        int imgHeight = PmSessionPage.maleAvatar.getHeight();
        int startY = this.top + this.height / 2 - (imgHeight >> 1);
        int startX = this.left + this.paddings[0];
        int borderColor = 16776959;
        g.setColor(borderColor);
        // The fill covers 2 pixels around the image. The four lines drawn next sit one pixel
        // further out as an outline.
        g.fillRect(startX - 2, startY - 2, imgWidth + 4, imgHeight + 4);
        g.setClip(startX, startY, imgWidth, imgHeight);
        g.drawImage(avatar, startX, startY, 20);
        g.resetClip();
        int outlineColor = 13619151;
        g.setColor(outlineColor);
        g.drawLine(startX - 2, startY - 3, startX + imgWidth + 1, startY - 3);
        g.drawLine(startX - 2, startY + imgHeight + 2, startX + imgWidth + 1, startY + imgHeight + 2);
        g.drawLine(startX - 3, startY - 2, startX - 3, startY + imgHeight + 1);
        g.drawLine(startX + imgWidth + 2, startY - 2, startX + imgWidth + 2, startY + imgHeight + 1);
        int contentHeight = GameCanvas.getFontHeight() * 3 + 8;
        int textX = startX + imgWidth + 10;
        // Shift binds looser than minus, so this is (height - contentHeight) >> 1. With height 74
        // and a 16-pixel font, contentHeight is 56 and the text starts 9 pixels below the top.
        int textY = this.top + (this.height - contentHeight >> 1);
        int nameColor = this.focused ? 16574446 : 2894892;
        g.setColor(nameColor);
        g.drawString(this.friend.nickname, textX, textY, 20);
        int statusY = textY + (GameCanvas.getFontHeight() + 5);
        if (this.friend.onlineStatus != "") {
            Image statusIcon = isFocused() ? onlineFocusedIcon : onlineUnfocusedIcon;
            // The icon is placed at the vertical middle of the status line, 6 pixels in. The
            // status text starts 12 pixels in to leave it room.
            int iconY = statusY + (GameCanvas.getFontHeight() >> 1);
            g.drawImage(statusIcon, textX + 6, iconY, 3);
            int statusColor = this.focused ? 16574446 : 10526880;
            g.setColor(statusColor);
            g.drawString(this.friend.onlineStatus, textX + 12, statusY, 20);
        }
        // The detail line is positioned from statusY even when no status is drawn, so it stays on
        // the third line.
        int detailY = statusY + (GameCanvas.getFontHeight() + 3);
        int detailColor = this.focused ? 16574446 : 6579300;
        g.setColor(detailColor);
        // The sex name, age with suffix, then city and district are joined directly with no
        // separator between them.
        String details = this.friend.sexName + "," + this.friend.age + "岁" + "," + this.friend.cityName + this.friend.districtName;
        g.drawString(details, textX, detailY, 20);
    }

    /**
     * Only an Image stored under "data_object" is used; other task updates are ignored.
     */
    public final void onTaskChanged(Task task) {
        Object data = task.getExtra("data_object");
        if (data != null && data instanceof Image) {
            setAvatar((Image) data);
            FriendSearchPage.getHost(this.host).repaint();
        }
    }
}
