/*
 * Rotates the bottom carousel of a CategoryPage while its bottom items stay loaded. Each pass
 * waits, advances the selection and wraps to 0 after the last image, waits a further 3 s and
 * clears the busy flag if it is set, then repaints.
 */
package app.ui;

final class PollThread extends Thread {
	private final CategoryPage owner;

	PollThread(CategoryPage owner) {
		this.owner = owner;
	}

	public final void run() {
		while (CategoryPage.isBottomLoaded(owner)) {
			// loopTime is in seconds, so 5 gives 5000 ms; a null item or a loopTime of 0 or less
			// keeps 3000 ms.
			int delay = 3000;
			if (CategoryPage.getBottomItems(owner)[CategoryPage
					.getBottomCarousel(owner).selected] != null) {
				delay = CategoryPage.getBottomItems(owner)[CategoryPage
						.getBottomCarousel(owner).selected].loopTime;
				if (delay > 0) {
					delay = delay * 1000;
				} else {
					delay = 3000;
				}
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {

			}

			if (CategoryPage.getBottomCarousel(owner).selected < CategoryPage
					.getBottomImages(owner).length - 1) {
				CategoryPage.getBottomCarousel(owner).selected++;
			} else {
				CategoryPage.getBottomCarousel(owner).selected = 0;
			}

			if (CategoryPage.isBottomBusy(owner)) {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {

				}
				CategoryPage.resetBottomBusy(owner, false);
			}

			owner.dispatcher.repaint();
		}

	}
}
