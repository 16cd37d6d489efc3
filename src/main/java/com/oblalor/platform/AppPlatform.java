/*
 * Holds the app's shared global state and a singleton that owns five task workers, routes tasks to
 * them by type and receives their progress through onTaskChanged. Requests usually go through the
 * dispatcher worker at index 3 with this object as listener. When a type 0 task reports state 6,
 * its URL selects the handler: subscription results, version settings, login profile data, the ad
 * list or ad images. Ad loading is a chain: requestAd fetches the list, parseAds derives thumbnail
 * URLs and fills images from the image store or by download, and each image arrival may notify the
 * AdListener. initServices must run before any other service call.
 */
package com.oblalor.platform;

import app.AppGlobals;
import app.ModelDataParser;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import app.event.TaskListener;
import app.event.TaskWorker;
import app.forum.ui.RichTextItem;
import app.network.NetworkManager;
import app.render.TextUtil;
import app.ui.BaseScreen;
import app.ui.PageFactory;
import app.ui2.CompositeScreen;
import app.ui2.ImageCarousel;
import app.ui2.SplashPanel;
import app.ui2.StyleManager;
import app.widget.GameCanvas;
import app.widget.ImageCache;

import com.oblalor.business.model.GJSubscribeFilter;
import com.oblalor.business.model.LoginResponse;
import com.oblalor.business.model.PostListResult;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.UserSettings;
import com.oblalor.business.model.PositionListResponse;

import app.core.Dispatcher;
import cache.CacheService;
import cache.MemoryCache;
import json.ParamException;
import json.RequestParams;
import location.CellLocator;
import sms.SmsSender;
import storage.NamedStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 数据平台
 */
public final class AppPlatform implements TaskListener {

    /**
     * Created on the first getInstance call and kept for the life of the app.
     */
    private static AppPlatform instance;

    /**
     * Indexed by task type and filled by initServices, so it is null before that and every service
     * call throws.
     */
    private TaskWorker[] services;

    /**
     * Set by the Application constructor; shutdown and destroy call through it.
     */
    public static Application app;

    public static Display display;

    public static GameCanvas canvas;

    public static StyleManager styleManager;

    public static ImageCache imageCache;

    public static PageFactory pageFactory;

    public static Hashtable cacheTable = new Hashtable();
    
    /**
     * Opened by initServices under the name PLATFORM; saveData and TicketPromptListener read and
     * write keys in it.
     */
    public static NamedStore store;
    
    public static boolean ready = true;
    
    public static String fileConnectionVersion;  //文件连接版本
    
    public static String videoCaptureSupport;  //视频拍摄

    public static String wirelessVersion;  //短信（WMA）版本

    /** 全局内存缓存，缓存服务的模式 4 将其清空 */
    public static MemoryCache cache = new MemoryCache();

    /** 屏幕大小的图像，由界面调度模块在建立画布时创建 */
    public static Image screenImage;

    /** 拍照等界面结束后返回的界面（画布） */
    public static Displayable previous;

    /** 触屏设备；非触屏设备在菜单等处显示快捷键提示 */
    public static boolean touchEnabled;
    public static boolean keyHintsEnabled;

    /** 基站信息可读（可定位），首页编辑按钮便作"附近"而非"收藏"；有定位 API（JSR-179）时不用基站定位 */
    public static boolean cellReady;
    public static boolean fallbackEnabled = true;

    /** 常用小类（最多 5 个，存于 history_class 表的 often_small_class） */
    public static Vector oftenClasses;

    /** 年龄、身高范围选择的结果 */
    public static String ageStartKey;
    public static String ageEndKey;
    public static String ageStartText;
    public static String ageEndText;
    public static String heightStartKey;
    public static String heightEndKey;
    public static String heightStartText;
    public static String heightEndText;
    
    /**
     * Read and written only by callers, through getState and resetState.
     */
    private int state;
    
    public static Vector items = new Vector();
    
    public static boolean busy = false;
    
    public static boolean stopped = false;
    
    public static String configA;
    public static String configB;
    public static String configC;
    public static String configD;
    public static String configE;
    public static String configF;
    public static String configG;
    public static String configH;
    
    public boolean active = true;

    /** 最近一次交友搜索的性别（true 为找女性） */
    public boolean femaleFlag;
    
    /**
     * Tasks added through addRequest. cancelRequests removes them by URL, and onTaskChanged
     * removes tasks that end in state 5, 8 or 10, plus finished subscribe tasks.
     */
    private Vector pendingRequests = new Vector();
    
    /**
     * Only the listener from the latest requestAd call is kept, and image callbacks report to it.
     */
    private AdListener adListener;
    
    /**
     * Set by parseAds from the latest ad list; image callbacks write decoded images into its
     * positions.
     */
    private PositionListResponse adData;
    
    /**
     * Thumbnail URLs of the first three banner slots, recorded by parseAds so onTaskChanged can
     * tell which slot a finished download belongs to.
     */
    private String bannerUrl1 = "";
    private String bannerUrl2 = "";
    private String bannerUrl3 = "";

    /**
     * Thumbnail URLs of the first three icon slots, used the same way as the banner URLs.
     */
    private String iconUrl1 = "";
    private String iconUrl2 = "";
    private String iconUrl3 = "";

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized AppPlatform getInstance() {
        if (instance == null) {
            instance = new AppPlatform();
        }
        return instance;
    }

    /**
     * Reads platform properties into the static fields, opens the store, then creates the five
     * workers; startServices starts them afterwards.
     */
    public final void initServices() {
        //获取手机信息
        wirelessVersion = System.getProperty("wireless.messaging.version");
        String md3 = System.getProperty("microedition.io.file.FileConnection.version");
        String videoCap = System.getProperty("supports.video.capture");      
        
        fileConnectionVersion = md3;
        videoCaptureSupport = videoCap;
        
        // A failure to open the store is swallowed and leaves store as it was, so later store
        // calls depend on this succeeding.
        try {
            store = new NamedStore("PLATFORM");
        } catch (Exception e) {
        }
        // The array index is the task type: 0 network, 1 cache/image, 2 SMS, 3 dispatcher, 4 location.
        // dispatchService relies on this mapping.
        services = new TaskWorker[5];
        services[0] = new NetworkManager(this);
        services[1] = new CacheService(this);
        services[2] = new SmsSender(this);
        services[3] = new Dispatcher(this);
        services[4] = new CellLocator(this); 
    }

    /**
     * Starts each created worker in index order, skipping null slots.
     */
    public final void startServices() {
        for (int i = 0; i < services.length; i++) {
            if (services[i] != null) {
                services[i].start();
            }
        }
    }

    /**
     * 根据任务类型分拨服务
     */
    public final void dispatchService(Task task) {
        // Submits to the worker whose index equals the task type. A type outside 0 to 4 reaches no
        // worker, and the task is dropped without notice.
        for (int i = 0; i < services.length; i++) {
            if (task.getType() == i) {
                services[i].submit(task);
            }
        }
    }

    public final void stopServices() {
        // Shuts workers down from index 4 to 0, the reverse of start order.
        for (int i = services.length - 1; i >= 0; i--) {
            // 反序关闭
            if (services[i] != null) {
                services[i].shutdown();
            }
        }
    }

    /**
     * Saves statistics and closes every named store before notifying destruction, so data is
     * written while the app still runs.
     */
    public static void shutdown() {
        AppGlobals.stats.saveRecords();
        NamedStore.closeAll();
        // 销毁应用程序
        app.notifyDestroyed();       
    }

    public final int getState() {
        return state;
    }
    
    public final void resetState(int state) {
    	this.state = state;
    }
    
    /**
     * Wakes the worker at the given index; id must be 0 to 4 or the array access throws.
     */
    public final void releaseService(int id) {
    	services[id].wakeUp();
    }
    
    /**
     * Updates the record when the key already exists, otherwise saves a new one. Any failure,
     * including a null store, is swallowed and the data is not written.
     */
    public static void saveData(String key, Object data) {
        try {
            if (TextUtil.contains(key, AppPlatform.store.getKeys())) {
                AppPlatform.store.update(data, key, key);
            } else {
                AppPlatform.store.save(data, key);
            }
        } catch (Exception e) {
            new StringBuffer().append("save ").append(key).append(" error!").toString();
        }
    }
    
    /**
     * Goes through Application.destroyApp, which stops services and then calls shutdown; a state
     * change exception is only printed.
     */
    public static void destroy() {
        try {
            app.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
    
    public final TaskWorker getService(int id) {
        return services[id];
    }
    
    /**
     * 显示欢迎信息
     */
    public static void showWelcome() {
    	// Shows nothing until a secondary login template is present.
    	if (AppGlobals.secondaryTemplate != null) {
    		Image bg = imageCache.loadImageCached("/main/round.png", true);
            SplashPanel wPanel = new SplashPanel(0x99000000, 2500L, bg);	
            RichTextItem text;
            // With zero credit the text is only a greeting using the template's login name.
            // Otherwise it uses AppGlobals.loginName and adds a second segment with the gained
            // credit, e.g. +5 for a credit of 5, next to an icon.
            if(AppGlobals.secondaryTemplate.credit == 0) {
            	text = new RichTextItem (new String[] {new StringBuffer().append("欢迎回来 ,").append(AppGlobals.secondaryTemplate.loginName).append("!").toString()}
                , new int[] {0xffffff, 0x8dd840}, null, 3, 3);
            } else {
            	text = new RichTextItem (new String[] {new StringBuffer().append("欢迎回来, ").append(AppGlobals.loginName).append("!\n积分").toString(), new StringBuffer().append("+").append(AppGlobals.secondaryTemplate.credit).toString()}
            	, new int[] {0xffffff, 0x8dd840}, imageCache.loadImageCached("/main/icon.png", true), 3, 3);
            }
            text.setPadding(12, 3, 12, 3);
            // Text width is four fifths of the screen, e.g. 192 pixels on a 240 pixel wide screen.
            text.setWidth(GameCanvas.getScreenWidth() * 4 / 5);
            wPanel.addChild(text);	
            
            wPanel.layoutChildAt(0);
            wPanel.startAnimation();
    	}
    }
    
    /**
     * 异步获取广告数据，获取完成后，通过adListener的onAdLoaded方法加以处理
     */
    public final void requestAd(AdListener adListener) {
    	// A null listener sends no request at all.
    	if(adListener == null)
    		return;
    	
    	// Replaces any earlier listener, so only the latest caller hears about this and any
    	// still-running ad loads.
    	this.adListener = adListener;
    	Task task = new Task((byte) 0, (byte) 2);
    	String url = "http://backend.example/index.php?interface=GetAdver";    	
        task.setParam("net_url",  url);

        RequestParams o = new RequestParams();
        
        // A parameter error is swallowed, and the request is still sent with whatever was put so
        // far.
        try {        
            // 城市为-1时传0
            if (AppGlobals.cityId.equals("-1")) {
                o.put("cityScriptIndex", "0");
            } else {
                o.put("cityScriptIndex", AppGlobals.cityId);
            }
            
            AppGlobals.fillRequestParams(o);
            
        } catch (ParamException e) {  
            
        }
        
        // The parser object carries the post body, read through getTitle, and later decodes the
        // reply into a PositionListResponse in parseAds.
        ResponseDataParser data = AppGlobals.createBackendRequest("GetAdver", o.toString(), PositionListResponse.class);
        task.setParam("data_key", data);
        task.setParam("net_post_data", data.getTitle());
        task.setParam("give_up_request_when_failing", "");
        task.setListener(this);
        // Sent through the dispatcher worker with this as listener, so the reply arrives in
        // onTaskChanged and is routed to parseAds by its URL.
        services[3].dispatch(task);       
    }
    
    /**
     * Cancels each pending task whose net_url equals url, which must not be null. Matches not in
     * state 6 are set, with their next task, to state 3, and every match is removed from the
     * pending list.
     */
    public final void cancelRequests(String url) {
        synchronized (pendingRequests) {
            for(int i = 0; i<pendingRequests.size(); i++) {
                Task task = (Task)pendingRequests.elementAt(i);
                if(url.equals(task.getParam("net_url"))) {
                    if(task.getState() != 6) {
                        task.setState((byte) 3);
                        Task subTask = task.getNext();
                        if(subTask != null)
                            subTask.setState((byte) 3);
                    }
                    pendingRequests.removeElement(task);
                    // Removing shifts later elements down, so the index steps back to check the
                    // element that moved into this slot.
                    i--;
                }
            }
        }
    }
    
    /**
     * 检查是否全部订阅设置成功
     */
    private static boolean allSubscribed() {
        // Starts true, so an empty filter table counts as all subscribed.
        boolean isAllSubscribed = true;
        Enumeration categorys = AppGlobals.subscribeFilters.keys();
        while(categorys.hasMoreElements()) {
            Object majorCategoryTitle = categorys.nextElement();
            Vector subscribeFilters = (Vector)AppGlobals.subscribeFilters.get(majorCategoryTitle);
            for(int i = 0; i<subscribeFilters.size(); i++) {
                // Any filter not yet enabled makes the result false; onTaskChanged enables each
                // filter as its subscribe request ends.
                isAllSubscribed &= ((GJSubscribeFilter)subscribeFilters.elementAt(i)).enabled;
            }
        }
        return isAllSubscribed;
    }
    
    public final void onTaskChanged(Task task) {
        // Only tasks of type 0 are handled; other types are ignored.
        if (task.getType() == 0) {
                switch (task.getState()) {
                    case 5:
                    case 8:
                    case 10:
                    {
                        // A subscribe request ending in state 5, 8 or 10 still marks its filter
                        // enabled, so allSubscribed can become true even without results.
                        if(task.getParam("net_url").equals("http://data.example/DataSharing.aspx?interface=SubscribePosts")) {
                            GJSubscribeFilter filter = (GJSubscribeFilter)task.getParam("subscribe_filter_request_key");
                            filter.enabled = true;
                        }
                        pendingRequests.removeElement(task);
                        break;
                    }
                    case 6:
                    {   
                      // In state 6 the geography and category requests are skipped; every other
                      // URL picks one branch below.
                      if (!task.getParam("net_url").equals("http://data.example/DataSharing.aspx?interface=GetLastGeography")
                              && !task.getParam("net_url").equals("http://data.example/DataSharing.aspx?interface=GetLastCategories")) {
                       if (task.getParam("net_url").equals("http://data.example/DataSharing.aspx?interface=SubscribePosts")) 
                       {
                            // 解析响应数据
                            byte[] data = ((byte[]) task.getExtra("net_response"));
                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                            
                            try {
                                Object obj = ModelDataParser.parseStream(bais);
                                
                                GJSubscribeFilter filter = (GJSubscribeFilter)task.getParam("subscribe_filter_request_key");
                                if(obj instanceof PostListResult) {
                                    PostListResult result = (PostListResult)obj;
                                    filter.enabled = true;
                                    // Only a non-empty result is stored. status holds the total
                                    // capped at 10, e.g. a total of 25 gives 10 and a total of 4
                                    // gives 4, and updateTime is in minutes since the epoch.
                                    if(result.total > 0 && result.posts != null) {                                        
                                        filter.searchResult = result;
                                        filter.updateTime = System.currentTimeMillis() / (1000 * 60);
                                        if(result.total > 10) {
                                            filter.status = 10;
                                        } else {
                                            filter.status = filter.searchResult.total;                                            
                                        }
                                    }  
                                    // 有关注的需求
                                    if (AppGlobals.subscribeFilters != null) {
                                        int totalNum = 0;
                                        // The prompt is considered only once every filter is
                                        // enabled, that is, after the last outstanding subscribe
                                        // reply. The filters are then saved and their statuses
                                        // summed, e.g. statuses 10 and 3 give 13 in the message.
                                        if(allSubscribed()) {  
                                            AppGlobals.saveSubscribeFilters();
                                            Enumeration categorys = AppGlobals.subscribeFilters.keys();
                                            while(categorys.hasMoreElements()) {
                                                Vector subscribeFilters = (Vector)AppGlobals.subscribeFilters.get(categorys.nextElement());
                                                for(int i = 0; i<subscribeFilters.size(); i++) {
                                                    totalNum += ((GJSubscribeFilter)subscribeFilters.elementAt(i)).status;
                                                }
                                            }
                                            if(totalNum > 0) {
                                                    BaseScreen thisScreen = (BaseScreen) ((Dispatcher)services[3]).getNavigator().getCurrent();
                                                    // No prompt is shown while the navigator reports
                                                    // screen 43 as present.
                                                    if(!((Dispatcher)services[3]).getNavigator().containsScreen(43, true)) {
                                                        // The count replaces the ||| marker in the message,
                                                        // and TicketPromptListener handles both buttons.
                                                        thisScreen.openPrompt(
                                                                TextUtil.replace("有|||条新火车票信息，是否立即查看？", "|||", totalNum+""),
                                                                                UiStrings.commonButtons[5], UiStrings.commonButtons[3],
                                                                                thisScreen.titleRes, thisScreen.titleColor, false, 
                                                                new TicketPromptListener(this, thisScreen));
                                                        ((Dispatcher)services[3]).repaint();
                                                    }
                                            }                                            
                                        }
                                    }
                                }
                                
                            } catch(Exception e) {
                            }  
                            // The subscribe task leaves the pending list even when parsing throws,
                            // because the catch above swallows every exception.
                            pendingRequests.removeElement(task);
                        } else if(task.getParam("net_url").equals("http://data.example/DataSharing.aspx?interface=CheckVersion")) {
                        	
                        	byte[] data = ((byte[]) task.getExtra("net_response"));
                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                            try {         
                                Object obj = ModelDataParser.parseStream(bais);
                                // phone is parsed as a number and used as the statistics upload
                                // threshold; a non-numeric value leaves the threshold unchanged.
                                if(obj != null && obj instanceof UserSettings) {
                                     UserSettings result = (UserSettings)obj;
                                     String phone = result.phone;
    						         if(phone != null && phone.length() > 0) {
    						        	try {
    						        		int phoneInt = Integer.parseInt(phone);
    						        		AppGlobals.stats.setUploadThreshold(phoneInt);
    						        	}catch(Exception e) {}   
    						         }
                                     AppGlobals.enabled = result.enabled;
                                     // sortOrder 2 hands the settings to the current screen at
                                     // once and increments the pending update count.
                                     if(result.sortOrder == 2) {
                                    	 BaseScreen thisScreen = (BaseScreen) ((Dispatcher)services[3]).getNavigator().getCurrent();
                                    	 thisScreen.onDataObject(result);
                                         AppGlobals.pendingCount++; // 待更新数目
                                    }else if(result.sortOrder == 1) {
                                    	try {
                                    		CompositeScreen thisScreen = ((Dispatcher)services[3]).getNavigator().getCurrent();                                    	         
                                    		Long firstTime = (Long)AppPlatform.store.load("business_update_FirstTime");
                                    		long timeStamp = System.currentTimeMillis();
                                    		long hours = ((timeStamp - firstTime.longValue())/1000/60/60/24);
                                    		int regDays = Integer.parseInt(AppGlobals.sevenDaysUpdateKey) ;
                                    		if(hours > regDays) {
                                    			((BaseScreen) thisScreen).onDataObject(result);
                                                AppGlobals.pendingCount++; // 待更新数目
                                    		}
                                    	}catch(Exception ee) {
                                    		BaseScreen thisScreen = (BaseScreen) ((Dispatcher)services[3]).getNavigator().getCurrent();                                    	         
                                    		thisScreen.onDataObject(result);
                                            AppGlobals.pendingCount++; // 待更新数目
                                    	}
                                    }
                                }
                            }catch(Exception e) {
                                e.getMessage();
                            }                          
                            // The stream is closed whether or not parsing succeeded.
                            try {
                                bais.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }                       
                        } else if (task.getParam("net_url")
                                        .equals("http://accounts.example/users/"+AppGlobals.loginId)) {
                               // The profile reply for the logged-in user replaces the secondary
                               // template only when a data_key is present, but the welcome panel
                               // shows whenever the response bytes are non-null.
                               byte[] result =  (byte[]) task.getExtra("net_response");
                               if(result != null) {
                                   ResponseDataParser netData = (ResponseDataParser) task.getParam("data_key"); 
                                   
                                   if(netData != null) {
                                       AppGlobals.secondaryTemplate = (LoginResponse)LoginResponse.parseLogin(result, AppGlobals.secondaryTemplate);
                                   }
                                   showWelcome();
                            }
                        } else if (task.getParam("net_url")
                                        .equals("http://accounts.example/users/GetUserInfo/"
                                                + AppGlobals.loginId 
                                                + "?session_id=" + TextUtil.encode("{" + AppGlobals.appGuid + "}"))) {
                            // The user info reply replaces the primary template the same way but
                            // shows nothing.
                            byte[] result =  (byte[]) task.getExtra("net_response");
                            if(result!=null) {
                                ResponseDataParser netData = (ResponseDataParser) task.getParam("data_key"); 
                                
                                if(netData!=null) {
                                    AppGlobals.primaryTemplate = (LoginResponse)LoginResponse.parseLogin(result, AppGlobals.primaryTemplate);                                               
                                }                                
                            } 
                        }else if(task.getParam("net_url")
                                .equals("http://backend.example/index.php?interface=GetAdver")) {   
                            parseAds(task);
                        }else {
                        	// 广告图片可能对应多个地址，逐个检查
                        	if(task.getParam("net_url").equals(bannerUrl1)) {
                        	// The listener fires when the image for the last banner slot arrives;
                        	// with two banners, the first image's arrival only stores it.
                        	Image img = readImage(task, bannerUrl1);
                        	if(img != null) {
                        		if(adData.topPositions.length > 0) {
                        			adData.topPositions[0].image = img;
                        		}                        		
                        		if(adData.topPositions.length == 1 ) {
                        			adListener.onAdLoaded(adData);
                        		}
                        	}
                        	}
                        	if(task.getParam("net_url").equals(bannerUrl2)) {
                        	Image img = readImage(task, bannerUrl2);
                        	if(img != null) {
                        		if(adData.topPositions.length > 1) {
                        			adData.topPositions[1].image = img;
                        		}
                        		if(adData.topPositions.length == 2) {
                        			adListener.onAdLoaded(adData);
                        		}
                        	}
                        	}
                        	if(task.getParam("net_url").equals(bannerUrl3)) {
                        	Image img = readImage(task, bannerUrl3);
                        	if(img != null) {
                        		if(adData.topPositions.length > 2) {
                        			adData.topPositions[2].image = img;
                        		}
                        		// With three banners, the second image must already be present as
                        		// well.
                        		if(adData.topPositions.length == 3 && adData.topPositions[1].image != null) {
                        			adListener.onAdLoaded(adData);
                        		}
                        	}
                        	}
                        	// Icons follow the same last-slot rule through onAdIconLoaded, without
                        	// the second-image check.
                        	if(task.getParam("net_url").equals(iconUrl1)) {
                        	Image img = readImage(task, iconUrl1);
                        	if(img != null) {
                        		adData.bottomPositions[0].image = img;
                        		if(adData.bottomPositions.length == 1){
                        			adListener.onAdIconLoaded(adData);
                        		}
                        	}
                        	}
                        	if(task.getParam("net_url").equals(iconUrl2)) {
                        	Image img = readImage(task, iconUrl2);
                        	if(img != null) {
                        		adData.bottomPositions[1].image = img;
                        		if(adData.bottomPositions.length == 2){
                        			adListener.onAdIconLoaded(adData);
                        		}
                        	}
                        	}
                        	if(task.getParam("net_url").equals(iconUrl3)) {
                        	Image img = readImage(task, iconUrl3);
                        	if(img != null) {
                        		adData.bottomPositions[2].image = img;
                        		if(adData.bottomPositions.length == 3) {
                        			adListener.onAdIconLoaded(adData);
                        		}
                        	}
                        	}
                        }
                      }
                    }
                    break;
                }
        }
    }
    
    /**
     * 解析广告数据
     */
    private void parseAds(Task task){
    	// Requires non-empty bytes and a ResponseDataParser data key with a model class; anything
    	// else leaves adData unchanged.
    	byte[] result =  (byte[]) task.getExtra("net_response");
        if(result != null && result.length > 0) {
            DataModel netData = (DataModel) task.getParam("data_key"); 
            if(netData != null && netData instanceof ResponseDataParser && ((ResponseDataParser)netData).modelClass != null) {                  
                Object data = netData.parseBytes(result);
                if(data != null && data instanceof PositionListResponse) {
                	adData = (PositionListResponse)data;  
                    // 处理广告图片的逻辑开始
                	if(adData.topPositions != null && adData.topPositions.length > 0){
                		// Only the first three positions get a URL and an image; later positions
                		// get neither.
                		for(int i = 0; i<adData.topPositions.length; i++) {
                			
                			String imgUrl = adData.topPositions[i].imageUrl;
                			// Banners request a thumbnail at the carousel item width; an empty
                			// result, for a URL without a .png or .jpg extension, skips the slot.
                			String smallImgUrl = thumbnailUrl(imgUrl, ImageCarousel.itemWidth, 40);
                			if(smallImgUrl != null && smallImgUrl.length() > 0) {
	                			// A cached image is used at once, and if it fills the last slot
	                			// the listener is told immediately. Otherwise a download starts,
	                			// and onTaskChanged completes the slot.
	                			if(i==0) {
	                				bannerUrl1 = smallImgUrl;
	                				// 读缓存
	                				Image img = loadCachedImage(smallImgUrl);
	                				if(img != null) {
	                					adData.topPositions[i].image = img;
	                					if(adData.topPositions.length == 1) {
	                						adListener.onAdLoaded(adData);
	                					}
	                				}else {
	                					downloadImage(smallImgUrl);
	                				}
	                			} else if(i==1) {
	                				bannerUrl2 = smallImgUrl;
	                				Image img = loadCachedImage(smallImgUrl);
	                				if(img != null) {
	                					adData.topPositions[i].image = img;
	                					if(adData.topPositions.length == 2) {
	                						adListener.onAdLoaded(adData);
	                					}
	                				}else {
	                					downloadImage(smallImgUrl);
	                				}
	                			} else if( i ==2 ) {
	                				bannerUrl3 = smallImgUrl;
	                				Image img = loadCachedImage(smallImgUrl);
	                				if(img != null) {
	                					adData.topPositions[i].image = img;
	                					if(adData.topPositions.length == 3) {
	                						adListener.onAdLoaded(adData);
	                					}
	                				}else {
	                					downloadImage(smallImgUrl);
	                				}
	                			}
                			}
                		}
                	}
                	
                	// Icons go through the same per-slot steps with the same thumbnail size.
                	if(adData.bottomPositions != null && adData.bottomPositions.length > 0){
                		for(int i = 0 ; i<adData.bottomPositions.length; i++) {
                			String iconUrl = adData.bottomPositions[i].imageUrl;
                			iconUrl = thumbnailUrl(iconUrl, ImageCarousel.itemWidth, 40); //icon取小图
                			if(iconUrl != null && iconUrl.length() > 0) {
	                			if(i==0) {
	                				iconUrl1 = iconUrl;
	                				Image img = loadCachedImage(iconUrl);
	                				if(img != null) {
	                					adData.bottomPositions[i].image = img;
	                					if(adData.bottomPositions.length == 1){
	                						adListener.onAdIconLoaded(adData);
	                					}
	                				}else {
	                					downloadImage(iconUrl);
	                				}
	                			}else if(i==1) {
	                				iconUrl2 = iconUrl;
	                				Image img = loadCachedImage(iconUrl);
	                				if(img != null) {
	                					adData.bottomPositions[i].image = img;
	                					if(adData.bottomPositions.length == 2){
	                						adListener.onAdIconLoaded(adData);
	                					}		                					
	                				}else {
	                					downloadImage(iconUrl);
	                				}
	                			}else if(i==2) {
	                				iconUrl3 = iconUrl;
	                				Image img = loadCachedImage(iconUrl);
	                				if(img != null) {
	                					adData.bottomPositions[i].image = img;
	                					if(adData.bottomPositions.length == 3) {
	                						adListener.onAdIconLoaded(adData);
	                					}
	                				}else {
	                				  downloadImage(iconUrl);
	                				}
	                			}
                			}
                		}
                	}
                }
            }
        }
    }
    
    /**
     * Inserts a size suffix before a .png or .jpg extension, e.g. pic.jpg with width 240 becomes
     * pic_240-40_7-5.jpg. The height segment is always 40. Null, empty, extension-less and
     * other-extension URLs give an empty string.
     */
    public static String thumbnailUrl(String imgUrl, int i, int j) {  
		if(imgUrl == null || imgUrl.length()==0) {
			return "";
		}
		// 小图，高度固定为40
		int lastIndexOf = imgUrl.lastIndexOf('.');
		String exName = "";		 
		// No dot, or a dot only at index 0, gives an empty result, as does any text after the last
		// dot other than .png or .jpg.
		if(lastIndexOf > 0) {
			exName = imgUrl.substring(lastIndexOf);
			if(exName.equals(".png") || exName.equals(".jpg")) {
				String name = imgUrl.substring(0, lastIndexOf);
				String size = (new StringBuffer()).append("_").append(i).append("-").append(40).append("_7").toString();
				imgUrl = (new StringBuffer()).append(name).append(size).append("-5").append(exName).toString();
			}
			else {
				imgUrl = "";
			}
		}
		else {
			imgUrl = "";
		}
		return imgUrl;
	}
    
    /**
     * Returns the image decoded from the bytes stored under url. Returns null when nothing is
     * stored, the record is not a byte array, or loading or decoding throws.
     */
    private static Image loadCachedImage(String url) {
		Image img = null;
		Object imgData = null;
		try {			
			imgData = AppGlobals.activityImageStore.load(url);	
		}catch(Exception e) {			
		}
		
		if (imgData != null && imgData instanceof byte[]) {  
			byte[] data = (byte[])imgData;
			try {
				img = Image.createImage(data, 0, data.length);	
			}catch(Exception e) {
				
			}	
		}
		return img;
	}
    
    /**
     * Queues a download through the dispatcher with this as listener; the data key is marked
     * loaded so readImage accepts the reply.
     */
    private void downloadImage(String url) {
    	
        Task t = new Task((byte) 0, (byte) 2);       
        t.setParam("net_url", url);
        t.setParam("force_post", "");
        t.setPriority((byte) -1);
        ResponseDataParser netData = AppGlobals.createRequest(url, null, null, null);
        netData.markLoaded(true);
        t.setParam("data_key", netData);
        t.setParam("give_up_request_when_failing", "");
        t.setListener(this);
        services[3].dispatch(t);
	}
	
	/**
	 * Decodes the reply only when the data key is a loaded ResponseDataParser, then saves the raw
	 * bytes under url if no record has that key. Returns null otherwise, or when decoding throws.
	 */
	private static Image readImage(Task t, String url) {
		Image img = null;
		byte[] image = (byte[]) t.getExtra("net_response");
		if (image != null && image.length > 0 ) {
			DataModel data = (DataModel) t.getParam("data_key");				
			if (data != null
					&& data instanceof ResponseDataParser) {
				
				if (data.isLoaded()) {
					try {
						img = Image.createImage(image, 0, image.length);
						// 保存下载的图像数据
                        if (AppGlobals.activityImageStore != null) {							
							// A store failure is swallowed after decoding, so the decoded image is
							// still returned.
							if(AppGlobals.activityImageStore.getKeys() == null || 
        							!TextUtil.contains(url, AppGlobals.activityImageStore.getKeys())) {  
								AppGlobals.activityImageStore.save(image, url);
                        	}                                    
                        }
					} catch (Exception e) {
					}
				}
			}
		}
		return img;
	}
    
    /**
     * Locks the same list as cancelRequests, so an addition cannot interleave with a cancellation
     * scan.
     */
    public final void addRequest(Task task) {
        synchronized(pendingRequests) {
            pendingRequests.addElement(task);
        }
    }

    /**
     * Package-level access for TicketPromptListener, which reaches the dispatcher at index 3.
     */
    static TaskWorker[] servicesOf(AppPlatform platform) {
        return platform.services;
    }
}
