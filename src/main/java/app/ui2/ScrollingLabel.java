package app.ui2;

import app.render.Graphics2;

/**
 * A label row whose only setting is whether it takes focus; it shows its background, or the
 * focus background while focused.
 */
public final class ScrollingLabel extends FocusableItem {

	public final void paint(Graphics2 g) {
		// Fills the whole bounds, ignoring padding; nothing else is drawn.
		g.setColor(focused ? focusBgColor : bgColor);
		g.fillRect(left, top, width, height);
	}
}
