/*
 * Both choices pop the publish screen's top window, remove child 4 once no window remains, and
 * repaint. The back choice also calls restoreFieldValues before repainting, while the forward
 * choice only closes the window.
 */
package app.ui;

import app.ui2.PageNavigator;

final class RefreshCommandListener implements PageNavigator {
    private final PublishPostScreen screen;

    RefreshCommandListener(PublishPostScreen parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasNext() {
        this.screen.commandQueue.popWindow();
        if (this.screen.commandQueue.getActiveWindow() == null) {
            this.screen.removeChild((byte) 4);
        }
        PublishPostScreen.getDispatcher(this.screen).repaint();
        return true;
    }

    @Override
    public final boolean hasPrevious() {
    	this.screen.commandQueue.popWindow();
        if (this.screen.commandQueue.getActiveWindow() == null) {
            this.screen.removeChild((byte) 4);
        }
        PublishPostScreen.restoreFieldValues(this.screen);
        PublishPostScreen.dispatcherOf(this.screen).repaint();
        return true;
    }
}
