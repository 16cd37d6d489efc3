/*
 * hasPrevious closes the screen's top window and reports the key as handled, while hasNext returns
 * false and leaves that key unhandled.
 */
package app.ui;

import app.ui2.PageNavigator;

/**
 * 删帖原因提示框：确认键只关闭提示框。
 */
final class PostListScreen_CancelActionListener implements PageNavigator {
    private final PostListScreen screen;

    PostListScreen_CancelActionListener(PostListScreen screen) {
        this.screen = screen;
    }

    public final boolean hasPrevious() {
        this.screen.closeTopWindow();
        return true;
    }

    public final boolean hasNext() {
        return false;
    }
}
