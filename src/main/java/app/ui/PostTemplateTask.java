/*
 * Handles the two buttons of a dialog on the page returned by MessageDialogListener.getPage.
 * hasNext only closes the top window and repaints. hasPrevious also closes it, then shows a
 * loading message in the footer and requests geography data for AppGlobals.cityId, attaching the
 * request handle to the footer.
 */
package app.ui;

import java.util.Hashtable;

import app.AppGlobals;
import app.network.NetworkManager;
import app.ui2.PageNavigator;
import com.oblalor.business.model.ResponseDataParser;

final class PostTemplateTask implements PageNavigator {

    public final boolean hasNext() {
        MessageDialogListener.getPage(page).commandQueue.popWindow();
        if ((MessageDialogListener.getPage(page)).commandQueue.getActiveWindow() == null) {
            // Child 4 is removed only when the window stack has become empty.
            MessageDialogListener.getPage(page).removeChild((byte) 4);
        }
        FriendSearchPage.getHost(MessageDialogListener.getPage(page)).repaint();
        return true;
    }

    public final boolean hasPrevious() {
        MessageDialogListener.getPage(page).commandQueue.popWindow();
        if (MessageDialogListener.getPage(page).commandQueue.getActiveWindow() == null) {
            MessageDialogListener.getPage(page).removeChild((byte) 4);
        }
        MessageDialogListener.getPage(page). footerBar.startScroll("下载发帖模板...");
        Hashtable hashtable = new Hashtable();
        // The city id is the only query parameter sent.
        hashtable.put("cityScriptIndex", AppGlobals.cityId);
        ResponseDataParser responsedataparser = AppGlobals.createRequest("http://geo.example/DataSharing.aspx?interface=GetLastGeography", null, NetworkManager.buildQuery(hashtable), null);
        MessageDialogListener.getPage(page).footerBar.setHandler(MessageDialogListener.getPage(page).requestData(responsedataparser, true, false, false, true, false));
        FriendSearchPage.getHost(MessageDialogListener.getPage(page)).repaint();
        return true;
    }

    PostTemplateTask(MessageDialogListener messagedialoglistener) {
        page = messagedialoglistener;
    }

    private final MessageDialogListener page;
}
