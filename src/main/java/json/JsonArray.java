package json;

import java.util.Vector;

/**
 * A JSON array, as read by RequestParams. Elements are String, Long, Double, Boolean,
 * RequestParams, JsonArray or RequestParams.NULL.
 */
public class JsonArray {

	/**
	 * Filled directly by the reader in RequestParams. Elements are never null there: a JSON null
	 * is stored as RequestParams.NULL.
	 */
	final Vector values = new Vector();

	public JsonArray() {
	}

	public int length() {
		return this.values.size();
	}

	/**
	 * Returns the object at index, or null when the index is out of range or the element is not
	 * an object.
	 */
	public RequestParams getObject(int index) {
		return optObject(index);
	}

	/**
	 * A negative or too large index gives null rather than an exception, like the lenient getters
	 * of RequestParams.
	 */
	public RequestParams optObject(int index) {
		if (index < 0 || index >= this.values.size()) {
			return null;
		}
		Object value = this.values.elementAt(index);
		return value instanceof RequestParams ? (RequestParams) value : null;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('[');
		for (int i = 0; i < this.values.size(); i++) {
			if (i > 0) {
				buffer.append(',');
			}
			RequestParams.writeValue(buffer, this.values.elementAt(i));
		}
		buffer.append(']');
		return buffer.toString();
	}
}
