/*
 * A single filter option made of five strings, which writeTo writes and readFrom reads back in the
 * same order: code, title, value, subtitle, extraInfo.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GJFilterItem implements Streamable {
	public String code;
	public String title;
	public String value;
	public String subtitle;
	public String extraInfo;
	
	public GJFilterItem(String code, String title, String value, String subtitle, String extraInfo) {
		this.code = code;
		this.title = title;
		this.value = value;
		this.subtitle = subtitle;
		this.extraInfo = extraInfo;
	}
	
	public GJFilterItem() {
		
	}
	
	/**
	 * Must read in the same order that writeTo writes.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		code = TextUtil.readString(in);
		title = TextUtil.readString(in);
		value = TextUtil.readString(in);
		subtitle = TextUtil.readString(in);
		extraInfo = TextUtil.readString(in);
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		TextUtil.writeString(out, code);
		TextUtil.writeString(out, title);
		TextUtil.writeString(out, value);
		TextUtil.writeString(out, subtitle);
		TextUtil.writeString(out, extraInfo);
	}	
}
