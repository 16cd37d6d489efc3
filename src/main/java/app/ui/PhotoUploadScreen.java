/*
 * Shows a picture chosen elsewhere and uploads it as a multipart request, with a progress dialog.
 * createBody must run before setActive, because it creates photoItem inside photoPanel and sets
 * photoAreaHeight. setActive then reads the screen's attributes and builds either a scaled image
 * preview or a file icon, name and size row, padded vertically to sit centred in that height.
 * handleAction(1) builds the request with createUpload and sums its parts into totalBytes, which
 * updateProgress uses as the denominator; it then starts the dialog and sends the request.
 * onProgress, onResponseReceived, onHttpError, visit and onPause then drive or stop the dialog and
 * the request.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import json.ParamException;
import json.RequestParams;
import app.core.Dispatcher;
import app.render.FileBrowser;
import app.render.TextUtil;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ImageItem;
import app.ui2.ProgressPanel;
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
import com.oblalor.business.model.UserProfile;
import com.oblalor.platform.AppPlatform;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class PhotoUploadScreen extends HeaderScreen implements ComponentVisitor {
    /**
     * Stays -1 until the upload action sets it to 0; onResponseReceived and onRefresh only act
     * when it is 0.
     */
    private int uploadState = -1;
    private ScrollBar photoPanel;
    private ScrollBar photoItem;
    /**
     * Inner height of photoPanel less a further 10 pixels, used as the target for centring the
     * preview.
     */
    private int photoAreaHeight;
    /**
     * Set only when the attributes carry image bytes; createUpload sends these bytes when filePath
     * is null.
     */
    private byte[] imageData = null;
    private String filePath;
    /**
     * Static, so it is shared by every instance; it gives each byte-array upload a distinct file
     * name.
     */
    private static int fileCounter = 0;
    private ProgressPanel progressDialog;
    /**
     * Sum of all part sizes of the current upload, in bytes.
     */
    private int totalBytes = 0;
    /**
     * Set true after a response to an upload and false on an HTTP error; other classes read it
     * through isUploading.
     */
    private boolean uploading = false;

    public PhotoUploadScreen(int screenId, Dispatcher dispatcher) {
        super(screenId, dispatcher);
        headerImage.setText("上传照片");
        footerBar.setLeftText("上传");
        footerBar.setRightText("返回");
    }

    protected final ScrollBar createBody() {
        photoPanel = (ScrollBar) WidgetFactory.createWidget(Commands.photoPanelType);
        // Fills the space between header and footer; onResize recomputes the same bounds.
        photoPanel.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        photoPanel.setPaddingTop(5);
        photoPanel.setPaddingBottom(5);
        photoPanel.setBgColor(0xFFFFFF);
        photoPanel.setAlignY((byte) 2);
        photoItem = (ScrollBar) WidgetFactory.createWidget(Commands.photoItemType);
        photoItem.setPaddingTop(0);
        photoItem.setPaddingBottom(0);
        photoItem.setBgColor(0xFFFFFF);
        photoItem.setAlignX((byte) 1);
        photoPanel.addChild((Component) photoItem);
        // Example: a panel 300 tall with padding 5 and 5 gives 300 - 5 - 5 - 10 = 280.
        photoAreaHeight = photoPanel.getHeight2() - photoPanel.getPaddingTop() - photoPanel.getPaddingBottom() - 10;
        return photoPanel;
    }

    public final void setActive(boolean active) {
        if (attributes != null) {
            // Clears the old preview first, so repeated activation does not stack children.
            photoItem.removeAllChildren();
            Object imageDataObj = attributes.get("key_iamge_data");
            Image scaledImage = null;
            if (imageDataObj != null && imageDataObj instanceof byte[]) {
                imageData = (byte[]) imageDataObj;
                try {
                    // Decoding can throw OutOfMemoryError, so Throwable is caught; the screen then
                    // shows a notice and leaves photoItem empty.
                    scaledImage = Image.createImage(imageData, 0, imageData.length);
                } catch (Throwable oom) {
                    showNotice("内存不足！");
                    return;
                }
            }
            if (scaledImage != null) {
                ImageItem imgItem = new ImageItem();
                // Available width: screen width minus photoItem's horizontal padding and a further
                // 10 pixels.
                int targetWidth = GameCanvas.getScreenWidth() - photoItem.getPaddingLeft() - photoItem.getPaddingRight() - 10;
                Image result;
                try {
                    result = TextUtil.scaleImage(scaledImage, targetWidth, photoAreaHeight);
                } catch (Throwable oom) {
                    showNotice("内存不足！");
                    return;
                }
                if (result != null) {
                    if (result.getHeight() < photoAreaHeight) {
                        // Centres the image vertically; with photoAreaHeight 280 and a 200-pixel
                        // image, the top and bottom padding are each 40.
                        int padding = (photoAreaHeight - result.getHeight()) / 2;
                        photoItem.setPaddingTop(padding);
                        photoItem.setPaddingBottom(padding);
                    } else {
                        photoItem.setPaddingTop(5);
                        photoItem.setPaddingBottom(5);
                    }
                    imgItem.setImage(result);
                } else {
                    // If scaling gives null, the padding is half the area and an empty ImageItem
                    // is still added.
                    int padding = photoAreaHeight / 2;
                    photoItem.setPaddingTop(padding);
                    photoItem.setPaddingBottom(padding);
                }
                photoItem.addChild(imgItem);
            } else {
                // With no image bytes the file branch runs; if there is no file_path it returns
                // before any layout.
                Object fileObj = attributes.get("file_path");
                String fileName = (String) attributes.get("file_name");
                if (fileObj == null) {
                    return;
                }
                filePath = (String) fileObj;
                ImageItem fileIcon = new ImageItem();
                fileIcon.setImage(ImageCache.openImage("/widget/file.png"));
                fileIcon.setPaddingTop(4);
                photoItem.addChild(fileIcon);
                TextLabel nameLabel = new TextLabel();
                nameLabel.invalidate(true);
                nameLabel.setText(fileName);
                photoItem.addChild(nameLabel);
                FileBrowser browser = new FileBrowser();
                browser.open(filePath, 1);
                TextLabel sizeLabel = new TextLabel();
                // Rounds the size up to whole kilobytes; 1500 bytes gives (1500 + 1023) >> 10 = 2,
                // shown as "(2k)".
                String sizeText = "(" + ((browser.getFileSize() + 1023L) >> 10) + "k)";
                sizeLabel.setText(sizeText);
                sizeLabel.setWidth(font.stringWidth(sizeText));
                sizeLabel.invalidate(true);
                // The name gets the width left after padding, three spacings, the icon and the
                // size label, so the row fits on one line.
                nameLabel.setWidth(getWidth2() - photoItem.getPaddingLeft() - photoItem.getPaddingRight() - photoItem.getSpacing() * 3 - fileIcon.getWidth2() - sizeLabel.getWidth2());
                photoItem.addChild(sizeLabel);
                // The row height is the taller of the name label and the icon.
                int contentHeight = nameLabel.getHeight2();
                if (fileIcon.getHeight2() > nameLabel.getHeight2()) {
                    contentHeight = fileIcon.getHeight2();
                }
                // A zero content height falls back to half the area, as in the image branch.
                if (contentHeight > 0) {
                    int padding = (photoAreaHeight - contentHeight) / 2;
                    photoItem.setPaddingTop(padding);
                    photoItem.setPaddingBottom(padding);
                } else {
                    int padding = photoAreaHeight / 2;
                    photoItem.setPaddingTop(padding);
                    photoItem.setPaddingBottom(padding);
                }
            }
            // Re-lays out the single child so the new padding and children take effect.
            photoPanel.layoutChildAt(0);
        }
    }

    public final void onDataReceived(Object data, DataModel model) {
        if (data instanceof UserProfile) {
            UserProfile profile = (UserProfile) data;
            // Status -10 leads to screen 32 with no data; otherwise the id and url arrays are read
            // at the same index as parallel lists.
            if (profile.status == -10) {
                dispatcher.getNavigator().showScreenWithData(32, null, true, false);
            } else {
                Vector photoIds = new Vector();
                Vector photoUrls = new Vector();
                for (int i = 0; i < profile.photoIds.length; i++) {
                    photoIds.addElement(profile.photoIds[i]);
                    photoUrls.addElement(profile.photoUrls[i]);
                }
                Hashtable attrs = new Hashtable(2);
                attrs.put("photos_id", photoIds);
                attrs.put("photos_url", photoUrls);
                // Goes back to screen 40, handing the photo vectors over under photos_id and
                // photos_url.
                dispatcher.getNavigator().returnToScreen(40, 0, attrs, true);
            }
        }
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    public final void visit(FocusableItem item) {
        // Only events from the progress dialog cancel: the current request and its next request go
        // to state 3 and the dialog stops.
        if (item.equals(progressDialog)) {
            if (currentRequest != null) {
                if (currentRequest.getNext() != null) {
                    currentRequest.getNext().setState((byte) 3);
                }
                currentRequest.setState((byte) 3);
            }
            progressDialog.stop();
        }
    }

    protected final boolean handleAction(int action) {
        if (action == 1) {
            // The dialog is made once and reused; registering this screen as its handler routes
            // its events to visit.
            if (progressDialog == null) {
                progressDialog = new ProgressPanel(this, "上传中，请稍后...");
                progressDialog.setPaddingLeft(8).setPaddingRight(8).setPaddingTop(8).setPaddingBottom(8);
                progressDialog.reset();
                progressDialog.layout();
                progressDialog.setHandler(this);
            }
            // Marks an upload in flight, so the next response is handled as upload success.
            uploadState = 0;
            RequestParams params = new RequestParams();
            // A ParamException is ignored, so the request goes out with whatever was put before
            // it.
            try {
                params.put("userId", AppGlobals.loginId);
                params.put("token", AppPlatform.cacheTable.get("Token"));
            } catch (ParamException e) {
            }
            Vector files = new Vector();
            // createUpload fills files, and computeTotalSize reads them to set the progress total.
            ResponseDataParser request = createUpload(params.toString(), filePath, imageData, files);
            computeTotalSize(files);
            progressDialog.setValueText("上传图片...");
            // Shows 0 of the new total before the dialog starts.
            updateProgress(0);
            if (!progressDialog.isActive()) {
                progressDialog.start();
            }
            requestModel(request, true);
            return true;
        }
        return false;
    }

    /**
     * The multipart UpdateJiaoyouPhoto request, also AvatarUploadPage's: the jsonArgs part, then
     * the picture from the file at filePath or else the captured imageData. files gets the parts.
     */
    static ResponseDataParser createUpload(String jsonArgs, String filePath, byte[] imageData, Vector files) {
        // body delimiter lines carry two more dashes than the boundary in the header
        String boundary = "-----------------------------7da2d313f1a82";
        // The boundary given to the server in the header.
        String contentType = "multipart/form-data; boundary=---------------------------7da2d313f1a82";
        StringBuffer body = new StringBuffer();
        // The jsonArgs part is written only for a non-empty string; each part writes a ||| line in
        // the body and adds its content to files, in the same order.
        if (jsonArgs != null && jsonArgs.length() > 0) {
            body.append(boundary).append("\n");
            body.append("Content-Disposition:form-data; ").append("name=\"jsonArgs\"; ");
            body.append("Content-Type:text/plain").append("\n\n");
            body.append("|||").append("\n");
            // getBytes uses the platform default encoding.
            files.addElement(jsonArgs.getBytes());
        }
        if (filePath != null) {
            FileBrowser browser = new FileBrowser();
            // The FileBrowser joins files only when open succeeds, while its part header is
            // written either way.
            if (browser.open(filePath, 1)) {
                files.addElement(browser);
            }
            body.append(boundary).append("\n");
            body.append("Content-Disposition:form-data; ").append("name=\"image\"; ");
            body.append("filename=\"").append(browser.getPath() + "\"\n");
            body.append("Content-Type: ").append(browser.getMimeType());
            body.append("\n\n").append("|||").append("\n");
        } else {
            body.append(boundary).append("\n");
            body.append("Content-Disposition:form-data; ").append("name=\"image\"; ");
            // The generated name counts up: first C:\0.jpg, then C:\1.jpg.
            body.append("filename=\"").append("C:\\" + fileCounter++ + ".jpg\"\n");
            body.append("Content-Type: image/jpeg").append("\n\n");
            body.append("|||").append("\n");
            files.addElement(imageData);
        }
        // The closing delimiter, the boundary followed by "--", is appended only when at least one
        // part exists.
        if (files.size() > 0) {
            body.append("\n").append(boundary).append("--");
        }
        // The response is parsed as the ApiResult class; the body template goes in the title and
        // the parts in the items.
        ResponseDataParser request = AppGlobals.createJiaoyouRequest("UpdateJiaoyouPhoto", loadClass("com.oblalor.business.model.ApiResult"));
        Hashtable headers = request.getHeaders();
        headers.put("Content-Type", contentType);
        request.setTitle(body.toString());
        request.setItems(files);
        return request;
    }

    // sums the byte sizes of all upload parts
    private void computeTotalSize(Vector files) {
        // Reset so that repeated uploads do not add up.
        totalBytes = 0;
        for (int i = 0; i < files.size(); i++) {
            Object item = files.elementAt(i);
            if (item instanceof byte[]) {
                totalBytes += ((byte[]) item).length;
            } else if (item instanceof FileBrowser) {
                // File sizes are long and are cast back to int.
                totalBytes = (int) (totalBytes + ((FileBrowser) item).getFileSize());
            }
        }
    }

    private void updateProgress(int progress) {
        // Converts bytes to kilobytes, rounding up, and caps the current value at the total;
        // progress 5000 of 20000 bytes shows "5/20k" and 25.
        int current = ((progress + 1023) >> 10);
        int total = (totalBytes + 1023) >> 10;
        if (current > total) {
            current = total;
        }
        progressDialog.setHint(current + "/" + total + "k");
        // Skips the percentage when totalBytes is 0, so it never divides by zero.
        if (total > 0) {
            progressDialog.setProgress(current * 100 / total);
        }
    }

    public final void onProgress(int progress, int state, byte type) {
        // Only progress of type 1 moves the bar.
        if (type == 1) {
            updateProgress(progress);
        }
    }

    public final void onHttpError(Object error, String key) {
        progressDialog.stop();
        uploading = false;
    }

    public final void onResponseReceived(Object data, String key, Task task) {
        switch (uploadState) {
            case 0:
                // Logs a statistics event, closes the dialog and shows a success notice.
                AppGlobals.stats.logEventId(232);
                progressDialog.stop();
                uploading = true;
                showNotice("上传成功！");
                break;
        }
    }

    protected final void onRefresh() {
        // On refresh during an upload, the hint is redrawn as 0 of the total.
        if (uploadState == 0) {
            updateProgress(0);
        }
    }

    public final boolean isCancelable() {
        // Stops the footer scroll, resets the progress, repaints and makes sure the dialog runs;
        // it always returns true.
        footerBar.stopScroll();
        updateProgress(0);
        dispatcher.repaint();
        if (!progressDialog.isActive()) {
            progressDialog.start();
        }
        return true;
    }

    public final void onPause() {
        // Cancels the same way as visit before stopping the dialog.
        if (currentRequest != null) {
            if (currentRequest.getNext() != null) {
                currentRequest.getNext().setState((byte) 3);
            }
            currentRequest.setState((byte) 3);
        }
        progressDialog.stop();
    }

    private void showNotice(String message) {
        TextPage textPage = (TextPage) WidgetFactory.createWidget(Commands.textPageType);
        textPage.applyTheme();
        textPage.setMessage(message);
        textPage.setLayoutMode(2);
        // A single-button notice page; commandQueue is created on first use.
        textPage.setFooterText(UiStrings.commonButtons[5]);
        textPage.setNavigator(new ExitCommandListener(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, textPage, this);
    }

    public final void loadUserInfo() {
        // Starts the footer animation and asks for the user's info with flag 1; the request handle
        // is stored on the footer.
        footerBar.startScroll("");
        RequestParams params = new RequestParams();
        try {
            params.put("userId", AppGlobals.loginId);
            params.put("flag", "1");
        } catch (ParamException e) {
        }
        // Passing the UserProfile class makes that the expected result type; onDataReceived acts
        // on UserProfile data.
        ResponseDataParser request = AppGlobals.createJiaoyouRequest("GetJiaoyouUserinfo", params.toString(), loadClass("com.oblalor.business.model.UserProfile"));
        footerBar.setHandler(requestForcedData(request, false, false, true, false, false, true));
    }

    public final void onResize(int width, int height) {
        super.onResize(width, height);
        photoPanel.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        // Recomputes the body bounds after a resize and re-lays out the preview.
        photoPanel.layoutChildAt(0);
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an unchecked NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Static accessor for the uploading flag.
     */
    static boolean isUploading(PhotoUploadScreen screen) {
        return screen.uploading;
    }

    static boolean setUploading(PhotoUploadScreen screen, boolean value) {
        screen.uploading = false;
        return false;
    }
}
