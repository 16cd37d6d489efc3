/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import storage.Streamable;
import app.event.Triple;

import com.oblalor.business.model.GJAddress;
import com.oblalor.business.model.GJCategroyVersion;
import com.oblalor.business.model.GJCityVersion;
import com.oblalor.business.model.GJFilter;
import com.oblalor.business.model.GJFilterItem;
import com.oblalor.business.model.GJFilterVersion;
import com.oblalor.business.model.GJMessagePost;
import com.oblalor.business.model.GJPostConfig;
import com.oblalor.business.model.GJPostFilterFields;
import com.oblalor.business.model.GJPostFilterFieldsRefer;
import com.oblalor.business.model.GJPostFilterVersion;
import com.oblalor.business.model.GJResumePostCate;
import com.oblalor.business.model.GJResumePostCateVersion;
import com.oblalor.business.model.GJStreet;
import com.oblalor.business.model.PostListResult;
import com.oblalor.business.model.UserSettings;
import de.belrovo.polish.util.a_2;

/**
 * 后端替身：应用服务器（*.example）的 DataSharing.aspx 接口的替身。
 * Stand-in for the app's backend: the DataSharing.aspx interfaces. Replies are ObjectSerializer
 * values (contentformat=bin) of the app's own model classes, except RefreshPost (top-level JSON
 * for LoginResponse.parseLogin), DeletePost and UserOpinion (any 200) and GetMapPicture (PNG).
 */
final class ClassifiedsApi {

	/** Posts on a page of SearchPostsByJson when the app names none. */
	private static final int PAGE_SIZE = 10;

	private final BackendData data;

	ClassifiedsApi(BackendData data) {
		this.data = data;
	}

	Reply handle(String iface, Request r) throws IOException {
		if (iface.equals("GetLastCategories")) {
			return Reply.bin(categories(false));
		} else if (iface.equals("GetEnablePostCategories")) {
			return Reply.bin(categories(true));
		} else if (iface.equals("GetLastGeography")) {
			return geography(r);
		} else if (iface.equals("GetCategorySummary")) {
			return categorySummary(r);
		} else if (iface.equals("GetMajorCategoryFilter")) {
			return Reply.bin(filters(r.intParam("categoryId", 0)));
		} else if (iface.equals("SearchPostsByJson") || iface.equals("SubscribePosts")) {
			return searchPosts(r);
		} else if (iface.equals("GetPost")) {
			BackendData.Post post = this.data.findPost(parseLong(r.param("postId")));
			if (post == null || post.state == 9) {
				return Reply.error(404, "该信息不存在或已被删除");
			}
			Vector one = new Vector();
			one.addElement(messagePost(post));
			return Reply.bin(postList(1, one));
		} else if (iface.equals("GetPostsByAppId")) {
			return postsByUser(r);
		} else if (iface.equals("GetUserPostsByPhone")) {
			return postsByPhone(r);
		} else if (iface.equals("RefreshPost")) {
			return refreshPost(r);
		} else if (iface.equals("DeletePost")) {
			return deletePost(r);
		} else if (iface.equals("GetResumePosition")) {
			return Reply.bin(resumePositions());
		} else if (iface.equals("GetPostTemplates") || iface.equals("GetLastPostTemplates")) {
			return Reply.bin(postTemplate(r.intParam("categoryId", 0)));
		} else if (iface.equals("SearchCityByLocation")) {
			return cityByLocation(r);
		} else if (iface.equals("CheckVersion")) {
			return checkVersion(r);
		} else if (iface.equals("UserRegister")) {
			return Reply.bin(this.data.newUuid());
		} else if (iface.equals("UserOpinion")) {
			this.data.opinions.addElement(new String[] {r.param("phone"), r.param("contents")});
			return Reply.text("ok");
		} else if (iface.equals("GetMapPicture")) {
			String[] size = BackendData.split(r.param("size").length() > 0 ? r.param("size") : "176x176", 'x');
			int w = size.length == 2 ? (int) number(size[0]) : 0;
			int h = size.length == 2 ? (int) number(size[1]) : 0;
			if (w <= 0 || h <= 0) {
				w = 176;
				h = 176;
			}
			return Reply.image(Images.map(w, h, r.intParam("zoom", 1)));
		}
		return null;
	}

	// ---------- categories, geography, filters ----------

	/** Vector of GJCategroyVersion: the majors (only those open for posting when postable), each with its minors. */
	private Vector categories(boolean postable) {
		Vector list = new Vector();
		for (int i = 0; i < this.data.categories.size(); i++) {
			BackendData.Category major = (BackendData.Category) this.data.categories.elementAt(i);
			if (postable && !major.postable) {
				continue;
			}
			GJCategroyVersion node = new GJCategroyVersion(major.version, major.id, major.name);
			for (int j = 0; j < major.minors.size(); j++) {
				BackendData.Category minor = (BackendData.Category) major.minors.elementAt(j);
				GJCategroyVersion child = new GJCategroyVersion(minor.version, minor.id, minor.name);
				child.expanded = minor.nearby;
				node.addChild(child);
			}
			list.addElement(node);
		}
		return list;
	}

	/**
	 * GJCityVersion of the city cityScriptIndex. Some screens ask without it: they get the city
	 * this client (request header uid) last asked for, else the default city.
	 */
	private Reply geography(Request r) throws IOException {
		String client = r.header("uid");
		BackendData.City city = this.data.findCity(r.intParam("cityScriptIndex", -1));
		if (city != null && client != null) {
			this.data.clientCities.put(client, city);
		}
		if (city == null && client != null) {
			city = (BackendData.City) this.data.clientCities.get(client);
		}
		if (city == null) {
			city = this.data.defaultCity();
		}
		Vector districts = this.data.districtsOf(city);
		Body body = new Body();
		body.str(this.data.geoVersion);
		body.out.writeInt(districts.size());
		for (int i = 0; i < districts.size(); i++) {
			BackendData.District d = (BackendData.District) districts.elementAt(i);
			GJAddress address = new GJAddress(d.id, d.name);
			for (int j = 0; j < d.streets.size(); j++) {
				String[] s = (String[]) d.streets.elementAt(j);
				address.addStreet(new GJStreet(Integer.parseInt(s[0]), s[1], d.name + s[1]));
			}
			address.writeTo(body.out);
		}
		return Reply.bin(body.into(new GJCityVersion()));
	}

	/** GJFilterVersion: the filters seeded for the major (and those for every major, "*"). */
	private Streamable filters(int major) throws IOException {
		Vector list = new Vector();
		for (int i = 0; i < this.data.filters.size(); i++) {
			BackendData.Filter f = (BackendData.Filter) this.data.filters.elementAt(i);
			if (!f.major.equals("*") && !f.major.equals(String.valueOf(major))) {
				continue;
			}
			GJFilter filter = new GJFilter();
			filter.title = f.title;
			filter.value = f.name;
			filter.type = "-1";
			filter.mode = (byte) f.mode;
			filter.setItems(new Vector());
			for (int j = 0; j < f.items.size(); j++) {
				String[] item = (String[]) f.items.elementAt(j);
				filter.addItem(new GJFilterItem(item[0], item[1], item[3], item[2], null));
			}
			list.addElement(filter);
		}
		Body body = new Body();
		body.str(this.data.filterVersion);
		body.out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			((GJFilter) list.elementAt(i)).writeTo(body.out);
		}
		return body.into(new GJFilterVersion());
	}

	/**
	 * Vector: [0] the template XML (an Integer when the major takes no posts), then a
	 * GJPostFilterVersion with the choices of the template's combo fields.
	 */
	private Vector postTemplate(int major) throws IOException {
		Vector reply = new Vector();
		BackendData.Category category = this.data.findMajor(major);
		if (category == null || !category.postable || this.data.templateXml == null) {
			reply.addElement(new Integer(0));
			return reply;
		}
		reply.addElement(this.data.templateXml);
		Body body = new Body();
		body.str(this.data.templateVersion);
		body.out.writeInt(this.data.templateFields.size());
		for (int i = 0; i < this.data.templateFields.size(); i++) {
			String[] f = (String[]) this.data.templateFields.elementAt(i);
			GJPostFilterFields field = new GJPostFilterFields(f[0], f[1]);
			String[] choices = BackendData.split(f[2], ',');
			for (int j = 0; j < choices.length; j++) {
				String[] pair = BackendData.split(choices[j], ':');
				// ComboBox.addItem(refer.getValue(), refer.getKey()): value = the key sent, key = the text shown
				field.addRefer(new GJPostFilterFieldsRefer(pair[1], pair[0]));
			}
			field.writeTo(body.out);
		}
		reply.addElement(body.into(new GJPostFilterVersion()));
		return reply;
	}

	/**
	 * Vector of GJResumePostCateVersion, one per position group; a position holds its major as
	 * sortOrder, its minor as level and the resume URL as code (ResumePositionScreen reads them
	 * as categoryId$majorCategoryScriptIndex$find_job_url).
	 */
	private Vector resumePositions() {
		Vector list = new Vector();
		Hashtable groups = new Hashtable();
		for (int i = 0; i < this.data.resumes.size(); i++) {
			String[] r = (String[]) this.data.resumes.elementAt(i);
			GJResumePostCateVersion group = (GJResumePostCateVersion) groups.get(r[1]);
			if (group == null) {
				group = new GJResumePostCateVersion();
				group.version = r[0];
				group.setCateName(r[1]);
				groups.put(r[1], group);
				list.addElement(group);
			}
			GJResumePostCate cate = new GJResumePostCate();
			cate.name = r[2];
			cate.code = r[5];
			cate.sortOrder = Integer.parseInt(r[3]);
			cate.level = Integer.parseInt(r[4]);
			group.addCate(cate);
		}
		return list;
	}

	// ---------- posts ----------

	/**
	 * SearchPostsByJson (and SubscribePosts): jsonArgs {cityScriptIndex, categoryId,
	 * majorCategoryScriptIndex, pageIndex (from 0), pageSize, queryFilters [{name, operator,
	 * value} or {name, low_range, up_range}], andKeywords [{name:"title", value} or {name,
	 * operator, value}]}. Newest first.
	 */
	private Reply searchPosts(Request r) throws IOException {
		Hashtable args = r.jsonArgs();
		if (args.isEmpty()) {
			args = r.form;
		}
		int city = JsonReader.integer(args, "cityScriptIndex", -1);
		int major = JsonReader.integer(args, "categoryId", -1);
		int minor = JsonReader.integer(args, "majorCategoryScriptIndex", -1);
		int page = JsonReader.integer(args, "pageIndex", 0);
		int size = JsonReader.integer(args, "pageSize", PAGE_SIZE);
		Vector queryFilters = JsonReader.array(args, "queryFilters");
		Vector andKeywords = JsonReader.array(args, "andKeywords");
		Vector found = new Vector();
		for (int i = 0; i < this.data.posts.size(); i++) {
			BackendData.Post p = (BackendData.Post) this.data.posts.elementAt(i);
			if (p.state == 9 || (city > 0 && p.city != city) || (major > 0 && p.major != major)
					|| (minor > 0 && p.minor != minor)) {
				continue;
			}
			if (matches(p, queryFilters) && matches(p, andKeywords)) {
				found.addElement(p);
			}
		}
		sortNewestFirst(found);
		Vector page0 = new Vector();
		for (int i = page * size; i < found.size() && i < (page + 1) * size; i++) {
			page0.addElement(messagePost((BackendData.Post) found.elementAt(i)));
		}
		return Reply.bin(postList(found.size(), page0));
	}

	/** Every condition holds for the post. */
	private boolean matches(BackendData.Post p, Vector conditions) {
		for (int i = 0; i < conditions.size(); i++) {
			if (!(conditions.elementAt(i) instanceof Hashtable)) {
				continue;
			}
			Hashtable c = (Hashtable) conditions.elementAt(i);
			String name = JsonReader.string(c, "name");
			String value = JsonReader.string(c, "value");
			if (c.get("low_range") != null || c.get("up_range") != null) {
				double v = number(field(p, name));
				String low = JsonReader.string(c, "low_range").trim();
				String up = JsonReader.string(c, "up_range").trim();
				if (Double.isNaN(v) || (low.length() > 0 && v < number(low)) || (up.length() > 0 && v > number(up))) {
					return false;
				}
			} else if (name.equals("title")) {
				if (!BackendData.containsText(p.title, value) && !BackendData.containsText(p.description, value)) {
					return false;
				}
			} else if (name.equals("latlng")) {
				if (!near(p.latlng, value)) {
					return false;
				}
			} else if (!value.equals(field(p, name))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Nearby search (queryFilter latlng = "lon,lat,radius in metres"): whether the post's "lon,lat"
	 * lies within the radius; a post without a position never does.
	 */
	private static boolean near(String postLatlng, String filter) {
		String[] point = BackendData.split(filter, ',');
		String[] post = postLatlng == null ? new String[0] : BackendData.split(postLatlng, ',');
		if (point.length < 3 || post.length < 2) {
			return false;
		}
		double lon1 = Math.toRadians(number(point[0])), lat1 = Math.toRadians(number(point[1]));
		double lon2 = Math.toRadians(number(post[0])), lat2 = Math.toRadians(number(post[1]));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
		double metres = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
		return metres <= number(point[2]);
	}

	private String field(BackendData.Post p, String name) {
		if (name.equals("district_id")) {
			return String.valueOf(p.district);
		} else if (name.equals("street_id")) {
			return String.valueOf(p.street);
		} else if (name.equals("price")) {
			return p.price;
		} else if (name.equals("minor_category") || name.equals("majorCategoryScriptIndex")) {
			return String.valueOf(p.minor);
		}
		Object extra = p.extras.get(name);
		return extra == null ? null : (String) extra;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static void sortNewestFirst(Vector posts) {
		for (int i = 1; i < posts.size(); i++) {
			BackendData.Post p = (BackendData.Post) posts.elementAt(i);
			int j = i;
			while (j > 0 && ((BackendData.Post) posts.elementAt(j - 1)).time < p.time) {
				posts.setElementAt(posts.elementAt(j - 1), j);
				j--;
			}
			posts.setElementAt(p, j);
		}
	}

	private PostListResult postList(int total, Vector posts) {
		PostListResult result = new PostListResult();
		result.guid = this.data.newUuid();
		result.total = total;
		result.posts = posts;
		return result;
	}

	/**
	 * A post as GJMessagePost. Its columns: 0 id, 1 title, 2 phone, 3 pictures, 4 "lon,lat",
	 * 5 contact, 6 district, 7 price, 8 description, 9 time, 10 address, 11 minor category,
	 * then the post's other fields. The config maps GJPostConfig's field ids to them (1 id, 2
	 * title, 3 phone list, 4 pictures, 5 map place, 9 district, 15 title to share), lists the
	 * detail rows (indexes), the list columns (offsets: title, price, district, time) and marks
	 * the price row coloured.
	 */
	GJMessagePost messagePost(BackendData.Post p) {
		Vector labels = new Vector();
		Vector values = new Vector();
		String[] fixed = {"编号", "标题", "电话", "图片", "坐标", "联系人", "区域", "价格", "描述", "发布时间", "地址", "类别"};
		for (int i = 0; i < fixed.length; i++) {
			labels.addElement(fixed[i]);
		}
		BackendData.District district = this.data.findDistrict(p.city, p.district);
		String streetName = this.data.streetName(district, p.street);
		String area = district == null ? null : (streetName == null ? district.name : district.name + "-" + streetName);
		BackendData.Category minor = this.data.findMinor(p.major, p.minor);
		StringBuffer images = new StringBuffer();
		for (int i = 0; i < p.images.size(); i++) {
			if (i > 0) {
				images.append(',');
			}
			images.append(p.images.elementAt(i));
		}
		values.addElement(String.valueOf(p.id));
		values.addElement(p.title);
		values.addElement(p.phone);
		values.addElement(images.toString());
		values.addElement(p.latlng);
		values.addElement(p.person);
		values.addElement(area);
		values.addElement(p.price == null || p.price.length() == 0 ? null : p.price + "元");
		values.addElement(p.description);
		values.addElement(BackendData.formatTime(p.time, "MM-dd HH:mm"));
		values.addElement(p.address);
		values.addElement(minor == null ? null : minor.name);
		for (int i = 0; i < p.extraNames.size(); i++) {
			String name = (String) p.extraNames.elementAt(i);
			Object label = this.data.fieldLabels.get(name);
			labels.addElement(label == null ? name : label);
			values.addElement(choiceText(name, (String) p.extras.get(name)));
		}
		String[] headers = new String[labels.size()];
		labels.copyInto(headers);
		String[] fields = new String[values.size()];
		values.copyInto(fields);
		// an empty column is no column: the detail screen leaves out rows without a value
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null && fields[i].length() == 0) {
				fields[i] = null;
			}
		}

		int[] columns = new int[22];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = -1;
		}
		columns[GJPostConfig.FIELD_NAME_INDEX] = 0;
		columns[GJPostConfig.FIELD_PHONE_INDEX] = 1;
		columns[GJPostConfig.FIELD_PHONE_LIST_INDEX] = 2;
		columns[GJPostConfig.FIELD_LIST_INDEX] = 3;
		columns[GJPostConfig.FIELD_EXTRA_INDEX] = 4;
		columns[9] = 6;
		columns[GJPostConfig.FIELD_SPECIAL_INDEX] = 1;

		Vector rows = new Vector();
		int[] first = {11, 7, 6, 10, 5, 2};
		for (int i = 0; i < first.length; i++) {
			rows.addElement(new Integer(first[i]));
		}
		for (int i = fixed.length; i < fields.length; i++) {
			rows.addElement(new Integer(i));
		}
		rows.addElement(new Integer(8));
		rows.addElement(new Integer(9));
		int[] indexes = new int[rows.size()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = ((Integer) rows.elementAt(i)).intValue();
		}

		GJPostConfig config = new GJPostConfig();
		config.setHeaders(headers);
		config.setValues(headers);
		config.setColumnIndexes(columns);
		config.setIndexes(indexes);
		config.setOffsets(new int[] {1, 7, 6, 9});
		config.setSubIndexes(7, new int[] {GJPostConfig.FIELD_DEFAULT_INDEX});
		GJMessagePost post = new GJMessagePost(config);
		post.fields = fields;
		post.position = p.major;
		post.count = p.minor;
		return post;
	}

	/** The text of a template choice (templatefield) for its key; the value itself otherwise. */
	private String choiceText(String name, String value) {
		for (int i = 0; i < this.data.templateFields.size(); i++) {
			String[] f = (String[]) this.data.templateFields.elementAt(i);
			if (f[0].equals(name)) {
				String[] choices = BackendData.split(f[2], ',');
				for (int j = 0; j < choices.length; j++) {
					String[] pair = BackendData.split(choices[j], ':');
					if (pair[0].equals(value)) {
						return pair[1];
					}
				}
			}
		}
		return value;
	}

	/** The record PostListScreen lists for a post (de.belrovo.polish.util.a_2). */
	private a_2 ownPost(BackendData.Post p) {
		a_2 item = new a_2();
		item.a = p.city;
		item.b = p.major;
		item.c = p.minor;
		item.d = p.id;
		item.e = p.userId;
		item.f = p.title;
		item.g = p.state;
		item.h = p.deleteCause;
		item.i = p.sessionId;
		item.j = !refreshedToday(p);
		return item;
	}

	private static boolean refreshedToday(BackendData.Post p) {
		return p.refreshedAt > 0
				&& BackendData.formatTime(p.refreshedAt, "yyyyMMdd").equals(BackendData.formatTime(System.currentTimeMillis(), "yyyyMMdd"));
	}

	/**
	 * GetPostsByAppId: the posts of ucenterUserID; isDeleted 0 = shown ones, 1 = deleted ones,
	 * -1 = all; pageIndex from 1.
	 */
	private Reply postsByUser(Request r) throws IOException {
		int user = r.intParam("ucenterUserID", -1);
		int deleted = r.intParam("isDeleted", -1);
		Vector found = new Vector();
		for (int i = 0; i < this.data.posts.size(); i++) {
			BackendData.Post p = (BackendData.Post) this.data.posts.elementAt(i);
			if (p.userId != user || (deleted == 0 && p.state == 9) || (deleted == 1 && p.state != 9)) {
				continue;
			}
			found.addElement(p);
		}
		return ownPage(found, r.intParam("pageIndex", 1), r.intParam("pageSize", 15));
	}

	/** GetUserPostsByPhone: the shown posts with that phone number; pageIndex from 1. */
	private Reply postsByPhone(Request r) throws IOException {
		String phone = r.param("phone").trim();
		Vector found = new Vector();
		for (int i = 0; i < this.data.posts.size(); i++) {
			BackendData.Post p = (BackendData.Post) this.data.posts.elementAt(i);
			if (p.state != 9 && phone.length() > 0 && BackendData.containsText(p.phone, phone)) {
				found.addElement(p);
			}
		}
		return ownPage(found, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
	}

	private Reply ownPage(Vector found, int page, int size) throws IOException {
		sortNewestFirst(found);
		Vector items = new Vector();
		for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
			items.addElement(ownPost((BackendData.Post) found.elementAt(i)));
		}
		return Reply.bin(postList(found.size(), items));
	}

	/**
	 * RefreshPost (all in the URL query): the owner's post moves to the top. A resume (major 8
	 * or 11) refreshes free once a day, any other post costs 50 points.
	 */
	private Reply refreshPost(Request r) {
		BackendData.Post post = this.data.findPost(parseLong(r.param("postId")));
		BackendData.User user = this.data.findUser(r.intParam("loginId", -1));
		String desc;
		if (post == null || post.state == 9) {
			desc = "该信息不存在或已被删除";
		} else if (user == null || post.userId != user.id) {
			desc = "只能刷新自己发布的信息";
		} else if (post.major == 8 || post.major == 11) {
			if (refreshedToday(post)) {
				desc = "简历今天已经刷新过了";
			} else {
				desc = "刷新成功";
			}
		} else if (user.credit < 50) {
			desc = "积分不足，无法刷新";
		} else {
			user.credit -= 50;
			desc = "刷新成功";
		}
		if (desc.equals("刷新成功")) {
			post.refreshedAt = System.currentTimeMillis();
			post.time = post.refreshedAt;
		}
		boolean done = desc.equals("刷新成功");
		return Reply.json(Reply.object(new Object[] {"Status", new Integer(done ? 0 : 1), "PostID",
				new Long(post == null ? 0 : post.id), "refreshFlag", done ? Boolean.TRUE : Boolean.FALSE, "Desc", desc}));
	}

	/** DeletePost (all in the URL query): the owner's post becomes deleted. */
	private Reply deletePost(Request r) {
		BackendData.Post post = this.data.findPost(parseLong(r.param("postId")));
		BackendData.User user = this.data.findUser(r.intParam("loginId", -1));
		if (post == null) {
			return Reply.error(404, "该信息不存在");
		}
		if (user == null || post.userId != user.id) {
			return Reply.error(403, "只能删除自己发布的信息");
		}
		post.state = 9;
		post.deleteCause = "用户自行删除";
		return Reply.text("ok");
	}

	// ---------- search summary, location, version ----------

	/**
	 * GetCategorySummary: how many shown posts of the city hold the keywords, per major (no
	 * categoryId) or per minor of categoryId; rows {NAME, AMOUNT, MAJOR, MINOR}.
	 */
	private Reply categorySummary(Request r) throws IOException {
		int city = r.intParam("cityScriptIndex", -1);
		int major = r.intParam("categoryId", -1);
		String keywords = r.param("keywords").trim();
		Vector rows = new Vector();
		for (int i = 0; i < this.data.categories.size(); i++) {
			BackendData.Category c = (BackendData.Category) this.data.categories.elementAt(i);
			if (major > 0 && c.id != major) {
				continue;
			}
			if (major > 0) {
				for (int j = 0; j < c.minors.size(); j++) {
					BackendData.Category m = (BackendData.Category) c.minors.elementAt(j);
					rows.addElement(summaryRow(m.name, count(city, c.id, m.id, keywords), c.id, m.id));
				}
			} else {
				rows.addElement(summaryRow(c.name, count(city, c.id, -1, keywords), c.id, -1));
			}
		}
		return Reply.bin(rows);
	}

	private static Hashtable summaryRow(String name, int amount, int major, int minor) {
		Hashtable row = new Hashtable();
		row.put("NAME", name);
		row.put("AMOUNT", new Integer(amount));
		row.put("MAJOR", new Integer(major));
		row.put("MINOR", new Integer(minor));
		return row;
	}

	private int count(int city, int major, int minor, String keywords) {
		int n = 0;
		for (int i = 0; i < this.data.posts.size(); i++) {
			BackendData.Post p = (BackendData.Post) this.data.posts.elementAt(i);
			if (p.state != 9 && (city <= 0 || p.city == city) && p.major == major && (minor <= 0 || p.minor == minor)
					&& (keywords.length() == 0 || BackendData.containsText(p.title, keywords)
							|| BackendData.containsText(p.description, keywords))) {
				n++;
			}
		}
		return n;
	}

	/** SearchCityByLocation: the seeded cell (lac, cellid) as Triple(lon, lat, "cityId$city$address"). */
	private Reply cityByLocation(Request r) throws IOException {
		String[] cell = (String[]) this.data.cells.get(r.param("lac").trim() + "/" + r.param("cellid").trim());
		if (cell == null) {
			return Reply.error(404, "无法定位");
		}
		BackendData.City city = this.data.city(Integer.parseInt(cell[0]));
		Body body = new Body();
		body.str(cell[1]);
		body.str(cell[2]);
		body.str(city.id + "$" + city.name + "$" + cell[3]);
		return Reply.bin(body.into(new Triple()));
	}

	/**
	 * CheckVersion: UserSettings {avatarUrl = latest version, nickname = size, name = download
	 * URL, email = release notes, phone = statistics upload threshold, enabled, sortOrder 0 (up to date)
	 * or 1 (an update: prompted after some days)}.
	 */
	private Reply checkVersion(Request r) throws IOException {
		boolean older = compareVersions(r.param("version"), this.data.latestVersion) < 0;
		UserSettings settings = new UserSettings();
		settings.avatarUrl = this.data.latestVersion;
		settings.nickname = this.data.versionSize;
		settings.setName(this.data.versionUrl);
		settings.email = this.data.versionNotes;
		settings.phone = this.data.uploadThreshold;
		settings.enabled = true;
		settings.sortOrder = older ? 1 : 0;
		return Reply.bin(settings);
	}

	private static int compareVersions(String a, String b) {
		String[] x = BackendData.split(a.trim(), '.');
		String[] y = BackendData.split(b.trim(), '.');
		for (int i = 0; i < x.length || i < y.length; i++) {
			int u = i < x.length ? (int) number(x[i]) : 0;
			int v = i < y.length ? (int) number(y[i]) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * The stream of a model that has no setters for what it holds: written here as its writeTo
	 * would write it, then read into a new instance by its own readFrom.
	 */
	static final class Body {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(this.bytes);

		/** A string as TextUtil.writeString writes it (null flag, then UTF). */
		void str(String s) throws IOException {
			this.out.writeBoolean(s == null);
			if (s != null) {
				this.out.writeUTF(s);
			}
		}

		Streamable into(Streamable model) throws IOException {
			this.out.flush();
			model.readFrom(new DataInputStream(new ByteArrayInputStream(this.bytes.toByteArray())));
			return model;
		}
	}
}
