package com.oblalor.business.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A city's districts (GJAddress, with their streets) under a version. The stream holds the version string (written by the superclass), the
 * number of entries, then each GJAddress.
 */
public class GJCityVersion extends GJVersion {

	private Vector addresses;

	/**
	 * Returns the GJAddress entries, or null when there are none.
	 */
	public final Vector getAddresses() {
		return this.addresses;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		// A count of 0 or less reads nothing and leaves the list null. Entries are appended to any
		// list already held.
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			GJAddress entry = new GJAddress();
			entry.readFrom(stream);
			if (this.addresses == null) {
				this.addresses = new Vector();
			}
			this.addresses.addElement(entry);
		}
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		super.writeTo(stream);
		// A null list is written as zero entries.
		int count = this.addresses == null ? 0 : this.addresses.size();
		// The count goes first, then the entries in list order, matching readFrom.
		stream.writeInt(count);
		for (int i = 0; i < count; i++) {
			((GJAddress) this.addresses.elementAt(i)).writeTo(stream);
		}
	}
}
