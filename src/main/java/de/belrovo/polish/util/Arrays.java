package de.belrovo.polish.util;

/**
 * Array helpers.
 */
public final class Arrays {

	private Arrays() {
	}

	/**
	 * Sorts the array in place (insertion sort): elements that implement Comparable by their own order,
	 * all others by their toString() text.
	 */
	public static void sort(Object[] data) {
		for (int i = 1; i < data.length; i++) {
			Object t = data[i];
			int k = i;
			// The strict > 0 keeps equal elements in their original order. The left element's type
			// picks the comparison, and a null element throws.
			while (k > 0 && compare(data[k - 1], t) > 0) {
				data[k] = data[k - 1];
				k--;
			}
			data[k] = t;
		}
	}

	private static int compare(Object o1, Object o2) {
		if (o1 instanceof Comparable) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}
}
