/*
 * A PageNavigator callback for a ProfileEditScreen window: its next action reports false and does
 * nothing, while its previous action closes the top window, drops child 4, and then either
 * repaints the host when the owner is not submitted, or syncs the profile and pops the screen when
 * it is submitted and a cancelled value exists.
 */
package app.ui;

import app.ui2.PageNavigator;

final class CancelCommand implements PageNavigator {
    private final ProfileEditScreen owner;

    CancelCommand(ProfileEditScreen s) {
        this.owner = s;
    }

    public final boolean hasNext() {
        return false;
    }

    public final boolean hasPrevious() {
        this.owner.commandQueue.popWindow();
        this.owner.removeChild((byte) 4);
        if (!ProfileEditScreen.isSubmitted(this.owner)) {
            ProfileEditScreen.getHost(this.owner).repaint();
        } else if (ProfileEditScreen.getCancelled(this.owner) != null) {
            this.owner.syncProfileFromFields();
            ProfileEditScreen.getHost(this.owner).getNavigator().popScreen();
        }
        return true;
    }
}
