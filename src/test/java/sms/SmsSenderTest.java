/*
 * Sends text through the platform's SMS task and checks the emulator's record of sent messages. It
 * covers how a long text is split for each number and what happens when there is no text or no
 * number.
 */
package sms;

import static org.junit.Assert.assertEquals;

import app.event.Task;
import app.widget.AppHarness;

import com.oblalor.platform.AppPlatform;

import java.util.Vector;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsSenderTest {

	/** Sends a task to the SMS worker (services[2]) and waits until it has ended. */
	private static Task send(String numbers, String text) throws InterruptedException {
		// The task is dispatched and then polled every 50 ms, up to 100 times, until its state
		// reaches 5 or more.
		Task task = new Task((byte) 2, (byte) 1);
		task.setParam("message_dest_number", numbers);
		task.setParam("message_content", text);
		task.setParam("give_up_request_when_failing", "");
		AppPlatform.getInstance().dispatchService(task);
		for (int i = 0; i < 100 && task.getState() < 5; i++) {
			Thread.sleep(50);
		}
		return task;
	}

	@Test
	public void aLongTextGoesToEveryNumberIn70CharacterParts() throws Exception {
		AppHarness.start();
		StringBuffer text = new StringBuffer();
		// Each piece is 第, then the number, then an eight-character tail: 10 characters for i from
		// 0 to 9 and 11 for i from 10 to 14, which makes 155 characters in all.
		for (int i = 0; i < 15; i++) {
			text.append("第").append(i).append("条信息，请回电。");
		}
		Connection.clearSentMessages();
		// The trailing ';' adds no empty recipient, so exactly two numbers each receive a full set
		// of parts.
		assertEquals(6, send("13800000001;13800000002;", text.toString()).getState());
		Vector sent = Connection.getSentMessages();
		// This is ceiling division: (155 + 69) / 70 = 3 parts of 70, 70 and 15 characters, giving
		// six messages for the two numbers.
		int parts = (text.length() + 69) / 70;
		assertEquals(2 * parts, sent.size());
		for (int n = 0; n < 2; n++) {
			StringBuffer joined = new StringBuffer();
			for (int i = 0; i < parts; i++) {
				// All parts for the first number come before those for the second, so part i of
				// number n sits at n * parts + i.
				String[] message = (String[]) sent.elementAt(n * parts + i);
				assertEquals("1380000000" + (n + 1), message[0]);
				assertEquals(i < parts - 1 ? 70 : text.length() - 70 * i, message[1].length());
				joined.append(message[1]);
			}
			assertEquals(text.toString(), joined.toString());
		}

		// A null text and a number list holding only ';' both end in state 5, the second with the
		// failure message, and neither adds a sent message.
		Task noText = send("13800000001", null);
		assertEquals(5, noText.getState());
		Task noNumber = send(";", "hello");
		assertEquals(5, noNumber.getState());
		assertEquals("短信发送失败！", noNumber.getExtra("message_response"));
		assertEquals(2 * parts, Connection.getSentMessages().size());
	}
}
