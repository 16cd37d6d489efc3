/*
 * Keeps a saved list of favorite groups, each a Hashtable with "id", "name" and a Vector of "key"
 * strings, and a running total of keys. addKey, removeKey and clear write the whole list to the
 * store under "business_favorite" and report whether the write succeeded. writeTo and readFrom
 * serialize groups and keys in order, and readFrom recounts the keys.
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

public class Favorite implements Streamable {
	private Vector items;
	/**
	 * Total keys across all groups, adjusted by each add and remove.
	 */
	private int count;

	public Favorite() {
		items = new Vector(1);
	}

	/**
	 * Only the id-0 group is searched, whatever id is passed. A new key goes first, and its group
	 * moves to the front. A key that is already present returns true with no reordering and no
	 * save.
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
					return true;
				}
			}
		}

		Hashtable item = new Hashtable(3);
		// With no id-0 group, a new one holding this key is inserted first.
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
	 * True when any group holds "Post" followed by id, for example "Post12" for "12".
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
	 * Removes the first match in the first group with this id and drops an emptied group; returns
	 * false with no save when nothing matched.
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
	 * Removes the last key of the last group and does not save; an empty list throws
	 * NoSuchElementException.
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
			if (TextUtil.contains("business_favorite", AppPlatform.store.getKeys()))
				AppPlatform.store.update(this, "business_favorite", "business_favorite");
			else AppPlatform.store.save(this, "business_favorite");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Matches values to groups by index; values must be at least as long as the list, and these
	 * values are never serialized.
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
	 * Returns each group's own key Vector, so edits to them change this list.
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
	 * Clears the current contents first and rebuilds count from the keys read.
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
