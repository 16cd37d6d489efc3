/*
 * On the back choice, pops the photo upload screen's top window and removes child 4. If the
 * uploading flag is set, it reloads user info and clears the flag, so the reload runs once. The
 * forward choice returns false.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ExitCommandListener implements PageNavigator {
    private final PhotoUploadScreen screen;

    ExitCommandListener(PhotoUploadScreen parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasPrevious() {
    	this.screen.commandQueue.popWindow();
        this.screen.removeChild((byte) 4);
        if (PhotoUploadScreen.isUploading(this.screen)) {
            this.screen.loadUserInfo();
            PhotoUploadScreen.setUploading(this.screen, false);
        }
        return true;
    }

    @Override
    public final boolean hasNext() {
        return false;
    }
}
