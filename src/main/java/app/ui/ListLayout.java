/*
 * Places the children of a Container in a row or a column inside its padding, with spacing between
 * them. Nested containers are laid out first, from the bottom up, so each child's size is known
 * before it is placed. Containers with no fixed width can be sized here: in a column they take the
 * column's inner width, and elsewhere they take the width of their content. A ScrollBar container
 * also gets its content height updated. Whole pages do not use the row and column code; their
 * layers are only stacked one after another.
 */
package app.ui;

import app.ui2.ScrollBar;
import app.ui2.WidgetContainer;
import app.widget.Component;
import app.widget.Container;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Container 的排列算法。alignX 是排列方式（CSS 的 layout）：0 = 子组件自行定位，1 = 横排，
 * 2 = 竖排；alignY 是子组件在另一方向上的对齐（CSS 的 constraint，取 Graphics 锚点位）：
 * 含 VCENTER(2) 时居中，含 RIGHT(8) 或 BOTTOM(32) 时靠末端，其余（如默认的 1、TOP 16）靠起始端。
 * 排列方向上总是从起始端依次排（屏幕要居中时自己设内边距）。排列从容器的内边距（bound0..3）
 * 内开始，子组件之间隔 spacing。ScrollBar 子组件按视口占位并整体移动；ScrollBar 容器的内容
 * 高度随之更新。
 */
public final class ListLayout {

	private ListLayout() {
	}

	/**
	 * 排好 c 的整棵子树（不向上层传播）；c 本身不排列（对齐值为负）时也排它里面的容器。
	 */
	public static void layoutAll(Container c) {
		// A negative alignment means c's own children are not placed; only the containers inside
		// them are laid out.
		if (c.getAlignX() < 0 || c.getAlignY() < 0) {
			prepare(c, 0, c.getAlignX());
		} else {
			c.layoutFromStart();
		}
	}

	/**
	 * 先排好从 fromIndex 起各子容器的子树（自下而上，子面板的大小因此先定下来）；竖排容器里
	 * 没给过宽度的子面板先取容器的内宽。整页只排它各层里面的内容，不移动它，也不重排它的各层。
	 */
	private static void prepare(Container c, int fromIndex, byte alignX) {
		// Inner width is the container width minus its left and right padding; only column
		// containers (alignX 2) use it, to stretch panels that have no width yet.
		int innerWidth = widthOf(c) - c.getPaddingLeft() - c.getPaddingRight();
		for (int i = fromIndex; i < c.getChildCount(); i++) {
			Object o = c.children.elementAt(i);
			if (isPage(o)) {
				Container page = (Container) o;
				for (int j = 0; j < page.getChildCount(); j++) {
					if (page.children.elementAt(j) instanceof Container) {
						// Each layer of a page lays out its own children, but the layer itself is
						// not moved.
						layoutAll((Container) page.children.elementAt(j));
					}
				}
			} else if (o instanceof Container) {
				if (o instanceof ScrollBar && !((ScrollBar) o).hasFixedWidth() && alignX == 2 && innerWidth > 0) {
					((ScrollBar) o).fitWidth(innerWidth);
				}
				// Recursion with layoutAll means the deepest containers are sized before their
				// parents are arranged.
				layoutAll((Container) o);
			}
		}
	}

	/**
	 * These four helpers read a ScrollBar's size and position through its own getters and every
	 * other component through the generic ones; the placing code uses them for both reading and
	 * moving.
	 */
	private static int widthOf(Component c) {
		return c instanceof ScrollBar ? ((ScrollBar) c).getWidth() : c.getWidth2();
	}

	private static int heightOf(Component c) {
		return c instanceof ScrollBar ? ((ScrollBar) c).getHeight() : c.getHeight2();
	}

	private static int leftOf(Component c) {
		return c instanceof ScrollBar ? ((ScrollBar) c).getLeft2() : c.getLeft();
	}

	private static int topOf(Component c) {
		return c instanceof ScrollBar ? ((ScrollBar) c).getTop2() : c.getTop();
	}

	/**
	 * 整页（WidgetContainer：屏幕、浮层，或放在标签容器里的 CompositeScreen）在 onResize 里
	 * 按屏幕坐标摆放自己的各层。放在面板里时整页像其他子组件一样随排列移动。
	 */
	private static boolean isPage(Object o) {
		return o instanceof WidgetContainer;
	}


	/**
	 * A ScrollBar is moved by the difference from its current position, another Container is
	 * translated by that difference, and a plain component gets its position set directly.
	 */
	private static void moveTo(Component c, int x, int y) {
		if (c instanceof ScrollBar) {
			ScrollBar sb = (ScrollBar) c;
			sb.moveBy(x - sb.getLeft2(), y - sb.getTop2());
		} else if (c instanceof Container) {
			((Container) c).translate(x - c.getLeft(), y - c.getTop());
		} else {
			c.setLeft(x);
			c.setTop(y);
		}
	}

	/**
	 * 从第 fromIndex 个子组件起重新排列 c 的子组件（它们里面的容器先排好）。
	 */
	public static void layoutItems(Container c, int fromIndex, byte alignX, byte alignY) {
		Vector children = c.children;
		int count = children == null ? 0 : children.size();
		if (count == 0) {
			return;
		}
		// A starting index out of range falls back to 0, which lays out everything again.
		if (fromIndex < 0 || fromIndex >= count) {
			fromIndex = 0;
		}
		prepare(c, fromIndex, alignX);
		// Layout 0 returns after the nested containers are prepared, leaving the children where
		// they put themselves.
		if (alignX == 0) {
			return;
		}
		if (isPage(c)) {
			stackLayers(c, fromIndex, alignX);
			return;
		}
		int spacing = c.getSpacing();
		if (c instanceof ScrollBar && !((ScrollBar) c).hasFixedWidth() && (c.getParent() == null || c.getParent().getAlignX() != 2)) {
			// 没给过宽度、又不在竖排容器里的面板按内容定宽：横排取整排宽，竖排取最宽的子组件
			int need = 0;
			for (int i = 0; i < count; i++) {
				int w = widthOf((Component) children.elementAt(i));
				if (alignX == 1) {
					need += w + (i > 0 ? spacing : 0);
				} else if (w > need) {
					need = w;
				}
			}
			((ScrollBar) c).fitWidth(need + c.getPaddingLeft() + c.getPaddingRight());
		}
		int innerLeft = c.getLeft() + c.getPaddingLeft();
		int innerTop = c.getTop() + c.getPaddingTop();
		int outerWidth = c instanceof ScrollBar ? ((ScrollBar) c).getWidth() : c.getWidth2();
		int innerWidth = outerWidth - c.getPaddingLeft() - c.getPaddingRight();
		if (alignX == 1) {
			layoutRow(c, children, fromIndex, alignY, spacing, innerLeft, innerTop, innerWidth);
		} else {
			layoutColumn(c, children, fromIndex, alignY, spacing, innerLeft, innerTop, innerWidth);
		}
	}

	/**
	 * 屏幕与浮层（WidgetContainer）的各层按屏幕坐标摆放：第一层留在 onResize 给的位置，竖排时
	 * 其后各层依次接在上一层下面（横排时接在右边），另一方向的位置不动。
	 */
	private static void stackLayers(Container c, int fromIndex, byte alignX) {
		Vector children = c.children;
		// The layer just before fromIndex is the anchor, so with fromIndex 0 the first layer stays
		// where onResize put it.
		int p = fromIndex > 0 ? fromIndex - 1 : 0;
		Component prev = (Component) children.elementAt(p);
		for (int i = p + 1; i < children.size(); i++) {
			Component child = (Component) children.elementAt(i);
			if (alignX == 1) {
				moveTo(child, leftOf(prev) + widthOf(prev) + c.getSpacing(), topOf(child));
			} else {
				moveTo(child, leftOf(child), topOf(prev) + heightOf(prev) + c.getSpacing());
			}
			prev = child;
		}
	}

	private static void layoutColumn(Container c, Vector children, int fromIndex, byte alignY, int spacing, int innerLeft, int innerTop, int innerWidth) {
		int count = children.size();
		int y = innerTop;
		// When only part of the list is laid out, placement continues right after the previous
		// child, which is assumed to be placed already.
		if (fromIndex > 0) {
			Component prev = (Component) children.elementAt(fromIndex - 1);
			y = topOf(prev) + heightOf(prev) + spacing;
		}
		for (int i = fromIndex; i < count; i++) {
			Component child = (Component) children.elementAt(i);
			int w = widthOf(child);
			int x = innerLeft;
			// Example: inner width 100 and child width 40 gives x = innerLeft + 30 when centred
			// and innerLeft + 60 at the end.
			if ((alignY & Graphics.VCENTER) != 0) {
				x = innerLeft + ((innerWidth - w) >> 1);
			} else if ((alignY & (Graphics.RIGHT | Graphics.BOTTOM)) != 0) {
				x = innerLeft + innerWidth - w;
			}
			moveTo(child, x, y);
			y += heightOf(child) + spacing;
		}
		// The trailing spacing is taken off. Example: top 0, top padding 2, two children 10 high,
		// spacing 3: y ends at 28, so the content height is 25 plus the bottom padding.
		int contentHeight = y - spacing - c.getTop() + c.getPaddingBottom();
		if (c instanceof ScrollBar) {
			((ScrollBar) c).setContentHeight(contentHeight);
		}
	}

	private static void layoutRow(Container c, Vector children, int fromIndex, byte alignY, int spacing, int innerLeft, int innerTop, int innerWidth) {
		int count = children.size();
		int rowHeight = 0;
		// The row height is taken from all children, including those before fromIndex, so
		// cross-axis alignment stays the same whatever the starting index.
		for (int i = 0; i < count; i++) {
			Component child = (Component) children.elementAt(i);
			if (heightOf(child) > rowHeight) {
				rowHeight = heightOf(child);
			}
		}
		int outerHeight = c instanceof ScrollBar ? ((ScrollBar) c).getHeight() : c.getHeight2();
		int innerHeight = outerHeight - c.getPaddingTop() - c.getPaddingBottom();
		// A row that is too short, or a ScrollBar with no fixed height, uses the tallest child's
		// height as its inner height.
		if (innerHeight < rowHeight || (c instanceof ScrollBar && !((ScrollBar) c).hasFixedHeight())) {
			innerHeight = rowHeight;
		}
		int x = innerLeft;
		if (fromIndex > 0) {
			Component prev = (Component) children.elementAt(fromIndex - 1);
			x = leftOf(prev) + widthOf(prev) + spacing;
		}
		for (int i = fromIndex; i < count; i++) {
			Component child = (Component) children.elementAt(i);
			int h = heightOf(child);
			int y = innerTop;
			if ((alignY & Graphics.VCENTER) != 0) {
				y = innerTop + ((innerHeight - h) >> 1);
			} else if ((alignY & (Graphics.RIGHT | Graphics.BOTTOM)) != 0) {
				y = innerTop + innerHeight - h;
			}
			moveTo(child, x, y);
			x += widthOf(child) + spacing;
		}
		if (c instanceof ScrollBar) {
			((ScrollBar) c).setContentHeight(innerHeight + c.getPaddingTop() + c.getPaddingBottom());
		}
	}
}
