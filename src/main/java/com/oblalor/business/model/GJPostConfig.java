/*
 * Describes the column layout that GJMessagePost reads its cells through. values labels each
 * column, columnIndexes maps FIELD_* slot numbers to column positions, and indexes, offsets and
 * one sub-index array per value hold further index tables. setValues sizes the sub-index table, so
 * setValues or readFrom must run before getSubIndexes or setSubIndexes. readFrom and writeTo
 * mirror each other, writing each array as an int length followed by its elements.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GJPostConfig implements Streamable {
	/**
	 * The FIELD_* numbers are slots into columnIndexes, not column positions, so columnIndexes
	 * must be longer than the largest slot used (21 needs 22 entries). They are mutable statics,
	 * so changing one affects every post.
	 */
	public static int FIELD_NAME_INDEX = 1;

	public static int FIELD_PHONE_INDEX = 2;

	public static int FIELD_PHONE_LIST_INDEX = 3;

	public static int FIELD_LIST_INDEX = 4;

	public static int FIELD_EXTRA_INDEX = 5;

	public static int FIELD_SECONDARY_INDEX = 6;

	public static int FIELD_SAFE_INDEX = 21;

	public static int FIELD_SPECIAL_INDEX = 15;

	public static int FIELD_DEFAULT_INDEX = 1;

    private String[] headers;
    
    private String[] values;
    
    /**
     * setValues sets this to values.length, but readFrom reads it from the stream independently.
     */
    private int count;
    private int[] columnIndexes;
    
    private int[] indexes;
    
    private int[] offsets;
    
    private int[][] subIndexes;

    public GJPostConfig() {
    }

    public final void setHeaders(final String[] headers) {
    	this.headers = headers;
    }

    public final String[] getValues() {
    	return this.values;
    }

    /**
     * A null array throws here. The sub-index table is rebuilt with one empty slot per value,
     * which drops any sub-indexes set earlier.
     */
    public final void setValues(final String[] values) {
    	this.values = values;
        this.count = values.length;
        this.subIndexes = new int[this.count][];
    }

    public final int getCount() {
    	return this.count;
    }

    public final int[] getColumnIndexes() {
    	return this.columnIndexes;
    }

    public final void setColumnIndexes(final int[] columnIndexes) {
    	this.columnIndexes = columnIndexes;
    }

    public final int[] getIndexes() {
    	return this.indexes;
    }

    public final void setIndexes(final int[] indexes) {
    	this.indexes = indexes;
    }

    public final int[] getOffsets() {
    	return this.offsets;
    }

    public final void setOffsets(final int[] offsets) {
    	this.offsets = offsets;
    }

    /**
     * Gives null for num out of range; before setValues or readFrom the table is null and this
     * throws NullPointerException.
     */
    public final int[] getSubIndexes(final int num) {
        if (num >= 0 && num <= this.subIndexes.length - 1) {
            return this.subIndexes[num];
        }
        return null;
    }

    /**
     * An out-of-range num is ignored without error.
     */
    public final void setSubIndexes(final int num, final int[] subIndexes) {
        if (num >= 0 && num <= this.subIndexes.length - 1) {
        	this.subIndexes[num] = subIndexes;
        }
    }

    /**
     * Reads headers, values, count, columnIndexes, indexes, offsets, then sub-indexes; the order
     * must match writeTo.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        int headerCount = stream.readInt();
        this.headers = new String[headerCount];
        for (int i = 0; i < headerCount; i++)
            this.headers[i] = TextUtil.readString(stream);

        int valueCount = stream.readInt();
        this.values = new String[valueCount];
        for (int i = 0; i < valueCount; i++)
        	this.values[i] = TextUtil.readString(stream);

        this.count = stream.readInt();
        int columnIndexCount = stream.readInt();
        this.columnIndexes = new int[columnIndexCount];
        for (int i = 0; i < columnIndexCount; i++)
        	this.columnIndexes[i] = stream.readInt();

        int indexCount = stream.readInt();
        this.indexes = new int[indexCount];
        for (int i = 0; i < indexCount; i++)
        	this.indexes[i] = stream.readInt();

        int offsetCount = stream.readInt();
        this.offsets = new int[offsetCount];
        for (int i = 0; i < offsetCount; i++)
        	this.offsets[i] = stream.readInt();

        int subCount = stream.readInt();
        this.subIndexes = new int[subCount][];
        for (int i = 0; i < subCount; i++) {
            int subLen = stream.readInt();
            // A length of 0 leaves the slot null, matching writeTo writing 0 for a null slot, so
            // an empty array comes back as null.
            if (subLen > 0) {
            	this.subIndexes[i] = new int[subLen];
                for (int j = 0; j < subLen; j++)
                	this.subIndexes[i][j] = stream.readInt();
            }
        }
    }

    /**
     * Every array must be non-null here, whether set through the setters or by readFrom.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(this.headers.length);
        for (int i = 0; i < this.headers.length; i++)
            TextUtil.writeString(stream, this.headers[i]);

        stream.writeInt(this.values.length);
        for (int i = 0; i < this.values.length; i++)
            TextUtil.writeString(stream, this.values[i]);

        stream.writeInt(this.count);

        stream.writeInt(this.columnIndexes.length);
        for (int i = 0; i < this.columnIndexes.length; i++)
            stream.writeInt(this.columnIndexes[i]);

        stream.writeInt(this.indexes.length);
        for (int i = 0; i < this.indexes.length; i++)
            stream.writeInt(this.indexes[i]);

        stream.writeInt(this.offsets.length);
        for (int i = 0; i < this.offsets.length; i++)
        	stream.writeInt(this.offsets[i]);

        stream.writeInt(this.subIndexes.length);
        for (int i = 0; i < this.subIndexes.length; i++) {
            if (this.subIndexes[i] == null) {
            	stream.writeInt(0);
            } else {
            	stream.writeInt(this.subIndexes[i].length);
                for (int j = 0; j < this.subIndexes[i].length; j++)
                	stream.writeInt(this.subIndexes[i][j]);
            }
        }
    }
}
