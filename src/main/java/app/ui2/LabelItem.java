/*
 * Lays out and paints one row of a ScrollBar page, and layout must run before paint. In wrapped
 * mode layout splits the text into lines and sets the height; the title takes the first row and
 * the text sits below it. Unwrapped rows draw title and text side by side, centred vertically.
 * Focus fills the row with a highlight, turns the title white and swaps icon4 for selectedIcon.
 */
package app.ui2;

import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List item with a title and text; long wrapped text is cut to two lines
 * unless the item is expanded.
 */
public final class LabelItem extends FocusableItem {
	private ScrollBar page;
	private int padding2 = 2;
	private String title;
	private String text;
	private Image icon4;
	private Image selectedIcon;
	private boolean wrapped = false;
	private int textWidth;
	private int lineGap = 4;
	private Vector lineList;
	private String[] lines;
	private boolean expanded = false;
	private boolean truncated = false;
	private String fullText = "";

	public LabelItem(ScrollBar parent) {
		page = parent;
		focusable = true;
		setPadding(5, 10, 5, 10);
	}

	public final void setWrapped(boolean wrapped) {
		this.wrapped = true;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setIcon2(Image icon) {
		icon4 = icon;
	}

	public final void setSelectedIcon(Image icon) {
		selectedIcon = icon;
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final boolean isTruncated() {
		return truncated;
	}

	public final int getTextWidth() {
		return textWidth;
	}

	public final void layout() {
		int textHeight = 0;
		// Example: a 240 px row with left padding 10 and a 6 px bar leaves 240 - 10 - 2 - 6 = 222
		// for text.
		textWidth = width - getPaddingLeft() - padding2 - page.getBarWidth();
		if (wrapped) {
			if (text != null) {
				lines = TextUtil.wrapText(text, textWidth, GameCanvas.defaultFont);
				lineList = new Vector();
				for (int i = 0; i < lines.length; i++) {
					lineList.addElement(lines[i]);
				} 
				// The row count is lines plus one, the extra row holding the title. With a 16 px
				// font and 5 px top and bottom padding, two lines give 5 + 48 + 5 = 58.
				if(expanded){
					height = getPaddingTop() + GameCanvas.getFontHeight() * (lines.length+1) + getPaddingBottom();
				}else{
					if(lines.length<=2){
						height = getPaddingTop() + GameCanvas.getFontHeight() * (lines.length+1) + getPaddingBottom();
					}else{
					// Beyond two lines the row is capped at three font rows, the title plus two
					// lines.
					truncated = true;
					height = getPaddingTop() + GameCanvas.getFontHeight() *3
							+ getPaddingBottom();
					// cut the last character of the second line and mark it with "..."
					fullText = lines[1];
					// fullText keeps the uncut second line; for example "hello" is rebuilt as
					// "hell...".
					StringBuffer sb = new StringBuffer();
					for(int i=0;i<fullText.length()-1;i++){
						sb.append(fullText.charAt(i));
					}
					
					sb.append("...");
					lines[1] = sb.toString();
				}
				}
			}
		} else {
			// An unwrapped row is one padded font row high when it has a title, and a taller icon4
			// overrides that. With neither a title nor an icon the previous height is kept.
			if (title != null) {
				textHeight = getPaddingTop() + GameCanvas.getFontHeight() + getPaddingBottom();
				height = textHeight;
			}
			int h;
			if (icon4 != null && (h = icon4.getHeight()) > textHeight) {
				height = h;
			}
		}
	}

	public final void paint(Graphics2 g) {
		g.setColor(0xE3E3E3);
		g.drawLine(left, top, width, top);
		if (focused) {
			g.setColor(0xE63773);
			g.fillRect(left, top + 1, width, height - 1);
		}
		if (wrapped) {
			if (title != null) {
				if (!focused) {
					g.setColor(0xFF92B7);
				} else {
					g.setColor(0xFFFFFF);
				}
				g.drawString(title, left + getPaddingLeft(), top + padding2 + (lineGap), Graphics.TOP | Graphics.LEFT);
			}
			// Text line i is drawn at top + padding2 + 8 + fontHeight * (i + 1), one font row
			// below the title.
			if (text != null) {
				g.setColor(0x414141);
				if (expanded) {
					for (int i = 0; i < lines.length; i++) {
						g.drawString(lines[i], left + getPaddingLeft(), top + padding2 + (lineGap << 1)
							+ GameCanvas.getFontHeight() * (i + 1), Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// When the text did not fit, only two lines are drawn, and the second already
					// ends in "..." from layout.
					if(lines.length>2&&!expanded){
						for (int i = 0; i <2; i++) {
							g.drawString(lines[i], left + getPaddingLeft(), top + padding2 + (lineGap << 1)
								+ GameCanvas.getFontHeight() * (i + 1), Graphics.TOP | Graphics.LEFT);
						}
					}else{

					for (int i = 0; i < lines.length; i++) {
						g.drawString(lines[i], left + getPaddingLeft(), top + padding2 + (lineGap << 1)
							+ GameCanvas.getFontHeight() * (i + 1), Graphics.TOP | Graphics.LEFT);
					}
					}
				}
			}
		} else {
			if (title != null) {
				if (!focused) {
					g.setColor(0xFF92B7);
				} else {
					g.setColor(0xffffff);
				}
				g.drawString(title, left + getPaddingLeft(), top + (height - GameCanvas.getFontHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
			if (text != null) {
				if (!focused) {
					g.setColor(0x414141);
				} else {
					g.setColor(0xffffff);
				}
				// The text starts right after the title's pixel width.
				g.drawString(text, left + getPaddingLeft()
					+ font.stringWidth(title), top + (height - GameCanvas.getFontHeight())
					/ 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Icons are right-anchored 3 px inside the right padding and centred vertically, 1 px
		// lower.
		if (!focused) {
			if (icon4 != null) {
				g.drawImage(icon4, width - getPaddingRight() - 3, top + (height - icon4.getHeight()) / 2 + 1,
						Graphics.TOP | Graphics.RIGHT);
			}
		} else if (selectedIcon != null) {
			g.drawImage(selectedIcon, width - getPaddingRight() - 3, top + (height - selectedIcon.getHeight()) / 2 + 1,
					Graphics.TOP | Graphics.RIGHT);
		}

	}
}
