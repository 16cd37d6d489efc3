/*
 * Confirm closes the prompt, sends the refresh request and repaints, while cancel only closes the
 * prompt without repainting.
 */
package app.ui;

import app.ui2.PageNavigator;

/**
 * 刷新帖子确认框：“刷新”发出刷新请求，取消只关闭提示框。
 */
final class PostListScreen_ReplyActionListener implements PageNavigator {
    private final PostListScreen screen;

    PostListScreen_ReplyActionListener(PostListScreen screen) {
        this.screen = screen;
    }

    public final boolean hasPrevious() {
        this.screen.closeTopWindow();
        this.screen.requestRefresh();
        PostListScreen.getManager4(this.screen).repaint();
        return true;
    }

    public final boolean hasNext() {
        this.screen.closeTopWindow();
        return true;
    }
}
