/*
 * Shows a splash image with a logo, a status line and a site label while startup requests run, and
 * counts how many of them are issued and how many finish. The constructor lays out the widgets and
 * starts a LoadingWorker thread given this screen. onUpdate issues the startup tasks, raising
 * pendingRequests for the ones it counts, and sets dataLoaded at the end. onTaskChanged receives
 * task state changes: it updates the status line, raises completedRequests, chains save requests
 * after category and geography loads, and shows error dialogs. The static accessors expose
 * counters, flags, the dialog manager and the dispatcher to helper classes.
 */
package app.ui;

import app.AppGlobals;
import app.ImageResources;
import app.ModelDataParser;
import app.UiStrings;
import app.WidgetTypes;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.event.TaskListener;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.CompositeScreen;
import app.ui2.Scrollable;
import app.ui2.ScrollBar;
import app.ui2.ScrollBarItem;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.GameCanvas;
import app.ui2.WidgetFactory;
import com.oblalor.business.model.GJCategroyVersion;
import com.oblalor.business.model.GJVersion;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class SplashScreen extends CompositeScreen implements TaskListener {
    public static boolean enabled = true;
    private ScrollBarItem logo;
    private TextLabel statusLabel;
    private TextLabel siteLabel;
    /**
     * Raised by onUpdate for each counted startup task: 3 when a uuid is already stored, 5 when
     * UserRegister and GetFunctionConf are also sent. The version check, the network test and the
     * user lookups are not counted.
     */
    private int pendingRequests;
    /**
     * Raised in onTaskChanged when tasks finish, and for GetFunctionConf and SubscribePosts also
     * when they fail; helpers read it through getCompletedRequests.
     */
    private int completedRequests;
    /**
     * True when cityId is "-1" and the city list is requested through the /city path instead of
     * the GetLastGeography interface.
     */
    private boolean useDefaultCity;
    /**
     * Set once the state-4 connection dialog has been pushed.
     */
    private boolean dialogShown;
    private WindowManager dialogManager;
    /**
     * Set at the end of onUpdate, after every startup task has been dispatched.
     */
    private boolean dataLoaded;
    private ScrollBar mainPanel;
    private int maxItems;

    /**
     * Lays out the full-screen image panel and its three children from top to bottom, then starts
     * LoadingWorker on a new thread only after all widgets exist, so the worker receives a fully
     * built screen.
     */
    public SplashScreen(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        this.alignX = 2;
        this.maxItems = 10;
        this.mainPanel = (ScrollBar) WidgetFactory.createWidget(WidgetTypes.imagePanel);
        this.mainPanel.setBounds2(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        this.mainPanel.setIcon(ImageResources.splashImages[0]);
        this.addChild((Component) this.mainPanel);
        this.logo = new ScrollBarItem();
        this.logo.setWidth(ImageResources.splashImages[1].getWidth());
        // Centres the logo horizontally: subtraction binds before the shift, so a 240-pixel screen
        // image and a 100-pixel logo give (240 - 100) >> 1 = 70.
        this.logo.setLeft(AppPlatform.screenImage.getWidth() - this.logo.getWidth2() >> 1);
        // The logo's top is a quarter of the panel height, for example 80 on a 320-pixel panel.
        this.logo.setTop(this.mainPanel.getHeight2() / 4);
        this.logo.setIcon(ImageResources.splashImages[1]);
        this.logo.setScrollImage(ImageResources.splashImages[2]);
        this.logo.setHeight(ImageResources.splashImages[1].getHeight());
        this.mainPanel.addChild(this.logo);
        this.statusLabel = new TextLabel();
        this.statusLabel.setText(UiStrings.connectMessages[0]);
        this.statusLabel.setWidth(this.mainPanel.getWidth2());
        this.statusLabel.setLeft(0);
        // The status line sits 10 pixels below the logo; the site label is pinned 10 pixels above
        // the panel's bottom edge.
        this.statusLabel.setTop(this.logo.getTop() + this.logo.getHeight2() + 10);
        this.statusLabel.setMode(0);
        this.statusLabel.setAlign(2);
        this.mainPanel.addChild(this.statusLabel);
        this.siteLabel = new TextLabel();
        this.siteLabel.setText("www.classifieds.example");
        this.siteLabel.setWidth(this.mainPanel.getWidth2());
        this.siteLabel.setLeft(0);
        this.siteLabel.setTop(this.mainPanel.getHeight2() - 10 - this.siteLabel.getHeight2());
        this.siteLabel.setMode(0);
        this.siteLabel.setAlign(2);
        this.mainPanel.addChild(this.siteLabel);
        (new Thread(new LoadingWorker(this))).start();
    }

    public final void setActive(boolean active) {
    }

    /**
     * Issues all startup tasks in one pass, in this order: an initial type-1 task, category data,
     * city or geography data, a network test unless an access point is stored, registration and
     * function config when no uuid exists, the version check, and two user lookups when loginId is
     * not "0". Each counted task raises pendingRequests before it is dispatched.
     */
    public final void onUpdate() {
        AppGlobals.initialize();
        Task task = new Task((byte) 1, (byte) 4);
        task.setListener(this);
        this.pendingRequests++;
        this.dispatcher.dispatch(task);
        String categoriesUrl = "http://data.example/DataSharing.aspx?interface=GetLastCategories";
        // Category data uses the /cat.bin path with the memory, RMS and resource flags; its key
        // name is the categories URL, which onTaskChanged matches later.
        ResponseDataParser request = AppGlobals.createRequest(categoriesUrl, "/cat.bin", null, categoriesUrl);
        this.pendingRequests++;
        this.sendDataRequest(request, true, false, false, false, true, true);
        String geographyUrl;
        // A cityId of "-1" means no city is chosen: the city list is read as an object stream with
        // only the resource flag set. Otherwise geography for the stored cityId is requested with
        // the memory and RMS flags.
        if (AppGlobals.cityId.equals("-1")) {
            request = AppGlobals.createRequest("city", "/city", null, null);
            request.useObjectStream(true);
            this.pendingRequests++;
            this.sendDataRequest(request, false, false, false, false, false, true);
            this.useDefaultCity = true;
        } else {
            geographyUrl = "http://data.example/DataSharing.aspx?interface=GetLastGeography";
            Hashtable params;
            (params = new Hashtable()).put("cityScriptIndex", AppGlobals.cityId);
            request = AppGlobals.createRequest(geographyUrl, null, NetworkManager.buildQuery(params), geographyUrl);
            this.pendingRequests++;
            this.sendDataRequest(request, true, false, false, false, true, false);
            this.useDefaultCity = false;
        }

        // Without a stored access point a network test task is sent; with one, the stored value is
        // parsed as a byte into NetworkManager.apnType, which throws NumberFormatException if it
        // is not a byte-sized number.
        if (AppGlobals.selectedAccessPoint == null) {
            task = new Task((byte) 0, (byte) 1);
            task.setParam("net_url", "http://data.example/test.htm");
            task.markDone(true);
            task.setParam("purpose_test_network", "true");
            task.setListener(this);
            this.dispatcher.dispatch(task);
        } else {
            NetworkManager.apnType = Byte.parseByte(AppGlobals.selectedAccessPoint);
        }

        // When uuid is null, the UserRegister request (answered in state 6 of onTaskChanged) and
        // the GetFunctionConf post are both sent and counted.
        if (AppGlobals.uuid == null) {
            task = new Task((byte) 0, (byte) 1);
            task.setParam("net_url", "http://data.example/DataSharing.aspx?interface=UserRegister");
            task.markDone(true);
            task.setListener(this);
            this.pendingRequests++;
            this.dispatcher.dispatch(task);
            Task configTask = new Task((byte) 0, (byte) 1);
            configTask.setParam("net_url", "http://backend.example/?interface=GetFunctionConf");
            this.pendingRequests++;
            configTask.setParam("net_post_data", "jsonArgs=" + TextUtil.encode(AppGlobals.buildClientInfo()));
            configTask.setListener(this);
            this.dispatcher.dispatch(configTask);
        }

        Hashtable versionParams;
        (versionParams = new Hashtable(1)).put("version", AppGlobals.versionId);
        versionParams.put("activity", AppGlobals.activity);
        versionParams.put("upgradeMode", AppGlobals.upgradeMode);
        task = new Task((byte) 0, (byte) 1);
        task.setParam("net_url", "http://data.example/DataSharing.aspx?interface=CheckVersion");
        task.setParam("net_post_data", NetworkManager.buildQuery(versionParams));
        task.setParam("give_up_request_when_failing", "");
        // The version check reports to the AppPlatform instance and is also registered with it via
        // addRequest; this screen does not count it.
        task.setListener(AppPlatform.getInstance());
        AppPlatform.getInstance().addRequest(task);
        this.dispatcher.dispatch(task);

        // Both user lookups run only when loginId is anything other than "0", and both report to
        // AppPlatform rather than to this screen.
        if (!"0".equals(AppGlobals.loginId)) {
            String userUrl = "http://accounts.example/users/" + AppGlobals.loginId;
            Task userTask = new Task((byte) 0, (byte) 1);
            userTask.setParam("net_url", userUrl);
            userTask.setListener(AppPlatform.getInstance());
            userTask.setParam("data_key", AppGlobals.createRequest(userUrl));
            userTask.setParam("give_up_request_when_failing", "");
            this.dispatcher.dispatch(userTask);
        }

        if (!"0".equals(AppGlobals.loginId)) {
            String userInfoUrl = "http://accounts.example/users/GetUserInfo/" + AppGlobals.loginId + "?session_id=" + TextUtil.encode("{" + AppGlobals.appGuid + "}");
            Task userInfoTask = new Task((byte) 0, (byte) 1);
            userInfoTask.setParam("net_url", userInfoUrl);
            userInfoTask.setListener(AppPlatform.getInstance());
            userInfoTask.setParam("data_key", AppGlobals.createRequest(userInfoUrl));
            userInfoTask.setParam("give_up_request_when_failing", "false");
            AppPlatform.getInstance().addRequest(userInfoTask);
            this.dispatcher.dispatch(userInfoTask);
        }

        this.dataLoaded = true;
    }

    /**
     * Branches first on task type (type 0 tasks carry a net_url, type 1 tasks a data_key, as built
     * in onUpdate) and then on state, matching tasks by URL or key name. Every path except state 4
     * ends with a repaint.
     */
    public final void onTaskChanged(Task task) {
        if (task.getType() == 0) {
            switch (task.getState()) {
                // State 2 only updates the status line: one message for the version check, another
                // for category or geography loads.
                case 2:
                    if (task.getParam((Object) "net_url")
                            .equals("http://data.example/DataSharing.aspx?interface=CheckVersion")) {
                        this.statusLabel.setText(UiStrings.connectMessages[1]);
                        break;
                    }
                    if (!task.getParam((Object) "net_url")
                            .equals("http://data.example/DataSharing.aspx?interface=GetLastCategories")
                            && !task.getParam((Object) "net_url")
                            .equals("http://data.example/DataSharing.aspx?interface=GetLastGeography")) {
                        break;
                    }
                    this.statusLabel.setText(UiStrings.connectMessages[2]);
                    break;
                // State 4 pushes a message dialog with no text and returns early, skipping the
                // final repaint because it repaints itself.
                case 4: {
                    TextPage dialog;
                    (dialog = (TextPage) WidgetFactory.createWidget(WidgetTypes.messageDialog)).setMessage(null);
                    dialog.setFooterHint(UiStrings.commonButtons[1]);
                    dialog.setNavigator(new NoopAction(this));
                    if (this.dialogManager == null) {
                        this.dialogManager = new WindowManager();
                    }
                    this.dialogManager.pushWindow((byte) 0, dialog, this);
                    this.dispatcher.repaint();
                    this.dialogShown = true;
                    return;
                }
                // States 5 and 8 are failures. For GetFunctionConf and SubscribePosts they still
                // count as completed; any other URL shows an error dialog.
                case 5:
                case 8:
                    if (task.getParam((Object) "net_url").equals("http://backend.example/?interface=GetFunctionConf")) {
                        this.completedRequests++;
                        break;
                    }
                    if (task.getParam((Object) "net_url")
                            .equals("http://data.example/DataSharing.aspx?interface=SubscribePosts")) {
                        this.completedRequests++;
                        break;
                    }
                    this.showError(task);
                    break;
                // State 6 is success. A UserRegister reply must deserialise to a String, which
                // becomes the uuid, is cached under two keys and saved; anything else, or a read
                // exception, moves the task to state 5 without counting it.
                case 6:
                    if (task.getParam((Object) "net_url")
                            .equals("http://data.example/DataSharing.aspx?interface=UserRegister")) {
                        byte[] bytes = (byte[]) task.getParam("net_response");
                        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                        try {
                            Object parsed;
                            if ((parsed = ModelDataParser.readObject(stream)) != null && parsed instanceof String) {
                                String uuid;
                                AppGlobals.uuid = uuid = (String) parsed;
                                AppPlatform.cacheTable.put("userid", uuid);
                                AppPlatform.cacheTable.put("uid", uuid);
                                AppPlatform.store.save(uuid, "business_UUID");
                                this.completedRequests++;
                            } else {
                                task.setState((byte) 5);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            task.setState((byte) 5);
                        }
                        // The stream is closed whatever the parse outcome; an IOException here is
                        // only printed.
                        try {
                            stream.close();
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // The network test and the function config count as completed on success, with
                    // no further handling.
                    if (task.getParam((Object) "net_url").equals("http://data.example/test.htm")) {
                        this.completedRequests++;
                        break;
                    }
                    if (task.getParam((Object) "net_url").equals("http://backend.example/?interface=GetFunctionConf")) {
                        this.completedRequests++;
                        break;
                    }
                    if (task.getParam((Object) "net_url")
                            .equals("http://accounts.example/users/GetUserInfo/" + AppGlobals.loginId)) {
                        System.out.print("");
                    }
                    break;
                default:
                    break;
            }
        } else if (task.getType() == 1) {
            // For data tasks, states 5 and 8 always show an error dialog, and state 9 counts as
            // completed.
            switch (task.getState()) {
                case 5:
                case 8:
                    this.showError(task);
                    break;
                // After a successful load, categories and geography each trigger a follow-up save
                // request before they are counted.
                case 6: {
                    DataModel dataKey;
                    if ((dataKey = (DataModel) task.getParam((Object) "data_key")) != null) {
                        // Categories are handled only when the key has a path, as the /cat.bin
                        // request from onUpdate does. Versions are joined with commas, so 3, 5 and
                        // 7 give "3,5,7". They are sent with cityId in a refreshed request that
                        // carries the loaded vector as its payload; this branch counts once and
                        // breaks.
                        if (dataKey.getName().equals("http://data.example/DataSharing.aspx?interface=GetLastCategories")
                                && dataKey.getPath() != null) {
                            Vector vector = (Vector) task.getParam("data_object");
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < vector.size(); i++) {
                                buffer.append(((GJCategroyVersion) vector.elementAt(i)).version);
                                if (i != vector.size() - 1) {
                                    buffer.append(",");
                                }
                            }
                            String categoriesUrl = "http://data.example/DataSharing.aspx?interface=GetLastCategories";
                            Hashtable params;
                            (params = new Hashtable(2)).put("versions", buffer.toString());
                            params.put("cityScriptIndex", AppGlobals.cityId);
                            ResponseDataParser request;
                            (request = AppGlobals.createRequest(categoriesUrl, null, NetworkManager.buildQuery(params), categoriesUrl)).markRefreshed(true);
                            request.setPayload(vector);
                            this.sendSaveRequest(request, true, true, false, false, false, false);
                            this.completedRequests++;
                            break;
                        }
                        // Geography sends cityId and the loaded version, then falls through to the
                        // shared counter below, so it also counts only once.
                        if (dataKey.getName().equals("http://data.example/DataSharing.aspx?interface=GetLastGeography")) {
                            GJVersion geoVersion = (GJVersion) task.getParam("data_object");
                            Hashtable params;
                            (params = new Hashtable(2)).put("cityScriptIndex", AppGlobals.cityId);
                            params.put("version", geoVersion.version);
                            this.sendSaveRequest(AppGlobals.createRequest("http://data.example/DataSharing.aspx?interface=GetLastGeography", null,
                                    NetworkManager.buildQuery(params),
                                    "http://data.example/DataSharing.aspx?interface=GetLastGeography"), true,
                                    true, false, false, false, false);
                        }
                    }
                    // Every other successful data task is counted here.
                    this.completedRequests++;
                    break;
                }
                case 9:
                    this.completedRequests++;
                    break;
                default:
                    break;
            }
        }
        this.dispatcher.repaint();
    }

    /**
     * Builds a type-1 data task keyed by request and reporting to this screen; saveToMemory,
     * saveToRms and saveToResource each add their marker param when set.
     */
    private void sendDataRequest(ResponseDataParser request, boolean saveToMemory, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, boolean saveToRms, boolean saveToResource) {
        Task task = new Task((byte) 1, (byte) 2);
        if (saveToResource) {
            task.setParam("data_dest_res", "");
        }

        if (saveToRms) {
            task.setParam("data_dest_rms", "");
        }

        if (saveToMemory) {
            task.setParam("data_save_mem", "");
        }

        task.setParam("data_key", request);
        task.setListener(this);
        task.markDone(true);
        this.dispatcher.dispatch(task);
    }

    /**
     * Unlike sendDataRequest, this always sets both the memory and RMS save markers, reports to
     * AppPlatform instead of this screen, and marks the task so that errors are not called back.
     */
    private void sendSaveRequest(ResponseDataParser request, boolean saveToMemory, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, boolean saveToRms, boolean saveToResource) {
        Task task;
        (task = new Task((byte) 1, (byte) 2)).setParam("data_save_mem", "");
        task.setParam("data_save_rms", "");
        task.setParam("data_key", request);
        task.setListener(AppPlatform.getInstance());
        task.setParam("data_dont_call_error", "");
        task.setParam("give_up_request_when_failing", "false");
        this.dispatcher.dispatch(task);
    }

    public final boolean onAction(int action) {
        return false;
    }

    protected final boolean canGoBack() {
        return false;
    }

    /**
     * Picks the dialog text: state 8 gives a network-unreachable message whatever the type, types
     * 0 and 1 a server-maintenance message, type 2 the task's message_response, and any other case
     * "Unknown". The dialog is pushed over the currently shown screen, and its navigator gets this
     * screen, that screen and the failed task.
     */
    private void showError(Task task) {
        String message = "Unknown";
        if (task.getState() == 8) {
            message = "抱歉，您的网络无法连通，请您检查网络设置后重试。";
        } else if (task.getType() == 1) {
            message = "抱歉，服务器正在维护，请您稍后重试。";
        } else if (task.getType() == 0) {
            message = "抱歉，服务器正在维护，请您稍后重试。";
        } else if (task.getType() == 2) {
            message = (String) task.getParam("message_response");
        }

        CompositeScreen activeScreen = this.dispatcher.getNavigator().getCurrent();
        TextPage dialog;
        (dialog = (TextPage) WidgetFactory.createWidget(WidgetTypes.messageDialog)).setMessage(message);
        dialog.setFooterHint(UiStrings.commonButtons[1]);
        dialog.setFooterText(UiStrings.commonButtons[4]);
        dialog.setNavigator(new ReloadCommand(this, activeScreen, task));
        // The window manager is created lazily and shared with the state-4 dialog.
        if (this.dialogManager == null) {
            this.dialogManager = new WindowManager();
        }

        this.dialogManager.pushWindow((byte) 0, dialog, activeScreen);
    }

    protected final boolean handleAction(int action) {
        return false;
    }

    public final void setCommand(Scrollable command) {
    }

    /**
     * Repeats the constructor's layout against the new screen size, so the logo stays centred and
     * both labels keep their 10-pixel offsets.
     */
    public final void onResize(int width, int height) {
        super.onResize(width, height);
        this.mainPanel.setBounds2(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        this.logo.setLeft(AppPlatform.screenImage.getWidth() - this.logo.getWidth2() >> 1);
        this.logo.setTop(this.mainPanel.getHeight2() / 4);
        this.statusLabel.setWidth(this.mainPanel.getWidth2());
        this.statusLabel.setTop(this.logo.getTop() + this.logo.getHeight2() + 10);
        this.siteLabel.setWidth(this.mainPanel.getWidth2());
        this.siteLabel.setTop(this.mainPanel.getHeight2() - 10 - this.siteLabel.getHeight2());
        this.mainPanel.setAlignX((byte) 0);
    }

    // Accessors used by the helper classes of this screen.
    static int getCompletedRequests(SplashScreen screen) {
        return screen.completedRequests;
    }

    static int getPendingRequests(SplashScreen screen) {
        return screen.pendingRequests;
    }

    static boolean isDataLoaded(SplashScreen screen) {
        return screen.dataLoaded;
    }

    static boolean isDialogShown(SplashScreen screen) {
        return screen.dialogShown;
    }

    static ScrollBarItem getLogo(SplashScreen screen) {
        return screen.logo;
    }

    static Dispatcher getDispatcher(SplashScreen screen) {
        return screen.dispatcher;
    }

    static boolean isUsingDefaultCity(SplashScreen screen) {
        return screen.useDefaultCity;
    }

    /**
     * Several accessors here return the same dispatcher and differ only in name.
     */
    static Dispatcher dispatcherOf(SplashScreen screen) {
        return screen.dispatcher;
    }

    static Hashtable getAttributes(SplashScreen screen) {
        return screen.attributes;
    }

    static Dispatcher accessDispatcher(SplashScreen screen) {
        return screen.dispatcher;
    }

    static Dispatcher hostDispatcher(SplashScreen screen) {
        return screen.dispatcher;
    }

    /**
     * Returns null until the first dialog has been shown.
     */
    static WindowManager getDialogManager(SplashScreen screen) {
        return screen.dialogManager;
    }

    static Dispatcher ownerDispatcher(SplashScreen screen) {
        return screen.dispatcher;
    }

    static Dispatcher parentDispatcher(SplashScreen screen) {
        return screen.dispatcher;
    }
}
