/*
 * Walks the text from one '<' to the next and decides by prefix: comments, CDATA, processing
 * instructions and other <! declarations are skipped whole, an end tag returns to the parent, and
 * a start tag becomes an XmlNode under the open element. current and depth track the open element,
 * and text between tags is never looked at.
 */
package parser;

import java.util.Hashtable;

import xml.XmlNode;

/**
 * A small XML reader for the layout and template files: it builds one XmlNode per element with
 * its attributes; text, comments, processing instructions, DOCTYPE and CDATA are skipped.
 */
public final class XmlParser {

	private XmlParser() {
	}

	/**
	 * Parses xml and returns its root element. Malformed text throws IllegalArgumentException.
	 */
	public static XmlNode parse(String xml) {
		XmlNode root = null;
		XmlNode current = null;
		// depth is the nesting level handed to each new node; the first element gets 0.
		int depth = 0;
		int pos = 0;
		int length = xml.length();
		while (true) {
			int open = xml.indexOf('<', pos);
			if (open < 0) {
				break;
			}
			// The longer <!-- and <![CDATA[ prefixes are tested before the plain <!.
			if (xml.startsWith("<!--", open)) {
				pos = skipTo(xml, "-->", open + 4);
			} else if (xml.startsWith("<![CDATA[", open)) {
				pos = skipTo(xml, "]]>", open + 9);
			} else if (xml.startsWith("<?", open)) {
				pos = skipTo(xml, "?>", open + 2);
			} else if (xml.startsWith("<!", open)) {
				pos = skipTo(xml, ">", open + 2);
			} else if (xml.startsWith("</", open)) {
				// The end tag's name is not read; it closes whichever element is open.
				pos = skipTo(xml, ">", open + 2);
				if (current == null) {
					throw new IllegalArgumentException("Unexpected end tag at " + open);
				}
				current = current.getParent();
				depth--;
			} else {
				// start tag: name, attributes, then > or />
				int i = open + 1;
				int nameStart = i;
				while (i < length && !isSpace(xml.charAt(i)) && xml.charAt(i) != '>' && xml.charAt(i) != '/') {
					i++;
				}
				String name = xml.substring(nameStart, i);
				Hashtable attributes = new Hashtable();
				boolean empty = false;
				while (true) {
					while (i < length && isSpace(xml.charAt(i))) {
						i++;
					}
					if (i >= length) {
						throw new IllegalArgumentException("Unclosed tag " + name);
					}
					char c = xml.charAt(i);
					if (c == '>') {
						i++;
						break;
					}
					if (c == '/') {
						// For a self-closing tag everything up to the next '>' is passed over.
						empty = true;
						i = skipTo(xml, ">", i);
						break;
					}
					int keyStart = i;
					while (i < length && xml.charAt(i) != '=' && !isSpace(xml.charAt(i)) && xml.charAt(i) != '>') {
						i++;
					}
					String key = xml.substring(keyStart, i);
					while (i < length && isSpace(xml.charAt(i))) {
						i++;
					}
					if (i >= length || xml.charAt(i) != '=') {
						throw new IllegalArgumentException("Attribute without value: " + key);
					}
					i++;
					while (i < length && isSpace(xml.charAt(i))) {
						i++;
					}
					if (i >= length) {
						throw new IllegalArgumentException("Unclosed tag " + name);
					}
					char quote = xml.charAt(i);
					// The value runs to the next matching quote, so the other quote kind may
					// appear inside, as in title="it's".
					int valueEnd = xml.indexOf(quote, i + 1);
					if ((quote != '"' && quote != '\'') || valueEnd < 0) {
						throw new IllegalArgumentException("Bad value of attribute " + key);
					}
					// A repeated attribute keeps the last value.
					attributes.put(key, decode(xml.substring(i + 1, valueEnd)));
					i = valueEnd + 1;
				}
				XmlNode node = new XmlNode(current, name, attributes, depth);
				if (root == null) {
					root = node;
				}
				// A self-closing element is never made current, so depth stays as it was.
				if (!empty) {
					current = node;
					depth++;
				}
				pos = i;
			}
		}
		if (root == null) {
			throw new IllegalArgumentException("No element");
		}
		return root;
	}

	/** Returns the position after the first end found from start. */
	private static int skipTo(String xml, String end, int start) {
		int i = xml.indexOf(end, start);
		if (i < 0) {
			throw new IllegalArgumentException("Missing " + end);
		}
		return i + end.length();
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	/** Replaces the entities &lt; &gt; &amp; &quot; &apos; and &#N; / &#xN;. */
	private static String decode(String text) {
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int semi;
			// An entity runs to the next ';' anywhere after the '&'. An unknown name keeps the '&'
			// and copies the rest as text, so "a&b;c" stays as it is, while "&#65;" gives
			// character 65. A bad number throws NumberFormatException, an IllegalArgumentException
			// like parse's other errors.
			if (c == '&' && (semi = text.indexOf(';', i)) > 0) {
				String entity = text.substring(i + 1, semi);
				if (entity.equals("lt")) {
					buffer.append('<');
				} else if (entity.equals("gt")) {
					buffer.append('>');
				} else if (entity.equals("amp")) {
					buffer.append('&');
				} else if (entity.equals("quot")) {
					buffer.append('"');
				} else if (entity.equals("apos")) {
					buffer.append('\'');
				} else if (entity.startsWith("#x") || entity.startsWith("#X")) {
					buffer.append((char) Integer.parseInt(entity.substring(2), 16));
				} else if (entity.startsWith("#")) {
					buffer.append((char) Integer.parseInt(entity.substring(1)));
				} else {
					buffer.append(c);
					continue;
				}
				i = semi;
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
