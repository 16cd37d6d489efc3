/*
 * A street entry with an id, name and address. It streams as an int followed by two TextUtil
 * strings, in the same order for reading and writing.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GJStreet implements Streamable
{
	public int id;
	
	public String name;
	
	private String address;
	
	/**
	 * The no-argument constructor is used before readFrom, which fills every field.
	 */
	public GJStreet(final int id, final String name, final String address)
	{
		this.id = id;
		this.name = name;
		this.address = address;
	}

	public GJStreet()
	{
	}
	
	public final void readFrom(DataInputStream stream) throws IOException
	{
		this.id = stream.readInt();
		this.name = TextUtil.readString(stream);
		this.address = TextUtil.readString(stream);
	}

	public final void writeTo(DataOutputStream stream) throws IOException
	{
		stream.writeInt(this.id);
		TextUtil.writeString(stream, this.name);
		TextUtil.writeString(stream, this.address);
	}
}
