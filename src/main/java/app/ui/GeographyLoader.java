/*
 * Handles the buttons of a confirm window that loads geography for a chosen city on
 * CityCategoryPage. Both choices pop the window and remove child 4 once none is left. hasPrevious
 * also records the pending item and the city, starts the loading footer, requests the latest
 * geography for that city, and sets the returned Task as the footer's handler.
 */
package app.ui;

import app.AppGlobals;
import app.UiStrings;
import app.event.Task;
import app.network.NetworkManager;
import app.ui2.FocusableItem;
import app.ui2.PageNavigator;
import com.oblalor.business.model.ResponseDataParser;

import java.util.Hashtable;

final class GeographyLoader
implements PageNavigator {

	private final FocusableItem item;

	/**
	 * The selected area holds at least two entries: index 0 is the city id, sent as
	 * cityScriptIndex, and index 1 is the city name.
	 */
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
		if (owner.commandQueue.getActiveWindow() == null) {
			owner.removeChild((byte) 4);
		}
		owner.dispatcher.repaint();
		return true;
	}

	public boolean hasPrevious() {
		owner.commandQueue.popWindow();
		if (owner.commandQueue.getActiveWindow() == null) {
			owner.removeChild((byte) 4);
		}
		CityCategoryPage.pendingCategory = item;
		owner.footerBar.startScroll(UiStrings.loadingMessages[1]);
		owner.dispatcher.startTimer();
		owner.cityId = args[0];
		owner.pendingCityName = args[1];
		String interfaceName = "http://data.example/DataSharing.aspx?interface=GetLastGeography";
		Hashtable query = new Hashtable(2);
		// Version "0" is sent together with the chosen city id.
		query.put("version", "0");
		query.put("cityScriptIndex", owner.cityId);
		ResponseDataParser request = AppGlobals.createRequest(
				interfaceName, null, NetworkManager.buildQuery(query),
				interfaceName);
		Task command = owner.requestData(request, true, true, false, false,
				false);
		owner.footerBar.setHandler(command);
		owner.dispatcher.repaint();
		return true;
	}
}
