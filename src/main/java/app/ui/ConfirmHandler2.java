/*
 * Back handler for a RegisterScreen dialog that closes the top window.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ConfirmHandler2 implements PageNavigator {
    private final RegisterScreen owner;

    ConfirmHandler2(RegisterScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    /**
     * Removes layer 4 only once no window is left, then repaints.
     */
    @Override
    public boolean hasPrevious() {
        owner.commandQueue.popWindow();
        if (owner.commandQueue.getActiveWindow() == null) {
            owner.removeChild((byte) 4);
        }
        RegisterScreen.getDispatcher(owner).repaint();
        return true;
    }
}
