/*
 * Adds selected and enabled flags, both true at construction, to a value slot; only the selected
 * setter can be overridden.
 */
package app.ui2;

public abstract class CheckableItem extends ValueSlot {
	protected boolean selected = true;
	protected boolean enabled = true;
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final void setEnabled(boolean value) {
		enabled = value;
	}
	
	public final boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean value) {
		selected = value;
	}
}
