/*
 * Wraps the Graphics of the frame being painted and keeps a stack of saved clip rectangles. begin
 * must be called with that Graphics before any drawing method, because they all dereference the
 * stored field; flush clears it afterwards. Each setClip or clipRect pushes the current clip
 * before narrowing it, so each needs exactly one restoreClip or resetClip to pop it again;
 * unbalanced calls keep later drawing narrowed until the next begin. The static helpers draw tiled
 * images and triangles, test rectangles and rebuild images with a new alpha.
 */
package app.render;

import app.widget.GameCanvas;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 包装当前帧的 lcdui Graphics：绘制调用直接转发，另带一个裁剪区栈
 * （setClip/clipRect 先保存旧裁剪区再与之求交，restoreClip/resetClip 取回），所以组件画不出
 * 外层面板的裁剪区。静态方法是常用的绘图与几何工具。
 */
public final class Graphics2 {

	private Graphics g;
	private Stack clips = new Stack();

	/**
	 * 每帧开始时由 GameCanvas 调用，清空上一帧遗留的裁剪区栈。
	 */
	public final void begin(Graphics graphics) {
		this.g = graphics;
		// Clearing here lets each frame start with an empty stack even if the previous frame left
		// pushes unpopped.
		this.clips.removeAllElements();
	}

	public final void flush() {
		this.clips.removeAllElements();
		this.g = null;
	}

	public final Graphics getGraphics() {
		return this.g;
	}

	public final void setFont(Font font) {
		// A null font is ignored, so the current font stays in effect.
		if (font != null) {
			g.setFont(font);
		}
	}

	public final Font getFont() {
		return g.getFont();
	}

	public final void setColor(int rgb) {
		g.setColor(rgb);
	}

	public final void setColor(int red, int green, int blue) {
		g.setColor(red, green, blue);
	}

	public final void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public final void drawImage(Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	public final void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}

	public final void drawString(String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}

	// ---------- 裁剪区栈 ----------

	private void saveClip() {
		// Each entry is {x, y, width, height} of the clip before it was narrowed.
		clips.push(new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
	}

	/**
	 * 保存当前裁剪区后设为给定矩形（限制在外层裁剪区之内）。
	 */
	public final void setClip(int x, int y, int w, int h) {
		saveClip();
		g.clipRect(x, y, w, h);
	}

	/**
	 * 保存当前裁剪区后与给定矩形求交。
	 */
	public final void clipRect(int x, int y, int w, int h) {
		saveClip();
		g.clipRect(x, y, w, h);
	}

	/**
	 * 取回最近一次保存的裁剪区；栈为空时恢复为整屏。
	 */
	public final void restoreClip() {
		resetClip();
	}

	/**
	 * 结束 setClip 设的裁剪：回到外层的裁剪区（最外层就是整屏）。
	 */
	public final void resetClip() {
		if (clips.isEmpty()) {
			// With nothing saved, the clip returns to the full screen size from GameCanvas, not to
			// whatever clip the frame's Graphics began with.
			g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			return;
		}
		// The popped rectangle becomes the clip again as-is, which undoes exactly one narrowing.
		int[] c = (int[]) clips.pop();
		g.setClip(c[0], c[1], c[2], c[3]);
	}

	// ---------- 静态工具 ----------

	/**
	 * 把图片平铺到矩形内（超出部分被裁掉），用于背景条、遮罩和拉伸的中段。
	 */
	public static void fillImage(Graphics2 g2, Image image, int x, int y, int w, int h) {
		if (image == null || w <= 0 || h <= 0) {
			return;
		}
		int iw = image.getWidth();
		int ih = image.getHeight();
		// The clip trims the last row and column of tiles. Example: a 10-pixel-wide image over w =
		// 25 is drawn at x, x + 10 and x + 20, and the third tile shows 5 pixels.
		g2.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += ih) {
			for (int tx = x; tx < x + w; tx += iw) {
				g2.g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The pop matches the push made by clipRect above, so the caller's clip is unchanged
		// afterwards.
		g2.restoreClip();
	}

	/**
	 * 画一个小三角：kind 0 向下，1 向上，2 向左，3 向右；(x, y) 是三角形的中心，size 是边长。
	 */
	public static void drawIcon(Graphics2 g2, int kind, int color, int x, int y, int size) {
		int half = size >> 1;
		g2.setColor(color);
		switch (kind) {
			case 0:
				// Example for size 8: half is 4 and half >> 1 is 2, so the corners are (x-4, y-2),
				// (x+4, y-2) and (x, y+3). The width is size and the height is about half + 1.
				g2.g.fillTriangle(x - half, y - (half >> 1), x + half, y - (half >> 1), x, y + (half >> 1) + 1);
				break;
			case 1:
				g2.g.fillTriangle(x - half, y + (half >> 1), x + half, y + (half >> 1), x, y - (half >> 1) - 1);
				break;
			case 2:
				g2.g.fillTriangle(x + (half >> 1), y - half, x + (half >> 1), y + half, x - (half >> 1) - 1, y);
				break;
			default:
				g2.g.fillTriangle(x - (half >> 1), y - half, x - (half >> 1), y + half, x + (half >> 1) + 1, y);
				break;
		}
	}

	/**
	 * 点 (px, py) 是否落在矩形 (x, y, w, h) 内（右、下边界不含）。
	 */
	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		// Example: contains(10, 5, 0, 0, 10, 10) is false, because x + w = 10 is outside.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/**
	 * 两个矩形是否有公共面积。
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * 与 intersects 相同，但边缘相接也算相交。
	 */
	public static boolean intersectsLoose(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Example: (0, 0, 10, 10) and (10, 0, 5, 5) only touch, so intersects gives false and this
		// method gives true.
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}

	/**
	 * 返回一张把每个像素的 alpha 换成给定值（0..255）的新图，完全透明的像素保持透明。
	 */
	public static Image withAlpha(Image image, int alpha) {
		if (image == null) {
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, 0, 0, w, h);
		// Only the low byte of alpha is kept, so 300 behaves like 44.
		int a = (alpha & 0xff) << 24;
		for (int i = 0; i < pixels.length; i++) {
			// Any pixel with nonzero alpha, even a half-transparent one, gets the new alpha;
			// pixels with alpha 0 stay invisible.
			if ((pixels[i] & 0xff000000) != 0) {
				pixels[i] = (pixels[i] & 0x00ffffff) | a;
			}
		}
		return Image.createRGBImage(pixels, w, h, true);
	}
}
