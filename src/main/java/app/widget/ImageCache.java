/*
 * Loads MIDP images from resources; instances keep a per-path cache, while the static helpers load
 * directly. loadMaskedImage patches the image file's bytes with bytes from a second resource
 * before decoding them.
 */
package app.widget;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {

    private Hashtable cache = new Hashtable();

    public final Image loadImageCached(String imagePath, boolean useV6) {
        Image img;
        // A path is loaded only on a cache miss; a failed load returns null and is not cached, so
        // the next call tries again.
        if ((img = (Image) cache.get(imagePath)) == null) {
            img = openImage(imagePath);
            if (img != null) {
                cache.put(imagePath, img);
            }
        }
        return img;
    }

    public static Image loadImage(String path) {
        String copy = path;
        return openImage(copy);
    }

    /**
     * An IOException is printed and null returned, so callers must handle null.
     */
    public static Image openImage(String imagePath) {
        Image image = null;
        try {
            image = Image.createImage(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static Image loadMaskedImage(String imagePath, String maskPath) {
        Image image = null;
        try {
            Class refClass = ImageCache.class;
            InputStream in = refClass.getResourceAsStream(imagePath);
            // Each buffer is sized by available() and filled with one read call.
            byte[] data = new byte[in.available()];
            in.read(data, 0, data.length);
            InputStream inp = refClass.getResourceAsStream(maskPath);
            byte[] mask = new byte[inp.available()];
            inp.read(mask, 0, mask.length);
            // the first four bytes of the mask hold the offset in the image data where the rest is copied to
            System.arraycopy(mask, 4, data, ((mask[0] << 24) & 0xFF000000) | ((mask[1] << 16) & 0x00FF0000) | ((mask[2] << 8) & 0x0000FF00) | (mask[3] & 0x000000FF), mask.length - 4);
            // The patched bytes are decoded, not the resource as stored.
            image = Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public abstract void onRelease();
}
