/*
 * Popup callbacks for a PmSessionPage: both advance through nextCommand. hasPrevious then opens
 * screen 32 when showMode is set, otherwise screen 30, through the host's navigator.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ScreenSwitchCommand implements PageNavigator {
    private final boolean showMode;
    private final PmSessionPage owner;

    ScreenSwitchCommand(PmSessionPage owner, boolean showMode) {
        this.owner = owner;
        this.showMode = showMode;
    }

    public final boolean hasPrevious() {
        owner.nextCommand();
        PmSessionPage.getHost(owner).getNavigator().showScreenWithData(!showMode ? 30 : 32, null, true, true);
        return true;
    }

    public final boolean hasNext() {
        owner.nextCommand();
        return true;
    }
}
