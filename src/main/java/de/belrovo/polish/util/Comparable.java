package de.belrovo.polish.util;

/**
 * An object with a natural order: compareTo(o) is negative, zero or positive when this object comes
 * before, with or after o.
 */
public interface Comparable {

	/**
	 * Arrays.sort calls this on the earlier element with the later one as argument.
	 */
	int compareTo(Object o);

}
