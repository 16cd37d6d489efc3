/*
 * Pops the top window of the owning CategoryPage when hasPrevious is called, removes child 4 once
 * no window remains, and repaints. hasNext does nothing and returns false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ConfirmCommand implements PageNavigator {
    private final CategoryPage owner;
    ConfirmCommand(CategoryPage owner) {
        this.owner = owner;
    }
    public final boolean hasNext() {
        return false;
    }
    public final boolean hasPrevious() {
        owner.commandQueue.popWindow();
        if (owner.commandQueue.getActiveWindow() == null) {
            owner.removeChild((byte) 4);
        }
        owner.dispatcher.repaint();
        return true;
    }
}
