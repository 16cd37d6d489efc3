/*
 * Checks the friends profile tab for a newly registered male user: uploading and deleting an album
 * photo, setting the wanted age, and editing the height. Each change is verified against the
 * server's stored profile through FriendSteps.profile. A PNG copied into the emulator's file
 * system under the home directory gives the file picker something to upload. button() waits for
 * the tab to load, then reads the label of an ArrowItem by reflection, so the album count in the
 * button text can be asserted after each change.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.ui2.ArrowItem;
import app.ui2.ComboBox;
import app.ui2.TextLabel;
import app.widget.AppHarness;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.Test;

public class MyProfileScreenTest {

	/** The text of the profile tab's button (0 avatar, 1 album, 2 profile, 3 wanted age), once the tab has loaded. */
	private static String button(int index) throws Exception {
		FriendSteps.until("the profile tab", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				return FriendSteps.idle() instanceof MyProfileScreen && FriendSteps.idle().focusManager.getFocused() instanceof ArrowItem;
			}
		});
		Vector all = FriendSteps.idle().focusManager.getComponents();
		for (int i = 0; i < all.size(); i++) {
			// index-- == 0 compares before decrementing, so button(1) skips the first ArrowItem
			// and returns the second.
			if (all.elementAt(i) instanceof ArrowItem && index-- == 0) {
				return (String) FriendSteps.field(all.elementAt(i), "text");
			}
		}
		// Reached only when there are fewer than index + 1 ArrowItems.
		return null;
	}

	@Test
	public void theProfileTabAddsAndDeletesAlbumPhotosEditsTheProfileAndSetsTheWantedAge() throws Exception {
		File home = new File("target/friends-album");
		// The directories are created first because Files.copy fails when the target's parent
		// directory does not exist.
		new File(home, ".microemulator/filesystem/c").mkdirs();
		Files.copy(new File("src/main/resources/friend/femaleportrait.png").toPath(),
				new File(home, ".microemulator/filesystem/c/photo.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		FriendSteps.startAtHome(home);
		FriendSteps.register("xiaoming");
		FriendSteps.openFriends();
		FriendSteps.toProfileForm();
		FriendSteps.fillProfile("xiaoming", false);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(28, 5000);
		// The asserted label has no space before the bracket here, while the labels asserted after
		// the album page has been visited do have one.
		assertEquals("我的相册(0)", button(1));

		// album: 选择文件, photo.png, 上传; then 删除 it again
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(40, 5000);
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.FIRE});
		AppHarness.waitForScreen(22, 5000);
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(41, 5000);
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("上传成功！");
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.waitForScreen(40, 5000);
		FriendSteps.idle();
		assertEquals(1, ((Vector) FriendSteps.field(FriendSteps.profile(), "photos")).size());
		// The first component of the album page is the counter label, which reads 第1张/共1张 for a
		// single photo.
		assertEquals("第1张/共1张", ((TextLabel) FriendSteps.idle().focusManager.getComponents().elementAt(0)).getText());
		AppHarness.press(AppHarness.SOFT_RIGHT);
		assertEquals("我的相册 (1)", button(1));
		AppHarness.press(AppHarness.FIRE);
		AppHarness.waitForScreen(40, 5000);
		FriendSteps.idle();
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.DOWN, AppHarness.FIRE});
		FriendSteps.promptSays("是否删除当前照片？");
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("删除成功");
		assertEquals(0, ((Vector) FriendSteps.field(FriendSteps.profile(), "photos")).size());
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.SOFT_RIGHT});
		AppHarness.waitForScreen(28, 5000);
		assertEquals("我的相册 (0)", button(1));

		// 我想认识的人 (a new profile: 18 to 60): from 19, 确定 sends the whole profile with it
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(42, 5000);
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE});
		Vector ages = AccountSteps.items(ComboBox.class);
		// Element 0 is the lower age bound and element 1 the upper, joined here as lower-upper.
		assertEquals("19-60", ((ComboBox) ages.elementAt(0)).getSelectedKey() + "-" + ((ComboBox) ages.elementAt(1)).getSelectedKey());
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.waitForScreen(28, 5000);
		assertEquals("19-60", FriendSteps.field(FriendSteps.profile(), "interestAge"));
		// The height 175 set by fillProfile for a male user is still stored after the wanted-age
		// save.
		assertEquals("175", FriendSteps.field(FriendSteps.profile(), "height"));

		// 我的资料: a changed height asks before it is dropped; 保存 sends it
		AppHarness.pressKeys(new int[] {AppHarness.UP, AppHarness.FIRE});
		FriendSteps.onForm();
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.DOWN, AppHarness.DOWN});
		// The 180 typed here ends up as the stored height, as the last assertion checks.
		AppHarness.typeText("180");
		AppHarness.press(AppHarness.SOFT_RIGHT);
		FriendSteps.promptSays("是否放弃保存当前填写的资料？");
		// The right soft key declines dropping the changes, and the left soft key then saves them.
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_RIGHT, AppHarness.SOFT_LEFT});
		FriendSteps.promptSays("上传成功！");
		assertEquals("180", FriendSteps.field(FriendSteps.profile(), "height"));
	}
}
