package de.belrovo.polish.util;

import app.render.TextUtil;
import storage.Streamable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One post of the user's own post list: a city, b major category, c minor category, d post id,
 * e user id of the poster, f post data, g state, h delete cause, i uid, j refreshed flag.
 * The stream order is a to j.
 */
public class a_2 implements Streamable {

	public int a;
	public int b;
	public int c;
	public long d;
	public long e;
	public String f;
	public int g;
	public String h;
	public String i;
	public boolean j;

	public a_2() {
	}

	/**
	 * The fixed part is 33 bytes: three ints (12), two longs (16), one int (4) and one boolean
	 * (1), plus three TextUtil strings.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		this.a = in.readInt();
		this.b = in.readInt();
		this.c = in.readInt();
		this.d = in.readLong();
		this.e = in.readLong();
		this.f = TextUtil.readString(in);
		this.g = in.readInt();
		this.h = TextUtil.readString(in);
		this.i = TextUtil.readString(in);
		this.j = in.readBoolean();
	}

	public void writeTo(DataOutputStream out) throws IOException {
		// The write order must stay exactly the read order above, field for field.
		out.writeInt(this.a);
		out.writeInt(this.b);
		out.writeInt(this.c);
		out.writeLong(this.d);
		out.writeLong(this.e);
		TextUtil.writeString(out, this.f);
		out.writeInt(this.g);
		TextUtil.writeString(out, this.h);
		TextUtil.writeString(out, this.i);
		out.writeBoolean(this.j);
	}
}
