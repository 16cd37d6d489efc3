/*
 * Plain data holder that pairs an icon image with the text fields of one displayed entry.
 */
package com.oblalor.business.model;

import javax.microedition.lcdui.Image;

public final class DisplayItem {

	public Image icon;
	
	public String label;
	
	public String title;
	
	public String subtitle;
	
	public String description;
	
	public String url;
	
	public String code;
}
