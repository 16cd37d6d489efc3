/*
 * Shows how many results a keyword search has in each category and lets the user narrow it down.
 * setActive reads the keywords and an optional category from the screen attributes and requests
 * GetCategorySummary. onDataReceived builds a summary line and a list of the categories whose
 * AMOUNT is non-zero. Choosing an item in visit either requests the summary for that major
 * category, or, once a major category is set, opens screen 3 with both categories. After a
 * drill-down, action 2 repeats the search without a category.
 */
package app.ui;

import com.oblalor.business.app.Stats;
import com.oblalor.business.model.ResponseDataParser;

import app.AppGlobals;
import app.UiStrings;
import app.Commands;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.widget.Component;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.Container;
import app.widget.GameCanvas;
import app.forum.ui.ItemCard;
import app.event.DataModel;
import app.core.Dispatcher;

import java.util.Hashtable;
import java.util.Vector;

public final class CategoryPickScreen extends BaseScreen implements ComponentVisitor {
    /**
     * Holds the major category id of the current view. Both null and "-1" mean no category;
     * setActive turns "-1" into null.
     */
    private String        categoryId;
    private String        categoryName;
    private String        keywords;
    private ScrollBar    contentPanel;
    private TextLabel      summaryText;
    private FormScreen     resultList;
    /**
     * Set only when a fresh show starts with a category taken from the attributes. While it is
     * set, action 2 cannot go back to the search without a category.
     */
    private boolean       categoryLoaded;
    /**
     * Set when a result arrives for a chosen category and cleared when action 2 uses it, so that
     * action fires at most once per load.
     */
    private boolean       pendingCategoryRetry;
    /**
     * Copied from setActive's flag and cleared at the end of onDataReceived. While it is set, the
     * existing rows and the current focus are kept.
     */
    private boolean       refreshing;

    public CategoryPickScreen(int screenId, Dispatcher controller) {
        super(screenId, controller);
        this.headerImage.setText(UiStrings.menuTitles[6]);
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScrollBar createBody() {
        this.contentPanel =
                (ScrollBar) WidgetFactory.createWidget(Commands.FORM_PANEL);
        this.contentPanel.setBounds2(0, this.headerImage.getHeight2(),
                GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                        - this.headerImage.getHeight2()
                        - this.footerBar.getHeight2());
        this.summaryText =
                (TextLabel) WidgetFactory.createWidget(Commands.TIP_LABEL);
        this.summaryText.setWidth(this.width);
        this.contentPanel.addChild(this.summaryText);
        this.addChild(this.contentPanel);
        this.resultList = (FormScreen) WidgetFactory.createWidget(Commands.FORM);
        // The list sits below the header and the summary label. Its width loses the panel's left
        // padding twice (the shift by one doubles it), once for each side.
        this.resultList.setBounds2(0, this.headerImage.getHeight2()
                + this.summaryText.getHeight2(),
                GameCanvas.getScreenWidth()
                        - (this.contentPanel.getPaddingLeft() << 1), 0);
        this.resultList.setWidth(this.contentWidth());
        this.resultList.setHandler((ComponentVisitor) this);
        this.contentPanel.addChild((Container) this.resultList);
        this.contentPanel.scrollTo(0);
        layout();
        return this.contentPanel;
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    /**
     * Action 2 reloads without a category only under three conditions: the category was picked
     * here and not passed in, it is not "-1", and its result has already armed
     * pendingCategoryRetry. Action 1 is consumed without effect. Any other action, and action 2
     * outside those conditions, returns false.
     */
    protected final boolean handleAction(int key) {
        if (key == 2 && !this.categoryLoaded && this.categoryId != null
                && !this.categoryId.trim().equals("-1")
                && this.pendingCategoryRetry) {
            this.pendingCategoryRetry = false;
            this.footerBar.startScroll(UiStrings.loadingMessages[1]);
            String url = "http://mobds.example/DataSharing.aspx?interface=GetCategorySummary";

            Hashtable queryParams = new Hashtable(2);
            queryParams.put("cityScriptIndex", AppGlobals.cityId);
            queryParams.put("keywords", TextUtil.encode(this.keywords));
            // Clearing the category before the reply arrives makes onDataReceived write the
            // summary without a category, and lets the next visit pick a major category again.
            this.categoryId = null;
            this.categoryName = null;
            String encodedQuery = NetworkManager.buildQuery(queryParams);
            ResponseDataParser req =
                    AppGlobals.createRequest(
                            url, null, encodedQuery, null);
            this.footerBar.setHandler(super.requestData(req, true, false,
                    true, false, false));
            return true;
        }
        if (key != 1) {
            return false;
        }
        return true;
    }

    /**
     * Only ItemCard items react. If a major category is already set, the card supplies the minor
     * id and title, and screen 3 opens with the keywords and both categories, without a request
     * from this screen. Otherwise the card's major id and name become the current category and its
     * summary is requested.
     */
    public final void visit(FocusableItem component) {
        if (!(component instanceof ItemCard)) {
            return;
        }
        ItemCard section = (ItemCard) component;
        this.footerBar.startScroll(UiStrings.loadingMessages[1]);
        String apiUrl = "http://mobds.example/DataSharing.aspx?interface=GetCategorySummary";
        Hashtable queryParams = new Hashtable(2);
        if (this.categoryId != null && !this.categoryId.trim().equals("-1")) {
            queryParams.put("keywords", this.keywords);
            queryParams.put("major_category_id", this.categoryId);
            queryParams.put("minor_category_id", section.getMinor());
            queryParams.put("major_category_title", this.categoryName);
            queryParams.put("minor_category_title", section.getName());
            this.dispatcher.getNavigator().showScreenWithData(3,
                    queryParams, true, true);
            return;
        }
        // From here the card is read as a major category, so the next pick on the new list takes
        // the first branch above.
        this.categoryId = section.getMajor();
        this.categoryName = section.getName();
        queryParams.put("cityScriptIndex", AppGlobals.cityId);
        queryParams.put("categoryId", this.categoryId);
        queryParams.put("keywords", TextUtil.encode(this.keywords));
        String encodedQuery = NetworkManager.buildQuery(queryParams);
        ResponseDataParser req =
                AppGlobals.createRequest(
                        apiUrl, null, encodedQuery, null);
        Hashtable headers = new Hashtable(2);
        req.setHeaders(headers);
        this.footerBar.setHandler(super.requestData(req, true, false, true,
                false, false));
    }

    public final void setActive(boolean refresh) {
        String apiUrl;
        this.refreshing = refresh;
        // On a fresh show the category is read from the attributes. On a refresh the current one
        // is kept, so a category chosen in visit survives. The keywords are re-read every time.
        if (!refresh) {
            this.categoryId = (String) this.attributes.get("category");
            this.categoryName =
                    (String) this.attributes.get("category_name");
        }
        this.keywords = (String) this.attributes.get("keywords");
        this.footerBar.startScroll(UiStrings.loadingMessages[1]);

        Hashtable queryParams = new Hashtable(2);
        queryParams.put("cityScriptIndex", AppGlobals.cityId);
        queryParams.put("keywords", TextUtil.encode(this.keywords));
        // With no usable category, the request carries no categoryId, and the name is cleared so
        // the summary line takes its form without a category.
        if (this.categoryId == null
                || this.categoryId.trim().equals("-1")) {
            this.categoryId = null;
            this.categoryName = null;
        } else {
            // A refresh leaves categoryLoaded as it was, so it only ever records a category that
            // came in through the attributes.
            if (!refresh) {
                this.categoryLoaded = true;
            }
            queryParams.put("categoryId", this.categoryId);
        }
        apiUrl = "http://mobds.example/DataSharing.aspx?interface=GetCategorySummary";
        String encodedQuery = NetworkManager.buildQuery(queryParams);
        ResponseDataParser req =
                AppGlobals.createRequest(
                        apiUrl, null, encodedQuery, null);
        // The same generated SeqID is sent as a request header and logged with event 70, the same
        // value that is given to Stats.batchSize.
        Stats.batchSize = 70;
        String seqId = AppGlobals.generateUuid();
        Hashtable headers = new Hashtable(1);
        headers.put("SeqID", seqId);
        req.setHeaders(headers);
        AppGlobals.stats.logEvent(70, new Object[] { seqId });
        this.footerBar.setHandler(super.requestData(req, true, false, true,
                false, false));
        // Keeps the request that currentRequest holds after requestData as the loading request.
        this.loadingRequest = this.currentRequest;
    }

    /**
     * Expects data to be a Vector of Hashtables, each holding an Integer under AMOUNT.
     */
    public final void onDataReceived(Object data, DataModel dataModel) {
        this.contentPanel.removeChild(this.loadingView);
        Vector v = new Vector();
        Hashtable m = new Hashtable();
        // The list model starts with a map of type 4, and the item maps follow it.
        m.put("type", new Integer(4));
        v.addElement(m);
        Vector v2 = (Vector) data;
        int count = 0;
        for (int i = 0; i < v2.size(); i++) {
            Hashtable item = (Hashtable) v2.elementAt(i);
            Integer amount = (Integer) item.get("AMOUNT");
            // Items with AMOUNT 0 are left out and the rest are summed. For example, amounts 3, 0
            // and 5 give two rows and a count of 8.
            if (amount.intValue() != 0) {
                count += amount.intValue();
                v.addElement(item);
            }
        }
        if (this.categoryName == null) {
            this.summaryText
                    .setText(UiStrings.searchResultParts[0]
                            + UiStrings.searchResultParts[1]
                            + UiStrings.searchResultParts[2]
                            + this.keywords
                            + UiStrings.searchResultParts[3]
                            + count
                            + UiStrings.searchResultParts[4]
                            + ((count == 0) ? "\u3002" : ":"));
        } else {
            this.summaryText
                    .setText(UiStrings.searchResultParts[0]
                            + this.categoryName
                            + UiStrings.searchResultParts[2]
                            + this.keywords
                            + UiStrings.searchResultParts[3]
                            + count
                            + UiStrings.searchResultParts[4]
                            + ((count == 0) ? "\u3002" : ":"));
            // Only the view of a category arms action 2.
            this.pendingCategoryRetry = true;
        }
        // A fresh load empties the list before loadItems. On a refresh the rows stay, and
        // loadItems receives true.
        if (!this.refreshing) {
            this.resultList.removeAllChildren();
        }
        this.resultList.loadItems(v, this.refreshing);
        this.resultList.setTextColor(16185086);
        this.resultList.setOddTextColor(15527928);
        // On a fresh load, focus goes to index 0 and then moves to the first component that
        // reports itself focusable.
        if (!this.refreshing) {
            this.focusManager.focusIndex(0);
            this.contentPanel.scrollTo(0);
            onShow2();
            Vector focusables =
                    this.focusManager.getComponents();
            for (int i = 0; i < focusables.size(); i++) {
                FocusableItem focusable =
                        (FocusableItem) focusables.elementAt(i);
                if (!focusable.isFocusable()) {
                    continue;
                }
                this.focusManager.focusComponent(focusable);
                break;
            }
        } else {
            // A refresh keeps the focus where it was and re-applies it after the new layout.
            onShow2();
            this.focusManager.focusCurrent();
        }
        this.refreshing = false;
        this.footerBar.stopScroll();
        this.contentPanel.scrollTo(0);
        this.dispatcher.repaint();
    }

    /**
     * Repeats createBody's layout for the new screen size and scrolls both the list and the panel
     * back to the top.
     */
    public final void onResize(int width, int height) {
        super.onResize(width, height);
        this.contentPanel.setBounds2(0, this.headerImage.getHeight2(),
                GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                        - this.headerImage.getHeight2()
                        - this.footerBar.getHeight2());
        this.summaryText.setWidth(GameCanvas.getScreenWidth());
        this.resultList.setBounds2(0, this.headerImage.getHeight2()
                + this.summaryText.getHeight2(),
                GameCanvas.getScreenWidth()
                        - (this.contentPanel.getPaddingLeft() << 1), 0);
        this.resultList.setWidth(this.contentWidth());
        this.resultList.scrollTo(0);
        this.contentPanel.scrollTo(0);
    }
}
