package app.widget;

import app.core.Dispatcher;
import app.ui2.CompositeScreen;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import com.oblalor.platform.AppPlatform;

import org.microemu.app.Headless;

import server.BackendServer;

/**
 * Test harness: starts the stand-in backend on a free port of this machine, points the JVM's HTTP
 * proxy at it, and starts the MIDlet in this JVM under MicroEmulator's Headless mode. Keys go to
 * the app's own GameCanvas. Surefire gives each test class a JVM of its own, so each starts the
 * program afresh.
 */
public final class AppHarness {

	/** Key codes of MicroEmulator's default device. */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	public static BackendServer server;

	private AppHarness() {
	}

	public static void start() throws Exception {
		// Port 0 lets the server take a free port, which is then read back for the proxy.
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// With --rms memory the record stores live in memory and start empty on each run.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				"com.oblalor.business.GjMobile" });
	}

	public static Dispatcher dispatcher() {
		return (Dispatcher) AppPlatform.getInstance().getService(3);
	}

	public static CompositeScreen screen() {
		Dispatcher d = dispatcher();
		// Null until the dispatcher and its navigator exist, so callers can poll during startup.
		return d == null || d.getNavigator() == null ? null : d.getNavigator().getCurrent();
	}

	public static int screenId() {
		CompositeScreen s = screen();
		// -1 when there is no screen or no page id.
		return s == null || s.getPageId() == null ? -1 : s.getPageId().intValue();
	}

	/**
	 * Waits until the screen on top of the stack has the id; fails the test after the time (at least
	 * 20 s, as a loaded machine may need).
	 */
	public static CompositeScreen waitForScreen(int id, long millis) throws InterruptedException {
		// Never waits less than 20 s: a request of 3000 ms waits until 20000.
		long end = System.currentTimeMillis() + Math.max(millis, 20000);
		while (screenId() != id) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen " + id + " expected, top is " + screenId() + " "
						+ screen());
			}
			Thread.sleep(50);
		}
		return screen();
	}

	/**
	 * Presses and releases a key on the app's canvas, as the phone's keypad does. The key is pressed
	 * holding the lock under which MicroEmulator's event thread takes its pending paint (its
	 * EventDispatcher clears that paint under this lock, while a repaint reads it under another one,
	 * and a repaint meeting the clearing fails with a NullPointerException).
	 */
	public static void press(int keyCode) {
		GameCanvas c = AppPlatform.canvas;
		// Takes the paint lock first, then the canvas, and runs the key handling holding both.
		synchronized (paintLock()) {
			synchronized (c) {
				// Pressed and released at once, so there is no repeat and no long press.
				c.keyPressed(keyCode);
				c.keyReleased(keyCode);
			}
		}
	}

	private static Object paintLock() {
		try {
			// Reads MicroEmulator's private fields; if they are missing, an IllegalStateException
			// is thrown.
			Field field = Display.class.getDeclaredField("eventDispatcher");
			field.setAccessible(true);
			Object events = field.get(AppPlatform.display);
			field = events.getClass().getDeclaredField("serviceRepaintsLock");
			field.setAccessible(true);
			return field.get(events);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public static void pressKeys(int[] keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			press(keyCodes[i]);
		}
	}

	/** Shows a bare screen holding body (a panel built by the test) on the app's canvas, laid out and focused. */
	public static CompositeScreen showOnCanvas(Component body) {
		// Id 99. It has no back and no key actions of its own, and ignores command and active
		// changes, so only the body reacts to keys.
		CompositeScreen screen = new CompositeScreen(99, dispatcher()) {
			protected boolean canGoBack() {
				return false;
			}

			protected boolean handleAction(int key) {
				return false;
			}

			public void setCommand(app.ui2.Scrollable cmd) {
			}

			public void setActive(boolean active) {
			}
		};
		screen.addChild(body);
		// Laid out before it is shown, so tests can read positions straight away.
		screen.refresh(0);
		AppPlatform.canvas.setScreen(screen);
		return screen;
	}

	/**
	 * Types text into the focused input box as a user does: FIRE opens the phone's text box, the
	 * text is entered there and its OK command pressed, which returns to the app.
	 */
	public static void typeText(String text) throws Exception {
		// Waits for the canvas to be current, so that FIRE reaches the input box and not a text
		// box still closing.
		waitForDisplay(AppPlatform.canvas.getClass());
		press(FIRE);
		javax.microedition.lcdui.Displayable box = waitForDisplay(javax.microedition.lcdui.TextBox.class);
		((javax.microedition.lcdui.TextBox) box).setString(text);
		// The TextBox's OK command is read from confirmCommand and fired through its listener, as
		// pressing OK would.
		java.lang.reflect.Field ok = box.getClass().getDeclaredField("confirmCommand");
		ok.setAccessible(true);
		((javax.microedition.lcdui.CommandListener) box).commandAction((javax.microedition.lcdui.Command) ok.get(box), box);
		waitForDisplay(AppPlatform.canvas.getClass());
	}

	private static javax.microedition.lcdui.Displayable waitForDisplay(Class type) throws InterruptedException {
		// Up to 1500 polls of 20 ms, 30 s in all. After that it returns whatever is current, and
		// the cast in typeText may fail.
		for (int i = 0; i < 1500 && !type.isInstance(AppPlatform.display.getCurrent()); i++) {
			Thread.sleep(20);
		}
		return AppPlatform.display.getCurrent();
	}

	/** A field of the stand-in backend's state (server.BackendData), e.g. "clientLogs", "posts". */
	public static Object serverData(String field) throws Exception {
		java.lang.reflect.Field data = BackendServer.class.getDeclaredField("data");
		data.setAccessible(true);
		// Returns the backend's own field value, not a copy, so later changes made by the server
		// show through.
		Object state = data.get(server);
		java.lang.reflect.Field f = state.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(state);
	}

	/**
	 * As start(), with MicroEmulator's JSR-75 file system registered as start.sh registers it: its
	 * roots file:///c/ and file:///e/ are the folders c and e of home/.microemulator/filesystem.
	 */
	public static void startWithFileSystem(java.io.File home) throws Exception {
		// Set before Headless.main, so that .microemulator is placed under this home.
		System.setProperty("user.home", home.getPath());
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// --impl registers the JSR-75 file system.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--impl",
				"org.microemu.cldc.file.FileSystem", "com.oblalor.business.GjMobile" });
	}

	/**
	 * As start(), with the record store in files under home/.microemulator (MicroEmulator's --rms
	 * file), so the program started again by runAgain finds what this one stored.
	 */
	public static void startWithRecordStore(java.io.File home) throws Exception {
		System.setProperty("user.home", home.getPath());
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// --rms file keeps the record stores as files under home/.microemulator, where runAgain's
		// JVM finds them.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "com.oblalor.business.GjMobile" });
	}

	/**
	 * The program started again, as a user restarts it: a new JVM (this one's class path, JVM
	 * options, user.home, proxy and cell properties) runs main(args) of the class, which starts the
	 * MIDlet with startAgain() against this JVM's running stand-in backend and record store files.
	 * Returns what it printed.
	 */
	public static String runAgain(Class main, String[] args) throws Exception {
		java.util.Vector command = new java.util.Vector();
		command.addElement(System.getProperty("java.home") + "/bin/java");
		// The child JVM gets this JVM's own options.
		command.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
		// Only the properties that are set here are passed on; unset ones are left out.
		String[] keys = {"user.home", "http.proxyHost", "http.proxyPort", "com.sonyericsson.net.mnc", "com.sonyericsson.net.lac", "com.sonyericsson.net.cellid"};
		for (int i = 0; i < keys.length; i++) {
			if (System.getProperty(keys[i]) != null) {
				command.addElement("-D" + keys[i] + "=" + System.getProperty(keys[i]));
			}
		}
		command.addElement("-cp");
		command.addElement(System.getProperty("java.class.path"));
		command.addElement(main.getName());
		for (int i = 0; i < args.length; i++) {
			command.addElement(args[i]);
		}
		// stderr is merged into stdout, so one reader drains both and the child cannot block on a
		// full, unread pipe.
		Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
		java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(child.getInputStream(), "UTF-8"));
		StringBuffer all = new StringBuffer();
		String line;
		// Reads to the end before waitFor, so the child never waits on a full pipe.
		while ((line = out.readLine()) != null) {
			all.append(line).append('\n');
		}
		child.waitFor();
		return all.toString();
	}

	/** In the JVM runAgain started: the MIDlet with the first program's record store files. */
	public static void startAgain() throws Exception {
		// --rms file reads the record stores the first JVM wrote under the same user.home.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "com.oblalor.business.GjMobile" });
	}
}
