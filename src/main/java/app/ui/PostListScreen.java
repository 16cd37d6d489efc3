/*
 * Shows one screen's paged list of posts, fetched either by the logged-in account, by a phone
 * number, or as grouped call records. setActive reads the screen attributes, picks the mode and
 * starts a request through requestPage or requestData. onDataReceived turns each response into a
 * Vector of Hashtable descriptors for resultList.loadItems, then rebuilds the empty-state panels,
 * the page bar and the footer counter. visit routes every selection (list rows, page links, menu
 * items) to navigation, dialing, dialogs or a new request, and onResponseReceived handles refresh,
 * user-info and login replies before reloading the page. currentPage, requestedPage, dirty,
 * ignoreEvents and deletedIds carry state between these calls.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.PostInfoForm;
import app.forum.ui.PostItem;
import app.core.Dispatcher;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.FocusManager;
import app.widget.GameCanvas;
import com.oblalor.business.model.CallList;
import com.oblalor.business.model.GJMessagePost;
import com.oblalor.business.model.LoginResponse;
import com.oblalor.business.model.PostListResult;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registers itself as the handler of resultList, the page links and the menu items, so every
 * selection arrives in visit.
 */
public final class PostListScreen extends BaseScreen implements ComponentVisitor {

    /**
     * Re-requests the page held in requestedPage with the progress indicator on and refresh mode
     * off; the logout and retry flags are not read.
     */
    static void reloadFirstPage(PostListScreen screen, boolean logout, boolean retry) {
        screen.requestPage(false, true);
    }

    /**
     * Package-level static accessors that expose private fields to other classes in the same
     * package; the several getManager variants all return the same dispatcher.
     */
    static Dispatcher getManager(PostListScreen screen) { return screen.dispatcher; }

    static FormScreen getResultList(PostListScreen screen) { return screen.resultList; }

    static FocusManager getNavigator(PostListScreen screen) { return screen.focusManager; }

    static Dispatcher getManager2(PostListScreen screen) { return screen.dispatcher; }
    static Dispatcher getManager3(PostListScreen screen) { return screen.dispatcher; }
    static Dispatcher getManager4(PostListScreen screen) { return screen.dispatcher; }

    static boolean isPhoneMode(PostListScreen screen) { return screen.phoneMode; }

    /**
     * Stores the form that applyPendingItem removes later and returns its argument unchanged.
     */
    static PostInfoForm setPendingItem(PostListScreen screen, PostInfoForm aa) {
        screen.pendingItem = aa;
        return aa;
    }
    static Dispatcher getManager5(PostListScreen screen) { return screen.dispatcher; }
    static Dispatcher getManager6(PostListScreen screen) { return screen.dispatcher; }

    /** Removes the pending (deleted) post from the list and moves the focus to a remaining item. */
    static void applyPendingItem(PostListScreen screen) {
        PostListScreen pls = screen;
        if (pls.pendingItem != null) {
            // deletedIds keeps the form ",id1,id2,", so the later search for ",id," matches whole
            // ids only: with ",12," stored, id 1 builds ",1," and is not found.
            pls.deletedIds.append(pls.pendingItem.getPostId()).append(",");
            FocusableItem focused = pls.focusManager.getFocused();
            PostInfoForm nextFocus = null;
            // The following sibling is captured before removal because removing a child shifts the
            // indexes; if the focused row is the one removed, focus can then move to the row that
            // came after it.
            int idx = pls.resultList.children.indexOf(focused);
            if (idx != -1 && idx + 1 < pls.resultList.children.size()) {
                Object next = pls.resultList.children.elementAt(idx + 1);
                if (next instanceof PostInfoForm) nextFocus = (PostInfoForm) next;
            }
            pls.resultList.removeChild(pls.pendingItem);
            // The list and the screen layers are rebuilt after removal so that the focus calls
            // below work on current positions.
            pls.resultList.layoutChildAt(0);
            pls.refreshLayers();
            // Focus is restored in this order: the old focused row if it is still present, then
            // the row that followed it, then whatever focusCurrent picks.
            if (pls.resultList.children.contains(focused)) {
                pls.focusManager.focusComponent(focused);
            } else if (nextFocus != null && pls.resultList.children.contains(nextFocus)) {
                pls.focusManager.focusComponent(nextFocus);
            } else {
                pls.focusManager.focusCurrent();
            }
            // Clearing the pending item makes a second call without a new setPendingItem a no-op.
            pls.pendingItem = null;
        }
    }

    static Dispatcher getManager7(PostListScreen screen) { return screen.dispatcher; }

    /**
     * Scrollable body between header and footer; it holds resultList and at most one of the tip or
     * empty-state panels.
     */
    private ScrollBar contentPanel;
    private FormScreen resultList;
    /**
     * Holds the previous and next links; it is attached to resultList only when there is more than
     * one page.
     */
    private ScrollBar pageBar;
    private ButtonItem nextLink;
    private ButtonItem prevLink;
    private ScrollBar tipPanel;
    private TextLabel tipLabel;
    private ScrollBar myPostsEmptyPanel;
    private TextLabel myPostsEmptyLabel;
    private ScrollBar deletedEmptyPanel;
    private TextLabel deletedEmptyLabel;
    private ScrollBar callRecordEmptyPanel;
    private TextLabel callRecordEmptyLabel;
    private ScreenWrapper actionBar;
    /**
     * Number of pages, computed in onDataReceived as a rounded-up division of the response total
     * by the page size; it is 0 when the total is 0.
     */
    private int pageCount;
    /**
     * Zero-based page now on screen; it changes only when a post-list response arrives, by copying
     * requestedPage.
     */
    private int currentPage = 0;
    /**
     * Zero-based page being fetched; requestPage sends it plus one as pageIndex.
     */
    private int requestedPage = 0;
    private boolean phoneMode;
    /**
     * Set by onShow2 and cleared by requestPage; while set, onDataReceived drops every response.
     */
    private boolean ignoreEvents;
    /**
     * These four values are captured in visit from the selected form; requestRefresh builds its
     * request from them and onResponseReceived rebuilds the same string to recognise the reply.
     */
    private int categoryId;
    private int majorCategoryScriptIndex;
    private int cityScriptIndex;
    private String postId;
    /**
     * Used both as the detail-screen title value and as the key passed to callList.addKey in
     * dialPhone.
     */
    private String majorCategoryKey = "majorCate";
    private PostInfoForm pendingItem;
    /**
     * 0 for the free refresh dialog, 1 for the credit-paid one; onResponseReceived deducts 50
     * credits only when it is 1.
     */
    private int refreshMode;
    /**
     * Starts with a single comma so every stored id is framed by commas on both sides.
     */
    private StringBuffer deletedIds = new StringBuffer(",");
    /**
     * One menu item per phone number of the focused call record; visit matches the selected item
     * by index against phoneNumbers.
     */
    private MenuItem[] itemButtons;
    private String postKey;
    private GJMessagePost postData;
    private Vector callList;
    private Vector phoneNumbers;
    private Vector phoneList;
    private Object phoneValue;

    /**
     * BaseScreen supplies footerBar; only its left and right labels are set here, and the body is
     * built in createBody.
     */
    public PostListScreen(int order, Dispatcher manager) {
        super(order, manager);
        this.footerBar.setLeftText(UiStrings.commonButtons[0]);
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    /**
     * Only contentPanel gets a child here; pageBar, tipPanel and the three empty-state panels are
     * attached or removed later by onDataReceived depending on the response.
     */
    protected final ScrollBar createBody() {
        this.contentPanel = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR);
        // The body height is the screen height minus header and footer heights, e.g. 320 - 40 - 30
        // = 250.
        this.contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(),
                GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
        this.addChild(this.contentPanel);

        this.resultList = (FormScreen) WidgetFactory.createWidget(Commands.FORM);
        // The list width subtracts the panel's left padding twice (the shift by one doubles it) to
        // leave room on both sides.
        this.resultList.setBounds2(0, this.headerImage.getHeight2(),
                GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1), 0);
        this.resultList.setWidth(this.contentWidth());
        this.resultList.setHandler((ComponentVisitor) this);
        this.contentPanel.addChild((Component) this.resultList);

        this.pageBar = (ScrollBar) WidgetFactory.createWidget(Commands.PAGE_BAR);

        this.nextLink = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
        // Each link takes half the list width minus the bar's left padding and half its bar width,
        // e.g. list 220, padding 5, bar 10 gives 110 - 5 - 5 = 100.
        this.nextLink.setWidth((this.resultList.getWidth2() >> 1) - this.pageBar.getPaddingLeft() - (this.pageBar.getBarWidth() >> 1));
        this.nextLink.setText(UiStrings.toolbarLabels[3]);
        this.nextLink.setHandler(this);
        this.pageBar.addChild(this.nextLink);

        this.prevLink = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
        this.prevLink.setWidth((this.resultList.getWidth2() >> 1) - this.pageBar.getPaddingLeft() - (this.pageBar.getBarWidth() >> 1));
        this.prevLink.setText(UiStrings.toolbarLabels[2]);
        this.prevLink.setHandler(this);
        this.pageBar.addChild(this.prevLink);

        this.tipPanel = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
        this.tipLabel = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
        this.tipLabel.setWidth(GameCanvas.getScreenWidth());
        this.tipLabel.setText("想获得更多关注？\n可以使用积分免费刷新帖子");
        this.tipPanel.addChild(this.tipLabel);

        this.myPostsEmptyPanel = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
        this.myPostsEmptyLabel = (TextLabel) WidgetFactory.createWidget(Commands.EMPTY_LABEL);
        // Screens narrower than 240 pixels pad the empty message by the header height only; wider
        // screens add the footer height as well. The same rule is repeated for the other two empty
        // labels.
        if (GameCanvas.getScreenWidth() < 240) {
            this.myPostsEmptyLabel.setPaddingTop(this.headerImage.getHeight2());
        } else {
            this.myPostsEmptyLabel.setPaddingTop(this.headerImage.getHeight2() + this.footerBar.getHeight2());
        }
        this.myPostsEmptyLabel.setText("无相关信息\n可以到\"已删除的信息中\"找找");
        this.myPostsEmptyLabel.setWidth(GameCanvas.getScreenWidth());
        this.myPostsEmptyPanel.addChild(this.myPostsEmptyLabel);

        this.deletedEmptyPanel = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
        this.deletedEmptyLabel = (TextLabel) WidgetFactory.createWidget(Commands.EMPTY_LABEL);
        if (GameCanvas.getScreenWidth() < 240) {
            this.deletedEmptyLabel.setPaddingTop(this.headerImage.getHeight2());
        } else {
            this.deletedEmptyLabel.setPaddingTop(this.headerImage.getHeight2() + this.footerBar.getHeight2());
        }
        this.deletedEmptyLabel.setText("无相关信息");
        this.deletedEmptyLabel.setWidth(GameCanvas.getScreenWidth());
        this.deletedEmptyPanel.addChild(this.deletedEmptyLabel);

        this.callRecordEmptyPanel = (ScrollBar) WidgetFactory.createWidget(Commands.PANEL);
        this.callRecordEmptyLabel = (TextLabel) WidgetFactory.createWidget(Commands.EMPTY_LABEL);
        if (GameCanvas.getScreenWidth() < 240) {
            this.callRecordEmptyLabel.setPaddingTop(this.headerImage.getHeight2());
        } else {
            this.callRecordEmptyLabel.setPaddingTop(this.headerImage.getHeight2() + this.footerBar.getHeight2());
        }
        this.callRecordEmptyLabel.setText("暂无记录");
        this.callRecordEmptyLabel.setWidth(GameCanvas.getScreenWidth());
        this.callRecordEmptyPanel.addChild(this.callRecordEmptyLabel);

        // Lays out the panel once so its size is known before the first response arrives.
        this.contentPanel.layoutChildAt(0);
        return this.contentPanel;
    }

    /**
     * Makes each link selectable or not from the current page: the previous link is disabled on
     * page 0, the next link on page pageCount - 1; disabled links also drop their focus and take
     * the alternate color set.
     */
    private void updateNavState() {
        if (this.currentPage == 0) {
            this.prevLink.setFocusable(false);
            this.prevLink.setFontColor(14079702);
            this.prevLink.setFocusFontColor(6710886);
            this.prevLink.setFocused(false, 2);
        } else {
            this.prevLink.setFocusable(true);
            this.prevLink.setFocusBgColor(6722786);
            this.prevLink.setFontColor(12767217);
            this.prevLink.setBgColor(16777200);
            this.prevLink.setFocusFontColor(2776754);
        }

        // With pageCount 0 this compares against -1, so on page 0 the next link stays selectable;
        // with one page both links are disabled.
        if (this.currentPage == this.pageCount - 1) {
            this.nextLink.setFocusable(false);
            this.nextLink.setFontColor(14079702);
            this.nextLink.setFocusFontColor(6710886);
            this.nextLink.setFocused(false, 2);
        } else {
            this.nextLink.setFocusable(true);
            this.nextLink.setFocusBgColor(6722786);
            this.nextLink.setFontColor(12767217);
            this.nextLink.setBgColor(16777200);
            this.nextLink.setFocusFontColor(2776754);
        }
    }

    /**
     * Returns null and leaves actionBar null when the footer's left label is empty, which
     * onDataReceived sets when the call list comes back empty.
     */
    protected final ScreenWrapper createMenu() {
        this.actionBar = null;
        if (this.footerBar.getLeftText().equals("")) {
            return null;
        }
        this.actionBar = new ScreenWrapper();
        Object fromPage = this.attributes.get("user_screen_come_from");
        if (fromPage == null) {
            fromPage = "";
        }
        // The call-record origin gets four menu items labelled from callMenu; all other origins
        // get two.
        if (fromPage.equals("拨打记录")) {
            this.extraWidgets = new MenuItem[4];
            for (int i = 0; i < this.extraWidgets.length; ++i) {
                this.extraWidgets[i] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
                this.extraWidgets[i].setFocusable(true);
                this.extraWidgets[i].setLabel(UiStrings.callMenu[i]);
                this.extraWidgets[i].setHandler(this);
                this.actionBar.setBody(this.extraWidgets[i]);
            }
            FocusableItem currentFocus;
            // The phone lists are read from the focused PostItem at menu time, and dialPhone later
            // relies on postData and phoneList set here.
            if (this.focusManager != null && (currentFocus = this.focusManager.getFocused()) != null
                    && currentFocus instanceof PostItem) {
                this.postData = (GJMessagePost) ((PostItem) currentFocus).getData();
                if (this.postData != null) {
                    this.phoneNumbers = this.postData.getPhoneList();
                    this.phoneList = this.postData.getPhoneListSafe();
                    // When the safe phone list is absent the plain list is used in its place.
                    if (this.phoneList == null) {
                        this.phoneList = this.phoneNumbers;
                    }
                    // With more than one number, one sub-item per trimmed number is added under
                    // the first menu item and that item's handler is cleared, so each choice is
                    // handled as an itemButtons entry in visit; with exactly one number the first
                    // item keeps this screen as handler.
                    if (this.extraWidgets[0] != null && this.phoneNumbers.size() > 1) {
                        this.itemButtons = new MenuItem[this.phoneNumbers.size()];
                        for (int i = 0; i < this.phoneNumbers.size(); ++i) {
                            this.itemButtons[i] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
                            this.itemButtons[i].setFocusable(true);
                            this.itemButtons[i].setHandler(this);
                            this.itemButtons[i].setLabel(((String) this.phoneNumbers.elementAt(i)).trim());
                            this.extraWidgets[0].addChild(this.itemButtons[i]);
                            this.extraWidgets[0].setHandler(null);
                        }
                    } else if (this.extraWidgets[0] != null && this.phoneNumbers.size() == 1) {
                        this.extraWidgets[0].setHandler(this);
                    }
                }
            }
            this.actionBar.show();
        } else {
            this.extraWidgets = new MenuItem[2];
            for (int i = 0; i < this.extraWidgets.length; ++i) {
                this.extraWidgets[i] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
                this.extraWidgets[i].setFocusable(true);
                // Labels come from refreshMenu in phone mode, otherwise from the login or logout
                // menu depending on the login state at build time.
                if (this.phoneMode) {
                    this.extraWidgets[i].setLabel(UiStrings.refreshMenu[i]);
                } else if (!AppGlobals.isLoggedIn()) {
                    this.extraWidgets[i].setLabel(UiStrings.refreshLoginMenu[i]);
                } else if (AppGlobals.isLoggedIn()) {
                    this.extraWidgets[i].setLabel(UiStrings.refreshLogoutMenu[i]);
                }
                this.extraWidgets[i].setHandler(this);
                this.actionBar.setBody(this.extraWidgets[i]);
            }
            this.actionBar.show();
        }
        return this.actionBar;
    }

    /**
     * Handles two response shapes: a CallList becomes a grouped call-record list, anything else is
     * cast to PostListResult and becomes one page of posts.
     */
    public final void onDataReceived(Object data, DataModel source) {
        if (!this.ignoreEvents) {
            // detachLoading runs before any layout change, for both response types.
            this.detachLoading();
            PostListResult response;
            Vector items;
            if (data instanceof CallList) {
                this.callList = ((CallList) data).getItems();
                // An empty call list clears the footer's left label, so createMenu returns no
                // menu, and swaps the list for the call-record empty panel; removing before adding
                // keeps the panel from being attached twice.
                if (this.callList.size() <= 0) {
                    this.footerBar.setLeftText("");
                    this.contentPanel.removeChild(this.resultList);
                    this.contentPanel.layoutChildAt(0);
                    this.resultList.setMinHeight(0);
                    this.contentPanel.removeChild(this.tipPanel);
                    this.contentPanel.removeChild(this.callRecordEmptyPanel);
                    this.contentPanel.addChild((Component) this.callRecordEmptyPanel);
                    // dirty is cleared here, so an empty call list always takes the non-refresh
                    // path below.
                    this.dirty = false;
                    this.tipPanel.layoutChildAt(0);
                    this.resultList
                            .setMinHeight(this.contentPanel.getHeight() - (this.pageCount > 1 ? this.pageBar.getHeight2() : 0) - this.tipPanel.getHeight2());
                } else {
                    this.contentPanel.removeChild(this.callRecordEmptyPanel);
                }
                items = new Vector();
                Hashtable header;
                (header = new Hashtable()).put("type", new Integer(1));
                items.addElement(header);
                int callCount = this.callList.size();
                for (int groupIndex = 0; groupIndex < callCount; ++groupIndex) {
                    Hashtable groupItem = (Hashtable) this.callList.elementAt(groupIndex);
                    Hashtable item;
                    (item = new Hashtable(5)).put("title", groupItem.get("name"));
                    item.put("title_id", new StringBuffer().append(((Integer) groupItem.get("id")).intValue()).append("").toString());
                    item.put("focusedImage", new StringBuffer().append("/main/").append(((Integer) groupItem.get("id")).intValue()).append("_2.png").toString());
                    item.put("normalImage", new StringBuffer().append("/main/").append(((Integer) groupItem.get("id")).intValue()).append("_1.png").toString());
                    Vector groupKeys = (Vector) groupItem.get("key");
                    Vector groupValues = (Vector) groupItem.get("value");
                    item.put("item_num", new Integer(groupValues.size()));
                    int postCount = groupValues.size();
                    for (int postIndex = 0; postIndex < postCount; ++postIndex) {
                        GJMessagePost post = (GJMessagePost) groupValues.elementAt(postIndex);
                        // keys and values are parallel Vectors: the key at the same index becomes
                        // the post's guid, which the delete menu item later passes to
                        // confirmAction.
                        post.guid = (String) groupKeys.elementAt(postIndex);
                        Hashtable component;
                        (component = new Hashtable(6)).put("fromCallList", "true");
                        // Missing values are stored as "" because a Hashtable rejects null values.
                        component.put("1", post.getContactPhone() == null ? "" : post.getContactPhone());
                        // The number of offsets picks which fields fill slots "3" and "5": with 2
                        // or 3 offsets field 1 goes to "3"; with 4 or 5 offsets field 2 goes to
                        // "3" and field 1 to "5"; any other count leaves both unset.
                        switch (post.getOffsets().length) {
                            case 2:
                                component.put("3", post.getFieldByIndex(1) == null ? "" : post.getFieldByIndex(1));
                                break;
                            case 3:
                                component.put("3", post.getFieldByIndex(1) == null ? "" : post.getFieldByIndex(1));
                                break;
                            case 4:
                                component.put("3", post.getFieldByIndex(2) == null ? "" : post.getFieldByIndex(2));
                                component.put("5", post.getFieldByIndex(1) == null ? "" : post.getFieldByIndex(1));
                                break;
                            case 5:
                                component.put("3", post.getFieldByIndex(2) == null ? "" : post.getFieldByIndex(2));
                                component.put("5", post.getFieldByIndex(1) == null ? "" : post.getFieldByIndex(1));
                                break;
                            default:
                                break;
                        }
                        component.put("data", post);
                        items.addElement(component);
                    }
                }
                // The dirty flag tells loadItems whether this is a refresh of the list already
                // shown.
                this.resultList.loadItems(items, this.dirty);
                // On refresh the current focus is kept and the groups are expanded; otherwise the
                // focus is dropped and both views scroll back to the top.
                if (this.dirty) {
                    this.refreshLayers();
                    this.focusManager.focusCurrent();
                    this.resultList.expandGroups();
                } else {
                    FocusableItem currentFocus;
                    if ((currentFocus = this.focusManager.getFocused()) != null) {
                        currentFocus.setFocused(false, 2);
                    }
                    this.layout();
                    this.contentPanel.scrollTo(0);
                    this.resultList.scrollTo(0);
                }
                this.dirty = false;
                this.resultList.setEvenTextColor(16185086);
                this.resultList.setOddTextColor(15527928);
                this.contentPanel.layoutChildAt(0);
            } else {
                response = (PostListResult) data;
                items = response.posts;
                Vector components = new Vector();
                Hashtable header = new Hashtable();
                int total = response.total;
                header.put("type", new Integer(6));
                if (!this.phoneMode) {
                    // Page count is a rounded-up division matching the pageSize sent by
                    // requestPage: 15 per page, or 10 in phone mode. For example total 31 gives
                    // (31 + 14) / 15 = 3, and total 0 gives 0.
                    this.pageCount = (total + 14) / 15;
                } else {
                    this.pageCount = (total + 9) / 10;
                }
                components.addElement(header);
                Hashtable group;
                (group = new Hashtable(5)).put("title", "已发信息");
                group.put("title_id", "1");
                group.put("item_num", new Integer(items.size()));
                // Posts whose id was recorded by applyPendingItem are skipped, so a deleted row
                // stays hidden even if the server still returns it.
                String deletedIdsStr = this.deletedIds.toString();
                for (int postIndex = 0; postIndex < items.size(); ++postIndex) {
                    de.belrovo.polish.util.a_2 postItem = (de.belrovo.polish.util.a_2) items.elementAt(postIndex);
                    if (deletedIdsStr
                            .indexOf(new StringBuffer().append(",").append(postItem.d).append(",").toString()) < 0) {
                        Hashtable component;
                        (component = new Hashtable(7)).put(PostInfoForm.KEY_ID,
                                new StringBuffer().append("").append(postItem.d).toString());
                        String dataField = postItem.f;
                        component.put(PostInfoForm.KEY_DATA, dataField == null ? "" : dataField);
                        component.put(PostInfoForm.KEY_STATE, new Integer(postItem.g));
                        // Only one state marker is added: the down-show marker for replied posts
                        // outside phone mode, the anonymous marker in phone mode, and otherwise
                        // the history-refresh marker when flag j is false.
                        if (!this.phoneMode && postItem.g == PostInfoForm.STATE_REPLY) {
                            component.put(PostInfoForm.KEY_DOWN_SHOW_STATE, "");
                        } else if (this.phoneMode) {
                            component.put(PostInfoForm.KEY_ANONYMOUS_STATE, "");
                        } else if (!postItem.j) {
                            component.put(PostInfoForm.KEY_HISTORY_IS_REFRESH, "");
                        }
                        component.put(PostInfoForm.KEY_MAJOR, new Integer(postItem.b));
                        component.put("user_screen_come_from", this.attributes.get("user_screen_come_from"));
                        // The category name is looked up in paramCache under the major number as a
                        // string; a miss stores "".
                        Object majorName = AppGlobals.paramCache
                                .get(new StringBuffer().append(postItem.b).append("").toString());
                        component.put(PostInfoForm.KEY_MAJOR_NAME, majorName == null ? "" : majorName);
                        component.put(PostInfoForm.KEY_MINI, new Integer(postItem.c));
                        component.put(PostInfoForm.KEY_CITY, new Integer(postItem.a));
                        String deleteCause = postItem.h;
                        component.put(PostInfoForm.KEY_DELETE_CAUSE, deleteCause == null ? "" : deleteCause);
                        String uid = postItem.i;
                        component.put(PostInfoForm.KEY_UID, uid == null ? "" : uid);
                        String postUserId = new StringBuffer().append(postItem.e).append("").toString();
                        component.put(PostInfoForm.KEY_POST_USER_ID, postUserId == null ? "" : postUserId);
                        // The history id is set only when the id is in cachedItems, which
                        // onResponseReceived fills after a successful refresh; otherwise it is "".
                        component.put(PostInfoForm.KEY_HISTORY_UNIQUE_ID,
                                AppGlobals.cachedItems.indexOf(new StringBuffer().append(postItem.d).append("").toString()) != -1
                                        ? new StringBuffer().append(postItem.d).append("").toString() : "");
                        components.addElement(component);
                    }
                }
                // The page bar is detached before loading and re-attached afterwards only when
                // there are several pages, so it always ends up as the last child of the list.
                this.resultList.removeChild(this.pageBar);
                this.resultList.setEvenTextColor(16185086);
                this.resultList.setOddTextColor(15527928);
                this.resultList.loadItems(components, this.dirty);
                if (this.pageCount > 1) {
                    this.resultList.addChild((Component) this.pageBar);
                }
                // An empty page clears the list and shows the empty panel that matches the origin;
                // the "已删除的信息" origin also restores the left footer label.
                if (items.size() <= 0) {
                    this.resultList.removeAllChildren();
                    this.resultList.setHeight(0);
                    Object page;
                    if ((page = this.attributes.get("user_screen_come_from")) != null) {
                        if (page.equals("我发布的信息")) {
                            this.resultList.setMinHeight(0);
                            this.contentPanel.removeChild(this.tipPanel);
                            this.contentPanel.removeChild(this.myPostsEmptyPanel);
                            this.contentPanel.addChild((Component) this.myPostsEmptyPanel);
                        }
                        if (page.equals("已删除的信息")) {
                            this.resultList.setMinHeight(0);
                            this.contentPanel.removeChild(this.tipPanel);
                            this.contentPanel.removeChild(this.deletedEmptyPanel);
                            this.contentPanel.addChild((Component) this.deletedEmptyPanel);
                            this.footerBar.setLeftText(UiStrings.commonButtons[0]);
                        }
                        if (page.equals("拨打记录")) {
                            this.resultList.setMinHeight(0);
                            this.contentPanel.removeChild(this.tipPanel);
                            this.contentPanel.removeChild(this.callRecordEmptyPanel);
                            this.contentPanel.addChild((Component) this.callRecordEmptyPanel);
                        }
                    }
                } else {
                    // A non-empty page removes the empty panels; the tip panel is re-attached only
                    // for the "我发布的信息" origin.
                    Object page;
                    if ((page = this.attributes.get("user_screen_come_from")) != null) {
                        if (page.equals("我发布的信息")) {
                            this.contentPanel.removeChild(this.myPostsEmptyPanel);
                            this.contentPanel.removeChild(this.tipPanel);
                            this.contentPanel.addChild((Component) this.tipPanel);
                        }
                        if (page.equals("已删除的信息")) {
                            this.contentPanel.removeChild(this.deletedEmptyPanel);
                            this.footerBar.setLeftText(UiStrings.commonButtons[0]);
                        }
                        if (page.equals("拨打记录")) {
                            this.contentPanel.removeChild(this.callRecordEmptyPanel);
                        }
                    }
                    this.tipPanel.layoutChildAt(0);
                    // The minimum list height fills what is left of the panel, e.g. panel 300,
                    // page bar 30 and tip 40 gives 230; each term drops to 0 when its widget is
                    // not shown.
                    this.resultList
                            .setMinHeight(this.contentPanel.getHeight()
                                    - (this.pageCount > 1 ? this.pageBar.getHeight2() : 0)
                                    - (this.contentPanel.children.contains(this.tipPanel) ? this.tipPanel.getHeight2() : 0));
                }
                // The requested page is committed only now, once its data has arrived, and the
                // links are updated from it.
                this.currentPage = this.requestedPage;
                this.updateNavState();
                if (this.dirty) {
                    this.refreshLayers();
                    this.focusManager.focusCurrent();
                    this.resultList.expandGroups();
                } else {
                    // Outside refresh mode focus goes to the first item, the panel scrolls to the
                    // top, and the first item is focused again after the layers are rebuilt.
                    this.focusManager.focusIndex(0);
                    this.contentPanel.scrollTo(0);
                    this.refreshLayers();
                    this.focusManager.focusIndex(0);
                }
                // The counter shows currentPage + 1 over pageCount, e.g. "2/3"; with a total of 0
                // it is left as requestPage cleared it.
                if (total != 0) {
                    this.footerBar.setCenterText(new StringBuffer().append(this.currentPage + 1).append("/").append(this.pageCount).toString());
                }
                this.footerBar.stopScroll();
                // The page bar is unlocked so the links accept input again.
                this.pageBar.setLocked(false);
                this.contentPanel.layoutChildAt(0);
                FocusableItem currentFocusItem;
                int deltaY;
                // Scroll up so that the focused item is fully visible
                if (this.dirty && (currentFocusItem = this.focusManager.getFocused()) != null
                        && (deltaY = currentFocusItem.getTop() + currentFocusItem.getHeight2()
                                - (this.contentPanel.getScrollY() + this.contentPanel.getHeight())) > 0) {
                    this.contentPanel.shiftY(-deltaY);
                }
                this.dirty = false;
            }
        }
    }

    /**
     * The argument is stored as dirty and decides whether the next response is treated as a
     * refresh of what is shown.
     */
    public final void setActive(boolean refreshing) {
        this.dirty = refreshing;
        Object phoneArg;
        // A "phone" attribute switches to phone mode; on first show the data passed in the "data"
        // attribute is rendered directly through onDataReceived without a network request.
        if ((phoneArg = this.attributes.get("phone")) != null) {
            this.headerImage.setText(UiStrings.menuTitles[20]);
            this.phoneMode = true;
            if (refreshing) {
                this.refreshLayers();
                this.focusManager.focusCurrent();
                this.requestPage(true, true);
            } else {
                this.requestedPage = 0;
                this.currentPage = 0;
                this.footerBar.startScroll(UiStrings.loadingMessages[1]);
                this.dispatcher.startTimer();
                // phoneValue must be stored here because later page requests send it as the phone
                // query parameter.
                this.phoneValue = phoneArg;
                this.onDataReceived(this.attributes.get("data"), (DataModel) this.attributes.get("data_key"));
            }
        } else {
            Object comeFrom;
            if ((comeFrom = this.attributes.get("user_screen_come_from")) != null) {
                if (comeFrom.equals("我发布的信息")) {
                    this.headerImage.setText("我发布的信息");
                    if (refreshing) {
                        // On refresh with no cached login record while logged in, the user info is
                        // fetched first; its reply is parsed in onResponseReceived, which stops
                        // the footer scroll.
                        if (AppGlobals.primaryTemplate == null && AppGlobals.isLoggedIn()) {
                            Task netTask;
                            (netTask = new Task((byte) 0, (byte) 1))
                                    .setExtra("net_url",
                                            new StringBuffer().append("http://accounts.example/users/GetUserInfo/").append(AppGlobals.loginId)
                                                    .append("?session_id=").append(AppGlobals.appGuid).toString());
                            netTask.setListener(this);
                            netTask.setExtra("data_key",
                                    AppGlobals.createRequest(
                                            new StringBuffer().append("http://accounts.example/users/GetUserInfo/").append(AppGlobals.loginId)
                                                    .append("?session_id=").append(AppGlobals.appGuid).toString()));
                            // The task is marked not to give up the request when it fails.
                            netTask.setExtra("give_up_request_when_failing", "false");
                            this.dispatcher.dispatch(netTask);
                            this.footerBar.startScroll(UiStrings.loadingMessages[1]);
                            this.dispatcher.startTimer();
                        }
                        // The first page is reloaded and the list made read-only only when logged
                        // in; a logged-out refresh sends no post request.
                        if (AppGlobals.isLoggedIn()) {
                            this.requestedPage = 0;
                            this.currentPage = 0;
                            this.refreshLayers();
                            this.focusManager.focusCurrent();
                            this.requestPage(false, true);
                            this.resultList.setReadOnly(true);
                        }
                    } else {
                        // First show resets both page counters to 0 before the request so the
                        // response lands on page 1.
                        this.requestedPage = 0;
                        this.currentPage = 0;
                        this.layout();
                        this.requestPage(false, true);
                    }
                } else if (comeFrom.equals("已删除的信息")) {
                    this.headerImage.setText("已删除的信息");
                    if (refreshing) {
                        this.requestedPage = 0;
                        this.currentPage = 0;
                        this.refreshLayers();
                        this.focusManager.focusCurrent();
                        this.requestPage(false, true);
                        this.resultList.setReadOnly(true);
                    } else {
                        this.requestedPage = 0;
                        this.currentPage = 0;
                        this.layout();
                        this.requestPage(false, true);
                    }
                } else if (comeFrom.equals("拨打记录")) {
                    this.headerImage.setText("拨打记录");
                    ResponseDataParser dataModelCallList;
                    (dataModelCallList = AppGlobals.createRequest("CallList", null, null, "CallList"))
                            .markCached(true);
                    this.requestData(dataModelCallList, false, false, false, true, false);
                }
            }
        }

        this.contentPanel.layoutChildAt(0);
    }

    /**
     * Starts a fetch for requestedPage; currentPage stays unchanged until onDataReceived accepts
     * the reply.
     */
    private void requestPage(boolean isRefresh, boolean showProgress) {
        if (showProgress) {
            this.footerBar.startScroll(UiStrings.loadingMessages[1]);
            this.dispatcher.startTimer();
        }

        // Re-enables response handling that onShow2 turned off.
        this.ignoreEvents = false;

        if (this.phoneMode) {
            String requestKey = "http://data.example/DataSharing.aspx?interface=GetUserPostsByPhone";
            Hashtable queryParams = new Hashtable();
            queryParams.put("phone", this.phoneValue);
            // pageIndex is one-based: requestedPage 2 is sent as "3".
            queryParams.put("pageIndex", new StringBuffer().append(this.requestedPage + 1).append("").toString());
            queryParams.put("pageSize", "10");
            ResponseDataParser dataModelPosts = AppGlobals.createRequest(requestKey,
                    null, NetworkManager.buildQuery(queryParams), requestKey);
            this.footerBar.setHandler(this.requestData(dataModelPosts, true, false, isRefresh, false, false));
        } else {
            // In account mode the old rows and the page counter are cleared at once, before the
            // response arrives.
            this.resultList.removeAllChildren();
            this.resultList.setHeight(0);
            this.footerBar.setCenterText(null);
            Object page = this.attributes.get("user_screen_come_from");
            String requestKey = "http://data.example/DataSharing.aspx?interface=GetPostsByAppId";
            Hashtable queryParams = new Hashtable();
            if (AppGlobals.isLoggedIn()) {
                queryParams.put("ucenterUserID", AppGlobals.loginId);
            }
            // isDeleted is "0" or "1" for the two known origins and "-1" when there is no origin;
            // any other origin sends no isDeleted value.
            if (page != null) {
                if (page.equals("我发布的信息")) {
                    queryParams.put("isDeleted", "0");
                } else if (page.equals("已删除的信息")) {
                    queryParams.put("isDeleted", "1");
                }
            } else {
                queryParams.put("isDeleted", "-1");
            }
            queryParams.put("pageIndex", new StringBuffer().append(this.requestedPage + 1).append("").toString());
            // Must match the divisor of 15 used for pageCount in onDataReceived.
            queryParams.put("pageSize", "15");
            ResponseDataParser dataModelPostList = AppGlobals.createRequest(requestKey,
                    null, NetworkManager.buildQuery(queryParams), requestKey);
            this.footerBar.setHandler(this.requestData(dataModelPostList, true, false, isRefresh, false, false));
            // Records the task that requestData left in currentRequest as the loading request.
            this.loadingRequest = this.currentRequest;
        }
    }

    /**
     * Action 2 in phone mode returns to screen 27; every other case returns false so the caller
     * handles it.
     */
    protected final boolean handleAction(int action) {
        if (action == 2 && this.phoneMode) {
            this.dispatcher.getNavigator().returnToScreen(27, 0, null, true);
            return true;
        }
        return false;
    }

    /**
     * attrValue falls back to "" so the equals checks below never run on null.
     */
    public final void visit(FocusableItem item) {
        Object attrValue;
        if ((attrValue = this.attributes.get("user_screen_come_from")) == null) {
            attrValue = "";
        }
        if (item instanceof PostInfoForm) {
            PostInfoForm form;
            // selectedFocus picks the action on a post row: 2 opens the post (or the delete cause
            // for replied posts), 1 asks to refresh it, 3 asks to delete it, and any other value
            // does nothing.
            if ((form = (PostInfoForm) item).getSelectedFocus() == 2) {
                if (form.getState() != PostInfoForm.STATE_REPLY) {
                    AppGlobals.stats.logEvent(171, null);
                    Hashtable playParams;
                    (playParams = new Hashtable(4)).put("major_category_id",
                            new StringBuffer().append("").append(form.getMajor()).toString());
                    playParams.put("major_category_title",
                            new StringBuffer().append("").append(form.getMajorName()).toString());
                    playParams.put("minor_category_id",
                            new StringBuffer().append("").append(form.getMini()).toString());
                    playParams.put(PostInfoForm.KEY_CITY,
                            new StringBuffer().append("").append(form.getCity()).toString());
                    playParams.put(PostInfoForm.KEY_ID,
                            new StringBuffer().append("").append(form.getPostId()).toString());
                    // Category, city and id are passed to screen 4 as strings.
                    this.dispatcher.getNavigator().showScreenWithData(4, playParams, true, true);
                } else {
                    // Replied posts show a dialog with the delete cause and a cancel listener
                    // instead of opening the post.
                    PostInfoForm postData = form;
                    PostListScreen currentScreen = this;
                    TextPage dialogIntro;
                    (dialogIntro = (TextPage) WidgetFactory.createWidget(Commands.TEXT_PAGE)).setLayoutMode(2);
                    dialogIntro.setMessage(postData.getDeleteCause());
                    dialogIntro.setFooterText(UiStrings.commonButtons[5]);
                    dialogIntro.setNavigator(new PostListScreen_CancelActionListener(currentScreen));
                    // The window queue is created on first use here and in every other dialog
                    // method.
                    if (currentScreen.commandQueue == null) {
                        currentScreen.commandQueue = new WindowManager();
                    }
                    currentScreen.commandQueue.pushWindow((byte) 0, dialogIntro, currentScreen);
                    currentScreen.dispatcher.repaint();
                }
            } else {
                if (form.getSelectedFocus() != 3) {
                    if (form.getSelectedFocus() == 1) {
                        AppGlobals.stats.logEventId(240);
                        // The selected post's ids are kept in fields because requestRefresh and
                        // onResponseReceived both rebuild the refresh request from them.
                        this.cityScriptIndex = form.getCity();
                        this.categoryId = form.getMajor();
                        this.majorCategoryScriptIndex = form.getMini();
                        this.postId = form.getPostId();
                        // Major category 11 gets the free-refresh dialog (mode 0); every other
                        // category gets the credit-paid one (mode 1).
                        if (form.getMajor() == 11) {
                            this.showRefreshConfirm(0);
                            return;
                        }
                        this.showRefreshConfirm(1);
                    }
                    return;
                }
                Object comeFrom;
                PostInfoForm postData = form;
                PostListScreen currentScreen = this;
                TextPage dialogWarn;
                (dialogWarn = (TextPage) WidgetFactory.createWidget(Commands.TEXT_PAGE)).setLayoutMode(2);
                // Phone mode asks to send a text message instead of confirming a direct delete;
                // both variants hand the form to the delete listener.
                if (currentScreen.phoneMode) {
                    dialogWarn.setMessage("\u4e3a\u4e86\u786e\u8ba4\u60a8\u662f\u4fe1\u606f\u7684\u53d1\u5e03\u8005\uff0c\u9700\u8981\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u3002\n\u662f\u5426\u53d1\u9001\uff1f");
                    dialogWarn.setFooterText(UiStrings.commonButtons[7]);
                    dialogWarn.setFooterHint(UiStrings.commonButtons[3]);
                } else {
                    if ((comeFrom = currentScreen.attributes
                            .get("user_screen_come_from")) != null) {
                        if (comeFrom.equals("我发布的信息")) {
                            AppGlobals.stats.logEvent(169, null);
                        } else if (comeFrom.equals("已删除的信息")) {
                            AppGlobals.stats.logEvent(170, null);
                        }
                    }
                    dialogWarn.setMessage("\u662f\u5426\u5220\u9664\u6b64\u4fe1\u606f?");
                    dialogWarn.setFooterText(UiStrings.commonButtons[11]);
                    dialogWarn.setFooterHint(UiStrings.commonButtons[12]);
                }
                dialogWarn.setNavigator(new PostListScreen_DeletePostListener(currentScreen, postData));
                if (currentScreen.commandQueue == null) {
                    currentScreen.commandQueue = new WindowManager();
                }
                currentScreen.commandQueue.pushWindow((byte) 0, dialogWarn, currentScreen);
                currentScreen.dispatcher.repaint();
            }
        } else if (item instanceof PostItem) {
            PostItem selectedPost;
            Hashtable detailParams;
            (detailParams = new Hashtable(4))
                    .put("major_category_id", new StringBuffer().append("").append(((GJMessagePost) (selectedPost = (PostItem) item).getData()).position).toString());
            detailParams.put("minor_category_id",
                    new StringBuffer().append("").append(((GJMessagePost) selectedPost.getData()).count).toString());
            detailParams.put("major_category_title", new StringBuffer().append("").append(this.majorCategoryKey).toString());
            detailParams.put("data", selectedPost.getData());
            this.dispatcher.getNavigator().showScreenWithData(4, detailParams, true, true);
        } else {
            // The four call-record menu items are matched by identity against extraWidgets: dial,
            // preview, delete one record, delete all.
            if (attrValue.equals("拨打记录") && item == this.extraWidgets[0]) {
                FocusableItem focusedItem;
                if ((focusedItem = this.focusManager.getFocused()) == null || !(focusedItem instanceof PostItem)) {
                    return;
                }
                this.showDefault();
                GJMessagePost post = (GJMessagePost) ((PostItem) focusedItem).getData();
                String keySuffix = post.getContactName();
                // postKey is "Post" followed by the contact name; dialPhone stores it in callList.
                this.postKey = new StringBuffer().append("Post").append(keySuffix).toString();
                this.phoneNumbers = post.getPhoneList();
                this.dialPhone((String) this.phoneNumbers.firstElement());
            } else if (attrValue.equals("拨打记录") && item == this.extraWidgets[1]) {
                FocusableItem focusedItem2;
                if ((focusedItem2 = this.focusManager.getFocused()) == null || !(focusedItem2 instanceof PostItem)) {
                    return;
                }
                this.showDefault();
                PostItem previewItem;
                Hashtable previewParams;
                (previewParams = new Hashtable(4))
                        .put("major_category_id", new StringBuffer().append("").append(((GJMessagePost) (previewItem = (PostItem) focusedItem2).getData()).position).toString());
                previewParams.put("minor_category_id",
                        new StringBuffer().append("").append(((GJMessagePost) previewItem.getData()).count).toString());
                previewParams.put("data", previewItem.getData());
                this.dispatcher.getNavigator().showScreenWithData(4, previewParams, true, true);
            } else if (attrValue.equals("拨打记录") && item == this.extraWidgets[2]) {
                FocusableItem focusedItem3;
                if ((focusedItem3 = this.focusManager.getFocused()) == null || !(focusedItem3 instanceof PostItem)) {
                    return;
                }
                this.showDefault();
                GJMessagePost collectPost = (GJMessagePost) ((PostItem) focusedItem3).getData();
                this.confirmAction(0, collectPost.guid);
            } else if (attrValue.equals("拨打记录") && item == this.extraWidgets[3]) {
                // Delete-all asks for confirmation only when there is at least one record.
                this.showDefault();
                int clearCount;
                if ((clearCount = this.callList.size()) > 0) {
                    this.confirmAction(0, "deleteAll");
                }
            } else if (attrValue.equals("拨打记录") && item instanceof MenuItem) {
                this.showDefault();
                for (int dialIdx = 0; dialIdx < this.itemButtons.length; ++dialIdx) {
                    if (item == this.itemButtons[dialIdx]) {
                        this.dialPhone((String) this.phoneNumbers.elementAt(dialIdx));
                        break;
                    }
                }
            } else if (item.equals(this.prevLink)) {
                if (this.currentPage > 0) {
                    // The page to fetch is one below the shown page; currentPage changes only when
                    // the response arrives, and nothing is requested on page 0.
                    this.requestedPage = this.currentPage;
                    --this.requestedPage;
                    this.requestPage(false, true);
                }
                this.updateNavState();
            } else if (item.equals(this.nextLink)) {
                // Likewise one above the shown page, and nothing is requested on the last page.
                if (this.currentPage < this.pageCount - 1) {
                    this.requestedPage = this.currentPage;
                    ++this.requestedPage;
                    this.requestPage(false, true);
                }
                this.updateNavState();
            } else if (this.extraWidgets != null && this.phoneMode && item == this.extraWidgets[1]) {
                this.showDefault();
                this.showMainScreen();
            } else if (this.extraWidgets != null && item == this.extraWidgets[0]) {
                Object pageItem = attrValue;
                if (pageItem != null) {
                    if (pageItem.equals("我发布的信息")) {
                        AppGlobals.stats.logEvent(165, null);
                    } else if (pageItem.equals("已删除的信息")) {
                        AppGlobals.stats.logEvent(166, null);
                    }
                }
                this.showDefault();
                this.requestedPage = 0;
                this.currentPage = 0;
                this.requestPage(false, true);
            } else {
                if (this.extraWidgets != null && item == this.extraWidgets[1] && !this.phoneMode) {
                    this.showDefault();
                    if (!AppGlobals.isLoggedIn()) {
                        if (attrValue != null && attrValue.equals("我发布的信息")) {
                            AppGlobals.stats.logEvent(172, null);
                        }
                        Hashtable loginParams;
                        (loginParams = new Hashtable()).put("jump_to_screen_key", new Integer(13));
                        loginParams.put("no_finish_user_detail", "");
                        this.dispatcher.getNavigator().showScreenWithData(30, loginParams, true, true);
                    } else {
                        this.openPrompt("\u786e\u5b9a\u6ce8\u9500\u767b\u5f55\uff1f", UiStrings.commonButtons[5], UiStrings.commonButtons[3],
                                Commands.TEXT_PAGE, Commands.FOOT_BAR_TYPE, false, new PostListScreen_LogoutListener(this, attrValue));
                    }
                }
            }
        }
    }

    public final void onFocusChanged(boolean activating) {
        // The callList values are cleared before the base class handles the focus change.
        AppGlobals.callList.clearValues();
        super.onFocusChanged(activating);
    }

    /**
     * Precondition: createMenu has run with a focused PostItem, because postData and phoneList set
     * there are read here.
     */
    private void dialPhone(String phone) {
        PostListScreen currentScreen = this;
        AppGlobals.phoneDialed = true;
        // The dial is recorded in callList under majorCategoryKey and postKey before the tel: URL
        // is opened.
        AppGlobals.callList.addKey(0, currentScreen.majorCategoryKey, currentScreen.postKey);
        StringBuffer digits = new StringBuffer();
        char[] phoneChars = phone.toCharArray();
        if (currentScreen.postData.getPhoneListSafe() != null && currentScreen.phoneList.size() >= 0) {
            // Vector.toString() wraps the numbers in brackets
            String phoneListStr;
            char[] listChars = (phoneListStr = currentScreen.phoneList.toString()).toCharArray();
            for (int charIdx = 0; charIdx < listChars.length; ++charIdx) {
                if (listChars[charIdx] != '[' && listChars[charIdx] != ']') {
                    digits.append(listChars[charIdx]);
                }
            }
        } else {
            // Without a safe phone list only ASCII digits of the argument are kept, e.g. "010-1234
            // 5678" becomes "01012345678".
            for (int charIdx = 0; charIdx < phoneChars.length; ++charIdx) {
                if (phoneChars[charIdx] >= '0' && phoneChars[charIdx] <= '9') {
                    digits.append(phoneChars[charIdx]);
                }
            }
        }
        // The digits are opened as a "tel:" URL through the platform.
        String telUrl = new StringBuffer().append("tel:").append(digits.toString()).toString();
        AppPlatform.app.openUrl(telUrl);
    }

    private void confirmAction(int type, String guid) {
        TextPage confirmDialog;
        (confirmDialog = (TextPage) WidgetFactory.createWidget(Commands.TEXT_PAGE))
                .setLayoutMode(2);
        // The "deleteAll" marker picks the delete-all message; any real guid picks the
        // single-record message; the listener receives the guid either way.
        if (guid == null || guid.equals("deleteAll")) {
            if (guid.equals("deleteAll")) {
                confirmDialog.setMessage(UiStrings.deleteCallConfirm[1]);
            }
        } else {
            confirmDialog.setMessage(UiStrings.deleteCallConfirm[0]);
        }
        confirmDialog.setFooterText(UiStrings.commonButtons[11]);
        confirmDialog.setFooterHint(UiStrings.commonButtons[12]);
        confirmDialog.setNavigator(new PostListScreen_MessageDeleteListener(this, guid, 0));
        if (this.commandQueue == null) {
            this.commandQueue = new WindowManager();
        }
        this.commandQueue.pushWindow((byte) 0, confirmDialog, this);
        this.dispatcher.repaint();
    }

    /**
     * Mode 0 shows the free daily refresh text; mode 1 needs a cached login record for the credit
     * balance and returns without a dialog when there is none.
     */
    private void showRefreshConfirm(int mode) {
        TextPage dialogPage;
        (dialogPage = (TextPage) WidgetFactory.createWidget(Commands.TEXT_PAGE)).setLayoutMode(2);
        if (mode == 0) {
            this.refreshMode = 0;
            dialogPage.setMessage("简历每天可免费刷新一次，确定要刷新此简历？");
        } else {
            if (AppGlobals.primaryTemplate == null) {
                return;
            }
            this.refreshMode = 1;
            // The message shows the current credit balance and the 50-credit cost that
            // onResponseReceived subtracts after a successful refresh.
            dialogPage.setMessage(new StringBuffer().append("您目前有").append(AppGlobals.primaryTemplate.credit)
                    .append("点积分，本次刷新将使用50点积分。").toString());
        }
        dialogPage.setFooterText("刷新");
        dialogPage.setFooterHint(UiStrings.commonButtons[3]);
        dialogPage.setNavigator(new PostListScreen_ReplyActionListener(this));
        if (this.commandQueue == null) {
            this.commandQueue = new WindowManager();
        }
        this.commandQueue.pushWindow((byte) 0, dialogPage, this);
        this.dispatcher.repaint();
    }

    /**
     * The request is stored in currentRequest and sent to this screen; the refresh id fields must
     * not change until the reply arrives, or onResponseReceived will not recognise it.
     */
    public final void requestRefresh() {
        this.currentRequest = new Task((byte) 0, (byte) 1);
        this.currentRequest.setExtra("net_url",
                new StringBuffer().append("http://data.example/DataSharing.aspx?interface=RefreshPost&cityScriptIndex=")
                        .append(this.cityScriptIndex).append("&categoryId=").append(this.categoryId)
                        .append("&majorCategoryScriptIndex=").append(this.majorCategoryScriptIndex).append("&postId=")
                        .append(this.postId).append("&loginId=").append(AppGlobals.loginId).append("&customerId=")
                        .append(AppGlobals.customerId).toString());
        this.currentRequest.setListener(this);
        ResponseDataParser model = AppGlobals.createRequest(new StringBuffer().append("http://data.example/DataSharing.aspx?interface=RefreshPost&cityScriptIndex=")
                .append(this.cityScriptIndex).append("&categoryId=").append(this.categoryId).append("&majorCategoryScriptIndex=")
                .append(this.majorCategoryScriptIndex).append("&postId=").append(this.postId).append("&loginId=")
                .append(AppGlobals.loginId).append("&customerId=").append(AppGlobals.customerId).toString());
        this.currentRequest.setExtra("data_key", model);
        this.dispatcher.dispatch(this.currentRequest);
    }

    /** 删除帖子（非手机号模式）：参数与刷新帖子相同，回复后重新加载列表。 */
    final void requestDelete(PostInfoForm post) {
        // This task is not stored in currentRequest; its URL matches neither check in
        // onResponseReceived, so its reply only leads to the final page reload there.
        Task task = new Task((byte) 0, (byte) 1);
        String url = new StringBuffer().append("http://data.example/DataSharing.aspx?interface=DeletePost&cityScriptIndex=")
                .append(post.getCity()).append("&categoryId=").append(post.getMajor())
                .append("&majorCategoryScriptIndex=").append(post.getMini()).append("&postId=")
                .append(post.getPostId()).append("&loginId=").append(AppGlobals.loginId).append("&customerId=")
                .append(AppGlobals.customerId).toString();
        task.setExtra("net_url", url);
        task.setExtra("data_key", AppGlobals.createRequest(url));
        task.setListener(this);
        this.dispatcher.dispatch(task);
    }

    /**
     * Only type 0 tasks in state 6 are inspected: the refresh reply is matched by rebuilding its
     * URL from the current fields, and the user-info reply by its URL plus a present response and
     * data key.
     */
    public final void onResponseReceived(Object dataObj, String urlString, Task netTask) {
        switch (netTask.getType()) {
            case 0:
                switch (netTask.getState()) {
                    case 6:
                        new StringBuffer()
                                .append("req.getParameter(Request.PARA_NET_URL) = ").append(netTask.getParam("net_url")).toString();
                        if (netTask.getParam("net_url")
                                .equals(new StringBuffer().append("http://data.example/DataSharing.aspx?interface=RefreshPost&cityScriptIndex=")
                                        .append(this.cityScriptIndex).append("&categoryId=").append(this.categoryId)
                                        .append("&majorCategoryScriptIndex=").append(this.majorCategoryScriptIndex).append("&postId=")
                                        .append(this.postId).append("&loginId=").append(AppGlobals.loginId).append("&customerId=")
                                        .append(AppGlobals.customerId).toString())) {
                            byte[] netResponse;
                            ResponseDataParser dataRequest;
                            if ((netResponse = (byte[]) netTask.getExtra("net_response")) != null
                                    && (dataRequest = (ResponseDataParser) netTask.getParam("data_key")) != null) {
                                // The reply is parsed into the shared login record and its desc
                                // text is shown as-is.
                                AppGlobals.primaryTemplate = (LoginResponse) LoginResponse.parseLogin(netResponse,
                                        AppGlobals.primaryTemplate);
                                this.showMessage(AppGlobals.primaryTemplate.desc);
                                // Only the desc text "刷新成功" counts as success: the id is added
                                // once to cachedItems, which marks it in the next list, and the
                                // event is logged.
                                if (AppGlobals.primaryTemplate.desc.equals("刷新成功")) {
                                    if (AppGlobals.cachedItems.indexOf(this.postId) == -1) {
                                        AppGlobals.cachedItems.addElement(this.postId);
                                    }
                                    AppGlobals.stats.logEventId(241);
                                    // Paid refreshes deduct the cost locally, e.g. credit 120
                                    // becomes 70.
                                    if (this.refreshMode == 1) {
                                        AppGlobals.primaryTemplate.credit = AppGlobals.primaryTemplate.credit - 50;
                                    }
                                }
                            }
                        } else {
                            byte[] respData;
                            ResponseDataParser dataModel;
                            if (netTask.getParam("net_url").equals(new StringBuffer().append("http://accounts.example/users/GetUserInfo/")
                                            .append(AppGlobals.loginId).append("?session_id=").append(AppGlobals.appGuid)
                                            .toString())
                                    && (respData = (byte[]) netTask.getExtra("net_response")) != null
                                    && (dataModel = (ResponseDataParser) netTask.getParam("data_key")) != null) {
                                AppGlobals.primaryTemplate = (LoginResponse) LoginResponse.parseLogin(respData,
                                        AppGlobals.primaryTemplate);
                                this.footerBar.stopScroll();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // A URL containing "password" is read as a login reply: the bytes are parsed as a query
        // string, LoginId and the decoded LoginName are saved to storage and the globals, and the
        // second menu item is relabelled to logout.
        if (urlString.indexOf("password") != -1) {
            String responseBody;
            Hashtable loginResp;
            AppGlobals.loginId = (String) (loginResp =
                    NetworkManager
                            .parseQuery(responseBody = new String((byte[]) dataObj)))
                    .get("LoginId");
            AppPlatform.saveData("business_login_id", AppGlobals.loginId);
            AppGlobals.loginName = (String) loginResp.get("LoginName");
            AppGlobals.loginName = TextUtil.decode(AppGlobals.loginName);
            AppPlatform.saveData("business_login_name", AppGlobals.loginName);
            AppGlobals.initialized = true;
            this.extraWidgets[1].setLabel(UiStrings.refreshLogoutMenu[1]);
        }
        // Every reply ends by reloading requestedPage without the progress indicator, including
        // delete and user-info replies.
        this.requestPage(false, false);
    }

    /**
     * Key code 10 acts as the next link and 12 as the previous link through visit; any other code
     * returns false.
     */
    public final boolean onAction(int keyCode) {
        boolean handled = true;
        if (keyCode == 10) {
            this.visit(this.nextLink);
        } else if (keyCode == 12) {
            this.visit(this.prevLink);
        } else {
            handled = false;
        }
        return handled;
    }

    public final void onShow2() {
        // Responses that arrive after this are ignored until requestPage runs again.
        this.ignoreEvents = true;
    }

    /**
     * Shows a one-button notice with a retry listener after the confirmation text message has been
     * sent.
     */
    public final void onMessageSent() {
        TextPage notification;
        (notification = (TextPage) WidgetFactory.createWidget(Commands.TEXT_PAGE))
                .setMessage("\u77ed\u4fe1\u5df2\u53d1\u9001\uff0c\u5220\u5e16\u6210\u529f\u540e\u4f1a\u77ed\u4fe1\u901a\u77e5\u60a8\u3002");
        notification.setLayoutMode(2);
        notification.setFooterText(UiStrings.commonButtons[5]);
        notification.setNavigator(new RetryConfirmListener(this));
        if (this.commandQueue == null) {
            this.commandQueue = new WindowManager();
        }
        this.commandQueue.pushWindow((byte) 0, notification, this);
        this.dispatcher.repaint();
    }
}
