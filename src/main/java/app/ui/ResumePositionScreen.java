/*
 * Shows resume position categories for a major category as expandable sections. setActive requests
 * GetResumePosition with an empty version when a major_category_id attribute is present.
 * onDataReceived turns each returned version group into a titled section whose entries carry a
 * "sortOrder$level$code" value. It then sends a second GetResumePosition request with the
 * comma-joined versions and the city id. visit splits the chosen value into
 * AppGlobals.sessionToken, AppGlobals.extraParam and a find_job_url attribute, then opens screen
 * 20.
 */
package app.ui;

import com.oblalor.business.model.GJResumePostCate;
import com.oblalor.business.model.GJResumePostCateVersion;
import com.oblalor.business.model.ResponseDataParser;

import app.AppGlobals;
import app.UiStrings;
import app.Commands;
import app.network.NetworkManager;
import app.ui2.ScreenWrapper;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.Container;
import app.widget.GameCanvas;
import app.forum.ui.SectionList;
import app.event.DataModel;
import app.core.Dispatcher;

import java.util.Hashtable;
import java.util.Vector;

public final class ResumePositionScreen extends BaseScreen implements ComponentVisitor{
    private ScrollBar contentPanel;
    private FormScreen resumeList;

    public ResumePositionScreen(
            int screenId,
            Dispatcher controller) {
        super(screenId, controller);
        this.footerBar.setLeftText(UiStrings.commonButtons[5]);
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScrollBar createBody() {
        contentPanel = (ScrollBar)WidgetFactory.createWidget(Commands.FORM_PANEL);
        contentPanel.setBounds2(0, headerImage.getHeight2(),
                GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                        - headerImage.getHeight2() - footerBar.getHeight2());
        resumeList = (FormScreen) WidgetFactory.createWidget(Commands.FORM);
        // The list starts at the panel's top with height 0; it only gets a full height in
        // onResize.
        resumeList.setBounds2(0, contentPanel.getTop2(), GameCanvas.getScreenWidth(), 0);
        resumeList.setWidth(contentWidth());
        resumeList.setHandler((ComponentVisitor) this);
        contentPanel.addChild((Container) resumeList);
        contentPanel.scrollTo(0);
        layout();
        return contentPanel;
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    public final void setActive(boolean refresh) {
        dirty = refresh;
        headerImage.setText((String) attributes.get("major_category_title"));
        Object categoryId = attributes.get("major_category_id");
        // Only the presence of the id matters; its value is not sent. Without it no request is
        // made and the list stays as it was.
        if (categoryId != null) {
            footerBar.startScroll(UiStrings.loadingMessages[1]);
            String searchUrl = "http://mobds.example/DataSharing.aspx?interface=GetResumePosition";
            String queryString = null;
            Hashtable queryParams = new Hashtable();
            // The first request sends an empty version; the follow-up in onDataReceived sends the
            // versions from this reply.
            queryParams.put("version", "");
            queryString = NetworkManager.buildQuery(queryParams);
            ResponseDataParser req = AppGlobals.createRequest(
                    searchUrl, null, queryString, null);
            footerBar.setHandler(requestData(req,
                    true, true, true, true, false));
        }
    }

    /**
     * Action 19 on an expanded SectionList with at least one item calls notifySelect and then
     * clears the selection, consuming the action. Every other case returns false.
     */
    public final boolean onAction(int action) {
        SectionList noticeItem = null;
        if (action == 19) {
            FocusableItem c = focusManager.getFocused();
            if (c instanceof SectionList) {
                noticeItem = (SectionList)c;
                if (noticeItem.isExpanded() && noticeItem.getItemCount() > 0) {
                    noticeItem.notifySelect();
                    noticeItem.clearSelection();
                    return true;
                }
            }
        }
        return false;
    }
    public final void onDataReceived(Object data, DataModel dataModel) {
        if (data == null) {
            return;
        }
        // Expects a Vector of GJResumePostCateVersion.
        Vector resumeVersionItems = (Vector)data;
        Vector v = new Vector();
        Hashtable m = new Hashtable();
        // The list model starts with a map of type 0. One section map per version follows, holding
        // a title, an empty title_id and its entries under data.
        m.put("type", new Integer(0));
        v.addElement(m);
        StringBuffer allVersions = new StringBuffer();
        for (int i = 0; i < resumeVersionItems.size(); i++) {
            GJResumePostCateVersion version = (GJResumePostCateVersion)resumeVersionItems.elementAt(i);
            Hashtable t = new Hashtable(2);
            Vector subItems = new Vector();
            t.put("title", version.getCateName());
            t.put("title_id", "");
            Vector eps = version.getCates();
            for (int j = 0; j < eps.size(); j++) {
                GJResumePostCate cate = (GJResumePostCate) eps.elementAt(j);
                Hashtable e = new Hashtable(2);
                StringBuffer dataIdBuffer = new StringBuffer();
                // data_id joins sortOrder, level and code with '$'; for example 3, 2 and 1001 give
                // "3$2$1001". visit splits it back apart in the same order.
                dataIdBuffer.append(cate.sortOrder).append("$").append(cate.level)
                		.append("$").append(cate.code);
                e.put("data_id", dataIdBuffer.toString());
                e.put("data_name", cate.name);
                subItems.addElement(e);
            }
            // Commas go only between versions, so versions 5, 7 and 9 give "5,7,9".
            allVersions.append(version.version);
            if (i != resumeVersionItems.size() - 1) {
                allVersions.append(",");
            }
            t.put("data", subItems);
            v.addElement(t);
        }
        // dirty goes to loadItems and is then cleared, so only the first load after a refresh sees
        // true.
        this.resumeList.loadItems(v, this.dirty);
        this.footerBar.stopScroll();
        this.dirty = false;
        onShow2();
        this.layout();
        this.dispatcher.repaint();
        
        String simpleUrl = "http://mobds.example/DataSharing.aspx?interface=GetResumePosition";
        String simpleQueryString = null;
        Hashtable simpleQueryParams = new Hashtable(2);
        simpleQueryParams.put("version", allVersions.toString());
        simpleQueryParams.put("cityScriptIndex", AppGlobals.cityId);
        simpleQueryString = NetworkManager.buildQuery(simpleQueryParams);
        // Unlike the first request, this one also passes its URL as the last createRequest
        // argument. It goes out through requestDataWithCallback with a null callback.
        ResponseDataParser simpleReq = AppGlobals.createRequest(
                simpleUrl, null, simpleQueryString, simpleUrl);
        super.requestDataWithCallback(simpleReq, true, true, false,
                false, false, true, null);
    }

    /**
     * Action 1 is forwarded as key 21 through onKey. Other actions return false.
     */
    protected final boolean handleAction(int action) {
        if (action == 1) {
            onKey(21);
            return true;
        }
        return false;
    }

    public final void visit(FocusableItem component) {
        String url;
        String infoIDS;
        SectionList section;
        if (component instanceof SectionList) {
            section = (SectionList) component;
            url = section.getSelectedValue();
            // With nothing selected in the section, the pick does nothing.
            if (url == null) {
                return;
            }
            // the value holds three parts separated by '$'
            int idx = url.indexOf(36);
            // Tracing "3$2$1001" gives sessionToken "3", extraParam "2" and find_job_url "1001".
            AppGlobals.sessionToken = url.substring(0, idx);
            infoIDS = url.substring(idx + 1);
            idx = infoIDS.indexOf(36);
            AppGlobals.extraParam = infoIDS.substring(0, idx);
            infoIDS = infoIDS.substring(idx + 1);
            this.attributes.put("find_job_url", infoIDS);
            // The selected entry's label becomes the minor category title that screen 20 receives
            // with the attributes.
            this.attributes.put("minor_category_title", section.getSelectedLabel());
            this.dispatcher.getNavigator().showScreenWithData(20, this.attributes, true, true);
        }
    }

    public final void onResize(int width, int height) {
        super.onResize(width, height);
        contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas
                .getScreenHeight()
                - this.headerImage.getHeight2() - this.footerBar.getHeight2());
        // Unlike createBody, the list here gets the full height below the header, minus the
        // footer.
        resumeList.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        resumeList.setWidth(contentWidth());
        resumeList.scrollTo(0);
        contentPanel.scrollTo(0);
    }
}
