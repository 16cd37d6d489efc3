/*
 * Builds a post-publishing form from an XML category template, checks it, and uploads it in two
 * HTTP steps: first the form fields as a url-encoded post, then any attached images as a multipart
 * request tied to the post id from the first reply. setActive resets fieldsById and calls
 * loadTemplate. loadTemplate's buildComponent recursion creates each widget, configures it from
 * its XML attributes and registers the named ones in fieldsById. onDataReceived then fills
 * drop-downs from filter versions and offers to restore a saved draft. Submitting through the soft
 * key or the submit button checks every registered field, then submitPost sets uploadState to 0,
 * and onResponseReceived moves on to uploadImages (state 1) or finishPost, which removes the draft
 * and leaves the screen. Cancel, pause and failed file reopens record the current upload URL in
 * pendingUrls so that later replies for it are dropped.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.MessageHandler;
import app.forum.ui.PhotoUploadScreen;
import app.network.NetworkManager;
import app.render.FileBrowser;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComboBox;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.ItemFilter;
import app.ui2.ItemMatcher;
import app.ui2.ProgressPanel;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Sparkline;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.GJPostData;
import com.oblalor.business.model.GJPostFilterFields;
import com.oblalor.business.model.GJPostFilterFieldsRefer;
import com.oblalor.business.model.GJPostFilterVersion;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;
import app.core.Dispatcher;
import parser.PatternMatcher;
import parser.XmlParser;
import xml.XmlNode;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

/**
 * Serves as item filter (accept), click visitor (visit), matcher (matches) and message handler
 * (onMessage) for the widgets it builds, so each of those widgets reports back to this one screen.
 */
public final class PublishPostScreen extends BaseScreen
    implements ItemFilter, ComponentVisitor, ItemMatcher, MessageHandler {

    /**
     * Contact values are loaded from the platform store under person_key and phone_key in
     * createBody and prefilled into the person and phone boxes. submitPost writes them back when
     * the submitted text differs. Being static, they are shared by every instance.
     */
    private static String personKey = "";
    private static String phoneKey = "";
    // Counter for the file names of in-memory images
    private static int imageCounter = 0;

    /**
     * Modal progress panel shown during both upload steps. Its hint shows kilobytes sent against
     * the total, and visit treats the panel itself as the cancel action because the constructor
     * registers this screen as its handler.
     */
    private ProgressPanel progressDialog;

    /** Upload state: 0 = post data, 1 = images */
    private int uploadState = -1;
    /**
     * Size the progress bar measures against. In step 0 it is the length of the encoded form body.
     * In step 1 computeUploadSize replaces it with the summed image sizes, so the multipart header
     * text is not counted.
     */
    private int uploadTotalBytes = 0;

    /**
     * Pixel width of a four-character sample string plus 6, computed in loadTemplate before any
     * widget is built. Every field label is at least this wide, which keeps the labels aligned.
     */
    private int minLabelWidth;
    /**
     * Scrolling container for the whole form. createBody creates it and sizes it between the
     * header and the footer, buildComponent adds the top-level template widgets to it, and
     * loadTemplate appends the submit row last.
     */
    private ScrollBar mainPanel;
    private ButtonItem submitButton;

    /**
     * Maps template field names to widgets and is rebuilt empty in setActive before each template
     * load. Only components whose node has a field attribute are stored, and a later node with the
     * same name replaces the earlier entry. Validation, submission and the draft helpers all
     * iterate this table, so its enumeration order, not screen order, decides which field's
     * message shows first.
     */
    private Hashtable fieldsById;
    /**
     * Images to upload: file handles or byte data
     */
    private Hashtable imageFiles;

    /**
     * Copied from AppGlobals.sessionToken and AppGlobals.extraParam in setActive. The pair forms
     * the category part of both upload URLs and of the draft storage key.
     */
    private String majorCategory;
    private String minorCategory;
    /**
     * Read from the screen attributes on every rebuild. streetId keeps its previous value when the
     * attribute is absent and falls back to -1 when it is null or empty.
     */
    private String districtId;
    private String streetId;
    /**
     * Taken from the PostId field of the step 0 reply. It stays "0" until then and is placed in
     * the image upload URL.
     */
    private String postId = "0";

    /**
     * URLs of uploads abandoned through cancel, pause or a failed file reopen. onResponseReceived
     * ignores any reply whose id is listed here.
     */
    private Vector pendingUrls;
    /**
     * A new UUID for each submission. It is placed in both the post URL and the image URL, so the
     * two requests carry the same session id.
     */
    private String postSessionId = "";

    /**
     * Draft values keyed by field name. onDataReceived replaces it with a loaded draft,
     * saveFieldValues fills it in place, and restoreFieldValues reads it.
     */
    private GJPostData postData = new GJPostData();

    /**
     * The request started by the latest upload step. visit sets its state when the user cancels
     * from the progress panel.
     */
    private Task activeConnection;
    /**
     * URL of the latest upload step, empty before the first submission. It is recorded in
     * pendingUrls whenever that upload is abandoned.
     */
    private String currentUploadUrl = "";

    /**
     * Sets the header and soft key labels, prepares the progress panel once with 8-pixel padding
     * on each side, and creates pendingUrls. The form itself is built later, by setActive.
     */
    public PublishPostScreen(int screenId, Dispatcher dispatcher) {
        super(screenId, dispatcher);
        headerImage.setText(UiStrings.menuTitles[23]);
        footerBar.setLeftText(UiStrings.commonButtons[10]);
        footerBar.setRightText(UiStrings.commonButtons[2]);

        progressDialog = new ProgressPanel(this, "发布中，请稍后...");
        progressDialog.setPaddingLeft(8).setPaddingTop(8).setPaddingRight(8).setPaddingBottom(8);
        progressDialog.layout();
        progressDialog.setHandler(this);

        pendingUrls = new Vector();
    }

    // Build the body - loads user info and creates main scroll panel
    protected ScrollBar createBody() {
        // Both stored contact values are reloaded on each body build. A store read error leaves
        // the value empty, so the prefilled box starts blank.
        try {
            personKey = (String)AppPlatform.store.load("person_key");
        }
        catch (IOException e) {
            personKey = "";
        }
        try {
            phoneKey = (String)AppPlatform.store.load("phone_key");
        }
        catch (IOException e) {
            phoneKey = "";
        }

        // The panel's widget type is found by scanning the parallel widgetIds and widgetTypes
        // arrays for post_main_panel. If no id matches, mainPanel stays null.
        for (int i = 0; i < Commands.widgetIds.length; i++) {
            if (Commands.widgetIds[i].equals("post_main_panel")) {
                int screenType = Commands.widgetTypes[i];
                // Initialize base panel for publish post.
                mainPanel = (ScrollBar) WidgetFactory.createWidget(screenType);
                mainPanel.setType((byte) 1);
                // Fills the area between the header and the footer. For example, a 320-pixel-high
                // screen with a 30-pixel header and a 30-pixel footer gives a 260-pixel-high
                // panel. onResize repeats the same formula.
                mainPanel.setBounds2(
                    0,
                    headerImage.getHeight2(),
                    GameCanvas.getScreenWidth(),
                    GameCanvas.getScreenHeight() -
                    headerImage.getHeight2() -
                    footerBar.getHeight2());
                break;
            }
        }

        return mainPanel;
    }

    protected ScreenWrapper createMenu() {
        return null;
    }

    // Soft key actions
    protected boolean handleAction(int action) {
        Enumeration components;
        Object component;

        // OK button click, submit post data
        if (action == 1) {
            // Action 1 runs the same field checks as a submit-button click. An empty box flagged
            // multiline (the flag comes from the template's ismust attribute), or an enabled
            // drop-down with no selected key, marks the form incomplete. An over-long single-line
            // box shows its own message at once and consumes the action.
            components = fieldsById.elements();
            // Flag to indicate if all items are valid.
            boolean valid = true;
            while (components.hasMoreElements()) {
                component = components.nextElement();
                if (component instanceof InputBox) {
                    InputBox inputBox = (InputBox) component;
                    if (inputBox.isMultiline() &&
                        inputBox.getText().length() <= 0) {
                        valid = false;
                        break;
                    }
                    else {
                        if (!inputBox.isMultiline() &&
                            inputBox.getText().length() > inputBox.getMaxLength()) {
                            onMessage(inputBox.getSuffix());
                            return true;
                        }
                    }
                }
                else if (component instanceof ComboBox) {
                    ComboBox comboBox = (ComboBox) component;
                    if (comboBox.isEnabled() &&
                        comboBox.getSelectedKey().length() <= 0) {
                        valid = false;
                        break;
                    }
                }
            }
            if (!valid) {
                // Warning the user that there are missing items.
                onMessage("信息不完整！*为必填项");
            }
            else {
                // Submit only when a field is focused and it passes validation.
                if (focusManager.getFocused() == null ||
                    accept(focusManager.getFocused())) {

                    // A true from accept means a message dialog is already showing for the focused
                    // field, so nothing is sent.
                    return true;
                }
                submitPost();
            }
            return true;
        }
        // Back button: ask before discarding entered data
        else if (action == 2) {
            // Leaving is interrupted only when a box's text or a drop-down's selection has
            // changed. The first changed field found opens the confirmation and consumes the
            // action.
            components = fieldsById.elements();
            // Event 34 is logged on every back press, whether or not anything changed.
            AppGlobals.stats.logEvent(34, null);
            while (components.hasMoreElements()) {
                component = components.nextElement();
                if (component instanceof InputBox) {
                    InputBox inputBox = (InputBox) component;
                    if (inputBox.isTextChanged()) {
                        showConfirmDialog(
                            "您的信息尚未发送。\n是否放弃已输入内容？",
                            (byte) 0);
                        return true;
                    }
                }
                else if (component instanceof ComboBox) {
                    ComboBox comboBox = (ComboBox) component;
                    if (comboBox.isChanged()) {
                        showConfirmDialog(
                            "您的信息尚未发送。\n是否放弃已输入内容？",
                            (byte) 0);
                        return true;
                    }
                }
            }
        }

        // Unhandled actions fall through to false, and so does back on a form with no changes.
        return false;
    }

    // Show confirmation dialog before leaving current page.
    private void showConfirmDialog(String title, byte mode) {
        // Dialogs are pushed onto commandQueue, which is created on first use by whichever dialog
        // helper runs first. The footer's scrolling is stopped while the dialog is up.
        TextPage dialog = (TextPage) WidgetFactory.createWidget(Commands.textPageType);
        dialog.setLayoutMode(2);
        dialog.setFooterText(UiStrings.commonButtons[11]);
        dialog.setFooterHint(UiStrings.commonButtons[12]);
        dialog.setMessage(title);
        dialog.setNavigator(new ReturnHomeCommand(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, dialog, this);
        footerBar.stopScroll();
    }

    // Builds the form from the category template when the screen is set up
    public void setActive(boolean isActive) {
        // The flag is stored as given, but the form is rebuilt only when the call passes false. A
        // call with true only notifies the photo panel below.
        this.dirty = isActive;
        if (!isActive) {
            // A new table is needed before loadTemplate runs, because buildComponent registers
            // each named widget into it.
            fieldsById = new Hashtable();
            districtId = (String)attributes.get("district_id");
            Object streetObj = attributes.get("street_id");
            if (streetObj != null) {
                streetId = (String)streetObj;
            }
            if (streetId == null || streetId.length() <= 0) {
                streetId = "-1";
            }

            majorCategory = AppGlobals.sessionToken;
            minorCategory = AppGlobals.extraParam;

            // The first element of template_id must be the template XML string. The same vector is
            // then passed to onDataReceived, so any GJPostFilterVersion elements in it fill the
            // drop-downs that loadTemplate has just created.
            Vector templates = (Vector)attributes.get("template_id");
            Object template = templates.elementAt(0);
            if (template instanceof String) {
                loadTemplate((String)template);
                onDataReceived(templates, null);
            }
            // No template for this category.
            else {
                TextPage dialog = (TextPage) WidgetFactory.createWidget(Commands.
                    textPageType);
                dialog.setLayoutMode(2);
                dialog.setMessage("当前没有此分类，无法发帖");
                dialog.setFooterText(UiStrings.commonButtons[5]);
                dialog.setNavigator(new OpenMenuCommandListener(this));
                if (commandQueue == null) {
                    commandQueue = new WindowManager();
                }
                commandQueue.pushWindow((byte) 0, dialog, this);
                dispatcher.repaint();
            }
        }


        // Runs on every call, so the photo panel is notified through onFileSaved both when the
        // screen is rebuilt and when it is activated.
        Object uploadPanel = fieldsById.get("upload_panel");
        if (uploadPanel != null) {
            PhotoUploadScreen panel = (PhotoUploadScreen) uploadPanel;
            panel.onFileSaved();
        }
    }

    private void loadTemplate(String xml) {
        // Any exception ends the build silently, including a NumberFormatException from a numeric
        // or colour attribute. The widgets already added stay on the panel, and the submit row and
        // the layout call are skipped.
        try {
            // Must be set before parsing, because buildComponent sizes every label from it.
            minLabelWidth = font.stringWidth("这是测试") + 6;
            // Parse data using XML.
            XmlNode root = XmlParser.parse(xml);
            // Each top-level XML child becomes a widget on mainPanel. Nested children are handled
            // by buildComponent's own recursion.
            for (int i = 0; i < root.getChildCount(); i++) {
                buildComponent(root.getChild(i), mainPanel);
            }
            // Add a submit button at the very bottom.
            ScrollBar buttonPanel = (ScrollBar) WidgetFactory.createWidget(Commands.
                scrollBarType);
            buttonPanel.setBounds2(0, 0, getWidth2(), 0);
            buttonPanel.setAlignX((byte) 2);
            buttonPanel.setFocusFontColor(10);

            submitButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);

            submitButton.setFocusable(true);
            submitButton.setWidth(this.getWidth2());
            submitButton.setText("立即发布");
            // Each side is inset by a quarter of the screen width. On a 240-pixel screen that is
            // 60 pixels per side, leaving 120 pixels between the insets.
            submitButton.setLeftInset(getWidth2() >> 2).
                setRightInset(getWidth2() >> 2);
            // With this screen as handler, a click reaches visit, which identifies the button by
            // comparing against submitButton.
            submitButton.setHandler(this);
            buttonPanel.addChild(submitButton);

            mainPanel.addChild(buttonPanel);

            // imageFiles is set only when the platform allowed the photo panel. Otherwise it stays
            // null, and submitPost then sends an image count of 0.
            Object uploadObject = fieldsById.get("upload_panel");
            if (uploadObject != null) {
                imageFiles = ( (PhotoUploadScreen) uploadObject).getActions();
            }

            // Scroll back to the top.
            mainPanel.scrollTo(0);
            layout();
        }
        catch (Exception ex) {

        }
    }

    // Data callback: category filters or the saved draft
    public void onDataReceived(Object data, DataModel table) {
        // Returning right after the dialog skips the focus step and the draft request below.
        // Without this, a draft answer would trigger another draft request.
        if (data instanceof GJPostData) {
            postData = (GJPostData) data;
            // Ask whether to continue editing the saved draft
            TextPage dialog = (TextPage) WidgetFactory.createWidget(Commands.
                textPageType);
            dialog.setLayoutMode(2);
            dialog.setFooterText("是");
            dialog.setFooterHint("否");
            dialog.setMessage("您有未填写完整的待发布信息，是否继续编辑？");
            dialog.setNavigator(new RefreshCommandListener(this));
            if (commandQueue == null) {
                commandQueue = new WindowManager();
            }
            commandQueue.pushWindow((byte) 0, dialog, this);
            return;
        }
        // Add drop down components, e.g for AREA
        else if (data != null) {
            // Any other non-null value is treated as a vector. Only its GJPostFilterVersion
            // elements are used; other element types, such as the template string, are skipped.
            Vector vPostVersions = (Vector) data;
            for (int i = 0; i < vPostVersions.size(); i++) {
                Object objPostVersion = vPostVersions.elementAt(i);
                if (objPostVersion instanceof GJPostFilterVersion) {
                    GJPostFilterVersion filterVersion = (GJPostFilterVersion)
                        objPostVersion;
                    Vector fields = filterVersion.getFields();
                    if (fields == null) {
                        continue;
                    }
                    for (int j = 0; j < fields.size(); j++) {
                        GJPostFilterFields field = (GJPostFilterFields) fields.
                            elementAt(j);
                        // A filter field is applied only when the template built a widget under
                        // the same name, and that widget is cast to ComboBox. Each refer adds its
                        // display value together with its key.
                        Object submit = fieldsById.get(field.getName());
                        if (submit != null) {
                            Vector data2 = field.getRefers();
                            ComboBox comboBox = (ComboBox) submit;
                            for (int k = 0; k < data2.size(); k++) {
                                GJPostFilterFieldsRefer refer = (
                                    GJPostFilterFieldsRefer) data2.elementAt(k);
                                comboBox.addItem(refer.getValue(), refer.getKey());
                            }
                            // Reselecting the current index after the items are appended reapplies
                            // the selection against the new list.
                            comboBox.selectIndex(comboBox.getSelectedIndex());
                        }
                    }
                }
            }
        }
        // Focus the first focusable item
        Vector items = focusManager.getComponents();
        for (int i = 0; i < items.size(); i++) {
            FocusableItem focusable = (FocusableItem) items.elementAt(i);
            if (focusable.isFocusable()) {
                focusManager.focusComponent(focusable);
                break;
            }
        }

        // The draft key string is built the same way in finishPost and saveFieldValues. All three
        // must match, or the draft is saved, loaded and removed under different keys.
        String params = "major=" + majorCategory + "minor" + minorCategory;
        ResponseDataParser postDataRequest = AppGlobals.createRequest("PostData", null, null, params);
        // Request the locally saved post data
        requestDataQuietly(postDataRequest, false, false, false, true, false, true);
    }

    // ComponentVisitor entry point feed user click
    public void visit(FocusableItem component) {
        // Click ok button to check all value and submit the post.
        if (component.equals(submitButton)) {
            // Flag to indicate if all items are valid.
            boolean valid = true;
            // Unlike the soft key path, a click does not run accept on the focused field first.
            // The checks stop at the first incomplete field found in fieldsById order.
            Enumeration components = fieldsById.elements();
            Object item;
            while (components.hasMoreElements()) {
                item = components.nextElement();
                if (item instanceof InputBox) {
                    InputBox inputBox = (InputBox) item;
                    if (inputBox.isMultiline() &&
                        inputBox.getText().length() <= 0) {
                        valid = false;
                        break;
                    }
                    else {
                        if (!inputBox.isMultiline() &&
                            inputBox.getText().length() > inputBox.getMaxLength()) {
                            onMessage(inputBox.getSuffix());
                            return;
                        }
                    }
                }
                else if (item instanceof ComboBox) {
                    ComboBox comboBox = (ComboBox) item;
                    if (comboBox.isEnabled() &&
                        comboBox.getSelectedKey().length() <= 0) {
                        valid = false;
                        break;
                    }
                }
            }
            if (!valid) {
                onMessage("信息不完整！*为必填项");
            }
            else {
                submitPost();
            }
        }
        // The progress dialog's action cancels the running upload
        else if (component.equals(progressDialog)) {
            // Stats.batchSize is set to 33 on every cancel, whether or not a request is running.
            Stats.batchSize = 33;
            if (this.activeConnection != null) {
                // Both the request that follows currentRequest and the captured active connection
                // are moved to state 3.
                if (currentRequest.getNext() != null) {
                    currentRequest.getNext().setState(
                        (byte) 3);
                }
                activeConnection.setState((byte) 3);
            }

            // Recording the URL makes onResponseReceived drop any reply that still arrives for the
            // cancelled step.
            if (currentUploadUrl.length() > 0) {
                pendingUrls.addElement(this.currentUploadUrl);
            }
            progressDialog.stop();
        }
    }

    /**
     * An HTTP error only closes the progress panel. uploadState keeps its step value, so canGoBack
     * still sees an upload in progress.
     */
    public void onHttpError(Object connection, String errorMsg) {
        if (progressDialog != null && progressDialog.isActive()) {
            progressDialog.stop();
        }
    }

    // Resumes a running upload; false if an image file cannot be reopened
    public boolean canGoBack() {
        // Only states 0 and 1 mean an upload was started. Before the first submission uploadState
        // is -1, and the method just returns true.
        if (uploadState == 1 || uploadState == 0) {
            footerBar.stopScroll();
            // The bar restarts at 0 against the same total.
            updateProgress(0);
            dispatcher.repaint();

            // Reopen the image files for the next upload attempt
            if (uploadState == 1) {
                // Each FileBrowser image is closed and, if it is then not ready, reopened in mode
                // 1; byte arrays need no reopening. The first file that fails to open records the
                // URL as abandoned, and the method returns false without restarting the progress
                // panel.
                Enumeration components = imageFiles.keys();
                while (components.hasMoreElements()) {
                    Object key = components.nextElement();
                    Object item = imageFiles.get(key);
                    if (item instanceof FileBrowser) {
                        FileBrowser file = (FileBrowser) item;
                        file.close();
                        if (!file.isReady()) {
                            if (!file.open(file.getPath(), 1)) {
                                if (currentUploadUrl.length() > 0) {
                                    pendingUrls.addElement(this.currentUploadUrl);
                                }
                                return false;
                            }
                        }
                    }
                }
            }

            if (!progressDialog.isActive()) {
                progressDialog.start();
            }
        }
        return true;
    }

    /**
     * Pausing abandons the running step: its URL is recorded so that a late reply is ignored.
     */
    public void onPause() {
        if (currentUploadUrl.length() > 0) {
            pendingUrls.addElement(this.currentUploadUrl);
        }
        // Stop the progress dialog
        progressDialog.stop();
    }

    // Upload progress callback
    public void onProgress(int current, int maximum, byte connectionId) {
        // Only connection id 1 moves the bar; progress reports for any other id are ignored.
        if (connectionId == 1) {
            updateProgress(current);
        }
    }

    // Server response for the post data or the images
    public void onResponseReceived(Object connection, String id, Task task) {
        // Ignore responses of cancelled requests
        if (pendingUrls.contains(id)) {
            return;
        }
        // The reply body arrives as bytes, is decoded with the platform default charset, and is
        // split into a table of query parameters.
        byte[] data = (byte[])connection;
        // Parse response to get urls.
        String str = new String(data);
        Hashtable result = NetworkManager.parseQuery(str);

        // Move to next step
        switch (uploadState) {
            // Step 0 reply. An absent PostId keeps the earlier value, which is initially 0. With
            // at least one image key the image step starts; with a null or empty image table the
            // post is finished at once.
            case 0:
                Object postIdObj = result.get("PostId");
                if (postIdObj != null) {
                    this.postId = (String)postIdObj;
                }
                if (imageFiles != null) {
                    Enumeration imageNames = imageFiles.keys();
                    // There are pictures, post picture.
                    if (imageNames.hasMoreElements()) {
                        uploadImages(imageNames);
                    }
                    else {
                        finishPost();
                        break;
                    }
                }
                // Nothing to upload, we are done
                else {
                    finishPost();
                    break;
                }
                break;
            // Step 1 reply: the images are uploaded, so the post is done. Any other state does
            // nothing.
            case 1:
                finishPost();
                break;
        }
    }

    /**
     * Besides the base handling, a DataModel result stops the footer's scrolling.
     */
    public void onDataObject(Object data) {
        super.onDataObject(data);
        if (data instanceof DataModel) {
            footerBar.stopScroll();
        }
    }

    // Validates a field; returns true when a message was shown
    public boolean accept(FocusableItem source) {
        // Only InputBox sources are checked. Anything else, drop-downs included, passes.
        if (source instanceof InputBox) {
            InputBox inputBox = (InputBox) source;
            String value = inputBox.getText();
            int minLength = inputBox.getMinLength();

            // A non-empty box flagged multiline gets the length, pattern and comparison checks. An
            // empty one passes here, because emptiness is caught by the form-wide check. Every
            // other box gets only the maximum-length check in the else branch.
            if (inputBox.isMultiline() && value.length() > 0) {
                if (value.length() < minLength) {
                    onMessage(inputBox.getSuffix());
                    return true;
                }
                else if (value.length() > inputBox.getMaxLength()) {
                    onMessage(inputBox.getSuffix());
                    return true;
                }
                else {
                    // The regex is stored in the box's placeholder. When the editable flag (set
                    // from the template's match attribute) is true, a matching value is rejected;
                    // when it is false, a non-matching value is rejected.
                    String regex = inputBox.getPlaceholder();
                    if (regex.length() > 0) {
                        PatternMatcher patternMatcher = new PatternMatcher(
                            regex);
                        if (inputBox.isEditable()) {
                            if (patternMatcher.matches(value)) {
                                onMessage(inputBox.getSuffix());
                                return true;
                            }
                        }
                        else {
                            if (!patternMatcher.matches(value)) {
                                onMessage(inputBox.getSuffix());
                                return true;
                            }
                        }
                    }
                    // comparison lists field names in ascending order. pos is the index of this
                    // box's own name: 0 if the name is absent, the last index if it repeats. Each
                    // non-empty field before pos must not exceed this value, and each field after
                    // pos must not be below it. Example: with min|||max, editing max to 3000 while
                    // min holds 5000 gives pos 1, and 5000 > 3000 shows the message. Both sides
                    // are parsed as decimal ints, so non-numeric text throws
                    // NumberFormatException.
                    String[] compareItems = inputBox.getItems();
                    String name = source.getName();
                    if (compareItems != null && name != null) {
                        int pos = 0;
                        for (int i = 0; i < compareItems.length; i++) {
                            if (compareItems[i].equals(name)) {
                                pos = i;
                            }
                        }
                        for (int i = 0; i < compareItems.length; i++) {
                            Object inputObj = fieldsById.get(compareItems[i]);
                            if (inputObj != null) {
                                InputBox box = (InputBox) inputObj;
                                String boxValue = box.getText();
                                if (boxValue.length() > 0) {
                                    if (i < pos) {
                                        if (Integer.parseInt(boxValue) >
                                            Integer.parseInt(value)) {
                                            onMessage(inputBox.getSuffix());
                                            return true;
                                        }
                                    }
                                    else if (i > pos) {
                                        if (Integer.parseInt(boxValue) <
                                            Integer.parseInt(value)) {
                                            onMessage(inputBox.getSuffix());
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Single-line boxes get only the maximum-length check, and empty ones always pass
                // it.
                if (!inputBox.isMultiline() &&
                    value.length() > inputBox.getMaxLength()) {
                    onMessage(inputBox.getSuffix());
                    return true;
                }
            }
        }

        return false;
    }

    // Show the warning/error/hint message to user
    public void onMessage(String message) {
        // Every message opens a dialog through the shared commandQueue, with a single common
        // button and a PostCommandListener navigator.
        TextPage dialog = (TextPage) WidgetFactory.createWidget(Commands.textPageType);
        dialog.setMessage(message);
        dialog.setFooterText(UiStrings.commonButtons[5]);
        dialog.setNavigator(new PostCommandListener(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, dialog, this);
    }

    /**
     * Builds one widget from an XML node, adds it to the given parent and returns it. The result
     * is null when the node yields nothing. The node's id attribute picks the widget type, and its
     * field attribute names the widget.
     */
    private Component buildComponent(XmlNode node, ScrollBar handler) {
        String type = node.getAttribute("id");
        String fieldName = node.getAttribute("field");
        Component result = null;

        // Photo upload panel, only when the platform supports uploads.
        if (fieldName != null && fieldName.equals("upload_panel")) {
            // The photo panel needs a non-empty file connection version, or video capture reported
            // as true. Otherwise nothing is built, nothing is registered, and imageFiles stays
            // null.
            if ( (AppPlatform.fileConnectionVersion != null && AppPlatform.fileConnectionVersion.length() > 0) ||
                (AppPlatform.videoCaptureSupport != null && AppPlatform.videoCaptureSupport.equals("true"))) {
                PhotoUploadScreen upload =
                    new PhotoUploadScreen(minLabelWidth, handler, dispatcher,
                                          this);
                upload.setName(fieldName);
                upload.setListener(this);
                handler.addChild(upload);
                result = upload;
            }
        }
        else {
            // An id with no match in Commands.widgetIds yields null. In that case nothing is added
            // and the node's children are skipped.
            for (int i = 0; i < Commands.widgetIds.length; i++) {
                if (Commands.widgetIds[i].equals(type)) {
                    int screenType = Commands.widgetTypes[i];
                    String layout_width = node.getAttribute("layout_width");
                    String layout_height = node.getAttribute("layout_height");
                    result = WidgetFactory.createWidget(screenType);
                    result.setName(fieldName);
                    // Tag 0 marks a fill_parent width; tag 1 marks any other or missing width.
                    // Only tag 0 changes the width below.
                    if ("fill_parent".equals(layout_width)) {
                        result.setTag(0);
                    }
                    else {
                        result.setTag(1);
                    }

                    if ("fill_parent".equals(layout_height)) {

                    }
                    else {

                    }
                    // Fill the inner width of the parent.
                    if (result.getTag() == 0) {
                        // Inner width of the parent. For example, a 240-pixel panel with 4-pixel
                        // padding on each side gives 232.
                        result.setWidth(handler.getWidth2() -
                                        handler.getPaddingLeft() -
                                        handler.getPaddingRight());
                    }

                    if (result instanceof InputBox) {

                        InputBox inputBox = ( (InputBox) result);
                        XmlNode item = node;
                        InputBox inputBox_ = inputBox;
                        PublishPostScreen screen_ = this;
                        {
                            // The label is made wide enough for the title plus 6 pixels. With
                            // special set, it is minLabelWidth plus that amount. It is never below
                            // minLabelWidth. Example: with minLabelWidth 54, a 30-pixel title
                            // gives 36, so 54 is used; with special set it gives 90.
                            String prefixName = item.getAttribute("title");
                            if (prefixName != null) {
                                inputBox_.setPrefix(prefixName);
                                int labelWidth = screen_.font.
                                    stringWidth(prefixName) + 6;
                                String special = item.getAttribute("special");
                                if (special != null &&
                                    special.equals("true")) {
                                    labelWidth = screen_.minLabelWidth +
                                        screen_.font.stringWidth(prefixName) +
                                        6;
                                }
                                // Never narrower than the minimum label width
                                if (labelWidth > screen_.minLabelWidth) {
                                    inputBox_.setRightWidth(labelWidth);
                                }
                                else {
                                    inputBox_.setRightWidth(screen_.minLabelWidth);
                                }
                            }
                        }
                        {
                            // min and max are parsed as decimal ints and throw on any other text,
                            // which ends loadTemplate's build.
                            String min = item.getAttribute("min");
                            if (min != null) {
                                inputBox_.setMinLength(Integer.parseInt(min));
                            }
                        }
                        {
                            String max = item.getAttribute("max");
                            if (max != null) {
                                inputBox_.setMaxLength(Integer.parseInt(max));
                            }
                        }
                        {
                            String field = item.getAttribute("field");
                            // Only the person and phone fields are renamed and prefilled from the
                            // stored contact values. Other names keep the name set earlier.
                            if (field != null) {
                                if (field.equals("person")) {
                                    inputBox_.setName(field);
                                    inputBox_.setText(personKey);
                                }
                                else if (field.equals("phone")) {
                                    inputBox_.setName(field);
                                    inputBox_.setText(phoneKey);
                                }
                            }
                        }
                        {
                            // type maps to the MIDP TextField constraint of the same name; unknown
                            // values leave the box's current constraint. The same mapping is
                            // applied again further down.
                            String method = item.getAttribute("type");
                            if (method != null) {
                                if (method.equals("any")) {
                                    inputBox_.setConstraints(TextField.ANY);
                                }
                                else if (method.equals("emailaddr")) {
                                    inputBox_.setConstraints(TextField.EMAILADDR);
                                }
                                else if (method.equals("numeric")) {
                                    inputBox_.setConstraints(TextField.NUMERIC);
                                }
                                else if (method.equals("phonenumber")) {
                                    inputBox_.setConstraints(TextField.PHONENUMBER);
                                }
                                else if (method.equals("url")) {
                                    inputBox_.setConstraints(TextField.URL);
                                }
                                else if (method.equals("decimal")) {
                                    inputBox_.setConstraints(TextField.DECIMAL);
                                }
                                else if (method.equals("password")) {
                                    inputBox_.setConstraints(TextField.PASSWORD);
                                }
                            }
                        }
                        {
                            // Only the listed MIDP input mode names are passed on. Any other value
                            // is ignored.
                            String values = item.getAttribute("method");
                            if (values != null) {
                                if (values.equals("IS_FULLWIDTH_DIGITS")) {
                                    inputBox_.setInitialInputMode(
                                        "IS_FULLWIDTH_DIGITS");
                                }
                                else if (values.equals("IS_FULLWIDTH_LATIN")) {
                                    inputBox_.setInitialInputMode("IS_FULLWIDTH_LATIN");
                                }
                                else if (values.equals("IS_HALFWIDTH_KATAKANA")) {
                                    inputBox_.setInitialInputMode(
                                        "IS_HALFWIDTH_KATAKANA");
                                }
                                else if (values.equals("IS_HANJA")) {
                                    inputBox_.setInitialInputMode("IS_HANJA");
                                }
                                else if (values.equals("IS_KANJI")) {
                                    inputBox_.setInitialInputMode("IS_KANJI");
                                }
                                else if (values.equals("IS_LATIN")) {
                                    inputBox_.setInitialInputMode("IS_LATIN");
                                }
                                else if (values.equals("IS_LATIN_DIGITS")) {
                                    inputBox_.setInitialInputMode("IS_LATIN_DIGITS");
                                }
                                else if (values.equals("IS_SIMPLIFIED_HANZI")) {
                                    inputBox_.setInitialInputMode(
                                        "IS_SIMPLIFIED_HANZI");
                                }
                                else if (values.equals("IS_TRADITIONAL_HANZI")) {
                                    inputBox_.setInitialInputMode(
                                        "IS_TRADITIONAL_HANZI");
                                }
                            }
                        }
                        {
                            // last_string and the colour list below are split on |||, trimmed, and
                            // stored as the box's options and option colours.
                            String lastString = item.getAttribute("last_string");
                            if (lastString != null) {
                                inputBox_.setOptions(TextUtil.trimAll(
                                    TextUtil.split(lastString, "|||")));
                            }
                        }
                        {
                            String lastStringColor = item.getAttribute(
                                "last_string_color");
                            int valueNumber;
                            if (lastStringColor != null) {
                                String[] listOfColor = TextUtil.trimAll(
                                    TextUtil.split(lastStringColor, "|||"));
                                valueNumber = listOfColor.length;
                                int[] colors = new int[valueNumber];
                                for (int j = 0; j < valueNumber; j++) {
                                    // Colours may be written as 0x-prefixed hex, #-prefixed hex,
                                    // or plain decimal. For example, 0xFF0000 and #FF0000 both
                                    // give 16711680, and 255 gives 255.
                                    if (listOfColor[j].startsWith("0x")) {
                                        colors[j] =
                                            Integer.parseInt(listOfColor[j].substring(
                                            2), 16);
                                    }
                                    else if (listOfColor[j].startsWith("#")) {
                                        colors[j] = Integer.parseInt(listOfColor[j].
                                            substring(1), 16);
                                    }
                                    else {
                                        colors[j] = Integer.parseInt(listOfColor[j], 10);
                                    }
                                }
                                inputBox_.setOptionColors(colors);
                            }
                        }
                        {
                            // showlast set to false hides the box, and true shows it. Any other
                            // value leaves it unchanged.
                            String lastField = item.getAttribute("showlast");
                            if (lastField != null) {
                                if (lastField.equals("false")) {
                                    inputBox_.setHidden(true);
                                }
                                else if (lastField.equals("true")) {
                                    inputBox_.setHidden(false);
                                }
                            }
                        }
                        {
                            String maxLines = item.getAttribute("lines");
                            if (maxLines != null) {
                                inputBox_.setMaxLines(Integer.parseInt(maxLines));
                            }
                        }
                        {
                            String method = item.getAttribute("type");
                            if (method != null) {
                                if (method.equals("any")) {
                                    inputBox_.setConstraints(TextField.ANY);
                                }
                                else if (method.equals("emailaddr")) {
                                    inputBox_.setConstraints(TextField.EMAILADDR);
                                }
                                else if (method.equals("numeric")) {
                                    inputBox_.setConstraints(TextField.NUMERIC);
                                }
                                else if (method.equals("phonenumber")) {
                                    inputBox_.setConstraints(TextField.PHONENUMBER);
                                }
                                else if (method.equals("url")) {
                                    inputBox_.setConstraints(TextField.URL);
                                }
                                else if (method.equals("decimal")) {
                                    inputBox_.setConstraints(TextField.DECIMAL);
                                }
                                else if (method.equals("password")) {
                                    inputBox_.setConstraints(TextField.PASSWORD);
                                }
                            }
                        }
                        {
                            // ismust sets the box's multiline flag, which the validation code
                            // treats as required.
                            String multiline = item.getAttribute("ismust");
                            if (multiline != null) {
                                if (multiline.equals("true")) {
                                    inputBox_.setMultiline(true);
                                }
                                else if (multiline.equals("false")) {
                                    inputBox_.setMultiline(false);
                                }
                            }
                        }
                        {
                            String suffixString = item.getAttribute("message");
                            if (suffixString != null) {
                                inputBox_.setSuffix(suffixString);
                            }
                        }
                        {
                            // match is read only when a regex is given. It sets the editable flag
                            // that accept uses to choose between rejecting on a match and
                            // rejecting on a mismatch.
                            String regex = item.getAttribute("regex");
                            if (regex != null) {
                                inputBox_.setPlaceholder(regex);
                                String match = item.getAttribute("match");
                                {
                                    if (match != null) {
                                        if (match.equals("true")) {
                                            inputBox_.setEditable(true);
                                        }
                                        else if (match.equals("false")) {
                                            inputBox_.setEditable(false);
                                        }
                                    }
                                }
                            }
                        }
                        {
                            // comparison names the fields that accept compares numerically against
                            // this one.
                            String compareString = item.getAttribute("comparison");
                            if (compareString != null) {
                                inputBox_.setItems(TextUtil.trimAll(
                                    TextUtil.split(compareString, "|||")));
                            }
                        }
                        {
                            String gravity = item.getAttribute("gravity");
                            if (gravity != null) {
                                if (gravity.equals("right")) {
                                    inputBox_.setAlignment(3);
                                }
                            }
                        }
                        {
                            String notifyMessage = item.getAttribute("notify");
                            if (notifyMessage != null) {
                                inputBox_.setHint(notifyMessage);
                            }
                        }

                        // Runs after every attribute has been applied, so the text present when
                        // saveText is called includes any person or phone prefill.
                        inputBox.setListener(this);
                        inputBox.saveText();
                    }
                    else if (result instanceof TextLabel) {
                        TextLabel textLabel = (TextLabel) result;
                        String text = node.getAttribute("title");
                        if (text != null) {
                            textLabel.setText(text);
                        }
                    }
                    else if (result instanceof Sparkline) {
                        // colors uses the same three number formats as the option colours and
                        // becomes the sparkline's values.
                        Sparkline sparkline = (Sparkline) result;
                        String text = node.getAttribute("colors");
                        int valueNumber;
                        int[] values;
                        if (text != null) {
                            String[] listOfColor = TextUtil.trimAll(TextUtil.split(text,
                                "|||"));
                            valueNumber = listOfColor.length;
                            values = new int[valueNumber];
                            for (int j = 0; j < valueNumber; j++) {
                                if (listOfColor[j].startsWith("0x")) {
                                    values[j] = Integer.parseInt(listOfColor[j].
                                        substring(2), 16);
                                }
                                else if (listOfColor[j].startsWith("#")) {
                                    values[j] = Integer.parseInt(listOfColor[j].substring(
                                        1), 16);
                                }
                                else {
                                    values[j] = Integer.parseInt(listOfColor[j], 10);
                                }
                            }
                            sparkline.setValues(values);
                        }
                    }
                    else if (result instanceof ComboBox) {
                        this.applyChoiceAttributes( (ComboBox) result, node);
                    }
                    // The widget joins its parent before its own children are built.
                    handler.addChild(result);
                    break;
                }
            }

            // Container nodes recurse with the new panel as parent, so fill_parent children inside
            // get that panel's inner width.
            if (result != null && result instanceof ScrollBar) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    this.buildComponent(node.getChild(i), ( (ScrollBar) result));
                }
            }
        }

        // Registering after the recursion means nested named fields are stored before their
        // container. The photo panel is registered under upload_panel the same way.
        if (fieldName != null && result != null) {
            fieldsById.put(fieldName, result);
        }
        return result;
    }

    /**
     * Configures a drop-down from its XML node. Unlike input boxes, the title width gets no
     * 6-pixel margin, only the minLabelWidth floor. ismust sets the enabled flag, and the form
     * check requires an enabled box to have a selected key. default_index is applied after the
     * items are set, so the index refers to them.
     */
    private void applyChoiceAttributes(ComboBox box, XmlNode node) {
        // title/last_string/last_string_color
        String value = node.getAttribute("title");
        if (value != null) {
            box.setTitle(value);
            int labelWidth = font.stringWidth(value);
            if (labelWidth > minLabelWidth) {
                box.setTitleWidth(labelWidth);
            }
            else {
                box.setTitleWidth(minLabelWidth);
            }
        }

        value = node.getAttribute("notify");
        if (value != null) {
            box.setHelpText(value);
        }

        value = node.getAttribute("last_string");
        if (value != null) {
            box.setItems(TextUtil.trimAll(TextUtil.split(value, "|||")));
        }

        value = node.getAttribute("last_string_color");
        if (value != null) {
            String[] listOfColor = TextUtil.trimAll(TextUtil.split(value,
                "|||"));
            int valueNumber = listOfColor.length;
            int[] values = new int[valueNumber];
            for (int i = 0; i < valueNumber; i++) {
                if (listOfColor[i].startsWith("0x")) {
                    values[i] = Integer.parseInt(listOfColor[i].substring(2), 16);
                }
                else if (listOfColor[i].startsWith("#")) {
                    values[i] = Integer.parseInt(listOfColor[i].substring(1), 16);
                }
                else {
                    values[i] = Integer.parseInt(listOfColor[i], 10);
                }
            }
            box.setItemColors(values);
        }

        value = node.getAttribute("ismust");
        if (value != null) {
            if (value.equals("true")) {
                box.setEnabled( (true));
            }
            else if (value.equals("false")) {
                box.setEnabled( (false));
            }
        }

        value = node.getAttribute("default_index");
        if (value != null) {
            box.selectIndex(Integer.parseInt(value));
        }

        // Host, dialog callback and item listener all point back to this screen, and applyStyle
        // runs once everything else is set.
        box.setHost(this);
        box.setCallback(new DialogPresenter(this));
        box.setItemListener(this);
        box.applyStyle();
    }

    /**
     * Shows whole kilobytes, rounded up. Sending 1500 of 5000 bytes gives (1500+1023)>>10 = 2 and
     * (5000+1023)>>10 = 5, so the hint reads 2/5k at 40 percent. The current value is capped at
     * the total. With a total of 0, the hint reads 0/0k and the percentage is not set, which
     * avoids a division by zero.
     */
    private void updateProgress(int sent) {
        int currentK = (sent + 1023) >> 10;
        int totalK = (uploadTotalBytes + 1023) >> 10;
        if (currentK > totalK) {
            currentK = totalK;
        }
        progressDialog.setHint(currentK + "/" + totalK + "k");
        if (totalK > 0) {
            progressDialog.setProgress(currentK * 100 / totalK);
        }
    }

    // Send the form fields as a new post (url-encoded body)
    private void submitPost() {
        // Sequence id of this request
        String seqId = AppGlobals.generateUuid();
        // The same seqId is logged with event 33 and sent as the SeqID header, which links the log
        // entry to the request.
        AppGlobals.stats.logEvent(33,
                                                  new Object[] {seqId});
        uploadState = 0;

        postSessionId = AppGlobals.generateUuid();

        // Step 1:
        StringBuffer postDataUrl =
            new StringBuffer(
                "http://mobile-api.example/users");
        // The path carries the login id, city id and major category; the query carries the session
        // id, the minor category and the urlencode format.
        postDataUrl.append("/").append(AppGlobals.loginId).append("/posts/").
            append(AppGlobals.cityId).
            append(
            "/" + majorCategory +
                "?post_session_id=" + postSessionId +
                "&major_category_script_index=" +
                minorCategory + "&format=urlencode");

        Hashtable head = new Hashtable();
        head.put("Content-Type", "application/x-www-form-urlencoded");

        // Build request body
        Hashtable params = new Hashtable();
        // District and street ids are URL-encoded like input text. Drop-down keys and find_job_url
        // go into the body as they are.
        params.put("district_id", TextUtil.encode(districtId));
        params.put("street_id", TextUtil.encode(streetId));

        // Special case for JOB category
        Object findJobObj = attributes.get("find_job_url");
        if (findJobObj != null) {
            params.put("findjob_fulltime_url", findJobObj);
        }

        Enumeration postFields = fieldsById.elements();

        // Put user input
        while (postFields.hasMoreElements()) {
            Object item = postFields.nextElement();
            if (item instanceof InputBox) {
                InputBox inputBox = (InputBox) item;
                String fieldName = inputBox.getName();
                String value = inputBox.getText();
                if (value.length() > 0) {
                    if (fieldName != null) {
                        if (fieldName.equals("person")) {
                            // A changed person or phone value is written to the store: the record
                            // is updated when the key already exists, and a new one is saved
                            // otherwise. A store error is ignored, and the post still goes out.
                            if (!personKey.equals(value)) {
                                personKey = value;
                                try {
                                    if (TextUtil.contains("person_key",
                                        AppPlatform.store.getKeys())) {
                                        AppPlatform.store.update(personKey, "person_key",
                                            "person_key");
                                    }
                                    else {
                                        AppPlatform.store.save(personKey, "person_key");
                                    }
                                }
                                catch (IOException ex1) {}
                            }
                        }
                        else if (fieldName.equals("phone")) {
                            if (!phoneKey.equals(value)) {
                                phoneKey = value;
                                try {
                                    if (TextUtil.contains("phone_key", AppPlatform.store.getKeys())) {
                                        AppPlatform.store.update(phoneKey, "phone_key",
                                            "phone_key");
                                    }
                                    else {
                                        AppPlatform.store.save(phoneKey, "phone_key");
                                    }
                                }
                                catch (IOException ex1) {}
                            }

                        }
                    }
                    // Empty boxes, and drop-downs without a selected key, are left out of the body
                    // entirely.
                    params.put(inputBox.getName(), TextUtil.encode(value));
                }
            }
            else if (item instanceof ComboBox) {
                ComboBox comboBox = (ComboBox) item;
                String value = comboBox.getSelectedKey();
                if (value.length() > 0) {
                    params.put(comboBox.getName(), value);
                }
            }
        }

        // Generate the images count
        if (imageFiles != null) {
            // image_count is the number of entries in the image table, which is known before the
            // image step runs.
            params.put("image_count", (imageFiles.size() + ""));
        }
        else {
            params.put("image_count", "0");
        }

        // The header switches to a title used during upload; finishPost sets it back.
        headerImage.setText(UiStrings.menuTitles[19]);

        String postDataContent = NetworkManager.buildQuery(params);

        // Total bytes for the progress display
        uploadTotalBytes = postDataContent.length();

        progressDialog.setValueText("上传信息...");
        // The bar starts at zero of the body size. For example, a 2048-character body shows 0/2k.
        updateProgress(0);

        if (!progressDialog.isActive()) {
            progressDialog.start();
        }
        // Recorded before sending, so a cancel that comes during the request can mark this URL as
        // abandoned.
        currentUploadUrl = postDataUrl.toString();

        head.put("SeqID", seqId);
        requestUrlWithFiles(postDataUrl.toString(), postDataContent, null, head, true);
        // currentRequest is read right after requestUrlWithFiles. visit uses this copy when the
        // user cancels.
        activeConnection = this.currentRequest;

    }

    /**
     * Second step, started from onResponseReceived with a non-empty enumeration of image keys. It
     * writes one part header per image, collects each image's content in bodyContentVector in the
     * same order, and sends both to a URL that now includes postId.
     */
    private void uploadImages(Enumeration imageNames) {
        uploadState = 1;

        StringBuffer imageUrl =
            new StringBuffer(
                "http://mobile-api.example/users");
        imageUrl.append("/").append(AppGlobals.loginId).append("/posts/").append(AppGlobals.cityId).
            append("/" + majorCategory + "/" + postId).
            append("/images?post_session_id=" + postSessionId +
                   "&major_category_script_index=" +
                   minorCategory + "&format=urlencode");

        Hashtable head = new Hashtable();
        head.put("Content-Type",
                 "multipart/form-data; boundary=---------------------------7da2d313f1a82");

        StringBuffer body = new StringBuffer();
        int index = 0;
        // Multipart body with a "|||" part per image; the image data goes in bodyContentVector
        Vector bodyContentVector = new Vector();
        while (imageNames.hasMoreElements()) {
            Object compressedImageKey = imageNames.nextElement();
            Object imageBinary = imageFiles.get(compressedImageKey);
            // File images are named file0, file1 and so on, and keep their path and MIME type.
            // In-memory images all use the part name file.jpg and a filename built from the static
            // imageCounter.
            if (imageBinary instanceof FileBrowser) {
                FileBrowser src = ( (FileBrowser) imageBinary);
                body.append("-----------------------------7da2d313f1a82\n").
                    append("Content-Disposition:form-data; name=\"").
                    append("file" + (index++)).
                    append("\"; filename=\"").
                    append(src.getPath()).append("\"\n").
                    append("Content-Type: ").
                    append(src.getMimeType()).append("\n\n");
                body.append("|||" + "\n");
                // Reopen the file if it is not ready
                if (!src.isReady()) {
                    src.close();
                    // If a file cannot be reopened, the panel stops and no request is sent.
                    // uploadState stays 1, and currentUploadUrl still holds the previous step's
                    // URL.
                    if (!src.open(src.getPath(), 1)) {
                        progressDialog.stop();
                        return;
                    }
                }

                // We need to upload this
                bodyContentVector.addElement(src);
            }
            else if (imageBinary instanceof byte[]) {
                // Image held in memory
                body.append("-----------------------------7da2d313f1a82\n").
                    append("Content-Disposition:form-data; name=\"").
                    append("file.jpg").
                    append("\"; filename=\"").
                    append("C:\\" + (imageCounter++) + ".jpg").append("\"\n").
                    append("Content-Type: ").
                    append("image/pjpeg").append("\n\n");
                body.append("|||" + "\n");

                // We need to upload this
                bodyContentVector.addElement(imageFiles.get(compressedImageKey));
            }
        }

        // The closing boundary is added only when at least one part was written.
        if (bodyContentVector.size() > 0) {
            body.append("\n-----------------------------7da2d313f1a82--");
        }

        System.out.println(body.toString());

        // Count the number of bytes to be uploaded
        computeUploadSize(bodyContentVector);

        // From here on the bar measures image bytes only; the part headers in body are not
        // counted.
        progressDialog.setValueText("上传图片...");
        updateProgress(0);
        if (!progressDialog.isActive()) {
            progressDialog.start();
        }

        currentUploadUrl = imageUrl.toString();
        requestUrlWithFiles(imageUrl.toString(), body.toString(), bodyContentVector,head, true);
        activeConnection = this.currentRequest;
    }

    /**
     * Last step. Restores the normal title, stops the panel, and removes the saved draft through a
     * dispatched task keyed exactly as in onDataReceived and saveFieldValues. Then it shows screen
     * 24.
     */
    private void finishPost() {
        headerImage.setText(UiStrings.menuTitles[23]);
        progressDialog.stop();

        // Remove the saved draft.
        Task task = new Task((byte) 1,
                                                         (byte) 5);
        task.setParam("data_remove_rms", "");
        task.setParam("data_key",
                      AppGlobals.createRequest("PostData", null, null,
                                    "major=" + majorCategory + "minor" +
                                    minorCategory));
        dispatcher.dispatch(task);

        dispatcher.getNavigator().showScreen(24, true, true);
    }

    /**
     * Resets uploadTotalBytes to 0, then adds each byte array's length and each file's size; other
     * element types add nothing. Example: a 40000-byte array and a 60000-byte file give 100000
     * bytes, shown as 98k.
     */
    private int computeUploadSize(Vector postDataVector) {
        int imageCount = 0;
        uploadTotalBytes = 0;
        for (int i = 0; i < postDataVector.size(); i++) {
            Object data = postDataVector.elementAt(i);
            if (data instanceof byte[]) {
                // Data directly build in memory
                byte[] bytes = (byte[]) data;
                uploadTotalBytes += bytes.length;
                imageCount++;
            }
            else if (data instanceof FileBrowser) {
                // File on the file system
                FileBrowser src = (FileBrowser) data;
                uploadTotalBytes += src.getFileSize();
                imageCount++;
            }
        }
        return imageCount;
    }

    // Retry notice while uploading images
    protected void onRefresh() {
        // Only the image step shows the retry notice. Refreshes in other states show nothing.
        if (uploadState == 1) {
            showMessage("自动重试中");
        }
    }

    /**
     * Re-fits mainPanel between the header and the footer as createBody does, then stretches
     * direct children of the four listed types to the full screen width. Widgets inside nested
     * panels keep their width. The submit button sits inside its own row panel, so it is resized
     * separately. Finally the view scrolls back to the top.
     */
    public void onResize(int width, int height) {
        super.onResize(width, height);
        mainPanel.setBounds2(
            0,
            headerImage.getHeight2(),
            GameCanvas.getScreenWidth(),
            GameCanvas.getScreenHeight() -
            headerImage.getHeight2() -
            footerBar.getHeight2());
        if (mainPanel.children != null && mainPanel.children.size() > 0) {
            for (int i = 0; i < mainPanel.children.size(); i++) {
                Component component = ( (Component) mainPanel.children.elementAt(
                    i));
                if (component instanceof InputBox) {
                    ( (InputBox) component).setWidth(GameCanvas.getScreenWidth());
                }
                else if (component instanceof ComboBox) {
                    ( (ComboBox) component).setWidth(GameCanvas.getScreenWidth());
                }
                else if (component instanceof Sparkline) {
                    ( (Sparkline) component).setWidth(GameCanvas.getScreenWidth());
                }
                else if (component instanceof TextLabel) {
                    ( (TextLabel) component).setWidth(GameCanvas.getScreenWidth());
                }
            }
        }

        if (submitButton != null) {
            submitButton.setWidth(GameCanvas.getScreenWidth());
        }
        mainPanel.scrollTo(0);
    }

    public FocusableItem getSubmitItem() {
        return submitButton;
    }

    /**
     * No pair of items is ever reported as matching.
     */
    public boolean matches(FocusableItem left, FocusableItem right, Object tag) {
        return false;
    }

    /**
     * Static accessors give other classes in the package this screen's dispatcher. This accessor
     * and each of the dispatcher accessors below return the same field.
     */
    static Dispatcher getMessenger(PublishPostScreen ad) {
        return ad.dispatcher;
    }

    // Saves the form's values as a draft
    static void saveFieldValues(PublishPostScreen canvas) {
        // Empty boxes are stored as empty strings, so a restore clears them. Drop-downs without a
        // selection keep whatever value postData already held. postData is written in place, so
        // earlier draft entries survive.
        Enumeration components = canvas.fieldsById.elements();
        while (components.hasMoreElements()) {
            Object item = components.nextElement();
            if (item instanceof InputBox) {
                InputBox inputBox = (InputBox) item;
                String value = inputBox.getText();
                if (value.length() > 0) {
                    canvas.postData.put(inputBox.getName(), inputBox.getText());
                }
                else {
                    canvas.postData.put(inputBox.getName(), "");
                }
            }
            else if (item instanceof ComboBox) {
                ComboBox comboBox = (ComboBox) item;
                String value = comboBox.getSelectedKey();
                if (value.length() > 0) {
                    canvas.postData.put(comboBox.getName(), value);
                }
            }
        }

        // Only a non-empty draft is saved, under the same key that onDataReceived requests.
        if (canvas.postData.size() > 0) {
            ResponseDataParser paramsInCache = AppGlobals.createRequest("PostData", null,
                null,
                "major=" + canvas.majorCategory + "minor" +
                canvas.minorCategory);
            canvas.requestSaveObject(paramsInCache,
                                                canvas.postData, false, true);
        }
    }

    static Dispatcher getDispatcher(PublishPostScreen box) {
        return box.dispatcher;
    }

    static Dispatcher dispatcherOf(PublishPostScreen box) {
        return box.dispatcher;
    }

    static Dispatcher dispatcherFor(PublishPostScreen box) {
        return box.dispatcher;
    }

    // Fills the form from the saved draft
    static void restoreFieldValues(PublishPostScreen screen) {

        // Every input box is set, either to its draft value or to empty, and saveText is called on
        // it. Drop-downs are reselected by key only when the draft has one, and they are always
        // restyled.
        Enumeration components = screen.fieldsById.elements();
        while (components.hasMoreElements()) {
            Object item = components.nextElement();
            if (item instanceof InputBox) {
                InputBox inputBox = (InputBox) item;
                Object s = screen.postData.get(inputBox.getName());
                if (s != null) {
                    inputBox.setText( (String) s);
                }
                else {
                    inputBox.setText("");
                }
                inputBox.saveText();
            }
            else if (item instanceof ComboBox) {
                ComboBox comboBox = (ComboBox) item;
                String value = (String)screen.postData.get(comboBox.getName());
                if (value != null) {
                    comboBox.selectByKey(value);
                }
                comboBox.applyStyle();
            }
        }
    }

    static Dispatcher currentDispatcher(PublishPostScreen box) {
        return box.dispatcher;
    }

    static Dispatcher screenDispatcher(PublishPostScreen canvas) {
        return canvas.dispatcher;
    }

    static Dispatcher ownerDispatcher(PublishPostScreen box) {
        return box.dispatcher;
    }

    /**
     * Expose the category pair from which the draft key is built.
     */
    static String getMajorCategory(PublishPostScreen box) {
        return box.majorCategory;
    }

    static String getMinorCategory(PublishPostScreen box) {
        return box.minorCategory;
    }

    static Dispatcher activeDispatcher(PublishPostScreen canvas) {
        return canvas.dispatcher;
    }

}
