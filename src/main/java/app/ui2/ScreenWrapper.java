/*
 * An overlay of kind 2 for a CompositeScreen: a foot bar pinned to the bottom of the screen and a
 * menu body placed just above it. Pointer drags not taken by the bar go to the body. Keys go to
 * the body, except key 2, which removes the overlay from its parent. show expands and focuses the
 * body, then lays everything out.
 */
package app.ui2;

import app.Commands;
import app.UiStrings;
import app.render.Graphics2;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;
import javax.microedition.lcdui.Image;

public final class ScreenWrapper extends WidgetContainer {
	private FootBar header;
	private MenuItem body;
	
	public ScreenWrapper() {
		this(Commands.MENU_ITEM);
	}

	public ScreenWrapper(int kind) {
		super(0);
		
		// Kind 2 is the slot that CompositeScreen passes key 14 to unchanged and that showDefault
		// removes.
		this.kind = 2;
		
		header = (FootBar)WidgetFactory.createWidget(Commands.FOOT_BAR_TYPE);
		header.setLeftText(UiStrings.zoomLabels[0]);
		header.setRightText(UiStrings.zoomLabels[1]);
		
		body = (MenuItem)WidgetFactory.createWidget(kind);
		body.setFocusable(true);
	}
	
	public final void onResize(int newWidth, int newHeight) {
		int screenHeight = GameCanvas.getScreenHeight();
		
		header.setWidth(AppPlatform.canvas.getWidth());
		header.setTop(screenHeight - header.getHeight2());
		
		body.setLeft(3);
		body.setTop(header.getTop() - 1);
		body.layoutChildren();
	}

	public final boolean onAction(int action) {
		return false;
	}

	public final boolean onKey(int key) {
		switch (key) {
			case 2:
				((CompositeScreen)parent).removeChild(kind);
				return true;
				
			default:
				return body.handleKey(key);
		}
	}
	
	public final void setLeft(int left) {
		// Only the body moves; the next onResize resets it to left 3 and to the bar's top minus
		// one.
		body.setLeft(left);
	}
	
	public final void setTop(int top) {
		body.setTop(top);
	}
	
	public final void setBody(MenuItem body) {
		// The given menu becomes a child of the existing body rather than replacing it.
		this.body.addChild(body);
	}

	public final void show() {
		this.body.setExpanded(true);
		this.body.setFocused(true, 0);
		
		onResize(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
	}

	public final boolean onPointerDrag(int px, int py) {
		if (header != null && header.handleClick(px, py)) {
			return true;
		}
		
		return body.handlePointer(px, py);
	}
	
	public final void paint(Graphics2 g) {
		header.paint(g);
		body.paint(g);
	}

	public final void setHeaderImage(Image icon) {
		header.setIcon(icon);
	}
}
