/*
 * Draws a bar clipped to a height of currentValue pixels: a highlight fill, then a fill fillCount
 * + 1 rows tall shifted by scrollOffset scaled by currentValue/maxValue, and only while maxValue
 * exceeds currentValue. The dimmed variant draws the fill with a translucent one-row image that
 * scroll() fades in and out over the four seconds after resetTimer.
 */
package app.ui2;

import app.widget.Component;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Component implements Scrollable {
	private long startTime;
	private int currentValue;
	private int maxValue;
	private int fillCount;
	private boolean dimmed;
	private Image gradientImage;
	private int scrollOffset;
	private int alphaLevel;
	private int highlightColor;

	public ProgressBar() {
		this.startTime = 0;
		this.scrollOffset = 0;
		this.highlightColor = -1;
		this.fgColor = 0x6B8FD9;
		this.highlightColor = 0xD6D6D6;
	}

	public ProgressBar(boolean dim) {
		this.startTime = 0;
		this.scrollOffset = 0;
		this.highlightColor = -1;
		this.dimmed = true;
		this.fgColor = 0x333333;
	}

	public final void setHeight(int totalHeight) {
		int total = this.maxValue;
		this.fillCount = total == 0 ? 0 : this.getHeight2() * this.currentValue / this.maxValue;
	}

	/**
	 * A dimmed bar rebuilds its image at the new width, because the one-row image spans the full
	 * width, and restarts the fade.
	 */
	public final void setWidth(int newWidth) {
		super.setWidth(newWidth);
		if (this.dimmed) {
			this.gradientImage = this.createBarImage(0x80);
			this.resetTimer();
		}
	}

	/**
	 * fillCount is the bar height scaled by currentValue/maxValue, and 0 when maxValue is 0 so
	 * there is no division by zero.
	 */
	public final void setMaxValue(int max) {
		this.maxValue = max;
		int denominator = this.maxValue;
		this.fillCount = denominator == 0 ? 0 : this.getHeight2() * this.currentValue / this.maxValue;
	}

	public final void setCurrentValue(int value) {
		this.currentValue = value;
		this.height = this.currentValue;
		this.fillCount = this.maxValue == 0 ? 0 : this.currentValue * this.currentValue / this.maxValue;
	}

	public final void setScrollOffset(int offset) {
		this.scrollOffset = offset;
	}

	public final void setHighlightColor(int color) {
		this.highlightColor = 0xD6D6D6;
	}

	public final void paint(app.render.Graphics2 g) {
		if (this.maxValue > this.currentValue) {
			g.setClip(this.getLeft(), this.getTop(), this.getWidth2(), this.currentValue);
			if (this.highlightColor >= 0) {
				g.setColor(this.highlightColor);
				g.fillRect(this.getLeft(), this.getTop(), this.getWidth2(), this.currentValue);
			}
			// The image is one row high, so it is drawn once per row to build up fillCount + 1
			// rows.
			if (this.gradientImage != null) {
				int idx = 0;
				while (idx < this.fillCount + 1) {
					// Example: currentValue 100, scrollOffset 200, maxValue 400 shifts the fill up
					// by 50.
					int scroll = this.maxValue == 0 ? 0 : this.currentValue * this.scrollOffset / this.maxValue;
					int y = this.getTop() - scroll + idx;
					g.drawImage(this.gradientImage, this.getLeft(), y, 20);
					idx = idx + 1;
				}
			} else {
				g.setColor(this.fgColor);
				int y = this.maxValue == 0 ? 0 : this.currentValue * this.scrollOffset / this.maxValue;
				g.fillRect(this.getLeft(), this.getTop() - y, this.getWidth2(), this.fillCount + 1);
			}
			g.restoreClip();
		}
	}

	/**
	 * Returns false once 4 s have passed since resetTimer. Each call adds 16 alpha during the
	 * first second up to 128 (8 calls from 0), removes 16 after 3 s down to 32, and rebuilds the
	 * image.
	 */
	public final boolean scroll() {
		long elapsed = System.currentTimeMillis() - this.startTime;
		if (elapsed > 4000L) {
			return false;
		} else {
			// fade in during the first second, fade out after three seconds
			if (elapsed <= 1000L && this.alphaLevel < 128) {
				this.alphaLevel = this.alphaLevel + 16;
			}
			if (elapsed >= 3000L && this.alphaLevel > 32) {
				this.alphaLevel = this.alphaLevel - 16;
			}
			this.gradientImage = this.createBarImage(this.alphaLevel);
			return true;
		}
	}

	/**
	 * Width must be positive: MIDP's createRGBImage throws IllegalArgumentException for a zero
	 * width.
	 */
	private Image createBarImage(int alpha) {
		int[] pixels = new int[this.width];
		int col = 0;
		while (col < this.width) {
			int baseColor = this.fgColor;
			pixels[col] = alpha << 24 | baseColor;
			col = col + 1;
		}
		return Image.createRGBImage(pixels, this.width, 1, true);
	}

	/**
	 * Resetting alpha to 0 makes the next fade start from fully transparent.
	 */
	public final void resetTimer() {
		this.startTime = System.currentTimeMillis();
		this.alphaLevel = 0;
	}
}
