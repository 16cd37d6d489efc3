/*
 * Holds one option of a FilterListPanel: a text, a key that is the string actually drawn, and a
 * position, size and grid row and column that the static setters fill in. Position is stored
 * relative to the panel, so the hit tests subtract the panel's left and top and paint adds them
 * back. The focused entry is drawn over a highlight.
 */
package app.forum.ui;

import app.render.Graphics2;
import app.widget.GameCanvas;

import javax.microedition.lcdui.Graphics;

final class TextEntry {

	private String text;	
	private String key;
	private int x, y, width, height, column, row;
	private final FilterListPanel panel;
	/**
     * Creates a new entry.
     */
	public TextEntry(FilterListPanel  panel, String text, String key) {
		this.panel = panel; 
		this.text= text;
		this.key= key;
	}	

	static String getKey(TextEntry entry) {
		return entry.key;
	}

	static String getText(TextEntry entry){
   		return entry.text;
   	}

	static int getY(TextEntry entry){
		return entry.y;
	}

	static int getHeight(TextEntry entry){
		return entry.height;
	}

	static int getRow(TextEntry entry) {
		return entry.row;
	}

	static int getColumn(TextEntry entry) {
		return entry.column;
	}

	/**
	 * Both bounds are strict, so the entry's top and bottom edges miss. Example: panel top 100,
	 * entry y 10, height 20: y 111 hits, y 110 misses.
	 */
	static boolean hitTestY(TextEntry entry, int y) {
		y -= entry.panel.getTop();
		return entry.y < y  && entry.y + entry.height > y;
	}	

	static boolean hitTestX(TextEntry entry, int x) {
		x -= entry.panel.getLeft();		
		return entry.x < x && entry.x + entry.width > x;
	}
	
	/**
	 * The row argument is used as the text color. For the focused entry, a focus-color box 4 wider
	 * and 2 taller than the key text is drawn first, shifted 2 left and 1 up.
	 */
	static void paint(TextEntry entry, Graphics2 graphics, int row) {
		FilterListPanel panel = entry.panel;
		if(entry.equals(FilterListPanel.getFocusedOption(panel))) {
			
            graphics.setColor(FilterListPanel.getFocusColor(panel));
            graphics.fillRect(panel.getLeft() + entry.x
                    - 2, panel.getTop() + entry.y - 1,
                    panel.getFont().stringWidth(entry.key) + 4,
                    GameCanvas.getFontHeight() + 2);
            graphics.setColor(row);
            graphics.drawString(entry.key, panel.getLeft()+
                    entry.x, panel.getTop()+
                    entry.y, Graphics.LEFT|Graphics.TOP);
            return;
		}
		graphics.setColor(row);
        graphics.drawString(entry.key,panel.getLeft()+
                entry.x, panel.getTop()+
                entry.y, Graphics.LEFT|Graphics.TOP);
	}

    static int getX(TextEntry entry) {
  		return entry.x;
  	}
  	
    /**
     * Each setter returns the value it stores, so a call can sit inside an expression.
     */
    static int setX(TextEntry entry, int x){
  		entry.x = x;
  		return x;
  	}

  	static int setY(TextEntry entry, int y) {
		entry.y = y;
		return y;
	}

	static int setWidth(TextEntry entry, int width) {
		entry.width = width;
		return width;
	}

	static int setHeight(TextEntry entry, int height) {
		entry.height = height;
		return height;
	}

	static int setColumn(TextEntry entry, int column) {
		entry.column = column;
		return column;
	}
	
	static int setRow(TextEntry entry, int row) {
		entry.row = row;
		return row;
	}
}
