/*
 * Reuses RegisterScreen's form and request, and changes two things: where the back action leads
 * and what happens after a successful registration. After registering it either leaves at once or
 * fetches the member's profile. If that profile has status -10, the profile form, screen 32, opens
 * in place of the current screen.
 */
package app.ui;

import java.util.Hashtable;
import app.AppGlobals;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import com.oblalor.business.model.UserProfile;
import json.ParamException;
import json.RequestParams;

/**
 * 交友模块的会员注册（由 FriendLoginScreen 的“注册”打开）：RegisterScreen 的表单和请求。
 * 注册成功后与 FriendLoginScreen 登录成功后的处理一样：带 no_finish_user_detail 时返回首页（从介绍页来）
 * 或返回；否则读取交友资料，资料未填写（-10）时打开资料填写页 32。
 */
public final class FriendRegisterScreen extends RegisterScreen {

    public FriendRegisterScreen(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
    }

    /**
     * Lets helper classes in the package reach the dispatcher.
     */
    static Dispatcher getPageLoader(FriendRegisterScreen screen) {
        return screen.dispatcher;
    }

    protected final boolean handleAction(int action) {
        // Action 2 opens the home screen 2 when the screen was reached from the introduction;
        // every other case goes to RegisterScreen.
        if (action == 2 && attributes != null && attributes.get("main_introduce_to_login") != null) {
            dispatcher.getNavigator().showScreenWithData(2, null, false, true);
            return true;
        }
        return super.handleAction(action);
    }

    public final void onResponseReceived(Object data, String url, Task task) {
        // The parent handles the registration reply first; then primaryTemplate is cleared before
        // this screen decides where to go.
        super.onResponseReceived(data, url, task);
        AppGlobals.primaryTemplate = null;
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
            // The reply is parsed as UserProfile, which onDataReceived then checks for status -10.
            requestForcedData(AppGlobals.createJiaoyouRequest("GetJiaoyouUserinfo", params.toString(), loadClass("com.oblalor.business.model.UserProfile")), false, false, true, false, false, true);
        }
    }

    public final void onDataReceived(Object data, DataModel model) {
        if (data instanceof UserProfile) {
            // The profile form is told it came from the login flow, and it also gets the page
            // marker when the user started from a friend's detail, so it can return there.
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
            // Any other status just goes back.
            dispatcher.getNavigator().popScreen();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
