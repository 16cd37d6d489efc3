package app.ui;

import app.ui2.PageNavigator;

final class OpenMenuCommandListener implements PageNavigator {
    private final Message screen;

    OpenMenuCommandListener(Message parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasPrevious() {
        // Only the back path does anything: it opens screen 19. The forward path is unhandled.
        Message.getManagerD(this.screen).getDispatcher().navigate(19, 0, null, true);
        return true;
    }

    @Override
    public final boolean hasNext() {
        return false;
    }
}
