/*
 * hasPrevious undoes the login state kept in the platform cache and AppGlobals, while hasNext only
 * closes the prompt and repaints.
 */
package app.ui;

import app.AppGlobals;
import app.UiStrings;
import app.ui2.PageNavigator;
import com.oblalor.platform.AppPlatform;

/**
 * 注销确认框：确认后清除登录信息，菜单改为“登录”，并重新加载列表第一页。
 */
final class PostListScreen_LogoutListener implements PageNavigator {
    private final PostListScreen screen;
    private final Object comeFrom;

    PostListScreen_LogoutListener(PostListScreen screen, Object comeFrom) {
        this.screen = screen;
        this.comeFrom = comeFrom;
    }

    public final boolean hasPrevious() {
        this.screen.closeTopWindow();
        AppPlatform.cacheTable.remove("SessionId");
        AppPlatform.cacheTable.remove("Token");
        AppGlobals.primaryTemplate = null;
        AppGlobals.secondaryTemplate = null;
        AppGlobals.loginId = "0";
        // The "0" id is written to storage under business_login_id as well as kept in memory.
        AppPlatform.saveData("business_login_id", AppGlobals.loginId);
        // With no extra widgets the menu relabel is skipped.
        if (this.screen.extraWidgets != null) {
            this.screen.extraWidgets[1].setLabel(UiStrings.refreshLoginMenu[1]);
        }
        // A null or empty comeFrom leaves the list as it is; any other value reloads the first
        // page.
        if (this.comeFrom != null && !this.comeFrom.equals("")) {
            PostListScreen.reloadFirstPage(this.screen, true, false);
        }
        PostListScreen.getManager7(this.screen).repaint();
        return true;
    }

    public final boolean hasNext() {
        this.screen.closeTopWindow();
        PostListScreen.getManager(this.screen).repaint();
        return true;
    }
}
