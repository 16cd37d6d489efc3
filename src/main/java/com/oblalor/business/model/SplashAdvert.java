/*
 * A splash-screen advert filled from a RequestParams object, holding the image URL, link, advert
 * id, login flag and loop time. image is not set here, and data must be non-null.
 */
package com.oblalor.business.model;

import json.RequestParams;
import javax.microedition.lcdui.Image;

public final class SplashAdvert
{
	public String imageUrl;
	
	public Image image;
	
	public String linkUrl;
	
	public String adId;
	
	public String loginFlag;
	
	public int loopTime;

	public final SplashAdvert parseFrom(RequestParams data)
	{
		this.imageUrl = data.getString("imgurl");
		this.linkUrl = data.getString("url");
		this.adId = data.getString("adverid");

		data.getString("btime");
		data.getString("etime");

		this.loginFlag = data.getString("login");
		this.loopTime = data.getInt("loop_time");
		data.getString("priority");

		// Returns this so that creation and parsing can be chained.
		return this;
	}
}
