/*
 * Tests a target item against the focused item and a caller-supplied parameter.
 */
package app.ui2;

public interface ItemMatcher {
	public abstract boolean matches(FocusableItem targetItem, FocusableItem focusedItem, Object parameter);
}
