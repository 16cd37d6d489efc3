package app.ui;

import app.ui2.PageNavigator;

/**
 * Closes the owner's top window; when no window is left, the
 * owner is switched to state 4. The page loader is refreshed
 * afterwards.
 */
final class ConfirmListener implements PageNavigator {

    private final FriendRegisterScreen owner;

    ConfirmListener(FriendRegisterScreen registerScreen) {
        this.owner = registerScreen;
    }

    public boolean hasNext() {
        return false;
    }

    /**
     * Despite its name, this method does the closing and always reports true; hasNext never acts.
     */
    public boolean hasPrevious() {
        owner.commandQueue.popWindow();
        if (owner.commandQueue.getActiveWindow() == null) {
            owner.removeChild((byte) 4);
        }
        FriendRegisterScreen.getPageLoader(owner).repaint();
        return true;
    }
}
