/*
 * Text entry of a SectionList that paints itself at its owner's offset. It is highlighted when it
 * is the owner's selected entry and the owner has focus, and it answers hit tests against its own
 * box.
 */
package app.forum.ui;

import app.render.Graphics2;
import app.widget.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * One text entry of a SectionList. Its position is relative to the panel's content, and it
 * draws using the panel's colors and offsets.
 */
public final class MenuEntry{
    protected String name;
    protected String action;
    protected String hint;
    protected String text;
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    protected int column;
    protected int row;
    private final SectionList owner;
    public MenuEntry(SectionList owner,String name,String action,String hint,String text){
        this.owner=owner;
        this.name=name;
        this.action=action;
        this.hint=hint;
        this.text=text;
    }
    
    /**
     * draw this menu entry for target panel
     * @param g
     */
    protected final void paint(Graphics2 g){
        // equals is not overridden, so only the very object stored as selectedEntry gets
        // highlighted.
        if(equals(owner.selectedEntry)&&owner.isFocused()){
            g.setColor(owner.contentOffset);
            // The highlight box reaches 2 pixels past the text on each side and 1 pixel above and
            // below it.
            g.fillRect(left+owner.getLeft()-2,
                    top+owner.getTop()-1,
                    owner.getFont().stringWidth(text)+4,
                    GameCanvas.getFontHeight()+2);
            g.setColor(owner.getFocusFontColor());
            g.drawString(text, left+owner.getLeft(),
                    top+owner.getTop(), 
                    Graphics.TOP|Graphics.LEFT);
        }else{
            g.setColor(owner.getFontColor());
            g.drawString(text, left+owner.getLeft(),
                    top+owner.getTop(), 
                    Graphics.TOP|Graphics.LEFT);
        }
    }
    
    /**
     * Bounds are exclusive: with left 10, width 50 and owner left 5, x 16 hits, while x 15 and x
     * 65 both miss.
     */
    protected final boolean hitTestX(int x){
        int x1=x-owner.getLeft();
        if(left<x1&&left+width>x1){
            return true;
        }
        return false;
    }
    
    /**
     * Same exclusive test on the vertical axis, using top and height relative to the owner's top.
     */
    protected final boolean hitTestY(int y){
        int y1=y-owner.getTop();
        if(top<y1&&top+height>y1){
            return true;
        }
        return false;
    }
    
}
