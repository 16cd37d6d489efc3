/*
 * Stand-in for JSR-135's javax.microedition.media.Manager as the phone's camera offers it.
 * MicroEmulator 2.0.4's own Manager returns null from createPlayer(String) for every locator, so no
 * camera works there; this class must come before the MicroEmulator jar on the class path at run time
 * (MicroEmulator loads javax.* classes through the system class loader). Only the member
 * app.render.CameraCanvas calls is here: createPlayer(locator), which for the camera's capture
 * locator (device.CameraInfo.getCaptureLocator()) returns a CapturePlayer, a Player that is also
 * its own VideoControl.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	private Manager() {
	}

	/**
	 * Returns a new unrealized camera player for the capture locator; like MicroEmulator's Manager,
	 * null for every other locator.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		// A null locator gives null; JSR-135 throws IllegalArgumentException.
		if (device.CameraInfo.getCaptureLocator().equals(locator)) {
			return new CapturePlayer();
		}
		return null;
	}
}
