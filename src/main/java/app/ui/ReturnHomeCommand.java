/*
 * Popup callbacks for a PublishPostScreen: each pops the window and removes child 4 once no window
 * remains active. hasNext then repaints, and hasPrevious saves the field values before popping the
 * screen.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ReturnHomeCommand implements PageNavigator {
    private final PublishPostScreen owner;

    ReturnHomeCommand(PublishPostScreen owner) {
        this.owner = owner;
    }

    public final boolean hasNext() {
        owner.commandQueue.popWindow();
        // Child 4 stays while another queued window is still active.
        if (owner.commandQueue.getActiveWindow() == null) {
            owner.removeChild((byte) 4);
        }
        PublishPostScreen.getMessenger(owner).repaint();
        return true;
    }

    public final boolean hasPrevious() {
        owner.commandQueue.popWindow();
        if (owner.commandQueue.getActiveWindow() == null) {
            owner.removeChild((byte) 4);
        }
        PublishPostScreen.saveFieldValues(owner);
        PublishPostScreen.getDispatcher(owner).getNavigator().popScreen();
        return true;
    }
}
