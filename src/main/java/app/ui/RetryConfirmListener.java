/*
 * Confirmation handler for a post list screen: the previous choice pops the top window, applies
 * the pending item and repaints, while the next choice returns false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class RetryConfirmListener implements PageNavigator {
   private final PostListScreen page;

   RetryConfirmListener(PostListScreen page) {
      this.page = page;
   }

   public final boolean hasPrevious() {
      this.page.commandQueue.popWindow();
      // Child slot 4 is removed only when no window is left on the queue.
      if (this.page.commandQueue.getActiveWindow() == null) {
         this.page.removeChild((byte)4);
      }

      PostListScreen.applyPendingItem(this.page);
      PostListScreen.getManager7(this.page).repaint();
      return true;
   }

   public final boolean hasNext() {
      return false;
   }
}
