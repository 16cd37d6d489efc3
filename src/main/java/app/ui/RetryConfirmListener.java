package app.ui;

import app.ui2.PageNavigator;

/**
 * Retry dialog handler. It closes the dialog, navigates with code 4 when nothing was selected,
 * then applies the pending item and redraws.
 */
final class RetryConfirmListener implements PageNavigator {
   private final PostListScreen page;

   RetryConfirmListener(PostListScreen page) {
      this.page = page;
   }

   public final boolean hasPrevious() {
      this.page.confirmDialog.dismiss();
      if (this.page.confirmDialog.getSelected() == null) {
         this.page.navigate((byte)4);
      }

      PostListScreen.applyPendingItem(this.page);
      PostListScreen.getContext(this.page).refresh();
      return true;
   }

   public final boolean hasNext() {
      return false;
   }
}
