package app.ui2;

/**
 * One animation step, run by the Dispatcher's timer; returns false once the animation is over.
 */
public interface Scrollable {
	/**
	 * WidgetContainer.refresh gathers every Scrollable in its tree into items.
	 */
	boolean scroll();
}
