/*
 * Holds an address id and text with an optional list of GJStreet entries, and serializes them as
 * id, text, street count, and then each street in order.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GJAddress implements Streamable {

	public int addressId;
	public String addressText;
	
	/**
	 * Stays null until the first addStreet.
	 */
	private Vector streets;
	
	public GJAddress(int addressId, String addressText) {
		this.addressId = addressId;
		this.addressText = addressText;
	}

	public GJAddress() {
		
	}

	public final void addStreet(GJStreet street) {
		if (streets == null)
			streets = new Vector();
		streets.addElement(street);
	}
	
	/**
	 * Returns null if no street was ever added.
	 */
	public final Vector getStreets() {
		return streets;
	}
	
	/**
	 * Appends the streets read to any already held; a count of zero leaves streets null.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		addressId = in.readInt();
		addressText = TextUtil.readString(in);
		
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			GJStreet street = new GJStreet();
			street.readFrom(in);
			
			addStreet(street);
		}
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(addressId);
		TextUtil.writeString(out, addressText);
		// A null list is written as count 0, so it reads back as null again.
		int size = 0;
		if (streets != null)
			size = streets.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			GJStreet street = (GJStreet) streets.elementAt(i);
			street.writeTo(out);
		}
	}
}
