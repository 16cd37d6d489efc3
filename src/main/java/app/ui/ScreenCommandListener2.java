package app.ui;

import app.ui2.PageNavigator;

final class ScreenCommandListener2 implements PageNavigator {
    private final UserCenterScreen screen;

    ScreenCommandListener2(UserCenterScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean hasPrevious() {
        this.screen.commandQueue.clear();
        this.screen.setState((byte) 4);
        UserCenterScreen.getDispatcher(this.screen).getTaskQueue().addRequest(44, null, true, false);
        return true;
    }

    @Override
    public final boolean hasNext() {
        this.screen.commandQueue.clear();
        this.screen.setState((byte) 4);
        UserCenterScreen.getHostForRefresh(this.screen).refresh();
        return true;
    }
}
