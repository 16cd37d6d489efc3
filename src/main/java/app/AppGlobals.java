/*
 * Holds the application's shared session, device and preference state in static fields and builds
 * the request objects sent to the backend. initialize() fills most of this state: it turns the
 * platform property and screen size into a client-agent string, copies identity and version values
 * into AppPlatform.cacheTable, and restores saved user, city, statistics, favourites, call list,
 * templates and subscription settings from AppPlatform.store. Whenever a load throws, the field
 * keeps its default. The request factories wrap URLs, interface names and JSON arguments in
 * ResponseDataParser objects. fillRequestParams adds device identifiers, screen size and location
 * to outgoing parameters, and saveSubscribeFilters writes subscribeFilters back to the store.
 */
package app;

import app.event.Triple;
import app.render.TextUtil;
import app.widget.GameCanvas;
import com.oblalor.business.app.Stats;
import com.oblalor.business.model.CallList;
import com.oblalor.business.model.Favorite;
import com.oblalor.business.model.LoginResponse;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.TextValue;
import com.oblalor.platform.AppPlatform;
import storage.NamedStore;
import json.ParamException;
import json.RequestParams;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class AppGlobals {

	/**
	 * Starts as 2.6.0, but initialize() overwrites it with 2.7.0 before copying it into the
	 * platform cache table.
	 */
	public static String versionId = "2.6.0";
	public static String sourceCode = "SC";

	public static String sevenDaysUpdateKey = "business_update_sevendays";

	/** 用户id */
	public static String loginId = "0";
	public static String unsetId = "-1";

	/** 用户名 */
	public static String loginName = "";

	/** 页面是否重新查询源数据 */
	public static boolean forceRefresh = false;

	/**
	 * 提供商Id(区分渠道)
	 */
	public static String customerId = "301";
	/**
	 * 短信端口号
	 */
	public static String smsPortNumber = "10690000000000";

	/**
	 * 应用标识
	 */
	public static String appGuid = "FCFB9E2A-BA9B-45EE-B95A-950DE8BFE259";

	/** 客户端标识：平台#屏宽*屏高 */
	private static String clientAgent;

	/** 提供者信息 */
	private static String provider = "self";

	/** 手机型号信息 */
	private static String model = "Generic/AnyPhone";

	public static boolean enabled = true;

	/**
	 * initialize() sets this only when the application property trims to "true"; it is sent as
	 * clientTest.
	 */
	private static boolean debugMode;

	/** 标示是否是刚刚完成初始化 */
	public static boolean initialized = false;

	public static String uuid = null;

	/**
	 * Kept when the stored city cannot be loaded; if the id loads but the name load throws, the id
	 * keeps the stored value and the name stays empty.
	 */
	public static String cityId = "-1",cityName = "";

	/**
	 * 保存活动图片的rms表
	 */
	public static NamedStore activityImageStore;

	/**
	 * initialize() replaces a failed load with a new Stats and appends a record to it.
	 */
	public static Stats stats  ;

	public static LoginResponse primaryTemplate;

	public static LoginResponse secondaryTemplate;

	/**
	 * 历史筛选数据的rms表
	 */
	public static NamedStore historyStore;

	/**
	 * 标示新版本功能介绍
	 */
	public static String introductionVersion;

	public static String upVersionUrl;//升级版本URL

	public static String sessionToken;

	/**
	 * initialize() replaces this with the stored copy; if that load throws, this empty instance is
	 * kept.
	 */
	public static Favorite favorites = new Favorite();

	public static CallList callList = new CallList();

	/**
	 * 分类下的排序方式
	 */
	public static String sortOrder = "1";

	/**
	 * 过滤器类型
	 */
	public static String filterType = "2";

	/**
	 * 记录当前的显示形式
	 */
	public static String viewMode = "1";

	/**
	 * 缓存发布模板
	 */
	public static Vector postTemplates = new Vector(1);
	
	/**
	 * 没有发布成功的帖子信息
	 */
	public static Vector pendingItems = new Vector();
	
	/**
	 * 带缓存的列表显示
	 */
	public static Vector cachedItems = new Vector();

	public static boolean onOffFlag=false;

	public static String selectedAccessPoint;

	public static Hashtable paramCache = new Hashtable();

	public static int pendingCount;

	/**
	 * fillRequestParams sends its first value as lon and its second as lat, each only when
	 * non-empty.
	 */
	public static Triple location;

	public static TextValue userInfo;

	//地理位置更新时间
	public static long geoUpdateTime;

	/** 日志信息上传时间点 */
	public static int logUpdateTime = 0;

	/**
	 * 订阅上一次选择的城市、类别及其他筛选项
	 */
	public static Hashtable subscribeFilters;

	/**
	 * Loaded under showSubscribeNotifyKey when that key exists in the store, otherwise reset to
	 * true.
	 */
	public static boolean showSubscribeNotify = true;

	public static String showSubscribeNotifyKey = "SHOW_SUBSCRIBE_NOTIFY";

	/** 检查更新请求的参数 */
	public static String activity = "";
	public static String upgradeMode = "";

	/** 当前选择的附加参数（如大类 id） */
	public static String extraParam;

	/** 地图功能可用 */
	public static boolean mapAvailable = true;

	/** 帖子详情的保存请求尚未完成（收藏时为 false） */
	public static boolean pendingPostLoad;

	/** 个人中心已载入 */
	public static boolean loaded;

	/** 已拨打过电话 */
	public static boolean phoneDialed;

	/**
	 * Passes the arguments to the parser's setters as follows: url as the name, postData as the
	 * title, gsonKey as the url and modelClass as the path.
	 */
	public static ResponseDataParser createRequest(String url, String modelClass,
												   String postData, String gsonKey) {
		ResponseDataParser request = new ResponseDataParser();
		request.setName(url);

		request.setTitle(postData);
		request.setUrl(gsonKey);
		request.setPath(modelClass);

		return request;

	}

	/**
	 * Puts the interface name both in the query string and in the header table, so "getUser" gives
	 * a name ending in "?interface=getUser"; the JSON arguments go into the jsonArgs= body without
	 * TextUtil.encode, unlike createBackendRequest.
	 */
	public static ResponseDataParser createJiaoyouRequest(String interfaceName, String jsonArgs,
														  Class modelClass) {
		ResponseDataParser request = new ResponseDataParser();
		request.setName(new StringBuffer("http://backend.example/jiaoyou/").append("?interface=")
				.append(interfaceName).toString());
		request.modelClass = modelClass;
		request.setTitle(new StringBuffer("jsonArgs=").append(jsonArgs).toString());
		Hashtable params = new Hashtable();
		params.put("interface", interfaceName);
		request.setHeaders(params);
		return request;
	}

	/**
	 * Same as the three-argument form, but sets no body text.
	 */
	public static ResponseDataParser createJiaoyouRequest(String interfaceName, Class modelClass) {
		ResponseDataParser request = new ResponseDataParser();
		request.setName(new StringBuffer("http://backend.example/jiaoyou/").append("?interface=")
				.append(interfaceName).toString());
		request.modelClass = modelClass;
		Hashtable params = new Hashtable();
		params.put("interface", interfaceName);
		request.setHeaders(params);
		return request;
	}

	/**
	 * Sets only the name and leaves every other field at the parser's default.
	 */
	public static ResponseDataParser createRequest(String url) {
		ResponseDataParser request = new ResponseDataParser();
		request.setName(url);
		return request;
	}

	/**
	 * Unlike the jiaoyou factory, passes jsonArgs through TextUtil.encode before putting it after
	 * "jsonArgs="; the model class is stored on the request.
	 */
	public static ResponseDataParser createBackendRequest(String interfaceName, String jsonArgs,
														  Class modelClass) {
		ResponseDataParser request = new ResponseDataParser();
		StringBuffer url = new StringBuffer();
		url.append("http://backend.example/index.php");
		url.append("?interface=");
		url.append(interfaceName);
		request.setName(url.toString());
		Hashtable params = new Hashtable();
		params.put("interface", interfaceName);
		request.setHeaders(params);
		StringBuffer body = new StringBuffer();
		body.append("jsonArgs=");
		body.append(TextUtil.encode(jsonArgs));
		request.setTitle(body.toString());
		request.modelClass = modelClass;
		return request;
	}

	public static void initialize() {

		// Sets up TextUtil before TextUtil.contains is used further down this method.
		TextUtil.init();

		//初始化平台信息
        String provi = "unKnown";
        // Falls back to the placeholder when the property is missing; the value is then cut at the
        // first slash and then at the first semicolon, so "Abc123/1.0;x" becomes "Abc123".
        String mod = System.getProperty("microedition.platform");
		if (mod == null) {
			mod = provi;
		}

		int slash = mod.indexOf("/");
		if (slash != -1) {
			mod = mod.substring(0, slash);
		}

		int semicolon = mod.indexOf(";");
		if (semicolon != -1) {
			mod = mod.substring(0, semicolon);
		}

		// With a 240x320 screen, the agent becomes "Abc123#240*320".
		StringBuffer sb = new StringBuffer();
		sb.append(mod).append("#").append(GameCanvas.getScreenWidth());
		sb.append("*").append(GameCanvas.getScreenHeight());

		clientAgent = sb.toString();

		versionId = "2.7.0";
		provider = "web";
		model = "Generic/AnyPhone";
		//标识是否是调试模式
		String debugJadFlag = AppPlatform.app.getAppProperty("ganji-debug");
		// The null check comes before trim(), so an absent property gives false instead of an
		// exception.
		debugMode = debugJadFlag != null && debugJadFlag.trim().equals("true");

		AppPlatform.cacheTable.put("contentformat", "bin");
		AppPlatform.cacheTable.put("customerId", customerId);
		AppPlatform.cacheTable.put("versionId", versionId);
		AppPlatform.cacheTable.put("model", model);
		AppPlatform.cacheTable.put("agency", provider);
		AppPlatform.cacheTable.put("clientAgent", clientAgent);
		AppPlatform.cacheTable.put("clientTest", debugMode + "");
		AppPlatform.cacheTable.put("GjData-Version", "1.0");
		// If this load throws, uuid stays null and neither userid nor uid is added to the cache
		// table.
		try {
			uuid = (String) AppPlatform.store.load("business_UUID");
			AppPlatform.cacheTable.put("userid", uuid);
			AppPlatform.cacheTable.put("uid", uuid);
		} catch (Exception e) {
		}

		//活动图片表达到15条时清空
		try {
			// Clears every stored activity image once the store holds 15 or more keys; with 14
			// keys, nothing is removed.
			activityImageStore = new NamedStore("ACTIVITY_IMAGE");
			String[] imagenames=activityImageStore.getKeys();
			if(imagenames!=null){
				int len = imagenames.length;
				if(len>= 15){
					activityImageStore.clear() ;
				}
			}
		} catch (Exception e1) {
		}

		//初始化增加用户id
		try {
			loginId = (String) AppPlatform.store.load("business_login_id");
		} catch (Exception ex) {

		}

		//初始化用户名
		try {
			loginName = (String) AppPlatform.store.load("business_login_name");
		} catch (Exception ex) {

		}
		//初始化城市id

		try {
			cityId = (String) AppPlatform.store.load("business_CITY_ID");
			cityName = (String) AppPlatform.store.load("business_CITY_NAME");

		} catch (Exception ex) {

		}
		// The parsed category time is not kept, and a non-numeric value is absorbed by the catch.
		try {
			String cateidTime = (String) AppPlatform.store.load("business_update_CateTime");
			if (cateidTime != null) {
				Long.parseLong(cateidTime);
			}

		} catch (Exception ex) {

		}

		// geoUpdateTime changes only when the stored string parses; "abc" throws, and the earlier
		// value is kept.
		try {
			String geoTime = (String) AppPlatform.store.load("business_update_GeoTime");
			if (geoTime != null) {
				long l = Long.parseLong(geoTime);

				geoUpdateTime = l;
			}

		} catch (Exception ex) {

		}

		// Any exception from the load yields a fresh Stats; the finally block then appends a
		// record with arguments 1, null, false, true to whichever instance is present.
		try {
			stats = (Stats) AppPlatform.store.load("business_client_stats");
		} catch (Exception e) {
			stats = new Stats();
		}
		finally {
			stats.appendRecord(1, null, false,
				true);
		}
		try {
			favorites = (Favorite) AppPlatform.store.load("business_favorite");
		} catch (Exception e) {
		}

		try {
			callList = (CallList) AppPlatform.store.load("business_calllist");
		} catch (Exception e) {
		}
		try {
			historyStore = new NamedStore("history_class");
		} catch (Exception e1) {
		}

		try {
			postTemplates = (Vector) AppPlatform.store.load("business_post_template");
		} catch (Exception ex) {

		}

		// The local variable shadows the static field, so the parsed value is assigned through the
		// class name.
		try {
			String logUpdateTime = (String) AppPlatform.store.load("business_update_log_time");
			if (logUpdateTime != null) {
				int time = Integer.parseInt(logUpdateTime);

				AppGlobals.logUpdateTime = time;
			}
		} catch (Exception e) {}

		try {
			selectedAccessPoint = (String) AppPlatform.store.load("net_ap_selected");
		} catch (Exception e) {

		}

		// The key list is checked before loading, so an absent key, like an IOException, leaves an
		// empty table.
		try {
			if (TextUtil.contains("subscribe_filters_key", AppPlatform.store.getKeys())) {
				subscribeFilters = (Hashtable) AppPlatform.store.load("subscribe_filters_key");
			} else {
				subscribeFilters = new Hashtable();
			}
		} catch (IOException e) {
			subscribeFilters = new Hashtable();
		}

		// An IOException leaves showSubscribeNotify at its previous value, which is true by
		// default.
		try {
			if (TextUtil.contains(showSubscribeNotifyKey, AppPlatform.store.getKeys())) {
				showSubscribeNotify = ((Boolean) AppPlatform.store.load(showSubscribeNotifyKey)).booleanValue();
			} else {
				showSubscribeNotify = true;
			}
		} catch (IOException e) {

		}

		// introductionVersion stays null when the key is absent.
		try {
			if (TextUtil.contains("show_introduction_version", AppPlatform.store.getKeys())) {
				introductionVersion = (String) AppPlatform.store.load("show_introduction_version");
			}
		} catch (IOException e) {
		}

	}

	//添加指定的请求参数
	public static void fillRequestParams(RequestParams requestParams) throws ParamException {
		// A null argument is ignored, and nothing is added.
		if(requestParams==null){
			return;
		}
        // Tries the system properties in order and stops at the first non-empty one; some are IMSI
        // keys and some IMEI keys, and whichever is found is sent under imei.
        String sim = System.getProperty("IMSI");
		if (sim == null || sim.length() == 0) {
			sim = System.getProperty("com.nokia.mid.imsi");
		}
		if (sim == null || sim.length() == 0) {
			sim = System.getProperty("com.nokia.mid.mobinfo.imei");
        }
		if (sim == null || sim.length() == 0) {
			sim = System.getProperty("com.sonyericsson.imsi");
		}
		if (sim == null || sim.length() == 0) {
			sim = System.getProperty("com.samsung.imei");
		}
		if (sim == null || sim.length() == 0) {
			sim = System.getProperty("com.siemens.imei");
		}
        String imei = sim;
		if (imei != null && imei.length() > 0) {
			requestParams.put("imei", imei);
		}
		// uuid is sent only when it is non-empty, while width, height and carrier are always
		// added.
		if (AppGlobals.uuid != null && AppGlobals.uuid.length() > 0) {
			requestParams.put("uuid", AppGlobals.uuid);
		}
		requestParams.putInt("width", GameCanvas.getScreenWidth());
		requestParams.putInt("height", GameCanvas.getScreenHeight());
		if (location != null) {
			if (AppGlobals.location.getFirst() != null && location.getFirst().length() > 0) {
				requestParams.put("lon", location.getFirst());
			}
			if (AppGlobals.location.getSecond() != null && location.getSecond().length() > 0) {
				requestParams.put("lat", location.getSecond());
			}
		}
		requestParams.put("carrier", (Object) "gprs");
	}

	/**
	 * 生成uuid
	 *
	 * @return
	 */
	public static String generateUuid() {
		// The first segment is the random int in hex. A negative value already gives 8 digits; a
		// short one is padded with f on the right, so 0x1a2b becomes "1a2bffff".
		long timeStamp = System.currentTimeMillis();// 获取当前毫秒数

		int ticks2 = (int)timeStamp;// 将当前毫秒数由long转为int
		int ticks1 = (int)(timeStamp>>32);// 高四个字节
		int nextInt = new Random().nextInt();// 获取随机数
		String hexString = Integer.toHexString(nextInt);

		StringBuffer sb = new StringBuffer(hexString);// 格式化第一段uuid
		while (sb.length() < 8) {
			sb.append("f");
		}
		hexString = sb.toString();
		// The high and low 32-bit halves of the time are joined in hex without leading zeros and
		// padded with f to 16 characters. High 0x18c and low 0x12345678 give "18c12345678fffff",
		// which becomes "18c1-2345678fffff" after the dash is inserted.
		sb = new StringBuffer();
		sb.append(Integer.toHexString(ticks1));// 时间戳的高四字节转换为16进制
		sb.append(Integer.toHexString(ticks2));// 时间戳的低四字节转换为16进制，合并，作为uuid的第二、三段

		while (sb.length() < 16) {
			sb.append("f");
		}

		String s = sb.insert(4, "-").toString();
		String s2 = "-BA9B-45EE-";

		return hexString + s2 + s;
	}

	/**
	 * 判断是否已经登陆
	 *
	 * @return
	 */
	public static boolean isLoggedIn() {
		// Any login id other than "0", the default kept when no stored id loads, counts as logged
		// in.
		return !loginId.equals("0");
	}

	/**
	 * 拼装客户端能力信息的JSON串
	 *
	 * @return
	 */
	public static String buildClientInfo() {
		// Builds a flat JSON object by hand. The first entry holds the raw value of the first
		// property, written as "null" when absent, and an exception there returns an empty string
		// for the whole result.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		try {
			String value = System.getProperty(UiStrings.propertyKeys[0]);
			sb.append("\"").append(UiStrings.capabilityNames[0]).append(
				"\":\"").append(value + "\"");
		} catch (Exception ex1) {
			return "";
		}

		// The loop bound comes from capabilityNames but also indexes propertyKeys; each later
		// entry records only 1 or 0 for whether the property exists, and an exception drops just
		// that entry.
		for (int i = 1; i < UiStrings.capabilityNames.length; i++) {
			try {
				String value = System.getProperty(UiStrings.propertyKeys[i]);
				sb.append(",").append("\"").append(UiStrings.capabilityNames[i]).append(
					"\":\"").append((value != null ? "1" : "0") + "\"");
			} catch (Exception e) {
			}
		}

		// Memory, font height and display size each have their own try, so one failure does not
		// stop the others.
		try {
			String str = Runtime.getRuntime().totalMemory() + "";
			sb.append(",\"").append("mem").append("\":\"").append(str + "\"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String str = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight()
				+ "";
			sb.append(",\"").append("font").append("\":\"").append(str + "\"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String str = GameCanvas.getScreenWidth() + "x" + GameCanvas.getScreenHeight();
			sb.append(",\"").append("display").append("\":\"").append(str + "\"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// location is 1 when AppPlatform.cellReady is true and 0 otherwise.
		sb.append(",\"").append("location").append("\":\"").append(
			(AppPlatform.cellReady
								? 1
								: 0) + "\"");

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Updates the existing record when the key already exists, otherwise saves a new one; any
	 * failure is swallowed and nothing is reported.
	 */
	public static void saveSubscribeFilters() {
		try {
			if (TextUtil.contains("subscribe_filters_key", AppPlatform.store.getKeys())) {
				AppPlatform.store.update(subscribeFilters, "subscribe_filters_key",
					"subscribe_filters_key");
			} else {
				AppPlatform.store.save(subscribeFilters, "subscribe_filters_key");
			}
		} catch (Exception e) {
		}
	}

}
