/*
 * Turns a message into a confirmation page pushed as a window onto the owning ProfileEditScreen.
 * The owner's window manager is created on first use. The page's navigator is a
 * DownloadTemplateAction built from this listener, which reaches the owner through getOwner.
 */
package app.ui;

import app.Commands;
import app.UiStrings;
import app.forum.ui.MessageHandler;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;

final class PickerListener implements MessageHandler {
    private final ProfileEditScreen owner;

    PickerListener(ProfileEditScreen s) {
        this.owner = s;
    }

    public final void onMessage(String message) {
        TextPage textPage = (TextPage) WidgetFactory.createWidget(Commands.CONFIRM_PAGE);
        textPage.setMessage(message);
        textPage.setFooterText(UiStrings.commonButtons[4]);
        textPage.setFooterHint(UiStrings.commonButtons[3]);
        textPage.setNavigator(new DownloadTemplateAction(this));
        // Created only when absent, so the owner's existing window stack is reused.
        if (this.owner.commandQueue == null) {
            this.owner.commandQueue = new WindowManager();
        }
        this.owner.commandQueue.pushWindow((byte) 0, textPage, this.owner);
    }

    static ProfileEditScreen getOwner(PickerListener listener) {
        return listener.owner;
    }
}
