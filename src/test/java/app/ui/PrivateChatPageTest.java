package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.forum.ui.FriendItem;
import app.ui2.ButtonItem;
import app.widget.AppHarness;

import java.util.Vector;

import org.junit.Test;

public class PrivateChatPageTest {

	/** On a person's card (39): down to the enabled button with the text, and select it. */
	private static FriendDetailScreen pressOn(String button) throws Exception {
		// Twenty DOWN presses at most; a card with no such button fails the test instead of
		// looping on.
		for (int i = 0; i < 20; i++) {
			Object focused = FriendSteps.idle().focusManager.getFocused();
			// Only a focused ButtonItem whose text matches exactly counts.
			if (focused instanceof ButtonItem && button.equals(((ButtonItem) focused).getText())) {
				AppHarness.press(AppHarness.FIRE);
				// The screen now on top is cast to FriendDetailScreen, which throws if the button
				// opened something else; showsCardOf checks whose card it is.
				return (FriendDetailScreen) AppHarness.screen();
			}
			AppHarness.press(AppHarness.DOWN);
		}
		throw new AssertionError("no button " + button);
	}

	/** Opens the card (39) of the focused search result, the user with the nickname. */
	private static void openCard(String nickname) throws Exception {
		AppHarness.press(AppHarness.FIRE);
		showsCardOf((FriendDetailScreen) AppHarness.waitForScreen(39, 5000), nickname);
	}

	/** Waits for the card (its footer done, its ProfileCardItem in the focus list) of the user with the nickname. */
	private static void showsCardOf(final FriendDetailScreen card, final String nickname) throws Exception {
		FriendSteps.until("the card of " + nickname, new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				Object shown = FriendSteps.field(card, "card");
				// All three must hold: the footer done, the card in the focus list, and the
				// nickname matching. The previous user's card, still showing, fails the last
				// check.
				return card.footerBar.isScrollStopped() && shown != null && card.focusManager.getComponents().contains(shown)
						&& nickname.equals(FriendSteps.field(FriendSteps.field(shown, "profile"), "nickname"));
			}
		});
	}

	@Test
	public void twoNewUsersFindEachOtherAndOneMessagesTheOtherWhoSeesItInTheSessionsAndTheChat() throws Exception {
		FriendSteps.startAtHome(new java.io.File("target/friends-chat"));
		// she greets the first woman found before she has a profile: the app asks her to fill it in
		FriendSteps.register("xiaohong");
		// Her id is kept to check the recipient of his message after she has logged out.
		String her = AppGlobals.loginId;
		FriendSteps.openFriends();
		openCard("小雨点");
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.FIRE});
		FriendSteps.promptSays("填写个人资料后才能打招呼，是否立即填写？");
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.fillProfile("xiaohong", true);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(28, 5000);
		FriendSteps.goHome();
		FriendSteps.logOut();

		// he finds her and writes to her: an empty message, then one before he has a profile
		FriendSteps.register("xiaoming");
		String him = AppGlobals.loginId;
		FriendSteps.openFriends();
		FriendSteps.focusRow("xiaohong");
		openCard("xiaohong");
		// SOFT_LEFT opens the menu, and its second entry opens the chat screen (38).
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(38, 5000);
		// Sending with nothing typed only brings up a prompt.
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("私信内容不能为空");
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.typeText("你好");
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("填写个人资料后才能发送私信，是否立即填写？");
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.fillProfile("xiaoming", false);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(28, 5000);
		FriendSteps.goHome();
		FriendSteps.openFriends();
		FriendSteps.focusRow("xiaohong");
		openCard("xiaohong");
		// her card: 上一个 shows the row above hers (小雨点), 下一个 comes back
		showsCardOf(pressOn("上一个"), "小雨点");
		showsCardOf(pressOn("下一个"), "xiaohong");
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(38, 5000);
		AppHarness.typeText("你好");
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.until("the message on the server", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				Vector all = (Vector) AppHarness.serverData("messages");
				// lastElement throws NoSuchElementException while the server holds no message.
				Object last = all.lastElement();
				// The "" + turns a number, or null as "null", into text before it is compared with
				// the login id.
				return ("" + FriendSteps.field(last, "from")).equals(AppGlobals.loginId) && "你好".equals(FriendSteps.field(last, "content"));
			}
		});
		// The recipient is the id kept when she registered.
		assertEquals(her, "" + FriendSteps.field(((Vector) AppHarness.serverData("messages")).lastElement(), "to"));
		FriendSteps.idle();
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(39, 5000);
		FriendSteps.idle();
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(28, 5000);
		FriendSteps.goHome();
		FriendSteps.logOut();

		// she logs in: the message check finds it, '*' opens the sessions, his row opens the chat
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(27, 5000);
		AccountSteps.logIn("xiaohong", "111111");
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(2, 5000);
		// Runs the message check at once on this thread, not on its schedule.
		CategoryPage.refreshTask.run();
		FriendSteps.until("the message check", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				// One message counted, the sessions page marked for reload, and the footer badge
				// showing "(*)".
				return CategoryPage.refreshTask.lastMessageCount == 1 && PmSessionPage.needReload
						&& "(*)".equals(FriendSteps.field(((BaseScreen) AppHarness.screen()).footerBar, "badgeText"));
			}
		});
		// The '*' key is passed as its char code, 42.
		AppHarness.press('*');
		AppHarness.waitForScreen(28, 5000);
		// The focused row is the only session, the one with him.
		FriendItem row = (FriendItem) FriendSteps.idle().focusManager.getFocused();
		assertEquals("xiaoming", row.item.nickname);
		assertEquals(1, row.item.unreadCount);
		AppHarness.press(AppHarness.FIRE);
		AppHarness.waitForScreen(38, 5000);
		FriendSteps.until("the chat", new AccountSteps.Condition() {
			public boolean holds() {
				return AccountSteps.items(MessageItem.class).size() > 0;
			}
		});
		Vector shown = AccountSteps.items(MessageItem.class);
		assertEquals(1, shown.size());
		assertEquals("你好", ((String[]) FriendSteps.field(shown.elementAt(0), "lines"))[0]);

		// and she finds him: the menu's 寻找帅哥
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(28, 5000);
		FriendSteps.idle();
		// LEFT moves to the friend search tab.
		AppHarness.press(AppHarness.LEFT);
		assertTrue(FriendSteps.idle() instanceof FriendSearchPage);
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.FIRE});
		// Compared as numbers: his login id is text and the row's userId an int. parseInt throws
		// if the id is not numeric.
		assertTrue(FriendSteps.focusRow("xiaoming").friend.userId == Integer.parseInt(him));
	}
}
