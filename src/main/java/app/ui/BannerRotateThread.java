/*
 * Advances the bottom gallery selection of the owning CategoryListScreen for as long as its bottom
 * content is loaded, checking that at the top of each pass. After the last image the selection
 * wraps back to 0, and the host is repainted after every step. The wait between steps comes from
 * the selected item's loopTime.
 */
package app.ui;

final class BannerRotateThread extends Thread {
    private final CategoryListScreen owner;
    BannerRotateThread(CategoryListScreen owner) {
        this.owner = owner;
    }
    public final void run() {
        while (CategoryListScreen.isBottomLoaded(owner)) {
            int interval=3000; 
            // a positive item interval is given in seconds
            int loop;
            if (CategoryListScreen.getBottomItems(owner)
                    [CategoryListScreen.getBottomGallery(owner).selected] != null
                    && (loop = CategoryListScreen.getBottomItems(owner)[CategoryListScreen.getBottomGallery(owner).selected].loopTime) >0) {
                // For example, a loopTime of 5 gives a 5000 ms wait. A null item or a loopTime of
                // zero or less keeps the 3000 ms default.
                interval = loop * 1000;
            }
            try {
                // An interrupt only cuts the wait short; the loop carries on.
                sleep(interval);
            } catch (InterruptedException e) {
            }
            if (CategoryListScreen.getBottomGallery(owner).selected < CategoryListScreen.getBottomImages(owner).length - 1) {
                CategoryListScreen.getBottomGallery(owner).selected++;
            } else {
                CategoryListScreen.getBottomGallery(owner).selected = 0;
            }
            // When the pending flag is set, the thread waits another 3000 ms and clears the flag
            // before repainting.
            if (CategoryListScreen.isBottomPending(owner)) {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                }
                CategoryListScreen.clearBottomPending(owner, false);
            }
            CategoryListScreen.getHost(owner).repaint();
        }
    }
}
