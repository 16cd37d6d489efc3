/*
 * Shows a user's photos one at a time with a counter, previous and next buttons, and a menu to
 * capture, pick or delete a photo. setActive takes the id and URL lists from the screen attributes
 * once, sets the counter and calls showCurrentPhoto, which rewrites the URL to the display size
 * and starts a request; onDataReceived scales the image, centres it with padding and enables the
 * buttons for the position. currentIndex is shared by the buttons, the loader and deletion, and
 * indexes photoIds and photoUrls together. Deletion runs through a confirm dialog to deletePhoto,
 * and onResponseReceived removes the entry and reloads through setActive.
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
import json.ParamException;
import json.RequestParams;
import app.render.CameraCanvas;
import app.render.PhotoListener;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ImageItem;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

/**
 * 交友个人照片页
 */
public final class FriendPhotoPage extends HeaderScreen implements
		ComponentVisitor, PhotoListener {

	/**
	 * Container for the photo slot, counter panel and button row, sized to the screen between the
	 * header and the footer.
	 */
	private ScrollBar root;

	/**
	 * Holds photoView; its top and bottom padding centre the image vertically within photoHeight.
	 */
	private ScrollBar photoSlot;
	private ImageItem photoView;
	/* 图片编号 */
	private Vector photoIds = new Vector();
	/* 图片地址 */
	private Vector photoUrls = new Vector();

	/**
	 * Target size for scaling and for the size segment of the rewritten URL; set once in
	 * createBody, and onResize does not recompute it.
	 */
	private int photoWidth;
	private int photoHeight;
	private ScrollBar footerPanel;
	private TextLabel counterLabel;

	private ScrollBar buttonRow;
	private ButtonItem prevButton;
	private ButtonItem nextButton;

	/**
	 * Loaded and scaled into photoView on the first setActive with attributes; being non-null
	 * afterwards keeps that to one load.
	 */
	private Image placeholderImage;

	/**
	 * Null when no comeFrom attribute was given; only then does the left footer key appear,
	 * createMenu return its menu and action 2 return to screen 28.
	 */
	private Object comeFrom;

	private int inactiveColor = 0xbfbfbf;

	/**
	 * Zero-based position of the shown photo in both lists; the counter displays it plus one.
	 */
	private int currentIndex = 0;

	/**
	 * Raised by each setActive with attributes and by each deletion; a middle photo in
	 * onDataReceived moves focus to next only when this is not 1, then resets it to 1.
	 */
	private int loadCount = 0;

	/**
	 * Stops a second CameraCanvas from being created while one is opening; cleared by setBusy or
	 * when the camera reports failure.
	 */
	private boolean launchingCamera = false;

	// 删除照片接口的返回类型，按需加载
	private static Class deleteResultClass;

	public FriendPhotoPage(int id, Dispatcher dispatcher) {
		super(id, dispatcher);
		headerImage.setText("个人照片");
		footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	/**
	 * Builds the widget tree and derives photoWidth and photoHeight, which subtract the paddings
	 * and heights of the widgets created here.
	 */
	protected final ScrollBar createBody() {
		root = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR);
		root.setBounds2(0, headerImage.getHeight2(), GameCanvas
				.getScreenWidth(), GameCanvas.getScreenHeight()
				- headerImage.getHeight2() - footerBar.getHeight2());
		root.setBgColor(0xffffff);

		// photoSlot must exist before photoWidth is computed; a 240-pixel screen with root and
		// slot paddings of 4 on each side gives 240 - 8 - 8 - 10 = 214.
		photoSlot = (ScrollBar) WidgetFactory
				.createWidget(Commands.SCROLL_PANEL);

		// 为图像区域留出10像素间距
		photoWidth = GameCanvas.getScreenWidth() - root.getPaddingLeft()
				- root.getPaddingRight() - photoSlot.getPaddingLeft()
				- photoSlot.getPaddingRight() - 10;

		photoSlot
				.setBounds2(0, headerImage.getHeight2(),
						GameCanvas.getScreenWidth(), 0);
		photoSlot.setBgColor(0xffffff);

		photoView = new ImageItem();
		photoSlot.addChild(photoView);

		footerPanel = (ScrollBar) WidgetFactory
				.createWidget(Commands.SCROLL_PANEL);
		footerPanel
				.setBounds2(0, headerImage.getHeight2(),
						GameCanvas.getScreenWidth(), 0);
		footerPanel.setBgColor(0xffffff);

		// 计数标签
		counterLabel = (TextLabel) WidgetFactory
				.createWidget(Commands.TEXT_LABEL);
		counterLabel.setWidth(GameCanvas.getScreenWidth()
				- (footerPanel.getPaddingLeft() << 1));
		counterLabel.setBgColor(0xffffff);
		counterLabel.setAlign(2);
		counterLabel.setMode(0);
		footerPanel.addChild(counterLabel);

		// 按钮
		buttonRow = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_ROW);
		buttonRow.setType((byte) 1);
		// With a 240 screen, paddings of 4 and spacing 0 this is (240 - 4 - 0 - 4) / 2 = 116;
		// onResize later applies a different formula.
		int buttonWidth = (GameCanvas.getScreenWidth() - buttonRow.getPaddingLeft()
				- (buttonRow.getSpacing()) - buttonRow.getPaddingRight()) / 2;
		buttonRow.setBgColor(0xffffff);

		// 前一个按钮
		prevButton = (ButtonItem) WidgetFactory
				.createWidget(Commands.BUTTON);
		prevButton.setWidth(buttonWidth);
		prevButton.setBasePath("/friend/button/normal/");
		prevButton.setAltBasePath("/friend/button/focus/");
		prevButton.setText(UiStrings.pageNavLabels[0]);
		prevButton.setFontColor(0);
		prevButton.setFocusFontColor(0xffffff);
		prevButton.setHandler(this);
		buttonRow.addChild(prevButton);

		// 下一个按钮
		nextButton = (ButtonItem) WidgetFactory
				.createWidget(Commands.BUTTON);
		nextButton.setWidth(buttonWidth);
		nextButton.setBasePath("/friend/button/normal/");
		nextButton.setAltBasePath("/friend/button/focus/");
		nextButton.setText(UiStrings.pageNavLabels[1]);
		nextButton.setFontColor(0);
		nextButton.setFocusFontColor(0xffffff);
		nextButton.setHandler(this);
		buttonRow.addChild(nextButton);

		// The three panels and their contents are in place and sized here, so photoHeight below
		// can take their paddings, the label height and one button height off root's height, less
		// 10.
		root.addChild((Component) photoSlot);
		root.addChild((Component) footerPanel);
		root.addChild((Component) buttonRow);

		// 图像显示区域
		photoHeight = root.getHeight2() - photoSlot.getPaddingTop()
				- photoSlot.getPaddingBottom() - footerPanel.getPaddingTop()
				- footerPanel.getPaddingBottom() - counterLabel.getHeight2()
				- buttonRow.getPaddingTop() - buttonRow.getPaddingBottom()
				- prevButton.getHeight2() - 10;

		return root;
	}

	/**
	 * Reads the lists and comeFrom only while attributes is set, then clears it, so later calls
	 * such as the one after a deletion keep the current lists; counter, layout, scroll and photo
	 * load are refreshed on every call.
	 */
	public final void setActive(boolean show) {
		if (attributes != null) {
			Object params = attributes.get("photos_id");
			if (params instanceof Vector) {
				this.photoIds = (Vector) params;
			}
			params = attributes.get("photos_url");
			if (params instanceof Vector) {
				this.photoUrls = (Vector) params;
			}

			// Same centring as onDataReceived: photoHeight 200 and a scaled height of 150 give 25
			// pixels of padding above and below.
			if (placeholderImage == null) {
				placeholderImage = ImageCache
						.openImage("/friend/photo_load.png");
				Image scaled = null;

				try {
					scaled = TextUtil.scaleImage(placeholderImage, photoWidth,
							photoHeight);
				} catch (Throwable t) {

				}
				if (scaled != null) {

					if (scaled.getHeight() < photoHeight) {
						int gap = (photoHeight - scaled.getHeight()) / 2;
						photoSlot.setPaddingTop(gap);
						photoSlot.setPaddingBottom(gap);
					} else {
						photoSlot.setPaddingTop(0);
						photoSlot.setPaddingBottom(0);
					}
					photoView.setImage(scaled);
				} else {
					// Without a scaled image, half of photoHeight on each side reserves the full
					// photo area.
					int aHeight = photoHeight / 2;
					photoSlot.setPaddingTop(aHeight);
					photoSlot.setPaddingBottom(aHeight);
				}
			}

			comeFrom = attributes.get("comeFrom");
			if (comeFrom == null) {
				footerBar.setLeftText(UiStrings.commonButtons[0]);
			}

			loadCount++;

			// 不接收旧属性
			attributes = null;
		}

		// With no photos, the counter reads zero of zero and both buttons are unfocusable. The
		// font colour is inactiveColor when a button is disabled and 0 when it is enabled.
		if (photoUrls.size() == 0) {
			counterLabel.setText(UiStrings.pageCountLabels[0] + 0
					+ UiStrings.pageCountLabels[1] + 0
					+ UiStrings.pageCountLabels[2]);
			prevButton.setFocusable(false);
			prevButton.setFontColor(inactiveColor);
			nextButton.setFocusable(false);
			nextButton.setFontColor(inactiveColor);
		} else {
			// One-based counter: index 0 of 5 photos reads as 1 and 5 between the pageCountLabels
			// parts.
			counterLabel.setText(UiStrings.pageCountLabels[0] + (currentIndex + 1)
					+ UiStrings.pageCountLabels[1] + photoUrls.size()
					+ UiStrings.pageCountLabels[2]);
		}

		layout();

		root.scrollTo(0);
		showCurrentPhoto();
	}

	/**
	 * Requests the photo at currentIndex; with an empty list it clears the image and keeps a blank
	 * area of photoHeight instead.
	 */
	private void showCurrentPhoto() {
		if (photoUrls.size() > 0) {
			// visit ignores presses until footerBar reports its scroll stopped, which
			// onDataReceived and onResponseReceived do through stopScroll.
			footerBar.startScroll(UiStrings.loadingMessages[1]);

			String url = (String) photoUrls.elementAt(currentIndex);
			if (url != null && url.length() != 0) {
				String original = url;
				// The part before the first underscore is kept, the display size replaces the next
				// segment and the rest is kept: with size 214 by 200, abc_100-80_x.jpg and
				// abc_x.jpg both become abc_214-200_x.jpg. A URL with no underscore, and a null or
				// empty one, is requested as it is.
				int delimiter = url.indexOf("_");
				if (delimiter != -1) {
					String prefix = original.substring(0, delimiter);
					String sizeInfo = prefix + "_" + photoWidth + "-"
							+ photoHeight;

					String suffix = original.substring(delimiter + 1);
					int nextDelimiter = suffix.indexOf("_");
					if (nextDelimiter > 0) {

						suffix = suffix.substring(nextDelimiter + 1);
					}
					url = sizeInfo + "_" + suffix;
				}

			}

			ResponseDataParser request = AppGlobals.createRequest(url, null,
					null, null);
			request.markCached(true);
			request.markLoaded(true);

			footerBar.setHandler(requestData(request, true, false, true, true,
					false));
		} else {
			// Zero image height plus half-height padding on each side leaves an empty area of
			// photoHeight.
			photoView.setImage(null);
			photoView.setHeight(0);
			int height = photoHeight / 2;
			photoSlot.setPaddingTop(height);
			photoSlot.setPaddingBottom(height);
			root.scrollTo(0);
		}
	}

	/**
	 * A null imageData means the image could not be decoded. In that case a dialog is shown and
	 * a button that would move past either end is disabled.
	 */
	public final void onDataReceived(Object imageData, DataModel dataSource) {
		if (imageData == null) {
			footerBar.stopScroll();
			// With 3 photos, a failure at index 2 disables next and focuses previous, and at index
			// 0 disables previous and focuses next; with 1 photo both are disabled and focus
			// stays.
			if (currentIndex >= photoUrls.size() - 1) {
				nextButton.setFocusable(false);
				nextButton.setFontColor(inactiveColor);
				if (currentIndex > 0) {
					focusManager.focusComponent(prevButton);
				}
			}
			if (currentIndex <= 0) {
				prevButton.setFocusable(false);
				prevButton.setFontColor(inactiveColor);
				if (currentIndex < photoUrls.size() - 1) {
					focusManager.focusComponent(nextButton);
				}
			}
			showNotice("非法图片格式");
			return;
		}

		Image img = (Image) imageData;
		Image scaled = null;

		try {
			scaled = TextUtil.scaleImage(img, photoWidth, photoHeight);
		} catch (Throwable t) {
		}

		if (scaled != null) {
			if (scaled.getHeight() < photoHeight) {
				int gap = (photoHeight - scaled.getHeight()) / 2;
				photoSlot.setPaddingTop(gap);
				photoSlot.setPaddingBottom(gap);
			} else {
				photoSlot.setPaddingTop(0);
				photoSlot.setPaddingBottom(0);
			}
		} else {
			int height = photoHeight / 2;
			photoSlot.setPaddingTop(height);
			photoSlot.setPaddingBottom(height);
		}

		photoView.setImage(scaled);

		// Both buttons are then reset to enabled, so the cases below only need to disable the end
		// that cannot be passed.
		counterLabel.setText(UiStrings.pageCountLabels[0]
				+ (currentIndex + 1) + UiStrings.pageCountLabels[1]
				+ photoUrls.size() + UiStrings.pageCountLabels[2]);

		// 需要显示全部按钮
		prevButton.setFocusable(true);
		prevButton.setFontColor(0);
		nextButton.setFocusable(true);
		nextButton.setFontColor(0);

		// Example with 4 photos: index 0 disables previous and focuses next, index 3 disables next
		// and focuses previous, and indexes 1 and 2 keep both enabled, moving focus to next only
		// when loadCount is not 1.
		if (photoUrls.size() == 0 || photoUrls.size() == 1) {
			// 没有或只有一张照片
			prevButton.setFocusable(false);
			prevButton.setFontColor(inactiveColor);
			nextButton.setFocusable(false);
			nextButton.setFontColor(inactiveColor);
		} else if (currentIndex == 0) {
			// 第一张
			prevButton.setFocusable(false);
			prevButton.setFontColor(inactiveColor);
			nextButton.setFocusable(true);

			focusManager.focusComponent(nextButton);
		} else if (currentIndex == (photoUrls.size() - 1)) {
			// 最后一张
			nextButton.setFocusable(false);
			nextButton.setFontColor(inactiveColor);
			prevButton.setFocusable(true);

			focusManager.focusComponent(prevButton);
		} else {
			// 中间图片
			if (loadCount != 1) {
				loadCount = 1;
				nextButton.setFocusable(true);
				focusManager.focusComponent(nextButton);

			}
		}

		root.scrollTo(0);
		footerBar.stopScroll();
		dispatcher.repaint();
	}

	/**
	 * Items 0 and 1 are created only when the camera or file system capability is present. Skipped
	 * slots stay null so that indexes still match UiStrings.photoMenu and the index checks in
	 * visit. The menu is shown in every case, but it is returned only when comeFrom is null.
	 */
	protected final ScreenWrapper createMenu() {
		ScreenWrapper menu = new ScreenWrapper(Commands.MENU_ITEM);

		menu.setHeaderImage(AppPlatform.imageCache.loadImageCached(
				"/friend/footbar_bg.png", true));
		extraWidgets = new MenuItem[UiStrings.photoMenu.length];
		for (int i = 0; i < extraWidgets.length; i++) {
			if (i == 0) {
				if (AppPlatform.videoCaptureSupport == null
						|| !AppPlatform.videoCaptureSupport.equals("true")) {
					continue;
				}
			} else if (i == 1) {
				if (AppPlatform.fileConnectionVersion == null
						|| AppPlatform.fileConnectionVersion.length() <= 0) {
					continue;
				}
			}

			extraWidgets[i] = (MenuItem) WidgetFactory
					.createWidget(Commands.MENU_ITEM);
			extraWidgets[i].setFocusable(true);
			extraWidgets[i].setLabel(UiStrings.photoMenu[i]);
			extraWidgets[i].setHandler(this);

			menu.setBody(extraWidgets[i]);
		}

		menu.show();

		if (comeFrom == null) {
			return menu;
		}

		return null;
	}

	/**
	 * Handles the two buttons and the menu items; a menu slot that was skipped is null, so it
	 * never matches the pressed component.
	 */
	public final void visit(FocusableItem Comp) {
		if (!footerBar.isScrollStopped()) {
			return;
		}
		if (Comp == prevButton) {
			// The index is not clamped here; onDataReceived makes a button unfocusable at the end
			// it would move past.
			currentIndex--;
			showCurrentPhoto();
		} else if (Comp == nextButton) {
			currentIndex++;
			showCurrentPhoto();
		} else if (extraWidgets != null && Comp == extraWidgets[0]) {
			// 拍摄照片 ：支持摄像头
			if (AppPlatform.videoCaptureSupport != null
					&& AppPlatform.videoCaptureSupport.equals("true")) {
				AppGlobals.stats.logEventId(231);
				showDefault();
				// The flag is set before the canvas is built and is reset here only on failure;
				// otherwise setBusy clears it.
				if (!launchingCamera) {
					launchingCamera = true;
					CameraCanvas cameraCanvas = new CameraCanvas(this);
					/**
					 * 检测相机是否成功加载；电量过低时相机不能正常打开
					 */
					if (!cameraCanvas.isFailed()) {
						AppPlatform.display.setCurrent(cameraCanvas);
					} else {
						showNotice("电量过低，无法启动拍照功能");
						launchingCamera = false;
					}
				}
			}
		} else if (extraWidgets != null && Comp == extraWidgets[1]) {
			if (AppPlatform.fileConnectionVersion != null
					&& AppPlatform.fileConnectionVersion.length() > 0) {
				AppGlobals.stats.logEventId(231);
				showDefault();
				Hashtable attrs = new Hashtable(3);
				attrs.put("file_into_type", "friend_modify_photo");
				attrs.put("photos_id", photoIds);
				attrs.put("photos_url", photoUrls);
				// Screen 22 receives the current Vector objects themselves as attribute values,
				// together with the file_into_type tag.
				dispatcher.getNavigator().showScreenWithData(22, attrs, true, false);
			}
		} else if (extraWidgets != null && Comp == extraWidgets[2]) {
			showDefault();
			// The confirm dialog, whose DeletePhotoAction calls deletePhoto, is built only when at
			// least one photo exists.
			if (photoUrls == null || photoUrls.size() <= 0) {
				showNotice("您没有照片可以删除");
			} else {
				String msg = "是否删除当前照片？";
				TextPage confirm = (TextPage) WidgetFactory
						.createWidget(Commands.TEXT_PAGE);
				confirm.applyTheme();
				confirm.setMessage(msg);
				confirm.setLayoutMode(2);
				confirm.setFooterText(UiStrings.commonButtons[11]);
				confirm.setFooterHint(UiStrings.commonButtons[12]);
				confirm.setNavigator(new DeletePhotoAction(this));

				if (commandQueue == null) {
					commandQueue = new WindowManager();
				}
				commandQueue.pushWindow((byte) 0, confirm, this);
			}
		}
	}

	/**
	 * Action 2 with comeFrom null and at least one photo id returns to screen 28 with both lists
	 * and reports it handled; every other case returns false.
	 */
	protected final boolean handleAction(int actionID) {
		if (actionID == 2) {
			if (comeFrom == null) {
				Hashtable attrs = new Hashtable(2);
				if (photoIds != null && photoIds.size() > 0) {
					attrs.put("photos_id", photoIds);
					attrs.put("photos_url", photoUrls);
					dispatcher.getNavigator().returnToScreen(28, 0, attrs, true);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The flag is cleared whatever busy holds, so the camera item can be used again.
	 */
	public final void setBusy(boolean busy) {
		this.launchingCamera = false;
	}

	/**
	 * Captured bytes go to screen 41 under the key key_iamge_data; no byte data with canceled true
	 * shows a memory notice, and any other case does nothing.
	 */
	public final void onCaptured(Object imageData, boolean canceled) {
		if (imageData != null && imageData instanceof byte[]) {
			Hashtable attrs = new Hashtable();
			attrs.put("key_iamge_data", imageData);
			dispatcher.getNavigator().showScreenWithData(41, attrs,
					true, false);
		} else if (canceled) {
			showNotice("内存不足！");
		}
	}


	/**
	 * Sends DeleteJiaoyouPhoto with the encoded login id, the cached token and the id at
	 * currentIndex; if a ParamException is thrown, the request is still sent with the parameters
	 * added so far.
	 */
	public final void deletePhoto() {
		RequestParams params = new RequestParams();
		try {

			params.put("userId", TextUtil.encode(AppGlobals.loginId));
			params.put("token", AppPlatform.cacheTable.get("Token"));
			if (photoUrls != null && photoUrls.size() > 0) {
				if (currentIndex < 0) {
					currentIndex = 0;
				}
				if (currentIndex > photoUrls.size()) {
					currentIndex = photoUrls.size() - 1;
				}
			}
			params.put("photo_ids", photoIds.elementAt(currentIndex));
		} catch (ParamException e) {

		}
		// The result class is resolved by name on the first deletion and kept in the static field
		// for later calls.
		ResponseDataParser request = AppGlobals.createJiaoyouRequest(
				"DeleteJiaoyouPhoto", params.toString(),
				deleteResultClass == null ? (deleteResultClass = loadClass("com.oblalor.business.model.ApiResult"))
						: deleteResultClass);
		requestModel(request, true);
	}


	/**
	 * Removing at the same index from both vectors keeps ids and URLs aligned. The index then
	 * steps back and clamps at 0: deleting index 2 of 3 shows 2 of 2, and deleting index 0 stays
	 * at 0. setActive then runs with attributes already null, so it only refreshes the counter and
	 * loads the photo now at that index.
	 */
	public final void onResponseReceived(Object result, String info, Task task) {
		AppGlobals.stats.logEventId(233);
		footerBar.stopScroll();
		photoIds.removeElementAt(currentIndex);
		photoUrls.removeElementAt(currentIndex);
		showNotice("删除成功");
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		loadCount++;
		setActive(false);
	}


	/**
	 * Each button gets half the screen minus padding. On a 240-pixel screen with padding 4 and row
	 * spacing 0, that is 120 - 4 - 0 - 8 = 108.
	 */
	public final void onResize(int w, int h) {
		super.onResize(w, h);

		// root面板宽高
		root.setBounds2(0, headerImage.getHeight2(),
				GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
						- headerImage.getHeight2() - footerBar.getHeight2());

		// 编号面板宽度
		counterLabel.setWidth(GameCanvas.getScreenWidth());
		// 两个按钮平分button面板

		prevButton
				.setWidth((GameCanvas.getScreenWidth() >> 1)
						- buttonRow.getPaddingLeft()
						- (buttonRow.getSpacing() >> 1)
						- 8);
		nextButton
				.setWidth((GameCanvas.getScreenWidth() >> 1)
						- buttonRow.getPaddingLeft()
						- (buttonRow.getSpacing() >> 1)
						- 8);
		// button面板宽高
		buttonRow.setBounds2(0, headerImage.getHeight2(),
				GameCanvas.getScreenWidth(), prevButton.getHeight2()
						+ buttonRow.getPaddingTop());
		buttonRow.scrollTo(0);

		// photo面板
		photoSlot.setBounds2(0, headerImage.getHeight2(),
				GameCanvas.getScreenWidth(), 0);
		photoSlot.scrollTo(0);
		root.scrollTo(0);
	}

	/**
	 * Pushes a one-button message window, creating commandQueue if needed;
	 * ConfirmDeleteCancelAction dismisses it.
	 */
	private void showNotice(String message) {
		TextPage info = (TextPage) WidgetFactory
				.createWidget(Commands.TEXT_PAGE);
		info.applyTheme();
		info.setMessage(message);
		info.setLayoutMode(2);
		info.setFooterText(UiStrings.commonButtons[5]);
		info.setNavigator(new ConfirmDeleteCancelAction(this));

		if (commandQueue == null) {
			commandQueue = new WindowManager();
		}
		commandQueue.pushWindow((byte) 0, info, this);
	}


	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lazy class
	 * lookups need no try block.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Dispatcher getHost(FriendPhotoPage page) {
		return page.dispatcher;
	}

	static Dispatcher getHostCopy(FriendPhotoPage page) {
		return page.dispatcher;
	}
}
