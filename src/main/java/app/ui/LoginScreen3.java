/*
 * Builds a login form with user-name and password inputs plus login and register buttons, and
 * sends the credentials as a query-string request. The buttons and the two-entry menu all report
 * to visit, which either submits the login or opens screen 45 with the pending url. setActive
 * reads the url attribute into targetUrl, and both navigateToUrl and onResponseReceived use it.
 * onResponseReceived parses the reply into AppGlobals, persists the login id and name, logs a
 * stats event that depends on the credit value and carries the request's seqId, and then opens
 * targetUrl when one was set.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.WidgetTypes;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.widget.Component;
import app.widget.GameCanvas;
import app.ui2.WidgetFactory;
import com.oblalor.business.model.LoginResponse;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;

public final class LoginScreen3 extends BaseScreen implements ComponentVisitor {
    private ScrollBar rootPanel;
    private ScrollBar fieldPanel;
    private InputBox userNameField;
    private InputBox passwordField;
    private ScrollBar buttonPanel;
    private ButtonItem loginButton;
    private ButtonItem registerButton;
    /**
     * Re-read from the screen's url attribute on each setActive; null or empty means no page is
     * opened after login and none is forwarded to screen 45.
     */
    private String targetUrl;
    /**
     * Regenerated on every submitted login, sent as the SeqID header and reused in the stats
     * events of onResponseReceived, so only the latest request's id is kept.
     */
    private String seqId = "";

    /**
     * Sets the header title and both footer labels from fixed string tables; the form itself is
     * built in createBody.
     */
    public LoginScreen3(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        this.headerImage.setText(UiStrings.menuTitles[7]);
        this.footerBar.setLeftText(UiStrings.commonButtons[0]);
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScrollBar createBody() {
        this.rootPanel = (ScrollBar)WidgetFactory.createWidget(WidgetTypes.scrollPanel);
        // The root panel fills the band between header and footer: on a 240x320 screen with a
        // 30-pixel header and a 25-pixel footer it sits at y 30 with height 265.
        this.rootPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
        this.fieldPanel = (ScrollBar)WidgetFactory.createWidget(WidgetTypes.groupPanel);
        // Field and button panels both get the root's inner width, a height of 0 and the same top
        // offset.
        this.fieldPanel.setBounds2(this.rootPanel.getPaddingLeft(), this.headerImage.getHeight2() + this.rootPanel.getPaddingTop(), GameCanvas.getScreenWidth() - this.rootPanel.getPaddingLeft() - this.rootPanel.getPaddingRight(), 0);
        this.userNameField = (InputBox)WidgetFactory.createWidget(WidgetTypes.textInput);
        this.userNameField.setLabel(UiStrings.loginLabels[0]);
        this.userNameField.setHint("用户名");
        // Shift binds looser than addition, so this is screen width minus twice the summed left
        // paddings: 240 - ((4 + 6) << 1) = 220; right paddings are not read.
        this.userNameField.setWidth(GameCanvas.getScreenWidth() - (this.rootPanel.getPaddingLeft() + this.fieldPanel.getPaddingLeft() << 1));
        this.fieldPanel.addChild(this.userNameField);
        this.passwordField = (InputBox)WidgetFactory.createWidget(WidgetTypes.passwordInput);
        this.passwordField.setLabel(UiStrings.loginLabels[1]);
        this.passwordField.setWidth(GameCanvas.getScreenWidth() - (this.rootPanel.getPaddingLeft() + this.fieldPanel.getPaddingLeft() << 1));
        this.fieldPanel.addChild(this.passwordField);
        this.buttonPanel = (ScrollBar)WidgetFactory.createWidget(WidgetTypes.groupPanel);
        this.buttonPanel.setBounds2(this.rootPanel.getPaddingLeft(), this.headerImage.getHeight2() + this.rootPanel.getPaddingTop(), GameCanvas.getScreenWidth() - this.rootPanel.getPaddingLeft() - this.rootPanel.getPaddingRight(), 0);
        this.loginButton = (ButtonItem)WidgetFactory.createWidget(WidgetTypes.button);
        this.loginButton.setWidth(GameCanvas.getScreenWidth() - (this.rootPanel.getPaddingLeft() + this.buttonPanel.getPaddingLeft() << 1));
        this.loginButton.setText(UiStrings.accountMenu[0]);
        // The screen is the handler of each button, so presses arrive in visit.
        this.loginButton.setHandler(this);
        this.loginButton.setFocusable(true);
        this.buttonPanel.addChild(this.loginButton);
        this.registerButton = (ButtonItem)WidgetFactory.createWidget(WidgetTypes.button);
        this.registerButton.setWidth(GameCanvas.getScreenWidth() - (this.rootPanel.getPaddingLeft() + this.buttonPanel.getPaddingLeft() << 1));
        this.registerButton.setText(UiStrings.accountMenu[1]);
        this.registerButton.setHandler(this);
        this.registerButton.setFocusable(true);
        this.buttonPanel.addChild(this.registerButton);
        // The field panel is added before the button panel, which fixes their order inside the
        // root.
        this.rootPanel.addChild((Component)this.fieldPanel);
        this.rootPanel.addChild((Component)this.buttonPanel);
        return this.rootPanel;
    }

    /**
     * Runs on each activation: the url attribute is re-read, so a value passed by the latest
     * navigation replaces the previous one, and dirty takes the same flag.
     */
    public final void setActive(boolean active) {
        this.dirty = active;
        this.targetUrl = (String)this.attributes.get("url");
    }

    public final void onDataReceived(Object data, DataModel model) {
    }

    /**
     * Builds a two-entry menu whose labels reuse the button texts; entry 0 mirrors the login
     * button and entry 1 the register button, and visit compares against the stored extraWidgets
     * array.
     */
    protected final ScreenWrapper createMenu() {
        ScreenWrapper menu = new ScreenWrapper();
        this.extraWidgets = new MenuItem[2];

        for(int index = 0; index < this.extraWidgets.length; ++index) {
            this.extraWidgets[index] = (MenuItem)WidgetFactory.createWidget(Commands.MENU_ITEM);
            this.extraWidgets[index].setFocusable(true);
            this.extraWidgets[index].setLabel(UiStrings.accountMenu[index]);
            this.extraWidgets[index].setHandler(this);
            menu.setBody(this.extraWidgets[index]);
        }

        menu.show();
        return menu;
    }

    /**
     * Dispatches by identity of the pressed item; menu entries call showDefault before running the
     * same action as their button, and any other item is ignored.
     */
    public final void visit(FocusableItem item) {
        if (item == this.loginButton) {
            this.submitLogin();
        } else if (item == this.registerButton) {
            this.navigateToUrl();
        } else if (item == this.extraWidgets[0]) {
            this.showDefault();
            this.submitLogin();
        } else if (item == this.extraWidgets[1]) {
            this.showDefault();
            this.navigateToUrl();
        }
    }

    /**
     * Opens screen 45, which PageFactory maps to RegisterScreen, with both boolean flags false;
     * the table carries url only when targetUrl is non-empty, otherwise it is passed empty.
     */
    private void navigateToUrl() {
        Hashtable params = new Hashtable(1);
        if (this.targetUrl != null && this.targetUrl.length() > 0) {
            params.put("url", this.targetUrl);
        }

        this.dispatcher.getNavigator().showScreenWithData(45, params, false, false);
    }

    protected final boolean handleAction(int action) {
        return false;
    }

    /**
     * Checks the user name first, then the password, showing the matching validation message and
     * sending nothing when either is null or empty. The user name is trimmed before encoding, but
     * the password is sent as typed.
     */
    private void submitLogin() {
        if (this.userNameField.getText() != null && this.userNameField.getText().length() != 0) {
            if (this.passwordField.getText() != null && this.passwordField.getText().length() != 0) {
                // The footer shows a scrolling loading message until onResponseReceived stops it.
                this.footerBar.startScroll(UiStrings.loadingMessages[1]);
                this.seqId = AppGlobals.generateUuid();
                Hashtable headers = new Hashtable(1);
                headers.put("SeqID", this.seqId);
                Hashtable query = new Hashtable();
                query.put("login_name", TextUtil.encode(this.userNameField.getText().trim()));
                query.put("password", TextUtil.encode(this.passwordField.getText()));
                query.put("format", "urlencode");
                // Whatever requestUrl returns becomes the footer bar's handler.
                this.footerBar.setHandler(this.requestUrl("http://accounts.example/users?" + NetworkManager.buildQuery(query), null, null, headers));
            } else {
                this.showMessage(UiStrings.validationMessages[1]);
            }
        } else {
            this.showMessage(UiStrings.validationMessages[0]);
        }
    }

    /**
     * Treats the reply as a URL-encoded body: its bytes become a String, and parseQuery splits it
     * into a table. A null response changes nothing.
     */
    public final void onResponseReceived(Object response, String url, Task task) {
        if (response != null) {
            String body = new String((byte[])response);
            Hashtable values = NetworkManager.parseQuery(body);
            AppGlobals.loginId = (String)values.get("LoginId");
            // Login id and name are written both to AppGlobals and to persistent platform storage
            // under fixed keys.
            AppPlatform.saveData("business_login_id", AppGlobals.loginId);
            AppGlobals.loginName = (String)values.get("LoginName");
            AppGlobals.loginName = TextUtil.decode(AppGlobals.loginName);
            AppPlatform.saveData("business_login_name", AppGlobals.loginName);
            AppGlobals.secondaryTemplate = new LoginResponse();
            // Credit must be present and numeric; otherwise parseInt throws NumberFormatException
            // before initialized is set.
            AppGlobals.secondaryTemplate.credit = Integer.parseInt((String)values.get("Credit"));
            AppGlobals.secondaryTemplate.loginName = TextUtil.decode((String)values.get("LoginName"));
            AppGlobals.initialized = true;
            // Only credit values 30 and 12 produce a stats event, 236 and 237 respectively, each
            // carrying the seqId of the login request; any other value logs nothing.
            if (AppGlobals.secondaryTemplate.credit == 30) {
                AppGlobals.stats.logEvent(236, new Object[]{this.seqId});
            } else if (AppGlobals.secondaryTemplate.credit == 12) {
                AppGlobals.stats.logEvent(237, new Object[]{this.seqId});
            }

            AppPlatform.getInstance();
            AppPlatform.showWelcome();
            this.footerBar.stopScroll();
            this.dispatcher.repaint();
            // Runs after the welcome and repaint; it opens targetUrl only when it is non-empty.
            if (this.targetUrl != null && this.targetUrl.length() > 0) {
                AppPlatform.app.openUrl(this.targetUrl);
            }

        }
    }
}
