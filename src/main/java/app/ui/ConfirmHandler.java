/*
 * Handles the buttons of a confirm window on CityCategoryPage. Both choices pop the top window,
 * remove child 4 once no window is left, and repaint; only hasPrevious also restarts locating.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ConfirmHandler
implements PageNavigator {

	private final CityCategoryPage owner;

	ConfirmHandler(CityCategoryPage s) {
		super();
		this.owner = s;
	}

	public boolean hasNext() {
		owner.commandQueue.popWindow();
		if (owner.commandQueue.getActiveWindow() == null) {
			owner.removeChild((byte) 4);
		}
		owner.dispatcher.repaint();
		return true;
	}

	public boolean hasPrevious() {
		owner.commandQueue.popWindow();
		if (owner.commandQueue.getActiveWindow() == null) {
			owner.removeChild((byte) 4);
		}
		owner.startLocating();
		owner.dispatcher.repaint();

		return true;
	}
}
