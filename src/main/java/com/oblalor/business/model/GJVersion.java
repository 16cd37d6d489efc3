/*
 * Abstract base that carries a version string. Subclasses call super.readFrom and super.writeTo
 * before handling their own fields, so the version always leads the record.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GJVersion implements Streamable {
	public String version;

	public GJVersion() {
	}

	public GJVersion(String version) {
		this.version = version;
	}

	public void readFrom(DataInputStream stream) throws IOException {
		this.version = TextUtil.readString(stream);
	}

	public void writeTo(DataOutputStream stream) throws IOException {
		TextUtil.writeString(stream, this.version);
	}
}
