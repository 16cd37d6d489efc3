/*
 * Shows a message panel above the footer bar, a quarter of the screen tall, which becomes a
 * scrolling ScrollBar when its wrapped text is taller. left2/top2/width2/height2 hold the fixed
 * viewport, while top and height describe the text block that moves within it. startTimer followed
 * by repeated scroll calls slides the panel up and later back down to the footer line. Keys page
 * through a PageNavigator or scroll the text.
 */
package app.ui2;

import app.Commands;
import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;
import javax.microedition.lcdui.Graphics;

public final class TextPage extends ScrollBar implements Scrollable {
	private int layoutMode = 1;
	private String message;
	private String[] lines;
	private FootBar footer;
	private PageNavigator navigator;
	private long showTime;
	private long duration;

	public TextPage() {
		footer = (FootBar) WidgetFactory.createWidget(Commands.FOOT_BAR_TYPE);
	}

	public final void setFooter(FootBar footer) {
		this.footer = footer;
	}

	public final void layout() {
		footer.setWidth(GameCanvas.getScreenWidth());
		footer.setTop(GameCanvas.getScreenHeight() - footer.getHeight2());
		// For example, a 320 px screen with a 30 px footer gives height2 80 and top2 210.
		width = width2 = GameCanvas.getScreenWidth();
		height = height2 = GameCanvas.getScreenHeight() >> 2;
		left2 = 0;
		left = 0;
		top = top2 = GameCanvas.getScreenHeight() - height2 - footer.getHeight2();
		if (message != null) {
			lines = TextUtil.wrapText(message, width - getPaddingLeft() - getPaddingRight() - getBarWidth(),
				font);
			height = lines.length * GameCanvas.getFontHeight() + getPaddingTop() + getPaddingBottom();
			// Type 1 makes findPage treat this panel as a scrolling page, and the thumb is sized
			// as viewport height over text height.
			if (height > height2) {
				setType((byte) 1);
				thumb.setLeft(left2 + width2 - barWidth);
				thumb.setTop(top2);
				thumb.setCurrentValue(height2);
				thumb.setMaxValue(height);
			} else {
				setType((byte) 0);
			}
		} else {
			// With no message the viewport shrinks to the footer's own band.
			top = top2 = GameCanvas.getScreenHeight() - footer.getHeight2();
			height2 = footer.getHeight2();
			setType((byte) 0);
		}
	}

	public final void setMessage(String message) {
		this.message = message;
		if (message == null) {
			top = top2 = GameCanvas.getScreenHeight() - footer.getHeight2();
			height = height2 = footer.getHeight2();
		}
	}

	public final FootBar getFooter() {
		return footer;
	}

	public final String getMessage() {
		return message;
	}

	public final void setFooterText(String text) {
		footer.setLeftText(text);
	}

	public final void setFooterHint(String hint) {
		footer.setRightText(hint);
	}

	public final void setNavigator(PageNavigator navigator) {
		this.navigator = navigator;
	}

	public final void setLayoutMode(int layoutMode) {
		this.layoutMode = 2;
	}

	public final boolean handleKey(final int event) {
		switch (event) {
			case 1:
			case 21:
				// With a navigator, events 1/21 and 2 close the window only when a previous or
				// next page exists; without a navigator they return false.
				if (navigator != null) {
					if (!navigator.hasPrevious()) {
						return false;
					}
					((WindowManager) parent).removeWindow(this);
					return true;
				}
				break;
			case 2:
				if (navigator != null) {
					if (!navigator.hasNext()) {
						return false;
					}
					((WindowManager) parent).removeWindow(this);
					return true;
				}
				break;
			case 3:
				// top == top2 means the text is at its first line, and case 4 stops when the text
				// bottom meets the viewport bottom.
				if (top == top2 || lines == null) {
					return false;
				}
				stepUp();
				break;
			case 4:
				if (top + height - top2 - height2 != 0 && lines != null) {
					stepDown();
					break;
				}
				return false;
			default:
				return false;
		}
		return false;
	}

	public final void paint(Graphics2 g) {
		g.clipRect(left2, top2, width2, height2);
		g.setColor(bgColor);
		g.fillRect(left, top < top2 ? top2 : top, width2, height2);
		g.setColor(edgeColor);
		g.drawRect(left, top < top2 ? top2 : top, width2 - 1, height2 - 1);
		g.drawRect(left + 1, top < top2 ? top2 : top + 1, width2 - 3, height2 - 3);
		int y = top + getPaddingTop();
		// Text that fits is centred: height2 80, paddings of 5 and two 16 px lines give top + 19 +
		// 5.
		if (type == 0 && lines != null) {
			y = top + (height2 - getPaddingTop() - getPaddingBottom() - lines.length * GameCanvas.getFontHeight() >> 1)
				+ getPaddingTop();
		}
		g.setColor(fontColor);
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				if (layoutMode == 2) {
					g.drawString(lines[i], width - getPaddingRight() - getPaddingLeft() >> 1, y + i * GameCanvas.getFontHeight(),
							Graphics.TOP | Graphics.HCENTER);
				} else if (layoutMode == 3) {
					g.drawString(lines[i], width - getPaddingRight(), y + i * GameCanvas.getFontHeight(), Graphics.TOP
							| Graphics.RIGHT);
				} else {
					g.drawString(lines[i], getPaddingLeft(), y + i * GameCanvas.getFontHeight(),
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (thumb != null) {
			thumb.paint(g);
		}
		g.restoreClip();
		if (footer != null && (footer.getLeftText() != null || footer.getRightText() != null)) {
			footer.paint(g);
		}
	}

	/**
	 * duration is always 2000 ms here, and top starts at the footer line for scroll to raise.
	 */
	public final void startTimer(final long time, final long loadTime) {
		showTime = time;
		duration = 2000L;
		top = GameCanvas.getScreenHeight() - footer.getHeight2();
	}

	public final long getDuration() {
		return duration;
	}

	public final boolean scroll() {
		final int STEP = 3;
		if (showTime <= 0L || System.currentTimeMillis() - showTime >= duration) {
			if (showTime > 0L) {
				showTime = 0L;
			}
			return false;
		} else {
			// While another window is active the timer keeps restarting.
			if (((WindowManager) parent).getActiveWindow() != this) {
				showTime = System.currentTimeMillis();
				return true;
			}
			// With more than 500 ms left the panel rises height2 >> 3 per call until it reaches
			// top2. Below 500 ms it sinks by the same step and stops at the footer line; height2
			// 80 moves 10 px per call.
			if (duration - System.currentTimeMillis() + showTime > 500L) {
				if (top > top2) {
					top -= height2 >> STEP;
				}
			}
			if (duration - System.currentTimeMillis() + showTime < 500L) {
				if (top < GameCanvas.getScreenHeight() - footer.getHeight2()) {
					top += height2 >> STEP;
					if (top >= GameCanvas.getScreenHeight() - footer.getHeight2()) {
						showTime = 0L;
						return false;
					}
				}
			}
			return true;
		}
	}

	public final boolean onPointerPress(final int x, final int y) {
		if (footer != null && footer.handleClick(x, y)) {
			return true;
		}
		return super.onPointerPress(x, y);
	}

	public final int getHeight2() {
		return height2;

	}

	/**
	 * Reports the fixed viewport, not the moving text block, as getHeight2 does.
	 */
	public final int getTop() {
		return top2;

	}

	public final void applyTheme() {

		bgColor = 0x404040;
		fontColor = 0xFFFFFF;
		footer.setIcon(AppPlatform.imageCache.loadImageCached("/friend/footbar_bg.png", true));
	}

}
