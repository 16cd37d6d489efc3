package storage;

import com.oblalor.business.model.ObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store used as a map from a record name to an object. Each record holds the name
 * (writeUTF), a kind byte (0 = a value written by ObjectSerializer, 1 = raw bytes) and the value.
 * byte[] values are kept raw and come back as byte[].
 */
public final class NamedStore {

	/** Every store opened and not yet closed, for closeAll. */
	private static final Vector openStores = new Vector();

	private RecordStore store;

	/** record name (String) -> record id (Integer) */
	private final Hashtable ids = new Hashtable();

	/**
	 * Only the name of each record is read, to fill ids. Records that other code adds to the store
	 * later are not seen.
	 */
	public NamedStore(String name) throws IOException {
		try {
			this.store = RecordStore.openRecordStore(name, true);
			RecordEnumeration records = this.store.enumerateRecords(null, null, false);
			try {
				while (records.hasNextElement()) {
					int id = records.nextRecordId();
					byte[] record = this.store.getRecord(id);
					if (record != null) {
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
						// When two records share a name, the one enumerated last is kept in ids.
						this.ids.put(in.readUTF(), new Integer(id));
					}
				}
			} finally {
				records.destroy();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
		// The store is registered only after opening succeeded, so closeAll never meets one
		// without a record store.
		openStores.addElement(this);
	}

	/**
	 * Returns the names of all records, or null when the store is empty.
	 */
	public synchronized String[] getKeys() {
		// Gives null, not an empty array, for an empty store.
		if (this.ids.size() == 0) {
			return null;
		}
		String[] keys = new String[this.ids.size()];
		Enumeration en = this.ids.keys();
		for (int i = 0; en.hasMoreElements(); i++) {
			keys[i] = (String) en.nextElement();
		}
		return keys;
	}

	/**
	 * Returns the value stored under name. A name without a record throws IOException, so a
	 * caller's default stays in place.
	 */
	public synchronized Object load(String name) throws IOException {
		Integer id = (Integer) this.ids.get(name);
		if (id == null) {
			throw new IOException("No record " + name);
		}
		byte[] record;
		try {
			record = this.store.getRecord(id.intValue());
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		in.readUTF();
		// Any kind byte other than 1 is read through ObjectSerializer.
		if (in.readByte() == 1) {
			// For a byte array stream, available is the count left, so raw takes the rest of the
			// record.
			byte[] raw = new byte[in.available()];
			in.readFully(raw);
			return raw;
		}
		return ObjectSerializer.readObject(in);
	}

	/**
	 * Stores data in the record named name, adding a new record when there is none.
	 */
	public synchronized void save(Object data, String name) throws IOException {
		// Encoding comes first, so a failure there leaves the store untouched.
		byte[] record = encode(data, name);
		try {
			Integer old = (Integer) this.ids.get(name);
			if (old != null) {
				this.store.setRecord(old.intValue(), record, 0, record.length);
				return;
			}
			int id = this.store.addRecord(record, 0, record.length);
			this.ids.put(name, new Integer(id));
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Overwrites the record named oldName with data and names it newName. Without a record named
	 * oldName a new record is added.
	 */
	public synchronized void update(Object data, String oldName, String newName) throws IOException {
		Integer id = (Integer) this.ids.get(oldName);
		if (id == null) {
			save(data, newName);
			return;
		}
		byte[] record = encode(data, newName);
		try {
			this.store.setRecord(id.intValue(), record, 0, record.length);
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
		// ids changes only after setRecord has succeeded.
		this.ids.remove(oldName);
		this.ids.put(newName, id);
	}

	/**
	 * Deletes the record named name, if there is one.
	 */
	public synchronized void delete(String name) throws IOException {
		Integer id = (Integer) this.ids.get(name);
		if (id == null) {
			return;
		}
		try {
			this.store.deleteRecord(id.intValue());
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
		// ids keeps the name when the delete failed.
		this.ids.remove(name);
	}

	/**
	 * Deletes every record.
	 */
	public synchronized void clear() throws IOException {
		Enumeration en = this.ids.elements();
		try {
			while (en.hasMoreElements()) {
				this.store.deleteRecord(((Integer) en.nextElement()).intValue());
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
		this.ids.clear();
	}

	/**
	 * Closes every open store; the stores cannot be used afterwards.
	 */
	public static void closeAll() {
		synchronized (openStores) {
			for (int i = 0; i < openStores.size(); i++) {
				NamedStore named = (NamedStore) openStores.elementAt(i);
				try {
					// A failing close is ignored, so the remaining stores are still closed.
					named.store.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
			openStores.removeAllElements();
		}
	}

	private static byte[] encode(Object data, String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The name comes first so that the constructor can rebuild ids with readUTF alone.
		out.writeUTF(name);
		if (data instanceof byte[]) {
			out.writeByte(1);
			out.write((byte[]) data);
		} else {
			out.writeByte(0);
			ObjectSerializer.writeObject(data, out);
		}
		out.flush();
		return bytes.toByteArray();
	}
}
