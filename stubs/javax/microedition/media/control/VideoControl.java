/*
 * Stand-in for JSR-135's javax.microedition.media.control.VideoControl, which MicroEmulator 2.0.4
 * does not ship. Only the members app.render.CameraCanvas calls are declared; a Player that offers
 * video ("VideoControl" from getControl) implements them.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	/** The video is drawn straight onto the Canvas given to initDisplayMode. */
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);

	/**
	 * Takes a picture of the current frame, encoded as the given snapshot encoding (null: the
	 * default encoding); returns the encoded image bytes.
	 */
	byte[] getSnapshot(String imageType) throws MediaException;
}
