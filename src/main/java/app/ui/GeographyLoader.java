package app.ui;

import app.AppGlobals;
import app.UiStrings;
import app.network.NetworkManager;
import app.ui2.FocusableItem;
import app.ui2.PageNavigator;
import com.oblalor.business.model.ResponseDataParser;

import java.util.Hashtable;

/**
 * City dialog listener: the next button just closes it, while the previous button records the
 * selected city and requests its geography data.
 */
final class GeographyLoader
implements PageNavigator {

	private final FocusableItem item;

	private final String[] args;

	private final CityCategoryPage owner;

	GeographyLoader(CityCategoryPage s, FocusableItem item, String[] selectedArea) {
		super();
		this.owner = s;
		this.item = item;
		args = selectedArea;
	}

	public boolean hasNext() {
		owner.commandQueue.popWindow();
		// Mode 4 is restored only once no other window is still open.
		if (owner.commandQueue.getActiveWindow() == null) {
			owner.setMode((byte) 4);
		}
		owner.getDisplayManager().flush();
		return true;
	}

	public boolean hasPrevious() {
		owner.commandQueue.popWindow();
		if (owner.commandQueue.getActiveWindow() == null) {
			owner.setMode((byte) 4);
		}
		owner.pendingCategory = item;
		owner.footerBar.setHint(UiStrings.loadingMessages[1]);
		owner.getCommandManager().clearPending();
		// selectedArea must hold the city id at index 0 and the name at index 1.
		owner.setPendingCityId(args[0]);
		owner.setPendingCityName(args[1]);
		String interfaceName = "http://data.example/DataSharing.aspx?interface=GetLastGeography";
		Hashtable query = new Hashtable(2);
		query.put("version", "0");
		query.put("cityScriptIndex", owner.getPendingCityId());
		ResponseDataParser request = AppGlobals.createRequest(
				interfaceName, null, NetworkManager.buildQuery(query),
				interfaceName);
		String command = owner.requestData(request, true, true, false, false,
				false);
		owner.footerBar.setMessage(command);
		owner.getNavigator().flush();
		return true;
	}
}
