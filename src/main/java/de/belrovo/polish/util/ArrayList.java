package de.belrovo.polish.util;

import java.util.Vector;

/**
 * A growable list of objects backed by a Vector.
 */
public class ArrayList {

	private final Vector elements;

	public ArrayList() {
		this.elements = new Vector();
	}

	public void add(Object o) {
		this.elements.addElement(o);
	}

	public Object get(int index) {
		return this.elements.elementAt(index);
	}

	public int size() {
		return this.elements.size();
	}

	public boolean contains(Object o) {
		return this.elements.contains(o);
	}

	/**
	 * Copies the elements into the given array when it is large enough, otherwise into a new
	 * Object[] of the list's size.
	 */
	public Object[] toArray(Object[] target) {
		Object[] array = target;
		// A target with room is filled from index 0, and slots past size() keep their old values.
		// A smaller target is replaced by a plain Object[].
		if (array.length < this.elements.size()) {
			array = new Object[this.elements.size()];
		}
		this.elements.copyInto(array);
		return array;
	}
}
