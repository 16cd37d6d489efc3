/*
 * Window callbacks for a running request Task and the next task chained to it. hasNext marks both
 * with state 4, releases their types at the dispatcher, closes the window, removes child 4 once no
 * window is left, pauses the owner and repaints. hasPrevious closes the window the same way and
 * restarts the footer scroll with its centre text. It then sets state 4, or 11 for a cancelable
 * owner, before releasing the same types.
 */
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

    public final boolean hasNext() {
        if (this.request.getNext() != null) {
            this.request.getNext().setState((byte) 4);
        }
        this.request.setState((byte) 4);
        if (this.request.getNext() != null) {
            this.owner.dispatcher.release(this.request.getNext().getType());
        }
        this.owner.dispatcher.release(this.request.getType());
        this.owner.commandQueue.popWindow();
        // Child 4 is removed only after the last window has been popped, so stacked windows keep
        // it.
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        this.owner.onPause();
        this.owner.dispatcher.repaint();
        return true;
    }

    public final boolean hasPrevious() {
        this.owner.commandQueue.popWindow();
        if (this.owner.commandQueue.getActiveWindow() == null) {
            this.owner.removeChild((byte) 4);
        }
        this.owner.footerBar.startScroll(this.owner.footerBar.getCenterText());
        if (!this.owner.isCancelable()) {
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
            this.owner.dispatcher.release(this.request.getNext().getType());
        }
        this.owner.dispatcher.release(this.request.getType());
        this.owner.dispatcher.repaint();
        return true;
    }
}
