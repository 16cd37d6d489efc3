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
            MessageDialogListener.getPage(page).setMode((byte) 4);
        }
        FriendSearchPage.getList(MessageDialogListener.getPage(page)).refresh();
        return true;
    }

    public final boolean hasPrevious() {
        MessageDialogListener.getPage(page).commandQueue.popWindow();
        if (MessageDialogListener.getPage(page).commandQueue.getActiveWindow() == null) {
            MessageDialogListener.getPage(page).setMode((byte) 4);
        }
        MessageDialogListener.getPage(page). footerBar.showMessage("下载发帖模板...");
        Hashtable hashtable = new Hashtable();
        hashtable.put("cityScriptIndex", AppGlobals.cityId);
        hashtable.put("categoryId", FriendSearchPage.getCategoryId(MessageDialogListener.getPage(page)));
        hashtable.put("majorCategoryScriptIndex", FriendSearchPage.getMajorCategoryIndex(MessageDialogListener.getPage(page)));
        ResponseDataParser responsedataparser = AppGlobals.createRequest("http://mobds.classifieds.example/DataSharing.aspx?interface=GetLastPostTemplates", null, NetworkManager.buildQuery(hashtable), null);
        MessageDialogListener.getPage(page).footerBar.setText(MessageDialogListener.getPage(page).requestData(responsedataparser, true, false, false, true, false));
        FriendSearchPage.getPanel(MessageDialogListener.getPage(page)).refresh();
        return true;
    }

    PostTemplateTask(MessageDialogListener messagedialoglistener) {
        page = messagedialoglistener;
    }

    private final MessageDialogListener page;
}
