package app.ui;

import app.Commands;
import app.core.Dispatcher;
import app.widget.Component;
import app.ui2.ScrollBar;
import com.oblalor.platform.AppPlatform;

/**
 * 交友模块基础Screen
 * 
 */
public abstract class FriendBasePage extends BaseScreen {
	/**
	 * The container supplies the clip area used for sizing on resize.
	 */
	protected TabbedPageContainer host;

	public FriendBasePage(int id, Dispatcher dispatcher,
			TabbedPageContainer host) {
		super(id, dispatcher);

		this.host = host;
		footerBar.setIcon(AppPlatform.imageCache.loadImageCached(
				"/friend/footbar_bg.png", true));
		footerBar.setScrollbarImage(AppPlatform.imageCache.loadImageCached(
				"/friend/scrollbar.png", true));

		titleRes = Commands.TITLE_RES;
		titleColor = Commands.TITLE_COLOR;
	}

	/**
	 * The footer is created before the body, but the body is added as a child first.
	 */
	public final void initView() {
		layers[2] = createFooter();
		layers[1] = createBody();

		addChild((Component) layers[1]);
		addChild((Component) layers[2]);

		layout();
		refresh(0);
	}

	/**
	 * These pages have no header of their own.
	 */
	public final ScrollBar createHeader() {
		return null;
	}

	/**
	 * The body fills the host clip area (x, width, height) minus the footer height. It starts at
	 * the page's own top: the host's column puts the page (and all in it) below the tab strip.
	 * The footer is then stacked again below the body's new bounds.
	 */
	public void onResize(int w, int h) {
		int[] clipBounds = host.getClipBounds();
		layers[1].setBounds2(clipBounds[0], getTop(),
				clipBounds[2], clipBounds[3] - footerBar.getHeight2());
		footerBar.setWidth(clipBounds[2]);
		layoutChildAt(0);
	}
}
