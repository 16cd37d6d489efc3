package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.FriendItem;
import app.render.TextUtil;
import app.request.ParamException;
import app.request.RequestParams;
import app.ui2.ImageTextItem;
import app.ui2.InputBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Sparkline;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.model.CacheRecord;
import com.oblalor.business.model.ChatSession;
import com.oblalor.business.model.DataRequest;
import com.oblalor.platform.AppPlatform;

import javax.microedition.lcdui.Image;

/**
 * Chat page with one user: the header with the user's profile, an input box, a send button, then
 * the messages.
 */
public final class PrivateChatPage extends BaseScreen {

    private FriendItem header;
    private InputBox input;
    private Sparkline sendButton;
    private DataModel pendingData;
    private ChatSession session;

    private static Class sendClass;
    private static Class messageClass;

    private int pageIndex = 1;
    private ScrollBar list3;
    
    public PrivateChatPage(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        titleBar.setText("私信聊天");
        titleBar.setTextColor(0xffffff);
        bottomBar.setLeftText(UiStrings.commonButtons[7]);
        bottomBar.showTip(UiStrings.commonButtons[2]);

        bottomBar.setBackgroundImage(AppPlatform.imageLoader.loadImage("/friend/footbar_bg.png", true));
        bottomBar.setScrollbarImage(AppPlatform.imageLoader.loadImage("/friend/scrollbar.png", true));

        dialogStyle = Commands.DIALOG_STYLE;
        dialogFlags = Commands.DIALOG_FLAGS;
    }

    protected ScrollBar createBody() {
        list3 = (ScrollBar) WidgetFactory.createWidget(Commands.CHAT_LIST);
        list3.setType((byte) 1);
        input = (InputBox) WidgetFactory.createWidget(201326592);
        input.setHint("写私信");
        input.setDialogTitle("请输入私信内容：");
        input.showBorder = false;
        input.imagePath = "/friend/textbox/normal/";
        input.focusImagePath = "/friend/textbox/focus/";
        list3.addChild(input);
        sendButton = (Sparkline) WidgetFactory.createWidget(268435456);
        sendButton.setBarWidth(5);
        sendButton.setValues(new int[] { 0xd9d9d9 });
        list3.addChild(sendButton);
        return list3;
    }

    protected ScrollBar createHeader() {
        ScrollBar header = (ScrollBar) WidgetFactory.createWidget(Commands.HEADER_LIST);
        titleBar = (ImageTextItem) WidgetFactory.createWidget(Commands.HEADER_TITLE);
        Image bg = AppPlatform.imageLoader.loadImage("/friend/headbar_bg.png", true);
        int h = GameCanvas.getFontHeight();
        if (bg != null && bg.getHeight() > h) h = bg.getHeight();
        titleBar.setHeight(h);
        titleBar.setX(0xffffff);
        header.addChild(titleBar);
        header.setPosition(0);
        return header;
    }

    public void onResize(int w, int h) {
        super.onResize(w, h);
        if (header != null) header.setWidth(w);
        input.setWidth(w - 10);
        sendButton.setWidth(w);
        relayout();
    }

    public void onShow() {
        input.setLeft(5);
    }

    public ScreenWrapper createMenu() {
        return null;
    }

    public void setActive(boolean activeRequired) {
        if (!activeRequired) {


            // Runs only when activeRequired is false; session must be set in params as
            // "SessionData", or the reads below throw NullPointerException.
            session = (ChatSession) params.get("SessionData");

            String str1 = session.nickname;
            String str2 = "";
            String str3 = session.description;
            // Gender 2 shows as female and anything else as male, while the avatar below is male
            // only for gender 1.
            String str4 = (session.gender == 2 ? "女" : "男") + ", " + session.age + "岁, " + session.province + session.city;
            header = new FriendItem(str1, str2, str3, str4, false);
            header.setShowDivider(false);
            header.setWidth(width);
            header.setHeight(-1);
            header.setAvatar((session.gender == 1) ? PmSessionPage.maleAvatar : PmSessionPage.femaleAvatar);
            // The header goes in at index 0, ahead of the input and send button.
            list3.insertChild(header, 0);

            layout();
            relayout();
            dispatcher.repaint();

            RequestParams param;
            try {
                param = new RequestParams();
                param.put("userId", (Object) AppGlobals.loginId);
                param.put("pairuserId", session.pairUserId);
                param.put("token", AppPlatform.cacheTable.get("Token"));
                param.put("pageIndex", pageIndex);// 第几页数据
                param.put("pageSize", 15); // 显示的数据量
                // The response class is loaded by name once and cached in a static field; if it is
                // missing, loadClass throws NoClassDefFoundError.
                DataRequest dm = AppGlobals.createApiRequest("GetJiaoyouMessageDetail", param.toString(), (messageClass != null ? messageClass : (messageClass = loadClass("com.oblalor.business.model.b"))));
                requestForcedData(dm, false, false, false, false, false, true);
                // pendingData keeps the detail request so it can be removed from memory after a
                // send, to force a fresh load next time.
                pendingData = dm;
                // The avatar is fetched as raw bytes only when a URL is given, and arrives in
                // onDataReceived as an Image.
                if (session.avatarUrl != null && session.avatarUrl.length() > 0) {
                    dm = AppGlobals.createRequest(session.avatarUrl, null, null, null);
                    dm.setRawResponse(true);
                    requestPostData(dm, true, false, true, true, false, true, this, true);
                }
            } catch (ParamException e) {
                throw new RuntimeException("请求参数错误");
            }
        }

        focusManager.focus(input);
    }

    public void onDataReceived(Object response, DataModel dataModel) {
        if (response instanceof com.oblalor.business.model.b) {
            com.oblalor.business.model.b result = (com.oblalor.business.model.b) response;
            if (result.isSuccess()) {
                // messages available
                CacheRecord messages[];
                // Each message is sized to the list width minus its side bounds; an empty page
                // leaves the list and focus unchanged.
                if ((messages = result.messages.items) != null && messages.length > 0) {
                    for (int n = 0; n < messages.length; n++) {
                        MessageItem item = new MessageItem(this, messages[n]);
                        item.setWidth(width - list3.getBound0() - list3.getBound2());
                        item.setHeight(-1);
                        list3.addChild(item);
                    }
                    if (session.unreadCount > 0) PmSessionPage.hasNewMessage = true;
                    layout();
                    focusManager.focus(input);
                    relayout();
                    dispatcher.repaint();
                }
            } else showStatus(result.errorMessage, Commands.ALERT_STYLE, 117440512);
            // The loading message is hidden whether or not the result succeeded.
            bottomBar.hideMessage();
        } else if (response instanceof Image) {
            header.setAvatar((Image) response);
            dispatcher.repaint();
        }
    }

    protected boolean handleAction(int command) {
        if (command == 1) {
            // Null or empty text only shows a warning; true is returned anyway so command 1 is
            // always consumed.
            if (input.getText() == null || input.getText().length() == 0) {
                showStatus("私信内容不能为空", Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS);
            } else {
                RequestParams param = new RequestParams();
                try {
                    bottomBar.showMessage("正在发送私信");
                    param.put("userId", (Object) AppGlobals.loginId);
                    param.put("token", AppPlatform.cacheTable.get("Token"));
                    param.put("duser", (Object) (session.pairUserId + ""));
                    param.put("content", (Object) TextUtil.encode(input.getText()));
                    DataRequest dm = AppGlobals.createApiRequest("SendJiaoyouMessage", param.toString(), (sendClass != null ? sendClass : (sendClass = loadClass("com.oblalor.business.model.a"))));
                    bottomBar.setTask(requestModel(dm, true));
                } catch (ParamException e) {
                    throw new RuntimeException("请求参数错误");
                }
            }
            return true;
        }
        return false;
    }

    public void onResponseReceived(Object data, String modelName, Task task) {
        bottomBar.hideMessage();
        if (modelName.indexOf("SendJiaoyouMessage") >= 0) {
            AppGlobals.stats.logEventId(197);
            CacheRecord message = new CacheRecord();
            // loginId must be numeric, or Integer.parseInt throws NumberFormatException.
            message.version = Integer.parseInt(AppGlobals.loginId);
            // The sent text is read before the input is cleared further down.
            message.label = input.getText();
            message.timestamp = System.currentTimeMillis();
            MessageItem item = new MessageItem(this, message);
            item.setWidth(width);
            item.setHeight(-1);
            // Index 3 puts the new message just after the header, input and send button, so it
            // shows at the top of the messages.
            list3.insertChild(item, 3);
            if (pendingData != null) {
                removeMemoryData(pendingData);
                pendingData = null;
            }
            // An existing conversation only flags a new message; a new one asks the session list
            // to reload.
            if (session.lastMessage != null && session.lastMessage.length() > 0) PmSessionPage.hasNewMessage = true;
            else PmSessionPage.needReload = true;

            input.setText("");
            layout();
            focusManager.focus(input);
            relayout();
        }
    }

    public void onHttpError(Object response, String receiverName) {
        if (response instanceof com.oblalor.business.model.a) {
            com.oblalor.business.model.a result = (com.oblalor.business.model.a) response;
            if (receiverName.indexOf("SendJiaoyouMessage") >= 0) {
                // Status -10 on a send opens the prompt to fill in the profile.
                if (result.status == -10) openPrompt("填写个人资料后才能发送私信，是否立即填写？", UiStrings.commonButtons[11], UiStrings.commonButtons[12], Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS, false, new ProfileFillPrompt(this));
            }
        }
    }
    
    private static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            // A missing model class is reported as an Error, not a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Dispatcher getController(PrivateChatPage page) {
        return page.dispatcher;
    }

    static ChatSession getSession(PrivateChatPage page) {
        return page.session;
    }
}
