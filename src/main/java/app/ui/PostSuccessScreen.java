/*
 * Confirms that a post was published and offers a way back. createBody stacks a success message, a
 * hint that the post shows after review, and a half-width button, spaced evenly down the panel.
 * When the navigator reports screen 13, the button is labelled as a return to the member centre;
 * otherwise a second hint about managing posts is added. The button goes back to screen 13 when
 * the navigator has it and to screen 2 otherwise, while action 2 always goes back to screen 2.
 */
package app.ui;

import app.UiStrings;
import app.Commands;
import app.ui2.ButtonItem;
import app.ui2.ScreenWrapper;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import app.core.Dispatcher;

public final class PostSuccessScreen extends BaseScreen implements ComponentVisitor {
    private TextLabel  successMessage;
    private TextLabel  hintLabel;
    private ButtonItem       backButton;
    private ScrollBar contentPanel;

    public PostSuccessScreen(int screenId, Dispatcher controller) {
        super(screenId, controller);
        this.headerImage.setText(UiStrings.menuTitles[25]);
        this.footerBar.setRightText("返回首页");
    }

    protected final ScrollBar createBody() {
        this.contentPanel = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_PANEL);
        this.contentPanel
                .setBounds2(0, this.headerImage.getHeight2(),
                        GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                                - this.headerImage.getHeight2()
                                - this.footerBar.getHeight2());

        this.successMessage = new TextLabel();
        this.successMessage.setWidth(this.contentWidth());
        this.successMessage.setText("发布成功！");
        this.successMessage.setMode(2);
        this.contentPanel.addChild(this.successMessage);

        this.hintLabel = (TextLabel) WidgetFactory.createWidget(Commands.HINT_LABEL);
        this.hintLabel.setWidth(this.contentWidth());
        this.hintLabel.setText("审核通过后显示在示例网上");
        this.contentPanel.addChild(this.hintLabel);

        this.backButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
        if (this.dispatcher.getNavigator().hasScreen(13)) {
            this.backButton.setText("返回会员中心");
        } else {
            // This branch reassigns hintLabel. The first hint stays in the panel, and the spacing
            // below uses the new label's height.
            this.hintLabel = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
            this.hintLabel.setMode(2);
            this.hintLabel.setAlign(0);
            this.hintLabel.setText("您可以在个人中心里管理帖子");
            this.hintLabel.setWidth(GameCanvas.getScreenWidth());
            this.contentPanel.addChild(this.hintLabel);
        }

        this.backButton.setWidth(this.contentWidth() >> 1);
        this.backButton.setHandler(this);
        this.contentPanel.addChild(this.backButton);
        // The gap is a third of the height left after the message and the hint. For example, (300
        // - 20 - 40) / 3 = 80.
        this.contentPanel.setSpacing((getHeight2()
                - this.successMessage.getHeight2() - this.hintLabel.getHeight2()) / 3);
        this.contentPanel.scrollTo(0);
        return this.contentPanel;
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    public final void setActive(boolean refresh) {
    }

    /**
     * Every action is reported as handled, even when it does nothing.
     */
    protected final boolean handleAction(int key) {
        if (key == 2) {
            this.dispatcher.getNavigator().returnToScreen(2, 0, null, true);
        }
        return true;
    }

    public final void visit(FocusableItem comp) {
        if (comp.equals(this.backButton)) {
            if (this.dispatcher.getNavigator().hasScreen(13)) {
                this.dispatcher.getNavigator().returnToScreen(13, 0, null, true);
                return;
            }
            this.dispatcher.getNavigator().returnToScreen(2, 0, null, true);
        }
    }
}
