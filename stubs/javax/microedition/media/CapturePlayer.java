/*
 * Stand-in for the phone's camera player (JSR-135 "capture://video"), returned by the stand-in
 * Manager. It is its own VideoControl: getSnapshot makes a picture on the spot from computed
 * pixels and encodes it as a PNG by hand (stored deflate blocks, CRC-32 and Adler-32 computed here),
 * so javax.microedition.lcdui.Image.createImage(byte[], int, int) decodes it. While the player is
 * started and its video is made visible on the Canvas given to initDisplayMode, and that Canvas is
 * shown, the viewfinder draws the picture the next snapshot will hold at the display location and
 * size, straight onto the emulator's screen (as a phone's camera draws over the Canvas).
 * Snapshot encodings are those of device.CameraInfo.getSnapshotEncodings(); only "encoding=png"
 * can be made, any other encoding throws MediaException as a real camera does for an unsupported
 * one, and null takes the first (default) encoding of that list.
 */
package javax.microedition.media;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

final class CapturePlayer implements Player, VideoControl, Runnable {

	private volatile int state = UNREALIZED;

	/** Where the video goes: the Canvas, the display location and size, and whether it is shown. */
	private Canvas canvas;
	private int displayX, displayY, displayWidth, displayHeight;
	private boolean visible;

	/** Counts the snapshots this player has taken, so two of them differ. */
	private int shots = 0;

	private static int[] crcTable;

	CapturePlayer() {
	}

	// ---- Player ----

	public void realize() throws MediaException {
		checkNotClosed();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		if (state != STARTED) {
			state = STARTED;
			new Thread(this).start();
		}
	}

	/** The viewfinder: redraws the video a few times a second while the player is started. */
	public void run() {
		while (state == STARTED) {
			if (visible && canvas.isShown()) {
				drawFrame();
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void drawFrame() {
		DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
		Image screen = display.getDisplayImage();
		int w = displayWidth > 0 ? displayWidth : canvas.getWidth();
		int h = displayHeight > 0 ? displayHeight : canvas.getHeight();
		if (screen == null || w <= 0 || h <= 0) {
			return;
		}
		int[] rgb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				rgb[y * w + x] = pixel(x, y, w, h, shots + 1);
			}
		}
		screen.getGraphics().drawRGB(rgb, 0, w, displayX, displayY, w, h, false);
		display.repaint(displayX, displayY, w, h);
	}

	public void stop() throws MediaException {
		checkNotClosed();
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		checkNotClosed();
		if (state == STARTED) {
			state = PREFETCHED;
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		state = CLOSED;
	}

	/** A live camera cannot be positioned in time. */
	public long setMediaTime(long now) throws MediaException {
		checkRealized();
		throw new MediaException("capture://video cannot set the media time");
	}

	public long getMediaTime() {
		checkNotClosed();
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	/** A live camera has no end. */
	public long getDuration() {
		checkNotClosed();
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		checkRealized();
		return "video/x-camera";
	}

	/**
	 * Only a closed player is refused here; JSR-135 also throws IllegalArgumentException for 0 and
	 * IllegalStateException while STARTED.
	 */
	public void setLoopCount(int count) {
		checkNotClosed();
	}

	/** The camera posts no events, so no listener is kept. */
	public void addPlayerListener(PlayerListener listener) {
		checkNotClosed();
	}

	public void removePlayerListener(PlayerListener listener) {
		checkNotClosed();
	}

	// ---- Controllable ----

	public Control[] getControls() {
		checkRealized();
		return new Control[] {this};
	}

	public Control getControl(String controlType) {
		checkRealized();
		if ("VideoControl".equals(controlType)
				|| "javax.microedition.media.control.VideoControl".equals(controlType)) {
			return this;
		}
		return null;
	}

	// ---- VideoControl ----

	/** USE_DIRECT_VIDEO onto the given Canvas; returns null as JSR-135 says for that mode. */
	public Object initDisplayMode(int mode, Object arg) {
		checkRealized();
		if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
			throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
		}
		// A second call replaces the Canvas here; JSR-135 throws IllegalStateException once the
		// mode is set.
		canvas = (Canvas) arg;
		return null;
	}

	public void setDisplayLocation(int x, int y) {
		// Needs only realization here; JSR-135 throws IllegalStateException before
		// initDisplayMode.
		checkRealized();
		displayX = x;
		displayY = y;
	}

	public void setDisplaySize(int width, int height) throws MediaException {
		checkRealized();
		// Non-positive sizes are kept here and make drawFrame use the Canvas size; JSR-135 throws
		// IllegalArgumentException.
		displayWidth = width;
		displayHeight = height;
	}

	public void setVisible(boolean visible) {
		checkRealized();
		this.visible = visible;
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		checkRealized();
		String type = imageType;
		if (type == null) {
			type = device.CameraInfo.getSnapshotEncodings()[0];
		}
		String encoding = param(type, "encoding");
		if (!"png".equals(encoding)) {
			throw new MediaException("unsupported snapshot encoding: " + imageType);
		}
		String defaults = device.CameraInfo.getSnapshotEncodings()[0];
		String w = param(type, "width");
		String h = param(type, "height");
		int width = Integer.parseInt(w != null ? w : param(defaults, "width"));
		int height = Integer.parseInt(h != null ? h : param(defaults, "height"));
		shots++;
		return encodePng(width, height, shots);
	}

	// ---- helpers ----

	private void checkNotClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	private void checkRealized() {
		checkNotClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
	}

	/** The value of name=value in an "a=b&c=d" encoding string, or null. */
	private static String param(String type, String name) {
		int i = type.indexOf(name + "=");
		if (i == -1) {
			return null;
		}
		int start = i + name.length() + 1;
		int end = type.indexOf('&', start);
		if (end == -1) {
			end = type.length();
		}
		return type.substring(start, end);
	}

	/**
	 * The picture, as 0xRRGGBB: red grows to the right, green downwards, blue with the shot number;
	 * a dark frame line round it.
	 */
	private static int pixel(int x, int y, int width, int height, int shot) {
		if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
			return 0x202020;
		}
		return (x * 255 / width) << 16 | (y * 255 / height) << 8 | (shot * 40 & 0xff);
	}

	/** The picture encoded as an 8-bit RGB PNG. */
	private static byte[] encodePng(int width, int height, int shot) {
		int rowLength = 1 + width * 3;
		byte[] raw = new byte[rowLength * height];
		int p = 0;
		for (int y = 0; y < height; y++) {
			raw[p++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				int rgb = pixel(x, y, width, height, shot);
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}

		// zlib stream of stored (uncompressed) deflate blocks
		int blocks = (raw.length + 65534) / 65535;
		if (blocks == 0) {
			blocks = 1;
		}
		byte[] zlib = new byte[2 + blocks * 5 + raw.length + 4];
		int z = 0;
		zlib[z++] = 0x78;
		zlib[z++] = 0x01;
		int off = 0;
		for (int b = 0; b < blocks; b++) {
			int len = Math.min(65535, raw.length - off);
			zlib[z++] = (byte) (b == blocks - 1 ? 1 : 0);
			zlib[z++] = (byte) len;
			zlib[z++] = (byte) (len >> 8);
			zlib[z++] = (byte) ~len;
			zlib[z++] = (byte) (~len >> 8);
			System.arraycopy(raw, off, zlib, z, len);
			z += len;
			off += len;
		}
		int a = 1, s = 0;
		for (int i = 0; i < raw.length; i++) {
			a = (a + (raw[i] & 0xff)) % 65521;
			s = (s + a) % 65521;
		}
		putInt(zlib, z, (s << 16) | a);

		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, width);
		putInt(ihdr, 4, height);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // colour type: RGB

		byte[] png = new byte[8 + (12 + ihdr.length) + (12 + zlib.length) + 12];
		byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
		System.arraycopy(signature, 0, png, 0, 8);
		int q = putChunk(png, 8, "IHDR", ihdr);
		q = putChunk(png, q, "IDAT", zlib);
		putChunk(png, q, "IEND", new byte[0]);
		return png;
	}

	/** Writes length, type, data and CRC of one chunk at off; returns the offset after it. */
	private static int putChunk(byte[] out, int off, String type, byte[] data) {
		putInt(out, off, data.length);
		for (int i = 0; i < 4; i++) {
			out[off + 4 + i] = (byte) type.charAt(i);
		}
		System.arraycopy(data, 0, out, off + 8, data.length);
		putInt(out, off + 8 + data.length, crc(out, off + 4, 4 + data.length));
		return off + 12 + data.length;
	}

	private static void putInt(byte[] out, int off, int v) {
		out[off] = (byte) (v >>> 24);
		out[off + 1] = (byte) (v >>> 16);
		out[off + 2] = (byte) (v >>> 8);
		out[off + 3] = (byte) v;
	}

	/** CRC-32 (ISO 3309) of len bytes from off, as PNG chunks carry it. */
	private static int crc(byte[] buf, int off, int len) {
		if (crcTable == null) {
			int[] table = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				table[n] = c;
			}
			crcTable = table;
		}
		int c = 0xffffffff;
		for (int i = off; i < off + len; i++) {
			c = crcTable[(c ^ buf[i]) & 0xff] ^ (c >>> 8);
		}
		return ~c;
	}
}
