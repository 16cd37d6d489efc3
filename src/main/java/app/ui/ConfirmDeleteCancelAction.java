/*
 * Dismisses a FriendPhotoPage notice: hasPrevious pops the page's window, removes child 4 and
 * repaints the host; hasNext does nothing and returns false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ConfirmDeleteCancelAction implements PageNavigator {
	private final FriendPhotoPage page;

	ConfirmDeleteCancelAction(FriendPhotoPage page) {
		this.page = page;
	}

	public final boolean hasNext() {
		return false;
	}

	public final boolean hasPrevious() {
		this.page.commandQueue.popWindow();
		this.page.removeChild((byte) 4);
		FriendPhotoPage.getHost(this.page).repaint();
		return true;
	}
}
