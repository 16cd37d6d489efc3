/*
 * One resume category entry, holding a name, a code, a sort order and a level. It streams as two
 * TextUtil strings and then two ints; readFrom and writeTo must keep this same order.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GJResumePostCate implements Streamable {

	public String name;

	public String code;

	public int sortOrder;

	public int level;

	public final void readFrom(DataInputStream stream) throws IOException {
		this.name = TextUtil.readString(stream);
		this.code = TextUtil.readString(stream);
		this.sortOrder = stream.readInt();
		this.level = stream.readInt();
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		TextUtil.writeString(stream, this.name);
		TextUtil.writeString(stream, this.code);
		stream.writeInt(this.sortOrder);
		stream.writeInt(this.level);
	}

}
