/*
 * Checks the user centre's rows before login, after login, and after logout. The advert carousel
 * is also checked, built from four seeded adverts. Rows are read as children of the screen body,
 * so their order and types are what the test checks. The credit and phone flag must come from the
 * login.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.forum.ui.SectionList;
import app.ui2.ButtonItem;
import app.widget.AppHarness;
import app.widget.Component;
import app.widget.Container;

import java.util.Vector;

import org.junit.Test;

public class UserCenterScreenTest {

	/** The rows of the user centre's body, top to bottom. */
	private static Vector rows() {
		// Assumes the body is the screen's second child and is a Container; its children are the
		// rows in layout order.
		Container body = (Container) AppHarness.screen().children.elementAt(1);
		return body.children;
	}

	@Test
	public void theBarsShowTheAccountFromGetUserInfoUntilLogout() throws Exception {
		BrowseSteps.start();
		// four adverts below the menu: the carousel is built once the third image is in
		for (int i = 1; i <= 4; i++) {
			// With "60" + i the four adverts get the ids 601 to 604.
			BrowseSteps.seed("ad|1002|2|60" + i + "|http://image.example/ad/uc" + i + ".png|http://www.classifieds.example/promo|活动|0");
		}
		AccountSteps.toUserCentre();
		// Logged out, the first row is a button and not the account row.
		assertTrue(rows().elementAt(0) instanceof ButtonItem);
		AccountSteps.until("the advert carousel", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				return BrowseSteps.field(AppHarness.screen(), "carousel") != null;
			}
		});
		AccountSteps.logIn("zhangsan", "123456");
		assertEquals(120, AppGlobals.primaryTemplate.credit);
		assertTrue(AppGlobals.primaryTemplate.isPhone);
		Component account = (Component) rows().elementAt(0);
		Component points = (Component) rows().elementAt(1);
		Component menu = (Component) rows().elementAt(2);
		assertTrue(account instanceof AccountInfoItem && points instanceof PointsItem);
		// laid out one under the other
		assertTrue(points.getTop() >= account.getTop() + account.getHeight2());
		assertTrue(menu.getTop() >= points.getTop() + points.getHeight2());
		assertEquals(5, AccountSteps.items(SectionList.class).size());

		AppHarness.press(AppHarness.SOFT_LEFT);
		assertEquals("确定注销登录？", AccountSteps.prompt());
		AppHarness.press(AppHarness.SOFT_LEFT);
		// Confirming the logout resets the login id to "0", and the second row turns back into a
		// button.
		assertEquals("0", AppGlobals.loginId);
		assertTrue(rows().elementAt(1) instanceof ButtonItem);
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.waitForScreen(30, 5000);
	}
}
