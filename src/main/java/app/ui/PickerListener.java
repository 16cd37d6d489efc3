package app.ui;

import app.Commands;
import app.UiStrings;
import app.forum.ui.InputCallback;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;

final class PickerListener implements InputCallback {
    private final SessionController owner;

    PickerListener(SessionController s) {
        this.owner = s;
    }

    public final void onMessage(String message) {
        TextPage textPage = (TextPage) WidgetFactory.createWidget(Commands.CONFIRM_PAGE);
        textPage.setText(message);
        textPage.setLeftLabel(UiStrings.commonButtons[4]);
        textPage.setRightLabel(UiStrings.commonButtons[3]);
        textPage.setNavigator(new DownloadTemplateAction(this));
        if (this.owner.commandQueue == null) {
            this.owner.commandQueue = new WindowManager();
        }
        this.owner.commandQueue.pushWindow((byte) 0, textPage, this.owner);
    }

    static SessionController getOwner(PickerListener listener) {
        return listener.owner;
    }
}
