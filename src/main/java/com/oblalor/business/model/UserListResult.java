/*
 * Parses a conversation user list. The ApiResult status is checked first; on success, each entry
 * in params.data is turned into a UserInfo from its user and msg objects, gathered in a
 * ResultBundle with a continuation flag.
 */
package com.oblalor.business.model;

import json.JsonArray;
import json.RequestParams;

public class UserListResult extends ApiResult {
	public ResultBundle users;

	public final ApiResult parseResponse(RequestParams data) {
		if (data == null) {
			return this;
		}

		super.parseResponse(data);

		if (!this.isSuccess()) {
			return this;
		}

		RequestParams object = data.getObject("params");
		if (object != null) {
			ResultBundle bundle = new ResultBundle(this);
			if (object != null) {
				JsonArray array = object.getArray("data");
				if (array != null) {
					int length = array.length();
					// The array is sized to the JSON array. A null item, or a missing user or msg
					// object, leaves those UserInfo fields at their defaults.
					bundle.items = new UserInfo[length];
					for (int i = 0; i < length; i++) {
						UserInfo info = new UserInfo();
						RequestParams item = array.getObject(i);
						if (item != null) {
							RequestParams user = item.getObject("user");
							if (user != null) {
								info.nickname = user.optString("nickname", null);
								user.getInt("user_id");
								user.getLong("last_login_time");
								info.sex = user.getInt("sex");
								info.avatarUrl = user.optString("avatar_photo_url", null);
								info.onlineStatus = user.optString("online_status", null);
								user.getInt("user_type");
								info.age = user.getInt("age");
								info.cityName = user.optString("city_name", null);
								info.districtName = user.optString("district_name", null);
							}
							RequestParams msg = item.getObject("msg");
							if (msg != null) {
								// pair_user_id, send time, body and unread count come from msg,
								// while profile fields come from user.
								info.pairUserId = msg.getInt("pair_user_id");
								// the server sends seconds
								info.sendTime = msg.getLong("send_time") * 1000L;
								msg.getInt("message_num");
								msg.getInt("sender_user_id");
								msg.getInt("receiver_user_id");
								info.messageBody = msg.optString("message_body", null);
								info.unreadCount = msg.getInt("unread_message_num");
							}
							item.getBoolean("is_black");
						}
						bundle.items[i] = info;
					}
				}
				object.getLong("last_time");
				// flag first takes params.hasNext, and the line after the bundle is assigned
				// replaces it with the top-level hasNext, so callers see the top-level value.
				bundle.flag = object.getBoolean("hasNext");
			}
			// users is set only when params exists; its items stay unset when the data array is
			// missing.
			this.users = bundle;
			this.users.flag = data.getBoolean("hasNext");
		}
		return this;
	}

}
