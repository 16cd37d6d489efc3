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
	 * Calling hasPrevious resends the request and sets status 4 when there is no result, then
	 * always returns true.
	 */
	public final boolean hasPrevious() {
		PhotoUploadScreen.getController(owner).connection.sendRequest();
		if(PhotoUploadScreen.getController(owner).connection.getResult() == null)
			PhotoUploadScreen.getController(owner).setStatus((byte) 4);
		PhotoUploadScreen.getActions(owner).apply(); 
		return true;
	}
}
