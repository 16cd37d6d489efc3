/*
 * Runs type-0 tasks as HTTP requests. process reads the task's parameters, opens an HttpConnection
 * and sends either a GET or a POST whose body is text segments interleaved with file contents. It
 * then stores the reply in the task and picks the final state through finish. Request headers
 * merge AppPlatform.cacheTable with the task's own, and the SessionId and Token reply headers are
 * written back into that same table, so each reply can change the headers of later requests.
 * Progress is published after every block by rewriting the byte-count extras and setting state 2.
 * buildQuery and parseQuery are standalone helpers for form-encoded bodies.
 */
package app.network;

import app.AppGlobals;
import app.event.Task;
import app.event.TaskWorker;
import app.render.FileBrowser;
import app.render.TextUtil;
import com.oblalor.platform.AppPlatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 网络模块（任务类型 0）：按任务参数发出 HTTP 请求，把应答放进任务的附加数据。
 * <p>
 * Params read: net_url, net_post_data (body; with net_input_files one "|||" marks the place of each
 * file), force_post, net_extend_header, net_input_files (byte[] or FileBrowser), purpose_test_network.
 * Extras set: net_response (byte[]), net_response_code (Integer), net_response_message (String),
 * and for progress net_current_bytes / net_total_bytes (Integer) with net_current_step (Byte: 1 sending,
 * 2 receiving). States: 2 while running, 6 with any HTTP reply below 500 (the screens read the code),
 * 5 for a server error (500 and above), 8 when the network cannot be reached, 4 when the task was
 * cancelled (3) while it ran.
 * <p>
 * The same task may come back after a failure (TaskWorker retries it once woken), so every run
 * overwrites the extras it sets.
 */
public final class NetworkManager extends TaskWorker {

	/**
	 * 接入点类型：0 直连（cmnet），1 经 WAP 网关（cmwap，附加 X-Online-Host 头）。
	 * 由启动时的联网测试（purpose_test_network）确定并保存在 net_ap_selected 中。
	 */
	public static byte apnType = 0;

	/**
	 * The body is split on this marker only when files are present; without files a "|||" in
	 * net_post_data is sent as literal text.
	 */
	private static final String SEPARATOR = "|||";

	/**
	 * This is the chunk size for sending, reading and progress. A 2500-byte text segment is
	 * written as 1024 + 1024 + 452 bytes, giving progress updates of 1024, 2048 and 2500.
	 */
	private static final int BLOCK = 1024;

	public NetworkManager(AppPlatform platform) {
		super(platform);
	}

	protected final byte getType() {
		return 0;
	}

	protected final void process(Task task) {
		String url = (String) task.getParam("net_url");
		String post = (String) task.getParam("net_post_data");
		Vector files = (Vector) task.getParam("net_input_files");
		// POST is chosen by a non-empty body, by any non-null force_post value, or by at least one
		// file; otherwise the request is a GET with no body.
		boolean usePost = (post != null && post.length() > 0) || task.getParam("force_post") != null
				|| (files != null && files.size() > 0);

		HttpConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		int code;
		try {
			task.setState((byte) 2);
			// The third argument asks for timeout exceptions; a timeout is an IOException and ends
			// in state 8.
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			conn.setRequestMethod(usePost ? HttpConnection.POST : HttpConnection.GET);
			// Request headers must be set before the output stream is opened or the response is
			// requested; after that the connection no longer accepts request properties.
			setHeaders(conn, (Hashtable) task.getParam("net_extend_header"), usePost);

			if (usePost) {
				// 正文按 "|||" 分段，各段之间依次插入文件内容
				String[] texts;
				if (files != null && files.size() > 0 && post != null) {
					// Example: the body "a=1&f=|||&g=|||" with two files gives the segments
					// {"a=1&f=", "&g=", ""}. They are written as segment 0, file 0, segment 1,
					// file 1, then the empty segment 2.
					texts = TextUtil.split(post, SEPARATOR);
				} else {
					texts = new String[] {post == null ? "" : post};
				}
				byte[][] textBytes = new byte[texts.length][];
				int total = 0;
				for (int i = 0; i < texts.length; i++) {
					textBytes[i] = texts[i].getBytes("UTF-8");
					total += textBytes[i].length;
				}
				// texts.length > 1 only happens after splitting, which requires files, so files is
				// non-null here. fileCount is the number of markers capped by the list size: three
				// segments with one file insert file 0 after the first segment only, and extra
				// files are not sent.
				int fileCount = (texts.length > 1) ? Math.min(texts.length - 1, files.size()) : 0;
				for (int i = 0; i < fileCount; i++) {
					total += sizeOf(files.elementAt(i));
				}
				// Content-Length is summed up front from the UTF-8 byte counts of the segments
				// plus each file's size, so the loop below has to write exactly the counted items
				// in the same order.
				conn.setRequestProperty("Content-Length", String.valueOf(total));

				out = conn.openOutputStream();
				int sent = 0;
				for (int i = 0; i < texts.length; i++) {
					// sent is carried through every call so that progress counts the whole body,
					// not just the current segment.
					sent = write(task, out, textBytes[i], sent, total);
					if (i < fileCount) {
						sent = writeFile(task, out, files.elementAt(i), sent, total);
					}
				}
				out.flush();
			}

			// For a GET nothing has been sent yet, and this call is what sends the request and
			// waits for the status line.
			code = conn.getResponseCode();
			// 会话信息由应答头带回，供以后的请求头和参数使用
			String value = conn.getHeaderField("SessionId");
			// A header is stored only when present, so a reply without it leaves the earlier value
			// in cacheTable.
			if (value != null) {
				AppPlatform.cacheTable.put("SessionId", value);
			}
			value = conn.getHeaderField("Token");
			if (value != null) {
				AppPlatform.cacheTable.put("Token", value);
			}

			byte[] body;
			try {
				in = conn.openInputStream();
				// getLength() is -1 when the reply has no length, and read then reports a total of
				// 0.
				body = read(task, in, (int) conn.getLength());
			} catch (IOException e) {
				// 有的实现对 400 以上的应答不给正文流：保留应答码，正文为空
				if (code < 400) {
					throw e;
				}
				body = new byte[0];
			}

			task.setExtra("net_response", body);
			task.setExtra("net_response_code", new Integer(code));
			String message = conn.getResponseMessage();
			task.setExtra("net_response_message", message == null ? "" : message);
		} catch (IOException e) {
			unreachable(task, e);
			return;
		} catch (SecurityException e) {
			unreachable(task, e);
			return;
		} catch (IllegalArgumentException e) {
			// Connector.open: 地址无效
			unreachable(task, e);
			return;
		} finally {
			// This runs on every path, including the early returns from the catch blocks.
			close(in, out, conn);
		}

		// Example: 503 ends with state 5 and skips the access-point bookkeeping, while 404
		// continues to state 6 with 404 in net_response_code.
		if (code >= 500) {
			finish(task, (byte) 5);
			return;
		}
		if (task.getParam("purpose_test_network") != null) {
			// 联网测试成功：记住可用的接入点
			AppGlobals.selectedAccessPoint = String.valueOf(apnType);
			AppPlatform.saveData("net_ap_selected", AppGlobals.selectedAccessPoint);
		}
		finish(task, (byte) 6);
	}

	/**
	 * 连不上网络（8）：应答码记为 -1，消息为异常说明
	 */
	private static void unreachable(Task task, Exception e) {
		// -1 is not a valid HTTP status, so a reader of net_response_code can tell a failed
		// connection from a real reply.
		task.setExtra("net_response_code", new Integer(-1));
		task.setExtra("net_response_message", e.toString());
		finish(task, (byte) 8);
	}

	/**
	 * 运行中被取消（3）的任务以 4 结束，迟到的结果不再交给监听者
	 */
	private static void finish(Task task, byte state) {
		// A cancel seen at this point overrides the result. Every ending of process, including
		// unreachable, passes through here.
		if (task.getState() == 3) {
			task.setState((byte) 4);
		} else {
			task.setState(state);
		}
	}

	/**
	 * 公共头（AppPlatform.cacheTable）在前，任务自己的头（net_extend_header）覆盖同名项。
	 */
	private static void setHeaders(HttpConnection conn, Hashtable extra, boolean usePost)
			throws IOException {
		// Common headers are copied first so the task's headers overwrite same-named entries.
		// Content-Type gets its default only when neither table sets it. X-Online-Host is put
		// last, so for apnType 1 it replaces any supplied value.
		Hashtable headers = new Hashtable();
		copy(AppPlatform.cacheTable, headers);
		copy(extra, headers);
		if (usePost && headers.get("Content-Type") == null) {
			headers.put("Content-Type", "application/x-www-form-urlencoded");
		}
		if (apnType == 1) {
			headers.put("X-Online-Host", conn.getHost() + (conn.getPort() > 0 ? ":" + conn.getPort() : ""));
		}
		for (Enumeration e = headers.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Every entry of cacheTable, SessionId and Token included, becomes a request header,
			// with non-String values sent via toString.
			conn.setRequestProperty(key, headers.get(key).toString());
		}
	}

	private static void copy(Hashtable from, Hashtable to) {
		if (from == null) {
			return;
		}
		for (Enumeration e = from.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = from.get(key);
			// Non-String keys are skipped because setHeaders casts every key to String.
			if (key instanceof String && value != null) {
				to.put(key, value);
			}
		}
	}

	private static int sizeOf(Object file) {
		if (file instanceof byte[]) {
			return ((byte[]) file).length;
		} else if (file instanceof FileBrowser) {
			return (int) ((FileBrowser) file).getFileSize();
		}
		// Any other object counts as 0 bytes, and writeFile sends nothing for it, so the total
		// stays consistent with what is written.
		return 0;
	}

	private static int write(Task task, OutputStream out, byte[] data, int sent, int total)
			throws IOException {
		for (int off = 0; off < data.length; off += BLOCK) {
			int len = Math.min(BLOCK, data.length - off);
			out.write(data, off, len);
			sent += len;
			progress(task, (byte) 1, sent, total);
		}
		return sent;
	}

	private static int writeFile(Task task, OutputStream out, Object file, int sent, int total)
			throws IOException {
		if (file instanceof byte[]) {
			return write(task, out, (byte[]) file, sent, total);
		}
		if (file instanceof FileBrowser) {
			InputStream fin = ((FileBrowser) file).openInputStream();
			try {
				byte[] buffer = new byte[BLOCK];
				int n;
				while ((n = fin.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					sent += n;
					progress(task, (byte) 1, sent, total);
				}
			} finally {
				fin.close();
			}
		}
		return sent;
	}

	private static byte[] read(Task task, InputStream in, int length) throws IOException {
		// With an unknown length (-1 or 0) the buffer starts at BLOCK and grows as needed.
		ByteArrayOutputStream body = new ByteArrayOutputStream(length > 0 ? length : BLOCK);
		byte[] buffer = new byte[BLOCK];
		int total = (length > 0) ? length : 0;
		int received = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
			received += n;
			progress(task, (byte) 2, received, total);
		}
		return body.toByteArray();
	}

	private static void progress(Task task, byte step, int current, int total) {
		// The extras are written before the state so that whatever reacts to setState finds the
		// counts for this step.
		task.setExtra("net_current_step", new Byte(step));
		task.setExtra("net_current_bytes", new Integer(current));
		task.setExtra("net_total_bytes", new Integer(total));
		task.setState((byte) 2);
	}

	private static void close(InputStream in, OutputStream out, HttpConnection conn) {
		try {
			if (in != null) {
				// Close exceptions are ignored because the outcome is recorded in the task
				// separately.
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 拼装表单正文 k1=v1&k2=v2。不做 URL 编码：需要编码的值由调用者先经 TextUtil.encode
	 * 处理（登录、注册、搜索等），与 parseQuery 对称。
	 */
	public static String buildQuery(Hashtable params) {
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			for (Enumeration e = params.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (sb.length() > 0) {
					sb.append('&');
				}
				// The order follows Hashtable enumeration rather than insertion. For {a=1, b=x}
				// the result is "a=1&b=x" or "b=x&a=1"; a null table gives "".
				sb.append(key).append('=').append(params.get(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 解析 k1=v1&k2=v2 形式的应答；值不做 URL 解码（调用者按需 TextUtil.decode），与 buildQuery 对称。
	 */
	public static Hashtable parseQuery(String query) {
		Hashtable result = new Hashtable();
		if (query == null) {
			return result;
		}
		// Example: "t=a=b&c&=x&" gives t -> "a=b" (split at the first '='), c -> "", and drops
		// "=x" (empty key) and the trailing empty piece. A repeated key keeps its last value.
		String[] pairs = TextUtil.split(query.trim(), "&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				result.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			} else if (pairs[i].length() > 0) {
				result.put(pairs[i], "");
			}
		}
		return result;
	}

}
