/*
 * Rotates the selected image of a category screen's top gallery for as long as the screen reports
 * its top images as loaded. Each pass waits, advances the selection (wrapping to 0 after the last
 * image) and repaints the screen.
 */
package app.ui;

final class ImageCycleThread extends Thread {
    private final CategoryListScreen screen;

    ImageCycleThread(CategoryListScreen parent) {
        this.screen = parent;
    }

    public final void run() {
        while (CategoryListScreen.isTopLoaded(this.screen)) {
            int delay = 3000;
            // The wait is the current entry's loopTime in seconds, e.g. 5 becomes 5000 ms. With no
            // entry or a non-positive time it stays 3000 ms.
            if (CategoryListScreen.onTaskChanged(this.screen)[CategoryListScreen.getTopGallery(this.screen).selected] != null && CategoryListScreen.onTaskChanged(this.screen)[CategoryListScreen.getTopGallery(this.screen).selected].loopTime > 0) {
                delay = CategoryListScreen.onTaskChanged(this.screen)[CategoryListScreen.getTopGallery(this.screen).selected].loopTime * 1000;
            }
            try {
                sleep((long) delay);
            } catch (InterruptedException e) {
            }
            // With 4 images, selection 3 wraps to 0 and any lower value goes up by one.
            if (CategoryListScreen.getTopGallery(this.screen).selected < CategoryListScreen.getTopImages(this.screen).length - 1) {
                CategoryListScreen.getTopGallery(this.screen).selected++;
            } else {
                CategoryListScreen.getTopGallery(this.screen).selected = 0;
            }
            // A pending flag adds a further 3-second pause after the advance. The flag is then
            // cleared, so the pause happens once per setting.
            if (CategoryListScreen.isTopPending(this.screen)) {
                try {
                    sleep(3000L);
                } catch (InterruptedException e2) {
                }
                CategoryListScreen.clearTopPending(this.screen, false);
            }
            CategoryListScreen.getController(this.screen).repaint();
        }
    }
}
