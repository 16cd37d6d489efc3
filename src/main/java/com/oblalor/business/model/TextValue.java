/*
 * Plain holder for a single string value.
 */
package com.oblalor.business.model;

public final class TextValue {

	public String value;

}
