/*
 * Builds and runs the home screen. createBody stacks the edit and favorite buttons, a search box,
 * an empty top banner slot, the category list, a divider strip and an empty bottom banner slot in
 * one container. setActive requests the category data each time it runs, and it requests ads on
 * first use and whenever the city id changes. onDataReceived turns the returned categories into
 * hashtable sections for the list, and onAdLoaded and onAdIconLoaded fill the two banner carousels
 * once per city. visit handles selections from buttons, list rows, carousels and menu entries; the
 * update check it starts is answered in onResponseReceived, and the recent-history vector in
 * AppPlatform.oftenClasses is read from and written to the history store under one key.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.ModelDataParser;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.SectionList;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.CheckableItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ImageCarousel;
import app.ui2.InputBox;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.SelectionListener;
import app.ui2.Sparkline;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.GJCategroyVersion;
import com.oblalor.business.model.HomeAdvert;
import com.oblalor.business.model.PositionListResponse;
import com.oblalor.business.model.UserSettings;
import com.oblalor.platform.AdListener;
import com.oblalor.platform.AppPlatform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Home page with the search bar, the category list and the rotating ad
 * banners.
 */

public final class CategoryPage extends BaseScreen implements
        SelectionListener, ComponentVisitor, AdListener {
    /**
     * Static, so every instance shares one task; it is created and put on a timer by the first
     * setActive call, and onAction and setActive read its lastMessageCount, so they depend on
     * setActive having run once.
     */
    public static MessageCheckTask refreshTask;
    private ScrollBar container;
    private ScrollBar searchBar;
    private ScrollBar buttonGroup;
    private ButtonItem editButton;
    private ButtonItem favoriteButton;
    /**
     * Holds one SectionList per category section, in the order onDataReceived builds them; child 0
     * is the entry built from the type-0 hashtable and is stored as allCategoriesItem.
     */
    private FormScreen categoryList;
    private InputBox searchInput;

    // All category item is a section list.
    private SectionList allCategoriesItem;

    /**
     * Holds the city id the banners were last requested for, not a version; it is null until the
     * first setActive, and a different AppAppGlobals city id there clears both banner slots.
     */
    private String cachedVersion;
    /**
     * The link of the banner last tapped; it is kept in a field so the commands of the login
     * prompt can read it through getClickedUrl after the dialog closes.
     */
    private String clickedUrl;
    /**
     * Only the adverts that came with an image, in their original order, and index-aligned with
     * topImages so that topCarousel.selected picks the matching advert.
     */
    private HomeAdvert[] topItems;
    private Image[] topImages;
    private ScrollBar topBannerContainer;
    private ImageCarousel topCarousel;
    private RotationThread2 bannerThread;
    private Sparkline divider;
    private HomeAdvert[] bottomItems;
    private Image[] bottomImages;
    private ScrollBar bottomBannerContainer;
    private ImageCarousel bottomCarousel;
    private PollThread bottomThread;
    /**
     * The two busy flags are never set in this class itself; they are read and reset only through
     * the static accessors at the end of the file.
     */
    private boolean bannerBusy = false;
    private boolean bottomBusy = false;
    /**
     * These loaded flags make each banner get built at most once per city; setActive sets them
     * back to false when the city id changes.
     */
    private boolean topLoaded = false;
    private boolean bottomLoaded = false;
    /**
     * Copy of the last setActive flag. While it is true, onDataReceived passes it to loadItems and
     * leaves focus where it was; it goes back to false after each category load.
     */
    private boolean pendingRefresh;

    /**
     * Header and footer labels come from fixed indexes into the shared UiStrings arrays, so
     * reordering those arrays changes this screen.
     */
    public CategoryPage(int tag, Dispatcher controller) {
        super(tag, controller);
        headerImage.setText(UiStrings.menuTitles[0]);
        footerBar.setLeftText(UiStrings.commonButtons[0]);
        footerBar.setRightText(UiStrings.commonButtons[13]);
        headerImage.setRightTextColor(0x404040);
        headerImage.setPaddingRight(10);
    }

    /**
     * The order of addChild calls is the order on screen. Both banner containers start empty and
     * receive a carousel only when an ad callback arrives, which is why onResize and the ad
     * callbacks check them for null.
     */
    protected ScrollBar createBody() {
        container = (ScrollBar) WidgetFactory
                .createWidget(Commands.container);
        // Button group is a collection of edit and favorite buttons

        buttonGroup = (ScrollBar) WidgetFactory
                .createWidget(Commands.buttonGroup);

        editButton = (ButtonItem) WidgetFactory
                .createWidget(Commands.editButton);
        // Set the edit button
        if (AppPlatform.cellReady) {
            // The cellReady test picks both the label and the icon set; visit later tells the two
            // modes apart by comparing this label text.
            editButton.setText(UiStrings.toolbarLabels[4]);
        } else {
            editButton.setText(UiStrings.toolbarLabels[0]);
        }
        editButton.setHandler(this);
        if (AppPlatform.cellReady) {
            // Each icon is a png paired with a .bin mask for the normal state, while the selected
            // state uses the bare png.
            editButton.setIconImage(ImageCache.loadMaskedImage(
                    "/widget/fukin.png", "/widget/fukin.bin"));
            editButton.setSelectedIcon(ImageCache.openImage("/widget/fukin.png"));
        } else {
            editButton.setIconImage(ImageCache.loadMaskedImage(
                    "/widget/edit.png", "/widget/edit.bin"));
            editButton.setSelectedIcon(ImageCache.openImage("/widget/edit.png"));
        }
        buttonGroup.addChild(editButton);

        // Set the favorite button
        favoriteButton = (ButtonItem) WidgetFactory
                .createWidget(Commands.favoriteButton);
        favoriteButton.setText(UiStrings.toolbarLabels[1]);
        favoriteButton.setHandler(this);
        favoriteButton.setIconImage(ImageCache.loadMaskedImage(
                "/widget/favorite.png", "/widget/favorite.bin"));
        favoriteButton.setSelectedIcon(ImageCache
                .openImage("/widget/favorite.png"));
        buttonGroup.addChild(favoriteButton);
        container.addChild((Component) buttonGroup);

        // Search input box on the top
        searchBar = (ScrollBar) WidgetFactory
                .createWidget(Commands.searchBar);
        searchBar.setBgColor(16777215);
        searchBar.setPaddingBottom(1);

        searchInput = (InputBox) WidgetFactory.createWidget(Commands.searchInput);
        searchInput.setHandler(this);
        // The box is not typed into here: when it is selected, visit opens the search screen.
        searchInput.setHint("请输入关键字");

        searchBar.addChild(searchInput);
        container.addChild((Component) searchBar);

        topBannerContainer = (ScrollBar) WidgetFactory.createWidget(Commands.bannerContainer);
        container.addChild((Component) topBannerContainer);

        // category list
        categoryList = (FormScreen) WidgetFactory.createWidget(Commands.categoryList);
        // The width is set before layout so the sections are sized to the content area.
        categoryList.setWidth(contentWidth());

        // The page is registered both as handler and as change listener; onSelected only logs a
        // section's title id.
        categoryList.setHandler(this);
        categoryList.setChangeListener(this);
        container.addChild((Component) categoryList);

        bottomBannerContainer = (ScrollBar) WidgetFactory.createWidget(Commands.bannerContainer);
        // A Sparkline with a single value, used as a horizontal strip between the list and the
        // bottom banner; onResize stretches it to the screen width.
        divider = (Sparkline) WidgetFactory.createWidget(Commands.COLOR_STRIP);
        divider.setPadding(0, 0, 0, 0);
        divider.setValues(new int[] { 14277081 });

        container.addChild(divider);
        container.addChild((Component) bottomBannerContainer);

        // Layout the container
        layout();

        return container;
    }

    /**
     * Message 19 acts only when the focused item is an expanded SectionList with at least one row.
     * It fires that row's selection, scrolls it into view, relayers and clears the selection.
     * Message 20 acts only when the last message check counted unread messages. In every other
     * case it returns false, leaving the message unhandled here.
     */
    public boolean onAction(int msgId) {
        if (msgId == 19) {
            FocusableItem focused;
            SectionList list;
            focused = focusManager.getFocused();
            if (focused instanceof SectionList) {
                list = (SectionList) focused;
                if (list.isExpanded()) {
                    if (list.getItemCount() > 0) {
                        list.notifySelect();
                        list.ensureVisible();
                        refreshLayers();
                        list.clearSelection();
                        return true;
                    }
                }
            }
        } else if (msgId == 20) {
            // refreshTask must already exist here, because it is only created in setActive.
            if (refreshTask.lastMessageCount > 0) {
                Hashtable params = new Hashtable();
                params.put("PreferredPageIndex", new Integer(1));
                dispatcher.getNavigator().showScreenWithData(28, params, true, true);
                footerBar.clearBadge();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds 11 items. Indexes 0 to 5 take their labels from mainMenu and are added at the top
     * level. Indexes 6 to 10 take helpMenu[0..4] and become children of item 4, which gets no
     * handler of its own. For example, i = 7 gets helpMenu[1], and visit treats it as the update
     * check.
     */
    public ScreenWrapper createMenu() {
        ScreenWrapper menuScreen = new ScreenWrapper();
        extraWidgets = new MenuItem[11];
        MenuItem item;
        for (int i = 0; i < extraWidgets.length; i++) {
            if (i <= 5) {
                extraWidgets[i] = (MenuItem) WidgetFactory
                        .createWidget(Commands.MENU_ITEM);
                extraWidgets[i].setFocusable(true);
                extraWidgets[i].setLabel(UiStrings.mainMenu[i]);
                if (i != 4) {
                    extraWidgets[i].setHandler(this);
                }
                menuScreen.setBody(extraWidgets[i]);
            } else {
                extraWidgets[i] = (MenuItem) WidgetFactory
                        .createWidget(Commands.MENU_ITEM);
                extraWidgets[i].setFocusable(true);
                extraWidgets[i].setLabel(UiStrings.helpMenu[i - 6]);
                extraWidgets[i].setHandler(this);

                // Item 4 already exists at this point because the loop creates every index up to 5
                // before the first nested item.
                item = extraWidgets[4];
                item.addChild(extraWidgets[i]);
            }
        }
        menuScreen.show();
        return menuScreen;
    }

    /**
     * Expects data to be a Vector of GJCategroyVersion. The list it builds has a type-0 marker
     * first, then a fixed section, then the history section if there is any history, then one
     * section per category; the list is loaded from it, and focus is placed unless a refresh is
     * pending.
     */
    public void onDataReceived(Object data, DataModel tag) {
        Vector branches;
        Vector categories;
        Hashtable entry;
        Hashtable parent;
        Vector kids;
        GJCategroyVersion category;
        Vector children;
        GJCategroyVersion submiddle;
        categories = new Vector();
        branches = (Vector) data;
        entry = new Hashtable();
        // This bare entry becomes list child 0, which is later fetched as allCategoriesItem and
        // recoloured.
        entry.put("type", new Integer(0));
        categories.addElement(entry);

        // Get often visited class
        try {
            // The store is read only while the shared vector is still null, so it loads once per
            // process; if an IOException occurs, the null check below falls back to an empty
            // vector.
            if (AppPlatform.oftenClasses == null) {
                Object obj = AppGlobals.historyStore.load("often_small_class");
                AppPlatform.oftenClasses = (Vector) obj;
            }
        } catch (IOException e) {
            // Handle the exception condition
        }
        if (AppPlatform.oftenClasses == null) {
            // The starting capacity of 5 matches the five-entry cap that visit enforces.
            AppPlatform.oftenClasses = new Vector(5);
        }

        // A fixed section with hard-coded image paths and title_id "0" but no data key; the
        // history section shares title_id "0", which is why visit also compares the title.
        parent = new Hashtable(1);
        parent.put("focusedImage", "/main/15_1.png");
        parent.put("focusedBinImage", "/main/15_2.bin");
        parent.put("normalImage", "/main/15_1.png");
        parent.put("title_id", "0");
        parent.put("title", "示例交友");
        categories.addElement(parent);

        // The recent-history section: the often visited classes, newest first, each row naming
        // its major category too (visit reads it back for a title id "0" history section).
        if (AppPlatform.oftenClasses.size() > 0) {
            parent = new Hashtable(3);
            children = new Vector();
            parent.put("title", "最近使用历史");
            parent.put("title_id", "0");
            for (int i = 0; i < AppPlatform.oftenClasses.size(); i++) {
                Hashtable visited = (Hashtable) AppPlatform.oftenClasses.elementAt(i);
                Hashtable row = new Hashtable(4);
                // History entries are stored with the major_/minor_ keys that visit writes and are
                // renamed here to the row keys the list reads. For example, {major_category_id
                // "5", minor_category_id "12"} becomes a row with big_class_id "5" and data_id
                // "12".
                row.put("big_class_id", visited.get("major_category_id"));
                row.put("big_class_title", visited.get("major_category_title"));
                row.put("data_id", visited.get("minor_category_id"));
                row.put("data_name", visited.get("minor_category_title"));
                children.addElement(row);
            }
            parent.put("data", children);
            categories.addElement(parent);
        }

        // Now process all other entries
        for (int i = 0; i < branches.size(); i++) {
            // Each category gets its id as a string title_id and image paths built from that id;
            // id 7 gives "/main/7_1.png" and "/main/7_2.bin". Its name is cached in paramCache
            // under the same id.
            category = (GJCategroyVersion) branches.elementAt(i);
            parent = new Hashtable(5);
            children = new Vector();
            parent.put("title", category.categoryName);
            // Cache the title
            parent.put("title_id", category.categoryId + "");
            AppGlobals.paramCache.put(category.categoryId + "",
                    category.categoryName);
            // Set the icon path
            parent.put("focusedImage", "/main/" + category.categoryId
                    + "_1.png");
            parent.put("focusedBinImage", "/main/" + category.categoryId
                    + "_2.bin");
            parent.put("normalImage", "/main/" + category.categoryId
                    + "_1.png");
            // Handle sub categories now
            kids = category.getChildren();
            for (int j = 0; j < kids.size(); j++) {
                submiddle = (GJCategroyVersion) kids.elementAt(j);
                Hashtable children_ = new Hashtable(2);
                children_.put("data_id", submiddle.categoryId + "");
                children_.put("data_name", submiddle.categoryName);
                children.addElement(children_);
            }
            parent.put("data", children);
            categories.addElement(parent);
        }
        // These two fixed entries are written after the loop, so they replace any server names
        // cached under the same ids.
        AppGlobals.paramCache.put("8", "兼职求职");
        AppGlobals.paramCache.put("11", "全职求职");
        categoryList.loadItems(categories, pendingRefresh);
        // Assumes loadItems made a SectionList out of the first, type-0 entry.
        allCategoriesItem = (SectionList) categoryList.children.elementAt(0);
        allCategoriesItem.setFocusBgColor(0xe53956);
        allCategoriesItem.setHighlightColor(0xff3354);
        allCategoriesItem.setFocusFontColor(0xffffff);
        // Layout again first
        refreshLayers();
        // Heights are read only after the relayout above. A first section laid out at zero height
        // is made unfocusable and focus goes to child 1, which assumes at least two children; with
        // a refresh pending, focus is left alone in both cases.
        if (categoryList.getChildCount() > 0) {
            FocusableItem firstSection;
            firstSection = (FocusableItem) categoryList.children.firstElement();

            if (firstSection.getHeight() == 0) {
                firstSection.setFocusable(false);
                if (!pendingRefresh) {
                    focusManager.focusComponent((FocusableItem) categoryList.children
                            .elementAt(1));
                }
            } else {
                if (!pendingRefresh) {
                    focusManager.focusComponent((FocusableItem) categoryList.children
                            .elementAt(0));
                }
            }
        }
        // Resetting here makes the next load, one not started by a refreshing setActive, place
        // focus again.
        pendingRefresh = false;
        dispatcher.repaint();
    }

    /**
     * Dispatches on which item was selected. allCategoriesItem is tested first because it is also
     * a SectionList and would otherwise fall into the generic section branch. Menu entries are
     * compared only once extraWidgets exists, because createMenu builds it lazily.
     */
    public void visit(FocusableItem item) {
        SectionList list;
        Hashtable params;

        if (item.equals(allCategoriesItem)) {
            AppGlobals.stats.logEventId(176);
            dispatcher.getNavigator().showScreenWithData(28, null, true, true);
        } else if (item instanceof SectionList) {
            list = (SectionList) item;
            params = new Hashtable();
            String majorCategoryId = list.getSelectedKey();
            String majorCategoryTitle = list.getSelectedExtra();
            String sectionId = list.getTitleId();
            String sectionTitle=list.getTitle();
            String minorCategoryId = list.getSelectedValue();
            String minorCategoryTitle = list.getSelectedLabel();

            // History rows carry their own major category through the selected key and extra.
            // Every other section supplies its own title_id and title as the major category:
            // picking row "12" in section "5" sends major id "5" and minor id "12".
            if (sectionId.equals("0") && sectionTitle.equals("最近使用历史")) {
                params.put("major_category_id", majorCategoryId);
                params.put("major_category_title", majorCategoryTitle);
            } else {
                params.put("major_category_id", sectionId);
                params.put("major_category_title", sectionTitle);
            }

            params.put("minor_category_id", minorCategoryId);
            params.put("minor_category_title", minorCategoryTitle);
            params.put("minor_category_clicked", new Boolean(true));


            Integer.parseInt(minorCategoryId);
            // Duplicates are detected by minor title alone, and an entry that is already present
            // is not moved to the front. A new entry is inserted at index 0, and when five are
            // stored the last one is dropped first, so the list stays at five or fewer, newest
            // first. The params table itself is stored, including its clicked flag.
            boolean found=false;
            int size=AppPlatform.oftenClasses.size();
            for (int i = 0; i < size; i++) {
                Hashtable table=(Hashtable)AppPlatform.oftenClasses.elementAt(i);
                
                String title = (String) table.get("minor_category_title");
                if (title != null && title.equals(minorCategoryTitle)) {
                        found=true;
                }
            } // for

            if (!found) {
                if (AppPlatform.oftenClasses.size() ==5) {
                    AppPlatform.oftenClasses.removeElementAt(4);
                }
                AppPlatform.oftenClasses.insertElementAt(params, 0);
            }
                try {
                    // The existing record is updated if the key is already in the store and
                    // created otherwise; an IOException is ignored, so the in-memory history still
                    // applies for this session.
                    String[] tempKeys=AppGlobals.historyStore.getKeys();    
                    if (TextUtil.contains("often_small_class", tempKeys)) {
                        AppGlobals.historyStore.update(AppPlatform.oftenClasses , "often_small_class", "often_small_class");
                    }
                    else{
                        AppGlobals.historyStore.save(AppPlatform.oftenClasses , "often_small_class");
                    }
                } catch (IOException e) {
                }
            
            Stats.batchSize=8;
            dispatcher.getNavigator().showScreenWithData(3, params, true, true);
        } else if (item == editButton) {
            // The edit button label is set from toolbarLabels[4] in alternate mode, so comparing
            // the text decides which screen is opened without checking AppPlatform.cellReady
            // again.
            if (editButton.getText().equals(UiStrings.toolbarLabels[4])) {
                // The two edit modes log different events and open different screens.
                AppGlobals.stats.logEvent(22, null);
                dispatcher.getNavigator().showScreenWithData(26, null, true, true);
            } else {
                AppGlobals.stats.logEvent(24, null);
                dispatcher.getNavigator().showScreenWithData(5, null, true, true);
            }
        } else if (item == favoriteButton) {
            AppGlobals.stats.logEvent(29, null);
            // The same login split as the menu's favorite entry: logged-in users open screen 19
            // directly, and others get it with type "post".
            if (AppGlobals.isLoggedIn()) {
                dispatcher.getNavigator().showScreen(19, true, true);
            } else {
                params = new Hashtable(1);
                params.put("type", "post");
                dispatcher.getNavigator().showScreenWithData(19, params, true, true);
            }
        } else if (item == searchInput) {
            dispatcher.getNavigator().showScreenWithData(10, null, true, true);
        } else if (item == topCarousel) {
            // The carousel's selected index is valid for topItems because the images array was
            // built from it index by index. A loginFlag of "1" requires login; without it,
            // showMessage offers login, and clickedUrl is kept for that dialog's commands. Any
            // exception here is swallowed.
            if (topItems != null) {
                clickedUrl = topItems[topCarousel.selected].linkUrl;
                try {
                    if (topItems[topCarousel.selected].loginFlag != null
                            && topItems[topCarousel.selected].loginFlag
                                    .length() > 0
                            && topItems[topCarousel.selected].loginFlag
                                    .equals("1")) {
                        if (!AppGlobals.isLoggedIn()) {
                            showMessage("尚未登录，是否现在就去登录或注册？", (byte) 0);
                        } else {
                            AppGlobals.stats.logEvent(356,
                                    new Object[] { topItems[topCarousel.selected].adId });
                            AppPlatform.app.openUrl(clickedUrl);
                        }
                    } else {
                        AppGlobals.stats.logEvent(356,
                                new Object[] { topItems[topCarousel.selected].adId });
                        AppPlatform.app.openUrl(clickedUrl);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        } else if (item == bottomCarousel) {
            // Mirrors the top banner branch using the bottom arrays and its own event id.
            if (bottomItems != null) {
                clickedUrl = bottomItems[bottomCarousel.selected].linkUrl;
                try {
                    if (bottomItems[bottomCarousel.selected].loginFlag != null
                            && bottomItems[bottomCarousel.selected].loginFlag
                                    .length() > 0
                            && bottomItems[bottomCarousel.selected].loginFlag
                                    .equals("1")) {
                        if (!AppGlobals.isLoggedIn()) {
                            showMessage("尚未登录，是否现在就去登录或注册？", (byte) 0);
                        } else {
                            AppGlobals.stats.logEvent(357,
                                    new Object[] { bottomItems[bottomCarousel.selected].adId });
                            AppPlatform.app.openUrl(clickedUrl);
                        }

                    } else {
                        AppGlobals.stats.logEvent(357,
                                new Object[] { bottomItems[bottomCarousel.selected].adId });
                        AppPlatform.app.openUrl(clickedUrl);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        } else if (item == null) {
            // A null item opens the site with the device uuid appended as the uid query parameter.
            AppPlatform.app
                    .openUrl(new StringBuffer().append(
                            "http://www.classifieds.example")
                            .append("/?uid=").append(
                            AppGlobals.uuid).toString());
        } else if (extraWidgets != null && item == extraWidgets[0]) {
            // showDefault runs before each menu action, and that action then navigates or acts.
            AppGlobals.stats.logEvent(37, null);
            showDefault();
            params = new Hashtable(1);
            params.put("type", "manual");
            dispatcher.getNavigator().showScreenWithData(6, params, true, true);
        } else if (extraWidgets != null && item == extraWidgets[1]) {
            // Search
            showDefault();
            dispatcher.getNavigator().showScreenWithData(10, null, true, true);
        } else if (extraWidgets != null && item == extraWidgets[2]) {
            // My favorite
            AppGlobals.stats.logEvent(29, null);
            showDefault();
            if (AppGlobals.isLoggedIn()) {
                dispatcher.getNavigator().showScreen(19, true, true);
            } else {
                params = new Hashtable(1);
                params.put("type", "post");
                dispatcher.getNavigator().showScreenWithData(19, params, true, true);
            }
        } else if (extraWidgets != null && item == extraWidgets[3]) {
            showDefault();
            AppGlobals.stats.logEvent(138, null);
            dispatcher.getNavigator().showScreenWithData(27, null, true, true);
        } else if (extraWidgets != null && item == extraWidgets[5]) {
            // Quit
            showDefault();
            AppGlobals.stats.appendRecord(2, null, false, true);
            AppPlatform.destroy();
        } else if (extraWidgets != null && item == extraWidgets[6]) {
            // Help
            showDefault();
            params = new Hashtable(1);
            params.put("type", "help");
            dispatcher.getNavigator().showScreenWithData(23, params, true, true);
        } else if (extraWidgets != null && item == extraWidgets[7]) {
            // Check for update
            showDefault();
            // Starts an update check. It pushes a progress page with a back command, creating the
            // window manager if needed, cancels any earlier request to the same URL, and sends the
            // version and upgrade mode. The reply goes to onResponseReceived, which pops this
            // page.
            TextPage page = (TextPage) WidgetFactory
                    .createWidget(Commands.messageBox);
            page.setLayoutMode(2);
            page.setMessage("正在检查更新...");
            page.setFooterHint(UiStrings.commonButtons[3]);
            page.setNavigator(new BackCommand(this));
            // Push the page onto current window
            if (commandQueue == null) {
                commandQueue = new WindowManager();
            }
            commandQueue.pushWindow((byte) 0, page, this);
            dispatcher.repaint();

            String url = "http://mobile.example/DataSharing.aspx?interface=CheckVersion";
            AppPlatform.getInstance().cancelRequests(url);
            Hashtable params_ = new Hashtable(1);
            params_.put("version", AppGlobals.versionId);
            params_.put("upgradeMode", AppGlobals.filterType);
            // Build the query string
            String query = NetworkManager.buildQuery(params_);
            requestUrl(url, query, null, null);
            AppGlobals.stats.logEventId(279);
        } else if (extraWidgets != null && item == extraWidgets[8]) {
            showDefault();
            AppGlobals.stats.logEvent(49, null);
            dispatcher.getNavigator().showScreenWithData(17, null, true, true);
        } else if (extraWidgets != null && item == extraWidgets[9]) {
            showDefault();
            AppGlobals.stats.logEvent(46, null);
            dispatcher.getNavigator().showScreenWithData(14, null, true, true);
        } else if (extraWidgets != null && item == extraWidgets[10]) {
            showDefault();
            dispatcher.getNavigator().showScreenWithData(23, null, true, true);
        }
    }

    public void setActive(boolean flag) {
        headerImage.setRightText(AppGlobals.cityName);

        // The flag is stored for onDataReceived, which runs when the requested data arrives.
        pendingRefresh = flag;

        // Categories are requested on every activation, with "/cat.bin" passed alongside the
        // request URL.
        requestData(AppGlobals.createRequest("http://mobile.example/DataSharing.aspx?interface=GetLastCategories", "/cat.bin", null, "http://mobile.example/DataSharing.aspx?interface=GetLastCategories"),
                false, false, true, true, true);

        // Ads are requested on the first activation and again only when the city changes; in that
        // case both slots are emptied and their loaded flags reset, so the ad callbacks will
        // rebuild them.
        if (cachedVersion == null) {
            cachedVersion = AppGlobals.cityId;
            AppPlatform.getInstance().requestAd(this);
        } else if (!cachedVersion.equals(AppGlobals.cityId)) {
            topLoaded = false;
            if (topBannerContainer != null) {
                topBannerContainer.removeAllChildren();
            }
            bottomLoaded = false;
            if (bottomBannerContainer != null) {
                bottomBannerContainer.removeAllChildren();
            }
            cachedVersion = AppGlobals.cityId;
            AppPlatform.getInstance().requestAd(this);
        }
        if (refreshTask == null) {
            refreshTask = new MessageCheckTask(this);
            // With java.util.Timer this first fires after 10 seconds and then every 5 minutes; it
            // is created only once, since refreshTask is static.
            new Timer().schedule(refreshTask, 10000L, 300000L);
        }
        // With no unread messages, the footer badge is cleared on each activation.
        if (refreshTask.lastMessageCount == 0) {
            footerBar.clearBadge();
        }
    }

    protected boolean handleAction(int cmd) {
        // Command 2 does the same as menu item 3: it logs event 138 and opens screen 27.
        if (cmd == 2) {
            AppGlobals.stats.logEvent(138, null);
            dispatcher.getNavigator().showScreenWithData(27, null, true, true);
            return true;
        }
        return false;
    }

    public void onResponseReceived(Object response, String url, Task task) {
        // Message-check replies go to refreshTask and return before touching commandQueue. Every
        // other reply is treated as the answer to the update check and assumes commandQueue was
        // set when the progress page was pushed.
        if (url.indexOf("CheckJiaoyouMessage") >= 0) {
            refreshTask.onMessageChecked(response);
            return;
        }
        ByteArrayInputStream input = null;
        // Dismiss the progress message box
        commandQueue.popWindow();
        // When popping the progress page leaves no active window, the queue is cleared and layer 4
        // is removed from the screen.
        if (commandQueue.getActiveWindow() == null) {
            // This might be the only window
            commandQueue.clearWindows();
            removeChild((byte) 4);
        }
        dispatcher.repaint();
        try {
            // Parse the response
            input = new ByteArrayInputStream((byte[]) response);
            Object obj = ModelDataParser.parseStream(input);
            // A UserSettings object with sortOrder above 0 is passed to setParent. Any other
            // parsed result, including a null or non-UserSettings object, shows the up-to-date
            // page. A parse exception is only printed, so no page is shown.
            if (obj != null && obj instanceof UserSettings) {
                UserSettings settings = (UserSettings) obj;
                AppGlobals.enabled = settings.enabled;
                if (settings.sortOrder > 0) {
                    setParent(settings);
                } else {
                    showUpToDate();
                }
            } else {
                showUpToDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes a confirm dialog on the same window manager, creating it if the update check has not
     * done so.
     */
    private void showUpToDate() {
        // Show the descriptive message to inform the user
        TextPage page = (TextPage) WidgetFactory
                .createWidget(Commands.messageBox);
        page.setLayoutMode(2);
        page.setMessage("您已经安装最新版本，不需要更新");
        page.setFooterText(UiStrings.commonButtons[5]);
        page.setNavigator(new ConfirmCommand(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, page, this);
        dispatcher.repaint();
    }

    /**
     * The container fills the space between the header and the footer bar. Each button is half the
     * screen width minus the group's left padding and half its spacing: on a 240-pixel screen with
     * padding 4 and spacing 6, that is 120 - 4 - 3 = 113.
     */
    public void onResize(int width, int height) {
        super.onResize(width, height);
        container.setBounds2(0, headerImage.getHeight(), GameCanvas.getScreenWidth(),
                GameCanvas.getScreenHeight() - headerImage.getHeight() - footerBar.getHeight());
        // Each button takes half of the screen width
        editButton.setWidth((GameCanvas.getScreenWidth() >> 1) - buttonGroup.getPaddingLeft()
                - (buttonGroup.getSpacing() >> 1));
        favoriteButton.setWidth((GameCanvas.getScreenWidth() >> 1) - buttonGroup.getPaddingLeft()
                - (buttonGroup.getSpacing() >> 1));
        buttonGroup.setBounds2(0, headerImage.getHeight(), GameCanvas.getScreenWidth(),
                favoriteButton.getHeight() + buttonGroup.getPaddingTop());
        buttonGroup.layoutChildAt(0);
        // The search bar is a fixed 60 pixels high, and its input is 20 pixels narrower than the
        // given width.
        searchBar.setBounds2(0, headerImage.getHeight(), GameCanvas.getScreenWidth(), 60);
        searchBar.layoutChildAt(0);
        if (topBannerContainer != null) {
            topBannerContainer.setBounds2(0, searchBar.getFocusFontColor(), GameCanvas.getScreenWidth(), 0);
        }
        searchInput.setWidth(width - 20);
        categoryList.setBounds2(0, searchBar.getFocusFontColor() + searchBar.getHeight(), GameCanvas.getScreenWidth(),
                GameCanvas.getScreenHeight() - searchBar.getFocusFontColor() - searchBar.getHeight()
                        - footerBar.getHeight());
        if (bottomBannerContainer != null) {
            if (divider != null) {
                divider.setWidth(width);
            }
            bottomBannerContainer.setBounds2(0, categoryList.getFocusFontColor(), GameCanvas.getScreenWidth(), 0);
        }
        container.layoutChildAt(0);
    }

    /**
     * Counts the top positions that have an image and stops if there are none, so an empty or
     * imageless reply leaves the slot as it was. When some images are missing, the adverts are
     * copied into a shorter array in their original order: with images at 0, 2 and 3 of 4,
     * topItems becomes [p0, p2, p3]. The focused item is captured before layout and refocused
     * afterwards, and a rotation thread starts only when there is more than one image.
     */
    public void onAdLoaded(PositionListResponse response) {
        if (response != null) {
            if (response.topPositions != null) {
                int length = response.topPositions.length;
                if (length == 0) {
                    return;
                }
                int amount = 0;
                for (int i = 0; i < length; i++) {
                    if (response.topPositions[i].image != null) {
                        amount++;
                    }
                }
                if (amount == 0) {
                    return;
                }
                if (!topLoaded) {
                    topLoaded = true;
                    if (amount != length) {
                        topItems = new HomeAdvert[amount];

                        int j = 0;
                        for (int i = 0; i < length; i++) {
                            if (response.topPositions[i].image != null) {
                                topItems[j] = response.topPositions[i];
                                j++;
                            }
                        }
                    } else {
                        // When every position has an image, the response array itself is used
                        // instead of a copy.
                        topItems = response.topPositions;
                    }
                    topBannerContainer.setPadding(0, 2, 0, 2);

                    topImages = new Image[amount];
                    for (int i = 0; i < amount; i++) {
                        topImages[i] = topItems[i].image;
                    }
                    topCarousel = new ImageCarousel();
                    topCarousel.setWidth(GameCanvas.getScreenWidth());
                    topCarousel.setImages(topImages);
                    topCarousel.layoutImages();
                    topCarousel.setHandler(this);

                    topBannerContainer.addChild(topCarousel);

                    // The container has to be layout first
                    FocusableItem focused = focusManager.getFocused();
                    layout();
                    topBannerContainer.layoutChildAt(0);
                    if (focused != null) {
                        focusManager.focusComponent(focused);
                    }

                    dispatcher.repaint();
                    // Start the carousel
                    if (topImages.length > 1) {
                        bannerThread = new RotationThread2(this);
                        bannerThread.start();
                    }
                }
            }
        }
    }

    /**
     * Same steps as onAdLoaded, applied to the bottom positions, the bottom flag, the bottom
     * carousel and a PollThread.
     */
    public void onAdIconLoaded(PositionListResponse response) {
        if (response != null) {
            if (response.bottomPositions != null) {
                int length = response.bottomPositions.length;
                if (length == 0) {
                    return;
                }
                int amount = 0;
                for (int i = 0; i < length; i++) {
                    if (response.bottomPositions[i].image != null) {
                        amount++;
                    }
                }
                if (amount == 0) {
                    return;
                }
                if (!bottomLoaded) {
                    bottomLoaded = true;
                    if (amount != length) {
                        bottomItems = new HomeAdvert[amount];

                        int j = 0;
                        for (int i = 0; i < length; i++) {
                            if (response.bottomPositions[i].image != null) {
                                bottomItems[j] = response.bottomPositions[i];
                                j++;
                            }
                        }
                    } else {
                        bottomItems = response.bottomPositions;
                    }
                    bottomBannerContainer.setPadding(0, 2, 0, 2);

                    bottomImages = new Image[amount];
                    for (int i = 0; i < amount; i++) {
                        bottomImages[i] = bottomItems[i].image;
                    }
                    bottomCarousel = new ImageCarousel();
                    bottomCarousel.setWidth(GameCanvas.getScreenWidth());
                    bottomCarousel.setImages(bottomImages);
                    bottomCarousel.layoutImages();
                    bottomCarousel.setHandler(this);

                    bottomBannerContainer.addChild(bottomCarousel);

                    // The container has to be layout first
                    FocusableItem focused = focusManager.getFocused();
                    layout();
                    bottomBannerContainer.layoutChildAt(0);
                    if (focused != null) {
                        focusManager.focusComponent(focused);
                    }

                    dispatcher.repaint();
                    // Start the carousel
                    if (bottomImages.length > 1) {
                        bottomThread = new PollThread(this);
                        bottomThread.start();
                    }
                }
            }
        }
    }

    /**
     * Only SectionList items are logged, each with its title id as the event argument; any other
     * item is ignored.
     */
    public void onSelected(CheckableItem item) {
        if (!(item instanceof SectionList)) {
            return;
        }
        SectionList list = (SectionList) item;

        AppGlobals.stats.logEvent(7,
                new Object[] { list.getTitleId() });
    }

    /**
     * The dialog's commands come from UrlMenuCommands, which can later read clickedUrl through
     * getClickedUrl.
     */
    private void showMessage(String message, byte name) {
        // Show the message to user first
        TextPage page = (TextPage) WidgetFactory
                .createWidget(Commands.messageBox);
        page.setMessage(message);
        page.setLayoutMode(2);
        page.setFooterText(UiStrings.commonButtons[11]);
        page.setFooterHint(UiStrings.commonButtons[12]);
        page.setNavigator(new UrlMenuCommands(this));
        if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, page, this);
    }

    // Accessors used by the helper classes of this page.
    static String getClickedUrl(CategoryPage page) {
        // These static accessors give the helper classes read access to the page's private banner
        // state, and the two reset methods are the only writers of the busy flags.
        return page.clickedUrl;
    }

    static boolean isTopLoaded(CategoryPage page) {
        // True once a top carousel has been built for the current city.
        return page.topLoaded;
    }

    static HomeAdvert[] getTopItems(CategoryPage page) {
        return page.topItems;
    }

    static Image[] getTopImages(CategoryPage page) {
        return page.topImages;
    }

    static ImageCarousel getTopCarousel(CategoryPage page) {
        return page.topCarousel;
    }

    static boolean isBannerBusy(CategoryPage page) {
        // Reports the top banner busy flag, which only resetBannerBusy changes.
        return page.bannerBusy;
    }

    static void resetBannerBusy(CategoryPage page, boolean busy) {
        // Sets the top banner busy flag; the page never sets this flag itself.
        page.bannerBusy = busy;
    }

    static boolean isBottomLoaded(CategoryPage page) {
        return page.bottomLoaded;
    }

    static HomeAdvert[] getBottomItems(CategoryPage page) {
        return page.bottomItems;
    }

    static Image[] getBottomImages(CategoryPage page) {
        return page.bottomImages;
    }

    static ImageCarousel getBottomCarousel(CategoryPage page) {
        return page.bottomCarousel;
    }

    static boolean isBottomBusy(CategoryPage page) {
        // Reports the bottom banner busy flag, which only resetBottomBusy changes.
        return page.bottomBusy;
    }

    static void resetBottomBusy(CategoryPage page, boolean busy) {
        // Sets the bottom banner busy flag, mirroring resetBannerBusy.
        page.bottomBusy = busy;
    }
}
