/*
 * Shows either a help text or an about text in a scrolling rich-text panel between the header
 * image and the footer bar. The panel geometry is set in createBody and recomputed the same way in
 * onResize, while setActive fills the title and text from the "type" attribute.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.ui2.RichTextPanel;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;

/**
 * Help and about page. With the attribute type "help" it shows the help text, otherwise the
 * application name, version, site and customer id. Only the right key (back) acts.
 */
public final class AboutScreen extends BaseScreen {
	private ScrollBar contentPanel;
	private RichTextPanel textPanel;

	public AboutScreen(int id, Dispatcher dispatcher) {
		super(id, dispatcher);
		this.footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	protected final ScrollBar createBody() {
		this.contentPanel = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_PANEL);
		// The panel takes the full width and the height left after the header and footer heights.
		this.contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
		this.textPanel = (RichTextPanel) WidgetFactory.createWidget(Commands.RICH_TEXT);
		// The text width subtracts the left padding twice, leaving equal margins on both sides.
		this.textPanel.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		this.contentPanel.addChild(this.textPanel);
		this.contentPanel.layoutChildAt(0);
		return this.contentPanel;
	}

	protected final ScreenWrapper createMenu() {
		return null;
	}

	/**
	 * The text is chosen on entry, when the attributes are known.
	 */
	public final void setActive(boolean active) {
		// Title and text are only set when called with false; a true call leaves the screen as it
		// is.
		if (active) {
			return;
		}
		if ("help".equals(this.attributes.get("type"))) {
			this.headerImage.setText(UiStrings.menuTitles[21]);
			this.textPanel.setText(UiStrings.helpText);
		} else {
			this.headerImage.setText(UiStrings.menuTitles[22]);
			// The [br] markers split the version line, the site and the customer id onto separate
			// lines of the rich text.
			this.textPanel.setText(new StringBuffer().append(UiStrings.updateMessages[2]).append(' ').append(AppGlobals.versionId)
					.append("[br]www.classifieds.example[br]").append(AppGlobals.customerId).append("[br]").toString());
		}
		// Relayout is needed because the new text changes the child's height.
		this.contentPanel.layoutChildAt(0);
		this.dispatcher.repaint();
	}

	protected final boolean handleAction(int key) {
		return false;
	}

	public final void onResize(int width, int height) {
		super.onResize(width, height);
		this.contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
		this.textPanel.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		this.contentPanel.layoutChildAt(0);
	}
}
