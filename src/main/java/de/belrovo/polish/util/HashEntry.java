package de.belrovo.polish.util;

/**
 * This class represents and entry in a {@link ObjectHashMap}.
 */
public class HashEntry {
	/** The key is needed to associate the correct entry with the equals method. */
	public Object key;
	
	/** The hash of the key stored, when resizing the table. */
	public int hash;
	
	/** The value this entry is associated to. */
	public Object value;
	
	/** Reference to the next entry in a linked list in case of a hashing collision. */
	public HashEntry next;

	/**
	 * Create a new entry based on the given computed hash, parameter key, and parameter value.
	 * @param hash the computed key's hash
	 * @param key a key
	 * @param value the value
	 */
	public HashEntry(int hash, Object key, Object value) {
		// The hash is kept so that resize can re-bucket the entry without calling hashCode again.
		this.hash = hash;
		this.key = key;
		this.value = value;
	}

	public HashEntry() {
	}

	/** Splits the given string at every occurrence of the separator character. */
	public static String[] split(String s, char c) {
		// Empty parts are kept: "a,,b" split at ',' gives "a", "" and "b", and a trailing
		// separator adds a final "". A string without the separator comes back as a one-element
		// array holding s.
		char[] chars = s.toCharArray();
		int offset = 0;
		ArrayList list = null;
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (ch == c) {
				if (list == null) {
					list = new ArrayList();
				}
				list.add(new String(chars, offset, i - offset));
				offset = i + 1;
			}
		}
		if (list == null) {
			return new String[]{s};
		}
		list.add(new String(chars, offset, chars.length - offset));
		return (String[]) list.toArray(new String[list.size()]);
	}


}
