package app.ui;

import app.ui2.PageNavigator;
import app.event.Task;

final class RequestCommand implements PageNavigator {
    private final Task request;
    private final BaseScreen owner;

    RequestCommand(BaseScreen baseScreen, Task task) {
        this.owner = baseScreen;
        this.request = task;
    }

    public final boolean onCancel() {
        if (this.request.getNext() != null) {
            this.request.getNext().setState((byte) 4);
        }
        this.request.setState((byte) 4);
        if (this.request.getNext() != null) {
            BaseScreen.getNextTaskTracker(this.owner).release(this.request.getNext().getType());
        }
        BaseScreen.getTaskTracker(this.owner).release(this.request.getType());
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getTop() == null) {
            this.owner.setState((byte) 4);
        }
        this.owner.onPause();
        BaseScreen.getCancelTarget(this.owner).repaint();
        return true;
    }

    public final boolean onConfirm() {
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getTop() == null) {
            this.owner.setState((byte) 4);
        }
        this.owner.footerBar.showMessage(this.owner.footerBar.getLastMessage());
        if (!this.owner.isRetryable()) {
            if (this.request.getNext() != null) {
                this.request.getNext().setState((byte) 4);
            }
            this.request.setState((byte) 4);
        } else {
            if (this.request.getNext() != null) {
                this.request.getNext().setState((byte) 11);
            }
            this.request.setState((byte) 11);
        }
        if (this.request.getNext() != null) {
            BaseScreen.getRetryNextTaskTracker(this.owner).release(this.request.getNext().getType());
        }
        BaseScreen.getRetryTaskTracker(this.owner).release(this.request.getType());
        BaseScreen.getRetryTarget(this.owner).repaint();
        return true;
    }
}
