/*
 * Both callbacks advance the owning PmSessionPage through nextCommand and report true; hasPrevious
 * then also switches the host to tab 0.
 */
package app.ui;

import app.ui2.PageNavigator;

final class CloseCommand2 implements PageNavigator {
    private final PmSessionPage owner;

    CloseCommand2(PmSessionPage owner) {
        this.owner = owner;
    }

    public final boolean hasPrevious() {
        owner.nextCommand();
        owner.host.selectTab(0);
        return true;
    }

    public final boolean hasNext() {
        owner.nextCommand();
        return true;
    }
}
