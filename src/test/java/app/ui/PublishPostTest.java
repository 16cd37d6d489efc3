package app.ui;

import static app.widget.AppHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblalor.business.model.GJMessagePost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** A post published from the program's start, with one picture picked from a file. */
public class PublishPostTest {

	/**
	 * Sixteen bytes written as the picture file; the server must receive exactly the same bytes.
	 */
	static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82};

	/** Starts the program with one picture file on the phone and goes, by keys, to the form (21). */
	static void openForm(String file, byte[] bytes) throws Exception {
		// The home folder is named after the file. The test below builds "target/phone.png-home"
		// by hand, so that path must follow this naming.
		File home = new File("target/" + file + "-home");
		File c = new File(home, ".microemulator/filesystem/c");
		c.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(c, file));
		out.write(bytes);
		out.close();
		BrowseSteps.cellProperties();
		startWithFileSystem(home);
		BrowseSteps.toHome();
		toForm();
	}

	/** From the main screen, by keys, to the form (21) of 二手手机 in a district. */
	static void toForm() throws Exception {
		keys(new int[] {SOFT_LEFT, '3'}); // menu 免费发布
		BrowseSteps.waitFor(19);
		waitForFocus();
		keys(new int[] {FIRE, DOWN, FIRE}); // 二手物品 > 二手手机
		BrowseSteps.waitFor(20);
		waitForFocus();
		keys(new int[] {FIRE, DOWN, RIGHT, FIRE, DOWN, FIRE}); // a district, then 不限 street
		BrowseSteps.waitFor(21);
		waitForFocus();
	}

	/**
	 * Waits 150 ms after each key so the app acts on it before the next one.
	 */
	static void keys(int[] codes) throws InterruptedException {
		for (int i = 0; i < codes.length; i++) {
			press(codes[i]);
			Thread.sleep(150);
		}
	}

	/** Waits until the screen has loaded: an item has the focus and the footer's loading bar is gone (it swallows keys). */
	static void waitForFocus() throws InterruptedException {
		// At most 200 polls of 50 ms, about 10 s. On timeout it returns without failing, and the
		// next step fails instead.
		for (int i = 0; i < 200 && (screen().focusManager.getFocused() == null
				|| !((BaseScreen) screen()).footerBar.isScrollStopped()); i++) {
			Thread.sleep(50);
		}
		// A further 300 ms after the screen is ready, before any keys are sent.
		Thread.sleep(300);
	}

	@Test
	public void aPostWithAPictureFromAFileReachesTheServer() throws Exception {
		openForm("phone.png", PICTURE);
		typeText("Nokia N95 phone"); // 标题
		press(DOWN);
		typeText("1200"); // 价格
		keys(new int[] {DOWN, FIRE, DOWN, FIRE, DOWN}); // 新旧程度: 九成新
		typeText("Used phone, works well"); // 描述
		press(DOWN);
		typeText("Zhang San"); // 联系人
		press(DOWN);
		typeText("13800138000"); // 电话
		keys(new int[] {DOWN, FIRE}); // 浏览
		waitForScreen(22, 10000);
		waitForFocus();
		keys(new int[] {DOWN, FIRE}); // phone.png
		waitForScreen(21, 10000);
		keys(new int[] {DOWN, DOWN, FIRE}); // 立即发布
		waitForScreen(24, 20000);

		Vector posts = (Vector) serverData("posts");
		Object post = posts.lastElement();
		assertEquals("Nokia N95 phone", field(post, "title"));
		// Only checks that a district was chosen: its id is above 0.
		assertTrue(((Integer) field(post, "district")).intValue() > 0);
		Vector images = (Vector) field(post, "images");
		assertEquals(1, images.size());
		// The image id stored in the post is the key of the uploaded bytes.
		assertArrayEquals(PICTURE, (byte[]) ((Hashtable) serverData("images")).get(images.elementAt(0)));

		press(SOFT_RIGHT); // 返回首页
		waitForScreen(2, 10000);
		keys(new int[] {DOWN, FIRE, DOWN, FIRE}); // 二手物品 > 二手手机
		waitForScreen(3, 10000);
		waitForFocus();
		keys(new int[] {DOWN, FIRE}); // the newest post
		// Screen 4 keeps the shown post in its attributes under "data".
		GJMessagePost shown = (GJMessagePost) waitForScreen(4, 10000).getAttributes().get("data");
		// fields[1] is the title and fields[3] the image id, as these asserts pair them.
		assertEquals("Nokia N95 phone", shown.fields[1]);
		assertEquals(images.elementAt(0), shown.fields[3]);

		// a picture whose name has capitals, and a description of more lines than the box shows
		File c = new File("target/phone.png-home/.microemulator/filesystem/c");
		// With phone.png deleted, Nokia.PNG is the only file, so DOWN, FIRE in the picker picks
		// it.
		new File(c, "phone.png").delete();
		FileOutputStream out = new FileOutputStream(new File(c, "Nokia.PNG"));
		out.write(PICTURE);
		out.close();
		keys(new int[] {SOFT_RIGHT, SOFT_RIGHT});
		BrowseSteps.waitForHome();
		toForm();
		typeText("Nokia N97 phone");
		press(DOWN);
		typeText("900");
		keys(new int[] {DOWN, FIRE, DOWN, FIRE, DOWN});
		// Five lines, one of them empty. That is more than the box shows, so its fourth text line
		// reads "...".
		typeText("Used phone\nworks well\nno box\n\nsealed");
		assertEquals("...", ((String[]) BrowseSteps.field(screen().focusManager.getFocused(), "textLines"))[3]);
		press(DOWN);
		typeText("Li Si");
		press(DOWN);
		typeText("13912345678");
		keys(new int[] {DOWN, FIRE});
		waitForScreen(22, 10000);
		waitForFocus();
		keys(new int[] {DOWN, FIRE}); // Nokia.PNG
		waitForScreen(21, 10000);
		keys(new int[] {DOWN, DOWN, FIRE});
		waitForScreen(24, 20000);
		// posts is the server's own Vector, so it is read again for the new last post.
		post = posts.lastElement();
		assertEquals("Used phone\nworks well\nno box\n\nsealed", field(post, "description"));
		images = (Vector) field(post, "images");
		assertArrayEquals(PICTURE, (byte[]) ((Hashtable) serverData("images")).get(images.elementAt(0)));
	}

	/**
	 * Finds only fields declared by the object's own class, private ones included; an inherited
	 * field throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
