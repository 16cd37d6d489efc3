/*
 * Draws a bottom bar with left and right soft-key labels and a center area that shows, in priority
 * order, a timed notice, a badge, center text or the current clock. startScroll swaps the center
 * for a scroll bar and a cancel label at the right, and the presence of that scroll bar decides
 * what paint, handleClick and scroll do. scroll() is polled to advance the bar or expire a notice,
 * and returns whether anything changed. Taps on the side labels become key events on the current
 * screen of the dispatcher's navigator, and a tap on the cancel label sets state on the handler
 * task and ends the scroll.
 */
package app.ui2;

import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.Task;
import app.render.Graphics2;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.platform.AppPlatform;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class FootBar extends Component implements Scrollable {
   private String leftText;
   private String rightText;
   private String centerText;
   private ScrollBarItem scrollbar;
   private int scrollTick;
   /**
    * Amount passed to ScrollBarItem.advance on each scroll() call.
    */
   private int scrollSpeed;
   private String scrollLabel;
   private boolean visible;
   private Task handler;
   private String notice;
   /**
    * Milliseconds when showNotice was last called; scroll() measures the notice's lifetime from
    * it.
    */
   private long noticeTime;
   private Image scrollbarImage;
   private Image badgeImage;
   private String badgeText;
   /**
    * Shared by every FootBar and set to the current time on each clock paint.
    */
   private static Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

   public FootBar() {
      this.visible = true;
      this.scrollTick = 0;
      this.scrollSpeed = 8;
   }

   public final Task getHandler() {
      return this.handler;
   }

   public final void setHandler(Task task) {
      this.handler = task;
   }

   public final void setFont(Font font) {
      super.setFont(font);
      int minHeight;
      // Only grows the bar: a 14-pixel font and a height of 16 give 20, while a height already at
      // 24 stays 24.
      if ((minHeight = GameCanvas.getFontHeight() + 6) > this.height) {
         this.height = minHeight;
      }

   }

   public final void setIcon(Image image) {
      super.setIcon(image);
      int imageHeight;
      // Grows the height to fit the image and never shrinks it; the image must not be null.
      if ((imageHeight = image.getHeight()) > this.height) {
         this.height = imageHeight;
      }

   }

   public final String getLeftText() {
      return this.leftText;
   }

   public final void setLeftText(String value) {
      this.leftText = value;
   }

   public final String getRightText() {
      return this.rightText;
   }

   public final void setRightText(String value) {
      this.rightText = value;
   }

   /**
    * Returns the label given to startScroll; the text set by setCenterText is read only by paint.
    */
   public final String getCenterText() {
      return this.scrollLabel;
   }

   public final void setCenterText(String value) {
      this.centerText = value;
   }

   public final void setScrollbarImage(Image image) {
      this.scrollbarImage = image;
   }

   /**
    * Builds a fresh scroll bar each call, replacing any running one; the bar's presence switches
    * paint, click and scroll into scrolling mode.
    */
   public final synchronized void startScroll(String label) {
      this.scrollbar = (ScrollBarItem)WidgetFactory.createWidget(Commands.SCROLLBAR);
      // Without a custom image the default bar image is loaded from resources; both branches size
      // the bar the same way.
      if (this.scrollbarImage == null) {
         Image image = ImageCache.openImage("/footbar/scrollbar.png");
         int imageHeight = image.getHeight();
         // Centers the bar image vertically and leaves room for the cancel label: top 300, height
         // 30 and a 20-pixel image give 305; a 240-wide bar with a 30-pixel label and 4-pixel
         // paddings gives 240 - 15 - 30 - 4 - 4 = 187.
         int barTop = this.top + (this.height - imageHeight) / 2;
         int barWidth = this.width - 15 - this.font.stringWidth(UiStrings.commonButtons[3]) - this.getPaddingLeft() - this.getPaddingRight();
         this.scrollbar.setLeft(5);
         this.scrollbar.setTop(barTop);
         this.scrollbar.setWidth(barWidth);
         this.scrollbar.setHeight(this.height - 2);
         this.scrollbar.setIcon(ImageCache.openImage("/footbar/bg_middle.png"));
         this.scrollbar.setScrollImage(image);
      } else {
         int imageHeight = this.scrollbarImage.getHeight();
         int barTop = this.top + (this.height - imageHeight) / 2;
         int barWidth = this.width - 15 - this.font.stringWidth(UiStrings.commonButtons[3]) - this.getPaddingLeft() - this.getPaddingRight();
         this.scrollbar.setLeft(5);
         this.scrollbar.setTop(barTop);
         this.scrollbar.setWidth(barWidth);
         this.scrollbar.setHeight(this.height - 2);
         this.scrollbar.setIcon(ImageCache.openImage("/footbar/bg_middle.png"));
         this.scrollbar.setScrollImage(this.scrollbarImage);
      }

      this.scrollbar.capped = true;
      this.scrollLabel = label;
   }

   /**
    * Also drops the handler, so a later tap on the cancel region changes no task's state.
    */
   public final synchronized void stopScroll() {
      this.scrollbar = null;
      this.handler = null;
      this.visible = true;
   }

   public final boolean isScrollStopped() {
      return this.scrollbar == null;
   }

   /**
    * The background image, if any, is stretched over the whole bar; otherwise bgColor is filled.
    */
   public final void paint(Graphics2 g) {
      if (this.icon != null) {
         Graphics2.fillImage(g, this.icon, this.left, this.top, this.width, this.height);
      } else {
         g.setColor(this.bgColor);
         g.fillRect(this.left, this.top, this.width, this.height);
      }

      g.setColor(this.fgColor);
      if (this.notice != null && this.scrollbar == null) {
         // Shift binds looser than minus, so x is (width - textWidth) / 2; anchor 20 is TOP|LEFT.
         g.drawString(this.notice, this.width - this.font.stringWidth(this.notice) >> 1, this.top + (this.height - GameCanvas.getFontHeight() >> 1), 20);
      } else if (this.badgeImage != null && this.badgeText != null && this.scrollbar == null) {
         int badgeWidth = this.badgeImage.getWidth() + this.font.stringWidth(this.badgeText) + 3;
         int centerY = this.top + this.height / 2;
         int badgeX = (this.width - badgeWidth) / 2;
         // Anchor 6 is VCENTER|LEFT, so the image is centered on centerY while the text is drawn
         // from its top edge 3 pixels to the image's right.
         g.drawImage(this.badgeImage, badgeX, centerY, 6);
         badgeX += this.badgeImage.getWidth() + 3;
         g.drawString(this.badgeText, badgeX, this.top + (this.height - this.font.getHeight() >> 1) - 2, 20);
      } else if (this.centerText != null && this.scrollbar == null) {
         g.drawString(this.centerText, this.width - this.font.stringWidth(this.centerText) >> 1, this.top + (this.height - GameCanvas.getFontHeight() >> 1), 20);
      } else if (this.scrollbar == null) {
         // show the current time as HH:MM
         String time = "";
         // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
         calendar.setTime(new Date());
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         String clock;
         // Zero-pads each part to two digits, so 9:05 is drawn as 09:05.
         if (hour < 10) {
            clock = (new StringBuffer()).append(time).append("0").append(hour).toString();
         } else {
            clock = (new StringBuffer()).append(time).append(hour).toString();
         }

         if (minute < 10) {
            clock = (new StringBuffer()).append(clock).append(":0").append(minute).toString();
         } else {
            clock = (new StringBuffer()).append(clock).append(":").append(minute).toString();
         }

         g.drawString(clock, this.width - this.font.stringWidth(clock) >> 1, this.top + (this.height - GameCanvas.getFontHeight() >> 1), 20);
      }

      // While scrolling, the left label is hidden and the right slot shows the cancel label
      // instead of rightText.
      if (this.leftText != null && this.scrollbar == null) {
         g.drawString(this.leftText, this.left + this.getPaddingLeft(), this.top + (this.height - GameCanvas.getFontHeight() >> 1), 20);
      }

      if (this.scrollbar != null) {
         this.scrollbar.paint(g);
         if (this.visible) {
            g.setColor(this.fgColor);
            g.drawString(UiStrings.commonButtons[3], this.width - this.font.stringWidth(UiStrings.commonButtons[3]) - this.getPaddingRight(), this.top + (this.height - GameCanvas.getFontHeight() >> 1), 20);
         }
      } else if (this.rightText != null) {
         g.drawString(this.rightText, this.width - this.font.stringWidth(this.rightText) - this.getPaddingRight(), this.top + (this.height - GameCanvas.getFontHeight() >> 1), 20);
      }

   }

   /**
    * Clears center text on any focus change, so the next paint falls back to the badge or the
    * clock unless a notice is showing.
    */
   public final void onFocusChanged(boolean focused) {
      this.centerText = null;
   }

   /**
    * Regions are tested in order: left label, right label, cancel label. rightText is tested
    * first, so a tap there goes to the navigator even while scrolling. A tap on the cancel label
    * sets state 3 on the handler and its next task and stops a running scroll.
    */
   public final boolean handleClick(int px, int py) {
      if (this.leftText != null && Graphics2.contains(px, py, this.left, this.top, this.getPaddingLeft() + this.font.stringWidth(this.leftText), this.height)) {
         return ((Dispatcher) AppPlatform.getInstance().getService(3)).getNavigator().getCurrent().onKey(1);
      } else if (this.rightText != null && Graphics2.contains(px, py, this.width - this.getPaddingRight() - this.font.stringWidth(this.rightText), this.top, this.getPaddingRight() + this.font.stringWidth(this.rightText), this.height)) {
         return ((Dispatcher) AppPlatform.getInstance().getService(3)).getNavigator().getCurrent().onKey(2);
      } else {
         if (Graphics2.contains(px, py, this.width - this.getPaddingRight() - this.font.stringWidth(UiStrings.commonButtons[3]), this.top, this.getPaddingRight() + this.font.stringWidth(UiStrings.commonButtons[3]), this.height) && this.visible) {
            if (this.handler != null) {
               if (this.handler.getNext() != null) {
                  this.handler.getNext().setState((byte)3);
               }

               this.handler.setState((byte)3);
            }

            if (this.scrollbar != null) {
               this.stopScroll();
               return true;
            }
         }

         // Edges are excluded, so a tap at px == left returns false.
         return px > this.left && px < this.left + this.width && py > this.top && py < this.top + this.height;
      }
   }

   /**
    * Returns true while a repaint is needed: each call with a scroll bar advances it by
    * scrollSpeed.
    */
   public final boolean scroll() {
      if (this.scrollbar == null && this.notice == null) {
         return false;
      } else {
         if (this.scrollbar != null) {
            ScrollBarItem bar = this.scrollbar;
            ++this.scrollTick;
            bar.advance(this.scrollSpeed);
            return true;
         } else {
            if (this.notice != null) {
               // the notice stays for about two seconds
               long now;
               // With noticeTime 1000: at 2500 the notice stays and true is returned; at 3050 it
               // is cleared but true is still returned; at 3200 it is cleared and false is
               // returned.
               if ((now = System.currentTimeMillis()) - this.noticeTime < 2100L) {
                  if (now - this.noticeTime >= 2000L) {
                     this.notice = null;
                  }

                  return true;
               }

               this.notice = null;
            }

            return false;
         }
      }
   }

   /**
    * Restarts the window measured by scroll(); the notice is drawn only while no scroll bar is
    * active.
    */
   public final void showNotice(String text) {
      this.notice = text;
      this.noticeTime = System.currentTimeMillis();
   }

   public final boolean isVisible() {
      return this.visible;
   }

   /**
    * Drawn only when both values are non-null, no scroll bar is active and no notice is showing.
    */
   public final void setBadge(Image image, String text) {
      this.badgeImage = image;
      this.badgeText = text;
   }

   public final void clearBadge() {
      this.badgeImage = null;
      this.badgeText = null;
   }
}
