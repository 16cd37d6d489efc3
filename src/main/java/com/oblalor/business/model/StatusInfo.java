package com.oblalor.business.model;

/**
 * Plain holder for an outcome: a success flag, a numeric code and two texts.
 */
public final class StatusInfo
{
	public boolean success;
	
	public int code;
	
	public String message;
	
	public String extra;
}
