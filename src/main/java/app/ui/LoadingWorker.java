package app.ui;

import app.ImageResources;
import app.AppGlobals;
import app.UiStrings;

final class LoadingWorker implements Runnable {
	private final SplashScreen page;

	LoadingWorker(SplashScreen page) {
		this.page = page;
	}

	/**
	 * Polls every 100 ms. It stops only when at least one request exists, all requests have
	 * completed, and data is loaded.
	 */
	public final void run() {
		while (this.page.getCompletedRequests() < this.page.getPendingRequests()
				|| (this.page.getPendingRequests() == 0)
				|| !this.page.isDataLoaded()) {
			if (!page.isDialogShown()) {
				this.page.getLogo().setTotal(UiStrings.connectMessages.length);
				this.page.getRootHost().flush();
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}

		ImageResources.clearSplashImages();
		SplashScreen.enabled = false;

		// A default city goes to target 6. Otherwise, if the version equals the introduction
		// version it goes to 2, and if not it goes to 47 with the page parameters.
		if (this.page.isUseDefaultCity()) {
			this.page.getHostForRetry().getQueue().send(6, null, false, true);
		} else {

			if (AppGlobals.versionId.equals(AppGlobals.introductionVersion)) {
				this.page.getHostForDialog().getQueue().send(2, null, false,
						true);
			} else {
				this.page.getHostForData().getQueue().send(47, 0,
						this.page.getParams(), false, true, true);
			}
		}
	}
}
