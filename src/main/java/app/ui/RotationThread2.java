package app.ui;

/**
 * Rotates the top banner for as long as the top content stays loaded.
 */
final class RotationThread2
extends Thread {
	private final CategoryPage owner;

	RotationThread2(CategoryPage s) {
		super();
		this.owner = s;
	}

	public final void run() {
		while (owner.isTopLoaded()) {
			// The default is 3 seconds; an item's own delay, given in seconds, replaces it when
			// positive.
			int delay = 3000;
			if (owner.getTopItems()[owner.getTopCarousel().index] != null
					&& owner.getTopItems()[owner.getTopCarousel().index].delay > 0) {
				delay = owner.getTopItems()[owner.getTopCarousel().index].delay * 1000;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			// The index wraps to 0 after the last image.
			if (owner.getTopCarousel().index < owner.getTopImages().length - 1) {
				owner.getTopCarousel().index++;
			} else {
				owner.getTopCarousel().index = 0;
			}
			// While the banner is busy, one extra 3 second pause is added before its busy flag is
			// cleared.
			if (owner.isBannerBusy()) {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
				}
				owner.resetBannerBusy(false);
			}
			owner.getHost().flush();
		}
	}
}
