package app.ui;

import app.ui2.PageNavigator;

final class RefreshCommandListener implements PageNavigator {
    private final Message screen;

    RefreshCommandListener(Message parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasNext() {
        this.screen.commandQueue.popWindow();
        // Like the other listeners, the screen is reset only when the window stack is empty.
        if (this.screen.commandQueue.getActiveWindow() == null) {
            this.screen.handleAction((byte) 4);
        }
        Message.getManagerE(this.screen).refresh();
        return true;
    }

    @Override
    public final boolean hasPrevious() {
    	this.screen.commandQueue.popWindow();
        if (this.screen.commandQueue.getActiveWindow() == null) {
            this.screen.handleAction((byte) 4);
        }
        // Cancel restores the field values that were saved before the refresh.
        Message.restoreFieldValues(this.screen);
        Message.getManagerG(this.screen).refresh();
        return true;
    }
}
