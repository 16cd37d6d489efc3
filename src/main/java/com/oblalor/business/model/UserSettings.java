package com.oblalor.business.model;

/**
 * Profile settings for the user.
 */
public final class UserSettings {
	public String avatarUrl;

	public String nickname;

	private String name;

	public String email;

	public String phone;

	public boolean enabled;

	public int sortOrder;

	/**
	 * Never returns null. A missing name is stored as "".
	 */
	public final String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

}
