/*
 * A form for sending a text message, with a recipient number box, a content box and a send button.
 * setActive picks one of three modes from the attributes: reply to a known number, share a post's
 * contact details built by onDataReceived, or show a fixed default text. The send button and
 * action 1 both run validateAndSend, which checks the number and content before sendMessage.
 * onMessageSent shows a confirmation only while this screen is current.
 */
package app.ui;

import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.model.GJMessagePost;
import com.oblalor.platform.AppPlatform;
import app.core.Dispatcher;

public final class MessageSendPage extends BaseScreen implements ComponentVisitor {
    private ScrollBar layout;
    private InputBox phoneField;
    /**
     * Despite its name, this is the editable message content box that validateAndSend reads.
     */
    private InputBox statusLabel;
    private ButtonItem sendButton;

    public MessageSendPage(int screenId, Dispatcher manager) {
        super(screenId, manager);
        footerBar.setLeftText(UiStrings.commonButtons[7]);
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScrollBar createBody() {
        layout = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_MESSAGE);
        layout.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());

        TextLabel phoneLabel = (TextLabel) WidgetFactory.createWidget(Commands.LABEL_FIELD);
        // Each child is as wide as the screen minus twice the left padding, e.g. 240 - 2*8 = 224.
        phoneLabel.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        phoneLabel.setText(UiStrings.smsFormLabels[0]);
        layout.addChild(phoneLabel);

        phoneField = (InputBox) WidgetFactory.createWidget(Commands.INPUT_PHONE);
        phoneField.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        layout.addChild(phoneField);

        TextLabel statusLabelWidget = (TextLabel) WidgetFactory.createWidget(Commands.LABEL_FIELD);
        statusLabelWidget.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        statusLabelWidget.setText(UiStrings.smsFormLabels[1]);
        layout.addChild(statusLabelWidget);

        statusLabel = (InputBox) WidgetFactory.createWidget(Commands.INPUT_STATUS);
        statusLabel.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        layout.addChild(statusLabel);

        sendButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON_SEND);
        sendButton.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        sendButton.setText(UiStrings.commonButtons[7]);
        sendButton.setHandler(this);
        layout.addChild(sendButton);

        layout.scrollTo(0);
        return layout;
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    /**
     * Builds the content as the phone, an optional -type, then a bracketed part: the contact
     * value, a slash only when both contact and details exist, then the details joined by
     * semicolons. With phone 5551, type A, no contact, phone value 5552 and IM value q1, the
     * result is 5551-A(5552;QQ/MSN:q1).
     */
    public final void onDataReceived(Object data, DataModel dataModel) {
        GJMessagePost post = (GJMessagePost) data;
        InputBox inputField = statusLabel;
        StringBuffer messageBuilder = new StringBuffer();

        messageBuilder.append(post.getContactPhone());
        String type = post.getFieldByIndex(1);
        if (type != null && type.length() > 0) {
            messageBuilder.append("-").append(type);
        }

        messageBuilder.append("(");

        // Values are looked up by fixed label keys through joinValuesFor; null or empty values are
        // skipped.
        String contact = post.joinValuesFor("\u8054\u7cfb\u4eba");
        if (contact != null && contact.length() > 0) {
            messageBuilder.append(contact);
        }

        StringBuffer detailsBuilder = new StringBuffer();
        String phone = post.joinValuesFor("\u7535\u8bdd");
        if (phone != null && phone.length() > 0) {
            detailsBuilder.append(phone);
        }

        // The IM value is used only when the QQ/MSN value is empty, and either one is labelled
        // QQ/MSN:.
        String qq = post.joinValuesFor("QQ/MSN");
        if (qq == null || qq.length() <= 0) {
            qq = post.joinValuesFor("IM");
        }
        if (qq != null && qq.length() > 0) {
            if (detailsBuilder != null && detailsBuilder.length() > 0) {
                detailsBuilder.append(";QQ/MSN:").append(qq);
            } else {
                detailsBuilder.append("QQ/MSN:").append(qq);
            }
        }

        // E-mail is the fallback key for Email, and either value is labelled Email:.
        String email = post.joinValuesFor("Email");
        if (email == null || email.length() <= 0) {
            email = post.joinValuesFor("E-mail");
        }
        if (email != null && email.length() > 0) {
            if (detailsBuilder != null && detailsBuilder.length() > 0) {
                detailsBuilder.append(";Email:").append(email);
            } else {
                detailsBuilder.append("Email:").append(email);
            }
        }

        if (detailsBuilder != null && detailsBuilder.length() > 0) {
            if (contact != null && contact.length() > 0) {
                messageBuilder.append("/");
            }
            messageBuilder.append(detailsBuilder);
        }

        messageBuilder.append(")");
        inputField.setText(messageBuilder.toString());
    }

    /**
     * With both num and data, the page replies: the number is filled and locked, and the content
     * comes from the reply template around the name. With only data, the data must be a
     * GJMessagePost and is passed to onDataReceived with a null model. With neither, a fixed text
     * is shown.
     */
    public final void setActive(boolean active) {
        this.dirty = active;
        Object name = attributes.get("data");
        Object phone = attributes.get("num");
        // Focus goes to the number box first; in reply mode focusCurrent runs after the number is
        // set and before editing is locked.
        focusManager.focusComponent(phoneField);

        if (phone != null && name != null) {
            String personName = (String) name;
            phoneField.setText((String) phone);
            focusManager.focusCurrent();
            phoneField.setEditable(false);
            headerImage.setText(UiStrings.menuTitles[24]);
            StringBuffer template = new StringBuffer();
            template.append(UiStrings.replyTemplate[0]).append(personName).append(UiStrings.replyTemplate[1]);
            statusLabel.setText(template.toString());
        } else if (name != null) {
            headerImage.setText(UiStrings.menuTitles[14]);
            onDataReceived(name, null);
        } else {
            headerImage.setText(UiStrings.helpMenu[3]);
            statusLabel.setText("\u55e8\uff0c\u6211\u6b63\u5728\u7528\u540c\u57ce\u901a\u627e\u672c\u5730\u4fe1\u606f\u3002\u79df\u623f\u4e70\u623f\uff0c\u627e\u5de5\u4f5c\uff0c\u6dd8\u4e8c\u624b\uff0c\u4fe1\u606f\u53c8\u5feb\u53c8\u771f\u5b9e\u3002\u63a8\u8350\u60a8\u4e5f\u7528\u4e00\u4e0bhttp://app.example");
        }
    }

    protected final boolean handleAction(int action) {
        if (action == 1) {
            validateAndSend();
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: empty number, number rejected by TextUtil.isValidPhone, empty content.
     * Each failure shows its own message, scrolls the layout to the content box and stops before
     * sending.
     */
    private void validateAndSend() {
        String phone = phoneField.getText();
        if (phone == null || phone.length() <= 0) {
            showMessage(UiStrings.smsValidationMessages[0]);
            layout.scrollTo(statusLabel.getTop() - layout.getTop());
            return;
        }

        if (!TextUtil.isValidPhone(phone)) {
            showMessage(UiStrings.smsValidationMessages[2]);
            layout.scrollTo(statusLabel.getTop() - layout.getTop());
            return;
        }

        String content = statusLabel.getText();
        if (content == null || content.length() <= 0) {
            showMessage(UiStrings.smsValidationMessages[1]);
            layout.scrollTo(statusLabel.getTop() - layout.getTop());
            return;
        }

        sendMessage(phone, content);
    }

    public final void visit(FocusableItem item) {
        if (item != sendButton) {
            return;
        }
        validateAndSend();
    }

    /**
     * The success message appears only while this page is on top, so a send that finishes after
     * navigating away shows nothing; the base handler runs either way.
     */
    public final void onMessageSent() {
        if (this.dispatcher.getNavigator().getCurrent() == this) {
            showMessage("\u53d1\u9001\u6210\u529f\uff01");
        }
        super.onMessageSent();
    }

    /**
     * Recomputes the layout rectangle and the widths of the three widgets kept in fields, then
     * scrolls to the top; the two labels are locals and keep their width.
     */
    public final void onResize(int width, int height) {
        super.onResize(width, height);
        layout.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        phoneField.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        statusLabel.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        sendButton.setWidth(GameCanvas.getScreenWidth() - (layout.getPaddingLeft() << 1));
        layout.scrollTo(0);
    }
}
