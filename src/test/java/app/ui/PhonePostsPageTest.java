/*
 * Drives the app by keys to delete one of a phone number's posts through an SMS, checking the
 * prompts on the way. The flow goes from the user centre's section list entry to a number form,
 * then to the posts found for that number (screen 13). The test then deletes the first row and
 * checks that exactly one message was sent, with the recipient and body shown. Finally it checks
 * that the list has lost the deleted row.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.forum.ui.PostInfoForm;
import app.forum.ui.SectionList;
import app.widget.AppHarness;

import java.util.Vector;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class PhonePostsPageTest {

	/**
	 * Counts the PostInfoForm items on the current screen, so the result follows whichever list is
	 * showing.
	 */
	private static int rows() {
		return AccountSteps.items(PostInfoForm.class).size();
	}

	@Test
	public void aPostFoundByPhoneIsDeletedBySms() throws Exception {
		AccountSteps.openUserCentre();
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "短信删帖"), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(18);
		AppHarness.press(AppHarness.SOFT_LEFT);
		// The left soft key pressed before any number is typed must raise the empty-number prompt
		// rather than search.
		assertEquals("请填写手机号码！", AccountSteps.prompt());
		AppHarness.press(AppHarness.FIRE);
		AppHarness.typeText("13800138000");
		AppHarness.press(AppHarness.SOFT_LEFT);
		AccountSteps.until("the posts of the number", new AccountSteps.Condition() {
			public boolean holds() {
				// Waiting only for screen 13 is not enough: the rows load later, and the footer's
				// scroll must stop before keys take effect.
				return AppHarness.screenId() == 13 && rows() == 3 && ((BaseScreen) AppHarness.screen()).footerBar.isScrollStopped();
			}
		});

		// Clearing the outbox first makes the size check below count only the delete's message.
		Connection.clearSentMessages();
		// the row's choices are 查看, 删除
		AppHarness.pressKeys(new int[] {AppHarness.RIGHT, AppHarness.FIRE});
		assertEquals("为了确认您是信息的发布者，需要发送一条短信。\n是否发送？", AccountSteps.prompt());
		AppHarness.press(AppHarness.SOFT_LEFT);
		AccountSteps.until("the notice", new AccountSteps.Condition() {
			public boolean holds() {
				return "短信已发送，删帖成功后会短信通知您。".equals(AccountSteps.prompt());
			}
		});
		Vector sent = Connection.getSentMessages();
		assertEquals(1, sent.size());
		assertEquals("10690000000000", ((String[]) sent.elementAt(0))[0]);
		assertEquals("SC20004", ((String[]) sent.elementAt(0))[1]);
		AppHarness.press(AppHarness.SOFT_LEFT);
		// Three rows before, minus the deleted one, leaves two.
		assertEquals(2, rows());
	}
}
