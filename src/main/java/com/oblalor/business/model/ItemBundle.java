package com.oblalor.business.model;

/**
 * The constructor ignores its argument; items and flag are set by callers.
 */
public final class ItemBundle {

	public EmptyListListener[] items;
	public boolean flag;

	public ItemBundle(ItemListResponse response) {
	}

}
