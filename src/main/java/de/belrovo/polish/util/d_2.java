package de.belrovo.polish.util;

/**
 * An object with a natural order: b(o) is negative, zero or positive when this object comes
 * before, with or after o.
 */
public interface d_2 {

	int b(Object o);

}
