/*
 * Shows a category list for the current city beside a location line, and runs device locating
 * before a category can be opened. setActive requests category data, and onDataReceived turns the
 * returned Vector into list rows. A location result arrives through addChild; a failure arrives
 * through onHttpError or onRetry. The locateState field gates keys, drags, the left footer action
 * and category clicks: it is 1 while locating, 3 after a failure, and 2 at start and after a
 * location arrives. Picking a subcategory either opens screen 3 with search parameters, or first
 * pushes a confirm dialog when locating failed or the located city differs from AppGlobals.cityId.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Triple;
import app.forum.ui.SectionList;
import app.render.TextUtil;
import app.ui2.CheckableItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.SelectionListener;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.GameCanvas;
import com.oblalor.business.model.GJCategroyVersion;
import com.oblalor.business.model.GJCityVersion;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import app.core.Dispatcher;

public final class CityCategoryPage extends BaseScreen implements SelectionListener, ComponentVisitor {
    private ScrollBar layout;
    private ScrollBar listLayout;
    private TextLabel locationLabel;
    private FormScreen cityList;
    /**
     * Static, so every instance shares it; onDataReceived reads it when a GJCityVersion arrives
     * and does nothing with that reply if it is null.
     */
    static FocusableItem pendingCategory;
    String cityId;
    String pendingCityName;
    /**
     * Starts at 2, so the first category load does not count as locating in progress;
     * startLocating, addChild and onLocateFailed change it afterwards.
     */
    private int locateState = 2;

    public CityCategoryPage(int screenId, Dispatcher manager) {
        super(screenId, manager);
        headerImage.setText(UiStrings.menuTitles[26]);
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    /**
     * Builds the body as an inner container holding the location label, followed by the category
     * list, which sends clicks to visit and selection changes to onSelected.
     */
    protected final ScrollBar createBody() {
        layout = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_CITY);
        listLayout = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_LIST);
        locationLabel = (TextLabel) WidgetFactory.createWidget(Commands.LABEL_LOCATION);
        // The + binds before <<, so both left paddings are summed and then doubled: a 240-pixel
        // screen with paddings 4 and 6 gives 240 - 20 = 220.
        locationLabel.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() + listLayout.getPaddingLeft() << 1));
        locationLabel.setHeight(GameCanvas.getFontHeight());
        listLayout.addChild(locationLabel);
        layout.addChild(listLayout);

        cityList = (FormScreen) WidgetFactory.createWidget(Commands.LIST_CITY);
        cityList.setHandler(this);
        cityList.setChangeListener(this);
        layout.addChild(cityList);

        layout.layoutChildAt(0);
        return layout;
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    /**
     * Handles two replies: anything that is not a GJCityVersion is cast to a Vector of
     * GJCategroyVersion and rebuilt into list rows, while a GJCityVersion commits the pending city
     * and opens search.
     */
    public final void onDataReceived(Object data, DataModel dataModel) {
        if (!(data instanceof GJCityVersion)) {
            Vector categories = (Vector) data;
            Vector items = new Vector();
            // A leading row carrying only type 0 is placed before the category rows.
            Hashtable firstItem;
            (firstItem = new Hashtable()).put("type", new Integer(0));
            items.addElement(firstItem);

            for (int i = 0; i < categories.size(); i++) {
                GJCategroyVersion category = (GJCategroyVersion) categories.elementAt(i);
                Hashtable itemData = new Hashtable(5);
                Vector subItems = new Vector();
                itemData.put("title", category.categoryName);
                // Ids become strings by appending an empty string; each category name is also
                // cached in AppGlobals.paramCache under that id.
                itemData.put("title_id", new StringBuffer().append(category.categoryId).append("").toString());

                String categoryId = new StringBuffer().append(category.categoryId).append("").toString();
                AppGlobals.paramCache.put(categoryId, category.categoryName);

                // Image paths are derived from the id: id 12 gives /main/12_1.png for the focused
                // and normal images and /main/12_2.bin for the focused binary image.
                itemData.put("focusedImage", new StringBuffer().append("/main/").append(category.categoryId).append("_1.png").toString());
                itemData.put("focusedBinImage", new StringBuffer().append("/main/").append(category.categoryId).append("_2.bin").toString());
                itemData.put("normalImage", new StringBuffer().append("/main/").append(category.categoryId).append("_1.png").toString());

                Vector children = category.getChildren();
                for (int j = 0; j < children.size(); j++) {
                    GJCategroyVersion child;
                    // Only children whose expanded flag is set become subitems; a category with no
                    // such children still gets a row with an empty data list.
                    if ((child = (GJCategroyVersion) children.elementAt(j)).expanded) {
                        Hashtable childData;
                        (childData = new Hashtable(2)).put("data_id", new StringBuffer().append(child.categoryId).append("").toString());
                        childData.put("data_name", child.categoryName);
                        subItems.addElement(childData);
                    }
                }

                itemData.put("data", subItems);
                items.addElement(itemData);
            }

            cityList.setAutoFocus(false);
            cityList.setTextColor(16185340);
            // The dirty flag set by setActive is passed to loadItems and then cleared, so only the
            // first load after activation sees it.
            cityList.loadItems(items, dirty);
            dirty = false;
            refreshLayers();
            dispatcher.repaint();

            // When a location with a third value is already known, the label shows its last
            // $-separated segment, e.g. a$b$c shows c; otherwise locating starts, which disables
            // the list.
            if (AppGlobals.location != null && AppGlobals.location.getThird() != null) {
                String[] locationParts = TextUtil.split(AppGlobals.location.getThird(), "$");
                locationParts = TextUtil.trimAll(locationParts);
                locationLabel.setText(locationParts[locationParts.length - 1]);
                footerBar.setLeftText(UiStrings.commonButtons[14]);
            } else {
                startLocating();
            }
        } else if (pendingCategory != null) {
            // Reached only when a city reply arrives while a category is pending: the city id and
            // name go into AppGlobals and are persisted with the current time as geo update time,
            // then the same search parameters as visit, minus the small-class flag, open screen 3.
            footerBar.stopScroll();
            AppGlobals.cityId = cityId;
            AppGlobals.cityName = pendingCityName;
            AppPlatform.saveData("business_CITY_ID", AppGlobals.cityId);
            AppPlatform.saveData("business_CITY_NAME", AppGlobals.cityName);
            AppGlobals.geoUpdateTime = System.currentTimeMillis();
            AppPlatform.saveData("business_update_GeoTime", new StringBuffer().append(AppGlobals.geoUpdateTime).append("").toString());

            SectionList sectionList = (SectionList) pendingCategory;
            Hashtable searchParams = new Hashtable();
            String majorId = sectionList.getTitleId();
            String majorTitle = sectionList.getTitle();
            String minorId = sectionList.getSelectedValue();
            String minorTitle = sectionList.getSelectedLabel();

            searchParams.put("major_category_id", majorId);
            searchParams.put("major_category_title", majorTitle);
            searchParams.put("minor_category_id", minorId);
            searchParams.put("minor_category_title", minorTitle);
            searchParams.put("fukin_search", "true");
            dispatcher.getNavigator().showScreenWithData(3, searchParams, true, true);
        }
    }

    /**
     * While locating (state 1) every key other than codes 1 and 2 is swallowed. With nothing
     * active, key 1 in state 2 restarts locating instead of reaching the base class, and key 2
     * sets currentRequest to state 3 before the base class handles it.
     */
    public final boolean onKey(int keyCode) {
        if (locateState == 1 && keyCode != 2 && keyCode != 1) {
            return true;
        }
        if (locateState == 2 && keyCode == 1 && activeIndex == -1) {
            startLocating();
            return true;
        }
        if (activeIndex == -1 && keyCode == 2) {
            currentRequest.setState((byte) 3);
        }
        return super.onKey(keyCode);
    }

    /**
     * Stores active as dirty for the next loadItems, then compares the version stored under
     * key_application_version with AppGlobals.versionId to choose the request flags.
     */
    public final void setActive(boolean active) {
        this.dirty = active;
        ResponseDataParser responseParser = AppGlobals.createRequest("http://data.example/DataSharing.aspx?interface=GetLastCategories", "/cat.bin", null, "http://data.example/DataSharing.aspx?interface=GetLastCategories");

        try {
            Object storedVersion = null;
            // A failing load is printed and treated as no stored version, which takes the mismatch
            // path.
            try {
                storedVersion = AppPlatform.store.load("key_application_version");
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean versionMatch = storedVersion != null && AppGlobals.versionId != null && AppGlobals.versionId.equals(new String((byte[]) storedVersion));
            // On a mismatch or no stored value, the request is sent with the third and fourth
            // flags false and the current version is written, updating the record if the key
            // exists or saving a new one; a matching version sends the request with those two
            // flags true.
            if (!versionMatch) {
                requestData(responseParser, false, true, false, false, true);
                if (TextUtil.contains("key_application_version", AppPlatform.store.getKeys())) {
                    AppPlatform.store.update(AppGlobals.versionId.getBytes(), "key_application_version", "key_application_version");
                } else {
                    AppPlatform.store.save(AppGlobals.versionId.getBytes(), "key_application_version");
                }
                return;
            }
            requestData(responseParser, false, true, true, true, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a location result: shows the last $-separated segment of its third value, restores
     * the left footer text, re-enables the list and returns locateState to 2.
     */
    public final void addChild(Triple triple) {
        String[] locationParts = TextUtil.split(triple.getThird(), "$");
        locationParts = TextUtil.trimAll(locationParts);
        locationLabel.setText(locationParts[locationParts.length - 1]);
        footerBar.setLeftText(UiStrings.commonButtons[14]);
        // A failing setEnabled is only printed, so the state still returns to 2.
        try {
            cityList.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        locateState = 2;
    }

    /**
     * While locating, the footer may still take the drag, but the drag is consumed either way, so
     * the body never scrolls; otherwise the footer is tried first and then the base class.
     */
    public final boolean onPointerDrag(int x, int y) {
        if (locateState == 1) {
            if (footerBar != null && footerBar.handleClick(x, y)) {
                return true;
            }
            return true;
        }
        if (footerBar != null && footerBar.handleClick(x, y)) {
            return true;
        }
        return super.onPointerDrag(x, y);
    }

    /**
     * Only an error from the city-by-location request counts as a locate failure; errors from
     * other URLs go to the base handler.
     */
    public final void onHttpError(Object error, String url) {
        if (url.equals("http://data.example/DataSharing.aspx?interface=SearchCityByLocation")) {
            onLocateFailed();
        } else {
            super.onHttpError(error, url);
        }
    }

    /**
     * A retry is handled as a locate failure, which leaves the screen in state 3 rather than
     * resending.
     */
    public final void onRetry() {
        onLocateFailed();
    }

    /**
     * Action 1 restarts locating only after a failure (state 3); every other combination is
     * reported as unhandled.
     */
    protected final boolean handleAction(int action) {
        if (locateState == 3 && action == 1) {
            startLocating();
            return true;
        }
        return false;
    }

    /**
     * The body and the list get the same rectangle between header and footer, and both scroll back
     * to the top.
     */
    public final void onResize(int width, int height) {
        super.onResize(width, height);
        layout.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        cityList.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        cityList.setWidth(contentWidth());
        cityList.scrollTo(0);
        layout.scrollTo(0);
    }

    /**
     * Only SectionList items act. After a failed locate, a retry dialog driven by ConfirmHandler
     * is pushed; the WindowManager is created on first use.
     */
    public final void visit(FocusableItem item) {
        if (!(item instanceof SectionList)) {
            return;
        }
        TextPage confirmDialog;
        if (locateState == 3) {
            (confirmDialog = (TextPage) WidgetFactory.createWidget(Commands.PAGE_TEXT)).setLayoutMode(2);
            confirmDialog.setFooterText(UiStrings.commonButtons[11]);
            confirmDialog.setFooterHint(UiStrings.commonButtons[12]);
            confirmDialog.setMessage("\u5f53\u524d\u4f4d\u7f6e\u5b9a\u4f4d\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u5b9a\u4f4d\uff1f");
            confirmDialog.setNavigator(new ConfirmHandler(this));
            if (commandQueue == null) {
                commandQueue = new WindowManager();
            }
            commandQueue.pushWindow((byte) 0, confirmDialog, this);
            return;
        }

        // The location's third value is split on $: segment 0 is compared with AppGlobals.cityId
        // and segment 1 is shown in the dialog. For 12$a$b with cityId 10, the dialog shows a and
        // GeographyLoader gets the item and all segments; with cityId 12, search opens directly.
        String[] locationParts;
        if (!(locationParts = TextUtil.trimAll(TextUtil.split(AppGlobals.location.getThird(), "$")))[0].equals(AppGlobals.cityId)) {
            (confirmDialog = (TextPage) WidgetFactory.createWidget(Commands.PAGE_TEXT)).setLayoutMode(2);
            confirmDialog.setFooterText(UiStrings.commonButtons[11]);
            confirmDialog.setFooterHint(UiStrings.commonButtons[12]);
            confirmDialog.setMessage(new StringBuffer().append("\u5f53\u524d\u5b9a\u4f4d\u7684\u57ce\u5e02\u662f:").append(locationParts[1]).append("\n").append("\u662f\u5426\u5207\u6362\u57ce\u5e02\uff1f").toString());
            confirmDialog.setNavigator(new GeographyLoader(this, item, locationParts));
            if (commandQueue == null) {
                commandQueue = new WindowManager();
            }
            commandQueue.pushWindow((byte) 0, confirmDialog, this);
            return;
        }

        // The city matches, so search opens at once with the major category from the list row, the
        // minor category from its selection, and the small-class flag set.
        SectionList sectionList = (SectionList) item;
        Hashtable searchParams = new Hashtable();
        String majorId = sectionList.getTitleId();
        String majorTitle = sectionList.getTitle();
        String minorId = sectionList.getSelectedValue();
        String minorTitle = sectionList.getSelectedLabel();

        searchParams.put("major_category_id", majorId);
        searchParams.put("major_category_title", majorTitle);
        searchParams.put("minor_category_id", minorId);
        searchParams.put("minor_category_title", minorTitle);
        searchParams.put("fukin_search", "true");
        searchParams.put("fukin_small_class_clicked", new Boolean(true));
        dispatcher.getNavigator().showScreenWithData(3, searchParams, true, true);
    }

    /**
     * Enters state 1 and calls sendExit. The label shows a fixed waiting message, the left footer
     * is blanked so no left action is offered, and the list stays disabled until addChild or
     * onLocateFailed enables it.
     */
    void startLocating() {
        locateState = 1;
        sendExit();
        locationLabel.setText("\u5b9a\u4f4d\u4e2d,\u8bf7\u7a0d\u540e...");
        footerBar.setLeftText("");
        cityList.setEnabled(false);
    }

    /**
     * Enters state 3, in which action 1 restarts locating and category clicks offer it through a
     * dialog; the list is re-enabled so clicks can reach visit.
     */
    private void onLocateFailed() {
        locationLabel.setText("\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        locateState = 3;
        try {
            cityList.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        footerBar.setLeftText(UiStrings.commonButtons[4]);
    }

    /**
     * Logs event 7 with the row's title id when a SectionList row is selected; other items are
     * ignored.
     */
    public final void onSelected(CheckableItem item) {
        if (!(item instanceof SectionList)) {
            return;
        }
        SectionList selectedItem = (SectionList) item;
        AppGlobals.stats.logEvent(7, new Object[]{selectedItem.getTitleId()});
    }

}
