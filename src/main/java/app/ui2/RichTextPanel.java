/*
 * Turns bracket markup into RichTextRun runs, lays them out in sequence and moves focus between
 * the link runs. setText parses the text, collects the links into items and lays everything out.
 * Focus, key and pointer events go to the link at focusIndex. The nearest scrolling ScrollBar,
 * looked up on first focus, decides which links count as visible.
 */
package app.ui2;

import app.render.Graphics2;
import app.widget.Container;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.platform.AppPlatform;
import java.util.Stack;
import java.util.Vector;

/**
 * Panel that renders bracket markup as RichTextRun runs; items holds the url runs that can take
 * focus, focusIndex points into it.
 */
public final class RichTextPanel extends FocusableItem {
	private int offset;
	private Vector lines;
	private Vector items;
	private int focusIndex;
	private int lineHeight;
	private ScrollBar page;


	public final void updateLayout() {
		if (lines == null) {
			return;
		}
		lineHeight = GameCanvas.getFontHeight() + 2;
		// The cursor is one {x, y} array shared by every run, so each layoutAt call continues from
		// where the previous run stopped.
		int[] cursor = { left, top };
		for (int i = 0; i < lines.size(); i++) {
			((RichTextRun) lines.elementAt(i)).layoutAt(cursor, width);
		}
	}

	/**
	 * Tags are written [tag] or [tag=value] and closed with [/tag]. Runs for url, img and color
	 * are created at the opening tag but added to the result only at the closing tag; they hold
	 * the enclosed text, or for img the image loaded from that path. br and space runs are added
	 * at once, and text between tags becomes a plain run. Example: "Go [url=abc]here[/url] now"
	 * yields "Go ", a url run with text abc and content here, then " now".
	 */
	private Vector parseMarkup(final String input, final Vector items) {
		Vector result = new Vector();
		Stack tagStack = new Stack();
		Stack itemStack = new Stack();
		int parseOffset = 0;
		String linkTarget = null;
		int searchFrom = 0;
		while (parseOffset < input.length()) {
			int tagStart = input.indexOf('[', Math.max(parseOffset, searchFrom));
			// an escaped '[' is kept as text; a '[' in the last two characters, or a one-character
			// text, ends the markup and the rest is kept as text
			if (tagStart > 0 && input.charAt(tagStart - 1) == '\\') {
				searchFrom = tagStart + 1;
			} else if (tagStart + 1 >= input.length() - 1) {
				RichTextRun rest = new RichTextRun(this);
				AppPlatform.items.insertElementAt(rest, 0);
				rest.setContent(input.substring(parseOffset));
				result.addElement(rest);
				break;
			} else {
				if (tagStart != -1) {
					int tagEnd = input.indexOf(']', tagStart);
					int eqPos = input.indexOf('=', tagStart);
					// A '[' with no later ']' stops parsing, and the runs built so far are
					// returned.
					if (tagEnd == -1) {
						StringBuffer sb = new StringBuffer();
						sb.append(getClass()).append("invalid String").toString();
						break;
					}
					String content;
					// An '=' found after the ']' belongs to a later tag, so the whole bracket is
					// taken as the tag name.
					if (eqPos == -1 || eqPos >= tagEnd) {
						content = input.substring(tagStart + 1, tagEnd);
					} else { // "=" at tag
						linkTarget = input.substring(eqPos + 1, tagEnd);
						content = input.substring(tagStart + 1, eqPos);
					}
					if (content.charAt(0) == '/') { // close tag
						String expectedTag = (String) tagStack.pop();
						RichTextRun target = (RichTextRun) itemStack.pop();
						boolean closeMatch = expectedTag.equals(content.substring(1));
						// A closing tag that differs from the innermost open tag stops parsing
						// with the runs collected so far.
						if (!closeMatch) {
							StringBuffer sb = new StringBuffer();
							sb.append(getClass()).append("invalid String:Does not match").toString();
							break;
						}
						if (expectedTag.equals("url")) {
							target.setContent(input.substring(parseOffset, tagStart));
						} else if (expectedTag.equals("img")) {
							String imgPath = input.substring(parseOffset, tagStart);
							target.setContent(ImageCache.openImage(imgPath));
						} else if (expectedTag.equals("color")) {
                            System.out.println("s"+input.substring(parseOffset, tagStart));
                            target.setContent(input.substring(parseOffset, tagStart));
						}
						parseOffset = tagEnd + 1;
						// Clearing the value gives a following tag without '=' a null value.
						linkTarget = null;

						result.addElement(target);
						continue;
					}
					if (parseOffset < tagStart) {
						RichTextRun txt = new RichTextRun(this);
						// Every created run is also added at the front of AppPlatform.items.
						AppPlatform.items.insertElementAt(txt, 0);
						txt.setContent(input.substring(parseOffset, tagStart));
						result.addElement(txt);
					}

					parseOffset = tagEnd + 1;
					RichTextRun tagItem = new RichTextRun(this);
					AppPlatform.items.insertElementAt(tagItem, 0);

					if (content.equals("url")) {
						tagItem.setText(linkTarget);
						tagStack.push("url");
						itemStack.push(tagItem);
						// Only url tags with a non-empty target become focusable links.
						if (linkTarget != null && linkTarget.length() > 0) {
							items.addElement(tagItem);
						}
					} else if (content.equals("img")) {
						tagStack.push("img");
						itemStack.push(tagItem);
					} else if (content.equals("color")) {
						tagItem.setFontColor(StyleManager.parseValue(linkTarget).intValue());
						tagStack.push("color");
						itemStack.push(tagItem);
					} else if (content.equals("br")) {
						tagItem.setAlign((byte) 1);
						result.addElement(tagItem);
					} else if (content.equals("space")) {
						tagItem.setAlign((byte) 2);
						result.addElement(tagItem);
					}
				} else {
					RichTextRun remaining = new RichTextRun(this);
					AppPlatform.items.insertElementAt(remaining, 0);
					remaining.setContent(input.substring(parseOffset));
					result.addElement(remaining);
					break;
				}
			}
		}
		return result;
	}

	public final void setText(final String text) {
		if (items == null) {
			items = new Vector();
		} else {
			items.removeAllElements();
		}
		// A focusIndex of -1 means no link is chosen yet, so the next setFocused picks the first
		// or last link.
		focusIndex = -1;
		lines = parseMarkup(text, items);
		// A panel with links becomes focusable, while one without links keeps its earlier
		// focusable value.
		if (items.size() > 0) {
			focusable = true;
		}
		updateLayout();
	}

	public final void setFocused(boolean focus, int dir) {
		// The page is looked up once and cached for isInView and getClipFlags.
		if (page == null) {
			page = (ScrollBar) findPage(this);
		}
		super.setFocused(focus, dir);
		if (items == null || items.size() <= 0) {
			return;
		}
		// The link index is only chosen the first time; dir 0 starts at the first link, any other
		// dir at the last.
		if (focus) {
			if (focusIndex == -1) {
				if (dir == 0) {
					focusIndex = 0;
				} else {
					focusIndex = items.size() - 1;
				}
			}
			((FocusableItem) items.elementAt(focusIndex)).setFocused(true, dir);
		} else if (focusIndex != -1) {
			((FocusableItem) items.elementAt(focusIndex)).setFocused(false, dir);
		}
	}

	/**
	 * Expects focusIndex to have been set by setFocused or handlePointer. Events 3/5 and 4/6 move
	 * to the previous or next link only if that link lies inside the page. At either end, or when
	 * the link is out of view, the method returns false. 11 and 17 are consumed, and other keys go
	 * to the focused link.
	 */
	public final boolean handleKey(final int event) {
		if (items == null || items.size() <= 0) {
			return false;
		}
		FocusableItem node = (FocusableItem) items.elementAt(focusIndex);
		FocusableItem newNode;
		switch (event) {
			case 3:
			case 5:
				if (focusIndex == 0) {
					return false;
				} else {
					newNode = (FocusableItem) items.elementAt(focusIndex - 1);
					if (!isInView(newNode)) {
						return false;
					}
					node.setFocused(false, 1);
					focusIndex--;
					newNode.setFocused(true, 1);
				}
				return true;
			case 4:
			case 6:
				if (focusIndex == items.size() - 1) {
					return false;
				} else {
					newNode = (FocusableItem) items.elementAt(focusIndex + 1);
					if (!isInView(newNode)) {
						return false;
					}
					node.setFocused(false, 0);
					focusIndex++;
					newNode.setFocused(true, 0);
				}
                return true;
            case 11:
            case 17:
                return true;

		}
		return ((FocusableItem) items.elementAt(focusIndex)).handleKey(event);
	}

	public final boolean handlePointer(final int x, final int y) {
		if (items == null || items.size() <= 0) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			RichTextRun item = (RichTextRun) items.elementAt(i);
			// A tap on the focused link activates it as event 21, and a tap on another link moves
			// the focus there with dir 2.
			if (y >= item.getTop() && item.isPointerOver(x, y)) {
				if (i == focusIndex) {
					return ((FocusableItem) items.elementAt(focusIndex)).handleKey(21);
				}
				if (focusIndex != -1) {
					((FocusableItem) items.elementAt(focusIndex)).setFocused(false, 2);
				}
				this.focusIndex = i;
				((FocusableItem) items.elementAt(focusIndex)).setFocused(true, 2);
				return true;
			}
		}
		return false;
	}

	public final void paint(Graphics2 g) {
		for (int i = 0; i < lines.size(); i++) {
			((RichTextRun) lines.elementAt(i)).paint(g);
		}
	}

	public final int getHeight2() {
		if (lines == null || lines.isEmpty()) {
			return 0;
		}
		// Height runs from the panel top to the bottom of the last run's line.
		return ((RichTextRun) lines.lastElement()).getTop() + lineHeight - top;
	}

	public final void setLeft(final int left) {
		if (left == this.left) {
			return;
		}
		// Runs are shifted by the difference rather than laid out again, so moving left from 10 to
		// 14 moves each run 4 px right.
		int diff = left - this.left;
		this.left = left;
		if (lines == null) {
			return;
		}
		RichTextRun d;
		for (int i = 0; i < lines.size(); i++) {
			d = (RichTextRun) lines.elementAt(i);
			d.setLeft(d.getLeft() + diff);
		}
	}

	public final void setTop(final int top) {
		if (top == this.top) {
			return;
		}
		int diff = top - this.top;
		this.top = top;
		if (lines == null) {
			return;
		}
		RichTextRun d;
		for (int i = 0; i < lines.size(); i++) {
			d = (RichTextRun) lines.elementAt(i);
			d.setTop(d.getTop() + diff);
		}
	}

	private boolean isInView(FocusableItem item) {
		// A link counts as visible only when it lies strictly between top2 and top2 + height, so
		// one touching either edge is out of view.
		if (item.getTop() + item.getHeight2() < page.getTop2() + page.getHeight() && item.getTop() > page.getTop2()) {
			return true;
		} else {
			return false;
		}
	}

	public final byte getClipFlags() {
		// Flags describe the focused link, not the panel. They are 0 when it is in view, 4 when
		// its top is at or above the page top, and otherwise 8.
		FocusableItem node = (FocusableItem) items.elementAt(focusIndex);
		if (node.getTop() + node.getHeight2() < page.getTop2() + page.getHeight() && node.getTop() > page.getTop2()) {
			return 0;
		}
		if (node.getTop() <= page.getTop2()) {
			return 4;
		}
		if (node.getTop() + node.getHeight2() >= page.getTop2() + page.getHeight()) {
			return 8;
		}
		return super.getClipFlags();
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * The link colour.
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * Height of the line the runs are currently placed on.
	 */
	public final int getLineHeight() {
		return lineHeight;
	}

	public final void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * The container whose left bound is where wrapped lines start.
	 */
	public final Container getOwner() {
		return parent;
	}
}
