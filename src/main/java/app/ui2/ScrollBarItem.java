/*
 * Draws a bar background, then slides scrollImage across it. The background is the icon alone;
 * when capped, it is a left cap, a tiled icon middle and a right cap; with no icon it is a fill in
 * bgColor. Each advance moves and wraps the offset, and paint draws at whatever offset the last
 * advance left.
 */
package app.ui2;

import app.render.Graphics2;
import app.widget.Component;
import com.oblalor.platform.AppPlatform;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBarItem extends Component {
	private int tileWidth = 0;
	private int offset;
	public boolean capped = false;
	private Image scrollImage;
    private boolean toggled = false;


    public final void advance(int total) {
		int BLOCK_LEN = 25;
		if (scrollImage == null) {
			// Without a scroll image the tile is width / total, so total must not be 0.
			tileWidth = width / total;
		} else {
			tileWidth = scrollImage.getWidth();
		}

		// BLOCK_LEN / 10 is 2 in integer division, so each step is a quarter tile. Example: width
		// 200, no image and total 5 give tileWidth 40, a 10 px step and a wrap at 210.
		offset += tileWidth >> BLOCK_LEN / 10;
		offset %= width + (tileWidth >> BLOCK_LEN / 10);

		if (capped) {
			if (offset > scrollImage.getWidth()) {
				offset -= scrollImage.getWidth();
			}
		}

        toggled = !toggled;
    }



    public final void setScrollImage(Image scrollImage) {
		this.scrollImage = scrollImage;
	}

	public final void paint(Graphics2 g) {
		Image image;
		if (icon != null) {
			if (!capped) {
				g.drawImage(icon, left, top, Graphics.TOP | Graphics.LEFT);
			} else {
				image = AppPlatform.imageCache.loadImageCached("/footbar/bg_left.png", true);
				g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
				int middle = left + image.getWidth();
				Graphics2.fillImage(g, icon, middle, top, width, icon.getHeight());
				image = AppPlatform.imageCache.loadImageCached("/footbar/bg_right.png", true);
				g.drawImage(image, middle + width + 1, top, Graphics.TOP | Graphics.LEFT);

			}
		} else {
			g.setColor(bgColor);
			g.fillRect(left, top, width, height);
		}
		if (scrollImage != null) {

			if (capped) {
                Image scrollBarLeft = AppPlatform.imageCache.loadImageCached("/footbar/bg_left.png", true);
                Image scrollBarLoop = AppPlatform.imageCache.loadImageCached("/footbar/scrollbar.png", true);
                // The clip starts after the left cap, so the moving image never covers it.
                g.setClip(left + scrollBarLeft.getWidth(), top, width + 1, top + scrollBarLoop.getHeight());

                // repeat the scroll image across the clipped bar
                int step = width / scrollBarLoop.getWidth() + 1;
                int i=0;
                // Copies are spaced 25 px apart from offset and shifted left by half a tile.
                while(i<step){
                    g.drawImage(scrollImage,  left + (i * 25 + offset) - (tileWidth >> 1), top, Graphics.TOP | Graphics.LEFT);
                    i++;
                }
                g.restoreClip();
			} else {
				g.drawImage(scrollImage, left + offset - (tileWidth >> 1), top, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
