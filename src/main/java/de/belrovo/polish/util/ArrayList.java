package de.belrovo.polish.util;

import java.util.Vector;

/**
 * A growable list of objects backed by a Vector. The one-letter names are the short forms some
 * callers use: b(Object) = add, a(int) = get, a() = size.
 */
public class ArrayList {

	private final Vector elements;

	public ArrayList() {
		this.elements = new Vector();
	}

	public void add(Object o) {
		this.elements.addElement(o);
	}

	public final void b(Object o) {
		add(o);
	}

	public Object get(int index) {
		return this.elements.elementAt(index);
	}

	public final Object a(int index) {
		return get(index);
	}

	public int size() {
		return this.elements.size();
	}

	public final int a() {
		return size();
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
		if (array.length < this.elements.size()) {
			array = new Object[this.elements.size()];
		}
		this.elements.copyInto(array);
		return array;
	}
}
