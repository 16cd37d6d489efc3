package app.ui;

import app.AppGlobals;
import app.ui2.TextPage;
import app.widget.AppHarness;
import app.widget.Component;

import java.util.Vector;

/** The user's steps the account jobs share: from the program's start to the user centre, logging in. */
public final class AccountSteps {

	private AccountSteps() {
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void until(String what, Condition c) throws Exception {
		// A 30 s limit for every wait; the error names the top screen to show where it stopped.
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; top is " + AppHarness.screenId());
			}
			Thread.sleep(50);
		}
	}

	/** Starts the program and goes, by keys, to the main screen (BrowseSteps.toHome). */
	public static void openMainScreen() throws Exception {
		BrowseSteps.start();
		BrowseSteps.toHome();
	}

	/** Starts the program and opens the user centre from the main screen (right soft key). */
	public static void openUserCentre() throws Exception {
		BrowseSteps.start();
		toUserCentre();
	}

	static void toUserCentre() throws Exception {
		BrowseSteps.toHome();
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(27, 10000);
	}

	/** From the user centre: left soft key, name, password, the login button; back on the user centre. */
	static void logIn(String name, String password) throws Exception {
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.waitForScreen(30, 10000);
		AppHarness.typeText(name);
		AppHarness.press(AppHarness.DOWN);
		AppHarness.typeText(password);
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.FIRE);
		until("the login", new Condition() {
			public boolean holds() {
				// Waits for all three, so the caller can read primaryTemplate.credit right away.
				return AppGlobals.isLoggedIn() && AppGlobals.primaryTemplate != null && AppHarness.screenId() == 27;
			}
		});
	}

	/**
	 * The program started again (a JVM of its own, an empty record store) against the running
	 * stand-in backend: logs in with name and password and returns what it printed (its last
	 * line: "logged in ID NAME CREDIT" or "failed").
	 */
	static String logInAfterRestart(String name, String password) throws Exception {
		return AppHarness.runAgain(AccountSteps.class, new String[] {name, password}).trim();
	}

	/** The second program (runAgain passes the proxy settings): args name, password. */
	public static void main(String[] args) throws Exception {
		// "--rms memory" gives the record store of this run nothing from earlier runs.
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.oblalor.business.GjMobile"});
		String result = "failed";
		try {
			toUserCentre();
			logIn(args[0], args[1]);
			result = "logged in " + AppGlobals.loginId + " " + AppGlobals.loginName + " " + AppGlobals.primaryTemplate.credit;
		} catch (Throwable t) {
			// The stack trace goes to standard out, which the caller reads; the result line is
			// always printed after it.
			t.printStackTrace(System.out);
		} finally {
			System.out.println(result);
			// Exits with 0 even after a failure: the printed line, not the exit code, carries the
			// outcome.
			System.exit(0);
		}
	}

	/** The message of the prompt on top of the current screen, or null. */
	static String prompt() {
		BaseScreen s = (BaseScreen) AppHarness.screen();
		// Null when there is no screen, no command queue or no active window.
		Component w = s == null || s.commandQueue == null ? null : s.commandQueue.getActiveWindow();
		return w instanceof TextPage ? ((TextPage) w).getMessage() : null;
	}

	/** The focusable items of the current screen of a type, in order (read from a copy: the app's threads change the list). */
	static Vector items(Class type) {
		Vector all = AppHarness.screen().focusManager.getComponents();
		all = all == null ? null : (Vector) all.clone();
		Vector found = new Vector();
		for (int i = 0; all != null && i < all.size(); i++) {
			if (type.isInstance(all.elementAt(i))) {
				found.addElement(all.elementAt(i));
			}
		}
		return found;
	}
}
