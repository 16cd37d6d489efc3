/*
 * Builds a filter-selection screen from a root scroll panel that holds a category title, a hint, a
 * primary filter list and a start button, plus a secondary list whose items are moved into the
 * primary list when the more-filters button is chosen. Filters arrive in the attributes table
 * under data_bundle_filters, and applyFilterItems sorts them between the two lists once a
 * GJCityVersion is known, either cached or requested on activation. Choosing start copies each
 * panel's selection into its GJFilter's rangeFrom and rangeTo. It then either hands the saved
 * filters back to the ticket screen or returns to screen 3 with the updated attributes. createBody
 * must run before onResize, setActive or data delivery, because they all use the widgets it
 * creates.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.forum.ui.FilterListPanel;
import app.network.NetworkManager;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.GJCityVersion;
import com.oblalor.business.model.GJFilter;
import com.oblalor.business.model.GJFilterItem;
import com.oblalor.business.model.ResponseDataParser;

import java.util.Hashtable;
import java.util.Vector;

public final class FilterScreen
        extends BaseScreen
        implements ComponentVisitor {
    /**
     * Outer scroll panel returned as the body; the filter list and the start button become its
     * children in applyFilterItems.
     */
    private ScrollBar root;
    private FormScreen filterList;
    /**
     * Holds the filters that have no chosen value; no code here adds it to root, and its children
     * are copied into filterList when the more-filters button is visited.
     */
    private FormScreen secondaryList;
    private ButtonItem moreFiltersButton;
    private ButtonItem startButton;
    private TextLabel categoryTitle;
    private TextLabel selectHint;
    /**
     * Geography version, null until onDataReceived delivers one; setActive checks it to decide
     * between requesting it and rebuilding at once.
     */
    private GJCityVersion cityVersion;
    /**
     * Filter vector kept only in the ticket-screen flow and handed back through attributes when
     * the filters are applied.
     */
    private Vector savedFilters;
    /**
     * Set by the first applyFilterItems so filterList and startButton are added to root only once,
     * even when the lists are rebuilt later.
     */
    private boolean bodyAttached;

    public FilterScreen(int n, Dispatcher dispatcher) {
        super(n, dispatcher);
        this.headerImage.setText(UiStrings.menuTitles[3]);
        this.footerBar.setLeftText(UiStrings.commonButtons[9]);
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    @Override
    protected final ScrollBar createBody() {
        // Both lists and the start button report selections to visit through setHandler; the lists
        // and buttons are not added to root here, which happens in applyFilterItems.
        this.root = (ScrollBar) WidgetFactory.createWidget(Commands.FILTER_PANEL);
        this.categoryTitle = (TextLabel) WidgetFactory.createWidget(Commands.CATEGORY_TITLE_LABEL);
        this.root.addChild(this.categoryTitle);
        this.selectHint = (TextLabel) WidgetFactory.createWidget(Commands.HINT_LABEL);
        this.selectHint.setText("请选择筛选条件");
        this.root.addChild(this.selectHint);
        this.filterList = (FormScreen) WidgetFactory.createWidget(Commands.FILTER_LIST);
        this.filterList.setHandler((ComponentVisitor) this);
        this.secondaryList = (FormScreen) WidgetFactory.createWidget(Commands.MORE_FILTER_LIST);
        this.secondaryList.setHandler((ComponentVisitor) this);
        this.moreFiltersButton = (ButtonItem) WidgetFactory.createWidget(Commands.MORE_FILTERS_BUTTON);
        this.moreFiltersButton.setText("更多筛选条件");
        this.startButton = (ButtonItem) WidgetFactory.createWidget(Commands.START_FILTER_BUTTON);
        this.startButton.setText("开始筛选");
        this.startButton.setHandler(this);
        return this.root;
    }

    @Override
    public final void onResize(int n, int n2) {
        super.onResize(n, n2);
        // The body area is the screen height minus the header and footer, e.g. a 320-pixel screen
        // with a 30-pixel header and a 40-pixel footer gives a 250-pixel-tall box starting at
        // y=30.
        this.root.setBounds2(0, this.headerImage.getHeight(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight() - this.footerBar.getHeight());
        this.categoryTitle.setWidth(GameCanvas.getScreenWidth());
        this.selectHint.setWidth(GameCanvas.getScreenWidth());
        this.filterList.setBounds2(0, this.headerImage.getHeight(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight() - this.footerBar.getHeight());
        this.filterList.setWidth(this.filterList.getInnerWidth());
        this.secondaryList.setBounds2(0, this.headerImage.getHeight(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight() - this.footerBar.getHeight());
        this.secondaryList.setWidth(this.filterList.getInnerWidth());
        this.moreFiltersButton.setWidth(this.filterList.getInnerWidth());
        // The start button takes half the list's inner width through the shift right by one, e.g.
        // 230 becomes 115.
        this.startButton.setWidth(this.filterList.getInnerWidth() >> 1);
        this.root.setSelectedIndex(0);
    }

    @Override
    protected final ScreenWrapper createMenu() {
        return null;
    }

    /**
     * Action 2 goes to the focused item when there is one, action 1 applies the filters, and any
     * other action is left unhandled by returning false.
     */
    protected final boolean handleAction(int n) {
        if (n == 2 && this.focusManager.getFocused() != null) {
            return this.focusManager.getFocused().handleKey(n);
        }
        if (n == 1) {
            this.applyFilters();
            return true;
        }
        return false;
    }

    @Override
    public final void onDataReceived(Object object, DataModel dataModel) {
        // Only a GJCityVersion is used; caching it lets later activations skip the request and
        // rebuild the lists directly.
        if (object instanceof GJCityVersion) {
            this.cityVersion = (GJCityVersion) object;
            this.applyFilterItems();
        }
    }

    public final void setActive(boolean bl) {
        // Either requests the geography version, after which the rebuild happens in
        // onDataReceived, or rebuilds now from the cached one.
        if (this.cityVersion == null) {
            this.requestData(AppGlobals.createRequest("http://data.service.example/DataSharing.aspx?interface=GetLastGeography", null, null, "http://data.service.example/DataSharing.aspx?interface=GetLastGeography"), false, false, true, true, false);
        } else {
            this.applyFilterItems();
        }
        Object comeFrom = this.attributes.get("come_from");
        // In the ticket-screen flow the start button and left soft key are relabelled, and the
        // filter-version request is skipped.
        if (comeFrom != null && comeFrom.equals("getticketscreen")) {
            this.startButton.setText("添加火车票");
            this.footerBar.setLeftText("添加");
        } else {
            Object filterVersion = this.attributes.get("FILTER_VERSION_ID");
            // When a filter version id is present, the major-category filters are requested: the
            // query carries the city and the major and minor category ids, the version is appended
            // after it, and the cache key is the URL plus the query without the version.
            if (filterVersion != null) {
                String filterVersion2 = (String) filterVersion;
                String string = "http://data.service.example/DataSharing.aspx?interface=GetMajorCategoryFilter";
                Hashtable hashtable = new Hashtable();
                hashtable.put("cityScriptIndex", AppGlobals.cityId);
                hashtable.put("categoryId", this.attributes.get("major_category_id"));
                hashtable.put("majorCategoryScriptIndex", this.attributes.get("minor_category_id"));
                String string2 = NetworkManager.buildQuery(hashtable);
                StringBuffer stringBuffer = new StringBuffer(string2);
                stringBuffer.append("&").append("version").append("=").append(filterVersion2);
                ResponseDataParser responseDataParser = AppGlobals.createRequest(string, null, stringBuffer.toString(), new StringBuffer().append(string).append(string2).toString());
                this.requestDataQuietly(responseDataParser, true, true, false, false, false, true);
            }
        }
        // The title comes straight from the attributes, so a missing entry passes null to setText.
        this.categoryTitle.setText((String) this.attributes.get("minor_category_title"));
    }

    @Override
    public final void visit(FocusableItem focusableItem) {
        // Expanding the filters: removeItem is called for both buttons, each secondary child is
        // appended to filterList, and the start button is re-added to root afterwards so it stays
        // last.
        if (focusableItem.equals(this.moreFiltersButton)) {
            this.removeItem(this.moreFiltersButton);
            this.removeItem(this.startButton);
            FormScreen formScreen = this.secondaryList;
            Vector vector = formScreen.children;
            for (int i = 0; i < vector.size(); ++i) {
                this.filterList.addChild((Component) vector.elementAt(i));
            }
            this.root.addChild(this.startButton);
            this.refresh(0);
            this.focusManager.focusCurrent();
            this.root.setSelectedIndex(0);
            FocusableItem focusableItem2 = this.focusManager.getFocused();
            int n = focusableItem2.getTop();
            int n2 = focusableItem2.getHeight();
            int n3 = this.root.getTop2();
            int n4 = this.root.getHeight();
            // Overflow is the focused item's bottom minus the root's bottom, e.g. item top 200
            // plus height 30 against root top 30 plus height 190 gives 10, so the root scrolls by
            // -10.
            int n5 = n + n2 - (n3 + n4);
            // scroll so the focused item is fully visible
            if (n5 > 0) {
                this.root.scrollBy(-n5);
            }
        } else if (focusableItem.equals(this.startButton)) {
            this.applyFilters();
            return;
        }
    }

    /**
     * Action 19 is forwarded as key 2 to a focused FilterListPanel, and it counts as handled only
     * when the panel reports that it handled it.
     */
    public final boolean onAction(int n) {
        FocusableItem focusableItem;
        FilterListPanel filterListPanel;
        if (n == 19
                && (focusableItem = this.focusManager.getFocused()) instanceof FilterListPanel && (filterListPanel = (FilterListPanel) focusableItem).handleKey(2)) {
            return true;
        }
        return false;
    }

    /**
     * Writes each panel's current choice into its GJFilter and then leaves the screen; children of
     * filterList that are not FilterListPanel are skipped.
     */
    private void applyFilters() {
        Stats.batchSize = 11;
        FormScreen formScreen = this.filterList;
        Vector vector = formScreen.children;
        for (int i = 0; i < vector.size(); ++i) {
            FilterListPanel filterListPanel;
            Object k = vector.elementAt(i);
            if (!(k instanceof FilterListPanel)) continue;
            filterListPanel = (FilterListPanel) k;
            GJFilter gJFilter = filterListPanel.getFilter();
            // Mode 3: typed text becomes a new rangeFrom item titled with that text; empty or null
            // text blanks the title of an existing rangeFrom instead of removing it.
            if (gJFilter.mode == 3) {
                String string = filterListPanel.getChildPanel().getText();
                if (string != null && string.length() > 0) {
                    GJFilterItem gJFilterItem = new GJFilterItem();
                    gJFilterItem.title = string;
                    gJFilter.rangeFrom = gJFilterItem;
                    continue;
                }
                GJFilterItem gJFilterItem = gJFilter.rangeFrom;
                if (gJFilterItem == null) continue;
                gJFilterItem.title = "";
                continue;
            }
            // Mode 1: when a name is selected, rangeFrom becomes the item whose title equals the
            // panel's selectedId; if several match the last one wins, and if none match rangeFrom
            // is left unchanged.
            if (gJFilter.mode == 1) {
                String string = filterListPanel.selectedId;
                if (filterListPanel.selectedName == null || filterListPanel.selectedName.length() <= 0) continue;
                Vector vector2 = gJFilter.getItems();
                for (int j = 0; j < vector2.size(); ++j) {
                    GJFilterItem gJFilterItem = (GJFilterItem) vector2.elementAt(j);
                    if (!string.equals(gJFilterItem.title)) continue;
                    gJFilter.rangeFrom = gJFilterItem;
                }
                continue;
            }
            // Other modes: a selected name creates rangeFrom with title set to selectedId and code
            // set to selectedName, and any sub id other than "-1" also sets rangeTo from the sub
            // id and sub name.
            if (filterListPanel.selectedName == null || filterListPanel.selectedName.length() <= 0)
                continue;
            GJFilterItem gJFilterItem = new GJFilterItem();
            gJFilterItem.title = filterListPanel.selectedId;
            gJFilterItem.code = filterListPanel.selectedName;
            gJFilter.rangeFrom = gJFilterItem;
            if ("-1".equals(filterListPanel.selectedSubId)) continue;
            GJFilterItem gJFilterItem2 = new GJFilterItem();
            gJFilterItem2.title = new StringBuffer().append("").append(filterListPanel.selectedSubId).toString();
            gJFilterItem2.code = filterListPanel.selectedSubName;
            gJFilter.rangeTo = gJFilterItem2;
        }
        Object comeFrom = this.attributes.get("come_from");
        // In the ticket-screen flow the saved filter vector goes back through attributes and the
        // screen is popped without the no-results label or the clicked flag.
        if (comeFrom != null && comeFrom.equals("getticketscreen")) {
            this.attributes.put("data_bundle_filters", this.savedFilters);
            this.dispatcher.getNavigator().popScreen();
            return;
        }
        Object nullLabel = this.attributes.get("list_null_label");
        // The list's empty-state label, if one was passed in, gets the no-results text before the
        // clicked flag is stored and navigation returns to screen 3.
        if (nullLabel != null) {
            TextLabel textLabel = (TextLabel) nullLabel;
            textLabel.setText("抱歉，没有相关信息\n请重新筛选");
        }
        this.attributes.put("start_filter_clicked", new Boolean(true));
        this.dispatcher.getNavigator().returnToScreen(3, 0, this.attributes, false);
    }

    /**
     * Each list's data starts with the same type-5 header entry; each filter becomes a two-key
     * table holding the filter and, for district_id only, the city version.
     */
    private void applyFilterItems() {
        GJFilter object;
        Hashtable hashtable = new Hashtable();
        hashtable.put("type", new Integer(5));
        Vector vector = new Vector();
        vector.addElement(hashtable);
        Vector vector2 = new Vector();
        vector2.addElement(hashtable);
        Vector vector3 = (Vector) this.attributes.get("data_bundle_filters");
        Object comeFrom = this.attributes.get("come_from");
        // In the ticket flow the bundle is taken out of the attributes and kept only in
        // savedFilters.
        if (comeFrom != null && comeFrom.equals("getticketscreen")) {
            this.savedFilters = vector3;
            this.attributes.remove("data_bundle_filters");
        }
        if (vector3 != null) {
            for (int i = 0; i < vector3.size(); ++i) {
                Hashtable hashtable2 = new Hashtable(2);
                object = (GJFilter) vector3.elementAt(i);
                // Filters whose value is latlng are left out of both lists.
                if (((GJFilter) object).value.equals("latlng")) continue;
                hashtable2.put("filter_id", object);
                if (((GJFilter) object).value.equals("district_id")) {
                    hashtable2.put("city_version_id", this.cityVersion);
                }
                GJFilterItem gJFilterItem = ((GJFilter) object).rangeFrom;
                // Mode 3 filters go to the primary list when they are multi-select or already have
                // a non-empty rangeFrom title, and in both cases a colon is appended unless the
                // title already has an ASCII or full-width colon, so a repeated rebuild adds none;
                // a single-select filter without such a title goes to the secondary list.
                if (((GJFilter) object).mode == 3) {
                    if (!((GJFilter) object).multiSelect) {
                        if (gJFilterItem == null || gJFilterItem.title == null || gJFilterItem.title.length() <= 0) {
                            vector2.addElement(hashtable2);
                            continue;
                        }
                        if (((GJFilter) object).title.indexOf(":") == -1 && ((GJFilter) object).title.indexOf("\uff1a") == -1) {
                            GJFilter gJFilter = object;
                            gJFilter.title = new StringBuffer().append(gJFilter.title).append(":").toString();
                        }
                        vector.addElement(hashtable2);
                        continue;
                    }
                    if (((GJFilter) object).title.indexOf(":") == -1 && ((GJFilter) object).title.indexOf("\uff1a") == -1) {
                        GJFilter gJFilter = object;
                        gJFilter.title = new StringBuffer().append(gJFilter.title).append(":").toString();
                    }
                    vector.addElement(hashtable2);
                    continue;
                }
                // Other modes: multi-select filters, and single-select ones whose rangeFrom has a
                // code, go to the primary list; single-select ones without a code go to the
                // secondary list.
                if (!((GJFilter) object).multiSelect) {
                    if (gJFilterItem != null && gJFilterItem.code != null) {
                        vector.addElement(hashtable2);
                        continue;
                    }
                    vector2.addElement(hashtable2);
                    continue;
                }
                vector.addElement(hashtable2);
            }
        }
        // The dirty flag is passed to both loads and then cleared, so only the first rebuild after
        // it is set sees true.
        this.filterList.loadItems(vector, this.dirty);
        this.secondaryList.loadItems(vector2, this.dirty);
        this.dirty = false;
        // The more-filters button is appended to the primary list only when the secondary list
        // ended up with children.
        if (this.secondaryList.getChildCount() > 0) {
            this.moreFiltersButton.setFocusable(true);
            this.filterList.addChild(this.moreFiltersButton);
        }
        if (!this.bodyAttached) {
            this.root.addChild((Component) this.filterList);
        }
        this.root.setType((byte) 2);
        this.startButton.setFocusable(true);
        if (!this.bodyAttached) {
            this.root.addChild(this.startButton);
            this.bodyAttached = true;
        }
        // Refresh, layout and the selection reset come before the repaint so the rebuilt lists
        // show from the top.
        this.refresh(0);
        this.layout();
        this.root.setSelectedIndex(0);
        this.dispatcher.repaint();
    }
}
