/*
 * Renders one search filter as a form item: a header line showing the filter title and current
 * choice, and, while the item is not selected, a flowing grid of option labels under it that can
 * be walked with keys or tapped. setValue reads the filter (and for district filters the city's
 * address list) from a Hashtable and builds TextEntry options. layoutOptions gives each option a
 * row, column and position in optionGrid, which then drives painting, key moves and hit tests.
 * focusMode and focusedOption record whether the header or an option has focus, and getClipFlags
 * reports where that part sits against the enclosing ScrollBar viewport. Choosing a district with
 * streets swaps in that district's streets for a second pick, while mode 3 filters hand layout,
 * input and painting to an InputBox child.
 */
package app.forum.ui;

import app.Commands;
import app.render.Graphics2;
import app.ui2.CheckableItem;
import app.ui2.FormScreen;
import app.ui2.InputBox;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;

import com.oblalor.business.model.GJAddress;
import com.oblalor.business.model.GJCityVersion;
import com.oblalor.business.model.GJFilter;
import com.oblalor.business.model.GJFilterItem;
import com.oblalor.business.model.GJStreet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The inherited selected flag marks the collapsed state here: while it is set only the header is
 * drawn and the height shrinks to headerHeight.
 */
public final class FilterListPanel extends CheckableItem {
	private String displayText;
	/**
	 * Options grouped by row as last laid out; each entry's stored row and column index into this
	 * array, so it must be rebuilt whenever the options change.
	 */
	private TextEntry[][] optionGrid;
	/**
	 * The option that has focus, or null when the header (or nothing) has focus.
	 */
	private TextEntry focusedOption;
	/**
	 * TextEntry options in display order; setValue may append to it or refill it.
	 */
	private Vector options;
	/**
	 * Width available to option rows (item width minus left and right padding), set in setWidth
	 * and used by every re-flow.
	 */
	private int availableWidth;
	/**
	 * Height of the header strip: top padding, one font line, bottom padding.
	 */
	private int headerHeight;
	/**
	 * Height of the option grid below the header, computed by layoutOptions.
	 */
	private int listHeight;
	private int focusColor;
	private int selectedColor;
	private int normalColor;
	private int titleColor;
	/**
	 * 0 when the header has focus, -1 when an option (or nothing) has it; 1 is treated by
	 * getClipFlags and the up key as the edge just under the header.
	 */
	private int focusMode;
	private ScrollBar scrollPanel;
	private boolean initialized;
	private String pendingText;
	public int index3;
	private GJFilter filter;
	private GJCityVersion cityVersion;
	private InputBox childPanel;
	/**
	 * Id of the chosen district or item; "-1" means no choice.
	 */
	public String selectedId;
	/**
	 * Id of the chosen street in a district filter; "-1" means none.
	 */
	public String selectedSubId;
	public String selectedName;
	public String selectedSubName;
	/**
	 * True while options holds one district's streets instead of the district list.
	 */
	private boolean streetsLoaded;
	/**
	 * When set, no catch-all entry is offered, the header shows only the title, and a finished
	 * pick is passed to handler.visit.
	 */
	private boolean excludeAll;
	/**
	 * focusedOption as captured by onShow, put back by onHide.
	 */
	private TextEntry savedFocus;

	/**
	 * Starts with no choice made: both ids are "-1", names are empty, and focusMode -1 means no
	 * part has focus yet.
	 */
	public FilterListPanel() {
		this.displayText = "";
		this.focusedOption = null;
		this.focusMode = -1;
		this.initialized = false;
		this.pendingText = "";
		this.index3 = 0;
		this.selectedId = "-1";
		this.selectedSubId = "-1";
		this.selectedName = "";
		this.selectedSubName = "";
		this.streetsLoaded = false;
		// Lets the form move focus onto this item.
		this.focusable = true;
	}

	/**
	 * Reports where the focused part lies against the ScrollBar viewport (getTop2 to getTop2 +
	 * getHeight): 0 when wholly inside, 4 when it reaches or passes the top edge, 8 when it
	 * reaches or passes the bottom. The part is the header for focusMode 0, the line at top +
	 * headerHeight for mode 1, and the focused option otherwise. Example: viewport 100 to 300, top
	 * 90, header 20, mode 0 gives 4. When collapsed, or no case matches, the inherited result is
	 * used.
	 */
	public final byte getClipFlags() {
		if (!this.selected) {
			if (this.focusMode == 0) {
				if (this.top + this.headerHeight < this.scrollPanel.getTop2() + this.scrollPanel.getHeight()
						&& this.top > this.scrollPanel.getTop2()) {
					return 0;
				}
				if (this.top <= this.scrollPanel.getTop2()) {
					return 4;
				}
				if (this.top + this.headerHeight >= this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
					return 8;
				}
			} else if (this.focusMode == 1) {
				if (this.top + this.headerHeight < this.scrollPanel.getTop2() + this.scrollPanel.getHeight()
						&& this.top + this.headerHeight > this.scrollPanel.getTop2()) {
					return 0;
				}
				if (this.top + this.headerHeight <= this.scrollPanel.getTop2()) {
					return 4;
				}
				if (this.top + this.headerHeight
						>= this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
					return 8;
				}
			} else {
				if (this.top + TextEntry.getY(this.focusedOption) > this.scrollPanel.getTop2()
						&& this.top + TextEntry.getY(this.focusedOption) + TextEntry.getHeight(this.focusedOption)
						< this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
					return 0;
				}
				if (this.top + TextEntry.getY(this.focusedOption) <= this.scrollPanel.getTop2()) {
					return 4;
				}
				if (this.top + TextEntry.getY(this.focusedOption) + TextEntry.getHeight(this.focusedOption)
						>= this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
					return 8;
				}
			}
		}
		return super.getClipFlags();
	}

	/**
	 * The enclosing ScrollBar is looked up once and cached for the scroll checks in handleKey and
	 * getClipFlags. Mode 3 passes focus to the input box with direction 2. Otherwise focus
	 * arriving while collapsed or with direction 0 lands on the header, direction 1 lands on the
	 * last option, and losing focus clears both focus fields.
	 */
	public final void setFocused(boolean focus, int direction) {
		if (this.scrollPanel == null) {
			this.scrollPanel = (ScrollBar)findPage(this);
		}
		super.setFocused(focus, direction);
		if (focus) {
			if (this.filter.mode == 3) {
				this.childPanel.setFocused(focus, 2);
				return;
			}
			if (this.selected) {
				this.focusMode = 0;
				this.focusedOption = null;
				return;
			}
			if (direction == 0) {
				this.focusMode = 0;
				this.focusedOption = null;
				return;
			}
			if (direction == 1) {
				this.focusedOption = (TextEntry)this.options.lastElement();
				return;
			}
		} else {
			if (this.filter.mode == 3) {
				this.childPanel.setFocused(focus, 2);
				return;
			}
			this.focusedOption = null;
			this.focusMode = -1;
		}
	}

	/**
	 * Keeps the input box inset by the left padding when the panel moves; reads filter, so
	 * setValue must have run first.
	 */
	public final void setLeft(final int left) {
		super.setLeft(left);
		if (this.filter.mode == 3) {
			this.childPanel.setLeft(left + this.getPaddingLeft());
		}
	}

	/**
	 * Keeps the input box inset by the top padding; like setLeft it needs filter already set.
	 */
	public final void setTop(final int top) {
		super.setTop(top);
		if (this.filter.mode == 3) {
			this.childPanel.setTop(top + this.getPaddingTop());
		}
	}

	/**
	 * Expects a Hashtable holding the GJFilter under "filter_id" and, for district filters, the
	 * GJCityVersion under "city_version_id". A preset range gives the header "title:from", or
	 * "title:from-to" when rangeTo also has a code; each range item's code becomes the shown name
	 * and its title the id. With append false old options are dropped, with true new entries
	 * follow them. Setting index to 0 is what lets paint draw.
	 */
	public final void setValue(final Object o, final boolean append) {
		final Hashtable hashtable = (Hashtable)o;
		this.filter = (GJFilter)hashtable.get("filter_id");
		if (this.filter.mode == 3) {
			this.childPanel = (InputBox)WidgetFactory.createWidget(Commands.inputBoxType);
			this.childPanel.setWidth(this.getWidth2() - this.getPaddingLeft() - this.getPaddingRight());
			this.childPanel.setPrefix(this.filter.title);
			String title2;
			if (this.filter.rangeFrom != null && (title2 = this.filter.rangeFrom.title) != null) {
				this.childPanel.setText(this.filter.rangeFrom.title);
			}
			// Mode 3 height comes from the input box, so it is computed only after the box exists.
			this.updateHeight();
		} else {
			if (this.excludeAll) {
				this.displayText = this.filter.title;
			} else {
				GJFilterItem rangeFrom;
				if ((rangeFrom = this.filter.rangeFrom) != null) {
					String code;
					if ((code = this.filter.rangeFrom.code) != null) {
						this.displayText = this.filter.title + ":" + rangeFrom.code;
						this.selectedName = rangeFrom.code;
						this.selectedId = rangeFrom.title;
						GJFilterItem rangeTo;
						String code2;
						if ((rangeTo = this.filter.rangeTo) != null && (code2 = this.filter.rangeTo.code) != null) {
							this.displayText = this.displayText + "-" + rangeTo.code;
							this.selectedSubName = rangeTo.code;
							this.selectedSubId = rangeTo.title;
						}
					} else {
						this.displayText = "选择" + this.filter.title;
					}
				} else {
					this.displayText = "选择" + this.filter.title;
				}
			}
			// headerHeight must be known before layoutOptions, which starts the first option row
			// just below it.
			this.headerHeight = this.getPaddingTop() + GameCanvas.getFontHeight() + this.getPaddingBottom();
			if (this.options == null) {
				this.options = new Vector();
			} else if (!append) {
				this.options.removeAllElements();
			}
			// District filters list the catch-all entry with id "-1" (unless excludeAll) and then
			// each address, id as decimal text and label from addressText; other filters list
			// their items with title as id and code as label.
			if (this.filter.value.equals("district_id")) {
				this.cityVersion = (GJCityVersion)hashtable.get("city_version_id");
				final Vector addresses = this.cityVersion.getAddresses();
				if (!this.excludeAll) {
					this.options.addElement(new TextEntry(this, "-1", "不限"));
				}
				for (int i = 0; i < addresses.size(); ++i) {
					final GJAddress gjAddress = (GJAddress)addresses.elementAt(i);
					this.options.addElement(new TextEntry(this, new StringBuffer().append(gjAddress.addressId).append("").toString(), gjAddress.addressText));
				}
			} else {
				final Vector items;
				if ((items = this.filter.getItems()) != null && items.size() > 0) {
					for (int i = 0; i < items.size(); ++i) {
						final GJFilterItem item = (GJFilterItem)items.elementAt(i);
						this.options.addElement(new TextEntry(this, item.title, item.code));
					}
				}
			}
			// Uses availableWidth from the last setWidth; while width is still 0, layoutOptions
			// returns at once and the grid is left as it was.
			this.layoutOptions(this.options, this.availableWidth, this.font);
		}
		this.index = 0;
	}

	/**
	 * Ignored when the width is unchanged. filter may still be null here, so the mode check is
	 * guarded; a new width re-flows the options only while expanded, since setSelected re-flows
	 * them on expanding.
	 */
	public final void setWidth(final int width) {
		if (this.width == width) {
			return;
		}
		super.setWidth(width);
		if (this.filter != null && this.filter.mode == 3) {
			this.childPanel.setWidth(width - this.getPaddingLeft() - this.getPaddingRight());
		} else {
			this.availableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
			if (!this.selected && this.options != null) {
				this.layoutOptions(this.options, this.availableWidth, this.font);
			}
		}
	}

	public final void setFocusBgColor(final int focusColor) {
		this.focusColor = focusColor;
	}

	public final void setSelectedColor(final int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public final void setNormalColor(final int normalColor) {
		this.normalColor = normalColor;
	}

	public final void setTitleColor(final int titleColor) {
		this.titleColor = titleColor;
	}

	public final GJFilter getFilter() {
		return this.filter;
	}

	public final InputBox getChildPanel() {
		return this.childPanel;
	}

	/**
	 * Sets index to 1, which stops paint drawing until setValue resets it; outside mode 3 it also
	 * drops the grid, the header text and option focus. Exceptions are printed and not passed on.
	 */
	public final void onFocusChanged(final boolean hasFocus) {
		this.index = 1;
		try {
			if (this.filter != null && this.filter.mode == 3) {
				this.childPanel.onFocusChanged(hasFocus);
			} else {
				this.optionGrid = null;
				this.displayText = null;
				this.focusedOption = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws nothing while width is 0 or index is not 0.
	 */
	public final void paint(final Graphics2 graphics2) {
		if (this.width != 0 && this.index == 0) {
			if (this.filter != null && this.filter.mode == 3) {
				graphics2.setColor(this.focused && this.focusMode == 0 ? this.focusColor : this.bgColor);
				graphics2.setClip(this.left, this.top, this.width, this.height);
				this.childPanel.paint(graphics2);
				graphics2.restoreClip();
				// The input box's length limit is set to 25 on every paint.
				this.childPanel.setMaxLength(25);
			} else {
				graphics2.setColor(this.focused && this.focusMode == 0 ? this.focusColor : this.bgColor);
				graphics2.fillRect(this.left, this.top, this.width, this.height);
				// Clips to the header strip so the icon and text cannot spill into the option
				// area.
				graphics2.setClip(this.left, this.top, this.width, this.headerHeight);
				if (this.enabled) {
					// The arrow icon sits 24 px from the right edge: icon 1, 3 px below the header
					// middle, when collapsed; icon 0, 3 px above it, when expanded.
					if (this.selected) {
						Graphics2.drawIcon(graphics2, 1, this.focused && this.focusMode == 0 ? this.focusFontColor : this.fontColor, this.left + this.width - 24, this.top + (this.headerHeight >> 1) + 3, 6);
					} else {
						Graphics2.drawIcon(graphics2, 0, this.focused && this.focusMode == 0 ? this.focusFontColor : this.fontColor, this.left + this.width - 24, this.top + (this.headerHeight >> 1) - 3, 6);
					}
				}
				if (this.displayText != null) {
					graphics2.setColor(this.focused && this.focusMode == 0 ? this.focusFontColor : this.fontColor);
					// Centres the text vertically: subtraction binds before the shift, so a 20 px
					// header with a 16 px font gives an offset of 2.
					graphics2.drawString(this.displayText, this.left + this.getPaddingLeft(), this.top + (this.headerHeight - GameCanvas.getFontHeight() >> 1), 20);
				}
				// Options are drawn only while the list is expanded, clipped to the list area
				// below the header; the header's clip ends first, since clips nest.
				if (!this.selected && this.options != null && this.options.size() > 0) {
					graphics2.setColor(this.titleColor);
					graphics2.restoreClip();
					graphics2.setClip(this.left, this.top + this.headerHeight, this.width, this.listHeight);
					for (int i = 0; i < this.options.size(); ++i) {
						final TextEntry textEntry = (TextEntry)this.options.elementAt(i);
						// The focused option is painted in selectedColor, every other one in
						// normalColor.
						TextEntry.paint(textEntry, graphics2, textEntry.equals(this.focusedOption) ? this.selectedColor : this.normalColor);
					}
				}
				graphics2.restoreClip();
			}
		}
	}

	/**
	 * Returns true when the key was used; false lets the container act on it. Nothing is handled
	 * while width is 0. Keys 3 and 4 move between header and option rows, scrolling one step
	 * instead when the target row is out of view; 5 and 6 move within a row; 2 leaves the street
	 * list; 11 and 17 pull focus onto a visible part; 21 picks.
	 */
	public final boolean handleKey(final int keyCode) {
		if (this.width == 0) {
			return false;
		}
		switch (keyCode) {
			// Going back from streets rebuilds the district list the same way setValue does,
			// clears both levels of the choice and calls parent.layoutChildAt(0), since the grid
			// and so the height changed.
			case 2:
				if (!this.selected && this.streetsLoaded) {
					final Vector addresses = this.cityVersion.getAddresses();
					this.options.removeAllElements();
					if (!this.excludeAll) {
						this.options.addElement(new TextEntry(this, "-1", "不限"));
					}
					for (int i = 0; i < addresses.size(); ++i) {
						final GJAddress gjAddress = (GJAddress)addresses.elementAt(i);
						this.options.addElement(new TextEntry(this, new StringBuffer().append(gjAddress.addressId).append("").toString(), gjAddress.addressText));
					}
					this.layoutOptions(this.options, this.availableWidth, this.font);
					if (this.excludeAll) {
						this.displayText = this.filter.title;
					} else {
						this.displayText = "选择" + this.filter.title;
					}
					this.streetsLoaded = false;
					this.focusMode = 0;
					this.focusedOption = null;
					this.selectedName = "";
					this.selectedId = "-1";
					this.selectedSubName = "";
					this.selectedSubId = "-1";
					this.parent.layoutChildAt(0);
					return true;
				}
				break;
			case 3:
				// From mode 1 the header takes focus at once. From an option on row r > 0, if row
				// r-1 starts above the viewport the page scrolls up a step and focus stays;
				// otherwise focus moves to the option in row r-1 nearest in x. From row 0 the page
				// scrolls while the panel top is hidden, then the header takes focus.
				if (!this.selected && this.focusMode != 0) {
					if (!this.selected && this.focusMode == 1) {
						this.focusMode = 0;
						this.focusedOption = null;
						return true;
					}
					if (TextEntry.getRow(this.focusedOption) > 0) {
						if (this.top + this.headerHeight + TextEntry.getY(this.optionGrid[TextEntry.getRow(this.focusedOption) - 1][0]) <= this.scrollPanel.getTop2()) {
							this.scrollPanel.stepUp();
						} else {
							this.focusedOption = this.findClosestInRow(this.focusedOption, TextEntry.getRow(this.focusedOption) - 1);
						}
					} else if (this.top < this.scrollPanel.getTop2()) {
						this.scrollPanel.stepUp();
					} else {
						this.focusedOption = null;
						this.focusMode = 0;
					}
					return true;
				}
				return false;
			case 4:
				if (this.selected) {
					return false;
				}
				// From the header (or mode 1), down goes to the first option unless the first
				// row's bottom is at or past the viewport bottom, in which case the page scrolls a
				// step first. An empty grid returns false so focus can leave the item.
				if (this.focusMode >= 0) {
					if (this.optionGrid.length == 0) {
						return false;
					}
					if (this.top + TextEntry.getY(this.optionGrid[0][0]) + TextEntry.getHeight(this.optionGrid[0][0]) >= this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
						this.scrollPanel.stepDown();
					} else {
						this.focusMode = -1;
						this.focusedOption = (TextEntry)this.options.elementAt(0);
					}
					return true;
				}
				// On the last row the key is not used, so focus can move past this item.
				if (TextEntry.getRow(this.focusedOption) < this.optionGrid.length - 1) {
					if (this.top + TextEntry.getY(this.optionGrid[TextEntry.getRow(this.focusedOption) + 1][0]) + TextEntry.getHeight(this.optionGrid[TextEntry.getRow(this.focusedOption) + 1][0]) >= this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
						this.scrollPanel.stepDown();
						return true;
					}
					this.focusedOption = this.findClosestInRow(this.focusedOption, TextEntry.getRow(this.focusedOption) + 1);
					this.focusMode = -1;
					return true;
				}
				break;
			case 5:
				// Left and right stay within the row and are always reported as used, even at the
				// row ends.
				if (this.focusedOption != null && TextEntry.getColumn(this.focusedOption) > 0) {
					this.focusedOption = this.optionGrid[TextEntry.getRow(this.focusedOption)][TextEntry.getColumn(this.focusedOption) - 1];
				}
				return true;
			case 6:
				if (this.focusedOption != null && TextEntry.getColumn(this.focusedOption) < this.optionGrid[TextEntry.getRow(this.focusedOption)].length - 1) {
					this.focusedOption = this.optionGrid[TextEntry.getRow(this.focusedOption)][TextEntry.getColumn(this.focusedOption) + 1];
				}
				return true;
			case 11:
				if (this.filter.mode == 3) {
					if (this.childPanel.handleKey(11)) {
						this.childPanel.setFocused(true, 2);
						return true;
					}
					return false;
				} else {
					if (this.scrollPanel == null) {
						this.scrollPanel = (ScrollBar)findPage(this);
					}
					// When the page content fits its viewport there is no scrolled position to
					// fix, so the key goes to the container.
					if (this.scrollPanel.getHeight2() <= this.scrollPanel.getHeight()) {
						return false;
					}
					if (this.options != null && !this.selected) {
						int start = 0;
						if (this.focusedOption != null) {
							start = this.options.indexOf(this.focusedOption);
						}
						// Scans backward from the focused option (or only index 0 when none) for
						// the first option wholly inside the viewport; if none is, the header
						// takes focus when it is fully shown.
						for (int index = start; index >= 0; --index) {
							final TextEntry textEntry = (TextEntry)this.options.elementAt(index);
							if (this.top + TextEntry.getY(textEntry) >= this.scrollPanel.getTop2() && this.top + TextEntry.getY(textEntry) + TextEntry.getHeight(textEntry) <= this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
								this.focusMode = -1;
								this.focusedOption = textEntry;
								return true;
							}
						}
					}
					if (this.top + this.headerHeight <= this.scrollPanel.getTop2() + this.scrollPanel.getHeight() && this.top >= this.scrollPanel.getTop2()) {
						this.focusMode = 0;
						this.focusedOption = null;
						return true;
					}
					break;
				}
			case 17:
				if (this.filter.mode == 3) {
					if (this.childPanel.handleKey(11)) {
						this.childPanel.setFocused(true, 2);
						return true;
					}
					return false;
				} else {
					if (this.scrollPanel == null) {
						this.scrollPanel = (ScrollBar)findPage(this);
					}
					if (this.scrollPanel.getHeight2() <= this.scrollPanel.getHeight()) {
						return false;
					}
					// Key 17 prefers the header when it is fully shown, then scans forward from
					// the focused option for the first wholly visible one.
					if (this.top + this.headerHeight <= this.scrollPanel.getTop2() + this.scrollPanel.getHeight() && this.top >= this.scrollPanel.getTop2()) {
						this.focusMode = 0;
						this.focusedOption = null;
						return true;
					}
					if (this.options != null && !this.selected) {
						int start = 0;
						if (this.focusedOption != null) {
							start = this.options.indexOf(this.focusedOption);
						}
						for (int index = start; index < this.options.size(); ++index) {
							final TextEntry textEntry = (TextEntry)this.options.elementAt(index);
							if (this.top + TextEntry.getY(textEntry) >= this.scrollPanel.getTop2() && this.top + TextEntry.getY(textEntry) + TextEntry.getHeight(textEntry) <= this.scrollPanel.getTop2() + this.scrollPanel.getHeight()) {
								this.focusMode = -1;
								this.focusedOption = textEntry;
								return true;
							}
						}
						break;
					}
					break;
				}
			case 21:
				if (this.focused && this.filter != null) {
					if (this.filter.mode == 3) {
						return this.childPanel.handleKey(21);
					}
					// On the header, picking flips expanded and collapsed through notifyChanged.
					if (this.focusMode == 0) {
						this.notifyChanged();
						return true;
					}
					if (this.filter.mode != 3) {
						// First pick in a district filter: records the district and clears any
						// street; the catch-all id -1 finishes at once. A district with no streets
						// also finishes, while one with streets replaces the options with a
						// catch-all plus its streets and stays open for a second pick.
						if (this.filter.value.equals("district_id")) {
							if (!this.streetsLoaded) {
								this.displayText = this.filter.title + ":" + TextEntry.getKey(this.focusedOption);
								this.selectedName = TextEntry.getKey(this.focusedOption);
								this.selectedId = TextEntry.getText(this.focusedOption);
								this.selectedSubName = "";
								this.selectedSubId = "-1";
								this.filter.rangeTo = null;
								// parseInt works because district ids are the decimal text written
								// when the list was built, or "-1".
								final int districtId = Integer.parseInt(this.selectedId);
								if (districtId < 0) {
									this.notifyChanged();
									this.focusMode = 0;
									this.focusedOption = null;
									return true;
								}
								final Vector addresses = this.cityVersion.getAddresses();
								for (int i = 0; i < addresses.size(); ++i) {
									final GJAddress gjAddress = (GJAddress)addresses.elementAt(i);
									if (districtId == gjAddress.addressId) {
										Vector streets;
										if ((streets = gjAddress.getStreets()) == null || streets.size() <= 0) {
											this.notifyChanged();
											this.focusMode = 0;
											this.focusedOption = null;
											if (this.excludeAll) {
												this.handler.visit(this);
											}
											return true;
										}
										this.options.removeAllElements();
										this.options.addElement(new TextEntry(this, "-1", "不限"));
										for (int j = 0; j < streets.size(); ++j) {
											final GJStreet gjStreet = (GJStreet)streets.elementAt(j);
											this.options.addElement(new TextEntry(this, new StringBuffer().append(gjStreet.id).append("").toString(), gjStreet.name));
										}
										this.layoutOptions(this.options, this.availableWidth, this.font);
										this.focusMode = 0;
										this.focusedOption = null;
										this.streetsLoaded = true;
										this.parent.layoutChildAt(0);
										return true;
									}
								}
							} else {
								// Second pick: the street becomes the sub choice and the header
								// reads title:district-street.
								this.selectedSubName = TextEntry.getKey(this.focusedOption);
								this.selectedSubId = TextEntry.getText(this.focusedOption);
								this.displayText = this.filter.title + ":" + this.selectedName + "-" + this.selectedSubName;
								this.notifyChanged();
								this.focusMode = 0;
								this.focusedOption = null;
								if (this.excludeAll) {
									this.handler.visit(this);
								}
								return true;
							}
						} else if (this.focusedOption != null) {
							this.displayText = this.filter.title + ":" + TextEntry.getKey(this.focusedOption);
							this.selectedName = TextEntry.getKey(this.focusedOption);
							this.selectedId = TextEntry.getText(this.focusedOption);
							this.notifyChanged();
							this.focusMode = 0;
							this.focusedOption = null;
							return true;
						}
					}
				}
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * A tap strictly inside the header focuses it and flips expanded and collapsed. Elsewhere mode
	 * 3 forwards the tap to the input box; otherwise the row is found by testing y against each
	 * row's first option, then the column by x, and a tap on the focused option is picked just as
	 * key 21 does. Taps outside the header are always used.
	 */
	public final boolean handlePointer(final int x, final int y) {
		if (this.width == 0) {
			return false;
		}
		final boolean inHeader = this.left < x && x < this.left + this.width && this.top < y && y < this.top + this.headerHeight;
		if (!inHeader) {
			if (this.filter.mode == 3) {
				return this.childPanel.handlePointer(x, y);
			}
			int rowIndex = 0;
			while (rowIndex < this.optionGrid.length) {
				if (TextEntry.hitTestY(this.optionGrid[rowIndex][0], y)) {
					for (int column = 0; column < this.optionGrid[rowIndex].length; ++column) {
						if (TextEntry.hitTestX(this.optionGrid[rowIndex][column], x)) {
							this.focusedOption = this.optionGrid[rowIndex][column];
							this.focusMode = -1;
						}
					}
					break;
				}
				++rowIndex;
			}
			// Both axes are checked because the row search leaves any earlier focus in place when
			// no option lies under the point, and that option must not be picked.
			if (this.focusedOption != null && TextEntry.hitTestX(this.focusedOption, x) && TextEntry.hitTestY(this.focusedOption, y)) {
				if (this.filter.value.equals("district_id")) {
					if (!this.streetsLoaded) {
						this.displayText = this.filter.title + ":" + TextEntry.getKey(this.focusedOption);
						this.selectedName = TextEntry.getKey(this.focusedOption);
						this.selectedId = TextEntry.getText(this.focusedOption);
						this.selectedSubName = "";
						this.selectedSubId = "-1";
						this.filter.rangeTo = null;
						final int districtId = Integer.parseInt(this.selectedId);
						if (districtId < 0) {
							this.notifyChanged();
							this.focusMode = 0;
							this.focusedOption = null;
							return true;
						}
						final Vector addresses = this.cityVersion.getAddresses();
						for (int i = 0; i < addresses.size(); ++i) {
							final GJAddress gjAddress = (GJAddress)addresses.elementAt(i);
							if (districtId == gjAddress.addressId) {
								Vector streets;
								if ((streets = gjAddress.getStreets()) == null || streets.size() <= 0) {
									this.notifyChanged();
									this.focusMode = 0;
									this.focusedOption = null;
									if (this.excludeAll) {
										this.handler.visit(this);
									}
									return true;
								}
								this.options.removeAllElements();
								this.options.addElement(new TextEntry(this, "-1", "不限"));
								for (int j = 0; j < streets.size(); ++j) {
									final GJStreet gjStreet = (GJStreet)streets.elementAt(j);
									this.options.addElement(new TextEntry(this, new StringBuffer().append(gjStreet.id).append("").toString(), gjStreet.name));
								}
								this.layoutOptions(this.options, this.availableWidth, this.font);
								this.focusMode = 0;
								this.focusedOption = null;
								this.streetsLoaded = true;
								this.parent.layoutChildAt(0);
								return true;
							}
						}
					} else {
						this.selectedSubName = TextEntry.getKey(this.focusedOption);
						this.selectedSubId = TextEntry.getText(this.focusedOption);
						this.displayText = this.filter.title + ":" + this.selectedName + "-" + this.selectedSubName;
						this.notifyChanged();
						this.focusMode = 0;
						this.focusedOption = null;
						if (this.excludeAll) {
							this.handler.visit(this);
						}
						return true;
					}
				} else if (this.focusedOption != null) {
					this.displayText = this.filter.title + ":" + TextEntry.getKey(this.focusedOption);
					this.selectedName = TextEntry.getKey(this.focusedOption);
					this.selectedId = TextEntry.getText(this.focusedOption);
					this.notifyChanged();
					this.focusMode = 0;
					this.focusedOption = null;
					return true;
				}
			}
			return true;
		}
		this.focusMode = 0;
		this.focusedOption = null;
		this.notifyChanged();
		return true;
	}

	/**
	 * Copies one row's entries into the fixed array stored in optionGrid.
	 */
	private static TextEntry[] toOptionArray(final Vector vector) {
		final TextEntry[] elements = new TextEntry[vector.size()];
		vector.copyInto(elements);
		return elements;
	}

	/**
	 * Expanding re-flows the options before the height is recomputed; collapsing only shrinks the
	 * height to the header.
	 */
	public final void setSelected(final boolean selected) {
		super.setSelected(selected);
		if (!selected) {
			this.layoutOptions(this.options, this.availableWidth, this.font);
		}
		this.updateHeight();
	}

	public final void onShow() {
		this.savedFocus = this.focusedOption;
	}

	public final void onHide() {
		this.focusedOption = this.savedFocus;
	}

	/**
	 * Must be set before setValue to affect the options and header text it builds.
	 */
	public final void setExcludeAll(final boolean excludeAll) {
		this.excludeAll = excludeAll;
	}

	/**
	 * Does nothing while disabled; otherwise asks a FormScreen parent to select this item with the
	 * opposite of its current selected flag.
	 */
	public final void notifyChanged() {
		if (!this.enabled) {
			return;
		}
		if (this.parent != null && this.parent instanceof FormScreen) {
			((FormScreen)this.parent).selectItem(this, !this.selected);
		}
	}

	/**
	 * Walks the target row left to right while the x distance to the given option keeps shrinking
	 * and returns the last option before it stops; ties keep the left one. Example: row x values
	 * 2, 47, 92 and given x 50 give distances 48, 3, 42, so the option at 47 wins. This relies on
	 * x rising along each row, as layoutOptions sets it.
	 */
	private TextEntry findClosestInRow(final TextEntry textEntry, final int row) {
		int distance;
		for (int bestDistance = distance = Math.abs(TextEntry.getX(this.optionGrid[row][0]) - TextEntry.getX(textEntry)), i = 1; i < this.optionGrid[row].length; ++i) {
			if ((distance = Math.abs(TextEntry.getX(this.optionGrid[row][i]) - TextEntry.getX(textEntry))) >= bestDistance) {
				return this.optionGrid[row][i - 1];
			}
			bestDistance = distance;
		}
		return this.optionGrid[row][this.optionGrid[row].length - 1];
	}

	/**
	 * Flows options left to right into rows no wider than maxWidth. Example: maxWidth 100 and
	 * labels 40, 40, 30 px wide give item widths 45, 45, 35; the first two fill row 0 (45 + 45 =
	 * 90), the third would reach 125, so it starts row 1 at the left padding.
	 */
	private void layoutOptions(final Vector vector, final int maxWidth, final Font font) {
		if (this.width == 0) {
			return;
		}
		final Vector<TextEntry[]> rows = new Vector<TextEntry[]>();
		Vector<TextEntry> row = new Vector<TextEntry>();
		int rowWidth = 0;
		final int startX = this.getPaddingLeft();
		int rowY = this.headerHeight + this.getPaddingTop();
		for (int i = 0; i < vector.size(); ++i) {
			final TextEntry textEntry = (TextEntry)vector.elementAt(i);
			// The 5 px added is the gap after each label; the width stored on the entry below
			// leaves it out.
			final int itemWidth = font.stringWidth(TextEntry.getKey(textEntry)) + 5;
			// When an option does not fit, the current row is closed and rowY moves down one line
			// (font height + 3) before the same option is placed again; an option wider than a
			// whole row takes a row of its own.
			if (rowWidth + itemWidth > maxWidth && row.size() > 0) {
				rows.addElement(toOptionArray(row));
				row.removeAllElements();
				rowWidth = 0;
				rowY += GameCanvas.getFontHeight() + 3;
				// lay out the same option again on the new row
				--i;
			} else {
				TextEntry.setX(textEntry, rowWidth + startX);
				TextEntry.setY(textEntry, rowY);
				TextEntry.setWidth(textEntry, itemWidth - 5);
				TextEntry.setHeight(textEntry, GameCanvas.getFontHeight());
				TextEntry.setColumn(textEntry, row.size());
				TextEntry.setRow(textEntry, rows.size());
				row.addElement(textEntry);
				rowWidth += itemWidth;
				// The last option closes the final row, since no later overflow will.
				if (i == vector.size() - 1) {
					rows.addElement(toOptionArray(row));
				}
			}
		}
		this.optionGrid = new TextEntry[rows.size()][];
		rows.copyInto(this.optionGrid);
		// Each row takes one font line plus 3 px, minus the gap after the last row: two rows with
		// a 16 px font and 2 px padding give 2 + 38 - 3 + 2 = 39. An empty option list gives an
		// empty grid.
		this.listHeight = this.getPaddingTop() + this.optionGrid.length * (GameCanvas.getFontHeight() + 3) - 3 + this.getPaddingBottom();
		this.updateHeight();
	}

	/**
	 * Mode 3 wraps the input box in padding; collapsed shows only the header; expanded adds the
	 * option grid.
	 */
	private void updateHeight() {
		if (this.filter != null && this.filter.mode == 3) {
			this.height = this.getPaddingTop() + this.childPanel.getHeight2() + this.getPaddingBottom();
		} else if (this.selected) {
			this.height = this.headerHeight;
		} else {
			this.height = this.headerHeight + this.listHeight;
		}
	}

	/**
	 * Returns 0 before setValue has created the list.
	 */
	public final int getOptionCount() {
		if (this.options != null) {
			return this.options.size();
		}
		return 0;
	}

	/**
	 * Package-level static read of the private focused option.
	 */
	static TextEntry getFocusedOption(FilterListPanel panel) {
		return panel.focusedOption;
	}

	/**
	 * Package-level static read of the private focus background color.
	 */
	static int getFocusColor(FilterListPanel panel) {
		return panel.focusColor;
	}

	/**
	 * Moves focus back to the header, dropping any option focus.
	 */
	public final void clearFocus() {
		this.focusMode = 0;
		this.focusedOption = null;
	}
}
