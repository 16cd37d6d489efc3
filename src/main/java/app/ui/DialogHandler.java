/*
 * Handles the buttons of a dialog on FriendSearchPage. Both choices pop the top window and always
 * remove child 4; hasPrevious then opens screen 44 through the host's navigator, while hasNext
 * only repaints.
 */
package app.ui;

import app.ui2.PageNavigator;

final class DialogHandler
implements PageNavigator {

	private final FriendSearchPage owner;

	DialogHandler(FriendSearchPage s) {
		super();
		this.owner = s;
	}

	public boolean hasPrevious() {
		owner.commandQueue.popWindow();
		owner.removeChild((byte) 4);
		FriendSearchPage.getHost(owner).getNavigator().showScreenWithData(44, null, true, false);
		return true;
	}

	public boolean hasNext() {
		owner.commandQueue.popWindow();
		owner.removeChild((byte) 4);
		FriendSearchPage.getHost(owner).repaint();
		return true;
	}
}
