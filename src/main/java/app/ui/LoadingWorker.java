/*
 * Background loop behind the splash screen: every 100 ms it advances the logo animation and
 * repaints unless a dialog is shown. It keeps going while completed requests lag the pending ones,
 * no request is pending yet, or data is not loaded, then frees the splash images, disables
 * SplashScreen and opens the first screen.
 */
package app.ui;

import app.ImageResources;
import app.AppGlobals;
import app.UiStrings;

final class LoadingWorker implements Runnable {
	private final SplashScreen page;

	LoadingWorker(SplashScreen page) {
		this.page = page;
	}

	public final void run() {
		while (SplashScreen.getCompletedRequests(this.page) < SplashScreen.getPendingRequests(this.page)
				|| (SplashScreen.getPendingRequests(this.page) == 0)
				|| !SplashScreen.isDataLoaded(this.page)) {
			if (!SplashScreen.isDialogShown(page)) {
				SplashScreen.getLogo(this.page).advance(UiStrings.connectMessages.length);
				SplashScreen.accessDispatcher(this.page).repaint();
			}
			// An interrupt only prints a trace; the loop keeps polling.
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}

		ImageResources.clearSplashImages();
		SplashScreen.enabled = false;

		// A default city opens screen 6; otherwise screen 2 opens when versionId matches
		// introductionVersion, or else screen 47 is pushed with the splash attributes.
		if (SplashScreen.isUsingDefaultCity(this.page)) {
			SplashScreen.hostDispatcher(this.page).getNavigator().showScreenWithData(6, null, false, true);
		} else {

			if (AppGlobals.versionId.equals(AppGlobals.introductionVersion)) {
				SplashScreen.ownerDispatcher(this.page).getNavigator().showScreenWithData(2, null, false,
						true);
			} else {
				SplashScreen.parentDispatcher(this.page).getNavigator().pushScreen(47, 0,
						SplashScreen.getAttributes(this.page), false, true, true);
			}
		}
	}
}
