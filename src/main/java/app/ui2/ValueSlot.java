package app.ui2;

/**
 * A list row filled from data, as FormScreen.loadItems builds them; reuse is true when an existing
 * row is refilled in place.
 */
public abstract class ValueSlot extends FocusableItem {

	/**
	 * With reuse true the row already shows older values, so everything must be overwritten from
	 * data.
	 */
	public abstract void setValue(Object data, boolean reuse);
}
