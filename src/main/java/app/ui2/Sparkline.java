package app.ui2;

import app.render.Graphics2;
import app.widget.Component;

/**
 * Horizontal divider: one 1-pixel line per colour, stacked downward inside the bounds, in a strip
 * at least barWidth pixels high. With an icon the icon is stretched over the width instead.
 */
public final class Sparkline extends Component {
	private int[] colors = new int[]{};
	private int barWidth;

	public final void setValues(int[] colors) {
		this.colors = colors;
		updateHeight();
	}

	public final void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		updateHeight();
	}

	public final void setIcon(javax.microedition.lcdui.Image icon) {
		super.setIcon(icon);
		updateHeight();
	}

	private void updateHeight() {
		if (icon != null) {
			height = icon.getHeight();
		} else {
			// Example: padding 2 and 2, three colours and barWidth 6 give a height of 2 + 6 + 2 =
			// 10.
			height = getPaddingTop() + Math.max(colors.length, barWidth) + getPaddingBottom();
		}
	}

	public final void paint(Graphics2 g) {
		if (icon != null) {
			Graphics2.fillImage(g, icon, left, top, width, height);
			return;
		}
		// the lines sit in the middle of the strip
		int lineTop = top + getPaddingTop() + (Math.max(colors.length, barWidth) - colors.length >> 1);
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			// The right end is inclusive, hence the -1.
			g.drawLine(left + getPaddingLeft(), lineTop + i, left + width - getPaddingRight() - 1, lineTop + i);
		}
	}
}
