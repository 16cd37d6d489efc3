package de.belrovo.polish.util;

/**
 * <p>
 * Used to sort objects by a natural sort defined by their
 * <code>toString()</code> string.
 * </p>
 */
public final class ToStringComparator implements ObjectComparator {
    
    private static final ObjectComparator instance = new ToStringComparator();
    
    private ToStringComparator() {
    	// only the shared instance is used
    }
    
	/**
	 * {@inheritDoc}
	 */
	public final int compare(Object paramObject1, Object paramObject2) {
		// A null argument throws NullPointerException. The order is that of String.compareTo,
		// which is case-sensitive.
		String s1 = paramObject1.toString();
		String s2 = paramObject2.toString();
		return s1.compareTo(s2);
	}
	
    public static void sort(final Object[] data) {

        final ObjectComparator comparator = instance;
                
        final int j = 0;
        Object[] a = data;
        // Shell sort with the gaps 3 and 1
        int i, k;
        // The final pass with h == 1 is a plain insertion sort, so the array ends fully sorted in
        // place. Elements with equal strings may change their relative order.
        for (int h = 3;; h = h / 2) {
            for (i = j; i < a.length; i++) {
                Object t = a[i];
                
                // k >= h keeps a[k - h] inside the array.
                for (k = i; k >= h && comparator.compare(a[k - h], t) > 0; k -= h) {
                    a[k] = a[k - h];
                }
                a[k] = t;
            }
            if (h == 1) {
                break;
            }
        }
    }
}
