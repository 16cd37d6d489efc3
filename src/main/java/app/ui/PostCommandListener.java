/*
 * The back choice pops the publish screen's top window, removes child 4 once no window remains,
 * and repaints. The forward choice does nothing and returns false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class PostCommandListener implements PageNavigator {
    private final PublishPostScreen screen;

    PostCommandListener(PublishPostScreen parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasNext() {
        return  false;
    }

    @Override
    public final boolean hasPrevious() {
        this.screen.commandQueue.popWindow();
        if (this.screen.commandQueue.getActiveWindow() == null) {
            this.screen.removeChild((byte) 4);
        }
        PublishPostScreen.dispatcherFor(this.screen).repaint();
        return true;
    }
}
