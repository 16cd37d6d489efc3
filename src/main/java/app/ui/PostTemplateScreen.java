/*
 * Lets the user pick a district before the post templates are downloaded. Activation requests the
 * geography version, which onDataReceived turns into a single district filter list. Selecting that
 * list's panel requests the template list. Its Vector reply stores the chosen district and street,
 * records the request URL in a history of at most ten entries, requests the templates by version
 * and opens screen 21. The pending flag is cleared on activation and on selection and set by
 * onShow2; while it is set, onDataReceived ignores incoming data.
 */
package app.ui;

import com.oblalor.business.model.GJCityVersion;
import com.oblalor.business.model.GJFilter;
import com.oblalor.business.model.GJPostFilterVersion;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.FilterListPanel;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;

import java.util.Hashtable;
import java.util.Vector;

public final class PostTemplateScreen extends BaseScreen implements ComponentVisitor {
    private ScrollBar root;
    private FormScreen filterList;
    /**
     * Rebuilt on each geography reply; its ranges are cleared once the chosen ids are copied into
     * attributes.
     */
    private GJFilter districtFilter;
    /**
     * Panel last selected in visit, read when the template reply arrives.
     */
    private FilterListPanel district;
    private boolean pending = false;

    public PostTemplateScreen(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        this.headerImage.setText(UiStrings.menuTitles[18]);
        this.footerBar.setLeftText(UiStrings.commonButtons[5]);
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScrollBar createBody() {
        this.root = (ScrollBar) WidgetFactory.createWidget(Commands.POST_TEMPLATE_PANEL);
        this.root.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
        this.filterList = (FormScreen) WidgetFactory.createWidget(Commands.POST_TEMPLATE_LIST);
        // The list starts with zero height at the top of the body area.
        this.filterList.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), 0);
        this.filterList.setWidth(this.filterList.getInnerWidth());
        this.filterList.setHandler((ComponentVisitor) this);
        this.filterList.setMultiline(true); // the list's "post" style: a picked district/street goes on to the template
        this.root.addChild((Component) this.filterList);
        return this.root;
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    public final void onDataReceived(Object obj, DataModel eventModel) {
        // Null data, or data that arrives while pending, is dropped and the footer keeps
        // scrolling.
        if (obj != null && !this.pending) {
            if (obj instanceof GJCityVersion) {
                GJCityVersion cityVersion = (GJCityVersion) obj;
                // The list data is a type-5 header entry followed by one mode-2 district filter
                // carrying the city version.
                Hashtable map = new Hashtable();
                map.put("type", new Integer(5));
                Vector filters = new Vector();
                filters.addElement(map);
                Hashtable filterParams = new Hashtable(2);
                this.districtFilter = new GJFilter();
                this.districtFilter.title = "区域";
                this.districtFilter.value = "district_id";
                this.districtFilter.mode = 2;
                filterParams.put("filter_id", this.districtFilter);
                filterParams.put("city_version_id", cityVersion);
                filters.addElement(filterParams);
                this.filterList.loadItems(filters, this.dirty);
                this.footerBar.stopScroll();
                focusManager.focusIndex(0);
                layout();
                this.dispatcher.repaint();
            } else if (obj instanceof Vector) {
                // The district id is stored as a string, and the street id only when the sub id
                // parses to 0 or more; a null or non-numeric sub id makes parseInt throw.
                this.attributes.put("district_id", new StringBuffer().append("").append(this.district.selectedId).toString());
                this.districtFilter.rangeFrom = null;
                if (Integer.parseInt(this.district.selectedSubId) >= 0) {
                    this.attributes.put("street_id", new StringBuffer().append("").append(this.district.selectedSubId).toString());
                    this.districtFilter.rangeTo = null;
                }
                int i;
                boolean found = false;
                // The reply's URL is looked up in the saved history, and only a new URL is added.
                for (i = 0; i < AppGlobals.postTemplates.size(); i++) {
                    if (AppGlobals.postTemplates.elementAt(i).equals(eventModel.getUrl())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    AppGlobals.postTemplates.addElement(eventModel.getUrl());
                    // The history is capped at ten: with eleven entries the oldest is removed, and
                    // a task listing one request per removed entry under para_data_keys is
                    // dispatched.
                    if (AppGlobals.postTemplates.size() > 10) {
                        Vector vector = new Vector();
                        while (AppGlobals.postTemplates.size() > 10) {
                            String str = (String) AppGlobals.postTemplates.elementAt(0);
                            vector.addElement(AppGlobals.createRequest("http://data.service.example/DataSharing.aspx?interface=GetPostTemplates", null, str, str));
                            AppGlobals.postTemplates.removeElementAt(0);
                        }
                        this.currentRequest = new Task((byte) 1, (byte) 5);
                        this.currentRequest.setParam("data_remove_rms", "");
                        this.currentRequest.setParam("para_data_keys", vector);
                        this.dispatcher.dispatch(this.currentRequest);
                    }
                    // The history is persisted after every addition.
                    saveTemplates();
                }
                StringBuffer versions = new StringBuffer();
                Vector items = (Vector) obj;
                // The versions of the GJPostFilterVersion items are joined with commas, e.g.
                // versions 3 and 7 give 3,7.
                for (i = 0; i < items.size(); i++) {
                    Object item = items.elementAt(i);
                    if (item instanceof GJPostFilterVersion) {
                        versions.append(((GJPostFilterVersion) item).version);
                        if (i != items.size() - 1) {
                            versions.append(",");
                        }
                    }
                }
                String url = "http://data.service.example/DataSharing.aspx?interface=GetPostTemplates";
                Hashtable queryParams = new Hashtable();
                queryParams.put("cityScriptIndex", AppGlobals.cityId);
                queryParams.put("categoryId", AppGlobals.sessionToken);
                queryParams.put("majorCategoryScriptIndex", AppGlobals.extraParam);
                // The cache key is built before versions is added, so it omits the versions while
                // the sent query includes them.
                String fullUrl = NetworkManager.buildQuery(queryParams);
                queryParams.put("versions", versions.toString());
                ResponseDataParser request = AppGlobals.createRequest(url, null, NetworkManager.buildQuery(queryParams), fullUrl);
                requestDataWithCallback(request, true, true, false, false, false, true, null);
                Task currentRequest = eventModel.getTask();
                // The log text records the task deadline only for a type-0 task and 0 otherwise,
                // e.g. |A,1500,B.
                if (currentRequest == null || currentRequest.getType() != 0) {
                    this.attributes.put("template_log", "|A,0,B");
                } else {
                    this.attributes.put("template_log", new StringBuffer().append("|A,").append(currentRequest.getDeadline()).append(",B").toString());
                }
                this.attributes.put("template_id", obj);
                this.dispatcher.getNavigator().showScreenWithData(21, this.attributes, true, true);
            }
            this.footerBar.stopScroll();
        }
    }

    public final void setActive(boolean changed) {
        // Shows a busy scroll and requests the geography version with a per-city storage name,
        // e.g. /g12.bin for city 12, then clears pending so the reply is processed.
        this.footerBar.startScroll(UiStrings.menuTitles[1]);
        ResponseDataParser cityReq = AppGlobals.createRequest("http://data.service.example/DataSharing.aspx?interface=GetLastGeography",
                new StringBuffer().append("/g").append(AppGlobals.cityId).append(".bin").toString(),
                null, "http://data.service.example/DataSharing.aspx?interface=GetLastGeography");
        this.footerBar.setHandler(requestData(cityReq, false, false, true, true, true));
        this.pending = false;
    }

    protected final boolean handleAction(int i) {
        if (i == 2 && this.focusManager.getFocused() != null) {
            return this.focusManager.getFocused().handleKey(i);
        }
        // Action 1 is turned into key 21 through onKey.
        if (i == 1) {
            onKey(21);
            return true;
        }
        return false;
    }

    public final void visit(FocusableItem item) {
        // Any FilterListPanel selection requests the template list for the current city and
        // category; the reply reaches onDataReceived as a Vector.
        if (item instanceof FilterListPanel) {
            this.district = (FilterListPanel) item;
            this.footerBar.startScroll("下载发帖模板...");
            Hashtable queryParams = new Hashtable();
            queryParams.put("cityScriptIndex", AppGlobals.cityId);
            queryParams.put("categoryId", AppGlobals.sessionToken);
            queryParams.put("majorCategoryScriptIndex", AppGlobals.extraParam);
            String fullUrl = NetworkManager.buildQuery(queryParams);
            ResponseDataParser request = AppGlobals.createRequest("http://data.service.example/DataSharing.aspx?interface=GetPostTemplates",
                    null, NetworkManager.buildQuery(queryParams), fullUrl);
            this.footerBar.setHandler(requestData(request, true, true, true, true, false));
            this.pending = false;
        } else if (this.extraWidgets != null && item == this.extraWidgets[0]) {
            showDefault();
            if (AppGlobals.isLoggedIn()) {
                this.dispatcher.getNavigator().returnToScreen(13, 0, null, true);
            } else {
                sendBackEvent();
            }
        }
    }

    public final void onShow2() {
        // Replies are ignored from here until the next setActive or panel selection.
        this.pending = true;
    }

    /**
     * Updates the stored record when its key already exists and otherwise saves a new one; any
     * exception gives false.
     */
    private static boolean saveTemplates() {
        try {
            if (TextUtil.contains("business_post_template", AppPlatform.store.getKeys())) {
                AppPlatform.store.update(AppGlobals.postTemplates, "business_post_template", "business_post_template");
            } else {
                AppPlatform.store.save(AppGlobals.postTemplates, "business_post_template");
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
