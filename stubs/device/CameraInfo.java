/*
 * Stand-in for the phone vendor's camera description class device.CameraInfo (not part of any
 * MIDP/JSR API, so not in MicroEmulator). Only the members app.render.CameraCanvas calls are here:
 * the MMAPI locator of the built-in camera and the snapshot encodings it accepts, in the forms
 * CameraCanvas parses ("encoding=..&width=W&height=H" and "WxH").
 */
package device;

public final class CameraInfo {

	private CameraInfo() {
	}

	public static String getCaptureLocator() {
		return "capture://video";
	}

	public static String[] getSnapshotEncodings() {
		return new String[] {"encoding=png&width=160&height=120", "encoding=png&width=320&height=240", "encoding=jpeg 640x480"};
	}
}
