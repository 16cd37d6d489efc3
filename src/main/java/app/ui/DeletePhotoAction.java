/*
 * Delete-confirm navigator for FriendPhotoPage. Both methods pop the window and remove child 4;
 * hasNext then only repaints, while hasPrevious calls the page's deletePhoto to send the deletion.
 */
package app.ui;

import app.ui2.PageNavigator;

final class DeletePhotoAction implements PageNavigator {
	private final FriendPhotoPage page;

	DeletePhotoAction(FriendPhotoPage page) {
		this.page = page;
	}

	public final boolean hasNext() {
		this.page.commandQueue.popWindow();
		this.page.removeChild((byte) 4);
		FriendPhotoPage.getHostCopy(this.page).repaint();
		return true;
	}

	public final boolean hasPrevious() {
		this.page.commandQueue.popWindow();
		this.page.removeChild((byte) 4);
		this.page.deletePhoto();
		return true;
	}
}
