/*
 * Runs NamedStore against an in-memory record store manager. It checks that keyed records survive
 * save, overwrite, update under a new key and delete, that a second NamedStore of the same name
 * sees them, and that they are gone after clear.
 */
package storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

public class NamedStoreTest {

	@Test
	public void recordsAreSavedOverwrittenDeletedAndLoadedAgain() throws Exception {
		// MicroEmulator's RecordStore asks MIDletBridge's emulator for its manager: the in-memory one
		final RecordStoreManager rms = new MemoryRecordStoreManager();
		// Every call on the proxy returns the same in-memory manager, so each RecordStore opened
		// in this test shares that manager.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {MicroEmulator.class}, (proxy, method, args) -> rms));

		NamedStore store = new NamedStore("history_class");
		// An empty store reports null keys, not an empty array.
		assertNull(store.getKeys());
		Vector often = new Vector();
		often.addElement("租房");
		store.save(often, "often_small_class");
		store.save(new byte[] {1, 2, 3}, "img");
		store.save("北京", "city");
		// update with the same old and new key overwrites city, while update with an absent old
		// key adds the value under the new key.
		store.update("上海", "city", "city");
		store.update("x", "absent", "added");
		store.delete("img");
		// Deleting a key that was never saved doesn't throw.
		store.delete("never saved");

		NamedStore reopened = new NamedStore("history_class");
		String[] keys = reopened.getKeys();
		Arrays.sort(keys);
		assertArrayEquals(new String[] {"added", "city", "often_small_class"}, keys);
		assertEquals("上海", reopened.load("city"));
		assertEquals(often, reopened.load("often_small_class"));
		try {
			// Loading a deleted key throws IOException rather than returning null.
			reopened.load("img");
			fail("a deleted record loads");
		} catch (IOException expected) {
		}
		store.save(new byte[] {4, 5}, "raw");
		assertArrayEquals(new byte[] {4, 5}, (byte[]) store.load("raw"));
		// clear removes the whole store, so a fresh NamedStore of the same name again reports null
		// keys.
		store.clear();
		assertNull(new NamedStore("history_class").getKeys());
	}
}
