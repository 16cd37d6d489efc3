package app.ui2;

/**
 * Told when a checkable row of a list is chosen.
 */
public interface SelectionListener {
	/**
	 * The chosen row itself is passed, not its index in the list.
	 */
	public abstract void onSelected(CheckableItem item);
}
