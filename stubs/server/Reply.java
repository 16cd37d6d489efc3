/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import json.ParamException;
import json.RequestParams;

import com.oblalor.business.model.ObjectSerializer;

/**
 * 后端替身：应用服务器（*.example）的替身给出的一个应答。
 * Stand-in for the app's backend: one reply, in one of the forms the app's parsers read:
 * ObjectSerializer binary (app.ModelDataParser.parseStream), the JSON envelope {"params":...}
 * (ResponseDataParser.modelClass, written with json.RequestParams), top-level JSON
 * (LoginResponse.parseLogin), a query string (NetworkManager.parseQuery) or raw bytes.
 */
final class Reply {

	int code = 200;

	String contentType;

	byte[] body;

	/** extra response headers (SessionId, Token) */
	Hashtable headers = new Hashtable();

	Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	/** One value in the ObjectSerializer format. */
	static Reply bin(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		ObjectSerializer.writeObject(value, out);
		out.flush();
		return new Reply(200, "application/octet-stream", bytes.toByteArray());
	}

	/**
	 * JSON text. Characters beyond ASCII go out as \\uXXXX, so the reply reads the same whatever
	 * charset the phone decodes it with (ResponseDataParser uses the platform default).
	 */
	static Reply json(RequestParams root) {
		String text = root.toString();
		StringBuffer sb = new StringBuffer(text.length() + 64);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return new Reply(200, "application/json", ascii(sb.toString()));
	}

	/** The jiaoyou / index.php envelope {"params": params}. */
	static Reply envelope(Object params) {
		RequestParams root = new RequestParams();
		put(root, "params", params);
		return json(root);
	}

	/** {"params":{"status":status,"errmsg":message}}: ApiResult reads exactly these two keys. */
	static Reply status(int status, String message) {
		RequestParams params = new RequestParams();
		put(params, "status", new Integer(status));
		put(params, "errmsg", message);
		return envelope(params);
	}

	/** A query string k=v&k=v; values are written as they are given. */
	static Reply query(int code, String[] pairs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pairs[i]).append('=').append(pairs[i + 1]);
		}
		return new Reply(code, "text/plain; charset=utf-8", ascii(sb.toString()));
	}

	/** An HTTP error whose body is a query string with the encoded Detail the app shows. */
	static Reply error(int code, String detail) {
		return query(code, new String[] {"Detail", Request.encode(detail)});
	}

	static Reply text(String text) {
		try {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new Reply(200, "text/plain", text.getBytes());
		}
	}

	static Reply image(byte[] bytes) {
		String type = "image/png";
		if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
			type = "image/jpeg";
		}
		return new Reply(200, type, bytes);
	}

	Reply header(String name, String value) {
		this.headers.put(name, value);
		return this;
	}

	/** RequestParams.put without its (unchecked) ParamException. */
	static RequestParams put(RequestParams object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (ParamException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return object;
	}

	static RequestParams object(Object[] pairs) {
		RequestParams object = new RequestParams();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			put(object, (String) pairs[i], pairs[i + 1]);
		}
		return object;
	}

	static Vector list() {
		return new Vector();
	}

	private static byte[] ascii(String s) {
		try {
			return s.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
