/*
 * Each answer closes the prompt and repaints the screen. Only confirm changes AppGlobals.callList,
 * after which it calls setActive(false) on the screen.
 */
package app.ui;

import app.AppGlobals;
import app.ui2.PageNavigator;

/**
 * 拨打记录删除确认框：删除一条（guid 为记录的键）或全部（"deleteAll"）记录，
 * 保存后重新加载拨打记录。取消只关闭提示框。
 */
final class PostListScreen_MessageDeleteListener implements PageNavigator {
    private final PostListScreen screen;
    private final String guid;
    private final int groupId;

    PostListScreen_MessageDeleteListener(PostListScreen screen, String guid, int groupId) {
        this.screen = screen;
        this.guid = guid;
        this.groupId = groupId;
    }

    public final boolean hasPrevious() {
        this.screen.closeTopWindow();
        // Only the literal guid "deleteAll" clears everything; groupId matters only for a single
        // removal.
        if (this.guid.equals("deleteAll")) {
            AppGlobals.callList.clear();
        } else {
            AppGlobals.callList.removeKey(this.groupId, this.guid);
        }
        this.screen.setActive(false);
        PostListScreen.getManager5(this.screen).repaint();
        return true;
    }

    public final boolean hasNext() {
        this.screen.closeTopWindow();
        PostListScreen.getManager6(this.screen).repaint();
        return true;
    }
}
