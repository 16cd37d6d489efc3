/*
 * A focusable row that shows one wrapped text label, filled with the focus colours or the normal
 * colours. The label string is only stored and returned by getLabel. The position and width
 * setters forward to the inner label, inset by the padding.
 */
package app.ui2;

import app.render.Graphics2;

public final class TextItem extends FocusableItem {
	private String label;
	private TextLabel text;
	private int textWidth;
	
	public TextItem(String label, String text) {
		this.label = label;
		
		this.text = new TextLabel();
		this.text.setText(text);
		
		this.focusable = true;
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final String getText() {
		return text.getText();
	}
	
	public final void paint(Graphics2 g) {
		g.setClip(left, top, width, height);
	
		if (focused) {
			g.setColor(focusBgColor);
			g.fillRect(left, top, width, height);
			
			text.setFontColor(focusFontColor);
			text.paint(g);
		} else {
			g.setColor(bgColor);
			g.fillRect(left, top, width, height);
			
			text.setFontColor(fontColor);
			text.paint(g);
		}
		
		g.resetClip();
	}

	public final void setLeft(int value) {
		super.setLeft(value);
		
		text.setLeft(value + getPaddingLeft());
	}
	
	public final void setTop(int value) {
		super.setTop(value);
		
		text.setTop(value + this.getPaddingTop());
	}
	
	public final void setWidth(int value) {
		super.setWidth(value);
		textWidth = value - getPaddingLeft() - getPaddingRight();
		
		text.setWidth(textWidth);
		// Height follows the wrapped text at its new width: padding 4 and 4 around 20 pixels of
		// text gives 28.
		this.height = getPaddingTop() + getPaddingBottom() + text.getHeight2();
	}
}
