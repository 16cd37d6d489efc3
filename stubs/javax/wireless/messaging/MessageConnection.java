/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no package registry serves. It declares only
 * what the application (sms.SmsSender) uses; it is not the specification's full interface.
 * Connector.open("sms://<number>") returns one of these.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * A connection that creates and sends messages.
 */
public interface MessageConnection extends Connection {

	/**
	 * @param type "text" for a TextMessage
	 */
	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;

}
