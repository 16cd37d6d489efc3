package app.ui;

import app.ui2.PageNavigator;
import java.util.Hashtable;

final class FriendDetailCommand implements PageNavigator {
    private final MyProfileScreen owner;

    FriendDetailCommand(MyProfileScreen owner) {
        this.owner = owner;
    }

    public final boolean hasPrevious() {
        owner.commandQueue.popWindow();
        owner.setState((byte) 4);
        Hashtable attrs = new Hashtable<>(1);
        attrs.put("page", "friend_detail_screen");
        MyProfileScreen.getNavigator(owner).getActiveWindow().open(30, attrs, true, true);
        return true;
    }

    public final boolean hasNext() {
        owner.commandQueue.popWindow();
        owner.setState((byte) 4);
        MyProfileScreen.getBackNavigator(owner).repaint();
        return true;
    }
}
