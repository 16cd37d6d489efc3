package app.ui2;

import javax.microedition.lcdui.Image;

import app.event.Task;
import app.event.TaskListener;
import app.render.Graphics2;
import app.render.TextUtil;
import app.ui.BaseScreen;
import app.widget.GameCanvas;

/**
 * The activity card of a post page: the activity's picture, loaded through the screen's image
 * requests, with its title beside it. Call layout() after the width, picture and title are set;
 * until a title is set the card is empty, 0 pixels high and not focusable.
 */
public final class ActivityRow extends FocusableItem implements TaskListener {
	private final BaseScreen host;
	private Image avatar;
	private String title = "";
	private int textX;
	private int textY;

	public ActivityRow(BaseScreen host) {
		this.host = host;
		this.paddings = new int[]{5, 3, 5, 3};
	}

	/**
	 * Starts loading the picture at url; onTaskChanged receives it.
	 */
	public final void setAvatar(String url) {
		// A null or empty url makes no request and keeps any picture already loaded.
		if (url != null && url.length() > 0) {
			host.loadImageAsync(url, this);
		}
	}

	/**
	 * The card takes focus only once it shows an activity.
	 */
	public final void setTitle(String title) {
		// Any call, even with null or an empty title, makes the card focusable.
		this.title = title == null ? "" : title;
		this.focusable = true;
	}

	/**
	 * The row is as high as the picture or one text line, whichever is more, plus the bounds; the
	 * title is centred vertically to the right of the picture.
	 */
	public final void layout() {
		// The 5-pixel gap before the title counts only when a picture is loaded.
		int imageWidth = avatar == null ? 0 : avatar.getWidth() + 5;
		int innerHeight = GameCanvas.getFontHeight();
		if (avatar != null && avatar.getHeight() > innerHeight) {
			innerHeight = avatar.getHeight();
		}
		height = getPaddingTop() + innerHeight + getPaddingBottom();
		textX = getPaddingLeft() + imageWidth;
		// Shift binds looser than minus, so this is (height - fontHeight) / 2; height 30 with a 16
		// px font gives 7.
		textY = height - GameCanvas.getFontHeight() >> 1;
	}

	public final void paint(Graphics2 g) {
		g.setClip(left, top, width, height);
		if (focused) {
			g.setColor(15087475);
			g.fillRect(left, top, width, height);
		}
		if (avatar != null) {
			g.drawImage(avatar, left + getPaddingLeft(), top + (height - avatar.getHeight() >> 1), 20);
		}
		g.setColor(focused ? 16574446 : 2894892);
		g.drawString(TextUtil.truncateToWidth(width - textX - getPaddingRight(), font, title), left + textX, top + textY, 20);
		g.resetClip();
	}

	/**
	 * A finished image request hands over its Image as "data_object"; the row is laid out again
	 * around it and its panel places the rows after it anew.
	 */
	public final void onTaskChanged(Task task) {
		Object data = task.getExtra("data_object");
		if (data != null && data instanceof Image) {
			avatar = (Image) data;
			// layout runs first so the parent places the following rows by the new height.
			layout();
			if (parent != null) {
				parent.layoutChild(this);
			}
		}
	}
}
