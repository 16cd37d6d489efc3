/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 后端替身：应用服务器（*.example）的替身所用的 JSON 读取器。
 * Stand-in for the app's backend: reads the jsonArgs the app sends. Objects come back as
 * Hashtable, arrays as Vector, strings and numbers as String, true/false as Boolean; null values
 * are left out. It is lenient where the app's hand-built JSON is (a missing comma between two
 * values is accepted).
 */
final class JsonReader {

	private final String text;

	private int pos;

	private JsonReader(String text) {
		this.text = text;
	}

	/**
	 * Parses one JSON value; null when the text is not JSON.
	 */
	static Object parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			JsonReader reader = new JsonReader(text.trim());
			return reader.readValue();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Parses a JSON object; an empty table when the text is not one.
	 */
	static Hashtable parseObject(String text) {
		Object value = parse(text);
		if (value instanceof Hashtable) {
			return (Hashtable) value;
		}
		return new Hashtable();
	}

	private void skipBlanks() {
		while (this.pos < this.text.length() && this.text.charAt(this.pos) <= ' ') {
			this.pos++;
		}
	}

	private char peek() {
		skipBlanks();
		if (this.pos >= this.text.length()) {
			throw new IllegalArgumentException("end of JSON");
		}
		return this.text.charAt(this.pos);
	}

	private Object readValue() {
		char c = peek();
		if (c == '{') {
			this.pos++;
			Hashtable object = new Hashtable();
			while (peek() != '}') {
				String key = readString();
				if (peek() == ':') {
					this.pos++;
				}
				Object value = readValue();
				if (value != null) {
					object.put(key, value);
				}
				if (peek() == ',') {
					this.pos++;
				}
			}
			this.pos++;
			return object;
		}
		if (c == '[') {
			this.pos++;
			Vector array = new Vector();
			while (peek() != ']') {
				Object value = readValue();
				if (value != null) {
					array.addElement(value);
				}
				if (peek() == ',') {
					this.pos++;
				}
			}
			this.pos++;
			return array;
		}
		if (c == '"') {
			return readString();
		}
		int start = this.pos;
		while (this.pos < this.text.length() && ",:]}".indexOf(this.text.charAt(this.pos)) < 0
				&& this.text.charAt(this.pos) > ' ') {
			this.pos++;
		}
		String word = this.text.substring(start, this.pos);
		if (word.length() == 0) {
			throw new IllegalArgumentException("bad JSON at " + start);
		}
		if (word.equals("true")) {
			return Boolean.TRUE;
		}
		if (word.equals("false")) {
			return Boolean.FALSE;
		}
		if (word.equals("null")) {
			return null;
		}
		return word;
	}

	private String readString() {
		if (peek() != '"') {
			throw new IllegalArgumentException("string expected at " + this.pos);
		}
		this.pos++;
		StringBuffer sb = new StringBuffer();
		while (true) {
			char c = this.text.charAt(this.pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				char e = this.text.charAt(this.pos++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(this.text.substring(this.pos, this.pos + 4), 16));
					this.pos += 4;
					break;
				default:
					sb.append(e);
					break;
				}
			} else {
				sb.append(c);
			}
		}
	}

	/**
	 * The string value of key in a parsed object ("" when absent).
	 */
	static String string(Hashtable object, String key) {
		Object value = object == null ? null : object.get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * The int value of key in a parsed object (def when absent or not a number).
	 */
	static int integer(Hashtable object, String key, int def) {
		try {
			return Integer.parseInt(string(object, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The array value of key in a parsed object (an empty Vector when absent).
	 */
	static Vector array(Hashtable object, String key) {
		Object value = object == null ? null : object.get(key);
		return value instanceof Vector ? (Vector) value : new Vector();
	}
}
