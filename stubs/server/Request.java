/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;

/**
 * 后端替身：应用服务器（*.example）的替身收到的一个请求。
 * Stand-in for the app's backend: one request as the app sends it through the HTTP proxy
 * settings (absolute URL in the request line). Query and form values are URL-decoded the way
 * app.render.TextUtil.encode encodes them ('+' = space, %XX = UTF-8 bytes).
 */
final class Request {

	final String method;

	final String host;

	final String path;

	final String rawQuery;

	/** decoded query parameters */
	final Hashtable query;

	/** the request body as it came */
	final byte[] body;

	/** decoded form parameters of a application/x-www-form-urlencoded body */
	final Hashtable form;

	final HttpExchange exchange;

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		this.method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		String h = uri.getHost();
		if (h == null) {
			h = exchange.getRequestHeaders().getFirst("Host");
			if (h != null && h.indexOf(':') > 0) {
				h = h.substring(0, h.indexOf(':'));
			}
		}
		this.host = h == null ? "" : h.toLowerCase();
		this.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		this.rawQuery = uri.getRawQuery();
		this.query = parseForm(this.rawQuery);
		this.body = readAll(exchange.getRequestBody());
		String type = header("Content-Type");
		if (type == null || type.indexOf("multipart/") < 0) {
			this.form = parseForm(new String(this.body, "UTF-8"));
		} else {
			this.form = new Hashtable();
		}
	}

	String header(String name) {
		return this.exchange.getRequestHeaders().getFirst(name);
	}

	/** The interface= of the query (null when none). */
	String interfaceName() {
		return (String) this.query.get("interface");
	}

	/** A parameter from the query or else the form ("" when absent). */
	String param(String name) {
		Object value = this.query.get(name);
		if (value == null) {
			value = this.form.get(name);
		}
		return value == null ? "" : (String) value;
	}

	int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	String bodyText() {
		try {
			return new String(this.body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(this.body);
		}
	}

	/**
	 * The jsonArgs of the body. The jiaoyou requests send the JSON as it is, the index.php
	 * requests URL-encoded: both are read.
	 */
	Hashtable jsonArgs() {
		String text = bodyText();
		int start = text.indexOf("jsonArgs=");
		String json = start >= 0 ? text.substring(start + 9) : param("jsonArgs");
		json = json.trim();
		if (!json.startsWith("{")) {
			json = decode(json);
		}
		return JsonReader.parseObject(json);
	}

	/**
	 * The parts of a multipart body, as the app writes them (boundary from the Content-Type, "\n"
	 * line ends, "Content-Disposition:form-data; name=..."). Each part is Object[] {name (String),
	 * filename (String or null), data (byte[])}.
	 */
	Vector multipart() {
		Vector parts = new Vector();
		String type = header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		byte[] delimiter = ascii("--" + type.substring(b + 9).trim());
		int pos = indexOf(this.body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < this.body.length && this.body[start] == '-' && this.body[start + 1] == '-') {
				break;
			}
			int next = indexOf(this.body, delimiter, start);
			int end = next < 0 ? this.body.length : next;
			int headerEnd = indexOf(this.body, ascii("\n\n"), start);
			int skip = 2;
			int crlf = indexOf(this.body, ascii("\r\n\r\n"), start);
			if (crlf >= 0 && (headerEnd < 0 || crlf < headerEnd)) {
				headerEnd = crlf;
				skip = 4;
			}
			if (headerEnd < 0 || headerEnd > end) {
				break;
			}
			String headers = new String(this.body, start, headerEnd - start);
			int dataStart = headerEnd + skip;
			int dataEnd = end;
			while (dataEnd > dataStart && (this.body[dataEnd - 1] == '\n' || this.body[dataEnd - 1] == '\r')) {
				dataEnd--;
			}
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(this.body, dataStart, data, 0, data.length);
			parts.addElement(new Object[] {attribute(headers, "name"), attribute(headers, "filename"), data});
			pos = next;
		}
		return parts;
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	private static byte[] ascii(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** k=v&k=v, each key and value decoded. */
	static Hashtable parseForm(String text) {
		Hashtable result = new Hashtable();
		if (text == null || text.length() == 0) {
			return result;
		}
		String[] pairs = BackendData.split(text.trim(), '&');
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				result.put(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
			} else if (pairs[i].length() > 0) {
				result.put(decode(pairs[i]), "");
			}
		}
		return result;
	}

	/** The reverse of TextUtil.encode: '+' = space, %XX = a byte, the bytes read as UTF-8. */
	static String decode(String s) {
		if (s == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else {
				byte[] b;
				try {
					b = String.valueOf(c).getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					b = new byte[] {(byte) '?'};
				}
				out.write(b, 0, b.length);
			}
		}
		try {
			return new String(out.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(out.toByteArray());
		}
	}

	/** As TextUtil.encode: letters, digits and "-_.*" as they are, ' ' as '+', the rest %XX of UTF-8. */
	static String encode(String s) {
		if (s == null) {
			return "";
		}
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer(bytes.length + 16);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
					|| b == '.' || b == '*') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0x0f));
			}
		}
		return sb.toString();
	}
}
