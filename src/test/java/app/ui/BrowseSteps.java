package app.ui;

import app.AppGlobals;
import app.forum.ui.SectionList;
import app.forum.ui.ThreadListView;
import app.ui2.FocusableItem;
import app.widget.AppHarness;

import java.util.Vector;

/** The user's steps the browse jobs share: from the program's start to the home screen, finding items by keys. */
final class BrowseSteps {

	private BrowseSteps() {
	}

	/** Starts the program as start.sh does: the phone's cell (mnc 0, lac 11D5, cell 51B1) is one the stand-in places in 北京. */
	static void start() throws Exception {
		cellProperties();
		AppHarness.start();
	}

	static void cellProperties() {
		System.setProperty("com.sonyericsson.net.mnc", "0");
		System.setProperty("com.sonyericsson.net.lac", "11D5");
		System.setProperty("com.sonyericsson.net.cellid", "51B1");
	}

	/** First run: the city picker's "您可能在" row (cell location), the introduction's "我知道了", the home screen. */
	static void toHome() throws Exception {
		waitForLocatedCity();
		selectLocatedCity();
		// FIRE takes the located city; the next screen is the introduction, 47.
		AppHarness.press(AppHarness.FIRE);
		waitFor(47);
		// Two DOWNs reach 我知道了.
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.FIRE);
		waitForHome();
	}

	/**
	 * The home screen with its categories laid out, each filled again (a section leaving the screen
	 * drops its title and cells until its data is set again, and a key meeting it then fails).
	 */
	static void waitForHome() throws Exception {
		waitFor(2);
		AccountSteps.until("the home categories", new AccountSteps.Condition() {
			public boolean holds() {
				Vector sections = AccountSteps.items(SectionList.class);
				for (int i = 0; i < sections.size(); i++) {
					if (((SectionList) sections.elementAt(i)).getTitle() == null) {
						return false;
					}
				}
				// At least two sections, and every one with its title set again.
				return sections.size() > 1;
			}
		});
		Thread.sleep(300);
	}

	/** The city picker (first run) until its "您可能在" row holds the city the cell location found. */
	static void waitForLocatedCity() throws Exception {
		waitFor(6);
		AccountSteps.until("the located city", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				// The dialog row is only read once provinces is set.
				Object row = field(AppHarness.screen(), "provinces") == null ? null : field(AppHarness.screen(), "dialog");
				Vector entries = row == null ? null : (Vector) field(row, "items");
				// A first entry whose hint is "no" does not count yet.
				return entries != null && entries.size() > 0 && !"no".equals(field(entries.elementAt(0), "hint"));
			}
		});
		Thread.sleep(300);
	}

	/** Opens the "您可能在" row (FIRE) and moves onto its city (DOWN), as far as it is not yet; returns the row. */
	static ThreadListView selectLocatedCity() throws Exception {
		ThreadListView located = (ThreadListView) AccountSteps.items(ThreadListView.class).firstElement();
		// FIRE when the row's selected flag is set, DOWN otherwise; after at most 6 presses the
		// row is returned, chosen or not.
		for (int i = 0; i < 6 && located.getSelectedLabel() == null; i++) {
			if (focused() != located) {
				moveTo(located, true);
			}
			AppHarness.press(((Boolean) field(located, "selected")).booleanValue() ? AppHarness.FIRE : AppHarness.DOWN);
		}
		return located;
	}

	/** Until the screen is on top of the stack and on the phone's canvas (which takes the keys). */
	static app.ui2.CompositeScreen waitFor(int id) throws Exception {
		final app.ui2.CompositeScreen screen = AppHarness.waitForScreen(id, 20000);
		AccountSteps.until("screen " + id + " on the canvas", new AccountSteps.Condition() {
			public boolean holds() {
				return com.oblalor.platform.AppPlatform.canvas.getScreen() == screen;
			}
		});
		return screen;
	}

	static FocusableItem focused() {
		return AppHarness.screen().focusManager.getFocused();
	}

	/** Presses DOWN (UP when up) until the item is focused, then the other way if it was not met. */
	static void moveTo(Object item, boolean up) throws Exception {
		// Up to 40 presses one way, then up to 40 the other, since the item may lie behind the
		// starting focus.
		for (int i = 0; i < 40 && focused() != item; i++) {
			AppHarness.press(up ? AppHarness.UP : AppHarness.DOWN);
		}
		for (int i = 0; i < 40 && focused() != item; i++) {
			AppHarness.press(up ? AppHarness.DOWN : AppHarness.UP);
		}
		if (focused() != item) {
			throw new AssertionError("could not focus " + item + "; focused " + focused());
		}
	}

	/** The focusable item of a type on the current screen whose text (getText/getTitle/getName) is text; waits up to 30 s for it. */
	static FocusableItem item(Class type, String text) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		FocusableItem found;
		// Polls every 50 ms; the match uses equals, so the text must agree exactly.
		while ((found = find(type, text)) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		if (found == null) {
			throw new AssertionError("no " + type.getName() + " \"" + text + "\" on screen " + AppHarness.screenId());
		}
		return found;
	}

	static FocusableItem find(Class type, String text) throws Exception {
		Vector v = AccountSteps.items(type);
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			// Tried in this order; a type with none of these getters is never found.
			String[] getters = {"getText", "getTitle", "getName"};
			for (int j = 0; j < getters.length; j++) {
				try {
					if (text.equals(o.getClass().getMethod(getters[j], new Class[0]).invoke(o, new Object[0]))) {
						return (FocusableItem) o;
					}
				} catch (NoSuchMethodException e) {
					// the next getter
				}
			}
		}
		return null;
	}

	/** Opens the home menu (left soft key) and picks entries by their number keys, e.g. "51" = 帮助 / 使用帮助. */
	static void menu(String numbers) throws Exception {
		AppHarness.press(AppHarness.SOFT_LEFT);
		for (int i = 0; i < numbers.length(); i++) {
			// One key per character, so "51" presses 5, then 1.
			AppHarness.press(numbers.charAt(i));
		}
	}

	static void waitForPrompt(final String message) throws Exception {
		AccountSteps.until("the prompt " + message, new AccountSteps.Condition() {
			public boolean holds() {
				return message.equals(AccountSteps.prompt());
			}
		});
	}

	/** Adds a record of the stand-in backend's seed format (stubs/server/seed.txt), e.g. a post, before the program asks for it. */
	static void seed(String line) throws Exception {
		Object data = field(AppHarness.server, "data");
		java.lang.reflect.Method add = data.getClass().getDeclaredMethod("addRecord", new Class[] {String[].class});
		// The method is declared, possibly not public, so access is opened before the call.
		add.setAccessible(true);
		// The -1 limit keeps trailing empty fields, so "a||" gives three fields, not one.
		add.invoke(data, new Object[] {line.split("\\|", -1)});
	}

	/** A field of an object the test cannot name (private, or a stand-in's package class). */
	static Object field(Object o, String name) throws Exception {
		// Walks up the superclasses, so a field of a base class is found; the subclass's own field
		// wins on a shared name.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass
			}
		}
		// Reached only when no class up to Object declares the field.
		throw new NoSuchFieldException(name);
	}
}
