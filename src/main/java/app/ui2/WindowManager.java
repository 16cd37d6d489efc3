/*
 * Stack of modal windows held as children of overlay slot 4. pushWindow adds a window and attaches
 * this layer to the host's slot 4; removeWindow and popWindow take windows out and detach the
 * layer when none is left. Input and pointer events go only to the last child; painting draws all
 * children in order, so the last pushed is on top. Scrollable windows are kept in items so the
 * Dispatcher timer drives them.
 */
package app.ui2;

import app.render.Graphics2;
import app.widget.Component;

/**
 * 屏幕上方的对话窗口栈（浮层槽位 4）。窗口是子组件，最后压入的在最上面并接收输入；
 * items 就是这些窗口，Dispatcher 的计时器借此驱动定时窗口的动画。
 */
public final class WindowManager extends WidgetContainer {
	/**
	 * Host from the latest pushWindow; removeWindow uses it to leave slot 4.
	 */
	private CompositeScreen host;

	public WindowManager() {
		super(4);
	}

	/**
	 * 压入一个窗口（type 是窗口种类，目前只有 0：消息窗口），并把自己装到 host 的槽位 4。
	 */
	public final void pushWindow(byte type, Component window, CompositeScreen host) {
		// A TextPage is laid out before it joins the stack.
		if (window instanceof TextPage) {
			((TextPage) window).layout();
		}
		addChild(window);
		if (window instanceof Scrollable) {
			items.addElement(window);
		}
		this.host = host;
		if (host != null) {
			host.addChild(this);
		}
	}

	/**
	 * 弹出最上面的窗口；栈空时从 host 上移除自己。
	 */
	public final void popWindow() {
		Component top = getActiveWindow();
		if (top != null) {
			removeWindow(top);
		}
	}

	public final Component getActiveWindow() {
		int n = getChildCount();
		return n == 0 ? null : (Component) children.elementAt(n - 1);
	}

	/**
	 * Takes the window out (nothing when it is gone already); the page keeps its parent, since a
	 * TextPage removes itself after its navigator ran. With no window left this layer leaves its host.
	 */
	public final void removeWindow(Object window) {
		children.removeElement(window);
		items.removeElement(window);
		// The slot is cleared only when the host's slot 4 still holds this layer, so a layer that
		// was already replaced is left alone.
		if (getActiveWindow() == null && host != null && host.slots[4] == this) {
			host.removeChild((byte) 4);
		}
	}

	public final void clearWindows() {
		// Removes every window and its animation entry.
		removeAllChildren();
		items.removeAllElements();
	}

	public final void onResize(int newWidth, int newHeight) {
		// Only TextPage windows are laid out again for the new size.
		for (int i = 0; i < getChildCount(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof TextPage) {
				((TextPage) o).layout();
			}
		}
	}

	public final boolean onKey(int key) {
		Component top = getActiveWindow();
		// ScrollBar is checked before FocusableItem, so a window that is both is handled as a
		// panel.
		if (top instanceof ScrollBar) {
			return ((ScrollBar) top).handleKey(key);
		}
		if (top instanceof FocusableItem) {
			return ((FocusableItem) top).handleKey(key);
		}
		return false;
	}

	/**
	 * 拖动交给最上面的窗口滚动。
	 */
	public final boolean onPointerPress(int x, int y) {
		Component top = getActiveWindow();
		return top instanceof ScrollBar && ((ScrollBar) top).onPointerDrag(x, y);
	}

	/**
	 * 点按交给最上面的窗口（窗口是模态的，点在外面也不会传到下面的屏幕）。
	 */
	public final boolean onPointerDrag(int x, int y) {
		Component top = getActiveWindow();
		if (top instanceof ScrollBar) {
			((ScrollBar) top).onPointerPress(x, y);
		} else if (top instanceof FocusableItem) {
			((FocusableItem) top).handlePointer(x, y);
		}
		// Always true, even with no window, so taps never reach the layers below.
		return true;
	}

	public final void paint(Graphics2 g) {
		for (int i = 0; i < getChildCount(); i++) {
			((Component) children.elementAt(i)).paint(g);
		}
	}
}
