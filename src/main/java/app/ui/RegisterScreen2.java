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
import com.oblalor.business.model.LoginResponse;
import com.oblalor.business.model.UserProfile;
import com.oblalor.platform.AppPlatform;
import json.ParamException;
import json.RequestParams;
import parser.PatternMatcher;
import app.widget.GameCanvas;

/**
 * 交友模块的会员注册（由 LoginScreen2 的“注册”打开，与 RegisterScreen 相同的表单和请求）。
 * 注册成功后与 LoginScreen2 登录成功后的处理一样：带 no_finish_user_detail 时返回首页（从介绍页来）
 * 或返回；否则读取交友资料，资料未填写（-10）时打开资料填写页 32。
 */
public final class RegisterScreen2 extends BaseScreen implements ItemFilter, ComponentVisitor {

    private ScrollBar formArea;
    private ScrollBar inputForm;
    private InputBox usernameField;
    private InputBox passwordField;
    private InputBox confirmField;
    private TextLabel tipLabel;
    private String seqId = "";

    public RegisterScreen2(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        headerImage.setText("\u4F1A\u5458\u6CE8\u518C");
        footerBar.setLeftText("\u6CE8\u518C");
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    static Dispatcher getPageLoader(RegisterScreen2 screen) {
        return screen.dispatcher;
    }

    protected final ScrollBar createBody() {
        formArea = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_AREA);
        formArea.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        inputForm = (ScrollBar) WidgetFactory.createWidget(Commands.INPUT_FORM);
        inputForm.setBounds2(formArea.getBound0(), headerImage.getHeight2() + formArea.getBound1(), GameCanvas.getScreenWidth() - formArea.getBound0() - formArea.getBound2(), 0);
        int fieldWidth = GameCanvas.getScreenWidth() - (formArea.getBound0() + inputForm.getBound0() << 1);
        usernameField = (InputBox) WidgetFactory.createWidget(Commands.USERNAME_FIELD);
        usernameField.setWidth(fieldWidth);
        usernameField.setLabel(UiStrings.loginLabels[0]);
        usernameField.setHint("\u7528\u6237\u540D");
        usernameField.setMultiline(true);
        usernameField.setMinLength(4);
        usernameField.setMaxLength(20);
        usernameField.setSuffix("用户名必须为4-20位汉字、英文、数字或下划线");
        usernameField.setPlaceholder("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");
        usernameField.setListener(this);
        inputForm.addChild(usernameField);
        passwordField = (InputBox) WidgetFactory.createWidget(Commands.PASSWORD_FIELD);
        passwordField.setLabel(UiStrings.loginLabels[1]);
        passwordField.setWidth(fieldWidth);
        passwordField.setMultiline(true);
        passwordField.setMinLength(6);
        passwordField.setMaxLength(12);
        passwordField.setSuffix("密码长度6-12位");
        passwordField.setListener(this);
        inputForm.addChild(passwordField);
        confirmField = (InputBox) WidgetFactory.createWidget(Commands.PASSWORD_FIELD);
        confirmField.setLabel("确认密码");
        confirmField.setWidth(fieldWidth);
        confirmField.setMultiline(true);
        confirmField.setMinLength(6);
        confirmField.setMaxLength(12);
        confirmField.setSuffix("密码长度6-12位");
        confirmField.setListener(this);
        inputForm.addChild(confirmField);
        formArea.addChild(inputForm);
        tipLabel = (TextLabel) WidgetFactory.createWidget(Commands.TIP_LABEL);
        tipLabel.setText("注册示例网只需10秒，发布、管理信息更轻松");
        tipLabel.setWidth(fieldWidth);
        formArea.addChild(tipLabel);
        return formArea;
    }

    public final void setActive(boolean active) {
        dirty = active;
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    public final void visit(FocusableItem item) {
    }

    protected final boolean handleAction(int action) {
        if (action == 1) {
            if (usernameField.getText() == null || usernameField.getText().length() == 0 || passwordField.getText() == null || passwordField.getText().length() == 0) {
                showMessage("用户名和密码不能为空");
            } else if (!passwordField.getText().equals(confirmField.getText())) {
                showMessage("两次输入密码不一致");
            } else {
                footerBar.startScroll(UiStrings.loadingMessages[1]);
                seqId = AppGlobals.generateUuid();
                Hashtable headers = new Hashtable(1);
                headers.put("SeqID", seqId);
                Hashtable params = new Hashtable();
                params.put("login_name", TextUtil.encode(usernameField.getText().trim()));
                params.put("password", TextUtil.encode(passwordField.getText()));
                params.put("format", "urlencode");
                footerBar.setHandler(requestUrlWithFiles("http://mobsa.classifieds.example/users", NetworkManager.buildQuery(params), null, headers, true));
                dispatcher.startTimer();
            }
            return true;
        }
        if (action == 2 && attributes != null && attributes.get("main_introduce_to_login") != null) {
            dispatcher.getNavigator().showScreenWithData(2, null, false, true);
            return true;
        }
        return false;
    }

    /** 输入框的长度和格式校验，不合格时提示并返回 true。 */
    public final boolean accept(FocusableItem item) {
        if (item instanceof InputBox) {
            InputBox box = (InputBox) item;
            String text = box.getText();
            if (box.isMultiline() && text.length() > 0) {
                if (text.length() < box.getMinLength() || text.length() > box.getMaxLength()) {
                    showError(box.getSuffix());
                    return true;
                }
                String pattern = box.getPlaceholder();
                if (pattern.length() > 0) {
                    boolean matched = new PatternMatcher(pattern).matches(text);
                    if (box.isEditable() ? matched : !matched) {
                        showError(box.getSuffix());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showError(String message) {
        TextPage page = (TextPage) WidgetFactory.createWidget(Commands.ERROR_PAGE);
        page.setMessage(message);
        page.setFooterText(UiStrings.commonButtons[5]);
        page.setNavigator(new ConfirmListener(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, page, this);
    }

    public final void onResponseReceived(Object data, String url, Task task) {
        footerBar.stopScroll();
        if (data == null) {
            return;
        }
        Hashtable reply = NetworkManager.parseQuery(new String((byte[]) data));
        if (reply.get("LoginId") == null) {
            showMessage("注册失败，请重试。");
            return;
        }
        AppGlobals.loginId = (String) reply.get("LoginId");
        AppPlatform.saveData("business_login_id", AppGlobals.loginId);
        AppGlobals.loginName = TextUtil.decode((String) reply.get("LoginName"));
        AppPlatform.saveData("business_login_name", AppGlobals.loginName);
        AppGlobals.primaryTemplate = null;
        AppGlobals.secondaryTemplate = new LoginResponse();
        AppGlobals.secondaryTemplate.credit = Integer.parseInt((String) reply.get("Credit"));
        AppGlobals.secondaryTemplate.loginName = AppGlobals.loginName;
        AppGlobals.initialized = true;
        if (AppGlobals.secondaryTemplate.credit == 30) {
            AppGlobals.stats.logEvent(236, new Object[]{seqId});
        } else if (AppGlobals.secondaryTemplate.credit == 12) {
            AppGlobals.stats.logEvent(237, new Object[]{seqId});
        }
        AppPlatform.showWelcome();
        if (attributes.get("no_finish_user_detail") != null) {
            if (attributes.get("main_introduce_to_login") != null) {
                dispatcher.getNavigator().showScreenWithData(2, null, false, true);
            } else {
                dispatcher.getNavigator().popScreen();
            }
        } else {
            RequestParams params = new RequestParams();
            try {
                params.put("userId", AppGlobals.loginId);
                params.put("flag", "1");
            } catch (ParamException e) {
            }
            requestForcedData(AppGlobals.createJiaoyouRequest("GetJiaoyouUserinfo", params.toString(), loadClass("com.oblalor.business.model.UserProfile")), false, false, true, false, false, true);
        }
    }

    public final void onDataReceived(Object data, DataModel model) {
        if (data instanceof UserProfile) {
            if (((UserProfile) data).status == -10) {
                Hashtable attrs = new Hashtable(2);
                attrs.put("key_from_screen", "friend_login_screen");
                String page = (String) attributes.get("page");
                if (page != null && page.equals("friend_detail_screen")) {
                    attrs.put("page", "friend_detail_screen");
                }
                dispatcher.getNavigator().showScreenWithData(32, attrs, false, false);
                return;
            }
            dispatcher.getNavigator().popScreen();
        }
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
