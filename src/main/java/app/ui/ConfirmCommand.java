package app.ui;

import app.ui2.PageNavigator;

/**
 * Confirm command, which only has a previous step: clear pending commands and refresh.
 */
final class ConfirmCommand implements PageNavigator {
    private final CategoryPage owner;
    ConfirmCommand(CategoryPage owner) {
        this.owner = owner;
    }
    public final boolean hasNext() {
        return false;
    }
    public final boolean hasPrevious() {
        owner.commandQueue.clear();
        if (owner.commandQueue.getCurrent() == null) {
            owner.setMode((byte) 4);
        }
        CategoryPage.getNavigator(owner).refresh();
        return true;
    }
}
