/*
 * Confirmation handler for a friend search page: the previous choice closes the top window and
 * returns true, the next choice does nothing and returns false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class QuitConfirmListener implements PageNavigator {
   private final FriendSearchPage page;

   QuitConfirmListener(FriendSearchPage page) {
      this.page = page;
   }

   public final boolean hasNext() {
      return false;
   }

   public final boolean hasPrevious() {
      this.page.closeTopWindow();
      return true;
   }
}
