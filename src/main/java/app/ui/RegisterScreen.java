/*
 * Provides a member sign-up form with username, password and confirmation fields. Each field
 * carries length limits and an error text, and the username also a pattern; accept checks a field
 * against these and shows the error in a pushed dialog. Action 1 checks that the fields are filled
 * and the passwords agree, then posts the encoded credentials with a fresh sequence id.
 * onResponseReceived parses the URL-encoded reply into the global login state, saves it, logs a
 * credit-dependent event and opens the url attribute when one is given.
 */
package app.ui;

import java.util.Hashtable;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.ItemFilter;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import parser.PatternMatcher;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.business.model.LoginResponse;
import com.oblalor.platform.AppPlatform;

public class RegisterScreen extends BaseScreen
        implements ItemFilter, ComponentVisitor {

    public RegisterScreen(int i, Dispatcher dispatcher) {
        super(i, dispatcher);
        headerImage.setText("\u4F1A\u5458\u6CE8\u518C");
        footerBar.setLeftText("\u6CE8\u518C");
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScrollBar createBody() {
        formArea = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_AREA);
        formArea.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        inputForm = (ScrollBar) WidgetFactory.createWidget(Commands.INPUT_FORM);
        inputForm.setBounds2(formArea.getPaddingLeft(), headerImage.getHeight2() + formArea.getPaddingTop(), GameCanvas.getScreenWidth() - formArea.getPaddingLeft() - formArea.getPaddingRight(), 0);
        usernameField = (InputBox) WidgetFactory.createWidget(Commands.USERNAME_FIELD);
        // + binds tighter than <<, so the width is the screen width minus twice the sum of both
        // left paddings: 240 with paddings of 4 and 6 gives 220.
        usernameField.setWidth(GameCanvas.getScreenWidth() - (formArea.getPaddingLeft() + inputForm.getPaddingLeft() << 1));
        usernameField.setLabel(UiStrings.loginLabels[0]);
        usernameField.setHint("\u7528\u6237\u540D");
        usernameField.setMultiline(true);
        usernameField.setMinLength(4);
        usernameField.setMaxLength(20);
        usernameField.setSuffix("用户名必须为4-20位汉字、英文、数字或下划线");
        // accept compiles this string into a PatternMatcher and checks the username text against
        // it.
        usernameField.setPlaceholder("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");
        usernameField.setListener(this);
        inputForm.addChild(usernameField);
        passwordField = (InputBox) WidgetFactory.createWidget(Commands.PASSWORD_FIELD);
        passwordField.setLabel(UiStrings.loginLabels[1]);
        passwordField.setWidth(GameCanvas.getScreenWidth() - (formArea.getPaddingLeft() + inputForm.getPaddingLeft() << 1));
        passwordField.setMultiline(true);
        passwordField.setMinLength(6);
        passwordField.setMaxLength(12);
        passwordField.setSuffix("密码长度6-12位");
        passwordField.setListener(this);
        inputForm.addChild(passwordField);
        // The confirmation uses the same widget type, limits and error text as the password field.
        confirmField = (InputBox) WidgetFactory.createWidget(Commands.PASSWORD_FIELD);
        confirmField.setLabel("确认密码");
        confirmField.setWidth(GameCanvas.getScreenWidth() - (formArea.getPaddingLeft() + inputForm.getPaddingLeft() << 1));
        confirmField.setMultiline(true);
        confirmField.setMinLength(6);
        confirmField.setMaxLength(12);
        confirmField.setSuffix("密码长度6-12位");
        confirmField.setListener(this);
        inputForm.addChild(confirmField);
        formArea.addChild((Component) inputForm);
        tipLabel = (TextLabel) WidgetFactory.createWidget(Commands.TIP_LABEL);
        tipLabel.setText("注册示例网只需10秒，发布、管理信息更轻松");
        tipLabel.setWidth(GameCanvas.getScreenWidth() - (formArea.getPaddingLeft() + inputForm.getPaddingLeft() << 1));
         formArea.addChild(tipLabel);
        return formArea;
    }

    /**
     * flag is stored in dirty. targetUrl is the address opened after a successful registration and
     * may be absent.
     */
    public final void setActive(boolean flag) {
        dirty = flag;
        targetUrl = (String) attributes.get("url");
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    public void onDataReceived(Object obj, DataModel datamodel) {
    }

    public final void visit(FocusableItem focusableitem) {
    }

    protected boolean handleAction(int i) {
        if (i == 1) {
            // A null or empty username or password stops here with a message. The confirmation is
            // only compared, so a null confirmation counts as a mismatch.
            if (usernameField.getText() == null || usernameField.getText().length() == 0 || passwordField.getText() == null || passwordField.getText().length() == 0) {
                showMessage("用户名和密码不能为空");
            }else if (!passwordField.getText().equals(confirmField.getText())) {
                showMessage("两次输入密码不一致");
            } else {
                footerBar.startScroll(UiStrings.loadingMessages[1]);
                // A new sequence id is sent as the SeqID header and reused when the
                // post-registration event is logged.
                seqId = AppGlobals.generateUuid();
                Hashtable headers = new Hashtable(1);
                headers.put("SeqID", seqId);
                Hashtable params = new Hashtable();
                // Only the username is trimmed; both values are encoded before they are joined
                // into the query string.
                params.put("login_name", TextUtil.encode(usernameField.getText().trim()));
                params.put("password", TextUtil.encode(passwordField.getText()));
                params.put("format", "urlencode");
                footerBar.setHandler(requestUrlWithFiles("http://mobsa.classifieds.example/users", NetworkManager.buildQuery(params), null, headers, true));
                return true;
            }
        }
        // Failed checks and any action other than 1 return false.
        return false;
    }

    /**
     * Returns true when the field failed a check and an error dialog was pushed, otherwise false.
     * Items that are not InputBox, fields that are not multiline and empty text pass without
     * checks. Length must lie between minLength and maxLength inclusive, so a 3-character username
     * fails the 4 to 20 range.
     */
    public final boolean accept(FocusableItem focusableitem) {
        if (focusableitem instanceof InputBox) {
            InputBox inputbox = (InputBox) focusableitem;
            String text = inputbox.getText();
            int minLength = inputbox.getMinLength();
            if (inputbox.isMultiline() && text.length() > 0) {
                if (text.length() < minLength || text.length() > inputbox.getMaxLength()) {
                    showError(inputbox.getSuffix());
                    return true;
                }
                String s2;
                // An empty pattern skips the pattern check.
                if ((s2 = inputbox.getPlaceholder()).length() > 0) {
                    PatternMatcher patternmatcher = new PatternMatcher(s2);
                    // with isEditable() set, matching the pattern counts as invalid
                    if (inputbox.isEditable()) {
                        if (patternmatcher.matches(text)) {
                            showError(inputbox.getSuffix());
                            return true;
                        }
                    } else if (!patternmatcher.matches(text)) {
                        showError(inputbox.getSuffix());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private InputBox confirmField;
    /**
     * Pushes an error page with the given text and a confirm footer at layer 0, creating the
     * window stack on first use.
     */
    private void showError(String s) {
        TextPage textpage = (TextPage)WidgetFactory.createWidget(Commands.ERROR_PAGE);
        textpage.setMessage(s);
        textpage.setFooterText(UiStrings.commonButtons[5]);
        textpage.setNavigator(new ConfirmHandler2(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, textpage, this);
    }

    /**
     * Expects the body as bytes holding URL-encoded key=value pairs, read with the platform
     * default charset. A missing or non-numeric Credit makes Integer.parseInt throw after LoginId
     * and LoginName are already stored.
     */
    public void onResponseReceived(Object obj, String s, Task task) {
        footerBar.stopScroll();
        String s1 = new String((byte[]) obj);
        Hashtable hashtable = NetworkManager.parseQuery(s1);
        AppGlobals.loginId = (String) hashtable.get("LoginId");
        AppPlatform.saveData("business_login_id", AppGlobals.loginId);
        AppGlobals.loginName = (String) hashtable.get("LoginName");
        // The decoded name is the one saved; secondaryTemplate.loginName below receives the
        // undecoded value.
        AppGlobals.loginName = TextUtil.decode(AppGlobals.loginName);
        AppPlatform.saveData("business_login_name", AppGlobals.loginName);
        AppGlobals.secondaryTemplate = new LoginResponse();
        AppGlobals.secondaryTemplate.credit = Integer.parseInt((String) hashtable.get("Credit"));
        AppGlobals.secondaryTemplate.loginName = (String) hashtable.get("LoginName");
        AppGlobals.initialized = true;
        // Events 236 and 237 are logged only for a credit of 30 or 12, tagged with the sequence id
        // of this request.
        if (AppGlobals.secondaryTemplate.credit == 30) {
            AppGlobals.stats.logEvent(236, new Object[]{seqId});
        } else if (AppGlobals.secondaryTemplate.credit == 12) {
            AppGlobals.stats.logEvent(237, new Object[]{seqId});
        }
        AppPlatform.showWelcome();
        AppPlatform.getInstance();
        footerBar.stopScroll();
        dispatcher.repaint();
        // openUrl is called only when the url attribute holds a non-empty address.
        if (targetUrl != null && targetUrl.length() > 0) {
            AppPlatform.app.openUrl(targetUrl);
        }
    }

    /**
     * Gives code outside the class access to this screen's protected dispatcher.
     */
    static Dispatcher getDispatcher(RegisterScreen registerscreen) {
        return registerscreen.dispatcher;
    }

    private ScrollBar formArea;
    private ScrollBar inputForm;
    private InputBox usernameField;
    private InputBox passwordField;
    private TextLabel tipLabel;
    private String targetUrl;
    private String seqId = "";
}
