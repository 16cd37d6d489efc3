/*
 * A versioned list of resume categories. The stream starts with GJVersion's version string, then
 * the category name, a count, and each GJResumePostCate in list order.
 */
package com.oblalor.business.model;

import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GJResumePostCateVersion extends GJVersion {

	private String cateName;

	private Vector cates;

	public final String getCateName() {
		return this.cateName;
	}
	
	public final void setCateName(final String CateName)
	{
		cateName=CateName;
	}

	/**
	 * The Vector is created on the first add, so getCates returns null until then.
	 */
	public final void addCate(final GJResumePostCate cate) {
		if (this.cates == null) {
			this.cates = new Vector();
		}
		this.cates.addElement(cate);
	}

	public final Vector getCates() {
		return this.cates;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		// The version must be read first because writeTo writes it first; categories read
		// afterwards are appended to any existing list.
		super.readFrom(stream);
		this.cateName = TextUtil.readString(stream);

		GJResumePostCate cate;
		int catesCount = stream.readInt();
		for (int i = 0; i < catesCount; i++) {
			cate = new GJResumePostCate();
			cate.readFrom(stream);
			this.addCate(cate);
		}
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		super.writeTo(stream);
		TextUtil.writeString(stream, this.cateName);
		// A null list is written as count 0, so it reads back with no categories added.
		int catesCount = 0;
		GJResumePostCate cate;
		if (this.cates != null) {
			catesCount = this.cates.size();
		}
		stream.writeInt(catesCount);
		for (int i = 0; i < catesCount; i++) {
			cate = (GJResumePostCate) this.cates.elementAt(i);
			cate.writeTo(stream);
		}
	}

}
