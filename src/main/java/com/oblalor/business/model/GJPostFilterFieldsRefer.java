/*
 * A key/value pair attached to a filter field. It streams as two TextUtil strings, key then value,
 * and readFrom overwrites both.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GJPostFilterFieldsRefer implements Streamable {

  private String key;

  private String value;

  /**
   * The no-argument constructor exists for readFrom, which fills both fields afterwards.
   */
  public GJPostFilterFieldsRefer(final String key, final String value) {
    this.key = key;
    this.value = value;
  }

  public GJPostFilterFieldsRefer() {
  }

  public final String getKey() {
    return this.key;
  }

  public final String getValue() {
    return this.value;
  }

  public final void readFrom(DataInputStream stream) throws IOException {
    this.key = TextUtil.readString(stream);
    this.value = TextUtil.readString(stream);
  }

  public final void writeTo(DataOutputStream stream) throws IOException {
    TextUtil.writeString(stream, this.key);
    TextUtil.writeString(stream, this.value);
  }
}
