/*
 * Holds a JSON object as a Hashtable of values plus a Vector of keys in first-insertion order; put
 * and the nested Reader are the only writers, and both keep the two in step. Reader is a
 * recursive-descent parser over one text and one shared position: readValue looks at the next
 * character and hands off to readObject, readArray, readString, the literals or readNumber.
 * toString, writeValue and writeString turn the tree back into text, and JsonArray reuses
 * writeValue for its elements. Every getter goes through opt, which turns the NULL marker into
 * null so each lenient conversion falls back to its default.
 */
package json;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON object: parsed from a reply body, or built with put and sent as its toString() text.
 * Keys keep their insertion order. The getters are lenient: an absent key (or a JSON null) gives
 * null, 0 or false instead of an exception.
 */
public class RequestParams {

	/** The JSON null value. */
	public static final Object NULL = new Object() {
		public String toString() {
			return "null";
		}
	};

	/**
	 * Hashtable refuses null values, so a parsed JSON null is stored as NULL, and an absent key is
	 * simply missing.
	 */
	private final Hashtable values = new Hashtable();

	/**
	 * Each key appears once, in the order it was first added; toString walks this Vector, so
	 * anything that adds to values must add new keys here too.
	 */
	private final Vector keys = new Vector();

	public RequestParams() {
	}

	/**
	 * Parses a JSON object text.
	 */
	public RequestParams(String json) throws ParamException {
		if (json == null) {
			throw new ParamException("null JSON text");
		}
		Reader reader = new Reader(json);
		reader.skipSpace();
		reader.readObject(this);
		// Only whitespace may follow the object: for "{} x" the reader stops at character 3 and
		// the error reports that position.
		reader.skipSpace();
		if (reader.pos < json.length()) {
			throw reader.error("text after the JSON object");
		}
	}

	/**
	 * Sets key to value (String, Integer, Long, Boolean, RequestParams, JsonArray, or a Vector of
	 * these, written as an array). A null value removes the key.
	 */
	public RequestParams put(String key, Object value) throws ParamException {
		if (key == null) {
			throw new ParamException("null key");
		}
		// Removing drops the key from both structures, so has() turns false and toString leaves it
		// out; removing an absent key changes nothing.
		if (value == null) {
			this.values.remove(key);
			this.keys.removeElement(key);
			return this;
		}
		// A key put again keeps its first position; only the value is replaced.
		if (!this.values.containsKey(key)) {
			this.keys.addElement(key);
		}
		this.values.put(key, value);
		return this;
	}

	public RequestParams putInt(String key, int value) throws ParamException {
		return put(key, new Integer(value));
	}

	public boolean has(String key) {
		// True for a key holding a JSON null too, although every getter treats that key as absent.
		return this.values.containsKey(key);
	}

	/** The number of keys. */
	public int length() {
		return this.keys.size();
	}

	/** The value of key, or null when it is absent or a JSON null. */
	private Object opt(String key) {
		// Hashtable.get throws on a null key, so a null key is answered with null here.
		Object value = key == null ? null : this.values.get(key);
		return value == NULL ? null : value;
	}

	public RequestParams getObject(String key) {
		return optObject(key);
	}

	public RequestParams optObject(String key) {
		Object value = opt(key);
		return value instanceof RequestParams ? (RequestParams) value : null;
	}

	public JsonArray getArray(String key) {
		return optArray(key);
	}

	public JsonArray optArray(String key) {
		Object value = opt(key);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	/** The value of key as text, or null when absent. */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		Object value = opt(key);
		// Any other value is turned into text with toString: a Long 5 gives "5" and a nested
		// object gives its JSON text.
		return value == null ? defaultValue : value.toString();
	}

	/** The value of key as text, or "" when absent. */
	public String optString(String key) {
		return getString(key, "");
	}

	public String optString(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public String optStringOr(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public int getInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key, int defaultValue) {
		// Narrowed from long, so values outside the int range wrap: 4294967297 gives 1.
		return (int) optLong(key, defaultValue);
	}

	public long getLong(String key) {
		return optLong(key, 0L);
	}

	/**
	 * Numbers, and strings that hold a number, are converted; anything else gives defaultValue.
	 */
	private long optLong(String key, long defaultValue) {
		Object value = opt(key);
		if (value instanceof Long) {
			return ((Long) value).longValue();
		}
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		// A Double is truncated toward zero: 2.9 gives 2 and -2.9 gives -2.
		if (value instanceof Double) {
			return (long) ((Double) value).doubleValue();
		}
		// Text is tried as a whole number, then as a decimal: " 42 " gives 42, "3.5" gives 3, and
		// "abc" falls through to defaultValue.
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(((String) value).trim());
				} catch (NumberFormatException e2) {
				}
			}
		}
		return defaultValue;
	}

	public boolean getBoolean(String key) {
		return optBoolean(key);
	}

	/**
	 * true for the JSON true, the text "true" and a non-zero number; false otherwise.
	 */
	public boolean optBoolean(String key) {
		Object value = opt(key);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String) {
			// Compared without regard to case, so "TRUE" is true, but the text "1" is false
			// because strings never reach the number test.
			return "true".equals(((String) value).toLowerCase());
		}
		// Objects and arrays give false; a number is true only when its truncated long is
		// non-zero, so 0.5 gives false.
		return value != null && !(value instanceof RequestParams) && !(value instanceof JsonArray)
				&& optLong(key, 0L) != 0L;
	}

	/** The JSON text of this object. */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		// Keys are written in insertion order and each value goes through writeValue, so a stored
		// NULL comes out as null.
		for (int i = 0; i < this.keys.size(); i++) {
			String key = (String) this.keys.elementAt(i);
			if (i > 0) {
				buffer.append(',');
			}
			writeString(buffer, key);
			buffer.append(':');
			writeValue(buffer, this.values.get(key));
		}
		buffer.append('}');
		return buffer.toString();
	}

	/**
	 * Numbers, booleans and nested objects or arrays use their own toString, which for
	 * RequestParams and JsonArray comes back into this method; a Vector is written element by
	 * element as an array; any other object is written as a quoted string of its toString.
	 */
	static void writeValue(StringBuffer buffer, Object value) {
		if (value == null || value == NULL) {
			buffer.append("null");
		} else if (value instanceof RequestParams || value instanceof JsonArray
				|| value instanceof Boolean || value instanceof Integer || value instanceof Long
				|| value instanceof Short || value instanceof Byte || value instanceof Double
				|| value instanceof Float) {
			buffer.append(value.toString());
		} else if (value instanceof Vector) {
			// a Vector goes out as a JSON array
			Vector list = (Vector) value;
			buffer.append('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					buffer.append(',');
				}
				writeValue(buffer, list.elementAt(i));
			}
			buffer.append(']');
		} else {
			writeString(buffer, value.toString());
		}
	}

	/**
	 * Quotes, backslashes and the five named control characters get two-character escapes; any
	 * other character below a space becomes a backslash, a u and four hex digits, so character 31
	 * gives hex 1f padded with two zeros. Everything from a space upward, non-ASCII and '/'
	 * included, is copied as is.
	 */
	static void writeString(StringBuffer buffer, String text) {
		buffer.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				buffer.append("\\\"");
				break;
			case '\\':
				buffer.append("\\\\");
				break;
			case '\n':
				buffer.append("\\n");
				break;
			case '\r':
				buffer.append("\\r");
				break;
			case '\t':
				buffer.append("\\t");
				break;
			case '\b':
				buffer.append("\\b");
				break;
			case '\f':
				buffer.append("\\f");
				break;
			default:
				if (c < ' ') {
					String hex = Integer.toHexString(c);
					buffer.append("\\u");
					for (int k = hex.length(); k < 4; k++) {
						buffer.append('0');
					}
					buffer.append(hex);
				} else {
					buffer.append(c);
				}
			}
		}
		buffer.append('"');
	}

	/**
	 * Reads JSON text from a position.
	 */
	private static final class Reader {

		private final String text;

		/**
		 * Index of the next unread character, shared by every read method; error() reports it.
		 */
		int pos;

		Reader(String text) {
			this.text = text;
		}

		ParamException error(String message) {
			return new ParamException(message + " at character " + this.pos);
		}

		/**
		 * Every character up to and including a space counts as whitespace. A U+FEFF is passed
		 * over wherever this runs, and any whitespace after it too.
		 */
		void skipSpace() {
			while (this.pos < this.text.length() && this.text.charAt(this.pos) <= ' ') {
				this.pos++;
			}
			// a byte order mark at the start of the text
			if (this.pos < this.text.length() && this.text.charAt(this.pos) == '\ufeff') {
				this.pos++;
				skipSpace();
			}
		}

		/**
		 * Throws at the end of the text, so the loops in readObject, readArray and readString stop
		 * on truncated input.
		 */
		private char next() {
			if (this.pos >= this.text.length()) {
				throw error("unexpected end of text");
			}
			return this.text.charAt(this.pos++);
		}

		private void expect(char c) {
			skipSpace();
			if (next() != c) {
				this.pos--;
				throw error("'" + c + "' expected");
			}
		}

		/**
		 * A repeated key keeps its first position and takes the later value, the same rule as put.
		 */
		void readObject(RequestParams object) {
			expect('{');
			skipSpace();
			if (this.pos < this.text.length() && this.text.charAt(this.pos) == '}') {
				this.pos++;
				return;
			}
			while (true) {
				skipSpace();
				// Keys must be quoted strings; a trailing comma as in {"a":1,} fails here on the
				// closing brace.
				String key = readString();
				expect(':');
				Object value = readValue();
				if (!object.values.containsKey(key)) {
					object.keys.addElement(key);
				}
				object.values.put(key, value);
				skipSpace();
				char c = next();
				if (c == '}') {
					return;
				}
				if (c != ',') {
					this.pos--;
					throw error("',' or '}' expected");
				}
			}
		}

		/**
		 * Elements go straight into the array's Vector; a trailing comma as in [1,] reaches
		 * readNumber at ']' and fails with value expected.
		 */
		private JsonArray readArray() {
			JsonArray array = new JsonArray();
			expect('[');
			skipSpace();
			if (this.pos < this.text.length() && this.text.charAt(this.pos) == ']') {
				this.pos++;
				return array;
			}
			while (true) {
				array.values.addElement(readValue());
				skipSpace();
				char c = next();
				if (c == ']') {
					return array;
				}
				if (c != ',') {
					this.pos--;
					throw error("',' or ']' expected");
				}
			}
		}

		private Object readValue() {
			skipSpace();
			if (this.pos >= this.text.length()) {
				throw error("value expected");
			}
			char c = this.text.charAt(this.pos);
			if (c == '{') {
				RequestParams object = new RequestParams();
				readObject(object);
				return object;
			}
			if (c == '[') {
				return readArray();
			}
			if (c == '"') {
				return readString();
			}
			// Literals are matched by prefix alone, so "trueX" yields true and leaves X for the
			// caller, which then fails on it.
			if (this.text.startsWith("true", this.pos)) {
				this.pos += 4;
				return Boolean.TRUE;
			}
			if (this.text.startsWith("false", this.pos)) {
				this.pos += 5;
				return Boolean.FALSE;
			}
			if (this.text.startsWith("null", this.pos)) {
				this.pos += 4;
				return NULL;
			}
			return readNumber();
		}

		/**
		 * Takes every digit, sign, '.', 'e' and 'E' in a row and lets the parse decide: "12" gives
		 * Long 12, "1.5e3" gives Double 1500.0, "1-2" gives bad number, and a word such as abc
		 * takes nothing and gives value expected.
		 */
		private Object readNumber() {
			int start = this.pos;
			boolean integral = true;
			while (this.pos < this.text.length()) {
				char c = this.text.charAt(this.pos);
				if (c == '.' || c == 'e' || c == 'E') {
					integral = false;
				} else if (!(c >= '0' && c <= '9') && c != '-' && c != '+') {
					break;
				}
				this.pos++;
			}
			String number = this.text.substring(start, this.pos);
			if (number.length() == 0) {
				throw error("value expected");
			}
			try {
				// A whole number outside the long range fails as a bad number; it is not read as a
				// Double instead.
				if (integral) {
					return new Long(Long.parseLong(number));
				}
				return new Double(Double.parseDouble(number));
			} catch (NumberFormatException e) {
				throw error("bad number " + number);
			}
		}

		private String readString() {
			if (next() != '"') {
				this.pos--;
				throw error("'\"' expected");
			}
			StringBuffer buffer = new StringBuffer();
			while (true) {
				char c = next();
				if (c == '"') {
					return buffer.toString();
				}
				if (c != '\\') {
					buffer.append(c);
					continue;
				}
				c = next();
				switch (c) {
				case 'b':
					buffer.append('\b');
					break;
				case 'f':
					buffer.append('\f');
					break;
				case 'n':
					buffer.append('\n');
					break;
				case 'r':
					buffer.append('\r');
					break;
				case 't':
					buffer.append('\t');
					break;
				case 'u':
					if (this.pos + 4 > this.text.length()) {
						throw error("bad \\u escape");
					}
					try {
						buffer.append((char) Integer.parseInt(this.text.substring(this.pos, this.pos + 4), 16));
					} catch (NumberFormatException e) {
						throw error("bad \\u escape");
					}
					this.pos += 4;
					break;
				default:
					// \" \\ \/ and any other escaped character stand for themselves
					buffer.append(c);
				}
			}
		}
	}
}
