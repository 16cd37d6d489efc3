/*
 * Background loop that steps the owner CategoryPage's top carousel forward while its top content
 * stays loaded. It waits the current item's loopTime in seconds (3 s when there is none) and
 * repaints after each step.
 */
package app.ui;

final class RotationThread2
extends Thread {
	private final CategoryPage owner;

	RotationThread2(CategoryPage s) {
		super();
		this.owner = s;
	}

	public final void run() {
		while (CategoryPage.isTopLoaded(owner)) {
			int delay = 3000;
			if (CategoryPage.getTopItems(owner)[CategoryPage.getTopCarousel(owner).selected] != null
					&& CategoryPage.getTopItems(owner)[CategoryPage.getTopCarousel(owner).selected].loopTime > 0) {
				delay = CategoryPage.getTopItems(owner)[CategoryPage.getTopCarousel(owner).selected].loopTime * 1000;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			// The index wraps to 0 after the last image; with 3 images it runs 0, 1, 2, 0.
			if (CategoryPage.getTopCarousel(owner).selected < CategoryPage.getTopImages(owner).length - 1) {
				CategoryPage.getTopCarousel(owner).selected++;
			} else {
				CategoryPage.getTopCarousel(owner).selected = 0;
			}
			// When the banner is marked busy, the loop waits another 3 s and then clears the flag.
			if (CategoryPage.isBannerBusy(owner)) {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
				}
				CategoryPage.resetBannerBusy(owner, false);
			}
			owner.dispatcher.repaint();
		}
	}
}
