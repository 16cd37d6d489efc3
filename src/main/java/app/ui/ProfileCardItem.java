/*
 * Draws a focusable card for one user profile on FriendDetailScreen. The card shows a framed photo
 * on the left, then the nickname, a line with sex, age, city and district, and a line giving the
 * age the user wants to meet. Both text lines stay empty until setWidth fits them into the room
 * beside the photo. setPhoto replaces the default avatar and runs setWidth again, so the text is
 * fitted to the new photo's width.
 */
package app.ui;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.ui2.FocusableItem;
import app.widget.GameCanvas;
import com.oblalor.business.model.UserProfile;

final class ProfileCardItem extends FocusableItem {
    private final FriendDetailScreen screen;
    private int                    cardPadding;
    private String                 nameText;
    private String                 infoText;
    private Image           photo;
    private UserProfile            profile;

    public ProfileCardItem(FriendDetailScreen screen,
            UserProfile info) {
        this.screen = screen;
        this.cardPadding = 5;
        this.nameText = "";
        this.infoText = "";
        this.profile = info;
        // Paddings are in the order left, top, right, bottom. setWidth uses indexes 0 and 2
        // across, and setHeight and paint use 1 and 3 down.
        this.paddings = new int[] { 10, 7, 10, 4 };
        this.focusable = true;
        Random ra = new Random();
        // Overwrites photoNum on the passed profile with a random value from 0 to 19.
        info.photoNum = ra.nextInt(20);
    }

    public final void setPhoto(Image img) {
        photo = img;
        setWidth(GameCanvas.getScreenWidth());
        FriendDetailScreen.getHostDisplay(this.screen).repaint();
    }

    /**
     * -1 asks for the natural height: the top padding, two lines each followed by cardPadding, one
     * more line, and the bottom padding. The shift binds more loosely than +, so with a font
     * height of 16 this gives 7 + (21 << 1) + 16 + 4 = 69.
     */
    public final void setHeight(int h) {
        if (h == -1) {
            this.height = this.paddings[1]
                    + (GameCanvas.getFontHeight() + cardPadding << 1)
                    + GameCanvas.getFontHeight() + this.paddings[3];
            return;
        }
        super.setHeight(h);
    }

    public final void setWidth(int w) {
        super.setWidth(w);
        // The text gets what remains after both side paddings, the photo (or the female avatar
        // width while no photo is set) and a 10-pixel gap. For example, 240 - (10 + 48 + 10 + 10)
        // = 162.
        int tw = w - (this.paddings[0] + (photo == null ? PmSessionPage.femaleAvatar.getWidth() : photo.getWidth())
                + 10 + this.paddings[2]);
        this.nameText = fitText(getFont(), tw,
                this.profile.nickname, "...");
        this.infoText = fitText(getFont(), tw,
                this.profile.sexName + "," + this.profile.age + "岁" + ","
                        + this.profile.cityName + this.profile.districtName, "...");
    }

    /**
     * Returns str unchanged when it is narrower than cripWidth. Otherwise it scans prefixes of
     * str, stops at the first whose width exceeds cripWidth minus the ellipsis width, and appends
     * the ellipsis to it. If even the empty prefix is too wide, only the ellipsis is returned,
     * which happens when the ellipsis alone is wider than cripWidth.
     */
    private static String fitText(Font fnt, int cripWidth, String str,
            String ellipsis) {
        if (fnt.stringWidth(str) < cripWidth) {
            return str;
        } else {
            int ellipsisWidth = fnt.stringWidth(ellipsis);
            int textWidth = cripWidth - ellipsisWidth;
            for (int i = 0; i < str.length(); i++) {
                if (fnt.substringWidth(str, 0, i) <= textWidth) {
                    continue;
                } else if (i > 0) {
                    return str.substring(0, i) + ellipsis;
                } else {
                    return ellipsis;
                }
            }
        }
        // Reached when every shorter prefix fits; the whole text then gets the ellipsis.
        return str + ellipsis;
    }

    public final void paint(Graphics2 g) {
        if (this.focused) {
            g.setColor(0xe63773);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        // The default avatar follows the sex of the profile in the screen's user info panel: 2
        // picks the female avatar and anything else the male one. The choice is then kept in
        // photo, so later setWidth calls measure it.
        if (this.photo == null) {
            this.photo = FriendDetailScreen.getUserInfoPanel(this.screen).profile.sex == 2 ? PmSessionPage.femaleAvatar
                    : PmSessionPage.maleAvatar;
        }
        int imgWidth = this.photo.getWidth();
        int imgHeight = this.photo.getHeight();
        int imgOffsetY = this.top + (this.height / 2) - (imgHeight >> 1)
                + 2;
        int imgOffsetX = this.left + this.paddings[0];
        g.setColor(0xfffeff);
        g.fillRect(imgOffsetX - 2, imgOffsetY - 2, imgWidth + 4,
                imgHeight + 4);
        g.setClip(imgOffsetX, imgOffsetY, imgWidth, imgHeight);
        // Anchor 20 is TOP | LEFT, so the photo's top-left corner is drawn at the given point.
        g.drawImage(this.photo, imgOffsetX, imgOffsetY, 20);
        g.resetClip();
        g.setColor(0xcfcfcf);
        g.drawLine(imgOffsetX - 2, imgOffsetY - 3, imgOffsetX + imgWidth + 1,
                imgOffsetY - 3);
        g.drawLine(imgOffsetX - 2, imgOffsetY + imgHeight + 2, imgOffsetX
                + imgWidth + 1, imgOffsetY + imgHeight + 2);
        g.drawLine(imgOffsetX - 3, imgOffsetY - 2, imgOffsetX - 3, imgOffsetY
                + imgHeight + 1);
        g.drawLine(imgOffsetX + imgWidth + 2, imgOffsetY - 2, imgOffsetX
                + imgWidth + 2, imgOffsetY + imgHeight + 1);
        // Text starts 10 pixels right of the photo, the same gap that setWidth reserves.
        imgOffsetX += imgWidth + 10;
        int textYOffset = this.top + this.paddings[1];
        g.setColor(this.focused ? 0xfce7ee : 0x2c2c2c);
        g.drawString(this.nameText, imgOffsetX, textYOffset, 20);
        textYOffset += GameCanvas.getFontHeight() + cardPadding;
        g.drawString(this.infoText, imgOffsetX, textYOffset, 20);
        // The third line sits 3 pixels below the second line, rather than cardPadding below it.
        textYOffset += GameCanvas.getFontHeight() + 3;
        String loverAgeText = "想认识"
                + this.profile.interestAge + "岁的人";
        g.drawString(loverAgeText, imgOffsetX, textYOffset, 20);
    }
}
