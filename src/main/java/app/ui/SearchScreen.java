/*
 * Builds a keyword box and a category box, each under a label, in a panel that fills the space
 * between header and footer. The category box starts with a no-filter entry, and each category
 * Vector that arrives in onDataReceived is appended after it. Action 1 runs search, which checks
 * the keyword and passes a Hashtable with the keyword and an optional category key and name to
 * screen 11. onResize recomputes the panel bounds and the widths of both fields.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.ui2.ComboBox;
import app.ui2.InputBox;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.model.GJCategroyVersion;
import com.oblalor.business.model.ResponseDataParser;

/**
 * Search form: a keyword box and a category choice ("所有类别" or one major category from the
 * cached category list). The left key opens the category summary (11) for the keyword.
 */
public final class SearchScreen extends BaseScreen {
	private ScrollBar contentPanel;
	private InputBox keywordField;
	private ComboBox categoryBox;

	public SearchScreen(int id, Dispatcher dispatcher) {
		super(id, dispatcher);
		this.headerImage.setText(UiStrings.menuTitles[5]);
		this.footerBar.setLeftText(UiStrings.commonButtons[6]);
		this.footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	protected final ScrollBar createBody() {
		this.contentPanel = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_PANEL);
		// Panel height is the screen height minus header and footer, e.g. 320 - 30 - 30 = 260.
		this.contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
		TextLabel keywordLabel = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
		// Width assumes equal left and right padding, e.g. 240 - (5 << 1) = 230.
		keywordLabel.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		keywordLabel.setText("关键字");
		this.contentPanel.addChild(keywordLabel);
		this.keywordField = (InputBox) WidgetFactory.createWidget(Commands.SINGLE_LINE_INPUT);
		this.keywordField.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		this.keywordField.setHint("请输入关键字");
		this.contentPanel.addChild(this.keywordField);
		TextLabel categoryLabel = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
		categoryLabel.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		categoryLabel.setText("类别");
		this.contentPanel.addChild(categoryLabel);
		this.categoryBox = (ComboBox) WidgetFactory.createWidget(Commands.COMBO_BOX);
		this.categoryBox.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		this.categoryBox.setHost(this);
		this.categoryBox.applyStyle();
		// "所有类别" (-1) means no category filter on the summary screen.
		this.categoryBox.addItem("-1", "所有类别");
		// Index 0 is the no-filter entry, so getSelectedKey returns "-1" until the user picks a
		// category.
		this.categoryBox.selectIndex(0);
		this.contentPanel.addChild(this.categoryBox);
		this.contentPanel.layoutChildAt(0);
		return this.contentPanel;
	}

	protected final ScreenWrapper createMenu() {
		return null;
	}

	/**
	 * On entry the major categories are read from the cached category list.
	 */
	public final void setActive(boolean active) {
		// The category request is sent only when the argument is false; the keyword field gets
		// focus in every case.
		if (!active) {
			String url = "http://data.example/DataSharing.aspx?interface=GetLastCategories";
			ResponseDataParser request = AppGlobals.createRequest(url, "/cat.bin", null, url);
			requestData(request, false, true, true, true, true);
		}
		this.focusManager.focusComponent(this.keywordField);
	}

	public final void onDataReceived(Object data, DataModel key) {
		if (!(data instanceof Vector)) {
			return;
		}
		Vector categories = (Vector) data;
		// Each category becomes a (categoryId as text, categoryName) entry after the existing
		// ones, so index 0 stays the no-filter choice.
		for (int i = 0; i < categories.size(); i++) {
			GJCategroyVersion category = (GJCategroyVersion) categories.elementAt(i);
			this.categoryBox.addItem(String.valueOf(category.categoryId), category.categoryName);
		}
		this.dispatcher.repaint();
	}

	protected final boolean handleAction(int key) {
		// Any other key returns false so the caller can handle it.
		if (key == 1) {
			search();
			return true;
		}
		return false;
	}

	/**
	 * The keyword goes to screen 11 as typed; the summary screen encodes it for the server.
	 */
	private void search() {
		String keywords = this.keywordField.getText();
		// Null, empty or whitespace-only input stops here with a message; nothing is sent.
		if (keywords == null || keywords.trim().length() == 0) {
			showMessage("请输入关键字");
			return;
		}
		Hashtable params = new Hashtable(3);
		// The keyword is trimmed, so "  shoes " is sent as "shoes".
		params.put("keywords", keywords.trim());
		String category = this.categoryBox.getSelectedKey();
		// The category key and name are added together or not at all. A picked key "12" adds both
		// "category" and "category_name", while "-1" sends only the keyword.
		if (category != null && !category.equals("-1")) {
			params.put("category", category);
			params.put("category_name", this.categoryBox.getSelectedText());
		}
		this.dispatcher.getNavigator().showScreenWithData(11, params, true, true);
	}

	public final void onResize(int width, int height) {
		super.onResize(width, height);
		this.contentPanel.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
		this.keywordField.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		this.categoryBox.setWidth(GameCanvas.getScreenWidth() - (this.contentPanel.getPaddingLeft() << 1));
		// Relayout starts at child 0, so all rows are placed again after the width change.
		this.contentPanel.layoutChildAt(0);
	}
}
