/*
 * Dialog navigator for AvatarUploadPage. hasPrevious pops the window and removes child 4, then
 * clears a set upload flag and reloads user info, or else only repaints; hasNext does nothing.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ConfirmRetryAction implements PageNavigator {
	private final AvatarUploadPage page;

	ConfirmRetryAction(AvatarUploadPage page) {
		this.page = page;
	}

	public final boolean hasNext() {
		return false;
	}

	public final boolean hasPrevious() {
		this.page.commandQueue.popWindow();
		this.page.removeChild((byte) 4);
		if (AvatarUploadPage.isUploading(this.page)) {
			AvatarUploadPage.clearUploading(this.page, false);
			this.page.loadUserInfo();
		} else {
			AvatarUploadPage.getHost(this.page).repaint();
		}
		return true;
	}
}
