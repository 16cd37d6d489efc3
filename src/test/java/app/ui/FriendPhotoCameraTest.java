package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.render.CameraCanvas;
import app.ui2.ArrowItem;
import app.widget.AppHarness;

import com.oblalor.platform.AppPlatform;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

/**
 * The album's 拍摄照片 with the camera stand-in (stubs/javax/microedition/media/Manager, which comes
 * before MicroEmulator's Manager because target/classes precedes the dependencies on the test
 * class path); the test turns on the phone's video capture itself.
 */
public class FriendPhotoCameraTest {

	@Test
	public void aPhotoTakenWithTheCameraIsUploadedToTheAlbum() throws Exception {
		// The property must be set before the program starts, so the album offers 拍摄照片.
		System.setProperty("supports.video.capture", "true");
		FriendSteps.startAtHome(new File("target/friends-camera"));
		FriendSteps.register("xiaohong");
		FriendSteps.openFriends();
		FriendSteps.toProfileForm();
		FriendSteps.fillProfile("xiaohong", true);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AppHarness.waitForScreen(28, 5000);
		FriendSteps.until("the profile tab", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				return FriendSteps.idle() instanceof MyProfileScreen && FriendSteps.idle().focusManager.getFocused() instanceof ArrowItem;
			}
		});

		// album: 拍摄照片 opens the camera, FIRE takes the picture, 上传 sends it
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(40, 5000);
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.FIRE});
		FriendSteps.until("the camera", new AccountSteps.Condition() {
			public boolean holds() {
				return AppPlatform.display.getCurrent() instanceof CameraCanvas;
			}
		});
		CameraCanvas camera = (CameraCanvas) AppPlatform.display.getCurrent();
		// The camera canvas is the display's current item, so FIRE is given to it directly.
		camera.keyPressed(AppHarness.FIRE);
		AppHarness.waitForScreen(41, 5000);
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("上传成功！");
		Vector photos = (Vector) FriendSteps.field(FriendSteps.profile(), "photos");
		assertEquals(1, photos.size());
		java.util.Hashtable images = (java.util.Hashtable) AppHarness.serverData("images");
		assertEquals(1, images.size());
		byte[] png = (byte[]) images.elements().nextElement();
		// the camera's default snapshot: a 160x120 PNG
		assertTrue(new String(png, 1, 3, "ISO-8859-1").equals("PNG"));
		// Bytes 16 to 19 are the IHDR width as a big-endian int, so this must be 160.
		assertEquals(160, ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff));
	}
}
