/*
 * Handles the two footer choices of the message page built by DialogPresenter. Both first pop that
 * page and, once no window is left, remove the screen's child with id 4, and both return true.
 * hasNext then only repaints. hasPrevious shows a scrolling footer text and requests the last post
 * templates for the current city and the screen's two category values. The resulting request
 * handle is given to the footer bar.
 */
package app.ui;

import app.AppGlobals;
import app.ui2.PageNavigator;
import com.oblalor.business.model.ResponseDataParser;
import app.network.NetworkManager;

import java.util.Hashtable;

final class DownloadTemplateListener implements PageNavigator {
    private final DialogPresenter screen;

    DownloadTemplateListener(DialogPresenter parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasNext() {
    	DialogPresenter.getController(this.screen).commandQueue.popWindow();
        if (DialogPresenter.getController(this.screen).commandQueue.getActiveWindow() == null) {
            DialogPresenter.getController(this.screen).removeChild((byte) 4);
        }
        PublishPostScreen.currentDispatcher(DialogPresenter.getController(this.screen)).repaint();
        return true;
    }

    @Override
    public final boolean hasPrevious() {
    	DialogPresenter.getController(this.screen).commandQueue.popWindow();
        if (DialogPresenter.getController(this.screen).commandQueue.getActiveWindow() == null) {
            DialogPresenter.getController(this.screen).removeChild((byte) 4);
        }
        DialogPresenter.getController(this.screen).footerBar.startScroll("下载发帖模板...");
        Hashtable dl = new Hashtable();
        dl.put("cityScriptIndex", AppGlobals.cityId);
        dl.put("categoryId", PublishPostScreen.getMajorCategory(DialogPresenter.getController(this.screen)));
        dl.put("majorCategoryScriptIndex", PublishPostScreen.getMinorCategory(DialogPresenter.getController(this.screen)));
        // The query string is built from the three entries. categoryId takes getMajorCategory and
        // majorCategoryScriptIndex takes getMinorCategory, as written.
        ResponseDataParser responseDataParser = AppGlobals.createRequest("http://api.example/DataSharing.aspx?interface=GetLastPostTemplates", null, NetworkManager.buildQuery(dl), null);
        DialogPresenter.getController(this.screen).footerBar.setHandler(DialogPresenter.getController(this.screen).requestData(responseDataParser, true, false, false, true, false));
        PublishPostScreen.screenDispatcher(DialogPresenter.getController(this.screen)).repaint();
        return true;
    }
}
