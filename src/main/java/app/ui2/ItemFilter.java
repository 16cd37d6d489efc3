package app.ui2;

/**
 * Field check run by an input item when the user tries to leave it (navigation keys) and when
 * focus is about to move onto it; true means the item is held back.
 */
public interface ItemFilter {
	/**
	 * ComboBox asks it on keys 3 to 6, outside taps and isSelectable.
	 */
	public abstract boolean accept(FocusableItem item);
}
