package app.ui;

import app.AppGlobals;
import app.ui2.TextPage;
import app.widget.AppHarness;
import app.widget.Component;

/** The user's steps the friends jobs share: registering in the app, the friends tabs, the profile form. */
final class FriendSteps {

	private FriendSteps() {
	}

	/** From the program's start (with the file system of home) to the home screen, as BrowseSteps.toHome. */
	static void startAtHome(java.io.File home) throws Exception {
		BrowseSteps.cellProperties();
		// The file system is rooted at home, so files put there beforehand are visible to the
		// program.
		AppHarness.startWithFileSystem(home);
		BrowseSteps.toHome();
	}

	/** From the home screen: user centre, login, 注册, name and password twice; back on the home screen. */
	static void register(String name) throws Exception {
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(27, 10000);
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.waitForScreen(30, 5000);
		// Three DOWNs pass name, password and 登录, so FIRE lands on 注册.
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(31, 5000);
		AppHarness.typeText(name);
		AppHarness.press(AppHarness.DOWN);
		AppHarness.typeText("111111");
		AppHarness.press(AppHarness.DOWN);
		AppHarness.typeText("111111");
		AppHarness.press(AppHarness.SOFT_LEFT);
		AccountSteps.until("the registration", new AccountSteps.Condition() {
			public boolean holds() {
				return AppGlobals.isLoggedIn() && AppHarness.screenId() == 27;
			}
		});
		// SOFT_RIGHT leaves the user centre (27) for home (2).
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(2, 5000);
	}

	/** From the home screen: user centre, 注销 and its prompt, then back home. */
	static void logOut() throws Exception {
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(27, 5000);
		// The two SOFT_LEFTs open the menu and take 注销; SOFT_RIGHT then goes back home.
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.SOFT_LEFT, AppHarness.SOFT_RIGHT});
		AppHarness.waitForScreen(2, 5000);
	}

	/** From the home screen: the dating tile (focused) opens the friends tabs, on the search tab once it has loaded. */
	static void openFriends() throws Exception {
		AppHarness.press(AppHarness.FIRE);
		AppHarness.waitForScreen(28, 5000);
		// Returns only after the search tab's loading has ended, since keys before that go to the
		// loading bar.
		idle();
	}

	/** A new user's friends tabs: 私信 has nothing yet (its prompt declined), then 资料 (no profile yet) opens the form. */
	static void toProfileForm() throws Exception {
		AppHarness.press(AppHarness.RIGHT);
		promptSays("还没有私信，去缘分看看？");
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_RIGHT, AppHarness.RIGHT});
	}

	/** From the friends tabs: the right soft key (stops a loading first) until the home screen. */
	static void goHome() throws Exception {
		// At most 4 presses. Each one waits for the loading to end first, or the key would only
		// stop the loading.
		for (int i = 0; i < 4 && AppHarness.screenId() != 2; i++) {
			idle();
			AppHarness.press(AppHarness.SOFT_RIGHT);
		}
		AppHarness.waitForScreen(2, 3000);
	}

	/** Moves down the search results of the search tab to the row of the user with that nickname. */
	static FriendListItem focusRow(String nickname) throws Exception {
		// At most 10 rows are tried before failing with an AssertionError.
		for (int i = 0; i < 10; i++) {
			Object row = idle().focusManager.getFocused();
			if (row instanceof FriendListItem && nickname.equals(((FriendListItem) row).friend.nickname)) {
				return (FriendListItem) row;
			}
			AppHarness.press(AppHarness.DOWN);
		}
		throw new AssertionError("no search result " + nickname);
	}

	/**
	 * On the profile form (32): fills in every required field, the birthday through its picker (34:
	 * the year after the preset one, so "2002-01-01" in 2026), and saves; on the avatar page (35).
	 */
	static void fillProfile(String nickname, boolean female) throws Exception {
		onForm();
		AppHarness.typeText(nickname);
		AppHarness.pressKeys(female ? new int[] {AppHarness.DOWN, AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE}
				: new int[] {AppHarness.DOWN, AppHarness.FIRE, AppHarness.FIRE});
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(34, 3000);
		// Moving to the year and going one past the preset, then confirming with SOFT_LEFT,
		// returns to the form (32).
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE, AppHarness.SOFT_LEFT});
		AppHarness.waitForScreen(32, 3000);
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE, AppHarness.FIRE, AppHarness.DOWN});
		AppHarness.typeText(female ? "160" : "175");
		// Four more required fields, each chosen with DOWN, FIRE, FIRE.
		for (int i = 0; i < 4; i++) {
			AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE, AppHarness.FIRE});
		}
		AppHarness.press(AppHarness.SOFT_LEFT);
		// on the canvas too: a key pressed before the avatar page replaced the form there goes to the form
		BrowseSteps.waitFor(35);
	}

	/** Waits for the profile form (32) built from /friend/detail.xml. */
	static void onForm() throws Exception {
		AppHarness.waitForScreen(32, 5000);
		until("the profile form", new AccountSteps.Condition() {
			public boolean holds() {
				// The form is complete only once all 6 combo boxes exist.
				return AccountSteps.items(app.ui2.ComboBox.class).size() == 6;
			}
		});
		// the districts may still be loading: the footer's loading bar takes the keys meanwhile
		idle();
	}

	/** The friends tab shown (or the screen on top) once its footer no longer shows a loading message. */
	static BaseScreen idle() throws Exception {
		final BaseScreen[] page = new BaseScreen[1];
		until("the loading to end", new AccountSteps.Condition() {
			public boolean holds() {
				BaseScreen s = (BaseScreen) AppHarness.screen();
				// On the tabbed container, this is the current tab's owner; otherwise it is the
				// screen itself.
				page[0] = s instanceof TabbedPageContainer ? ((TabbedPageContainer) s).getCurrentTab().owner : s;
				return page[0].footerBar.isScrollStopped();
			}
		});
		return page[0];
	}

	/** The message of the prompt on top of the friends tab shown, or null. */
	static String pagePrompt() {
		BaseScreen s = ((TabbedPageContainer) AppHarness.screen()).getCurrentTab().owner;
		// No tab owner or no command queue gives null, not an exception.
		Component w = s == null || s.commandQueue == null ? null : s.commandQueue.getActiveWindow();
		return w instanceof TextPage ? ((TextPage) w).getMessage() : null;
	}

	/** Waits for the prompt with the message, on the friends tab shown or else on the screen on top. */
	static void promptSays(final String message) throws Exception {
		until(message, new AccountSteps.Condition() {
			public boolean holds() {
				// A tabbed screen is asked through pagePrompt, any other through
				// AccountSteps.prompt.
				return message.equals(AppHarness.screen() instanceof TabbedPageContainer ? pagePrompt() : AccountSteps.prompt());
			}
		});
	}

	static void until(String what, AccountSteps.Condition c) throws Exception {
		AccountSteps.until(what, c);
	}

	/** A private field of an object: the stand-in backend's state, a widget of the program. */
	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones; otherwise it throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The stand-in backend's dating profile of the user logged in, or null. */
	static Object profile() throws Exception {
		java.util.Vector all = (java.util.Vector) AppHarness.serverData("profiles");
		for (int i = 0; i < all.size(); i++) {
			// String.valueOf lets a numeric userId compare equal to the string loginId.
			if (String.valueOf(field(all.elementAt(i), "userId")).equals(AppGlobals.loginId)) {
				return all.elementAt(i);
			}
		}
		return null;
	}
}
