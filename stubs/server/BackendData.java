/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * 后端替身：应用服务器（*.example）的替身所保存的数据。
 * Stand-in for the app's backend: everything it knows, in memory, seeded from seed.txt (see the
 * comments there for the record kinds). Posts, users, dating profiles, photos, messages and
 * uploaded images that the app sends are added here and answered from here.
 */
final class BackendData {

	static final String SEED_RESOURCE = "/server/seed.txt";

	static final String SEED_FILE = "stubs/server/seed.txt";

	/** Host of the images the stand-in hands out (post pictures, photos, uploads). */
	static final String IMAGE_HOST = "http://image.example";

	static final class City {
		int id;
		String name;
		int provinceId;
		Vector districts = new Vector();
	}

	static final class District {
		int id;
		String name;
		/** String[] {id, name} */
		Vector streets = new Vector();
	}

	static final class Category {
		int id;
		String name;
		String version;
		boolean postable;
		/** a minor whose posts can be searched nearby (GJCategroyVersion.expanded) */
		boolean nearby;
		int majorId;
		Vector minors = new Vector();
	}

	static final class Filter {
		String major;
		String title;
		String name;
		int mode;
		/** String[] {code (shown), title (value), subtitle (low), value (up)} */
		Vector items = new Vector();
	}

	static final class Post {
		long id;
		int city;
		int major;
		int minor;
		int district;
		int street;
		int userId;
		long time;
		String title;
		String price;
		String phone;
		String person;
		Vector images = new Vector();
		String latlng;
		String address;
		String description;
		/** field name -> value, in names' order */
		Hashtable extras = new Hashtable();
		Vector extraNames = new Vector();
		/** 2 published, 9 deleted (UiStrings.statusLabels[state - 1]) */
		int state = 2;
		String deleteCause;
		String sessionId;
		long refreshedAt;
	}

	static final class User {
		int id;
		String loginName;
		String password;
		int credit;
		String phone;
		boolean isPhone;
		String token;
		String sessionId;
		/** when the user last signed in or called with its token (ms; 0 = not since the start) */
		long lastSeen;
	}

	static final class Profile {
		int userId;
		String nickname;
		int sex;
		String birthday;
		int city;
		int district;
		String height;
		String education;
		String salaryLevel;
		String house;
		String marriage;
		String loveSlogan;
		String interestAge;
		/** photo ids (String); the avatar is avatarId */
		Vector photos = new Vector();
		String avatarId;
	}

	static final class Message {
		int id;
		int from;
		int to;
		long time;
		boolean read;
		String content;
	}

	String latestVersion = "";
	String versionSize = "";
	String versionNotes = "";
	String versionUrl = "";
	String uploadThreshold = "";

	/** the province lines, as the /city resource holds them */
	Vector provinceLines = new Vector();
	Hashtable cities = new Hashtable();
	String geoVersion = "1";
	/** "lac/cellid" -> String[] {cityId, lon, lat, address} */
	Hashtable cells = new Hashtable();
	Vector categories = new Vector();
	/** String[] {version, cateName, name, major, minor, url} */
	Vector resumes = new Vector();
	String filterVersion = "1";
	Vector filters = new Vector();
	String templateVersion = "1";
	String templateXml;
	/** String[] {name, label, "value:text,value:text"} */
	Vector templateFields = new Vector();
	Hashtable fieldLabels = new Hashtable();
	Vector users = new Vector();
	Vector profiles = new Vector();
	/** "field|value" -> text */
	Hashtable dict = new Hashtable();
	Vector messages = new Vector();
	Vector posts = new Vector();
	/** String[] {position, slot, id, imgurl, url, msg, login} */
	Vector ads = new Vector();
	/** image URL -> byte[] (uploaded pictures and photos) */
	Hashtable images = new Hashtable();
	/** client id (request header uid) -> the City it last asked the geography of */
	Hashtable clientCities = new Hashtable();
	/** feedback (UserOpinion) and client logs (ClientLog.ashx) received */
	Vector opinions = new Vector();
	Vector clientLogs = new Vector();

	int nextPostId = 30001;
	int nextUserId = 2001;
	int nextMessageId = 1;
	int nextPhotoId = 100;

	private final Random random = new Random();

	/**
	 * Loads the seed: the class path resource /server/seed.txt, else the file
	 * stubs/server/seed.txt under the working directory (or the system property backend.seed).
	 */
	static BackendData load() throws IOException {
		InputStream in = BackendData.class.getResourceAsStream(SEED_RESOURCE);
		if (in == null) {
			String path = System.getProperty("backend.seed", SEED_FILE);
			File file = new File(path);
			if (!file.exists()) {
				throw new IOException("seed data not found: " + SEED_RESOURCE + " or " + file.getAbsolutePath());
			}
			in = new FileInputStream(file);
		}
		BackendData data = new BackendData();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				try {
					data.addRecord(split(line, '|'));
				} catch (RuntimeException e) {
					throw new IOException("seed line " + number + ": " + e);
				}
			}
		} finally {
			in.close();
		}
		return data;
	}

	private void addRecord(String[] f) {
		String kind = f[0];
		if (kind.equals("version")) {
			latestVersion = f[1];
			versionSize = f[2];
			versionNotes = f[3];
			versionUrl = f[4];
			uploadThreshold = f[5];
		} else if (kind.equals("province")) {
			StringBuffer line = new StringBuffer();
			for (int i = 1; i < f.length; i++) {
				if (i > 1) {
					line.append('|');
				}
				line.append(f[i]);
			}
			provinceLines.addElement(line.toString());
			int provinceId = Integer.parseInt(split(f[1], ',')[0].trim());
			for (int i = 2; i < f.length; i++) {
				String[] pair = split(f[i], ',');
				int id = Integer.parseInt(pair[0].trim());
				if (provinceId != 99 || cities.get(new Integer(id)) == null) {
					City city = (City) cities.get(new Integer(id));
					if (city == null) {
						city = new City();
						city.id = id;
						cities.put(new Integer(id), city);
					}
					city.name = pair[1].trim();
					if (provinceId != 99) {
						city.provinceId = provinceId;
					}
				}
			}
		} else if (kind.equals("geoversion")) {
			geoVersion = f[1];
		} else if (kind.equals("district")) {
			City city = city(Integer.parseInt(f[1]));
			District district = new District();
			district.id = Integer.parseInt(f[2]);
			district.name = f[3];
			if (f.length > 4 && f[4].length() > 0) {
				String[] streets = split(f[4], ',');
				for (int i = 0; i < streets.length; i++) {
					String[] pair = split(streets[i], ':');
					district.streets.addElement(new String[] {pair[0], pair[1]});
				}
			}
			city.districts.addElement(district);
		} else if (kind.equals("cell")) {
			cells.put(f[1] + "/" + f[2], new String[] {f[3], f[4], f[5], f[6]});
		} else if (kind.equals("major")) {
			Category major = new Category();
			major.id = Integer.parseInt(f[1]);
			major.name = f[2];
			major.version = f[3];
			major.postable = "1".equals(f[4]);
			categories.addElement(major);
		} else if (kind.equals("minor")) {
			Category major = category(Integer.parseInt(f[1]));
			Category minor = new Category();
			minor.majorId = major.id;
			minor.id = Integer.parseInt(f[2]);
			minor.name = f[3];
			minor.nearby = f.length > 4 && f[4].equals("1");
			minor.version = major.version;
			major.minors.addElement(minor);
		} else if (kind.equals("resume")) {
			resumes.addElement(new String[] {f[1], f[2], f[3], f[4], f[5], f[6]});
		} else if (kind.equals("filterversion")) {
			filterVersion = f[1];
		} else if (kind.equals("filter")) {
			Filter filter = new Filter();
			filter.major = f[1];
			filter.title = f[2];
			filter.name = f[3];
			filter.mode = Integer.parseInt(f[4]);
			if (f.length > 5 && f[5].length() > 0) {
				String[] items = split(f[5], ';');
				for (int i = 0; i < items.length; i++) {
					String[] p = split(items[i], ':');
					String[] item = new String[4];
					for (int j = 0; j < p.length && j < 4; j++) {
						item[j] = p[j];
					}
					filter.items.addElement(item);
				}
			}
			filters.addElement(filter);
		} else if (kind.equals("template")) {
			templateVersion = f[1];
			templateXml = f[2];
		} else if (kind.equals("templatefield")) {
			templateFields.addElement(new String[] {f[1], f[2], f[3]});
		} else if (kind.equals("fieldlabel")) {
			fieldLabels.put(f[1], f[2]);
		} else if (kind.equals("user")) {
			User user = new User();
			user.id = Integer.parseInt(f[1]);
			user.loginName = f[2];
			user.password = f[3];
			user.credit = Integer.parseInt(f[4]);
			user.phone = f[5];
			user.isPhone = "1".equals(f[6]);
			addUser(user);
		} else if (kind.equals("profile")) {
			Profile p = new Profile();
			p.userId = Integer.parseInt(f[1]);
			p.nickname = f[2];
			p.sex = Integer.parseInt(f[3]);
			p.birthday = f[4];
			p.city = Integer.parseInt(f[5]);
			p.district = Integer.parseInt(f[6]);
			p.height = f[7];
			p.education = f[8];
			p.salaryLevel = f[9];
			p.house = f[10];
			p.marriage = f[11];
			p.loveSlogan = f[12];
			p.interestAge = f[13];
			if (f.length > 14 && f[14].length() > 0) {
				String[] ids = split(f[14], ',');
				for (int i = 0; i < ids.length; i++) {
					p.photos.addElement(ids[i]);
					if (Integer.parseInt(ids[i]) >= nextPhotoId) {
						nextPhotoId = Integer.parseInt(ids[i]) + 1;
					}
				}
				p.avatarId = ids[0];
			}
			profiles.addElement(p);
		} else if (kind.equals("dict")) {
			dict.put(f[1] + "|" + f[2], f[3]);
		} else if (kind.equals("message")) {
			Message m = new Message();
			m.id = nextMessageId++;
			m.from = Integer.parseInt(f[1]);
			m.to = Integer.parseInt(f[2]);
			m.time = parseTime(f[3]);
			m.read = "1".equals(f[4]);
			m.content = f[5];
			messages.addElement(m);
		} else if (kind.equals("post")) {
			Post p = new Post();
			p.id = Long.parseLong(f[1]);
			p.city = Integer.parseInt(f[2]);
			p.major = Integer.parseInt(f[3]);
			p.minor = Integer.parseInt(f[4]);
			p.district = Integer.parseInt(f[5]);
			p.street = Integer.parseInt(f[6]);
			p.userId = Integer.parseInt(f[7]);
			p.time = parseTime(f[8]);
			p.title = f[9];
			p.price = f[10];
			p.phone = f[11];
			p.person = f[12];
			if (f[13].length() > 0) {
				String[] names = split(f[13], ',');
				for (int i = 0; i < names.length; i++) {
					p.images.addElement(IMAGE_HOST + "/post/" + names[i]);
				}
			}
			p.latlng = f[14].length() > 0 ? f[14] : null;
			p.address = f[15];
			p.description = f[16];
			if (f.length > 17 && f[17].length() > 0) {
				String[] pairs = split(f[17], ';');
				for (int i = 0; i < pairs.length; i++) {
					int eq = pairs[i].indexOf('=');
					p.extraNames.addElement(pairs[i].substring(0, eq));
					p.extras.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
				}
			}
			posts.addElement(p);
			if (p.id >= nextPostId) {
				nextPostId = (int) p.id + 1;
			}
		} else if (kind.equals("ad")) {
			ads.addElement(new String[] {f[1], f[2], f[3], f[4], f[5], f[6], f[7]});
		} else {
			throw new IllegalArgumentException("unknown record kind " + kind);
		}
	}

	// ---------- look-ups ----------

	City city(int id) {
		City city = (City) cities.get(new Integer(id));
		if (city == null) {
			throw new IllegalArgumentException("no city " + id);
		}
		return city;
	}

	/**
	 * The city a request without cityScriptIndex gets: the first city with seeded districts.
	 */
	City defaultCity() {
		for (Enumeration e = cities.elements(); e.hasMoreElements();) {
			City city = (City) e.nextElement();
			if (city.districts.size() > 0 && (defaultCity == null || city.id < defaultCity.id)) {
				defaultCity = city;
			}
		}
		return defaultCity;
	}

	private City defaultCity;

	City findCity(int id) {
		return (City) cities.get(new Integer(id));
	}

	/**
	 * The districts of a city; a city without seeded districts has one, named "城区", whose id is
	 * the city id * 100 + 1.
	 */
	Vector districtsOf(City city) {
		if (city.districts.size() > 0) {
			return city.districts;
		}
		Vector one = new Vector();
		District d = new District();
		d.id = city.id * 100 + 1;
		d.name = "城区";
		one.addElement(d);
		return one;
	}

	District findDistrict(int cityId, int districtId) {
		City city = findCity(cityId);
		if (city == null) {
			return null;
		}
		Vector list = districtsOf(city);
		for (int i = 0; i < list.size(); i++) {
			District d = (District) list.elementAt(i);
			if (d.id == districtId) {
				return d;
			}
		}
		return null;
	}

	String streetName(District district, int streetId) {
		if (district == null) {
			return null;
		}
		for (int i = 0; i < district.streets.size(); i++) {
			String[] s = (String[]) district.streets.elementAt(i);
			if (Integer.parseInt(s[0]) == streetId) {
				return s[1];
			}
		}
		return null;
	}

	Category category(int id) {
		for (int i = 0; i < categories.size(); i++) {
			Category c = (Category) categories.elementAt(i);
			if (c.id == id) {
				return c;
			}
		}
		throw new IllegalArgumentException("no category " + id);
	}

	Category findMinor(int majorId, int minorId) {
		for (int i = 0; i < categories.size(); i++) {
			Category c = (Category) categories.elementAt(i);
			if (c.id == majorId) {
				for (int j = 0; j < c.minors.size(); j++) {
					Category m = (Category) c.minors.elementAt(j);
					if (m.id == minorId) {
						return m;
					}
				}
			}
		}
		return null;
	}

	Category findMajor(int majorId) {
		for (int i = 0; i < categories.size(); i++) {
			Category c = (Category) categories.elementAt(i);
			if (c.id == majorId) {
				return c;
			}
		}
		return null;
	}

	Post findPost(long id) {
		for (int i = 0; i < posts.size(); i++) {
			Post p = (Post) posts.elementAt(i);
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	User findUser(int id) {
		for (int i = 0; i < users.size(); i++) {
			User u = (User) users.elementAt(i);
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	User findUserByName(String loginName) {
		for (int i = 0; i < users.size(); i++) {
			User u = (User) users.elementAt(i);
			if (u.loginName.equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	Profile findProfile(int userId) {
		for (int i = 0; i < profiles.size(); i++) {
			Profile p = (Profile) profiles.elementAt(i);
			if (p.userId == userId) {
				return p;
			}
		}
		return null;
	}

	String dictText(String field, String value) {
		Object text = dict.get(field + "|" + value);
		return text == null ? "" : (String) text;
	}

	void addUser(User user) {
		user.token = newId(16);
		user.sessionId = newId(24);
		users.addElement(user);
		if (user.id >= nextUserId) {
			nextUserId = user.id + 1;
		}
	}

	/** The URL of a dating photo. */
	static String photoUrl(int userId, String photoId) {
		return IMAGE_HOST + "/jiaoyou/" + userId + "_" + photoId + ".png";
	}

	synchronized String newId(int length) {
		String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** A new client id (UserRegister): 8-4-4-4-12 hex digits. */
	synchronized String newUuid() {
		String hex = "0123456789abcdef";
		StringBuffer sb = new StringBuffer(36);
		for (int i = 0; i < 32; i++) {
			if (i == 8 || i == 12 || i == 16 || i == 20) {
				sb.append('-');
			}
			sb.append(hex.charAt(random.nextInt(16)));
		}
		return sb.toString();
	}

	// ---------- text helpers ----------

	static long parseTime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time " + text);
		}
	}

	static String formatTime(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** Splits at every separator (empty fields kept). */
	static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == separator) {
				parts.addElement(s.substring(start, i));
				start = i + 1;
			}
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	static boolean containsText(String haystack, String needle) {
		return haystack != null && haystack.indexOf(needle) >= 0;
	}

	static Vector keys(Hashtable table) {
		Vector v = new Vector();
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			v.addElement(e.nextElement());
		}
		return v;
	}
}
