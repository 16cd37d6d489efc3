/*
 * A translucent overlay panel centred horizontally, with its middle at five-sixths of the screen
 * height, that paints a scrim with an optional four-corner frame behind its children.
 * startAnimation installs it as the dispatcher's overlay and restarts the dispatcher timer;
 * scroll() stays true until displayDuration has passed since that call.
 */
package app.ui2;

import app.core.Dispatcher;
import app.widget.Component;
import app.widget.Container;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class SplashPanel extends ScrollBar implements Scrollable {
	private long startTime;
	private long displayDuration;
	private Image scrimImage;
	private Image frameImage;

	public SplashPanel(int alphaLevel, long duration, Image border) {
		long defaultDuration = 2500L;
		this.displayDuration = defaultDuration;
		this.alignX = 1;
		// A 50-pixel row of one translucent colour; fillImage spreads it over larger areas.
		int[] pixels = new int[50];
		int i = 0;
		while (i < pixels.length) {
			pixels[i] = 0x99000000;
			i = i + 1;
		}
		this.scrimImage = Image.createRGBImage(pixels, pixels.length, 1, true);
		this.frameImage = border;
	}

	public final boolean scroll() {
		return System.currentTimeMillis() - this.startTime <= this.displayDuration;
	}

	/**
	 * Children keep absolute coordinates, so after recentring every leaf component is shifted by
	 * the change. Example: screen 240 wide and panel 200 give left 20; screen 320 high and panel
	 * 60 give top 266 - 30 = 236. The second set of bounds then copies the new box for clipping
	 * and hit tests.
	 */
	public final void layoutChildAt(int childIndex) {
		super.layoutChildAt(childIndex);
		int oldLeft = this.left;
		this.left = app.widget.GameCanvas.getScreenWidth() - this.width >> 1;
		this.shiftChildrenX(this, this.left - oldLeft);
		int oldTop = this.top;
		this.top = app.widget.GameCanvas.getScreenHeight() * 5 / 6 - (this.height >> 1);
		this.shiftChildrenY(this, this.top - oldTop);
		this.left2 = this.left;
		this.top2 = this.top;
		this.width2 = this.width;
		this.height2 = this.height;
	}

	/**
	 * Recurses into nested containers and moves only leaf components; the containers' own
	 * positions stay as they were.
	 */
	private void shiftChildrenX(Container container, int dx) {
		Vector children = container.children;
		int idx = 0;
		while (idx < children.size()) {
			Object child = children.elementAt(idx);
			if (child instanceof Container) {
				Container nested = (Container) child;
				this.shiftChildrenX(nested, dx);
			} else {
				Component item = (Component) child;
				item.setLeft(item.getLeft() + dx);
			}
			idx = idx + 1;
		}
	}

	private void shiftChildrenY(Container container, int dy) {
		Vector children = container.children;
		int idx = 0;
		while (idx < children.size()) {
			Object child = children.elementAt(idx);
			if (child instanceof Container) {
				Container nested = (Container) child;
				this.shiftChildrenY(nested, dy);
			} else {
				Component item = (Component) child;
				item.setTop(item.getTop() + dy);
			}
			idx = idx + 1;
		}
	}

	public final void setLeft(int x) {
		super.setLeft(x);
	}

	public final void setTop(int y) {
		super.setTop(y);
	}

	/**
	 * Painting is clipped to the panel bounds, and every clipRect here is paired with a
	 * restoreClip.
	 */
	public final void paint(app.render.Graphics2 g) {
		g.clipRect(this.left2, this.top2, this.width2, this.height2);
		if (this.scrimImage != null) {
			if (this.frameImage == null) {
				app.render.Graphics2.fillImage(g, this.scrimImage, this.left2, this.top2, this.width2, this.height2);
			} else {
				// the corner image is drawn once per corner, transformed for each
				g.drawImage(this.frameImage, this.left, this.top, 20);
				// Top-right corner: rotated 90 degrees (transform 5) and anchored TOP|RIGHT (24)
				// at the panel's right edge.
				g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 5, this.left + this.width, this.top, 24);
				// Bottom-left corner: rotated 270 degrees (6) and anchored BOTTOM|LEFT (36).
				g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 6, this.left, this.top + this.height, 36);
				// Bottom-right corner: rotated 180 degrees (3) and anchored BOTTOM|RIGHT (40).
				g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 3, this.left + this.width, this.top + this.height, 40);
				// The scrim covers the full-width band between the corner rows; the two clipped
				// fills below cover the gaps between the corners in the top and bottom rows.
				app.render.Graphics2.fillImage(g, this.scrimImage, this.left, this.top + this.frameImage.getHeight(), this.width, this.height - (this.frameImage.getHeight() << 1));
				int strip = this.width - (this.frameImage.getWidth() << 1);
				g.clipRect(this.left + this.frameImage.getWidth(), this.top, strip, this.frameImage.getHeight());
				app.render.Graphics2.fillImage(g, this.scrimImage, this.left + this.frameImage.getWidth(), this.top, strip, this.frameImage.getHeight());
				g.restoreClip();
				g.clipRect(this.left + this.frameImage.getWidth(), this.top + this.height - this.frameImage.getHeight(), strip, this.frameImage.getHeight());
				app.render.Graphics2.fillImage(g, this.scrimImage, this.left + this.frameImage.getWidth(), this.top + this.height - this.frameImage.getHeight(), strip, this.frameImage.getHeight());
				g.restoreClip();
			}
		}
		Enumeration children = this.getChildren();
		if (children != null) {
			while (children.hasMoreElements()) {
				Component child = (Component) children.nextElement();
				// Children that fall outside the panel bounds are skipped.
				if (app.render.Graphics2.intersects(child.getLeft(), child.getTop(), child.getWidth2(), child.getHeight2(), this.left2, this.top2, this.width2, this.height2)) {
					child.paint(g);
				}
			}
		}
		g.restoreClip();
	}

	/**
	 * startTime is set while the dispatcher timer is stopped and the timer is started again after,
	 * so timing counts from this call.
	 */
	public final void startAnimation() {
		Dispatcher dispatcher = (Dispatcher) com.oblalor.platform.AppPlatform.getInstance().getService(3);
		dispatcher.overlay = this;
		((Dispatcher) com.oblalor.platform.AppPlatform.getInstance().getService(3)).stopTimer();
		this.startTime = System.currentTimeMillis();
		((Dispatcher) com.oblalor.platform.AppPlatform.getInstance().getService(3)).startTimer();
	}
}
