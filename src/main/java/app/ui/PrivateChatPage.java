/*
 * Shows a private chat with one user and sends new messages. setActive(false) reads the UserInfo
 * from the "SessionData" attribute, builds a profile header, and requests the message page and the
 * avatar. onDataReceived appends received messages or sets the avatar image. Command 1 sends the
 * input text. onResponseReceived inserts the sent message, drops the cached message-page request
 * and sets PmSessionPage flags. A send error with status -10 opens a prompt to fill in the
 * profile.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.FriendItem;
import app.render.TextUtil;
import json.ParamException;
import json.RequestParams;
import app.ui2.ImageTextItem;
import app.ui2.InputBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Sparkline;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.model.CacheRecord;
import com.oblalor.business.model.UserInfo;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.MessageListResult;
import com.oblalor.business.model.ApiResult;
import com.oblalor.platform.AppPlatform;

import javax.microedition.lcdui.Image;

public final class PrivateChatPage extends BaseScreen {

    /**
     * Null until setActive(false) builds it, which is why onResize checks it.
     */
    private FriendItem header;
    private InputBox input;
    private Sparkline sendButton;
    /**
     * The message-page request, kept so that after a successful send it is passed to
     * removeMemoryData and cleared.
     */
    private DataModel pendingData;
    private UserInfo session;

    /**
     * Both Class fields are static and loaded on first use, so every instance shares the loaded
     * classes.
     */
    private static Class sendClass;
    private static Class messageClass;

    /**
     * Only set here, so every message request asks for page 1.
     */
    private int pageIndex = 1;
    private ScrollBar list3;
    
    public PrivateChatPage(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        headerImage.setText("私信聊天");
        headerImage.setFontColor(0xffffff);
        footerBar.setLeftText(UiStrings.commonButtons[7]);
        footerBar.setRightText(UiStrings.commonButtons[2]);

        footerBar.setIcon(AppPlatform.imageCache.loadImageCached("/friend/footbar_bg.png", true));
        footerBar.setScrollbarImage(AppPlatform.imageCache.loadImageCached("/friend/scrollbar.png", true));

        titleRes = Commands.DIALOG_STYLE;
        titleColor = Commands.DIALOG_FLAGS;
    }

    protected ScrollBar createBody() {
        list3 = (ScrollBar) WidgetFactory.createWidget(Commands.CHAT_LIST);
        list3.setType((byte) 1);
        // Children are built in the order input, then the colour strip; the header is inserted
        // before them at 0 later, and fetched messages are appended after them.
        input = (InputBox) WidgetFactory.createWidget(Commands.SINGLE_LINE_INPUT);
        input.setHint("写私信");
        input.setDialogTitle("请输入私信内容：");
        input.showBorder = false;
        input.imagePath = "/friend/textbox/normal/";
        input.focusImagePath = "/friend/textbox/focus/";
        list3.addChild(input);
        sendButton = (Sparkline) WidgetFactory.createWidget(Commands.COLOR_STRIP);
        sendButton.setBarWidth(5);
        sendButton.setValues(new int[] { 0xd9d9d9 });
        list3.addChild(sendButton);
        return list3;
    }

    protected ScrollBar createHeader() {
        ScrollBar header = (ScrollBar) WidgetFactory.createWidget(Commands.HEADER_LIST);
        headerImage = (ImageTextItem) WidgetFactory.createWidget(Commands.HEADER_TITLE);
        Image bg = AppPlatform.imageCache.loadImageCached("/friend/headbar_bg.png", true);
        // The title height is the larger of the font height and the background image height: a
        // font of 16 and an image of 24 give 24.
        int h = GameCanvas.getFontHeight();
        if (bg != null && bg.getHeight() > h) h = bg.getHeight();
        headerImage.setHeight(h);
        headerImage.setFontColor(0xffffff);
        header.addChild(headerImage);
        header.scrollTo(0);
        return header;
    }

    public void onResize(int w, int h) {
        super.onResize(w, h);
        if (header != null) header.setWidth(w);
        // Width w minus 10 with a left of 5 in onShow leaves a 5-pixel margin on each side.
        input.setWidth(w - 10);
        sendButton.setWidth(w);
        refresh(0);
    }

    public void onShow() {
        input.setLeft(5);
    }

    public ScreenWrapper createMenu() {
        return null;
    }

    public void setActive(boolean activeRequired) {
        // The header and requests are built only when the argument is false; in every case focus
        // goes to the input.
        if (!activeRequired) {


            session = (UserInfo) attributes.get("SessionData");

            String str1 = session.nickname;
            String str2 = "";
            String str3 = session.onlineStatus;
            // Sex 2 gives "女", any other value "男", followed by the age with "岁", then city and
            // district, all separated by commas.
            String str4 = (session.sex == 2 ? "女" : "男") + ", " + session.age + "岁, " + session.cityName + session.districtName;
            header = new FriendItem(str1, str2, str3, str4, false);
            header.setShowDivider(false);
            header.setWidth(width);
            header.setHeight(-1);
            // Sex 1 gets the male placeholder and any other value the female one, until the real
            // avatar arrives.
            header.setAvatar((session.sex == 1) ? PmSessionPage.maleAvatar : PmSessionPage.femaleAvatar);
            list3.insertChild(header, 0);

            layout();
            refresh(0);
            dispatcher.repaint();

            RequestParams param;
            try {
                param = new RequestParams();
                param.put("userId", AppGlobals.loginId);
                param.put("pairuserId", session.pairUserId);
                param.put("token", AppPlatform.cacheTable.get("Token"));
                param.put("pageIndex", pageIndex);// 第几页数据
                param.put("pageSize", 15); // 显示的数据量
                // The result class is resolved on first use and cached in messageClass.
                ResponseDataParser dm = AppGlobals.createJiaoyouRequest("GetJiaoyouMessageDetail", param.toString(), (messageClass != null ? messageClass : (messageClass = loadClass("com.oblalor.business.model.MessageListResult"))));
                requestForcedData(dm, false, false, false, false, false, true);
                pendingData = dm;
                // The avatar is fetched only when a URL is present; the resulting Image is handled
                // in onDataReceived.
                if (session.avatarUrl != null && session.avatarUrl.length() > 0) {
                    dm = AppGlobals.createRequest(session.avatarUrl, null, null, null);
                    dm.markLoaded(true);
                    requestPostData(dm, true, false, true, true, false, true, this, true);
                }
            } catch (ParamException e) {
                // A ParamException while building the parameters is turned into an unchecked
                // exception.
                throw new RuntimeException("请求参数错误");
            }
        }

        focusManager.focusComponent(input);
    }

    public void onDataReceived(Object response, DataModel dataModel) {
        if (response instanceof MessageListResult) {
            MessageListResult result = (MessageListResult) response;
            if (result.isSuccess()) {
                // messages available
                CacheRecord messages[];
                // With null or empty records nothing is added, but the footer loading is still
                // stopped below.
                if ((messages = result.messages.records) != null && messages.length > 0) {
                    for (int n = 0; n < messages.length; n++) {
                        MessageItem item = new MessageItem(this, messages[n]);
                        item.setWidth(width - list3.getPaddingLeft() - list3.getPaddingRight());
                        item.setHeight(-1);
                        list3.addChild(item);
                    }
                    // Unread messages in the session mark PmSessionPage as having new messages.
                    if (session.unreadCount > 0) PmSessionPage.hasNewMessage = true;
                    layout();
                    focusManager.focusComponent(input);
                    refresh(0);
                    dispatcher.repaint();
                }
            } else showStatus(result.errorMessage, Commands.ALERT_STYLE, Commands.FOOT_BAR_TYPE);
            footerBar.stopScroll();
        } else if (response instanceof Image) {
            header.setAvatar((Image) response);
            dispatcher.repaint();
        }
    }

    protected boolean handleAction(int command) {
        if (command == 1) {
            if (input.getText() == null || input.getText().length() == 0) {
                showStatus("私信内容不能为空", Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS);
            } else {
                RequestParams param = new RequestParams();
                try {
                    footerBar.startScroll("正在发送私信");
                    param.put("userId", AppGlobals.loginId);
                    param.put("token", AppPlatform.cacheTable.get("Token"));
                    param.put("duser", session.pairUserId + "");
                    // The text is passed through TextUtil.encode before it is sent.
                    param.put("content", TextUtil.encode(input.getText()));
                    ResponseDataParser dm = AppGlobals.createJiaoyouRequest("SendJiaoyouMessage", param.toString(), (sendClass != null ? sendClass : (sendClass = loadClass("com.oblalor.business.model.ApiResult"))));
                    // The answer comes back in onResponseReceived, and errors come back in
                    // onHttpError.
                    footerBar.setHandler(requestModel(dm, true));
                } catch (ParamException e) {
                    throw new RuntimeException("请求参数错误");
                }
            }
            return true;
        }
        return false;
    }

    public void onResponseReceived(Object data, String modelName, Task task) {
        footerBar.stopScroll();
        if (modelName.indexOf("SendJiaoyouMessage") >= 0) {
            AppGlobals.stats.logEventId(197);
            CacheRecord message = new CacheRecord();
            // The local record carries the login id parsed as an int, the current input text and
            // the current time. It is built before the input is cleared further down.
            message.version = Integer.parseInt(AppGlobals.loginId);
            message.label = input.getText();
            message.timestamp = System.currentTimeMillis();
            MessageItem item = new MessageItem(this, message);
            item.setWidth(width);
            item.setHeight(-1);
            // Index 3 is just after the header, input and colour strip, so the new message goes
            // above those loaded earlier.
            list3.insertChild(item, 3);
            if (pendingData != null) {
                removeMemoryData(pendingData);
                pendingData = null;
            }
            // A session with a message body sets hasNewMessage; otherwise needReload is set.
            if (session.messageBody != null && session.messageBody.length() > 0) PmSessionPage.hasNewMessage = true;
            else PmSessionPage.needReload = true;

            input.setText("");
            layout();
            focusManager.focusComponent(input);
            refresh(0);
        }
    }

    public void onHttpError(Object response, String receiverName) {
        if (response instanceof ApiResult) {
            ApiResult result = (ApiResult) response;
            if (receiverName.indexOf("SendJiaoyouMessage") >= 0) {
                // Only status -10 on a send request is handled; other errors get no handling here.
                if (result.status == -10) openPrompt("填写个人资料后才能发送私信，是否立即填写？", UiStrings.commonButtons[11], UiStrings.commonButtons[12], Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS, false, new ProfileFillPrompt(this));
            }
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError.
     */
    private static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Static accessors that let other classes in app.ui reach this page's dispatcher and session.
     */
    static Dispatcher getController(PrivateChatPage page) {
        return page.dispatcher;
    }

    static UserInfo getSession(PrivateChatPage page) {
        return page.session;
    }
}
