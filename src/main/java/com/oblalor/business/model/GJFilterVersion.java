package com.oblalor.business.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The search filters of a category under a version. The stream holds the version string (written by the superclass), the
 * number of entries, then each GJFilter.
 */
public class GJFilterVersion extends GJVersion {

	private Vector filters;

	/**
	 * Returns the GJFilter entries, or null when there are none.
	 */
	public final Vector getFilters() {
		return this.filters;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		// A count of 0 or less reads nothing and leaves the list null. Entries are appended to any
		// list already held.
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			GJFilter entry = new GJFilter();
			entry.readFrom(stream);
			if (this.filters == null) {
				this.filters = new Vector();
			}
			this.filters.addElement(entry);
		}
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		super.writeTo(stream);
		// A null list is written as zero entries.
		int count = this.filters == null ? 0 : this.filters.size();
		// The count goes first, then the entries in list order, matching readFrom.
		stream.writeInt(count);
		for (int i = 0; i < count; i++) {
			((GJFilter) this.filters.elementAt(i)).writeTo(stream);
		}
	}
}
