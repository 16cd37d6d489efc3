package app.forum.ui;

import app.AppGlobals;
import app.UiStrings;
import app.ui2.TextLabel;
import app.widget.GameCanvas;

import java.util.Hashtable;

/**
 * Displays the information rows of a post.
 *
 */
public final class PostInfoForm extends PostItem{

	private static byte STATE_FIRST = 1,
								STATE_HIDDEN = 3;
	public static byte STATE_REPLY = 9;
	private static byte STATE_LAST = 10;
	
	public final static Object 	KEY_DATA				= "data" ,
									KEY_STATE 				= "state" ,
									KEY_ID					= "id" ,
									KEY_UID 				= "Uid",
									KEY_MAJOR					= "major",
									KEY_MINI					= "mini",
									KEY_CITY					= "city",
									KEY_MAJOR_NAME         = "major_name";
	
	public final static Object	KEY_DELETE_CAUSE 		= "delete_cause" ,
								KEY_DOWN_SHOW_STATE 	= "donw_show_state" ,
								KEY_POST_USER_ID 		= "post_user_id" ,
								KEY_ANONYMOUS_STATE 	= "Anonymous_state" ;
	
	public final static Object KEY_HISTORY_IS_REFRESH = "history_isRefresh";
	public final static Object KEY_HISTORY_UNIQUE_ID = "history_hasRefresh_UniqueId";
	
	/**
	 * Rows are visited in this order by LEFT and RIGHT, so selectedIndex indexes this array, not
	 * rows.
	 */
	private final static int[] FOCUS_ORDER = {2, 1, 3}; // focus order: 2 -> 1 -> 3
	
	// State
	private int state, selectedIndex, major, mini, city;
	private String majorName, deleteCause, uid, postUserId, historyUniqueId;
	private boolean historyRefresh;
	/**
	 * Origin screen marker, compared with "\u6211\u53d1\u5e03\u7684\u4fe1\u606f".
	 */
	private Object userScreenComeFrom;

	/**
	 * Creates a new panel.
	 */
	public PostInfoForm(){
		// enables focus
		focusable = true;

	}

	// API

	/**
	 * Returns state.
	 */
	public final int getState(){
		return state;
	}
		
	/**
	 *获取帖子所属的版面ID
	 */
	public final int getMajor(){
		return this.major;
	}
	
	/**
	 *获取帖子所属的小版块ID
	 */
	public final int getMini(){
		return this.mini;
	}
	
	/**
	 *获取帖子所属的城市分站ID
	 */
	public final int getCity(){
		return this.city;
	}
	
	/**
	 *获取帖子所属的版面名称
	 */
	public final String getMajorName(){
		return this.majorName;
	}
	
	/**
	 * Returns the uid.
	 */
	public final String getUid(){
		return this.uid;
	}
	
	/**
	 * Sets the panel with a Hashtable.
	 *
	 * @param value Hashtable.
	 * @param unfocused When true, the value is not applied.
	 */
	public final void setValue(Object value, boolean unfocused){
		
		int i;
		Hashtable pair = (Hashtable) value;
		
		// public label
		String comment;
		// All fields are read and the rows rebuilt only when unfocused is false; otherwise only
		// index is reset.
		if(!unfocused){
			// save state
			postId = (String) pair.get(KEY_ID);
			// sets the first row, comment
			firstLabel = (String) (data = pair.get(KEY_DATA));
			
			// KEY_STATE, KEY_MAJOR, KEY_MINI and KEY_CITY must hold Integer values, or the
			// unboxing throws.
			state= ((Integer) pair.get(KEY_STATE)).intValue();
			
			major = ((Integer) pair.get(KEY_MAJOR)).intValue();
			majorName = (String)pair.get(KEY_MAJOR_NAME);
			mini = ((Integer) pair.get(KEY_MINI)).intValue();
			city = ((Integer) pair.get(KEY_CITY)).intValue();
			
			deleteCause = (String) pair.get(KEY_DELETE_CAUSE);
			uid = (String) pair.get(KEY_UID);
			postUserId = (String) pair.get(KEY_POST_USER_ID);
			historyUniqueId = (String)pair.get(KEY_HISTORY_UNIQUE_ID);
			userScreenComeFrom = pair.get("user_screen_come_from");
			
			if(pair.get(KEY_HISTORY_IS_REFRESH) != null)
				historyRefresh = true;
			// A history id already in AppGlobals.cachedItems also marks the history as refreshed.
			if(AppGlobals.cachedItems.indexOf(historyUniqueId) != -1){
				historyRefresh = true;
			}
			// Seven slots are made but the loop fills only 0 to 5; row 6 is created in layoutRows.
			rows = new TextLabel[7];
			for(i = 0; i < rows.length - 1; i++){			
					rows[i] = new TextLabel();
					// private label
					switch(i){
					case 0:
						comment = null;
						break;
					case 1:
						if(state == STATE_HIDDEN || state == STATE_REPLY) comment = null;
						else if(state >= STATE_FIRST && state <= STATE_LAST){
							if(historyRefresh)
								comment = (!("\u6211\u53d1\u5e03\u7684\u4fe1\u606f".equals(userScreenComeFrom))? UiStrings.itemActions[3]: UiStrings.bracketActions[3]);
							else
								comment = (!("\u6211\u53d1\u5e03\u7684\u4fe1\u606f".equals(userScreenComeFrom))? UiStrings.itemActions[3]: UiStrings.bracketActions[3]);

						}else
							comment = null;
						break;
					case 2:
						if(state == STATE_HIDDEN) comment = null;
						else if(state == STATE_REPLY) comment = (!("\u6211\u53d1\u5e03\u7684\u4fe1\u606f".equals(userScreenComeFrom))? UiStrings.itemActions[2]: UiStrings.bracketActions[2]);
						else if(state >= STATE_FIRST && state <= STATE_LAST){
							comment = (!("\u6211\u53d1\u5e03\u7684\u4fe1\u606f".equals(userScreenComeFrom))? UiStrings.itemActions[0]: UiStrings.bracketActions[0]);
						}else
							comment = null;
						break;
					case 3: 					
						if(state >= STATE_FIRST && state <= STATE_LAST)					
							comment = (!("\u6211\u53d1\u5e03\u7684\u4fe1\u606f".equals(userScreenComeFrom))? UiStrings.itemActions[1]: UiStrings.bracketActions[1]);
						else
							comment = null;
						break;
					case 4:
					case 5:
						// state is used as a 1-based index, so state 1 reads statusLabels[0];
						// state must be at least 1.
						comment = UiStrings.statusLabels[state - 1];
						break;
					default:
						comment = null;
						break;
					}
					
					// adds the first row with a comment
					if(i == 0){					
						rows[i].setText(firstLabel);
					} // anonymous posts hide the poster row
					else if(i == 1 && pair.get(KEY_ANONYMOUS_STATE) != null)
						rows[i].setText("");
					// rows 4 and 5 stay empty when the down-show state is set
					else if((i == 4 || i == 5) && pair.get(KEY_DOWN_SHOW_STATE) != null)
						rows[i].setText("");
					else rows[i].setText(comment);
					
			}
			layoutRows();
		}
		index = 0;
	}

	/**
	 * Layouts the panel rows.
	 */
	protected final void layoutRows(){
		// No layout is done before the panel has a width or before setValue built the rows.
		if(width == 0 || rows == null) return;

		// The unfocused layout uses rows 5 and 6 only; the focused layout uses rows 0 to 4.
		if(selected){
			rows[5].setWidth(availableWidth);
			rows[5].setMode(1);
			rows[5].setAlign(3);
			rowX[5] = getPaddingLeft();	
			rowY[5] = getPaddingTop();

			rows[6] = new TextLabel();
			rows[6].setText(firstLabel);
			rows[6].setMode(1);
			rows[6].setWidth(availableWidth - rows[5].getTextWidth() - 8);
			rowX[6] = getPaddingLeft();				
			rowY[6] = getPaddingTop();		
			
			// updates height
			expandedHeight = getPaddingTop() + rows[6].getHeight2() + getPaddingBottom();
		} else {
			//comment row
			rows[0].setWidth(availableWidth);
			rows[0].setMode(0);
			rowX[0] = getPaddingLeft();
			rowY[0] = getPaddingTop();
			if("\u6211\u53d1\u5e03\u7684\u4fe1\u606f".equals(userScreenComeFrom)){
				rows[2].setWidth(availableWidth);
				rows[2].setMode(1);
				rowX[2] = getPaddingLeft();					
				rowY[2] = rowY[0] + rows[0].getHeight2() +3;
				int tempX = rowX[2] + rows[2].getTextWidth() + 8;
				// An empty row 2 has zero text width, so the next row starts at rowX[2] with no 8
				// pixel gap.
				if(tempX == rowX[2] +8) tempX = rowX[2];
				rows[1].setWidth(availableWidth - tempX - getPaddingRight());
				rows[1].setMode(1);
				rowX[1] = tempX; 					
				rowY[1] = rowY[2];
				tempX += rows[1].getTextWidth() + 8;
				if(rows[1].getText().length() <= 0) tempX = rowX[1];
				rows[3].setWidth(availableWidth - tempX - getPaddingRight());
				rows[3].setMode(1);
				rowX[3] = tempX;
				rowY[3] = rowY[2];
			}
			else {
				rows[1].setWidth(availableWidth);
				rows[1].setMode(1);
				rows[1].setAlign(3);
				rowX[1] = getPaddingLeft();
				// Row 1 shares the last line of row 0 when both fit in availableWidth, otherwise
				// it moves to a new line.
				if(rows[0].getFullWidth() + rows[1].getTextWidth() > availableWidth)
					rowY[1] = rowY[0] + rows[0].getHeight2() +3;
				else 
					rowY[1] = rowY[0] + rows[0].getHeight2() -GameCanvas.getFontHeight();
	
				rows[2].setWidth(availableWidth);
				rows[2].setMode(1);
				rowX[2] = getPaddingLeft();					
				rowY[2] = rowY[1] + GameCanvas.getFontHeight()+3;
				int tempX = rowX[2] + rows[2].getTextWidth() + 8;
				if(tempX == rowX[2] +8) tempX = rowX[2];
				rows[3].setWidth(availableWidth - tempX - getPaddingRight());
				rows[3].setMode(1);
				rowX[3] = tempX;
				rowY[3] = rowY[1] + GameCanvas.getFontHeight()+3;
			}
			
						
			rows[4].setWidth(availableWidth);
			rows[4].setMode(1);
			rows[4].setAlign(3);
			rowX[4] = getPaddingLeft();	
			if(rowX[3] + rows[3].getFullWidth() + rows[4].getTextWidth() > availableWidth)
				rowY[4] = rowY[3] + rows[3].getHeight2() +3;
			else 
				rowY[4] = rowY[3] + rows[3].getHeight2() -GameCanvas.getFontHeight();
			
			// updates height
			collapsedHeight = rowY[4]+ rows[4].getHeight2() + getPaddingBottom();
		}
		// height follows the current mode, using whichever height that mode's layout last set.
		height = (selected? expandedHeight: collapsedHeight);
		// colors

		// comment row
		rows[0].setFontColor(16777215);
		if("\u6211\u53d1\u5e03\u7684\u4fe1\u606f".equals(userScreenComeFrom)){
			if(historyRefresh){
				rows[1].setFontColor(8421504); // reply date 	
				rows[1].setFocusFontColor(8421504);
			} else {
				rows[1].setFontColor(8437029);
				rows[1].setFocusFontColor(15853862);
			}

			rows[2].setFontColor(8437029);
			rows[2].setFocusFontColor(15853862); 
			
			rows[3].setFontColor(8437029);
			rows[3].setFocusFontColor(15853862);
			
		}
		else {
			rows[1].setFontColor(15066597);
			rows[1].setFocusFontColor(15853862); // reply date
			rows[2].setFontColor(15066597);
			rows[2].setFocusFontColor(15853862);
			rows[3].setFontColor(15066597);
			rows[3].setFocusFontColor(15853862);			
		}
			rows[4].setFontColor(15066597);
			rows[4].setFocusFontColor(15853862);
	
		// expanded row separator
		rows[5].setFontColor(2314128);

		rows[6].setFontColor(2314128);
	}
	
	/**
	 * Toggles the selected state of the Panel.
	 *
	 * @param focused The selected state of the Panel
	 * @param fromWhere Direction of the focus
	 */
	public final void setFocused(boolean focused, int fromWhere){
		// updates internal flag
		super.setFocused(focused, fromWhere);

		selected = !focused;
		height = (selected ? expandedHeight : collapsedHeight);

		if(focused){
			selectedIndex = 0;
			// The loop skips rows with empty text; the length test comes after the array read, so
			// it does not stop the read first.
			while((rows[FOCUS_ORDER[selectedIndex]].getText().length()<=0) && (selectedIndex <FOCUS_ORDER.length))
				selectedIndex++;
			// The first non-empty row in FOCUS_ORDER gets focus; with order {2, 1, 3}, an empty
			// row 2 moves the focus to row 1.
			rows[FOCUS_ORDER[selectedIndex]].setFocused(true, 0);
		} else {
			// expands the panel
			for(int i = 0; i < FOCUS_ORDER.length; i++){
				rows[FOCUS_ORDER[i]].setFocused(false, 0);
			}
		}

		// redraws panel
		parent.layoutChild(this);
	}

	/**
	 * Handles key input.
	 *
	 * @param keyCode Key code.
	 * @return True if the key has been consumed and False otherwise
	 */
	public final boolean handleKey(int keyCode){
		if(width == 0) return false;
		
		switch(keyCode){
		// LEFT
		case 5:{
			// LEFT at the first position is consumed without moving.
			if (selectedIndex == 0)
				return true;
			int tempSelected = selectedIndex;
			do{
					selectedIndex--;				
				// the reply row is skipped when the history was refreshed
				if(historyRefresh && FOCUS_ORDER[selectedIndex] == 1) 
					selectedIndex--;
				
			} while (selectedIndex > 0 &&
					rows[FOCUS_ORDER[selectedIndex]].getText().length() <= 0);
					
			if(selectedIndex >= 0 &&
			   rows[FOCUS_ORDER[selectedIndex]].getText().length() > 0) {
				rows[FOCUS_ORDER[selectedIndex]].setFocused(true, 1);
				rows[FOCUS_ORDER[tempSelected]].setFocused(false, 1);
			} else {
				// When no non-empty row is found, the previous selection is restored.
				selectedIndex = tempSelected;
			}
		}
			return true;
			
			// RIGHT
		case 6:{
			if (selectedIndex == FOCUS_ORDER.length - 1)
				return true;
			int tempSelected = selectedIndex;
			do {
					selectedIndex++;
				// the reply row is skipped when the history was refreshed
				if(historyRefresh && FOCUS_ORDER[selectedIndex] == 1)
					selectedIndex++;
			} while (selectedIndex < FOCUS_ORDER.length &&
					rows[FOCUS_ORDER[selectedIndex]].getText().length() <= 0);
			
			if(selectedIndex < FOCUS_ORDER.length &&
			   rows[FOCUS_ORDER[selectedIndex]].getText().length() > 0) {
				rows[FOCUS_ORDER[selectedIndex]].setFocused(true, 1);
				rows[FOCUS_ORDER[tempSelected]].setFocused(false, 1);
			} else {
				selectedIndex = tempSelected;
			}
		}
			return true;
			// focus entering upwards
		case 11: 
				// Focus moving in from either direction is always consumed.
				return true;
			
		// focus entering downwards
		case 17:
				return true;
		// FIRE 
		case 21: {
			if(handler != null) {
				handler.visit(this);
				return true;
			}
		}
		break;
		default:
		break;
		}
		return false;
	}
	/**
	 * Handles a pointer press event.
	 *
	 * @param x The x-coordinate of the position where the pointer was pressed
	 * @param y The y-coordinate of the position where the pointer was pressed
	 * @return True if the press has been consumed and False otherwise
	 */
	public final boolean handlePointer(int x, int y){
		int i;
		
		if(focusable && focused){

			// Only rows 1 to 4 respond to a press, and only when they have text.
			for(i=1; i<5; i++){
				if(rows[i].getText().length() > 0 && rows[i].containsPoint(x, y)){					
					if(!rows[i].isFocused()){
						int tempFocus = selectedIndex;
						for(int j = 0; j < FOCUS_ORDER.length; j++){
							if(FOCUS_ORDER[j] == i){
								 selectedIndex = j;
								 break;
							 }
						 }

						// the reply row can't take the focus when the history was refreshed
						if(FOCUS_ORDER[selectedIndex] == 1 && historyRefresh){ 
							selectedIndex = tempFocus;
							return true;
						} else{
							rows[FOCUS_ORDER[tempFocus]].setFocused(false, 2);
							rows[FOCUS_ORDER[selectedIndex]].setFocused(true, 2);
						}
						}
						// A pressed row is then activated as if FIRE were pressed.
						handleKey(21);
					return true;
				}
			}			
				
		}
		else if(focusable){
			// An unfocused but focusable panel consumes presses without acting on them.
			return true;
		}
		return false;

	}
	
	/**
	 *返回此时被选中的焦点
	 *@return int 返回被选中焦点所代码的rows编号
	 */
	public final int getSelectedFocus(){
		return FOCUS_ORDER[selectedIndex];
	}
	
	/**
	 * 返回删帖原因
	 */
	public final String getDeleteCause(){
		return this.deleteCause;
	}
	
	/**
	 * 返回发帖人用户ID
	 */
	public final String getPostUserId(){
		return this.postUserId;
	}
}
