package app.ui;

import app.ui2.PageNavigator;

final class CancelCommand implements PageNavigator {
    private final SessionController owner;

    CancelCommand(SessionController s) {
        this.owner = s;
    }

    public final boolean onCancel() {
        return false;
    }

    public final boolean onConfirm() {
        this.owner.commandQueue.popWindow();
        this.owner.setState((byte) 4);
        if (!SessionController.isSubmitted(this.owner)) {
            SessionController.getDispatcher(this.owner).repaint();
        } else if (SessionController.getCancelled(this.owner) != null) {
            this.owner.syncProfileFromFields();
            SessionController.getHost(this.owner).getNavigator().goBack();
        }
        return true;
    }
}
