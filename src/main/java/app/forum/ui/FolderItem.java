/*
 * Group header row that opens and closes a list of PostItem rows. addItem collects the rows.
 * toggle flips selected, which means open, and sets each row to its expanded height and focusable,
 * or to zero and not focusable, then asks the parent to lay out this header again. Key 21, or a
 * tap on an already focused header, calls toggle, first calling expandGroups on the parent
 * FormScreen when the header is closed. setWidth passes the width down so the rows match the
 * header.
 */
package app.forum.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.ui2.CheckableItem;
import app.ui2.FormScreen;
import app.widget.GameCanvas;
import app.widget.ImageCache;

/**
 * Collapsible group header that shows or hides its PostItem children.
 */
public final class FolderItem extends CheckableItem
{
    private Image focusedImage;
    private String titleText;
    private Image normalImage;
    private Vector children;
    private boolean showArrow;
    private boolean showCount;
    private boolean wasExpanded;

    public FolderItem()
    {
        this.focusable = true;
    }

    public final void setValue(Object value, boolean highlight)
    {
        // Reads "title" and optional image paths; the height fits the larger of the focused image
        // and the font, plus paddings and 2 pixels for the bottom separator.
        Hashtable fields = (Hashtable)value;
        this.titleText = (String)fields.get("title");
        fields.get("title_id");
        String focus = (String)fields.get("focusedImage");
        if(focus != null)
            this.focusedImage = ImageCache.openImage(focus);
        String normal = (String)fields.get("normalImage");
        if(normal != null)
            this.normalImage = ImageCache.openImage(normal);
        int h = 0;
        if(this.focusedImage != null)
            h = this.focusedImage.getHeight();
        this.height = this.getPaddingTop() + Math.max(h, GameCanvas.getFontHeight()) + this.getPaddingBottom() + 2;
    }

    /**
     * Drops the images and title, records whether the group was open, and opens it if it was
     * closed.
     */
    public final void onFocusChanged(boolean gained)
    {
        this.focusedImage = null;
        this.normalImage = null;
        this.titleText = null;
        this.wasExpanded = this.selected;
        if(!this.selected)
            this.toggle();
    }

    public final boolean wasExpanded()
    {
        return this.wasExpanded;
    }

    public final boolean hasChildren()
    {
        return this.children != null && this.children.size() > 0;
    }

    public final void paint(Graphics2 g)
    {
        if(this.focused){
            g.setColor(this.focusBgColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }else{
            g.setColor(this.bgColor);
            g.fillRect(this.left, this.top, this.width, this.height);
            // A closed group draws a two-pixel separator in its last two pixel rows; an open one
            // leaves it out.
            if(!this.selected){
                g.setColor(0xCCCCCC);
                g.drawLine(this.left, this.top + this.height - 2, this.left + this.width, this.top + this.height - 2);
                g.setColor(0xFFFFFF);
                g.drawLine(this.left, this.top + this.height - 1, this.left + this.width, this.top + this.height - 1);
            }
        }
        // Images are drawn only when both are set, centered in the height minus the separator.
        if(this.focusedImage != null && this.normalImage != null)
            g.drawImage(this.focused ? this.focusedImage : this.normalImage, this.left + this.getPaddingLeft(), this.top + (this.height - 2 >> 1), 6);
        g.setColor(this.focused ? this.focusFontColor : this.fontColor);
        if(this.titleText != null)
            g.drawString(this.titleText, this.left + this.getPaddingLeft() + (this.focusedImage == null ? 0 : this.focusedImage.getWidth()) + this.getPaddingRight(), this.top + (this.height - GameCanvas.getFontHeight() >> 1), 20);
        if(this.showCount && this.children != null)
            g.drawString((new StringBuffer()).append(this.children.size()).append("").toString(), (this.left + this.width) - this.getPaddingRight() - this.getPaddingRight(), this.top + (this.height - GameCanvas.getFontHeight() >> 1), 24);
        // Arrow icon 1 while closed and icon 0 while open, shifted 3 pixels down or up from the
        // middle.
        if(this.showArrow)
            if(!this.selected)
                Graphics2.drawIcon(g, 1, this.focused ? this.focusFontColor : this.fontColor, (this.left + this.width) - 24, this.top + (this.height >> 1) + 3, 6);
            else
                Graphics2.drawIcon(g, 0, this.focused ? this.focusFontColor : this.fontColor, (this.left + this.width) - 24, this.top + (this.height >> 1) - 3, 6);
    }

    public final void setShowArrow(boolean show)
    {
        this.showArrow = show;
    }

    public final void setShowCount(boolean show)
    {
        this.showCount = show;
    }

    public final void addItem(PostItem item)
    {
        if(this.children == null)
            this.children = new Vector();
        this.children.addElement(item);
    }

    public final void toggle()
    {
        // selected flips even with no children, but then no new layout is requested.
        this.selected = !this.selected;
        if(this.children == null)
            return;
        PostItem item;
        if(this.selected){
            for(int i = 0; i < this.children.size(); i++){
                item = (PostItem)this.children.elementAt(i);
                item.setHeight(item.getExpandedHeight());
                item.setFocusable(true);
            }
        }else{
            for(int i = 0; i < this.children.size(); i++){
                item = (PostItem)this.children.elementAt(i);
                item.setHeight(0);
                item.setFocusable(false);
            }
        }
        this.parent.layoutChild(this);
    }

    public final boolean handleKey(int key)
    {
        switch(key)
        {
        case 21: // '\025'
            // expandGroups runs before toggle, while this header is still closed.
            if(!this.selected)
                ((FormScreen)this.getParent()).expandGroups();
            toggle();
            return true;

        default:
            return false;
        }
    }

    public final boolean handlePointer(int x, int y)
    {
        // The first tap only focuses the header; a tap while focused toggles it.
        if(!this.focused)
            this.setFocused(true, 2);
        else{
            if(!this.selected)
                ((FormScreen)this.getParent()).expandGroups();
            toggle();
        }
        return true;
    }

    public final void setWidth(int w)
    {
        super.setWidth(w);
        if(this.children != null)
            for(int i = 0; i < this.children.size(); i++){
                PostItem item = (PostItem)this.children.elementAt(i);
                item.setWidth(w);
            }
    }
}
