/*
 * Builds a user-center page inside a scrolling root: either a login button or an account row and a
 * points row, then a form menu of fixed entries, then a carousel bar for advert images. The first
 * activation sends one advert-list request. When that list arrives, the first three advert images
 * are taken from the local image store or requested over the network, and showAdverts builds the
 * carousel once, starting a RotationThread when there is more than one image. When the user is
 * logged in but no template has been parsed, setActive requests user info and onTaskChanged
 * rebuilds the account rows from the reply. visit sends activated items to other screens, matching
 * them by identity or by section title. Static accessors at the end give other classes in this
 * package access to the screen's private state.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.SectionList;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.CheckableItem;
import app.ui2.ComponentVisitor;
import app.ui2.FormScreen;
import app.ui2.FocusableItem;
import app.ui2.ImageCarousel;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.SelectionListener;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.FocusManager;
import app.widget.GameCanvas;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.AdListResponse;
import com.oblalor.business.model.LoginResponse;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.SplashAdvert;
import com.oblalor.platform.AppPlatform;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import app.core.Dispatcher;
import json.ParamException;
import json.RequestParams;

public final class UserCenterScreen extends BaseScreen
  implements SelectionListener, ComponentVisitor
{
  /**
   * Starts at 3, which matches neither case in handleAction, so the left soft key does nothing
   * until setActive sets it to 0 (logged out) or 1 (logged in).
   */
  public static int loginState = 3;

  //用户中心login后下面的列表
  private FormScreen menu;  
  /**
   * Added to the root only while logged out. It is focusable and reports to visit through its
   * handler.
   */
  private ButtonItem loginButton;
  /**
   * Direct child of the screen body. Its children are cleared and re-added in setActive and
   * onTaskChanged, and the order of addChild calls sets the vertical order of the rows.
   */
  private ScrollBar root;

  /**
   * Replaced by a new instance in onTaskChanged, so visit's identity check always compares against
   * the current row.
   */
  private AccountInfoItem signInBar;
  //已登录
  private PointsItem pointsBar;

  /** 下面的广告图相关  */ 
  private AdListResponse adList;
  /**
   * First bound to adList.bottomPositions. showAdverts may replace it with a shorter array that
   * holds only the adverts whose image loaded, and carousel.selected indexes that array.
   */
  private SplashAdvert[] adverts;
  /**
   * Filled in showAdverts in the same order as adverts. handleAction uses its non-emptiness to
   * decide whether to re-pad the carousel bar.
   */
  private Image[] images;
  private ScrollBar carouselBar;
  /**
   * Stays null until showAdverts runs, so visit's identity check cannot match before then.
   */
  private ImageCarousel carousel;
  public UserCenterScreen(int paramInt, Dispatcher paramDispatcher)
  {
    super(paramInt, paramDispatcher);
    headerImage.setText(UiStrings.commonButtons[13]);
    footerBar.setRightText(UiStrings.commonButtons[2]);
  }

  /**
   * Creates every widget once. Which account rows are added depends on login state at this moment;
   * later changes are handled by rebuilding the children in setActive.
   */
  protected final ScrollBar createBody()
  {
    this.root = ((ScrollBar)WidgetFactory.createWidget(Commands.rootScrollBarType));
    // Height is the screen height minus header and footer, so the root fills the space between
    // them. onResize repeats the same calculation.
    this.root.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());

    this.loginButton = ((ButtonItem)WidgetFactory.createWidget(Commands.buttonType));
    this.loginButton.setPadding(0, 9, 0, 9);
    this.loginButton.setLeftInset(8);
    this.loginButton.setText("登录获取手机积分");
    this.loginButton.setFocusable(true);
    this.loginButton.setHandler(this);
 
    this.menu = ((FormScreen)WidgetFactory.createWidget(Commands.formType));
    this.menu.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), 0);
    this.menu.setWidth(contentWidth());
    this.menu.setHandler((ComponentVisitor)this);

    signInBar = new AccountInfoItem(this);
    // The row width is the menu's inner width, so rows line up with menu items. For example, a
    // menu 240 wide with padding 4 on each side gives 232.
    signInBar.setWidth(menu.getWidth() - menu.getPaddingLeft() - menu.getPaddingRight());
    signInBar.setHeight(-1);

    // A non-phone template makes the row active: it gets this screen as handler and a left icon.
    // The middle and right images are only pulled through the cache; their results are not kept.
    // With a null template neither branch runs and the row keeps its defaults.
    if ((AppGlobals.primaryTemplate != null) && (!AppGlobals.primaryTemplate.isPhone)){
        signInBar.setHandler(this);
        signInBar.icon3 = AppPlatform.imageCache.loadImageCached("/widget/pointLeft.png", true);
        AppPlatform.imageCache.loadImageCached("/widget/pointMiddle.png", true);
        AppPlatform.imageCache.loadImageCached("/widget/pointRight.png", true);
    } else if ((AppGlobals.primaryTemplate != null) && (AppGlobals.primaryTemplate.isPhone)){
        signInBar.setFocusable(false);
    }

    // The three icon fields are filled from the same cached images used by the account row.
    pointsBar = new PointsItem(this);
    pointsBar.setWidth(menu.getWidth() - menu.getPaddingLeft() - menu.getPaddingRight());
    pointsBar.coinIcon = AppPlatform.imageCache.loadImageCached("/widget/pointLeft.png", true);
    pointsBar.helpIcon = AppPlatform.imageCache.loadImageCached("/widget/pointMiddle.png", true);
    pointsBar.arrowIcon = AppPlatform.imageCache.loadImageCached("/widget/pointRight.png", true);
    pointsBar.setHeight(-1);
    pointsBar.setHandler(this);

    if (!AppGlobals.isLoggedIn()) {
      this.root.addChild(this.loginButton);
    }
    else {
      this.root.addChild(signInBar);
      this.root.addChild(pointsBar);
    }

    // The menu and the carousel bar always follow the login-dependent rows.
    this.root.addChild((Component)this.menu);

    // The bar is empty until showAdverts adds the carousel to it.
    this.carouselBar = ((ScrollBar)WidgetFactory.createWidget(Commands.carouselScrollBarType));
    this.root.addChild((Component)this.carouselBar);

    return this.root;
  }

  /**
   * When the flag is true, focus is remembered, children are rebuilt, layers refreshed and focus
   * restored. When false, the menu entries are loaded and the first item focused. Both paths
   * finish by updating loginState and the left soft key.
   */
  public final void setActive(boolean paramBoolean)
  {
    // The guard limits the advert-list request to one per screen instance. Later activations reuse
    // whatever has already arrived.
    if (!requested){
        requested = true;
        UserCenterScreen screen = UserCenterScreen.this;
        // A type-1 task. Its parsed result comes back through onTaskChanged's type-1 branch as
        // data_object.
        Task task = new Task((byte)1, (byte)2);
        task.setExtra("net_url", "http://backend.example/index.php?interface=GetAdverByCategory");

        RequestParams localRequestParams = new RequestParams();
        try {
            if(AppGlobals.cityId.equals("-1")) //如果cityId==-1进入全国了，则cityid指定为“0”
                localRequestParams.put("cityScriptIndex", (Object)"0");
            else 
                localRequestParams.put("cityScriptIndex", AppGlobals.cityId);
            localRequestParams.put("categoryid", (Object)"1002");
            // Any ParamException from the puts or this call is ignored, so the request is sent
            // with whatever parameters were added before the failure.
            AppGlobals.fillRequestParams(localRequestParams);
        } catch (ParamException localParamException) {
        }
        
        // The model class is loaded on first use and cached in a static field. The parser
        // therefore yields an AdListResponse, which onTaskChanged checks with instanceof.
        ResponseDataParser localResponseDataParser = AppGlobals.createBackendRequest("GetAdverByCategory", localRequestParams.toString(), modelClass == null ? (modelClass = UserCenterScreen.loadClass("com.oblalor.business.model.AdListResponse")) : modelClass);

        task.setExtra("data_key", localResponseDataParser);
        task.setExtra("net_post_data", localResponseDataParser.getTitle());
        task.setExtra("give_up_request_when_failing", "");
        task.setExtra("data_dont_call_error", "");
        task.setListener(screen);
        // Recording the task in pendingImageRequests lets cancelPendingImageRequests in
        // onFocusChanged cancel it along with image downloads.
        screen.pendingImageRequests.addElement(task);
        screen.dispatcher.dispatch(task);
    }

    FocusableItem localFocusableItem = null;

    if (paramBoolean) {
      // The focused item is captured before the children are rebuilt, so focus can be put back on
      // it afterwards.
      localFocusableItem = this.focusManager.getFocused();
    }

    if (AppGlobals.isLoggedIn()) {
      // A null template while logged in means user info has not been parsed yet. The URL here must
      // be built exactly as in onTaskChanged, from loginId and appGuid unchanged, or the reply
      // will not be recognised.
      if (AppGlobals.primaryTemplate == null){
          /** 先取消，再apply请求 */
          AppPlatform.getInstance().cancelRequests("http://users.example/users/GetUserInfo/" + AppGlobals.loginId + "?session_id=" + AppGlobals.appGuid);

          // A type-0 task. Its finished state (6) is handled in onTaskChanged's type-0 branch.
          Task localTask = new Task((byte)0, (byte)1);

          localTask.setExtra("net_url", "http://users.example/users/GetUserInfo/" + AppGlobals.loginId + "?session_id=" + AppGlobals.appGuid);

          localTask.setListener(this);
          localTask.setExtra("data_key", AppGlobals.createRequest("http://users.example/users/GetUserInfo/" + AppGlobals.loginId + "?session_id=" + AppGlobals.appGuid));

          localTask.setExtra("give_up_request_when_failing", "false");
          this.dispatcher.dispatch(localTask);
          // The old account and points rows are shown straight away. onTaskChanged replaces them
          // with fresh instances once the reply is parsed.
          this.root.removeAllChildren();
          this.root.addChild(this.signInBar);
          this.root.addChild(this.pointsBar);
          this.root.addChild((Component)this.menu);
          this.root.addChild((Component)this.carouselBar); 
      }
      else if ((AppGlobals.primaryTemplate != null) && (!AppGlobals.primaryTemplate.isPhone)) {
          this.signInBar.icon3 = AppPlatform.imageCache.loadImageCached("/widget/pointLeft.png", true);
          AppPlatform.imageCache.loadImageCached("/widget/pointMiddle.png", true);
          AppPlatform.imageCache.loadImageCached("/widget/pointRight.png", true);
      } else if ((AppGlobals.primaryTemplate != null) && (AppGlobals.primaryTemplate.isPhone))
        this.signInBar.setFocusable(false);
    }


    // While logged in with a null template, this branch sends another user-info request, without
    // cancelling first, and leaves the children set above unchanged.
    if (paramBoolean) {
      if (!AppGlobals.isLoggedIn()) {
        // When logged out, the login button takes the place of the two account rows.
        this.root.removeAllChildren();
        this.root.addChild(loginButton);
        this.root.addChild((Component)this.menu);
        this.root.addChild((Component)this.carouselBar); 
      }else{
          if (AppGlobals.primaryTemplate == null){
              Task localTask = new Task((byte)0, (byte)1);
              String taskUrl = AppGlobals.appGuid;
              localTask.setExtra("net_url", "http://users.example/users/GetUserInfo/" + AppGlobals.loginId + "?session_id=" + taskUrl);

              localTask.setListener(this);
              localTask.setExtra("data_key", AppGlobals.createRequest("http://users.example/users/GetUserInfo/" + AppGlobals.loginId + "?session_id=" + taskUrl));

              localTask.setExtra("give_up_request_when_failing", "false");
              this.dispatcher.dispatch(localTask);
          }else{
                // With a template present, the existing account and points rows are re-added
                // without a new request.
                this.root.removeAllChildren();
                this.root.addChild(signInBar);
                this.root.addChild(pointsBar);
                this.root.addChild((Component)this.menu);
                this.root.addChild((Component)this.carouselBar); 
          }
      }
    }
    
    // If the restored item sits above the root's top, the view is shifted by the negative gap. For
    // example, item top 40 and root top 60 give shiftY(-20). If it extends past the bottom, item
    // top 300 and height 40 against root top 60 and height 260 give 320 - 340 = -20.
    if (paramBoolean) {
      refreshLayers();
      this.root.scrollTo(0);
      if (localFocusableItem != null) {
        this.focusManager.focusSilently(localFocusableItem);
        if (localFocusableItem.getTop() < this.root.getTop2())
          this.root.shiftY(localFocusableItem.getTop() - this.root.getTop2());
        else if (localFocusableItem.getTop() + localFocusableItem.getHeight2() > this.root.getTop2() + this.root.getHeight())
          this.root.shiftY(this.root.getTop2() + this.root.getHeight() - (localFocusableItem.getTop() + localFocusableItem.getHeight2()));
      }
      else
        this.focusManager.focusCurrent();
    }
    else
    {
      // The menu model is a Vector of Hashtables. The first holds only type 0; each of the others
      // holds image paths and a title. visit compares the same title strings to route a selection.
      UserCenterScreen screen = UserCenterScreen.this;

      Vector localVector = new Vector();

      Hashtable localHashtable2 = new Hashtable();
      localHashtable2.put("type", new Integer(0));
      localVector.addElement(localHashtable2);

      // The capacity of 1 is only an initial size; the table grows as the six keys are put in.
      Hashtable item1 = new Hashtable(1);
      item1.put("focusedImage", "/usercenter/1_1.png");
      item1.put("focusedBinImage", "/usercenter/1_2.bin");
      item1.put("normalImage", "/usercenter/1_1.png");
      item1.put("title_id", "0");
      item1.put("title", "我的收藏");
      item1.put("dispose_all", "false");
      localVector.addElement(item1);

      Hashtable item2 = new Hashtable(1);
      item2.put("focusedImage", "/usercenter/2_1.png");
      item2.put("focusedBinImage", "/usercenter/2_2.bin");
      item2.put("normalImage", "/usercenter/2_1.png");
      item2.put("title_id", "0");
      item2.put("title", "我发布的信息");
      item2.put("dispose_all", "false");
      localVector.addElement(item2);

      Hashtable item3 = new Hashtable(1);
      item3.put("focusedImage", "/usercenter/3_1.png");
      item3.put("focusedBinImage", "/usercenter/3_2.bin");
      item3.put("normalImage", "/usercenter/3_1.png");
      item3.put("title_id", "0");
      item3.put("title", "已删除的信息");
      item3.put("dispose_all", "false");
      localVector.addElement(item3);

      Hashtable item4 = new Hashtable(1);
      item4.put("focusedImage", "/usercenter/4_1.png");
      item4.put("focusedBinImage", "/usercenter/4_2.bin");
      item4.put("normalImage", "/usercenter/4_1.png");
      item4.put("title_id", "0");
      item4.put("title", "拨打记录");
      item4.put("dispose_all", "false");
      localVector.addElement(item4);

      Hashtable item5 = new Hashtable(1);
      item5.put("focusedImage", "/usercenter/5_1.png");
      item5.put("focusedBinImage", "/usercenter/5_2.bin");
      item5.put("normalImage", "/usercenter/5_1.png");
      item5.put("title_id", "0");
      item5.put("title", "短信删帖");
      item5.put("dispose_all", "false");
      localVector.addElement(item5);

      // skipRefresh is initialised to false and nothing in this class changes it.
      screen.menu.loadItems(localVector, screen.skipRefresh);
      screen.menu.scrollTo(0);
      screen.dispatcher.repaint();
      refreshLayers();
      // After a fresh load, focus goes to index 0 rather than a remembered item.
      this.focusManager.focusIndex(0);
    }
    
    // loginState and the soft-key label are set together, so handleAction's choice between login
    // and logout always matches the label shown.
    if (!AppGlobals.isLoggedIn()) {
      loginState = 0;
      footerBar.setLeftText(UiStrings.loginLogoutMenu[0]);
    }
    else if (AppGlobals.isLoggedIn()) {
      loginState = 1;
      footerBar.setLeftText(UiStrings.loginLogoutMenu[1]);
    }

    this.dispatcher.repaint();
  }

  public final void onTaskChanged(Task task)
  {
    // For type-0 tasks only state 6 is acted on; every other state falls to the default and is
    // ignored.
    if (task.getType() == 0){
      switch (task.getState()){
        case 6:
            // Only the user-info request is handled here. The session id must match the raw
            // appGuid.
            if(task.getParam("net_url").equals("http://users.example/users/GetUserInfo/" + AppGlobals.loginId + "?session_id=" + AppGlobals.appGuid)){
                byte[] arrayOfByte;
                ResponseDataParser localResponseDataParser;
                // Both the response bytes and the data_key parser must be present; otherwise
                // nothing changes, and the return below still skips super.
                if (((arrayOfByte = (byte[])task.getExtra("net_response")) != null) && ((localResponseDataParser = (ResponseDataParser)task.getParam("data_key")) != null)){
                    // The previous template is passed to parseLogin, and the result becomes the
                    // global template that later setActive calls test against null.
                    AppGlobals.primaryTemplate = ((LoginResponse)LoginResponse.parseLogin(arrayOfByte, AppGlobals.primaryTemplate));

                    // Fresh rows are built here instead of reusing the old ones. Unlike
                    // createBody, the else branch below also covers a null template and makes the
                    // row non-focusable.
                    signInBar = new AccountInfoItem(this);

                    signInBar.setWidth(menu.getWidth() - menu.getPaddingLeft() - menu.getPaddingRight());
                    signInBar.setHeight(-1);

                    if ((AppGlobals.primaryTemplate != null) && (!AppGlobals.primaryTemplate.isPhone)){
                            signInBar.setHandler(this);
                            signInBar.icon3 = AppPlatform.imageCache.loadImageCached("/widget/pointLeft.png", true);
                            AppPlatform.imageCache.loadImageCached("/widget/pointMiddle.png", true);
                            AppPlatform.imageCache.loadImageCached("/widget/pointRight.png", true);
                    } else {
                            signInBar.setFocusable(false);
                    }

                    pointsBar = new PointsItem(this);
                    pointsBar.setWidth(menu.getWidth() - menu.getPaddingLeft() - menu.getPaddingRight());
                    pointsBar.coinIcon = AppPlatform.imageCache.loadImageCached("/widget/pointLeft.png", true);
                    pointsBar.helpIcon = AppPlatform.imageCache.loadImageCached("/widget/pointMiddle.png", true);
                    pointsBar.arrowIcon = AppPlatform.imageCache.loadImageCached("/widget/pointRight.png", true);
                    pointsBar.setHeight(-1);
                    pointsBar.setHandler(this);

                    // The children are rebuilt in the logged-in order: account row, points row,
                    // menu, carousel bar.
                    this.root.removeAllChildren();
                    this.root.addChild(signInBar);
                    this.root.addChild(pointsBar);
                    this.root.addChild((Component)this.menu);
                    this.root.addChild((Component)this.carouselBar);

                    refreshLayers();
                    this.root.scrollTo(0);

                    dispatcher.repaint();
                }
                // User-info tasks stop here. Only other state-6 type-0 tasks reach the base class.
                return;
            }
            super.onTaskChanged(task);
            break;
        default:
            break;
      }

    }else if (task.getType() == 1){
        // Type-1 tasks carry a parsed object. If it is absent, the method returns without touching
        // adverts.
        Object backObj;
        if ((backObj = task.getExtra("data_object")) == null)
            return;
        // 广告信息加载
        if (backObj instanceof AdListResponse){
            adList = ((AdListResponse)backObj);
            // adverts is bound to the list's own array, so storing an image in adverts[i] also
            // fills adList.bottomPositions[i], which showAdverts counts.
            adverts = adList.bottomPositions;
            if((adverts != null) && (adverts.length > 0)){
                for (int i = 0; i < adverts.length; i++){
                    String url = adverts[i].imageUrl;
                    // The thumbnail URL is sized to the carousel item width and 40. A null or
                    // empty result skips that advert, and its url field keeps its previous value.
                    String url1 = AppPlatform.thumbnailUrl(url, ImageCarousel.itemWidth, 40);
                    if ((url1 != null) && (url1.length() > 0) ){
                        // Only indices 0, 1 and 2 are handled; any further adverts get no image
                        // and are left out of the carousel.
                        if (i == 0){
                            this.url1 = url1;
                            Image tempImage;
                            if ((tempImage = loadImage(url1)) != null){
                                adverts[i].image = tempImage;
                                // From the cache path, the carousel is built only when this index
                                // is the last handled one. For example, with two adverts, a cached
                                // first image and a missing second, it waits for
                                // onResponseReceived for url2. With three adverts, a cached third
                                // image triggers it even if images 0 and 1 are still pending.
                                if (adverts.length == 1)
                                    showAdverts();
                            }else{
                                requestImage(url1);
                            }
                        }else if(i == 1){
                            this.url2 = url1;
                            Image tempImage;
                            if ((tempImage = loadImage(url1)) != null){
                                adverts[i].image = tempImage;
                                if (adverts.length == 2)
                                    showAdverts();
                            }else{
                                requestImage(url1);
                            }
                        }else if(i == 2){
                            this.url3 = url1;
                            Image tempImage;
                            if ((tempImage = loadImage(url1)) != null){
                                adverts[i].image = tempImage;
                                if (adverts.length >= 3)
                                    showAdverts();
                            }else{
                                requestImage(url1);
                            }
                        }
                    }
                }
            }
        }
    }
  }

  /**
   * Action 1 goes to the login screen when logged out and opens a logout confirmation when logged
   * in. Other actions return false so the caller can handle them.
   */
  protected final boolean handleAction(int paramInt)
  {
    if ((paramInt == 1) && (loginState == 0))
    {
        // AppGlobals.loaded is set true here and set false when visit opens the published-items
        // entry.
        AppGlobals.loaded = true;
        Hashtable localHashtable = new Hashtable();
        localHashtable.put("jump_to_screen_key", new Integer(27));
        localHashtable.put("no_finish_user_detail", "");

        if((this.images != null) && (this.images.length > 0)){
            // The top padding pushes the carousel to the bottom of the visible area. For example,
            // 320 - 30 header - 30 footer - 40 - 40 rows - 100 menu - 45 gives 35. This uses the
            // account and points row heights even though the login button is what is shown in this
            // state.
            int carouselBar_bounds = GameCanvas.getScreenHeight() - headerImage.getHeight2()- footerBar.getHeight2() -signInBar.getHeight2() - pointsBar.getHeight2() - this.menu.getHeight2() -45;
            this.carouselBar.setPaddingTop(carouselBar_bounds);
        }
        this.dispatcher.getNavigator().showScreenWithData(30, localHashtable, true, true);
      return true;
    }

    if ((paramInt == 1) && (loginState == 1))
    {
      // The prompt's result is handled by LogoutHandler, which is given this screen.
      openPrompt("确定注销登录？", UiStrings.commonButtons[5], UiStrings.commonButtons[3], Commands.textPageType, Commands.FOOT_BAR_TYPE, false, new LogoutHandler(this));
      return true;
    }

    return false;
  }

  public final void visit(FocusableItem paramFocusable)
  {
      // Carousel activation uses carousel.selected as an index into adverts, which lines up with
      // images because showAdverts fills both in the same order.
      if (paramFocusable == carousel){
        if (adverts != null){
            // Any exception here, such as an index outside adverts, is swallowed, so the
            // activation simply does nothing.
            try{
                String loginFlag;
                // A login flag of "1" requires a logged-in user. Otherwise a prompt window is
                // pushed and no link is opened.
                if (((loginFlag = adverts[carousel.selected].loginFlag) != null) && (loginFlag.length() > 0)  && (loginFlag.equals("1"))){
                    if (!AppGlobals.isLoggedIn()){
                        int j = 0;
                        String message = "尚未登录，是否现在就去登录或注册？";
                        TextPage localTextPage = (TextPage)WidgetFactory.createWidget(Commands.textPageType);
                        localTextPage.setMessage(message);
                        localTextPage.setLayoutMode(2);
                        localTextPage.setFooterText(UiStrings.commonButtons[11]);
                        localTextPage.setFooterHint(UiStrings.commonButtons[12]);
                        localTextPage.setNavigator(new ScreenCommandListener2(this));
                        // The window manager is created on first need and reused for later
                        // prompts.
                        if (this.commandQueue == null)
                          this.commandQueue = new WindowManager();
                        this.commandQueue.pushWindow((byte)0, localTextPage, this);

                        return;
                    }else{
                        // Event 361 is logged with the advert id before the link opens, in both
                        // the login-required and the open branch.
                        AppGlobals.stats.logEvent(361, new Object[] { this.adverts[this.carousel.selected].adId });
                        AppPlatform.app.openUrl(this.adverts[this.carousel.selected].linkUrl);
                    }
                }else{
                    AppGlobals.stats.logEvent(361, new Object[] { this.adverts[this.carousel.selected].adId });
                    AppPlatform.app.openUrl(this.adverts[this.carousel.selected].linkUrl);
                }
            }catch (Exception localException){
            }
        }
        return;
      }

      // Section lists are routed by their title text. After any SectionList, including one with an
      // unmatched title, the method returns.
      if ((paramFocusable instanceof SectionList)) {
          SectionList localSectionList = (SectionList)paramFocusable;

          if (localSectionList.getTitle().equals("最近使用历史"))
          {
              AppGlobals.stats.logEventId(140);

            SectionList sectionlist_select = (SectionList)paramFocusable;
            Hashtable hashtable_clicked_cat = new Hashtable();
            String str3 = sectionlist_select.getSelectedKey();
            String str4 = sectionlist_select.getSelectedExtra();
            String titile_id = sectionlist_select.getTitleId();
            String title = sectionlist_select.getTitle();
            String minor_id  = sectionlist_select.getSelectedValue();
            String minor_title = sectionlist_select.getSelectedLabel();
            // For the history section with title id "0", the major category comes from the
            // selected entry's key and extra; otherwise it comes from the section's own id and
            // title.
            if ((titile_id.equals("0")) && (title.equals("最近使用历史"))){
                hashtable_clicked_cat.put("major_category_id", str3);
                hashtable_clicked_cat.put("major_category_title", str4);
            }else{
                hashtable_clicked_cat.put("major_category_id", titile_id);
                hashtable_clicked_cat.put("major_category_title", title);
            }
            hashtable_clicked_cat.put("minor_category_id", minor_id);
            hashtable_clicked_cat.put("minor_category_title", minor_title);
            hashtable_clicked_cat.put("minor_category_clicked", new Boolean(true));

            // The parsed value is discarded. A non-numeric minor id throws NumberFormatException
            // out of visit before anything is stored or any screen is shown.
            Integer.parseInt(minor_id);
            boolean flag = false;
            //保存至存储器中
            int size = AppPlatform.oftenClasses.size();
            // Duplicates are detected by minor category title only. An existing entry is left in
            // place and not moved to the front.
            for(int k = 0; k < size; k++){
                Hashtable hashtable_temp_cat = (Hashtable)AppPlatform.oftenClasses.elementAt(k);
                String name_cat = (String)hashtable_temp_cat.get("minor_category_title");
                if (name_cat != null && name_cat.equals(minor_title))
                    flag = true;
            }
            if(! flag){
                //历史记录已经达到最大个数
                if (AppPlatform.oftenClasses.size() == 5){
                    AppPlatform.oftenClasses.removeElementAt(4);
                }
                AppPlatform.oftenClasses.insertElementAt(hashtable_clicked_cat, 0);
            }
            try {
                // The stored record is updated if the key exists, otherwise saved. An IOException
                // is ignored, so the in-memory list stays changed even if persisting fails.
                if (TextUtil.contains("often_small_class", AppGlobals.historyStore.getKeys()))
                    AppGlobals.historyStore.update(AppPlatform.oftenClasses, "often_small_class", "often_small_class");
                else
                    AppGlobals.historyStore.save(AppPlatform.oftenClasses, "often_small_class");
            } catch (IOException localIOException) {
            }
            // The stats batch size is set to 8 before navigating to the category screen.
            Stats.batchSize = 8;
            this.dispatcher.getNavigator().showScreenWithData(3, hashtable_clicked_cat, true, true);
          }
          else if (localSectionList.getTitle().equals("我的收藏")){
              AppGlobals.stats.logEvent(139, null);
              this.dispatcher.getNavigator().showScreenWithData(5, null, true, true);
          }
          else if (localSectionList.getTitle().equals("拨打记录"))
              openScreen("拨打记录");
          //我发布的信息
          else if (localSectionList.getTitle().equals("我发布的信息")){
              AppGlobals.stats.logEvent(163, null);
              AppGlobals.loaded = false;
              openScreen("我发布的信息");
          }
          //已删除的信息
          else if (localSectionList.getTitle().equals("已删除的信息")){
              AppGlobals.stats.logEvent(164, null);
              openScreen("已删除的信息");
          }
          //短信删帖
          else if (localSectionList.getTitle().equals("短信删帖")){
              AppGlobals.stats.logEvent(143, null);
              this.dispatcher.getNavigator().showScreen(18, true, true);
          }

          else if (localSectionList.getTitle().equals("抢购火车票")){
              //首次进入“抢购火车票”时清除提示标记并保存
                if (AppGlobals.showSubscribeNotify){
                    // The flag is cleared in memory before it is persisted, so it stays cleared
                    // for this session even if the save fails.
                    AppGlobals.showSubscribeNotify = false;
                    try {
                        if (TextUtil.contains(AppGlobals.showSubscribeNotifyKey, AppPlatform.store.getKeys()))
                            AppPlatform.store.update(new Boolean(AppGlobals.showSubscribeNotify), AppGlobals.showSubscribeNotifyKey, AppGlobals.showSubscribeNotifyKey);
                        else
                            AppPlatform.store.save(new Boolean(AppGlobals.showSubscribeNotify), AppGlobals.showSubscribeNotifyKey);
                    } catch (IOException localIOException3) {
                        localIOException3.printStackTrace();
                    }
                }
                // Fixed category ids and titles are passed to the target screen as the selected
                // category.
                Hashtable hashtable = new Hashtable();
                hashtable.put("major_category_id", "10");
                hashtable.put("major_category_title", "票务");
                hashtable.put("minor_category_id", "18");
                hashtable.put("minor_category_title", "火车票");
                this.dispatcher.getNavigator().showScreenWithData(43, hashtable, true, true);

            }
          return;
      }
      // Same target and data as handleAction's logged-out case, but without setting
      // AppGlobals.loaded or re-padding the carousel.
      if (paramFocusable == this.loginButton)
      {
        Hashtable localHashtable = new Hashtable();
        localHashtable.put("jump_to_screen_key", new Integer(27));
        localHashtable.put("no_finish_user_detail", "");
        this.dispatcher.getNavigator().showScreenWithData(30, localHashtable, true, true);
        return;
      }

      // Event 242 is logged before the account screen opens.
      if (paramFocusable == this.signInBar) {
        AppGlobals.stats.logEventId(242);
        this.dispatcher.getNavigator().showScreenWithData(46, null, true, true);
        return;
      }

      if (paramFocusable == this.pointsBar) {
        AppPlatform.app.openUrl("http://wap.example/media/html/credit.html");
        return;
      }
  }

  /**
   * Three menu entries share target screen 13. The entry title passed under user_screen_come_from
   * tells them apart.
   */
  private void openScreen(String paramString)
  {
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("user_screen_come_from", paramString);
    this.dispatcher.getNavigator().showScreenWithData(13, localHashtable, true, true);
  }

  public final void onSelected(CheckableItem paramCheckable)
  {
  }

  /**
   * On a focus change, pending network tasks are cancelled and favorites values cleared before the
   * base class runs.
   */
  public final void onFocusChanged(boolean paramBoolean){
    cancelPendingImageRequests(true);
    AppGlobals.favorites.clearValues();
    super.onFocusChanged(paramBoolean);
  }

  protected final ScreenWrapper createMenu(){return null;}

  /**
   * Bounds are recomputed the same way as in createBody. The login button takes the new width
   * directly, and both scroll views return to the top.
   */
  public final void onResize(int paramInt1, int paramInt2){
    super.onResize(paramInt1, paramInt2);
    this.root.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2());
    loginButton.setRightInset(8);
    loginButton.setWidth(paramInt1);
    this.menu.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), 0);
    this.menu.setWidth(contentWidth());
    this.menu.scrollTo(0);
    this.carouselBar.setWidth(GameCanvas.getScreenWidth());
    this.root.scrollTo(0);
  }

  /**
   * Returns null when the store throws, has no entry, holds something other than a byte array, or
   * the bytes fail to decode. Callers treat null as not cached and request the image.
   */
  private static Image loadImage(String url){
    Image image = null;
    Object localObject = null;
    try{
        localObject = AppGlobals.activityImageStore.load(url);
    }catch (Exception localException){}
    if ((localObject != null) && ((localObject instanceof byte[]))){
      byte[] arrayOfByte;
      arrayOfByte = (byte[])localObject;
      try{
        image = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
      }catch (Exception localException1){}
    }

    return image;
  }

  /**
   * onResponseReceived matches these tasks by comparing net_url with url1, url2 and url3.
   */
  private void requestImage(String paramString){
    Task localTask = new Task((byte)0, (byte)2);

    ResponseDataParser localResponseDataParser;
    (localResponseDataParser = AppGlobals.createRequest(paramString, null, null, null)).markLoaded(true);

    localTask.setExtra("net_url", paramString);

    localTask.setExtra("force_post", "");

    localTask.setExtra("give_up_request_when_failing", "");
    localTask.setExtra("data_dont_call_error", "");

    localTask.setExtra("thread_type", "IMAGE");

    localTask.setExtra("data_key", localResponseDataParser);

    localTask.setListener(this);

    // Tracking the task lets onFocusChanged cancel it.
    this.pendingImageRequests.addElement(localTask);

    this.dispatcher.dispatch(localTask);
  }

  /**
   * Each of the three checks is independent, so one reply can fill several slots if their
   * thumbnail URLs are equal. Images that arrive after the carousel is built are stored but not
   * shown, since showAdverts returns once carouselReady is set.
   */
  public final void onResponseReceived(Object paramObject, String paramString, Task paramTask)
  {
    if ((paramObject == null) || (paramString == null) || (paramTask == null)) {
      return;
    }

    if (paramTask.getParam("net_url").equals(this.url1)){
        Image firstImageUrl = decodeImage(paramTask, url1);
        if(adverts.length > 0)
            adverts[0].image = firstImageUrl;
        if(adverts.length == 1)
            showAdverts();
    }
    if(paramTask.getParam("net_url").equals(this.url2)){
        Image secondImageUrl = decodeImage(paramTask, url2);
        if(adverts.length > 1)
            adverts[1].image = secondImageUrl;
        // With exactly two adverts, the second image triggers the carousel. With three or more, it
        // triggers only if the third image is already present; otherwise the third reply does it.
        if(adverts.length == 2 || (adverts.length >= 3 && adverts[2].image != null))
            showAdverts();      
    }
    if(paramTask.getParam("net_url").equals(this.url3)){
        Image thirdImageUrl = decodeImage(paramTask, url3);
        if(adverts.length > 2)
            adverts[2].image = thirdImageUrl;
        // With three or more adverts, the carousel is built here only if the second image is also present.
        // The first image is not checked. showAdverts still builds from whichever images are
        // non-null.
        if(adverts.length >= 3 && adverts[1].image != null)
            showAdverts();
    }
  }

  /**
   * Decodes only when response bytes exist and data_key is a loaded ResponseDataParser; otherwise
   * returns null. The bytes are saved under the thumbnail URL only when that key is absent, so
   * loadImage finds them on a later visit.
   */
  private static Image decodeImage(Task paramTask, String paramString){
    Image image = null;
    byte[] arrayOfByte;
    DataModel localDataModel;
    if (((arrayOfByte = (byte[])paramTask.getExtra("net_response")) != null) && ((localDataModel = (DataModel)paramTask.getParam("data_key")) != null) && ((localDataModel instanceof ResponseDataParser)) && (localDataModel.isLoaded())) {
      image = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
      try {
        // 未缓存过的图片写入本地存储
        if ((AppGlobals.activityImageStore != null) && ((AppGlobals.activityImageStore.getKeys() == null) || (!TextUtil.contains(paramString, AppGlobals.activityImageStore.getKeys())))) {
          AppGlobals.activityImageStore.save(arrayOfByte, paramString);
        }
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
    return image;
  }

  /**
   * Counts advert positions whose image is set and returns if there are none. carouselReady
   * ensures the carousel is built at most once.
   */
  private void showAdverts(){
    if((adList == null) || (adList.bottomPositions == null)) {return;}
    int lastImageNum = adList.bottomPositions.length;
    int len = lastImageNum;
    if(len == 0){return;}
    int count = 0;
    int curr_image = 0;
    for (curr_image = 0; curr_image < len; curr_image++)
        if(adList.bottomPositions[curr_image].image != null)
            count++;
    if(count == 0) return;
    if(carouselReady) return;
    carouselReady = true;
    int i;  
    // 只保留图片已加载的广告
    if(count == len){
        adverts  = adList.bottomPositions;
    }else{
        adverts = new SplashAdvert[count];
        i = 0;
        for(curr_image = 0; curr_image < len; curr_image++)
            if(adList.bottomPositions[curr_image].image != null){
                adverts[i] = adList.bottomPositions[curr_image];
                i++;
            }
    }
    
    this.carouselBar.setPadding(0, 2, 0, 2);
    if (!AppGlobals.isLoggedIn()) {
      int bl = 0;
      if ((this.headerImage != null) && (this.footerBar != null) && (this.loginButton != null) &&(this.menu != null)) {
        // Same bottom-padding formula as handleAction, but using the login button's height because
        // it replaces the two account rows. If any widget is null the padding is 0.
        bl = GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2() - this.loginButton.getHeight2() - this.menu.getHeight2() -45;
      }
      this.carouselBar.setPaddingTop(bl);
    }else {
        int bl = 0;
        if ((this.headerImage != null) && (this.footerBar != null) && (this.signInBar != null) && (this.pointsBar != null) && (this.menu != null))
            bl = GameCanvas.getScreenHeight() - this.headerImage.getHeight2() - this.footerBar.getHeight2() - this.signInBar.getHeight2() - this.pointsBar.getHeight2() - this.menu.getHeight2() - 45;
        
        this.carouselBar.setPaddingTop(bl);
    }

    // images holds exactly count entries, one per kept advert in the same order.
    this.images = new Image[count];
    for (curr_image = 0; curr_image < count; curr_image++)
        this.images[curr_image] = adverts[curr_image].image;
    
    this.carousel = new ImageCarousel();
    this.carousel.setWidth(GameCanvas.getScreenWidth());

    this.carousel.setImages(this.images);
    this.carousel.layoutImages();
    this.carousel.setHandler(this);
    this.carouselBar.addChild(this.carousel);
    this.focusManager.getFocused();
    layout();

    this.carouselBar.scrollTo(0);

    this.dispatcher.repaint();
     // Automatic rotation starts only when there is more than one image.
     if (this.images.length > 1) {
      this.rotationThread = new RotationThread(this);
      this.rotationThread.start();
    }
  }

  /**
   * Passed to menu.loadItems; nothing in this class sets it to true.
   */
  private boolean skipRefresh=false;
  /**
   * Set once by showAdverts. isRunning exposes it, and it blocks rebuilding the carousel.
   */
  private boolean carouselReady=false;
  private RotationThread rotationThread;

  /**
   * Thumbnail URLs for advert slots 0 to 2. They start empty and are compared with each task's
   * net_url in onResponseReceived.
   */
  private String url1="";
  private String url2="";
  private String url3="";
  /**
   * Guards the one-time advert-list request in setActive.
   */
  private boolean requested=false;

  /**
   * Read and written only through isSwitching and setSwitching by other classes.
   */
  private boolean switching;

  /**
   * Package-private static accessors that let other classes in this package read this screen's
   * fields, and set switching.
   */
  static Dispatcher getDispatcher(UserCenterScreen screen) { return screen.dispatcher; }
  static boolean isRunning(UserCenterScreen screen) { return screen.carouselReady; }
  static SplashAdvert[] getItems(UserCenterScreen screen) { return screen.adverts; }
  static ImageCarousel getCursor(UserCenterScreen screen) { return screen.carousel; }
  static Image[] getCarouselPages(UserCenterScreen screen) { return screen.images; }
  static boolean isSwitching(UserCenterScreen screen) { return screen.switching; }
  static void setSwitching(UserCenterScreen screen, boolean value) { screen.switching = value; }
  static ScrollBar getRoot(UserCenterScreen screen) { return screen.root; }
  static FormScreen getMenu(UserCenterScreen screen) { return screen.menu; }
  static ButtonItem getLoginButton(UserCenterScreen screen) { return screen.loginButton; }
  static PointsItem getPointsBar(UserCenterScreen screen) { return screen.pointsBar; }
  static ScrollBar getCarouselBar(UserCenterScreen screen) { return screen.carouselBar; }
  static FocusManager getFocusManager(UserCenterScreen screen) { return screen.focusManager; }

  /**
   * Cached class for the advert-list model, filled on first use in setActive.
   */
  private static Class modelClass;
  /**
   * A missing class is rethrown as NoClassDefFoundError, an Error, so callers need no
   * checked-exception handling.
   */
  private static Class loadClass(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
}
