/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 后端替身：应用服务器（*.example）的替身所给的图片。
 * Stand-in for the app's backend: the raw image bytes it hands out. Pictures it holds no bytes
 * for are drawn here (small PNGs, a colour taken from the name); maps are drawn for their size
 * and zoom; thumbnails are scaled to the size their URL names.
 */
final class Images {

	private Images() {
	}

	/**
	 * A picture for name: a w x h PNG in a colour of its own, with a frame and a diagonal.
	 */
	static byte[] picture(String name, int w, int h) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int hash = name.hashCode();
		Color color = new Color(80 + ((hash >> 16) & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + (hash & 0x7f));
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(color.darker());
		g.drawRect(0, 0, w - 1, h - 1);
		g.drawLine(0, h - 1, w - 1, 0);
		g.setColor(Color.white);
		g.fillOval(w / 4, h / 4, Math.max(1, w / 4), Math.max(1, h / 4));
		g.dispose();
		return png(image);
	}

	/**
	 * A map picture: streets in a grid whose spacing grows with the zoom, the place marked in
	 * the middle.
	 */
	static byte[] map(int w, int h, int zoom) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xf2efe9));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xffffff));
		int step = 20 * Math.max(1, zoom);
		for (int x = step / 2; x < w; x += step) {
			g.fillRect(x, 0, 4, h);
		}
		for (int y = step / 2; y < h; y += step) {
			g.fillRect(0, y, w, 4);
		}
		g.setColor(new Color(0xaad3df));
		g.fillRect(0, h - h / 6, w, h / 6);
		g.setColor(new Color(0xe53935));
		g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
		g.dispose();
		return png(image);
	}

	/**
	 * The image in bytes scaled to w x h (PNG); the bytes as they are when they are no image
	 * the JDK reads.
	 */
	static byte[] scaled(byte[] bytes, int w, int h) throws IOException {
		BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
		if (source == null) {
			return bytes;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(source, 0, 0, w, h, null);
		g.dispose();
		return png(image);
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
