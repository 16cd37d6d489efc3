/*
 * Shows a map image for a post, with zoom-in and zoom-out buttons below it. setActive reads the
 * post and category attributes, resets zoom to the middle level and requests the picture, and each
 * zoom press changes the requested level and requests again. zoomLevel holds the level requested
 * and zoomState the last level that loaded. onDataReceived either commits the request and disables
 * the button at either end of the 0..2 range, or rolls zoomLevel back when no image came. Button
 * presses are ignored while the footer's loading scroll runs.
 */
package app.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.network.NetworkManager;
import app.event.DataModel;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ImageItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.platform.AppPlatform;

public final class ZoomMapPage extends BaseScreen implements ComponentVisitor {
   private String postId;
   private String majorCategory;
   private String minorCategory;
   /**
    * Image item size, computed once in createBody from the canvas width and the container height
    * left after the button bar.
    */
   private int imageWidth;
   private int imageHeight;
   /**
    * Level of the most recent request; it may run ahead of zoomState until a result arrives.
    */
   private int zoomLevel;
   /**
    * Level of the image currently shown; it becomes zoomLevel on success and zoomLevel is reset to
    * it on failure.
    */
   private int zoomState;
   private ScrollBar mapContainer;
   private ButtonItem zoomInButton;
   private ButtonItem zoomOutButton;
   private ImageItem mapImageItem;
   private ScrollBar buttonBar;

   public ZoomMapPage(int id, Dispatcher dispatcher) {
      super(id, dispatcher);
      this.headerImage.setText(UiStrings.menuTitles[11]);
      this.footerBar.setRightText(UiStrings.commonButtons[2]);
   }

   protected final ScrollBar createBody() {
      this.mapContainer = (ScrollBar)WidgetFactory.createWidget(Commands.MAP_PANEL);
      this.mapContainer.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
      this.mapImageItem = new ImageItem();
      this.mapContainer.addChild(this.mapImageItem);
      this.buttonBar = (ScrollBar)WidgetFactory.createWidget(Commands.BUTTON_BAR);
      this.zoomInButton = (ButtonItem)WidgetFactory.createWidget(Commands.ICON_BUTTON);
      // Each button takes half of the screen width left over after the bar's scroll indicator,
      // minus the bar's left bound, as the page bars' buttons do.
      this.zoomInButton.setWidth((GameCanvas.getScreenWidth() - this.buttonBar.getBarWidth() >> 1) - this.buttonBar.getPaddingLeft());
      this.zoomInButton.setIconImage(ImageCache.loadMaskedImage("/widget/manify.png", "/widget/manifyf.bin"));
      ButtonItem zoomIn = this.zoomInButton;
      String zoomInPath = "/widget/manify.png";
      zoomIn.setSelectedIcon(ImageCache.openImage("/widget/manify.png"));
      this.zoomInButton.setFocusIcon(ImageCache.loadMaskedImage("/widget/manify.png", "/widget/manifyu.bin"));
      this.zoomInButton.setHandler(this);
      this.zoomInButton.setFocusable(true);
      this.zoomInButton.setOverlayAlpha(204);
      this.zoomInButton.applyFillAlpha(127);
      this.buttonBar.addChild(this.zoomInButton);
      this.zoomOutButton = (ButtonItem)WidgetFactory.createWidget(Commands.ICON_BUTTON);
      this.zoomOutButton.setWidth((GameCanvas.getScreenWidth() - this.buttonBar.getBarWidth() >> 1) - this.buttonBar.getPaddingLeft());
      this.zoomOutButton.setIconImage(ImageCache.loadMaskedImage("/widget/minify.png", "/widget/minifyf.bin"));
      ButtonItem zoomOut = this.zoomOutButton;
      String zoomOutPath = "/widget/minify.png";
      zoomOut.setSelectedIcon(ImageCache.openImage("/widget/minify.png"));
      this.zoomOutButton.setFocusIcon(ImageCache.loadMaskedImage("/widget/minify.png", "/widget/minifyu.bin"));
      this.zoomOutButton.setHandler(this);
      this.zoomOutButton.setFocusable(true);
      this.zoomOutButton.setOverlayAlpha(204);
      this.zoomOutButton.applyFillAlpha(127);
      this.buttonBar.addChild(this.zoomOutButton);
      this.buttonBar.layoutChildAt(0);
      // Width is the canvas width minus the container's left and right padding, and height is the
      // container height minus the button bar.
      this.imageWidth = AppPlatform.canvas.getWidth() - this.mapContainer.getPaddingLeft() - this.mapContainer.getPaddingRight();
      this.imageHeight = this.mapContainer.getHeight() - this.buttonBar.getHeight2();
      this.mapImageItem.setWidth(this.imageWidth);
      this.mapImageItem.setHeight(this.imageHeight);
      this.mapContainer.addChild((Component)this.buttonBar);
      this.mapContainer.layoutChildAt(0);
      // Called here so the page is laid out before createBody returns the container.
      this.layout();
      return this.mapContainer;
   }

   protected final ScreenWrapper createMenu() {
      return null;
   }

   public final void onDataReceived(Object data, DataModel model) {
      // A null result means no usable image: the requested level is rolled back to the shown one
      // and a fixed message is displayed.
      if (data == null) {
         this.zoomLevel = this.zoomState;
         this.footerBar.stopScroll();
         this.showMessage("\u975e\u6cd5\u56fe\u7247\u683c\u5f0f");
      } else {
         Image mapImage = (Image)data;
         // The image is drawn as the container's icon, not through the image item.
         this.mapContainer.setIcon(mapImage);
         this.zoomState = this.zoomLevel;
         // Both buttons are re-enabled with their normal colours first, so one disabled at an end
         // works again once the level moves off that end.
         this.zoomInButton.setFocusable(true);
         this.zoomInButton.setBgColor(6722786);
         this.zoomInButton.setFocusBgColor(12767217);
         this.zoomOutButton.setFocusable(true);
         this.zoomOutButton.setBgColor(6722786);
         this.zoomOutButton.setFocusBgColor(12767217);
         // At the outermost and innermost zoom the matching button is disabled
         if (this.zoomState == 0) {
            if (this.zoomOutButton.isFocused()) {
               this.focusManager.focusPrevious();
            }

            this.zoomOutButton.setFocusable(false);
            this.zoomOutButton.setFocusBgColor(14079702);
            this.zoomOutButton.setFontColor(6710886);
         } else if (this.zoomState == 2) {
            if (this.zoomInButton.isFocused()) {
               this.focusManager.focusNext();
            }

            this.zoomInButton.setFocusable(false);
            this.zoomInButton.setFocusBgColor(14079702);
            this.zoomInButton.setFontColor(6710886);
         }

         this.mapContainer.layoutChildAt(0);
         this.footerBar.stopScroll();
         this.dispatcher.repaint();
      }
   }

   public final void setActive(boolean active) {
      this.attributes.get("laglng");
      this.postId = (String)this.attributes.get("data");
      this.majorCategory = (String)this.attributes.get("majorcate");
      this.minorCategory = (String)this.attributes.get("minicate");
      // Both levels start at 1, the middle of the 0..2 range.
      this.zoomState = 1;
      this.zoomLevel = 1;
      this.loadMapPicture();
   }

   /**
    * Starts the loading scroll and requests the map for the current container size, e.g.
    * "240x250", with the zoom sent one-based, so levels 0..2 become "1".."3".
    */
   private void loadMapPicture() {
      this.footerBar.startScroll(UiStrings.loadingMessages[1]);
      String url = "http://api.classifieds.example/DataSharing.aspx?interface=GetMapPicture";
      Hashtable params = new Hashtable();
      params.put("cityScriptIndex", AppGlobals.cityId);
      params.put("categoryId", this.majorCategory);
      params.put("majorCategoryScriptIndex", this.minorCategory);
      params.put("postId", this.postId);
      params.put("size", new StringBuffer().append(this.mapContainer.getWidth2()).append("x").append(this.mapContainer.getHeight2()).toString());
      params.put("zoom", new StringBuffer().append(this.zoomLevel + 1).append("").toString());
      params.put("format", "png");
      Object latLng;
      // The latlng parameter is sent only when the attribute is present.
      if ((latLng = this.attributes.get("laglng")) != null) {
         params.put("latlng", latLng);
      }

      ResponseDataParser request;
      (request = AppGlobals.createRequest(url, null, NetworkManager.buildQuery(params), null)).markLoaded(true);
      // The request's return value becomes the footer's handler, the same way FeedbackPage hands
      // over its request.
      this.footerBar.setHandler(this.requestData(request, true, false, true, false, false));
   }

   protected final boolean handleAction(int action) {
      // Only action 1 is reported as handled.
      return action == 1;
   }

   public final void visit(FocusableItem item) {
      // Presses are ignored while a map request is still loading.
      if (!this.footerBar.isScrollStopped()) {
         return;
      }

      if (item == this.zoomInButton) {
         ++this.zoomLevel;
      } else if (item == this.zoomOutButton) {
         --this.zoomLevel;
      }

      // The request is issued before the relayout; the new image is applied later in
      // onDataReceived.
      this.loadMapPicture();
      this.mapContainer.layoutChildAt(0);
   }

   public final void onResize(int newWidth, int newHeight) {
      super.onResize(newWidth, newHeight);
      this.mapContainer.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
      this.zoomInButton.setWidth((GameCanvas.getScreenWidth() - this.buttonBar.getBarWidth() >> 1) - this.buttonBar.getPaddingLeft());
      this.zoomOutButton.setWidth((GameCanvas.getScreenWidth() - this.buttonBar.getBarWidth() >> 1) - this.buttonBar.getPaddingLeft());
      // The button bar is placed at the header's height with a fixed height of 60 px before both
      // containers are laid out again.
      this.buttonBar.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), 60);
      this.buttonBar.layoutChildAt(0);
      this.mapContainer.layoutChildAt(0);
   }
}
