/*
 * Acts on the owning CategoryPage when hasNext is called. It marks the page's current request, and
 * any request linked after it, with state 3, then pops the top window and repaints. hasPrevious
 * does nothing and returns false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class BackCommand implements PageNavigator {
        private final CategoryPage owner;
        BackCommand(CategoryPage owner) {
            this.owner = owner;
        }
        public final boolean hasNext() {
            if (owner.currentRequest != null) {
                if (owner.currentRequest.getNext() != null) {
                    owner.currentRequest.getNext().setState((byte) 3);
                }
                owner.currentRequest
                        .setState((byte) 3);
            }
            owner.commandQueue.popWindow();
            // Child 4 is removed only once popping has left the queue with no active window.
            if (owner.commandQueue.getActiveWindow() == null) {
                owner.removeChild((byte) 4);
            }
            owner.dispatcher.repaint();
            return true;
        }
        public final boolean hasPrevious() {
            return false;
        }
    }
