/*
 * Shows a message as a text page pushed onto the publish screen's window stack. The page's two
 * footer choices are handled by a DownloadTemplateListener, which reaches the screen again through
 * getController.
 */
package app.ui;

import app.Commands;
import app.UiStrings;
import app.forum.ui.MessageHandler;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;

final class DialogPresenter implements MessageHandler {
    private final PublishPostScreen controller;

    DialogPresenter(PublishPostScreen message) {
        this.controller = message;
    }

    public final void onMessage(String str) {
        TextPage textPage;
        (textPage = (TextPage) WidgetFactory.createWidget(Commands.TEXT_PAGE)).setMessage(str);
        textPage.setFooterText(UiStrings.commonButtons[4]);
        textPage.setFooterHint(UiStrings.commonButtons[3]);
        textPage.setNavigator(new DownloadTemplateListener(this));
        // The window stack is created on the first message and reused afterwards.
        if (this.controller.commandQueue == null) {
            this.controller.commandQueue = new WindowManager();
        }
        this.controller.commandQueue.pushWindow((byte) 0, textPage, this.controller);
    }

    static PublishPostScreen getController(DialogPresenter presenter) {
        return presenter.controller;
    }
}
