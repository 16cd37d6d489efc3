/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import json.RequestParams;

/**
 * 后端替身：应用服务器（*.example）的交友接口（backend …/jiaoyou/）的替身。
 * Stand-in for the app's backend: the dating interfaces, backend.example/jiaoyou/?interface=X
 * with the body jsonArgs={json} (values the app encodes with TextUtil.encode are decoded here).
 * Replies are the JSON envelope {"params":...} for ResponseDataParser.modelClass: UserProfile,
 * UserListResponse, UserListResult, MessageListResult, MessageCountResponse, ApiResult. Calls that
 * carry userId and token need the token the login handed out (response header Token); a user
 * without a dating profile gets status -10 where one is needed.
 */
final class JiaoyouApi {

	private final BackendData data;

	JiaoyouApi(BackendData data) {
		this.data = data;
	}

	Reply handle(String iface, Request r) {
		Hashtable args;
		Vector parts = null;
		String type = r.header("Content-Type");
		if (type != null && type.indexOf("multipart/") >= 0) {
			parts = r.multipart();
			args = new Hashtable();
			for (int i = 0; i < parts.size(); i++) {
				Object[] part = (Object[]) parts.elementAt(i);
				if ("jsonArgs".equals(part[0])) {
					args = JsonReader.parseObject(new String((byte[]) part[2]));
				}
			}
		} else {
			args = r.jsonArgs();
		}
		decodeValues(args);
		if (iface.equals("GetJiaoyouUserinfo")) {
			return userInfo(args);
		} else if (iface.equals("GetJiaoyouPostList")) {
			return search(args);
		}
		BackendData.User user = this.data.findUser(JsonReader.integer(args, "userId", -1));
		boolean known = iface.equals("UpdateJiaoyouUser") || iface.equals("UpdateJiaoyouPhoto")
				|| iface.equals("DeleteJiaoyouPhoto") || iface.equals("CheckJiaoyouMessage")
				|| iface.equals("GetJiaoyouMessageDetail") || iface.equals("SendJiaoyouMessage")
				|| iface.equals("GetJiaoyouMessageList");
		if (!known) {
			return null;
		}
		if (user == null || !user.token.equals(JsonReader.string(args, "token"))) {
			return Reply.status(-1, "登录已失效，请重新登录");
		}
		user.lastSeen = System.currentTimeMillis();
		if (iface.equals("UpdateJiaoyouUser")) {
			return updateUser(user, args);
		} else if (iface.equals("UpdateJiaoyouPhoto")) {
			return uploadPhoto(user, args, parts);
		} else if (iface.equals("DeleteJiaoyouPhoto")) {
			return deletePhotos(user, JsonReader.string(args, "photo_ids"));
		} else if (iface.equals("CheckJiaoyouMessage")) {
			int count = 0;
			for (int i = 0; i < this.data.messages.size(); i++) {
				BackendData.Message m = (BackendData.Message) this.data.messages.elementAt(i);
				if (m.to == user.id && !m.read) {
					count++;
				}
			}
			return Reply.envelope(Reply.object(new Object[] {"newMsg", new Integer(count)}));
		} else if (iface.equals("GetJiaoyouMessageDetail")) {
			return conversation(user, JsonReader.integer(args, "pairuserId", -1), JsonReader.integer(args, "pageIndex", 1),
					JsonReader.integer(args, "pageSize", 15));
		} else if (iface.equals("SendJiaoyouMessage")) {
			return send(user, JsonReader.integer(args, "duser", -1), JsonReader.string(args, "content"));
		}
		return sessions(user, JsonReader.integer(args, "pageIndex", 1), JsonReader.integer(args, "pageSize", 15));
	}

	/** Every string value, also inside arrays and objects, as TextUtil.decode gives it back. */
	private static void decodeValues(Hashtable object) {
		for (Enumeration e = object.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = object.get(key);
			if (value instanceof String) {
				object.put(key, Request.decode((String) value));
			} else if (value instanceof Hashtable) {
				decodeValues((Hashtable) value);
			} else if (value instanceof Vector) {
				Vector list = (Vector) value;
				for (int i = 0; i < list.size(); i++) {
					if (list.elementAt(i) instanceof Hashtable) {
						decodeValues((Hashtable) list.elementAt(i));
					} else if (list.elementAt(i) instanceof String) {
						list.setElementAt(Request.decode((String) list.elementAt(i)), i);
					}
				}
			}
		}
	}

	// ---------- profiles ----------

	/** GetJiaoyouUserinfo {userId, flag}: the profile as UserProfile reads it; -10 when there is none. */
	private Reply userInfo(Hashtable args) {
		BackendData.Profile p = this.data.findProfile(JsonReader.integer(args, "userId", -1));
		if (p == null) {
			return Reply.status(-10, "请先填写交友资料");
		}
		RequestParams params = profileJson(p);
		Vector photos = new Vector();
		for (int i = 0; i < p.photos.size(); i++) {
			String id = (String) p.photos.elementAt(i);
			photos.addElement(Reply.object(new Object[] {"photo_id", id, "photo_url", BackendData.photoUrl(p.userId, id)}));
		}
		Reply.put(params, "photos", photos);
		Reply.put(params, "interest_age", p.interestAge == null ? "" : p.interestAge);
		Reply.put(params, "listing_status", new Integer(1));
		return Reply.envelope(params);
	}

	private RequestParams profileJson(BackendData.Profile p) {
		BackendData.City city = this.data.findCity(p.city);
		BackendData.District district = this.data.findDistrict(p.city, p.district);
		BackendData.User user = this.data.findUser(p.userId);
		boolean online = user != null && user.lastSeen > 0 && System.currentTimeMillis() - user.lastSeen < 30 * 60 * 1000L;
		return Reply.object(new Object[] {"user_id", new Integer(p.userId), "nickname", p.nickname, "sex",
				new Integer(p.sex), "sex_name", this.data.dictText("sex", String.valueOf(p.sex)), "birthday", p.birthday, "age",
				new Integer(age(p.birthday)), "city", new Integer(p.city), "city_name", city == null ? "" : city.name,
				"district_id", new Integer(p.district), "district_name", district == null ? "" : district.name, "height",
				p.height, "education", p.education, "education_name", this.data.dictText("education", p.education),
				"salary_level", p.salaryLevel, "salary_name", this.data.dictText("salary_level", p.salaryLevel), "house",
				p.house, "house_name", this.data.dictText("house", p.house), "marriage", p.marriage, "marriage_name",
				this.data.dictText("marriage", p.marriage), "career_name", "", "love_slogan", p.loveSlogan, "photo_num",
				new Integer(p.photos.size()), "avatar_photo_url",
				p.avatarId == null ? "" : BackendData.photoUrl(p.userId, p.avatarId), "online_status", online ? "在线" : "离线",
				"user_type", new Integer(0), "last_login_time", new Long(user == null ? 0 : user.lastSeen / 1000)});
	}

	/** Whole years since birthday ("yyyy-mm-dd"); 0 when it cannot be read. */
	static int age(String birthday) {
		try {
			String[] ymd = BackendData.split(birthday.trim(), '-');
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
			int month = now.get(Calendar.MONTH) + 1;
			int day = now.get(Calendar.DAY_OF_MONTH);
			if (month < Integer.parseInt(ymd[1]) || (month == Integer.parseInt(ymd[1]) && day < Integer.parseInt(ymd[2]))) {
				age--;
			}
			return age;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * UpdateJiaoyouUser: the fields sent (nickname, sex, birthday, cityScriptIndex, district_id,
	 * height, education, salary_level, house, marriage, love_slogan, min_age/max_age) replace the
	 * profile's; the first call makes the profile.
	 */
	private Reply updateUser(BackendData.User user, Hashtable args) {
		BackendData.Profile p = this.data.findProfile(user.id);
		if (p == null) {
			if (JsonReader.string(args, "nickname").length() == 0) {
				return Reply.status(-10, "请先填写交友资料");
			}
			p = new BackendData.Profile();
			p.userId = user.id;
			p.sex = 1;
			p.birthday = "";
			p.height = "";
			p.education = "";
			p.salaryLevel = "";
			p.house = "";
			p.marriage = "";
			p.loveSlogan = "";
			// the age range the settings screen offers, until the user picks one
			p.interestAge = "18-60";
			this.data.profiles.addElement(p);
		}
		if (args.get("nickname") != null) {
			p.nickname = JsonReader.string(args, "nickname");
		}
		if (args.get("sex") != null) {
			p.sex = JsonReader.integer(args, "sex", p.sex);
		}
		if (args.get("birthday") != null) {
			p.birthday = JsonReader.string(args, "birthday");
		}
		if (args.get("cityScriptIndex") != null) {
			p.city = JsonReader.integer(args, "cityScriptIndex", p.city);
		}
		if (args.get("district_id") != null) {
			p.district = JsonReader.integer(args, "district_id", p.district);
		}
		if (args.get("height") != null) {
			p.height = JsonReader.string(args, "height");
		}
		if (args.get("education") != null) {
			p.education = JsonReader.string(args, "education");
		}
		if (args.get("salary_level") != null) {
			p.salaryLevel = JsonReader.string(args, "salary_level");
		}
		if (args.get("house") != null) {
			p.house = JsonReader.string(args, "house");
		}
		if (args.get("marriage") != null) {
			p.marriage = JsonReader.string(args, "marriage");
		}
		if (args.get("love_slogan") != null) {
			p.loveSlogan = JsonReader.string(args, "love_slogan");
		}
		if (args.get("min_age") != null && args.get("max_age") != null) {
			p.interestAge = JsonReader.string(args, "min_age") + "-" + JsonReader.string(args, "max_age");
		}
		return Reply.status(0, "");
	}

	/** UpdateJiaoyouPhoto: multipart jsonArgs {userId, token, is_avatar} + image; the image becomes a photo. */
	private Reply uploadPhoto(BackendData.User user, Hashtable args, Vector parts) {
		BackendData.Profile p = this.data.findProfile(user.id);
		if (p == null) {
			return Reply.status(-10, "请先填写交友资料");
		}
		byte[] image = null;
		for (int i = 0; parts != null && i < parts.size(); i++) {
			Object[] part = (Object[]) parts.elementAt(i);
			if ("image".equals(part[0])) {
				image = (byte[]) part[2];
			}
		}
		if (image == null || image.length == 0) {
			return Reply.status(1, "没有收到照片");
		}
		String id = String.valueOf(this.data.nextPhotoId++);
		this.data.images.put(BackendData.photoUrl(user.id, id), image);
		p.photos.addElement(id);
		if (p.avatarId == null || "1".equals(JsonReader.string(args, "is_avatar"))) {
			p.avatarId = id;
		}
		return Reply.status(0, "");
	}

	/** DeleteJiaoyouPhoto {photo_ids}: the photos (comma-separated ids) are removed. */
	private Reply deletePhotos(BackendData.User user, String ids) {
		BackendData.Profile p = this.data.findProfile(user.id);
		if (p == null) {
			return Reply.status(-10, "请先填写交友资料");
		}
		String[] list = BackendData.split(ids, ',');
		int removed = 0;
		for (int i = 0; i < list.length; i++) {
			String id = list[i].trim();
			if (p.photos.removeElement(id)) {
				this.data.images.remove(BackendData.photoUrl(user.id, id));
				removed++;
				if (id.equals(p.avatarId)) {
					p.avatarId = p.photos.size() > 0 ? (String) p.photos.elementAt(0) : null;
				}
			}
		}
		return removed > 0 ? Reply.status(0, "") : Reply.status(1, "照片不存在");
	}

	/**
	 * GetJiaoyouPostList {pageIndex (from 1), pageSize, cityScriptIndex, queryFilters [{name: age |
	 * height, low_range, up_range}], andKeywords [{name: sex | DistrictId | education | salary |
	 * house | marriage, value}]}: reply {"params": [profiles], "hasNext": bool}.
	 */
	private Reply search(Hashtable args) {
		int city = JsonReader.integer(args, "cityScriptIndex", -1);
		Vector ranges = JsonReader.array(args, "queryFilters");
		Vector equal = JsonReader.array(args, "andKeywords");
		Vector found = new Vector();
		for (int i = 0; i < this.data.profiles.size(); i++) {
			BackendData.Profile p = (BackendData.Profile) this.data.profiles.elementAt(i);
			if (city > 0 && p.city != city) {
				continue;
			}
			boolean ok = true;
			for (int j = 0; ok && j < ranges.size(); j++) {
				Hashtable c = (Hashtable) ranges.elementAt(j);
				String name = JsonReader.string(c, "name");
				int value = name.equals("age") ? age(p.birthday) : (name.equals("height") ? number(p.height) : -1);
				ok = value >= JsonReader.integer(c, "low_range", Integer.MIN_VALUE)
						&& value <= JsonReader.integer(c, "up_range", Integer.MAX_VALUE);
			}
			for (int j = 0; ok && j < equal.size(); j++) {
				Hashtable c = (Hashtable) equal.elementAt(j);
				String name = JsonReader.string(c, "name");
				String value = JsonReader.string(c, "value");
				String mine = name.equals("sex") ? String.valueOf(p.sex) : name.equals("DistrictId") ? String
						.valueOf(p.district) : name.equals("education") ? p.education
						: name.equals("salary") || name.equals("salary_level") ? p.salaryLevel : name.equals("house") ? p.house
								: name.equals("marriage") ? p.marriage : value;
				ok = value.equals(mine);
			}
			if (ok) {
				found.addElement(p);
			}
		}
		int page = Math.max(1, JsonReader.integer(args, "pageIndex", 1));
		int size = Math.max(1, JsonReader.integer(args, "pageSize", 15));
		Vector list = new Vector();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			list.addElement(profileJson((BackendData.Profile) found.elementAt(i)));
		}
		RequestParams root = Reply.object(new Object[] {"params", list, "hasNext",
				page * size < found.size() ? Boolean.TRUE : Boolean.FALSE});
		return Reply.json(root);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// ---------- messages ----------

	/** The messages between user and pair, newest first; those to user become read. */
	private Reply conversation(BackendData.User user, int pair, int page, int size) {
		Vector all = new Vector();
		for (int i = this.data.messages.size() - 1; i >= 0; i--) {
			BackendData.Message m = (BackendData.Message) this.data.messages.elementAt(i);
			if ((m.from == user.id && m.to == pair) || (m.from == pair && m.to == user.id)) {
				all.addElement(m);
			}
		}
		sortNewestFirst(all);
		page = Math.max(1, page);
		size = Math.max(1, size);
		Vector list = new Vector();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			BackendData.Message m = (BackendData.Message) all.elementAt(i);
			list.addElement(Reply.object(new Object[] {"message_id", new Integer(m.id), "is_unread",
					m.to == user.id && !m.read ? "1" : "0", "sender_user_id", new Integer(m.from), "receiver_user_id",
					new Integer(m.to), "send_time", new Long(m.time / 1000), "content", m.content}));
			if (m.to == user.id) {
				m.read = true;
			}
		}
		Boolean more = page * size < all.size() ? Boolean.TRUE : Boolean.FALSE;
		RequestParams params = Reply.object(new Object[] {"total_num", new Integer(all.size()), "user_type",
				new Integer(0), "hasNext", more, "msg_list", list});
		return Reply.json(Reply.object(new Object[] {"params", params, "hasNext", more}));
	}

	/** SendJiaoyouMessage {duser, content}: kept for duser; the sender needs a profile (-10). */
	private Reply send(BackendData.User user, int to, String content) {
		if (this.data.findProfile(user.id) == null) {
			return Reply.status(-10, "填写个人资料后才能发送私信");
		}
		if (this.data.findUser(to) == null || to == user.id) {
			return Reply.status(1, "对方不存在");
		}
		if (content.trim().length() == 0) {
			return Reply.status(1, "私信内容不能为空");
		}
		BackendData.Message m = new BackendData.Message();
		m.id = this.data.nextMessageId++;
		m.from = user.id;
		m.to = to;
		m.time = System.currentTimeMillis();
		m.content = content;
		this.data.messages.addElement(m);
		return Reply.status(0, "");
	}

	/**
	 * GetJiaoyouMessageList (the session list of PmSessionPage): one entry per person the user
	 * wrote with, the latest message first: {"params":{"data":[{user, msg, is_black}], last_time,
	 * hasNext}, "hasNext"}.
	 */
	private Reply sessions(BackendData.User user, int page, int size) {
		Vector pairs = new Vector();
		Hashtable last = new Hashtable();
		Hashtable counts = new Hashtable();
		Hashtable unread = new Hashtable();
		for (int i = 0; i < this.data.messages.size(); i++) {
			BackendData.Message m = (BackendData.Message) this.data.messages.elementAt(i);
			if (m.from != user.id && m.to != user.id) {
				continue;
			}
			Integer pair = new Integer(m.from == user.id ? m.to : m.from);
			BackendData.Message before = (BackendData.Message) last.get(pair);
			if (before == null) {
				pairs.addElement(pair);
			}
			if (before == null || before.time <= m.time) {
				last.put(pair, m);
			}
			counts.put(pair, new Integer(1 + (counts.get(pair) == null ? 0 : ((Integer) counts.get(pair)).intValue())));
			int n = unread.get(pair) == null ? 0 : ((Integer) unread.get(pair)).intValue();
			unread.put(pair, new Integer(m.to == user.id && !m.read ? n + 1 : n));
		}
		Vector latest = new Vector();
		for (int i = 0; i < pairs.size(); i++) {
			latest.addElement(last.get(pairs.elementAt(i)));
		}
		sortNewestFirst(latest);
		page = Math.max(1, page);
		size = Math.max(1, size);
		Vector list = new Vector();
		long lastTime = 0;
		for (int i = (page - 1) * size; i < latest.size() && i < page * size; i++) {
			BackendData.Message m = (BackendData.Message) latest.elementAt(i);
			Integer pair = new Integer(m.from == user.id ? m.to : m.from);
			BackendData.Profile p = this.data.findProfile(pair.intValue());
			RequestParams person;
			if (p != null) {
				person = profileJson(p);
			} else {
				BackendData.User other = this.data.findUser(pair.intValue());
				person = Reply.object(new Object[] {"user_id", pair, "nickname", other == null ? "" : other.loginName,
						"sex", new Integer(1), "age", new Integer(0), "online_status", "离线", "user_type", new Integer(0)});
			}
			RequestParams msg = Reply.object(new Object[] {"pair_user_id", pair, "send_time", new Long(m.time / 1000),
					"message_num", counts.get(pair), "sender_user_id", new Integer(m.from), "receiver_user_id",
					new Integer(m.to), "message_body", m.content, "unread_message_num", unread.get(pair)});
			list.addElement(Reply.object(new Object[] {"user", person, "msg", msg, "is_black", Boolean.FALSE}));
			lastTime = Math.max(lastTime, m.time / 1000);
		}
		Boolean more = page * size < latest.size() ? Boolean.TRUE : Boolean.FALSE;
		RequestParams params = Reply.object(new Object[] {"data", list, "last_time", new Long(lastTime), "hasNext", more});
		return Reply.json(Reply.object(new Object[] {"params", params, "hasNext", more}));
	}

	private static void sortNewestFirst(Vector messages) {
		for (int i = 1; i < messages.size(); i++) {
			BackendData.Message m = (BackendData.Message) messages.elementAt(i);
			int j = i;
			while (j > 0 && ((BackendData.Message) messages.elementAt(j - 1)).time < m.time) {
				messages.setElementAt(messages.elementAt(j - 1), j);
				j--;
			}
			messages.setElementAt(m, j);
		}
	}
}
