/*
 * Shows the logged-in user's private-message sessions as a scrolling list of FriendItem rows.
 * setActive checks login, then reloads when the page was never loaded or a static flag asks for
 * it. onRefresh2 sends a first-page request of 15 sessions, and onDataReceived rebuilds the rows
 * from the returned UserListResult. Selecting a row (visit) opens screen 38 with that session's
 * UserInfo, and action 1 repeats the request.
 */
package app.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.forum.ui.FriendItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.UserInfo;
import com.oblalor.business.model.UserListResult;
import com.oblalor.platform.AppPlatform;
import json.ParamException;
import json.RequestParams;

/**
 * 私信会话列表（交友第二个tab）
 */
public final class PmSessionPage extends FriendBasePage implements ComponentVisitor {
	/**
	 * 默认头像（男、女），交友模块各处共用
	 */
	public static Image maleAvatar = ImageCache.openImage("/friend/maleportrait.png");
	public static Image femaleAvatar = ImageCache.openImage("/friend/femaleportrait.png");
	/**
	 * Computed once at class load; a 176-pixel-wide screen gives true, a 240-pixel one false.
	 */
	public static boolean isSmallScreen = GameCanvas.getScreenWidth() < 240;
	/**
	 * 会话有新消息（已读状态变了）或有新会话时，下次显示重新加载
	 */
	public static boolean hasNewMessage;
	/**
	 * Cleared by onRefresh2; any code that sets it forces a reload on the next setActive.
	 */
	public static boolean needReload;

	/**
	 * Looked up on the first onRefresh2 and reused afterwards.
	 */
	private static Class listClass;

	private ScrollBar sessionList;
	private boolean loaded;

	public PmSessionPage(int id, Dispatcher dispatcher, TabbedPageContainer host) {
		super(id, dispatcher, host);
		footerBar.setLeftText("\u5237\u65b0");
		footerBar.setRightText("\u8fd4\u56de\u9996\u9875");
	}

	protected final ScrollBar createBody() {
		this.sessionList = (ScrollBar) WidgetFactory.createWidget(Commands.rootScrollBarType);
		this.sessionList.setType((byte) 1);
		return this.sessionList;
	}

	protected final ScreenWrapper createMenu() {
		return null;
	}

	/**
	 * The argument is ignored. Without a login, loaded is reset and the rows are dropped, so the
	 * list is fetched again once the user has logged in.
	 */
	public final void setActive(boolean active) {
		if (!AppGlobals.isLoggedIn()) {
			this.loaded = false;
			this.sessionList.removeAllChildren();
			this.openPrompt("\u5c1a\u672a\u767b\u5f55\uff0c\u662f\u5426\u73b0\u5728\u5c31\u53bb\u767b\u5f55\u6216\u6ce8\u518c\uff1f", UiStrings.commonButtons[11], UiStrings.commonButtons[12], Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS, false, new ScreenSwitchCommand(this, false));
			return;
		}
		if (!this.loaded || needReload || hasNewMessage) {
			this.onRefresh2();
		}
	}

	/**
	 * 重新加载会话列表
	 */
	public final void onRefresh2() {
		// The flags are cleared before the request goes out, so a flag set while it is pending
		// still triggers the next reload.
		this.loaded = true;
		needReload = false;
		hasNewMessage = false;
		RequestParams params = new RequestParams();
		try {
			params.put("userId", AppGlobals.loginId);
			params.put("token", AppPlatform.cacheTable.get("Token"));
			params.put("pageIndex", 1);
			params.put("pageSize", 15);
		} catch (ParamException e) {
		}
		// The reply is parsed into UserListResult; loadClass turns a missing class into
		// NoClassDefFoundError.
		ResponseDataParser request = AppGlobals.createJiaoyouRequest("GetJiaoyouMessageList", params.toString(), listClass == null ? (listClass = loadClass("com.oblalor.business.model.UserListResult")) : listClass);
		this.footerBar.startScroll(UiStrings.loadingMessages[1]);
		this.footerBar.setHandler(this.requestForcedData(request, false, false, false, false, false, true));
		this.dispatcher.startTimer();
	}

	public final void onDataReceived(Object data, DataModel model) {
		if (!(data instanceof UserListResult)) {
			return;
		}
		UserListResult result = (UserListResult) data;
		// Scrolling stops for every reply outcome, including the prompt and error paths below.
		this.footerBar.stopScroll();
		// Status -10 gets its own prompt before the generic success check.
		if (result.status == -10) {
			this.openPrompt("\u586b\u5199\u4e2a\u4eba\u8d44\u6599\u540e\u624d\u80fd\u4f7f\u7528\u79c1\u4fe1\uff0c\u662f\u5426\u7acb\u5373\u586b\u5199\uff1f", UiStrings.commonButtons[11], UiStrings.commonButtons[12], Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS, false, new ScreenSwitchCommand(this, true));
			return;
		}
		if (!result.isSuccess()) {
			this.showMessage(result.errorMessage != null ? result.errorMessage : "\u83b7\u53d6\u79c1\u4fe1\u5931\u8d25");
			return;
		}
		// Old rows are removed only after a successful reply, so a failure keeps the previous
		// list.
		this.sessionList.removeAllChildren();
		Object[] sessions = result.users == null ? null : result.users.items;
		if (sessions == null || sessions.length == 0) {
			this.openPrompt("\u8fd8\u6ca1\u6709\u79c1\u4fe1\uff0c\u53bb\u7f18\u5206\u770b\u770b\uff1f", UiStrings.commonButtons[11], UiStrings.commonButtons[12], Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS, false, new CloseCommand2(this));
		} else {
			// Rows fill the panel's inner width, e.g. 240 - 5 - 5 = 230 pixels.
			int w = this.width - this.sessionList.getPaddingLeft() - this.sessionList.getPaddingRight();
			for (int i = 0; i < sessions.length; i++) {
				UserInfo session = (UserInfo) sessions[i];
				FriendItem row = new FriendItem(session);
				row.setWidth(w);
				row.setHeight(-1);
				// Sex 2 uses the female avatar and any other value the male one; a non-empty
				// avatarUrl later replaces it asynchronously.
				row.setAvatar(session.sex == 2 ? femaleAvatar : maleAvatar);
				row.setHandler(this);
				this.sessionList.addChild(row);
				if (session.avatarUrl != null && session.avatarUrl.length() > 0) {
					this.loadImageAsync(session.avatarUrl, row);
				}
			}
		}
		this.refresh(0);
		this.dispatcher.repaint();
	}

	/**
	 * 打开与该用户的聊天
	 */
	public final void visit(FocusableItem item) {
		// Rows without a session object are ignored.
		if (item instanceof FriendItem && ((FriendItem) item).item != null) {
			Hashtable attrs = new Hashtable(1);
			attrs.put("SessionData", ((FriendItem) item).item);
			this.dispatcher.getNavigator().showScreenWithData(38, attrs, true, true);
		}
	}

	protected final boolean handleAction(int action) {
		if (action == 1) {
			this.onRefresh2();
			return true;
		}
		return false;
	}

	/**
	 * 关闭最上面的提示框
	 */
	public final void nextCommand() {
		this.closeTopWindow();
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Dispatcher getHost(PmSessionPage page) {
		return page.dispatcher;
	}
}
