/*
 * Lets the user choose a city, with a province list, an optional hot-city section and, on touch
 * devices, a current-location section. setActive requests the "city" data, and onDataReceived
 * turns it into sections for the menu form. visit first swaps the province section to the chosen
 * province's cities, then sends a geography request for the chosen city. When that request's
 * answer arrives, onDataReceived stores the city and moves on to the next screen. handleAction
 * with command 2 switches the section back to provinces. cityChosen, cityId and cityName carry
 * this state between the calls.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Triple;
import app.forum.ui.SectionList;
import app.forum.ui.ThreadListView;
import app.network.NetworkManager;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.NamedCount;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;
import java.util.Vector;

public final class CityPickerPage extends BaseScreen implements ComponentVisitor {
    private FormScreen menu;
    /**
     * Each element is a Hashtable with ProviceID, ProviceName and a Cities Vector of NamedCount;
     * the hot-city entry is removed from it once it has been turned into its own section.
     */
    private Vector provinces;      //省数据
    private ScrollBar list2;

    /**
     * Set in visit when a city is picked, and copied into AppGlobals and saved only when the
     * geography answer arrives.
     */
    private String cityName;
    private String cityId;

    /**
     * Created only on touch devices; holds the current-location section inserted at index 0 of the
     * menu form.
     */
    private ThreadListView dialog;

    /**
     * True only while the response being handled is the "city" list; every other response returns
     * before the list is rebuilt.
     */
    private boolean cityRequest;
    /**
     * True while the province section shows one province's cities instead of the provinces; visit
     * and handleAction both branch on it.
     */
    private boolean cityChosen;
    /**
     * Set from the "manual" type attribute in setActive; keeps the right footer text when
     * returning to the province list.
     */
    private boolean manual;
    /**
     * Passed to menu.loadItems for the next list load, then cleared after it.
     */
    private boolean forceReload;

    // 标识当前城市id是否为-1，即第一次打开程序
    private boolean noCitySet;

    public CityPickerPage(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        headerImage.setText(UiStrings.menuTitles[2]);
        footerBar.setLeftText(UiStrings.commonButtons[5]);
        // Decided once, at construction, from the stored city id "-1".
        noCitySet = AppGlobals.cityId.equals("-1");
    }

    protected ScrollBar createBody() {
        list2 = (ScrollBar) WidgetFactory.createWidget(Commands.CITY_LIST);
        menu = (FormScreen) WidgetFactory.createWidget(Commands.CITY_MENU);
        // The form reports selections to visit on this page.
        menu.setHandler((ComponentVisitor) this);
        list2.addChild((Component) menu);
        layout();
        return list2;
    }

    public void onResize(int w, int h) {
        super.onResize(w, h);

        // Body and form get the same rectangle between header and footer: on a 320-pixel screen
        // with a 30-pixel header and a 40-pixel footer, both start at y 30 with height 250.
        list2.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                - headerImage.getHeight2() - footerBar.getHeight2());
        menu.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                - headerImage.getHeight2() - footerBar.getHeight2());
        menu.setWidth(contentWidth());
        menu.setSelectedIndex(0);
        list2.scrollTo(0);
    }

    protected ScreenWrapper createMenu() {
        return null;
    }

    public void onDataReceived(Object data, DataModel model) {
        String key = model.getName();

        // Names are trimmed before comparing, so padding around the model name does not stop the
        // match.
        if (key.trim().equals("city")) { // 加载城市列表
            cityRequest = true;
        } else {
            cityRequest = false;
            // Skipped once the loading in the bottom bar was cancelled, so a late geography answer
            // does not save the city.
            if (!footerBar.isScrollStopped() && key.trim().equals("http://api.example/DataSharing.aspx?interface=GetLastGeography")) {
                footerBar.stopScroll();
                // 响应已经选择城市
                AppGlobals.cityId = cityId;
                AppGlobals.cityName = cityName;
                AppPlatform.saveData("business_CITY_ID", AppGlobals.cityId);
                AppPlatform.saveData("business_CITY_NAME", AppGlobals.cityName);
                AppGlobals.geoUpdateTime = System.currentTimeMillis();
                AppPlatform.saveData("business_update_GeoTime", AppGlobals.geoUpdateTime + "");

                // 如果是第一次使用客户端
                if (noCitySet) {
                    // 如果当前保存的引导页版本号和目前启动的版本号不同
                    if (!AppGlobals.versionId.equals(AppGlobals.introductionVersion)) {
                        dispatcher.getNavigator().pushScreen(47, 0, this.attributes, false, true, true);
                    } else {
                        dispatcher.getNavigator().showScreenWithData(2, null,
                                false, true);
                    }
                } else {
                    dispatcher.getNavigator().pushScreen(2, 0, this.attributes, false, true, true);
                }
            }
        }

        if (!cityRequest) {
            return;
        }

        // Only the city-list response reaches here, and its data is taken to be a Vector of
        // province Hashtables.
        provinces = (Vector) data;

        Vector sections = new Vector(3);
        Hashtable table;
        table = new Hashtable();
        table.put("type", new Integer(0));
        sections.addElement(table);

        // On a repeated load, the location view built last time is removed before a new one is
        // inserted at index 0, so the form holds only one.
        if (AppPlatform.touchEnabled) {
            menu.removeChild(dialog);
        }
        Hashtable hotTable = (Hashtable) provinces.firstElement();
        Vector data2;
        // The hot-city group is recognised only when it is the first element with ProviceID "99";
        // it is removed afterwards so it neither appears among provinces nor matches in visit's
        // lookup.
        if (hotTable.get("ProviceID").equals("99")) {
            Hashtable section;
            Hashtable item;
            Vector items;
            // hot cities
            section = new Hashtable();
            section.put("title", UiStrings.cityHints[1]);

            data2 = (Vector) hotTable.get("Cities");
            items = new Vector();

            // 加载推荐城市列表
            for (int i = 0; i < data2.size(); i++) {
                NamedCount city = (NamedCount) data2.elementAt(i);

                item = new Hashtable(2);
                // The NamedCount count field serves as the city id and is stored as a string.
                item.put("data_id", city.count + "");
                item.put("data_name", city.name);
                items.addElement(item);
            }

            section.put("data", items);
            provinces.removeElement(hotTable);
            sections.addElement(section);
        }

        Hashtable section;
        Hashtable item;
        Vector items;

        // provinces
        section = new Hashtable();
        section.put("title", UiStrings.cityHints[2]);
        items = new Vector();

        // 加载省份列表
        for (int i = 0; i < provinces.size(); i++) {
            Hashtable province = (Hashtable) provinces.elementAt(i);

            item = new Hashtable(2);
            item.put("data_id", province.get("ProviceID"));
            item.put("data_name", province.get("ProviceName"));
            items.addElement(item);
        }

        section.put("data", items);
        sections.addElement(section);
        menu.loadItems(sections, forceReload);

        if (AppPlatform.touchEnabled) {
            // The location view takes its styling from the menu form's getters so it matches the
            // sections below it.
            dialog = new ThreadListView();
            dialog.setColor(menu.getBackgroundColor());
            dialog.setFocusBgColor(menu.getLabelColor());
            dialog.setFontColor(menu.getBorderColor());
            dialog.setFocusFontColor(menu.getHighlightColor());
            dialog.setBgColor(menu.getTextColor());
            dialog.setHighlightColor(menu.getSelectedIndex());
            dialog.setSelected(menu.isExpandable());
            dialog.setShowArrow(menu.isReadOnly());
            dialog.setPaddingBottom(5).setPaddingLeft(10).setPaddingRight(10).setPaddingTop(5);
            dialog.setHandler(this);

            // current location section
            section = new Hashtable();
            section.put("title", UiStrings.cityHints[0]);
            items = new Vector();

            item = new Hashtable(2);
            // Placeholder item with id "no" until a location result fills the section.
            item.put("data_id", "no");
            item.put("data_name", UiStrings.locationMessages[0]);
            items.addElement(item);

            section.put("data", items);
            dialog.setValue(section, false);
            // Because this view sits at index 0, visit and handleAction reach the province section
            // at index 2 on touch devices and at index 1 otherwise.
            menu.insertChild(dialog, 0);

            // focus on FIRST ITEM - current location
            menu.setSelectedIndex(0);
        }

        if (AppPlatform.touchEnabled) {
            // A known location shows its city straight away; otherwise sendExit runs.
            if (AppGlobals.location != null && AppGlobals.location.getThird() != null) {
                // if current city retrieved via location services
                showSelectedCity();
            } else {
                sendExit();
            }
        }

        // Cleared so later loads are not forced until setActive sets it again.
        forceReload = false;
        refreshLayers();
        focusManager.focusCurrent();
        if (AppPlatform.touchEnabled && AppGlobals.location != null && AppGlobals.location.getThird() != null) {
            if (dialog != null && dialog.getParent() != null) {
                // Key 4 is sent to the location view only while it is still attached to the form.
                dialog.handleKey(4);
            }
        }
    }

    /**
     * showing becomes forceReload, and the "city" request is read as an object stream; its answer
     * arrives in onDataReceived under the name "city".
     */
    public void setActive(boolean showing) {
        Object obj;
        if ((obj = attributes.get("type")) != null && obj.equals("manual")) {
            footerBar.setRightText(UiStrings.commonButtons[2]);
            manual = true;
        } else
            manual = false;


        forceReload = showing;
        ResponseDataParser dataModel = AppGlobals.createRequest("city", "/city", null, null);
        dataModel.useObjectStream(true);
        requestData(dataModel, false, false, false, false, true);
    }

    public void visit(FocusableItem item) {
        // The index depends on whether the location view was inserted at 0.
        SectionList section = (AppPlatform.touchEnabled ? (SectionList) menu.children.elementAt(2) : (SectionList) menu.children.elementAt(1));

        // A pick in the province section while provinces are shown loads that province's cities
        // into the same section.
        if (item == section && !cityChosen) {
            Hashtable province = null;
            String id = section.getSelectedValue();

            // Stops at the first province whose ProviceID equals the selected value.
            for (int i = 0; i < provinces.size(); i++) {
                province = (Hashtable) provinces.elementAt(i);

                if (id.equals(province.get("ProviceID"))) {
                    break;
                }
            }

            Hashtable item2 = new Hashtable();
            item2.put("title", province.get("ProviceName"));

            Vector data = (Vector) province.get("Cities");
            Vector items = new Vector();

            for (int i = 0; i < data.size(); i++) {
                NamedCount city = (NamedCount) data.elementAt(i);

                Hashtable item3 = new Hashtable(2);
                item3.put("data_id", city.count + "");
                item3.put("data_name", city.name);
                items.addElement(item3);
            }

            item2.put("data", items);
            // Focus is placed on the first row before the content is replaced, so the cursor
            // starts at the top of the city list.
            section.setFocused(true, 0);
            section.setValue(item2, false);
            // The right button text set here makes command 2 available for returning to provinces
            // in handleAction.
            footerBar.setRightText(UiStrings.commonButtons[2]);
            cityChosen = true;
        } else {
            SectionList list = (SectionList) item;
            // Kept in fields until the geography answer confirms them in onDataReceived.
            cityId = list.getSelectedValue();
            cityName = list.getSelectedLabel();
            footerBar.startScroll(UiStrings.loadingMessages[1]);
            dispatcher.startTimer();

            String url = "http://api.example/DataSharing.aspx?interface=GetLastGeography";
            Hashtable ht = new Hashtable(2);
            // The query sends version "0" and the chosen city id as cityScriptIndex.
            ht.put("version", "0");
            ht.put("cityScriptIndex", cityId);
            String query = NetworkManager.buildQuery(ht);
            ResponseDataParser dataModel = AppGlobals.createRequest(url, null, query, url);
            // Event 72 is logged under a fresh sequence id, and the same id goes out as the SeqID
            // header, so the log entry and the request share it.
            Stats.batchSize = 72;
            String seqId = AppGlobals.generateUuid();
            AppGlobals.stats.logEvent(72, new Object[]{seqId});
            Hashtable extras = new Hashtable();
            extras.put("SeqID", seqId);
            dataModel.setHeaders(extras);
            // The handle returned by requestData is given to the footer bar that shows the loading
            // text.
            footerBar.setHandler(requestData(dataModel, true, true, false, false, false));
        }
    }

    /**
     * Command 2 while a province's cities are shown restores the province list and is consumed.
     * Command 2 with no right-button text is also consumed without action. Anything else returns
     * false.
     */
    protected boolean handleAction(int cmdId) {
        if ((cmdId == 2) && cityChosen) {
            SectionList section;
            if (AppPlatform.touchEnabled) {
                section = (SectionList) menu.children.elementAt(2);
            } else {
                section = (SectionList) menu.children.elementAt(1);
            }

            // 返回时重新加载省份列表
            Hashtable item;
            item = new Hashtable();
            item.put("title", UiStrings.cityHints[2]);


            Vector items;
            items = new Vector();

            // 加载省份列表
            for (int i = 0; i < provinces.size(); i++) {
                Hashtable province = (Hashtable) provinces.elementAt(i);

                Hashtable item2 = new Hashtable(2);
                item2.put("data_id", province.get("ProviceID"));
                item2.put("data_name", province.get("ProviceName"));
                items.addElement(item2);
            }
            item.put("data", items);

            // Focus moves to the section before its content is replaced, as in visit.
            focusManager.focusComponentWithMode(section, 0);

            section.setValue(item, false);

            menu.setSelectedIndex(0);

            if (!manual) {
                // The right button is cleared only outside manual mode; in manual mode it stays.
                footerBar.setRightText(null);
            }

            cityChosen = false;
            return true;
        } else if ((cmdId == 2) && !cityChosen && ((footerBar.getRightText() == null) || (footerBar.getRightText().length() <= 0))) {
            return true;
        }

        return false;
    }

    public boolean canGoBack() {
        // Going back is handled as key 21.
        return onKey(21);
    }

    public void addChild(Triple p) {
        // Ignores the argument and rebuilds the location section from AppGlobals.location.
        showSelectedCity();
        if (dialog != null && dialog.getParent() != null) {
            dialog.handleKey(4);
        }
    }

    private void showSelectedCity() {
        // Expects "id$name$rest": for "12$Name$x", cityid is 12 and cityName is "Name". At least
        // two '$' and a numeric first field are needed, or substring or parseInt throws.
        String cityInfo = AppGlobals.location.getThird();
        int i = cityInfo.indexOf("$");
        int cityid = Integer.parseInt(cityInfo.substring(0, i));
        cityInfo = cityInfo.substring(i + 1);
        i = cityInfo.indexOf("$");
        String cityName = cityInfo.substring(0, i);

        Hashtable dataObj = new Hashtable();
        dataObj.put("title", UiStrings.cityHints[0]);
        Vector items = new Vector();
        Hashtable item = new Hashtable(2);
        item.put("data_id", cityid + "");
        item.put("data_name", cityName);
        items.addElement(item);
        dataObj.put("data", items);
        dialog.setValue(dataObj, false);
    }

    private void showNoCity() {
        Hashtable dataObj = new Hashtable();
        dataObj.put("title", UiStrings.cityHints[0]);
        Vector items = new Vector();
        Hashtable item = new Hashtable(2);
        item.put("data_id", "no");
        item.put("data_name", UiStrings.locationMessages[1]);
        items.addElement(item);
        dataObj.put("data", items);
        // dialog exists only on touch devices, hence the null check.
        if (dialog != null) {
            dialog.setValue(dataObj, false);
        }
    }

    public void onHttpError(Object response, String receiverName) {
        // A failed location search shows the no-city item; other failures go to the base handler.
        if (receiverName.equals("http://api.example/DataSharing.aspx?interface=SearchCityByLocation")) {
            showNoCity();
        } else {
            super.onHttpError(response, receiverName);
        }
    }

    /**
     * A retry also resets the location section to the no-city item.
     */
    public void onRetry() {
        showNoCity();
    }
}
