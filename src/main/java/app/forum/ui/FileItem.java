/*
 * Shows one row of a file listing, filled from a Hashtable with the keys is_folder, file_name,
 * file_size and file_path. setValue loads both icons, reads those values and computes the row
 * height. paint draws the background, the icon, either the size in K or an arrow for folders, and
 * the name cut to the space left of the size column. onFocusChanged drops the icons and strings
 * and sets index to 1, so paint draws nothing until a later setValue sets index back to 0. A
 * focused row passes itself to handler on key 21 or on any pointer press.
 */
package app.forum.ui;

import app.ui2.ValueSlot;
import app.render.Graphics2;
import app.widget.GameCanvas;
import app.widget.ImageCache;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class FileItem extends ValueSlot {
    /**
     * Chooses which icon is drawn and whether the row shows an arrow (folders) or a size (files).
     */
    private boolean folder = false;
    private Image folderIcon;
    private Image fileIcon;
    /**
     * Null after onFocusChanged; paint then skips the name.
     */
    private String name2 = "";
    private int size;
    private String path = "";
    private int rowHeight;
    /**
     * Set through setFocusBgColor; paint uses it only while both focused and focused2 are true.
     */
    private int focusedColor;
    /**
     * Follows the last argument given to setFocused; paint needs it together with the inherited
     * focused flag to highlight the row.
     */
    private boolean focused2 = false;

    public FileItem() {
        this.focusable = true;
    }

    /**
     * value must be a Hashtable whose is_folder entry is a Boolean, or unboxing it throws. A
     * file_size that is missing or not an Integer is caught and stored as 0.
     */
    public final void setValue(Object value, boolean reuse) {
        String folderPath = "/file/folder.png";
        this.folderIcon = ImageCache.openImage("/file/folder.png");
        String filePath = "/file/file.png";
        this.fileIcon = ImageCache.openImage("/file/file.png");
        Hashtable hashtable = (Hashtable) value;
        this.folder = ((Boolean) hashtable.get("is_folder")).booleanValue();
        this.name2 = (String) hashtable.get("file_name");
        try {
            this.size = ((Integer) hashtable.get("file_size")).intValue();
        } catch (Exception e) {
            this.size = 0;
        }
        this.path = (String) hashtable.get("file_path");
        // The folder icon's height is used whenever that icon loaded, otherwise the file icon's;
        // either way 6 is added. With a 16 px icon and a 14 px font this gives 22, which beats 14
        // + 6 = 20.
        int rowHeight = this.folderIcon != null ? this.folderIcon.getHeight() + 6 : this.fileIcon.getHeight() + 6;
        if (rowHeight < GameCanvas.getFontHeight() + 6) {
            rowHeight = GameCanvas.getFontHeight() + 6;
        }
        // rowHeight is already at least font height + 6 here, so the Math.max keeps it; only the
        // top and bottom padding are added. For 22 with paddings 2 and 2 that gives 26.
        this.rowHeight = getPaddingTop() + Math.max(rowHeight, GameCanvas.getFontHeight()) + getPaddingBottom();
        this.height = this.rowHeight;
        // Index 0 marks the content as loaded; paint draws only in that state.
        this.index = 0;
    }

    // Cuts the text so that it plus "..." fits into maxWidth
    private String truncate(String text, int maxWidth) {
        // Returns text unchanged when it is null, when maxWidth is not positive, or when it
        // already fits. Otherwise it grows a prefix one character at a time and stops at the first
        // character whose prefix plus "..." would overflow. Example: 10 px per character, a 9 px
        // ellipsis and maxWidth 50 give "abcd" (40 + 9 = 49), and adding "e" overflows (59), so
        // the result is "abcd...".
        int textWidth;
        String result = text;
        if (text != null && maxWidth > 0 && (textWidth = this.font.stringWidth(text)) > maxWidth) {
            StringBuffer buffer = new StringBuffer();
            int length = text.length();
            int ellipsisWidth = this.font.stringWidth("...");
            int index = 0;
            while (index < length) {
                buffer.append(text.charAt(index));
                String current = buffer.toString();
                int currentWidth;
                if ((currentWidth = this.font.stringWidth(current)) + ellipsisWidth <= maxWidth) {
                    index++;
                } else {
                    // The buffer holds index + 1 characters here, so this removes the character
                    // just appended.
                    buffer.deleteCharAt(index);
                    buffer.append("...");
                    return buffer.toString();
                }
            }
            return buffer.toString();
        }
        return result;
    }

    public final boolean isFolder() {
        return this.folder;
    }

    public final int getSize() {
        return this.size;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getName2() {
        return this.name2;
    }

    public final byte getClipFlags() {
        return super.getClipFlags();
    }

    public final void setFocused(boolean focused, int direction) {
        super.setFocused(focused, direction);
        if (focused) {
            this.focused2 = true;
        } else {
            this.focused2 = false;
        }
    }

    /**
     * Skips the superclass call when the width has not changed.
     */
    public final void setWidth(int width) {
        if (this.width == width) {
            return;
        }
        super.setWidth(width);
    }

    public final void setFocusBgColor(int color) {
        this.focusedColor = color;
    }

    /**
     * Releases the icons and strings whichever way focus changed. Until setValue runs again, paint
     * returns early and getName2 and getPath return null.
     */
    public final void onFocusChanged(boolean gained) {
        this.index = 1;
        try {
            this.folderIcon = null;
            this.fileIcon = null;
            this.name2 = null;
            this.path = null;
        } catch (Exception ex) {
            Exception e = ex;
            e.printStackTrace();
        }
    }

    public final void paint(Graphics2 g) {
        if (this.width == 0) {
            return;
        }
        if (this.index != 0) {
            return;
        }
        g.setClip(this.left, this.top, this.width, this.height);
        Graphics2 g2 = g;
        FileItem fileItem2 = this;
        // The fill covers only rowHeight, while the clip above uses height; setValue sets both to
        // the same value.
        int i = fileItem2.focused && fileItem2.focused2 ? fileItem2.focusedColor : fileItem2.bgColor;
        g2.setColor(i);
        g2.fillRect(fileItem2.left, fileItem2.top, fileItem2.width, fileItem2.rowHeight);
        if (fileItem2.folder) {
            g2.drawImage(fileItem2.folderIcon, fileItem2.left + fileItem2.getPaddingLeft(), fileItem2.top + (fileItem2.rowHeight >> 1), 6);
        } else {
            g2.drawImage(fileItem2.fileIcon, fileItem2.left + fileItem2.getPaddingLeft(), fileItem2.top + (fileItem2.rowHeight >> 1), 6);
        }
        g2.setColor(fileItem2.focused && fileItem2.focused2 ? fileItem2.focusFontColor : fileItem2.fontColor);
        int sizeWidth = fileItem2.font.stringWidth(new StringBuffer().append(fileItem2.size).append("K").toString());
        // The size column is right-aligned against the screen width, not against left + width.
        // sizeX is also computed for folders because it bounds the name's width below.
        int sizeX = GameCanvas.getScreenWidth() - sizeWidth - fileItem2.getPaddingRight();
        int textY = fileItem2.top + (fileItem2.rowHeight - GameCanvas.getFontHeight() >> 1);
        int arrowX = GameCanvas.getScreenWidth() - fileItem2.getPaddingRight();
        int fontHeight = GameCanvas.getFontHeight();
        if (fileItem2.folder) {
            if (!fileItem2.path.equals("file:///")) {
                Graphics2.drawIcon(g2, 3, fileItem2.focused ? fileItem2.focusFontColor : fileItem2.fontColor, arrowX - fontHeight / 2, fileItem2.top + (fileItem2.height >> 1), 6);
            }
        } else {
            g2.drawString(new StringBuffer().append(fileItem2.size).append("K").toString(), sizeX, textY, 20);
        }
        if (fileItem2.name2 != null) {
            g2.setColor(fileItem2.focused && fileItem2.focused2 ? fileItem2.focusFontColor : fileItem2.fontColor);
            // The name starts after the folder icon's width for both kinds of row, and its width
            // is limited to the gap up to sizeX.
            int nameX = fileItem2.left + fileItem2.getPaddingLeft() + fileItem2.folderIcon.getWidth() + fileItem2.getPaddingRight();
            g2.drawString(truncate(fileItem2.name2, sizeX - nameX), nameX, fileItem2.top + (fileItem2.rowHeight - GameCanvas.getFontHeight() >> 1), 20);
        }
        g.resetClip();
    }

    /**
     * Key codes 5, 6, 11 and 17 are consumed, and 3 and 4 are not. Key 21 visits handler when the
     * row is focused but still returns false, as does every other code. A zero width refuses all
     * keys.
     */
    public final boolean handleKey(int keyCode) {
        if (this.width == 0) {
            return false;
        }
        switch (keyCode) {
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return true;
            case 6:
                return true;
            case 11:
            case 17:
                return true;
            case 21:
                if (this.focused && this.handler != null) {
                    this.handler.visit(this);
                }
                break;
        }
        return false;
    }

    /**
     * No hit test is done: once the width is non-zero, every press is consumed, and a focused row
     * also notifies handler.
     */
    public final boolean handlePointer(int x, int y) {
        if (this.width == 0) {
            return false;
        }
        if (this.focused && this.handler != null) {
            this.handler.visit(this);
        }
        return true;
    }


}
