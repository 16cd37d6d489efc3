/*
 * Fills a user profile from the flat "params" object of a reply after the base ApiResult parse
 * succeeds. Scalar fields use opt accessors, so missing keys yield those accessors' defaults
 * instead of errors. The photo list uses strict accessors inside a ParamException handler.
 */
package com.oblalor.business.model;

import json.JsonArray;
import json.ParamException;
import json.RequestParams;

public class UserProfile extends ApiResult {

	public int userId;
	public String nickname;
	public int sex;
	public String sexName;
	public String birthday;
	public int age;
	public String city;
	public String cityName;
	public String districtId;
	public String districtName;
	public String height;
	public String education;
	public String salaryLevel;
	public String house;
	public String marriage;
	public String loveSlogan;

	public String avatarPhotoUrl;
	public String[] photoIds;
	public String[] photoUrls;
	public int photoNum;

	public String careerName;
	public String houseName;
	public String marriageName;
	public String educationName;

	public String salaryName;

	public String interestAge;
	public int listingStatus;
	public String onlineStatus;

	/**
	 * Returning early on a null root, a failed base parse or missing params leaves every profile
	 * field at its previous value.
	 */
	public final ApiResult parseResponse(final RequestParams root) {
		if (root == null) {
			return this;
		}
		super.parseResponse(root);
		if (!isSuccess()) {
			return this;
		}
		RequestParams params = root.optObject("params");
		if (params == null) {
			return this;
		}
		userId = params.optInt("user_id");
		nickname = params.optString("nickname");
		sex = params.optInt("sex");
		sexName = params.optString("sex_name");
		birthday = params.optString("birthday");
		age = params.optInt("age");
		city = params.optString("city");
		cityName = params.optString("city_name");
		districtId = params.optString("district_id");
		districtName = params.optString("district_name");
		height = params.optString("height");
		education = params.optString("education");
		salaryLevel = params.optString("salary_level");
		house = params.optString("house");
		marriage = params.optString("marriage");
		loveSlogan = params.optString("love_slogan");
		photoNum = params.optInt("photo_num");

		careerName = params.optString("career_name");
		houseName = params.optString("house_name");
		marriageName = params.optString("marriage_name");
		educationName = params.optString("education_name");

		salaryName = params.optString("salary_name");
		avatarPhotoUrl = params.optString("avatar_photo_url");
		// If any get call throws, the loop stops silently: entries not yet reached stay null, and
		// a photo id may be set without its url. An empty "photos" array leaves both arrays null.
		// photoNum is read separately from "photo_num", so it need not match the array length.
		try {
			JsonArray ja = params.getArray("photos");
			if (ja != null) {
				int count = ja.length();
				if (count > 0) {
					photoIds = new String[count];
					photoUrls = new String[count];
					for (int i = 0; i < count; ++i) {
						photoIds[i] = ja.getObject(i).getString("photo_id");
						photoUrls[i] = ja.getObject(i).getString("photo_url");
					}
				}
			}
		} catch (ParamException e) {
		}
		interestAge = params.optString("interest_age");
		listingStatus = params.optInt("listing_status");
		// The explicit null default makes a missing "online_status" give null.
		onlineStatus = params.optStringOr("online_status", null);

		return this;
	}

}
