/*
 * Lists the categories a user can post in, as an expandable form. setActive requests the
 * categories with "/postCat.bin" as the local path. onDataReceived turns each GJCategroyVersion
 * into a group whose subcategories become rows, adds a fixed group with title id 0, and on a first
 * load requests again with the joined version stamps and the current city. visit sends a row
 * selection to screen 20 or 25, and onAction selects the highlighted row when key 19 is pressed.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.forum.ui.SectionList;
import app.network.NetworkManager;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.model.GJCategroyVersion;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;
import java.util.Vector;

public final class PublishCategoryPage extends BaseScreen implements ComponentVisitor {

	/**
	 * Body container; it holds menuList only.
	 */
	private ScrollBar screen;
	private FormScreen menuList;

	public PublishCategoryPage(int id, Dispatcher dispatcher) {
		super(id, dispatcher);
		headerImage.setText(UiStrings.menuTitles[17]);
		footerBar.setLeftText(UiStrings.commonButtons[5]);
		footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	protected final ScrollBar createBody() {

		screen = (ScrollBar) WidgetFactory.createWidget(
				Commands.WIDGET_SCROLL_BAR_2);
		screen.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(),
				GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
		menuList = (FormScreen) WidgetFactory.createWidget(Commands.WIDGET_FORM_2);

        menuList.setTag(0);
        menuList.setBounds2(0, screen.getTop(), GameCanvas.getScreenWidth(), 0);
        menuList.setWidth(contentWidth());

        menuList.setHandler(this);

		screen.addChild(menuList);
		screen.scrollTo(0);
		layout();
		return screen;
	}

	/**
	 * This page has no option menu, which is why visit checks extraWidgets for null.
	 */
	protected final ScreenWrapper createMenu() {
		return null;
	}

	public final void onDataReceived(Object data, DataModel task) {
		// Responses without a path are ignored.
		if (task.getPath() == null) {
			return;
		}
		{
			Vector formData = (Vector) data;
			Hashtable normal_stamp;
			Vector categories = new Vector();
			Hashtable categoryCatcher;
			categoryCatcher = new Hashtable();
			// Marker entry with type 0, placed ahead of the group maps.
			categoryCatcher.put("type", new Integer(0));
			categories.addElement(categoryCatcher);
			StringBuffer stampContainer = new StringBuffer();
			// Each category becomes a group map. For id 3 the images are "/main/3_1.png" (focused
			// and normal) and "/main/3_2.bin", and each child becomes a data_id/data_name map in
			// the group's "data" vector.
			for (int i = 0; i < formData.size(); i++) {
				GJCategroyVersion category = (GJCategroyVersion) formData
						.elementAt(i);
				categoryCatcher = new Hashtable(2);
				Vector formList = new Vector();
				categoryCatcher.put("title", category.categoryName);
				categoryCatcher.put("title_id", new StringBuffer().append(
						category.categoryId).append("").toString());
				categoryCatcher.put("focusedImage", new StringBuffer("/main/")
						.append(category.categoryId).append("_1.png")
						.toString());
				categoryCatcher.put("focusedBinImage", new StringBuffer("/main/")
						.append(category.categoryId).append("_2.bin")
						.toString());
				categoryCatcher.put("normalImage", new StringBuffer("/main/")
						.append(category.categoryId).append("_1.png")
						.toString());
				Vector children = category.getChildren();
				for (int j = 0; j < children.size(); j++) {
					GJCategroyVersion subCategory = (GJCategroyVersion) children
							.elementAt(j);
					normal_stamp = new Hashtable(2);
					normal_stamp.put("data_id", new StringBuffer().append(
							subCategory.categoryId).append("").toString());
					normal_stamp.put("data_name", subCategory.categoryName);
					formList.addElement(normal_stamp);
				}
				// Versions are joined with commas and no trailing comma: versions 5, 2 and 9 give
				// "5,2,9".
				stampContainer.append(category.version);
				if (i != formData.size() - 1) {
					stampContainer.append(",");
				}
				categoryCatcher.put("data", formList);
				categories.addElement(categoryCatcher);
			}
			
			// Fixed extra group with title id "0" and the 2_* images; it has no "data" rows.
			categoryCatcher = new Hashtable(2);
			categoryCatcher.put("title", "求职简历");
			categoryCatcher.put("title_id", new StringBuffer().append("0").toString());
			categoryCatcher.put("focusedImage", new StringBuffer("/main/")
						.append("2_1.png")
						.toString());
			categoryCatcher.put("focusedBinImage", new StringBuffer("/main/")
						.append("2_2.bin")
						.toString());
			categoryCatcher.put("normalImage", new StringBuffer("/main/")
						.append("2_1.png")
						.toString());
			categories.addElement(categoryCatcher);
			
			
			menuList.loadItems(categories, dirty);
			// Only a first load sends the follow-up request. It is silent, carries the version
			// stamps and current city, and has the received data attached as payload; dirty is
			// cleared right after.
			if (!dirty) {
				String url = "http://data.example/DataSharing.aspx?interface=GetEnablePostCategories";
				Hashtable params = new Hashtable(2);
				params.put("versions", stampContainer.toString());
				params.put("cityScriptIndex", AppGlobals.cityId);
				ResponseDataParser request = AppGlobals.createRequest(url,
						null, NetworkManager.buildQuery(params), url);
				request.setSilent(true);
				request.setPayload(data);
				requestDataQuietly(request, true, true, false, false, false,
						true);
			}
			dirty = false;
			refreshLayers();
			focusManager.focusCurrent();
			dispatcher.repaint();
		}
	}

	public final void setActive(boolean refresh) {
		// dirty is passed to loadItems and stops the follow-up version request during a refresh.
		dirty = refresh;
		String url = "http://data.example/DataSharing.aspx?interface=GetEnablePostCategories";
		ResponseDataParser request = AppGlobals.createRequest(url,
				"/postCat.bin", null, url);
		requestDataQuietly(request, true, false, true, true, true, true);
	}

	protected final boolean handleAction(int keyCode) {
		// Key code 1 is handled as key 21.
		switch (keyCode) {
		case 1:
			onKey(21);
			return true;
		default:
			return false;
		}
	}

	public final void visit(FocusableItem item) {
		if (item instanceof SectionList) {
			SectionList selectedList = (SectionList) item;
			Hashtable query = new Hashtable(4);
			// A row without a listener stores its title id and selected value in AppGlobals and
			// opens screen 20 with the selected label. Otherwise screen 25 gets only the group id
			// and title.
			if (selectedList.getListener() == null) {
				AppGlobals.sessionToken = selectedList.getTitleId();
				AppGlobals.extraParam = selectedList.getSelectedValue();
				query.put("major_category_id", selectedList.getTitleId());
				query.put("major_category_title", selectedList.getTitle());
				query.put("minor_category_title", selectedList
						.getSelectedLabel());
				dispatcher.getNavigator().showScreenWithData(
						20, query, true, true);
			} else {
				query.put("major_category_id", selectedList.getTitleId());
				query.put("major_category_title", selectedList.getTitle());
				dispatcher.getNavigator().showScreenWithData(
						25, query, true,
						true);
			}
		} else if (extraWidgets != null && item == extraWidgets[0]) {
			showDefault();
			// A logged-in user returns to screen 13; anyone else goes back.
			if (AppGlobals.isLoggedIn()) {
				dispatcher.getNavigator().returnToScreen(
						13, 0, null,
						true);
			} else {
				sendBackEvent();
			}
		}
	}

	/**
	 * The scroll container and the list both take the area between header and footer and scroll
	 * back to the top.
	 */
	public final void onResize(int eventType, int newHeight) {
		super.onResize(eventType, newHeight);
		screen.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(),
				GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
		menuList.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(),
				GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
		menuList.setWidth(contentWidth());
		menuList.scrollTo(0);
		screen.scrollTo(0);
	}

	public final boolean onAction(int keyCode) {
		// Key 19 on an expanded SectionList with rows selects the highlighted row and clears the
		// selection, consuming the key; every other case returns false.
		if (keyCode == 19) {
			FocusableItem focused = focusManager.getFocused();
			if (focused instanceof SectionList) {
				SectionList form = (SectionList) focused;
				if (form.isExpanded() && form.getItemCount() > 0) {
					form.notifySelect();
					form.clearSelection();
					return true;
				}
			}
		}
		return false;
	}
}
