/*
 * Asks for a phone number and fetches the posts made from it. handleAction with command 1 checks
 * the input, then requests the first page of ten posts. onDataReceived opens screen 13 with the
 * phone, the data and the model when results exist, and otherwise shows a status. visit repeats
 * only the input checks and sends nothing.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.PostListResult;

import java.util.Hashtable;

public final class PhonePostsPage extends BaseScreen implements ComponentVisitor {
    private ScrollBar list4;
    private InputBox phoneInput;


    public PhonePostsPage(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        headerImage.setText(UiStrings.menuTitles[16]);
        footerBar.setLeftText(UiStrings.commonButtons[6]);
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    public void onDataReceived(Object data, DataModel model) {
        PostListResult response = (PostListResult) data;
        footerBar.stopScroll();

        int count;
        // Screen 13 opens only when the total and the returned post list are both non-empty.
        if ((count = response.total) > 0 && response.posts.size() > 0) {
            Hashtable e;
            (e = new Hashtable()).put("phone", phoneInput.getText());
            e.put("data", data);
            e.put("data_key", model);
            // The screen is opened with a fixed marker for where the user came from.
            e.put("user_screen_come_from", "短信删帖");
            dispatcher.getNavigator().showScreenWithData(13, e, true, true);
        } else {
            showStatus("无相关信息", Commands.ALERT_STYLE, Commands.FOOT_BAR_TYPE);
        }
    }

    public void setActive(boolean showing) {
        // Focus goes to index 0 first, then after a repaint to the phone input.
        focusManager.focusIndex(0);
        dispatcher.repaint();
        focusManager.focusComponent(phoneInput);
    }

    protected ScrollBar createBody() {
        list4 = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_LIST);
        // The list fills the space between header and footer; the label and input are as wide as
        // the screen minus the list's side padding.
        list4.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                - headerImage.getHeight2() - footerBar.getHeight2());
        TextLabel label = (TextLabel) WidgetFactory.createWidget(Commands.FORM_LABEL);
        label.setWidth(GameCanvas.getScreenWidth() - list4.getPaddingLeft() - list4.getPaddingRight());
        label.setText("请输入手机号码：");
        list4.addChild(label);
        phoneInput = (InputBox) WidgetFactory.createWidget(Commands.PHONE_INPUT);
        phoneInput.setLabel("手机号");
        phoneInput.setWidth(GameCanvas.getScreenWidth() - list4.getPaddingLeft() - list4.getPaddingRight());
        list4.addChild(phoneInput);
        return list4;
    }

    protected ScreenWrapper createMenu() {
        return null;
    }

    protected boolean handleAction(int cmdId) {
        if (cmdId == 1) {
            // Empty input shows message 0 and an invalid number shows message 1; both cases return
            // true, so command 1 is always consumed.
            if (phoneInput.getText() != null && phoneInput.getText().length() > 0) {
                if (!TextUtil.isValidPhone(phoneInput.getText())) {
                    showMessage(UiStrings.phoneValidationMessages[1]);
                    return true;
                }
                footerBar.startScroll(UiStrings.loadingMessages[1]);
                String url = "http://api.example/DataSharing.aspx?interface=GetUserPostsByPhone";
                Hashtable ht = new Hashtable();
                ht.put("phone", phoneInput.getText());
                ht.put("pageIndex", "1");
                ht.put("pageSize", "10");
                // Event 48 and the SeqID header share one sequence id, tying the log entry to this
                // request.
                Stats.batchSize = 48;
                String seqId = AppGlobals.generateUuid();
                AppGlobals.stats.logEvent(48, new Object[]{seqId});
                ResponseDataParser dataModel = AppGlobals.createRequest(url, null, NetworkManager.buildQuery(ht), url);
                Hashtable extras = new Hashtable(2);
                extras.put("SeqID", seqId);
                dataModel.setHeaders(extras);
                // The request handle goes to the footer bar that runs the loading text; the answer
                // comes to onDataReceived.
                footerBar.setHandler(requestData(dataModel, true, false, false, false, false));

            } else {
                showMessage(UiStrings.phoneValidationMessages[0]);
            }
            return true;
        }
        return false;
    }

    public void visit(FocusableItem component) {
        // Same checks as command 1, used only for feedback.
        if (phoneInput.getText() != null && phoneInput.getText().length() > 0) {
            if (!TextUtil.isValidPhone(phoneInput.getText())) {
                showMessage(UiStrings.phoneValidationMessages[1]);
                return;
            }
        } else {
            showMessage(UiStrings.phoneValidationMessages[0]);
            return;
        }
    }
}
