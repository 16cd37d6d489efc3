/*
 * Builds a feedback form inside a padded scrolling panel below the header: a multi-line opinion
 * box, a contact field and a submit button. Pressing submit checks both fields, starts the
 * footer's loading scroll and sends both values, encoded, as query parameters with a freshly
 * generated sequence id header. When the response arrives the scroll stops and a fixed timed
 * message is shown, and setCommand matches that exact text to clear the window queue. onResize
 * recomputes the panel bounds and field widths from the current screen size.
 */
package app.ui;

import com.oblalor.business.app.Stats;

import java.util.Hashtable;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.network.NetworkManager;
import app.ui2.ButtonItem;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Scrollable;
import app.ui2.TextPage;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.ui2.ComponentVisitor;
import app.widget.GameCanvas;
import app.render.TextUtil;

public final class FeedbackPage extends BaseScreen implements ComponentVisitor {
   /**
    * Panel holding every form widget; it is kept so onResize can reset its bounds and lay it out
    * again.
    */
   private ScrollBar contentPanel;
   private InputBox opinionField;
   private InputBox contactField;
   private ButtonItem submitButton;

   public FeedbackPage(int id, Dispatcher dispatcher) {
      super(id, dispatcher);
      this.headerImage.setText(UiStrings.helpMenu[2]);
      this.footerBar.setRightText(UiStrings.commonButtons[2]);
   }

   /**
    * Each widget is as wide as the screen minus twice the panel's left padding, so the padding is
    * treated as symmetric; for example, a 240 px screen with 8 px padding gives 224 px widgets.
    */
   protected final ScrollBar createBody() {
      this.contentPanel = (ScrollBar)WidgetFactory.createWidget(Commands.FORM_PANEL);
      this.contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
      TextLabel opinionLabel;
      (opinionLabel = (TextLabel)WidgetFactory.createWidget(Commands.TEXT_LABEL)).setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      opinionLabel.setText("\u60a8\u9047\u5230\u7684\u95ee\u9898\u6216\u8005\u6539\u8fdb\u5efa\u8bae");
      this.contentPanel.addChild(opinionLabel);
      TextLabel contactLabel = (TextLabel)WidgetFactory.createWidget(Commands.TEXT_LABEL);
      contactLabel.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      contactLabel.setText("\u60a8\u7684\u624b\u673a\u53f7\u7801\u3001\u90ae\u7bb1\u6216QQ");
      this.contactField = (InputBox)WidgetFactory.createWidget(Commands.SINGLE_LINE_INPUT);
      this.contactField.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      this.contactField.setHint("\u8bf7\u586b\u5199\u624b\u673a\u53f7\u7801\u3001\u90ae\u7bb1\u6216QQ");
      this.submitButton = (ButtonItem)WidgetFactory.createWidget(Commands.WIDE_BUTTON);
      this.submitButton.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      this.submitButton.setText("\u63d0\u4ea4\u53cd\u9988");
      // Each inset is a quarter of the page width; on a 240 px wide page that is 60 px on both
      // sides of the button.
      this.submitButton.setLeftInset(this.getWidth2() >> 2).setRightInset(this.getWidth2() >> 2);
      this.submitButton.setHandler(this);
      // The opinion box is created last because its line count is derived from the heights of the
      // widgets built before it.
      this.opinionField = (InputBox)WidgetFactory.createWidget(Commands.MULTI_LINE_INPUT);
      this.opinionField.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      this.opinionField.setHint("\u6211\u4eec\u5c06\u4e3a\u60a8\u4e0d\u65ad\u6539\u8fdb");
      // The opinion box gets as many lines as the remaining screen height allows
      int lines;
      // Integer division of the leftover height by one line's height; e.g. 320 screen - 30 header
      // - 20 - 20 labels - 30 contact - 50 (footer counted twice) - 30 button = 140, and 140 / 20
      // per line gives 7 lines, while a zero or negative result is clamped to 1.
      if ((lines = (GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - opinionLabel.getHeight2() - contactLabel.getHeight2() - this.contactField.getHeight2() - (this.footerBar.getHeight2() << 1) - this.submitButton.getHeight2()) / this.opinionField.getTotalHeight()) <= 0) {
         lines = 1;
      }

      this.opinionField.setMaxLines(lines);
      // Final child order is opinion label, opinion box, contact label, contact field, submit
      // button; the opinion label was added earlier.
      this.contentPanel.addChild(this.opinionField);
      this.contentPanel.addChild(contactLabel);
      this.contentPanel.addChild(this.contactField);
      this.contentPanel.addChild(this.submitButton);
      this.contentPanel.layoutChildAt(0);
      return this.contentPanel;
   }

   protected final ScreenWrapper createMenu() {
      return null;
   }

   public final void onDataReceived(Object data, DataModel model) {
   }

   /**
    * The flag is ignored; every activation puts focus on the opinion box.
    */
   public final void setActive(boolean active) {
      this.focusManager.focusComponent(this.opinionField);
   }

   protected final boolean handleAction(int action) {
      return false;
   }

   /**
    * Only the submit button triggers anything; presses from any other item are ignored.
    */
   public final void visit(FocusableItem item) {
      if (item == this.submitButton) {
         FeedbackPage page;
         // The opinion must be non-null and non-empty, otherwise the message in the else branch is
         // shown and nothing is sent.
         if ((page = this).opinionField.getText() != null && page.opinionField.getText().length() > 0) {
            // A null contact skips validation and is sent as is; a non-null one must pass
            // TextUtil.isValid.
            if (page.contactField.getText() != null && !TextUtil.isValid(page.contactField.getText())) {
               page.showMessage("\u8bf7\u586b\u5199\u6b63\u786e\u7684\u8054\u7cfb\u65b9\u5f0f\uff01");
            } else {
               // The loading scroll started here is what onResponseReceived stops.
               page.footerBar.startScroll(UiStrings.loadingMessages[2]);
               String url = "http://api.classifieds.example/DataSharing.aspx?interface=UserOpinion";
               Hashtable params;
               (params = new Hashtable()).put("phone", TextUtil.encode(page.contactField.getText()));
               params.put("contents", TextUtil.encode(page.opinionField.getText()));
               Stats.batchSize = 39;
               // The same id is logged with the stats event and sent as the SeqID header, so the
               // two can be matched.
               String seqId = AppGlobals.generateUuid();
               AppGlobals.stats.logEvent(39, new Object[]{seqId});
               Hashtable headers;
               (headers = new Hashtable()).put("SeqID", seqId);
               page.footerBar.setHandler(page.requestUrl(url, NetworkManager.buildQuery(params), null, headers));
            }
         } else {
            page.showMessage("\u8bf7\u586b\u5199\u53cd\u9988\u610f\u89c1\uff01");
         }
      }

   }

   /**
    * Response content is not inspected; any response ends the loading scroll and shows the same
    * message.
    */
   public final void onResponseReceived(Object data, String response, Task task) {
      this.footerBar.stopScroll();
      this.showTimedMessage("\u8c22\u8c22\u60a8\u7684\u53cd\u9988\uff01");
   }

   public final void setCommand(Scrollable command) {
      super.setCommand(command);
      // This text must stay identical to the one shown in onResponseReceived, or the windows will
      // no longer be cleared after a submission.
      if (command instanceof TextPage && ((TextPage)command).getMessage().equals("\u8c22\u8c22\u60a8\u7684\u53cd\u9988\uff01")) {
         this.commandQueue.clearWindows();
      }

   }

   public final void onResize(int newWidth, int newHeight) {
      super.onResize(newWidth, newHeight);
      this.contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
      this.opinionField.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      this.contactField.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      this.submitButton.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
      this.contentPanel.layoutChildAt(0);
   }
}
