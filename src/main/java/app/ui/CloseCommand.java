package app.ui;

import app.ui2.PageNavigator;

final class CloseCommand implements PageNavigator {
    private final BaseScreen owner;

    CloseCommand(BaseScreen s) {
        this.owner = s;
    }

    public final boolean onCancel() {
        return false;
    }

    public final boolean onConfirm() {
        this.owner.nextCommand();
        return true;
    }
}
