package app.ui;

import java.util.Vector;

import app.AppGlobals;
import app.event.Task;
import app.ui2.PageNavigator;

/**
 * Delete confirmation of the favorites page. Yes removes one favorite (its "Post<id>" key) or, for
 * "deleteAll", every favorite from the favorite list and their post records from RMS, then
 * reloads the list; no only closes the prompt.
 */
final class DeleteConfirmListener implements PageNavigator {
    private final FavoritePage owner;
    private final String guid;
    private final int id;

    DeleteConfirmListener(FavoritePage owner, String guid, int id) {
        this.owner = owner;
        this.guid = guid;
        this.id = id;
    }

    public final boolean hasPrevious() {
        // Closes this prompt first. The child with id 4 is removed only when no other window is
        // left open on the page.
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        // The Post keys are gathered from the favorite list before clear() or removeKey() changes
        // it.
        Vector dataKeys = new Vector();
        if ("deleteAll".equals(this.guid)) {
            Vector groups = AppGlobals.favorites.getKeys();
            for (int i = 0; i < groups.size(); i++) {
                // Each group is itself a Vector of guid strings, and each guid gives one "Post"
                // key.
                Vector keys = (Vector) groups.elementAt(i);
                for (int j = 0; j < keys.size(); j++) {
                    dataKeys.addElement(AppGlobals.createRequest("Post", null, null, (String) keys.elementAt(j)));
                }
            }
            AppGlobals.favorites.clear();
        } else {
            dataKeys.addElement(AppGlobals.createRequest("Post", null, null, this.guid));
            AppGlobals.favorites.removeKey(this.id, this.guid);
        }
        // One task removes every collected record. On an empty favorite list, "deleteAll" sends an
        // empty key list.
        Task task = new Task((byte) 1, (byte) 5);
        task.setParam("data_remove_rms", "");
        task.setParam("para_data_keys", dataKeys);
        this.owner.dispatcher.dispatch(task);
        // The list is built again from what is left.
        this.owner.setActive(false);
        this.owner.dispatcher.repaint();
        return true;
    }

    public final boolean hasNext() {
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        this.owner.dispatcher.repaint();
        return true;
    }
}
