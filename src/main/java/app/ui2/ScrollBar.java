/*
 * Scrollable panel that keeps two rectangles: the content area (left/top/width/height) and a fixed
 * viewport (left2/top2/width2/height2). Scrolling moves the content top and every child through
 * shiftY, and clampScroll keeps the content covering the viewport. Layout comes from ListLayout,
 * which hands widths and content height back through fitWidth and setContentHeight; refresh then
 * asks the parent and the root WidgetContainer to update the layout and focus list. Each change to
 * size or position passes the content height, viewport height and offset on to the thumb through
 * updateThumb. Keys go to the focused child first; pointer events are hit-tested against children
 * from last to first; painting is clipped to the viewport.
 */
package app.ui2;

import app.render.Graphics2;
import app.ui.ListLayout;
import app.widget.Component;
import app.widget.Container;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;
import java.util.Vector;

/**
 * 可滚动的面板（不是滚动条本身）。内容区是 left/top/width/height（getLeft/getTop/getWidth2/getHeight2），
 * 视口是 left2/top2/width2/height2（getLeft2/getTop2/getWidth/getHeight）。滚动时内容（连同子组件）
 * 相对固定的视口上下移动；type 为 0 的面板不滚动，视口随内容长高。
 */
public class ScrollBar extends Container {
	/**
	 * Viewport rectangle. It moves only through setBounds2 and moveBy; scrolling changes top
	 * instead, so getScrollY = top2 - top is 0 at the top and grows as the content moves up.
	 */
	protected int left2;
	protected int top2;
	protected int width2;
	protected int height2;
	/** 0 = 静态，其余 = 可滚动（显示滚动指示条 thumb） */
	protected byte type;
	protected int layoutMode;
	/**
	 * Created only by setType with a non-zero type. It is null for static panels, and the scroll,
	 * paint and collectScrollables code checks for that.
	 */
	protected ProgressBar thumb;
	/**
	 * Thumb width in pixels; updateThumb places the thumb flush with the viewport's right edge at
	 * left2 + width2 - barWidth.
	 */
	protected int barWidth = 4;
	/** true 时不画背景（CSS 的 nobg） */
	private boolean locked;
	/** 没有明确给过高度（或给的是 0）：视口高度跟随内容 */
	private boolean fitHeight = true;
	/** 没有明确给过宽度（或给的是 0）：宽度由 ListLayout 决定（竖排父容器的内宽，否则内容宽） */
	private boolean fitWidth = true;

	/**
	 * 新面板与屏幕同宽，直到给出明确的宽度或由 ListLayout 定宽。
	 */
	public ScrollBar() {
		alignX = 2;
		width = width2 = GameCanvas.getScreenWidth();
	}

	// ---------- 类型与视口 ----------

	public final byte getType() {
		return type;
	}

	/**
	 * 可滚动的面板第一次设置类型时建立滚动指示条。
	 */
	public void setType(byte type) {
		this.type = type;
		// The thumb is created only once. A later setType(0) keeps it, but paint and handleKey
		// also check type, so it is neither drawn nor used.
		if (type != 0 && thumb == null) {
			thumb = new ProgressBar(true);
			thumb.setWidth(barWidth);
			updateThumb();
		}
	}

	public final int getLeft2() {
		return left2;
	}

	public final int getTop2() {
		return top2;
	}

	public int getWidth() {
		return width2;
	}

	public int getHeight() {
		return height2;
	}

	/**
	 * 内容区去掉左右内边距后的宽度。
	 */
	public final int getInnerWidth() {
		return width2 - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * 把面板（视口与内容）移到 (x, y) 并设成 w x h，滚动位置回到顶部，再重新排列子组件。
	 */
	public void setBounds2(int x, int y, int w, int h) {
		// The content and children are shifted by the difference before left/top are overwritten
		// below. Because content and viewport both end at (x, y), the scroll offset becomes 0; for
		// example top2=100, top=60, y=200 gives shiftY(140), so top becomes 200.
		shiftX(x - left);
		shiftY(y - top);
		left2 = x;
		top2 = y;
		width = width2 = w;
		height = height2 = h;
		// A size of 0 means "follow the content", so passing 0 switches the panel back to
		// auto-sizing.
		fitHeight = h == 0;
		fitWidth = w == 0;
		if (getChildCount() > 0) {
			layoutFromStart();
		}
		updateThumb();
	}

	public void setLeft(int x) {
		// Goes through moveBy, so the children move with the panel and the scroll offset is kept.
		moveBy(x - left2, 0);
	}

	public void setTop(int y) {
		moveBy(0, y - top2);
	}

	public void setWidth(int w) {
		width = width2 = w;
		fitWidth = w == 0;
		updateThumb();
	}

	public final boolean hasFixedWidth() {
		return !fitWidth;
	}

	public final boolean hasFixedHeight() {
		return !fitHeight;
	}

	/**
	 * ListLayout 给没有明确宽度的面板定宽；之后仍按没有明确宽度对待。
	 */
	public final void fitWidth(int w) {
		width = width2 = w;
		// setWidth sets fitWidth to (w == 0). The next line forces it back to true so the next
		// ListLayout pass still treats the panel as auto-width.
		setWidth(w);
		fitWidth = true;
		updateThumb();
	}

	public void setHeight(int h) {
		height = height2 = h;
		fitHeight = h == 0;
		updateThumb();
	}

	/**
	 * ListLayout 算出的内容高度。内容区至少与视口一样高（内容短时不滚动）。没有明确高度的
	 * 面板，视口就是内容的高度；有明确高度的静态面板，视口只会随内容长高。
	 */
	public final void setContentHeight(int h) {
		// Example: fixed height2=100, type 1, h=300 keeps the viewport at 100 with content 300,
		// giving 200 pixels of scroll range. With type 0 the viewport grows to 300 instead. With
		// h=50, height stays 100, so there is nothing to scroll.
		if (fitHeight || (type == 0 && height2 < h)) {
			height2 = h;
		}
		height = h > height2 ? h : height2;
		updateThumb();
	}

	/**
	 * 整体平移：视口、内容与所有子组件一起移动，滚动位置不变。
	 */
	public final void moveBy(int dx, int dy) {
		// Viewport and content move by the same amount, so top2 - top (the scroll offset) does not
		// change.
		left2 += dx;
		top2 += dy;
		shiftX(dx);
		shiftY(dy);
	}

	public void translate(int dx, int dy) {
		moveBy(dx, dy);
	}

	/**
	 * 内容横向移动 n；嵌套的面板整体跟着移动（视口也动）。
	 */
	public void shiftX(int n) {
		// A zero shift returns early, so no children are touched.
		if (n == 0) {
			return;
		}
		left += n;
		for (int i = 0; i < getChildCount(); i++) {
			Component c = (Component) children.elementAt(i);
			// Nested containers move through their own translate (for a ScrollBar that is moveBy,
			// which moves its viewport too). Plain components only have their left changed.
			if (c instanceof Container) {
				((Container) c).translate(n, 0);
			} else {
				c.setLeft(c.getLeft() + n);
			}
		}
	}

	/**
	 * 内容纵向移动 n（正数向下），即滚动；嵌套的面板整体跟着移动。
	 */
	public void shiftY(int n) {
		if (n == 0) {
			return;
		}
		top += n;
		for (int i = 0; i < getChildCount(); i++) {
			Component c = (Component) children.elementAt(i);
			if (c instanceof Container) {
				((Container) c).translate(0, n);
			} else {
				c.setTop(c.getTop() + n);
			}
		}
		updateThumb();
	}

	// ---------- 滚动 ----------

	private int clampScroll(int dy) {
		// 向下移动（dy > 0）最多到内容顶与视口顶对齐；向上最多到内容底与视口底对齐
		if (dy > 0) {
			// room is the current scroll offset. Example: top2=100, top=60, dy=50 gives room=40,
			// so the result is 40 and the content top lands exactly on the viewport top.
			int room = top2 - top;
			return dy > room ? (room > 0 ? room : 0) : dy;
		}
		// room is how far the content bottom sits below the viewport bottom. Example: top=60,
		// height=300, top2=100, height2=100 gives 360-200=160, so dy=-200 becomes -160.
		int room = (top + height) - (top2 + height2);
		if (room < 0) {
			room = 0;
		}
		return -dy > room ? -room : dy;
	}

	/**
	 * 内容移动 dy（已限制在可滚动范围内）。
	 */
	public final void scrollBy(int dy) {
		int d = clampScroll(dy);
		// A fully clamped move changes nothing, so the thumb fade is not restarted.
		if (d != 0) {
			shiftY(d);
			if (thumb != null) {
				// 滚动指示条重新淡入淡出，由 Dispatcher 的计时器驱动
				thumb.resetTimer();
				// The thumb is animated as one of the root's items (see collectScrollables), so
				// the root's dispatcher timer has to be running for it to fade.
				WidgetContainer root = WidgetContainer.findRoot(this);
				if (root != null && root.dispatcher != null) {
					root.dispatcher.startTimer();
				}
			}
		}
	}

	public final void stepUp() {
		// A positive step moves the content down by one text line (font height plus spacing) to
		// reveal earlier content; clampScroll stops it at the top.
		scrollBy(GameCanvas.getFontHeight() + getSpacing());
	}

	public final void stepDown() {
		scrollBy(-(GameCanvas.getFontHeight() + getSpacing()));
	}

	/**
	 * 先按当前子组件重新排好内容（新加的子组件就此就位），再滚动到偏移 offset（0 为顶部）。
	 */
	public final void scrollTo(int offset) {
		ListLayout.layoutAll(this);
		if (parent != null) {
			parent.layoutChild(this);
		}
		shiftY(top2 - offset - top);
	}

	public final int getScrollY() {
		return top2 - top;
	}

	/**
	 * 让 item 完全出现在视口内（必要时滚动）。
	 */
	public final void scrollToVisible(Component item) {
		// Item above the viewport: scroll down just enough. Example: item top 80, top2 100 gives
		// scrollBy(20).
		if (item.getTop() < top2) {
			scrollBy(top2 - item.getTop());
		} else if (item.getTop() + item.getHeight2() > top2 + height2) {
			int d = item.getTop() + item.getHeight2() - (top2 + height2);
			// 比视口还高的项只滚到它的顶部
			if (item.getTop() - d < top2) {
				d = item.getTop() - top2;
			}
			scrollBy(-d);
		}
	}

	public final ProgressBar getThumb() {
		return thumb;
	}

	public final int getBarWidth() {
		return barWidth;
	}

	private void updateThumb() {
		if (thumb != null) {
			thumb.setLeft(left2 + width2 - barWidth);
			thumb.setTop(top2);
			// Max is the content height, current is the viewport height, and the scroll offset is
			// top - top2, which is 0 or negative.
			thumb.setMaxValue(height);
			thumb.setCurrentValue(height2);
			thumb.setScrollOffset(top - top2);
		}
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	// ---------- 布局与焦点 ----------

	/**
	 * 重新排列自己的子树，再让上层从自己开始重排，然后更新所在屏幕的焦点表。
	 */
	public void refresh(int fromIndex) {
		ListLayout.layoutAll(this);
		if (parent != null) {
			parent.layoutChild(this);
		}
		updateThumb();
		WidgetContainer root = WidgetContainer.findRoot(this);
		if (root != null) {
			root.refreshFocus();
		}
	}

	/**
	 * 把焦点给本面板内第 index 个可聚焦项，并滚到它可见。
	 */
	public final void setSelectedIndex(int index) {
		WidgetContainer root = WidgetContainer.findRoot(this);
		if (root == null || root.focusManager == null) {
			return;
		}
		// 子组件可能刚插入，先按当前子树重建焦点表
		root.refreshFocus();
		Vector list = root.focusManager.getComponents();
		if (list == null) {
			return;
		}
		// n counts only focusable items inside this panel, in focus-list order; an index past the
		// last one does nothing.
		int n = 0;
		for (int i = 0; i < list.size(); i++) {
			FocusableItem item = (FocusableItem) list.elementAt(i);
			if (isAncestorOf(item) && item.isFocusable()) {
				if (n == index) {
					root.focusManager.focusComponentWithMode(item, 0);
					WidgetContainer.showItem(item);
					return;
				}
				n++;
			}
		}
	}

	private boolean isAncestorOf(Component c) {
		// The walk starts at the item's parent, so items in nested panels count as well.
		for (Container p = c.getParent(); p != null; p = p.getParent()) {
			if (p == this) {
				return true;
			}
		}
		return false;
	}

	// ---------- 输入 ----------

	/**
	 * 先交给本面板内获得焦点的项处理；上下键没人处理时滚动一步。
	 */
	public boolean handleKey(int key) {
		// Only the first focused direct child is asked. If it declines, the loop stops and falls
		// through to scrolling.
		for (int i = 0; i < getChildCount(); i++) {
			Component c = (Component) children.elementAt(i);
			if (c instanceof FocusableItem && ((FocusableItem) c).isFocused()) {
				if (((FocusableItem) c).handleKey(key)) {
					return true;
				}
				break;
			}
		}
		// Key 3 calls stepUp and key 4 calls stepDown, but only on a scrollable panel whose
		// content is taller than the viewport. The result is true only if the content actually
		// moved, so at either end the key stays unhandled.
		if (type != 0 && height > height2) {
			int before = top;
			if (key == 3) {
				stepUp();
			} else if (key == 4) {
				stepDown();
			}
			return top != before;
		}
		return false;
	}

	/**
	 * 点按 (x, y)：交给点中的子面板或可聚焦项；可聚焦项先按原样处理点按，再取得焦点。
	 */
	public boolean onPointerPress(int x, int y) {
		// The hit test uses the viewport, so content scrolled out of view cannot be pressed.
		if (!Graphics2.contains(x, y, left2, top2, width2, height2)) {
			return false;
		}
		// Children are searched from last to first, so the ones painted last (on top) are hit
		// first. A nested panel that declines lets the search go on, but a hit focusable item ends
		// it.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Component c = (Component) children.elementAt(i);
			if (c instanceof ScrollBar) {
				ScrollBar sb = (ScrollBar) c;
				if (Graphics2.contains(x, y, sb.left2, sb.top2, sb.width2, sb.height2) && sb.onPointerPress(x, y)) {
					return true;
				}
			} else if (c instanceof FocusableItem && Graphics2.contains(x, y, c.getLeft(), c.getTop(), c.getWidth2(), c.getHeight2())) {
				FocusableItem item = (FocusableItem) c;
				// handlePointer runs before the focus change, so the item still sees its focus
				// state from before the press.
				boolean handled = item.handlePointer(x, y);
				if (item.isFocusable() && !item.isFocused()) {
					WidgetContainer root = WidgetContainer.findRoot(this);
					if (root != null && root.focusManager != null) {
						root.focusManager.focusComponentWithMode(item, 2);
					}
				}
				return handled;
			}
		}
		return false;
	}

	/**
	 * 拖动：内容随指针移动（与上一次指针位置之差）；先让点中的可滚动子面板处理。
	 */
	public boolean onPointerDrag(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Component c = (Component) children.elementAt(i);
			if (c instanceof ScrollBar) {
				ScrollBar sb = (ScrollBar) c;
				// Nested panels get the drag first; a static or short one returns false, and then
				// this panel scrolls.
				if (Graphics2.contains(x, y, sb.left2, sb.top2, sb.width2, sb.height2) && sb.onPointerDrag(x, y)) {
					return true;
				}
			}
		}
		if (type == 0 || height <= height2) {
			return false;
		}
		// Uses the last pointer y recorded by the canvas. Example: last 200, y 180 gives
		// scrollBy(-20), so the content follows the finger upward. A negative value skips
		// scrolling, but the drag is still consumed.
		int last = AppPlatform.canvas.getPointerY();
		if (last >= 0) {
			scrollBy(y - last);
		}
		return true;
	}

	// ---------- 绘制 ----------

	public void paint(Graphics2 g) {
		// Every draw below is clipped to the viewport; restoreClip at the end undoes it.
		g.clipRect(left2, top2, width2, height2);
		if (!locked) {
			g.setColor(bgColor);
			g.fillRect(left2, top2, width2, height2);
		}
		if (icon != null) {
			Graphics2.fillImage(g, icon, left2, top2, width2, height2);
		}
		for (int i = 0; i < getChildCount(); i++) {
			Component c = (Component) children.elementAt(i);
			boolean visible;
			if (c instanceof ScrollBar) {
				ScrollBar sb = (ScrollBar) c;
				// Nested panels are tested by their viewport, and other children by their own
				// bounds, so children scrolled fully out of view are not painted.
				visible = Graphics2.intersects(sb.left2, sb.top2, sb.width2, sb.height2, left2, top2, width2, height2);
			} else {
				visible = Graphics2.intersects(c.getLeft(), c.getTop(), c.getWidth2(), c.getHeight2(), left2, top2, width2, height2);
			}
			if (visible) {
				c.paint(g);
			}
		}
		// The thumb is drawn last, over the children, and only when there is something to scroll.
		if (thumb != null && type != 0 && height > height2) {
			thumb.paint(g);
		}
		g.restoreClip();
	}
}
