package de.belrovo.polish.util;

/**
 * Compares two objects: negative, zero or positive when the first comes before, with or after
 * the second.
 */
public interface ObjectComparator {

	/**
	 * Only the sign of the result carries meaning.
	 */
	int compare(Object o1, Object o2);

}
