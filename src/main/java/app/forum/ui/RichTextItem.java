/*
 * Draws a block of text segments, each in its own color, wrapped as one run of text and centered
 * beside an optional icon. setWidth joins the segments and wraps them, then cuts each wrapped line
 * where one segment ends. It measures each piece and shrinks the width and height to fit. paint
 * walks the pieces and switches to the next color each time a segment's characters are used up, so
 * setWidth must first run with a positive width.
 */
package app.forum.ui;

import app.render.Graphics2;
import app.render.TextUtil;
import app.ui2.FocusableItem;
import app.widget.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextItem extends FocusableItem {
    private String[] lines;
    private String[][] wrappedLines;
    /**
     * For each wrapped line, the pixel width of each piece, followed by one extra slot that holds
     * the line's total width.
     */
    private int[][] lineWidths;
    private int[] colors;
    private Image icon;
    private int iconGap=5;
    private int lineGap=3;
    /**
     * Half the widest wrapped line; paint subtracts it from the right edge to find the column that
     * each line is centered on.
     */
    private int centerOffset;
    private int verticalOffset;

    public RichTextItem(String[] lines, int[] colors, Image image, int iconGap, int lineGap) {
        this.lines=lines;
        this.colors=colors;
        this.icon=image;
        this.iconGap=iconGap;
        this.lineGap=lineGap;
    }

    public final void paint(Graphics2 g) {
        if (icon!=null)
            g.drawImage(icon, left+getPaddingLeft(), top+(height>>1),
                    Graphics.LEFT|Graphics.VCENTER);
        
        int x=left+width-getPaddingRight()-centerOffset;
        int y=top+getPaddingTop()+verticalOffset;
        int color=colors[0];
        g.setColor(color);
        int index=0;
        int count=0;
        for(int i=0;i<wrappedLines.length;i++){
            // Each line starts half its total width to the left of the center column, so shorter
            // lines are centered under the widest one.
            int nextX=x-(lineWidths[i][lineWidths[i].length-1]>>1);
            for(int j=0;j<wrappedLines[i].length;j++){
                g.drawString(wrappedLines[i][j], nextX, y,Graphics.TOP|Graphics.LEFT);
                nextX+=lineWidths[i][j];
                count+=wrappedLines[i][j].length();
                // count holds the characters drawn from the current segment, the same way setWidth
                // split them, so the color changes at each segment boundary.
                if(count>=lines[index].length()){
                    count=0;
                    index++;
                    if(index<colors.length) g.setColor(colors[index]);
                }
            }
            y+=lineGap+GameCanvas.getFontHeight();
        }
    }

    public final void setWidth(int w) {
        super.setWidth(w);
        if(width>0){
            RichTextItem t=this;
            // The room for text is the width minus the padding and, when an icon is present, minus
            // its width and gap.
            int lineWidth=t.width-t.getPaddingLeft()-t.getPaddingRight()-
            (t.icon==null?0:t.iconGap+t.icon.getWidth());
            
            StringBuffer buf=new StringBuffer();
            for(int i=0;i<t.lines.length;i++){
                buf.append(t.lines[i]);
            }
            String[] wrappedText=TextUtil.wrapText(buf.toString(),lineWidth,t.font);
            t.wrappedLines=new String[wrappedText.length][];
            t.lineWidths=new int[wrappedText.length][];
            int max=0;
            int index=0;
            int count=0;
            for(int i=0;i<wrappedText.length;i++){
                // split a wrapped line where one colored segment ends and the next begins
                if(count+wrappedText[i].length()>t.lines[index].length()){
                    // Worked case: segments "ab" and "cdef" with the wrapped line "abcd" give the
                    // pieces "ab" and "cd", leaving index at 1 and count at 2.
                    Vector sub=new Vector();
                    int j=0;
                    while(j<wrappedText[i].length()){
                        int priorit=(t.lines[index].length()-count);
                        int later=(wrappedText[i].length()-j);
                        int width;
                        if(priorit>=later){
                            width=later;
                            count+=width;
                        }else{
                            width=priorit;
                            index++;
                            count=0;
                        }
                        sub.addElement(wrappedText[i].substring(j,j+width));
                        j+=width;
                    }
                    t.wrappedLines[i]=TextUtil.toStringArray(sub);
                }else{
                    count+=wrappedText[i].length();
                    t.wrappedLines[i]=new String[]{wrappedText[i]};
                }
                t.lineWidths[i]=new int[t.wrappedLines[i].length+1];
                int totalx=0;
                for(int j=0;j<t.wrappedLines[i].length;j++){
                    t.lineWidths[i][j]=t.font.stringWidth(t.wrappedLines[i][j]);
                    totalx+=t.lineWidths[i][j];
                }
                t.lineWidths[i][t.lineWidths[i].length-1]=totalx;
                max=Math.max(max, totalx);
            }
            t.centerOffset=(max>>1);
            int totalHeight=t.wrappedLines.length*GameCanvas.getFontHeight()
            +(t.wrappedLines.length-1)*t.lineGap;
            // A taller icon sets the height and centers the text: 2 lines of a 12-pixel font with
            // gap 3 make 27, so a 35-pixel icon gives an offset of 4.
            if(t.icon!=null&&t.icon.getHeight()>totalHeight){
                t.height=t.getPaddingBottom()+t.getPaddingTop()+t.icon.getHeight();
                t.verticalOffset=(t.icon.getHeight()-totalHeight)>>1;
            }else{
                t.height=t.getPaddingBottom()+t.getPaddingTop()+totalHeight;
                t.verticalOffset=0;
            }
            // The width is then shrunk to fit the content, so the width passed in only caps the
            // wrap width.
            t.width=max+(t.icon==null?0:t.icon.getWidth()+t.iconGap)
            +t.getPaddingLeft()+t.getPaddingRight();
        }
    }
}
