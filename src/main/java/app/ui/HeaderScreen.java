package app.ui;

import app.Commands;
import app.core.Dispatcher;
import app.ui2.ImageTextItem;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

import javax.microedition.lcdui.Image;

/**
 * 交友模块全屏Screen：带交友样式标题栏和底栏
 * 
 * The title bar is BaseScreen's headerImage, drawn on the friend header background with white
 * text. Its two-step form (ProfileEditScreen) uses the left image and text for step one and the
 * right image and trailing text for step two.
 */
public abstract class HeaderScreen extends BaseScreen {

	public HeaderScreen(int id, Dispatcher dispatcher) {
		super(id, dispatcher);

		footerBar.setIcon(AppPlatform.imageCache.loadImageCached(
				"/friend/footbar_bg.png", true));
		footerBar.setScrollbarImage(AppPlatform.imageCache.loadImageCached(
				"/friend/scrollbar.png", true));

		// Title resource and colour come from Commands for the friend style.
		titleRes = Commands.TITLE_RES;
		titleColor = Commands.TITLE_COLOR;
	}

	/**
	 * The header is at least one text line high, or as high as its background image.
	 */
	protected ScrollBar createHeader() {
		ScrollBar sb = (ScrollBar) WidgetFactory
				.createWidget(Commands.HEADER_LIST);
		headerImage = (ImageTextItem) WidgetFactory
				.createWidget(Commands.IMAGE_TEXT_TYPE);
		Image bg = AppPlatform.imageCache.loadImageCached(
				"/friend/headbar_bg.png", true);
		// The minimum header height is one font line plus 4, raised by a taller background. E.g. a
		// 16-pixel font and a 24-pixel image give 24.
		int h = GameCanvas.getFontHeight() + 4;
		if (bg != null && bg.getHeight() > h) {
			h = bg.getHeight();
		}
		headerImage.setHeight(h);
		headerImage.setFontColor(0xffffff);
		sb.addChild(headerImage);
		sb.layoutChildAt(0);
		return sb;
	}
}
