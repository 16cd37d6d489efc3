/*
 * Shows one category's post list ten posts per page, with optional ad carousels above and below
 * it; every parsed reply arrives in onDataReceived and is told apart by its class. Setup runs when
 * setActive is called with false: it requests the category's ads once, then either fetches the
 * filter definitions or searches at once with filters passed in the screen attributes. A
 * filter-definition reply becomes the filters vector and then starts searchPosts, which turns the
 * filters into a JSON query for page pendingPage. The post-list reply rebuilds the container,
 * commits currentPage and updates the pager. Ad images come from the local image store or from
 * network tasks answered in onResponseReceived, and a carousel row is built once its last image is
 * in.
 */
package app.ui;

import com.oblalor.business.model.AdListResponse;
import com.oblalor.business.model.DisplayItem;
import com.oblalor.business.model.GJFilter;
import com.oblalor.business.model.GJFilterItem;
import com.oblalor.business.model.GJFilterVersion;
import com.oblalor.business.model.GJMessagePost;
import com.oblalor.business.model.GJPostConfig;
import com.oblalor.business.model.GJSubscribeFilter;
import com.oblalor.business.model.PostListResult;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.SplashAdvert;
import com.oblalor.platform.AppPlatform;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.IconLabelRow;
import app.forum.ui.PostItem;
import app.network.NetworkManager;
import json.ParamException;
import json.RequestParams;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ImageCarousel;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CategoryListScreen extends BaseScreen implements ComponentVisitor {
	/**
	 * Set by onShow2 and cleared whenever a search or filter-definition request is sent. While it
	 * is true, a post-list reply empties the container but does not lay out the new results.
	 */
	private boolean needsRefresh;
	private ButtonItem prevPageButton;
	private ButtonItem nextPageButton;
	private ScrollBar rootContainer;
	private ScrollBar pageBar;
	private FormScreen listView;
	private IconLabelRow titleRow;
	private TextLabel emptyLabel;
	/**
	 * Number of result pages at ten posts per page, capped at 99. For example, 23 posts give (23 +
	 * 9) / 10 = 3 pages and 1500 posts give 150, cut to 99.
	 */
	private int pageCount;
	/**
	 * Zero-based page now on screen. It changes only when a post-list reply arrives, and then it
	 * takes the value of pendingPage.
	 */
	private int currentPage;
	/**
	 * Zero-based page asked for by the last search. It is kept apart from currentPage so the shown
	 * page and the pager buttons stay as they are until the reply for the new page lands.
	 */
	private int pendingPage;
	/**
	 * Keyword text sent as the title entry of andKeywords. searchPosts sets it from the keyword
	 * filter or resets it to empty, and otherwise it carries over between searches.
	 */
	private String keyword;
	private String majorCategoryId;
	private String minorCategoryId;
	/**
	 * Filter list taken from the definition reply or from the attributes. It stays null until one
	 * of those happens, and that null is what makes setActive and the filter menu fetch
	 * definitions first.
	 */
	private Vector filters;
	/**
	 * Set when the filter menu had to fetch definitions first, so that the definition reply opens
	 * the filter screen instead of running a search.
	 */
	private boolean reloadAfterFilters;
	private MenuItem filterOption;
	private MenuItem resetOption;
	private MenuItem exitOption;
	/**
	 * Id returned with the latest search result, passed on to the filter screen as guid_key.
	 */
	private String guid;
	/**
	 * Latest ad reply. Its position arrays are the source that applyTopImages and
	 * applyBottomImages filter down to the slots whose image has loaded.
	 */
	private AdListResponse categoryData;
	/**
	 * Top ad slots. This first holds the full array from the ad reply; once the row is built it is
	 * replaced by only the slots with images, so the carousel's selected index points into it.
	 */
	private SplashAdvert[] topItems;
	private Image[] topImages;
	private ScrollBar topRow;
	private ImageCarousel topGallery;
	private boolean topPending;
	/**
	 * Guards against building the top row twice. onFocusChanged clears it again while a rotator
	 * exists.
	 */
	private boolean topLoaded;
	private ImageCycleThread topRotator;
	private SplashAdvert[] bottomItems;
	private Image[] bottomImages;
	private ScrollBar bottomRow;
	private ImageCarousel bottomGallery;
	private boolean bottomPending;
	private boolean bottomLoaded;
	private BannerRotateThread bottomRotator;
	private DisplayItem[] bannerItems;
	/**
	 * Thumbnail request URLs for each ad slot. onResponseReceived compares each returned task's
	 * URL with these fields to decide which slot an image belongs to.
	 */
	private String topImageUrl;
	private String secondImageUrl;
	private String thirdImageUrl;
	private String bottomImageUrl;
	private String secondBottomImageUrl;
	private String thirdBottomImageUrl;
	private String bannerImageUrl;
	/**
	 * Makes the ad request go out once per screen instance, even if setup runs again.
	 */
	private boolean adRequested;
	private GJSubscribeFilter subscribeFilter;
	/**
	 * True when come_from names the subscription source. In that mode the menu, the title row and
	 * the left soft key are hidden, filters and city come from subscribeFilter, and results are
	 * limited to ten.
	 */
	private boolean fromSubscribe;
	/**
	 * Class of the ad reply model, loaded by loadClass on first use and cached here.
	 */
	private static /* synthetic */ Class modelClass;

	public CategoryListScreen(final int tag, final Dispatcher controller) {
		super(tag, controller);
		this.needsRefresh = false;
		this.currentPage = 0;
		this.pendingPage = 0;
		this.reloadAfterFilters = false;
		this.topPending = false;
		this.topLoaded = false;
		this.bottomPending = false;
		this.bottomLoaded = false;
		// The slot URLs start out empty and are filled in as onDataReceived picks a thumbnail URL
		// for each slot.
		this.topImageUrl = "";
		this.secondImageUrl = "";
		this.thirdImageUrl = "";
		this.bottomImageUrl = "";
		this.secondBottomImageUrl = "";
		this.thirdBottomImageUrl = "";
		this.bannerImageUrl = "";
		this.adRequested = false;
		// Soft key labels come from the shared button table; subscribe mode later blanks the left
		// one.
		this.footerBar.setLeftText(UiStrings.commonButtons[0]);
		this.footerBar.setRightText(UiStrings.commonButtons[2]);
	}

	protected final ScrollBar createBody() {
		// Only rootContainer is returned. The other widgets are built here and added to it later
		// by onDataReceived, once a reply shows which of them are needed.
		this.rootContainer = (ScrollBar) WidgetFactory.createWidget(Commands.CONTAINER_TYPE);
		this.topRow = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR_TYPE);
		this.bottomRow = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR_TYPE);
		this.titleRow = new IconLabelRow();
		this.titleRow.setPaddingLeft(7).setPaddingRight(7).setPaddingTop(8).setPaddingBottom(8);
		this.listView = (FormScreen) WidgetFactory.createWidget(Commands.FORM_TYPE);
		this.listView.setWidth(this.contentWidth());
		// The list, the page buttons and the galleries all use this screen as their handler, so
		// their activations arrive in visit.
		this.listView.setHandler(this);
		this.pageBar = (ScrollBar) WidgetFactory.createWidget(Commands.PAGE_BAR_TYPE);
		(this.nextPageButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON_TYPE)).setText(UiStrings.toolbarLabels[3]);
		this.nextPageButton.setHandler(this);
		// The next button is added to the page bar before the previous button.
		this.pageBar.addChild(this.nextPageButton);
		(this.prevPageButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON_TYPE)).setText(UiStrings.toolbarLabels[2]);
		this.prevPageButton.setHandler(this);
		this.pageBar.addChild(this.prevPageButton);
		this.emptyLabel = (TextLabel) WidgetFactory.createWidget(Commands.LABEL_TYPE);
		// Shown in place of the list when a search finds no posts, and also handed to the filter
		// screen as list_null_label.
		this.emptyLabel.setText("\u62b1\u6b49\uff0c\u6ca1\u6709\u76f8\u5173\u4fe1\u606f");
		return this.rootContainer;
	}

	protected final ScreenWrapper createMenu() {
		final ScreenWrapper menu = new ScreenWrapper();
		// Subscribe mode offers no menu, and the wrapper built above is dropped.
		if (this.fromSubscribe) {
			return null;
		}
		(this.filterOption = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM)).setFocusable(true);
		this.filterOption.setLabel(UiStrings.filterMenu[0]);
		this.filterOption.setHandler(this);
		menu.setBody(this.filterOption);
		(this.resetOption = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM)).setFocusable(true);
		this.resetOption.setLabel(UiStrings.filterMenu[1]);
		this.resetOption.setHandler(this);
		menu.setBody(this.resetOption);
		(this.exitOption = (MenuItem) WidgetFactory.createWidget(Commands.MENU_ITEM)).setFocusable(true);
		this.exitOption.setLabel(UiStrings.filterMenu[2]);
		this.exitOption.setHandler(this);
		menu.setBody(this.exitOption);
		menu.show();
		return menu;
	}

	protected final boolean handleAction(final int actionId) {
		return false;
	}

	public final void setActive(final boolean active) {
		// The flag is copied into dirty, which decides which focus path the next post-list reply
		// takes.
		this.dirty = active;
		// With true, this only re-runs the search for pendingPage with the current filters and
		// push set. The full setup below runs only for false.
		if (active) {
			this.footerBar.startScroll(UiStrings.loadingMessages[1]);
			this.searchPosts(this.filters, true);
			return;
		}
		this.showLoading(this.rootContainer);
		// In subscribe mode the filters come from the subscription object, so the
		// filter-definition request below is skipped. The data_bundle_filters attribute must then
		// hold a GJSubscribeFilter.
		final Object subScribe = this.attributes.get("come_from");
		this.fromSubscribe = (subScribe != null && subScribe.equals("getticketscreen"));
		if (this.fromSubscribe) {
			this.footerBar.setLeftText("");
			this.subscribeFilter = (GJSubscribeFilter) this.attributes.get("data_bundle_filters");
			this.filters = this.subscribeFilter.filters;
		}
		this.footerBar.startScroll(UiStrings.loadingMessages[1]);
		// Both page counters go back to zero, so every setup shows the first page.
		this.pendingPage = 0;
		this.currentPage = 0;
		this.majorCategoryId = (String) this.attributes.get("major_category_id");
		this.minorCategoryId = (String) this.attributes.get("minor_category_id");
		// The ad request is built only once. The city index is sent as "0" when the global city id
		// is "-1". A ParamException is swallowed, so the request goes out with whatever parameters
		// were added before it.
		if (!this.adRequested) {
			this.adRequested = true;
			final CategoryListScreen currentObj = this;
			final Task task = new Task((byte) 1, (byte) 2);
			task.setExtra("net_url", "http://mbbackend.classifieds.example/index.php?interface=GetAdverByCategory");
			final RequestParams params = new RequestParams();
			try {
				if (AppGlobals.cityId.equals("-1")) {
					params.put("cityScriptIndex", "0");
				}
				else {
					params.put("cityScriptIndex", AppGlobals.cityId);
				}
				params.put("categoryid", currentObj.majorCategoryId);
				AppGlobals.fillRequestParams(params);
			}
			catch (ParamException ex) {}
			// The model class is loaded on first use and kept in modelClass. The returned parser
			// supplies the POST body through getTitle.
			final ResponseDataParser dataParser = AppGlobals.createBackendRequest("GetAdverByCategory", params.toString(), (CategoryListScreen.modelClass != null) ? CategoryListScreen.modelClass : (CategoryListScreen.modelClass = loadClass("com.oblalor.business.model.AdListResponse")));
			task.setExtra("data_key", dataParser);
			task.setExtra("net_post_data", dataParser.getTitle());
			task.setExtra("give_up_request_when_failing", "");
			task.setExtra("data_dont_call_error", "");
			task.setListener(currentObj);
			// Adding the task to pendingImageRequests lets onFocusChanged cancel it together with
			// the image fetches.
			currentObj.pendingImageRequests.addElement(task);
			currentObj.dispatcher.dispatch(task);
		}
		this.currentPage = 0;
		// The title row icon is a bundled resource named after the major category id; for example,
		// id 5 gives /main/5_1.png.
		this.titleRow.setIcon5(ImageCache.openImage(new StringBuffer().append("/main/").append(this.majorCategoryId).append("_1.png").toString()));
		this.titleRow.setBgColor(16119804);
		this.titleRow.setHandler(this);
		final Object minorName;
		if ((minorName = this.attributes.get("minor_category_title")) != null) {
			this.headerImage.setText((String) minorName);
		}
		// With no filters yet, the category's filter definitions are fetched first. Their
		// GJFilterVersion reply builds the filters and runs the first search. The minor category
		// id is sent as majorCategoryScriptIndex.
		if (this.filters == null) {
			final String requestUrl = "http://mobds.classifieds.example/DataSharing.aspx?interface=GetMajorCategoryFilter";
			final Hashtable params2;
			(params2 = new Hashtable()).put("cityScriptIndex", AppGlobals.cityId);
			params2.put("categoryId", this.attributes.get("major_category_id"));
			params2.put("majorCategoryScriptIndex", this.attributes.get("minor_category_id"));
			final ResponseDataParser dataParser2 = AppGlobals.createRequest(requestUrl, null, NetworkManager.buildQuery(params2), null);
			this.footerBar.setHandler(this.requestData(dataParser2, true, true, true, true, false));
			this.loadingRequest = this.currentRequest;
			this.needsRefresh = false;
		}
		else {
			// With filters already known, the search runs at once. Subscribe mode uses its own
			// vector; otherwise the data_bundle_filters attribute is used, and a null there gives
			// an unfiltered search.
			if (this.fromSubscribe) {
				this.searchPosts(this.filters, false);
			}
			else {
				this.searchPosts(this.attributes.get("data_bundle_filters"), false);
			}
			// Every content row is detached so only the loading state shows until the post-list
			// reply adds the rows back.
			this.rootContainer.removeChild(this.topRow);
			this.rootContainer.removeChild(this.listView);
			this.rootContainer.removeChild(this.emptyLabel);
			this.rootContainer.removeChild(this.pageBar);
			this.rootContainer.removeChild(this.bottomRow);
			this.refreshLayers();
		}
		this.rootContainer.layoutChildAt(0);
	}

	private static Image loadCachedImage(final String url) {
		// Returns null on any store failure or on a value that is not a byte array, and the caller
		// then fetches the image over the network.
		Image image = null;
		Object cachedData = null;
		try {
			cachedData = AppGlobals.activityImageStore.load(url);
		}
		catch (Exception ex) {}
		if (cachedData != null && cachedData instanceof byte[]) {
			final byte[] imageBytes = (byte[]) cachedData;
			try {
				image = Image.createImage(imageBytes, 0, imageBytes.length);
			}
			catch (Exception ex2) {}
		}
		return image;
	}

	private void fetchImage(final String url) {
		final Task task = new Task((byte) 0, (byte) 2);
		final ResponseDataParser dataParser;
		(dataParser = AppGlobals.createRequest(url, null, null, null)).markLoaded(true);
		task.setExtra("net_url", url);
		task.setExtra("force_post", "");
		task.setExtra("give_up_request_when_failing", "");
		task.setExtra("data_dont_call_error", "");
		task.setPriority((byte) (-1));
		task.setExtra("data_key", dataParser);
		task.setListener(this);
		// Tracked so that onFocusChanged can cancel the fetch when focus changes.
		this.pendingImageRequests.addElement(task);
		this.dispatcher.dispatch(task);
	}

	public final void onResponseReceived(final Object data, final String url, final Task request) {
		// Incomplete callbacks are ignored.
		if (data == null || url == null || request == null) {
			return;
		}
		// Image responses are matched to ad slots by their request URL. Each slot triggers the
		// carousel build only when it is the last slot of its row (the third for longer rows), so a
		// row is assembled once its final handled image lands.
		if (request.getParam("net_url").equals(this.topImageUrl)) {
			// Each URL check runs on its own, so if two slots share a URL one response fills both.
			final Image topNormalImage = decodeImage(request, this.topImageUrl);
			if (this.topItems.length > 0) {
				this.topItems[0].image = topNormalImage;
			}
			if (this.topItems.length == 1) {
				this.applyTopImages();
			}
		}
		if (request.getParam("net_url").equals(this.secondImageUrl)) {
			final Image topSecondImage = decodeImage(request, this.secondImageUrl);
			if (this.topItems.length > 1) {
				this.topItems[1].image = topSecondImage;
			}
			if (this.topItems.length == 2) {
				this.applyTopImages();
			}
		}
		if (request.getParam("net_url").equals(this.thirdImageUrl)) {
			final Image topThirdImage = decodeImage(request, this.thirdImageUrl);
			if (this.topItems.length > 2) {
				this.topItems[2].image = topThirdImage;
			}
			if (this.topItems.length >= 3) {
				this.applyTopImages();
			}
		}
		if (request.getParam("net_url").equals(this.bottomImageUrl)) {
			final Image bottomNormalImage = decodeImage(request, this.bottomImageUrl);
			if (this.bottomItems.length > 0) {
				this.bottomItems[0].image = bottomNormalImage;
			}
			if (this.bottomItems.length == 1) {
				this.applyBottomImages();
			}
		}
		if (request.getParam("net_url").equals(this.secondBottomImageUrl)) {
			final Image bottomSecondImage = decodeImage(request, this.secondBottomImageUrl);
			if (this.bottomItems.length > 1) {
				this.bottomItems[1].image = bottomSecondImage;
			}
			if (this.bottomItems.length == 2) {
				this.applyBottomImages();
			}
		}
		if (request.getParam("net_url").equals(this.thirdBottomImageUrl)) {
			final Image bottomThirdImage = decodeImage(request, this.thirdBottomImageUrl);
			if (this.bottomItems.length > 2) {
				this.bottomItems[2].image = bottomThirdImage;
			}
			if (this.bottomItems.length >= 3) {
				this.applyBottomImages();
			}
		}
		// Only bannerItems[0].icon is replaced, and no layout call is made here.
		if (request.getParam("net_url").equals(this.bannerImageUrl)) {
			final Image bannerImage = decodeImage(request, this.bannerImageUrl);
			if (this.bannerItems != null) {
				this.bannerItems[0].icon = bannerImage;
			}
		}
	}

	private static Image decodeImage(final Task request, final String url) {
		Image decodedImage = null;
		final byte[] imageBytes;
		final DataModel dataParser;
		// Decodes only when response bytes exist and the task's parser is a loaded
		// ResponseDataParser; otherwise it returns null and the slot stays without an image.
		// createImage sits outside the try, so its exception on malformed bytes reaches
		// onResponseReceived.
		if ((imageBytes = (byte[]) request.getExtra("net_response")) != null && (dataParser = (DataModel) request.getParam("data_key")) != null && dataParser instanceof ResponseDataParser && dataParser.isLoaded()) {
			decodedImage = Image.createImage(imageBytes, 0, imageBytes.length);
			try {
				// The bytes are saved under their URL only if the store has no such key yet, so
				// loadCachedImage finds them next time. A save IOException is printed and the
				// decoded image is still returned.
				if (AppGlobals.activityImageStore != null && (AppGlobals.activityImageStore.getKeys() == null || !TextUtil.contains(url, AppGlobals.activityImageStore.getKeys()))) {
					AppGlobals.activityImageStore.save(imageBytes, url);
				}
			}
			catch (IOException e) {
				final IOException ex = e;
				ex.printStackTrace();
			}
		}
		return decodedImage;
	}

	private void applyTopImages() {
		// The row is built only from slots whose image is set. For example, three slots with
		// images at 0 and 2 give loadedCount 2 and topItems = [slot 0, slot 2], so carousel index
		// 1 opens slot 2's link.
		if (this.categoryData == null || this.categoryData.topPositions == null) {
			return;
		}
		final int topLen;
		if ((topLen = this.categoryData.topPositions.length) == 0) {
			return;
		}
		int loadedCount = 0;
		for (int i = 0; i < topLen; ++i) {
			if (this.categoryData.topPositions[i].image != null) {
				++loadedCount;
			}
		}
		if (loadedCount == 0) {
			return;
		}
		// After the first build, images that arrive later are ignored until topLoaded is cleared.
		if (!this.topLoaded) {
			this.topLoaded = true;
			if (loadedCount != topLen) {
				this.topItems = new SplashAdvert[loadedCount];
				int j = 0;
				for (int k = 0; k < topLen; ++k) {
					if (this.categoryData.topPositions[k].image != null) {
						this.topItems[j] = this.categoryData.topPositions[k];
						++j;
					}
				}
			}
			else {
				this.topItems = this.categoryData.topPositions;
			}
			this.topRow.setPadding(0, 2, 0, 2);
			this.topImages = new Image[loadedCount];
			for (int l = 0; l < loadedCount; ++l) {
				this.topImages[l] = this.topItems[l].image;
			}
			this.topGallery = new ImageCarousel();
			this.topGallery.setWidth(GameCanvas.getScreenWidth());
			this.topGallery.setImages(this.topImages);
			this.topGallery.layoutImages();
			this.topGallery.setHandler(this);
			this.topRow.addChild(this.topGallery);
			// The focused item is captured before the relayout and focused again afterwards, so
			// inserting the row does not lose the user's place.
			final FocusableItem focusComponent = this.focusManager.getFocused();
			this.layout();
			this.topRow.layoutChildAt(0);
			if (focusComponent != null) {
				this.focusManager.focusComponent(focusComponent);
			}
			this.dispatcher.repaint();
			// A rotation thread is started only when the row has more than one image.
			if (this.topImages.length > 1) {
				(this.topRotator = new ImageCycleThread(this)).start();
			}
		}
	}

	private void applyBottomImages() {
		// Mirrors applyTopImages for the bottom positions. The compacted bottomItems keeps
		// carousel indices in line with the ads opened in visit.
		if (this.categoryData == null || this.categoryData.bottomPositions == null) {
			return;
		}
		final int bottomLen;
		if ((bottomLen = this.categoryData.bottomPositions.length) == 0) {
			return;
		}
		int loadedCount = 0;
		for (int i = 0; i < bottomLen; ++i) {
			if (this.categoryData.bottomPositions[i].image != null) {
				++loadedCount;
			}
		}
		if (loadedCount == 0) {
			return;
		}
		if (!this.bottomLoaded) {
			this.bottomLoaded = true;
			if (loadedCount != bottomLen) {
				this.bottomItems = new SplashAdvert[loadedCount];
				int j = 0;
				for (int k = 0; k < bottomLen; ++k) {
					if (this.categoryData.bottomPositions[k].image != null) {
						this.bottomItems[j] = this.categoryData.bottomPositions[k];
						++j;
					}
				}
			}
			else {
				this.bottomItems = this.categoryData.bottomPositions;
			}
			this.bottomRow.setPadding(0, 2, 0, 2);
			this.bottomImages = new Image[loadedCount];
			for (int l = 0; l < loadedCount; ++l) {
				this.bottomImages[l] = this.bottomItems[l].image;
			}
			this.bottomGallery = new ImageCarousel();
			this.bottomGallery.setWidth(GameCanvas.getScreenWidth());
			this.bottomGallery.setImages(this.bottomImages);
			this.bottomGallery.layoutImages();
			this.bottomGallery.setHandler(this);
			this.bottomRow.addChild(this.bottomGallery);
			final FocusableItem focusComponent = this.focusManager.getFocused();
			this.layout();
			this.bottomRow.layoutChildAt(0);
			if (focusComponent != null) {
				this.focusManager.focusComponent(focusComponent);
			}
			this.dispatcher.repaint();
			if (this.bottomImages.length > 1) {
				(this.bottomRotator = new BannerRotateThread(this)).start();
			}
		}
	}

	public final void onShow2() {
		// Marks that the next post-list reply should not be laid out; the next search request
		// clears the mark.
		this.needsRefresh = true;
	}

	public final void visit(final FocusableItem component) {
		// Components are matched by identity, in this order: galleries, post items, page buttons,
		// title row, then menu items.
		if (component == null) {
			return;
		}
		if (component == this.topGallery) {
			if (this.topItems != null) {
				try {
					String loginFlag;
					// A slot whose loginFlag is "1" opens its link only for a logged-in user and
					// otherwise shows a login alert; any other flag logs the click and opens the
					// link. Exceptions, for example from a selected index outside topItems, are
					// swallowed.
					if ((loginFlag = this.topItems[this.topGallery.selected].loginFlag) != null && loginFlag.length() > 0 && loginFlag.equals("1")) {
						if (!AppGlobals.isLoggedIn()) {
							this.showAlert("\u5c1a\u672a\u767b\u5f55\uff0c\u662f\u5426\u73b0\u5728\u5c31\u53bb\u767b\u5f55\u6216\u6ce8\u518c\uff1f", (byte) 0);
						}
						else {
							// The click is logged with the category id and the ad id; top clicks
							// use event 358 and bottom clicks use 359.
							AppGlobals.stats.logEvent(358, new Object[] { this.majorCategoryId, this.topItems[this.topGallery.selected].adId });
							AppPlatform.app.openUrl(this.topItems[this.topGallery.selected].linkUrl);
						}
					}
					else {
						AppGlobals.stats.logEvent(358, new Object[] { this.majorCategoryId, this.topItems[this.topGallery.selected].adId });
						AppPlatform.app.openUrl(this.topItems[this.topGallery.selected].linkUrl);
					}
				}
				catch (Exception e) {
					final Exception ex = e;
				}
			}
		}
		else if (component == this.bottomGallery) {
			// Same login rule and link handling as the top gallery, applied to bottomItems.
			if (this.bottomItems != null) {
				try {
					String loginFlag;
					if ((loginFlag = this.bottomItems[this.bottomGallery.selected].loginFlag) != null && loginFlag.length() > 0 && loginFlag.equals("1")) {
						if (!AppGlobals.isLoggedIn()) {
							this.showAlert("\u5c1a\u672a\u767b\u5f55\uff0c\u662f\u5426\u73b0\u5728\u5c31\u53bb\u767b\u5f55\u6216\u6ce8\u518c\uff1f", (byte) 0);
						}
						else {
							AppGlobals.stats.logEvent(359, new Object[] { this.majorCategoryId, this.bottomItems[this.bottomGallery.selected].adId });
							AppPlatform.app.openUrl(this.bottomItems[this.bottomGallery.selected].linkUrl);
						}
					}
					else {
						AppGlobals.stats.logEvent(359, new Object[] { this.majorCategoryId, this.bottomItems[this.bottomGallery.selected].adId });
						AppPlatform.app.openUrl(this.bottomItems[this.bottomGallery.selected].linkUrl);
					}
				}
				catch (Exception e2) {
					final Exception ex2 = e2;
				}
			}
		}
		else if (component instanceof PostItem) {
			final PostItem parser = (PostItem) component;
			// Opening a post passes its data, and the ad reply is added as activity_response only
			// when some banner item's title equals the minor category id. These keys stay in this
			// screen's attributes table after navigating to screen 4.
			this.attributes.put("data", parser.getData());
			if (this.categoryData != null && this.bannerItems != null && this.bannerItems.length > 0) {
				for (int i = 0; i < this.bannerItems.length; ++i) {
					String title;
					if ((title = this.bannerItems[i].title) != null && title.equals(this.minorCategoryId)) {
						this.attributes.put("activity_response", this.categoryData);
						break;
					}
				}
			}
			AppGlobals.stats.logEvent(19, new Object[] { ((GJMessagePost) parser.getData()).getValueAt(GJPostConfig.FIELD_SPECIAL_INDEX) });
			this.dispatcher.getNavigator().showScreenWithData(4, this.attributes, true, true);
		}
		else if (component.equals(this.prevPageButton)) {
			AppGlobals.stats.logEvent(21, null);
			// The previous button works only from page 1 upward. It sets pendingPage, and
			// currentPage moves only when the reply arrives.
			if (this.currentPage > 0) {
				this.footerBar.startScroll(UiStrings.loadingMessages[1]);
				this.pendingPage = this.currentPage - 1;
				this.searchPosts(this.filters, true);
			}
		}
		else if (component.equals(this.nextPageButton)) {
			AppGlobals.stats.logEvent(20, null);
			// The next button works only while currentPage < pageCount - 1; for example, with 3
			// pages it works from pages 0 and 1.
			if (this.currentPage < this.pageCount - 1) {
				this.footerBar.startScroll(UiStrings.loadingMessages[1]);
				this.pendingPage = this.currentPage + 1;
				this.searchPosts(this.filters, true);
			}
		}
		else if (component.equals(this.titleRow)) {
			// The title row opens filter screen 7 with the current filters, even when they are
			// still null.
			if (this.guid != null) {
				this.attributes.put("guid_key", this.guid);
			}
			this.attributes.put("data_bundle_filters", this.filters);
			this.attributes.put("list_null_label", this.emptyLabel);
			this.dispatcher.getNavigator().showScreenWithData(7, this.attributes, true, true);
			AppGlobals.stats.logEvent(10, null);
		}
		else if (component.equals(this.filterOption)) {
			// With no definitions yet, the filter menu fetches them and sets reloadAfterFilters,
			// so the definition reply opens screen 7 instead of searching.
			this.showDefault();
			if (this.filters == null) {
				this.footerBar.startScroll(UiStrings.loadingMessages[3]);
				final String requestUrl = "http://mobds.classifieds.example/DataSharing.aspx?interface=GetMajorCategoryFilter";
				final Hashtable params;
				(params = new Hashtable()).put("cityScriptIndex", AppGlobals.cityId);
				params.put("categoryId", this.attributes.get("major_category_id"));
				params.put("majorCategoryScriptIndex", this.attributes.get("minor_category_id"));
				final ResponseDataParser dataParser;
				this.footerBar.setHandler(this.requestData(dataParser = AppGlobals.createRequest(requestUrl, null, NetworkManager.buildQuery(params), null), true, true, true, true, false));
				this.needsRefresh = false;
				this.reloadAfterFilters = true;
			}
			else {
				if (this.guid != null) {
					this.attributes.put("guid_key", this.guid);
				}
				this.attributes.put("data_bundle_filters", this.filters);
				this.attributes.put("list_null_label", this.emptyLabel);
				this.dispatcher.getNavigator().showScreenWithData(7, this.attributes, true, true);
			}
		}
		else if (component.equals(this.resetOption)) {
			this.showDefault();
			// Reset goes back to page 0 and searches again with the current filters, without push.
			this.pendingPage = 0;
			this.footerBar.startScroll(UiStrings.loadingMessages[1]);
			this.searchPosts(this.filters, false);
		}
		else if (component.equals(this.exitOption)) {
			// Exit closes the menu, then sends the back event.
			this.showDefault();
			this.sendBackEvent();
		}
	}

	public final void onDataReceived(final Object parsedData, final DataModel dataParser) {
		// Null replies are ignored. Other replies are handled by class: ad list, post list or
		// filter definitions.
		if (parsedData == null) {
			return;
		}
		// The page bar is laid out again before any branch runs.
		this.pageBar.layoutChildAt(0);
		if (parsedData instanceof AdListResponse) {
			// For an ad reply, thumbnails are resolved only for the first three top and bottom
			// slots. Later slots get no URL and never an image, so the apply methods leave them
			// out.
			this.categoryData = (AdListResponse) parsedData;
			this.topItems = this.categoryData.topPositions;
			this.bottomItems = this.categoryData.bottomPositions;
			this.bannerItems = this.categoryData.ads;
			if (this.topItems != null && this.topItems.length > 0) {
				for (int i = 0; i < this.topItems.length; ++i) {
					String imageUrl;
					// Thumbnails are asked for at the carousel item width and 40 high. A null or
					// empty URL skips the slot.
					if ((imageUrl = AppPlatform.thumbnailUrl(this.topItems[i].imageUrl, ImageCarousel.itemWidth, 40)) != null && imageUrl.length() > 0) {
						if (i == 0) {
							this.topImageUrl = imageUrl;
							Image decodedImage;
							// A cached image is applied at once and builds the row if this is the
							// row's last slot. Otherwise the image is fetched, and the reply is
							// handled in onResponseReceived.
							if ((decodedImage = loadCachedImage(imageUrl)) != null) {
								this.topItems[i].image = decodedImage;
								if (this.topItems.length == 1) {
									this.applyTopImages();
								}
							}
							else {
								this.fetchImage(imageUrl);
							}
						}
						else if (i == 1) {
							this.secondImageUrl = imageUrl;
							Image decodedImage;
							if ((decodedImage = loadCachedImage(imageUrl)) != null) {
								this.topItems[i].image = decodedImage;
								if (this.topItems.length == 2) {
									this.applyTopImages();
								}
							}
							else {
								this.fetchImage(imageUrl);
							}
						}
						else if (i == 2) {
							this.thirdImageUrl = imageUrl;
							Image decodedImage;
							if ((decodedImage = loadCachedImage(imageUrl)) != null) {
								this.topItems[i].image = decodedImage;
								if (this.topItems.length >= 3) {
									this.applyTopImages();
								}
							}
							else {
								this.fetchImage(imageUrl);
							}
						}
					}
				}
			}
			if (this.bottomItems != null && this.bottomItems.length > 0) {
				for (int i = 0; i < this.bottomItems.length; ++i) {
					String imageUrl;
					if ((imageUrl = AppPlatform.thumbnailUrl(this.bottomItems[i].imageUrl, ImageCarousel.itemWidth, 40)) != null && imageUrl.length() > 0) {
						if (i == 0) {
							this.bottomImageUrl = imageUrl;
							Image decodedImage;
							if ((decodedImage = loadCachedImage(imageUrl)) != null) {
								this.bottomItems[i].image = decodedImage;
								if (this.bottomItems.length == 1) {
									this.applyBottomImages();
								}
							}
							else {
								this.fetchImage(imageUrl);
							}
						}
						else if (i == 1) {
							this.secondBottomImageUrl = imageUrl;
							Image decodedImage;
							if ((decodedImage = loadCachedImage(imageUrl)) != null) {
								this.bottomItems[i].image = decodedImage;
								if (this.bottomItems.length == 2) {
									this.applyBottomImages();
								}
							}
							else {
								this.fetchImage(imageUrl);
							}
						}
						else if (i == 2) {
							this.thirdBottomImageUrl = imageUrl;
							Image decodedImage;
							if ((decodedImage = loadCachedImage(imageUrl)) != null) {
								this.bottomItems[i].image = decodedImage;
								if (this.bottomItems.length >= 3) {
									this.applyBottomImages();
								}
							}
							else {
								this.fetchImage(imageUrl);
							}
						}
					}
				}
			}
			// Only the first banner item gets an icon, requested at 40 by 40.
			if (this.bannerItems != null && this.bannerItems.length > 0) {
				final String imageUrl2 = this.bannerItems[0].url;
				final String url = AppPlatform.thumbnailUrl(imageUrl2, 40, 40);
				this.bannerImageUrl = url;
				final Image decodedImage2;
				if ((decodedImage2 = loadCachedImage(url)) != null) {
					this.bannerItems[0].icon = decodedImage2;
				}
				else {
					this.fetchImage(url);
				}
			}
		}
		else if (parsedData instanceof PostListResult) {
			final PostListResult searchResult = (PostListResult) parsedData;
			// For a post-list reply, the guid is always stored. A nonzero total with posts builds
			// the page; anything else shows the empty label.
			this.guid = searchResult.guid;
			if (searchResult.total != 0 && searchResult.posts != null) {
				if (this.fromSubscribe) {
					// In subscribe mode the result is kept on the subscription object and the
					// total is capped at 10. That makes pageCount 1, and no page bar is added.
					this.subscribeFilter.searchResult = searchResult;
					if (searchResult.total > 10) {
						searchResult.total = 10;
					}
				}
				this.rootContainer.removeAllChildren();
				// The page is built only if onShow2 has not run since the request was sent.
				if (!this.needsRefresh) {
					final long startTime = System.currentTimeMillis();
					if (this.topRow != null) {
						this.rootContainer.addChild((Component) this.topRow);
					}
					if (!this.fromSubscribe) {
						this.rootContainer.addChild(this.titleRow);
					}
					this.rootContainer.addChild((Component) this.listView);
					final Hashtable indexItem;
					(indexItem = new Hashtable()).put("type", new Integer(1));
					indexItem.put("TOTAL", new Integer(searchResult.total));
					this.pageCount = (searchResult.total + 10 - 1) / 10;
					if (this.pageCount > 99) {
						this.pageCount = 99;
					}
					final Vector data;
					(data = new Vector()).addElement(indexItem);
					final Vector posts = searchResult.posts;
					final boolean fukinSearch = this.attributes.get("fukin_search") != null;
					final Image smallicon = ImageCache.loadImage("/list/listicon.png");
					final Image focusSmallIcon = ImageCache.loadImage("/list/listiconfocus.png");
					for (int j = 0; j < posts.size(); ++j) {
						final GJMessagePost messagePost = (GJMessagePost) posts.elementAt(j);
						final Hashtable postItem;
						(postItem = new Hashtable(6)).put("post_id", messagePost.getContactName());
						// Posts with a non-empty secondary list get the small list icons.
						if (messagePost.getSecondaryList() != null && messagePost.getSecondaryList().size() > 0) {
							postItem.put("listicon", smallicon);
							postItem.put("listiconfocus", focusSmallIcon);
						}
						postItem.put("1", messagePost.getContactPhone());
						// Field 5 holds the post's "lat,lng" text, which is used for the distance.
						final String latlng = messagePost.getValueAt(5);
						// In nearby mode, with coordinates present, the distance from the current
						// location (formatDistance followed by KM) fills slots "2" and "6". For
						// example, offsets length 4 gives "2" = distance, "3" = field 2, "5" =
						// field 3 and "6" = distance. Lengths outside 2 to 5 add no field slots.
						if (fukinSearch && latlng != null) {
							String distStr = "";
							if (latlng != null) {
								// The coordinate text must have at least two comma-separated
								// parts, because coords[1] is read.
								final String[] coords = TextUtil.trimAll(TextUtil.split(latlng, ","));
								distStr = new StringBuffer().append(TextUtil.formatDistance(coords[0], coords[1], AppGlobals.location.getFirst(), AppGlobals.location.getSecond())).append("KM").toString();
							}
							switch (messagePost.getOffsets().length) {
							case 2: {
								postItem.put("5", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								break;
							}
							case 3: {
								postItem.put("3", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								postItem.put("5", (messagePost.getFieldByIndex(2) == null) ? "" : messagePost.getFieldByIndex(2));
								postItem.put("6", distStr);
								break;
							}
							case 4: {
								postItem.put("2", distStr);
								postItem.put("3", (messagePost.getFieldByIndex(2) == null) ? "" : messagePost.getFieldByIndex(2));
								postItem.put("5", (messagePost.getFieldByIndex(3) == null) ? "" : messagePost.getFieldByIndex(3));
								postItem.put("6", distStr);
								break;
							}
							case 5: {
								postItem.put("2", distStr);
								postItem.put("3", (messagePost.getValueAt(9) == null) ? "" : messagePost.getValueAt(9));
								postItem.put("4", (messagePost.getFieldByIndex(3) == null) ? "" : messagePost.getFieldByIndex(3));
								postItem.put("5", (messagePost.getFieldByIndex(4) == null) ? "" : messagePost.getFieldByIndex(4));
								postItem.put("6", distStr);
								break;
							}
							}
						}
						else {
							// Without distance, the same layout puts field 1 where nearby mode
							// puts the distance. For example, length 3 gives "3" = field 1, "5" =
							// field 2 and "6" = field 1.
							switch (messagePost.getOffsets().length) {
							case 2: {
								postItem.put("5", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								break;
							}
							case 3: {
								postItem.put("3", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								postItem.put("5", (messagePost.getFieldByIndex(2) == null) ? "" : messagePost.getFieldByIndex(2));
								postItem.put("6", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								break;
							}
							case 4: {
								postItem.put("2", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								postItem.put("3", (messagePost.getFieldByIndex(2) == null) ? "" : messagePost.getFieldByIndex(2));
								postItem.put("5", (messagePost.getFieldByIndex(3) == null) ? "" : messagePost.getFieldByIndex(3));
								postItem.put("6", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								break;
							}
							case 5: {
								postItem.put("2", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								postItem.put("3", (messagePost.getFieldByIndex(2) == null) ? "" : messagePost.getFieldByIndex(2));
								postItem.put("4", (messagePost.getFieldByIndex(3) == null) ? "" : messagePost.getFieldByIndex(3));
								postItem.put("5", (messagePost.getFieldByIndex(4) == null) ? "" : messagePost.getFieldByIndex(4));
								postItem.put("6", (messagePost.getFieldByIndex(1) == null) ? "" : messagePost.getFieldByIndex(1));
								break;
							}
							}
						}
						postItem.put("data", messagePost);
						data.addElement(postItem);
					}
					// dirty is passed to loadItems, and the even and odd rows then get their
					// colour values.
					this.listView.loadItems(data, this.dirty);
					this.listView.setEvenTextColor(15527928);
					this.listView.setOddTextColor(16185086);
					// The requested page becomes the shown page only now, after the results are
					// in.
					this.currentPage = this.pendingPage;
					// The page bar is added only when there are more than ten results, so that
					// pageCount is at least 2 when updatePageButtons runs.
					if (searchResult.total > 10) {
						this.rootContainer.addChild((Component) this.pageBar);
						this.updatePageButtons();
					}
					if (this.bottomRow != null) {
						this.rootContainer.addChild((Component) this.bottomRow);
					}
					if (this.fromSubscribe) {
						// The list's minimum height is the container height minus the title row
						// and, if added, the page bar. For example, 300 - 40 - 30 = 230.
						this.listView.setMinHeight(this.rootContainer.getHeight() - (this.rootContainer.children.contains(this.pageBar) ? this.pageBar.getHeight2() : 0));
					}
					else {
						this.listView.setMinHeight(this.rootContainer.getHeight() - this.titleRow.getHeight2() - (this.rootContainer.children.contains(this.pageBar) ? this.pageBar.getHeight2() : 0));
					}
					// A dirty reply focuses index 0. Otherwise the old focus is cleared and the
					// container scrolls to the top before focus is set again.
					if (this.dirty) {
						this.refreshLayers();
						this.focusManager.focusIndex(0);
					}
					else {
						FocusableItem focusComponent;
						if ((focusComponent = this.focusManager.getFocused()) != null) {
							focusComponent.setFocused(false, 2);
						}
						this.rootContainer.scrollTo(0);
						this.refreshLayers();
						final Object firstInPage;
						// The list_first_in marker makes only the first reply on this attributes
						// table focus index 0. Later replies focus index 1, except in subscribe
						// mode.
						if ((firstInPage = this.attributes.get("list_first_in")) == null) {
							this.focusManager.focusIndex(0);
							this.attributes.put("list_first_in", new Object());
						}
						else if (this.fromSubscribe) {
							this.focusManager.focusIndex(0);
						}
						else {
							this.focusManager.focusIndex(1);
						}
					}
					this.dirty = false;
					this.footerBar.stopScroll();
					// The centre text shows the one-based page; for example, page index 1 of 3
					// shows "2/3".
					this.footerBar.setCenterText(new StringBuffer().append(this.currentPage + 1).append("/").append(this.pageCount).toString());
					Task request;
					// The build time in milliseconds is recorded on the task as time_show, but
					// only for type 0 tasks and while logUpdateTime is below 50.
					if (dataParser != null && (request = dataParser.getTask()) != null && request.getType() == 0 && AppGlobals.logUpdateTime < 50) {
						request.setExtra("time_show", new StringBuffer().append("").append(System.currentTimeMillis() - startTime).toString());
					}
				}
			}
			else {
				// With no posts, the container shows the title row (except in subscribe mode) and
				// the empty label.
				this.rootContainer.removeAllChildren();
				if (!this.fromSubscribe) {
					this.rootContainer.addChild(this.titleRow);
				}
				this.rootContainer.addChild(this.emptyLabel);
				this.refreshLayers();
				this.focusManager.focusIndex(0);
				this.rootContainer.layoutChildAt(0);
				this.rootContainer.stepUp();
				this.footerBar.stopScroll();
				// With null posts the counter uses currentPage without adding one; for example, a
				// total of 0 shows "0/0".
				if (searchResult.posts == null) {
					final Hashtable meta;
					(meta = new Hashtable()).put("type", new Integer(1));
					meta.put("TOTAL", new Integer(searchResult.total));
					this.pageCount = (searchResult.total + 10 - 1) / 10;
					if (this.pageCount > 99) {
						this.pageCount = 99;
					}
					this.currentPage = this.pendingPage;
					this.footerBar.setCenterText(new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString());
				}
			}
		}
		else if (parsedData instanceof GJFilterVersion) {
			// The keywords attribute is consumed once and removed. It fills the keyword filter and
			// blocks preselection by type.
			final Object kw = this.attributes.get("keywords");
			this.attributes.remove("keywords");
			// The filter list is rebuilt from scratch on every definition reply.
			this.filters = new Vector();
			final boolean fukinSearch2 = this.attributes.get("fukin_search") != null;
			final GJFilterVersion response;
			this.attributes.put("FILTER_VERSION_ID", (response = (GJFilterVersion) parsedData).version);
			final Vector respFilters = response.getFilters();
			final Vector simpleFilters = new Vector();
			if (respFilters != null) {
				for (int k = 0; k < respFilters.size(); ++k) {
					final GJFilter filter;
					// The filter with this fixed title keeps only its first item and then gets 20
					// generated items, for l = 0 to 19, from formatNumber and formatHourLabel.
					if ((filter = (GJFilter) respFilters.elementAt(k)).title.equals("\u53d1\u8f66\u65f6\u95f4")) {
						final Vector items;
						if ((items = filter.getItems()).size() > 1) {
							final Object o = items.elementAt(0);
							items.removeAllElements();
							items.addElement(o);
						}
						if (items.size() == 1) {
							for (int l = 0; l < 20; ++l) {
								final GJFilterItem filterItem = new GJFilterItem();
								filterItem.title = TextUtil.formatNumber((long) l);
								filterItem.code = TextUtil.formatHourLabel(l);
								items.addElement(filterItem);
							}
						}
					}
					// Selections are cleared first. Then a type other than null or "-1" preselects
					// the item whose title equals it, unless a keyword was passed.
					filter.rangeFrom = null;
					filter.rangeTo = null;
					final String value = filter.type;
					if ((kw == null || ((String) kw).length() <= 0) && value != null && !value.equals("-1")) {
						final Vector items2 = filter.getItems();
						for (int k2 = 0; k2 < items2.size(); ++k2) {
							final GJFilterItem temp = (GJFilterItem) items2.elementAt(k2);
							if (value.equals(temp.title)) {
								filter.rangeFrom = temp;
								break;
							}
						}
					}
					// Single-select filters are collected in simpleFilters so they come after the
					// multi-select ones. Nearby mode clears their preselection and drops
					// district_id filters.
					if (!filter.multiSelect) {
						if (!fukinSearch2) {
							simpleFilters.addElement(filter);
						}
						else {
							filter.rangeFrom = null;
							if (!filter.value.equals("district_id")) {
								simpleFilters.addElement(filter);
							}
						}
					}
					else if (!fukinSearch2) {
						this.filters.addElement(filter);
					}
					else {
						filter.rangeFrom = null;
						if (!filter.value.equals("district_id")) {
							this.filters.addElement(filter);
						}
					}
				}
			}
			// The keyword filter (mode 3, value guan_jian_zi) is prefilled with the consumed
			// keyword. It joins the single-select group, as single-select, when that group is
			// non-empty; otherwise it is appended as multi-select. For example, multi-select A and
			// single-select B give [A, B, keyword].
			final GJFilter kwFilter;
			(kwFilter = new GJFilter()).type = "-1";
			kwFilter.title = "\u5173\u952e\u5b57:";
			kwFilter.mode = 3;
			kwFilter.value = "guan_jian_zi";
			kwFilter.multiSelect = true;
			final GJFilterItem cfi = new GJFilterItem();
			if (kw != null && ((String) kw).length() > 0) {
				cfi.title = (String) kw;
			}
			kwFilter.rangeFrom = cfi;
			if (simpleFilters.size() > 0) {
				kwFilter.multiSelect = false;
				simpleFilters.addElement(kwFilter);
			}
			else {
				kwFilter.multiSelect = true;
				this.filters.addElement(kwFilter);
			}
			for (int k = 0; k < simpleFilters.size(); ++k) {
				this.filters.addElement(simpleFilters.elementAt(k));
			}
			// Nearby mode appends a location filter with radius items 500, 1000, 3000 and 5000,
			// each titled "lat,lng,radius". The 3000 item is preselected and its title is also
			// stored as type.
			if (fukinSearch2) {
				final GJFilter latLng;
				(latLng = new GJFilter()).value = "latlng";
				latLng.title = "\u8303\u56f4";
				latLng.multiSelect = true;
				final Vector radiusItems = new Vector();
				final GJFilterItem gji1 = new GJFilterItem();
				gji1.title = new StringBuffer().append(AppGlobals.location.getFirst()).append(",").append(AppGlobals.location.getSecond()).append(",").append(500).toString();
				gji1.code = "\u9644\u8fd1\u7ea6500\u7c73";
				radiusItems.addElement(gji1);
				final GJFilterItem gji2 = new GJFilterItem();
				gji2.title = new StringBuffer().append(AppGlobals.location.getFirst()).append(",").append(AppGlobals.location.getSecond()).append(",").append(1000).toString();
				gji2.code = "\u9644\u8fd1\u7ea61000\u7c73";
				radiusItems.addElement(gji2);
				final GJFilterItem gji3 = new GJFilterItem();
				gji3.title = new StringBuffer().append(AppGlobals.location.getFirst()).append(",").append(AppGlobals.location.getSecond()).append(",").append(3000).toString();
				gji3.code = "\u9644\u8fd1\u7ea63000\u7c73";
				radiusItems.addElement(gji3);
				latLng.type = gji3.title;
				latLng.rangeFrom = gji3;
				final GJFilterItem gji4 = new GJFilterItem();
				gji4.title = new StringBuffer().append(AppGlobals.location.getFirst()).append(",").append(AppGlobals.location.getSecond()).append(",").append(5000).toString();
				gji4.code = "\u9644\u8fd1\u7ea65000\u7c73";
				radiusItems.addElement(gji4);
				latLng.setItems(radiusItems);
				this.filters.addElement(latLng);
			}
			// After a menu-triggered fetch, the filter screen opens with the new filters;
			// otherwise the first search runs.
			if (this.reloadAfterFilters) {
				this.reloadAfterFilters = false;
				this.footerBar.stopScroll();
				if (this.guid != null) {
					this.attributes.put("guid_key", this.guid);
				}
				this.attributes.put("data_bundle_filters", this.filters);
				this.dispatcher.getNavigator().showScreenWithData(7, this.attributes, true, true);
			}
			else {
				this.searchPosts(this.filters, false);
			}
		}
		// Every non-null reply ends with a container relayout and a repaint.
		this.rootContainer.layoutChildAt(0);
		this.dispatcher.repaint();
	}

	public final boolean onAction(final int actionId) {
		// Action 10 pages forward, 12 pages back and 19 opens the filters. Action 19 is consumed
		// even in subscribe mode, where it does nothing.
		if (actionId == 10) {
			this.visit(this.nextPageButton);
			return true;
		}
		if (actionId == 12) {
			this.visit(this.prevPageButton);
			return true;
		}
		if (actionId == 19) {
			if (!this.fromSubscribe) {
				this.visit(this.titleRow);
			}
			return true;
		}
		return false;
	}

	public final void onResize(final int w, final int h) {
		super.onResize(w, h);
		// The container fills the space between header and footer; for example, a 320-high screen
		// with a 30 header and a 30 footer gives 260.
		this.rootContainer.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
		if (this.topRow != null) {
			this.topRow.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), 0);
		}
		this.titleRow.setWidth(GameCanvas.getScreenWidth());
		if (this.topRow != null) {
			// The list is placed below the top row when there is one, otherwise right under the
			// header.
			this.listView.setBounds2(0, this.topRow.getHeight2(), GameCanvas.getScreenWidth(), 0);
		}
		else {
			this.listView.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), 0);
		}
		if (this.fromSubscribe) {
			this.listView.setMinHeight(this.rootContainer.getHeight() - (this.rootContainer.children.contains(this.pageBar) ? this.pageBar.getHeight2() : 0));
		}
		else {
			this.listView.setMinHeight(this.rootContainer.getHeight() - this.titleRow.getHeight2() - (this.rootContainer.children.contains(this.pageBar) ? this.pageBar.getHeight2() : 0));
		}
		this.listView.layoutChildAt(0);
		// Each page button takes half the screen width minus the bar's padding and half the width
		// of its scroll indicator, as on the post list's page bar.
		this.nextPageButton.setWidth((GameCanvas.getScreenWidth() >> 1) - this.pageBar.getPaddingLeft() - (this.pageBar.getBarWidth() >> 1));
		this.prevPageButton.setWidth((GameCanvas.getScreenWidth() >> 1) - this.pageBar.getPaddingLeft() - (this.pageBar.getBarWidth() >> 1));
		if (this.bottomRow != null) {
			// The bottom row's y is set to the page bar's height.
			this.bottomRow.setBounds2(0, this.pageBar.getHeight2(), GameCanvas.getScreenWidth(), 0);
		}
		this.emptyLabel.setWidth(w);
		// The empty label spans the given width and half of the container's height.
		this.emptyLabel.setHeight(this.rootContainer.getHeight() >> 1);
		this.rootContainer.layoutChildAt(0);
	}

	private static String buildSearchJson(final Vector rangeVector, final Vector orVector, final String andstr, final int majorId, final int minorId, final int pageNo, final String cityScriptIndex) {
		// Any exception while building leaves jsonString null, and that null is returned.
		String jsonString = null;
		final StringBuffer jsonBuffer = new StringBuffer();
		try {
			jsonBuffer.append('{');
			// Every scalar, numbers included, is written as a quoted string. pageSize 10 matches
			// the divisor used for pageCount.
			jsonBuffer.append(new StringBuffer().append("\"customerId\":\"").append(AppGlobals.customerId).append("\",").toString());
			jsonBuffer.append(new StringBuffer().append("\"cityScriptIndex\":\"").append(cityScriptIndex).append("\",").toString());
			jsonBuffer.append(new StringBuffer().append("\"categoryId\":\"").append(majorId).append("\",").toString());
			jsonBuffer.append(new StringBuffer().append("\"majorCategoryScriptIndex\":\"").append(minorId).append("\",").toString());
			jsonBuffer.append(new StringBuffer().append("\"pageIndex\":\"").append(pageNo).append("\",").toString());
			jsonBuffer.append("\"pageSize\":\"10\",");
			jsonBuffer.append("\"queryFilters\":[");
			// isRangeEmpty false means a '{' has been written and not yet closed; the check after
			// the loop closes it.
			boolean isRangeEmpty = true;
			if (rangeVector != null && rangeVector.size() > 0) {
				jsonBuffer.append('{');
				isRangeEmpty = false;
				for (int i = 0; i < rangeVector.size(); ++i) {
					final GJFilter filter;
					final GJFilterItem fromItem = (filter = (GJFilter) rangeVector.elementAt(i)).rangeFrom;
					final GJFilterItem toItem = filter.rangeTo;
					// A rangeFrom with both subtitle and value set is written as a range; for
					// example, subtitle 100 and value 500 on filter price give
					// {"low_range":"100","up_range":"500","name":"price"}.
					if (fromItem instanceof GJFilterItem && fromItem.subtitle != null && fromItem.value != null) {
						if (fromItem.subtitle != null && fromItem.value != null) {
							jsonBuffer.append(new StringBuffer().append("\"low_range\":\"").append(fromItem.subtitle).append("\",").toString());
						}
						jsonBuffer.append(new StringBuffer().append("\"up_range\":\"").append(fromItem.value).append("\",").toString());
						jsonBuffer.append(new StringBuffer().append("\"name\":\"").append(filter.value).append("\"").toString());
						jsonBuffer.append('}');
						isRangeEmpty = true;
						if (i != rangeVector.size() - 1) {
							jsonBuffer.append(",{");
							isRangeEmpty = false;
						}
					}
					else if (fromItem instanceof GJFilterItem) {
						// For the filter with this fixed title, the item's extraInfo is used as
						// the name when it is present.
						if (filter.title.equals("\u7c7b\u522b")) {
							if (fromItem.extraInfo != null) {
								jsonBuffer.append(new StringBuffer().append("\"name\":\"").append(fromItem.extraInfo).append("\",").toString());
							}
							else {
								jsonBuffer.append(new StringBuffer().append("\"name\":\"").append(filter.value).append("\",").toString());
							}
						}
						else {
							jsonBuffer.append(new StringBuffer().append("\"name\":\"").append(filter.value).append("\",").toString());
						}
						jsonBuffer.append("\"operator\":\"=\",");
						jsonBuffer.append(new StringBuffer().append("\"value\":\"").append(fromItem.title).append("\"").toString());
						jsonBuffer.append('}');
						isRangeEmpty = true;
						// A separator and a new object are opened when more filters follow, or
						// when rangeTo still has to be written for this filter.
						if (i != rangeVector.size() - 1) {
							if (toItem != null) {
								jsonBuffer.append(",{");
								isRangeEmpty = false;
							}
							else {
								jsonBuffer.append(",{");
								isRangeEmpty = false;
							}
						}
						else if (toItem != null) {
							jsonBuffer.append(",{");
							isRangeEmpty = false;
						}
					}
					// rangeTo becomes a second street_id equality object. For example, district 3
					// with street 12 gives
					// {"name":"district_id","operator":"=","value":"3"},{"name":"street_id","operator":"=","value":"12"}.
					if (toItem != null) {
						jsonBuffer.append("\"name\":\"street_id\",");
						jsonBuffer.append("\"operator\":\"=\",");
						jsonBuffer.append(new StringBuffer().append("\"value\":\"").append(toItem.title).append("\"").toString());
						jsonBuffer.append('}');
						isRangeEmpty = true;
						if (i != rangeVector.size() - 1) {
							jsonBuffer.append(",{");
							isRangeEmpty = false;
						}
					}
				}
			}
			if (!isRangeEmpty) {
				jsonBuffer.append('}');
			}
			jsonBuffer.append("],");
			// The title keyword comes first in andKeywords, followed by each text filter. Values
			// are escaped but names are not. With no keyword and no text filters, the key is left
			// out.
			if (andstr != null && andstr.length() > 0) {
				jsonBuffer.append("\"andKeywords\":[");
				jsonBuffer.append('{');
				jsonBuffer.append("\"name\":\"title\",");
				jsonBuffer.append(new StringBuffer().append("\"value\":\"").append(escapeJson(andstr)).append("\"").toString());
				jsonBuffer.append('}');
			}
			if (orVector != null && orVector.size() > 0) {
				if (andstr != null && andstr.length() > 0) {
					jsonBuffer.append(",{");
				}
				else {
					jsonBuffer.append("\"andKeywords\":[");
					isRangeEmpty = false;
					jsonBuffer.append('{');
				}
				for (int i = 0; i < orVector.size(); ++i) {
					final GJFilter filter;
					final GJFilterItem bean;
					if ((bean = (filter = (GJFilter) orVector.elementAt(i)).rangeFrom) instanceof GJFilterItem) {
						jsonBuffer.append(new StringBuffer().append("\"name\":\"").append(filter.value).append("\",").toString());
						jsonBuffer.append("\"operator\":\"=\",");
						jsonBuffer.append(new StringBuffer().append("\"value\":\"").append(escapeJson(bean.title)).append("\"").toString());
						jsonBuffer.append('}');
						isRangeEmpty = true;
						if (i != orVector.size() - 1) {
							jsonBuffer.append(",{");
						}
					}
				}
				if (!isRangeEmpty) {
					jsonBuffer.append('}');
				}
				jsonBuffer.append("],");
			}
			else if (andstr != null && andstr.length() > 0) {
				jsonBuffer.append("],");
			}
			// orKeywords is always sent empty, and results are sorted by post_at in descending
			// order.
			jsonBuffer.append("\"orKeywords\":[");
			jsonBuffer.append("],");
			jsonBuffer.append("\"sortKeywords\":[");
			jsonBuffer.append('{');
			jsonBuffer.append("\"field\":\"post_at\",");
			jsonBuffer.append("\"sort\":\"desc\"");
			jsonBuffer.append('}');
			jsonBuffer.append(']');
			jsonBuffer.append('}');
			jsonString = jsonBuffer.toString();
		}
		catch (Exception ex) {}
		return jsonString;
	}

	// Escapes backslashes and quotes so user-typed text cannot break the JSON query.
	private static String escapeJson(final String text) {
		if (text == null) {
			return null;
		}
		// Each quote and backslash gets a backslash in front of it; for example, a"b becomes a\"b.
		final StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); ++i) {
			final char ch = text.charAt(i);
			if (ch == '"' || ch == '\\') {
				escaped.append('\\');
			}
			escaped.append(ch);
		}
		return escaped.toString();
	}

	private void updatePageButtons() {
		// On the first page the previous button is greyed and cannot take focus, and on the last
		// page the same happens to next. For example, page 0 of 2 disables previous and enables
		// next.
		if (this.currentPage == 0) {
			this.prevPageButton.setFocusable(false);
			this.prevPageButton.setFontColor(14079702);
			this.prevPageButton.setEdgeColor(9868950);
			this.prevPageButton.setFocused(false, 2);
		}
		else {
			this.prevPageButton.setFocusable(true);
			this.prevPageButton.setFocusBgColor(6722786);
			this.prevPageButton.setFontColor(12767217);
			this.prevPageButton.setFocusFontColor(16777200);
			this.prevPageButton.setEdgeColor(2776754);
		}
		if (this.currentPage == this.pageCount - 1) {
			this.nextPageButton.setFocusable(false);
			this.nextPageButton.setFontColor(14079702);
			this.nextPageButton.setEdgeColor(9868950);
			this.nextPageButton.setFocused(false, 2);
		}
		else {
			this.nextPageButton.setFocusable(true);
			this.nextPageButton.setFocusBgColor(6722786);
			this.nextPageButton.setFontColor(12767217);
			this.nextPageButton.setFocusFontColor(16777200);
			this.nextPageButton.setEdgeColor(2776754);
		}
	}

	private void searchPosts(final Object data, final boolean push) {
		// regularFilters feeds queryFilters and andFilters feeds andKeywords. Meanwhile title
		// collects a readable summary for the title row.
		final Vector regularFilters = new Vector();
		final Vector andFilters = new Vector();
		String title = "";
		if (data != null) {
			final Vector filters = (Vector) data;
			boolean fromAll = true;
			for (int i = 0; i < filters.size(); ++i) {
				final GJFilter filter;
				// For mode-3 text filters, the keyword filter sets keyword, while any other one
				// has its rangeFrom replaced in the shared vector by a fresh item carrying only
				// the text, and is then sent in andKeywords.
				if ((filter = (GJFilter) filters.elementAt(i)).mode == 3) {
					if (filter.rangeFrom != null) {
						String  string;
						if ((string = filter.rangeFrom.title) != null && string.length() > 0) {
							// Parts are joined with commas; for example, titles A and B with codes
							// x and y give "A:x,B:y".
							if (title.length() > 0) {
								title = new StringBuffer().append(title).append(",").toString();
							}
							title = new StringBuffer().append(title).append(filter.title).append(string).toString();
							fromAll = false;
							if (filter.value.equals("guan_jian_zi")) {
								this.keyword = string;
							}
							else {
								final GJFilterItem gji = new GJFilterItem();
								gji.title = string;
								filter.rangeFrom = gji;
								andFilters.addElement(filter);
							}
						}
						else {
							this.keyword = "";
						}
					}
				}
				else {
					if (filter.rangeFrom != null) {
						if (title.length() > 0) {
							title = new StringBuffer().append(title).append(",").toString();
						}
						// A district filter shows its from code plus "-" and the to code when
						// present.
						if (filter.value.equals("district_id")) {
							final GJFilterItem rangeFrom;
							if ((rangeFrom = filter.rangeFrom) != null && rangeFrom.code != null) {
								title = new StringBuffer().append(title).append(filter.title).append(":").append(rangeFrom.code).toString();
								final GJFilterItem rangeTo;
								if ((rangeTo = filter.rangeTo) != null && rangeTo.code != null) {
									title = new StringBuffer().append(title).append("-").append(rangeTo.code).toString();
								}
							}
						}
						else {
							title = new StringBuffer().append(title).append(filter.title).append(":").append(filter.rangeFrom.code).toString();
						}
					}
					// A "-1" item means no restriction, and such filters are not sent. fromAll
					// stays true only when every other filter has a "-1" item and no text filter
					// has text. A "-1" rangeTo is dropped before sending.
					if (filter.rangeFrom == null || !filter.rangeFrom.title.equals("-1")) {
						fromAll = false;
					}
					if (filter.rangeFrom != null && !filter.rangeFrom.title.equals("-1")) {
						if (filter.rangeTo != null && filter.rangeTo.title.equals("-1")) {
							filter.rangeTo = null;
						}
						regularFilters.addElement(filter);
					}
				}
			}
			// An empty summary, or one made only of unrestricted filters, is replaced by the fixed
			// placeholder title.
			if (title.length() <= 0 || fromAll) {
				title = "\u4e0d\u9650\u7b5b\u9009\u6761\u4ef6";
			}
		}
		else {
			title = "\u4e0d\u9650\u7b5b\u9009\u6761\u4ef6";
		}
		final String requestUrl = "http://mobds.classifieds.example/DataSharing.aspx?interface=SearchPostsByJson";
		// Both category ids must be numeric, or parseInt throws NumberFormatException out of this
		// method. Subscribe mode sends the subscription's title as the city index.
		final String argument = TextUtil.encode(buildSearchJson(regularFilters, andFilters, this.keyword, Integer.parseInt(this.majorCategoryId), Integer.parseInt(this.minorCategoryId), this.pendingPage, (this.fromSubscribe && this.subscribeFilter != null) ? this.subscribeFilter.title : AppGlobals.cityId));
		final Hashtable params;
		(params = new Hashtable()).put("jsonArgs", argument);
		final ResponseDataParser dataParser = AppGlobals.createRequest(requestUrl, null, NetworkManager.buildQuery(params), new StringBuffer().append(requestUrl).append(argument).toString());
		// The title row shows the summary, or a fixed prompt when no condition is set.
		if (title != null && title.length() > 0 && !title.equals("\u4e0d\u9650\u7b5b\u9009\u6761\u4ef6")) {
			this.titleRow.setTitle(title);
			this.titleRow.setValue(UiStrings.filterTitle);
		}
		else {
			this.titleRow.setTitle("\u8bf7\u9009\u62e9\u7b5b\u9009\u6761\u4ef6");
			this.titleRow.setValue(UiStrings.filterTitle);
		}
		boolean isMinorClick = false;
		final Object minorClick;
		// Each click flag present attaches a SeqID header carrying a newly generated id. The flag
		// is removed after logging, so one id is produced per click.
		if ((minorClick = this.attributes.get("minor_category_clicked")) != null) {
			isMinorClick = (Boolean) minorClick;
		}
		String minorSeqID = null;
		if (isMinorClick) {
			final Hashtable headers = new Hashtable(2);
			minorSeqID = AppGlobals.generateUuid();
			headers.put("SeqID", minorSeqID);
			dataParser.setHeaders(headers);
		}
		boolean isStartClick = false;
		final Object startClick;
		if ((startClick = this.attributes.get("start_filter_clicked")) != null) {
			isStartClick = (Boolean) startClick;
		}
		String startSeqID = null;
		if (isStartClick) {
			final Hashtable headers2 = new Hashtable(2);
			startSeqID = AppGlobals.generateUuid();
			headers2.put("SeqID", startSeqID);
			dataParser.setHeaders(headers2);
		}
		boolean isFukinSmallClassClick = false;
		final Object fukinSmallClassClick;
		if ((fukinSmallClassClick = this.attributes.get("fukin_small_class_clicked")) != null) {
			isFukinSmallClassClick = (Boolean) fukinSmallClassClick;
		}
		String fukinSeqID = null;
		if (isFukinSmallClassClick) {
			final Hashtable headers3 = new Hashtable(2);
			fukinSeqID = AppGlobals.generateUuid();
			headers3.put("SeqID", fukinSeqID);
			dataParser.setHeaders(headers3);
		}
		// push is passed on to requestData. loadingRequest tracks the new request, and
		// needsRefresh is cleared so its reply gets laid out.
		this.footerBar.setHandler(this.requestData(dataParser, true, false, push, false, false));
		this.loadingRequest = this.currentRequest;
		this.needsRefresh = false;
		// Each id is logged after the request has been handed off, using the same value that was
		// sent in the header.
		if (isMinorClick) {
			AppGlobals.stats.logEvent(8, new Object[] { minorSeqID });
			this.attributes.remove("minor_category_clicked");
		}
		if (isStartClick) {
			AppGlobals.stats.logEvent(11, new Object[] { startSeqID });
			this.attributes.remove("start_filter_clicked");
		}
		if (isFukinSmallClassClick) {
			AppGlobals.stats.logEvent(8, new Object[] { fukinSeqID });
			this.attributes.remove("fukin_small_class_clicked");
		}
	}

	private void showAlert(final String message, final byte parameter) {
		final TextPage dialog;
		(dialog = (TextPage) WidgetFactory.createWidget(Commands.POPUP_TEXT_TYPE)).setMessage(message);
		// The popup reports its commands through a ScreenCommandListener bound to this screen. The
		// window manager is created the first time a popup is needed.
		dialog.setLayoutMode(2);
		dialog.setFooterText(UiStrings.commonButtons[11]);
		dialog.setFooterHint(UiStrings.commonButtons[12]);
		dialog.setNavigator(new ScreenCommandListener(this));
		if (this.commandQueue == null) {
			this.commandQueue = new WindowManager();
		}
		this.commandQueue.pushWindow((byte) 0, dialog, this);
	}

	public final void onFocusChanged(final boolean setVisible) {
		// Pending ad and image tasks are cancelled on every focus change. On becoming visible, the
		// loaded flags are cleared while a rotator exists, so the next apply call can build that
		// row again.
		this.cancelPendingImageRequests(true);
		if (setVisible) {
			if (this.topRotator != null) {
				this.topLoaded = false;
			}
			if (this.bottomRotator != null) {
				this.bottomLoaded = false;
			}
		}
		super.onFocusChanged(setVisible);
	}

	private static Class loadClass(final String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException ex) {
			// A missing class is rethrown as NoClassDefFoundError with the same message.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * These static accessors give the rotator threads, which are constructed with this screen,
	 * read access to its private state. The clear methods set the pending flag to false and return
	 * false whatever argument they get.
	 */
	static /* synthetic */ boolean isTopLoaded(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.topLoaded;
	}

	static /* synthetic */ SplashAdvert[] onTaskChanged(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.topItems;
	}

	static /* synthetic */ ImageCarousel getTopGallery(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.topGallery;
	}

	static /* synthetic */ Image[] getTopImages(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.topImages;
	}

	static /* synthetic */ boolean isTopPending(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.topPending;
	}

	static /* synthetic */ boolean clearTopPending(final CategoryListScreen categoryListScreen, final boolean topPending) {
		categoryListScreen.topPending = false;
		return false;
	}

	static /* synthetic */ Dispatcher getController(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.dispatcher;
	}

	static /* synthetic */ boolean isBottomLoaded(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.bottomLoaded;
	}

	static /* synthetic */ SplashAdvert[] getBottomItems(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.bottomItems;
	}

	static /* synthetic */ ImageCarousel getBottomGallery(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.bottomGallery;
	}

	static /* synthetic */ Image[] getBottomImages(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.bottomImages;
	}

	static /* synthetic */ boolean isBottomPending(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.bottomPending;
	}

	static /* synthetic */ boolean clearBottomPending(final CategoryListScreen categoryListScreen, final boolean bottomPending) {
		categoryListScreen.bottomPending = false;
		return false;
	}

	static /* synthetic */ Dispatcher getHost(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.dispatcher;
	}

	static /* synthetic */ Dispatcher getNavigator(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.dispatcher;
	}

	static /* synthetic */ Dispatcher getDispatcher(final CategoryListScreen categoryListScreen) {
		return categoryListScreen.dispatcher;
	}
}
