/*
 * Shows one Hashtable entry as "name(amount)" in a focusable TextLabel, keeps its major and minor
 * numbers as strings, and passes width, position and focus on to that label inside the padding.
 * setValue builds a new label and sets the height, so it should run after setWidth, before setLeft
 * and setTop, and before paint.
 */
package app.forum.ui;

import app.render.Graphics2;
import app.ui2.TextLabel;
import app.ui2.ValueSlot;

import java.util.Hashtable;

public final class ItemCard extends ValueSlot {
    private TextLabel label;
    private String name;
    private String amount;
    private String major;
    private String minor;
    
    public ItemCard(){
        focusable=true;
    }

    public final void setValue(Object obj, boolean b) {
        label=new TextLabel();
        label.setFocusable(true);
        // Needs a String NAME and Integer AMOUNT, MAJOR and MINOR; if a number is missing,
        // intValue throws NullPointerException.
        Hashtable table=(Hashtable)obj;
        name=(String)table.get("NAME");
        amount=((Integer)table.get("AMOUNT")).intValue()+"";
        major=((Integer)table.get("MAJOR")).intValue()+"";
        minor=((Integer)table.get("MINOR")).intValue()+"";
        
        label.setText(name+"("+amount+")");
        label.setMode(0);
        label.setWidth(width-getPaddingLeft()-getPaddingRight());
        // For example, a 30-pixel label with 4-pixel top and bottom padding gives a height of 38.
        height=label.getHeight2()+getPaddingTop()+getPaddingBottom();
        label.setFontColor(fontColor);
        label.setFocusFontColor(focusFontColor);
    }

    public final void onFocusChanged(boolean b) {
    }

    public final void setWidth(int i) {
        super.setWidth(i);
        if (label!=null) label.setWidth(i-getPaddingLeft()-getPaddingRight());
    }

    public final void setFocused(boolean b, int direction) {
        super.setFocused(b, direction);
        if (label!=null) label.setFocused(b, direction);
    }

    public final void setLeft(int i) {
        super.setLeft(i);
        if (label!=null) label.setLeft(i+getPaddingLeft());
    }

    public final void setTop(int i) {
        super.setTop(i);
        if (label!=null) label.setTop(i+getPaddingTop());
    }

    public final String getMajor() {
        return major;
    }

    public final String getMinor() {
        return minor;
    }

    public final String getName() {
        return name;
    }

    public final void paint(Graphics2 g) {
        g.setColor(focused?focusBgColor:bgColor);
        g.fillRect(left,top,width,height);
        label.paint(g);
    }
    
    public final boolean handleKey(int keyCode) {
        switch(keyCode){
        // Codes 11 and 17 are consumed without any action; 21 goes to the handler, and is not
        // consumed if no handler is set.
        case 11:
        case 17:
            return true;
        case 21:
            if(handler!=null){
                handler.visit(this);
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

}
