/*
 * Dialog navigator acting on the screen returned by PickerListener.getOwner. Both methods pop that
 * screen's window and remove child 4 only when no window is left, so a dialog still stacked below
 * keeps it; hasNext then only repaints. hasPrevious also starts a footer progress message, sends a
 * request whose only query parameter is the city id under cityScriptIndex, and gives the handler
 * returned by requestData to the footer bar.
 */
package app.ui;

import java.util.Hashtable;

import app.AppGlobals;
import app.ui2.PageNavigator;
import app.network.NetworkManager;
import com.oblalor.business.model.ResponseDataParser;

final class DownloadTemplateAction implements PageNavigator {
	private final PickerListener page;

	DownloadTemplateAction(PickerListener page) {
		this.page = page;
	}

	public final boolean hasNext() {
		PickerListener.getOwner(this.page).commandQueue.popWindow();
		if (PickerListener.getOwner(this.page).commandQueue.getActiveWindow() == null) {
			PickerListener.getOwner(this.page).removeChild((byte) 4);
		}
		ProfileEditScreen.getHost(PickerListener.getOwner(this.page)).repaint();
		return true;
	}

	public final boolean hasPrevious() {
		PickerListener.getOwner(this.page).commandQueue.popWindow();
		if (PickerListener.getOwner(this.page).commandQueue.getActiveWindow() == null) {
			PickerListener.getOwner(this.page).removeChild((byte) 4);
		}

		PickerListener.getOwner(this.page).footerBar.startScroll("下载发帖模板...");

		Hashtable params = new Hashtable(1);
		// AppGlobals.cityId is the single entry that NetworkManager.buildQuery turns into the
		// query string.
		params.put("cityScriptIndex", AppGlobals.cityId);

		ResponseDataParser request = AppGlobals
				.createRequest(
						"http://data.example/DataSharing.aspx?interface=GetLastGeography",
						null, NetworkManager.buildQuery(params), null);
		PickerListener.getOwner(this.page).footerBar.setHandler(PickerListener.getOwner(this.page).requestData(request,
				true, false, false, true, false));

		ProfileEditScreen.getHost(PickerListener.getOwner(this.page)).repaint();
		return true;
	}

}
