package app.ui2;

import app.render.Graphics2;
import app.widget.Component;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image tile whose size follows its image plus the four bounds; a negative z means
 * no fill.
 */
public final class ImageItem extends Component {
	private Image image;

	public ImageItem() {
		bgColor = -1;
	}

	public final void setImage(Image image) {
		this.image = image;
		if (image != null) {
			// Size is only recomputed for a non-null image, so setting null keeps the previous
			// width and height.
			width = image.getWidth() + paddings[0] + paddings[2];
			height = image.getHeight() + paddings[1] + paddings[3];
		}
	}

	public final void paint(Graphics2 g) {
		if (bgColor >= 0) {
			g.setColor(bgColor);
			g.fillRect(left, top, width, height);
		}
		if (image != null) {
			g.drawImage(image, left + paddings[0], top + paddings[1], Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void onFocusChanged(boolean focus) {
		// Any focus change, gained or lost, drops the image; setImage must be called again to show
		// it.
		image = null;
	}

}
