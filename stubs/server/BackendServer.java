/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import json.RequestParams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 后端替身：应用的服务器（代码中的 *.example 主机）无法获得，这是它们的替身。
 * Stand-in for the app's backend: the servers the app talks to (the *.example hosts in its code)
 * cannot be had, so this small server answers in their place. The app reaches it through the JVM
 * settings -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT: every request arrives as a proxy
 * request with its absolute URL and is routed by path and interface=:
 * <ul>
 * <li>.../DataSharing.aspx?interface=... and .../test.htm: {@link ClassifiedsApi}</li>
 * <li>.../users...: {@link AccountApi} (login, register, user info, publishing posts)</li>
 * <li>backend .../jiaoyou/?interface=...: {@link JiaoyouApi} (dating)</li>
 * <li>backend .../index.php?interface=... and /?interface=GetFunctionConf: ads, function config</li>
 * <li>.../ClientLog.ashx: the client's statistics</li>
 * <li>any .png / .jpg / .jpeg path: image bytes</li>
 * </ul>
 * Anything else gets HTTP 404. The state lives in memory ({@link BackendData}), seeded from
 * stubs/server/seed.txt.
 */
public final class BackendServer {

	private final HttpServer http;

	final BackendData data;

	private final ClassifiedsApi classifieds;

	private final AccountApi accounts;

	private final JiaoyouApi jiaoyou;

	private static final boolean LOG = Boolean.getBoolean("backend.log");

	private BackendServer(int port) throws IOException {
		this.data = BackendData.load();
		this.classifieds = new ClassifiedsApi(this.data);
		this.accounts = new AccountApi(this.data);
		this.jiaoyou = new JiaoyouApi(this.data);
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		this.http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/**
	 * Starts a server on port (0 = any free port) and returns it running.
	 */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	public int getPort() {
		return this.http.getAddress().getPort();
	}

	public void stop() {
		this.http.stop(0);
	}

	/**
	 * args[0] = port (8089 when absent).
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		BackendServer server = start(port);
		System.out.println("Stand-in backend listening on localhost:" + server.getPort()
				+ " (use -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + server.getPort() + ")");
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			synchronized (this.data) {
				reply = route(request);
			}
			if (reply == null) {
				reply = Reply.error(404, "没有这个接口");
			}
			if (LOG) {
				System.out.println("[backend] " + request.method + " " + exchange.getRequestURI() + " -> " + reply.code
						+ " (" + reply.body.length + " bytes)");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(500, "服务器内部错误");
		}
		for (Enumeration e = reply.headers.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			exchange.getResponseHeaders().set(name, (String) reply.headers.get(name));
		}
		if (reply.contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(Request request) throws IOException {
		String path = request.path;
		String lower = path.toLowerCase();
		String iface = request.interfaceName();
		if (lower.endsWith("/datasharing.aspx")) {
			return iface == null ? null : this.classifieds.handle(iface, request);
		}
		if (lower.endsWith("/test.htm")) {
			return Reply.text("ok");
		}
		if (lower.endsWith("/clientlog.ashx")) {
			this.data.clientLogs.addElement(request.param("Log"));
			return Reply.text("ok");
		}
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return image(request);
		}
		if (path.equals("/users") || path.startsWith("/users/")) {
			return this.accounts.handle(request);
		}
		if (path.equals("/jiaoyou") || path.startsWith("/jiaoyou/")) {
			return iface == null ? null : this.jiaoyou.handle(iface, request);
		}
		if ((path.equals("/") || lower.endsWith("/index.php")) && iface != null) {
			return backend(iface, request);
		}
		return null;
	}

	/**
	 * index.php: GetAdver, GetAdverByCategory (the ads seeded as "ad" records, none by default)
	 * and GetFunctionConf (the phone's capabilities: kept, answered with status 0).
	 */
	private Reply backend(String iface, Request request) {
		Hashtable args = request.jsonArgs();
		String position;
		if (iface.equals("GetAdver")) {
			position = "home";
		} else if (iface.equals("GetAdverByCategory")) {
			String category = JsonReader.string(args, "categoryid");
			position = category.length() > 0 ? category : "list";
		} else if (iface.equals("GetFunctionConf")) {
			this.data.clientLogs.addElement("GetFunctionConf " + args);
			return Reply.status(0, "");
		} else {
			return null;
		}
		RequestParams adData = new RequestParams();
		String[] slots = {"1", "2", "nodelist"};
		for (int s = 0; s < slots.length; s++) {
			Vector list = new Vector();
			for (int i = 0; i < this.data.ads.size(); i++) {
				String[] ad = (String[]) this.data.ads.elementAt(i);
				if (ad[0].equals(position) && ad[1].equals(slots[s])) {
					list.addElement(Reply.object(new Object[] {"id", ad[2], "adverid", ad[2], "imgurl", ad[3], "url",
							ad[4], "msg", ad[5], "login", ad[6], "btime", "0", "etime", "0", "loop_time", "5",
							"priority", String.valueOf(i)}));
				}
			}
			Reply.put(adData, slots[s], list);
		}
		return Reply.envelope(Reply.object(new Object[] {"status", new Integer(0), "errmsg", "", "data", adData}));
	}

	/**
	 * Image bytes: an uploaded picture as it was stored, anything else drawn. A URL that names a
	 * size gets the picture scaled to W x H: a thumbnail name_W-H_7-5.ext (as AppPlatform.thumbnailUrl
	 * makes it) and an album photo a_W-H_b.ext for a_b.ext (as FriendPhotoPage makes it).
	 */
	private Reply image(Request request) throws IOException {
		String path = request.path;
		int dot = path.lastIndexOf('.');
		String name = path.substring(0, dot);
		String ext = path.substring(dot);
		int w = 120;
		int h = 90;
		boolean thumbnail = false;
		int start = name.lastIndexOf('/') + 1;
		String[] parts = BackendData.split(name.substring(start), '_');
		for (int i = 1; i < parts.length - 1 && !thumbnail; i++) {
			String[] wh = BackendData.split(parts[i], '-');
			try {
				w = Integer.parseInt(wh[0]);
				h = Integer.parseInt(wh[1]);
				thumbnail = wh.length == 2 && w > 0 && h > 0;
			} catch (RuntimeException e) {
				// not a size
			}
			if (thumbnail) {
				StringBuffer rest = new StringBuffer(name.substring(0, start)).append(parts[0]);
				for (int j = 1; j < parts.length; j++) {
					if (j != i && !(j == i + 1 && j == parts.length - 1 && parts[j].equals("7-5"))) {
						rest.append('_').append(parts[j]);
					}
				}
				name = rest.toString();
			}
		}
		if (!thumbnail) {
			w = 120;
			h = 90;
		}
		String original = "http://" + request.host + name + ext;
		byte[] stored = (byte[]) this.data.images.get(original);
		if (stored != null) {
			return Reply.image(thumbnail ? Images.scaled(stored, w, h) : stored);
		}
		return Reply.image(Images.picture(name, Math.max(1, w), Math.max(1, h)));
	}
}
