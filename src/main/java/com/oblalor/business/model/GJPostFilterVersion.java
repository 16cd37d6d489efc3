package com.oblalor.business.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The fields of a post template under a version. The stream holds the version string (written by the superclass), the
 * number of entries, then each GJPostFilterFields.
 */
public class GJPostFilterVersion extends GJVersion {

	private Vector fields;

	/**
	 * Returns the GJPostFilterFields entries, or null when there are none.
	 */
	public final Vector getFields() {
		return this.fields;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		// A count of 0 or less reads nothing and leaves the list null. Entries are appended to any
		// list already held.
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			GJPostFilterFields entry = new GJPostFilterFields();
			entry.readFrom(stream);
			if (this.fields == null) {
				this.fields = new Vector();
			}
			this.fields.addElement(entry);
		}
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		super.writeTo(stream);
		// A null list is written as zero entries.
		int count = this.fields == null ? 0 : this.fields.size();
		// The count goes first, then the entries in list order, matching readFrom.
		stream.writeInt(count);
		for (int i = 0; i < count; i++) {
			((GJPostFilterFields) this.fields.elementAt(i)).writeTo(stream);
		}
	}
}
