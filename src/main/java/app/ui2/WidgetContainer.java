/*
 * Base for the screen and its overlay layers: it builds the animation list (items) and the
 * FocusManager's focus list from its component tree and routes input through them. refresh lays
 * out the children, collects every panel thumb and Scrollable child into items for the Dispatcher
 * timer, and then rebuilds focus. Keys go to the focused item, then move focus with the direction
 * keys, and finally scroll the item's panel when focus cannot move. Pointer events are hit-tested
 * against direct children from last to first and passed on to ScrollBar panels or focusable items.
 */
package app.ui2;

import app.core.Dispatcher;
import app.render.Graphics2;
import app.widget.Component;
import app.widget.Container;
import app.widget.FocusManager;
import java.util.Vector;

/**
 * 屏幕与浮层的基类：保存页面 id 与浮层槽位 kind，持有 Dispatcher 与焦点表，
 * 把按键交给获得焦点的项并在可聚焦项之间移动焦点，把指针事件交给点中的面板。
 *
 * 指针方法的名字沿用 GameCanvas 的叫法：onPointerMove = 按下，onPointerPress = 拖动，
 * onPointerDrag = 抬起（点按）。
 */
public abstract class WidgetContainer extends Container {
	/** 浮层槽位 0..4（CompositeScreen 自己是 -1） */
	protected byte kind;
	/**
	 * Boxed form of the constructor id; kind holds the same id cast to a byte.
	 */
	private Integer pageId;
	/** 交给 Dispatcher 的动画对象（Scrollable），refresh 时就地重建 */
	protected Vector items = new Vector();
	public Dispatcher dispatcher;
	public FocusManager focusManager;

	public WidgetContainer(int id) {
		this.kind = (byte) id;
		this.pageId = new Integer(id);
	}

	public final byte getKind() {
		return kind;
	}

	public final Integer getPageId() {
		return pageId;
	}

	/**
	 * 已在本层的子组件再加一次时移到最后，只占一处（屏幕的 createBody 先加过主体、initView 再按
	 * 层序加一次时，主体只排一次，且排在标题栏之后）。
	 */
	public void addChild(Component component) {
		if (children != null && component != null) {
			// A null component skips the removal but is still passed on to super.addChild.
			children.removeElement(component);
		}
		super.addChild(component);
	}

	public Vector getItems() {
		return items;
	}

	public final Dispatcher getTheme() {
		return dispatcher;
	}

	public boolean onAction(int action) {
		return false;
	}

	public void onResize(int newWidth, int newHeight) {
	}

	/**
	 * 从第 fromIndex 个子组件起重排（整棵子树自下而上排好），重建动画对象表与焦点表，
	 * 原来获得焦点的项仍保持焦点。
	 */
	public void refresh(int fromIndex) {
		if (getChildCount() > 0) {
			// A negative start index is treated as 0.
			layoutChildAt(fromIndex < 0 ? 0 : fromIndex);
		}
		// items is cleared and refilled on every refresh, in tree order with each panel's thumb
		// ahead of its children's entries.
		items.removeAllElements();
		collectScrollables(this);
		refreshFocus();
	}

	private void collectScrollables(Container c) {
		if (c instanceof ScrollBar && ((ScrollBar) c).getThumb() != null) {
			items.addElement(((ScrollBar) c).getThumb());
		}
		for (int i = 0; i < c.getChildCount(); i++) {
			Object o = c.children.elementAt(i);
			if (o instanceof Scrollable) {
				items.addElement(o);
			}
			if (o instanceof Container) {
				collectScrollables((Container) o);
			}
		}
	}

	/**
	 * 按当前子树重建焦点表；原焦点项还在时保留它，否则聚焦到原序号附近的项。
	 */
	public final void refreshFocus() {
		if (focusManager == null) {
			return;
		}
		// The old focus is read before the list is cleared so it can be restored afterwards.
		FocusableItem focused = focusManager.getFocused();
		if (focusManager.getComponents() == null) {
			focusManager.reset();
		} else {
			focusManager.clearComponents();
		}
		focusManager.addContainer(this);
		if (focused != null && focusManager.getComponents().contains(focused)) {
			focusManager.focusSilently(focused);
		} else if (focusManager.getComponents().size() > 0) {
			focusManager.focusCurrent();
		}
	}

	/**
	 * 沿 parent 向上找到最外层的 WidgetContainer（屏幕或浮层）。
	 */
	public static WidgetContainer findRoot(Component c) {
		WidgetContainer root = null;
		// The walk does not stop at the first match; it keeps the last one, so the outermost
		// WidgetContainer is returned, or null if there is none.
		for (Component p = c; p != null; p = p.getParent()) {
			if (p instanceof WidgetContainer) {
				root = (WidgetContainer) p;
			}
		}
		return root;
	}

	/**
	 * 把项所在的可滚动面板滚到它可见。
	 */
	static void showItem(FocusableItem item) {
		Container page = FocusableItem.findPage(item);
		if (page instanceof ScrollBar) {
			((ScrollBar) page).scrollToVisible(item);
		}
	}

	public void paint(Graphics2 g) {
		for (int i = 0; i < getChildCount(); i++) {
			((Component) children.elementAt(i)).paint(g);
		}
	}

	/**
	 * 按键先交给获得焦点的项；没有处理的方向键在可聚焦项之间移动焦点（并滚到可见），
	 * 焦点已到头时滚动所在面板。
	 */
	public boolean onKey(int key) {
		if (focusManager == null) {
			return false;
		}
		FocusableItem focused = focusManager.getFocused();
		if (focused != null && focused.handleKey(key)) {
			return true;
		}
		Vector list = focusManager.getComponents();
		boolean forward;
		switch (key) {
			// Keys 3 and 5 move focus backward and keys 4 and 6 move it forward; every other key
			// goes to onAction, which returns false here.
			case 3:
			case 5:
				forward = false;
				break;
			case 4:
			case 6:
				forward = true;
				break;
			default:
				return onAction(key);
		}
		// Focus moved: the newly focused item's panel is scrolled so the item is visible.
		if (list != null && list.size() > 0 && (forward ? focusManager.focusNext() : focusManager.focusPrevious())) {
			showItem(focusManager.getFocused());
			return true;
		}
		// 焦点到头：上下键滚动焦点项所在的面板，好看到后面不可聚焦的内容
		if (key == 3 || key == 4) {
			Container page = focused != null ? FocusableItem.findPage(focused) : null;
			// With no focused item, or none inside a page, the first scrollable panel in the tree
			// is scrolled instead.
			if (page == null) {
				page = findScrollingPanel(this);
			}
			if (page instanceof ScrollBar) {
				ScrollBar sb = (ScrollBar) page;
				int before = sb.getScrollY();
				if (forward) {
					sb.stepDown();
				} else {
					sb.stepUp();
				}
				// Reports handled only if the panel actually moved, so a key at the scroll limit
				// goes unhandled.
				return sb.getScrollY() != before;
			}
		}
		return false;
	}

	private static ScrollBar findScrollingPanel(Container c) {
		for (int i = 0; i < c.getChildCount(); i++) {
			Object o = c.children.elementAt(i);
			// Depth-first in child order, returning the first panel of non-zero type even when its
			// content fits.
			if (o instanceof ScrollBar && ((ScrollBar) o).getType() != 0) {
				return (ScrollBar) o;
			}
			if (o instanceof Container) {
				ScrollBar sb = findScrollingPanel((Container) o);
				if (sb != null) {
					return sb;
				}
			}
		}
		return null;
	}

	/**
	 * 按下：把焦点移到按下处可见的可聚焦项上（不触发它）。
	 */
	public boolean onPointerMove(int x, int y) {
		if (focusManager == null || focusManager.getComponents() == null) {
			return false;
		}
		Vector list = focusManager.getComponents();
		// The focus list is searched backward. An item whose point falls outside its panel's
		// viewport is skipped, because it is scrolled out of sight there.
		for (int i = list.size() - 1; i >= 0; i--) {
			FocusableItem item = (FocusableItem) list.elementAt(i);
			if (item.isFocusable() && Graphics2.contains(x, y, item.getLeft(), item.getTop(), item.getWidth2(), item.getHeight2())) {
				Container page = FocusableItem.findPage(item);
				if (page instanceof ScrollBar) {
					ScrollBar sb = (ScrollBar) page;
					if (!Graphics2.contains(x, y, sb.getLeft2(), sb.getTop2(), sb.getWidth(), sb.getHeight())) {
						continue;
					}
				}
				if (!item.isFocused()) {
					focusManager.focusComponentWithMode(item, 2);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 拖动：交给按下处的面板滚动内容。
	 */
	public boolean onPointerPress(int x, int y) {
		// Only direct ScrollBar children are tried, each through its drag handler.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Object o = children.elementAt(i);
			if (o instanceof ScrollBar) {
				ScrollBar sb = (ScrollBar) o;
				if (Graphics2.contains(x, y, sb.getLeft2(), sb.getTop2(), sb.getWidth(), sb.getHeight()) && sb.onPointerDrag(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 抬起（点按）：交给点中的面板，由它找到点中的项；没有面板时直接找焦点表里点中的项。
	 */
	public boolean onPointerDrag(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Component c = (Component) children.elementAt(i);
			if (c instanceof ScrollBar) {
				ScrollBar sb = (ScrollBar) c;
				// The first panel whose viewport holds the point gets the tap and its result is
				// returned; children below it are not tried.
				if (Graphics2.contains(x, y, sb.getLeft2(), sb.getTop2(), sb.getWidth(), sb.getHeight())) {
					return sb.onPointerPress(x, y);
				}
			} else if (c instanceof FocusableItem && Graphics2.contains(x, y, c.getLeft(), c.getTop(), c.getWidth2(), c.getHeight2())) {
				FocusableItem item = (FocusableItem) c;
				boolean handled = item.handlePointer(x, y);
				if (focusManager != null && item.isFocusable() && !item.isFocused()) {
					focusManager.focusComponentWithMode(item, 2);
				}
				return handled;
			}
		}
		return false;
	}
}
