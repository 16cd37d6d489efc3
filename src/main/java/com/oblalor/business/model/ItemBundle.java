/*
 * Plain holder pairing a UserItem array with a boolean flag.
 */
package com.oblalor.business.model;

public final class ItemBundle {

	public UserItem[] items;
	public boolean flag;

	public ItemBundle(UserListResponse response) {
	}

}
