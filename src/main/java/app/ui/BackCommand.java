package app.ui;

import app.ui2.PageNavigator;

/**
 * Back command: marks the current request and its params mode 3, clears the queue and refreshes;
 * there is no previous step.
 */
final class BackCommand implements PageNavigator {
        private final CategoryPage owner;
        BackCommand(CategoryPage owner) {
            this.owner = owner;
        }
        public final boolean hasNext() {
            if (owner.currentRequest != null) {
                if (owner.currentRequest.getParams() != null) {
                    owner.currentRequest.getParams().setMode((byte) 3);
                }
                owner.currentRequest
                        .setMode((byte) 3);
            }
            owner.commandQueue.clear();
            // Mode 4 is set only when clearing left no current command.
            if (owner.commandQueue.getCurrent() == null) {
                owner.setMode((byte) 4);
            }
            CategoryPage.getController(owner).refresh();
            return true;
        }
        public final boolean hasPrevious() {
            return false;
        }
    }
