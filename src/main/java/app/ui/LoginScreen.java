/*
 * Builds a login form of a title, a username field and a password field inside a root panel,
 * followed by a registration hint. Action 1 checks that both fields are non-empty, encodes them
 * into a query and sends it, with a new sequence id for each attempt, while the footer shows a
 * scrolling busy text. The reply is parsed as a query string into a login id and name, which are
 * set in AppGlobals and saved through AppPlatform. A screen is then opened according to
 * AppGlobals.loaded.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.render.TextUtil;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.network.NetworkManager;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;

public final class LoginScreen
        extends BaseScreen
        implements ComponentVisitor {
    private TextLabel hintLabel;
    private ScrollBar root;
    private ScrollBar loginForm;
    private TextLabel titleLabel;
    private InputBox usernameField;
    private InputBox passwordField;
    /**
     * Id of the latest login attempt, empty until the first one, and logged with the stats events
     * after a reply.
     */
    private String seqId;

    public LoginScreen(int n, Dispatcher dispatcher) {
        super(n, dispatcher);
        this.seqId = "";
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    @Override
    protected final ScrollBar createBody() {
        this.root = (ScrollBar) WidgetFactory.createWidget(Commands.LOGIN_PANEL);
        // Root fills the area between the header and the footer.
        this.root.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
        this.loginForm = (ScrollBar) WidgetFactory.createWidget(Commands.LOGIN_FORM);
        // The form sits inside root's left and top padding and starts with zero height.
        this.loginForm.setBounds2(this.root.getPaddingLeft(), this.headerImage.getHeight2() + this.root.getPaddingTop(), GameCanvas.getScreenWidth() - this.root.getPaddingLeft() - this.root.getPaddingRight(), 0);
        this.titleLabel = (TextLabel) WidgetFactory.createWidget(Commands.HINT_LABEL);
        // Width is the screen width minus twice the combined root and form left padding; the shift
        // binds after the addition, e.g. 240 - ((6 + 4) << 1) = 220.
        this.titleLabel.setWidth(GameCanvas.getScreenWidth() - (this.root.getPaddingLeft() + this.loginForm.getPaddingLeft() << 1));
        // The title is two font lines tall.
        this.titleLabel.setHeight(GameCanvas.getFontHeight() << 1);
        this.loginForm.addChild(this.titleLabel);
        this.usernameField = (InputBox) WidgetFactory.createWidget(Commands.USERNAME_INPUT);
        this.usernameField.setWidth(GameCanvas.getScreenWidth() - (this.root.getPaddingLeft() + this.loginForm.getPaddingLeft() << 1));
        this.usernameField.setLabel(UiStrings.loginLabels[0]);
        this.usernameField.setHint("用户名");
        this.loginForm.addChild(this.usernameField);
        this.passwordField = (InputBox) WidgetFactory.createWidget(Commands.PASSWORD_INPUT);
        this.passwordField.setLabel(UiStrings.loginLabels[1]);
        this.passwordField.setWidth(GameCanvas.getScreenWidth() - (this.root.getPaddingLeft() + this.loginForm.getPaddingLeft() << 1));
        this.loginForm.addChild(this.passwordField);
        this.loginForm.setSelectedIndex(0);
        this.root.addChild((Component) this.loginForm);
        this.hintLabel = (TextLabel) WidgetFactory.createWidget(Commands.REGISTER_HINT_LABEL);
        this.hintLabel.setText("你还没有示例账号？\n欢迎登录www.service.example注册！");
        this.hintLabel.setWidth(GameCanvas.getScreenWidth() - (this.root.getPaddingLeft() + this.loginForm.getPaddingLeft() << 1));
        this.root.addChild(this.hintLabel);
        this.root.setSelectedIndex(0);
        return this.root;
    }

    @Override
    protected final ScreenWrapper createMenu() {
        ScreenWrapper screenWrapper = new ScreenWrapper();
        return screenWrapper;
    }

    @Override
    public final void onDataReceived(Object object, DataModel dataModel) {
    }

    public final void setActive(boolean bl) {
        // Every activation stores the flag as dirty and reapplies the soft key, header and title
        // texts.
        this.dirty = bl;
        this.footerBar.setLeftText(UiStrings.loginOptions[0]);
        this.headerImage.setText(UiStrings.menuTitles[7]);
        this.titleLabel.setText(UiStrings.loginHints[0]);
    }

    protected final boolean handleAction(int n) {
        // An empty username shows validation message 0 and an empty password shows message 1; each
        // path still returns true, consuming the action.
        if (n == 1) {
            if (this.usernameField.getText() != null && this.usernameField.getText().length() > 0) {
                if (this.passwordField.getText() != null && this.passwordField.getText().length() > 0) {
                    this.footerBar.startScroll(UiStrings.menuTitles[1]);
                    this.seqId = AppGlobals.generateUuid();
                    Hashtable hashtable = new Hashtable(1);
                    hashtable.put("SeqID", this.seqId);
                    Hashtable hashtable2 = new Hashtable();
                    // The username is trimmed before encoding and the password is not, and
                    // format=urlencode is sent with them.
                    hashtable2.put("login_name", TextUtil.encode(this.usernameField.getText().trim()));
                    hashtable2.put("password", TextUtil.encode(this.passwordField.getText()));
                    hashtable2.put("format", "urlencode");
                    String string = NetworkManager.buildQuery(hashtable2);
                    // The value returned by requestUrl becomes the footer bar's handler.
                    this.footerBar.setHandler(this.requestUrl("http://account.service.example/users?" + string, null, null, null));
                } else {
                    this.showMessage(UiStrings.validationMessages[1]);
                }
            } else {
                this.showMessage(UiStrings.validationMessages[0]);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void visit(FocusableItem focusableItem) {
    }

    @Override
    public final void onResponseReceived(Object object, String string, Task task) {
        this.footerBar.stopScroll();
        // The reply bytes become a String in the platform default charset and are read as a query
        // string.
        String string2 = new String((byte[]) object);
        Hashtable hashtable = NetworkManager.parseQuery(string2);
        // The id is stored and saved as received, while the name is decoded before it is assigned
        // again and saved.
        AppGlobals.loginId = (String) hashtable.get("LoginId");
        AppPlatform.saveData("business_login_id", AppGlobals.loginId);
        AppGlobals.loginName = (String) hashtable.get("LoginName");
        AppGlobals.loginName = TextUtil.decode(AppGlobals.loginName);
        AppPlatform.saveData("business_login_name", AppGlobals.loginName);
        AppGlobals.initialized = true;
        // A secondary-template credit of 30 or 12 picks which of two stats events carries the
        // sequence id; any other value logs neither.
        if (AppGlobals.secondaryTemplate.credit == 30) {
            AppGlobals.stats.logEvent(236, new Object[]{this.seqId});
        } else if (AppGlobals.secondaryTemplate.credit == 12) {
            AppGlobals.stats.logEvent(237, new Object[]{this.seqId});
        }
        // When loaded, screen 27 opens with a userCenterScreen event; otherwise screen 13 opens
        // with myPublish, and the superclass handler runs last in both cases.
        if (AppGlobals.loaded) {
            AppGlobals.stats.logEvent(145, new Object[]{"userCenterScreen"});
            this.dispatcher.getNavigator().showScreen(27, false, true);
        } else {
            AppGlobals.stats.logEvent(145, new Object[]{"myPublish"});
            this.dispatcher.getNavigator().showScreen(13, false, true);
        }
        super.onResponseReceived(object, string, task);
    }
}
