/*
 * A named, labelled filter field holding a list of key/value GJPostFilterFieldsRefer entries. It
 * streams as name, label, a refer count, then each refer in list order.
 */
package com.oblalor.business.model;

import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GJPostFilterFields implements Streamable {

  private String name;

  private String label;

  private Vector refers;

  public GJPostFilterFields(final String name, final String label) {
    this.name = name;
    this.label = label;
  }

  public GJPostFilterFields() {
  }

  public final String getName() {
    return this.name;
  }

  /**
   * The Vector is created on the first add, so getRefers returns null until then.
   */
  public final void addRefer(final GJPostFilterFieldsRefer refer) {
    if (this.refers == null) {
      this.refers = new Vector();
    }
    this.refers.addElement(refer);
  }

  public final Vector getRefers() {
    return this.refers;
  }

  public final void readFrom(DataInputStream stream) throws IOException {
    this.name = TextUtil.readString(stream);
    this.label = TextUtil.readString(stream);

    GJPostFilterFieldsRefer refer;
    // Refers read here are appended to any already present; a count of 0 leaves the list as it
    // was, which is null on a fresh instance.
    int count = stream.readInt();
    for (int i = 0; i < count; i++) {
      refer = new GJPostFilterFieldsRefer();
      refer.readFrom(stream);
      this.addRefer(refer);
    }
  }

  public final void writeTo(DataOutputStream stream) throws IOException {
    TextUtil.writeString(stream, this.name);
    TextUtil.writeString(stream, this.label);

    GJPostFilterFieldsRefer refer;
    // the list stays null when no refer was ever added
    int count = this.refers == null ? 0 : this.refers.size();
    stream.writeInt(count);
    for (int i = 0; i < count; i++) {
      refer = (GJPostFilterFieldsRefer) this.refers.elementAt(i);
      refer.writeTo(stream);
    }
  }
}
