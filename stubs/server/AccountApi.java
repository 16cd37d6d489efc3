/*
 * Stand-in for the app's backend (后端替身): the servers the app talks to (the *.example hosts in its
 * code) cannot be had; this small server, started beside the MIDlet, answers in their place.
 */
package server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import json.RequestParams;

/**
 * 后端替身：应用服务器（*.example）的用户接口（…/users）的替身。
 * Stand-in for the app's backend: the account service under .../users.
 * <ul>
 * <li>GET /users?login_name=&password=&format=urlencode: login. Reply LoginId=&LoginName=(encoded)&Credit=
 * (NetworkManager.parseQuery), response headers SessionId and Token; a wrong name or password gets
 * HTTP 401 with Detail.</li>
 * <li>POST /users, form login_name, password, format: register, then the same reply as login.</li>
 * <li>GET /users/{id} and /users/GetUserInfo/{id}?session_id=: the user's account as top-level JSON
 * for LoginResponse.parseLogin (Credit = points, LoginName, LoginId, IsPhone, Code, Status, Detail).</li>
 * <li>POST /users/{id}/posts/{city}/{major}?post_session_id=&major_category_script_index={minor}: a new
 * post from the publishing form (district_id, street_id, the template's fields, image_count); reply PostId=.</li>
 * <li>POST /users/{id}/posts/{city}/{major}/{postId}/images?...: the post's pictures, multipart; each
 * part is kept as an image of the post.</li>
 * </ul>
 */
final class AccountApi {

	/** Points a newly registered user starts with. */
	private static final int NEW_USER_CREDIT = 30;

	private final BackendData data;

	AccountApi(BackendData data) {
		this.data = data;
	}

	Reply handle(Request r) throws IOException {
		String[] parts = BackendData.split(r.path.substring(1), '/');
		if (parts.length == 1) {
			if (r.query.get("login_name") != null) {
				return login(r.param("login_name"), r.param("password"));
			}
			if (r.form.get("login_name") != null) {
				return register(r.form.get("login_name").toString(), r.param("password"));
			}
			return null;
		}
		if (parts.length == 3 && parts[1].equals("GetUserInfo")) {
			return account(parts[2]);
		}
		if (parts.length == 2) {
			return account(parts[1]);
		}
		if (parts.length == 5 && parts[2].equals("posts") && r.method.equals("POST")) {
			return publish(r, parts);
		}
		if (parts.length == 7 && parts[2].equals("posts") && parts[6].equals("images") && r.method.equals("POST")) {
			return uploadImages(r, parts);
		}
		return null;
	}

	private Reply login(String name, String password) {
		BackendData.User user = this.data.findUserByName(name.trim());
		if (user == null || !user.password.equals(password)) {
			return Reply.error(401, "用户名或密码错误");
		}
		return loggedIn(user);
	}

	private Reply register(String name, String password) {
		name = name.trim();
		if (name.length() == 0 || password.length() == 0) {
			return Reply.error(400, "用户名和密码不能为空");
		}
		if (this.data.findUserByName(name) != null) {
			return Reply.error(409, "该用户名已被注册");
		}
		BackendData.User user = new BackendData.User();
		user.id = this.data.nextUserId;
		user.loginName = name;
		user.password = password;
		user.credit = NEW_USER_CREDIT;
		user.phone = "";
		this.data.addUser(user);
		return loggedIn(user);
	}

	private static Reply loggedIn(BackendData.User user) {
		user.lastSeen = System.currentTimeMillis();
		return Reply.query(200, new String[] {"LoginId", String.valueOf(user.id), "LoginName", Request.encode(user.loginName),
				"Credit", String.valueOf(user.credit)}).header("SessionId", user.sessionId).header("Token", user.token);
	}

	/** The account as LoginResponse.parseLogin reads it; the session headers come with it. */
	private Reply account(String id) {
		BackendData.User user = this.data.findUser((int) ClassifiedsApi.parseLong(id));
		if (user == null) {
			return Reply.error(404, "用户不存在");
		}
		user.lastSeen = System.currentTimeMillis();
		RequestParams json = Reply.object(new Object[] {"LoginId", new Integer(user.id), "LoginName", user.loginName,
				"Credit", new Integer(user.credit), "IsPhone", user.isPhone ? Boolean.TRUE : Boolean.FALSE, "Code",
				new Integer(0), "Status", new Integer(0), "Detail", ""});
		return Reply.json(json).header("SessionId", user.sessionId).header("Token", user.token);
	}

	/** parts: users, {id}, posts, {city}, {major} */
	private Reply publish(Request r, String[] parts) {
		int userId = (int) ClassifiedsApi.parseLong(parts[1]);
		if (userId > 0 && this.data.findUser(userId) == null) {
			return Reply.error(403, "请先登录");
		}
		String title = r.param("title").trim();
		if (title.length() == 0) {
			return Reply.error(400, "请填写标题");
		}
		BackendData.Post post = new BackendData.Post();
		post.id = this.data.nextPostId++;
		post.userId = userId;
		post.city = (int) ClassifiedsApi.parseLong(parts[3]);
		post.major = (int) ClassifiedsApi.parseLong(parts[4]);
		post.minor = r.intParam("major_category_script_index", -1);
		post.district = r.intParam("district_id", -1);
		post.street = r.intParam("street_id", -1);
		post.time = System.currentTimeMillis();
		post.title = title;
		post.price = r.param("price").trim();
		post.phone = r.param("phone").trim();
		post.person = r.param("person").trim();
		post.description = r.param("description").trim();
		post.address = r.param("address").trim();
		post.sessionId = r.param("post_session_id");
		String[] known = {"title", "price", "phone", "person", "description", "address", "district_id", "street_id",
				"image_count", "findjob_fulltime_url", "format"};
		for (Enumeration e = r.form.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			boolean isKnown = false;
			for (int i = 0; i < known.length; i++) {
				isKnown |= known[i].equals(name);
			}
			if (!isKnown) {
				post.extraNames.addElement(name);
				post.extras.put(name, r.form.get(name));
			}
		}
		this.data.posts.addElement(post);
		return Reply.query(200, new String[] {"PostId", String.valueOf(post.id)});
	}

	/** parts: users, {id}, posts, {city}, {major}, {postId}, images */
	private Reply uploadImages(Request r, String[] parts) {
		BackendData.Post post = this.data.findPost(ClassifiedsApi.parseLong(parts[5]));
		if (post == null || post.userId != (int) ClassifiedsApi.parseLong(parts[1])) {
			return Reply.error(404, "该信息不存在");
		}
		Vector files = r.multipart();
		int stored = 0;
		for (int i = 0; i < files.size(); i++) {
			Object[] part = (Object[]) files.elementAt(i);
			byte[] bytes = (byte[]) part[2];
			if (bytes.length == 0) {
				continue;
			}
			boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
			String url = BackendData.IMAGE_HOST + "/upload/" + post.id + "_" + (post.images.size() + 1) + (jpeg ? ".jpg" : ".png");
			this.data.images.put(url, bytes);
			post.images.addElement(url);
			stored++;
		}
		return Reply.query(200, new String[] {"PostId", String.valueOf(post.id), "ImageCount", String.valueOf(stored)});
	}
}
