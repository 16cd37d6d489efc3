/*
 * Handles the two choices of a popup on the owning CategoryPage. Both close the top window and
 * remove child 4.
 */
package app.ui;

import java.util.Hashtable;

import app.ui2.PageNavigator;

final class UrlMenuCommands implements PageNavigator {
    private final CategoryPage owner;
    UrlMenuCommands(CategoryPage owner) {
        this.owner = owner;
    }
    public final boolean hasPrevious() {
        owner.commandQueue.popWindow();
        owner.removeChild((byte) 4);
        Hashtable queryParams = new Hashtable(1);
        // The page's clicked URL goes under "url" only when it is non-empty; otherwise screen 44
        // opens with an empty map.
        if(CategoryPage.getClickedUrl(owner) != null && CategoryPage.getClickedUrl(owner).length() > 0){
            queryParams.put("url",
                    CategoryPage.getClickedUrl(owner));
        }
        owner.dispatcher.getNavigator().showScreenWithData(44, queryParams, true, false);
        return true;
    }
    /**
     * This choice only repaints after closing the window.
     */
    public final boolean hasNext() {
        owner.commandQueue.popWindow();
        owner.removeChild((byte) 4);
        owner.dispatcher.repaint();
        return true;
    }
}
