/*
 * Maps a numeric page id to a newly built screen, passing the id and dispatcher to each
 * constructor. Ids 8, 29 and 36 also receive the tabbed container. Ids 15, 33, 43 and 46, anything
 * above 47 and any negative id match no case and yield null, so callers must check the result. Ids
 * 0 and 21 both build a PublishPostScreen. Other screens rely on these numbers: LoginScreen3 opens
 * 45 (RegisterScreen) and ScreenCommandListener2 opens 44 (LoginScreen3).
 */
package app.ui;

import app.core.Dispatcher;
import app.ui2.CompositeScreen;

public final class PageFactory {
   /**
    * A new instance is built on every call; nothing is cached, so state from an earlier page with
    * the same id is not reused.
    */
   public static CompositeScreen createPage(int id, Dispatcher dispatcher, TabbedPageContainer container) {
      // Stays null when no case matches, which is the only way this method returns null.
      CompositeScreen page = null;
      switch(id) {
      case 0:
         page = new PublishPostScreen(id, dispatcher);
         break;
      case 1:
         page = new SplashScreen(id, dispatcher);
         break;
      case 2:
         page = new CategoryPage(id, dispatcher);
         break;
      case 3:
         page = new CategoryListScreen(id, dispatcher);
         break;
      case 4:
         page = new PostDetailScreen(id, dispatcher);
         break;
      case 5:
         page = new FavoritePage(id, dispatcher);
         break;
      case 6:
         page = new CityPickerPage(id, dispatcher);
         break;
      case 7:
         page = new FilterScreen(id, dispatcher);
         break;
      case 8:
         // The friend search, PM session and my-profile pages are the only ones handed the
         // container argument.
         page = new FriendSearchPage(id, dispatcher, container);
         break;
      case 9:
         page = new ImageBrowseScreen(id, dispatcher);
         break;
      case 10:
         page = new SearchScreen(id, dispatcher);
         break;
      case 11:
         page = new CategoryPickScreen(id, dispatcher);
         break;
      case 12:
         page = new LoginScreen(id, dispatcher);
         break;
      case 13:
         page = new PostListScreen(id, dispatcher);
         break;
      case 14:
         page = new MessageSendPage(id, dispatcher);
         break;
      case 16:
         page = new ZoomMapPage(id, dispatcher);
         break;
      case 17:
         page = new FeedbackPage(id, dispatcher);
         break;
      case 18:
         page = new PhonePostsPage(id, dispatcher);
         break;
      case 19:
         page = new PublishCategoryPage(id, dispatcher);
         break;
      case 20:
         page = new PostTemplateScreen(id, dispatcher);
         break;
      case 21:
         page = new PublishPostScreen(id, dispatcher);
         break;
      case 22:
         page = new FilePickerScreen(id, dispatcher);
         break;
      case 23:
         page = new AboutScreen(id, dispatcher);
         break;
      case 24:
         page = new PostSuccessScreen(id, dispatcher);
         break;
      case 25:
         page = new ResumePositionScreen(id, dispatcher);
         break;
      case 26:
         page = new CityCategoryPage(id, dispatcher);
         break;
      case 27:
         page = new UserCenterScreen(id, dispatcher);
         break;
      case 28:
         // Id 28 builds the tabbed container itself; the container argument is not passed to it.
         page = new TabbedPageContainer(id, dispatcher);
         break;
      case 29:
         page = new PmSessionPage(id, dispatcher, container);
         break;
      case 30:
         page = new FriendLoginScreen(id, dispatcher);
         break;
      case 31:
         page = new FriendRegisterScreen(id, dispatcher);
         break;
      case 32:
         page = new ProfileEditScreen(id, dispatcher);
         break;
      case 34:
         page = new BirthdayScreen(id, dispatcher);
         break;
      case 35:
         page = new AvatarUploadPage(id, dispatcher);
         break;
      case 36:
         page = new MyProfileScreen(id, dispatcher, container);
         break;
      case 37:
         page = new AgeHeightPickerScreen(id, dispatcher);
         break;
      case 38:
         page = new PrivateChatPage(id, dispatcher);
         break;
      case 39:
         page = new FriendDetailScreen(id, dispatcher);
         break;
      case 40:
         page = new FriendPhotoPage(id, dispatcher);
         break;
      case 41:
         page = new PhotoUploadScreen(id, dispatcher);
         break;
      case 42:
         page = new FriendSettingsScreen(id, dispatcher);
         break;
      // Ids 44 and 45 are hard-coded targets in LoginScreen3 and ScreenCommandListener2, so
      // renumbering them breaks that navigation.
      case 44:
         page = new LoginScreen3(id, dispatcher);
         break;
      case 45:
         page = new RegisterScreen(id, dispatcher);
         break;
      case 47:
         page = new IntroductionScreen(id, dispatcher);
      }

      return page;
   }
}
