package app.ui;

import java.util.Hashtable;

import app.ui2.PageNavigator;

/**
 * Handles the "discard the profile being filled in?" prompt of ProfileEditScreen. Yes leaves the
 * screen without saving, no closes the prompt.
 */
final class PmSessionListener implements PageNavigator {
	private final ProfileEditScreen owner;

	PmSessionListener(ProfileEditScreen owner) {
		this.owner = owner;
	}

	/**
	 * Leaves as handleAction(2) does with no edits: a new profile goes back carrying its
	 * attributes (tab 0 when opened from a friend's detail), an edit just goes back.
	 */
	public final boolean hasPrevious() {
		this.owner.commandQueue.popWindow();
		this.owner.removeChild((byte) 4);
		// A new profile (no cancelled value) carries the screen's attributes back to the previous
		// screen; an edit pops without data.
		if (ProfileEditScreen.getCancelled(this.owner) == null) {
			Hashtable attrs = this.owner.getAttributes();
			String page = (String) attrs.get("page");
			// The literal comparison skips a null page.
			if (page != null && page.equals("friend_detail_screen")) {
				attrs.put("PreferredPageIndex", new Integer(0));
			}
			ProfileEditScreen.getHost(this.owner).getNavigator().popScreenWithData(attrs);
		} else {
			ProfileEditScreen.getHost(this.owner).getNavigator().popScreen();
		}
		return true;
	}

	/**
	 * No: only the prompt closes, and the screen stays with its edits.
	 */
	public final boolean hasNext() {
		this.owner.commandQueue.popWindow();
		this.owner.removeChild((byte) 4);
		ProfileEditScreen.getHost(this.owner).repaint();
		return true;
	}
}
