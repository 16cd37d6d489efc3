/*
 * Turns an advert-list JSON reply into two SplashAdvert arrays and a DisplayItem array. After the
 * base ApiResult parse succeeds, the code goes down through params and then data. The position
 * arrays come from keys "1" and "2", either inside a "positionlist" object or directly under data,
 * and "nodelist" entries go through parseItem. A missing level returns early, and any array not
 * yet filled stays null.
 */
package com.oblalor.business.model;

import json.JsonArray;
import json.RequestParams;

public class AdListResponse extends ApiResult {

	public SplashAdvert[] topPositions;
	public SplashAdvert[] bottomPositions;
	public DisplayItem[] ads;

	public final ApiResult parseResponse(RequestParams root) {
		if (root == null) {
			return this;
		}
		super.parseResponse(root);
		if (isSuccess() == false) {
			return this;
		}

		RequestParams params = root.optObject("params");
		if (params == null) {
			return this;
		}

		RequestParams data = params.optObject("data");
		if (data == null) {
			return this;
		}

		// When "positionlist" is absent, the same "1" and "2" keys are read straight from data, so
		// both reply layouts fill the same fields.
		RequestParams pl = data.optObject("positionlist");
		if (pl == null) {
			JsonArray items = data.optArray("1");
			if (items != null) {
				int count = items.length();
				topPositions = new SplashAdvert[count];
				for (int i = 0; i < count; ++i) {
					topPositions[i] = new SplashAdvert()
							.parseFrom(items.optObject(i));
				}
			}
			items = data.optArray("2");
			if (items != null) {
				int count = items.length();
				bottomPositions = new SplashAdvert[count];
				for (int i = 0; i < count; ++i) {
					bottomPositions[i] = new SplashAdvert()
							.parseFrom(items.optObject(i));
				}
			}
		} else {
			JsonArray items = pl.optArray("1");
			if (items != null) {
				int count = items.length();
				topPositions = new SplashAdvert[count];
				for (int i = 0; i < count; ++i) {
					topPositions[i] = new SplashAdvert()
							.parseFrom(items.optObject(i));
				}
			}
			items = pl.optArray("2");
			if (items != null) {
				int count = items.length();
				bottomPositions = new SplashAdvert[count];
				for (int i = 0; i < count; ++i) {
					bottomPositions[i] = new SplashAdvert()
							.parseFrom(items.optObject(i));
				}
			}
		}
		// An empty "nodelist" gives a zero-length array, while a missing one leaves ads null.
		JsonArray items = data.optArray("nodelist");
		if (items != null) {
			int count = items.length();
			this.ads = new DisplayItem[count];
			for (int i = 0; i < count; ++i) {
				ads[i] = parseItem(items.optObject(i));
			}
		}

		return this;
	}

	/**
	 * Fields take keys with different names: url holds "imgurl", code holds "url" and title holds
	 * "id".
	 */
	private DisplayItem parseItem(RequestParams root) {
		DisplayItem item = new DisplayItem();
		item.title = root.optString("id");
		item.subtitle = root.optString("adverid");
		item.url = root.optString("imgurl");
		item.description = root.optString("msg");
		item.code = root.optString("url");
		item.label = root.optString("login");
		return item;
	}

}
