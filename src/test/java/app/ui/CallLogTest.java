/*
 * Walks by keys from the home screen into the 二手物品 list, opens its first post and calls from the
 * post's 电话 row. It then steps back through the list and the home screen to the user centre's 拨打记录
 * list, where the post must be listed and then removed with the menu's delete. Each step waits for
 * its screen id and post count so that the next keys reach a settled screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.AppGlobals;
import app.forum.ui.ActionItem;
import app.forum.ui.PostItem;
import app.forum.ui.SectionList;
import app.widget.AppHarness;

import com.oblalor.business.model.GJMessagePost;

import java.util.Vector;

import org.junit.Test;

/** The call log: a post called from its detail is listed under the user centre's 拨打记录 and deleted there. */
public class CallLogTest {

	@Test
	public void aCalledPostIsListedInTheCallLogAndDeleted() throws Exception {
		AccountSteps.openMainScreen();
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "二手物品"), false);
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE});
		BrowseSteps.waitFor(3);
		waitForPosts(1);
		BrowseSteps.moveTo(AccountSteps.items(PostItem.class).firstElement(), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(4);
		Vector rows = AccountSteps.items(ActionItem.class);
		for (int i = 0; i < rows.size(); i++) {
			if ("电话:".equals(BrowseSteps.field(rows.elementAt(i), "title"))) {
				BrowseSteps.moveTo(rows.elementAt(i), false);
			}
		}
		// FIRE on the phone row places the call. The three right soft keys that follow step back
		// to the list, the home screen and the user centre (27).
		AppHarness.press(AppHarness.FIRE);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(3);
		waitForPosts(1);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(2);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(27);
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "拨打记录"), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(13);
		waitForPosts(1);
		// fields[1] holds the post's title, the same one the category list showed.
		assertEquals("九成新智能手机转让", ((GJMessagePost) ((PostItem) BrowseSteps.focused()).getData()).fields[1]);

		// menu 删除 (3), confirmed
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, '3'});
		assertEquals("是否删除本条拨打记录？", AccountSteps.prompt());
		AppHarness.press(AppHarness.SOFT_LEFT);
		waitForPosts(0);
		// 20001 is the key the call put into callList, and after the confirmed delete it must be
		// gone.
		assertEquals(false, AppGlobals.callList.hasPostKey("20001"));
	}

	private static void waitForPosts(final int count) throws Exception {
		AccountSteps.until(count + " posts", new AccountSteps.Condition() {
			public boolean holds() {
				// Matching the count is not enough; the footer's scroll must also have stopped
				// before the test goes on.
				return AccountSteps.items(PostItem.class).size() == count && ((BaseScreen) AppHarness.screen()).footerBar.isScrollStopped();
			}
		});
	}
}
