/*
 * Gives a full-screen view its three stacked areas: a header image, a scrollable body supplied by
 * the subclass, and a scrolling footer bar. It routes keys and pointer events to them, with the
 * body receiving page-sized scroll steps. It builds Task objects for data, network, message and
 * other requests, hands them to the Dispatcher and keeps the latest one in currentRequest.
 * onTaskChanged turns each task state into loading text, error prompts or calls to the empty hook
 * methods that subclasses override. Prompts are TextPage windows stacked in a lazily created
 * WindowManager, and async image loads are tracked in a Vector so they can be cancelled and
 * dispatched again.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.ImageResources;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.event.TaskListener;
import app.event.Triple;
import app.network.NetworkManager;
import app.render.Graphics2;
import app.render.TextUtil;
import app.ui2.CompositeScreen;
import app.ui2.FocusableItem;
import app.ui2.FootBar;
import app.ui2.ImageTextItem;
import app.ui2.MenuItem;
import app.ui2.PageNavigator;
import app.ui2.Scrollable;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.FocusManager;
import app.widget.GameCanvas;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.ApiResult;
import com.oblalor.business.model.Placeholder;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.UserSettings;
import com.oblalor.platform.AppPlatform;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses must supply the body (createBody) and an optional menu (createMenu). As a
 * TaskListener, the screen itself is the default listener for the requests it dispatches, so
 * results come back through onTaskChanged.
 */
public abstract class BaseScreen extends CompositeScreen implements TaskListener {
    /**
     * Index 0 holds the header, 1 the scrollable body and 2 the footer. Most code reads layers[1]
     * directly as the scrolling area, and the loops skip null slots.
     */
    protected ScrollBar[] layers = new ScrollBar[3];
    /**
     * Used as the page type and bar type of the prompt that onTaskChanged opens when a task fails.
     */
    public int titleRes = Commands.TEXT_PAGE_TYPE;
    public int titleColor = Commands.FOOT_BAR_TYPE;
    public ImageTextItem headerImage;
    public FootBar footerBar;
    protected MenuItem[] extraWidgets;
    /**
     * Stack of prompt windows. It stays null until openPrompt or setParent first needs it, so
     * closeTopWindow and setCommand assume a prompt has already been opened.
     */
    public WindowManager commandQueue;
    /**
     * Overwritten by every request method, so it only refers to the most recently dispatched task.
     * Methods returning void leave the task reachable only through this field.
     */
    public Task currentRequest;
    /**
     * Counts presses of key 3 or 4 that repeat lastKey. In onKey, the count reaching 4 triggers a
     * scroll hint and resets it to 0.
     */
    private int sameKeyCount;
    private int lastKey;

    /**
     * Created once by showLoading and reused afterwards. Its text changes only for the task that
     * equals loadingRequest.
     */
    protected TextLabel loadingView;
    /**
     * onTaskChanged compares each incoming task with this one to decide whether loadingView should
     * show that task's progress or failure text.
     */
    protected Task loadingRequest;
    /**
     * Every task created by loadImageAsync, in dispatch order. cancelAllImageRequests and
     * startAllImageRequests walk it by index, and all three methods are synchronized on the
     * screen.
     */
    private Vector asyncImageRequests = new Vector(1);
    /**
     * Cancelled and emptied by cancelPendingImageRequests, which also detaches each request's
     * listener.
     */
    protected Vector pendingImageRequests = new Vector(1);


    /**
     * initView runs inside this constructor, so a subclass's createBody, createHeader or
     * createFooter override runs before that subclass's own field initializers and constructor
     * body.
     */
    public BaseScreen(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        this.alignX = 2;
        this.bgColor = 0x00ffffff;
        initView();
    }

    /**
     * Builds all three layers, registers them with a fresh FocusManager and draws once.
     */
    public void initView() {
        this.focusManager = new FocusManager();
        // The body is created after the header and footer, so a subclass's createBody can already
        // read headerImage and footerBar. The children are still added in screen order: header,
        // body, footer.
        this.layers[0] = createHeader();
        this.layers[2] = createFooter();
        this.layers[1] = createBody();
        this.addChild(this.layers[0]);
        this.addChild(this.layers[1]);
        this.addChild(this.layers[2]);
        // layout must run after the layers are added, because it registers the non-null layers
        // with the focus manager before the first refresh.
        this.layout();
        this.refresh(0);
    }

    /**
     * Returns the scrollable middle area, which becomes layers[1]. Most key handling scrolls this
     * layer.
     */
    protected abstract ScrollBar createBody();

    /**
     * Returns the menu window that canGoBack adds as a child, or null when the screen has no menu.
     */
    abstract protected ScreenWrapper createMenu();

    /**
     * Header height follows the icon image (headerImages[0]), and headerImages[1] is drawn as the
     * left image. onResize later stretches headerImage to the screen width.
     */
    protected ScrollBar createHeader() {
        ScrollBar sb = (ScrollBar)WidgetFactory.createWidget(Commands.SCROLL_BAR_TYPE);
        this.headerImage = (ImageTextItem)WidgetFactory.createWidget(Commands.IMAGE_TEXT_TYPE);
        this.headerImage.setLeftImage(ImageResources.headerImages[1]);
        this.headerImage.setIcon(ImageResources.headerImages[0]);
        this.headerImage.setHeight(ImageResources.headerImages[0].getHeight());
        sb.addChild(this.headerImage);
        sb.layoutChildAt(0);
        return sb;
    }

    /**
     * The footer's scroll container holds only footerBar. Many key and pointer paths check whether
     * footerBar is still scrolling before they do anything else.
     */
    protected ScrollBar createFooter() {
        ScrollBar sb = (ScrollBar)WidgetFactory.createWidget(Commands.FOOTER_SCROLL_TYPE);
        sb.setAlignX((byte)1);
        this.footerBar = (FootBar)WidgetFactory.createWidget(Commands.FOOT_BAR_TYPE);
        sb.addChild(this.footerBar);
        return sb;
    }

    /**
     * Shows the network-connecting text inside parent. The label is created on the first call;
     * screens narrower than 240 pixels get 25 pixels of top padding and wider ones get 50.
     */
    protected final void showLoading(ScrollBar parent) {
        if(this.loadingView == null) {
            this.loadingView = (TextLabel)WidgetFactory.createWidget(Commands.TEXT_LABEL_TYPE);
            if(GameCanvas.getScreenWidth()<240) {
                this.loadingView.setPaddingTop(25);
            } else
                this.loadingView.setPaddingTop(50);
            this.loadingView.setWidth(GameCanvas.getScreenWidth());
        }
        this.loadingView.setText("正在连接网络...");
        // The label is added, and a repaint requested, only when parent does not already hold it,
        // so repeated calls never add a second copy. Only the text is refreshed in that case.
        if(parent.children==null?false:parent.children.contains(this.loadingView))
            ;
        else {
            parent.addChild(this.loadingView);
            this.dispatcher.repaint();
        }
    }

    /**
     * Always removes the label from the body layer, whichever parent was passed to showLoading.
     */
    protected final void detachLoading() {
        this.layers[1].removeChild(this.loadingView);
    }

    /**
     * Recomputes layer bounds for a new screen size. The body is laid out only when it exists and
     * its type is not 0.
     */
    public void onResize(int w, int h) {
        super.onResize(w, h);
        this.headerImage.setWidth(GameCanvas.getScreenWidth());
        if(this.layers[1] != null && this.layers[1].getType() != 0) {
            // The body starts at the header's bottom and fills what the header and footer leave.
            // For example, h 320, a 30-pixel header and a 25-pixel footer give a body 265 pixels
            // tall.
            this.layers[1].setBounds2(0, this.layers[0].getHeight2(), w, h - this.headerImage.getHeight2() - this.footerBar.getHeight2());
        }

        if(this.layers[2] != null) {
            this.footerBar.setWidth(GameCanvas.getScreenWidth());
            // Pins the footer to the bottom edge. With h 320 and a 25-pixel footer, both the layer
            // and footerBar start at y 295.
            this.layers[2].setBounds2(0, h - this.footerBar.getHeight2(), w, this.footerBar.getHeight2());
            this.footerBar.setTop(h - this.footerBar.getHeight2());
        }
    }

    /**
     * Rebuilds the focus list from the non-null layers in index order, then restores focus to the
     * current component.
     */
    public void layout() {
        this.focusManager.reset();

        for(int i = 0; i < this.layers.length; ++i) {
            if(this.layers[i] != null) {
                this.focusManager.addComponent(this.layers[i]);
            }
        }

        this.focusManager.focusCurrent();
    }

    /**
     * Same registration as layout, but it clears components without resetting the focus manager
     * and does not move focus, so the current focus is kept.
     */
    public final void refreshLayers() {
        this.focusManager.clearComponents();

        for(int i = 0; i < this.layers.length; ++i) {
            if(this.layers[i] != null) {
                this.focusManager.addComponent(this.layers[i]);
            }
        }
    }

    /**
     * Passes the focus change to every existing layer.
     */
    public void onFocusChanged(boolean isFocus) {
        for(int i = 0; i < this.layers.length; ++i) {
            if(this.layers[i] != null) {
                this.layers[i].onFocusChanged(isFocus);
            }
        }
    }

    /**
     * Returns true, after adding the menu as a child, only when createMenu builds one. A screen
     * without a menu reports false.
     */
    public boolean canGoBack() {
        ScreenWrapper sw = this.createMenu();
        if(sw != null) {
            this.addChild(sw);
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no child window active (activeIndex -1), key 2 first stops a scrolling footer, and
     * other keys are swallowed while it scrolls. Keys 11 and 17 scroll the body by at most one
     * viewport and move focus to a visible item. Everything else goes to the superclass.
     */
    public boolean onKey(int key) {
        // Key 2 while the footer is still scrolling and visible: it runs the onShow2 hook, sets
        // the footer handler (and its next task) to state 3, logs event 38 and stops the scroll.
        // The key is consumed either way while scrolling continues.
        if(this.activeIndex == -1 && key == 2) {
            if(!this.footerBar.isScrollStopped()&&this.footerBar.isVisible()) {
                this.onShow2();
                if(this.footerBar.getHandler() != null) {
                    if(this.footerBar.getHandler().getNext() != null) {
                        this.footerBar.getHandler().getNext().setState((byte)3);
                    }

                    this.footerBar.getHandler().setState((byte)3);
                    // Logs event 38 only for the listed batch sizes, with the size as a string;
                    // any other batch size logs nothing.
                    if(Stats.batchSize == 8) {
                        AppGlobals.stats.logEvent(38, new Object[]{"8"});
                    } else if(Stats.batchSize == 11) {
                        AppGlobals.stats.logEvent(38, new Object[]{"11"});
                    } else if(Stats.batchSize == 33) {
                        AppGlobals.stats.logEvent(38, new Object[]{"33"});
                    } else if(Stats.batchSize == 37) {
                        AppGlobals.stats.logEvent(38, new Object[]{"37"});
                    } else if(Stats.batchSize == 39) {
                        AppGlobals.stats.logEvent(38, new Object[]{"39"});
                    } else if(Stats.batchSize == 48) {
                        AppGlobals.stats.logEvent(38, new Object[]{"48"});
                    } else if(Stats.batchSize == 50) {
                        AppGlobals.stats.logEvent(38, new Object[]{"50"});
                    } else if(Stats.batchSize == 70) {
                        AppGlobals.stats.logEvent(38, new Object[]{"70"});
                    } else if(Stats.batchSize == 72) {
                        AppGlobals.stats.logEvent(38, new Object[]{"72"});
                    } else if(Stats.batchSize == 130) {
                        AppGlobals.stats.logEvent(38, new Object[]{"130"});
                    }
                }

                this.footerBar.stopScroll();
                return true;
            }

            if(!this.footerBar.isScrollStopped()) {
                return true;
            }
        }

        // While the footer scrolls with no window open, every key other than 2 is consumed here
        // and does nothing.
        if(this.activeIndex == -1 && this.footerBar != null && !this.footerBar.isScrollStopped() && key != 2) {
            return true;
        }

        // A scroll step starts as one full viewport of the body; keys 11 and 17 then shrink it to
        // the distance left to scroll.
        int step = this.layers[1].getHeight();
        Vector vector = this.focusManager.getComponents();
        switch(key) {
            // When key hints are enabled, repeats of key 3 or 4 are counted. On the fourth count,
            // the hint for that key (keyHints[0] for 3, [1] for 4) is shown, but only if the body
            // content is taller than its viewport. The case then falls through to default and
            // leaves the switch.
            case 3:
            case 4:
                if(AppPlatform.keyHintsEnabled) {
                    if(this.lastKey == key) {
                        ++this.sameKeyCount;
                    } else {
                        this.lastKey = key;
                    }

                    if(this.sameKeyCount == 4) {
                        if(this.layers[1].getHeight2() > this.layers[1].getHeight()) {
                            this.footerBar.showNotice(UiStrings.keyHints[key - 3]);
                        }

                        this.sameKeyCount = 0;
                    }
                }
            default:
                break;
            // Key 11 scrolls the body toward its start. It is handled only with no window open and
            // when the content is taller than the viewport; otherwise the same check in case 17
            // also fails and the key reaches super.onKey.
            case 11:
                if(this.activeIndex == -1&&this.layers[1].getHeight()<this.layers[1].getHeight2()) {
                    // The step is clamped to the distance between getTop2 and getTop. With a
                    // 200-pixel viewport and 50 pixels left, the step becomes 50; at the start it
                    // becomes 0.
                    if(this.layers[1].getTop2() - this.layers[1].getTop() < step) {
                        step = this.layers[1].getTop2() - this.layers[1].getTop();
                    }

                    this.layers[1].shiftY(step);
                    this.layers[1].getThumb().resetTimer();
                    if(vector != null && vector.size() > 0) {
                        FocusableItem f2 = this.focusManager.getFocused();
                        int j;
                        FocusableItem f;
                        // A step of 0 means the body cannot move further. Focus then goes to the
                        // first focusable item in the list, or to the last item if none is
                        // focusable, provided that item is visible in the viewport.
                        if(step == 0) {
                            f = null;

                            for(j = 0; j < vector.size(); ++j) {
                                f = (FocusableItem)vector.elementAt(j);
                                if(f.isFocusable()) {
                                    break;
                                }
                            }

                            if(Graphics2.intersects(f.getLeft(), f.getTop(), f.getWidth2(), f.getHeight2(), this.layers[1].getLeft2(), this.layers[1].getTop2(), this.layers[1].getWidth(), this.layers[1].getHeight())) {
                                // If that first item already has focus, it receives key 17. The
                                // key counts as handled when the item reports clip flags 0
                                // afterwards.
                                if(f2 != null && f2 == f) {
                                    f2.handleKey(17);
                                    if(f2.getClipFlags() == 0) {
                                        return true;
                                    }
                                } else if(f.handleKey(key)) {
                                    if(!f.isFocusable() || f.isFocused()) {
                                        return true;
                                    }

                                    // Focus moves to the item with mode 2, and onHide then scrolls
                                    // the body until the newly focused item is no longer clipped.
                                    if(this.focusManager.focusComponentWithMode(f, 2)) {
                                        this.onHide();
                                        return true;
                                    }
                                }
                            }

                            return true;
                        } else {
                            // When the body actually moved, the focused item gets the key first if
                            // it still intersects the viewport. Clip flags of 0 afterwards end the
                            // handling.
                            if(f2 != null && Graphics2.intersects(f2.getLeft(), f2.getTop(), f2.getWidth2(), f2.getHeight2(), this.layers[1].getLeft2(), this.layers[1].getTop2(), this.layers[1].getWidth(), this.layers[1].getHeight())) {
                                f2.handleKey(key);
                                if(f2.getClipFlags() == 0) {
                                    return true;
                                }
                            }

                            // Otherwise the items are walked from last to first, and the first one
                            // loosely inside the viewport that accepts the key takes focus.
                            for(j = vector.size() - 1; j >= 0; --j) {
                                f = (FocusableItem)vector.elementAt(j);
                                if(Graphics2.intersectsLoose(f.getLeft(), f.getTop(), f.getWidth2(), f.getHeight2(), this.layers[1].getLeft2(), this.layers[1].getTop2(), this.layers[1].getWidth(), this.layers[1].getHeight()) && f.handleKey(key)) {
                                    if(!f.isFocusable() || f.isFocused()) {
                                        return true;
                                    }

                                    if(this.focusManager.focusComponentWithMode(f, 2)) {
                                        this.onHide();
                                        return true;
                                    }
                                }
                            }

                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            // Key 17 mirrors key 11 in the other direction: clamping uses the space left below,
            // the step-0 search takes the last focusable item, and the fallback walk goes from
            // first to last.
            case 17:
                if(this.activeIndex == -1&&this.layers[1].getHeight()<this.layers[1].getHeight2()) {
                    // Remaining distance is getTop + getHeight2 - getTop2 - getHeight. For
                    // example, 20 + 600 - 300 - 200 = 120, so a 200-pixel step shrinks to 120.
                    if(this.layers[1].getTop() + this.layers[1].getHeight2() - this.layers[1].getTop2() - this.layers[1].getHeight() < step) {
                        step = this.layers[1].getTop() + this.layers[1].getHeight2() - this.layers[1].getTop2() - this.layers[1].getHeight();
                    }

                    this.layers[1].shiftY(-step);
                    this.layers[1].getThumb().resetTimer();
                    if(vector != null && vector.size() > 0) {
                        FocusableItem f2 = this.focusManager.getFocused();
                        int j;
                        FocusableItem f;
                        if(step == 0) {
                            f = null;

                            for(j = vector.size() - 1; j >= 0; --j) {
                                f = (FocusableItem)vector.elementAt(j);
                                if(f.isFocusable()) {
                                    break;
                                }
                            }

                            // At the bottom, a focused last item receives key 11, the mirror of
                            // the key 17 sent in the other direction.
                            if(Graphics2.intersects(f.getLeft(), f.getTop(), f.getWidth2(), f.getHeight2(), this.layers[1].getLeft2(), this.layers[1].getTop2(), this.layers[1].getWidth(), this.layers[1].getHeight())) {
                                if(f2 != null && f2 == f) {
                                    f2.handleKey(11);
                                    if(f2.getClipFlags() == 0) {
                                        return true;
                                    }
                                } else if(f.handleKey(key)) {
                                    if(!f.isFocusable() || f.isFocused()) {
                                        return true;
                                    }

                                    if(this.focusManager.focusComponentWithMode(f, 2)) {
                                        this.onHide();
                                        return true;
                                    }
                                }
                            }

                            return true;
                        } else {
                            if(f2 != null && Graphics2.intersects(f2.getLeft(), f2.getTop(), f2.getWidth2(), f2.getHeight2(), this.layers[1].getLeft2(), this.layers[1].getTop2(), this.layers[1].getWidth(), this.layers[1].getHeight())) {
                                f2.handleKey(key);
                                if(f2.getClipFlags() == 0) {
                                    return true;
                                }
                            }

                            for(j = 0; j < vector.size(); ++j) {
                                f = (FocusableItem)vector.elementAt(j);
                                if(Graphics2.intersectsLoose(f.getLeft(), f.getTop(), f.getWidth2(), f.getHeight2(), this.layers[1].getLeft2(), this.layers[1].getTop2(), this.layers[1].getWidth(), this.layers[1].getHeight()) && f.handleKey(key)) {
                                    if(!f.isFocusable() || f.isFocused()) {
                                        return true;
                                    }

                                    if(this.focusManager.focusComponentWithMode(f, 2)) {
                                        this.onHide();
                                        return true;
                                    }
                                }
                            }

                            return true;
                        }
                    } else {
                        return true;
                    }
                }
        }

        // Reached by keys 3, 4 and every other key not consumed above, and by 11 or 17 when the
        // body does not scroll.
        return super.onKey(key);
    }

    /**
     * Presses inside the body's full bounds go to the body's onPointerDrag when no window is
     * active; all other presses go to the superclass.
     */
    public boolean onPointerPress(int x, int y) {
        return this.activeIndex < 0 && this.layers[1] != null && Graphics2.contains(x, y, this.layers[1].getLeft(), this.layers[1].getTop(), this.layers[1].getWidth2(), this.layers[1].getHeight2())?this.layers[1].onPointerDrag(x, y):super.onPointerPress(x, y);
    }

    /**
     * The footer gets the first chance at the point. While it scrolls with no window open, a drag
     * is consumed even when the footer does not handle it.
     */
    public boolean onPointerDrag(int x, int y) {
        if(this.activeIndex == -1 && this.footerBar.handleClick(x, y)) {
            return true;
        } else {
            return this.activeIndex == -1 && !this.footerBar.isScrollStopped()?true:super.onPointerDrag(x, y);
        }
    }

    public final boolean onPointerMove(int x, int y) {
        return super.onPointerMove(x, y);
    }

    /**
     * Data task (type 1) whose options are separate parameters that carry an empty string and
     * matter only by being present: checkUpdate adds data_dest_res, saveMemory data_dest_mem,
     * saveRms data_dest_rms, handleError data_save_mem and recoverRequest data_save_rms. The
     * result comes back to this screen.
     */
    protected final Task requestData(ResponseDataParser request, boolean handleError, boolean recoverRequest, boolean saveMemory, boolean saveRms, boolean checkUpdate) {
        this.currentRequest = new Task((byte)1, (byte)2);
        if(checkUpdate) {
            this.currentRequest.setParam("data_dest_res", "");
        }

        if(saveMemory) {
            this.currentRequest.setParam("data_dest_mem", "");
        }

        if(saveRms) {
            this.currentRequest.setParam("data_dest_rms", "");
        }

        if(handleError) {
            this.currentRequest.setParam("data_save_mem", "");
        }

        if(recoverRequest) {
            this.currentRequest.setParam("data_save_rms", "");
        }

        this.currentRequest.setParam("data_key", request);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
        return this.currentRequest;
    }

    /**
     * Always marks the request force_post; of the flags, only saveMemory adds a parameter.
     */
    protected final Task requestForcedData(ResponseDataParser request, boolean handleError, boolean recoverRequest, boolean saveMemory, boolean saveRms, boolean checkUpdate, boolean continueDownload) {
        this.currentRequest = new Task((byte)1, (byte)2);
        if(saveMemory) {
            this.currentRequest.setParam("data_dest_mem", "");
        }

        this.currentRequest.setParam("force_post", "");
        this.currentRequest.setParam("data_key", request);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
        return this.currentRequest;
    }

    /**
     * Always sets the three destination and save parameters first, then copies every entry of
     * params. A key in params therefore replaces the value of one of those three. The task is
     * dispatched at priority -1.
     */
    private Task requestDataWithParams(ResponseDataParser request, boolean handleError, boolean recoverRequest, boolean saveMemory, boolean saveRms, boolean checkUpdate, Hashtable params, byte priority) {
        this.currentRequest = new Task((byte)1, (byte)2);
        this.currentRequest.setParam("data_dest_mem", "");
        this.currentRequest.setParam("data_dest_rms", "");
        this.currentRequest.setParam("data_save_mem", "");
        Enumeration e = params.keys();

        while(e.hasMoreElements()) {
            Object k = e.nextElement();
            this.currentRequest.setParam((String)k, params.get(k));
        }

        this.currentRequest.setParam("data_key", request);
        this.currentRequest.setListener(this);
        this.currentRequest.setPriority((byte)-1);
        this.dispatcher.dispatch(this.currentRequest);
        return this.currentRequest;
    }

    /**
     * Like requestData, but with data_dont_call_error and give_up_request_when_failing set to
     * "false". Nothing is returned, so the task can only be reached through currentRequest.
     */
    protected final void requestDataQuietly(ResponseDataParser request, boolean handleError, boolean recoverRequest, boolean saveMemory, boolean saveRms, boolean checkUpdate, boolean continueDownload) {
        this.currentRequest = new Task((byte)1, (byte)2);
        if(checkUpdate) {
            this.currentRequest.setParam("data_dest_res", "");
        }

        if(saveMemory) {
            this.currentRequest.setParam("data_dest_mem", "");
        }

        if(saveRms) {
            this.currentRequest.setParam("data_dest_rms", "");
        }

        if(handleError) {
            this.currentRequest.setParam("data_save_mem", "");
        }

        if(recoverRequest) {
            this.currentRequest.setParam("data_save_rms", "");
        }

        this.currentRequest.setParam("data_dont_call_error", "");
        this.currentRequest.setParam("give_up_request_when_failing", "false");
        this.currentRequest.setParam("data_key", request);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
    }

    /**
     * Always requests in-memory and record-store saving with the quiet-failure parameters. The
     * listener is set to null, so this screen gets no onTaskChanged calls for the task.
     */
    protected final void requestDataWithCallback(ResponseDataParser request, boolean continueNext, boolean backdoor, boolean ignoreError, boolean recoverRequest, boolean tryPost, boolean saveMemory, TaskListener listener) {
        this.currentRequest = new Task((byte)1, (byte)2);
        this.currentRequest.setParam("data_save_mem", "");
        this.currentRequest.setParam("data_save_rms", "");
        this.currentRequest.setParam("data_dont_call_error", "");
        this.currentRequest.setParam("give_up_request_when_failing", "false");
        this.currentRequest.setParam("data_key", request);
        this.currentRequest.setListener((TaskListener)null);
        this.dispatcher.dispatch(this.currentRequest);
    }

    /**
     * The parameter named dispatcher is the TaskListener given the result; this.dispatcher is
     * still the field that queues the task. continueDownload adds the quiet-failure parameters.
     */
    protected final Task requestPostData(ResponseDataParser request, boolean handleError, boolean recoverRequest, boolean saveMemory, boolean saveRms, boolean checkUpdate, boolean continueDownload, TaskListener dispatcher, boolean forcePrompt) {
        this.currentRequest = new Task((byte)1, (byte)2);
        if(saveMemory) {
            this.currentRequest.setParam("data_dest_mem", "");
        }

        if(saveRms) {
            this.currentRequest.setParam("data_dest_rms", "");
        }

        this.currentRequest.setParam("data_save_mem", "");
        if(continueDownload) {
            this.currentRequest.setParam("data_dont_call_error", "");
            this.currentRequest.setParam("give_up_request_when_failing", "false");
        }

        this.currentRequest.setParam("force_post", "");
        this.currentRequest.setParam("data_key", request);
        this.currentRequest.setListener(dispatcher);
        this.dispatcher.dispatch(this.currentRequest);
        return this.currentRequest;
    }

    /**
     * Raw network task (type 0): the url, post body and extra headers go straight into task
     * parameters, with this screen as listener.
     */
    public final Task requestUrl(String url, String post, Vector parts, Hashtable headers) {
        this.currentRequest = new Task((byte)0, (byte)1);
        this.currentRequest.setParam("net_url", url);
        this.currentRequest.setParam("net_post_data", post);
        this.currentRequest.setParam("net_extend_header", headers);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
        return this.currentRequest;
    }

    /**
     * The second argument is sent as the post body and files2 as the extra headers. Files are
     * attached only when files is non-null, and the request is always forced to POST.
     */
    public final Task requestUrlWithFiles(String url, String bboundary, Vector files, Hashtable files2, boolean forcePost) {
        this.currentRequest = new Task((byte)0, (byte)1);
        this.currentRequest.setParam("net_url", url);
        this.currentRequest.setParam("net_post_data", bboundary);
        if(files != null) {
            this.currentRequest.setParam("net_input_files", files);
        }

        this.currentRequest.setParam("force_post", "");
        this.currentRequest.setParam("net_extend_header", files2);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
        return this.currentRequest;
    }

    /**
     * Delegates with checkUpdate true and append false, whatever checkUpdate is passed in.
     */
    public final Task requestModel(ResponseDataParser model, boolean checkUpdate) {
        return this.requestModelWithOptions(model, true, false);
    }

    /**
     * Network task built from the model: its name becomes the URL, its title the post body and its
     * items the input files. The model is also stored as data_key, so onTaskChanged can parse the
     * reply with it.
     */
    public final Task requestModelWithOptions(ResponseDataParser model, boolean checkUpdate, boolean append) {
        this.currentRequest = new Task((byte)0, (byte)1);
        this.currentRequest.setParam("net_url", model.getName());
        this.currentRequest.setParam("net_extend_header", model.getHeaders());
        this.currentRequest.setParam("force_post", "");
        this.currentRequest.setParam("net_post_data", model.getTitle());
        this.currentRequest.setParam("net_input_files", model.getItems());
        this.currentRequest.setParam("data_key", model);
        if(checkUpdate) {
            this.currentRequest.setParam("force_post", "");
        }

        // append makes failures quiet: data_dont_call_error is set and the request is not given up
        // on failure.
        if(append) {
            this.currentRequest.setParam("data_dont_call_error", "");
            this.currentRequest.setParam("give_up_request_when_failing", "false");
        }

        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
        return this.currentRequest;
    }

    /**
     * Data task of subtype 1 that hands obj to the data layer with data_save_rms set under the
     * given key.
     */
    protected final void requestSaveObject(ResponseDataParser request, Object obj, boolean handleError, boolean recoverRequest) {
        this.currentRequest = new Task((byte)1, (byte)1);
        this.currentRequest.setParam("data_object", obj);
        this.currentRequest.setParam("data_save_rms", "");
        this.currentRequest.setParam("data_key", request);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
    }

    /**
     * Message task (type 2). Its success calls onMessageSent, and its failure prompt shows the
     * message_response extra.
     */
    protected final void sendMessage(String number, String messageText) {
        this.currentRequest = new Task((byte)2, (byte)1);
        this.currentRequest.setParam("message_dest_number", number);
        this.currentRequest.setParam("message_content", messageText);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
    }

    /**
     * Empty hooks for subclasses. onTaskChanged calls them when data arrives, a request fails, an
     * HTTP error or response comes in, a retry or sent message is reported, or a download
     * progresses.
     */
    public void onDataReceived(Object data, DataModel key) {
    }

    public void onRequestFailed(DataModel key) {
    }

    public void onHttpError(Object info, String url) {
    }

    public void onResponseReceived(Object response, String url, Task task) {
    }

    /**
     * Receives the location_response extra of a type 4 task that finished.
     */
    public void addChild(Triple triple) {

    }

    public void onRetry() {

    }

    public void onMessageSent() {
    }

    public void onProgress(int current, int maxium, byte kind) {
    }

    /**
     * Always true here; subclasses may override it.
     */
    public boolean isCancelable() {
        return true;
    }

    public void onPause() {
    }

    public void onShow2() {
    }

    public void onDataObject(Object obj) {
    }

    /**
     * Central callback for every task that has this screen as listener. Each state updates loading
     * text, shows a prompt or calls one of the hooks, and a repaint always follows.
     */
    public void onTaskChanged(Task task) {

        switch(task.getState()) {
            default:
                break;
            // States 1 and 11 both show the connecting text, but only for loadingRequest.
            case 1:
            case 11:
                if(this.loadingView != null && task.equals(this.loadingRequest)) {
                    this.loadingView.setText("正在连接网络...");
                }
                break;
            case 2:
                if(this.loadingView != null && task.equals(this.loadingRequest)) {
                    this.loadingView.setText("正在连接网络...");
                }
                Integer code;
                // Progress is reported only for network tasks that carry both byte counts; the
                // step comes from net_current_step.
                if(task.getType() == 0) {
                    code = (Integer)task.getExtra("net_current_bytes");
                    Integer total = (Integer)task.getExtra("net_total_bytes");
                    Byte step = (Byte)task.getExtra("net_current_step");
                    if(code != null && total != null) {
                        this.onProgress(code.intValue(), total.intValue(), step.byteValue());
                    }
                } else if(task.getType() == 1) {

                }
                break;
            // States 3 and 4 both show the cancelled text for loadingRequest.
            case 3:
                if(this.loadingView != null && task.equals(this.loadingRequest)) {
                    this.loadingView.setText("您已经取消加载信息~");
                }
                break;
            case 4:
                if(this.loadingView != null && task.equals(this.loadingRequest)) {
                    this.loadingView.setText("您已经取消加载信息~");
                }
                break;
            // States 5 and 8 are failures. A type 4 task only calls onRetry and is moved to state
            // 4; the other types stop the footer scroll and open an error prompt.
            case 5:
            case 8:
                if(task.getType() == 4) {
                    this.onRetry();
                    task.setState((byte)4);
                } else {
                    this.footerBar.stopScroll();
                    String msg = "Unknown";
                    String url;
                    // State 8 uses the network-unreachable text. State 5 uses the
                    // server-maintenance text for data and network tasks, and the message_response
                    // extra for message tasks; any other type keeps "Unknown".
                    if(task.getState() == 8) {
                        msg = "抱歉，您的网络无法连通，请您检查网络设置后重试。";
                        if(task.getType() == 1) {
                            this.onRequestFailed((DataModel)task.getParam("data_key"));
                        } else if(task.getType() == 0) {
                            url = (String)task.getParam("net_url");
                            this.onHttpError(task.getExtra("net_response_code"), url);
                        }
                    } else if(task.getType() == 1) {
                        this.onRequestFailed((DataModel)task.getParam("data_key"));
                        msg = "抱歉，服务器正在维护，请您稍后重试。";
                    } else if(task.getType() == 0) {
                        url = (String)task.getParam("net_url");
                        this.onHttpError(task.getExtra("net_response_code"), url);
                        msg = "抱歉，服务器正在维护，请您稍后重试。";

                        (new StringBuffer()).append("error:").append(url).toString();
                    } else if(task.getType() == 2) {
                        msg = (String)task.getExtra("message_response");
                    }
                    if(this.loadingView != null && task.equals(this.loadingRequest)) {
                        this.loadingView.setText(" ");
                    }
                    // The failure prompt uses the titleRes and titleColor fields with
                    // commonButtons[4] and [3]. Its navigator is a RequestCommand holding the
                    // failed task, so the prompt's buttons can act on that task.
                    this.openPrompt(msg, UiStrings.commonButtons[4], UiStrings.commonButtons[3], this.titleRes, this.titleColor, false, new RequestCommand(this, task));
                }
                break;
            // State 6 is success, handled per task type.
            case 6:
                if(task.getType() == 1) {
                    Object d = task.getExtra("data_object");
                    DataModel key1 = (DataModel)task.getParam("data_key");
                    // Async image requests are not reported through onDataReceived. The task goes
                    // to the TaskListener stored in the key's attachment, and nothing happens when
                    // the attachment is null or not a listener.
                    if(task.getParam("async_image") != null) {
                        if(key1.attachment != null && key1.attachment instanceof TaskListener) {
                            ((TaskListener)key1.attachment).onTaskChanged(task);
                        }
                    } else {
                        // While the hooks run, the key points at the task's next task; it is
                        // cleared to null right after.
                        key1.setTask(task.getNext());
                        // A Placeholder result is treated as a failure: the maintenance text is
                        // shown and onRequestFailed is called instead of onDataReceived.
                        if(d instanceof Placeholder) {
                            this.showStatus("抱歉，服务器正在维护，请您稍后重试。", Commands.TEXT_PAGE_TYPE, Commands.FOOT_BAR_TYPE);
                            this.onRequestFailed(key1);
                        } else {
                            this.onDataReceived(d, key1);
                        }

                        key1.setTask((Task)null);
                    }
                } else if(task.getType() == 0) {
                        Object d = task.getExtra("net_response");
                        Integer url2 = (Integer)task.getExtra("net_response_code");
                        String url1 = (String)task.getParam("net_url");
                        if(url2.intValue() == 200) {
                            DataModel key2 = (DataModel)task.getParam("data_key");
                            Object result = null;
                            // Parsing happens only when data_key is a ResponseDataParser with a
                            // model class. The parse result replaces the raw bytes handed to
                            // onResponseReceived.
                            if(key2 != null && key2 instanceof ResponseDataParser && ((ResponseDataParser)key2).modelClass != null && (result = key2.parseBytes((byte[])((byte[])d))) instanceof ApiResult) {
                                ApiResult response = (ApiResult)result;
                                // An ApiResult that failed and carries a non-empty error message
                                // counts as an HTTP error, unless the URL contains the checked
                                // marker text. Its message is shown as a status prompt except for
                                // URLs with the second marker.
                                if(!response.isSuccess() && response.errorMessage != null && response.errorMessage.length() != 0 && url1.indexOf("CheckJiaoyouMessage") < 0) {
                                    if(url1.indexOf("SendJiaoyouMessage") == -1) {
                                        this.showStatus(response.errorMessage, Commands.STATUS_TITLE_RES, Commands.STATUS_TITLE_COLOR);
                                    }

                                    this.onHttpError(response, url1);
                                    // Leaves the switch, so onResponseReceived is not called for
                                    // that reply; the final repaint still runs.
                                    break;
                                }
                            }

                        if(result != null) {
                            d = result;
                        }

                        this.onResponseReceived(d, url1, task);
                    } else {
                        // For non-200 replies other than the one fixed URL, the body is read as a
                        // query string and its decoded Detail value is shown. onHttpError receives
                        // the response code in every case.
                        if(!url1.equals("http://api.example/DataSharing.aspx?interface=SearchCityByLocation")) {
                            String key3 = new String((byte[])((byte[])d));
                            Hashtable key4 = NetworkManager.parseQuery(key3);
                            this.showStatus(TextUtil.decode((String)key4.get("Detail")), Commands.TEXT_PAGE_TYPE, Commands.FOOT_BAR_TYPE);
                        }

                        this.onHttpError(task.getExtra("net_response_code"), url1);
                    }
                } else if(task.getType() == 4) {
                    this.addChild((Triple)task.getExtra("location_response"));
                } else if(task.getType() == 2) {
                    this.onMessageSent();
                }
                break;
            // State 7 asks the subclass to refresh.
            case 7:
                this.onRefresh();
                break;
            // State 9 passes the data key for data tasks, or the URL for network tasks, to
            // onDataObject.
            case 9:
                if(task.getType() == 1) {
                    this.onDataObject((DataModel)task.getParam("data_key"));
                } else if(task.getType() == 0) {
                    this.onDataObject(task.getParam("net_url"));
                }
                break;
            // State 10 shows the task's data_object as a status only when it is a String. It also
            // clears the loading text for loadingRequest.
            case 10:
                this.footerBar.stopScroll();
                Object data;
                if((data = task.getExtra("data_object")) instanceof String) {
                    this.showStatus((String)data, Commands.TEXT_PAGE_TYPE, Commands.FOOT_BAR_TYPE);
                    if(this.loadingView != null && task.equals(this.loadingRequest)) {
                        this.loadingView.setText(" ");
                    }
                }

                this.dispatcher.repaint();
        }

        // Runs after every state, so state 10 repaints twice.
        this.dispatcher.repaint();
    }

    /**
     * Acts only on a TextPage with a positive duration, which is what a timed prompt from
     * showTimedMessage gets. When no window is left, the queue is cleared and child 4 is removed.
     */
    public void setCommand(Scrollable wv) {
        if(wv instanceof TextPage && ((TextPage)wv).getDuration() > 0L) {
            this.commandQueue.removeWindow(wv);
            if(this.commandQueue.getActiveWindow() == null) {
                this.commandQueue.clearWindows();
                this.removeChild((byte)4);
            }

            this.dispatcher.repaint();
        }
    }

    /**
     * A prompt without buttons or navigator that counts down for 2000 ms.
     */
    public final void showTimedMessage(String message) {
        this.openPrompt(message, null, null, Commands.TEXT_PAGE_TYPE, Commands.FOOT_BAR_TYPE, true, null);
    }

    protected final void showMessage(String message) {
        this.showStatus(message, Commands.TEXT_PAGE_TYPE, Commands.FOOT_BAR_TYPE);
    }

    /**
     * A prompt with one button, commonButtons[5], whose CloseCommand navigator refers back to this
     * screen.
     */
    protected final void showStatus(String message, int pageType, int barType) {
        this.openPrompt(message, UiStrings.commonButtons[5], null, pageType, barType, false, new CloseCommand(this));
    }

    /**
     * Creates the page, fills in the text and buttons, and pushes it onto commandQueue with this
     * screen as owner.
     */
    public final void openPrompt(String message, String footerText, String footerHint, int pageType, int barType, boolean timed, PageNavigator navigator) {
        TextPage page = (TextPage)WidgetFactory.createWidget(pageType);
        // any bar type other than Commands.FOOT_BAR_TYPE replaces the page's foot bar
        if(barType != Commands.FOOT_BAR_TYPE) {
            page.setFooter((FootBar)WidgetFactory.createWidget(barType));
        }

        page.setMessage(message);
        page.setFooterText(footerText);
        page.setFooterHint(footerHint);
        page.setLayoutMode(2);
        page.setNavigator(navigator);
        // The queue is created lazily, so the first prompt also creates it.
        if(this.commandQueue == null) {
            this.commandQueue = new WindowManager();
        }

        // The dispatcher timer is started only for timed prompts.
        this.commandQueue.pushWindow((byte)0, page, this);
        if(timed) {
            // the countdown of a timed prompt starts now and runs 2000 ms
            page.startTimer(System.currentTimeMillis(), 2000L);
            this.dispatcher.startTimer();
        }

        // Opening any prompt stops the footer scroll, so the footer-scrolling checks in onKey and
        // onPointerDrag no longer swallow input.
        if(this.footerBar != null) {
            this.footerBar.stopScroll();
        }
    }

    /**
     * Needs commandQueue to exist. When the last window is popped, child 4 is removed from the
     * screen.
     */
    public final void closeTopWindow() {
        this.commandQueue.popWindow();
        if(this.commandQueue.getActiveWindow() == null) {
            this.removeChild((byte)4);
        }

        this.dispatcher.repaint();
    }

    /**
     * Returns to screen 2 with the arguments 0, null and true.
     */
    protected final void showMainScreen() {
        this.dispatcher.getNavigator().returnToScreen(2, 0, null, true);
    }

    /**
     * Takes a component out of the screen: off its parent container and, with its focusable
     * children, off the focus list.
     */
    public final void removeItem(Component c) {
        // c must already have a parent, since the removal goes through it.
        c.getParent().removeChild(c);
        this.focusManager.removeComponent(c);
    }

    /**
     * Leaves this screen the way the back key does when no window is open.
     */
    protected final void sendBackEvent() {
        this.dispatcher.getNavigator().popScreen();
    }

    /**
     * The screen width without its left and right bounds, the width a full-width list gets.
     */
    protected final int contentWidth() {
        return this.width - this.getPaddingLeft() - this.getPaddingRight();
    }

    /**
     * Called when a task reaches state 7.
     */
    protected void onRefresh() {
    }

    /**
     * Sends a data task (subtype 5) that removes the key's in-memory data. No listener is set, so
     * no callback follows.
     */
    public final void removeMemoryData(DataModel sth) {
        Task request = new Task((byte)1, (byte)5);
        request.setParam("data_remove_mem", "");
        request.setParam("data_key", sth);
        this.dispatcher.dispatch(request);
    }

    /**
     * Scrolls the body one step at a time while the focused item reports clip flag 4 (step up) or
     * 8 (step down). Both loops stop only when the flags change.
     */
    public final void onHide() {
        FocusableItem f = this.focusManager.getFocused();
        if(f != null) {
            while(f.getClipFlags() == 4) {
                this.layers[1].stepUp();
            }

            while(f.getClipFlags() == 8) {
                this.layers[1].stepDown();
            }
        }

    }

    /**
     * Dispatches a type 4 task with this screen as listener; its states 5, 6 and 8 are handled in
     * onTaskChanged.
     */
    public final void sendExit() {
        this.currentRequest = new Task((byte)4, (byte)1);
        this.currentRequest.setListener(this);
        this.dispatcher.dispatch(this.currentRequest);
    }

    /**
     * Builds a request key for url and marks it loaded. The key's attachment holds listener, and
     * the async_image parameter makes onTaskChanged forward the finished task to that listener.
     */
    public final synchronized void loadImageAsync(String url, TaskListener listener) {
        ResponseDataParser key = AppGlobals.createRequest(url, null, null, null);
        key.markLoaded(true);
        Hashtable p = new Hashtable();
        p.put("async_image", "");
        p.put("data_dont_call_error", "");
        p.put("give_up_request_when_failing", "false");
        key.attachment = listener;
        // Goes through requestDataWithParams, so memory and record-store destinations are set as
        // well, and currentRequest is replaced by the image task.
        Task request = this.requestDataWithParams(key, true, false, true, true, false, p, (byte)-1);
        this.asyncImageRequests.addElement(request);
    }

    /**
     * Moves every unfinished task (state not 6), and its next task, to state 3. With state true,
     * listeners are detached and the list emptied; with false, the tasks stay listed so
     * startAllImageRequests can dispatch them again.
     */
    public final synchronized void cancelAllImageRequests(boolean state) {
        (new StringBuffer()).append(">>>>>cancelAllImageRequest, asyncImageRequests size: ").append(this.asyncImageRequests.size()).toString();
        int size = this.asyncImageRequests.size();

        for(int i = 0; i < size; ++i) {
            Task req = (Task)this.asyncImageRequests.elementAt(i);
            DataModel key = (DataModel)req.getParam("data_key");
            // Finished tasks are left unchanged, but a true argument still detaches their
            // listeners.
            if(req.getState() != 6) {
                req.setState((byte)3);
                Task next;
                if((next = req.getNext()) != null) {
                    next.setState((byte)3);
                }
            }

            if(state) {
                key.attachment = null;
            }
        }

        if(state) {
            this.asyncImageRequests.removeAllElements();
        }

    }

    /**
     * Like cancelAllImageRequests with true: unfinished entries go to state 3, every listener is
     * detached and the list is emptied.
     */
    public final synchronized void cancelPendingImageRequests(boolean b) {
        int size = this.pendingImageRequests.size();

        for(int i = 0; i < size; ++i) {
            Task req = (Task)this.pendingImageRequests.elementAt(i);
            DataModel key = (DataModel)req.getParam("data_key");
            if(req.getState() != 6) {
                req.setState((byte)3);
                Task next;
                if((next = req.getNext()) != null) {
                    next.setState((byte)3);
                }
            }

            key.attachment = null;
        }

        this.pendingImageRequests.removeAllElements();
    }

    /**
     * Dispatches the same Task objects again after reset, with their next task cleared. It works
     * only if cancelAllImageRequests was called with false, since true empties the list.
     */
    public final synchronized void startAllImageRequests() {
        (new StringBuffer()).append(">>>>>startAllImageRequest, asyncImageRequests size: ").append(this.asyncImageRequests.size()).toString();
        int size = this.asyncImageRequests.size();

        for(int i = 0; i < size; ++i) {
            Task req = (Task)this.asyncImageRequests.elementAt(i);
            req.reset();
            req.setNext((Task)null);
            this.dispatcher.dispatch(req);
        }

    }

    /**
     * Opens a prompt with the user's settings. Its navigator is a MainScreenTask holding the user,
     * and the prompt is pushed onto commandQueue like other prompts.
     */
    public final void setParent(UserSettings user) {
        TextPage transition = (TextPage)WidgetFactory.createWidget(Commands.TEXT_PAGE_TYPE);
        transition.setLayoutMode(2);
        UserSettings u;

        StringBuffer hint;
        // The first line depends on sortOrder: 2 selects updateMessages[0], 1 selects [1], and any
        // other value gives an empty line. Each following line is a label plus a value, with an
        // empty value when the field is null.
        hint = new StringBuffer((u = user).sortOrder == 2 ? UiStrings.updateMessages[0] : (u.sortOrder == 1 ? UiStrings.updateMessages[1] : ""));
        hint.append('\n').append(UiStrings.updateMessages[2]).append(u.avatarUrl != null ? u.avatarUrl : "");
        hint.append('\n').append(UiStrings.updateMessages[3]).append(u.nickname != null ? u.nickname : "");
        hint.append('\n').append(UiStrings.updateMessages[4]).append(u.email != null ? u.email : "");
        transition.setMessage(hint.toString());
        // sortOrder 2 gets commonButtons[1] as the footer hint, and every other value gets
        // commonButtons[3]. For example, sortOrder 1 gives updateMessages[1] as the first line and
        // commonButtons[3] as the hint.
        if(user.sortOrder != 2) {
            transition.setFooterHint(UiStrings.commonButtons[3]);
        } else {
            transition.setFooterHint(UiStrings.commonButtons[1]);
        }

        transition.setFooterText(UiStrings.commonButtons[8]);
        transition.setNavigator(new MainScreenTask(this, user));
        if(this.commandQueue == null) {
            this.commandQueue = new WindowManager();
        }

        this.commandQueue.pushWindow((byte)0, transition, this);
        this.dispatcher.repaint();
    }
}
