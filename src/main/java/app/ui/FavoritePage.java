/*
 * Shows the favorites stored on the device as a grouped, scrollable form. setActive asks for the
 * cached "Favorite" data. onDataReceived then builds one header map per favorite group and one row
 * map per stored post, or shows an empty-state label when there are no groups. visit acts on
 * selections: a post opens screen 4 with its category ids, and the option items open a confirm
 * page whose DeleteConfirmListener gets either the post's guid or "deleteAll". createMenu rebuilds
 * the option menu each time it is called and shows the delete entries only while a PostItem has
 * focus.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.PostItem;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.model.Favorite;
import com.oblalor.business.model.GJMessagePost;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

import java.util.Hashtable;
import java.util.Vector;

public final class FavoritePage extends BaseScreen implements ComponentVisitor {
	
	/**
	 * Body container returned by createBody; after a response it holds either emptyTip or
	 * menuList.
	 */
	private ScrollBar screen;
	private FormScreen menuList;
	private TextLabel emptyTip;
	/**
	 * Groups from the last Favorite response, and null until one arrives; "delete all" reads its
	 * size to decide whether to ask for confirmation.
	 */
	private Vector favorites;

	private ScreenWrapper buttonGroup;
	
	/**
	 * Sent as major_category_title when a post is opened; nothing in this class changes it from
	 * the literal "majorCate".
	 */
	private String majorCategory = "majorCate";
	private int pageCount = 0;
	private int itemCount = 0;
	/**
	 * Set by setActive. It decides whether onDataReceived keeps the current focus (true) or resets
	 * the scroll and expands the groups (false), and it is cleared after each Favorite response.
	 */
	private boolean refreshing;

	public FavoritePage(int id, Dispatcher dispatcher) {
		super(id, dispatcher);
		headerImage.setText(UiStrings.menuTitles[1]);
		footerBar.setLeftText(UiStrings.commonButtons[0]);
		footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	protected final ScrollBar createBody() {
		screen = (ScrollBar) WidgetFactory.createWidget(
				Commands.WIDGET_SCROLL_BAR);
		menuList = (FormScreen) WidgetFactory.createWidget(Commands.WIDGET_FORM);
		menuList.setHandler(this);
		emptyTip = (TextLabel) WidgetFactory.createWidget(Commands.WIDGET_TEXT_LABEL);
		// Screens narrower than 240 px pad the empty label by the header height only; wider
		// screens add the footer height as well.
		if (GameCanvas.getScreenWidth() < 240) {
			emptyTip.setPaddingTop(headerImage.getHeight2());
		} else {
			emptyTip.setPaddingTop(headerImage.getHeight2()
					+ footerBar.getHeight2());
		}
		emptyTip.setText("\u60a8\u7684\u624b\u673a\u4e0a\u6682\u65e0\u6536\u85cf\u4fe1\u606f\uff01");
		emptyTip.setWidth(GameCanvas.getScreenWidth());
		screen.addChild(menuList);
		layout();
		return screen;
	}

	protected final ScreenWrapper createMenu() {
		FocusableItem itemSelected = null;
		/* Check the type of focused item */
		int itemType = 0; // 0 - other items, 2 - PostItem
		// Only asks for the focused item when focusable components exist, so an empty page builds
		// a menu with just the back item.
		if (focusManager.getComponents().size() > 0) {
			itemSelected = focusManager.getFocused();
		}
		if (itemSelected != null && itemSelected instanceof PostItem) {
			itemType = 2;
		}
		// All three items are created on every call so that visit can compare them by identity,
		// but only the shown ones go into the group. With a focused PostItem the menu holds delete
		// one, delete all and back; otherwise it holds back (index 2) only.
		buttonGroup = new ScreenWrapper();
		extraWidgets = new MenuItem[3];
		for (int i = 0; i < extraWidgets.length; i++) {
			extraWidgets[i] = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM);
			extraWidgets[i].setFocusable(true);
			extraWidgets[i].setLabel(UiStrings.deleteOptions[i]);
			extraWidgets[i].setHandler(this);
			if ((i == 0 && (itemType == 2)) || i == 2
					|| (i == 1 && (itemType == 2))) { // delete one / back / delete all
				buttonGroup.setBody(extraWidgets[i]);
			}
		}
		buttonGroup.show();
		return buttonGroup;
	}

	public final void onDataReceived(Object data, DataModel task) {
		if (data == null && task != null
				&& "Post".equals(task.getName())) {
			if (((Vector)null).size() > 0) {
				if (((Vector)null).size() > 0) {
					PostItem item = (PostItem) ((Vector)null).elementAt(((Vector)null).size() - 1);
					((Vector)null).removeElementAt(((Vector)null).size() - 1);
					requestSaveObject(AppGlobals.createRequest("Post", null, null,
							((GJMessagePost) item.getData()).guid), item.getData(), false, true);
				}
				return;
			}
			Vector dataKeys = new Vector();
			for (int i = 0; i < ((Vector)null).size(); i++) {
				dataKeys.addElement(AppGlobals.createRequest("Post", null, null,
						((GJMessagePost) ((PostItem) ((Vector)null).elementAt(i))
								.getData()).guid));
			}
			((Vector)null).removeAllElements();
			currentRequest = new Task((byte) 1, (byte) 5);
			currentRequest.setParam("data_remove_rms", "");
			currentRequest.setParam("para_data_keys", dataKeys);
			dispatcher.dispatch(currentRequest);
			footerBar.stopScroll();
			showMessage("已成功导入" + 0 + "条信息");
			AppGlobals.stats.logEvent(130, new Object[] { new Integer(0) });
			pageCount = 0;
			itemCount = 0;
			return;
		}
		
		// A Favorite response rebuilds the whole list from its item groups.
		if (data instanceof Favorite) {
			// favorite list
			favorites = ((Favorite) data).getItems();
			// With no groups, emptyTip is removed and then inserted at index 0 so it appears once
			// at the top, and the list widget is dropped.
			if (favorites.size() == 0) {
				screen.removeChild(emptyTip);
				screen.insertChild(emptyTip, 0);
				screen.removeChild(menuList);
				screen.scrollTo(0);
				refreshLayers();
				this.refreshing = false;
				return;
			}
			screen.removeChild(emptyTip);
			// The first entry only carries type 1, ahead of the group and row maps that loadItems
			// receives.
			Vector categories = new Vector();
			Hashtable categoryCatcher, data2;
			categoryCatcher = new Hashtable();
			categoryCatcher.put("type", new Integer(1));
			categories.addElement(categoryCatcher);
			// Each group is a Hashtable with name, an Integer id, and parallel key and value
			// vectors. For id 7 this gives title_id "7", focusedImage "/main/7_2.png" and
			// normalImage "/main/7_1.png".
			for (int i = 0, c1 = favorites.size(); i < c1; i++) {
				Hashtable idcata = (Hashtable) favorites.elementAt(i);
				categoryCatcher = new Hashtable(5);
				categoryCatcher.put("title", idcata.get("name"));
				categoryCatcher.put("title_id", new StringBuffer().append(
						((Integer) idcata.get("id")).intValue()).append("")
						.toString());
				categoryCatcher.put("focusedImage", new StringBuffer("/main/")
						.append(((Integer) idcata.get("id")).intValue())
						.append("_2.png").toString());
				categoryCatcher.put("normalImage", new StringBuffer("/main/")
						.append(((Integer) idcata.get("id")).intValue())
						.append("_1.png").toString());

				Vector keys = (Vector) idcata.get("key");
				Vector values = (Vector) idcata.get("value");
				// item_num is the number of posts stored under this group.
				categoryCatcher.put("item_num", new Integer(values.size()));
				for (int j = 0, c2 = values.size(); j < c2; j++) {
					GJMessagePost p = (GJMessagePost) values.elementAt(j);
					// The key at the same index becomes the post's guid; delete one later passes
					// it to the confirm page.
					p.guid = (String) keys.elementAt(j);

					data2 = new Hashtable(6);

					// The list icons are added only for posts that have a non-empty secondary
					// list.
					if (p.getSecondaryList() != null && p.getSecondaryList().size() > 0) {
						String listicon = "/list/listicon.png";
						data2.put("listicon", ImageCache
								.openImage("/list/listicon.png"));
						String listiconfocus = "/list/listiconfocus.png";
						data2.put("listiconfocus", ImageCache
								.openImage("/list/listiconfocus.png"));
					}

					// Key "1" is always present and is an empty string when the post has no
					// contact phone.
					if(p.getContactPhone()==null)
						{data2.put("1",""); }
					else
						data2.put("1",p.getContactPhone()); 	
					
					// Field slots depend on how many offsets the post has. With 3 offsets, field 1
					// goes to "3" and "6" and field 2 goes to "5"; a count outside 2–5 adds no
					// field keys. A null field is stored as "".
					switch(p.getOffsets().length)
					{
					
					case 2:
						data2.put("5",p.getFieldByIndex(1)==null?"":p.getFieldByIndex(1));
						break;
					case 3:
						data2.put("3",p.getFieldByIndex(1)==null?"":p.getFieldByIndex(1));	
						data2.put("5",p.getFieldByIndex(2)==null?"":p.getFieldByIndex(2));
						data2.put("6",p.getFieldByIndex(1)==null?"":p.getFieldByIndex(1));
						break;
					case 4:
						data2.put("2",p.getFieldByIndex(1)==null?"":p.getFieldByIndex(1));
						data2.put("3",p.getFieldByIndex(2)==null?"":p.getFieldByIndex(2));
						data2.put("5",p.getFieldByIndex(3)==null?"":p.getFieldByIndex(3));
						data2.put("6",p.getFieldByIndex(1)==null?"":p.getFieldByIndex(1));
						break;
					case 5:
						data2.put("2",p.getFieldByIndex(1)==null?"":p.getFieldByIndex(1));
						data2.put("3",p.getFieldByIndex(2)==null?"":p.getFieldByIndex(2));
						data2.put("4",p.getFieldByIndex(3)==null?"":p.getFieldByIndex(3));
						data2.put("5",p.getFieldByIndex(4)==null?"":p.getFieldByIndex(4));
						data2.put("6",p.getFieldByIndex(1)==null?"":p.getFieldByIndex(1));
						break;
					default:
						break;
					}
					
					// The post itself is kept under "data" next to its display fields.
					data2.put("data", p);
					categories.addElement(data2);
				}
			}

			menuList.loadItems(categories, refreshing);
			// A refresh keeps the current focus and collapses the groups. A first load takes focus
			// off the old item, lays out again, scrolls to the top and expands the groups.
			if (refreshing) {
				refreshLayers();
				focusManager.focusCurrent();
				menuList.collapseGroups();
			} else {
				FocusableItem itemSelected;
				if ((itemSelected = focusManager.getFocused()) != null) {
					itemSelected.setFocused(false, 2);
				}
				layout();
				screen.scrollTo(0);
				menuList.expandGroups();
			}
			refreshing = false;
			// Alternating row background colours are set after every load.
			menuList.setEvenTextColor(0xf6f6fe);
			menuList.setOddTextColor(0xeceff8);
		}
	}

	/**
	 * The result does not come back from this call; it arrives later through onDataReceived.
	 */
	public final void setActive(boolean refresh) {
		refreshing = refresh;
		ResponseDataParser request = AppGlobals
				.createRequest("Favorite", null, null, "Favorite");
		request.markCached(true);
		requestData(request, false, false, false, true, false);
	}

	public final void visit(FocusableItem item) {
		if (item instanceof PostItem) {
			// comes from favorite
			AppGlobals.stats.logEvent(25, null);
			PostItem selectedPost = (PostItem) item;
			Hashtable query = new Hashtable(4);
			// Both category ids come from the post's position and count fields, turned into
			// strings.
			query.put("major_category_id", new StringBuffer().append("").append(((GJMessagePost) selectedPost.getData()).position).toString());
			query.put("minor_category_id", new StringBuffer().append("").append(((GJMessagePost) selectedPost.getData()).count).toString());
			query.put("major_category_title", new StringBuffer().append("").append(majorCategory).toString());
			query.put("from", "from_favorite");
			query.put("data", selectedPost.getData());
			dispatcher.getNavigator().showScreenWithData(4, query, true, true);
		} else {
			// Index 2 is back: the page returns to its default state, then sends the back event.
			if (item == extraWidgets[2]) {
				showDefault();
				sendBackEvent();
			} else if (item == extraWidgets[0]) {
				// delete one

				FocusableItem itemSelected;
				// Delete one does nothing unless a PostItem has focus; it then asks for
				// confirmation with that post's guid.
				if ((itemSelected = focusManager.getFocused()) == null) {
					return;
				} else if (itemSelected instanceof PostItem) {
					showDefault();
					PostItem postItem = (PostItem) itemSelected;
					GJMessagePost post = (GJMessagePost) postItem
							.getData();
					showConfirm(0, post.guid);
				}
			} else if (item == extraWidgets[1]) {
				// delete all
				showDefault();
				// Delete all asks for confirmation only when at least one group was loaded.
				int total = favorites.size();
				if (total > 0) {
					showConfirm(0, "deleteAll");
				}
			}
		}
	}

	/**
	 * Builds the confirm page: message 0 for a single guid and message 1 for "deleteAll". The
	 * window manager is created on first use, and the page is pushed with this page as its owner.
	 */
	private void showConfirm(int type, String para) {
		TextPage confirm = (TextPage) WidgetFactory.createWidget(Commands.WIDGET_TEXT_PAGE);
		confirm.setLayoutMode(2);
		if (para != null && !para.equals("deleteAll")) {
			confirm.setMessage(UiStrings.deleteConfirmMessages[0]);
		} else if (para.equals("deleteAll")) {
			confirm.setMessage(UiStrings.deleteConfirmMessages[1]);
		}
		confirm.setFooterText(UiStrings.commonButtons[11]);
		confirm.setFooterHint(UiStrings.commonButtons[12]);		
		confirm.setNavigator(new DeleteConfirmListener(this, para, 0));
		if (commandQueue == null) {
            commandQueue = new WindowManager();
        }
        commandQueue.pushWindow((byte) 0, confirm, this);
		dispatcher.repaint();
	}

	/**
	 * No keys are handled here, so every key code falls through to the default handling.
	 */
	protected final boolean handleAction(int keyCode) {
		return false;

	}

	/**
	 * Clears the shared favorite values before the base class handles the focus change.
	 */
	public final void onFocusChanged(boolean gainedFocus) {
		AppGlobals.favorites.clearValues();
		super.onFocusChanged(gainedFocus);
	}

	/**
	 * For the account users response, the body bytes are parsed as a query string. LoginId and the
	 * decoded LoginName are stored in AppGlobals and saved through AppPlatform, the app is marked
	 * initialized, and event 145 is logged.
	 */
	public final void onResponseReceived(Object data, String m, Task t) {
			if(m.indexOf("http://account.example/users")!=-1) {
				String content = new String((byte[])data);
				Hashtable rms_data = NetworkManager.parseQuery(content);
				String loginid = (String)rms_data.get("LoginId");
				AppGlobals.loginId =loginid;
				AppPlatform.saveData("business_login_id", loginid);
				String loginname = (String)rms_data.get("LoginName");
				AppGlobals.loginName = loginname;
				AppGlobals.loginName = TextUtil.decode(AppGlobals.loginName);
				AppPlatform.saveData("business_login_name", AppGlobals.loginName);
				if(!AppGlobals.initialized) AppGlobals.initialized = true;
				AppGlobals.stats.logEvent(145, 
						new Object[]{"myFavorite"});
		} 
	}

	/**
	 * The scroll container and the list both take the area between header and footer, and both are
	 * scrolled back to the top.
	 */
	public final void onResize(int eventType, int newHeight) {
		super.onResize(eventType, newHeight);
		screen.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(),
				GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
		emptyTip.setWidth(GameCanvas.getScreenWidth());
		menuList.setBounds2(0, headerImage.getHeight2(), GameCanvas
				.getScreenWidth(), GameCanvas.getScreenHeight()
				- headerImage.getHeight2() - footerBar.getHeight2());
		menuList.setWidth(contentWidth());
		menuList.scrollTo(0);
		screen.scrollTo(0);
	}
}
