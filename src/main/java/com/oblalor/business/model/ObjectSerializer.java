/*
 * Converts a fixed set of types to and from a tagged binary form on Data streams, with writeObject
 * and readObject as mirror images. Each value starts with a lead byte and a null flag. A non-null
 * value then has a one-byte type tag and that type's payload, and containers recurse for their
 * elements. Streamable values record their class name so the reader can look it up, check it and
 * create it before it reads its own fields.
 */
package com.oblalor.business.model;

import storage.Streamable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

public class ObjectSerializer {

	public ObjectSerializer(MessageCountResponse response) {
	}

	private ObjectSerializer() {
	}

	/**
	 * Branch order matters: a Streamable array is also an Object array and Stack is a Vector, so
	 * the more specific test must come first. A type with no branch ends in an IOException after
	 * the lead byte and null flag are already written.
	 */
	public static void writeObject(Object obj, DataOutputStream out)
			throws IOException {
		out.writeByte(1);
		boolean isNull = obj == null;
		out.writeBoolean(isNull);
		if (isNull) {
			return;
		}
		if (obj instanceof Streamable) {
			out.writeByte(0);
			out.writeUTF(obj.getClass().getName());
			((Streamable) obj).writeTo(out);
			return;
		}
		// Tag 1 writes the element type name and the length, then for each element a class marker
		// and its fields. Marker 0 brings in a new class name and registers it under the next
		// index from 1, and a non-zero marker reuses a registered class. For elements A, A, B, A
		// the markers are 0 "A", 1, 0 "B", 1. Elements must be non-null because each one's class
		// is queried.
		if (obj instanceof Streamable[]) {
			out.writeByte(1);
			String type = obj.getClass().getName();
			// For an array class name such as "[Lpkg.Item;", skipping the "[L" after the last '['
			// and dropping the trailing ';' leaves "pkg.Item".
			int beginIndex = type.lastIndexOf('[') + 2;
			type = type.substring(beginIndex, type.length() - 1);
			out.writeUTF(type);
			Streamable[] array = (Streamable[]) obj;
			out.writeInt(array.length);
			final Hashtable adapters = new Hashtable();
			byte lastType = 0;
			Class klass = null;
			for (int i = 0; i < array.length; i++) {
				Streamable value = array[i];
				Class temp = value.getClass();
				// klass changes only when a new class is registered under index lastType, so a
				// repeat of that class can write lastType without a table lookup.
				if (temp == klass) {
					out.writeByte(lastType);
				} else {
					Byte mark = (Byte) adapters.get(temp);
					if (mark != null) {
						out.writeByte(mark.byteValue());
					} else {
						out.writeByte(0);
						lastType++;
						out.writeUTF(temp.getName());
						klass = temp;
						adapters.put(klass, new Byte(lastType));
					}
				}
				value.writeTo(out);
			}
			return;
		}
		// Elements go through writeObject one by one, so they may be null, nested arrays or any
		// other supported type.
		if (obj instanceof Object[]) {
			out.writeByte(2);
			Object[] array = (Object[]) obj;
			out.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				Object value = array[i];
				writeObject(value, out);
			}
			return;
		}
		if (obj instanceof Byte) {
			out.writeByte(3);
			out.writeByte(((Byte) obj).byteValue());
			return;
		}
		if (obj instanceof Short) {
			out.writeByte(4);
			out.writeShort(((Short) obj).shortValue());
			return;
		}
		if (obj instanceof Integer) {
			out.writeByte(5);
			out.writeInt(((Integer) obj).intValue());
			return;
		}
		if (obj instanceof Long) {
			out.writeByte(6);
			out.writeLong(((Long) obj).longValue());
			return;
		}
		if (obj instanceof String) {
			out.writeByte(9);
			out.writeUTF((String) obj);
			return;
		}
		if (obj instanceof StringBuffer) {
			out.writeByte(10);
			out.writeUTF(((StringBuffer) obj).toString());
			return;
		}
		if (obj instanceof Character) {
			out.writeByte(11);
			out.writeChar(((Character) obj).charValue());
			return;
		}
		if (obj instanceof Boolean) {
			out.writeByte(12);
			out.writeBoolean(((Boolean) obj).booleanValue());
			return;
		}
		if (obj instanceof Date) {
			out.writeByte(13);
			out.writeLong(((Date) obj).getTime());
			return;
		}
		// Only the millisecond instant is kept. The reader builds a default Calendar and sets that
		// time, so the original's time zone is not stored.
		if (obj instanceof Calendar) {
			out.writeByte(14);
			out.writeLong(((Calendar) obj).getTime().getTime());
			return;
		}
		// Only the tag is written, and reading yields a fresh Random, so generator state is not
		// carried over.
		if (obj instanceof Random) {
			out.writeByte(15);
			return;
		}
		if (obj instanceof Hashtable) {
			out.writeByte(16);
			Hashtable map = (Hashtable) obj;
			out.writeInt(map.size());
			Enumeration keys = map.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				writeObject(key, out);
				Object value = map.get(key);
				writeObject(value, out);
			}
			return;
		}
		// Stack is told apart inside the Vector branch so the reader can recreate the same class:
		// 17 for Stack, 18 for a plain Vector, with elements in index order.
		if (obj instanceof Vector) {
			if (obj instanceof Stack) {
				out.writeByte(17);
			} else {
				out.writeByte(18);
			}
			Vector list = (Vector) obj;
			int count = list.size();
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				Object value = list.elementAt(i);
				writeObject(value, out);
			}
			return;
		}
		if (obj instanceof byte[]) {
			out.writeByte(22);
			byte[] array = (byte[]) obj;
			int count = array.length;
			out.writeInt(count);
			out.write(array, 0, count);
			return;
		}
		if (obj instanceof short[]) {
			out.writeByte(23);
			short[] array = (short[]) obj;
			int count = array.length;
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				int e = array[i];
				out.writeShort(e);
			}
			return;
		}
		if (obj instanceof int[]) {
			out.writeByte(24);
			int[] array = (int[]) obj;
			int count = array.length;
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				int e = array[i];
				out.writeInt(e);
			}
			return;
		}
		if (obj instanceof long[]) {
			out.writeByte(25);
			long[] array = (long[]) obj;
			int count = array.length;
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				long e = array[i];
				out.writeLong(e);
			}
			return;
		}
		if (obj instanceof char[]) {
			out.writeByte(28);
			char[] array = (char[]) obj;
			int count = array.length;
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				char e = array[i];
				out.writeChar(e);
			}
			return;
		}
		if (obj instanceof boolean[]) {
			out.writeByte(29);
			boolean[] array = (boolean[]) obj;
			int count = array.length;
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				boolean e = array[i];
				out.writeBoolean(e);
			}
			return;
		}
		if (obj instanceof String[]) {
			out.writeByte(30);
			String[] array = (String[]) obj;
			int count = array.length;
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				String e = array[i];
				out.writeUTF(e);
			}
			return;
		}
		throw new IOException("Cannot serialize "
				+ obj.getClass().getName());
	}

	/**
	 * The lead byte is consumed without checking, a true null flag yields null, and the tag picks
	 * the payload reader. A tag with no case ends in an IOException.
	 */
	public static Object readObject(DataInputStream in)
			throws IOException {
		in.readByte();

		boolean isNull = in.readBoolean();
		if (isNull)
			return null;
		byte type = in.readByte();
		switch (type) {
		// The class needs a public no-argument constructor, and instantiation errors are rewrapped
		// as IOException before readFrom runs.
		case 0: {
			String className = in.readUTF();
			Class klass = streamableClass(className);
			Streamable obj;
			try {
				obj = (Streamable) klass.newInstance();
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
			obj.readFrom(in);
			return obj;
		}
		// The element type name is read and discarded, because each element's class comes from its
		// own marker. adapters keeps registered classes in order, so marker k maps to adapters[k -
		// 1]. The table starts at min(size, 7) slots and grows by 7 when full, for example from 7
		// to 14 at the eighth new class.
		case 1: {
			in.readUTF();
			int size = readSize(in);
			Streamable[] array = new Streamable[size];
			Class[] adapters = new Class[Math.min(size, 7)];
			int adapterCount = 0;
			for (int i = 0; i < array.length; i++) {
				Class mainClass;
				byte streamableType = in.readByte();
				if (streamableType == 0) {
					String className = in.readUTF();
					mainClass = streamableClass(className);
					if (adapterCount >= adapters.length) {
						Class[] newArray = new Class[adapters.length + 7];
						System.arraycopy(adapters, 0, newArray, 0,
								adapters.length);
						adapters = newArray;
					}
					adapters[adapterCount++] = mainClass;
				} else {
					// A marker beyond the classes registered so far is rejected. This also catches
					// markers that come back negative once read as a signed byte.
					if (streamableType < 1 || streamableType > adapterCount) {
						throw new IOException("Unknown class index: "
								+ streamableType);
					}
					mainClass = adapters[streamableType - 1];
				}
				try {
					Streamable obj = (Streamable) mainClass.newInstance();
					obj.readFrom(in);
					array[i] = obj;
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
			}
			return array;
		}
		case 2: {
			int size = readSize(in);
			Object[] array = new Object[size];
			for (int i = 0; i < array.length; i++) {
				Object obj = readObject(in);
				array[i] = obj;
			}
			return array;
		}
		case 3:
			return new Byte(in.readByte());
		case 4:
			return new Short(in.readShort());
		case 5:
			return new Integer(in.readInt());
		case 6:
			return new Long(in.readLong());
		case 9:
			return in.readUTF();
		case 10:
			return new StringBuffer(in.readUTF());
		case 11:
			return new Character(in.readChar());
		case 12:
			return new Boolean(in.readBoolean());
		case 13:
			return new Date(in.readLong());
		case 14: {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(in.readLong()));
			return calendar;
		}
		case 15:
			return new Random();
		case 16: {
			int size = readSize(in);
			Hashtable map = new Hashtable();
			for (int i = 0; i < size; i++) {
				Object key = readObject(in);
				Object value = readObject(in);
				map.put(key, value);
			}
			return map;
		}
		case 17:
		case 18: {
			int size = readSize(in);
			// One case serves both tags; the tag picks Stack or Vector, and appending in stream
			// order restores the written order.
			Vector list = (type == 17 ? new Stack() : new Vector());
			for (int i = 0; i < size; i++) {
				Object obj = readObject(in);
				list.addElement(obj);
			}
			return list;
		}
		case 22: {
			int size = readSize(in);
			byte[] array = new byte[size];
			in.readFully(array);
			return array;
		}
		case 23: {
			int size = readSize(in);
			short[] array = new short[size];
			for (int i = 0; i < size; i++) {
				array[i] = in.readShort();
			}
			return array;
		}
		case 24: {
			int size = readSize(in);
			int[] array = new int[size];
			for (int i = 0; i < size; i++) {
				array[i] = in.readInt();
			}
			return array;
		}
		case 25: {
			int size = readSize(in);
			long[] array = new long[size];
			for (int i = 0; i < size; i++) {
				array[i] = in.readLong();
			}
			return array;
		}
		case 28: {
			int size = readSize(in);
			char[] array = new char[size];
			for (int i = 0; i < size; i++) {
				array[i] = in.readChar();
			}
			return array;
		}
		case 29: {
			int size = readSize(in);
			boolean[] array = new boolean[size];
			for (int i = 0; i < size; i++) {
				array[i] = in.readBoolean();
			}
			return array;
		}
		case 30: {
			int size = readSize(in);
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = in.readUTF();
			}
			return array;
		}
		}
		throw new IOException("Unknown type: " + type);
	}

	/**
	 * Resolves the name with Class.forName and rejects classes that do not implement Streamable,
	 * so readObject only instantiates Streamable types.
	 */
	private static Class streamableClass(String className) throws IOException {
		Class klass;
		try {
			klass = Class.forName(className);
		} catch (ClassNotFoundException ce) {
			throw new IOException(ce.toString());
		}
		if (!Streamable.class.isAssignableFrom(klass)) {
			throw new IOException("Not streamable: " + className);
		}
		return klass;
	}

	/**
	 * Every length read from the stream passes here, so a negative count fails before any array is
	 * sized from it. Zero gives an empty result.
	 */
	private static int readSize(DataInputStream in) throws IOException {
		int size = in.readInt();
		if (size < 0) {
			throw new IOException("Invalid size: " + size);
		}
		return size;
	}

	/**
	 * Filled from the "newMsg" value by MessageCountResponse; the static methods never touch it.
	 */
	public int newMsgCount;

}
