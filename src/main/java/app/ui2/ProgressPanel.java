/*
 * Shows a centred progress box on a ProgressOverlay that covers the host between its header and
 * footer bars. start adds the overlay and passes it the handler held at that moment, so setHandler
 * must come before start. setProgress and setHint repaint through the host dispatcher. paint draws
 * the title, bar, value and hint in four rows, clipped to the panel.
 */
package app.ui2;

import app.render.Graphics2;
import app.ui.BaseScreen;
import app.widget.GameCanvas;

public final class ProgressPanel extends FocusableItem {
	private TextLabel titleText;
	private TextLabel valueText;
	private TextLabel hintText;
	private int progress;
	private int maxProgress = 100;
	private CompositeScreen host;
	private ProgressOverlay overlay;
	private int innerWidth;
	private boolean active = false;
	private int backColor = 0xBFBFBF;
	private int frameColor = 0xCBDEFF;
	private int barColor = 0x375593;
	private int textColor = 0xE3E1E2;
	private int fillColor = 0x6999E1;

	public ProgressPanel(CompositeScreen host, String title) {
		this.host = host;
		overlay = new ProgressOverlay(0);
		overlay.setLeft(0);
		overlay.setTop(((BaseScreen) host).headerImage.getHeight2());
		overlay.setWidth(GameCanvas.getScreenWidth());
		overlay.setHeight(GameCanvas.getScreenHeight() - ((BaseScreen) host).headerImage.getHeight2()
				- ((BaseScreen) host).footerBar.getHeight2());
		overlay.setOverlay(this);

		titleText = new TextLabel();
		titleText.setFontColor(0x375593);
		valueText = new TextLabel();
		valueText.setFontColor(0x808F8C);
		hintText = new TextLabel();
		hintText.setFontColor(0x808F8C);
		titleText.setText(title);
		titleText.setAlign(1);
		valueText.setAlign(2);
		hintText.setAlign(2);
	}

	public final void setWidth(int width) {
		super.setWidth(width);
		// innerWidth, the width between paddings, is shared by the three labels and the bar track.
		innerWidth = width - getPaddingLeft() - getPaddingRight();
		titleText.setWidth(innerWidth);
		hintText.setWidth(innerWidth);
		valueText.setWidth(innerWidth);
	}

	public final void start() {
		host.addChild(overlay);
		overlay.setListener(handler);
		active = true;
	}

	public final void stop() {
		// Removes the host child by index 3, assumed to be the overlay added in start().
		host.removeChild((byte) 3);
		active = false;
	}

	public final void setValueText(String text) {
		valueText.setText(text);
	}

	public final void setHint(String hint) {
		hintText.setText(hint);
		host.dispatcher.repaint();
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		host.dispatcher.repaint();
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Switches to the alternate colour set and reloads the overlay background.
	 */
	public final void reset() {
		backColor = 0xBFBFBF;
		frameColor = 0x404040;
		barColor = 0xFFFFFF;
		textColor = 0xFFFFFF;
		fillColor = 0xE63973;
		overlay.loadBackground();
	}

	public final void layout() {
		// The inner area is three quarters of the screen, for example 180 on a 240 px screen. The
		// height is four font rows plus three 8 px gaps, and the box is centred both ways.
		setWidth(GameCanvas.getScreenWidth() * 3 / 4 + getPaddingLeft() + getPaddingRight());
		setLeft(GameCanvas.getScreenWidth() - width >> 1);
		setHeight(GameCanvas.getFontHeight() * 4 + 3 * 8 + getPaddingTop() + getPaddingBottom());
		setTop(GameCanvas.getScreenHeight() - height >> 1);
	}

	public final void paint(Graphics2 g) {
		g.clipRect(left, top, width, height);

		g.setColor(backColor);
		g.fillRect(left, top, width, height);

		g.setColor(frameColor);
		g.fillRect(left + 2, top + 2, width - 4, height - 4);

		titleText.setLeft(left + getPaddingLeft());
		titleText.setTop(top + getPaddingTop());
		// barColor serves as the title's font colour and replaces the colour set in the
		// constructor.
		titleText.setFontColor(barColor);
		titleText.paint(g);

		int y = top + getPaddingTop() + (GameCanvas.getFontHeight() + 8);
		g.setColor(textColor);
		g.fillRect(left + getPaddingLeft(), y, innerWidth, GameCanvas.getFontHeight());
		g.setColor(fillColor);
		// The fill width is progress * innerWidth / maxProgress, so 50 of 100 over 180 px gives
		// 90. Multiplying first keeps small values from vanishing in integer division.
		g.fillRect(left + getPaddingLeft(), y, progress * innerWidth / maxProgress, GameCanvas.getFontHeight());

		y = top + getPaddingTop() + (GameCanvas.getFontHeight() + 8 << 1);
		valueText.setLeft(left + getPaddingLeft());
		valueText.setTop(y);
		valueText.paint(g);

		y = top + getPaddingTop() + (GameCanvas.getFontHeight() + 8) * 3 - 10;
		hintText.setLeft(left + getPaddingLeft());
		hintText.setTop(y);
		hintText.paint(g);
		g.restoreClip();
	}
}
