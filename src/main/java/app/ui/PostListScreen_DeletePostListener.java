/*
 * Both answers close the prompt first and repaint the screen last. On confirm the post becomes the
 * screen's pending item before either delete path runs.
 */
package app.ui;

import app.AppGlobals;
import app.forum.ui.PostInfoForm;
import app.ui2.PageNavigator;

/**
 * 删除帖子确认框。按手机号查询时，通过短信删帖（发送结果由 onMessageSent 处理）；
 * 否则向服务器发删帖请求，回复后列表重新加载。取消只关闭提示框。
 */
final class PostListScreen_DeletePostListener implements PageNavigator {
    private final PostListScreen screen;
    private final PostInfoForm post;

    PostListScreen_DeletePostListener(PostListScreen screen, PostInfoForm post) {
        this.screen = screen;
        this.post = post;
    }

    public final boolean hasPrevious() {
        this.screen.closeTopWindow();
        PostListScreen.setPendingItem(this.screen, this.post);
        if (PostListScreen.isPhoneMode(this.screen)) {
            // The SMS body is the source code followed by the post id, e.g. "AB" and 123 give
            // "AB123".
            this.screen.sendMessage(AppGlobals.smsPortNumber,
                    new StringBuffer().append(AppGlobals.sourceCode).append(this.post.getPostId()).toString());
        } else {
            // The row leaves the list before the reply can reload it.
            PostListScreen.applyPendingItem(this.screen);
            this.screen.requestDelete(this.post);
        }
        PostListScreen.getManager2(this.screen).repaint();
        return true;
    }

    public final boolean hasNext() {
        this.screen.closeTopWindow();
        PostListScreen.getManager3(this.screen).repaint();
        return true;
    }
}
