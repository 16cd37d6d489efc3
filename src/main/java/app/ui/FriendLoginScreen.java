/*
 * Login form with user name and password fields plus login and register buttons, mirrored by a
 * two-item menu. Submitting validates the inputs and sends them as an encoded query with a fresh
 * SeqID header. onResponseReceived parses the query-string reply into AppGlobals and platform
 * storage. After success the screen either leaves (popping, or jumping to screen 2) or requests
 * the user profile, whose arrival in onDataReceived opens screen 32 or pops this screen. The
 * caller's attributes steer each of these exits and are forwarded to the register screen.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import json.ParamException;
import json.RequestParams;
import app.core.Dispatcher;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.business.model.LoginResponse;
import com.oblalor.business.model.UserProfile;
import com.oblalor.platform.AppPlatform;
import java.util.Hashtable;

public final class FriendLoginScreen extends BaseScreen implements ComponentVisitor {
    private ScrollBar rootPanel;
    private ScrollBar inputPanel;
    private InputBox userNameField;
    private InputBox passwordField;
    private ScrollBar buttonPanel;
    private ButtonItem loginButton;
    private ButtonItem registerButton;
    /**
     * Id of the latest login attempt; it is empty until the first submit and is passed to the
     * stats events logged on success.
     */
    private String seqId = "";

    /**
     * Only sets the header title and the two footer labels; the widgets themselves are built in
     * createBody.
     */
    public FriendLoginScreen(int screenId, Dispatcher dispatcher) {
        super(screenId, dispatcher);
        headerImage.setText(UiStrings.menuTitles[7]);
        footerBar.setLeftText(UiStrings.commonButtons[0]);
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    /**
     * The root panel spans the screen between header and footer. The input and button panels both
     * start at the root's top-left padding with zero height, and each field or button is as wide
     * as the screen minus twice the sum of root and panel left padding.
     */
    protected final ScrollBar createBody() {
        rootPanel = (ScrollBar) WidgetFactory.createWidget(Commands.rootPanelType);
        rootPanel.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        inputPanel = (ScrollBar) WidgetFactory.createWidget(Commands.panelType);
        inputPanel.setBounds2(rootPanel.getPaddingLeft(), headerImage.getHeight2() + rootPanel.getPaddingTop(), GameCanvas.getScreenWidth() - rootPanel.getPaddingLeft() - rootPanel.getPaddingRight(), 0);
        userNameField = (InputBox) WidgetFactory.createWidget(Commands.userNameInputType);
        userNameField.setLabel(UiStrings.loginLabels[0]);
        userNameField.setHint("用户名");
        // << binds looser than +, so the padding sum is doubled: with a 240 screen, root padding 4
        // and panel padding 6, the width is 240 - 20 = 220.
        userNameField.setWidth(GameCanvas.getScreenWidth() - (rootPanel.getPaddingLeft() + inputPanel.getPaddingLeft() << 1));
        inputPanel.addChild(userNameField);
        passwordField = (InputBox) WidgetFactory.createWidget(Commands.passwordInputType);
        passwordField.setLabel(UiStrings.loginLabels[1]);
        passwordField.setWidth(GameCanvas.getScreenWidth() - (rootPanel.getPaddingLeft() + inputPanel.getPaddingLeft() << 1));
        inputPanel.addChild(passwordField);
        buttonPanel = (ScrollBar) WidgetFactory.createWidget(Commands.panelType);
        buttonPanel.setBounds2(rootPanel.getPaddingLeft(), headerImage.getHeight2() + rootPanel.getPaddingTop(), GameCanvas.getScreenWidth() - rootPanel.getPaddingLeft() - rootPanel.getPaddingRight(), 0);
        loginButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);
        loginButton.setWidth(GameCanvas.getScreenWidth() - (rootPanel.getPaddingLeft() + buttonPanel.getPaddingLeft() << 1));
        loginButton.setText(UiStrings.accountMenu[0]);
        loginButton.setHandler(this);
        loginButton.setFocusable(true);
        buttonPanel.addChild(loginButton);
        registerButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);
        registerButton.setWidth(GameCanvas.getScreenWidth() - (rootPanel.getPaddingLeft() + buttonPanel.getPaddingLeft() << 1));
        registerButton.setText(UiStrings.accountMenu[1]);
        registerButton.setHandler(this);
        registerButton.setFocusable(true);
        buttonPanel.addChild(registerButton);
        rootPanel.addChild((Component) inputPanel);
        rootPanel.addChild((Component) buttonPanel);
        return rootPanel;
    }

    /**
     * Only records the flag in dirty; no widget is touched.
     */
    public final void setActive(boolean active) {
        dirty = active;
    }

    /**
     * Handles the profile data; null and any type other than UserProfile are ignored.
     */
    public final void onDataReceived(Object data, DataModel model) {
        if (data != null && data instanceof UserProfile) {
            UserProfile profile = (UserProfile) data;
            // Status -10 opens screen 32 with this screen named as its source, and keeps the
            // friend-detail page marker if this screen was opened with one.
            if (profile.status == -10) {
                Hashtable attrs = new Hashtable(1);
                attrs.put("key_from_screen", "friend_login_screen");
                String page = (String) attributes.get("page");
                if (page != null && page.equals("friend_detail_screen")) {
                    attrs.put("page", "friend_detail_screen");
                }
                dispatcher.getNavigator().showScreenWithData(32, attrs, false, false);
                return;
            }
            Hashtable attrs = new Hashtable();
            attrs.put("my_detail", profile);
            // Any other status closes this screen.
            dispatcher.getNavigator().popScreen();
        }
    }

    /**
     * Builds two focusable menu items labelled with the first two account-menu strings, each
     * routed back to visit, then shows the wrapper.
     */
    protected final ScreenWrapper createMenu() {
        ScreenWrapper menuWrapper = new ScreenWrapper();
        extraWidgets = new MenuItem[2];
        for (int i = 0; i < extraWidgets.length; i++) {
            extraWidgets[i] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
            extraWidgets[i].setFocusable(true);
            extraWidgets[i].setLabel(UiStrings.accountMenu[i]);
            extraWidgets[i].setHandler(this);
            menuWrapper.setBody(extraWidgets[i]);
        }
        menuWrapper.show();
        return menuWrapper;
    }

    /**
     * Each button and its menu counterpart run the same action; the menu items call showDefault
     * first.
     */
    public final void visit(FocusableItem item) {
        if (item == loginButton) {
            submitLogin();
        } else if (item == registerButton) {
            openRegisterScreen();
        } else if (item == extraWidgets[0]) {
            showDefault();
            submitLogin();
        } else if (item == extraWidgets[1]) {
            showDefault();
            openRegisterScreen();
        }
    }

    /**
     * Copies the relevant caller attributes to screen 31. When jump_to_screen_key equals 47,
     * main_introduce_to_login is forwarded in place of the jump key; otherwise the jump key is
     * copied as it is.
     */
    private void openRegisterScreen() {
        Hashtable attrs = new Hashtable();
        if (attributes.get("no_finish_user_detail") != null) {
            attrs.put("no_finish_user_detail", attributes.get("no_finish_user_detail"));
        }
        if (attributes.get("jump_to_screen_key") != null) {
            // Integer.equals matches only a stored Integer 47; a String "47" under that key would
            // take the else branch.
            if (attributes.get("jump_to_screen_key").equals(new Integer(47))) {
                attrs.put("main_introduce_to_login", attributes.get("main_introduce_to_login"));
            } else {
                attrs.put("jump_to_screen_key", attributes.get("jump_to_screen_key"));
            }
        }
        String page = (String) attributes.get("page");
        if (page != null && page.equals("friend_detail_screen")) {
            attrs.put("page", "friend_detail_screen");
        }
        dispatcher.getNavigator().showScreenWithData(31, attrs, false, false);
    }

    /**
     * Action 2 is intercepted only when this screen was opened with no_finish_user_detail and a
     * jump key of 47, and then goes to screen 2; every other case returns false.
     */
    protected final boolean handleAction(int action) {
        if (action == 2 && attributes.get("no_finish_user_detail") != null
                && attributes.get("jump_to_screen_key").equals(new Integer(47))) {
            dispatcher.getNavigator().showScreenWithData(2, null, false, true);
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: an empty user name first, then a password length outside 6 to 12. A 5-
     * or 13-character password fails. Each failure shows its own message and sends no request.
     */
    private void submitLogin() {
        if (userNameField.getText() == null || userNameField.getText().length() == 0) {
            showMessage(UiStrings.validationMessages[0]);
        } else if (passwordField.getText() == null || passwordField.getText().length() < 6 || passwordField.getText().length() > 12) {
            showMessage(UiStrings.validationMessages[1]);
        } else {
            // The footer shows a loading message and is then handed the request handle returned by
            // requestUrl.
            footerBar.startScroll(UiStrings.loadingMessages[1]);
            // Each attempt gets a new SeqID, which is sent as a header and kept so the success
            // path can log it.
            seqId = AppGlobals.generateUuid();
            Hashtable headers = new Hashtable(1);
            headers.put("SeqID", seqId);
            Hashtable params = new Hashtable();
            // Only the user name is trimmed; the password is encoded exactly as typed.
            params.put("login_name", TextUtil.encode(userNameField.getText().trim()));
            params.put("password", TextUtil.encode(passwordField.getText()));
            params.put("format", "urlencode");
            footerBar.setHandler(requestUrl("http://api.example/users?" + NetworkManager.buildQuery(params), null, null, headers));
        }
    }

    public final void onResponseReceived(Object data, String key, Task task) {
        // A null reply is dropped without any message.
        if (data == null) {
            return;
        }
        // The body is decoded with the platform default charset and parsed as a key=value query
        // string; the presence of a LoginId key is what marks success.
        String text = new String((byte[]) data);
        Hashtable parsed = NetworkManager.parseQuery(text);
        if (parsed.get("LoginId") != null) {
            // The login id and the decoded login name are stored both in AppGlobals and through
            // AppPlatform.saveData under the business_login_* keys.
            AppGlobals.loginId = (String) parsed.get("LoginId");
            AppPlatform.saveData("business_login_id", AppGlobals.loginId);
            AppGlobals.loginName = (String) parsed.get("LoginName");
            AppGlobals.loginName = TextUtil.decode(AppGlobals.loginName);
            AppPlatform.saveData("business_login_name", AppGlobals.loginName);
            // Credit is kept as a string in unsetId and parsed to an int in a fresh LoginResponse,
            // while primaryTemplate is cleared.
            AppGlobals.unsetId = (String) parsed.get("Credit");
            AppGlobals.primaryTemplate = null;
            AppGlobals.secondaryTemplate = new LoginResponse();
            AppGlobals.secondaryTemplate.credit = Integer.parseInt((String) parsed.get("Credit"));
            AppGlobals.secondaryTemplate.loginName = TextUtil.decode((String) parsed.get("LoginName"));
            // the result of this comparison is not used
            AppGlobals.unsetId.equals("");
            // Credit 30 logs stats event 236 and credit 12 logs event 237, each with this
            // attempt's SeqID; other values log nothing.
            if (AppGlobals.secondaryTemplate.credit == 30) {
                AppGlobals.stats.logEvent(236, new Object[]{seqId});
            } else if (AppGlobals.secondaryTemplate.credit == 12) {
                AppGlobals.stats.logEvent(237, new Object[]{seqId});
            }
            AppPlatform.getInstance();
            AppPlatform.showWelcome();
            // The app is marked initialized before the next screen is chosen.
            AppGlobals.initialized = true;
            // With no_finish_user_detail set, the profile fetch is skipped: jump key 47 goes to
            // screen 2, and any other key pops this screen.
            if (attributes.get("no_finish_user_detail") != null) {
                if (attributes.get("jump_to_screen_key").equals(new Integer(47))) {
                    dispatcher.getNavigator().showScreenWithData(2, null, false, true);
                } else {
                    dispatcher.getNavigator().popScreen();
                }
            } else {
                // Otherwise the profile for the new login id is requested with flag 1. The request
                // names UserProfile as its result class, which is the type onDataReceived handles.
                RequestParams params = new RequestParams();
                try {
                    params.put("userId", AppGlobals.loginId);
                    params.put("flag", "1");
                } catch (ParamException e) {
                }
                requestForcedData(AppGlobals.createJiaoyouRequest("GetJiaoyouUserinfo", params.toString(), loadClass("com.oblalor.business.model.UserProfile")), false, false, true, false, false, true);
            }
        } else {
            // Any reply without LoginId shows a fixed error message.
            showMessage("用户名或密码不正确。");
        }
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, so callers do
     * not need to catch a checked exception.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
