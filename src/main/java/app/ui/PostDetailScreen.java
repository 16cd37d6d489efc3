/*
 * Shows one posting's details in a scrolling body: an optional activity banner, a two-tone list of
 * title/content rows, and a row of action buttons for calling, saving as a favorite, sharing and
 * the map. setActive either fetches the post over the network by id or takes it from the screen
 * attributes, and the local path calls onDataReceived directly; that method extracts the phone
 * lists, builds one hashtable per row and creates the buttons on the first load. Button clicks,
 * menu entries, sub-items and the banner all reach visit, which routes to favorite saving,
 * sharing, the phone list screen, the map screen or a tel: URL. The static accessors expose the
 * dispatcher, post id, post and banner link to other classes in the package, such as the listeners
 * handed this screen.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.forum.ui.PostInfoForm;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ActivityRow;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.Scrollable;
import app.ui2.ScrollBar;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.GameCanvas;
import app.event.DataModel;
import com.oblalor.business.model.AdListResponse;
import com.oblalor.business.model.GJMessagePost;
import com.oblalor.business.model.GJPostConfig;
import com.oblalor.business.model.PostListResult;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;
import java.util.Vector;

public final class PostDetailScreen extends BaseScreen implements ComponentVisitor {
    private FormScreen messageList;
    private ScrollBar rootPanel;
    private ScrollBar buttonBar;
    private ButtonItem phoneButton;
    private ButtonItem shareButton;
    private ButtonItem collectButton;
    private ButtonItem mapButton;
    /**
     * Call sub-items placed under menu entry 3, one per telephoneList number and in the same
     * order; built only when there is more than one number.
     */
    private MenuItem[] phoneLinks;
    /**
     * Sub-items placed under menu entry 4, one per mobileNumbers entry and in the same order;
     * built only when there is more than one mobile number.
     */
    private MenuItem[] mobileLinks;
    /**
     * Set from the "from" attribute; when true, the favorite button, the favorite menu entry and
     * the action-20 shortcut are all left out.
     */
    private boolean fromFavorite;
    /**
     * Starts true and is cleared when the post has no extra field or when an address row already
     * carries its own map flag; while true, onDataReceived copies the extra field into location.
     */
    private boolean mapEnabled;
    private GJMessagePost post;
    private String postId;
    private int majorCategoryId;
    private int minorCategoryId;
    private String majorCategoryTitle;
    private String postTitle;
    /**
     * Secondary number list from the post; a non-empty list adds the phone button and menu entry
     * 2, and it is the data handed to the phone list screen.
     */
    private Vector phoneNumbers;
    private Vector telephoneList;
    /**
     * Either the post's safe phone list or, when that is null, the same Vector object as
     * telephoneList; callNumber compares the two by identity to choose how to build the dial
     * string.
     */
    private Vector fieldList;
    /**
     * Subset of telephoneList that TextUtil.isMobile accepts, kept in the original order.
     */
    private Vector mobileNumbers;
    /**
     * Extra field of the post; a non-null value is required for the map button and for map menu
     * entry 1.
     */
    private String location;
    private String shareTitle;
    private ScrollBar activityPanel;
    private ActivityRow activityCard;
    private AdListResponse activityResponse;
    /**
     * Ensures the banner is configured only once per screen instance, even if setActive runs
     * again.
     */
    private boolean activityShown;
    /**
     * Copied from setActive and reset by onDataReceived; while true, rows are reloaded with the
     * refresh flag and no buttons are created.
     */
    private boolean refresh;

    /**
     * Sets the header title and the right footer label from the shared string tables; the left
     * label is set only once a post arrives.
     */
    public PostDetailScreen(int id, Dispatcher screen) {
        super(id, screen);
        this.mapEnabled = true;
        this.activityShown = false;
        this.headerImage.setText(UiStrings.menuTitles[13]);
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    @Override
    protected final ScrollBar createBody() {
        this.rootPanel = (ScrollBar) WidgetFactory.createWidget(Commands.scrollBarType);
        this.activityPanel = (ScrollBar) WidgetFactory.createWidget(Commands.activityBarType);
        this.activityCard = new ActivityRow(this);
        this.activityPanel.addChild(this.activityCard);
        this.rootPanel.addChild((Component) this.activityPanel);
        this.messageList = (FormScreen) WidgetFactory.createWidget(Commands.formType);
        this.messageList.setHandler((ComponentVisitor) this);
        this.rootPanel.addChild((Component) this.messageList);
        this.buttonBar = (ScrollBar) WidgetFactory.createWidget(Commands.buttonBarType);
        this.rootPanel.addChild((Component) this.buttonBar);
        this.rootPanel.refresh(0);
        layout();
        return this.rootPanel;
    }

    /**
     * Counts the buttons that will be shown (share always, plus favorite, phone and map when their
     * conditions hold) and splits the bar's inner width evenly among them. With ensure false it
     * only resizes buttons that already exist; with ensure true it also creates any missing ones
     * whose condition holds. Creation order phone, favorite, share, map fixes their order in the
     * bar.
     */
    private void layoutButtons(boolean ensure) {
        int buttonCount = 0 + 1;
        if (!this.fromFavorite) {
            buttonCount++;
        }
        if (this.phoneNumbers != null && this.phoneNumbers.size() > 0) {
            buttonCount++;
        }
        if (this.mapEnabled && AppGlobals.mapAvailable && this.location != null) {
            buttonCount++;
        }
        // Example: screen width 240, left padding 5, bar width 0 and right padding 5 give 230;
        // with four buttons each is 230 / 4 = 57 pixels wide, with the remainder dropped by
        // integer division.
        int buttonWidth = (GameCanvas.getScreenWidth() - this.buttonBar.getPaddingLeft()) - this.buttonBar.getBarWidth();
        int width = (buttonWidth - this.buttonBar.getPaddingRight()) / buttonCount;
        if (this.phoneButton == null) {
            if (ensure && this.phoneNumbers != null && this.phoneNumbers.size() > 0) {
                this.phoneButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);
                this.phoneButton.setWidth(width);
                this.phoneButton.setText(UiStrings.imageMenu[0]);
                this.phoneButton.setHandler(this);
                this.phoneButton.setFocusable(true);
                this.buttonBar.addChild(this.phoneButton);
            }
        } else {
            this.phoneButton.setWidth(width);
        }
        if (this.collectButton == null) {
            if (ensure && !this.fromFavorite) {
                this.collectButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);
                this.collectButton.setWidth(width);
                this.collectButton.setText(UiStrings.imageMenu[2]);
                this.collectButton.setHandler(this);
                this.collectButton.setFocusable(true);
                this.buttonBar.addChild(this.collectButton);
            }
        } else {
            this.collectButton.setWidth(width);
        }
        if (this.shareButton == null) {
            if (ensure) {
                this.shareButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);
                this.shareButton.setWidth(width);
                this.shareButton.setText(UiStrings.imageMenu[1]);
                this.shareButton.setHandler(this);
                this.shareButton.setFocusable(true);
                this.buttonBar.addChild(this.shareButton);
            }
        } else {
            this.shareButton.setWidth(width);
        }
        if (this.mapButton == null) {
            if (ensure && this.mapEnabled && AppGlobals.mapAvailable && this.location != null) {
                this.mapButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);
                this.mapButton.setWidth(width);
                this.mapButton.setText(UiStrings.imageMenu[3]);
                this.mapButton.setHandler(this);
                this.mapButton.setFocusable(true);
                this.buttonBar.addChild(this.mapButton);
            }
        } else {
            this.mapButton.setWidth(width);
        }
        this.buttonBar.refresh(0);
    }

    @Override
    public final void onResize(int screenWidth, int screenHeight) {
        super.onResize(screenWidth, screenHeight);
        this.rootPanel.setBounds2(0, this.headerImage.getHeight(), GameCanvas.getScreenWidth(), (GameCanvas.getScreenHeight() - this.headerImage.getHeight()) - this.footerBar.getHeight());
        this.messageList.setBounds2(0, this.headerImage.getHeight(), GameCanvas.getScreenWidth(), (GameCanvas.getScreenHeight() - this.headerImage.getHeight()) - this.footerBar.getHeight());
        this.messageList.setWidth(getWidth2());
        this.messageList.refresh(0);
        layoutButtons(false);
        this.rootPanel.refresh(0);
    }

    @Override
    protected final ScreenWrapper createMenu() {
        ScreenWrapper menu = new ScreenWrapper();
        this.extraWidgets = new MenuItem[6];
        // Starting at 1 when opened from the favorites skips the favorite entry.
        int i = this.fromFavorite ? 1 : 0;
        while (true) {
            int index = i;
            if (index >= this.extraWidgets.length) {
                break;
            }
            if ((index != 2 || (this.phoneNumbers != null && this.phoneNumbers.size() > 0)) && (index != 3 || (this.telephoneList != null && this.telephoneList.size() > 0)) && (index != 4 || (this.mobileNumbers != null && this.mobileNumbers.size() > 0)) && (index != 1 || (this.location != null && AppGlobals.mapAvailable))) {
                this.extraWidgets[index] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
                this.extraWidgets[index].setFocusable(true);
                // Entries 3 and 4 get a handler only below, when they hold exactly one number;
                // with several they act as parents and their sub-items handle the click.
                if (index != 3 && index != 4) {
                    this.extraWidgets[index].setHandler(this);
                }
                this.extraWidgets[index].setLabel(UiStrings.detailMenu[index]);
                menu.setBody(this.extraWidgets[index]);
            }
            i = index + 1;
        }
        // telephoneList is non-null here because entry 3 is created only for a non-empty list; the
        // same holds for mobileNumbers and entry 4.
        if (this.extraWidgets[3] != null && this.telephoneList.size() > 1) {
            this.phoneLinks = new MenuItem[this.telephoneList.size()];
            for (int i2 = 0; i2 < this.telephoneList.size(); i2++) {
                this.phoneLinks[i2] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
                this.phoneLinks[i2].setFocusable(true);
                this.phoneLinks[i2].setHandler(this);
                this.phoneLinks[i2].setLabel(((String) this.telephoneList.elementAt(i2)).trim());
                this.extraWidgets[3].addChild(this.phoneLinks[i2]);
            }
        } else if (this.extraWidgets[3] != null && this.telephoneList.size() == 1) {
            this.extraWidgets[3].setHandler(this);
        }
        if (this.extraWidgets[4] != null && this.mobileNumbers.size() > 1) {
            this.mobileLinks = new MenuItem[this.mobileNumbers.size()];
            for (int i3 = 0; i3 < this.mobileNumbers.size(); i3++) {
                this.mobileLinks[i3] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
                this.mobileLinks[i3].setFocusable(true);
                this.mobileLinks[i3].setHandler(this);
                this.mobileLinks[i3].setLabel((String) this.mobileNumbers.elementAt(i3));
                this.extraWidgets[4].addChild(this.mobileLinks[i3]);
            }
        } else if (this.extraWidgets[4] != null && this.mobileNumbers.size() == 1) {
            this.extraWidgets[4].setHandler(this);
        }
        menu.show();
        return menu;
    }

    @Override
    public final void onDataReceived(Object data, DataModel request) {
        if (data == null) {
            if (request != null && "Post".equals(request.getName()) && !AppGlobals.pendingPostLoad) {
                AppGlobals.favorites.addKey(0, this.majorCategoryTitle, request.toString());
                showMessage(UiStrings.favoriteMessages[0]);
                return;
            }
            AppGlobals.callList.addKey(0, this.majorCategoryTitle, request.toString());
            return;
        }
        if (data instanceof PostListResult) {
            // A list result, as fetched by id, contributes only its first post.
            this.post = (GJMessagePost) ((PostListResult) data).posts.firstElement();
        } else {
            this.post = (GJMessagePost) data;
        }
        this.footerBar.setLeftText(UiStrings.commonButtons[0]);
        // Stores the category ids in the post's position and count fields, so a later save of this
        // post carries them.
        this.post.position = this.majorCategoryId;
        this.post.count = this.minorCategoryId;
        this.postId = this.post.getContactName();
        // Only the first load sets the share title; refreshed data leaves it unchanged.
        if (this.shareTitle == null) {
            this.shareTitle = this.post.getValueAt(GJPostConfig.FIELD_SPECIAL_INDEX);
        }
        this.phoneNumbers = this.post.getSecondaryList();
        this.telephoneList = this.post.getPhoneList();
        if (this.telephoneList != null && this.telephoneList.size() >= 0) {
            this.mobileNumbers = new Vector<>();
            for (int i = 0; i < this.telephoneList.size(); i++) {
                String str = (String) this.telephoneList.elementAt(i);
                if (TextUtil.isMobile(str)) {
                    this.mobileNumbers.addElement(str);
                }
            }
        }
        this.fieldList = this.post.getPhoneListSafe();
        if (this.fieldList == null) {
            this.fieldList = this.telephoneList;
        }
        this.postTitle = this.post.getContactPhone();
        // The first row holds only a type of 2 and no title or content; the phone field, when
        // present, follows with an empty title.
        Vector result = new Vector<>();
        Hashtable emptyItem = new Hashtable();
        emptyItem.put("type", new Integer(2));
        result.addElement(emptyItem);
        String phone = this.post.getValueAt(GJPostConfig.FIELD_PHONE_INDEX);
        if (phone != null) {
            Hashtable phoneItem = new Hashtable(2);
            phoneItem.put("title", "");
            phoneItem.put("content", phone);
            result.addElement(phoneItem);
        }
        if (this.post.getExtraField() == null) {
            this.mapEnabled = false;
        }
        // Each configured index becomes zero or more rows. Its title comes from the config values
        // at that index, with a bounds check, and indexes lacking either a title or a field value
        // produce nothing.
        for (int i2 = 0; i2 < this.post.getIndexes().length; i2++) {
            int index = this.post.getIndexes()[i2];
            GJMessagePost gJMessagePost = this.post;
            int l = index;
            String[] values = gJMessagePost.config == null ? null : gJMessagePost.config.getValues();
            String title = values != null && l >= 0 && l < values.length ? values[l] : null;
            String value = this.post.getFieldAt(index);
            if (!(title == null || value == null)) {
                // The phone list field is split on commas into one row per non-blank piece, each
                // flagged "mobile,<number>" or "phone,<number>". For example, "a, ,b" gives two
                // rows, with the blank middle piece dropped.
                if (index == this.post.getMappedIndex(GJPostConfig.FIELD_PHONE_LIST_INDEX)) {
                    Vector vector = TextUtil.splitToVector(value, ",");
                    String[] arr = new String[vector.size()];
                    vector.copyInto(arr);
                    for (int j = 0; j < arr.length; j++) {
                        if (arr[j].trim().length() > 0) {
                            Hashtable phoneListItem = new Hashtable(2);
                            phoneListItem.put("title", title);
                            phoneListItem.put("content", arr[j]);
                            if (TextUtil.isMobile(arr[j].trim())) {
                                phoneListItem.put("flag", new StringBuffer().append("mobile,").append(arr[j].trim()).toString());
                            } else {
                                phoneListItem.put("flag", new StringBuffer().append("phone,").append(arr[j].trim()).toString());
                            }
                            result.addElement(phoneListItem);
                        }
                    }
                } else if (index == this.post.getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX)) {
                    Hashtable secondaryItem = new Hashtable(2);
                    secondaryItem.put("title", title);
                    secondaryItem.put("content", value);
                    String numbers = TextUtil.extractValue(value);
                    if (numbers != null) {
                        if (TextUtil.isMobile(numbers)) {
                            secondaryItem.put("flag", new StringBuffer().append("mobile,").append(numbers).toString());
                        } else {
                            secondaryItem.put("flag", new StringBuffer().append("phone,").append(numbers).toString());
                        }
                    }
                    result.addElement(secondaryItem);
                } else if (this.post.getRowIndexes(index) == null || this.post.getRowIndexes(index)[0] != GJPostConfig.FIELD_DEFAULT_INDEX) {
                    // Rows with either of these two titles appear only when the map is available;
                    // otherwise they are dropped. A shown row gets a "map,<location>" flag, and
                    // mapEnabled is cleared so the map button is not added for the same location.
                    if (title.equals("地址") || title.equals("小区地址")) {
                        if (AppGlobals.mapAvailable) {
                            Hashtable addressItem = new Hashtable(2);
                            addressItem.put("title", title);
                            addressItem.put("content", value);
                            this.location = this.post.getExtraField();
                            if (this.location != null) {
                                addressItem.put("flag", new StringBuffer().append("map,").append(this.location).toString());
                            }
                            result.addElement(addressItem);
                            this.mapEnabled = false;
                        }
                    } else {
                        Hashtable pairItem = new Hashtable(2);
                        pairItem.put("title", title);
                        pairItem.put("content", value);
                        result.addElement(pairItem);
                    }
                } else {
                    Hashtable colorfulItem = new Hashtable(2);
                    colorfulItem.put("title", title);
                    colorfulItem.put("content", value);
                    colorfulItem.put("flag", "colorful");
                    result.addElement(colorfulItem);
                }
            }
        }
        if (this.mapEnabled) {
            this.location = this.post.getExtraField();
        }
        // loadItems receives the refresh flag before it is reset below.
        this.messageList.loadItems(result, this.refresh);
        this.messageList.setEvenTextColor(16185086);
        this.messageList.setOddTextColor(15527928);
        // Buttons are created only on a first load; a refresh keeps the existing ones.
        if (!this.refresh) {
            layoutButtons(true);
        }
        this.refresh = false;
        if (!this.footerBar.isScrollStopped()) {
            this.footerBar.stopScroll();
        }
        this.rootPanel.refresh(0);
        refreshLayers();
        // Ends the timer started when setActive began a network fetch.
        this.dispatcher.stopTimer();
    }

    @Override
    public final void setActive(boolean refresh) {
        this.refresh = refresh;
        this.activityResponse = (AdListResponse) this.attributes.get("activity_response");
        if (this.activityResponse != null && this.activityResponse.ads != null && this.activityResponse.ads.length > 0 && !this.activityShown) {
            this.activityShown = true;
            this.activityPanel.setPadding(0, 0, 0, 5);
            this.activityPanel.setAlignY((byte) 1);
            this.activityCard.setWidth((this.width - this.activityPanel.getPaddingLeft()) - this.activityPanel.getPaddingRight());
            this.activityCard.setAvatar(this.activityResponse.ads[0].url);
            this.activityCard.setTitle(this.activityResponse.ads[0].description);
            this.activityCard.layout();
            this.activityCard.setHandler(this);
        }
        // Both category attributes must hold integer strings, or Integer.parseInt throws.
        this.majorCategoryId = Integer.parseInt((String) this.attributes.get("major_category_id"));
        this.minorCategoryId = Integer.parseInt((String) this.attributes.get("minor_category_id"));
        this.majorCategoryTitle = (String) this.attributes.get("major_category_title");
        Object postIdObj = this.attributes.get(PostInfoForm.KEY_ID);
        if (postIdObj != null) {
            String id = (String) postIdObj;
            String city = (String) this.attributes.get(PostInfoForm.KEY_CITY);
            this.footerBar.startScroll(UiStrings.loadingMessages[1]);
            this.dispatcher.startTimer();
            String url = "http://mobile-data.example/DataSharing.aspx?interface=GetPost";
            Hashtable data = new Hashtable();
            data.put("cityScriptIndex", city);
            // The query sends majorCategoryId as categoryId and minorCategoryId as
            // majorCategoryScriptIndex.
            data.put("categoryId", new StringBuffer().append(this.majorCategoryId).append("").toString());
            data.put("majorCategoryScriptIndex", new StringBuffer().append(this.minorCategoryId).append("").toString());
            data.put("postId", id);
            ResponseDataParser parser = AppGlobals.createRequest(url, null, NetworkManager.buildQuery(data), null);
            this.footerBar.setHandler(requestData(parser, true, false, true, true, false));
            return;
        }
        Object from = this.attributes.get("from");
        if (from != null && from.equals("from_favorite")) {
            this.fromFavorite = true;
        }
        onDataReceived(this.attributes.get("data"), null);
    }

    @Override
    public final void visit(FocusableItem screen) {
        if (screen == this.activityCard) {
            if (this.activityResponse != null && this.activityResponse.ads[0] != null && this.activityResponse.ads[0].code != null) {
                String isLogin = this.activityResponse.ads[0].label;
                if (isLogin == null || isLogin.length() <= 0 || !isLogin.equals("1")) {
                    AppGlobals.stats.logEvent(360, new Object[]{new StringBuffer().append(this.minorCategoryId).append("").toString(), this.activityResponse.ads[0].subtitle});
                    AppPlatform.app.openUrl(this.activityResponse.ads[0].code);
                    return;
                } else if (!AppGlobals.isLoggedIn()) {
                    String message = "尚未登录，是否现在就去登录或注册？";
                    TextPage dialog = (TextPage) WidgetFactory.createWidget(Commands.textPageType);
                    dialog.setMessage(message);
                    dialog.setLayoutMode(2);
                    dialog.setFooterText(UiStrings.commonButtons[11]);
                    dialog.setFooterHint(UiStrings.commonButtons[12]);
                    dialog.setNavigator(new ExitActionListener2(this));
                    if (this.commandQueue == null) {
                        this.commandQueue = new WindowManager();
                    }
                    this.commandQueue.pushWindow((byte) 0, dialog, this);
                    return;
                } else {
                    AppGlobals.stats.logEvent(360, new Object[]{new StringBuffer().append(this.minorCategoryId).append("").toString(), this.activityResponse.ads[0].subtitle});
                    AppPlatform.app.openUrl(this.activityResponse.ads[0].code);
                    return;
                }
            }
        } else if (screen == this.collectButton) {
            addFavorite();
            return;
        } else if (screen == this.shareButton) {
            sharePost();
            return;
        } else if (screen == this.phoneButton) {
            showPhoneList();
            return;
        } else if (screen == this.mapButton) {
            showMap(this.location);
            return;
        } else if (this.extraWidgets != null && screen.equals(this.extraWidgets[0])) {
            showDefault();
            addFavorite();
            return;
        } else if (this.extraWidgets != null && screen.equals(this.extraWidgets[2])) {
            showDefault();
            showPhoneList();
            return;
        } else if (this.extraWidgets != null && screen.equals(this.extraWidgets[4])) {
            showDefault();
            Vector result = new Vector<>();
            result.addElement(this.mobileNumbers.firstElement());
            shareContent(result);
            return;
        } else if (this.extraWidgets != null && screen.equals(this.extraWidgets[5])) {
            showDefault();
            sharePost();
            return;
        } else if (this.extraWidgets != null && screen.equals(this.extraWidgets[1])) {
            showDefault();
            showMap(this.location);
            return;
        } else if (this.extraWidgets != null && screen.equals(this.extraWidgets[3])) {
            showDefault();
            AppGlobals.stats.logEvent(45, null);
            String num = (String) this.telephoneList.firstElement();
            callNumber(num);
            return;
        } else if (screen instanceof MenuItem) {
            showDefault();
            // A call sub-item dials telephoneList at the same position; the loop stops at the
            // first match.
            for (int i = 0; i < this.phoneLinks.length; i++) {
                if (screen == this.phoneLinks[i]) {
                    String number = (String) this.telephoneList.elementAt(i);
                    callNumber(number);
                    break;
                }
            }
            // Mobile sub-items exist only when there are several mobile numbers, so they are
            // searched only then.
            if (this.mobileNumbers.size() > 1) {
                for (int i2 = 0; i2 < this.mobileLinks.length; i2++) {
                    if (screen == this.mobileLinks[i2]) {
                        Vector result2 = new Vector<>();
                        result2.addElement(this.mobileNumbers.elementAt(i2));
                        shareContent(result2);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected final boolean handleAction(int id) {
        if (id == 1 && this.post == null) {
            return true;
        }
        return false;
    }

    /**
     * Sets pendingPostLoad so that the save's completion in onDataReceived goes to the call list.
     * When the post is not yet in the call list and that list already holds 20 entries, the last
     * key is removed before saving, which keeps the list at 20. The post is saved under "Post"
     * plus the post id in every case. Then a tel: URL is opened.
     */
    public final void callNumber(String num) {
        AppGlobals.pendingPostLoad = true;
        if (!AppGlobals.callList.hasPostKey(this.postId)) {
            if (AppGlobals.callList.getCount() < 20) {
                requestSaveObject(AppGlobals.createRequest("Post", null, null, new StringBuffer().append("Post").append(this.postId).toString()), this.post, false, true);
            } else {
                this.dispatcher.repaint();
                AppGlobals.callList.removeLastKey();
                requestSaveObject(AppGlobals.createRequest("Post", null, null, new StringBuffer().append("Post").append(this.postId).toString()), this.post, false, true);
            }
        } else if (AppGlobals.callList.hasPostKey(this.postId)) {
            requestSaveObject(AppGlobals.createRequest("Post", null, null, new StringBuffer().append("Post").append(this.postId).toString()), this.post, false, true);
        }
        StringBuffer sb = new StringBuffer();
        char[] numArr = num.toCharArray();
        // When fieldList is a separate list, the dial string comes from its Vector text with the
        // brackets removed, so [a, b] gives "a, b", and num is not used. Otherwise only the digits
        // of num are kept, so "010-1234 5678" becomes "01012345678".
        if (this.fieldList != this.telephoneList && this.fieldList.size() >= 0) {
            char[] numArr2 = this.fieldList.toString().toCharArray();
            for (int i = 0; i < numArr2.length; i++) {
                if (!(numArr2[i] == '[' || numArr2[i] == ']')) {
                    sb.append(numArr2[i]);
                }
            }
        } else {
            for (int i2 = 0; i2 < numArr.length; i2++) {
                if (numArr[i2] >= '0' && numArr[i2] <= '9') {
                    sb.append(numArr[i2]);
                }
            }
        }
        String num2 = new StringBuffer().append("tel:").append(sb.toString()).toString();
        AppPlatform.app.openUrl(num2);
    }

    /**
     * Joins the numbers with semicolons, so [a, b, c] gives "a;b;c", and opens screen 14 with the
     * post title and that string. A null argument does nothing, and a non-empty Vector is required
     * because firstElement is read.
     */
    public final void shareContent(Vector numbers) {
        if (numbers != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(numbers.firstElement());
            for (int i = 1; i < numbers.size(); i++) {
                sb.append(new StringBuffer().append(";").append(numbers.elementAt(i)).toString());
            }
            Hashtable params2 = new Hashtable(2);
            params2.put("data", this.postTitle);
            params2.put("num", sb.toString());
            AppGlobals.stats.logEvent(14, null);
            this.dispatcher.getNavigator().showScreenWithData(14, params2, true, true);
        }
    }

    /**
     * Opens the same screen 14 as shareContent, but passes the whole post instead of numbers and
     * logs event 15 instead of 14.
     */
    private void sharePost() {
        Hashtable params = new Hashtable(1);
        params.put("data", this.post);
        AppGlobals.stats.logEvent(15, null);
        this.dispatcher.getNavigator().showScreenWithData(14, params, true, true);
    }

    @Override
    public final void setCommand(Scrollable manager) {
        super.setCommand(manager);
        if ((manager instanceof TextPage) && ((TextPage) manager).getDuration() > 0) {
            this.footerBar.stopScroll();
        }
    }

    /**
     * Clears pendingPostLoad so that the save's completion is recorded as a favorite. A post
     * already saved only gets a message. Below 20 favorites the post is saved; at 20 a
     * confirmation dialog driven by PostActionListener is pushed instead.
     */
    private void addFavorite() {
        AppGlobals.pendingPostLoad = false;
        if (!AppGlobals.favorites.hasPostKey(this.postId)) {
            AppGlobals.stats.logEvent(17, new Object[]{this.post.getValueAt(GJPostConfig.FIELD_SPECIAL_INDEX)});
            if (AppGlobals.favorites.getCount() < 20) {
                ResponseDataParser requester = AppGlobals.createRequest("Post", null, null, new StringBuffer().append("Post").append(this.postId).toString());
                requestSaveObject(requester, this.post, false, true);
                return;
            }
            TextPage textPage = (TextPage) WidgetFactory.createWidget(Commands.textPageType);
            textPage.setLayoutMode(2);
            textPage.setFooterText(UiStrings.commonButtons[11]);
            textPage.setFooterHint(UiStrings.commonButtons[12]);
            textPage.setMessage(UiStrings.favoriteMessages[3]);
            textPage.setNavigator(new PostActionListener(this));
            if (this.commandQueue == null) {
                this.commandQueue = new WindowManager();
            }
            this.commandQueue.pushWindow((byte) 0, textPage, this);
            return;
        }
        showMessage(UiStrings.favoriteMessages[2]);
    }

    private void showPhoneList() {
        Hashtable params = new Hashtable(1);
        params.put("data", this.phoneNumbers);
        AppGlobals.stats.logEvent(16, null);
        this.dispatcher.getNavigator().showScreenWithData(9, params, true, true);
    }

    /**
     * Opens screen 16 with the location under the "laglng" key, along with the post id and both
     * category ids as strings.
     */
    public final void showMap(String aLocation) {
        Hashtable params = new Hashtable(1);
        params.put("laglng", aLocation);
        params.put("data", this.postId);
        params.put("majorcate", new StringBuffer().append(this.majorCategoryId).append("").toString());
        params.put("minicate", new StringBuffer().append(this.minorCategoryId).append("").toString());
        AppGlobals.stats.logEvent(12, null);
        this.dispatcher.getNavigator().showScreenWithData(16, params, true, true);
    }

    @Override
    public final void onRequestFailed(DataModel request) {
        super.onRequestFailed(request);
        if ("Post".equals(request.getName())) {
            showMessage(UiStrings.favoriteMessages[1]);
        }
    }

    @Override
    public final boolean onAction(int action) {
        if (this.fromFavorite || action != 20) {
            return super.onAction(action);
        }
        addFavorite();
        return true;
    }

    @Override
    public final void onFocusChanged(boolean active) {
        this.post = null;
        super.onFocusChanged(active);
    }

    /**
     * This accessor and the other dispatcher accessors below return the same dispatcher field.
     */
    static Dispatcher getScreen(PostDetailScreen postDetailScreen) {
        return postDetailScreen.dispatcher;
    }

    static Dispatcher getScreenForCall(PostDetailScreen postDetailScreen) {
        return postDetailScreen.dispatcher;
    }

    static String getPostId(PostDetailScreen postDetailScreen) {
        return postDetailScreen.postId;
    }

    static GJMessagePost getPost(PostDetailScreen postDetailScreen) {
        return postDetailScreen.post;
    }

    static Dispatcher getScreenForMenu(PostDetailScreen postDetailScreen) {
        return postDetailScreen.dispatcher;
    }

    static Dispatcher getScreenForSms(PostDetailScreen postDetailScreen) {
        return postDetailScreen.dispatcher;
    }

    /**
     * Assumes a banner response with at least one ad has been read in setActive.
     */
    static String getActivityUrl(PostDetailScreen postDetailScreen) {
        return postDetailScreen.activityResponse.ads[0].code;
    }
}
