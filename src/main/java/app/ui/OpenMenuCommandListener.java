/*
 * The back choice returns the publish screen's navigator to screen 19. The forward choice returns
 * false and does nothing.
 */
package app.ui;

import app.ui2.PageNavigator;

final class OpenMenuCommandListener implements PageNavigator {
    private final PublishPostScreen screen;

    OpenMenuCommandListener(PublishPostScreen parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasPrevious() {
        PublishPostScreen.getMessenger(this.screen).getNavigator().returnToScreen(19, 0, null, true);
        return true;
    }

    @Override
    public final boolean hasNext() {
        return false;
    }
}
