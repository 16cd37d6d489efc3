/*
 * Plain holder for a name and a count, which the three-argument constructor sets.
 */
package com.oblalor.business.model;

public final class NamedCount {

	public NamedCount() {
	}

	public NamedCount(String name, int count, String hint) {
		this.name = name;
		this.count = count;
	}

	public String name;
	public int count;

}
