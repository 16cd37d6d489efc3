/*
 * Sends feedback through the help menu. The contact "qq" must be rejected with a prompt. A
 * well-formed contact is then accepted: the server's opinions vector gets exactly one entry, with
 * the contact at index 0 and the text at index 1, followed by the thanks prompt.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.widget.AppHarness;

import java.util.Vector;

import org.junit.Test;

public class FeedbackPageTest {

	@Test
	public void feedbackWithAContactReachesTheServer() throws Exception {
		AccountSteps.openMainScreen();
		// menu, 5 帮助, 3 反馈建议
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, '5', '3'});
		AppHarness.waitForScreen(17, 5000);
		AppHarness.typeText("搜索太慢");
		AppHarness.press(AppHarness.DOWN);
		AppHarness.typeText("qq");
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		assertEquals("请填写正确的联系方式！", AccountSteps.prompt());
		// FIRE closes the error prompt and UP moves back to the contact field.
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.UP});
		AppHarness.typeText("user@example.com");
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		// The server's vector is fetched once and then polled until the one entry arrives.
		final Vector opinions = (Vector) AppHarness.serverData("opinions");
		AccountSteps.until("the feedback", new AccountSteps.Condition() {
			public boolean holds() {
				return opinions.size() == 1;
			}
		});
		assertEquals("user@example.com", ((String[]) opinions.elementAt(0))[0]);
		assertEquals("搜索太慢", ((String[]) opinions.elementAt(0))[1]);
		AccountSteps.until("the thanks", new AccountSteps.Condition() {
			public boolean holds() {
				return "谢谢您的反馈！".equals(AccountSteps.prompt());
			}
		});
	}
}
