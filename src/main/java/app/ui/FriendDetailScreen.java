/*
 * Shows another member's profile and lets the user step through a list of member ids. Each load
 * posts GetJiaoyouUserinfo for the id in currentUserId and parses the reply as UserProfile.
 * onDataReceived rebuilds the body from that profile and then requests the avatar, which comes
 * back later as an Image. visit routes focus actions: the album opens screen 40, previous and next
 * rewrite the shared id buffer and reload, and the menu items greet, chat or refresh. Greetings
 * post SendJiaoyouMessage; onResponseReceived and onHttpError handle the outcome, and status -10
 * asks the user to fill in their own profile first.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.render.TextUtil;
import app.ui2.ArrowItem;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.model.AdListResponse;
import com.oblalor.business.model.ApiResult;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.UserInfo;
import com.oblalor.business.model.UserProfile;
import com.oblalor.platform.AppPlatform;
import json.ParamException;
import json.RequestParams;

/**
 * 交友：他人的详细资料。可打招呼、发私信、看相册，并按搜索结果前后翻看。
 */
public final class FriendDetailScreen extends HeaderScreen implements ComponentVisitor {
	/**
	 * 当前用户编号；与搜索页共用同一个对象，返回时搜索页据此定位
	 */
	private StringBuffer currentUserId;
	/**
	 * Member ids as strings, compared with currentUserId.toString() to find the current position.
	 */
	private Vector userIdList;
	/**
	 * Only the label of the first ad is used, as an extra line under the slogan.
	 */
	private AdListResponse activity;
	private UserProfile profile;
	private ScrollBar root;
	private ProfileCardItem card;
	private ArrowItem albumButton;
	private ButtonItem prevButton;
	private ButtonItem nextButton;
	/**
	 * Lazily loaded response classes, cached so Class.forName runs once per type.
	 */
	private static Class profileClass;
	private static Class sendClass;

	/**
	 * The footer's left and right texts come from the shared commonButtons table.
	 */
	public FriendDetailScreen(int id, Dispatcher dispatcher) {
		super(id, dispatcher);
		headerImage.setText("\u8be6\u7ec6\u8d44\u6599");
		footerBar.setLeftText(UiStrings.commonButtons[0]);
		footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	/**
	 * The body fills the space between the header and the footer on a white background.
	 */
	protected final ScrollBar createBody() {
		root = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR);
		root.setType((byte) 1);
		root.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
		root.setBgColor(0xffffff);
		return root;
	}

	/**
	 * 打招呼、发私信、刷新
	 */
	protected final ScreenWrapper createMenu() {
		ScreenWrapper menu = new ScreenWrapper(Commands.MENU_ITEM);
		menu.setHeaderImage(AppPlatform.imageCache.loadImageCached("/friend/footbar_bg.png", true));
		// One menu item per contactActions entry; visit relies on entries 0, 1 and 2 being greet,
		// private message and refresh.
		extraWidgets = new MenuItem[UiStrings.contactActions.length];
		for (int i = 0; i < extraWidgets.length; i++) {
			extraWidgets[i] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
			extraWidgets[i].setFocusable(true);
			extraWidgets[i].setLabel(UiStrings.contactActions[i]);
			extraWidgets[i].setHandler(this);
			menu.setBody(extraWidgets[i]);
		}
		menu.show();
		return menu;
	}

	/**
	 * Attributes are read and the profile reloaded only when active is false. A missing or wrongly
	 * typed attribute leaves the previous field value in place.
	 */
	public final void setActive(boolean active) {
		if (active) {
			return;
		}
		Object data = attributes.get("currentUserId");
		if (data instanceof StringBuffer) {
			currentUserId = (StringBuffer) data;
		}
		data = attributes.get("userIdList");
		if (data instanceof Vector) {
			userIdList = (Vector) data;
		}
		data = attributes.get("activity_response");
		if (data instanceof AdListResponse) {
			activity = (AdListResponse) data;
		}
		loadProfile();
	}

	/**
	 * 取当前用户的资料
	 */
	private void loadProfile() {
		RequestParams params = new RequestParams();
		try {
			params.put("userId", currentUserId.toString());
			params.put("flag", (Object) "1");
		} catch (ParamException e) {
		}
		// The request parses its reply into UserProfile, which is what routes it to
		// onDataReceived.
		ResponseDataParser request = AppGlobals.createJiaoyouRequest("GetJiaoyouUserinfo", params.toString(), profileClass == null ? (profileClass = loadClass("com.oblalor.business.model.UserProfile")) : profileClass);
		// The loading text scrolls in the footer until onDataReceived or onHttpError calls
		// stopScroll.
		footerBar.startScroll(UiStrings.loadingMessages[1]);
		footerBar.setHandler(requestForcedData(request, true, false, false, false, false, true));
		dispatcher.startTimer();
	}

	public final void onDataReceived(Object data, DataModel model) {
		if (data instanceof UserProfile) {
			footerBar.stopScroll();
			profile = (UserProfile) data;
			// On failure the old body stays as it was and only the message is shown.
			if (!profile.isSuccess()) {
				showMessage(profile.errorMessage != null ? profile.errorMessage : "\u83b7\u53d6\u8d44\u6599\u5931\u8d25");
				return;
			}
			buildView();
			// The avatar is requested only after buildView has created the card, so the Image
			// branch has a target to set.
			if (profile.avatarPhotoUrl != null && profile.avatarPhotoUrl.length() > 0) {
				ResponseDataParser request = AppGlobals.createRequest(profile.avatarPhotoUrl, null, null, null);
				request.markLoaded(true);
				requestForcedData(request, false, false, true, false, false, true);
			}
		} else if (data instanceof Image) {
			// An image that arrives while no card exists is dropped.
			if (card != null) {
				// 头像缩到默认头像的大小
				Image photo = (Image) data;
				try {
					// If scaling throws or returns null, the unscaled image is used instead.
					photo = TextUtil.scaleImage(photo, PmSessionPage.maleAvatar.getWidth(), PmSessionPage.maleAvatar.getHeight());
				} catch (Throwable t) {
				}
				card.setPhoto(photo == null ? (Image) data : photo);
			}
		}
	}

	private void buildView() {
		// The body is rebuilt from scratch on every load, so the previous and next buttons are
		// recreated each time.
		root.removeAllChildren();
		int w = GameCanvas.getScreenWidth() - root.getPaddingLeft() - root.getPaddingRight();
		card = new ProfileCardItem(this, profile);
		card.setWidth(w);
		card.setHeight(-1);
		root.addChild(card);

		albumButton = new ArrowItem();
		albumButton.setWidth(w);
		// Missing photoIds count as 0.
		albumButton.setText(UiStrings.albumMenu[0] + "(" + (profile.photoIds == null ? 0 : profile.photoIds.length) + ")");
		albumButton.updateHeight();
		albumButton.setHandler(this);
		root.addChild(albumButton);

		// 身高、学历、月收入、从事行业、住房情况、婚姻状况（没有籍贯资料）
		String[] values = new String[]{profile.height + "\u5398\u7c73", null, profile.educationName, profile.salaryName, profile.careerName, profile.houseName, profile.marriageName};
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].length() > 0) {
				addLabel(w, UiStrings.profileFields[i] + ": " + values[i], 0x414141);
			}
		}
		addLabel(w, UiStrings.albumMenu[1] + ":", 0xE63773);
		addLabel(w, profile.loveSlogan, 0x414141);

		if (activity != null && activity.ads != null && activity.ads.length > 0 && activity.ads[0].label != null) {
			addLabel(w, activity.ads[0].label, 0xE63773);
		}

		int index = indexOfCurrent();
		// Navigation buttons appear only when there are at least two ids. With three ids and index
		// 2, previous is enabled and next disabled; with index -1 (current id not in the list)
		// both are disabled.
		if (userIdList != null && userIdList.size() > 1) {
			prevButton = addButton(w, "\u4e0a\u4e00\u4e2a", index > 0);
			nextButton = addButton(w, "\u4e0b\u4e00\u4e2a", index >= 0 && index < userIdList.size() - 1);
		}
		// Children are positioned from the first one, and then the whole screen is laid out again.
		root.layoutChildAt(0);
		layout();
		dispatcher.repaint();
	}

	private void addLabel(int w, String text, int color) {
		TextLabel label = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
		label.setWidth(w);
		label.setFontColor(color);
		// A null text still adds an empty row, so the slogan line keeps its place.
		label.setText(text == null ? "" : text);
		root.addChild(label);
	}

	private ButtonItem addButton(int w, String text, boolean enabled) {
		ButtonItem button = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
		button.setWidth(w);
		button.setBasePath("/friend/button/normal/");
		button.setAltBasePath("/friend/button/focus/");
		button.setText(text);
		// A disabled button cannot take focus, so visit never sees it; it is drawn in grey.
		button.setFocusable(enabled);
		button.setFontColor(enabled ? 0 : 0xbfbfbf);
		button.setHandler(this);
		root.addChild(button);
		return button;
	}

	/**
	 * Returns -1 when the list or the id is missing, or when the id is not in the list.
	 */
	private int indexOfCurrent() {
		if (userIdList == null || currentUserId == null) {
			return -1;
		}
		return userIdList.indexOf(currentUserId.toString());
	}

	/**
	 * 换到列表中的另一个用户
	 */
	private void showUser(int index) {
		// Out-of-range indexes, such as -1 from previous on the first id, are ignored.
		if (index < 0 || index >= userIdList.size()) {
			return;
		}
		// The buffer is changed in place rather than replaced, because other holders keep a
		// reference to this same object.
		currentUserId.delete(0, currentUserId.length());
		currentUserId.append((String) userIdList.elementAt(index));
		loadProfile();
	}

	public final void visit(FocusableItem item) {
		if (item == albumButton && profile != null) {
			// The photo ids and URLs are passed as two parallel vectors in the same order.
			Hashtable attrs = new Hashtable(3);
			Vector ids = new Vector();
			Vector urls = new Vector();
			if (profile.photoIds != null) {
				for (int i = 0; i < profile.photoIds.length; i++) {
					ids.addElement(profile.photoIds[i]);
					urls.addElement(profile.photoUrls[i]);
				}
			}
			attrs.put("photos_id", ids);
			attrs.put("photos_url", urls);
			attrs.put("comeFrom", "friend_detail_screen");
			dispatcher.getNavigator().showScreenWithData(40, attrs, true, false);
		} else if (item == prevButton) {
			showUser(indexOfCurrent() - 1);
		} else if (item == nextButton) {
			showUser(indexOfCurrent() + 1);
		} else if (extraWidgets != null && item == extraWidgets[0]) {
			showDefault();
			greet();
		} else if (extraWidgets != null && item == extraWidgets[1]) {
			showDefault();
			openChat();
		} else if (extraWidgets != null && item == extraWidgets[2]) {
			showDefault();
			loadProfile();
		}
	}

	/**
	 * 未登录时先提示登录
	 */
	private boolean checkLogin() {
		// If the user is not logged in, a login prompt is opened and handled by
		// FriendDetailCommand.
		if (!AppGlobals.isLoggedIn()) {
			openPrompt("\u5c1a\u672a\u767b\u5f55\uff0c\u662f\u5426\u73b0\u5728\u5c31\u53bb\u767b\u5f55\u6216\u6ce8\u518c\uff1f", UiStrings.commonButtons[11], UiStrings.commonButtons[12], Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS, false, new FriendDetailCommand(this));
			return false;
		}
		// Also returns false while no profile has loaded, so greeting and chat do nothing until
		// then.
		return profile != null;
	}

	/**
	 * 打招呼：发一条固定内容的私信
	 */
	private void greet() {
		if (!checkLogin()) {
			return;
		}
		RequestParams params = new RequestParams();
		try {
			params.put("userId", AppGlobals.loginId);
			params.put("token", AppPlatform.cacheTable.get("Token"));
			params.put("duser", profile.userId + "");
			// The fixed greeting text is run through TextUtil.encode before it is sent.
			params.put("content", TextUtil.encode("\u4f60\u597d\uff0c\u5f88\u9ad8\u5174\u8ba4\u8bc6\u4f60\uff01"));
		} catch (ParamException e) {
		}
		// The reply is parsed as ApiResult, which is also the type onHttpError checks for.
		ResponseDataParser request = AppGlobals.createJiaoyouRequest("SendJiaoyouMessage", params.toString(), sendClass == null ? (sendClass = loadClass("com.oblalor.business.model.ApiResult")) : sendClass);
		footerBar.startScroll(UiStrings.loadingMessages[1]);
		footerBar.setHandler(requestModel(request, true));
		dispatcher.startTimer();
	}

	/**
	 * 发私信：以该用户的资料打开聊天页
	 */
	private void openChat() {
		if (!checkLogin()) {
			return;
		}
		// The chat screen 38 gets a UserInfo built from the loaded profile, with this member as
		// the pair user.
		UserInfo session = new UserInfo();
		session.pairUserId = profile.userId;
		session.nickname = profile.nickname;
		session.sex = profile.sex;
		session.age = profile.age;
		session.cityName = profile.cityName;
		session.districtName = profile.districtName;
		session.avatarUrl = profile.avatarPhotoUrl;
		session.onlineStatus = profile.onlineStatus;
		Hashtable attrs = new Hashtable(1);
		attrs.put("SessionData", session);
		dispatcher.getNavigator().showScreenWithData(38, attrs, true, false);
	}

	public final void onResponseReceived(Object data, String url, Task task) {
		// Only replies whose URL contains SendJiaoyouMessage are handled here;
		// PmSessionPage.needReload tells the session list to load again.
		if (url.indexOf("SendJiaoyouMessage") >= 0) {
			footerBar.stopScroll();
			PmSessionPage.needReload = true;
			showMessage("\u62db\u547c\u5df2\u53d1\u9001");
		}
	}

	public final void onHttpError(Object info, String url) {
		// The footer stops scrolling on any error, but a message is shown only for a greeting that
		// failed with an ApiResult.
		footerBar.stopScroll();
		if (!(info instanceof ApiResult) || url.indexOf("SendJiaoyouMessage") < 0) {
			return;
		}
		ApiResult result = (ApiResult) info;
		// Status -10 opens the fill-in-your-profile prompt handled by ProfileFillPrompt; any other
		// status shows the server's errorMessage.
		if (result.status != -10) {
			showMessage(result.errorMessage);
		} else {
			openPrompt("\u586b\u5199\u4e2a\u4eba\u8d44\u6599\u540e\u624d\u80fd\u6253\u62db\u547c\uff0c\u662f\u5426\u7acb\u5373\u586b\u5199\uff1f", UiStrings.commonButtons[11], UiStrings.commonButtons[12], Commands.DIALOG_STYLE, Commands.DIALOG_FLAGS, false, new ProfileFillPrompt(this));
		}
	}

	/**
	 * No actions are consumed here.
	 */
	protected final boolean handleAction(int action) {
		return false;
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

	/**
	 * Static accessors that let helper classes in this package reach the dispatcher and the card.
	 */
	static Dispatcher getHostDisplay(FriendDetailScreen screen) {
		return screen.dispatcher;
	}

	static ProfileCardItem getUserInfoPanel(FriendDetailScreen screen) {
		return screen.card;
	}
}
