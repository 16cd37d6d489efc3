/*
 * Holds a list of GJMessagePost objects with a total and guid. parseResponse reads these from the
 * top level of the response, not from params, and does not call ApiResult.parseResponse, so status
 * keeps its default.
 */
package com.oblalor.business.model;

import json.JsonArray;
import json.RequestParams;
import storage.Streamable;
import app.render.TextUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PostListResult extends ApiResult implements Streamable {
    public String guid;

    public Vector posts;

    public int total;

    public final ApiResult parseResponse(RequestParams data) {
        System.out.println(data);
        if (data == null) {
            return this;
        }

        this.total = data.getInt("total");
        this.guid = data.getString("guid");

        // When total is 0 or less, posts keeps its previous value; otherwise it is replaced with a
        // new Vector.
        if (this.total > 0) {
            this.posts = new Vector();

            // The posts array must be present whenever total is above 0.
            JsonArray array = data.getArray("posts");
            for (int i = 0; i < array.length(); i++) {
                GJMessagePost post = new GJMessagePost();
                // Each post is created without a config and receives only status fields from its
                // entry.
                post.parseResponse(array.getObject(i));
                this.posts.addElement(post);
            }
        }
        return null;
    }

    /**
     * The stream holds guid, total, then posts as one ObjectSerializer value (a Vector of
     * GJMessagePost or de.belrovo.polish.util.a_2, or null), as GJSubscribeFilter does.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        this.guid = TextUtil.readString(stream);
        this.total = stream.readInt();
        this.posts = (Vector) ObjectSerializer.readObject(stream);
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        TextUtil.writeString(stream, this.guid);
        stream.writeInt(this.total);
        ObjectSerializer.writeObject(this.posts, stream);
    }
}
