/*
 * A PageNavigator whose previous action closes the owning screen's top window and reports the
 * action as handled, while its next action only reports false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class CloseCommand implements PageNavigator {
    private final BaseScreen owner;

    CloseCommand(BaseScreen s) {
        this.owner = s;
    }

    public final boolean hasNext() {
        return false;
    }

    public final boolean hasPrevious() {
        this.owner.closeTopWindow();
        return true;
    }
}
