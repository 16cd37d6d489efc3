/*
 * Base MIDlet that wires the platform singleton and the display into AppPlatform on construction.
 * On the first start only, it initializes services, runs the subclass's initApp and then starts
 * services, in that order. Destruction stops services and shuts the platform down.
 */
package com.oblalor.platform;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 主程序类
 */
public abstract class Application extends MIDlet  {
    protected AppPlatform platform;

    private boolean started;

    protected Application() {
        platform = AppPlatform.getInstance();
        AppPlatform.app = this;
        AppPlatform.display = Display.getDisplay(this);
    }

    protected abstract void initApp();

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        platform.stopServices();
        AppPlatform.shutdown();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // Later startApp calls, e.g. when resuming after a pause, do nothing.
        if (!started) {
            started = true;

            platform.initServices();
            initApp();
            platform.startServices();
        }
    }

    public final boolean openUrl(String url) {
        try {
            // Returns false when the platform cannot handle the URL.
            return platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
