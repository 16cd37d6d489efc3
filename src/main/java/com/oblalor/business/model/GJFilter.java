/*
 * A filter with a title, value, type, mode, multi-select flag, a list of GJFilterItem options and
 * an optional from/to range. writeTo writes the fixed fields, the item count and items, then a
 * range flag and each end behind its own presence flag; readFrom reads the same order and
 * tolerates streams that end before the range part.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GJFilter implements Streamable {
	public String title;
	
	public String value;
	
	public String type;
	
	public byte mode;
	
	public boolean multiSelect;
	
	public GJFilterItem rangeFrom;
	public GJFilterItem rangeTo;
	
	/**
	 * Set only by readFrom, so a range that was read is written back even if both ends are null.
	 */
	private boolean hasRange;
	private Vector items;
	
	public final Vector getItems() {
		return items;
	}
	
	public final void setItems(Vector items) {
		this.items = items;
	}
	
	public final void addItem(GJFilterItem item) {
		if (items == null)
			items = new Vector();
		items.addElement(item);
	}

	public final void readFrom(DataInputStream in) throws IOException {
		title = TextUtil.readString(in);
		value = TextUtil.readString(in);
		type = TextUtil.readString(in);
		
		// Reads the single byte that writeByte stores.
		mode = (byte) in.read();
		multiSelect = in.readBoolean();
		
		// Items read are appended to any already present.
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			GJFilterItem item = new GJFilterItem();
			item.readFrom(in);
			addItem(item);
		}
		
		// the range part is optional; a stream without it is still accepted
		try {
			// Any failure from here on, including reaching the end of the stream, leaves the range
			// fields as they were and keeps the fields already read.
			hasRange = in.readBoolean();
			if (hasRange) {
				boolean hasRangeItem = in.readBoolean();
				if (hasRangeItem) {
					rangeFrom = new GJFilterItem();
					rangeFrom.readFrom(in);
				}
				
				hasRangeItem = in.readBoolean();
				if (hasRangeItem) {
					rangeTo = new GJFilterItem();
					rangeTo.readFrom(in);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	public final void writeTo(DataOutputStream out) throws IOException {
		TextUtil.writeString(out, title);
		TextUtil.writeString(out, value);
		TextUtil.writeString(out, type);
		
		out.writeByte(mode);
		out.writeBoolean(multiSelect);

		int size = 0;
		if (items != null)
			size = items.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			GJFilterItem item = (GJFilterItem) items.elementAt(i);
			item.writeTo(out);
		}
		
		// With a range present, each end is preceded by a presence flag, so a null rangeFrom or
		// rangeTo is written as false.
		boolean writeRange = hasRange || rangeFrom != null || rangeTo != null;
		// True when a range was read or either end is set.
		out.writeBoolean(writeRange);
		if (writeRange) {
			if (rangeFrom != null) {
				out.writeBoolean(true);
				rangeFrom.writeTo(out);
			} else 
				out.writeBoolean(false);
			
			if (rangeTo != null) {
				out.writeBoolean(true);
				rangeTo.writeTo(out);
			} else 
				out.writeBoolean(false);
		}
	}
}
