/*
 * Popup callbacks for a BaseScreen: both pop the owner's window and remove child 4. hasPrevious
 * then opens screen 30 marked as coming from the friend detail page, and hasNext only repaints the
 * theme.
 */
package app.ui;

import app.ui2.PageNavigator;
import java.util.Hashtable;

final class FriendDetailCommand implements PageNavigator {
    private final BaseScreen owner;

    FriendDetailCommand(BaseScreen owner) {
        this.owner = owner;
    }

    public final boolean hasPrevious() {
        owner.commandQueue.popWindow();
        owner.removeChild((byte) 4);
        Hashtable attrs = new Hashtable(1);
        attrs.put("page", "friend_detail_screen");
        owner.getTheme().getNavigator().showScreenWithData(30, attrs, true, true);
        return true;
    }

    public final boolean hasNext() {
        owner.commandQueue.popWindow();
        owner.removeChild((byte) 4);
        owner.getTheme().repaint();
        return true;
    }
}
