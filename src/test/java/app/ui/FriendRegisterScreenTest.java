/*
 * Registers a user from the user centre's login screen. A second password that differs must raise
 * a prompt; after it is corrected, the registration logs the user in and lands on screen 27.
 * AccountSteps.logInAfterRestart then logs in again after a restart, and its returned line must
 * end with the login id, the name and screen 30.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.widget.AppHarness;

import org.junit.Test;

public class FriendRegisterScreenTest {

	@Test
	public void aUserRegisteredInTheAppLogsInAfterARestart() throws Exception {
		AccountSteps.openUserCentre();
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.waitForScreen(30, 5000);
		// name, password, 登录, 注册
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(31, 5000);
		AppHarness.typeText("zhaoliu");
		AppHarness.press(AppHarness.DOWN);
		AppHarness.typeText("111111");
		AppHarness.press(AppHarness.DOWN);
		AppHarness.typeText("111112");
		AppHarness.press(AppHarness.SOFT_LEFT);
		assertEquals("两次输入密码不一致", AccountSteps.prompt());
		// FIRE closes the mismatch prompt before the second password is typed again.
		AppHarness.press(AppHarness.FIRE);
		AppHarness.typeText("111111");
		AppHarness.press(AppHarness.SOFT_LEFT);
		AccountSteps.until("the registration", new AccountSteps.Condition() {
			public boolean holds() {
				return AppGlobals.isLoggedIn() && AppHarness.screenId() == 27;
			}
		});
		assertEquals("zhaoliu", AppGlobals.loginName);

		String second = AccountSteps.logInAfterRestart("zhaoliu", "111111");
		assertTrue(second, second.endsWith("logged in " + AppGlobals.loginId + " zhaoliu 30"));
	}
}
