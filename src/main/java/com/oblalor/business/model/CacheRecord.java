/*
 * Plain holder for a label, a timestamp and a version number.
 */
package com.oblalor.business.model;

public final class CacheRecord {

	public String label;
	public long timestamp;
	public int version;

}
