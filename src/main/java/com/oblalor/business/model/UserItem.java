package com.oblalor.business.model;

/**
 * One user of a friend search result page (GetJiaoyouPostList), filled by UserListResponse.
 */
public final class UserItem {

	public int userId;
	public String avatarUrl;
	public String nickname;
	/**
	 * sexName holds display text, unlike the numeric sex in UserInfo.
	 */
	public String sexName;
	public int age;
	public String cityName;
	public String districtName;
	public String onlineStatus;

}
