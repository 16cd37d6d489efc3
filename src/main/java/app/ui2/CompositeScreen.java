/*
 * A full-screen container that holds up to five overlay widgets in slots indexed by each widget's
 * kind. The highest-numbered filled slot is the active one and receives key and pointer input;
 * with no active slot, input goes to the container's own items and subclass hooks. addChild and
 * removeChild keep activeIndex and activeChildren in step and pass the active item list to the
 * dispatcher after every change. paint draws the background, then the own items, then every filled
 * slot in ascending order, so higher slots cover lower ones.
 */
package app.ui2;

import app.core.Dispatcher;
import app.render.Graphics2;
import app.widget.FocusManager;
import app.widget.GameCanvas;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CompositeScreen extends WidgetContainer {
	/**
	 * The item list returned by getItems and handed to the dispatcher: either this container's own
	 * items or the active slot's items.
	 */
	private Vector activeChildren;
	
	/**
	 * Indexed by widget kind, so addChild needs kinds 0 to 4; any other kind throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public WidgetContainer[] slots = new WidgetContainer[5];
	/**
	 * -1 means no slot is active; otherwise it is the index of the highest filled slot.
	 */
	public byte activeIndex;
	protected Hashtable attributes = new Hashtable();
	protected boolean dirty = false;

	public final void setAttributes(Hashtable values) {
		// A null argument keeps the current table.
		if (values != null) {
			this.attributes = values;
		}
	}

	public final Hashtable getAttributes() {
		return attributes;
	}

	public CompositeScreen(int kind, Dispatcher theme) {
		super(kind);
		
		this.dispatcher = theme;
		this.focusManager = new FocusManager();
		// The kind passed to super is replaced by -1 for the screen itself.
		this.kind = -1;
		activeIndex = -1;
		// No slot is filled yet, so the screen's own items are exposed.
		activeChildren = items;
		width = GameCanvas.getScreenWidth();
		height = GameCanvas.getScreenHeight();
		left = 0;
		top = 0;
	}
	
	public boolean onAction(int action) {
		return false;
	}
	
	public final void setHeight(int value) {
		// Zero or a negative value falls back to the full screen height.
		height = (value <= 0) ? GameCanvas.getScreenHeight() : value;
	}
	
	public final void setWidth(int value) {
		width = (value <= 0) ? GameCanvas.getScreenWidth() : value;
	}
	
	public Vector getItems() {
		return activeChildren;
	}
	
	public final void addChild(WidgetContainer widget) {
		byte kind = widget.getKind();
		slots[kind] = widget;
		
		widget.setParent(this);
		
		// activeIndex only grows here: adding kind 1 while slot 3 is active keeps 3 active, so the
		// new widget is painted but gets no input until slot 3 is removed.
		if (kind > activeIndex) {
			activeIndex = kind;
		}
		
		// Taken from the active slot, which may be the new widget or an existing higher one.
		activeChildren = slots[activeIndex].getItems();
		dispatcher.setItems(activeChildren);
	}
	
	public final void removeChild(byte kind) {
		// if valid index then remove child
		if (kind >= 0 && kind < 5) {
			if (slots[kind] != null) {
				slots[kind].setParent(null);
			}
			
			slots[kind] = null;
		}
		
		// if removing active widget reset activeIndex
		if (kind == activeIndex) {
			// Walks down to the next filled slot. With slots 0 and 3 filled, removing 3 steps
			// through 2 and 1 and stops at 0. With none filled, it reaches -1 and then breaks on
			// the next pass.
			do {
				if (activeIndex < 0) {
					break;
				}
				
				activeIndex--;
			} while (activeIndex < 0 || slots[activeIndex] == null);
		}
		
		// no children - use default items
		if (activeIndex == -1) {
			activeChildren = items;
		} else {
			activeChildren = slots[activeIndex].getItems();
		}

		// The dispatcher is updated even when a slot other than the active one was removed.
		dispatcher.setItems(activeChildren);
	}
	
	public final void paint(Graphics2 g) {
		g.setColor(bgColor);
		g.fillRect(left, top, width, height);
		
        // Own items are painted before the slots so that overlays cover them.
        super.paint(g);
        
        // paint child widgets
        for (int i = 0; i < slots.length; i++) {
        	if (slots[i] != null) {
        		slots[i].paint(g);
        	}
        }
	}
	
	public boolean onKey(int key) {
		// With no overlay, keys 1 and 2 go first to handleAction. If that leaves them unhandled,
		// key 2 pops the screen, and key 1 is consumed only when canGoBack returns true; otherwise
		// key 1 falls through to super.onKey.
		if (activeIndex == -1) {
			if (key == 1 || key == 2) {
				if (handleAction(key)) {
					return true;
				}
				
				if (key == 1) {
					if (canGoBack()) {
						return true;
					}
				} else if (key == 2) {
					dispatcher.getNavigator().popScreen();
					return true;
				}
			}
			
			// key 14 is passed on as 21
			if (key == 14) {
				key = 21;
			}
		
			return super.onKey(key);
		} else if (slots[activeIndex] != null) {
			// only the widget of kind 2 gets key 14 unchanged
			if (activeIndex != 2 && key == 14) {
				key = 21;
			}
			
			return slots[activeIndex].onKey(key);
		}
		
		// Reached only when activeIndex names an empty slot.
		return false;
	}
	
	protected abstract boolean canGoBack();

	public final void showDefault() {
		// Input then returns to the next lower filled slot, or to the screen's own items.
		removeChild((byte) 2);
	}
	
	protected abstract boolean handleAction(int key);

	public boolean onPointerPress(int x, int y) {
		if (activeIndex == -1) {
			return super.onPointerPress(x, y);
		} else {
			if (activeIndex >= 0 && slots[activeIndex] != null) {
				return slots[activeIndex].onPointerPress(x, y);
			}
		}
		
		return false;
	}
	
	public boolean onPointerDrag(int x, int y) {
		if (activeIndex == -1) {
			return super.onPointerDrag(x, y);
		} else {
			if (activeIndex >= 0 && slots[activeIndex] != null) {
				return slots[activeIndex].onPointerDrag(x, y);
			}
		}
		
		return false;
	}
	
	public boolean onPointerMove(int x, int y) {
		if (activeIndex == -1) {
			return super.onPointerMove(x, y);
		} else if (slots[activeIndex] != null) {
			return slots[activeIndex].onPointerMove(x, y);
		}
		
		return false;
	}
	
	/**
	 * The screen's submit button, for screens that have one.
	 */
	public FocusableItem getSubmitItem() {
		return null;
	}
	
	public void onResize(int newWidth, int newHeight) {
		// Resizing is forwarded to the filled slots only, not to the screen's own items.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				slots[i].onResize(newWidth, newHeight);
			}
		}
	}

	public final void activate() {
		// activate cannot be overridden, so subclasses hook into showing through onShow, which
		// runs after refresh(0).
		refresh(0);
		
		onShow();
	}
	
	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onShow() {
		
	}

	public void onHide() {
		
	}
	
	public abstract void setCommand(Scrollable cmd);
	public abstract void setActive(boolean active);

	public void onUpdate() {

	}
}
