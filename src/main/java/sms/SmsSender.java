/*
 * A worker that sends a task's "message_content" as text messages to each number in
 * "message_dest_number". It splits the content into chunks of at most 70 characters and opens a
 * separate connection for each chunk and number. A failed send sets state 5 with a
 * "message_response" extra. The task reaches state 6 only if no send fails.
 */
package sms;

import app.event.Task;
import app.event.TaskWorker;
import com.oblalor.platform.AppPlatform;
import de.belrovo.polish.util.HashEntry;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends TaskWorker {
	public SmsSender(AppPlatform workerPlatform) {
		super(workerPlatform);
	}

	protected final void process(Task task) {
		String phoneNumber = (String) task.getParam("message_dest_number");
		String content = (String) task.getParam("message_content");
		if ((phoneNumber == null) || (content == null)) {
			task.setState((byte) 5);
			return;
		}
		// Only one trailing ';' is removed before the list is split on ';'.
		if (phoneNumber.endsWith(";")) {
			phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
		}
		String[] messages = null;
		int maxLength = 70;
		String msg = content;
		// Content is non-null here, so an empty string fails the task with state 5 before any
		// connection is opened.
		if ((msg == null) || (msg.length() == 0)) {
			task.setState((byte) 5);
			return;
		} else {
			// 按最多70个字符拆分短信内容
			Vector truncated = new Vector();
			String temp = msg;
			boolean done = false;
			// 150 characters become chunks of 70, 70 and 10, and exactly 70 characters stay as one
			// chunk. At least one chunk is always added, so messages is set.
			while (!done) {
				int tempLength = temp.length();
				if (tempLength <= maxLength) {
					truncated.addElement(temp);
					done = true;
				} else {
					truncated.addElement(temp.substring(0, maxLength));
					temp = temp.substring(maxLength);
				}
			}
			int truncatedNr = truncated.size();
			if (truncatedNr > 0) {
				messages = new String[truncatedNr];
				truncated.copyInto(messages);
			}
		}
		boolean isFailing = false;
		MessageConnection messageConnection = null;
		String[] phones = HashEntry.split(phoneNumber, ';');
		int phoneLength = phones.length;
		int messageLength;
		// Every chunk goes to one number before the next number. A failure does not stop the
		// loops, so state 5 can be set, and its callback made, once per failed send.
		for (int j = 0; j < phoneLength; j++) {
			messageLength = messages.length;
			for (int i = 0; i < messageLength; i++) {
				try {
					messageConnection = (MessageConnection) Connector
							.open("sms://" + phones[j]);
					TextMessage message_p = (TextMessage) messageConnection
							.newMessage("text");
					message_p.setPayloadText(messages[i]);
					messageConnection.send(message_p);
				} catch (SecurityException e) {
					isFailing = true;
					task.setExtra("message_response", "短信发送失败！");
					task.setState((byte) 5);
				} catch (Exception e) {
					isFailing = true;
					task.setExtra("message_response", "短信发送失败！");
					task.setState((byte) 5);
				} finally {
					// The connection is closed and cleared after each send, so every iteration
					// opens its own. Errors from close are ignored.
					if (messageConnection != null) {
						try {
							messageConnection.close();
						} catch (IOException e) {
						}
						messageConnection = null;
					}
				}
			}
		}
		if (!isFailing) {
			task.setState((byte) 6);
		}
	}

	protected final byte getType() {
		return 1;
	}
}
