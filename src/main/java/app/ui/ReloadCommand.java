/*
 * Dialog navigator tied to a SplashScreen and a Task. hasNext shuts the platform down; hasPrevious
 * pops the dialog, sets the task state to 7, releases its type from the dispatcher and repaints.
 */
package app.ui;

import app.ui2.CompositeScreen;
import app.ui2.PageNavigator;
import com.oblalor.platform.AppPlatform;
import app.event.Task;

final class ReloadCommand implements PageNavigator {
	private final CompositeScreen owner;
	private final Task callback;
	private final SplashScreen page;

	ReloadCommand(SplashScreen page, CompositeScreen owner, Task callback) {
		this.page = page;
		this.owner = owner;
		this.callback = callback;
	}

	public final boolean hasNext() {
		AppPlatform.destroy();
		return true;
	}

	public final boolean hasPrevious() {
		SplashScreen.getDialogManager(page).popWindow();
		// Child 4 is removed from owner only when no other dialog is still stacked.
		if (SplashScreen.getDialogManager(page).getActiveWindow() == null) {
			this.owner.removeChild((byte) 4);
		}
		this.callback.setState((byte) 7);
		SplashScreen.getDispatcher(this.page).release(this.callback.getType());
		SplashScreen.dispatcherOf(this.page).repaint();
		return true;
	}
}
