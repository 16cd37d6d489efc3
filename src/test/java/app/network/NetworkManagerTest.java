/*
 * Runs the app under AppHarness against a local HttpServer and sends network tasks through the
 * platform's dispatcher. It checks the headers, bodies and reply data, a refused connection, and a
 * server error that is retried. The handler records each request in requests, which the test reads
 * by index. fetch attaches a listener that collects end states and polls for them. The order of
 * the cases matters: the session headers from the first reply must be in cacheTable before the
 * POST goes out.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.event.Task;
import app.event.TaskListener;
import app.widget.AppHarness;

import com.oblalor.platform.AppPlatform;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class NetworkManagerTest {

	/**
	 * Holds one Object[] per request, in arrival order: the request Headers, then the method, a
	 * space and the body decoded as UTF-8.
	 */
	private final Vector requests = new Vector();

	private int failuresLeft = 1;

	/** Keeps each request (its headers and "METHOD body"); /flaky answers 500 once, then 200. */
	private void answer(HttpExchange exchange) throws java.io.IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			body.write(b);
		}
		requests.addElement(new Object[] {exchange.getRequestHeaders(),
				exchange.getRequestMethod() + " " + body.toString("UTF-8")});
		// The postfix decrement makes the first /flaky request see 1 > 0 and get 500, leaving 0,
		// so the next one gets 200. Other paths never reach the decrement because of the short
		// circuit.
		int code = exchange.getRequestURI().getPath().equals("/flaky") && failuresLeft-- > 0 ? 500 : 200;
		// These values are numbered by the request count, so the first reply sends s-1 and t-1 and
		// the test can tell which reply's values were kept.
		exchange.getResponseHeaders().add("SessionId", "s-" + requests.size());
		exchange.getResponseHeaders().add("Token", "t-" + requests.size());
		byte[] reply = "好".getBytes("UTF-8");
		exchange.sendResponseHeaders(code, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	/** Sends a task to the network worker (services[0]) and waits for its first end state. */
	private static Task fetch(Task task) throws InterruptedException {
		final Vector ends = new Vector();
		task.setListener(new TaskListener() {
			public void onTaskChanged(Task t) {
				// Only states above 4 count as an end. The loop below waits at most 100 × 50 ms,
				// so after 5 seconds the task is returned in whatever state it reached.
				if (t.getState() > 4) {
					ends.addElement(new Byte(t.getState()));
				}
			}
		});
		AppPlatform.getInstance().dispatchService(task);
		for (int i = 0; i < 100 && ends.isEmpty(); i++) {
			Thread.sleep(50);
		}
		return task;
	}

	private static Task task(String url, String post) {
		Task task = new Task((byte) 0, (byte) 1);
		task.setParam("net_url", url);
		task.setParam("net_post_data", post);
		return task;
	}

	@Test
	public void requestsCarryTheSharedHeadersAndRepliesAndErrorsComeBack() throws Exception {
		AppHarness.start();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::answer);
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();

		AppHarness.waitForScreen(1, 10000);
		// Copied before the first request, because the reply then writes its SessionId and Token
		// into cacheTable.
		Hashtable shared = (Hashtable) AppPlatform.cacheTable.clone();
		Task get = fetch(task(base + "/list?a=1", null));
		assertEquals(6, get.getState());
		assertEquals(new Integer(200), get.getExtra("net_response_code"));
		assertEquals("好", new String((byte[]) get.getExtra("net_response"), "UTF-8"));
		Headers sent = (Headers) ((Object[]) requests.elementAt(0))[0];
		for (Enumeration e = shared.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			assertEquals(key, shared.get(key), sent.getFirst(key));
		}
		assertEquals("bin", sent.getFirst("contentformat"));
		// A GET has an empty body, so the record is just the method and a trailing space.
		assertEquals("GET ", ((Object[]) requests.elementAt(0))[1]);
		// the reply's session headers are kept and go out with the next request
		assertEquals("s-1", AppPlatform.cacheTable.get("SessionId"));
		assertEquals("t-1", AppPlatform.cacheTable.get("Token"));

		Task post = task(base + "/post", "title=%E5%A5%BD&x=1");
		Hashtable extra = new Hashtable();
		extra.put("interface", "Publish");
		post.setParam("net_extend_header", extra);
		assertEquals(6, fetch(post).getState());
		sent = (Headers) ((Object[]) requests.elementAt(1))[0];
		assertEquals("POST title=%E5%A5%BD&x=1", ((Object[]) requests.elementAt(1))[1]);
		assertEquals("Publish", sent.getFirst("interface"));
		assertEquals("s-1", sent.getFirst("SessionId"));

		// Binding and then closing a socket yields a port with nothing listening, so the task's
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		Task offline = task("http://127.0.0.1:" + closed.getLocalPort() + "/", null);
		offline.setParam("give_up_request_when_failing", "");
		assertEquals(8, fetch(offline).getState());
		assertEquals(new Integer(-1), offline.getExtra("net_response_code"));

		// a server error leaves the worker asleep on the task until it is released; then it is sent again
		Task flaky = fetch(task(base + "/flaky", null));
		assertEquals(5, flaky.getState());
		// Releasing worker 0 lets it send the same flaky task again, and the server now answers
		// 200.
		AppPlatform.getInstance().releaseService(0);
		for (int i = 0; i < 100 && flaky.getState() != 6; i++) {
			Thread.sleep(50);
		}
		assertEquals(6, flaky.getState());
		assertEquals(new Integer(200), flaky.getExtra("net_response_code"));
		http.stop(0);
	}
}
