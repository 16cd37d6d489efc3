/*
 * Shows a titled block of wrapped text with optional phone, mobile or map buttons. Past five rows,
 * the text is folded behind a button that opens the rest. setValue reads the hashtable, builds the
 * buttons unless scroll is set, and calls layoutLines. layoutLines wraps the text, sizes each row
 * to the buttons, places every button after the last row and sets the height. The item tracks its
 * own focused child in focusIndex: setFocused, handleKey and handlePointer move it among items,
 * asking the enclosing ScrollBar to step when the next button is out of view. Buttons report back
 * through visit, which dispatches on actionType to the PostDetailScreen ancestor.
 */
package app.forum.ui;

import app.AppGlobals;
import app.Commands;
import app.ImageResources;
import app.render.Graphics2;
import app.render.TextUtil;
import app.ui.PostDetailScreen;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.CompositeScreen;
import app.ui2.FocusableItem;
import app.ui2.ScrollBar;
import app.ui2.ValueSlot;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Labelled text block with optional action buttons (phone, mobile, map).
 * Content longer than five lines is folded behind a [更多] button.
 */
public final class ActionItem extends ValueSlot implements ComponentVisitor
{
    /**
     * Child buttons in focus order; once layoutLines folds the text, moreButton sits in the last
     * slot, which visit relies on when it drops that slot.
     */
    private ButtonItem[] items;
    /**
     * Index into items of the focused child, or -1 when there is none.
     */
    private int focusIndex;
    /**
     * Found lazily on the first setFocused; getClipFlags and handleKey read it, so they expect
     * setFocused to have run.
     */
    private ScrollBar scroller;
    private String title;
    private String content;
    private String target;
    /**
     * Wrapped content rows from TextUtil.wrapLines; the first row shares its line with the title.
     */
    private Vector lines;

    /**
     * Row pitch: the first button's height when buttons exist, else the font height, so text rows
     * and buttons line up.
     */
    private int lineHeight;
    private ButtonItem moreButton;
    /**
     * True while the text is folded to five rows with moreButton shown; visit sets it false so
     * every row is drawn.
     */
    private boolean expanded;

    /**
     * Fifth row cut short and ended with "..." to leave room for moreButton.
     */
    private String moreText;
    /**
     * Cleared once the text is unfolded, so later layouts never fold it again.
     */
    private boolean showMore;
    /**
     * Decides what visit does: 0 shows the map, 1 calls or shares by focusIndex, 3 unfolds the
     * text; the more button unfolds it whatever the type.
     */
    private byte actionType;   // 0=地图, 1=电话/手机, 3=更多
    private int titleWidth;
    /**
     * Offset of moreButton from the item's top-left corner, computed in layoutLines and applied in
     * paint.
     */
    private int textY;
    private int textX;
    /**
     * Content font color; setValue resets it from fontColor each time, so "colorful" applies only
     * to the value that carries it.
     */
    private int textColor;

    /**
     * Starts with no focused child and not focusable; setValue or layoutLines turns focus on when
     * buttons exist.
     */
    public ActionItem()
    {
        this.focusIndex = -1;
        this.moreText = "";
        this.showMore = true;
        this.focusable = false;
    }

    public final void onFocusChanged(boolean on){}

    // ── 绘制 ──

    public final void paint(Graphics2 g)
    {
        // px and py walk the content box; each row is centered in lineHeight by (lineHeight - font
        // height) >> 1.
        int px = this.left + this.getPaddingLeft();
        int py = this.top + this.getPaddingTop();
        g.setColor(this.bgColor);
        g.fillRect(this.left, this.top, this.width, this.height);
        if(this.title != null){
            g.setColor(6710886);
            g.drawString(this.title, px, py + (this.lineHeight - GameCanvas.getFontHeight() >> 1), 20);
            px += this.titleWidth;
        }
        if(this.lines != null && this.lines.size() > 0){
            g.setColor(this.textColor);
            String s = (String)this.lines.firstElement();
            // A non-empty title gets an extra 5 pixel gap before the first row, the same 5 that
            // layoutLines reserves.
            if(this.title.equals("")){
                g.drawString(s, px, py + (this.lineHeight - GameCanvas.getFontHeight() >> 1), 20);
            }else{
                px += 5;
                g.drawString(s, px, py + (this.lineHeight - GameCanvas.getFontHeight() >> 1), 20);
            }
            // When folded, rows 1 to 3 are drawn, then moreText as the fifth row, with moreButton
            // placed after it at textX, textY.
            if(this.expanded){
                for(int i = 1; i < 4; i++){
                    s = (String)this.lines.elementAt(i);
                    py += this.lineHeight;
                    g.drawString(s, this.getPaddingLeft(), py + (this.lineHeight - GameCanvas.getFontHeight() >> 1), 20);
                }
                g.drawString(this.moreText, this.getPaddingLeft(), py + this.lineHeight + (this.lineHeight - GameCanvas.getFontHeight() >> 1), 20);
            }else{
                for(int i = 1; i < this.lines.size(); i++){
                    s = (String)this.lines.elementAt(i);
                    py += this.lineHeight;
                    g.drawString(s, this.getPaddingLeft(), py + (this.lineHeight - GameCanvas.getFontHeight() >> 1), 20);
                }
            }
            if(this.expanded){
                this.moreButton.setLeft(left + textX);
                this.moreButton.setTop(top + textY);
                this.moreButton.paint(g);
            }
        }
        // moreButton is skipped here, so it is painted only while the text is folded.
        if(this.items != null && this.items.length > 0){
            for(int i = 0; i < this.items.length; i++)
                if(!this.items[i].equals(this.moreButton))
                    this.items[i].paint(g);
        }
    }

    /**
     * Moves each button by the same offset as the item before top changes; for example, moving top
     * from 100 to 50 moves a button at 130 to 80.
     */
    public final void setTop(int y)
    {
        if(this.items != null && this.items.length > 0)
            for(int i = 0; i < this.items.length; i++)
                this.items[i].setTop(y - this.top + this.items[i].getTop());
        super.setTop(y);
    }

    /**
     * Reports where the focused button sits in the scroller's view: 0 when fully inside, 4 when
     * its top is above, 8 when its bottom is below; with no focused child the base class decides.
     */
    public final byte getClipFlags()
    {
        if(this.focusIndex >= 0 && this.focusIndex < this.items.length){
            ButtonItem item = this.items[this.focusIndex];
            if(item.getTop() + item.getHeight2() < this.scroller.getTop2() + this.scroller.getHeight() && item.getTop() > this.scroller.getTop2())
                return 0;
            if(item.getTop() < this.scroller.getTop2())
                return 4;
            if(item.getTop() + item.getHeight2() > this.scroller.getTop2() + this.scroller.getHeight())
                return 8;
        }
        return super.getClipFlags();
    }

    public final void setFocused(boolean on, int dir)
    {
        if(this.scroller == null)
            this.scroller = (ScrollBar)findPage((Component)this);
        super.setFocused(on, dir);
        if(this.items == null)
            return;
        if(on){
            // On gaining focus with no child chosen, direction 1 starts on the last button and any
            // other direction on the first.
            if(this.focusIndex == -1){
                if(dir == 0 || dir != 1)
                    this.focusIndex = 0;
                else
                    this.focusIndex = this.items.length - 1;
            }
            ButtonItem item = this.items[this.focusIndex];
            item.setFocused(true, dir);
        }else if(this.focusIndex >= 0 && this.focusIndex < this.items.length){
            ButtonItem item = this.items[this.focusIndex];
            item.setFocused(false, dir);
            this.focusIndex = -1;
        }
    }

    // ── 插入新数据 ──

    public final void setValue(Object data, boolean scroll)
    {
        // Expects "title" and "content" as strings; a non-empty title gains a trailing colon.
        Hashtable fields = (Hashtable)data;
        this.title = (String)fields.get("title");
        if(!this.title.equals(""))
            this.title = this.title + ":";
        this.content = (String)fields.get("content");
        this.textColor = this.fontColor;
        // The flag is tested for "phone", then "mobile", then "map", so the first match wins; the
        // target is the text after the keyword and one separator character, for example "map,abc"
        // gives "abc".
        String flag = (String)fields.get("flag");
        if(flag != null){
            // 电话按钮
            if(flag.indexOf("phone") != -1){
                this.target = flag.substring("phone".length() + 1);
                // With scroll set, the existing buttons, rows and height are kept; only target and
                // actionType are refreshed.
                if(!scroll){
                    this.items = new ButtonItem[1];
                    this.items[0] = (ButtonItem)WidgetFactory.createWidget(Commands.BUTTON);
                    this.items[0].setTopImage(ImageCache.openImage(ImageResources.detailPaths[4]));
                    this.items[0].setBottomImage(ImageCache.openImage(ImageResources.detailPaths[5]));
                    this.items[0].setFocusable(true);
                    this.items[0].setHandler(this);
                }
                this.actionType = 1;
                this.focusable = true;
            }
            // 手机按钮
            else if(flag.indexOf("mobile") != -1){
                this.target = flag.substring("mobile".length() + 1);
                if(!scroll){
                    // Two buttons: slot 0 uses the phone images and calls, and slot 1 is treated
                    // by visit as share.
                    this.items = new ButtonItem[2];
                    this.items[0] = (ButtonItem)WidgetFactory.createWidget(Commands.BUTTON);
                    this.items[0].setTopImage(ImageCache.openImage(ImageResources.detailPaths[4]));
                    this.items[0].setBottomImage(ImageCache.openImage(ImageResources.detailPaths[5]));
                    this.items[0].setFocusable(true);
                    this.items[0].setHandler(this);
                    this.focusable = true;
                    this.items[this.items.length - 1] = (ButtonItem)WidgetFactory.createWidget(Commands.BUTTON);
                    this.items[this.items.length - 1].setTopImage(ImageCache.openImage(ImageResources.detailPaths[2]));
                    this.items[this.items.length - 1].setBottomImage(ImageCache.openImage(ImageResources.detailPaths[3]));
                    this.items[this.items.length - 1].setFocusable(true);
                    this.items[this.items.length - 1].setHandler(this);
                    this.focusable = true;
                }
                this.actionType = 1;
            }
            // 地图
            else if(flag.indexOf("map") != -1){
                this.target = flag.substring("map".length() + 1);
                if(!scroll){
                    this.items = new ButtonItem[1];
                    this.items[0] = (ButtonItem)WidgetFactory.createWidget(Commands.MAP_BUTTON_TYPE);
                    this.items[0].setTopImage(ImageCache.openImage(ImageResources.detailPaths[0]));
                    this.items[0].setBottomImage(ImageCache.openImage(ImageResources.detailPaths[1]));
                    this.items[0].setFocusable(true);
                    this.items[0].setHandler(this);
                }
                this.actionType = 0;
                this.focusable = true;
            }
            // 彩色文字
            else if(flag.equals("colorful")){
                this.textColor = 16711680;
                this.content.indexOf(91);
            }
        }
        if(!scroll)
            this.layoutLines();
    }

    // ── 排版 ──

    public final void setWidth(int w)
    {
        // Rewraps only on a real width change, and only after setValue has supplied title and
        // content.
        if(this.width == w)
            return;
        super.setWidth(w);
        if(this.title != null && this.content != null)
            this.layoutLines();
    }

    private void layoutLines()
    {
        this.titleWidth = this.font.stringWidth(this.title);
        int px = this.getPaddingLeft();
        int py = 0;
        int firstLineReserve = this.titleWidth;
        if(this.items != null && this.items.length > 0)
            this.lineHeight = this.items[0].getHeight2();
        else
            this.lineHeight = GameCanvas.getFontHeight();
        // The first row is shortened by the title width plus 5.
        this.lines = TextUtil.wrapLines(this.font, this.content, firstLineReserve + 5, this.width - this.getPaddingLeft() - this.getPaddingRight());
        if(this.lines != null)
            py = (this.lines.size() - 1) * this.lineHeight + this.getPaddingTop();
        if(this.showMore){
            // 内容超过 5 行 → 折叠, 添加 [更多] 按钮
            if(this.lines.size() > 5){
                // The button is built once and kept across re-layouts; actionType 3 is used only
                // when there is no phone or map type.
                if(this.moreButton == null){
                    this.moreButton = (ButtonItem)WidgetFactory.createWidget(Commands.BUTTON);
                    this.moreButton.setWidth(this.font.stringWidth("[\u66f4\u591a]"));
                    this.moreButton.setText("[\u66f4\u591a]");
                    this.moreButton.setFontColor(2776756);
                    this.moreButton.setFocusFontColor(16777200);
                    this.moreButton.setFocusBgColor(6657250);
                    this.moreButton.setHandler(this);
                    if(this.items == null)
                        this.actionType = 3;
                }
                String line = (String)this.lines.elementAt(4);
                // avail is the text width left on the fifth row; width 240, paddings of 5, a
                // button of 40 and "..." of 12 give 178.
                int avail = this.width - this.getPaddingLeft() - this.getPaddingRight() - this.moreButton.getWidth2() - this.font.stringWidth("...");
                // Finds the longest prefix of the fifth line that fits before "..." and the
                // button. If the whole line fits, moreText is the whole line.
                this.moreText = line + "...";
                for(int i = 0; i < line.length(); i++)
                    if(i + 1 > line.length() || this.font.stringWidth(line.substring(0, i + 1)) > avail){
                        this.moreText = line.substring(0, i) + "...";
                        break;
                    }
                // py moves to the fifth row, so the height covers five rows however many lines
                // wrapped.
                py = 4 * this.lineHeight + this.getPaddingTop();
                // Puts the button flush with the right padding: 5 + 178 + 12 = 195, which is 240 -
                // 5 - 40.
                this.textX = this.getPaddingLeft() + avail + this.font.stringWidth("...");
                this.textY = py;
                this.moreButton.setFocusable(true);
                this.expanded = true;
                // A moreButton in slot 0 only happens when no action buttons exist; otherwise it
                // follows them, so focus and key moves see it as a normal child.
                if(this.items == null){
                    this.items = new ButtonItem[1];
                    this.items[0] = this.moreButton;
                }else if(!this.items[this.items.length - 1].equals(this.moreButton)){
                    ButtonItem[] grown = new ButtonItem[this.items.length + 1];
                    System.arraycopy(this.items, 0, grown, 0, this.items.length);
                    grown[this.items.length] = this.moreButton;
                    this.items = grown;
                }
                if(!this.focusable)
                    this.focusable = true;
            }else{
                // Five rows or fewer: nothing folds, and without buttons the item takes no focus.
                this.expanded = false;
                if(this.items == null)
                    this.focusable = false;
            }
        }
        // Buttons follow the last wrapped row 5 pixels apart; a one-row text also counts the title
        // reserve.
        if(this.items != null && this.items.length > 0){
            int lineWidth;
            if(this.lines.size() == 1)
                lineWidth = firstLineReserve + (this.font.stringWidth((String)this.lines.lastElement()) + 5);
            else
                lineWidth = this.font.stringWidth((String)this.lines.lastElement());
            px += lineWidth + 5;
            for(int i = 0; i < this.items.length; i++)
                if(!this.items[i].equals(this.moreButton)){
                    // A button that would pass the inner width starts a new row at the left
                    // padding and grows py; an inner width of 230, a row of 200 and a button of 40
                    // wrap. Positions are stored absolute, which is why setTop shifts them.
                    if(lineWidth + this.items[i].getWidth2() > this.width - this.getPaddingLeft() - this.getPaddingRight()){
                        py += this.lineHeight;
                        px = this.getPaddingLeft();
                        this.items[i].setTop(this.top + py);
                        this.items[i].setLeft(this.left + px);
                        lineWidth = this.items[i].getWidth2();
                    }else{
                        this.items[i].setTop(this.top + py);
                        this.items[i].setLeft(this.left + px);
                        lineWidth += this.items[i].getWidth2();
                    }
                    px += this.items[i].getWidth2() + 5;
                }
        }
        // Height runs to the bottom of the last text or button row, plus the bottom padding.
        this.height = py + this.lineHeight + this.getPaddingBottom();
    }

    // ── 输入处理 ──

    public final boolean handleKey(int key)
    {
        // Acts only while a child button is focused; a false return leaves the key to the
        // container.
        if(this.items != null && this.focusIndex >= 0 && this.focusIndex < this.items.length)
            switch(key)
            {
            case 1: // '\001'
            case 2: // '\002'
            default:
                return false;

            case 3: // '\003'
            case 5: // '\005'
                // At the first button the key goes to the parent; if the previous button is above
                // the view, the scroller steps up and focus stays until that button is visible.
                if(this.focusIndex == 0)
                    return false;
                if(this.items[this.focusIndex - 1].getTop() < this.scroller.getTop2()){
                    this.scroller.stepUp();
                }else{
                    this.items[this.focusIndex].setFocused(false, 0);
                    this.focusIndex--;
                    this.items[this.focusIndex].setFocused(true, 0);
                }
                return true;

            case 4: // '\004'
            case 6: // '\006'
                // Mirror of the case above: at the last button the key goes to the parent,
                // otherwise the view scrolls down until the next button fits.
                if(this.focusIndex == this.items.length - 1)
                    return false;
                if(this.items[this.focusIndex + 1].getTop() + this.items[this.focusIndex + 1].getHeight2() > this.scroller.getTop2() + this.scroller.getHeight()){
                    this.scroller.stepDown();
                }else{
                    this.items[this.focusIndex].setFocused(false, 0);
                    this.focusIndex++;
                    this.items[this.focusIndex].setFocused(true, 0);
                }
                return true;

            case 21: // '\025'
                // Goes to the focused button, whose handler is this item, so it may come back
                // through visit.
                return this.items[this.focusIndex].handleKey(key);

            case 11: // '\013'
            case 17: // '\021'
                return true;
            }
        return false;
    }

    public final boolean handlePointer(int px, int py)
    {
        // Hits are checked in items order; the first focusable button under the point takes focus
        // with direction 2, then gets the pointer event.
        if(this.items != null){
            for(int i = 0; i < this.items.length; i++){
                if(Graphics2.contains(px, py, this.items[i].getLeft(), this.items[i].getTop(), this.items[i].getWidth2(), this.items[i].getHeight2()) && this.items[i].isFocusable()){
                    boolean focused = this.items[i].isFocused();
                    if(!focused){
                        if(this.focusIndex >= 0 && this.items[this.focusIndex] != null)
                            this.items[this.focusIndex].setFocused(false, 2);
                        this.focusIndex = i;
                        this.items[this.focusIndex].setFocused(true, 2);
                    }
                    this.items[i].handlePointer(px, py);
                    return true;
                }
            }
        }
        return false;
    }

    private static CompositeScreen findHandler(Component c)
    {
        // Walks up the parents and returns the nearest CompositeScreen ancestor, or null when
        // there is none.
        while(c != null && c.getParent() != null){
            if(c.getParent() instanceof CompositeScreen)
                return (CompositeScreen)c.getParent();
            c = c.getParent();
        }
        return null;
    }

    public final void visit(FocusableItem e)
    {
        if(!(e instanceof ButtonItem))
            return;
        // The result is cast to PostDetailScreen, so this item has to sit inside one.
        PostDetailScreen detail = (PostDetailScreen)findHandler((Component)this);
        if(this.actionType == 0 && e != this.moreButton)
            detail.showMap(this.target);
        else if(this.actionType == 1 && e != this.moreButton){
            // focusIndex picks the action: slot 0 logs event 13 and calls the number, and any
            // other slot shares the target.
            if(this.focusIndex == 0){
                AppGlobals.stats.logEvent(13, null);
                detail.callNumber(this.target);
            }else{
                Vector v = new Vector();
                v.addElement(this.target);
                detail.shareContent(v);
            }
        }else if(this.actionType == 2){
            Vector v = new Vector();
            v.addElement(this.target);
            detail.shareContent(v);
        }else if(this.actionType == 3 || e == this.moreButton){
            // showMore false stops layoutLines from folding again; expanded false makes paint draw
            // every row.
            this.showMore = false;
            this.expanded = false;
            this.moreButton.setFocusable(false);
            if(this.actionType == 3){
                this.focused = false;
                this.focusable = false;
                // With no action buttons, the item gives up focus and its height becomes all rows,
                // using the font height for the last row.
                this.height = (this.lines.size() - 1) * this.lineHeight + this.getPaddingTop() + GameCanvas.getFontHeight() + this.getPaddingBottom();
            }else{
                // The action buttons stay: the more button leaves the last slot, focus goes back
                // to the first button, and the buttons move after the last line.
                ButtonItem[] kept = new ButtonItem[this.items.length - 1];
                System.arraycopy(this.items, 0, kept, 0, kept.length);
                this.items = kept;
                this.moreButton.setFocused(false, 0);
                this.focusIndex = 0;
                this.items[0].setFocused(true, 0);
                this.layoutLines();
            }
            // The parent lays this child out again so siblings move to match the new height.
            this.getParent().layoutChild(this);
        }
    }
}
