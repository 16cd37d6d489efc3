/*
 * Dismisses a MyProfileScreen popup: hasPrevious pops the owner's window and removes child 4,
 * while hasNext does nothing and reports false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class BackCommand2 implements PageNavigator {
    private final MyProfileScreen owner;

    BackCommand2(MyProfileScreen owner) {
        this.owner = owner;
    }

    public final boolean hasNext() {
        return false;
    }

    public final boolean hasPrevious() {
        owner.commandQueue.popWindow();
        owner.removeChild((byte) 4);
        return true;
    }
}
