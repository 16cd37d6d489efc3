/*
 * A category node extending GJVersion that forms a tree through its children. writeTo writes the
 * base fields, then the id, name, selected, expanded and the child count, and then each child
 * recursively, depth first; readFrom reads in the same order.
 */
package com.oblalor.business.model;

import app.render.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GJCategroyVersion extends GJVersion {

	public int categoryId;
	public String categoryName;

	public boolean expanded;
	public boolean selected;
	
	/**
	 * Null until addChild is first called.
	 */
	private Vector children;
	
	public GJCategroyVersion(String version, int categoryId, String categoryName) {
		super(version);
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}
	
	public GJCategroyVersion() {
		
	}

	public final void addChild(GJCategroyVersion node) {
		if (children == null)
			children = new Vector();
		children.addElement(node);
	}
	
	public final Vector getChildren() {
		return children;
	}
	
	/**
	 * Must mirror writeTo: base fields first, and selected before expanded.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		super.readFrom(in);

		categoryId = in.readInt();
		categoryName = TextUtil.readString(in);
		selected = in.readBoolean();
		expanded = in.readBoolean();

		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			GJCategroyVersion child = new GJCategroyVersion();
			child.readFrom(in);
			
			addChild(child);
		}
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		
		out.writeInt(categoryId);
		TextUtil.writeString(out, categoryName);
		out.writeBoolean(selected);
		out.writeBoolean(expanded);
		
		// A node with no children is written with count 0 and reads back with children still null.
		int size = 0;
		if (children != null) {
			size = children.size();
		}
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			GJCategroyVersion child = (GJCategroyVersion) children.elementAt(i);
			child.writeTo(out);
		}
	}
}
