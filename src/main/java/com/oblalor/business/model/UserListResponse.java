/*
 * Parses a user list response. Once the base result check succeeds, each element of the params
 * array becomes a UserItem holding ID, avatar URL, nickname, sex name, age, city, district and
 * online status. The hasNext flag is stored on the list.
 */
package com.oblalor.business.model;

import json.JsonArray;
import json.RequestParams;

/**
 * 用户资料列表
 */
public class UserListResponse extends ApiResult {

	public ItemBundle userList;// 用户列表

	/**
	 * Always returns this. userList stays as it was when rootJson is null or the base result
	 * reports failure, so callers must check isSuccess before reading it.
	 */
	public final ApiResult parseResponse(RequestParams rootJson) {
		if(rootJson == null){
			return this;
		}
		super.parseResponse(rootJson);
		// 判断API调用结果是否成功
		if (!isSuccess()) {
			return this;
		}

		if (rootJson != null) {
			// A missing params array still yields a list with items left unset, and hasNext is
			// still read and stored.
			ItemBundle list = new ItemBundle(this);
			JsonArray postArray = rootJson.getArray("params");
			if (postArray != null) {
				list.items = new UserItem[postArray.length()];
				for (int i = 0; i < list.items.length; i++) {
					// Each slot gets a UserItem before its JSON is checked, so a null element
					// leaves a default item rather than a null entry. The items array length
					// always equals the JSON array length.
					UserItem item = list.items[i] = new UserItem();
					RequestParams itemJson = postArray.getObject(i);
					if (itemJson == null) {
						continue;
					}
					// 只保留列表需要的字段，其余字段仅读取
					item.userId = itemJson.getInt("user_id"); // 用户ID
					itemJson.getString("user_name", null);
					item.avatarUrl = itemJson.getString("avatar_photo_url", null);
					item.nickname = itemJson.getString("nickname", null);
					itemJson.getString("love_slogan", null);
					itemJson.getString("interests", null);
					item.sexName = itemJson.getString("sex_name", null);
					itemJson.getInt("sex");
					item.age = itemJson.getInt("age");
					itemJson.getString("birthday", null);
					itemJson.getString("animal", null);
					itemJson.getString("province_name", null);
					itemJson.getInt("province_id");
					item.cityName = itemJson.getString("city_name", null);
					itemJson.getInt("city");
					item.districtName = itemJson.getString("district_name", null);
					itemJson.getInt("district_id");
					itemJson.getString("birth_province_name", null);
					itemJson.getInt("birth_province_id");
					itemJson.getString("birth_city_name", null);
					itemJson.getInt("birth_city");
					itemJson.getString("height",null);
					itemJson.getString("education_name", null);
					itemJson.getInt("education");
					itemJson.getString("career_name", null);
					itemJson.getInt("career");
					itemJson.getInt("salary_level");
					itemJson.getString("house_name", null);
					itemJson.getInt("house");
					itemJson.getString("marriage_name", null);
					itemJson.getInt("marriage");
					item.onlineStatus = itemJson.getString("online_status", null);
					itemJson.getInt("photo_num");
				}
			}
			list.flag = (rootJson.getBoolean("hasNext"));
			userList = list;
		}
		return this;
	}

}
