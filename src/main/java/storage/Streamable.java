package storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that ObjectSerializer can write and read back. Implementations need a public no-arg
 * constructor; readFrom must read exactly what writeTo wrote, in the same order.
 */
public interface Streamable {

	void readFrom(DataInputStream in) throws IOException;

	/**
	 * Adding, removing or reordering fields here changes the byte format, so data written before
	 * no longer reads back.
	 */
	void writeTo(DataOutputStream out) throws IOException;

}
