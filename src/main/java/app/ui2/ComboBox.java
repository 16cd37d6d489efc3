package app.ui2;

import java.util.Vector;

import app.forum.ui.MessageHandler;
import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

/**
 * Drop-down field: a title column on the left, then a bordered box showing the chosen entry of a
 * list of (key, text) items. Select opens the items as an ItemListScreen overlay on the host
 * screen; picking one selects it and tells the change listener. A key and a text set from outside
 * (setSelectedKey, setValue) stand for the selection until the next pick.
 */
public final class ComboBox extends FocusableItem implements ComponentVisitor {
	private int styleId;
	private String title = "";
	private int titleWidth;
	private String helpText;
	private String type = "";
	/**
	 * TextItem rows; the row label is the key.
	 */
	private Vector items = new Vector();
	private int selectedIndex = -1;
	private String selectedKey;
	private String value;
	/**
	 * Starts as "", which getSelectedKey also returns with no choice, so isChanged is false before
	 * any pick or saveValue.
	 */
	private String savedKey = "";
	private boolean enabled = true;
	private String[] tails;
	private int[] tailColors;
	private int[] tailX;
	private int textColor;
	private int titleColor;
	private int focusBorderColor;
	private int borderColor;
	private int itemSpacing = 3;
	private Integer titleBgColor;
	private int contentX;
	private int contentWidth;
	private int textY;
	private CompositeScreen host;
	private ItemListScreen optionList;
	private ItemMatcher changeListener;
	private ItemFilter filter;
	private MessageHandler callback;

	public ComboBox(int styleId) {
		this.styleId = styleId;
		this.focusable = true;
	}

	/**
	 * Applies the style id the factory built this box with, then lays it out again.
	 */
	public final void applyStyle() {
		AppPlatform.styleManager.applyStyle(styleId, this);
		layout();
	}

	public final void addItem(String key, String text) {
		items.addElement(new TextItem(key, text));
	}

	public final void clearItems() {
		items.removeAllElements();
		// The key and text set from outside are cleared too, so no stale selection outlives the
		// items.
		selectedIndex = -1;
		selectedKey = null;
		value = null;
	}

	/**
	 * The strings shown after the box, right aligned, each in its colour from setItemColors.
	 */
	public final void setItems(String[] values) {
		tails = values;
		tailX = new int[values.length];
		// paint reads tailColors[i] for every non-null string, so setItemColors must give at least
		// as many colours; a shorter array is replaced here by zeros.
		if (tailColors == null || tailColors.length < values.length) {
			tailColors = new int[values.length];
		}
		layout();
	}

	public final void setItemColors(int[] colors) {
		tailColors = colors;
	}

	/**
	 * The index may lie outside the items (set before they are added); the box then shows no
	 * selection until a later selectIndex applies it.
	 */
	public final void selectIndex(int index) {
		selectedIndex = index;
		// Picking by index drops any key or text set from outside, so the new item shows.
		selectedKey = null;
		value = null;
	}

	public final void selectByKey(String key) {
		for (int i = 0; i < items.size(); i++) {
			// The first item whose key equals key wins; no match, or a null key, leaves the
			// selection unchanged.
			if (((TextItem) items.elementAt(i)).getLabel().equals(key)) {
				selectIndex(i);
				return;
			}
		}
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	private TextItem getSelectedItem() {
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			return (TextItem) items.elementAt(selectedIndex);
		}
		return null;
	}

	/**
	 * The key set by setSelectedKey, else the key of the chosen item, else "".
	 */
	public final String getSelectedKey() {
		if (selectedKey != null) {
			return selectedKey;
		}
		TextItem item = getSelectedItem();
		return item == null ? "" : item.getLabel();
	}

	public final void setSelectedKey(String key) {
		selectedKey = key;
	}

	public final String getSelectedText() {
		TextItem item = getSelectedItem();
		return item == null ? "" : item.getText();
	}

	/**
	 * The text shown in the box: the one set by setValue, else the chosen item's text.
	 */
	public final String getValue() {
		return value != null ? value : getSelectedText();
	}

	public final void setValue(String text) {
		value = text;
	}

	public final String getText() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
		layout();
	}

	public final void setTitleWidth(int width) {
		titleWidth = width;
		layout();
	}

	public final void setHelpText(String text) {
		helpText = text;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void saveValue() {
		savedKey = getSelectedKey();
	}

	public final boolean isChanged() {
		// Compares keys only, so setValue alone never counts as a change.
		return !savedKey.equals(getSelectedKey());
	}

	public final void setHost(CompositeScreen host) {
		this.host = host;
	}

	public final void setChangeListener(ItemMatcher listener) {
		changeListener = listener;
	}

	public final void setItemListener(ItemFilter filter) {
		this.filter = filter;
	}

	public final void setCallback(MessageHandler callback) {
		this.callback = callback;
	}

	public final void setTextColor(int color) {
		textColor = color;
	}

	public final void setHintColor(int color) {
		titleColor = color;
	}

	public final void setFocusBorderColor(int color) {
		focusBorderColor = color;
	}

	public final void setBorderColor(int color) {
		borderColor = color;
	}

	public final void setItemSpacing(int spacing) {
		itemSpacing = spacing;
	}

	public final void setLabelColor(Integer color) {
		titleBgColor = color;
	}

	public final void setWidth(int value) {
		super.setWidth(value);
		layout();
	}

	/**
	 * Does nothing until a width is set. The box starts after the title column and ends before
	 * the trailing strings, which are placed right to left with a 6-pixel gap after each.
	 */
	private void layout() {
		if (width == 0) {
			return;
		}
		int tailsWidth = 0;
		if (tails != null) {
			for (int i = 0; i < tails.length; i++) {
				if (tails[i] != null) {
					tailsWidth += font.stringWidth(tails[i]);
				}
				// Strings are placed right to left in array order, so the first is rightmost, and
				// a null entry still takes a 6-pixel gap. Width 200, right padding 5, strings 12
				// and 18 px wide: tailX is 183 and 159, tailsWidth ends at 42.
				tailX[i] = width - getPaddingRight() - tailsWidth;
				tailsWidth += 6;
			}
		}
		// The title column is reserved only when the title is not empty, whatever titleWidth is.
		contentX = getPaddingLeft() + (title.length() > 0 ? titleWidth : 0);
		contentWidth = width - contentX - getPaddingRight() - tailsWidth;
		if (contentWidth < 0) {
			contentWidth = 0;
		}
		height = GameCanvas.getFontHeight() + getPaddingTop() + getPaddingBottom();
		textY = height - GameCanvas.getFontHeight() >> 1;
	}

	public final void paint(Graphics2 g) {
		g.setClip(left, top, width, height);
		if (title.length() > 0) {
			if (titleBgColor != null) {
				g.setColor(titleBgColor.intValue());
				g.fillRect(left, top, contentX, height);
			}
			g.setColor(titleColor);
			g.drawString(title, left + getPaddingLeft(), top + textY, 20);
		}

		g.setColor(bgColor);
		g.fillRect(left + contentX, top, contentWidth, height);

		// the arrow takes a square of one text line at the right end of the box
		int arrowSize = GameCanvas.getFontHeight() >> 1;
		// Text keeps a 6-pixel inset on the left and a 6-pixel gap plus the arrow on the right.
		int textWidth = contentWidth - 6 - 6 - arrowSize;
		String shown = getValue();
		if (shown.length() > 0) {
			g.setColor(focused ? focusFontColor : fontColor);
			g.drawString(TextUtil.truncateToWidth(textWidth, font, shown), left + contentX + 6, top + textY, 20);
		} else if (helpText != null) {
			g.setColor(textColor);
			g.drawString(TextUtil.truncateToWidth(textWidth, font, helpText), left + contentX + 6, top + textY, 20);
		}

		// downward triangle, one line shorter on each side per row
		g.setColor(focused ? focusBorderColor : borderColor);
		int arrowX = left + contentX + contentWidth - 6 - arrowSize;
		// The triangle is arrowSize/2 + 1 rows high, centred in the row; a 16 px font gives 5
		// rows, each one pixel shorter at both ends.
		int arrowY = top + (height - (arrowSize >> 1) >> 1);
		for (int i = 0; i <= arrowSize >> 1; i++) {
			g.drawLine(arrowX + i, arrowY + i, arrowX + arrowSize - i, arrowY + i);
		}

		if (tails != null) {
			for (int i = 0; i < tails.length; i++) {
				if (tails[i] != null) {
					g.setColor(tailColors[i]);
					g.drawString(tails[i], left + tailX[i], top + textY, 20);
				}
			}
		}

		// The focused border is two nested rectangles, like InputBox.
		if (focused) {
			g.setColor(focusBorderColor);
			g.drawRect(left + contentX, top, contentWidth - 1, height - 1);
			g.drawRect(left + contentX + 1, top + 1, contentWidth - 3, height - 3);
		} else {
			g.setColor(borderColor);
			g.drawRect(left + contentX, top, contentWidth - 1, height - 1);
		}
		g.resetClip();
	}

	/**
	 * Key 21 goes to the handler when one is set, otherwise it opens the list. Keys 3 to 6 go to
	 * the filter, 11 and 17 are consumed.
	 */
	public final boolean handleKey(int key) {
		if (key == 21) {
			if (handler != null) {
				handler.visit(this);
			} else {
				open();
			}
			return true;
		} else if (key != 3 && key != 4 && key != 5 && key != 6) {
			return key == 11 || key == 17;
		} else {
			// A filter that holds the box back consumes the key, so focus stays on it.
			return filter != null ? filter.accept(this) : false;
		}
	}

	/**
	 * The first tap on the box focuses it, a second one acts like key 21.
	 */
	public final boolean handlePointer(int px, int py) {
		// Bounds are exclusive and cover only the box, not the title column or the trailing
		// strings.
		if (px > left + contentX && px < left + contentX + contentWidth && py > top && py < top + height) {
			if (!focused) {
				focused = true;
				return true;
			}
			return handleKey(21);
		} else if (focused && filter != null) {
			return filter.accept(this);
		}
		return false;
	}

	/**
	 * Selectable unless the filter holds the item back.
	 */
	public final boolean isSelectable() {
		return filter != null ? !filter.accept(this) : true;
	}

	/**
	 * Shows the items over the host screen, below the box when they fit there, else above it,
	 * else on the larger side cut to the room left, with the chosen item focused. With no items
	 * the help text goes to the message callback instead.
	 */
	private void open() {
		if (items.size() == 0) {
			if (callback != null && helpText != null) {
				callback.onMessage(helpText);
			}
			return;
		}
		if (host == null) {
			return;
		}
		// The list screen is built once and reused; its rows are refilled on each open.
		if (optionList == null) {
			optionList = new ItemListScreen(0);
			optionList.setListener(this);
		}
		optionList.removeAllChildren();
		optionList.setBgColor(bgColor);
		optionList.setEdgeColor(focusBorderColor);
		for (int i = 0; i < items.size(); i++) {
			TextItem item = (TextItem) items.elementAt(i);
			// Rows are unfocused and restyled from this box each time, so only the chosen one
			// shows focus.
			item.setFocused(false, 0);
			item.setFontColor(fontColor);
			item.setFocusFontColor(focusFontColor);
			item.setBgColor(bgColor);
			item.setFocusBgColor(focusBgColor);
			item.setPadding(6, itemSpacing, 6, itemSpacing);
			optionList.addChild(item);
		}
		optionList.setWidth(contentWidth);
		optionList.setLeft(left + contentX);

		int screenHeight = GameCanvas.getScreenHeight();
		// The menu bar is excluded from the room below. Screen 320, bar 40, box top 200 and height
		// 20 give below 60 and above 200; a 100-pixel list then opens above, at top 100.
		int room = screenHeight - optionList.getMenuBar().getHeight2();
		int listHeight = optionList.getContentHeight();
		int below = room - (top + height);
		int above = top;
		int listTop;
		if (listHeight <= below) {
			listTop = top + height;
		} else if (listHeight <= above) {
			listTop = top - listHeight;
		} else if (below >= above) {
			listHeight = below;
			listTop = top + height;
		} else {
			// Cut to the room above and pinned at 0, so the list ends where the box begins.
			listHeight = above;
			listTop = 0;
		}
		optionList.setHeight(listHeight);
		optionList.setTop(listTop);
		optionList.onResize(GameCanvas.getScreenWidth(), screenHeight);
		optionList.reset();
		TextItem selected = getSelectedItem();
		if (selected != null) {
			optionList.focusManager.focusComponent(selected);
		} else {
			optionList.focusManager.focusComponent((TextItem) items.firstElement());
		}
		optionList.ensureVisible();
		host.addChild(optionList);
	}

	/**
	 * Called by the option list: null cancels, an item is chosen. The change listener gets the
	 * previous item, the chosen one and this box.
	 */
	public final void visit(FocusableItem item) {
		// The list closes first, on cancel as well as on a pick.
		host.removeChild(optionList.getKind());
		if (item != null) {
			TextItem previous = getSelectedItem();
			// The rows are the items themselves, so indexOf finds the pick; previous is read
			// before the index changes.
			selectIndex(items.indexOf(item));
			if (changeListener != null) {
				changeListener.matches(previous, item, this);
			}
		}
	}
}
