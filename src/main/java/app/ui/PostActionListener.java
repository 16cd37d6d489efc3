package app.ui;

import app.AppGlobals;
import app.ui2.PageNavigator;

/**
 * "Favorites full, overwrite?" prompt of the post detail: yes drops the oldest favorite and saves
 * this post in its place, no only closes the prompt.
 */
final class PostActionListener implements PageNavigator {
    private final PostDetailScreen owner;

    PostActionListener(PostDetailScreen owner) {
        this.owner = owner;
    }

    public final boolean hasPrevious() {
        this.owner.commandQueue.popWindow();
        // Layer 4 is removed only when no other window is still open.
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        // One favorite is dropped to make room, then the post is saved under "Post" followed by
        // its id.
        AppGlobals.favorites.removeLastKey();
        this.owner.requestSaveObject(AppGlobals.createRequest("Post", null, null, new StringBuffer().append("Post").append(PostDetailScreen.getPostId(this.owner)).toString()), PostDetailScreen.getPost(this.owner), false, true);
        PostDetailScreen.getScreen(this.owner).repaint();
        return true;
    }

    /**
     * No: only the prompt closes.
     */
    public final boolean hasNext() {
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        PostDetailScreen.getScreen(this.owner).repaint();
        return true;
    }
}
