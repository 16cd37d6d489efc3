/*
 * Advances a UserCenterScreen carousel on a background thread. While the screen reports it is
 * running, the thread waits the current item's loopTime in seconds (3 s by default), moves the
 * selected index forward and wraps it to 0 after the last page, waits a further 3 s and clears the
 * flag when a switch is flagged, and then repaints.
 */
package app.ui;

import com.oblalor.business.model.SplashAdvert;

final class RotationThread extends Thread {
    private final UserCenterScreen carousel;

    RotationThread(UserCenterScreen carousel) {
        this.carousel = carousel;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        while (UserCenterScreen.isRunning(this.carousel)) {
            int millis = 3000;
            SplashAdvert tip = UserCenterScreen.getItems(this.carousel)[UserCenterScreen.getCursor(this.carousel).selected];
            // Items without a positive delay keep the default interval
            if (tip != null && tip.loopTime > 0) {
                millis = tip.loopTime * 1000;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
            // Wraps after the last page: with 4 pages, selected 3 goes back to 0. Items are read
            // from a separate array from the pages.
            if (UserCenterScreen.getCursor(this.carousel).selected < UserCenterScreen.getCarouselPages(this.carousel).length - 1) {
                UserCenterScreen.getCursor(this.carousel).selected++;
            } else {
                UserCenterScreen.getCursor(this.carousel).selected = 0;
            }
            if (UserCenterScreen.isSwitching(this.carousel)) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e2) {
                }
                UserCenterScreen.setSwitching(this.carousel, false);
            }
            UserCenterScreen.getDispatcher(this.carousel).repaint();
        }
    }
}
