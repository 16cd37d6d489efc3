package app.forum.ui;

import app.ui2.PageNavigator;

final class RetryCommand implements PageNavigator {
	private final PhotoUploadScreen owner;

	RetryCommand(PhotoUploadScreen owner) {
		this.owner = owner;
	}

	public final boolean hasNext() {
		return false;
	}

	/**
	 * Calling hasPrevious closes the top dialog, removes layer 4 when no dialog remains, then
	 * repaints and always returns true.
	 */
	public final boolean hasPrevious() {
		PhotoUploadScreen.getController(owner).commandQueue.popWindow();
		if(PhotoUploadScreen.getController(owner).commandQueue.getActiveWindow() == null)
			PhotoUploadScreen.getController(owner).removeChild((byte) 4);
		PhotoUploadScreen.getActions(owner).repaint(); 
		return true;
	}
}
