/*
 * Hosts three pages from PageFactory behind a strip of equal-width tab buttons and a divider line;
 * only the selected page is a child of the container at any time. selectTab swaps the page in,
 * hands its items to the dispatcher, moves tab focus and lays the page out on its first visit.
 * Key, pointer, command and item calls go to the selected page, while left/right keys and drags
 * over a tab switch tabs. selectedIndex starts at -1, and most forwarding methods index with it
 * directly, so a tab must be selected first through setActive or selectTab.
 */
package app.ui;

import java.util.Vector;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.render.Graphics2;
import app.ui2.ButtonItem;
import app.ui2.FocusableItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Scrollable;
import app.ui2.Sparkline;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

public final class TabbedPageContainer extends BaseScreen {
   /**
    * One entry per tab holds its title, owning page, tab button and a flag set after its first
    * visit; entry i matches the i-th button in the tab strip.
    */
   private TabEntry[] tabItems;
   private ScrollBar tabContainer;
   private ScrollBar tabStrip;
   private Sparkline dividerLine;
   /**
    * -1 means no tab has been selected yet; only getCurrentTab, getItems and onResize check for
    * it.
    */
   public int selectedIndex = -1;

   public TabbedPageContainer(int id, Dispatcher dispatcher) {
      super(id, dispatcher);
   }

   /**
    * Precedence: a PreferredPageIndex attribute in 0..3 wins and is removed so it applies once (3
    * is clamped to the last tab by selectTab); otherwise inactive selects tab 0; otherwise the
    * current page is re-activated with this screen's attributes.
    */
   public final void setActive(boolean active) {
      int preferred;
      if ((preferred = this.attributes.containsKey("PreferredPageIndex") ? ((Integer)this.attributes.get("PreferredPageIndex")).intValue() : -1) >= 0 && preferred < 4) {
         this.selectTab(preferred);
         this.attributes.remove("PreferredPageIndex");
      } else if (!active) {
         this.selectTab(0);
      } else {
         this.tabItems[this.selectedIndex].owner.setAttributes(this.attributes);
         this.tabItems[this.selectedIndex].owner.setActive(true);
         this.tabItems[this.selectedIndex].owner.onUpdate();
      }
   }

   protected final ScrollBar createBody() {
      this.tabContainer = (ScrollBar)WidgetFactory.createWidget(Commands.TAB_CONTAINER);
      this.tabStrip = (ScrollBar)WidgetFactory.createWidget(Commands.TAB_STRIP);
      this.tabStrip.setIcon(AppPlatform.imageCache.loadImageCached("/friend/tabbar_bg.png", true));
      this.tabStrip.setPadding(2, 2, 2, 0);
      this.tabItems = new TabEntry[]{new TabEntry(this, UiStrings.personalMenu[0], (FriendBasePage)PageFactory.createPage(8, this.dispatcher, this)), new TabEntry(this, UiStrings.personalMenu[2], (FriendBasePage)PageFactory.createPage(29, this.dispatcher, this)), new TabEntry(this, UiStrings.personalMenu[3], (FriendBasePage)PageFactory.createPage(36, this.dispatcher, this))};
      String[][] iconPaths = new String[][]{{"/friend/tab_icon_fate_normal.png", "/friend/tab_icon_fate_focused.png"}, {"/friend/tab_icon_pm_normal.png", "/friend/tab_icon_pm_focused.png"}, {"/friend/tab_icon_profile_normal.png", "/friend/tab_icon_profile_focused.png"}};
      // Minimum tab width needed to show an icon next to the label
      int iconTextWidth = AppPlatform.imageCache.loadImageCached(iconPaths[0][0], true).getWidth() + 3 + GameCanvas.defaultFont.stringWidth("\u6d4b\u8bd5");

      for (int i = 0; i < this.tabItems.length; ++i) {
         ButtonItem tab;
         (tab = (ButtonItem)WidgetFactory.createWidget(Commands.BUTTON)).setFocusable(true);
         // Inner strip width is split evenly and the remainder goes to the last tab; e.g. width
         // 240 with 2 px left and right padding gives 236 / 3 = 78 per tab, remainder 2, so the
         // last tab is 80.
         tab.setWidth((this.width - this.tabStrip.getPaddingLeft() - this.tabStrip.getPaddingRight()) / this.tabItems.length);
         int remainder = (this.width - this.tabStrip.getPaddingLeft() - this.tabStrip.getPaddingRight()) % this.tabItems.length;
         if (i == this.tabItems.length - 1) {
            tab.setWidth(tab.getWidth2() + remainder);
         }

         tab.setText(this.tabItems[i].title);
         tab.setAltBasePath("/friend/TabButton/focus/");
         tab.setFontColor(16777215);
         tab.setFocusFontColor(16737945);
         // Icons are added only when the tab is wide enough for icon plus text; narrower tabs show
         // text alone.
         if (iconTextWidth <= tab.getWidth2()) {
            tab.iconGap = 0;
            tab.setSelectedIcon(AppPlatform.imageCache.loadImageCached(iconPaths[i][0], true));
            tab.setIconImage(AppPlatform.imageCache.loadImageCached(iconPaths[i][1], true));
         }

         this.tabItems[i].view = tab;
         this.tabStrip.addChild(tab);
      }

      this.tabStrip.layoutFromStart();
      // The strip and divider are added before any page, so the selected page always comes after
      // them among the container's children.
      this.tabContainer.addChild((Component)this.tabStrip);
      this.dividerLine = (Sparkline)WidgetFactory.createWidget(Commands.COLOR_STRIP);
      this.dividerLine.setIcon(AppPlatform.imageCache.loadImageCached("/friend/space_line.png", true));
      this.tabContainer.addChild(this.dividerLine);
      return this.tabContainer;
   }

   /**
    * Resets the focus manager and focuses its current item again.
    */
   public final void layout() {
      this.focusManager.reset();
      this.focusManager.focusCurrent();
   }

   protected final ScreenWrapper createMenu() {
      return null;
   }

   protected final ScrollBar createHeader() {
      return null;
   }

   protected final ScrollBar createFooter() {
      return null;
   }

   public final TabEntry getCurrentTab() {
      // Falls back to the first entry when no tab is selected yet.
      return this.tabItems[this.selectedIndex < 0 ? 0 : this.selectedIndex];
   }

   /**
    * Out-of-range indexes are clamped, so asking for the tab before the first from tab 0 gives 0,
    * which equals selectedIndex and does nothing.
    */
   public final void selectTab(int index) {
      if (index < 0) {
         index = 0;
      } else if (index >= this.tabItems.length) {
         index = this.tabItems.length - 1;
      }

      if (index != this.selectedIndex) {
         AppGlobals.stats.logEventId(index == 0 ? 178 : (index == 1 ? 179 : (index == 2 ? 180 : 181)));
         // The outgoing page is told it lost focus, removed from the container and its tab button
         // unfocused before the new one is installed.
         if (this.selectedIndex != -1) {
            TabEntry previous;
            (previous = this.tabItems[this.selectedIndex]).owner.onFocusChanged(false);
            this.tabContainer.removeChild(previous.owner);
            previous.view.setFocused(false, 2);
         }

         this.selectedIndex = index;
         TabEntry current = this.tabItems[this.selectedIndex];
         this.tabContainer.addChild((Component)current.owner);
         this.dispatcher.setItems(current.owner.getItems());
         current.view.setFocused(true, 2);
         // First visit to a tab lays it out before activating it
         if (!current.dirty) {
            this.onResize(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            this.refresh(0);
         }

         // Activation receives false on a page's first visit and true on every later one.
         current.owner.setActive(current.dirty);
         current.owner.onUpdate();
         current.dirty = true;
      }
   }

   /**
    * The size is stored even before a tab exists; the strip, divider and page are resized only
    * after one is selected, and the page gets the height minus the strip's.
    */
   public final void onResize(int newWidth, int newHeight) {
      this.width = newWidth;
      this.height = newHeight;
      if (this.selectedIndex < 0) {
         return;
      }

      this.tabStrip.setWidth(newWidth);
      this.dividerLine.setWidth(newWidth);
      if (this.selectedIndex != -1) {
         this.tabItems[this.selectedIndex].owner.onResize(newWidth, newHeight - this.tabStrip.getHeight2());
      }

   }

   public final void setCommand(Scrollable command) {
      this.tabItems[this.selectedIndex].owner.setCommand(command);
   }

   public final Vector getItems() {
      return this.selectedIndex >= 0 ? this.tabItems[this.selectedIndex].owner.getItems() : super.getItems();
   }

   /**
    * Back always returns to the first tab and repaints.
    */
   public final void onBack() {
      this.selectTab(0);
      TabbedPageContainer self = this;
      this.dispatcher.repaint();
   }

   /**
    * Order: an active slot of this container takes the key; with no active slot, a page other than
    * FriendSearchPage first gets the key if it has an active slot or a running footer scroll, then
    * keys 5 and 6 switch tabs, and otherwise the page handles it. A FriendSearchPage gets every
    * key directly, so keys never switch tabs there. With an active index but no slot in it, the
    * key is not handled.
    */
   public final boolean onKey(int key) {
      FriendBasePage page = this.tabItems[this.selectedIndex].owner;
      boolean handled = false;
      if (this.activeIndex != -1 && this.slots[this.activeIndex] != null) {
         handled = this.slots[this.activeIndex].onKey(key);
      } else if (this.activeIndex == -1) {
         if (!(page instanceof FriendSearchPage)) {
            if (page.activeIndex != -1 && page.slots[page.activeIndex] != null) {
               page.onKey(key);
               handled = true;
            }

            if (!handled && !page.footerBar.isScrollStopped()) {
               page.onKey(key);
               handled = true;
            }

            if (handled) {
               return handled;
            }

            // Left and right switch between tabs
            switch(key) {
            case 5:
               this.selectTab(this.selectedIndex - 1);
               return true;
            case 6:
               this.selectTab(this.selectedIndex + 1);
               return true;
            }
         }

         handled = page.onKey(key);
      }

      return handled;
   }

   /**
    * The selected page's active slot or running footer scroll gets the drag first; then the tab
    * buttons are hit-tested, and button i selects tab i because both were built in the same order;
    * any other drag goes to the page.
    */
   public final boolean onPointerDrag(int x, int y) {
      FocusableItem tab;
      FriendBasePage page;
      if ((page = (this.tabItems[this.selectedIndex]).owner).activeIndex != -1 && page.slots[page.activeIndex] != null) {
         page.onPointerDrag(x, y);
         return true;
      } else if (!page.footerBar.isScrollStopped() && page.onPointerDrag(x, y)) {
         return true;
      } else {
         int size = this.tabStrip.children.size();

         for(int i = 0; i < size; ++i) {
            if ((tab = (FocusableItem)this.tabStrip.children.elementAt(i)).isFocusable() && Graphics2.contains(x, y, tab.getLeft(), tab.getTop(), tab.getWidth2(), tab.getHeight2())) {
               this.selectTab(i);
               return true;
            }
         }

         return this.tabItems[this.selectedIndex].owner.onPointerDrag(x, y);
      }
   }

   public final boolean onPointerPress(int x, int y) {
      return this.tabItems[this.selectedIndex].owner.onPointerPress(x, y);
   }

   protected final boolean handleAction(int action) {
      return false;
   }

   /**
    * Returns {x, y, width, height} of the area below the strip and divider; e.g. a 30 px strip and
    * 2 px divider on a 240x320 screen give {0, 32, 240, 288}.
    */
   public final int[] getClipBounds() {
      return new int[]{0, this.tabStrip.getHeight2() + this.dividerLine.getHeight2(), this.width, this.height - this.tabStrip.getHeight2() - this.dividerLine.getHeight2()};
   }

   /**
    * Pending image requests are cancelled, then every tab's page is notified, not only the
    * selected one.
    */
   public final void onFocusChanged(boolean focused) {
      this.cancelPendingImageRequests(true);
      int count = this.tabItems.length;

      for(int i = 0; i < count; ++i) {
         this.tabItems[i].owner.onFocusChanged(focused);
      }

   }
}
