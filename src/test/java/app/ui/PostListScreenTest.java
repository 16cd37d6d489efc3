/*
 * Drives a logged-in user's own posts list through a paid refresh and a delete, then checks that
 * the deleted post shows up in a second list. The checks are made on the post ids of the rows, in
 * screen order. The test waits for each list with waitForIds before pressing further keys. It also
 * checks the credit that the refresh costs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.forum.ui.PostInfoForm;
import app.widget.AppHarness;

import java.util.Vector;

import org.junit.Test;

public class PostListScreenTest {

	/**
	 * Joins each row's post id with one space and trims the trailing one; three rows give "20004
	 * 20001 20007", and an empty list gives "".
	 */
	private static String ids() {
		Vector rows = AccountSteps.items(PostInfoForm.class);
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			ids.append(((PostInfoForm) rows.elementAt(i)).getPostId()).append(' ');
		}
		return ids.toString().trim();
	}

	/**
	 * Holds only when the screen is 13, the ids match in the same order, and the footer scroll has
	 * stopped, so a list that is right but still loading does not pass.
	 */
	private static void waitForIds(final String expected) throws Exception {
		AccountSteps.until("posts " + expected, new AccountSteps.Condition() {
			public boolean holds() {
				return AppHarness.screenId() == 13 && ids().equals(expected)
						&& ((BaseScreen) AppHarness.screen()).footerBar.isScrollStopped();
			}
		});
	}

	@Test
	public void aRefreshedPostIsDeletedFromMyPostsToTheDeletedOnes() throws Exception {
		AccountSteps.openUserCentre();
		AccountSteps.logIn("zhangsan", "123456");
		// points bar, 我的收藏, 我发布的信息
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE});
		waitForIds("20004 20001 20007");
		// the list is laid out below the header, on the screen
		PostInfoForm first = (PostInfoForm) AccountSteps.items(PostInfoForm.class).elementAt(0);
		// The first row must be laid out with its top inside the upper half of the canvas, not at
		// 0 or off screen.
		assertTrue(first.getTop() > 0 && first.getTop() < com.oblalor.platform.AppPlatform.canvas.getHeight() / 2);

		// the row's choices: 查看, 刷新, 删除
		AppHarness.pressKeys(new int[] {AppHarness.RIGHT, AppHarness.FIRE});
		assertEquals("您目前有120点积分，本次刷新将使用50点积分。", AccountSteps.prompt());
		AppHarness.press(AppHarness.SOFT_LEFT);
		AccountSteps.until("the refresh", new AccountSteps.Condition() {
			public boolean holds() {
				return "刷新成功".equals(AccountSteps.prompt());
			}
		});
		// The prompt's 120 points minus the refresh's 50 leaves 70.
		assertEquals(70, AppGlobals.primaryTemplate.credit);
		AppHarness.press(AppHarness.FIRE);
		// A refresh keeps the list's order, so the same three ids come back.
		waitForIds("20004 20001 20007");

		// refreshed today: RIGHT skips 刷新
		AppHarness.pressKeys(new int[] {AppHarness.RIGHT, AppHarness.FIRE});
		assertEquals("是否删除此信息?", AccountSteps.prompt());
		AppHarness.press(AppHarness.SOFT_LEFT);
		// Only 20004, the focused first row, is gone; the other two keep their order.
		waitForIds("20001 20007");
		// the row leaves at once; the delete's reply then reloads the list: let it land before leaving
		Thread.sleep(2000);
		waitForIds("20001 20007");

		// The right soft key leaves to screen 27. There DOWN and FIRE open a list that must hold
		// only 20004, the post just deleted.
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(27, 5000);
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		waitForIds("20004");
	}
}
