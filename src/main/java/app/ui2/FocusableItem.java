/*
 * Base for list items that take focus inside a scrolling ScrollBar. findPage climbs the parent
 * chain to the nearest ScrollBar whose type is not 0, and both getClipFlags and handleKey measure
 * the item against that page. requestFocus hands the item to the focus manager of the nearest
 * WidgetContainer ancestor.
 */
package app.ui2;

import app.render.Graphics2;
import app.widget.Component;
import app.widget.Container;

public abstract class FocusableItem extends Component {
	protected boolean focusable;
	protected boolean focused;

	protected ComponentVisitor handler;

	public final boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(final boolean focusable) {
		this.focusable = focusable;
	}

	public final boolean isFocused() {
		return focused;
	}

	public void setFocused(final boolean focused, int dir) {
		this.focused = focused;
	}

	public final ComponentVisitor getHandler() {
		return handler;
	}

	public final void setHandler(final ComponentVisitor handler) {
		this.handler = handler;
	}

	/**
	 * Returns a bit mask of the page edges the item crosses, measured against the page's
	 * left2/top2 and its width and height: 1 left, 2 right, 4 top, 8 bottom. It is 0 when the item
	 * is fully inside or there is no scrolling page. Example: left 5 against a left2 of 10, with
	 * the bottom also overflowing, gives 1 | 8 = 9.
	 */
	public byte getClipFlags() {
		ScrollBar scrollbar = (ScrollBar) findPage(this);
		byte flag = 0;
		if (scrollbar == null) {
			return flag;
		}
		if (scrollbar != null && (left < scrollbar.getLeft2() || left + width > scrollbar.getLeft2() +
				scrollbar.getWidth() || top < scrollbar.getTop2() || top + height > scrollbar.getTop2() +
				scrollbar.getHeight())) {
			if (left < scrollbar.getLeft2()) {
				flag = 1;
			}
			if (top < scrollbar.getTop2()) {
				flag |= 4;
			}
			if (left + width > scrollbar.getLeft2() + scrollbar.getWidth()) {
				flag |= 2;
			}
			if (top + height > scrollbar.getTop2() + scrollbar.getHeight()) {
				flag |= 8;
			}
		}
		return flag;
	}

	// nearest ancestor that is a scrolling ScrollBar
	public static Container findPage(Component component) {
		for (; component != null && component.getParent() != null; component = component.getParent()) {
			if (component.getParent() instanceof ScrollBar && ((ScrollBar) component.getParent()).getType() != 0) {
				return component.getParent();
			}
		}
		return null;
	}

	/**
	 * Acts only while the item overlaps the page. Events 1 and 21 run the handler and are
	 * consumed, 11 and 17 are consumed with no action, and every other event returns false.
	 */
	public boolean handleKey(final int event) {
		ScrollBar scrollbar = (ScrollBar) findPage(this);
			if(scrollbar==null) {
				return false;
			}
		if (Graphics2.intersects(left, top, width, height, scrollbar.getLeft(), scrollbar.getTop(),
				scrollbar.getWidth2(), scrollbar.getHeight2())) {

			switch (event) {
				case 1:
				case 21:
					if (handler != null) {
						handler.visit(this);
					}
					return true;
				case 11:
				case 17:
					return true;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * A tap on an unfocused focusable item is consumed without acting; on a focused one it is
	 * replayed as event 21.
	 */
	public boolean handlePointer(final int x, final int y) {
		if (focusable) {
			if (focused) {
				return handleKey(21);
			}
			return true;
		} else {
			return false;
		}
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public boolean isSelectable() {
		return true;
	}

	public void onEnabledChanged(boolean enabled) {
	}

	/**
	 * Gives this item the focus in the focus list of the nearest screen or layer holding it.
	 */
	public final void requestFocus() {
		Container container = parent;
		while (container != null && !(container instanceof WidgetContainer)) {
			container = container.getParent();
		}
		if (container != null && ((WidgetContainer) container).focusManager != null) {
			((WidgetContainer) container).focusManager.focusComponent(this);
		}
	}
}
