/*
 * Shows an introduction page: a coloured header with the app icon and a title, a highlighted
 * headline, three tips from UiStrings.tipMessages, and a row with a login button and a confirm
 * button. Activation saves the current version id under show_introduction_version. onResize fits
 * the containers to the screen, spreads spare height as spacing, and places the buttons side by
 * side or stacked. visit sends button presses to the login screen or to screen 2.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.ui2.ButtonItem;
import app.ui2.Scrollable;
import app.ui2.CompositeScreen;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ImageItem;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class IntroductionScreen extends CompositeScreen implements ComponentVisitor {
    private ButtonItem loginButton;
    private LabelItem confirmButton;
    private ScrollBar headerContainer;
    private ImageItem iconItem;
    private TextLabel introText;
    private ScrollBar rootContainer;
    private ScrollBar buttonContainer;
    private Vector menuItems = new Vector();
    private ScrollBar menuContainer;

    public IntroductionScreen(int i, Dispatcher dispatcher) {
        super(i, dispatcher);
        this.rootContainer = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR_ROOT);
        addChild((Component) this.rootContainer);
        this.headerContainer = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR);
        this.headerContainer.setBgColor(5934566);
        this.headerContainer.setEdgeColor(5934566);
        this.iconItem = new ImageItem();
        Image icon = ImageCache.openImage("/header/icon.png");
        this.iconItem.setPaddingTop(10);
        this.iconItem.setImage(icon);
        // A left padding of half the free width centres the icon, e.g. (240 - 80) / 2 = 80.
        this.iconItem.setPaddingLeft((GameCanvas.getScreenWidth() - icon.getWidth()) / 2);
        this.headerContainer.addChild(this.iconItem);
        this.introText = new TextLabel();
        this.introText.setText("新版2.7.0功能介绍");
        this.introText.setHeight(GameCanvas.getFontHeight() << 1);
        this.introText.setWidth(GameCanvas.getScreenWidth());
        this.introText.setFontColor(16777215);
        this.introText.setBgColor(16777215);
        this.introText.setMode(0);
        this.introText.setAlign(2);
        this.headerContainer.addChild(this.introText);
        this.rootContainer.addChild((Component) this.headerContainer);
        this.menuContainer = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR);
        this.menuContainer.setPaddingTop(3);
        // The headline has no image and gets highlight(1). The three tips below each carry the
        // bullet image.
        ImageTextItem postItem = new ImageTextItem(this, null, "找恋人\ufe51聊私信操作更便捷");
        postItem.setWidth(GameCanvas.getScreenWidth());
        postItem.setHandler(this);
        postItem.setFontColor(2776496);
        postItem.highlight(1);
        this.menuContainer.addChild(postItem);
        this.menuItems.addElement(postItem);
        for (int i2 = 0; i2 < 3; i2++) {
            ImageTextItem tipItem = new ImageTextItem(this, ImageCache.openImage("/credit/point.png"), UiStrings.tipMessages[i2]);
            tipItem.setWidth(GameCanvas.getScreenWidth());
            tipItem.setHandler(this);
            tipItem.setFontColor(2894892);
            this.menuContainer.addChild(tipItem);
            this.menuItems.addElement(tipItem);
        }
        this.buttonContainer = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR_BUTTONS);
        this.buttonContainer.setPadding(2, 0, 2, 0);
        this.buttonContainer.setAlignX((byte) 1);
        this.buttonContainer.setAlignY((byte) 2);
        this.buttonContainer.setBgColor(16777215);
        this.loginButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
        this.loginButton.setText("登录获取本日积分");
        this.loginButton.setHandler(this);
        this.loginButton.setFocusable(true);
        this.loginButton.setWidth(font.stringWidth("登录获取本日积分") + 4);
        this.buttonContainer.addChild(this.loginButton);
        this.buttonContainer.layoutChildAt(0);
        this.introText.setHeight(GameCanvas.getFontHeight() << 1);
        this.introText.setWidth(GameCanvas.getScreenWidth());
        this.introText.setFontColor(16777215);
        this.introText.setBgColor(16777215);
        this.introText.setMode(0);
        this.introText.setAlign(2);
        this.headerContainer.layoutChildAt(0);
        // Padding is left, top, right, bottom, so this gives 2 pixels above and below. The width
        // is then just the text width plus the zero side paddings.
        this.confirmButton = new LabelItem(this, "我知道了");
        this.confirmButton.setPadding(0, 2, 0, 2);
        this.confirmButton.setWidth(this.confirmButton.getPaddingLeft() + this.confirmButton.getFont().stringWidth("我知道了") + this.confirmButton.getPaddingRight());
        this.confirmButton.setEdgeColor(4222905);
        this.confirmButton.setBgColor(16777215);
        this.confirmButton.setFontColor(4222905);
        this.confirmButton.setFocusable(true);
        this.confirmButton.setHandler(this);
        this.buttonContainer.addChild(this.confirmButton);
        this.menuContainer.addChild((Component) this.buttonContainer);
        this.rootContainer.addChild((Component) this.menuContainer);
        refresh(0);
        dispatcher.repaint();
    }

    public final void setCommand(Scrollable scrollable) {
    }

    /**
     * The version is saved on every call, whatever the flag.
     */
    public final void setActive(boolean active) {
        AppPlatform.saveData("show_introduction_version", AppGlobals.versionId);
    }

    protected final boolean canGoBack() {
        return false;
    }

    protected final boolean handleAction(int i) {
        return false;
    }

    /**
     * The root fills the screen, and the header is the icon height plus two font lines tall.
     * contentHeight adds the header to each menu child's height. Children that are components but
     * not nested containers are widened to w before being measured.
     */
    public final void onResize(int w, int h) {
        super.onResize(w, h);
        this.rootContainer.setBounds2(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        this.headerContainer.setBounds2(0, 0, GameCanvas.getScreenWidth(), ImageCache.openImage("/header/icon.png").getHeight() + (GameCanvas.getFontHeight() << 1));
        Vector vector = this.menuContainer.children;
        int contentHeight = this.headerContainer.getHeight();
        for (int i = 0; i < vector.size(); i++) {
            Object child;
            if ((child = vector.elementAt(i)) instanceof ScrollBar) {
                contentHeight += ((ScrollBar) child).getHeight();
            } else if (child instanceof Component) {
                ((Component) child).setWidth(w);
                contentHeight += ((Component) child).getHeight2();
            }
        }
        // The width left after both buttons and their spacing is split into equal side paddings to
        // centre the pair. For example, 240 - (100 + 60 + 4) = 76 gives 38 on each side.
        int width2 = w - (this.loginButton.getWidth2() + this.confirmButton.getWidth2() + this.buttonContainer.getSpacing());
        // A quarter of the free height less 4 becomes the menu spacing, e.g. (320 - 200) / 4 - 4 =
        // 26. A result of zero or less is replaced by 2.
        int i2 = ((h - contentHeight) >> 2) - 4;
        if (i2 <= 0) {
            i2 = 2;
        }
        // when both buttons don't fit in one row, the confirm button goes below the login button
        boolean wrapped = false;
        // In the wrapped case the padding centres the login button alone, and the confirm button
        // is placed after layout.
        if (width2 < 0) {
            width2 = w - this.loginButton.getWidth2();
            this.buttonContainer.setAlignX((byte) 2);
            this.buttonContainer.setSpacing(2);
            this.buttonContainer.setWidth(w);
            wrapped = true;
        }
        this.menuContainer.setSpacing(i2);
        this.buttonContainer.setPadding(width2 >> 1, this.buttonContainer.getPaddingTop(), width2 >> 1, this.buttonContainer.getPaddingBottom());
        // Layout has to run first, because the confirm button's position below is derived from the
        // login button's laid-out top and overrides what layout set.
        this.rootContainer.layoutChildAt(0);
        if (wrapped) {
            this.confirmButton.setLeft((w - this.confirmButton.getWidth2()) >> 1);
        } else {
            // Side by side, the confirm button is centred vertically on the login button; heights
            // 24 and 20 put it 2 pixels lower.
            this.confirmButton.setTop(this.loginButton.getTop() + ((this.loginButton.getHeight2() - this.confirmButton.getHeight2()) >> 1));
        }
    }

    /**
     * The login button leads to screen 30 when logged out, with data asking to jump to screen 47
     * afterwards, and to screen 2 when logged in. The confirm button logs event 286 and then shows
     * screen 2.
     */
    public final void visit(FocusableItem item) {
        if (item == this.loginButton) {
            if (!AppGlobals.isLoggedIn()) {
                Hashtable hashtable;
                (hashtable = new Hashtable()).put("jump_to_screen_key", new Integer(47));
                hashtable.put("main_introduce_to_login", "main_introduce_to_login");
                hashtable.put("no_finish_user_detail", "");
                this.dispatcher.getNavigator().showScreenWithData(30, hashtable, true, true);
                return;
            }
            this.dispatcher.getNavigator().showScreenWithData(2, null, false, true);
        } else if (item == this.confirmButton) {
            AppGlobals.stats.logEventId(286);
            this.dispatcher.getNavigator().showScreenWithData(2, null, false, true);
        }
    }
}
