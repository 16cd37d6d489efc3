/*
 * A saved subscription filter. Its filter Vector goes through ObjectSerializer, followed by two
 * timestamps, status, type, count and the title; searchResult and enabled are not streamed.
 */
package com.oblalor.business.model;

import storage.Streamable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GJSubscribeFilter implements Streamable {
	public String title;
	private long createTime;
	public long updateTime;
	private int type;
	public int status;
	private int count;
	public PostListResult searchResult;
	public boolean enabled;
	public Vector filters = new Vector();

	public final void readFrom(DataInputStream stream) throws IOException {
		// Replaces the filters Vector with whatever ObjectSerializer returns, cast to Vector.
		this.filters = (Vector) ObjectSerializer.readObject(stream);
		this.createTime = stream.readLong();
		this.updateTime = stream.readLong();
		this.status = stream.readInt();
		this.type = stream.readInt();
		this.count = stream.readInt();
		this.title = stream.readUTF();
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		ObjectSerializer.writeObject(this.filters, stream);
		stream.writeLong(this.createTime);
		stream.writeLong(this.updateTime);
		stream.writeInt(this.status);
		stream.writeInt(this.type);
		stream.writeInt(this.count);
		// DataOutputStream.writeUTF throws NullPointerException on a null title, so title must be
		// set before writeTo.
		stream.writeUTF(this.title);
	}
}
