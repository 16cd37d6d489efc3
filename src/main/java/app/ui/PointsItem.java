/*
 * Draws a focusable row with a fixed label followed by the user's credit, or by a gray placeholder
 * box while AppGlobals.primaryTemplate is null. After it comes a help group made of a coin icon, a
 * help image, help text and an arrow. setHeight(-1) sizes the row from the font and the coin icon.
 * paint positions the help group from the width of the label and value, and recolors it when the
 * row is focused. The icons are public fields set by the owner; paint reads sizes from coinIcon
 * and helpIcon, so both must be set first.
 */
package app.ui;

import javax.microedition.lcdui.Image;

import app.AppGlobals;
import app.render.Graphics2;
import app.ui2.FocusableItem;
import app.widget.GameCanvas;

final class PointsItem extends FocusableItem {

    /**
     * The screen argument is not kept. paddings index 0 is the left inset, index 2 the gap before
     * the placeholder box, and index 3 the extra height.
     */
    public PointsItem(UserCenterScreen usercenterscreen) {
        super();
        paddings = new int[] {10,2,15,5};
        focusable = true;
    }

    public final void setHeight(int i) {
        // Passing -1 asks for an automatic height: the taller of font and coin icon plus
        // paddings[3]. With a 16-pixel font, a 20-pixel icon and padding 5 this is 25; without an
        // icon, only the font height is used.
        if (i == -1) {
            if (coinIcon != null) {
                if (GameCanvas.getFontHeight() > coinIcon.getHeight())
                    height = GameCanvas.getFontHeight()+paddings[3];
                else
                height = coinIcon.getHeight()+paddings[3];
            }
            else{
                height = GameCanvas.getFontHeight()+paddings[3];
            }
        }
        else
        super.setHeight(i);
    }

    public final void paint(Graphics2 graphics2) {
        graphics2.setColor(0x5a8de6);
        graphics2.drawString("\u79ef\u5206\uff1a", left + paddings[0], top + 5, 20);
        if (AppGlobals.primaryTemplate == null) {
            boolean flag = focused;
            graphics2.setColor(0xcfcfcf);
            // The placeholder box sits paddings[2] past the label and is as wide as four dots and
            // one font line high.
            graphics2.fillRect(left + paddings[0] + font.stringWidth("\u79ef\u5206\uff1a") + paddings[2], top + 5, font.stringWidth("...."), GameCanvas.getFontHeight());
            graphics2.setColor(0xffffff);
            graphics2.drawString("....", left + paddings[0] + font.stringWidth("\u79ef\u5206\uff1a") + paddings[2], top + 5, 20);
            graphics2.setColor(focused ? 0x2c2c2c : 0x5a8de6);
            // All help parts share x = (width - ((left + paddings[0]) - labelWidth) - helpWidth) /
            // 2 + left + paddings[0]. With width 240, left 0, paddings[0] 10, a 60-pixel label and
            // 80-pixel help text this gives (240 + 50 - 80) / 2 + 10 = 115. The coin is placed two
            // thirds of its height below top.
            graphics2.drawImage(coinIcon, (width - ((left + paddings[0]) - font.stringWidth("\u79ef\u5206\uff1a....")) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0], top + 2 * coinIcon.getHeight() / 3, 10);
            Graphics2.fillImage(graphics2, helpIcon, (width - ((left + paddings[0]) - font.stringWidth("\u79ef\u5206\uff1a....")) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0], top + 3, font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9"), helpIcon.getHeight());
            // The arrow is drawn at the shared x plus the coin width plus the help text width.
            graphics2.drawImage(arrowIcon, (width - ((left + paddings[0]) - font.stringWidth("\u79ef\u5206\uff1a....")) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0] + coinIcon.getWidth() + font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9"), top + 2 * coinIcon.getHeight() / 3, 10);
            graphics2.drawString("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9", (width - ((left + paddings[0]) - font.stringWidth("\u79ef\u5206\uff1a....")) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0], top + 3, 20);
        } else {
            graphics2.setColor(0x5a8de6);
            // The credit value follows the label directly, without the paddings[2] gap used for
            // the placeholder.
            graphics2.drawString((new StringBuffer()).append(AppGlobals.primaryTemplate.credit).append("").toString(), left + paddings[0] + font.stringWidth("\u79ef\u5206\uff1a"), top + 5, 20);
            graphics2.setColor(focused ? 0x2c2c2c : 0x5a8de6);
            // Same layout as the placeholder branch, but the measured width includes the actual
            // credit digits, so the help group shifts with the number.
            graphics2.drawImage(coinIcon, (width - ((left + paddings[0]) - font.stringWidth((new StringBuffer()).append("\u79ef\u5206\uff1a").append(AppGlobals.primaryTemplate.credit).toString())) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0], top + 2 * coinIcon.getHeight() / 3, 10);
            Graphics2.fillImage(graphics2, helpIcon, (width - ((left + paddings[0]) - font.stringWidth((new StringBuffer()).append("\u79ef\u5206\uff1a").append(AppGlobals.primaryTemplate.credit).toString())) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0], top + 3, font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9"), helpIcon.getHeight());
            graphics2.drawImage(arrowIcon, (width - ((left + paddings[0]) - font.stringWidth((new StringBuffer()).append("\u79ef\u5206\uff1a").append(AppGlobals.primaryTemplate.credit).toString())) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0] + coinIcon.getWidth() + font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9"), top + 2 * coinIcon.getHeight() / 3, 10);
            // Only in this branch is the help text also centered vertically against the coin icon,
            // by adding half the height difference.
            graphics2.drawString("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9", (width - ((left + paddings[0]) - font.stringWidth((new StringBuffer()).append("\u79ef\u5206\uff1a").append(AppGlobals.primaryTemplate.credit).toString())) - font.stringWidth("\u79ef\u5206\u4f7f\u7528\u5e2e\u52a9")) / 2 + left + paddings[0], top + 3 + (coinIcon.getHeight() - GameCanvas.getFontHeight()) / 2, 20);

        }
    }

    public Image coinIcon;
    public Image arrowIcon;
    public Image helpIcon;
}
