/*
 * Registers a new user and fills in the profile form, including an avatar uploaded from the
 * emulated file system. It then checks what the server and the profile tab hold. A PNG is copied
 * into the file system's c folder before the program starts, so that the picker lists it. The test
 * first submits the empty form to check the required-fields prompt. It then picks and uploads the
 * picture, and compares the profile's birthday and avatar id with the bytes the server stored.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ui2.ArrowItem;
import app.widget.AppHarness;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class ProfileEditScreenTest {

	@Test
	public void aNewUserFillsInAProfileWithABirthdayAndAnAvatarPictureFromTheFileSystem() throws Exception {
		File home = new File("target/friends-profile");
		new File(home, ".microemulator/filesystem/c").mkdirs();
		File picture = new File(home, ".microemulator/filesystem/c/me.png");
		// REPLACE_EXISTING lets the test run again on a target folder that a former run left
		// behind.
		Files.copy(new File("src/main/resources/friend/maleportrait.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		FriendSteps.startAtHome(home);
		FriendSteps.register("xiaoming");
		FriendSteps.openFriends();
		FriendSteps.toProfileForm();
		FriendSteps.onForm();
		// Submitting before anything is filled in must give the required-fields prompt, which the
		// next key dismisses.
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("信息不完整！*为必填项");
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.fillProfile("xiaoming", false);

		// the avatar: 选择图片, the file system's root c/, me.png, 上传
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(22, 3000);
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(35, 3000);
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("上传成功！");
		Object profile = FriendSteps.profile();
		assertEquals("2002-01-01", FriendSteps.field(profile, "birthday"));
		String avatar = (String) FriendSteps.field(profile, "avatarId");
		assertNotNull(avatar);
		// Takes the first image the server holds; the only upload in this run is this picture,
		// which must match the file byte for byte.
		byte[] sent = (byte[]) ((java.util.Hashtable) AppHarness.serverData("images")).elements().nextElement();
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), sent));

		// back on the profile tab, which shows the new profile
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.waitForScreen(28, 5000);
		// The profile tab fills in after the screen change, so the test polls until the idle
		// screen is MyProfileScreen with an ArrowItem focused.
		FriendSteps.until("the profile tab", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				return FriendSteps.idle() instanceof MyProfileScreen && FriendSteps.idle().focusManager.getFocused() instanceof ArrowItem;
			}
		});
		Object card = FriendSteps.field(FriendSteps.idle(), "infoPanel");
		// The first line of the info panel's text is the nickname just saved.
		assertEquals("xiaoming", ((String[]) FriendSteps.field(card, "sourceLines"))[0]);
	}
}
