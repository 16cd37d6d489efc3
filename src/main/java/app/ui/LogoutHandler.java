/*
 * Dialog handler for UserCenterScreen: one choice just closes the dialog, and the other logs out
 * by clearing session data and rebuilding the screen in its logged-out layout.
 */
package app.ui;

import app.AppGlobals;
import app.UiStrings;
import app.ui2.FocusableItem;
import app.ui2.PageNavigator;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

final class LogoutHandler implements PageNavigator {
    private final UserCenterScreen owner;

    LogoutHandler(UserCenterScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        owner.closeTopWindow();
        return true;
    }

    /**
     * Removes SessionId and Token from the cache and clears both templates, then rebuilds the root
     * with the menu, the login button and, when carousel pages exist, the carousel bar.
     */
    @Override
    public boolean hasPrevious() {
        // Proceed with logout
        owner.closeTopWindow();
        AppPlatform.cacheTable.remove("SessionId");
        AppPlatform.cacheTable.remove("Token");
        AppGlobals.primaryTemplate = null;
        AppGlobals.secondaryTemplate = null;

        // Focus is captured before the root is emptied, so the same item is refocused if it is
        // still a component after the rebuild; otherwise focus goes to index 0.
        FocusableItem focused = UserCenterScreen.getFocusManager(owner).getFocused();
        UserCenterScreen.getRoot(owner).removeAllChildren();
        UserCenterScreen.getRoot(owner).addChild(UserCenterScreen.getMenu(owner));
        UserCenterScreen.getRoot(owner).addChild(UserCenterScreen.getLoginButton(owner));

        if (UserCenterScreen.getCarouselPages(owner) != null && UserCenterScreen.getCarouselPages(owner).length > 0) {
            // The carousel is pushed down by the height left under all other bars, less 45: height
            // 320 with header 30, footer 30, points 40, menu 100 and button 40 gives 35.
            int yPos = GameCanvas.getScreenHeight() - owner.headerImage.getHeight2() - owner.footerBar.getHeight2() - UserCenterScreen.getPointsBar(owner).getHeight2() - UserCenterScreen.getMenu(owner).getHeight2() - UserCenterScreen.getLoginButton(owner).getHeight2() - 45;
            UserCenterScreen.getCarouselBar(owner).setPaddingTop(yPos);
            UserCenterScreen.getRoot(owner).addChild(UserCenterScreen.getCarouselBar(owner));
        }

        owner.refreshLayers();
        UserCenterScreen.getRoot(owner).layoutChildAt(0);

        if (focused != null && UserCenterScreen.getFocusManager(owner).getComponents().contains(focused)) {
            UserCenterScreen.getLoginButton(owner).setFocused(false, 1);
            UserCenterScreen.getFocusManager(owner).focusComponent(focused);
        } else {
            UserCenterScreen.getFocusManager(owner).focusIndex(0);
        }

        // If deleting the stored login id fails, "0" is saved over it instead; either way
        // loginState becomes 0 and the footer shows the first loginLogoutMenu entry.
        try {
            AppGlobals.loginId = "0";
            AppPlatform.store.delete("business_login_id");
        } catch (Exception e) {
            AppPlatform.saveData("business_login_id", AppGlobals.loginId);
        } finally {
            UserCenterScreen.loginState = 0;
            owner.footerBar.setLeftText(UiStrings.loginLogoutMenu[0]);
        }

        return true;
    }
}
