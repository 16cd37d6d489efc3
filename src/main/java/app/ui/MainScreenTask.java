/*
 * Handles the two buttons of a dialog on a main screen. Each handler closes the top window,
 * removes child 4 once no window remains and repaints, then acts on the user settings. hasNext
 * calls AppPlatform.destroy after recording a statistic when sortOrder is 2, or stores the current
 * time in the platform store when it is 1. hasPrevious opens the address held in the settings
 * name, waits two seconds, records a statistic and calls AppPlatform.destroy.
 */
package app.ui;

import java.io.IOException;

import app.AppGlobals;
import app.render.TextUtil;
import app.ui2.PageNavigator;
import com.oblalor.business.model.UserSettings;
import com.oblalor.platform.AppPlatform;

final class MainScreenTask implements PageNavigator {

    public final boolean hasNext() {
        page.commandQueue.popWindow();
        if (page.commandQueue.getActiveWindow() == null) {
            page.removeChild((byte) 4);
        }
        page.dispatcher.repaint();
        // Any sortOrder other than 1 or 2 only closes the dialog.
        if (model.sortOrder == 2) {
            AppGlobals.stats.appendRecord(6, null, false, true);
            AppPlatform.destroy();
        } else if (model.sortOrder == 1) {
            try {
                // An existing key is updated; otherwise a new entry is saved under the same key.
                if (TextUtil.contains("business_update_FirstTime", AppPlatform.store.getKeys())) {
                    AppPlatform.store.update(new Long(System.currentTimeMillis()), "business_update_FirstTime", "business_update_FirstTime");
                    System.out.println((new StringBuffer("Mainscreen ------- update----")).append(new Long(System.currentTimeMillis())).toString());
                } else {
                    AppPlatform.store.save(new Long(System.currentTimeMillis()), "business_update_FirstTime");
                    System.out.println((new StringBuffer("Mainscreen ------- save----")).append(new Long(System.currentTimeMillis())).toString());
                }
            }
            catch (IOException ioe) {
                // A store failure is only printed, and event 4 is still logged.
                ioe.printStackTrace();
            }
            AppGlobals.stats.logEvent(4, null);
        }
        return true;
    }

    public final boolean hasPrevious() {
        page.commandQueue.popWindow();
        if (page.commandQueue.getActiveWindow() == null) {
            page.removeChild((byte) 4);
        }
        page.dispatcher.repaint();
        AppPlatform.app.openUrl(model.getName());
        (new StringBuffer("MainScreen--------->")).append(model.getName()).toString();
        try {
            // The two-second pause comes before the statistic and the destroy call; an interrupt
            // cuts it short and is only printed.
            Thread.sleep(2000L);
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        // Statistic 5 is used for sortOrder 2, and 3 for any other value.
        if (model.sortOrder == 2)
            AppGlobals.stats.appendRecord(5, null, false, true);
        else
            AppGlobals.stats.appendRecord(3, null, false, true);
        AppPlatform.destroy();
        return true;
    }

    MainScreenTask(BaseScreen basescreen, UserSettings usersettings) {
        page = basescreen;
        model = usersettings;
    }

    private final BaseScreen page;
    private final UserSettings model;
}
