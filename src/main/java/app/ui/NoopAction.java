/*
 * Dialog navigator whose hasNext shuts the platform down; hasPrevious returns false.
 */
package app.ui;

import app.ui2.PageNavigator;
import com.oblalor.platform.AppPlatform;

final class NoopAction implements PageNavigator {
	NoopAction(SplashScreen page) {
	}

	public final boolean hasNext() {
		AppPlatform.destroy();
		return true;
	}

	public final boolean hasPrevious() {
		return false;
	}
}
