package app.ui;

final class RotationThread extends Thread {
    private final UserCenterScreen carousel;

    RotationThread(UserCenterScreen carousel) {
        this.carousel = carousel;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // The carousel advances one page per pass and wraps to the first after the last.
        while (UserCenterScreen.isRunning(this.carousel)) {
            int millis = 3000;
            GJWindowStatusItem tip = UserCenterScreen.getItems(this.carousel)[UserCenterScreen.getCursor(this.carousel).index];
            // Items without a positive delay keep the default interval
            if (tip != null && tip.delay > 0) {
                millis = tip.delay * 1000;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
            if (UserCenterScreen.getCursor(this.carousel).index < UserCenterScreen.getCarouselPages(this.carousel).length - 1) {
                UserCenterScreen.getCursor(this.carousel).index++;
            } else {
                UserCenterScreen.getCursor(this.carousel).index = 0;
            }
            // A manual switch adds an extra 3 second pause before automatic rotation resumes.
            if (UserCenterScreen.isSwitching(this.carousel)) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e2) {
                }
                UserCenterScreen.setSwitching(this.carousel, false);
            }
            UserCenterScreen.getLoader(this.carousel).repaint();
        }
    }
}
