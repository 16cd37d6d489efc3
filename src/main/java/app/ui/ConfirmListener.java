package app.ui;

import app.ui2.PageNavigator;

/**
 * Closes the owner's top window; when no window is left, the
 * owner is switched to state 4. The page loader is refreshed
 * afterwards.
 */
final class ConfirmListener implements PageNavigator {

    private final RegisterScreen2 owner;

    ConfirmListener(RegisterScreen2 registerScreen) {
        this.owner = registerScreen;
    }

    public boolean hasNext() {
        return false;
    }

    public boolean hasPrevious() {
        owner.commandQueue.popWindow();
        if (owner.commandQueue.getActiveWindow() == null) {
            owner.removeChild((byte) 4);
        }
        RegisterScreen2.getPageLoader(owner).repaint();
        return true;
    }
}
