package de.belrovo.polish.util;

/**
 * <p>
 * Describes how we hash an <code>Object</code> into an <code>int</code> value.
 * <p>
 */
public interface Hasher {
    
    /**
     * Returns the int hash for o; equal objects must give equal values.
     */
    int hash(Object o);
    
}
