/*
 * Keeps a saved list of groups, each a Hashtable with "id", "name" and a Vector of "key" strings,
 * and a running total of keys over all groups. addKey, removeKey and clear write the whole list to
 * the store under "business_calllist" and return whether that write succeeded. writeTo and
 * readFrom serialize groups and keys in order, and readFrom recounts the keys so the total matches
 * what was loaded.
 */
package com.oblalor.business.model;

import com.oblalor.platform.AppPlatform;

import storage.Streamable;
import app.render.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CallList implements Streamable {
	private Vector items;
	/**
	 * Total number of keys across all groups, kept in step by each add and remove.
	 */
	private int count;

	public CallList() {
		items = new Vector(1);
	}

	/**
	 * Only the group with id 0 is searched, whatever id is passed. A new key goes to the front of
	 * its keys, and its group moves to the front of the list. A key that is already present moves
	 * to the front, and the count stays the same.
	 */
	public final boolean addKey(int id, String title, String key) {
		for (int i = 0; i < items.size(); i++) {
			Hashtable item = (Hashtable) items.elementAt(i);
			if (0 == ((Integer) item.get("id")).intValue()) {
				Vector keys = (Vector) item.get("key");
				if (!keys.contains(key)) {
					keys.insertElementAt(key, 0);
					count++;
					items.removeElementAt(i);
					items.insertElementAt(item, 0);
					return save();
				} else {
					if (keys.contains(key)) {
						keys.removeElementAt(keys.indexOf(key));
						keys.insertElementAt(key, 0);
						return save();
					}
					return true;
				}
			}
		}

		//若未发现匹配的钥匙链，则处理
		Hashtable item = new Hashtable(3);
		// With no id-0 group, a new one holding just this key is put first.
		item.put("id", new Integer(0));
		item.put("name", title);

		Vector keys = new Vector(1);
		keys.insertElementAt(key, 0);
		item.put("key", keys);

		items.insertElementAt(item, 0);
		count++;
		return save();
	}

	/**
	 * Searches every group for the key "Post" followed by id; for example, id "12" looks for
	 * "Post12".
	 */
	public final boolean hasPostKey(String id) {
		for (int i = 0; i < items.size(); i++) {
			Hashtable item = (Hashtable) items.elementAt(i);
			Vector keys = (Vector) item.get("key");
			if (keys.contains(new StringBuffer().append("Post").append(id).toString())) return true;
		}

		return false;
	}

	public final int getCount() {
		return count;
	}

	/**
	 * Removes the first match in the first group with this id and drops the group once it is
	 * empty; returns false without saving when nothing matched.
	 */
	public final boolean removeKey(int id, String key) {
		for (int i = 0; i < items.size(); i++) {
			Hashtable item = (Hashtable) items.elementAt(i);
			if (id == ((Integer) item.get("id")).intValue()) {
				Vector keys = (Vector) item.get("key");
				int pos = keys.indexOf(key);
				if (pos != -1) {
					keys.removeElementAt(pos);
					count--;
					if (keys.size() == 0) items.removeElementAt(i);
					return save();
				}
			}
		}
		return false;
	}

	public final boolean clear() {
		items.removeAllElements();
		count = 0;
		return save();
	}

	/**
	 * Removes the last key of the last group without saving; on an empty list Vector.lastElement
	 * throws NoSuchElementException.
	 */
	public final void removeLastKey() {
		Hashtable item = (Hashtable) items.lastElement();
		Vector keys = (Vector) item.get("key");
		keys.removeElementAt(keys.size() - 1);
		count--;
		if (keys.size() == 0) items.removeElementAt(items.size() - 1);
	}

	private boolean save() {
		try {
			if (TextUtil.contains("business_calllist", AppPlatform.store.getKeys())) {
				AppPlatform.store.update(this, "business_calllist", "business_calllist");
			} else {
				AppPlatform.store.save(this, "business_calllist");
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Pairs values with groups by index, so values needs at least as many elements as there are
	 * groups; these values are not written by writeTo.
	 */
	public final void setValues(Vector values) {
		for (int i = 0; i < items.size(); i++) {
			Hashtable item = (Hashtable) items.elementAt(i);
			item.put("value", values.elementAt(i));
		}
	}
	
	public final void clearValues() {
		for (int i = 0; i < items.size(); i++) {
			Hashtable item = (Hashtable) items.elementAt(i);
			item.remove("value");
		}
	}

	/**
	 * Returns the groups' own key Vectors, one per group in list order, so changes through them
	 * affect this list.
	 */
	public final Vector getKeys() {
		Vector keys = new Vector(1);
		for (int i = 0; i < items.size(); i++) {
			Hashtable item = (Hashtable) items.elementAt(i);
			keys.addElement(item.get("key"));
		}

		return keys;
	}

	/**
	 * Replaces the current contents and rebuilds count from the number of keys read.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		items.removeAllElements();
		count = 0;

		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			Hashtable item = new Hashtable(2);
			item.put("id", new Integer(in.readInt()));
			item.put("name", TextUtil.readString(in));

			int sizeKeys = in.readInt();
			Vector keys = new Vector(1);
			for (int j = 0; j < sizeKeys; j++) {
				String key = TextUtil.readString(in);
				keys.addElement(key);
				count++;
			}

			item.put("key", keys);
			items.addElement(item);
		}
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			Hashtable item = (Hashtable) items.elementAt(i);
			out.writeInt(((Integer) item.get("id")).intValue());
			TextUtil.writeString(out, (String) item.get("name"));

			Vector keys = (Vector) item.get("key");
			out.writeInt(keys.size());
			for (int j = 0; j < keys.size(); j++) {
				TextUtil.writeString(out, (String) keys.elementAt(j));
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final Vector getItems() {
		return items;
	}
}
