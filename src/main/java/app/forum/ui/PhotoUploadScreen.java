/*
 * Builds a form section for attaching pictures. It holds a toolbar row with a title and, depending
 * on platform support, browse and camera buttons, then a preview panel for a captured photo and a
 * panel listing browsed files. The browse button opens another screen and passes it the
 * pendingData table; onFileSaved later reads "file_path" and "file_name" from that table to add a
 * file row. The camera button starts a CameraCanvas, which hands the image bytes to onCaptured.
 * itemActions maps each delete button to what it removes, a FileBrowser for a file or the byte
 * array for a photo, and visit handles presses of every button that has this screen as its
 * handler.
 */
package app.forum.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.render.CameraCanvas;
import app.render.FileBrowser;
import app.render.Graphics2;
import app.render.PhotoListener;
import app.render.TextUtil;
import app.ui.BaseScreen;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.CompositeScreen;
import app.ui2.FocusableItem;
import app.ui2.ImageItem;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.platform.AppPlatform;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 处理图片上传的screen，集成了photo listener接口，在获得照片后做相应处理
 * <p/>
 * 通过定制listener参数（CompositeScreen），控制发布按钮的可用性。
 */
public final class PhotoUploadScreen extends ScrollBar implements ComponentVisitor, PhotoListener {
    // 标题栏
    private ScrollBar toolbar;
    // 标题文字
    private TextLabel titleLabel;
    // 浏览按钮，点击后调用浏览文件界面，返回结果为文件名
    private ButtonItem browseButton;
    // 拍照按钮
    private ButtonItem cameraButton;
    // 提供预览，字节流数据
    private ScrollBar previewBar;
    // 已选文件列表
    private ScrollBar actionBar;
    /**
     * 删除按钮对应的文件或图片数据
     */
    private Hashtable itemActions;
    /**
     * 等待文件名
     */
    private Hashtable pendingData;

    /**
     * Paths already listed; used to ignore the same path twice and to count against the limit of
     * three files.
     */
    private Vector fileList;
    /**
     * Its navigator opens the browse screen.
     */
    private Dispatcher callback;
    /**
     * The enclosing screen: refreshed after each addition, asked to remove rows on deletion, and
     * holder of the window queue for the camera error page.
     */
    private BaseScreen store;
    /**
     * Optional; once three files are listed its submit item gets the focus, and it is passed along
     * when the camera error page is pushed.
     */
    private CompositeScreen listener;

    /**
     * true表明正在启动子界面（浏览和拍照）
     */
    private boolean busy = false;

    public final void setListener(CompositeScreen listener) {
        this.listener = listener;
    }

    public PhotoUploadScreen(int labelWidth, ScrollBar board, Dispatcher callback, BaseScreen store) {
        setAlignX((byte) 2);
        // 用于显示浏览界面
        this.callback = callback;
        // 用于更新显示内容
        this.store = store;
        this.itemActions = new Hashtable();
        this.pendingData = new Hashtable();
        this.fileList = new Vector();

        // 标题
        this.toolbar = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
        this.toolbar.setAlignX((byte) 1);
        this.toolbar.setAlignY((byte) 16);
        // The right padding leaves room for a "*" glyph plus 16 pixels.
        this.toolbar.setPaddingLeft(8).setPaddingRight(16 + font.stringWidth("*"));
        this.toolbar.setSpacing(6);


        int maxContentWidth = board.getWidth2() - this.toolbar.getPaddingLeft() - this.toolbar.getPaddingRight();

        titleLabel = new TextLabel();
        // labelWidth covers the label and one gap, so the label itself is one spacing narrower.
        this.titleLabel.setWidth(labelWidth - toolbar.getSpacing());
        this.titleLabel.setFontColor(65792);
        this.titleLabel.setText("\u56fe\u7247");
        this.toolbar.addChild(titleLabel);

        // 剩余的空间
        int restSpace = maxContentWidth - this.titleLabel.getWidth2() - this.toolbar.getSpacing() * 2;

        // 浏览和拍照的宽度
        int actionWidth = restSpace >> 1;
        // The two buttons split what is left of the row after the title and two gaps. For example,
        // with maxContentWidth 210, title 54 and spacing 6, each gets (210 - 54 - 12) >> 1 = 72.
        // The browse button is created only when a file connection version is reported, and the
        // camera button only when video capture support is the string "true"; otherwise that field
        // stays null.
        if (AppPlatform.fileConnectionVersion != null && AppPlatform.fileConnectionVersion.length() > 0) {
            this.browseButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);

            this.browseButton.setWidth(actionWidth);
            this.browseButton.setText("\u6d4f\u89c8");
            this.browseButton.setHandler(this);
            this.browseButton.setFocusable(true);
            this.toolbar.addChild(browseButton);
        }

        if (AppPlatform.videoCaptureSupport != null && AppPlatform.videoCaptureSupport.equals("true")) {
            this.cameraButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
            this.cameraButton.setWidth(actionWidth);
            this.cameraButton.setText("\u62cd\u7167");
            this.cameraButton.setHandler(this);

            this.cameraButton.setFocusable(true);
            this.toolbar.addChild(cameraButton);

        }
        addChild((Component) this.toolbar);

        this.previewBar = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
        // Spans the board width and starts with height 0, growing as previews are added.
        previewBar.setBounds2(0, 0, board.getWidth2(), 0);
        this.previewBar.setAlignX((byte) 2);
        this.previewBar.setSpacing(6);
        addChild((Component) this.previewBar);

        this.actionBar = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
        this.actionBar.setAlignX((byte) 2);
        this.actionBar.setSpacing(6);
        addChild((Component) this.actionBar);

        this.setSpacing(6);
        setBgColor(0xffffff);
    }

    /**
     * Adds a row for the path now in pendingData: an icon, the name, the size and a delete button.
     * Nothing is added when the path is null or already listed.
     */
    public final void onFileSaved() {
        Object o = pendingData.get("file_path");
        String label = (String) pendingData.get("file_name");


        if (o != null && !fileList.contains(o)) {
            String filePath = (String) o;
            // 文件图标、文件名、文件大小、删除按钮
            ScrollBar toolbar = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
            toolbar.setAlignX((byte) 1);
            toolbar.setSpacing(4);
            // Each row reserves the same "*" room as the toolbar, with 20 pixels instead of 16.
            toolbar.setPaddingLeft(8).setPaddingRight(20 + font.stringWidth("*"));
            toolbar.setBounds2(0, 0, getWidth2(), 0);
            // 标识文件图标
            ImageItem fileIcon = new ImageItem();
            fileIcon.setImage(ImageCache.openImage("/widget/file.png"));
            toolbar.addChild(fileIcon);

            // 删除按钮
            ButtonItem deleteButton = new ButtonItem();
            deleteButton.setText("\u5220\u9664");
            deleteButton.setFocusBgColor(0xCB0100);
            deleteButton.setBgColor(0xE3E9FF);
            deleteButton.setFocusFontColor(0xFFFFF0);
            deleteButton.setFontColor(0xCB0101);
            deleteButton.setHandler(this);
            deleteButton.setFocusable(true);

            // 文件名展示区域
            TextLabel mainLabel = new TextLabel();

            mainLabel.invalidate(true);
            mainLabel.setText(label);
            toolbar.addChild(mainLabel);

            FileBrowser file = new FileBrowser();
            // The FileBrowser supplies the size shown and stays in itemActions as the delete
            // button's value; its getPath later removes the path from fileList.
            file.open(filePath, 1);
            // 扩展信息展示区域
            TextLabel sideLabel = new TextLabel();
            // 展示文件大小
            String text = new StringBuffer().append("(").append((file.getFileSize() + 0x3ff) >> 10).append("k)").toString();
            // The size is rounded up to whole kilobytes by (size + 1023) >> 10: 1 byte shows
            // "(1k)" and 2048 bytes "(2k)".
            sideLabel.setText(text);
            sideLabel.setWidth(font.stringWidth(text));
            sideLabel.invalidate(true);
            // The name label takes whatever width is left after the paddings, three gaps, icon,
            // size label and delete button, so the row fits getWidth2.
            mainLabel.setWidth(getWidth2() - toolbar.getPaddingLeft() - toolbar.getPaddingRight()
                    - toolbar.getSpacing() * 3 - deleteButton.getWidth2()
                    - fileIcon.getWidth2() - sideLabel.getWidth2());
            toolbar.addChild(sideLabel);
            toolbar.addChild(deleteButton);

            actionBar.addChild((Component) toolbar);

            // Keyed by the delete button so visit can find what to remove.
            itemActions.put(deleteButton, file);
            fileList.addElement(o);

            // The enclosing screen is refreshed before the list panel lays out its children again,
            // so the new row gets a place.
            store.refreshLayers();
            this.actionBar.layoutChildAt(0);

            // 达到最大上传数量时，禁用浏览按钮
            if (fileList.size() >= 3) {
                // Once three files are listed, browse is greyed, loses focus and can no longer
                // take it, until a delete brings the count back under three.
                this.browseButton.setFocusable(false);
                this.browseButton.setBgColor(0xD6D6D6);
                this.browseButton.setFontColor(0x969696);
                this.browseButton.setFocused(false, 2);

                if (listener != null) {
                    // 让发布按钮获得焦点
                    listener.getSubmitItem().requestFocus();
                }
            }
        }
        // Only the path is cleared, so a repeated call with no new path adds nothing; "file_name"
        // stays in the table.
        pendingData.remove("file_path");
    }


    /**
     * Shows a captured photo as a scaled preview with its own delete button. It replaces any
     * earlier photo, so only one is kept. A null object changes nothing.
     */
    public final void onCaptured(Object object, boolean error) {
        if (object != null) {
            new StringBuffer().append("").append(((byte[]) object).length).toString();

            try {
                ScrollBar capturePanel = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
                capturePanel.setAlignX((byte) 1);
                capturePanel.setPaddingLeft(8);
                capturePanel.setSpacing(6);
                // The panel spans the preview bar's inner width.
                capturePanel.setBounds2(0, 0, previewBar.getWidth2() - previewBar.getPaddingLeft() - previewBar.getPaddingRight(), 0);
                ImageItem previewIcon = new ImageItem();
                Image image = null;
                byte[] data = (byte[]) object;
                try {
                    // Scales to a third of the shorter screen side and keeps the aspect ratio: a
                    // 640x480 photo on a 240x320 screen becomes 80 wide and 480 * 80 / 640 = 60
                    // high.
                    Image sourceImg = Image.createImage(data, 0, data.length);
                    int max = Math.min(GameCanvas.getScreenHeight(), GameCanvas.getScreenWidth()) / 3;
                    int imgWidth = max, imgHeight = sourceImg.getHeight() * imgWidth / sourceImg.getWidth();

                    image = TextUtil.scaleImage(sourceImg, imgWidth, imgHeight);

                } catch (OutOfMemoryError e) {
                    // When decoding or scaling runs out of memory, a bundled placeholder is shown
                    // instead, after a collection is requested.
                    System.gc();
                    image = Image.createImage("/list/nopreview.png");
                }
                previewIcon.setImage(image);
                capturePanel.addChild(previewIcon);

                // 删除按钮
                ButtonItem removeButton = new ButtonItem();
                removeButton.setText("\u5220\u9664");
                removeButton.setPaddingLeft(4).setPaddingRight(4).setPaddingTop(2).setPaddingBottom(2);
                removeButton.setFocusBgColor(0xCB0100);
                removeButton.setBgColor(0xE3E9FF);
                removeButton.setFocusFontColor(0xFFFFF0);
                removeButton.setFontColor(0xCB0101);
                removeButton.setHandler(this);
                removeButton.setFocusable(true);
                // 展示该按钮
                capturePanel.addChild(removeButton);
                previewBar.addChild((Component) capturePanel);

                if (browseButton != null) {
                    browseButton.setFocusable(true);
                }

                store.refreshLayers();
                // 达到最大上传数量时，禁用浏览按钮
                if (fileList.size() >= 3 && browseButton != null) {
                    this.browseButton.setFocusable(false);
                }

                this.previewBar.layoutChildAt(0);
                // 清除上次拍照的图片，只保留一张
                Enumeration keys = this.itemActions.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Object oValue = itemActions.get(key);
                    if (oValue instanceof byte[]) {
                        this.itemActions.remove(key);
                        store.removeItem(((FocusableItem) key).getParent());
                        this.previewBar.setHeight(0);
                        this.previewBar.layoutChildAt(0);
                    }
                }

                // The new delete button maps to the raw bytes, which callers can read through
                // getActions.
                itemActions.put(removeButton, object);
                // Switches the camera button to a second label; deleting the photo restores the
                // first.
                cameraButton.setText("\u91cd\u62cd");
            } catch (Exception ex) {
                // Any exception while building the preview is printed, and the photo is left out
                // of itemActions.
                ex.printStackTrace();
            }
        }
    }

    public final Hashtable getActions() {
        return itemActions;
    }


    /**
     * Static accessors for other classes in this package: one returns the enclosing screen, and
     * this getActions overload returns the dispatcher, not itemActions.
     */
    static BaseScreen getController(PhotoUploadScreen screen) {
        return screen.store;
    }

    static Dispatcher getActions(PhotoUploadScreen screen) {
        return screen.callback;
    }

    /**
     * visit sets busy before opening the camera and clears it only when the camera fails to start.
     * After a successful start, camera presses do nothing until setBusy(false) is called.
     */
    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final void visit(FocusableItem item) {
        if (item.equals(this.browseButton)) {
            AppGlobals.stats.logEvent(32, null);
            // Passes pendingData, the table onFileSaved later reads, to the screen the navigator
            // opens.
            this.callback.getNavigator().showScreenWithData(22, pendingData, true, false);
        } else if (item.equals(cameraButton)) {
            AppGlobals.stats.logEvent(31, null);
            if (!busy) {
                busy = true;
                // 启动拍照
                CameraCanvas cameraCanvas = new CameraCanvas(this);
                // When the camera cannot start, a message page with a retry command is pushed on
                // the store's window queue, which is created on first use.
                if (!cameraCanvas.isFailed()) {
                    AppPlatform.display.setCurrent(cameraCanvas);
                } else {
                    // 无法启动拍照时显示提示，可重试
                    RetryCommand retryCommand = new RetryCommand(this);
                    TextPage errorPage = (TextPage) WidgetFactory.createWidget(Commands.MESSAGE_PAGE);
                    errorPage.setMessage("\u7535\u91cf\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u542f\u52a8\u62cd\u7167\u529f\u80fd");
                    errorPage.setFooterText(UiStrings.commonButtons[5]);
                    errorPage.setNavigator(retryCommand);
                    if (store.commandQueue == null) {
                        store.commandQueue = new WindowManager();
                    }
                    store.commandQueue.pushWindow((byte) 0, errorPage, listener);
                    // Reset so that a retry can start the camera again.
                    busy = false;
                }
            }
        } else {// 删除按钮
            // Any other item counts as a delete button only if its text equals the delete label;
            // an item with no entry in itemActions only triggers the relayout and removal below.
            if (item instanceof ButtonItem && ((ButtonItem) item).getText().equals("\u5220\u9664")) {
                this.previewBar.setHeight(0);
                Object object = null;
                if ((object = itemActions.get(item)) != null) {
                    if (object instanceof FileBrowser) {
                        // Dropping the path lets the same file be chosen again and lowers the
                        // count, which can re-enable browse.
                        fileList.removeElement(((FileBrowser) object).getPath());

                        // 移出该显示元素
                        store.removeItem(item.getParent());
                        // 未达到最大上传数量时，恢复浏览按钮
                        if (fileList.size() < 3) {
                            this.browseButton.setFocusable(true);
                            this.browseButton.setFocusBgColor(0x6694E2);
                            this.browseButton.setBgColor(0xC2CFF1);
                            this.browseButton.setFocusFontColor(0xFFFFF0);
                            this.browseButton.setFontColor(0x2A5EB2);
                        }
                    } else if (object instanceof byte[]) {
                        store.removeItem(item.getParent());
                        // 重新显示拍照
                        cameraButton.setText("\u62cd\u7167");
                    }
                }
                this.previewBar.layoutChildAt(0);

                // Removed after either branch, so a repeated press finds no entry.
                itemActions.remove(item);
            }
        }
    }


}
