/*
 * Stores a user's profile settings for local storage. getName turns a null name into "" and keeps
 * it, and readFrom and writeTo stream the fields in one fixed order.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UserSettings implements Streamable {
	public String avatarUrl;

	public String nickname;

	private String name;

	public String email;

	public String phone;

	public boolean enabled;

	public int sortOrder;

	/**
	 * Storing "" back means a later writeTo writes "" instead of the null a fresh instance holds.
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

	/**
	 * The stream holds the fields in declaration order: avatarUrl, nickname, name, email, phone
	 * (TextUtil strings), enabled, sortOrder.
	 */
	public final void readFrom(DataInputStream stream) throws IOException {
		this.avatarUrl = TextUtil.readString(stream);
		this.nickname = TextUtil.readString(stream);
		this.name = TextUtil.readString(stream);
		this.email = TextUtil.readString(stream);
		this.phone = TextUtil.readString(stream);
		this.enabled = stream.readBoolean();
		this.sortOrder = stream.readInt();
	}

	/**
	 * Must keep exactly the order readFrom expects, or every field after a mismatch is read
	 * wrongly.
	 */
	public final void writeTo(DataOutputStream stream) throws IOException {
		TextUtil.writeString(stream, this.avatarUrl);
		TextUtil.writeString(stream, this.nickname);
		TextUtil.writeString(stream, this.name);
		TextUtil.writeString(stream, this.email);
		TextUtil.writeString(stream, this.phone);
		stream.writeBoolean(this.enabled);
		stream.writeInt(this.sortOrder);
	}

}
