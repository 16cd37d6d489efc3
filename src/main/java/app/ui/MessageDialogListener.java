/*
 * Shows a message in a dialog over a friend search page, with common button texts and a
 * PostTemplateTask navigator built from this listener. It pushes the dialog onto the page's window
 * queue, creating the queue first if the page has none. getPage returns the wrapped page.
 */
package app.ui;

import app.Commands;
import app.UiStrings;
import app.forum.ui.MessageHandler;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;

final class MessageDialogListener implements MessageHandler {
   private final FriendSearchPage page;

   MessageDialogListener(FriendSearchPage page) {
      this.page = page;
   }

   public final void onMessage(String message) {
      TextPage dialog;
      (dialog = (TextPage)WidgetFactory.createWidget(Commands.MESSAGE_DIALOG)).setMessage(message);
      dialog.setFooterText(UiStrings.commonButtons[4]);
      dialog.setFooterHint(UiStrings.commonButtons[3]);
      dialog.setNavigator(new PostTemplateTask(this));
      if (this.page.commandQueue == null) {
         this.page.commandQueue = new WindowManager();
      }

      this.page.commandQueue.pushWindow((byte)0, dialog, this.page);
   }

   static FriendSearchPage getPage(MessageDialogListener listener) {
      return listener.page;
   }
}
