/*
 * SMS device stand-in for MicroEmulator 2.0.4, which has no JSR-120 support.
 *
 * MicroEmulator's org.microemu.microedition.io.ConnectorImpl opens a URL "scheme://..." by loading
 * the class "org.microemu.cldc.<scheme>.Connection" with Class.forName (its own class loader), creating
 * it with the no-arg constructor and, when it implements
 * org.microemu.microedition.io.ConnectionImplementation, returning openConnection(url, mode, timeouts)
 * (org.microemu.cldc.http.Connection works the same way). So with this class on the emulator's class
 * path, Connector.open("sms://<number>") gives a MessageConnection that keeps, instead of sending,
 * every message: a run or a test reads them from getSentMessages().
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/** Everything "sent" so far, oldest first: each entry is String[] {number, text}. */
	private static final Vector SENT = new Vector();

	private String number;

	private boolean closed;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		// "sms://+8613800000000" or "sms://13800000000:5000" -> the number before any port
		String address = name.substring(name.indexOf("://") + 3);
		int port = address.indexOf(':');
		if (port >= 0) {
			address = address.substring(0, port);
		}
		if (address.length() == 0) {
			throw new IOException("no destination number in " + name);
		}
		this.number = address;
		return this;
	}

	public Message newMessage(String type) {
		// Only "text" is accepted here, unlike JSR-120, where the "binary" message type is also
		// valid.
		if (!"text".equals(type)) {
			throw new IllegalArgumentException("only text messages are supported: " + type);
		}
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (this.closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("not a text message");
		}
		String text = ((TextMessage) msg).getPayloadText();
		if (text == null) {
			throw new NullPointerException("no payload");
		}
		// The message is kept here instead of being transmitted as a JSR-120 connection would.
		synchronized (SENT) {
			SENT.addElement(new String[] {this.number, text});
		}
	}

	public void close() throws IOException {
		this.closed = true;
	}

	/**
	 * @return a copy of the messages sent so far, each String[] {number, text}
	 */
	public static Vector getSentMessages() {
		synchronized (SENT) {
			Vector copy = new Vector(SENT.size());
			for (int i = 0; i < SENT.size(); i++) {
				copy.addElement(SENT.elementAt(i));
			}
			return copy;
		}
	}

	public static void clearSentMessages() {
		synchronized (SENT) {
			SENT.removeAllElements();
		}
	}

	private static final class Text implements TextMessage {

		private String payload;

		public void setPayloadText(String data) {
			this.payload = data;
		}

		public String getPayloadText() {
			return this.payload;
		}
	}
}
