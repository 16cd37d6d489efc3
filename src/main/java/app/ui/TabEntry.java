package app.ui;

import app.ui2.ButtonItem;

/**
 * One tab of TabbedPageContainer: its title, the page it shows and the tab button.
 */
final class TabEntry {
   public FriendBasePage owner;
   public String title;
   public ButtonItem view;
   /**
    * Set once the tab has been shown and activated for the first time.
    */
   public boolean dirty;

   /**
    * Only title and owner come from here; view stays null and dirty false until assigned.
    */
   TabEntry(TabbedPageContainer container, String title, FriendBasePage owner) {
      this.title = title;
      this.owner = owner;
   }
}
