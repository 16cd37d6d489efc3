/*
 * A holder for three strings that is stored as a Streamable through TextUtil. writeTo and readFrom
 * both use the order first, second, third.
 */
package app.event;

import app.render.TextUtil;
import storage.Streamable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * 三元组
 * </p>
 */

public final class Triple implements Streamable {

    private String first;
    private String second;
    private String third;

    public final String getFirst() {
        return first;
    }

    public final void setFirst(String first) {
        this.first = first;
    }

    public final String getSecond() {
        return second;
    }

    public final void setSecond(String second) {
        this.second = second;
    }

    public final String getThird() {
        return third;
    }

    public final void setThird(String third) {
        this.third = third;
    }

    /**
     * 定位应答以对象流解码：依次为经度、纬度、"城市id$城市名$…地址"
     */
    public final void readFrom(DataInputStream in) throws IOException {
        first = TextUtil.readString(in);
        second = TextUtil.readString(in);
        third = TextUtil.readString(in);
    }

    /**
     * The order here must match readFrom. Changing one side alone shifts every field on the next
     * read.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        TextUtil.writeString(out, first);
        TextUtil.writeString(out, second);
        TextUtil.writeString(out, third);
    }

}
