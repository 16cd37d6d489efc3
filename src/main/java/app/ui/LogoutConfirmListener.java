/*
 * Answers the two choices of a confirmation window over a friend search page; both close that
 * window and return true. The previous choice also clears the cached session id and token, resets
 * the login id, deletes the stored one and flags the profile screen for reload.
 */
package app.ui;

import app.AppGlobals;
import app.ui2.PageNavigator;
import com.oblalor.platform.AppPlatform;

final class LogoutConfirmListener implements PageNavigator {
   private final FriendSearchPage page;

   LogoutConfirmListener(FriendSearchPage page) {
      this.page = page;
   }

   public final boolean hasPrevious() {
      this.page.closeTopWindow();
      AppPlatform.cacheTable.remove("SessionId");
      AppPlatform.cacheTable.remove("Token");
      MyProfileScreen.needsReload = true;

      try {
         AppGlobals.loginId = "0";
         AppPlatform.store.delete("business_login_id");
      } catch (Exception e) {
         // If the delete throws, the reset login id is written to storage instead.
         AppPlatform.saveData("business_login_id", AppGlobals.loginId);
      }

      return true;
   }

   public final boolean hasNext() {
      this.page.closeTopWindow();
      return true;
   }
}
