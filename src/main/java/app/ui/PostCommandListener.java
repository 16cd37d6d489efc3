package app.ui;

import app.ui2.PageNavigator;

final class PostCommandListener implements PageNavigator {
    private final Message screen;

    PostCommandListener(Message parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasNext() {
        return  false;
    }

    @Override
    public final boolean hasPrevious() {
        // Only the back path pops the window and refreshes. The forward path reports it unhandled.
        this.screen.commandQueue.popWindow();
        if (this.screen.commandQueue.getActiveWindow() == null) {
            this.screen.handleAction((byte) 4);
        }
        Message.getManagerH(this.screen).refresh();
        return true;
    }
}
