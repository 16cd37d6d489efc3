package app.ui;

import java.util.Hashtable;

import app.ui2.PageNavigator;

/**
 * "Log in now?" prompt of the activity card: yes opens the login screen 44 with the activity link
 * as "url", no only closes the prompt.
 */
final class ExitActionListener2 implements PageNavigator {
    private final PostDetailScreen owner;

    ExitActionListener2(PostDetailScreen owner) {
        this.owner = owner;
    }

    public final boolean hasPrevious() {
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        // A null or empty activity link leaves "url" out, so screen 44 then gets an empty table.
        Hashtable params = new Hashtable(1);
        String url = PostDetailScreen.getActivityUrl(this.owner);
        if (url != null && url.length() > 0) {
            params.put("url", url);
        }
        PostDetailScreen.getScreenForMenu(this.owner).getNavigator().showScreenWithData(44, params, true, false);
        return true;
    }

    public final boolean hasNext() {
        // No only closes the prompt and repaints the screen below it, without navigating.
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        PostDetailScreen.getScreenForMenu(this.owner).repaint();
        return true;
    }
}
