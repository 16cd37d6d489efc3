/*
 * Models a post as an array of string cells whose meaning comes from a GJPostConfig. Each named
 * getter takes a FIELD_* slot number from GJPostConfig, maps it through the config's columnIndexes
 * to a position in fields, and then returns, splits or joins that cell. The phone-list getters can
 * append the value TextUtil.extractValue takes from the secondary cell. readFrom and writeTo
 * persist the config, the cells, position and count in that order, while parseResponse fills only
 * the inherited ApiResult status.
 */
package com.oblalor.business.model;

import json.RequestParams;
import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GJMessagePost extends ApiResult implements Streamable {
	/**
	 * Supplies columnIndexes, values, offsets and sub-indexes; getters that call
	 * config.getColumnIndexes() directly need it to be non-null.
	 */
	public GJPostConfig config;

	/**
	 * Raw cell values, indexed by the column positions that config maps to.
	 */
	public String[] fields;

	public int position;

	public int count;

	/**
	 * writeTo does not write this field, so a post read back from a stream has guid null.
	 */
	public String guid;

	public GJMessagePost(final GJPostConfig config) {
		this.config = config;
	}

	public GJMessagePost() {
	}

	public final String getContactName() {
		String contactName = null;
		// columnIndexes must have more entries than FIELD_NAME_INDEX (1); a mapped column that is
		// negative, past the end of fields or holds null gives null rather than an exception.
		if (this.fields != null && this.config.getColumnIndexes() != null
				&& getMappedIndex(GJPostConfig.FIELD_NAME_INDEX) >= 0
				&& getMappedIndex(GJPostConfig.FIELD_NAME_INDEX) < this.fields.length
				&& this.fields[getMappedIndex(GJPostConfig.FIELD_NAME_INDEX)] != null) {
			contactName = this.fields[getMappedIndex(GJPostConfig.FIELD_NAME_INDEX)];
		}
		return contactName;
	}

	public final String getContactPhone() {
		String contactPhone = null;
		if (this.fields != null && this.config.getColumnIndexes() != null
				&& getMappedIndex(GJPostConfig.FIELD_PHONE_INDEX) >= 0
				&& getMappedIndex(GJPostConfig.FIELD_PHONE_INDEX) < this.fields.length
				&& this.fields[getMappedIndex(GJPostConfig.FIELD_PHONE_INDEX)] != null) {
			contactPhone = this.fields[getMappedIndex(GJPostConfig.FIELD_PHONE_INDEX)];
		}
		return contactPhone;
	}

	public final Vector getPhoneList() {
		Vector vector = null;
		if (this.fields != null && this.config.getColumnIndexes() != null
				&& getMappedIndex(GJPostConfig.FIELD_PHONE_LIST_INDEX) >= 0
				&& getMappedIndex(GJPostConfig.FIELD_PHONE_LIST_INDEX) < this.fields.length
				&& this.fields[getMappedIndex(GJPostConfig.FIELD_PHONE_LIST_INDEX)] != null) {
			// The cell is passed to TextUtil.splitToVector with a comma separator, and the result
			// becomes the start of the returned list.
			vector = TextUtil.splitToVector(this.fields[getMappedIndex(GJPostConfig.FIELD_PHONE_LIST_INDEX)],
					",");
		}
		// The secondary value goes after any phone-list entries, and a new Vector is made when the
		// list cell gave none, so the result is null only when neither cell yields anything;
		// columnIndexes needs at least 7 entries for slot 6.
		if (this.fields != null && this.config.getColumnIndexes() != null
				&& getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX) >= 0
				&& getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX) < this.fields.length
				&& this.fields[getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX)] != null
				&& TextUtil.extractValue(this.fields[getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX)]) != null) {
			if (vector == null) {
				vector = new Vector();
			}
			vector.addElement(TextUtil.extractValue(this.fields[getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX)]));
		}
		return vector;
	}

	public final Vector getPhoneListSafe() {
		Vector vector = null;

		try {
			// FIELD_SAFE_INDEX is 21, so columnIndexes needs at least 22 entries; with 10 entries
			// getMappedIndex throws, and the outer catch turns that into a null result, while
			// getPhoneList lets such exceptions reach the caller.
			if (this.fields != null
					&& this.config.getColumnIndexes() != null
					&& getMappedIndex(GJPostConfig.FIELD_SAFE_INDEX) >= 0
					&& getMappedIndex(GJPostConfig.FIELD_SAFE_INDEX) < this.fields.length
					&& this.fields[getMappedIndex(GJPostConfig.FIELD_SAFE_INDEX)] != null) {
				// A failure while splitting leaves vector null, but the secondary cell below is
				// still tried.
				try {
					vector = TextUtil.splitToVector(
							this.fields[getMappedIndex(GJPostConfig.FIELD_SAFE_INDEX)], ",");
				} catch (Exception exception0) {
					Exception exception1 = exception0;
					exception1.printStackTrace();
				}
			}

			if(this.fields != null && this.config.getColumnIndexes() != null
					&& getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX) >= 0
					&& getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX) < this.fields.length
					&& this.fields[getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX)] != null 
					&& TextUtil.extractValue(this.fields[getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX)])!= null) {
				if (vector == null) {
					vector = new Vector();
				}
				vector.addElement(TextUtil.extractValue(this.fields[getMappedIndex(GJPostConfig.FIELD_SECONDARY_INDEX)]));

			}

			new StringBuffer().append("GJMessagePost---getppcphone3--->").append(vector).toString();
		} catch (Exception exception1) {
			return null;
		}

		return vector;
	}

	public final Vector getSecondaryList() {
		Vector vector = null;

		if (this.fields != null && this.config.getColumnIndexes() != null
				&& getMappedIndex(GJPostConfig.FIELD_LIST_INDEX) >= 0
				&& getMappedIndex(GJPostConfig.FIELD_LIST_INDEX) < this.fields.length
				&& this.fields[getMappedIndex(GJPostConfig.FIELD_LIST_INDEX)] != null) {
			// Same lookup as the phone list, but for slot FIELD_LIST_INDEX (4) and with no
			// secondary value appended.
			vector = TextUtil.splitToVector(this.fields[getMappedIndex(GJPostConfig.FIELD_LIST_INDEX)], ",");
		}
		return vector;
	}

	public final String getExtraField() {
		String extraField = null;
		if (this.fields != null && this.config.getColumnIndexes() != null
				&& getMappedIndex(GJPostConfig.FIELD_EXTRA_INDEX) >= 0
				&& getMappedIndex(GJPostConfig.FIELD_EXTRA_INDEX) < this.fields.length
				&& this.fields[getMappedIndex(GJPostConfig.FIELD_EXTRA_INDEX)] != null) {
			extraField = this.fields[getMappedIndex(GJPostConfig.FIELD_EXTRA_INDEX)];
		}
		return extraField;
	}

	/**
	 * Indexes fields directly, with no column mapping; a null fields array or an index out of
	 * range gives null.
	 */
	public final String getFieldAt(final int index) {
		String field = null;
		if (this.fields != null && index >= 0 && index < this.fields.length) {
			field = this.fields[index];
		}
		return field;
	}

	public final int[] getIndexes() {
		if (this.config == null) {
			return null;
		}
		return this.config.getIndexes();
	}

	public final int[] getOffsets() {
		if (this.config == null) {
			return null;
		}
		return this.config.getOffsets();
	}

	/**
	 * Walks the values from last to first, so matches come out in reverse column order, joined by
	 * a full-width semicolon. For example, values {"A"," A","B"} with fields {"x","y","z"} and
	 * label "A" gives "y；x". No match gives "", and a null config, values or label gives null.
	 */
	public final String joinValuesFor(String label) {
		String returnString = null;
		if (this.config != null && this.config.getValues() != null && label != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = this.config.getCount() - 1; i >= 0; i--) {
				if (this.config.getValues()[i] != null
						&& this.config.getValues()[i].trim().equals(label)
						&& getFieldAt(i) != null) {
					buffer.append(getFieldAt(i));
					buffer.append('；');
				}
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			returnString = buffer.toString();
		}
		return returnString;
	}

	/**
	 * offsets maps index to a column position; fields must be non-null whenever a valid offset is
	 * found.
	 */
	public final String getFieldByIndex(final int index) {
		String field = null;
		int[] offsets = this.getOffsets();
		int columnIndex = -1;
		if (offsets != null && index >= 0 && index < offsets.length) {
			columnIndex = offsets[index];
		}
		if (columnIndex >= 0 && columnIndex < this.fields.length) {
			field = this.fields[columnIndex];
		}
		return field;
	}

	/**
	 * Returns -1 when there is no config or columnIndexes. Otherwise it returns the raw entry,
	 * which callers still bound-check against fields; a mapping past the end of columnIndexes
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final int getMappedIndex(int mapping) {
		if (this.config == null || this.config.getColumnIndexes() == null) {
			return -1;
		}
		return this.config.getColumnIndexes()[mapping];
	}

	public final int[] getRowIndexes(final int index) {
		if (this.config == null) {
			return null;
		}
		return this.config.getSubIndexes(index);
	}

	/**
	 * Has no guards, so config, columnIndexes and fields must all be set; a -1 entry marks an
	 * absent column and gives null.
	 */
	public final String getValueAt(final int index) {
		int columnIndex = this.config.getColumnIndexes()[index];
		if (columnIndex == -1) {
			return null;
		}
		String value = this.fields[columnIndex];
		return value;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		// Always replaces any existing config, because the config comes first in the stream.
		this.config = new GJPostConfig();
		this.config.readFrom(stream);

		int count = stream.readInt();
		this.fields = new String[count];
		for (int i = 0; i < count; i++) {
			this.fields[i] = TextUtil.readString(stream);
		}

		this.position = stream.readInt();
		this.count = stream.readInt();
	}

	/**
	 * config and fields must be non-null; the field order must match readFrom exactly.
	 */
	public final void writeTo(DataOutputStream stream) throws IOException {
		this.config.writeTo(stream);

		stream.writeInt(this.fields.length);
		for (int i = 0; i < this.fields.length; i++) {
			TextUtil.writeString(stream, this.fields[i]);
		}

		stream.writeInt(this.position);
		stream.writeInt(this.count);
	}

	/**
	 * Both paths delegate unchanged, so only status and errorMessage are filled; fields and config
	 * stay as they were.
	 */
	public final ApiResult parseResponse(RequestParams data) {
		if (data == null) {
			return super.parseResponse(data);
		}

		return super.parseResponse(data);
	}
}
