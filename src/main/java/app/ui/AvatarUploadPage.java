/*
 * Lets the user take an avatar photo with the camera or choose an image file, previews it, and
 * uploads it as a multipart request behind a progress dialog. The first setActive reads the
 * "my_detail" and "avatar_image" attributes to choose between the new-profile step layout and the
 * change-avatar layout. Later activations pick up a file path that the file chooser screen wrote
 * back into fileParams. A captured photo is held as bytes in imageData and a chosen file as
 * filePath, each clearing the other, and upload sends whichever is set. On success or on the
 * back/skip action, goToProfile returns to screen 28.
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
import app.render.CameraCanvas;
import app.render.FileBrowser;
import app.render.PhotoListener;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ImageItem;
import app.ui2.ProgressPanel;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.UserProfile;
import com.oblalor.platform.AppPlatform;
import json.ParamException;
import json.RequestParams;

/**
 * 上传头像：拍照或选择文件，预览后上传。新建资料时是第二步"上传图像"，也可从我的资料进入修改头像。
 */
public final class AvatarUploadPage extends HeaderScreen implements ComponentVisitor, PhotoListener {
	private ScrollBar root;
	private ImageItem preview;
	private TextLabel fileLabel;
	private ButtonItem cameraButton;
	private ButtonItem fileButton;
	private int previewWidth;
	private int previewHeight;
	/**
	 * 从我的资料进入时的资料；新建资料时为null
	 */
	private UserProfile profile;
	/**
	 * 交给文件选择页的参数表，选中的文件路径写回其中
	 */
	private Hashtable fileParams;
	private byte[] imageData;
	private String filePath;
	private ProgressPanel progressDialog;
	private int totalBytes = 0;
	private boolean uploading = false;
	private boolean launchingCamera = false;
	private boolean initialized = false;
	/**
	 * Cached Class of the profile model, loaded on first use by loadUserInfo.
	 */
	private static Class profileClass;

	public AvatarUploadPage(int id, Dispatcher dispatcher) {
		super(id, dispatcher);
		footerBar.setLeftText("\u4e0a\u4f20");
		footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	protected final ScrollBar createBody() {
		root = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR);
		root.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
		root.setBgColor(0xffffff);
		int w = GameCanvas.getScreenWidth() - root.getPaddingLeft() - root.getPaddingRight();
		preview = new ImageItem();
		root.addChild(preview);
		fileLabel = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
		fileLabel.setWidth(w);
		fileLabel.setText("");
		root.addChild(fileLabel);
		cameraButton = createButton(w, "\u62cd\u6444\u5934\u50cf");
		fileButton = createButton(w, "\u9009\u62e9\u56fe\u7247");
		// The preview is 10 pixels narrower than the content, and its height leaves room for the
		// two buttons, the file label and a 20 pixel gap inside the root's height.
		previewWidth = w - 10;
		previewHeight = root.getHeight2() - cameraButton.getHeight2() * 2 - fileLabel.getHeight2() - 20;
		return root;
	}

	private ButtonItem createButton(int w, String text) {
		ButtonItem button = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
		button.setWidth(w);
		button.setBasePath("/friend/button/normal/");
		button.setAltBasePath("/friend/button/focus/");
		button.setText(text);
		button.setHandler(this);
		root.addChild(button);
		return button;
	}

	protected final ScreenWrapper createMenu() {
		return null;
	}

	public final void setActive(boolean active) {
		// Setup runs on the first activation only, so returning from the file chooser does not
		// reset the preview.
		if (!initialized) {
			initialized = true;
			Object data = attributes.get("my_detail");
			if (data instanceof UserProfile) {
				profile = (UserProfile) data;
			}
			if (profile == null) {
				headerImage.setLeftImage(ImageCache.openImage("/friend/upload_detail_1.png"));
				headerImage.setText("\u586b\u5199\u8d44\u6599");
				headerImage.setRightImage(ImageCache.openImage("/friend/upload_detail_2_highligh.png"));
				headerImage.setTrailingText("\u4e0a\u4f20\u56fe\u50cf");
				headerImage.setTrailingTextColor(14594752);
				// In the new-profile flow the header shows the step images and the right key label
				// changes.
				footerBar.setRightText("\u8df3\u8fc7");
			} else {
				headerImage.setText("\u4fee\u6539\u5934\u50cf");
			}
			data = attributes.get("avatar_image");
			if (data instanceof Image) {
				showImage((Image) data);
			} else {
				// Without a passed image, the default avatar follows the profile's sex value, with
				// 2 picking the female image; a null profile uses the male one.
				showImage(profile != null && profile.sex == 2 ? PmSessionPage.femaleAvatar : PmSessionPage.maleAvatar);
			}
			// Each button is focusable only when the platform reports the matching capability:
			// camera support as the exact string "true", and file access as a non-empty version
			// string.
			cameraButton.setFocusable(AppPlatform.videoCaptureSupport != null && AppPlatform.videoCaptureSupport.equals("true"));
			fileButton.setFocusable(AppPlatform.fileConnectionVersion != null && AppPlatform.fileConnectionVersion.length() > 0);
		} else if (fileParams != null && fileParams.get("file_path") != null) {
			// 文件选择页带回的文件
			filePath = (String) fileParams.get("file_path");
			// Clearing the captured bytes makes the upload use the chosen file instead. Nulling
			// fileParams stops the same path from being reloaded on the next activation.
			imageData = null;
			fileParams = null;
			Image image = null;
			try {
				FileBrowser browser = new FileBrowser();
				if (browser.open(filePath, 1)) {
					image = Image.createImage(browser.openInputStream());
					browser.close();
				}
			} catch (Throwable t) {
				image = null;
			}
			// If the file cannot be decoded as an image, its path is shown as text instead, and
			// filePath is still kept for the upload.
			if (image != null) {
				showImage(image);
				fileLabel.setText("");
			} else {
				fileLabel.setText(filePath);
			}
		}
		refresh(0);
		dispatcher.repaint();
	}

	private void showImage(Image image) {
		Image scaled = null;
		try {
			// A scaling failure falls back to showing the unscaled image.
			scaled = TextUtil.scaleImage(image, previewWidth, previewHeight);
		} catch (Throwable t) {
		}
		preview.setImage(scaled != null ? scaled : image);
	}

	public final void visit(FocusableItem item) {
		if (item == cameraButton) {
			// Guards against starting a second camera while one is launching; the flag is cleared
			// here on failure or through setBusy.
			if (!launchingCamera) {
				launchingCamera = true;
				CameraCanvas camera = new CameraCanvas(this);
				if (!camera.isFailed()) {
					AppPlatform.display.setCurrent(camera);
				} else {
					showResult("\u7535\u91cf\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u542f\u52a8\u62cd\u7167\u529f\u80fd");
					launchingCamera = false;
				}
			}
		} else if (item == fileButton) {
			fileParams = new Hashtable(2);
			fileParams.put("file_into_type", "friend_avatar");
			dispatcher.getNavigator().showScreenWithData(22, fileParams, true, false);
		} else if (item.equals(progressDialog)) {
			// Cancelling from the progress dialog marks the request and any chained next request
			// with state 3, then stops the dialog; onPause does the same.
			if (currentRequest != null) {
				if (currentRequest.getNext() != null) {
					currentRequest.getNext().setState((byte) 3);
				}
				currentRequest.setState((byte) 3);
			}
			progressDialog.stop();
		}
	}

	public final void setBusy(boolean busy) {
		// The flag is cleared whatever value is passed.
		launchingCamera = false;
	}

	public final void onCaptured(Object photo, boolean isNoMem) {
		if (photo instanceof byte[]) {
			imageData = (byte[]) photo;
			// A new photo replaces any chosen file, so the upload sends these bytes.
			filePath = null;
			fileLabel.setText("");
			try {
				showImage(Image.createImage(imageData, 0, imageData.length));
			} catch (Throwable t) {
				// imageData stays set even when decoding for the preview fails.
				showResult("\u5185\u5b58\u4e0d\u8db3\uff01");
			}
			refresh(0);
			dispatcher.repaint();
		} else if (isNoMem) {
			showResult("\u5185\u5b58\u4e0d\u8db3\uff01");
		}
	}

	protected final boolean handleAction(int action) {
		if (action == 1) {
			// Upload needs either captured bytes or a file path.
			if (imageData == null && filePath == null) {
				showResult("\u8bf7\u5148\u62cd\u6444\u6216\u9009\u62e9\u5934\u50cf");
				return true;
			}
			upload();
			return true;
		} else if (action == 2) {
			// 跳过或返回：回到交友资料页
			goToProfile(profile);
			return true;
		}
		return false;
	}

	/**
	 * 与上传照片相同的multipart请求，jsonArgs中多带头像标记
	 */
	private void upload() {
		// The dialog is created once and reused for later uploads.
		if (progressDialog == null) {
			progressDialog = new ProgressPanel(this, "\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
			progressDialog.setPaddingLeft(8).setPaddingRight(8).setPaddingTop(8).setPaddingBottom(8);
			progressDialog.reset();
			progressDialog.layout();
			progressDialog.setHandler(this);
		}
		RequestParams params = new RequestParams();
		try {
			params.put("userId", AppGlobals.loginId);
			params.put("token", AppPlatform.cacheTable.get("Token"));
			params.put("is_avatar", "1");
		} catch (ParamException e) {
		}
		Vector files = new Vector();
		// createUpload fills files with the parts to send, either byte arrays or open files. Their
		// sizes are summed into totalBytes for the progress hint.
		ResponseDataParser request = PhotoUploadScreen.createUpload(params.toString(), filePath, imageData, files);
		totalBytes = 0;
		for (int i = 0; i < files.size(); i++) {
			Object part = files.elementAt(i);
			if (part instanceof byte[]) {
				totalBytes += ((byte[]) part).length;
			} else if (part instanceof FileBrowser) {
				totalBytes = (int) (totalBytes + ((FileBrowser) part).getFileSize());
			}
		}
		progressDialog.setValueText("\u4e0a\u4f20\u5934\u50cf...");
		updateProgress(0);
		if (!progressDialog.isActive()) {
			progressDialog.start();
		}
		requestModel(request, true);
	}

	private void updateProgress(int progress) {
		// Byte counts are rounded up to kilobytes. For example, a total of 5000 bytes gives 5, and
		// 2100 bytes sent gives 3, showing 3/5k and 60 percent.
		int current = (progress + 1023) >> 10;
		int total = (totalBytes + 1023) >> 10;
		// The shown amount is capped at the total so the hint never exceeds it.
		if (current > total) {
			current = total;
		}
		progressDialog.setHint(current + "/" + total + "k");
		// An empty upload leaves the percentage unchanged instead of dividing by zero.
		if (total > 0) {
			progressDialog.setProgress(current * 100 / total);
		}
	}

	public final void onProgress(int progress, int state, byte type) {
		// Only progress events of type 1 move the bar.
		if (type == 1) {
			updateProgress(progress);
		}
	}

	protected final void onRefresh() {
		updateProgress(0);
	}

	public final boolean isCancelable() {
		updateProgress(0);
		dispatcher.repaint();
		if (!progressDialog.isActive()) {
			progressDialog.start();
		}
		return true;
	}

	public final void onPause() {
		if (currentRequest != null) {
			if (currentRequest.getNext() != null) {
				currentRequest.getNext().setState((byte) 3);
			}
			currentRequest.setState((byte) 3);
		}
		progressDialog.stop();
	}

	public final void onHttpError(Object error, String key) {
		if (progressDialog != null) {
			progressDialog.stop();
		}
		// uploading is true only after a successful response; an error clears it.
		uploading = false;
	}

	public final void onResponseReceived(Object data, String key, Task task) {
		// Only a response whose key contains the upload method name counts as success; the prompt
		// it opens gets a ConfirmRetryAction bound to this page.
		if (key.indexOf("UpdateJiaoyouPhoto") >= 0) {
			progressDialog.stop();
			uploading = true;
			showResult("\u4e0a\u4f20\u6210\u529f\uff01");
		}
	}

	/**
	 * 上传成功后重新取用户资料，再回到交友资料页
	 */
	public final void loadUserInfo() {
		RequestParams params = new RequestParams();
		try {
			params.put("userId", AppGlobals.loginId);
			params.put("flag", "1");
		} catch (ParamException e) {
		}
		// The profile class is loaded once and reused for later requests.
		ResponseDataParser request = AppGlobals.createJiaoyouRequest("GetJiaoyouUserinfo", params.toString(), profileClass == null ? (profileClass = loadClass("com.oblalor.business.model.UserProfile")) : profileClass);
		footerBar.startScroll(UiStrings.loadingMessages[1]);
		// The footer scrolls a loading message and keeps the forced request as its handler until
		// onDataReceived stops the scroll.
		footerBar.setHandler(requestForcedData(request, false, false, true, false, false, true));
		dispatcher.startTimer();
	}

	public final void onDataReceived(Object data, DataModel model) {
		if (data instanceof UserProfile) {
			footerBar.stopScroll();
			UserProfile loaded = (UserProfile) data;
			// A status of -10 sends the user to screen 32 instead of back to the profile.
			if (loaded.status == -10) {
				dispatcher.getNavigator().showScreenWithData(32, null, true, false);
			} else {
				goToProfile(loaded);
			}
		}
	}

	/**
	 * 回到交友页，有资料时带上；新建的资料在资料tab下次显示时重新加载
	 */
	private void goToProfile(UserProfile detail) {
		Hashtable attrs = new Hashtable(2);
		if (detail != null) {
			attrs.put("my_detail", detail);
		}
		// In the new-profile flow, the profile screen is flagged to reload its data the next time
		// it is shown.
		if (profile == null) {
			MyProfileScreen.needsReload = true;
		}
		dispatcher.getNavigator().returnToScreen(28, 0, attrs, true);
	}

	private void showResult(String message) {
		openPrompt(message, UiStrings.commonButtons[5], null, Commands.TEXT_PAGE_TYPE, Commands.FOOT_BAR_TYPE, false, new ConfirmRetryAction(this));
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is turned into an Error, so the inline lazy lookup in
			// loadUserInfo needs no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * These static accessors let other classes in the package read or set the uploading flag and
	 * reach the page's dispatcher.
	 */
	static boolean isUploading(AvatarUploadPage page) {
		return page.uploading;
	}

	static void clearUploading(AvatarUploadPage page, boolean value) {
		page.uploading = value;
	}

	static Dispatcher getHost(AvatarUploadPage page) {
		return page.dispatcher;
	}
}
