/*
 * Tells a TextPage whether a previous or next page exists.
 */
package app.ui2;

public interface PageNavigator {

	public abstract boolean hasPrevious();

	public abstract boolean hasNext();

}
