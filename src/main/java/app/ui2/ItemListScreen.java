/*
 * A framed, scrollable list of TextItem rows, with a 4-pixel scroll indicator inside the right
 * edge and a foot bar below. layoutItems stacks rows downward from top plus padding plus
 * scrollOffset, and every scroll path calls it after changing the offset. Movement keys shift
 * focus through the focus manager and then call ensureVisible to scroll to the focused row.
 * Pointer press scrolls by pointer movement; pointer drag selects a row and reports it to the
 * listener. Children are cast to TextItem throughout, so only TextItem rows may be added.
 */
package app.ui2;

import app.Commands;
import app.UiStrings;
import app.render.Graphics2;
import app.widget.FocusManager;
import com.oblalor.platform.AppPlatform;

public final class ItemListScreen extends WidgetContainer {
	private ProgressBar scrollIndicator;
	private FootBar menuBar;
	/**
	 * Added to each row's position by layoutItems; pointer scrolling keeps it between height -
	 * contentHeight and 0.
	 */
	private int scrollOffset = 0;
	/**
	 * Number of nested one-pixel rectangles that make up the frame.
	 */
	public int spacing2 = 2;
	private ComponentVisitor listener;
	private int backgroundColor = 0x6b8fd9;
	
	public ItemListScreen(int kind) {
		super(0);
		
		scrollIndicator = new ProgressBar();
		scrollIndicator.setWidth(4);
		scrollIndicator.setFgColor(backgroundColor);
		scrollIndicator.setHighlightColor(0xd6d6d6);
		
		focusManager = new FocusManager();
		
		menuBar = (FootBar)WidgetFactory.createWidget(Commands.FOOT_BAR_TYPE);
		menuBar.setLeftText(UiStrings.zoomLabels[0]);
		menuBar.setRightText(UiStrings.zoomLabels[1]);
	}
	
	public final ProgressBar getScrollIndicator() {
		return scrollIndicator;
	}
	
	public final FootBar getMenuBar() {
		return menuBar;
	}

	public final void onResize(int newWidth, int newHeight) {
		menuBar.setWidth(AppPlatform.canvas.getWidth());
		// Keeps the foot bar pinned to the bottom of the new height.
		menuBar.setTop(newHeight - menuBar.getHeight2());
	}

	public final void setHeight(int value) {
		super.setHeight(value);
		
		// Two pixels shorter than the list, so together with top + 1 it leaves a one-pixel gap
		// above and below.
		scrollIndicator.setHeight(value - 2);
		scrollIndicator.setCurrentValue(height - 1);
	}

	public final void setLeft(int value) {
		super.setLeft(value);
		// Keeps the indicator one pixel inside the right edge.
		scrollIndicator.setLeft(left + width - scrollIndicator.getWidth2() - 1);
		
		for (int i = 0; i < children.size(); i++) {
			TextItem item;
			(item = (TextItem)children.elementAt(i)).setLeft(left + getPaddingLeft());
		}
	}

	public final void setTop(int value) {
		super.setTop(value);
		
		scrollIndicator.setTop(value + 1);
		// Rows are stacked again from the new top.
		layoutItems();
	}

	public final void setWidth(int value) {
		// A zero width is ignored, so rows keep their current widths.
		if (value == 0) {
			return;
		}
		
		super.setWidth(value);
		scrollIndicator.setLeft(left + width - scrollIndicator.getWidth2() - 1);
		
		for (int i = 0; i < children.size(); i++) {
			TextItem item;
			(item = (TextItem)children.elementAt(i)).setWidth(value - getPaddingLeft() - getPaddingRight());
		}
		
		// update vertical scroll indicator for width change
		scrollIndicator.setMaxValue(getContentHeight());
	}
	
	public final boolean onKey(int key) {
		switch (key) {
			// Keys 21 and 1 report the focused row and are consumed only when a listener is set;
			// otherwise they return false.
			case 21:
			case 1:
				if (listener != null) {
					listener.visit(getSelectedItem());
					return true;
				}
				break;
				
			case 2:
			    // Key 2 is always consumed, and a listener receives null.
			    if (listener != null) {
					listener.visit(null);
				}
			    
			    return true;
			    
			case 5:
			case 3:
				// Focus moves first, then the list scrolls to keep the focused row in view.
				focusManager.selectPrevious();
				ensureVisible();
				break;
				
			case 6:
			case 4:
				focusManager.selectNext();
				ensureVisible();
				break;
		}
	    
	    return false;
	}
	
	public final void paint(Graphics2 g) {
		g.setClip(left, top, width, height);
		
		// paint items
		g.setColor(bgColor);
		g.fillRect(left, top, width, height);
		
		for (int i2 = 0, len = children.size(); i2 < len; i2++) {
			((TextItem)children.elementAt(i2)).paint(g);
		}
		
		// paint scroll indicator
		scrollIndicator.paint(g);
		
		g.setColor(edgeColor);
		
		for (int i = 0; i < spacing2; i++) {
			// Each pass insets by one pixel: with width 100 and spacing2 2, the rectangles are 99
			// wide at offset 0 and 97 wide at offset 1.
			g.drawRect(left + i, top + i, width - 1 - (i << 1), height - 1 - (i << 1));
		}
		
		g.resetClip();
		
		// The foot bar is drawn after the clip is reset, so it can lie outside the list bounds.
		menuBar.paint(g);
	}
	
	/**
	 * Moves rows without changing scrollOffset, so the next layoutItems puts them back.
	 */
	public final void shiftY(int dy) {
		for (int i = 0; i < children.size(); i++) {
			TextItem item;(item=(TextItem)children.elementAt(i)).setTop(item.getTop() + dy);
		}
	}

	public final boolean onPointerPress(int x, int y) {
		int contentHeight = getContentHeight();
		
		// The offset changes by y minus the canvas pointer y before being clamped.
		scrollOffset += y - AppPlatform.canvas.getPointerY();
	
		// Never positive, so the first row never drops below the top padding.
		if (scrollOffset > 0) {
			scrollOffset = 0;
		}

		// Clamps so the last item never rises above the bottom edge, e.g. height 100, content 250
		// gives a minimum offset of -150; when content is shorter than height the offset stays at
		// zero.
		if (-scrollOffset + height > contentHeight) {
			scrollOffset = Math.min(0, height - contentHeight);
		}
		
		layoutItems();
		
		scrollIndicator.setScrollOffset(scrollOffset);
		// Returns false even after scrolling.
		return false;
	}
	
	public final boolean onPointerDrag(int x, int y) {
		// Taps on the foot bar go to it first.
		if (menuBar != null && menuBar.handleClick(x, y)) {
			return true;
		}
		
		// A tap outside the list is always consumed, and a listener receives null.
		if (!Graphics2.contains(x, y, left, top, width, height)) {
			if (listener != null) {
				listener.visit(null);
				return true;
			} else {
				return true;
			}
		}
		
		boolean handled = super.onPointerDrag(x, y);

		// report the now selected item
		if (listener != null) {
			listener.visit(getSelectedItem());
		}
		
		return handled;
	}
	
	public final boolean onAction(int action) {
		return false;
	}

	public final void setListener(ComponentVisitor listener) {
		this.listener = listener;
	}
	
	public final int getContentHeight() {
		// Both paddings plus every row height; the result does not depend on scrollOffset.
		int total = getPaddingTop()+getPaddingBottom();
		
		for (int i = 0; i < children.size(); i++) {
			total += ((TextItem)children.elementAt(i)).getHeight2();
		}
		
		return total;
	}
	
	public final void reset() {
		// Re-registers this container after the reset.
		focusManager.reset();
		focusManager.addContainer(this);
	}
	
	/**
	 * Needs a focused row and at least one component, or the calls below fail; firstElement on an
	 * empty Vector throws NoSuchElementException. Each step lays out at once so the next check
	 * sees updated tops. With top 0, height 100 and a focused row at 120 with height 30, the
	 * offset drops by 50. The gap checks run after that and can move the offset back.
	 */
	public final void ensureVisible() {
		int contentHeight = getContentHeight();
		
		// scroll down by the amount focused item is out of view
		if (focusManager.getFocused().getTop() < top) {
			scrollOffset += top - focusManager.getFocused().getTop();
			layoutItems();
		}
		
		// scroll up by the amount focused item is out of view
		if (top + height < focusManager.getFocused().getTop() + focusManager.getFocused().getHeight2()) {
			scrollOffset -= focusManager.getFocused().getTop() + focusManager.getFocused().getHeight2() - top - height;
			layoutItems();
		}
		
		// close a gap above the first item
		FocusableItem first;
		if ((first = (FocusableItem)focusManager.getComponents().firstElement()).getTop() > top) {
			scrollOffset -= first.getTop() - top;
			layoutItems();
		}
		
		// close a gap below the last item
		FocusableItem last;
		if ((last = (FocusableItem)focusManager.getComponents().lastElement()).getTop() + last.getHeight2() < top + height) {
			scrollOffset += top + height - (last.getTop() + last.getHeight2());
			layoutItems();
		}
		
		// reset scroll if all content fits
		if (contentHeight < height) {
			scrollOffset = 0;
			layoutItems();
		}
		
		// also need to update scroll indicator
		scrollIndicator.setScrollOffset(scrollOffset);
	}
	
	private void layoutItems() {
		int y = top + getPaddingTop() + scrollOffset;
		
		for (int i = 0; i < children.size(); i++) {
			TextItem item;
			(item = (TextItem)children.elementAt(i)).setTop(y);
			y += item.getHeight2();
		}
	}
	
	private TextItem getSelectedItem() {
		return (TextItem)focusManager.getFocused();
	}
}
