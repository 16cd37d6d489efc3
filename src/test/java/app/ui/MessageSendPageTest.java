/*
 * Recommends the app by SMS from the help menu. Sending with no number gives a prompt. With a
 * number, exactly one message is sent through the emulator's SMS Connection; its recipient and
 * text are checked, and then the success prompt.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.widget.AppHarness;

import java.util.Vector;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class MessageSendPageTest {

	@Test
	public void theAppIsRecommendedBySms() throws Exception {
		AccountSteps.openMainScreen();
		// menu, 5 帮助, 4 推荐好友
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, '5', '4'});
		AppHarness.waitForScreen(14, 5000);
		AppHarness.press(AppHarness.SOFT_LEFT);
		assertEquals("请输入手机号码！", AccountSteps.prompt());
		AppHarness.press(AppHarness.FIRE);
		AppHarness.typeText("13912345678");
		// Clearing the sent list first makes the size() == 1 wait count only this send.
		Connection.clearSentMessages();
		AppHarness.press(AppHarness.SOFT_LEFT);
		AccountSteps.until("the message", new AccountSteps.Condition() {
			public boolean holds() {
				return Connection.getSentMessages().size() == 1;
			}
		});
		String[] sent = (String[]) Connection.getSentMessages().elementAt(0);
		assertEquals("13912345678", sent[0]);
		assertTrue(sent[1], sent[1].startsWith("嗨，我正在用同城通找本地信息。") && sent[1].endsWith("http://app.example"));
		AccountSteps.until("the notice", new AccountSteps.Condition() {
			public boolean holds() {
				return "发送成功！".equals(AccountSteps.prompt());
			}
		});
	}
}
