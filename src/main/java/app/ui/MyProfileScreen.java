/*
 * Shows the signed-in user's friend profile and links to the screens that edit it. On activation,
 * setActive either pushes a login prompt, uses a UserProfile handed in under the "my_detail"
 * attribute, or requests the profile from the server. The reply reaches onDataReceived, and
 * buildProfileView then adds an info panel, four ArrowItem buttons and a divider to rootPanel. An
 * avatar image is requested afterwards and arrives later as an Image. Button presses come back
 * through visit, which opens other screens with a Hashtable of data; those screens pass data back
 * under the same attribute keys, which setActive reads and removes.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.ui2.ArrowItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ImageTextBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Sparkline;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.ImageCache;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.UserProfile;
import app.core.Dispatcher;
import json.ParamException;
import json.RequestParams;

/**
 * My Profile screen.
 *
 * Displays the current user's profile summary (nickname, sex,
 * age, height, location), and offers sub-navigation to
 * edit avatar, photo album, detailed profile, and friend
 * preferences.
 */
public final class MyProfileScreen extends FriendBasePage
        implements ComponentVisitor {

    /**
     * Built in createBody and parent of every row; setActive empties it when needsReload is set.
     */
    private ScrollBar rootPanel;
    /**
     * A null value means the profile view has not been built yet, and setActive then takes the
     * first-load path.
     */
    private ImageTextBox infoPanel;
    /**
     * Holds the last image received in onDataReceived so that it can be passed to the avatar
     * screen.
     */
    private Image avatarImage;
    /**
     * The four buttons are set only in buildProfileView and matched by identity in visit.
     */
    private ArrowItem avatarButton;
    private ArrowItem photoButton;
    private ArrowItem profileButton;
    private ArrowItem friendButton;

    /** Flag indicating whether the profile has been loaded. */
    private boolean loaded = false;

    /** Value of the "flag" parameter of the user info request. */
    private String flagValue = "1";

    /** Cached user profile data. */
    private UserProfile userDetail;

    /** Photo IDs from the response. */
    private Vector photoIds;

    /** Photo URLs from the response. */
    private Vector photoUrls;

    /** Whether the screen needs a full rebuild. */
    public static boolean needsReload = false;

    /**
     * Filled lazily by loadUserInfo, so Class.forName runs at most once and the result is shared
     * by every instance.
     */
    private static Class modelClassCache;

    // ---- Constructor ----

    public MyProfileScreen(int id, Dispatcher dispatcher, TabbedPageContainer context) {
        // Sets the footer's right-hand label to a fixed string.
        super(id, dispatcher, context);
        footerBar.setRightText("\u8FD4\u56DE\u9996\u9875");
    }

    // ---- Body creation ----

    protected ScrollBar createBody() {
        // Starts with a loading placeholder and the first child selected; profile rows are added
        // later, after the data arrives.
        rootPanel = (ScrollBar) WidgetFactory.createWidget(Commands.rootScrollBarType);
        rootPanel.setType((byte) 1);
        rootPanel.setSpacing(3);
        showLoading(rootPanel);
        rootPanel.setSelectedIndex(0);
        return rootPanel;
    }

    // ---- Lifecycle ----

    public void setActive(boolean active) {
        // Clears the built view, attributes and loaded, so the code below takes the first-load
        // path. It then resets the static flag so the rebuild happens only once per request.
        if (needsReload) {
            rootPanel.removeAllChildren();
            showLoading(rootPanel);
            rootPanel.setSelectedIndex(0);
            infoPanel = null;
            this.attributes = null;
            loaded = false;
            needsReload = false;
        }

        // When logged out, a prompt page with FriendDetailCommand as its navigator is pushed onto
        // the window stack, and the method returns before any profile work. The window manager is
        // created on first use and shared with showNotice.
        if (!AppGlobals.isLoggedIn()) {
            footerBar.setLeftText(null);
            detachLoading();
            String hintMsg =
                    "\u5C1A\u672A\u767B\u5F55\uFF0C"
                    + "\u662F\u5426\u73B0\u5728\u5C31\u53BB\u767B\u5F55"
                    + "\u6216\u6CE8\u518C\uFF1F";
            MyProfileScreen screen = this;
            TextPage textPage =
                    (TextPage) WidgetFactory.createWidget(Commands.textPageType);
            textPage.applyTheme();
            textPage.setMessage(hintMsg);
            textPage.setLayoutMode(2);
            textPage.setFooterText(UiStrings.commonButtons[11]);
            textPage.setFooterHint(UiStrings.commonButtons[12]);
            textPage.setNavigator(new FriendDetailCommand(screen));
            if (screen.commandQueue == null) {
                screen.commandQueue = new WindowManager();
            }
            screen.commandQueue.pushWindow((byte) 0, textPage, screen);
            return;
        }

        // Without an info panel, the view must be rebuilt even if loaded was set, for example
        // after buildProfileView was skipped.
        if (infoPanel == null) {
            loaded = false;
        }

        if (!loaded) {
            loaded = true;
            if (this.attributes != null) {
                Object data = null;

                // A profile supplied by another screen is used directly instead of a server
                // request, and it is removed so the next activation does not reuse it.
                if ((data = this.attributes.get("my_detail")) != null
                        && data instanceof UserProfile) {
                    this.userDetail = (UserProfile) data;
                    this.attributes.remove("my_detail");

                    // Check if user account is frozen
                    if (this.userDetail.listingStatus == 2) {
                        showNotice(
                                "\u5BF9\u4E0D\u8D77\uFF0C"
                                + "\u4EA4\u53CB\u5E10\u53F7"
                                + "\u88AB\u51BB\u7ED3");
                        return;
                    }

                    // Follows the same build sequence as the UserProfile branch of onDataReceived,
                    // so changes here usually belong there too.
                    detachLoading();
                    buildProfileView(this.userDetail);

                    // A stock portrait is chosen by sex, with 1 taking the first image and every
                    // other value the second. It stays until the avatar image arrives in
                    // onDataReceived.
                    if (this.userDetail.sex == 1) {
                        infoPanel.setImage(
                                ImageCache.openImage(
                                        "/friend/maleportrait.png"));
                    } else {
                        infoPanel.setImage(
                                ImageCache.openImage(
                                        "/friend/femaleportrait.png"));
                    }

                    infoPanel.layout();
                    layout();
                    this.host.refresh(0);
                    // Focus starts on the avatar button, the first ArrowItem under the info panel.
                    this.focusManager.focusComponent(this.avatarButton);
                    this.footerBar.stopScroll();

                    // The avatar URL is fetched only when it is non-empty, and the reply comes
                    // back as an Image through onDataReceived.
                    if (this.userDetail.avatarPhotoUrl != null
                            && this.userDetail.avatarPhotoUrl.length() != 0) {
                        ResponseDataParser req =
                                AppGlobals.createRequest(
                                        this.userDetail.avatarPhotoUrl,
                                        null, null, null);
                        req.markLoaded(true);
                        requestForcedData(req, false, false,
                                true, false, false, true);
                    }
                } else {
                    loadUserInfo();
                }
            } else {
                loadUserInfo();
            }
            return;
        }

        // On a later activation the view already exists, so only its contents are refreshed from a
        // profile that a screen such as the editor may have handed back.
        Object data;
        if (this.attributes != null
                && (data = this.attributes.get("my_detail")) != null
                && data instanceof UserProfile) {
            this.userDetail = (UserProfile) data;
            this.attributes.remove("my_detail");

            if (this.userDetail.avatarPhotoUrl != null
                    && this.userDetail.avatarPhotoUrl.length() != 0) {
                ResponseDataParser req =
                        AppGlobals.createRequest(
                                this.userDetail.avatarPhotoUrl,
                                null, null, null);
                req.markLoaded(true);
                requestForcedData(req, false, false,
                        true, false, false, true);
            }
        }

        // userDetail is non-null here because the view is only built from a non-null profile. The
        // second line joins sexName, age and height, each followed by a fixed unit suffix; for age
        // 25 and height 170 it reads sexName, 25 plus suffix, 170 plus suffix.
        String nickname = this.userDetail.nickname;
        String sexInfo = this.userDetail.sexName + ", "
                + this.userDetail.age + "\u5C81" + ", "
                + this.userDetail.height + "\u5398\u7C73";
        String region = this.userDetail.cityName + ", "
                + this.userDetail.districtName;
        String[] infoLines = {nickname, sexInfo, region};
        this.infoPanel.setLines(infoLines);
        this.infoPanel.layout();
        this.footerBar.stopScroll();

        // Handle returned data from navigation
        if (this.attributes != null) {
            // Photo vectors returned by the album screen replace the cached ones and are removed
            // after being read.
            if ((data = this.attributes.get("photos_id")) != null
                    && data instanceof Vector) {
                this.photoIds = (Vector) data;
                this.attributes.remove("photos_id");
            }

            if ((data = this.attributes.get("photos_url")) != null
                    && data instanceof Vector) {
                this.photoUrls = (Vector) data;
                this.attributes.remove("photos_url");
            }

            // The album label shows the number of photo ids, so three ids give the prefix followed
            // by (3), and no ids give (0).
            String albumLabel;
            if (this.photoIds == null) {
                albumLabel = "\u6211\u7684\u76F8\u518C (0)";
            } else {
                albumLabel =
                        "\u6211\u7684\u76F8\u518C ("
                        + this.photoIds.size() + ")";
            }
            if (this.photoButton != null) {
                this.photoButton.setText(albumLabel);
            }

            // Repaints only when attributes were supplied; without them the panel update waits for
            // the next paint.
            this.dispatcher.repaint();
        }
    }

    /**
     * Load user info from the server.
     */
    private void loadUserInfo() {
        // Shows the footer's scrolling indicator until a reply or notice stops it.
        footerBar.startScroll("");
        RequestParams params = new RequestParams();
        try {
            // Sends the logged-in user's id together with flagValue.
            params.put("userId", AppGlobals.loginId);
            params.put("flag", flagValue);
        } catch (ParamException pe) {
        }
        // The reply is parsed into UserProfile, whose Class is loaded by name the first time and
        // then taken from the cache.
        ResponseDataParser req =
                AppGlobals.createJiaoyouRequest(
                        "GetJiaoyouUserinfo",
                        params.toString(),
                        modelClassCache == null
                                ? (modelClassCache = loadClass("com.oblalor.business.model.UserProfile"))
                                : modelClassCache);
        // The value returned by requestForcedData becomes the footer's handler, and the current
        // request is recorded as the loading request.
        footerBar.setHandler(
                requestForcedData(req, false, false, true, false, false, true));
        this.loadingRequest = this.currentRequest;
    }

    // ---- Server response ----

    public void onDataReceived(Object data, DataModel model) {
        // A null reply is ignored, which leaves the loading state as it was.
        if (data == null) {
            return;
        }

        if (data instanceof UserProfile) {
            this.userDetail = (UserProfile) data;
            int status;
            // A status of -10 opens screen 32, the same screen the profile button opens, with
            // PreferredPageIndex 0 instead of building this view. Clearing loaded makes the next
            // activation request the profile again.
            if ((status = this.userDetail.status) == -10) {
                this.loaded = false;
                Hashtable params = new Hashtable();
                params.put("PreferredPageIndex", new Integer(0));
                this.dispatcher.getNavigator()
                        .showScreenWithData(32, params, true, false);
                return;
            }

            // The loading placeholder is removed before the status check, so a frozen-account
            // notice appears over an empty body.
            detachLoading();

            if (this.userDetail.listingStatus == 2) {
                showNotice(
                        "\u5BF9\u4E0D\u8D77\uFF0C"
                        + "\u4EA4\u53CB\u5E10\u53F7"
                        + "\u88AB\u51BB\u7ED3");
                return;
            }

            buildProfileView(this.userDetail);

            if (this.userDetail.sex == 1) {
                this.infoPanel.setImage(
                        ImageCache.openImage("/friend/maleportrait.png"));
            } else {
                this.infoPanel.setImage(
                        ImageCache.openImage("/friend/femaleportrait.png"));
            }

            this.infoPanel.layout();
            layout();
            this.host.refresh(0);
            this.focusManager.focusComponent(this.avatarButton);
            this.footerBar.stopScroll();

            if (this.userDetail.avatarPhotoUrl != null
                    && this.userDetail.avatarPhotoUrl.length() != 0) {
                ResponseDataParser req =
                        AppGlobals.createRequest(
                                this.userDetail.avatarPhotoUrl,
                                null, null, null);
                req.markLoaded(true);
                requestForcedData(req, false, false,
                        true, false, false, true);
            }
            return;
        }

        // An image reply is the avatar requested after building; it replaces the stock portrait
        // and is kept for the avatar screen.
        if (data instanceof Image) {
            this.avatarImage = (Image) data;
            this.infoPanel.setImage(this.avatarImage);
            this.infoPanel.layout();
            this.host.refresh(0);
            this.footerBar.stopScroll();
        }
    }

    /**
     * This screen has no menu.
     */
    public ScreenWrapper createMenu() {
        return null;
    }

    /**
     * Build the profile view with info panel and action buttons.
     */
    private void buildProfileView(UserProfile data) {
        // Returning here leaves infoPanel null, so the next activation reloads.
        if (data == null) {
            return;
        }

        // The left footer label appears only once there is a view to act on.
        footerBar.setLeftText("\u786E\u5B9A");

        // Info panel
        this.infoPanel = new ImageTextBox(rootPanel);
        // Every row spans the screen width minus the root panel's side padding; for example, a
        // width of 240 with padding of 4 on each side gives 232.
        this.infoPanel.setWidth(this.width
                - rootPanel.getPaddingLeft()
                - rootPanel.getPaddingRight());
        String nickname = data.nickname;
        String sexInfo = data.sexName + ", " + data.age + "\u5C81"
                + ", " + data.height + "\u5398\u7C73";
        String region = data.cityName + ", " + data.districtName;
        String[] infoLines = {nickname, sexInfo, region};
        this.infoPanel.setLines(infoLines);
        this.infoPanel.setWrapEnabled(0);
        rootPanel.addChild(this.infoPanel);

        // Avatar edit button
        this.avatarButton = new ArrowItem();
        this.avatarButton.setWidth(this.width
                - rootPanel.getPaddingLeft()
                - rootPanel.getPaddingRight());
        this.avatarButton.setText("\u4FEE\u6539\u5934\u50CF");
        this.avatarButton.updateHeight();
        this.avatarButton.setHandler(this);
        rootPanel.addChild(this.avatarButton);

        // Photo album button
        this.photoButton = new ArrowItem();
        this.photoButton.setWidth(this.width
                - rootPanel.getPaddingLeft()
                - rootPanel.getPaddingRight());
        String albumLabel;
        // The photo vectors are rebuilt only when photoUrls is present. The loop runs over
        // photoIds and reads photoUrls at the same index, so the two arrays must have equal
        // length; otherwise the vectors are left unchanged and the label shows (0).
        if (data.photoUrls == null) {
            albumLabel = "\u6211\u7684\u76F8\u518C(0)";
        } else {
            this.photoIds = new Vector();
            this.photoUrls = new Vector();
            for (int i = 0; i < data.photoIds.length; i++) {
                this.photoIds.addElement(data.photoIds[i]);
                this.photoUrls.addElement(data.photoUrls[i]);
            }
            albumLabel = "\u6211\u7684\u76F8\u518C ("
                    + this.photoIds.size() + ")";
        }
        this.photoButton.setText(albumLabel);
        this.photoButton.updateHeight();
        this.photoButton.setHandler(this);
        rootPanel.addChild(this.photoButton);

        // Profile button
        this.profileButton = new ArrowItem();
        this.profileButton.setWidth(this.width
                - rootPanel.getPaddingLeft()
                - rootPanel.getPaddingRight());
        this.profileButton.setText("\u6211\u7684\u8D44\u6599");
        this.profileButton.updateHeight();
        this.profileButton.setHandler(this);
        rootPanel.addChild(this.profileButton);

        // Friend preferences button
        this.friendButton = new ArrowItem();
        this.friendButton.setWidth(this.width
                - rootPanel.getPaddingLeft()
                - rootPanel.getPaddingRight());
        this.friendButton.setText("\u6211\u60F3\u8BA4\u8BC6\u7684\u4EBA");
        this.friendButton.updateHeight();
        this.friendButton.setHandler(this);
        rootPanel.addChild(this.friendButton);

        // Divider
        Sparkline divider = new Sparkline();
        divider.setWidth(this.width);
        divider.setValues(new int[] {14935011});
        rootPanel.addChild(divider);
    }

    // ---- ComponentVisitor ----

    public void visit(FocusableItem button) {
        if (button == this.avatarButton) {
            // Edit avatar
            AppGlobals.stats.logEventId(199);
            // Records event 199, then adds only non-null entries, because Hashtable.put throws
            // NullPointerException on a null value.
            Hashtable params = new Hashtable(2);
            if (this.userDetail != null) {
                params.put("my_detail", this.userDetail);
            }
            if (this.avatarImage != null) {
                params.put("avatar_image", this.avatarImage);
            }
            this.dispatcher.getNavigator()
                    .showScreenWithData(35, params, true, false);
            return;
        }

        if (button == this.photoButton) {
            // Edit photo album
            Hashtable params = new Hashtable(2);
            // Photos are passed only when at least one exists, so the album screen otherwise gets
            // an empty table.
            if (this.photoIds != null && this.photoIds.size() > 0) {
                params.put("photos_id", this.photoIds);
                params.put("photos_url", this.photoUrls);
            }
            this.dispatcher.getNavigator()
                    .showScreenWithData(40, params, true, true);
            return;
        }

        if (button == this.profileButton) {
            // Edit profile
            Hashtable params = new Hashtable(1);
            // No null check is needed, because the buttons exist only after buildProfileView ran
            // with a non-null profile that was also stored in userDetail.
            params.put("my_detail", this.userDetail);
            this.dispatcher.getNavigator()
                    .showScreenWithData(32, params, true, false);
            return;
        }

        if (button == this.friendButton) {
            // Edit friend preferences
            Hashtable params = new Hashtable(1);
            params.put("my_detail", this.userDetail);
            this.dispatcher.getNavigator()
                    .showScreenWithData(42, params, true, false);
        }
    }

    // ---- Action handling ----

    public boolean handleAction(int action) {
        // Returns false for every action, so none is consumed here.
        return false;
    }

    /**
     * Adds nothing to the base class's resize handling.
     */
    public void onResize(int width, int height) {
        super.onResize(width, height);
    }

    /**
     * Display a message page on the window stack.
     */
    private void showNotice(String message) {
        // Stops the footer's indicator and pushes a message page with a single footer label, which
        // BackCommand2 handles. The message page goes on the same lazily created window stack as
        // the login prompt.
        footerBar.stopScroll();
        TextPage textPage =
                (TextPage) WidgetFactory.createWidget(Commands.textPageType);
        textPage.applyTheme();
        textPage.setLayoutMode(2);
        textPage.setMessage(message);
        textPage.setFooterText(UiStrings.commonButtons[5]);
        textPage.setNavigator(new BackCommand2(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, textPage, this);
    }

    /**
     * Turns the checked ClassNotFoundException into an error, so the lookup can be used inside the
     * expression in loadUserInfo.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Gives other classes in the package the screen's dispatcher; navigatorFor below returns the
     * same object.
     */
    static Dispatcher navigatorOf(MyProfileScreen screen) {
        return screen.dispatcher;
    }

    static Dispatcher navigatorFor(MyProfileScreen screen) {
        return screen.dispatcher;
    }
}
