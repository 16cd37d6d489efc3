/*
 * Two navigator callbacks for a UserCenterScreen pop-up: both pop the top window and remove child
 * 4, then hasPrevious opens screen 44 while hasNext only repaints.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ScreenCommandListener2 implements PageNavigator {
    private final UserCenterScreen screen;

    ScreenCommandListener2(UserCenterScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean hasPrevious() {
        this.screen.commandQueue.popWindow();
        this.screen.removeChild((byte) 4);
        // Screen 44 is LoginScreen3; null data leaves it without a url attribute.
        UserCenterScreen.getDispatcher(this.screen).getNavigator().showScreenWithData(44, null, true, false);
        return true;
    }

    @Override
    public final boolean hasNext() {
        this.screen.commandQueue.popWindow();
        this.screen.removeChild((byte) 4);
        UserCenterScreen.getDispatcher(this.screen).repaint();
        return true;
    }
}
