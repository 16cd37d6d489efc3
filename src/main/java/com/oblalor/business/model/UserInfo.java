package com.oblalor.business.model;

/**
 * One private message session: the other user (nickname, sex 1 = male / 2 = female, avatar,
 * online status, age, city, district) and the last message of the session, filled by
 * UserListResult.
 */
public final class UserInfo {

	public String nickname;
	public int sex;
	public String avatarUrl;
	public String onlineStatus;
	public int age;
	public String cityName;
	public String districtName;
	public int pairUserId;
	/** milliseconds */
	public long sendTime;
	/**
	 * Like sendTime, messageBody and unreadCount describe the session, not the other user.
	 */
	public String messageBody;
	public int unreadCount;

}
