/*
 * Loads the application's bitmaps through the inherited openImage into public static arrays that
 * other code reads directly. Constructing an instance fills splashImages; clearSplashImages
 * empties it; onRelease loads the header images and then reapplies the default and custom widget
 * styles.
 */
package app;

import app.widget.ImageCache;
import com.oblalor.platform.AppPlatform;
import javax.microedition.lcdui.Image;

public final class ImageResources extends ImageCache {
    /**
     * Paths carry no extension; the constructor appends .png, so splashImages[i] is loaded from
     * splashPaths[i].
     */
    private static String[] splashPaths = new String[]{"/logo/splash0", "/logo/progress0", "/logo/progress1"};
    private static String[] headerNames = new String[]{"bg", "icon"};
    public static final String[] detailPaths = new String[]{"/detail/map_normal.png", "/detail/map_focus.png", "/detail/sms_normal.png", "/detail/sms_focus.png", "/detail/tell_normal.png", "/detail/tell_focus.png"};
    /**
     * Sized from splashPaths at class initialization, which keeps both arrays the same length.
     */
    public static Image[] splashImages = new Image[splashPaths.length];
    public static Image[] headerImages;

    public ImageResources() {
        for (int i = 0; i < splashImages.length; i++) {
            splashImages[i] = openImage(new StringBuffer().append(splashPaths[i]).append(".png").toString());
        }
    }

    /**
     * Nulls each slot but keeps the array and its length, so readers must handle null entries
     * afterwards.
     */
    public static void clearSplashImages() {
        for (int i = 0; i < splashImages.length; i++) {
            splashImages[i] = null;
        }
    }

    public final void onRelease() {
        // A new array is allocated on every call; each name becomes /header/<name>.png.
        headerImages = new Image[headerNames.length];
        for (int i = 0; i < headerImages.length; i++) {
            headerImages[i] = openImage(new StringBuffer().append("/header/").append(headerNames[i]).append(".png").toString());
        }
        // The defaults (widgets.css) are reloaded before the stylesheet load, so the sheet's
        // per-id styles are read over fresh defaults.
        AppPlatform.styleManager.loadDefaults();
        AppPlatform.styleManager.loadStyles("/customed.css", Commands.widgetTypes, Commands.widgetIds);
    }
}
