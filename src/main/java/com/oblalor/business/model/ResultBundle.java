/*
 * Plain holder pairing a UserInfo array with a boolean flag.
 */
package com.oblalor.business.model;

public final class ResultBundle {

	public UserInfo[] items;
	public boolean flag;

	public ResultBundle(UserListResult response) {
	}

}
