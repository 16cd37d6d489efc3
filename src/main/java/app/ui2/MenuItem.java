/*
 * A cascading menu tree in which each entry may hold numbered children shown as a submenu beside
 * it. Opening a submenu marks its parent unfocusable and the submenu expanded. handleKey and
 * handlePointer find the innermost open menu by walking selected children until they reach a
 * focusable one, and exitSubmenu undoes the marking. layoutChildren must run before an expanded
 * menu is painted, because paint frames the children with the sizes it stores.
 */
package app.ui2;

import java.util.Vector;

public final class MenuItem extends FocusableItem {
	private String label;
	/**
	 * Null until the first addChild; handleKey and handlePointer dereference it, so they only work
	 * on items that have children.
	 */
	private Vector children;
	/**
	 * Index of the highlighted child; the key handlers move it and setFocused advances it to a
	 * focusable child.
	 */
	private int selectedIndex;
	private boolean expanded;
	private MenuItem parentMenu;
	/**
	 * Computed by layoutChildren and reused by paint for the submenu frame.
	 */
	private int maxChildWidth;
	private int totalChildHeight;

	public MenuItem() {
		this.selectedIndex = 0;
	}

	/**
	 * Width reserves 6 pixels for the submenu arrow only if children already exist, so add
	 * children before setting the label.
	 */
	public final void setLabel(String text) {
		this.label = text;
		this.width = this.font.stringWidth(text)
				+ this.getPaddingLeft()
				+ this.getPaddingRight()
				+ (this.children == null ? 0 : 6);
		this.height = app.widget.GameCanvas.getFontHeight()
				+ this.getPaddingTop()
				+ this.getPaddingBottom();
	}

	/**
	 * Null is ignored. The child's label gets its 1-based position as a prefix, so the third child
	 * "Save" becomes "3.Save"; set the child's label first, since a null label becomes "3.null".
	 */
	public final void addChild(MenuItem child) {
		if (child == null)
			return;
		if (this.children == null) {
			this.children = new Vector();
		}
		child.parentMenu = this;
		this.children.addElement(child);
		child.label = new StringBuffer()
				.append(this.children.size())
				.append(".")
				.append(child.label)
				.toString();
		child.width = child.font.stringWidth(child.label)
				+ child.getPaddingLeft()
				+ child.getPaddingRight()
				+ (child.children == null ? 0 : 6);
	}

	/**
	 * Places the submenu two pixels over the parent's right edge, or, if that would pass the
	 * screen width, right-aligned to that edge plus two. If the stack would reach the last font
	 * line it goes above the parent instead: screen 320, font 16, top 250, total 80 gives 330 >
	 * 304, so the children span 170 to 250. Every child gets the widest child's width, and
	 * grandchildren are laid out after their parent is placed, since they use its position.
	 */
	public final void layoutChildren() {
		if (this.children == null || this.children.size() <= 0)
			return;
		this.totalChildHeight = 0;
		this.maxChildWidth = 0;
		int yPos = 0;
		while (yPos < this.children.size()) {
			MenuItem child = (MenuItem) this.children.elementAt(yPos);
			this.maxChildWidth = Math.max(this.maxChildWidth, child.getWidth2());
			this.totalChildHeight += child.getHeight2();
			yPos = yPos + 1;
		}
		int startY = this.top;
		yPos = 0;
		while (yPos < this.children.size()) {
			MenuItem child = (MenuItem) this.children.elementAt(yPos);
			if (this.left + this.width - 2 + this.maxChildWidth > app.widget.GameCanvas.getScreenWidth()) {
				child.setLeft(this.left + this.width - this.maxChildWidth + 2);
			} else {
				child.setLeft(this.left + this.width - 2);
			}
			if (this.top + this.totalChildHeight > app.widget.GameCanvas.getScreenHeight() - app.widget.GameCanvas.getFontHeight()) {
				child.setTop(startY - this.totalChildHeight);
			} else {
				child.setTop(startY);
			}
			startY += child.getHeight2();
			child.setWidth(this.maxChildWidth);
			if (child.children != null) {
				child.layoutChildren();
			}
			yPos = yPos + 1;
		}
	}

	/**
	 * After the walk, topMenu is the innermost open menu and current its highlighted entry. Key 6
	 * opens that entry's submenu; 1 and 21 run its handler, and 21 opens the submenu when there is
	 * no handler; 5 closes the menu; 4 and 3 move the highlight down and up with wrap-around; 10
	 * to 18 jump to entries 0 to 8, matching their "1." to "9." labels.
	 */
	public final boolean handleKey(int key) {
		// descend to the innermost open submenu
		MenuItem topMenu = this;
		MenuItem current;
		do {
			current = (MenuItem) topMenu.children.elementAt(topMenu.selectedIndex);
			if (topMenu.focusable)
				break;
			if (current == null)
				break;
			topMenu = current;
		} while (true);
		switch (key) {
			case 6:
				return topMenu.enterSubmenu();
			case 1:
			case 21:
				if (current.getHandler() != null) {
					current.getHandler().visit(current);
					return true;
				}
				if (key == 21) {
					return topMenu.enterSubmenu();
				}
				return false;
			case 5:
				return topMenu.exitSubmenu();
			// Moving down stops at the first focusable entry or at the last index; if the stop is
			// not focusable, the old highlight is restored and false is returned.
			case 4: {
				if (1 == topMenu.children.size())
					return false;
				int oldIdx = topMenu.selectedIndex;
				MenuItem candidate;
				do {
					topMenu.selectedIndex++;
					if (topMenu.selectedIndex > topMenu.children.size() - 1) {
						topMenu.selectedIndex = 0;
					}
					candidate = (MenuItem) topMenu.children.elementAt(topMenu.selectedIndex);
					if (candidate.isFocusable())
						break;
					if (topMenu.selectedIndex >= topMenu.children.size() - 1)
						break;
				} while (true);
				if (!candidate.isFocusable()) {
					topMenu.selectedIndex = oldIdx;
					return false;
				}
				candidate.setFocused(true, 0);
				((MenuItem) topMenu.children.elementAt(oldIdx)).setFocused(false, 0);
				return true;
			}
			case 3: {
				if (1 == topMenu.children.size())
					return false;
				int oldIdx = topMenu.selectedIndex;
				MenuItem candidate;
				// Moving up loops until a focusable entry is found; with none at all it stops
				// once it is back at the old index.
				do {
					topMenu.selectedIndex--;
					if (topMenu.selectedIndex < 0) {
						topMenu.selectedIndex = topMenu.children.size() - 1;
					}
					candidate = (MenuItem) topMenu.children.elementAt(topMenu.selectedIndex);
				} while (!candidate.isFocusable() && topMenu.selectedIndex != oldIdx);
				if (!candidate.isFocusable()) {
					topMenu.selectedIndex = oldIdx;
					return false;
				}
				candidate.setFocused(true, 1);
				((MenuItem) topMenu.children.elementAt(oldIdx)).setFocused(false, 1);
				return true;
			}
			default: {
				// Key 9 gives index -1, which the range check rejects.
				if (key >= 9 && key <= 18) {
					int idx = key - 10;
					if (idx >= 0 && idx < topMenu.children.size()) {
						MenuItem target = (MenuItem) topMenu.children.elementAt(idx);
						if (target.isFocusable()) {
							MenuItem prev = (MenuItem) topMenu.children.elementAt(topMenu.selectedIndex);
							prev.setFocused(false, 2);
							target.setFocused(true, 2);
							topMenu.selectedIndex = idx;
							if (target.getHandler() != null) {
								target.getHandler().visit(target);
								return true;
							}
							if (target.children != null) {
								return topMenu.enterSubmenu();
							}
						}
					}
					return false;
				}
				return false;
			}
		}
	}

	/**
	 * Highlights the selected child's first focusable entry and, if there is one, drops this
	 * menu's own focus so the walks in handleKey and handlePointer pass through it.
	 */
	private boolean enterSubmenu() {
		if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {
			MenuItem target = (MenuItem) this.children.elementAt(this.selectedIndex);
			if (target.children != null && target.children.size() > 0) {
				if (target.selectedIndex >= 0 && target.selectedIndex < target.children.size()) {
					((MenuItem) target.children.elementAt(target.selectedIndex)).setFocused(false, 0);
				}
				// The old highlight was cleared first so only one entry stays focused;
				// target.setFocused then moves the index forward to the first focusable child.
				target.selectedIndex = 0;
				target.setFocused(true, 0);
				if (target.selectedChild().isFocusable()) {
					this.setFocused(false, 0);
					this.setFocusable(false);
					target.expanded = true;
					return true;
				} else {
					target.selectedChild().setFocused(false, 0);
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Closes this submenu and gives focus back to the parent entry; the root has no parent and
	 * returns false.
	 */
	private boolean exitSubmenu() {
		if (this.parentMenu != null) {
			this.setFocused(false, 0);
			this.expanded = false;
			this.parentMenu.setFocusable(true);
			this.parentMenu.setFocused(true, 0);
			return true;
		} else {
			return false;
		}
	}

	public final void setExpanded(boolean expand) {
		this.expanded = expand;
	}

	private MenuItem selectedChild() {
		return (MenuItem) this.children.elementAt(this.selectedIndex);
	}

	/**
	 * Touching the entry whose submenu is open closes it. Otherwise a hit on an entry of the
	 * innermost open menu highlights it and calls handleKey(21), which runs its handler or opens
	 * its submenu; that call's walk stops at once because topMenu is focusable.
	 */
	public final boolean handlePointer(int ptrX, int ptrY) {
		MenuItem topMenu = this;
		MenuItem current;
		do {
			current = (MenuItem) topMenu.children.elementAt(topMenu.selectedIndex);
			if (topMenu.focusable) {
				break;
			}
			if (current == null) {
				break;
			}
			if (app.render.Graphics2.contains(ptrX, ptrY, current.getLeft(), current.getTop(), current.getWidth2(), current.getHeight2())) {
				current.exitSubmenu();
				return true;
			}
			topMenu = current;
		} while (true);

		int i = 0;
		while (i < topMenu.children.size()) {
			MenuItem child = (MenuItem) topMenu.children.elementAt(i);
			if (app.render.Graphics2.contains(ptrX, ptrY, child.getLeft(), child.getTop(), child.getWidth2(), child.getHeight2())) {
				if (child.isFocusable() && !child.isFocused()) {
					topMenu.selectedIndex = i;
					child.setFocused(true, 2);
					current.setFocused(false, 2);
				}
				topMenu.handleKey(21);
				return true;
			}
			i = i + 1;
		}
		return false;
	}

	/**
	 * On gaining focus, a menu with children moves its highlight forward to a focusable child and
	 * focuses that child and itself; with an empty child list nothing is focused. Losing focus
	 * only clears this item.
	 */
	public final void setFocused(boolean focused, int direction) {
		if (this.children != null && focused) {
			MenuItem child = null;
			while (this.selectedIndex <= this.children.size() - 1
					&& !(child = (MenuItem) this.children.elementAt(this.selectedIndex)).isFocusable()
					&& this.selectedIndex < this.children.size() - 1) {
				this.selectedIndex = this.selectedIndex + 1;
			}
			if (child != null) {
				child.setFocused(focused, direction);
				super.setFocused(focused, direction);
			}
		} else {
			super.setFocused(focused, direction);
		}
	}

	/**
	 * Focused entries are filled with fgColor, others with focusBgColor.
	 */
	public final void paint(app.render.Graphics2 g) {
		if (this.focused) {
			g.setColor(this.fgColor);
		} else {
			g.setColor(this.focusBgColor);
		}
		g.fillRect(this.left, this.top, this.width, this.height);
		if (this.label != null) {
			if (this.focused) {
				g.setColor(this.focusFontColor);
			} else {
				g.setColor(this.fontColor);
			}
			g.drawString(this.label, this.left + this.getPaddingLeft(), this.top + (this.height - app.widget.GameCanvas.getFontHeight() >> 1), 20);
		}
		if (this.children != null && this.children.size() > 0) {
			// small right-pointing triangle marking a submenu
			int arrowX = this.left + this.width - 6;
			int arrowY = this.top + (this.height >> 1) - 4;
			g.setColor(0);
			// Each column is two pixels shorter than the one before: heights 7, 5, 3 and 1, so the
			// triangle is 4 pixels wide.
			int row = arrowY;
			int endRow = arrowY + 6;
			int col = arrowX;
			while (row <= endRow) {
				g.drawLine(col, row, col, endRow);
				row = row + 1;
				endRow = endRow - 1;
				col = col + 1;
			}
		}
		// Open submenus are painted after their parent, so they and any deeper open submenu land
		// on top.
		if (this.expanded && this.children != null && this.children.size() > 0) {
			g.setColor(this.edgeColor);
			MenuItem first = (MenuItem) this.children.firstElement();
			g.drawRect(first.getLeft() - 1, first.getTop() - 1, this.maxChildWidth + 1, this.totalChildHeight + 1);
			first.paint(g);
			int i = 1;
			while (i < this.children.size()) {
				MenuItem child = (MenuItem) this.children.elementAt(i);
				child.paint(g);
				i = i + 1;
			}
		}
	}
}
