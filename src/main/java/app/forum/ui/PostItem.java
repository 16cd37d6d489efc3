/*
 * Lays out seven text labels for one list row and switches layouts as focus changes. setValue
 * builds labels 0 to 5 from the map and calls layoutRows; setWidth sets the usable width and lays
 * out again. setFocused sets selected to the opposite of focus, lays out again and asks the parent
 * to place the row at its new height. Each layoutRows call computes only the current layout's
 * height, collapsedHeight for the focused five-label form or expandedHeight for the unfocused
 * two-label form; FolderItem reads expandedHeight when it opens a group.
 */
package app.forum.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.render.Graphics2;
import app.ui2.CheckableItem;
import app.ui2.TextLabel;
import app.widget.GameCanvas;

/**
 * List row with two layouts switched by focus: five labels (keys "1".."5")
 * while focused, and label "6" beside a copy of the first label otherwise.
 * Label colors come from "auto_fold_list_colors" when given.
 */
public class PostItem extends CheckableItem
{
    /**
     * Seven labels: 0 to 5 come from keys "1" to "6", and 6 is rebuilt from firstLabel on each
     * layout of the unfocused form.
     */
    protected TextLabel[] rows;
    private static String[] labels = {
        "1", "2", "3", "4", "5", "6"
    };
    /**
     * One font color per label, indexed 0 to 6; a replacement array needs at least seven entries
     * because layoutRows reads all seven.
     */
    private int[] colors = {
        16777215, 16777215, 15066597, 15066597, 15066597, 14834276, 2314128
    };
    /**
     * Label offsets from the row's top-left corner; paint adds left and top each frame.
     */
    protected int[] rowX = new int[7];
    protected int[] rowY = new int[7];
    protected String firstLabel = "";

    /**
     * Heights of the focused five-label and unfocused two-label layouts; height takes the one that
     * matches selected.
     */
    protected int collapsedHeight;
    protected int expandedHeight;

    /**
     * Width minus left and right padding, refreshed in setWidth.
     */
    protected int availableWidth;

    protected String postId;
    protected Object data;

    private Image icon7;
    private Image focusedIcon;
    private boolean fromCall = false;

    public PostItem()
    {
        this.focused = false;
        this.focusable = true;
    }

    public final void onFocusChanged(boolean gained)
    {
        this.index = 1;
    }

    /**
     * selected is the inverse of focus, so the unfocused row shows labels 5 and 6 and the focused
     * row shows labels 0 to 4; the parent lays out again because the height changes.
     */
    public void setFocused(boolean on, int dir)
    {
        super.setFocused(on, dir);
        this.selected = !on;
        this.layoutRows();
        this.parent.layoutChild(this);
    }

    // ── 绘制 ──

    public final void paint(Graphics2 g)
    {
        // Clipped to the row, so a row hidden at height 0 draws nothing outside its box.
        g.clipRect(this.left, this.top, this.width, this.height);
        g.setColor(this.focused ? this.focusBgColor : this.bgColor);
        g.fillRect(this.left, this.top, this.width, this.height);
        if(this.selected)
            for(int i = 5; i < 7; i++){
                this.rows[i].setLeft(this.left + this.rowX[i]);
                this.rows[i].setTop(this.top + this.rowY[i]);
                this.rows[i].paint(g);
            }
        else
            for(int i = 0; i < 5; i++){
                this.rows[i].setLeft(this.left + this.rowX[i]);
                this.rows[i].setTop(this.top + this.rowY[i]);
                this.rows[i].paint(g);
            }
        g.restoreClip();
    }

    // ── 输入处理 ──

    public boolean handleKey(int key)
    {
        // A row with zero width has not been laid out and takes no keys.
        if(this.width == 0)
            return false;
        switch(key)
        {
        default:
            break;

        case 21: // '\025'
            if(this.handler != null){
                this.handler.visit(this);
                return true;
            }
            break;

        case 11: // '\013'
        case 17: // '\021'
            // Consumed only when getClipFlags reports 0; otherwise the false return leaves the key
            // to the container.
            if(this.getClipFlags() == 0)
                return true;
            break;
        }
        return false;
    }

    public final String getPostId()
    {
        return this.postId;
    }

    public final Object getData()
    {
        return this.data;
    }

    // ── 插入新数据 ──

    public void setValue(Object data, boolean enabled)
    {
        Hashtable fields = (Hashtable)data;
        // Labels are built only when enabled is false; a true call only resets index.
        if(!enabled){
            this.postId = (String)fields.get("post_id");
            int[] c = (int[])fields.get("auto_fold_list_colors");
            if(c != null)
                this.colors = c;
            this.data = fields.get("data");
            this.rows = new TextLabel[7];
            Object icon = fields.get("listicon");
            Object call7 = fields.get("fromCallList");
            if(call7 != null)
                this.fromCall = true;
            if(icon != null)
                this.icon7 = (Image)icon;
            Object focus = fields.get("listiconfocus");
            if(focus != null)
                this.focusedIcon = (Image)focus;
            // The loop stops at slot 5, leaving slot 6 for layoutRows to fill.
            for(int i = 0; i < this.rows.length - 1; i++){
                this.rows[i] = new TextLabel();
                String text = (String)fields.get(labels[i]);
                if(i == 0)
                    this.firstLabel = text;
                this.rows[i].setText(text);
            }
            this.layoutRows();
        }
        this.index = 0;
    }

    public final void setWidth(int w)
    {
        if(this.width == w)
            return;
        super.setWidth(w);
        this.availableWidth = w - this.getPaddingLeft() - this.getPaddingRight();
        this.layoutRows();
    }

    protected void layoutRows()
    {
        // Waits until both setWidth and setValue have run; whichever comes last does the layout.
        if(this.width == 0 || this.rows == null)
            return;
        if(this.selected){
            this.rows[5].setWidthFlag(this.availableWidth, false);
            this.rows[5].setMode(1);
            this.rows[5].setAlign(3);
            this.rowX[5] = this.getPaddingLeft();
            this.rowY[5] = this.getPaddingTop();
            // Label 6 shows firstLabel beside label 5, its width reduced by label 5's text width
            // plus an 8 pixel gap.
            this.rows[6] = new TextLabel();
            if(this.focusedIcon != null)
                this.rows[6].setIcon4(this.icon7);
            this.rows[6].setText(this.firstLabel);
            this.rows[6].setModeFlag(1, false);
            this.rows[6].setWidth(this.availableWidth - this.rows[5].getTextWidth() - 8);
            this.rowX[6] = this.getPaddingLeft();
            this.rowY[6] = this.getPaddingTop();
            this.expandedHeight = this.getPaddingTop() + this.rows[6].getHeight2() + this.getPaddingBottom();
        } else {
            if(this.icon7 != null)
                this.rows[0].setIcon4(this.focusedIcon);
            this.rows[0].setWidthFlag(this.availableWidth, false);
            if(this.fromCall)
                this.rows[0].setModeFlag(1, false);
            else
                this.rows[0].setModeFlag(0, false);
            this.rows[0].setLineLimitFlag(2, false);
            this.rowX[0] = this.getPaddingLeft();
            this.rowY[0] = this.getPaddingTop();
            this.rows[1].setWidthFlag(this.availableWidth, false);
            this.rows[1].setMode(1);
            this.rows[1].setAlign(3);
            this.rowX[1] = this.getPaddingLeft();
            // Label 0 keeps room at its end for label 1 plus 8 pixels, plus the icon width less 8
            // when icon7 is set; a label 1 of 50 with a 16 pixel icon reserves 66.
            this.rows[0].setEllipsisReserve(this.rows[1].getTextWidth() + 8 + (this.icon7 == null ? 0 : this.icon7.getWidth() - 8));
            // If label 0 and label 1 don't fit side by side, label 1 goes 3 pixels below label 0;
            // otherwise it shares label 0's last line.
            if(this.rows[0].getFullWidth() + this.rows[1].getTextWidth() > this.availableWidth){
                this.rowY[1] = this.rowY[0] + this.rows[0].getHeight2() + 3;
            } else {
                this.rowY[1] = this.rowY[0] + this.rows[0].getHeight2() - GameCanvas.getFontHeight();
            }
            // When label 0's last line, its icon and label 1 are all empty, label 1 moves up one
            // line plus 3 pixels.
            if(this.rows[0].getLastLine() == "" && this.rows[0].getIcon() == null && this.rows[1].getText() == ""){
                this.rowY[1] -= GameCanvas.getFontHeight() + 3;
            }
            this.rows[2].setWidthFlag(this.availableWidth, false);
            this.rows[2].setMode(1);
            this.rowX[2] = this.getPaddingLeft();
            // Labels 2 and 3 share the next line, with label 3 starting 8 pixels after label 2's
            // text.
            this.rowY[2] = this.rowY[1] + GameCanvas.getFontHeight() + 3;
            int x2 = this.rowX[2] + this.rows[2].getTextWidth() + 8;
            this.rows[3].setWidthFlag(this.availableWidth - x2 - this.getPaddingRight(), false);
            this.rows[3].setMode(1);
            this.rowX[3] = x2;
            this.rowY[3] = this.rowY[1] + GameCanvas.getFontHeight() + 3;
            this.rows[4].setWidthFlag(this.availableWidth, false);
            this.rows[4].setMode(1);
            this.rows[4].setAlign(3);
            this.rowX[4] = this.getPaddingLeft();
            // Label 4 is right-aligned; if it would overlap label 3 it drops to the next line,
            // unless labels 2 and 3 are both empty, in which case it takes their line.
            if(this.rowX[3] + this.rows[3].getFullWidth() + this.rows[4].getTextWidth() > this.availableWidth){
                if(this.rows[3].getText() == "" && this.rows[2].getText() == ""){
                    this.rowY[4] = this.rowY[3];
                } else {
                    this.rowY[4] = this.rowY[3] + this.rows[3].getHeight2() + 3;
                }
            } else {
                this.rowY[4] = this.rowY[3] + this.rows[3].getHeight2() - GameCanvas.getFontHeight();
            }
            this.collapsedHeight = this.rowY[4] + this.rows[4].getHeight2() + this.getPaddingBottom();
        }
        // Colors are reapplied on every layout because label 6 is a new object each time.
        this.height = this.selected ? this.expandedHeight : this.collapsedHeight;
        this.rows[0].setFontColor(this.colors[0]);
        this.rows[1].setFontColor(this.colors[1]);
        this.rows[2].setFontColor(this.colors[2]);
        this.rows[3].setFontColor(this.colors[3]);
        this.rows[4].setFontColor(this.colors[4]);
        this.rows[5].setFontColor(this.colors[5]);
        this.rows[6].setFontColor(this.colors[6]);
    }

    public final int getExpandedHeight()
    {
        return this.expandedHeight;
    }
}
