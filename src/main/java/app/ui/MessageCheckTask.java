/*
 * Checks for new private messages on a timer and reacts to the count. When logged in, run sends a
 * CheckJiaoyouMessage request with the user id and token through the owning CategoryPage.
 * onMessageChecked takes a successful MessageCountResponse, pops up a SplashPanel notice when the
 * shown page is neither the home nor the message page, refreshes or flags the message list, and
 * sets or clears the owner's footer badge. lastMessageCount carries the previous count from one
 * check to the next.
 */
package app.ui;

import java.util.TimerTask;

import app.AppGlobals;
import app.forum.ui.RichTextItem;
import json.ParamException;
import json.RequestParams;
import app.ui2.CompositeScreen;
import app.ui2.SplashPanel;
import app.widget.GameCanvas;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.MessageCountResponse;
import com.oblalor.platform.AppPlatform;

final class MessageCheckTask extends TimerTask {
	private final CategoryPage owner;

	/**
	 * Count from the previous successful check, used for the event log and the list-refresh
	 * decision.
	 */
	public int lastMessageCount;

	/**
	 * Response class, resolved by name on the first run and reused afterwards.
	 */
	private static Class countClass;

	MessageCheckTask(CategoryPage owner) {
		this.owner = owner;
	}

	public final void run() {
		if (AppGlobals.isLoggedIn()) {
			try {
				RequestParams params = new RequestParams();
				// The login id is parsed and sent as an int.
				params.put("userId", Integer.parseInt(AppGlobals.loginId));
				params.put("token", (Object) (String) AppPlatform.cacheTable
						.get("Token"));

				ResponseDataParser request = AppGlobals.createJiaoyouRequest(
						"CheckJiaoyouMessage", params.toString(),
						countClass == null ? (countClass = loadClass("com.oblalor.business.model.MessageCountResponse"))
								: countClass);
				owner
						.requestModelWithOptions(request, true, true);
			} catch (ParamException e) {
				e.toString();
			}
		}
	}

	/**
	 * Only successful MessageCountResponse values are acted on; anything else leaves the badge and
	 * lastMessageCount as they were.
	 */
	public final void onMessageChecked(Object data) {
		if (data instanceof MessageCountResponse) {
			MessageCountResponse model = (MessageCountResponse) data;
			if (model.isSuccess()) {
				// 有新消息
				if (model.messageInfo.newMsgCount > 0) {
					CompositeScreen currentPage = owner
							.getTheme().getNavigator().getCurrent();
					// Notice and refresh logic runs only for a BaseScreen; a tab container is
					// replaced by its current tab's owner, so the checks see the page actually
					// shown.
					if (currentPage instanceof BaseScreen) {
						// 切换到msg tab之后，不显示提示了
						if (currentPage instanceof TabbedPageContainer) {
							currentPage = ((TabbedPageContainer) currentPage)
									.getCurrentTab().owner;
						}

						// 不在首页、私信列表时弹出提示
						if (!(currentPage instanceof CategoryPage)
								&& !(currentPage instanceof PmSessionPage)) {
							SplashPanel splashPanel = new SplashPanel(
									0x99000000,
									2500L,
									AppPlatform.imageCache.loadImageCached(
											"/main/round.png", true));
							RichTextItem tip = new RichTextItem(
									new String[] { "您有"
											+ model.messageInfo.newMsgCount + "条新私信" },
									new int[] { 0x00ffffff },
									AppPlatform.imageCache.loadImageCached(
											"/friend/tab_icon_pm_normal.png",
											true), 10, 5);
							tip.setPadding(12, 3, 12, 3);
							// Four fifths of the screen width: a 240-pixel screen gives 192.
							tip.setWidth((GameCanvas.getScreenWidth() << 2) / 5);
							splashPanel.addChild(tip);

							splashPanel.layoutChildAt(0);
							splashPanel.startAnimation();
						}

						// 不在私信页面的话，下次加载刷新
						if (currentPage instanceof PmSessionPage) {
							// A shown PmSessionPage refreshes only when the count changed, for
							// example from 3 to 5; any other page sets needReload instead.
							if (lastMessageCount != model.messageInfo.newMsgCount) {
								((PmSessionPage) currentPage).onRefresh2();
							}
						} else {
							PmSessionPage.needReload = true;
						}
					}

					// 统计新私信次数
					if (lastMessageCount == 0) {
						AppGlobals.stats
								.logEventId(192);
					}

				}

				// 私信数和提示在footer处显示
				if (model.messageInfo.newMsgCount > 0) {
					owner.footerBar.setBadge(
							AppPlatform.imageCache.loadImageCached(
									"/friend/message.png", true), "(*)");
				} else {
					owner.footerBar.clearBadge();
				}

				// 记录本次私信数
				lastMessageCount = model.messageInfo.newMsgCount;
			}
		}
	}

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
