/*
 * A scrolling list form that builds its rows from a Vector of Hashtables. The first entry is a
 * header whose Integer "type" picks the row class; each later entry becomes one row, styled from
 * the form's colour and inset fields. loadItems either reuses the existing rows, when asked to and
 * the count matches, or rebuilds them all, and then lays out through refresh(0). paint draws only
 * rows that overlap the viewport, with optional alternating backgrounds and divider lines across
 * focusable rows. Most style setters only affect rows built by a later loadItems call; width,
 * handler, readOnly and enabled also update the existing rows.
 */
package app.ui2;

import app.forum.ui.FileItem;
import app.forum.ui.FilterListPanel;
import app.forum.ui.FolderItem;
import app.forum.ui.ItemCard;
import app.forum.ui.ActionItem;
import app.forum.ui.PostInfoForm;
import app.forum.ui.PostItem;
import app.forum.ui.SectionList;
import app.render.Graphics2;
import app.widget.Component;
import java.util.Hashtable;
import java.util.Vector;

public final class FormScreen extends ScrollBar {
	private int focusColor = 0xfefffd;
	private int borderColor = 0x31539a;
	private int labelColor = 0x5a8de6;
	private int textColor = 0xf6f7fc;
	private int backgroundColor = 0xffffff;
	/**
	 * Passed to SectionList rows as their highlight colour and returned by getSelectedIndex.
	 */
	private int selectedIndex = -1;
	private int focusBorderColor = 0xfefffd;
	private int selectedLabelColor = 0x5a8de6;
	private int selectedTextColor = 0xebeffa;
	private int selectedBackgroundColor = 0xffffff;
	private int headerColor = 0x2b5eaf;
	private int footerColor = 0x197b30;
	/**
	 * Inset used on all four sides of post, info and action-less rows, and on the left and right
	 * of folder, filter and file rows.
	 */
	private int padding4 = 7;
	/**
	 * Top and bottom inset for folder, filter and file rows.
	 */
	private int margin = 0;
	/**
	 * Set by setWrapAround; when true, deselecting one checkable row reselects every other
	 * checkable row.
	 */
	private boolean singleSelect = true;
	private boolean expandable = true;
	private int itemType;
	/**
	 * Width given to every row: the viewport width minus the form's left and right padding,
	 * recomputed by setWidth.
	 */
	private int contentWidth;
	private ComponentVisitor handler;
	/**
	 * The value -1 leaves row backgrounds as they are.
	 */
	private int oddTextColor = -1;
	private int evenTextColor = -1;
	/**
	 * Colours of one-pixel lines drawn across the top of each focusable row, one line per entry;
	 * an empty array draws none.
	 */
	private int[] tabStops = new int[]{};
	/**
	 * True while loadItems runs, so paint skips drawing rows that are half built.
	 */
	private boolean updating = false;
	private boolean readOnly = false;
	private boolean showBorder = true;
	/**
	 * Zero or -1 means no minimum; getHeight raises height2 up to this value.
	 */
	private int minHeight = -1;
	private boolean multiline;

	/**
	 * Passed to FilterListPanel rows through setEnabled.
	 */
	private boolean autoFocus = true;
	
	// when false, key and pointer input is swallowed
	private boolean enabled = true;
	
	private SelectionListener changeListener;
	
	public FormScreen() {
		super();
		
		layoutMode = 2;
	}
	
	public final void paint(Graphics2 g) {
		if (updating) {
			return;
		}
		
		// Drawing is clipped to the viewport.
		g.setClip(left2, top2, width2, height2);
		g.setColor(bgColor);
		g.fillRect(left2, top2, width2, height2);

		// paint base image, if exists
		if (icon != null) {
			Graphics2.fillImage(g, icon, left2, top2, width2, height2);
		}
		
		for (int i = 0; i < children.size(); i++) {
			Component child;
			
			int childTop;
			int childHeight;
			int visibleDiff;
			
			child = (Component)children.elementAt(i);
			childTop = child.getTop();
			childHeight = child.getHeight2();
			
			// paint only items that overlap the visible area
			if (((visibleDiff = Math.abs(childTop + (childHeight >> 1) - top2 - (height2 >> 1))) << 1) < childHeight + height2) {
				// paint alternate text background - skip containers
				if (i % 2 == 0) {
					// Parity follows the row's position in the child list, counting rows that are
					// off screen.
					if (evenTextColor != -1 && !(child instanceof FolderItem)) {
						child.setBgColor(evenTextColor);
					}
				} else {
					if (oddTextColor != -1 && !(child instanceof FolderItem)) {
						child.setBgColor(oddTextColor);
					}
				}

				// draw child
				child.paint(g);

				// paint divider lines at the top of a focusable item, half as many when focused
				if (child instanceof FocusableItem) {
					int top = child.getTop();
					int length;
					
					// With four stop colours a focused row gets two lines. With a single colour it
					// keeps its one line, because halving needs more than one entry (1 >> 1 would
					// be 0).
					if ((length = tabStops.length) > 1 && ((FocusableItem)child).isFocused()) {
						length >>= 1;
					}
					
					for (int j = 0; j < length; j++) {
						g.setColor(tabStops[j]);
						// Line j is drawn j pixels below the row's top and spans contentWidth from
						// the left padding.
						g.drawLine(left + getPaddingLeft(), top + j, left + getPaddingLeft() + contentWidth, top + j);
					}
				}
			}
		}

		// The scroll thumb is painted last, over the rows.
		if (thumb != null) {
			thumb.paint(g);
		}
		
		g.resetClip();
	}
	
	/**
	 * Selecting a row only sets its flag. Deselecting one first reselects every other checkable
	 * row when singleSelect is true, which leaves at most one row deselected. The listener is told
	 * only about deselection. Both paths end with refresh(0).
	 */
	public final void selectItem(CheckableItem item, boolean value) {
		if (value) {
			item.setSelected(true);
		} else {
			// if single select then set all other items to true
			if (singleSelect) {
				Object child;
				
				for (int i = 0; i < children.size(); i++) {
					if ((child = children.elementAt(i)) != item && child instanceof CheckableItem) {
						// The check only skips rows that are already selected.
						if (!((CheckableItem)child).isSelected()) {
							((CheckableItem)child).setSelected(true);
						}
					}
				}
			}
			
			// then set the unselected false
			item.setSelected(false);
			
			// notify setting was changed
			if (changeListener != null) {
				changeListener.onSelected(item);
			}
		}
		
		refresh(0);
	}

	public final void addChild(Component child) {
		super.addChild(child);
		
		// Every added row takes the current content width, and focusable rows take the current
		// handler.
		child.setWidth(contentWidth);
		
		if (child instanceof FocusableItem) {
			((FocusableItem)child).setHandler(handler);
		}
	}
	
	/**
	 * Like addChild: the inserted child takes the content width and the form's handler; the form
	 * is laid out again, as loadItems does after adding, so the child takes its place on screen.
	 */
	public final void insertChild(Component child, int index) {
		super.insertChild(child, index);
		child.setWidth(contentWidth);
		if (child instanceof FocusableItem) {
			((FocusableItem)child).setHandler(handler);
		}
		refresh(index);
	}

	/**
	 * The content width follows the new viewport width.
	 */
	public final void setBounds2(int x, int y, int w, int h) {
		super.setBounds2(x, y, w, h);
		// setWidth ignores its argument and derives contentWidth from width2 and the padding.
		setWidth(w);
	}

	/**
	 * The handler is kept for rows built later and is also pushed to each existing focusable row.
	 */
	public final void setHandler(ComponentVisitor handler) {
		Vector items;
		
		this.handler = handler;
		items = children;

		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof FocusableItem) {
				((FocusableItem)items.elementAt(i)).setHandler(this.handler);
			}
		}
	}
	
	/**
	 * Needs a Hashtable header with an Integer "type" as the first element. With one or zero
	 * entries nothing changes. When take is true and there is one existing row per entry after the
	 * header, each row gets its new value through setValue(value, true). Otherwise every row is
	 * removed and built anew.
	 */
	public final void loadItems(Vector items, boolean take) {
		updating = true;
		
		if (items.size() > 1) {
			// For example, a header plus 3 entries with 3 existing rows makes 3 setValue calls and
			// builds no rows. For type 3, the row count includes each folder's posts, and so does
			// the entry count, because every post has its own entry.
			if (take && items.size() - 1 == getChildCount()) {
			    // itemType is refreshed from the header even when rows are reused.
			    itemType = ((Integer)((Hashtable)items.firstElement()).get("type")).intValue();
				
				// reuse the existing items
				for (int i = 1; i < items.size(); i++) {
					((ValueSlot)children.elementAt(i - 1)).setValue(items.elementAt(i), true);
				}
			} else {
				removeAllChildren(); 
			
				itemType = ((Integer)((Hashtable)items.firstElement()).get("type")).intValue();
			
				// add new items
				for (int i = 1; i < items.size(); i++) {
					// Types outside 0 to 7 leave child null, and the setHandler call after the
					// switch then throws NullPointerException.
					ValueSlot child = null;
					
					switch (itemType) {
						case 0: {
							// Field names do not match the roles they feed. labelColor becomes the
							// focus background, borderColor the font colour, focusColor the focus
							// font colour and textColor the background. Later row types use the
							// same mapping.
							SectionList item = new SectionList();
							
							item.setColor(backgroundColor);
							item.setFocusBgColor(labelColor);
							item.setFontColor(borderColor);
							item.setFocusFontColor(focusColor);
							item.setBgColor(textColor);
							item.setHighlightColor(selectedIndex);
							// expandable gives the row its initial selected flag, and readOnly
							// decides whether it shows an arrow.
							item.setSelected(expandable);
							item.setShowArrow(readOnly);
							
							child = item; 
							// Insets set in the order top, left, right, bottom, matching the
							// setPaddingTop and setPaddingBottom use in layout.
							item.setPaddingBottom(5).setPaddingLeft(10).setPaddingRight(10).setPaddingTop(5);
							// Rows are added before setValue, so their width and handler are
							// already set when the value is applied.
							addChild(child);
							
							Hashtable value = (Hashtable)items.elementAt(i);
							
							// Only entries without a "data" key get the handler as a listener.
							if (value.get("data") == null) {
								item.setListener(handler);
							}
							
							child.setValue(value, false);
							break;
						}
							
						case 1: {
							// Post rows use padding4 on all four sides.
							child = new PostItem();
							
							child.setFocusBgColor(labelColor);
							
							child.setPaddingBottom(padding4);
							child.setPaddingLeft(padding4);
							child.setPaddingRight(padding4);
							child.setPaddingTop(padding4);
							addChild(child);
							child.setValue(items.elementAt(i), false);
							break;
						}
							
						case 2:
							// Action rows use fixed insets: 4 above and below, 8 at the sides.
							child = new ActionItem();
							child.setPaddingBottom(4);
							child.setPaddingLeft(8);
							child.setPaddingRight(8);
							child.setPaddingTop(4);
							addChild(child);
							child.setValue(items.elementAt(i), false);
							break;
							
						case 3: {
							FolderItem item = new FolderItem();
							Hashtable data;
			                int total;
							
							// readOnly controls the arrow and showBorder the item count.
							item.setShowArrow(readOnly);
							item.setShowCount(showBorder);
							
							child = item;
							item.setFocusBgColor(labelColor);
			                item.setFontColor(borderColor);
			                item.setFocusFontColor(focusColor);
			                item.setBgColor(textColor);
			                
			                item.setPaddingLeft(padding4);
			                item.setPaddingRight(padding4);
			                item.setPaddingTop(margin);
			                item.setPaddingBottom(margin);
			                
			                addChild(child);

			                // the following entries are the folder's children
							item.setValue(data = (Hashtable)items.elementAt(i), false);
							// "item_num" must hold an Integer, and at least that many entries must
							// follow. The inner ++i consumes them, so the outer loop resumes after
							// the posts. With entries header, folder A (2), p1, p2, folder B (0):
							// i=1 builds A, consumes 2 and 3, and the outer i++ moves to 4 for B.
							total = ((Integer)data.get("item_num")).intValue();
							
							for (int j = 0; j < total; j++) {
								Hashtable entry = (Hashtable)items.elementAt(++i);
								PostItem post = new PostItem();
								
								post.setFocusBgColor(labelColor);
								
								post.setPaddingBottom(padding4);
								post.setPaddingLeft(padding4);
								post.setPaddingRight(padding4);
								post.setPaddingTop(padding4);
								// Each post is registered with its folder and also added as a form
								// row, so it sits directly after the folder in the list.
								item.addItem(post);
								addChild(post);
								post.setValue(entry, false);
							}
							
	
							break;
						}
							
						case 4: {
							child = new ItemCard();
							
							child.setFocusBgColor(labelColor);
			                child.setFontColor(borderColor);
			                child.setFocusFontColor(focusColor);
			                child.setBgColor(textColor);
			                
			                child.setPaddingBottom(4);
			                child.setPaddingLeft(8);
			                child.setPaddingRight(8);
			                child.setPaddingTop(4);
			                addChild(child);
			                child.setValue(items.elementAt(i), false);
							break;
						}
							
						case 5: {
							// Filter panels use the selected-colour set. multiline becomes the
							// exclude-all flag and autoFocus the enabled flag.
							FilterListPanel item = new FilterListPanel();
							
							item.setTitleColor(selectedBackgroundColor);
							item.setNormalColor(footerColor);
							item.setSelectedColor(headerColor);
							item.setFocusBgColor(selectedLabelColor);
							item.setFontColor(borderColor);
			                item.setFocusFontColor(focusBorderColor);
			                item.setBgColor(selectedTextColor);
			                item.setSelected(expandable);
			                item.setExcludeAll(multiline);
			                item.setEnabled(autoFocus);
			                
							child = item;
			                item.setPaddingBottom(margin);
			                item.setPaddingLeft(padding4);
			                item.setPaddingRight(padding4);
			                item.setPaddingTop(margin);
			                addChild(child);
			                child.setValue(items.elementAt(i), false);
			                break;
						}
						
						case 6: {
							Hashtable data = (Hashtable)items.elementAt(i);
							child = new PostInfoForm();
							child.setFocusBgColor(labelColor);
			                child.setPaddingBottom(padding4);
			                child.setPaddingLeft(padding4);
			                child.setPaddingRight(padding4);
			                child.setPaddingTop(padding4);
			                addChild(child);
							child.setValue(data, false);
							break;
						}

						case 7:
							child = new FileItem();
							child.setFocusBgColor(labelColor);
			                child.setFontColor(borderColor);
			                child.setFocusFontColor(focusColor);
			                child.setBgColor(textColor);
			                child.setPaddingBottom(margin);
			                child.setPaddingLeft(padding4);
			                child.setPaddingRight(padding4);
			                child.setPaddingTop(margin);
			                addChild(child);
							child.setValue(items.elementAt(i), false);
							break;
					}
					
					// For type 3, child is the folder; its posts get only what addChild gives
					// them.
					child.setHandler(handler);
				}
			}

			// Layout runs only when the entries held content.
			refresh(0);
		}
		
		// Cleared even when nothing was loaded.
		updating = false;
	}
	
	public final void setWidth(int value) {
		// Example: width2 240 with left and right padding of 5 gives a contentWidth of 230.
		contentWidth = this.width2 - getPaddingLeft() - getPaddingRight();
		
		for (int i = 0; i < children.size(); i++) {
			Component item;
			(item = (Component)children.elementAt(i)).setWidth(contentWidth);
		}
	}
	
	public final void setOddTextColor(int oddTextColor) {
		this.oddTextColor = oddTextColor;
	}

	public final void setEvenTextColor(int evenTextColor) {
		this.evenTextColor = evenTextColor;
	}
	
	public final void setTextColor(int color) {
		this.textColor = color;
	}
	
	public final void setTabStops(int[] tabStops) {
		this.tabStops = tabStops;
	}
	
	public final void setPadding2(int padding) {
		this.padding4 = padding;
	}
	
	public final void setMargin(int margin) {
		this.margin = margin;
	}
	
	public final void setWrapAround(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	public final void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	
	public final int getBorderColor() {
		return borderColor;
	}
	
	public final void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public final void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public final int getHeight() {
		// Reading the height may enlarge height2 as a side effect.
		if (minHeight > 0) {
			if (height2 < minHeight) {
				height2 = minHeight;
			}
		}
		
		return height2;
	}

	public final void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		
		// Only SectionList rows pick up the change at once; folder rows keep the arrow setting
		// they were built with.
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof SectionList) {
				((SectionList)children.elementAt(i)).setShowArrow(this.readOnly);
			}
		}
	}

	public final void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}
	
	public final void collapseGroups() {
		Component item;
		FolderItem child;
		
		// Toggles only folders that have children and whose wasExpanded is false; expandGroups
		// below has no such check.
		for (int i = 1; i < children.size(); i++) {
			if ((item = (Component)children.elementAt(i - 1)) instanceof FolderItem) {
				// toggle containers only if has children and was not previously expanded
				if ((child = (FolderItem)item).hasChildren() && !child.wasExpanded()) {
					((FolderItem)item).toggle();
				}
			}
		}
	}
	
	public final void expandGroups() {
		Component item;
		FolderItem child;
		
		// Every folder with children is flipped whatever its state, so two calls restore the first
		// state.
		for (int i = 1; i < children.size(); i++) {
			if ((item = (Component)children.elementAt(i - 1)) instanceof FolderItem) {
				// toggle containers only if has children
				if ((child = (FolderItem)item).hasChildren()) {
					((FolderItem)item).toggle();
				}
			}
		}
	}
	
	public final void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}
	
	public final int getHighlightColor() {
		return focusColor;
	}

	public final int getLabelColor() {
		return labelColor;
	}

	public final int getTextColor() {
		return textColor;
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	public final boolean isExpandable() {
		return expandable;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Each focusable row is told of the change so it can update its own state.
	 */
	public final void setEnabled(boolean value) {
		this.enabled = value;

		Object item;
		
		for (int i = 0; i < children.size(); i++) {
			if ((item = children.elementAt(i)) != null && item instanceof FocusableItem) {
				((FocusableItem)item).onEnabledChanged(value);
			}
		}
	}
	
	/**
	 * While disabled, every key is reported as handled without reaching the rows.
	 */
	public final boolean handleKey(int key) {
		if (enabled) {
			return super.handleKey(key);
		} else {
			// disable key input
			return true;
		}
	}

	public final boolean onPointerDrag(int x, int y) {
		if (enabled) {
			return super.onPointerDrag(x, y);
		} else {
			// disable pointer input
			return true;
		}
	}
	
	public final boolean onPointerPress(int x, int y) {
		if (enabled) {
			return super.onPointerPress(x, y);
		} else {
			// disable pointer input
			return true;
		}
	}

	public final void setChangeListener(SelectionListener changeListener) {
		this.changeListener = changeListener;
	}
}
