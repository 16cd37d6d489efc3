/*
 * Plain holder for an array of CacheRecord entries.
 */
package com.oblalor.business.model;

public final class RecordBundle {

	public CacheRecord[] records;

	public RecordBundle(MessageListResult response) {
	}

}
