/*
 * Draws a single row with an optional left image, text cut to fit the space left over, an optional
 * right image and trailing text placed after the text, and optional right text aligned to the far
 * edge. The setters only store fields, and paint reads them each time it runs. Every piece is
 * centred vertically in this.height with (this.height - h) >> 1.
 */
package app.ui2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.Component;
import app.widget.GameCanvas;

public final class ImageTextItem extends Component {

	private Image leftImage,rightImage;

	private String text;
	
	private String rightText;
	private int rightTextColor;

	private String trailingText;

	private int trailingTextColor;

	/**
	 * The height only ever grows. With a 16px font it becomes 20 if it was smaller, and it is left
	 * alone if it was already taller.
	 */
	public final void setFont(Font font) {
		super.setFont(font);
		int height;
		if ((height = GameCanvas.getFontHeight() + 4) > this.height)
			this.height = height;
	}
	
	public final void setText(String text) {
		this.text = text;
	}

	public final void setLeftImage(Image image) {
		this.leftImage = image;
	}
	
	public final void setTrailingText(String trailingText) {
		this.trailingText = trailingText;
	}

	public final void setTrailingTextColor(int trailingTextColor) {
		this.trailingTextColor = trailingTextColor;
	}

	public final void setRightImage(Image rightImage) {
		this.rightImage = rightImage;
	}
	
	public final void paint(Graphics2 g) {
		// The x position starts 8px past the left padding. A left image then moves it on by the
		// image width plus the left padding again. For example, with left 0, padding 5 and a 20px
		// image, x goes from 13 to 38.
		int width,height,xOffset = left + getPaddingLeft() + 8;
		if (leftImage != null) {
			width = leftImage.getWidth();
			height = leftImage.getHeight();
			g.drawImage(leftImage, xOffset, top
					+ ((this.height - height) >> 1), 20);
			xOffset += width + getPaddingLeft();
		}


		if (rightText != null) {
			g.setColor(this.rightTextColor);
			// The right text ends at the right padding. Its x is the far edge minus its width in
			// the component's font.
			g.drawString(rightText, left + this.width - getPaddingRight()
					- font.stringWidth(rightText), top + ((this.height - GameCanvas.getFontHeight()) >> 1),
							20);
		}
		
		if (text != null) {
			g.setColor(fontColor);
			width = this.width;
			if (leftImage == null && rightText == null) {
				// The text width removes both bounds and the 8px offset, and also the left image
				// and right text when they are present. The case with no left image but with right
				// text removes the right text and its gap.
				width = this.width - getPaddingLeft() - getPaddingRight() - 8;
			}else if(leftImage == null && rightText != null){
				width = this.width - getPaddingLeft() - getPaddingRight() - getPaddingLeft() - font.stringWidth(rightText) - 8;
			}else if(leftImage != null && rightText == null){
				width = this.width - getPaddingLeft() - getPaddingRight() - leftImage.getWidth() - getPaddingLeft() - 8;
			}else if (leftImage != null && rightText != null) {
				width = this.width - getPaddingLeft() - getPaddingRight() - leftImage.getWidth() - getPaddingLeft() - getPaddingLeft()
				- font.stringWidth(rightText) - 8;
			}
			// The width is held at 1 or more, so truncateToWidth never gets zero or a negative
			// width when the images and right text fill the row. A null result is drawn as an
			// empty string.
			if(width <= 0)
				width = 1;
			String clipped = TextUtil.truncateToWidth(width,
					font, text);
			if (clipped == null)
				clipped = "";
			g.drawString(clipped, xOffset,
					top + ((this.height - GameCanvas.getFontHeight()) >> 1), 20);
		}
		int imageX = 0;
		if(rightImage != null){
			// The gap before the right image is the left padding, tripled on screens at least
			// 240px wide. With padding 5 that is 15. The variable height holds the screen width
			// here only for that test.
			int scrW = getPaddingLeft();
			height = GameCanvas.getScreenWidth();
			if(height >= 240)
				scrW = getPaddingLeft()*3;
			if(text != null){
				// The image follows the full text as measured in GameCanvas.defaultFont, not the
				// truncated string.
				imageX = xOffset + GameCanvas.defaultFont.stringWidth(text)	+ scrW;
			}else{
				imageX = xOffset + scrW;
			}
			height = rightImage.getHeight();
			g.drawImage(rightImage, imageX, top
					+ ((this.height - height) >> 1), 20);
			
		}
		//绘制尾部文本
		if(trailingText != null){
			g.setColor(trailingTextColor);
			if(rightImage != null){
				// With a right image, the trailing text starts one left padding after the image's
				// right edge. Otherwise it starts one left padding after the end of the text, as
				// at 197.
				g.drawString(trailingText, imageX + rightImage.getWidth() + getPaddingLeft(), top + ((this.height - GameCanvas.getFontHeight()) >> 1),
						20);
			}else{
				imageX = text != null ? xOffset + GameCanvas.defaultFont.stringWidth(text) : xOffset;
				g.drawString(trailingText, imageX + getPaddingLeft(), top + ((this.height - GameCanvas.getFontHeight()) >> 1),
						20);
			}
			
		}
	}



	public final void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public final void setRightTextColor(int color) {
		this.rightTextColor = 0x00404040;
	}

}
